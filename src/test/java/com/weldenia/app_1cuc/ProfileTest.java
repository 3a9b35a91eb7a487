/*
 * Tests the profile screen of a signed-in, synced user, driving it through its preferences
 * fragment and its floating button. The tests edit the name, phones and city, upload and delete an
 * avatar, and let an upload fail while the server is stopped. They also switch tabs after
 * recreating the activity, and create and then rename the user's store. Each edit is checked by
 * polling the app's local tables until the server's returned statement has been applied. The home
 * screen is started before every test.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Activities.LocationActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Activities.ProfileActivity;
import com.weldenia.app_1cuc.Util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ProfileTest extends AppTest {
    @Before
    public void signedInAndSynced() {
        signIn();
        sync(false, false);
        start(MainActivity.class, new Intent());
    }

    /**
     * The cast runs before any instanceof check made on the result. The later test finds a
     * StoreFragment in profile_frame through this method, so that class must be a
     * PreferenceFragmentCompat; otherwise the test would fail here with a ClassCastException.
     */
    static PreferenceFragmentCompat fragment(ProfileActivity profile) {
        return (PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentById(R.id.profile_frame);
    }

    // A picture that the gallery hands back.
    static void pickPicture(Activity activity) throws Exception {
        activity.findViewById(R.id.fab).performClick();
        pick(1);
        // No gallery runs under Robolectric. The request that the activity started is answered by
        // hand with RESULT_OK and the Uri from galleryPicture(1), and the result reaches the
        // activity through its usual result callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(1)));
    }

    @Test
    public void changesNamePhonesLocationAndUploadsAndDeletesTheAvatar() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        // callChangeListener runs the preference's change listener as a user edit would. It does
        // not store the new value in the preference itself, so only the listener's request to the
        // server can change UserInfo.
        fragment(profile).findPreference("name").callChangeListener("Demo Nuevo");
        waitUntil(() -> "Demo Nuevo".equals(query("SELECT name FROM UserInfo WHERE id = 1")));

        fragment(profile).findPreference("phone").performClick();
        MaterialDialog phones = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) phones.getCustomView().findViewById(R.id.phone1)).setText("5357777");
        phones.getActionButton(DialogAction.POSITIVE).performClick();
        // The server stores phones_val as a whole and returns an UPDATE of UserInfo row 1. The
        // test only needs the typed number to appear in that value, so it uses contains rather
        // than equals.
        waitUntil(() -> String.valueOf(query("SELECT phones FROM UserInfo WHERE id = 1")).contains("5357777"));

        fragment(profile).findPreference("city").performClick();
        LocationActivity location = start(LocationActivity.class, next(LocationActivity.class));
        assertEquals("Ciudad", ((com.rengwuxian.materialedittext.MaterialEditText) location.findViewById(R.id.city)).getFloatingLabelText().toString());
        location.findViewById(R.id.city).performClick();
        pick(2);
        location.findViewById(R.id.save).performClick();
        // The third entry of the city list corresponds to reg3_city 6 in the synced data; the save
        // button sends it to the server, and the app applies the returned UPDATE locally.
        waitUntil(() -> "6".equals(query("SELECT reg3_city FROM UserInfo WHERE id = 1")));

        pickPicture(profile);
        File avatar = new File(AppData.IMAGES_PATH + "avatar.png");
        // The uploaded avatar is kept locally as avatar.png, so the file appearing shows that the
        // picked picture went through.
        waitUntil(avatar::exists);
        profile.findViewById(R.id.fab).performClick();
        // Menu place 2 of the floating button deletes the avatar; the local file has to disappear
        // afterwards.
        pick(2);
        waitUntil(() -> !avatar.exists());
    }

    @Test
    public void aFailedUploadEndsInAnErrorAndTheTabsWorkAfterARotation() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        // The server is stopped so that the upload fails, and the finally block restarts it even
        // if an assertion throws, so later tests still have a server.
        stopServer();
        try {
            pickPicture(profile);
            waitUntil(() -> "Error".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // The dialog shown while uploading must have been dismissed on the error path, not
            // left open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            startServer();
        }

        // A fresh activity is set up and recreated, so the tab switch below runs on state rebuilt
        // as it would be after a rotation.
        profile = org.robolectric.Robolectric.buildActivity(ProfileActivity.class, new Intent(app(), ProfileActivity.class)).setup().recreate().get();
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) profile.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Lets the main looper run the fragment change started by the tab switch before
        // profile_frame is inspected.
        idle();
        assertTrue(fragment(profile) instanceof com.weldenia.app_1cuc.Fragments.StoreFragment);
    }

    @Test
    public void createsAndUpdatesOnesStoreWithItsIcon() throws Exception {
        // With the is_created extra, the same name preference and the data button end up in the
        // user's Shops row instead of the profile.
        ProfileActivity profile = start(ProfileActivity.class, new Intent().putExtra("is_created", true));
        fragment(profile).findPreference("name").callChangeListener("Mi tienda");
        pickPicture(profile);
        profile.findViewById(R.id.data).performClick();
        // The server's storeCreate finds no Shops row for user 7 and inserts one with id 107 (100
        // plus the user id). Because an icon part was sent, it saves the icon as shop_7_ followed
        // by a millisecond time and .jpg.
        waitUntil(() -> "Mi tienda".equals(query("SELECT title FROM Shops WHERE user_id = 7")));
        String icon = query("SELECT icon FROM Shops WHERE user_id = 7");
        // The icon name comes from the app's Shops table, so a file of that name in the app's
        // images folder shows that the app stored the picture under the server's name.
        assertTrue(new File(AppData.IMAGES_PATH + icon).exists());

        fragment(profile).findPreference("name").callChangeListener("Mi tienda nueva");
        profile.findViewById(R.id.data).performClick();
        waitUntil(() -> "Mi tienda nueva".equals(query("SELECT title FROM Shops WHERE user_id = 7")));
        // The second save finds the row from the first one and becomes an UPDATE, so user 7 still
        // has exactly one shop.
        assertEquals("1", query("SELECT COUNT(*) FROM Shops WHERE user_id = 7"));
        assertFalse(icon.isEmpty());
    }
}
