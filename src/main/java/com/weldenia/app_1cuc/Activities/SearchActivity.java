/*
 * Lists ads that match a text search or that belong to one shop. onCreate reads the "query",
 * "is_shop" and "shop_id" extras, opens Data.sqlite under external storage in /1cuc/databases, and
 * passes a SELECT to setupRecyclerView. setupRecyclerView turns the rows into parallel lists
 * (titles, icons, prices, ids, marked, quick) whose entries at the same index describe one ad, and
 * hands them to RecyclerViewAdapter2.
 */
package com.weldenia.app_1cuc.Activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.weldenia.app_1cuc.Adapters.RecyclerViewAdapter2;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static com.weldenia.app_1cuc.Util.AppData.dividerItemDecoration;
import static com.weldenia.app_1cuc.Util.AppData.getStringByLocale;
import static com.weldenia.app_1cuc.Util.AppData.lang;

public class SearchActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(AppData.getStringByLocale(this,lang,R.string.result));

        String query = getIntent().getStringExtra("query");
        // Escape single quotes so the search text stays inside the SQL string literal
        if (query != null) {
            query = query.replace("'", "''");
        }
        boolean is_shop = getIntent().getBooleanExtra("is_shop",false);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        // The divider decoration is shared from AppData and added once in each onCreate.
        recyclerView.addItemDecoration(dividerItemDecoration);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        // Text mode matches the search text anywhere in the title or descr with LIKE '%…%'.
        // SQLite's LIKE ignores ASCII case, so "bici" matches "Bicicleta".
        if(!is_shop)
        setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex FROM Ads WHERE title LIKE '%" + query + "%' OR descr LIKE '%" + query + "%' ORDER BY id DESC");

        else {
            // Shop mode shows "Result" unless Shops has a row for shop_id, in which case the
            // shop's title replaces it; a missing extra gives -1.
            this.getSupportActionBar().setTitle("Result");
            int shop_id = getIntent().getIntExtra("shop_id", -1);
            Cursor c = db.rawQuery("SELECT title FROM Shops WHERE id="+shop_id, null);
            if(c.getCount() != 0)
            {
                c.moveToFirst();
                this.getSupportActionBar().setTitle(c.getString(0));
            }
            c.close();
            setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex FROM Ads WHERE shop_id='"+shop_id+"' ORDER BY id DESC");

        }


    }

    /**
     * Column positions are fixed (0 id, 1 title, 2 price, 3 imgs_pre, 4 svc_marked_to, 5
     * svc_quick_to, 6 price_curr, 7 price_ex), so every query passed in must select them in that
     * order.
     */
    public void setupRecyclerView(final SQLiteDatabase db,String query)
    {
        Log.d("QUERY",query);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<String> prices = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<Bitmap> icons = new ArrayList<>();
        final ArrayList<Boolean> marked = new ArrayList<>();
        final ArrayList<Boolean> quick = new ArrayList<>();
        // An empty result shows the no_ads label and yields an empty adapter.
        if(cursor.getCount() == 0)
        {
            findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
        }
        for(int i = 0; i <= cursor.getCount() - 1;i++)
        {
            // Both flags start false for every row, so the set(i, …) calls below always find an
            // entry at index i.
            marked.add(false);
            quick.add(false);
            String title = cursor.getString(1).toLowerCase();
            String price = cursor.getString(2).toLowerCase();

            // The marked flag becomes true only when the end time is later than now; a null or
            // unparsable date is ignored and the flag stays false.
            try {
                /* Parse the "marked until" date from the cursor record */
                String marked_to_date = cursor.getString(4);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date marked_to = dateFormat.parse(marked_to_date);
                long current = System.currentTimeMillis();
                long to = marked_to.getTime();
                if(to-current > 0 && to > current)
                    marked.set(i,true);


            }

            catch (Exception e){
            }

            // Same rule for the urgent flag, except that a parse failure is logged.
            try {
                /* Parse the "urgent until" date from the cursor record */
                String quick_to_date = cursor.getString(5);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date quick_to = dateFormat.parse(quick_to_date);
                long current = System.currentTimeMillis();
                long to = quick_to.getTime();
                if(to-current > 0) {

                    if(to > current)
                    quick.set(i, true);
                    Log.d("LONGS",current+"\n"+to);
                }
            }

            catch (Exception e){
                Log.d("ERROR!",e.toString());
            }

            // The title is stored in its original case.
            titles.add(cursor.getString(1));
            // An empty imgs_pre adds a null icon; otherwise the path is converted and decoded. Any
            // exception shows a Toast and still adds null, so icons keeps one entry per row.
            try {
                String j = cursor.getString(3);
                Log.d("URLS",j);
                if(j.length() != 0) {
                    Log.d("URLS", j + "- Успех!");
                    icons.add(BitmapFactory.decodeFile(AppData.convertToFilePath(j)));
                }else{ icons.add(null);}
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                    icons.add(null);}

            int price_curr = cursor.getInt(6);
            int price_ex = cursor.getInt(7);

            // When price_ex is 0, price_curr picks the label: 0 is the localized "free", 3 is
            // "<price> CUC", 5 is "<price> CUP". Otherwise price_ex 1 gives CUC, 4 gives free and
            // 2 gives the localized exchange label. For example, price "150" with price_curr 3 and
            // price_ex 0 shows "150 CUC".
            if(price_ex == 0)
            {
                if(price_curr == 0) { prices.add(getStringByLocale(getApplicationContext(), lang, R.string.free)); }
                if(price_curr == 3) { prices.add(cursor.getString(2)+" CUC"); }
                if(price_curr == 5) { prices.add(cursor.getString(2)+" CUP"); }
            }
            else {

                if(price_ex == 0) { prices.add(""); }
                if(price_ex == 1) { prices.add(cursor.getString(2)+" CUC"); }
                if(price_ex == 4) { prices.add(getStringByLocale(getApplicationContext(), lang, R.string.free)); }
                if(price_ex == 2) { prices.add(getStringByLocale(getApplicationContext(), lang, R.string.exchange)); }
            }

            ids.add(cursor.getString(0));
            cursor.moveToNext();
        }

        // A new adapter with the ad2 item layout receives all parallel lists on each call.
        final RecyclerViewAdapter2 adapter = new RecyclerViewAdapter2(SearchActivity.this,titles,icons,prices,ids,marked,quick,"1","1",R.layout.ad2);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
