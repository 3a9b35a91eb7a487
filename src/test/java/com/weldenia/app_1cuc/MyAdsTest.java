/*
 * Tests the my-ads screen of a signed-in, synced user. Each test opens the screen from the home
 * screen's navigation menu, switches the screen's bottom tabs and taps entries in an ad's menu. It
 * then polls the app's local tables until the server's answer has been applied. The screen is kept
 * in myAds, which the @Before method sets and every helper and test reads.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Activities.MyAdsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;

public class MyAdsTest extends AppTest {
    MyAdsActivity myAds;

    @Before
    public void openMyAds() throws Exception {
        signIn();
        sync(false, false);
        MainActivity main = start(MainActivity.class, new Intent());
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.my_ads));
        // The menu choice only produces an intent; the screen is built from the intent that next
        // returns, so myAds is the activity that the navigation actually asked for.
        myAds = start(MyAdsActivity.class, next(MyAdsActivity.class));
    }

    void tab(int position) {
        ((AHBottomNavigation) myAds.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
    }

    // Taps one's ad and the action at that place of its menu.
    void action(int ad, int index) {
        row((RecyclerView) myAds.findViewById(R.id.ads_recycle), ad).performClick();
        pick(index);
    }

    @Test
    public void listsPublishedDeactivatedAndSavedAdsAndSwitchesThem() throws Exception {
        // With the server's starting data, the first tab lists 2 ads, the second 1 and the third
        // none; the rest of the test relies on ad 101 being first on tab 0 and ad 102 first on tab
        // 1.
        assertEquals(2, count(myAds, R.id.ads_recycle));
        tab(1);
        assertEquals(1, count(myAds, R.id.ads_recycle));
        tab(2);
        assertEquals(0, count(myAds, R.id.ads_recycle));

        tab(0);
        // Menu place 3 on a listed ad toggles its state: the server's adDeact sets status 4 and
        // returns the statement, which the app applies to its own Ads table.
        action(0, 3);
        waitUntil(() -> "4".equals(query("SELECT status FROM Ads WHERE id = 101")));
        tab(1);
        // On the second tab the same menu place reactivates ad 102, so the server's adAct sets its
        // status back to 3.
        action(0, 3);
        waitUntil(() -> "3".equals(query("SELECT status FROM Ads WHERE id = 102")));
    }

    /**
     * Opens menu place 2 of the first ad on the current tab, takes the first service in the dialog
     * that opens and confirms it; the server's adPromote then charges that service's price.
     */
    void promote() {
        action(0, 2);
        row(((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 0).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void promotionIsRefusedWithoutBalanceAndPaidWithIt() throws Exception {
        promote();
        // The first try is refused because the server subtracts the service price from the user's
        // balance and answers with this message whenever the result is below zero; the app shows
        // the message as a toast.
        waitUntil(() -> "Not enough balance".equals(ShadowToast.getTextOfLatestToast()));

        // The balance is written straight into the server's SQLite file, so only the server knows
        // it; the app's UserInfo changes only after the paid request below.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + serverData + "/server.sqlite")) {
            c.createStatement().execute("UPDATE Users SET balance = 20 WHERE id = 7");
        }
        promote();
        // 20 minus a service price of 5 gives the 15 awaited here, which is the uBalance that the
        // server sends back.
        waitUntil(() -> "15".equals(query("SELECT balance FROM UserInfo WHERE id = 1")));
        // The server writes this fixed date into svc_marked_to for a type 1 service and returns
        // the statement, so once the wait above is over the app's row already matches it.
        assertEquals("2100-01-01 0:0:0", query("SELECT svc_marked_to FROM Ads WHERE id = 101"));
    }
}
