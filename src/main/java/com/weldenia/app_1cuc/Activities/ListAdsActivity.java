/*
 * Shows a two-column, paged list of ads from a local SQLite file for one category. It also has
 * chip rows for up to three deeper subcategory levels, a premium-ad slider, price sorting, text
 * search and a filter dialog. Every query is built as SQL text from shared fields: cat_id1 to
 * cat_id4, level, cat_type, price_sql, the search query and the filter JSON from
 * ButtonItemAdapter. Category taps, sort buttons, search submit and filter Apply all end in
 * setupRecyclerView, which loads the first 30 rows and installs a scroll listener that calls
 * addInRecyclerView for each further 30 rows. Category taps also rebuild dynProps, the property
 * list the filter dialog is built from.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.weldenia.app_1cuc.Adapters.AdListAdapter;
import com.weldenia.app_1cuc.Adapters.ButtonItemAdapter;
import com.weldenia.app_1cuc.Components.Advertisment;
import com.weldenia.app_1cuc.Components.CategoryView;
import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderLayout;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes.BaseSliderView;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes.TextSliderView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity reads intent extras id, name and cat_type. When from_filter is true it also reads
 * cats, level, price, with_photo and city_id.
 */
public class ListAdsActivity extends AppCompatActivity {
    /**
     * Category name from the intent, shown in the custom toolbar title view.
     */
    String name;
    /**
     * Filter adapter; it stays null until the filter dialog is first built, and while it is null
     * reSetup adds no filter conditions.
     */
    ButtonItemAdapter adapter;
    /**
     * Opened in onCreate and closed in onBackPressed; the list, premium and region queries of this
     * activity run on it.
     */
    SQLiteDatabase     db;
    /**
     * Filter dialog, built once per set of dynProps and then hidden and shown again rather than
     * rebuilt.
     */
    MaterialDialog md;
    /**
     * True once md has been built for the current dynProps; category taps set it back to false so
     * the next filter click rebuilds the dialog with the new properties.
     */
    boolean is_created = false;

    @Override
    public void onBackPressed() {
        // Closes the shared database before leaving; MainActivity is then started explicitly
        // instead of returning through the back stack.
        db.close();
        finish();
        Intent newInt = new Intent(this, MainActivity.class);
        startActivity(newInt);
    }

    /**
     * Takes the texts in the language held by AppData.lang rather than the system locale, so these
     * labels follow the app's own language setting.
     */
    public void updateUI()
    {
        ((FancyButton) findViewById(R.id.filter_button)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.filters));
        ((TextView) findViewById(R.id.no_ads_in_cat)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_ads_in_cat));
    }
    @Override
    protected void onResume() {
        AppData.updateLanguage(this);

        // Reloads the stored credentials into AppData's static fields on every resume; when a key
        // is absent the string "0" is used instead.
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");

        AppData.getToken(this);
        AppData.updateLanguage(this);

        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The toolbar up arrow goes through onBackPressed, so it also closes the database and
            // starts MainActivity.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    MaterialSearchView searchView;

    /**
     * Scales dp by densityDpi / 160, the baseline density. Example: 10 dp at 480 dpi gives 10 * 3
     * = 30 px, while at 160 dpi it stays 10 px. Callers cast the result to int, which drops any
     * fraction.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Escapes single quotes so the search text stays inside the SQL string literal
    private static String escapeSql(String text) {
        // Example: Bob's becomes Bob''s, which SQLite reads inside '...' as one literal quote. A
        // null input returns null, which string concatenation then writes as the text null.
        return text == null ? null : text.replace("'", "''");
    }

    // Renders a numeric id as an SQL integer literal, or NULL when it is missing or not a number
    private static String sqlInteger(String value) {
        // Example: " 42 " is trimmed and gives 42, while "abc" or null give NULL. A comparison
        // such as cat_id1=NULL matches no rows in SQL, so an invalid id yields an empty list.
        if (value == null) return "NULL";
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "NULL";
        }
    }

    /**
     * Chip views of the three subcategory rows; each stays null until its row is first built,
     * which setupFirstCats and setupSecondCats test before clearing deeper rows.
     */
    ArrayList<CategoryView> textViews1, textViews2, textViews3;
    /**
     * Selected category path, top level first. It is kept as text because it is spliced straight
     * into SQL; cat_id1 starts as the sanitised intent id.
     */
    String cat_id1, cat_id2, cat_id3, cat_id4;
    /**
     * Price-sort toggles; the two button handlers keep at most one of them true.
     */
    boolean is_down, is_up;
    String int_id, int_name;
    /**
     * Search text; the empty string makes LIKE '%%' match every title, so no search is applied.
     */
    String query = "";
    /**
     * Depth of the current selection, set to 1, 2 or 3 by the setup methods; reSetup uses it to
     * decide how many cat_id conditions to add.
     */
    int level;
    public ArrayList<DynProp> dynProps = new ArrayList<>();
    int cat_type = 0;
    /**
     * ORDER BY fragment for price sorting, either empty or ending in ", " so it can be spliced in
     * just before publicated_order.
     */
    String price_sql = "";
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();
    /**
     * Rebuilds the current list from scratch from level, the filter JSON, the search text and
     * price_sql. The sort buttons, the filter Apply button and closing the search view call it.
     */
    public void reSetup()
    {
        // The column order matters: setupRecyclerView and addInRecyclerView read id, title, price,
        // imgs_pre, the two service dates, price_curr and price_ex by index 0 to 7.
        String sql = "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE ";

        String add_sql = "cat_type = " + cat_type;

        // Only levels 1 to 4 add conditions; any other level leaves just cat_type, with no status
        // or category restriction. Example: level 2 with cat_id1 12 and cat_id2 34 adds " AND
        // status=3 AND cat_id1=12 AND cat_id2=34".
        if (level == 1)
        {
            add_sql = add_sql + " AND status=3 AND cat_id1=" + cat_id1;
        }
        if (level == 2)
        {
            add_sql = add_sql + " AND status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2;
        }
        if (level == 3)
        {
            add_sql = add_sql + " AND status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + cat_id3;
        }
        if (level == 4)
        {
            add_sql = add_sql + " AND status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + cat_id3 + " AND cat_id4=" + cat_id4;
        }

        if (adapter != null) {
            try {
                // getFilter returns a JSON object. Its keys f1 to f20, f99, f199 and f299 each
                // hold a JSON array written as a string, and an empty array adds nothing for that
                // key.
                JSONObject j = new JSONObject(adapter.getFilter());
                for (int i = 1; i <= 20; i++) {
                    String f = j.getString("f" + i);
                    JSONArray jsonArray = new JSONArray(f);

                    // Two entries are a range and one entry is an exact value. Example: f3 as
                    // ["10","50"] adds AND f3>=10 AND f3<=50, while ["10","-1"] adds only AND
                    // f3>=10, because the string -1 marks an open upper bound.
                    if (jsonArray.length() == 2) {
                        add_sql = add_sql + " AND f" + i + ">=" + jsonArray.get(0);
                        if (!jsonArray.get(1).equals("-1"))
                            add_sql = add_sql + " AND f" + i + "<=" + jsonArray.get(1);
                    }
                    if (jsonArray.length() == 1)
                        add_sql = add_sql + " AND f" + i + "=" + jsonArray.get(0);
                }

                JSONArray price = new JSONArray(j.getString("f99"));
                JSONArray with_photos = new JSONArray(j.getString("f199"));
                JSONArray cities = new JSONArray(j.getString("f299"));

                // With [1], only ads whose imgs column differs from the empty JSON array '[]' are
                // kept; [0] or an empty array adds nothing.
                if (with_photos.length() == 1) {
                    if (with_photos.getInt(0) == 1)
                        add_sql = add_sql + " AND imgs <> '[]'";
                }
                // Example: [100,500] adds price_search >= 100 AND price_search <= 500, and
                // [100,-1] adds only the lower bound.
                if (price.length() == 2) {
                    add_sql += (" AND price_search >= " + price.getInt(0) + (price.getInt(1) != -1 ? " AND price_search <= " + price.getInt(1) : ""));
                }
                if (cities.length() == 1) {
                    // 5050 is the value paired with the all_cuba title in the city radio list, so
                    // choosing it adds no city condition.
                    add_sql += (cities.getInt(0) == 5050 ? "" : " AND city_id = " + cities.getInt(0));
                }
            }
            catch (Exception rer)
            {
                Log.d("ERROR", rer.toString());
            }
        }

        // SQL binds AND tighter than OR, so add_sql is repeated on both sides. Each branch then
        // keeps the category and filter conditions, and an ad matches if either its title or its
        // description contains the search text.
        sql = sql + add_sql + " AND title LIKE '%" + escapeSql(query) + "%' OR " + add_sql + " AND descr LIKE '%" + escapeSql(query) + "%'";

        // Pinned ads come first, then the optional price order, then publication order and
        // creation time. Example with the down button active: svc_fixed_to DESC, svc_fixed_order
        // DESC, price_search DESC, publicated_order DESC, created DESC.
        setupRecyclerView(db, sql + " ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

        Log.d("SQL", sql + " ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

    }
    /**
     * Wires the search view to the menu's search item; a search runs only when the text is
     * submitted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_ads_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        MaterialSearchView searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setMenuItem(item);

        searchView.setHint(AppData.getStringByLocale(this, AppData.lang, R.string.search));
        searchView.setHintTextColor(Color.parseColor("#bbC0C0C0"));

        final EditText editText = (EditText) searchView.findViewById(R.id.searchTextView);
        // Sets a private TextView field by reflection; if the field is absent or not accessible,
        // the exception is ignored and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editText,R.drawable.cursor); // Sets the search field's cursor drawable via reflection
        } catch (Exception e) {}

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Stored in the field so that later reSetup calls from the sort buttons or the
                // filter dialog keep the search.
                ListAdsActivity.this.query = query;
                // Same construction as reSetup, except that the " AND " after cat_type sits at the
                // end of the first part, so each level branch starts directly with status=3.
                String sql = "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE";

                String add_sql = " cat_type = " + cat_type + " AND ";

                if (level == 1)
                {
                    add_sql = add_sql + "status=3 AND cat_id1=" + cat_id1;
                }
                if (level == 2)
                {
                    add_sql = add_sql + "status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2;
                }
                if (level == 3)
                {
                    add_sql = add_sql + "status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + cat_id3;
                }
                if (level == 4)
                {
                    add_sql = add_sql + "status=3 AND cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + cat_id3 + " AND cat_id4=" + cat_id4;
                }

                // The filter conditions are parsed exactly as in reSetup, including the partial
                // result kept when parsing fails midway.
                if (adapter != null) {
                    try {
                        JSONObject j = new JSONObject(adapter.getFilter());
                        for (int i = 1; i <= 20; i++) {
                            String f = j.getString("f" + i);
                            JSONArray jsonArray = new JSONArray(f);

                            if (jsonArray.length() == 2) {
                                add_sql = add_sql + " AND f" + i + ">=" + jsonArray.get(0);
                                if (!jsonArray.get(1).equals("-1"))
                                    add_sql = add_sql + " AND f" + i + "<=" + jsonArray.get(1);
                            }
                            if (jsonArray.length() == 1)
                                add_sql = add_sql + " AND f" + i + "=" + jsonArray.get(0);
                        }

                        JSONArray price = new JSONArray(j.getString("f99"));
                        JSONArray with_photos = new JSONArray(j.getString("f199"));
                        JSONArray cities = new JSONArray(j.getString("f299"));

                        if (with_photos.length() == 1) {
                            if (with_photos.getInt(0) == 1)
                                add_sql = add_sql + " AND imgs <> '[]'";
                        }
                        if (price.length() == 2) {
                            add_sql += (" AND price_search >= " + price.getInt(0) + (price.getInt(1) != -1 ? " AND price_search <= " + price.getInt(1) : ""));
                        }
                        if (cities.length() == 1) {
                            add_sql += (cities.getInt(0) == 5050 ? "" : " AND city_id = " + cities.getInt(0));
                        }
                    }
                    catch (Exception rer)
                    {
                        Log.d("ERROR", rer.toString());
                    }
                }

                // Reads the query back from the field, which was just set from the submitted text,
                // so both LIKE branches use the same escaped value.
                sql = sql + add_sql + " AND title LIKE '%" + escapeSql(ListAdsActivity.this.query) + "%' OR " + add_sql + " AND descr LIKE '%" + escapeSql(ListAdsActivity.this.query) + "%'";

                Log.d("SQL", sql);

                setupRecyclerView(db, sql + " ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

                // Hides the keyboard after submitting; getCurrentFocus is null when no view has
                // focus, and then nothing is hidden.
                View view = ListAdsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) ListAdsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true without doing any work means typing never changes the list; only
                // submit does.
                return true;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Clearing the text before reSetup restores the unsearched list while keeping the
                // category, the filters and the price order.
                ListAdsActivity.this.query = "";
                reSetup();
            }
        });
        return true;
    }

    /**
     * Sets up the views and sort buttons, opens the database and fills the premium slider. It then
     * either restores a category path and filters from the intent, or shows the plain top-level
     * category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_ads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Labels are set before any data is loaded, since they depend only on AppData.lang.
        updateUI();

        // When true, the intent carries a full category path and filter values to restore;
        // otherwise only the top-level category id is used.
        boolean from_filter = getIntent().getBooleanExtra("from_filter", false);
        is_down = false; is_up = false;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.ads_recycle2);

        final FancyButton moneyDownButton = (FancyButton) findViewById(R.id.money_down);
        final FancyButton moneyUpButton = (FancyButton) findViewById(R.id.money_up);

        moneyDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping down while up is active first clears up, so only one price order is ever
                // applied. A second tap on down clears the order and price_sql returns to empty.
                if (is_up)
                { is_up = false; moneyUpButton.setBorderColor(Color.WHITE);}

                if (!is_down) { is_down = true; moneyDownButton.setBorderColor(Color.RED); price_sql = "price_search DESC, "; }
                else { is_down = false; moneyDownButton.setBorderColor(Color.WHITE);  price_sql = "";  }

                reSetup();

            }
        });
        moneyUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the down button, giving ascending price order and clearing the down
                // toggle first.
                if (is_down)
                { is_down = false; moneyDownButton.setBorderColor(Color.WHITE);}

                if (!is_up) { is_up = true; moneyUpButton.setBorderColor(Color.RED); price_sql = "price_search ASC, "; }
                else { is_up = false; moneyUpButton.setBorderColor(Color.WHITE); price_sql = ""; }

                reSetup();


            }
        });
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE, so the file must already exist at this external
        // storage path.
        db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        int_id = getIntent().getStringExtra("id");
        int_name = getIntent().getStringExtra("name");
        // Defaults to 0 when the extra is absent. cat_type is part of every ads query and decides
        // whether DynProps rows also need in_seek = 1.
        cat_type = getIntent().getIntExtra("cat_type", 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));

        // With nested scrolling off, the lists are scrolled by the outer NestedScrollView, whose
        // scroll listener loads further pages.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView2.setNestedScrollingEnabled(false);

        final SliderLayout sliderShow = (SliderLayout) findViewById(R.id.sliderPremium);
        // Candidate premium ads are all rows of the top-level category; each row is shown only if
        // its svc_premium_to date lies in the future.
        Cursor premiumAds = db.rawQuery("SELECT id, imgs_pre, svc_premium_to, title, user_id FROM Ads WHERE cat_id1 = " + sqlInteger(int_id), null);
        // Counts slides actually added; below, the slider is hidden when this stays 0 even though
        // rows were found.
        final int[] premium_count = {0};
        if (premiumAds.getCount() == 0)
        {
            sliderShow.setVisibility(View.GONE);
        }
        else
        {
            premiumAds.moveToFirst();
            for (int i = 0; i <= premiumAds.getCount() - 1; i++)
            {
                try {
                    // The pattern accepts one- or two-digit hour, minute and second. A null or
                    // unparsable date throws, which skips only this row, because moveToNext sits
                    // outside the try.
                    final String premium_to_date = premiumAds.getString(2);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                    Date premium_to = dateFormat.parse(premium_to_date);


                    long current = System.currentTimeMillis();
                    long to = premium_to.getTime();


                    // A positive difference means the premium period has not ended. Example: an
                    // end time one hour ahead gives about 3,600,000 ms, so the slide is added.
                    if (to - current > 0) {
                        premium_count[0] = premium_count[0] + 1;
                        final String user_id = premiumAds.getString(4);
                        final String ad_id = premiumAds.getString(0);
                        // Ads without a preview image get the default logo.
                        if (premiumAds.getString(1).isEmpty())

                            sliderShow.addSlider(
                                    new TextSliderView(ListAdsActivity.this)
                                            .description(premiumAds.getString(3))
                                            .image(R.drawable.default_logo)
                                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                @Override
                                                public void onSliderClick(BaseSliderView slider) {

                                                    Intent newInt = new Intent(ListAdsActivity.this, AdActivity.class);
                                                    // The ad id and the owner's user_id travel to
                                                    // AdActivity as the extras id and name.
                                                    newInt.putExtra("id", ad_id);
                                                    newInt.putExtra("name", user_id);
                                                    startActivity(newInt);

                                                }
                                            }));
                        else {
                            // Decodes the preview file at the path that AppData.convertToFilePath
                            // builds from imgs_pre.
                            Bitmap bp = BitmapFactory.decodeFile(AppData.convertToFilePath(premiumAds.getString(1)));
                            // On a device whose Build.SERIAL equals this string, the default logo
                            // is shown instead of the decoded bitmap.
                            if (Build.SERIAL.equals("31a2518b"))
                                sliderShow.addSlider(
                                        new TextSliderView(ListAdsActivity.this)
                                                .description(premiumAds.getString(3))
                                                .image(R.drawable.default_logo)
                                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                    @Override
                                                    public void onSliderClick(BaseSliderView slider) {

                                                        Intent newInt = new Intent(ListAdsActivity.this, AdActivity.class);
                                                        newInt.putExtra("id", ad_id);
                                                        newInt.putExtra("name", user_id);
                                                        startActivity(newInt);

                                                    }
                                                }));
                            else
                                sliderShow.addSlider(
                                        new TextSliderView(ListAdsActivity.this)
                                                .description(premiumAds.getString(3))
                                                .image(bp)
                                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                    @Override
                                                    public void onSliderClick(BaseSliderView slider) {

                                                        Intent newInt = new Intent(ListAdsActivity.this, AdActivity.class);
                                                        newInt.putExtra("id", ad_id);
                                                        newInt.putExtra("name", user_id);
                                                        startActivity(newInt);

                                                    }
                                                }));
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.d("ERROR!", ex.toString());
                }

                premiumAds.moveToNext();
            }
        }

        premiumAds.close();

        // Also hides the slider when rows existed but none is still within its premium period.
        if (premium_count[0] == 0) {
            sliderShow.setVisibility(View.GONE);
        }

        FancyButton filterButton = (FancyButton) findViewById(R.id.filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click after dynProps changes builds the dialog; later clicks show the
                // same instance again, which keeps the user's choices.
                if (!is_created) {
                    is_created = true;
                    // The fixed price, photo and city properties go at positions 0 to 2, ahead of
                    // the category properties. They use data_field 99, 199 and 299, the same
                    // numbers as the f99, f199 and f299 keys that reSetup reads.
                    DynProp dynProp = new DynProp(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.price));
                    dynProp.setData_field(99);
                    dynProp.setType(DynProp.price);
                    dynProps.add(0, dynProp);

                    DynProp dynPr2 = new DynProp(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.with_photo));
                    dynPr2.setData_field(199);
                    dynPr2.setType(DynProp.with_photos);
                    dynProps.add(1, dynPr2);

                    DynProp dynPr3 = new DynProp(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.city));
                    dynPr3.setData_field(299);
                    dynPr3.setType(DynProp.city);

                    // The title column is picked by language, so AppData.lang en reads title_en;
                    // rows whose pid is 5050 are left out.
                    Cursor c = db.rawQuery("SELECT id, title_" + AppData.lang + " FROM Regions WHERE pid <> 5050", null);
                    c.moveToFirst();


                    ArrayList<String> titles = new ArrayList<String>();
                    ArrayList<Integer> values = new ArrayList<Integer>();

                    // Titles and values stay aligned by index: entry 0 is the all_cuba label with
                    // value 5050, followed by one entry per region row.
                    titles.add(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.all_cuba));
                    values.add(5050);

                    for (int i = 0; i <= c.getCount() - 1; i++) {
                        titles.add(c.getString(1));
                        values.add(c.getInt(0));
                        c.moveToNext();

                    }
                    c.close();
                    dynPr3.setRadio_titles(titles);
                    dynPr3.setRadio_values(values);
                    dynProps.add(2, dynPr3);

                    adapter = new ButtonItemAdapter(ListAdsActivity.this, dynProps);
                    // Starts with the all_cuba entry selected.
                    adapter.setCity(5050);

                    // Not cancelable and with no auto-dismiss, so only the three buttons close it.
                    // Apply reruns reSetup and hides, Reset clears the adapter but stays open, and
                    // Cancel hides. Hiding keeps the instance for md.show later.
                    md = new MaterialDialog.Builder(ListAdsActivity.this)
                            .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.filters))
                            .adapter(adapter, null)
                            .positiveText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.apply))
                            .neutralText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.reset))
                            .negativeText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.cancel))
                            .cancelable(false)
                            .autoDismiss(false)
                            .listSelector(R.drawable.custom_selector2)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ListAdsActivity.this.reSetup();
                                    md.hide();
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ((ButtonItemAdapter) md.getRecyclerView().getAdapter()).reset();

                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    md.hide();
                                }
                            }).show();

                } else {
                    md.show();
                }
            }
        });

        String id = getIntent().getStringExtra("id");
        // name fills the custom toolbarTitle view, while the built-in action bar title is blanked.
        name = getIntent().getStringExtra("name");

        getSupportActionBar().setTitle("");


        ((TextView) findViewById(R.id.toolbarTitle)).setText(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sanitised to an integer literal or NULL before it reaches any SQL.
        cat_id1 = sqlInteger(id);

        if (from_filter) {
            try {

                // The cats extra holds the category path, top first. Example: [12,34,56] sets
                // cat_id1 12, cat_id2 34 and cat_id3 56, and leaves cat_id4 as it was.
                JSONArray json = new JSONArray(getIntent().getStringExtra("cats"));
                if (json.length() >= 1) cat_id1 = "" + json.getInt(0);
                if (json.length() >= 2) cat_id2 = "" + json.getInt(1);
                if (json.length() >= 3) cat_id3 = "" + json.getInt(2);
                if (json.length() >= 4) cat_id4 = "" + json.getInt(3);



                // This local level shadows the field; the field is set by the setup methods called
                // below.
                int level = getIntent().getIntExtra("level", 0);
                Log.d("JSON", level + "\n" + json.toString());
                // Restores the path by clicking chips, found by view ids equal to category ids.
                // Each row must exist before its chip can be found, and each click builds the next
                // row, loads its ads and rebuilds dynProps. A missing chip or id throws and ends
                // in the toast below.
                if (level == 4) {

                    setupFirstCats();
                    setupSecondCats(cat_id2);
                    setupThirdCats(cat_id3);
                    ((CategoryView) findViewById(Integer.parseInt(cat_id2))).performClick();
                    ((CategoryView) findViewById(Integer.parseInt(cat_id3))).performClick();
                    ((CategoryView) findViewById(Integer.parseInt(cat_id4))).performClick();
                }

                // The click on the cat_id2 chip builds the row that holds the cat_id3 chip, so the
                // clicks must run in this order.
                if (level == 3) {
                    setupFirstCats();
                    setupSecondCats(cat_id2);
                    ((CategoryView) findViewById(Integer.parseInt(cat_id2))).performClick();
                    ((CategoryView) findViewById(Integer.parseInt(cat_id3))).performClick();
                }

                // Clicking the cat_id2 chip in the first row builds the second row and loads that
                // subcategory's ads.
                if (level == 2) {
                    setupFirstCats();
                    ((CategoryView) findViewById(Integer.parseInt(cat_id2))).performClick();

                }

                // Level 1 only builds the first row; its ads come from the reSetup call below.
                if (level == 1) setupFirstCats();

                // Set before the dialog is built so the first filter click shows this prepared
                // dialog. The fixed properties are inserted only now, after the chip clicks above,
                // because those click handlers clear dynProps.
                is_created = true;
                // These two labels are fixed strings, not looked up through AppData.lang as the
                // city label is.
                DynProp dynProp = new DynProp("Precio");
                dynProp.setData_field(99);
                dynProp.setType(DynProp.price);
                dynProps.add(0, dynProp);


                DynProp dynPr2 = new DynProp("Сon foto");
                dynPr2.setData_field(199);
                dynPr2.setType(DynProp.with_photos);

                DynProp dynPr3 = new DynProp(AppData.getStringByLocale(this, AppData.lang, R.string.city));
                dynPr3.setData_field(299);
                dynPr3.setType(DynProp.city);

                dynProps.add(1, dynPr2);

                Cursor c = db.rawQuery("SELECT id, title_" + AppData.lang + " FROM Regions WHERE pid <> 5050", null);
                c.moveToFirst();


                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<Integer> values = new ArrayList<Integer>();

                titles.add(AppData.getStringByLocale(this, AppData.lang, R.string.all_cuba));
                values.add(5050);

                for (int i = 0; i <= c.getCount() - 1; i++) {
                    titles.add(c.getString(1));
                    values.add(c.getInt(0));
                    c.moveToNext();

                }
                c.close();
                dynPr3.setRadio_titles(titles);
                dynPr3.setRadio_values(values);
                dynProps.add(2, dynPr3);


                adapter = new ButtonItemAdapter(this, dynProps);

                // Prefills the adapter from the intent so the first reSetup already applies the
                // passed price, photo and city filters; city_id defaults to 5050, the all_cuba
                // value.
                adapter.setPrice(getIntent().getStringExtra("price"));
                adapter.setWithImages(getIntent().getBooleanExtra("with_photo", false));
                adapter.setCity(getIntent().getIntExtra("city_id", 5050));


                // Same dialog the filter button builds, but created with build instead of show, so
                // it opens only on the first filter click.
                md = new MaterialDialog.Builder(this)
                        .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.filters))
                        .adapter(adapter, null)
                        .positiveText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.apply))
                        .neutralText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.reset))
                        .negativeText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.cancel))
                        .cancelable(false)
                        .autoDismiss(false)
                        .listSelector(R.drawable.custom_selector2)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ListAdsActivity.this.reSetup();
                                md.hide();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ((ButtonItemAdapter) md.getRecyclerView().getAdapter()).reset();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                md.hide();
                            }
                        }).build();




                // Loads the list with the restored level and filters, an empty search and no price
                // order.
                reSetup();

            } catch (Exception e) {
                // Any failure during the restore shows the exception text in a toast; the steps
                // after the failing one are not run.
                Toast.makeText(getApplicationContext(), "аа" + e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Without a restore path, the list shows the active ads (status=3) of the top-level
            // category, and then the first chip row is built.
            setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE cat_id1=" + cat_id1 + " AND cat_type = " + cat_type + " AND status=3 ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");
            setupFirstCats();
        }

        findViewById(R.id.sliderPremium).requestFocus();
    }


    /**
     * Copies a slice with a 1-based start and an inclusive end. Example: [a,b,c,d,e] with start 2
     * and end 4 gives [b,c,d]. An end past the size stops at the last element, and start must be
     * at least 1, since 0 gives index -1.
     */
    public ArrayList cutArrayList(ArrayList array, int start, int end)
    {
        ArrayList new_array = new ArrayList<>();
        for (int i = start-1; i <= array.size()-1; i++)
        {
            new_array.add(array.get(i));

            if (i + 1 == end) break;
        }
        return new_array;
    }

    /**
     * Appends the next page of up to 30 rows for the same query; both recycler views must already
     * have adapters set by setupRecyclerView.
     */
    public void addInRecyclerView(SQLiteDatabase db, String query)
    {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
            RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.ads_recycle2);

            query = query + " LIMIT 30";
            // The offset is the total shown in both columns. Example: after a first full page of
            // 15 + 15 items, the query gets LIMIT 30 OFFSET 30.
            int count_of_ads = recyclerView.getAdapter().getItemCount() + recyclerView2.getAdapter().getItemCount();
            // Skip the ads already shown in both columns
            query = query + " OFFSET " + count_of_ads;

            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();
            ArrayList<Advertisment> advertisment = new ArrayList<>();
            ArrayList<Advertisment> advertisment2 = new ArrayList<>();
            // The i++ and i-- pair only tests the parity of i + 1. Row 0 gives 1, which is odd, so
            // f is false and the ad goes to the first column; row 1 gives 2 and goes to the
            // second. A full page has 30 rows, so the alternation carries on evenly across pages.
            for (int i = 0; i <= cursor.getCount() - 1; i++) {
                i++;

                boolean f;


                if (i % 2 == 0) f = true;
                else f = false;

                i--;

                Advertisment ad = new Advertisment();
                ad.setTitle(cursor.getString(1));
                ad.setDescription("");
                try {
                    // A future svc_marked_to adds the mark service; a null or unparsable date
                    // shows the error in a toast and adds nothing.
                    String marked_to_date = cursor.getString(4);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                    Date marked_to = dateFormat.parse(marked_to_date);

                    long current = System.currentTimeMillis();
                    long to = marked_to.getTime();


                    if (to - current > 0) {
                        ad.addSvcType(Advertisment.SVC_TYPE_MARK);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }

                try {
                    // Same check for svc_quick_to, which adds the urgent service and logs both
                    // times.
                    String quick_to_date = cursor.getString(5);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                    Date quick_to = dateFormat.parse(quick_to_date);



                    long current = System.currentTimeMillis();
                    long to = quick_to.getTime();

                    if (to - current > 0) {
                        ad.addSvcType(Advertisment.SVC_TYPE_URGENTLY);
                        Log.d("LONGS", current + "\n" + to);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    Log.d("ERROR!", e.toString());
                }

                ad.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                // The preview path is built only when imgs_pre is not empty, and the bitmap is
                // then decoded from that path. An empty value leaves an empty preview and no
                // bitmap.
                ad.setPreview(cursor.getString(cursor.getColumnIndex("imgs_pre")).isEmpty() ? "" : AppData.convertToFilePath(cursor.getString(cursor.getColumnIndex("imgs_pre"))));

                if (cursor.getString(cursor.getColumnIndex("imgs_pre")).isEmpty())
                    ad.setPreview("");
                else {
                    ad.setBitmap(BitmapFactory.decodeFile(ad.getPreview()));
                }

                // One extra query per ad turns city_id into its region title in the current
                // language; with no matching region the location stays unset.
                Cursor c = db.rawQuery("SELECT title_" + AppData.lang + " FROM Regions WHERE id = " + cursor.getString(cursor.getColumnIndex("city_id")), null);

                if (c.getCount() != 0) {
                    c.moveToFirst();
                    ad.setLocation(c.getString(0));
                }
                c.close();


                // When price_ex is 0, price_curr decides: 0 is free, while 3 is CUC and 5 is CUP,
                // both with the price text. Otherwise price_ex 1 is CUC with price, 4 is free and
                // 2 is exchange. Example: price_ex 0, price_curr 5 and price 200 give 200 of type
                // CUP. Other codes leave the type unset.
                int price_curr = cursor.getInt(6);
                int price_ex = cursor.getInt(7);
                if (price_ex == 0) {
                    if (price_curr == 0) {
                        ad.setPriceType(Advertisment.PRICE_TYPE_FREE);
                    }
                    if (price_curr == 3) {
                        ad.setPrice(cursor.getString(2));
                        ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                    }
                    if (price_curr == 5) {
                        ad.setPrice(cursor.getString(2));
                        ad.setPriceType(Advertisment.PRICE_TYPE_CUP);
                    }
                } else {
                    if (price_ex == 1) {
                        ad.setPrice(cursor.getString(2));
                        ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                    }
                    if (price_ex == 4) {
                        ad.setPriceType(Advertisment.PRICE_TYPE_FREE);
                    }
                    if (price_ex == 2) {
                        ad.setPriceType(Advertisment.PRICE_TYPE_EXCHANGE);
                    }
                }


                ad.setId(cursor.getString(0));

                // Advanced only after every column of this row has been read.
                cursor.moveToNext();

                if (!f)
                    advertisment.add(ad);
                else
                    advertisment2.add(ad);
            }

        // addItems then appends to the existing adapters rather than replacing them, so the items
        // already shown stay in place.
        cursor.close();
            ((AdListAdapter)recyclerView.getAdapter()).addItems(advertisment);
            ((AdListAdapter)recyclerView2.getAdapter()).addItems(advertisment2);
    }
    /**
     * Replaces both lists with the first 30 rows of the query and shows the empty-category text
     * when there are none. The scroll listener keeps this query, so later pages continue the same
     * selection and order.
     */
    public void setupRecyclerView(SQLiteDatabase db, String query)
    {
        Log.d("QUERY", query);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ads_recycle);
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.ads_recycle2);

            // The query must not already contain LIMIT, since one is appended here, and
            // addInRecyclerView appends LIMIT and OFFSET to the same text.
            String sql = query + " LIMIT 30";
                Cursor cursor = db.rawQuery(sql, null);


                if (cursor.getCount() == 0) {
                    findViewById(R.id.no_ads_in_cat).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_ads_in_cat).setVisibility(View.GONE);
                }
                cursor.moveToFirst();
                ArrayList<Advertisment> advertisment = new ArrayList<>();
                ArrayList<Advertisment> advertisment2 = new ArrayList<>();
                // Same column split and row mapping as in addInRecyclerView: even row indexes go
                // to the first list, odd ones to the second.
                for (int i = 0; i <= cursor.getCount() - 1; i++) {
                    i++;

                    boolean f;


                    if (i % 2 == 0) f = true;
                    else f = false;

                    i--;

                    Advertisment ad = new Advertisment();
                    ad.setTitle(cursor.getString(1));
                    ad.setDescription("");
                    try {
                        String marked_to_date = cursor.getString(4);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                        Date marked_to = dateFormat.parse(marked_to_date);

                        long current = System.currentTimeMillis();
                        long to = marked_to.getTime();


                        if (to - current > 0) {
                            ad.addSvcType(Advertisment.SVC_TYPE_MARK);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }

                    try {
                        String quick_to_date = cursor.getString(5);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                        Date quick_to = dateFormat.parse(quick_to_date);



                        long current = System.currentTimeMillis();
                        long to = quick_to.getTime();

                        if (to - current > 0) {
                            ad.addSvcType(Advertisment.SVC_TYPE_URGENTLY);
                            Log.d("LONGS", current + "\n" + to);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                        Log.d("ERROR!", e.toString());
                    }
                    Log.d("PREVIEW", "PREVIEW");
                    ad.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                    ad.setPreview(cursor.getString(cursor.getColumnIndex("imgs_pre")).isEmpty() ? "" : AppData.convertToFilePath(cursor.getString(cursor.getColumnIndex("imgs_pre"))));

                    if (cursor.getString(cursor.getColumnIndex("imgs_pre")).isEmpty())
                        ad.setPreview("");
                    else {
                        ad.setBitmap(BitmapFactory.decodeFile(ad.getPreview()));
                    }

                    Cursor c = db.rawQuery("SELECT title_" + AppData.lang + " FROM Regions WHERE id = " + cursor.getString(cursor.getColumnIndex("city_id")), null);

                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        ad.setLocation(c.getString(0));
                    }
                    c.close();


                    int price_curr = cursor.getInt(6);
                    int price_ex = cursor.getInt(7);
                    if (price_ex == 0) {
                        if (price_curr == 0) {
                            ad.setPriceType(Advertisment.PRICE_TYPE_FREE);
                        }
                        if (price_curr == 3) {
                            ad.setPrice(cursor.getString(2));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                        }
                        if (price_curr == 5) {
                            ad.setPrice(cursor.getString(2));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUP);
                        }
                    } else {
                        if (price_ex == 1) {
                            ad.setPrice(cursor.getString(2));
                            ad.setPriceType(Advertisment.PRICE_TYPE_CUC);
                        }
                        if (price_ex == 4) {
                            ad.setPriceType(Advertisment.PRICE_TYPE_FREE);
                        }
                        if (price_ex == 2) {
                            ad.setPriceType(Advertisment.PRICE_TYPE_EXCHANGE);
                        }
                    }


                    ad.setId(cursor.getString(0));

                    cursor.moveToNext();

                    if (!f)
                        advertisment.add(ad);
                    else advertisment2.add(ad);

                }
            cursor.close();
                // New adapters replace any earlier ones, so a new selection starts from an empty
                // list; addInRecyclerView uses these adapters' item counts as its offset.
                AdListAdapter adapter = new AdListAdapter(this, advertisment, R.layout.ad);
                AdListAdapter adapter2 = new AdListAdapter(this, advertisment2, R.layout.ad);
                recyclerView.setAdapter(adapter);
                recyclerView2.setAdapter(adapter2);

            // Load the next page when the list is scrolled to the bottom
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                     Log.i("SCROLL2", scrollY + ":" + oldScrollY);
                    // The bottom is reached when scrollY equals the content height minus the view
                    // height. Example: content of 3000 px in a 1200 px view fires at scrollY 1800.
                    // Each new setupRecyclerView call replaces this listener, so only the latest
                    // query is paged.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))
                    {
                        Log.i("SCROLL", "BOTTOM SCROLL");
                        // When no rows remain, the page comes back empty and both lists keep their
                        // current items.
                        addInRecyclerView(db, query);
                    }
                }
            });
    }
    /**
     * Builds the first chip row from the children of cat_id1, clears any second and third rows,
     * and sets level 1. It also fills dynProps with the search properties of the top-level
     * category.
     */
    public void setupFirstCats()
    {
        // Opens a separate connection to the same file; the chip handlers below query through it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

        final SQLiteDatabase finalDb = db;
        level = 1;
        // Child categories are the rows whose pid equals the parent id.
        Cursor c = db.rawQuery("SELECT id, title_" + AppData.lang + " FROM Categories WHERE pid=" + cat_id1, null);
        c.moveToFirst();

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.mainCatLayout);
        // Deeper rows left from an earlier selection are emptied and hidden, since they belong to
        // a previous path.
        if (textViews2 != null)
        {
            LinearLayout l = (LinearLayout)findViewById(R.id.mainCatLayout2);
            l.removeAllViews();
            HorizontalScrollView _h = (HorizontalScrollView) findViewById(R.id.horScrollView2);
            _h.setVisibility(View.GONE);
        }
        if (textViews3 != null)
        {
            LinearLayout l = (LinearLayout)findViewById(R.id.mainCatLayout3);
            l.removeAllViews();
            HorizontalScrollView _h = (HorizontalScrollView) findViewById(R.id.horScrollView3);
            _h.setVisibility(View.GONE);
        }
        if (textViews1 == null)
        {
            textViews1 = new ArrayList<>();
        }
        else
        {
            linearLayout.removeAllViews();
            textViews1.clear();
        }


        for (int i = 0; i<=c.getCount()-1;i++) {
            CategoryView t = new CategoryView(getApplicationContext());
            // The view id is the category id, which lets onCreate find the chip with findViewById
            // when it restores a path.
            t.setId(c.getInt(0));
            t.setText(c.getString(1));
            t.setCatId(c.getString(0));
            t.setGravity(Gravity.CENTER);
            t.setSelected(false);
            t.setTextColor(Color.WHITE);
            t.setTextSize(16);

            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CategoryView c = (CategoryView) v;
                    // Tapping the chip that is already selected does nothing; otherwise every chip
                    // in the row is first deselected and has its background removed.
                    if (!c.isSelected()) {
                        for (int i = 0; i <= textViews1.size() - 1; i++) {
                            textViews1.get(i).setSelected(false);
                            textViews1.get(i).setBackgroundResource(0);
                        }

                        // setupSecondCats sets cat_id2 to the tapped id, which the DynProps query
                        // below needs, so it must run before that query.
                        setupSecondCats(c.getCatId());
                        // Loads the active ads of the tapped subcategory with the current price
                        // order; the search text and filters are not applied here.
                        setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE cat_id1=" + cat_id1 + " AND cat_id2=" + c.getCatId() + " AND cat_type = " + cat_type + " AND status=3 ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

                        c.setSelected(true);
                        String sql;

                        // Properties of the parent and the tapped category that are marked
                        // is_search = 1 are offered; with cat_type 1 they must also have in_seek =
                        // 1.
                        if (cat_type == 1)
                        {
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND in_seek = 1 AND is_search=1 OR cat_id=" + cat_id2 + " AND in_seek = 1 AND is_search=1";
                        }
                        else
                        {
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND is_search=1 OR cat_id=" + cat_id2 + " AND is_search=1";
                        }
                        Cursor cursor = finalDb.rawQuery(sql, null);


                        // With no properties, dynProps is emptied, so the next filter dialog holds
                        // only the fixed price, photo and city entries.
                        if (cursor.getCount() == 0)
                        {
                            dynProps.clear();
                        }
                        else
                        {
                            FancyButton fb = (FancyButton) findViewById(R.id.filter_button);
                            cursor.moveToFirst();

                            dynProps.clear();

                            // Type 5 becomes a checkbox and types 10 and 11 a from-to range. Types
                            // 6 and 8 become a radio list whose options come from the
                            // DynPropsMulti rows with a value other than 0. Other types are
                            // skipped, and data_field tells which fN key the property fills.
                            for (int b = 0; b<=cursor.getCount()-1; b++) {
                                is_created = false;
                                int type = cursor.getInt(3);

                                if (type == 5)
                                {
                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.checkbox);
                                    d.setData_field(cursor.getInt(2));

                                    dynProps.add(d);
                                }
                                if (type == 10 || type == 11)
                                {
                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.from_to);
                                    d.setData_field(cursor.getInt(2));

                                    dynProps.add(d);
                                }
                                if (type == 6 || type == 8)
                                {
                                    Cursor cursor1 = finalDb.rawQuery("SELECT dynprop_id, name_" + AppData.lang + ", value FROM DynPropsMulti WHERE dynprop_id=" + cursor.getString(0) + " AND value <> 0", null);

                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.radio);
                                    ArrayList<String> radio_titles = new ArrayList<String>();
                                    ArrayList<Integer> radio_values = new ArrayList<Integer>();
                                    cursor1.moveToFirst();
                                    for (int z = 0; z <= cursor1.getCount()-1;z++)
                                    {
                                        radio_titles.add(cursor1.getString(1));
                                        radio_values.add(cursor1.getInt(2));
                                        cursor1.moveToNext();
                                    }
                                    d.setData_field(cursor.getInt(2));
                                    d.setRadio_titles(radio_titles);
                                    d.setRadio_values(radio_values);

                                    cursor1.close();
                                    Log.d("Radio", radio_titles.toString());
                                    dynProps.add(d);
                                }
                                cursor.moveToNext();
                            }

                            fb.setVisibility(View.VISIBLE);
                        }

                        cursor.close();

                        // Forces the filter dialog to be rebuilt on the next click, since dynProps
                        // now holds different properties.
                        is_created = false;
                        c.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                    }
                }
            });

            // 10 dp of padding on the left and 5 dp on the other sides, converted to pixels for
            // the current density.
            t.setPadding((int) convertDpToPixel(10, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()));

            linearLayout.addView(t);
            textViews1.add(t);

            c.moveToNext();

        }

        c.close();


        // Before any chip is tapped, the filter properties are those of the top-level category
        // alone.
        String sql;

        if (cat_type == 1)
        {
            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND in_seek = 1 AND is_search=1";
        }
        else
        {
            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND is_search=1";
        }
        Cursor cursor = db.rawQuery(sql, null);



        if (cursor.getCount() == 0)
        {
            dynProps.clear();
        }
        else
        {
            cursor.moveToFirst();

            dynProps.clear();

            for (int b = 0; b<=cursor.getCount()-1; b++) {
                is_created = false;
                int type = cursor.getInt(3);

                if (type == 5)
                {
                    DynProp d = new DynProp(cursor.getString(1));
                    d.setType(DynProp.checkbox);
                    d.setData_field(cursor.getInt(2));

                    dynProps.add(d);
                }
                if (type == 10 || type == 11)
                {
                    DynProp d = new DynProp(cursor.getString(1));
                    d.setType(DynProp.from_to);
                    d.setData_field(cursor.getInt(2));

                    dynProps.add(d);
                }
                if (type == 6 || type == 8)
                {
                    Cursor cursor1 = db.rawQuery("SELECT dynprop_id, name_" + AppData.lang + ", value FROM DynPropsMulti WHERE dynprop_id=" + cursor.getString(0) + " AND value <> 0", null);

                    DynProp d = new DynProp(cursor.getString(1));
                    d.setType(DynProp.radio);
                    ArrayList<String> radio_titles = new ArrayList<String>();
                    ArrayList<Integer> radio_values = new ArrayList<Integer>();
                    cursor1.moveToFirst();
                    for (int z = 0; z <= cursor1.getCount()-1;z++)
                    {
                        radio_titles.add(cursor1.getString(1));
                        radio_values.add(cursor1.getInt(2));
                        cursor1.moveToNext();
                    }
                    d.setData_field(cursor.getInt(2));
                    d.setRadio_titles(radio_titles);
                    d.setRadio_values(radio_values);

                    cursor1.close();
                    Log.d("Radio", radio_titles.toString());
                    dynProps.add(d);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();

    }
    /**
     * Builds the second chip row from the children of id, stores id as cat_id2 and sets level 2.
     * The third row is emptied and hidden, and an empty result hides this row too.
     */
    public void setupSecondCats(String id)
    {
        cat_id2 = id;
        HorizontalScrollView h = (HorizontalScrollView) findViewById(R.id.horScrollView2);
        h.setVisibility(View.VISIBLE);

        level = 2;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

        final SQLiteDatabase finalDb = db;
        Cursor c = db.rawQuery("SELECT id, title_" + AppData.lang + " FROM Categories WHERE pid=" + id, null);
        c.moveToFirst();

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.mainCatLayout2);

        // textViews3 is non-null only if a third row was built before.
        if (textViews3 != null)
        {
            LinearLayout l = (LinearLayout)findViewById(R.id.mainCatLayout3);
            l.removeAllViews();
            HorizontalScrollView _h = (HorizontalScrollView) findViewById(R.id.horScrollView3);
            _h.setVisibility(View.GONE);
        }
        if (textViews2 == null)
        {
            textViews2 = new ArrayList<>();
        }
        else
        {
            linearLayout.removeAllViews();
            textViews2.clear();
        }



        if (c.getCount() == 0)
        {
            h.setVisibility(View.GONE);
        }
        else
        {
        for (int i = 0; i<=c.getCount()-1;i++) {
            CategoryView t = new CategoryView(getApplicationContext());
            t.setId(c.getInt(0));
            t.setText(c.getString(1));
            t.setCatId(c.getString(0));
            t.setGravity(Gravity.CENTER);
            t.setSelected(false);
            t.setTextColor(Color.WHITE);
            t.setTextSize(16);

            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CategoryView c = (CategoryView) v;
                    if (!c.isSelected()) {
                        for (int i = 0; i <= textViews2.size() - 1; i++) {
                            textViews2.get(i).setSelected(false);
                            textViews2.get(i).setBackgroundResource(0);
                        }
                        // setupThirdCats stores the tapped id as cat_id3 before the ads and
                        // DynProps queries use it.
                        setupThirdCats(c.getCatId());
                        setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + c.getCatId() + " AND cat_type = " + cat_type + " AND status=3 ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

                        cat_id3 = c.getCatId();
                        String sql;

                        if (cat_type == 1)
                        {
                            // Properties of all three path levels are offered, with the same
                            // in_seek rule for cat_type 1.
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND in_seek = 1 AND is_search=1 OR cat_id=" + cat_id2 + " AND in_seek = 1 AND is_search=1 OR cat_id=" + cat_id3 + " AND in_seek = 1 AND is_search=1";
                        }
                        else
                        {
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND is_search=1 OR cat_id=" + cat_id2 + " AND is_search=1 OR cat_id=" + cat_id3 + " AND is_search=1";
                        }
                        Cursor cursor = finalDb.rawQuery(sql, null);


                        if (cursor.getCount() == 0)
                        {
                            dynProps.clear();
                        }
                        else
                        {
                            FancyButton fb = (FancyButton) findViewById(R.id.filter_button);
                            cursor.moveToFirst();

                            dynProps.clear();

                            for (int b = 0; b<=cursor.getCount()-1; b++) {
                                is_created = false;
                                int type = cursor.getInt(3);

                                if (type == 5)
                                {
                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.checkbox);
                                    d.setData_field(cursor.getInt(2));

                                    dynProps.add(d);
                                }
                                if (type == 10 || type == 11)
                                {
                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.from_to);
                                    d.setData_field(cursor.getInt(2));

                                    dynProps.add(d);
                                }
                                if (type == 6 || type == 8)
                                {
                                    Cursor cursor1 = finalDb.rawQuery("SELECT dynprop_id, name_" + AppData.lang + ", value FROM DynPropsMulti WHERE dynprop_id=" + cursor.getString(0) + " AND value <> 0", null);

                                    DynProp d = new DynProp(cursor.getString(1));
                                    d.setType(DynProp.radio);
                                    ArrayList<String> radio_titles = new ArrayList<String>();
                                    ArrayList<Integer> radio_values = new ArrayList<Integer>();
                                    cursor1.moveToFirst();
                                    for (int z = 0; z <= cursor1.getCount()-1;z++)
                                    {
                                        radio_titles.add(cursor1.getString(1));
                                        radio_values.add(cursor1.getInt(2));
                                        cursor1.moveToNext();
                                    }
                                    d.setData_field(cursor.getInt(2));
                                    d.setRadio_titles(radio_titles);
                                    d.setRadio_values(radio_values);

                                    cursor1.close();
                                    Log.d("Radio", radio_titles.toString());
                                    dynProps.add(d);
                                }
                                cursor.moveToNext();
                            }

                            fb.setVisibility(View.VISIBLE);
                        }

                        cursor.close();

                        // The rebuild flag is reset as in the first row; the chip is marked
                        // selected only after its data has loaded.
                        is_created = false;

                        c.setSelected(true);
                        c.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                    }
                }
            });

            // 5 dp of padding on all sides, unlike the first row's 10 dp on the left.
            t.setPadding((int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()));

            linearLayout.addView(t);
            textViews2.add(t);

            c.moveToNext();

        }
        }

        c.close();

    }
    /**
     * Builds the third chip row from the children of id, stores id as cat_id3 and sets level 3.
     * There is no fourth row, so a tap on a chip here only sets cat_id4, loads its ads and
     * rebuilds dynProps.
     */
    public void setupThirdCats(String id)
    {
        cat_id3 = id;
        HorizontalScrollView h = (HorizontalScrollView) findViewById(R.id.horScrollView3);
        h.setVisibility(View.VISIBLE);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

        final SQLiteDatabase finalDb = db;
        Cursor c = db.rawQuery("SELECT id, title_" + AppData.lang + " FROM Categories WHERE pid=" + id, null);
        c.moveToFirst();

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.mainCatLayout3);
        level = 3;

        if (textViews3 == null)
        {
            textViews3 = new ArrayList<>();
        }
        else
        {
            linearLayout.removeAllViews();
            textViews3.clear();
        }



        if (c.getCount() == 0)
        {
            h.setVisibility(View.GONE);
        }
        else
        {
        for (int i = 0; i<=c.getCount()-1;i++) {
            CategoryView t = new CategoryView(getApplicationContext());
            t.setId(c.getInt(0));
            t.setText(c.getString(1));
            t.setCatId(c.getString(0));
            t.setGravity(Gravity.CENTER);
            t.setSelected(false);
            t.setTextColor(Color.WHITE);
            t.setTextSize(16);

            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CategoryView c = (CategoryView) v;
                    if (!c.isSelected()) {
                        for (int i = 0; i <= textViews3.size() - 1; i++) {
                            textViews3.get(i).setSelected(false);
                            textViews3.get(i).setBackgroundResource(0);

                        }
                        // cat_id4 must be set before the DynProps query below, which includes it.
                        cat_id4 = c.getCatId();
                        level = 4;
                        setupRecyclerView(db, "SELECT id, title, price, imgs_pre, svc_marked_to, svc_quick_to, price_curr, price_ex, author, city_id FROM Ads WHERE cat_id1=" + cat_id1 + " AND cat_id2=" + cat_id2 + " AND cat_id3=" + cat_id3 + " AND cat_id4=" + c.getCatId() + " AND cat_type = " + cat_type + " AND status=3 ORDER BY svc_fixed_to DESC, svc_fixed_order DESC, " + price_sql + "publicated_order DESC, created DESC");

                        c.setSelected(true);

                        String sql;

                        if (cat_type == 1)
                        {
                            // Properties of all four path levels are offered; with cat_type 1 each
                            // branch also requires in_seek = 1.
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND in_seek = 1 AND is_search=1 OR cat_id=" + cat_id2 + " AND in_seek = 1 AND is_search=1 OR cat_id=" + cat_id3 + " AND in_seek = 1 AND is_search=1 OR cat_id = " + cat_id4 + " AND in_seek = 1 AND is_search=1";
                        }
                        else
                        {
                            sql = "SELECT id, title_" + AppData.lang + ", data_field, type FROM DynProps WHERE cat_id=" + cat_id1 + " AND is_search=1 OR cat_id=" + cat_id2 + " AND is_search=1 OR cat_id=" + cat_id3 + " AND is_search=1 OR cat_id=" + cat_id4 + " AND is_search = 1";
                        }
                        Cursor cursor = finalDb.rawQuery(sql, null);
                        if (cursor.getCount() == 0)
                        {
                            dynProps.clear();
                        }
                        else
                        {
                        FancyButton fb = (FancyButton) findViewById(R.id.filter_button);
                        cursor.moveToFirst();

                        dynProps.clear();

                        for (int b = 0; b<=cursor.getCount()-1; b++) {
                            is_created = false;
                            int type = cursor.getInt(3);

                            if (type == 5)
                            {
                                DynProp d = new DynProp(cursor.getString(1));
                                d.setType(DynProp.checkbox);
                                d.setData_field(cursor.getInt(2));

                                dynProps.add(d);
                            }
                            if (type == 10 || type == 11)
                            {
                                DynProp d = new DynProp(cursor.getString(1));
                                d.setType(DynProp.from_to);
                                d.setData_field(cursor.getInt(2));

                                dynProps.add(d);
                            }
                            if (type == 6 || type == 8)
                            {
                                Cursor cursor1 = finalDb.rawQuery("SELECT dynprop_id, name_" + AppData.lang + ", value FROM DynPropsMulti WHERE dynprop_id=" + cursor.getString(0) + " AND value <> 0", null);

                                DynProp d = new DynProp(cursor.getString(1));
                                d.setType(DynProp.radio);
                                ArrayList<String> radio_titles = new ArrayList<String>();
                                ArrayList<Integer> radio_values = new ArrayList<Integer>();
                                cursor1.moveToFirst();
                                for (int z = 0; z <= cursor1.getCount()-1;z++)
                                {
                                    radio_titles.add(cursor1.getString(1));
                                    radio_values.add(cursor1.getInt(2));
                                    cursor1.moveToNext();
                                }
                                d.setData_field(cursor.getInt(2));
                                d.setRadio_titles(radio_titles);
                                d.setRadio_values(radio_values);

                                cursor1.close();
                                Log.d("Radio", radio_titles.toString());
                                dynProps.add(d);
                            }
                            cursor.moveToNext();
                        }

                        fb.setVisibility(View.VISIBLE);
                        }
                        cursor.close();

                        is_created = false;

                        // Only the tapped chip gets the oval background, because all the others
                        // had theirs removed above.
                        c.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval));
                    }
                }
            });

            t.setPadding((int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()), (int) convertDpToPixel(5, getApplicationContext()));

            linearLayout.addView(t);
            textViews3.add(t);

            c.moveToNext();

        }
        }

        c.close();


    }
}
