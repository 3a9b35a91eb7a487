/*
 * Drives the ad screen as a user would, after a signed-in sync from the test server. An ad is
 * reached either by tapping a row of a category list or by starting AdActivity with the extras
 * that a list row sends. Each action test first runs online and waits on the local database for
 * the server's answer. It then cuts the connection and checks that the same action lands in
 * ListSync as an unsynced row of its own type. The write and dialog helpers read the most recent
 * dialog, so the button that opens it must be clicked first.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Activities.AdActivity;
import com.weldenia.app_1cuc.Activities.ListAdsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdTest extends AppTest {
    @Before
    public void signedInAndSynced() throws Exception {
        // Signing in comes before the sync so that the sync downloads the user's own data; the
        // images it also fetches are what the pager count in the first test relies on.
        signIn();
        sync(true, false);
    }

    // An ad of the category list, opened by a tap as a user does: row 0 is one's own ad 100.
    static AdActivity openAd(int row) throws Exception {
        ListAdsActivity list = ListAdsTest.open(0);
        // row lays the list out at phone size first, so that a view holder exists for that
        // position before it is clicked.
        row((RecyclerView) list.findViewById(R.id.ads_recycle), row).performClick();
        // next passes over other activities started earlier and returns the intent the tap
        // produced, so the ad opens with that row's extras.
        return start(AdActivity.class, next(AdActivity.class));
    }

    // The seller's ad 103, opened with the intent that its list row sends.
    static AdActivity sellersAd() throws Exception {
        start(com.weldenia.app_1cuc.Activities.MainActivity.class, new Intent());
        return start(AdActivity.class, new Intent().putExtra("id", "103").putExtra("name", "8"));
    }

    /**
     * Always the latest dialog shown, so it must be called after the dialog in question has
     * opened.
     */
    static MaterialDialog dialog() throws Exception {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsImagesPropertiesCommentsAndCallsThePhone() throws Exception {
        AdActivity ad = openAd(0);
        assertEquals("Anuncio 0", ((TextView) ad.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ViewPager) ad.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(1, count(ad, R.id.dynsView));
        assertEquals("0 Comentarios", ((TextView) ad.findViewById(R.id.count_comments)).getText().toString());
        // The permission is granted before the tap, so the phone button goes the direct-call way
        // that the intent checks below expect.
        shadowOf(ad.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ad.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5350000", call.getDataString());
    }

    /**
     * Opens a dialog with the given button, types into the field of that id inside its custom
     * view, and confirms with the positive button.
     */
    static void write(AdActivity ad, int button, int field, String text) throws Exception {
        ad.findViewById(button).performClick();
        ((EditText) dialog().getCustomView().findViewById(field)).setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void commentsOnlineAndQueuesTheCommentOffline() throws Exception {
        final AdActivity ad = sellersAd();
        write(ad, R.id.add_cmt, R.id.comment, "Muy buen anuncio");
        // comments_count only turns to "1" once the server's answer is handled on the main looper,
        // which waitUntil keeps idling.
        waitUntil(() -> query("SELECT comments_count FROM Ads WHERE id = 103").equals("1"));
        offline();
        write(ad, R.id.add_cmt, R.id.comment, "Otro comentario");
        // Type 7 is the shape of the queued comment row in ListSyncTest's QUEUE.
        waitUntil(() -> "7".equals(query("SELECT type FROM ListSync WHERE synced = 0")));
    }

    @Test
    public void writesToTheSellerOnlineAndQueuesTheMessageOffline() throws Exception {
        AdActivity ad = sellersAd();
        write(ad, R.id.add_msg, R.id.time_stamp, "Hola, me interesa el anuncio");
        // The stored message is matched by its ending; String.valueOf turns a missing row into
        // "null" instead of throwing.
        waitUntil(() -> String.valueOf(query("SELECT message FROM Messages WHERE ad_id = 103")).endsWith("Hola, me interesa el anuncio"));
        offline();
        write(ad, R.id.add_msg, R.id.time_stamp, "Sigo interesado en esto");
        // Type 4 matches the queued message row in ListSyncTest's QUEUE.
        waitUntil(() -> "4".equals(query("SELECT type FROM ListSync WHERE synced = 0")));
    }

    @Test
    public void deletesOnesOwnAdOnlineAndQueuesTheDeleteOffline() throws Exception {
        AdActivity ad = openAd(0);
        shadowOf(ad).clickMenuItem(R.id.action_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // An online delete ends by starting MainActivity, so waiting for that start means the
        // server has answered before the sync runs.
        next(com.weldenia.app_1cuc.Activities.MainActivity.class);
        // A sync without images pulls the server's state, after which ad 100 is gone from the
        // local Ads table.
        sync(false, false);
        assertNull(query("SELECT id FROM Ads WHERE id = 100"));

        offline();
        // The same activity is reused; offline, the delete is queued as soon as it is confirmed,
        // so no wait is needed before the query.
        shadowOf(ad).clickMenuItem(R.id.action_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("9", query("SELECT type FROM ListSync WHERE synced = 0"));
    }
}
