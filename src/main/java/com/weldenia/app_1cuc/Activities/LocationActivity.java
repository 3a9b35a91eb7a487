/*
 * Lets the user set a city, province and street address and saves them to the server profile, with
 * a local sync queue used when there is no network. On create it reads the stored location from
 * the UserInfo table and turns the region ids into localized titles from a Regions table in a
 * database on external storage. It then builds a dialog listing cities; picking one sets city_id
 * and takes province_id from that row's pid. The toolbar done action and the save button run the
 * same check and POST. On success they update UserInfo and open ProfileActivity; when offline they
 * queue the request in ListSync. city_id and province_id are the shared state, and both must be
 * nonzero before anything is sent.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {
    /**
     * Opened in onCreate before any listener is registered; the city dialog callback queries it
     * later for the picked row's parent and title.
     */
    SQLiteDatabase db;
    MaterialDialog cities, provincies;
    /**
     * Zero in city_id or province_id means nothing is resolved or picked, and both save paths
     * refuse it. The ids come from the stored UserInfo row or from a dialog pick. country_id is
     * sent unchanged as reg1_country, and its value is also the pid excluded from the city list
     * query.
     */
    int city_id = 0, province_id = 0, country_id = 5050;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating menu_maps is what puts the done action, handled in onOptionsItemSelected, into
        // the toolbar.
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        menu.findItem(R.id.action_done);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back navigation always starts ProfileActivity, and the toolbar home button routes here
        // too, so both lead to the profile screen.
        Intent newInt = new Intent(this, ProfileActivity.class);
        startActivity(newInt);
    }

    /**
     * Labels come from getStringByLocale with AppData.lang. It is called from onCreate, which runs
     * before onResume calls updateLanguage, so it uses whatever lang AppData held at that moment.
     */
    public void updateUI(){
        ((MaterialEditText) findViewById(R.id.address)).setFloatingLabelText(AppData.getStringByLocale(this,AppData.lang,R.string.address));
        ((MaterialEditText) findViewById(R.id.city)).setFloatingLabelText(AppData.getStringByLocale(this, AppData.lang,R.string.city));
        ((MaterialEditText) findViewById(R.id.province)).setFloatingLabelText(AppData.getStringByLocale(this, AppData.lang,R.string.province));
        ((MaterialEditText) findViewById(R.id.country)).setFloatingLabelText(AppData.getStringByLocale(this, AppData.lang,R.string.country));
        ((TextView)findViewById(R.id.save)).setText(AppData.getStringByLocale(this,AppData.lang,R.string.save));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_done:
                // A zero id means no region was resolved from storage or picked from the dialog;
                // only a toast is shown and no request is made.
                if(city_id == 0 || province_id == 0){
                    Toast.makeText(this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    // Prefixing with "" turns each Editable into a String. The city text is only
                    // used inside location_descr, because the chosen ids carry the actual region.
                    final String address = "" + ((MaterialEditText) findViewById(R.id.address)).getText(), city = "" + ((MaterialEditText) findViewById(R.id.city)).getText();
                    // The address must be non-empty; the city text is not checked because city_id
                    // was already checked above.
                    if (!address.isEmpty()) {
                        // Declared final so the listener can reach it. The offline branch reuses
                        // this same map and strips token_app before storing it.
                        final HashMap<String, String> data = new HashMap<String, String>();
                        data.put("id", AppData.user_id);
                        data.put("passhash", AppData.passhash);
                        data.put("token_app", AppData.token_app);
                        data.put("reg1_country", "" + country_id);
                        // If the two labels resolve to "Address" and "City", an address "Main 5"
                        // with city "Lima" gives "Address:Main 5\nCity:Lima".
                        data.put("location_descr", AppData.getStringByLocale(this, AppData.lang,R.string.address) + ":" + address + "\n" + AppData.getStringByLocale(this, AppData.lang, R.string.city) + ":" + city);
                        data.put("reg2_region", "" + province_id);
                        data.put("reg3_city", "" + city_id);
                        data.put("addr_addr", "" + address);

                        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data,this);
                        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                            @Override
                            public void onResult(String result) {
                                Log.d("HTTP", result);
                                // Connectivity is tested when the result arrives, not before
                                // posting. If connected, the response is parsed; if not, the
                                // request is queued for a later sync.
                                if (AppData.isNetworkConnected(LocationActivity.this)) {
                                    try {
                                        // Expects a body shaped like {"data":{"success":true}}. A
                                        // non-JSON body, a missing key or a non-boolean value
                                        // throws and ends in the catch below with the error toast.
                                        boolean res = new JSONObject(result).getJSONObject("data").getBoolean("success");
                                        if (res) {
                                            Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();
                                            DataBaseHelper dataBaseHelper = new DataBaseHelper(LocationActivity.this, "Data.sqlite");
                                            SQLiteDatabase db = dataBaseHelper.openDataBase();
                                            // Mirrors the saved values into UserInfo row '1', the
                                            // same row onCreate reads, so reopening this screen
                                            // shows the new location. The ids are bound as
                                            // strings.
                                            db.execSQL("UPDATE UserInfo SET reg1_country=?, reg2_region=?, reg3_city=?, addr_addr=? WHERE id = '1'", new Object[]{"" + country_id, "" + province_id, "" + city_id, address});
                                            Intent newInt = new Intent(LocationActivity.this, ProfileActivity.class);
                                            startActivity(newInt);
                                        } else {
                                            Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    try {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                        // token_app is removed from the map before persisting, so
                                        // the queued JSON holds every other field put in above.
                                        data.remove("token_app");
                                        // JSONObject built from the map yields one string-valued
                                        // property per key, e.g. {"reg3_city":"120",...}.
                                        JSONObject j = new JSONObject(data);
                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(LocationActivity.this, "Data.sqlite");
                                        SQLiteDatabase db = dataBaseHelper.openDataBase();
                                        // The row is tagged with SYNC_LOCATION and the current
                                        // time in milliseconds; synced '0' marks it as not yet
                                        // sent.
                                        db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')", new Object[]{j.toString(), "" + AppData.SYNC_LOCATION, "" + System.currentTimeMillis()});
                                        Intent newInt = new Intent(LocationActivity.this, ProfileActivity.class);
                                        startActivity(newInt);
                                    } catch (Exception ex) {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                        // Posts to the profile update endpoint; everything after this runs later
                        // in the listener.
                        asyncHttpPost.execute(AppData.HTTP_PROFILE_UPDATE);
                    } else {
                        Toast.makeText(this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
        }

        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Credentials are reloaded from the "Auth" preferences on each resume, with "0" when a key
        // is absent, so a save made after resuming sends the latest stored values.
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");
        // Runs after onCreate's updateUI on first start, so any language change here is not
        // applied to the labels already set.
        AppData.updateLanguage(this);
        super.onResume();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.location));
        updateUI();
        // Mirrors the done action in onOptionsItemSelected step for step, so a change to the
        // request or the response handling must be made in both places.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(city_id == 0 || province_id == 0){
                    Toast.makeText(LocationActivity.this.getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    final String address = "" + ((MaterialEditText) findViewById(R.id.address)).getText(), city = "" + ((MaterialEditText) findViewById(R.id.city)).getText();
                    if (!address.isEmpty()) {
                        final HashMap<String, String> data = new HashMap<String, String>();
                        data.put("id", AppData.user_id);
                        data.put("passhash", AppData.passhash);
                        data.put("token_app", AppData.token_app);
                        // The keys are put in a different order than in the done action; HashMap
                        // order does not matter for the request.
                        data.put("location_descr", AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.address) + ":" + address + "\n" + AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.city) + ":" + city);
                        data.put("reg1_country", "" + country_id);
                        data.put("reg2_region", "" + province_id);
                        data.put("reg3_city", "" + city_id);
                        data.put("addr_addr", "" + address);

                        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data,LocationActivity.this);
                        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                            @Override
                            public void onResult(String result) {
                                Log.d("HTTP", result);
                                // As in the done action, connectivity at result time chooses
                                // between parsing the response and queuing the request.
                                if (AppData.isNetworkConnected(LocationActivity.this)) {
                                    try {
                                        boolean res = new JSONObject(result).getJSONObject("data").getBoolean("success");
                                        if (res) {
                                            Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();
                                            DataBaseHelper dataBaseHelper = new DataBaseHelper(LocationActivity.this, "Data.sqlite");
                                            SQLiteDatabase db = dataBaseHelper.openDataBase();
                                            db.execSQL("UPDATE UserInfo SET reg1_country=?, reg2_region=?, reg3_city=?, addr_addr=? WHERE id = '1'", new Object[]{"" + country_id, "" + province_id, "" + city_id, address});
                                            Intent newInt = new Intent(LocationActivity.this, ProfileActivity.class);
                                            startActivity(newInt);
                                        } else {
                                            Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    try {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                        // The token is dropped before queuing here as well,
                                        // keeping both queued payload shapes identical.
                                        data.remove("token_app");
                                        JSONObject j = new JSONObject(data);
                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(LocationActivity.this, "Data.sqlite");
                                        SQLiteDatabase db = dataBaseHelper.openDataBase();
                                        db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')", new Object[]{j.toString(), "" + AppData.SYNC_LOCATION, "" + System.currentTimeMillis()});
                                        Intent newInt = new Intent(LocationActivity.this, ProfileActivity.class);
                                        startActivity(newInt);
                                    } catch (Exception ex) {
                                        Toast.makeText(LocationActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                        // Same endpoint as the toolbar action, so both paths update the same
                        // profile fields.
                        asyncHttpPost.execute(AppData.HTTP_PROFILE_UPDATE);
                    } else {
                        Toast.makeText(LocationActivity.this.getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Cursor info_cursor;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        // Columns are 0 country, 1 region, 2 city and 3 address. The reads below need moveToFirst
        // to land on a UserInfo row with id 1.
        info_cursor = dataBaseHelper.openDataBase().rawQuery("SELECT reg1_country, reg2_region, reg3_city, addr_addr FROM UserInfo WHERE id=1", null);
        info_cursor.moveToFirst();

        // The Regions table is read from the database copy on external storage
        db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        // Titles are resolved only when both the stored region and the stored city are nonzero.
        // Otherwise both ids stay 0, and saving is blocked until a city is picked.
        if(info_cursor.getInt(1) != 0 && info_cursor.getInt(2) != 0){
            // The title column depends on the current language; for example, a lang of "en"
            // selects title_en. pr looks up the stored region and c looks up the stored city.
            Cursor pr = db.rawQuery("SELECT id, pid, title_"+AppData.lang+" FROM Regions WHERE id = " + info_cursor.getString(1), null), c = db.rawQuery("SELECT id, pid, title_"+AppData.lang+" FROM Regions WHERE id = " + info_cursor.getString(2), null);
            // Each id is assigned only if its row exists, so a stored id missing from Regions
            // leaves that id at 0.
            if (pr.getCount() != 0) {
                pr.moveToFirst();
                ((MaterialEditText)findViewById(R.id.province)).setText("" + pr.getString(2));
                province_id = pr.getInt(0);
            }
            if (c.getCount() != 0) {
                c.moveToFirst();
                city_id = c.getInt(0);
                ((MaterialEditText)findViewById(R.id.city)).setText("" + c.getString(2));
            }
        }
        ((MaterialEditText)findViewById(R.id.address)).setText(info_cursor.getString(3));

        // Lists every Regions row whose pid is not 5050, with its localized title; these rows are
        // what the dialog offers as cities.
        final Cursor cursor = db.rawQuery("SELECT id, pid, title_"+AppData.lang+" FROM Regions WHERE pid <> 5050", null);
        // A pick sets city_id from the item id, then reads that row's pid as province_id and shows
        // that row's title. For example, picking id 120 whose row has pid 15 gives city_id 120 and
        // province_id 15, and the province field shows row 15's title.
        MaterialSimpleListAdapter cities_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                ((MaterialEditText)findViewById(R.id.city)).setText(item.getContent());
                // The item id was built from the Regions id below, so the cast back to int
                // recovers that row id.
                city_id = (int) item.getId();
                Cursor c = db.rawQuery("SELECT pid FROM Regions WHERE id="+city_id, null);
                // The picked id came from this same table, so the row is expected to exist when
                // moveToFirst runs.
                c.moveToFirst();
                province_id = c.getInt(0);
                Cursor pr = db.rawQuery("SELECT id, title_"+AppData.lang+" FROM Regions WHERE id="+province_id, null);
                pr.moveToFirst();
                ((MaterialEditText)findViewById(R.id.province)).setText(pr.getString(1));
                // Closes the dialog once both fields and both ids are set.
                cities.hide();
            }
        });
        cursor.moveToFirst();
        // Reads each row once, from index 0 to count-1; an empty cursor adds no items, and the
        // dialog opens empty.
        for(int i = 0; i <= cursor.getCount()-1; i++){
            cities_adapter.add(new MaterialSimpleListItem.Builder(LocationActivity.this).content(cursor.getString(2)).id(cursor.getInt(0)).build());
            cursor.moveToNext();
        }
        // Built once and reused on every open; autoDismiss and outside touches let the user close
        // it without a pick.
        cities = new MaterialDialog.Builder(LocationActivity.this).adapter(cities_adapter, null).contentColor(Color.BLACK).canceledOnTouchOutside(true).cancelable(true).autoDismiss(true).build();
        cities.getRecyclerView().setPadding(0,0,0,0);
        // Both a click and a focus change open the list, so it appears whether a tap gives the
        // field focus or registers as a click.
        findViewById(R.id.city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cities.show();
            }
        });

        findViewById(R.id.city).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the list; losing focus does nothing.
                if (hasFocus) {
                    cities.show();
                }
            }
        });

    }
}
