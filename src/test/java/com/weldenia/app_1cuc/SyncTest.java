/*
 * Tests the app's sync paths. A full download, with and without images, must fill the home
 * screen's categories and banners. A sync from a zip file picked on external storage is run
 * through DownloadService by hand. The last test covers the failure path of the app's HTTP helper,
 * which the offline code relies on.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderLayout;

import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.model.MarkedItemList;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

public class SyncTest extends AppTest {
    @Test
    public void fullSyncWithAndWithoutImagesFillsTheHomeScreen() throws Exception {
        sync(false, true);
        // After sync(false, ...) banner1.png is absent, and after sync(true, ...) it exists; the
        // server adds its images folder to the zip only when it is asked for images.
        assertFalse(new File(AppData.IMAGES_PATH + "banner1.png").exists());
        sync(true, true);
        assertTrue(new File(AppData.IMAGES_PATH + "banner1.png").exists());
        // The read passes true as the default, so this assertion only holds if isSync was actually
        // written as false.
        assertFalse(app().getSharedPreferences("Auth", 0).getBoolean("isSync", true));

        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("39 anuncios", ((TextView) row(categories, 0).findViewById(R.id.titleAdsCount)).getText().toString());
        SliderLayout banners = (SliderLayout) main.findViewById(R.id.sliderImages);
        assertEquals(2, banners.getAdapter().getCount());
        AppHost.draw(main.getWindow().getDecorView(), new android.graphics.Canvas(), 1080, 1920, android.view.View.MeasureSpec.EXACTLY);
        String descriptions = "";
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The second child of each slider page holds its description. Each text is followed by
            // |, so the check for the first banner cannot be met by a longer number such as 11.
            descriptions += ((TextView) ((android.view.ViewGroup) banners.getChildAt(i)).getChildAt(1)).getText() + "|";
        }
        assertTrue(descriptions.contains("\u21161|") && descriptions.contains("\u21162|"));
    }

    @Test
    public void syncsFromAChosenZipFile() throws Exception {
        sync(true, true);
        File chosen = new File(Environment.getExternalStorageDirectory(), "copy.zip");
        // Moving the zip from the earlier sync to another name means the app can only reach it by
        // picking it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "1cuc/1cuc.zip").renameTo(chosen));
        // Deleting the local database makes the home screen ask for a sync again, as StartTest
        // checks; the negative button then leads to the file picker.
        assertTrue(new File(AppData.DATABASE_PATH).delete());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class, new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        FileListItem item = new FileListItem();
        item.setFilename(chosen.getName());
        item.setLocation(chosen.getPath());
        // The picker's selection is filled in directly through the library's static marked list,
        // so the select button acts on the chosen zip.
        MarkedItemList.addSingleFile(item);
        picker.findViewById(R.id.select).performClick();
        Intent offline = shadowOf(main).getNextStartedService();
        assertEquals(chosen.getPath(), offline.getStringExtra("offline"));
        // The started service is only recorded, not run, so an instance is built and
        // onHandleIntent is called with the same intent. idle then runs whatever it posted to the
        // main looper, before the tables are checked.
        Robolectric.buildService(DownloadService.class, offline).create().get().onHandleIntent(offline);
        idle();
        assertEquals("2", query("SELECT COUNT(*) FROM Categories WHERE pid = 1"));
    }

    // The offline branches of the app's requests rest on this: with no server, the listener still answers.
    @Test
    public void aFailedRequestStillAnswersItsListener() throws Exception {
        // A one-element array lets the lambda store the result, since a lambda may only capture
        // effectively final locals.
        final String[] answer = new String[1];
        AsyncHttpPost post = new AsyncHttpPost(new HashMap<String, String>(), app());
        post.setListener(result -> answer[0] = result);
        post.execute("http://127.0.0.1:9/none");
        // The wait ends only once the listener has been called with a non-null result, so the
        // failed request must still deliver an answer.
        waitUntil(() -> answer[0] != null);
    }
}
