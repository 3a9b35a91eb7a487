/*
 * Shows the signed-in user's own ads in three bottom-navigation tabs: Ads rows with status 3, Ads
 * rows with status 4, and locally saved drafts read from ListSync rows whose synced value is -1.
 * onCreate loads the credentials from the "Auth" preferences into AppData, opens the database at
 * DATABASE_PATH into the db field, builds the tabs and fills the list for tab 0. Tab taps and
 * onResume rebuild the RecyclerView with a fresh AdListAdapter for the tab held in current_pos.
 * setAdsCount writes each tab's row count into its title. Status-tab ads are built from table
 * columns, while saved drafts are parsed from stored JSON text.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.weldenia.app_1cuc.Adapters.AdListAdapter;
import com.weldenia.app_1cuc.Components.Advertisment;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.weldenia.app_1cuc.Util.AppData.DATABASE_PATH;
import static com.weldenia.app_1cuc.Util.AppData.getStringByLocale;
import static com.weldenia.app_1cuc.Util.AppData.getToken;
import static com.weldenia.app_1cuc.Util.AppData.lang;
import static com.weldenia.app_1cuc.Util.AppData.updateLanguage;

public class MyAdsActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and used by setAdsCount and the tab listener; onResume opens its own
     * local handle instead of using this one.
     */
    SQLiteDatabase db;
    /**
     * Selected tab index (0, 1 or 2), set by the tab listener and read by onResume to choose which
     * list to rebuild and by recreate to restore the selection.
     */
    int current_pos = 0;

    @Override
    public void onBackPressed() {

        // Starts MainActivity instead of calling super, so this activity is not finished and stays
        // on the back stack below the new one.
        Intent newInt = new Intent(MyAdsActivity.this, MainActivity.class);
        startActivity(newInt);
    }

    /**
     * Appends each tab's row count to its title in parentheses, e.g. seven status-3 rows give the
     * tab-0 text followed by " (7)". The Ads queries have no LIMIT, so a count can exceed the 50
     * rows onResume lists. db must be open and the three navigation items must already be added,
     * because getItem(0..2) indexes them.
     */
    public void setAdsCount() {


        Cursor c = db.rawQuery("SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=3 AND  user_id=" + AppData.user_id+" ORDER BY id DESC", null);
        ((AHBottomNavigation) findViewById(R.id.bottom_navigation)).getItem(0).setTitle(getStringByLocale(this,lang,R.string.ads_uploaded)+" (" + c.getCount() + ")");
        c.close();
        c = db.rawQuery("SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=4 AND  user_id=" + AppData.user_id+" ORDER BY id DESC", null);
        ((AHBottomNavigation) findViewById(R.id.bottom_navigation)).getItem(1).setTitle(getStringByLocale(this,lang,R.string.ads_deactivated)+" (" + c.getCount() + ")");
        c.close();
        // Saved drafts live in a separate Data.sqlite opened through DataBaseHelper, and this
        // handle is closed again before returning.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        SQLiteDatabase db2 = dataBaseHelper.openDataBase();
        c = db2.rawQuery("SELECT hashmap, id FROM ListSync WHERE synced=-1", null);
        ((AHBottomNavigation) findViewById(R.id.bottom_navigation)).getItem(2).setTitle(getStringByLocale(this,lang,R.string.ads_saved)+" (" + c.getCount() + ")");
        c.close();
        dataBaseHelper.close();
        db2.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so it also opens MainActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item); }

    @Override
    public void recreate() {

        // Restores the tab in current_pos and refreshes the counts before the rebuild. Below
        // Honeycomb, a rebuild is emulated by relaunching the same intent and finishing this
        // instance.
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        bottomNavigation.setCurrentItem(current_pos);

        setAdsCount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.recreate();
        } else {
            startActivity(getIntent());
            finish();
        } }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);

        ((TextView) findViewById(R.id.no_ads)).setText(getStringByLocale(this,lang,R.string.no_ads));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Titles go through getStringByLocale with AppData.lang rather than plain resources, so
        // the language chosen inside the app applies.
        this.getSupportActionBar().setTitle(getStringByLocale(getApplicationContext(),lang,R.string.my_ads));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateLanguage(this);

        // user_id and passhash default to "0" when absent. user_id is concatenated into every Ads
        // query below, so it must be set before setAdsCount and the first list load.
        SharedPreferences mPreferences = getSharedPreferences("Auth", Context.MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");
        getToken(this);
        
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // The order of addItem fixes the tab positions: 0 is status 3, 1 is status 4 and 2 is
        // saved drafts. The listener, setAdsCount and onResume all index by this order.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getStringByLocale(this,lang,R.string.ads_uploaded), R.drawable.ic_file_upload_black_24dp, R.color.colorPrimaryDark);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getStringByLocale(this,lang,R.string.ads_deactivated), R.drawable.ic_sync_black_24dp, R.color.colorPrimaryDark);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getStringByLocale(this,lang,R.string.ads_saved), R.drawable.ic_file_download_black_24dp, R.color.colorPrimaryDark);
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);

        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));

        bottomNavigation.setForceTint(true);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Must be open before setAdsCount and setupRecyclerView1 run just below.
        db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        setAdsCount();

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                current_pos = position;
                // Tabs 0 and 1 differ only in the status filter and the boolean argument.
                if(position == 0)
                setupRecyclerView1(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=3 AND  user_id=" + AppData.user_id+" ORDER BY id DESC",false);

                if(position == 1)
                setupRecyclerView1(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=4 AND  user_id=" + AppData.user_id+" ORDER BY id DESC",true);

                if(position == 2)
                {
                    setupRecyclerView3();
                }

                // Returning true accepts the tapped tab as the selection.
                return true;
            }
        });

        // Fills tab 0 without a LIMIT. onResume runs right after onCreate and rebuilds the same
        // tab with LIMIT 50.
        setupRecyclerView1(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=3 AND  user_id=" + AppData.user_id+" ORDER BY id DESC",false);
    }

    /**
     * Runs q and turns each row into an Advertisment for a new AdListAdapter. Columns are read by
     * fixed position (0 id, 1 title, 2 price, 4 svc_marked_to, 5 svc_quick_to, 6 price_curr, 7
     * price_ex), so q must select them in that order. The boolean argument is not read here.
     */
    public void setupRecyclerView1(final SQLiteDatabase db,String q,boolean is) {

        String query = q;
        Log.d("QUERY",query);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // An empty result shows the no_ads label, but the list is still replaced by an empty
        // adapter below.
        if(cursor.getCount() == 0)
        {
            findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.no_ads).setVisibility(View.GONE);
        }

        final ArrayList<Advertisment> ads = new ArrayList<>();
        for(int i = 0; i <= cursor.getCount() - 1;i++)
        {
            final Advertisment ad = new Advertisment();


            ad.setTitle(cursor.getString(1));
            ad.setDescription("");

            // The mark service counts only while its end time is later than now. The H:m:s pattern
            // also accepts single-digit fields such as 9:3:0. A null or unparsable value throws,
            // shows the exception as a Toast, and leaves the ad without SVC_TYPE_MARK.
            try {
                /* Parse the "marked until" date from the cursor record */
                String marked_to_date = cursor.getString(4);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date marked_to = dateFormat.parse(marked_to_date);
                long current = System.currentTimeMillis();
                long to = marked_to.getTime();
                if(to-current > 0) {

                    ad.addSvcType(Advertisment.SVC_TYPE_MARK);
                }
            }

            catch (Exception e){
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();}

            // Same rule for the urgent service: a future end time adds SVC_TYPE_URGENTLY, and a
            // failed parse leaves it off with a Toast and a log line.
            try {
                /* Parse the "urgent until" date from the cursor record */
                String quick_to_date = cursor.getString(5);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date quick_to = dateFormat.parse(quick_to_date);
                long current = System.currentTimeMillis();
                long to = quick_to.getTime();
                if(to-current > 0) {

                    ad.addSvcType(Advertisment.SVC_TYPE_URGENTLY);
                    Log.d("LONGS",current+"\n"+to);
                }
            }

            catch (Exception e){

                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                Log.d("ERROR!",e.toString());
            }

            // A non-empty imgs_pre is converted to a file path and decoded into a bitmap;
            // BitmapFactory.decodeFile yields null when the file cannot be decoded. An empty value
            // means no preview and no bitmap.
            ad.setPreview((cursor.getString(cursor.getColumnIndex("imgs_pre"))).isEmpty() ? "" : AppData.convertToFilePath(cursor.getString(cursor.getColumnIndex("imgs_pre"))));
            if(cursor.getString(cursor.getColumnIndex("imgs_pre")).isEmpty()) { ad.setPreview(""); }else{ ad.setBitmap(BitmapFactory.decodeFile(ad.getPreview()));}
            int price_curr = cursor.getInt(6);
            int price_ex = cursor.getInt(7);

            // When price_ex is 0, price_curr decides: 0 free, 3 CUC, 5 CUP, with the price text
            // set for the two currencies. Otherwise price_ex decides: 1 CUC, 4 free, 2 exchange.
            // For example, price_ex 0, price_curr 5 and price "200" give CUP with "200". Other
            // combinations set no price type.
            if(price_ex == 0)
            {
                if(price_curr == 0) {  ad.setPriceType(Advertisment.PRICE_TYPE_FREE); }
                if(price_curr == 3) {  ad.setPrice(cursor.getString(2)); ad.setPriceType(Advertisment.PRICE_TYPE_CUC); }
                if(price_curr == 5) { ad.setPrice(cursor.getString(2));  ad.setPriceType(Advertisment.PRICE_TYPE_CUP); }
            }
            else {


                if(price_ex == 1) {  ad.setPrice(cursor.getString(2)); ad.setPriceType(Advertisment.PRICE_TYPE_CUC); }
                if(price_ex == 4) { ad.setPriceType(Advertisment.PRICE_TYPE_FREE); }
                if(price_ex == 2) {ad.setPriceType(Advertisment.PRICE_TYPE_EXCHANGE); }
            }

            
            // The user id comes from AppData rather than the row, because every query here already
            // filters on that user.
            ad.setUserId(AppData.user_id);
            ad.setId(cursor.getString(0));
            ad.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            ads.add(ad);
            cursor.moveToNext();
        }
        cursor.close();

        // A new adapter with the ad2 item layout replaces the previous one on each call.
        final AdListAdapter adapter = new AdListAdapter(MyAdsActivity.this,ads,R.layout.ad2);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {

        // This local handle shadows the db field for this method. Tabs 0 and 1 are limited to the
        // 50 highest ids, and the counts are refreshed afterwards.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        if(current_pos == 0)
        setupRecyclerView1(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=3 AND  user_id=" + AppData.user_id+" ORDER BY id DESC LIMIT 50",false);

        if(current_pos == 1)

        setupRecyclerView1(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, cat_id1, comments, status FROM Ads WHERE status=4 AND  user_id=" + AppData.user_id+" ORDER BY id DESC LIMIT 50",true);

        if(current_pos == 2)
        {
            setupRecyclerView3();
        }
        setAdsCount();
        updateLanguage(this);
        super.onResume();
    }

    /**
     * Builds the drafts tab from ListSync rows with synced=-1, where the hashmap column holds a
     * JSON object with the keys images, title, cat_id1, price_curr, "price_ex[1]" and price. A row
     * whose JSON lacks a key or fails to parse is logged and left out of the list.
     */
    public void setupRecyclerView3()
    {
        final ArrayList<Advertisment> ads = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        SQLiteDatabase db2 = dataBaseHelper.openDataBase();
        Cursor c = db2.rawQuery("SELECT hashmap, id FROM ListSync WHERE synced=-1", null);

        if(c.getCount() == 0)
        {
            findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.no_ads).setVisibility(View.GONE);
        }

        final ArrayList<String> hashmaps = new ArrayList<>();

        if (c.getCount() != 0) {
            c.moveToFirst();

            for (int i = 0; i <= c.getCount() - 1; i++) {
                Advertisment ad = new Advertisment();
                try {
                    hashmaps.add(c.getString(0));
                    JSONObject jsonObject = new JSONObject(c.getString(0));
                    // "images" is read as a string and parsed again, so it holds array text. Its
                    // first element becomes the preview as given, with no path conversion and no
                    // bitmap decoding.
                    JSONArray images = new JSONArray(jsonObject.getString("images"));
                    if(images.length() != 0) {
                        ad.setPreview(images.getString(0));
                    }
                    Log.d("SYNC3", c.getString(0));
                    ad.setTitle(jsonObject.getString("title"));
                    ad.setCatId1(jsonObject.getInt("cat_id1"));
                    // Both price codes are stored as strings, and Integer.parseInt throws on
                    // non-numeric text, which drops the row. Unlike the status tabs, price_ex 0
                    // with price_curr 0 sets no price type here.
                    int price_curr = Integer.parseInt(jsonObject.getString("price_curr"));
                    int price_ex = Integer.parseInt(jsonObject.getString("price_ex[1]"));

                    if (price_ex == 0) {

                        if (price_curr == 3) {
                            ad.setPrice(jsonObject.getString("price"));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                        }

                        if (price_curr == 5) {
                            ad.setPrice(jsonObject.getString("price"));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUP);
                        }
                    } else {

                        if (price_ex == 1) {
                            ad.setPrice(jsonObject.getString("price"));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                        }

                        if (price_ex == 4) {
                            ad.setPriceType(Advertisment.PRICE_TYPE_FREE);
                        }

                        if (price_ex == 2) {
                            ad.setPriceType(Advertisment.PRICE_TYPE_EXCHANGE);
                        }
                    }

                    ad.setId(c.getString(1));
                    ad.setUserId(AppData.user_id);
                    // Marks the ad as a saved draft and keeps its raw JSON on the ad.
                    ad.setStatus(Advertisment.STATUS_SAVED);
                    ad.setHashmap(c.getString(0));


                    ads.add(ad);
                } catch (Exception e) {
                    Log.d("ERROR", e.toString());
                }
                c.moveToNext();
            }
        }
        // Closes the cursor and both handles before the adapter is built, because every ad already
        // holds its copied values.
        c.close();
        db2.close();
        dataBaseHelper.close();
        AdListAdapter adapter = new AdListAdapter(MyAdsActivity.this, ads, R.layout.ad2);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        
    }
}
