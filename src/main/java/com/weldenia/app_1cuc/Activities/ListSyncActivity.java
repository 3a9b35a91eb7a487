/*
 * Shows the queue of pending local changes stored in the ListSync table of Data.sqlite and lets
 * the user act on them. setup reads the unsynced rows and turns each JSON payload into a
 * Synchronization with a localized title, a description and a formatted date. It then hands the
 * list to a ListSyncAdapter on the RecyclerView. The delete, sync and show menu actions forward to
 * that adapter, and setCheckMode and setShowMode toggle their visibility. Back and up leave the
 * adapter's check mode if it is on, otherwise they open MainActivity; the full-sync label opens
 * MainActivity with a sync request.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.weldenia.app_1cuc.Adapters.ListSyncAdapter;
import com.weldenia.app_1cuc.Components.Synchronization;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ListSyncActivity extends AppCompatActivity{
    /**
     * Set only in onCreateOptionsMenu; setShowMode and setCheckMode dereference it, so they need
     * the options menu to have been created first.
     */
    public Menu menu;
    /**
     * The pattern comes from the time_type string for the current AppData.lang, and the locale is
     * built from the same code; the long is formatted as milliseconds since the epoch.
     */
    public String getDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppData.getStringByLocale(
                getApplicationContext(),
                AppData.lang,
                R.string.time_type), new Locale(AppData.lang));
        String dateString = dateFormat.format(timestamp);
        return dateString;
    }

    @Override
    public void onBackPressed() {
        // The adapter is looked up again on each call; without one (setup failed) the key leaves the
        // screen. In check mode both the adapter's state and the menu items are reset together.
        if(((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter() != null && ((ListSyncAdapter) ((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter()).isCheckMode()) {
            ((ListSyncAdapter) ((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter()).setCheckMode(false);
            setCheckMode(false);
        } else {
            // Starts MainActivity as a new activity instead of finishing this one.
            Intent newInt = new Intent(this, MainActivity.class);
            startActivity(newInt);
        }
    }
    protected void onResume() {
        AppData.updateLanguage(this);

        // Reloads the stored credentials into the shared AppData fields on every resume, falling
        // back to "0" when a key is absent.
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");
        AppData.updateLanguage(this);



        super.onResume();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.list_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles only the show action; delete and sync keep their current visibility.
     */
    public void setShowMode(boolean show) {
    if(show){
        menu.findItem(R.id.show).setVisible(true);
    } else {
        menu.findItem(R.id.show).setVisible(false);
    }
}
    /**
     * All three row actions appear or hide together, matching the adapter's check mode.
     */
    public void setCheckMode(boolean check) {
        if(check){
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.sync).setVisible(true);
            menu.findItem(R.id.show).setVisible(true);

        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.sync).setVisible(false);
            menu.findItem(R.id.show).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow takes the same path as the back key, so it also just leaves check mode when
        // that is on.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.delete) {
            ((ListSyncAdapter) ((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter()).deleteCheckSyncs();
        }
        if (id == R.id.sync) {
            ((ListSyncAdapter) ((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter()).syncCheckSyncs();
        }
        if (id == R.id.show) {
            ((ListSyncAdapter) ((RecyclerView) findViewById(R.id.list_sync_recycler)).getAdapter()).showSync();
        }
        // No branch returns early, so every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes only the empty-list label text for the current language.
     */
    public void updateUI() {
        ((TextView) findViewById(R.id.no_syncs)).setText(AppData.getStringByLocale(this, AppData.lang, R.string.no_syncs));
    }

    /**
     * Replaces the platform restart with an in-place rebuild: the list is reloaded from the
     * database and the menu leaves check mode, since the new adapter starts fresh.
     */
    public void recreate() {
        try {
            setup();
        } catch(Exception e) {
            Log.e("ERROR", e.toString());
        }
        setCheckMode(false);
    }
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_sync);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppData.getStringByLocale(getApplicationContext(),
                AppData.lang,
                R.string.list_sync));

        AppData.updateLanguage(ListSyncActivity.this);
        updateUI();

        findViewById(R.id.full_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "isSync" extra set to true asks MainActivity to run a full synchronization.
                Intent newInt = new Intent(ListSyncActivity.this, MainActivity.class);
                newInt.putExtra("isSync", true);
                startActivity(newInt);
            }
        });
        // setup can throw on database or JSON errors; here they are only logged, and the list
        // stays empty.
        try {
            setup();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }


    }

    public void setup() throws Exception {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        SQLiteDatabase db = dataBaseHelper.openDataBase();
        ArrayList<Synchronization> syncs = new ArrayList<>();
        // Column order matters to the reads below: 0 type, 1 timestamp, 2 synced, 3 hashmap (a
        // JSON string), 4 id; newest changes come first.
        Cursor cursor = db.rawQuery("SELECT type, timestamp, synced, hashmap, id FROM ListSync WHERE synced=0 ORDER BY timestamp DESC", null);
        cursor.moveToFirst();
        // The empty-state label shows only when no pending row exists.
        if (cursor.getCount() == 0) {
            findViewById(R.id.no_syncs).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_syncs).setVisibility(View.GONE);
        }
        // Runs once per row while moveToNext advances the cursor at the end of each pass, so every
        // row is read exactly once.
        for(int i = 0; i <= cursor.getCount() - 1; i++){
            Synchronization sync = new Synchronization();

            int type = cursor.getInt(0);
            sync.setType(cursor.getInt(0));
            sync.setId(cursor.getInt(4));
            sync.setHashmap(cursor.getString(3));
            // An invalid JSON string throws here, and getString below throws when a key is
            // missing; either aborts setup before the adapter is set.
            JSONObject hashmap = new JSONObject(cursor.getString(3));
            if (cursor.getInt(2) == 1) {
                sync.setSync(true);
            } else {
                sync.setSync(false);
            }

            // Title and description depend on the kind of pending change
            switch (type) {
                // Each type reads different payload keys. Types 6, 9 and 10 set only a title.
                // Example: type 1 with name "Ann" gives the title update_name text + ": Ann" and
                // the description "Ann".
                case 1:
                    sync.setDescr(hashmap.getString("name"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.update_name) + ": " + hashmap.getString("name"));
                    break;
                case 2:
                    sync.setDescr(hashmap.getString("phones_descr"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.update_phone));
                    break;
                case 3:
                    sync.setDescr(hashmap.getString("location_descr"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.update_location));
                    break;
                case 4:
                    sync.setDescr(hashmap.getString("message"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.sending_message) + ": " + convertMessage(hashmap.getString("message")));
                    break;
                case 5:
                    sync.setDescr(hashmap.getString("qqfile"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.update_avatar));
                    break;
                case 6:
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.adding_ad) + ": " + hashmap.getString("title"));
                    break;
                case 7:
                    sync.setDescr(hashmap.getString("message"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add_comment) + ":" + hashmap.getString("message"));
                    break;
                case 8:
                    sync.setDescr(hashmap.getString("title") + "\n" + hashmap.getString("descr"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.update_store));
                    break;
                case 9:
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.deactivate) + ": " + hashmap.optString("title", hashmap.getString("ad_id")));
                    break;
                case 10:
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.edit_ad) + ": " + hashmap.getString("title"));
                    break;
                case 11:
                    sync.setDescr(hashmap.getString("descr"));
                    sync.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.promote_title) + ": " + hashmap.getString("svc_name"));
                    break;
            }
            // Column 1 is passed to getDate as a millisecond timestamp.
            sync.setDate(getDate(cursor.getLong(1)));
            syncs.add(sync);
            cursor.moveToNext();
        }

        cursor.close();
        // A new adapter is created on every setup call, so check-mode state from an earlier
        // adapter is not carried over.
        ListSyncAdapter adapter = new ListSyncAdapter(this, syncs);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_sync_recycler);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        // The divider decoration and its flag are shared through AppData; the first branch adds it
        // and sets the flag, the second removes it and adds it again, so it is never added twice.
        if (!AppData.isAddDivider5) {
            recyclerView.addItemDecoration(AppData.dividerItemDecoration);
            AppData.isAddDivider5 = true;
        } else {
            recyclerView.removeItemDecoration(AppData.dividerItemDecoration);
            AppData.isAddDivider5 = true;
            recyclerView.addItemDecoration(AppData.dividerItemDecoration);
        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    // Keeps only the last line of a multi-line message
    public String convertMessage(String msg) {
        Log.d("MESSAGE", msg);
        if (msg.contains("\n")) {
            Log.d("MESSAGE",  msg + "\n" + msg.lastIndexOf("\n"));
            // Cuts from just after the last newline to the end; "a\nb\nc" has its last newline at
            // index 3, so the result is "c", and a message ending in a newline yields an empty
            // string.
            msg = msg.substring(msg.lastIndexOf("\n") + 1, msg.length());
        }
        return msg;
    }
}
