/*
 * Drives the ad forms through their views, then checks the local database: publishing online and
 * offline, saving and reopening a draft, and editing a published ad and its queued copy. Each test
 * starts signed in and synced. ListSync rows are told apart by type, 6 for a new ad and 10 for an
 * edit, and by synced, where 1 is reached online, 0 offline and -1 for a draft.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.weldenia.app_1cuc.Activities.AddAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.EditAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.EditSyncAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class AdFormTest extends AppTest {
    @Before
    public void signedInAndSynced() {
        signIn();
        sync(false, false);
    }

    // The home screen's add button, then the form filled as a user does: category chain, title, price.
    static AddAdvertismentActivity fill(String title) throws Exception {
        // The form is opened from the intent the add button started, not from one built by hand,
        // so the button's wiring is tested too.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.add_ad).performClick();
        AddAdvertismentActivity form = start(AddAdvertismentActivity.class, next(AddAdvertismentActivity.class));
        form.findViewById(R.id.cat).performClick();
        // One pick per category level, always the first entry; the publish test expects this chain
        // to end at cat_id4 1111.
        pick(0);
        pick(0);
        pick(0);
        pick(0);
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.price)).setText("2500");
        return form;
    }

    // Online with two pictures from the gallery, which the server keeps for a later sync with images.
    @Test
    public void postsANewAdOnlineOrQueuesItOffline() throws Exception {
        AddAdvertismentActivity form = fill("Mi Lada 2107");
        for (int i = 1; i <= 2; i++) {
            form.findViewById(R.id.add_image).performClick();
            // Each add_image click starts an activity for a result; answering that very intent
            // with the i-th gallery picture feeds the form the way a user's choice would.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(i)));
        }
        form.findViewById(R.id.publish).performClick();
        // Publishing online is asynchronous, so the test polls until the ad's row appears before
        // it checks the queue.
        waitUntil(() -> "1111".equals(query("SELECT cat_id4 FROM Ads WHERE title = 'Mi Lada 2107'")));
        assertEquals("1", query("SELECT synced FROM ListSync WHERE type = 6"));
        JSONArray imgs = new JSONArray(query("SELECT imgs FROM Ads WHERE title = 'Mi Lada 2107'"));
        assertEquals(2, imgs.length());
        for (int i = 0; i < 2; i++) assertTrue(new File(serverData + "/images/" + imgs.getString(i)).length() > 0);

        offline();
        fill("Mi Moskvitch").findViewById(R.id.publish).performClick();
        // Offline, publish must add a waiting row at once, with no polling, and carry the form's
        // fields in its hashmap JSON.
        assertEquals("0", query("SELECT synced FROM ListSync WHERE hashmap LIKE '%Mi Moskvitch%' AND type = 6"));
    }

    @Test
    public void savesADraftAndBringsItBackIntoTheForm() throws Exception {
        fill("Borrador").findViewById(R.id.save_draft).performClick();
        String id = query("SELECT id FROM ListSync WHERE synced = -1");
        // Reopening a draft takes the type add, the ListSync id and its stored hashmap; saving
        // again must update that same row.
        AddAdvertismentActivity draft = start(AddAdvertismentActivity.class, new Intent().putExtra("type", "add").putExtra("id", id)
                .putExtra("hashmap", query("SELECT hashmap FROM ListSync WHERE id = ?", id)));
        assertEquals("Borrador", ((EditText) draft.findViewById(R.id.title)).getText().toString());
        assertEquals("2500", ((EditText) draft.findViewById(R.id.price)).getText().toString());
        ((EditText) draft.findViewById(R.id.title)).setText("Borrador 2");
        draft.findViewById(R.id.save_draft).performClick();
        assertEquals("Borrador 2", new org.json.JSONObject(query("SELECT hashmap FROM ListSync WHERE id = ?", id)).getString("title"));
    }

    @Test
    public void editsOnesAdAndAQueuedAd() throws Exception {
        start(MainActivity.class, new Intent());
        EditAdvertismentActivity edit = start(EditAdvertismentActivity.class, new Intent().putExtra("type", "edit").putExtra("id", 100));
        assertEquals("Anuncio 0", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("Anuncio 0 editado");
        edit.findViewById(R.id.publish).performClick();
        waitUntil(() -> "Anuncio 0 editado".equals(query("SELECT title FROM Ads WHERE id = 100")));

        offline();
        edit.findViewById(R.id.publish).performClick();
        String id = query("SELECT id FROM ListSync WHERE synced = 0 AND type = 10");
        EditSyncAdvertismentActivity queued = start(EditSyncAdvertismentActivity.class, new Intent().putExtra("sync_id", id)
                .putExtra("hashmap", query("SELECT hashmap FROM ListSync WHERE id = ?", id)));
        ((EditText) queued.findViewById(R.id.title)).setText("Anuncio 0 otra vez");
        queued.findViewById(R.id.publish).performClick();
        assertEquals("100", new org.json.JSONObject(query("SELECT hashmap FROM ListSync WHERE id = ?", id)).getString("ad_id"));
        // Saving the queued edit rewrites its row, keeps ad id 100 in it and leaves just one
        // waiting edit.
        assertEquals("1", query("SELECT COUNT(*) FROM ListSync WHERE type = 10 AND synced = 0"));
    }
}
