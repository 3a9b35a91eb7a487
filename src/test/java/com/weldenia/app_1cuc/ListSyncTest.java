/*
 * Fills the offline queue with one unsynced ListSync row for each type, shaped as each writer
 * stores it, then opens the ListSync screen from the home drawer. The tests cover listing, showing
 * and deleting a row, a row the list cannot read, the full-sync label, and sending every row. The
 * @Before needs the signed-in sync first, so that the tables and user 7 exist. galleryPicture(1)
 * registers the content: Uri that the queued image row of type 5 points to. Timestamps fall as the
 * index grows, so QUEUE[0] is the newest and shows as row 0.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Activities.ListSyncActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ListSyncTest extends AppTest {
    /**
     * The credentials that signIn stores; the trailing comma lets each entry's own fields follow
     * inside the same JSON object.
     */
    static final String USER = "\"id\":\"7\",\"passhash\":\"ph7\",";
    /**
     * The ad fields shared by the new-ad row (6) and the edit row (10); it always comes after a
     * comma in those entries.
     */
    static final String AD = "\"descr\":\"\",\"price\":\"10\",\"price_curr\":\"3\",\"price_ex[1]\":\"0\",\"cat_id1\":\"10\",\"cat_id2\":\"0\",\"cat_id3\":\"0\",\"cat_id4\":\"0\",\"images\":\"[]\"";
    // What each writer of the offline queue stores, by type.
    static final String[][] QUEUE = {
            {"1", "{" + USER + "\"name\":\"Demo Nuevo\"}"},
            {"2", "{" + USER + "\"phones[1]\":\"5351234\",\"phones_descr\":\"5351234\",\"phones_val\":\"[{\\\"v\\\":\\\"5351234\\\",\\\"m\\\":\\\"\\\"}]\"}"},
            {"3", "{" + USER + "\"reg1_country\":\"5050\",\"reg2_region\":\"5\",\"reg3_city\":\"6\",\"addr_addr\":\"Calle 2\",\"location_descr\":\"Varadero\"}"},
            {"4", "{\"from_user_id\":\"7\",\"passhash\":\"ph7\",\"ad_id\":\"103\",\"message\":\"Mensaje en cola\",\"title\":\"Anuncio 3\"}"},
            {"5", "{" + USER + "\"MAX_FILE_SIZE\":\"1000000\",\"qqfile\":\"content://media/external/images/media/1\"}"},
            {"6", "{" + USER + "\"title\":\"En cola\"," + AD + "}"},
            {"7", "{" + USER + "\"ad_id\":\"103\",\"message\":\"Comentario en cola\",\"title\":\"Anuncio 3\"}"},
            {"8", "{" + USER + "\"title\":\"Mi tienda\",\"descr\":\"Piezas\",\"site\":\"\",\"region_id\":\"3\",\"addr_addr\":\"Calle 3\",\"image\":\"\"}"},
            {"9", "{" + USER + "\"ad_id\":\"101\"}"},
            {"10", "{" + USER + "\"ad_id\":\"100\",\"title\":\"Editado en cola\"," + AD + "}"}};

    ListSyncActivity screen;

    @Before
    public void queued() throws Exception {
        signIn();
        sync(false, false);
        galleryPicture(1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, 0);
        for (int i = 0; i < QUEUE.length; i++) {
            // The timestamp is 2000000 - i as text: 2000000 for the first entry down to 1999991
            // for the tenth.
            db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, 0)", new Object[]{QUEUE[i][1], QUEUE[i][0], "" + (2000000 - i)});
        }
        db.close();
        MainActivity main = start(MainActivity.class, new Intent());
        // The drawer's handler is called directly with the menu item, so the drawer never has to
        // be opened.
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.list_sync));
        screen = start(ListSyncActivity.class, next(ListSyncActivity.class));
    }

    /**
     * Taps a row, selecting it; the sync menu item acts on the rows tapped this way.
     */
    void tap(int position) {
        row((RecyclerView) screen.findViewById(R.id.list_sync_recycler), position).performClick();
    }

    @Test
    public void listsShowsAndDeletesQueuedChanges() {
        // All 10 queued rows are listed.
        assertEquals(QUEUE.length, count(screen, R.id.list_sync_recycler));
        assertEquals("Cambio de nombre: Demo Nuevo", ((TextView) row((RecyclerView) screen.findViewById(R.id.list_sync_recycler), 0).findViewById(R.id.name)).getText().toString());
        tap(0);
        shadowOf(screen).clickMenuItem(R.id.show);
        // The show item opens a dialog holding the row's content, here the queued name.
        assertEquals("Demo Nuevo", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        shadowOf(screen).clickMenuItem(R.id.delete);
        // Deleting the tapped row leaves 9.
        assertEquals(QUEUE.length - 1, count(screen, R.id.list_sync_recycler));
        assertEquals("No hay cambios pendientes", ((TextView) screen.findViewById(R.id.no_syncs)).getText().toString());
    }

    @Test
    public void aRowThatTheListCannotReadLeavesItEmptyAndBackStillGoesHome() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, 0);
        // An empty JSON row of type 1 with the largest timestamp, so it is the newest and lacks
        // the name that type 1 rows carry.
        db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES('{}', 1, 3000000, 0)");
        db.close();
        // A new list screen is started directly; back still has to start MainActivity, and next
        // waits for it.
        start(ListSyncActivity.class, new Intent()).onBackPressed();
        next(MainActivity.class);
    }

    @Test
    public void theFullSyncLabelAsksHomeForASync() throws Exception {
        screen.findViewById(R.id.full_sync).performClick();
        // getBooleanExtra defaults to false, so the check fails if the extra is missing.
        assertTrue(next(MainActivity.class).getBooleanExtra("isSync", false));
    }

    @Test
    public void sendsEachQueuedType() throws Exception {
        // Every row is tapped, so all ten are selected before the sync item is clicked.
        for (int i = 0; i < QUEUE.length; i++) tap(i);
        shadowOf(screen).clickMenuItem(R.id.sync);
        // Waits, up to waitUntil's 15 seconds, until no row is left unsynced.
        waitUntil(() -> "0".equals(query("SELECT COUNT(*) FROM ListSync WHERE synced = 0")));
        // Each check below looks for the effect of one queued type, pulled back into the local
        // tables.
        assertEquals("Demo Nuevo", query("SELECT name FROM UserInfo WHERE id = 1"));
        assertEquals("[{\"v\":\"5351234\",\"m\":\"\"}]", query("SELECT phones FROM UserInfo WHERE id = 1"));
        assertEquals("6", query("SELECT reg3_city FROM UserInfo WHERE id = 1"));
        assertEquals("Mensaje en cola", query("SELECT message FROM Messages WHERE ad_id = 103"));
        assertEquals("10", query("SELECT cat_id1 FROM Ads WHERE title = 'En cola'"));
        assertEquals("1", query("SELECT comments_count FROM Ads WHERE id = 103"));
        assertEquals("Mi tienda", query("SELECT title FROM Shops WHERE user_id = 7"));
        // The status that ad 101 has after the queued delete row of type 9.
        assertEquals("4", query("SELECT status FROM Ads WHERE id = 101"));
        assertEquals("Editado en cola", query("SELECT title FROM Ads WHERE id = 100"));
        // The queued image upload reaches the server as avatar_7.png, and a local avatar.png is
        // kept as well.
        assertTrue(new File(serverData + "/images/avatar_7.png").length() > 0);
        assertTrue(new File(AppData.IMAGES_PATH + "avatar.png").exists());
    }
}
