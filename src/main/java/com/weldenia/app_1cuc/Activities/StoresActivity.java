/*
 * Lists every row of Shops in a RecyclerView through StoreAdapter, turning each row into a Store
 * with a phone string built from a JSON array and an address joined from addr_addr and a localized
 * region title. The options menu shows the add item only when AppData.user_id owns no shop;
 * choosing it opens ProfileActivity with is_created set, but only if "Auth" preferences hold a
 * token. Home and back both start MainActivity. The database file lives under external storage,
 * and onCreate keeps its handle in the db field.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.weldenia.app_1cuc.Adapters.StoreAdapter;
import com.weldenia.app_1cuc.Components.Store;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

import org.json.JSONArray;

public class StoresActivity extends AppCompatActivity {
    SQLiteDatabase db;
    MenuItem addStore;

    @Override
    public void onBackPressed() {
        Intent newInt = new Intent(this, MainActivity.class);
        startActivity(newInt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home does not return early, so the item still reaches super below.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

            if (item.getItemId() == R.id.action_add) {
                SharedPreferences sp = this.getSharedPreferences("Auth", MODE_PRIVATE);
                // Without a stored token, choosing add does nothing.
                if (sp.contains("token")) {
                Intent newInt = new Intent(this, ProfileActivity.class);
                newInt.putExtra("is_created", true);
                startActivity(newInt);
            }

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);

        addStore = menu.findItem(R.id.action_add);

        // This local handle is separate from the db field; only the row count of its query is
        // used.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT id, title, descr, icon FROM Shops " +
                "WHERE user_id=?", new String[]{String.valueOf(AppData.user_id)});

        // Add is offered only to a user with no shop rows.
        if(cursor.getCount()==0){
            addStore.setVisible(true);
        } else {
            addStore.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.stores));

        db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

        // Later reads use column positions: 0 id, 1 title, 2 descr, 4 phones, 5 site, 6 reg3_city,
        // 7 addr_addr.
        Cursor cursor = db.rawQuery("SELECT id, title, descr, icon, phones, site, reg3_city, addr_addr FROM Shops", null);
        cursor.moveToFirst();

        ArrayList<Store> stores = new ArrayList<>();

        for(int i = 0; i<=cursor.getCount()-1; i++){

            // Each phone gets a leading ", " that is later stripped once, e.g.
            // [{"v":"111"},{"v":"222"}] gives ", 111, 222" then "111, 222"; a parse error keeps
            // whatever was appended before it.
            String phone = "";
            try {
                JSONArray json = new JSONArray(cursor.getString(4));

                for(int z = 0; z<=json.length()-1; z++){
                    phone +=", "+json.getJSONObject(z).getString("v");
                }
            } catch (Exception e){}

            String address = cursor.getString(7);

            // The separator is added only when a street address exists, so the region title
            // follows it.
            if(!address.isEmpty()){
                address +=", ";
            }

            String regionId = cursor.getString(6);

            if(regionId != null) {
                // The title column is chosen by language, e.g. lang "en" reads title_en.
                Cursor c = db.rawQuery("SELECT title_"+ AppData.lang +" FROM Regions WHERE id = ?", new String[]{regionId});

                // With no matching region the address stays as built, possibly ending in ", ".
                if(c.getCount()!=0) {
                    c.moveToFirst();
                    address += c.getString(0);
                }

                c.close();
            }

            if(!phone.isEmpty()) {
                phone = phone.replaceFirst(", ", "");
            }

                Log.d("ICON", AppData.convertToFilePath(cursor.getString(cursor.getColumnIndex("icon"))));

            // Setters are chained, so each returns the Store; the icon is stored as a file path.
            stores.add(new Store(cursor.getString(1), cursor.getString(2), AppData.convertToFilePath(cursor.getString(cursor.getColumnIndex("icon"))), cursor.getInt(0)).setAddress(address).setPhone(phone).setSite(cursor.getString(5)));
            cursor.moveToNext();
        }
        cursor.close();
        RecyclerView storesRecycle = (RecyclerView) findViewById(R.id.stores_recycle);
        StoreAdapter adapter = new StoreAdapter(this, stores);
        storesRecycle.setAdapter(adapter);
        // A LinearLayoutManager lays the stores out as a single scrolling list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        storesRecycle.setLayoutManager(mLayoutManager);
    }
}
