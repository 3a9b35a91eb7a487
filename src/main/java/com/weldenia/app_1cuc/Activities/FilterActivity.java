/*
 * Lets the user narrow an ad search by category chain, price range, currency, city and a photo
 * flag, then opens ListAdsActivity with those choices packed as intent extras. Picking a category
 * is a drill-down. onCreate fills a dialog with the top-level rows of the local SQLite Categories
 * table. setCat, setSub_cat1 and setSub_cat2 each query the children of the chosen id and open the
 * next dialog, until a row with no children, or an Ok press, sets isSelectCategory. The selections
 * live in instance fields shared by the dialog callbacks, and isRequire gates both the on-screen
 * button and the toolbar menu item, which build the same intent.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Adapters.SelectItemAdapter2;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

import org.json.JSONArray;

public class FilterActivity extends AppCompatActivity
{
    /**
     * Dialogs for each step of the category pick; sub_cat1_md, sub_cat2_md and sub_cat3_md stay
     * null until setCat, setSub_cat1 and setSub_cat2 first find children to list.
     */
    MaterialDialog cat_md;
    MaterialDialog cities;
    MaterialDialog sub_cat1_md;
    MaterialDialog sub_cat2_md;
    MaterialDialog sub_cat3_md;
    /**
     * Chosen category ids per depth; 0 means no choice at that depth, and this drives both the
     * level extra and which ids go into the cats array.
     */
    public int cat;
    public int sub_cat1;
    public int sub_cat2;
    public int sub_cat3;
    /**
     * province_id is taken from the chosen region's pid; city_id is 0 until a city item is picked,
     * -1 for the first list item, otherwise a Regions id.
     */
    public int province_id;
    public int city_id;
    /**
     * Id of the deepest category reached, set when the chain ends at a leaf or at the third
     * subcategory.
     */
    public int cur_cat;
    /**
     * Currency code set by the currency dialog: 3 after the first item, 5 after the second; only 5
     * makes the send paths convert the prices by the stored rate.
     */
    int price_curr = 1;
    /**
     * Mirrors the photo check box; the send paths read the check box itself rather than this
     * field.
     */
    boolean with_photo;

    /**
     * Sets localized labels on the inputs from AppData.lang; it runs once from onCreate, so the
     * labels follow the language current at creation.
     */
    public void updateUI()
    {
        ((MaterialEditText)findViewById(R.id.cat)).setFloatingLabelText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.category));
        ((MaterialEditText)findViewById(R.id.currency)).setFloatingLabelText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.currency));
        ((MaterialEditText)findViewById(R.id.price_from)).setFloatingLabelText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.price_from));
        ((MaterialEditText)findViewById(R.id.price_to)).setFloatingLabelText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.price_to));
        ((MaterialEditText)findViewById(R.id.city)).setFloatingLabelText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.city));
        ((CheckBox)findViewById(R.id.with_photo)).setText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.with_photo));
        ((TextView)findViewById(R.id.show_ads)).setText(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.show_ads));
    }

    /**
     * Records the first subcategory and lists its children. When the Categories table holds no row
     * whose pid equals id, the chain ends here: cur_cat becomes id, deeper levels reset to 0 and
     * isSelectCategory becomes true. Otherwise isSelectCategory is cleared until the user confirms
     * the new dialog with Ok, so isRequire rejects a send made before that.
     */
    public void setSub_cat1(int id)
    {
        sub_cat1 = id;
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        // Opens its own connection to the database file on external storage on every call and
        // closes it at the end of the method.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        // Selects the id and localized title of the direct children; the column suffix comes from
        // AppData.lang.
        Cursor cursor = db.rawQuery("SELECT id, title_"+ AppData.lang+" FROM Categories WHERE pid="+ sub_cat1,null);
        cursor.moveToFirst();
        // Walks rows from first to last; with zero rows the loop body never runs and the cursor is
        // never read.
        for (int i = 0; i<=cursor.getCount()-1; i++ )
        {
            ids.add(cursor.getString(0));
            titles.add( cursor.getString(1));
            // Subcategories all show the same fixed drawable, unlike top-level categories, which
            // load an icon file.
            images.add( BitmapFactory.decodeResource(getResources(),
                    R.drawable.finger2));

            cursor.moveToNext();
        }
        // A leaf ends the chain, and sub_cat2 and sub_cat3 drop to 0 so they leave both the cats
        // array and the level count.
        if (cursor.getCount()==0)
        {
            cur_cat = sub_cat1;
            isSelectCategory = true;
            sub_cat2 = 0;
            sub_cat3 = 0;
        }
        else
        {isSelectCategory = false;
            // The adapter receives this activity and the level number 3, matching the sub_cat2_md
            // dialog it fills.
            SelectItemAdapter2 adapter = new SelectItemAdapter2(this, titles, images, ids, 3);
            sub_cat2_md = new MaterialDialog.Builder(this)
                    .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.sub_category)+" #2")
                    .adapter(adapter, null)
                    .negativeText(AppData.getStringByLocale(getApplicationContext(),AppData.lang, R.string.cancel))
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull  MaterialDialog dialog, @NonNull DialogAction which) {
                            // Ok accepts the current depth as final, so a send is allowed without
                            // going deeper.
                            isSelectCategory = true;
                        }
                    })
                    .cancelable(true)
                    .autoDismiss(true)
                    .listSelector(R.drawable.custom_selector2)
                    .build();
            sub_cat2_md.show();
        }
        cursor.close();
        db.close();
    }

    /**
     * Same pattern as setSub_cat1, one level down: a leaf sets cur_cat and clears sub_cat3;
     * otherwise the third-level dialog opens with adapter level 4 and isSelectCategory stays false
     * until Ok.
     */
    public void setSub_cat2(int id)
    {
        sub_cat2 = id;
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT id, title_"+ AppData.lang+" FROM Categories WHERE pid="+ sub_cat2,null);
        cursor.moveToFirst();
        for (int i = 0; i<=cursor.getCount()-1; i++ )
        {
            ids.add(cursor.getString(0));
            titles.add( cursor.getString(1));
            images.add( BitmapFactory.decodeResource(getResources(),
                    R.drawable.finger2));

            cursor.moveToNext();
        }
        if (cursor.getCount()==0)
        {cur_cat = sub_cat2;
            sub_cat3 =0;isSelectCategory = true;
        }
        else
        {isSelectCategory = false;
            SelectItemAdapter2 adapter = new SelectItemAdapter2(this, titles, images, ids, 4);
            sub_cat3_md = new MaterialDialog.Builder(this)
                    .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.sub_category)+" #3")
                    .adapter(adapter, null)
                    .negativeText(AppData.getStringByLocale(getApplicationContext(),AppData.lang, R.string.cancel))
                    .cancelable(true)
                    .autoDismiss(true)
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull  MaterialDialog dialog, @NonNull DialogAction which) {
                            isSelectCategory = true;
                        }
                    })
                    .listSelector(R.drawable.custom_selector2)
                    .build();
            sub_cat3_md.show();
        }
        cursor.close();
        db.close();
    }

    /**
     * Deepest level: no children are queried, so a pick here always completes the category choice.
     */
    public void setSub_cat3(int id)
    {
        sub_cat3 = id;
        cur_cat = sub_cat3;
        isSelectCategory = true;
    }

    /**
     * Hides the top-level dialog built in onCreate; the other three hide methods need their dialog
     * to have been built first by setCat, setSub_cat1 or setSub_cat2.
     */
    public void hide_dialog()
    {
        cat_md.hide();
    }
    public void hide_dialog2()
    {
        sub_cat1_md.hide();
    }
    public void hide_dialog3()
    {
        sub_cat2_md.hide();
    }
    public void hide_dialog4()
    {
        sub_cat3_md.hide();
    }
    /**
     * Builds the city, currency and category pickers from the database and wires the show-ads
     * button; the database handle opened here stays captured by the city callback and by the
     * button listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.clarify));

        updateUI();

        ((CheckBox)findViewById(R.id.with_photo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    with_photo = true;
                }
                else
                with_photo = false;
            }
        });
        // Declared final so the anonymous listeners below can still query it after onCreate
        // returns.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();

        Cursor cursor;
        // Lists all Regions rows except those whose pid is 5050; 5050 is also the value sent as
        // city_id when the first list item is chosen.
        Cursor city_cursor = db.rawQuery("SELECT id, pid, title_"+AppData.lang+" FROM Regions WHERE pid <> 5050",null);

//-----------------------------START CITIES LIST-------------------------------------------------------------------------------------------------------------------------------------------
        MaterialSimpleListAdapter cities_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
               // Item ids are -1 for the first item and Regions ids otherwise, so any pick makes
               // city_id non-zero and satisfies the city check in isRequire.
               city_id = (int) item.getId();
                ((MaterialEditText)findViewById(R.id.city)).setText(item.getContent());
                // Only a real region has a row to look up; choosing the first item leaves
                // province_id as it was.
                if (city_id!=-1)
                {Cursor cursor = db.rawQuery("SELECT pid FROM Regions WHERE id="+city_id,null);
                    cursor.moveToFirst();
                    int pid = cursor.getInt(0);
                    province_id = pid;
                }
                cities.hide();
            }
        });
        city_cursor.moveToFirst();
        // The first entry, labelled with the all_cuba string, carries id -1 and always sits at
        // index 0.
        cities_adapter.add(new MaterialSimpleListItem.Builder(FilterActivity.this)
                .content(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.all_cuba))
                .id(-1)
                .build());

        // Copies each region's title and id into the list; an empty cursor leaves only the first
        // entry.
        for (int i=0; i<=city_cursor.getCount()-1; i++)
            {
            cities_adapter.add(new MaterialSimpleListItem.Builder(FilterActivity.this)
                    .content(city_cursor.getString(2))
                    .id(city_cursor.getInt(0))
                    .build());
            city_cursor.moveToNext();
        }
        // Built once in onCreate, so the region titles use the column for AppData.lang at
        // creation; the selection callback hides it.
        cities = new MaterialDialog.Builder(this)
                .adapter(cities_adapter, null)
                .contentColor(Color.BLACK)
                .canceledOnTouchOutside(true)
                .cancelable(true)
                .autoDismiss(true)
                .build();
        // Opening on focus as well as on click makes the field act as a picker, whether it is
        // tapped or reached by moving focus.
        findViewById(R.id.city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cities.show();
            }
        });
        findViewById(R.id.city).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    cities.show();
            }
        });
//-----------------------------------END CITIES LIST-------------------------------------------------------------------------------------------------------------------------------------
//---------------------------------START CURRENCY LIST----------------------------------------------------------------------------------------------------------------------------------
        final MaterialDialog currency_dialog;
        // Maps list position to currency: index 0 sets 3 and the text CUC, index 1 sets 5 and CUP;
        // exactly two items are added below, so no other index reaches this callback.
        MaterialSimpleListAdapter currency_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                if (index==0)
                {
                    price_curr = 3;
                    ((MaterialEditText)findViewById(R.id.currency)).setText("CUC");
                }
                if (index ==1)
                {price_curr = 5;
                    ((MaterialEditText)findViewById(R.id.currency)).setText("CUP");
                }
                dialog.hide();
            }
        });
        currency_adapter.add(new MaterialSimpleListItem.Builder(FilterActivity.this)
                .content("CUC")
                .build());
        currency_adapter.add(new MaterialSimpleListItem.Builder(FilterActivity.this)
                .content("CUP")
                .build());
        currency_dialog = new MaterialDialog.Builder(this)
                .adapter(currency_adapter, null)
                .contentColor(Color.BLACK)
                .canceledOnTouchOutside(true)
                .cancelable(true)
                .autoDismiss(true)
                .build();
        RecyclerView recyclerView = currency_dialog.getRecyclerView();
        recyclerView.setPadding(0, 0, 0, 0);
        findViewById(R.id.currency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currency_dialog.show();
            }
        });
        findViewById(R.id.currency).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                currency_dialog.show();
            }
        });
//-----------------------------------END CURRENCY LIST------------------------------------------------------------------------------------------------------------------------------------
        cursor = db.rawQuery("SELECT id, title_"+ AppData.lang+", icon FROM Categories WHERE pid=1",null);
        cursor.moveToFirst();
        for (int i = 0; i<=cursor.getCount()-1; i++ )
        {
            ids.add(cursor.getString(0));
            titles.add( cursor.getString(1));
            images.add( BitmapFactory.decodeFile(AppData.convertToFilePath(cursor.getString(2))));
            cursor.moveToNext();
        }

        // Adapter level 1 fills cat_md, the first dialog of the chain.
        SelectItemAdapter2 adapter = new SelectItemAdapter2(this, titles, images, ids, 1);
        cat_md = new MaterialDialog.Builder(this)
                .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.category))
                .adapter(adapter, null)
                .negativeText(AppData.getStringByLocale(getApplicationContext(),AppData.lang, R.string.cancel))
                .cancelable(true)
                .autoDismiss(true)
                .listSelector(R.drawable.custom_selector2)
                .build();
        findViewById(R.id.cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat_md.show();
            }
        });

        // Runs isRequire and, on success, sends the same extras as the toolbar filter item.
        findViewById(R.id.show_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequire()) {
                    Intent newInt = new Intent(FilterActivity.this, ListAdsActivity.class);
                    newInt.putExtra("from_filter", true);
                    // level counts the filled depths. For cat=7, sub_cat1=12 and
                    // sub_cat2=sub_cat3=0 it is 2.
                    int level;
                    if (sub_cat3 != 0)
                        level = 4;
                    else if (sub_cat2 != 0)
                        level = 3;
                    else if (sub_cat1 != 0)
                        level = 2;
                    else
                        level = 1;
                    newInt.putExtra("level", level);
                    try {

                        JSONArray json = new JSONArray();
                        // Reads the rate in the Currencies row with id 5, which is applied only
                        // when price_curr is 5.
                        Cursor c2 = db.rawQuery("SELECT rate FROM Currencies WHERE id = 5", null);
                        c2.moveToFirst();
                        // Prices are parsed twice: as ints, sent unchanged for the first currency,
                        // and as floats for conversion.
                        int pr1 = Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_from)).getText());
                        int pr2 = Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_to)).getText());
                        float price1 = 0 +Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_from)).getText());
                        float price2 =0+ Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_to)).getText());
                        // Conversion example: from 100 and to 250 with a stored rate of 0.04 give
                        // 4.0 and 10.0, sent as 4 and 10. The int cast truncates, so 2.9 would
                        // become 2.
                        if (price_curr == 5) {
                            price1 = price1*c2.getFloat(0);
                            price2 = price2*c2.getFloat(0);

                            pr1 = (int) (price1);
                            pr2 = (int) (price2);
                        }

                        c2.close();
                        // The price extra is a JSON array of two strings, for example ["4","10"].
                        json.put("" + pr1);
                        json.put("" + pr2);
                        newInt.putExtra("price", json.toString());
                        // The first list item's -1 is replaced by 5050 before sending; any other
                        // city id goes through unchanged.
                        newInt.putExtra("city_id", city_id == -1 ? 5050 : city_id);
                        JSONArray json2 = new JSONArray();
                        // cats lists the chain from the top down and skips levels that are 0, for
                        // example [7,12] for the case above.
                        json2.put(cat);
                        if (sub_cat1!= 0)
                        json2.put(sub_cat1);
                        if (sub_cat2 != 0)
                        json2.put(sub_cat2);
                        if (sub_cat3 != 0)
                        json2.put(sub_cat3);
                        newInt.putExtra("cats", json2.toString());
                        newInt.putExtra("id", ""+cat);
                        // The name extra is added only when a Categories row exists for cat.
                        Cursor c = db.rawQuery("SELECT title_" + AppData.lang + " FROM Categories WHERE id=" + cat, null);
                            if (c.getCount() != 0) {
                                c.moveToFirst();
                                newInt.putExtra("name", c.getString(0));
                            }
                        // Reads the check box directly, so the sent flag always matches what is on
                        // screen.
                        if (((CheckBox) findViewById(R.id.with_photo)).isChecked())
                            newInt.putExtra("with_photo", true);
                        else
                            newInt.putExtra("with_photo", false);
                        startActivity(newInt);
                    }
                    catch (Exception e){
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }
    /**
     * True when the category chain has ended, either at a leaf or by an Ok press; cleared whenever
     * a new subcategory dialog opens.
     */
    boolean isSelectCategory;
    /**
     * Checks in a fixed order and reports only the first problem, with a field error and a toast:
     * category finished, from present, to present, to greater than from, city picked. Example:
     * from 300 and to 300 fails because p_to <= p_from. Returns true only when every check passes.
     */
    public boolean isRequire()
    {boolean res = true;
        if (isSelectCategory) {
            MaterialEditText price_from = (MaterialEditText) (findViewById(R.id.price_from));
            MaterialEditText price_to = (MaterialEditText) (findViewById(R.id.price_to));
            if (price_from.getText().toString().isEmpty())
            {
                price_from.setError(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.price_from));
                Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_price), Toast.LENGTH_LONG).show();
                res = false;
            }
            else if (price_to.getText().toString().isEmpty())
            {
                    price_to.setError(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.price_to));
                    Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_price), Toast.LENGTH_LONG).show();
                    res = false;
                }
            else {
                int p_from = Integer.parseInt(price_from.getText().toString());
                int p_to = Integer.parseInt(price_to.getText().toString());
                if (p_to <= p_from) {
                    price_to.setError(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.price_error));
                    Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.price_error), Toast.LENGTH_LONG).show();
                    res = false;
                }
                else if (city_id == 0)
                {
                   ((MaterialEditText)findViewById(R.id.city)).setError(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.city));
                    Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_city), Toast.LENGTH_LONG).show();
                    res= false;
                }
            }
        }
        else
        {res = false;Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_cat), Toast.LENGTH_LONG).show();}
        return res;
    }

    /**
     * Home goes back. The filter item repeats the show-ads flow but opens the database at
     * AppData.DATABASE_PATH for this click and closes it before starting the list activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home)
            onBackPressed();
        if (item.getItemId()==R.id.filter)
        {
            if (isRequire())
            {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
                Intent newInt = new Intent(FilterActivity.this, ListAdsActivity.class);
                newInt.putExtra("from_filter", true);
                int level;
                if (sub_cat3 != 0)
                    level = 4;
                else if (sub_cat2 != 0)
                    level = 3;
                else if (sub_cat1 != 0)
                    level = 2;
                else
                    level = 1;
                newInt.putExtra("level", level);
                try {

                    JSONArray json = new JSONArray();
                    Cursor c2 = db.rawQuery("SELECT rate FROM Currencies WHERE id = 5", null);
                    c2.moveToFirst();
                    int pr1 = Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_from)).getText());
                    int pr2 = Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_to)).getText());
                    float price1 = 0 +Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_from)).getText());
                    float price2 =0+ Integer.parseInt("" + ((MaterialEditText) findViewById(R.id.price_to)).getText());
                    if (price_curr == 5) {
                        price1 = price1*c2.getFloat(0);
                        price2 = price2*c2.getFloat(0);

                        pr1 = (int) (price1);
                        pr2 = (int) (price2);
                    }

                    c2.close();
                    json.put("" + pr1);
                    json.put("" + pr2);
                    newInt.putExtra("price", json.toString());
                    newInt.putExtra("city_id", city_id == -1 ? 5050 : city_id);
                    JSONArray json2 = new JSONArray();
                    json2.put(cat);
                    if (sub_cat1!= 0)
                        json2.put(sub_cat1);
                    if (sub_cat2 != 0)
                        json2.put(sub_cat2);
                    if (sub_cat3 != 0)
                        json2.put(sub_cat3);
                    newInt.putExtra("cats", json2.toString());
                    newInt.putExtra("id", ""+cat);
                    Cursor c = db.rawQuery("SELECT title_" + AppData.lang + " FROM Categories WHERE id=" + cat, null);
                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        newInt.putExtra("name", c.getString(0));
                    }
                    c.close();
                    db.close();
                    if (((CheckBox) findViewById(R.id.with_photo)).isChecked())
                        newInt.putExtra("with_photo", true);
                    else
                        newInt.putExtra("with_photo", false);
                    startActivity(newInt);
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the language and the stored user_id and passhash, both defaulting to "0", into
     * AppData each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        AppData.updateLanguage(this);
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);

        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");
        AppData.updateLanguage(this);
        super.onResume();
    }

    /**
     * Sets the filter item's title in the current language and colours it with colorPrimaryDark
     * across its full length.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);

        MenuItem settingsMenuItem = menu.findItem(R.id.filter);
        settingsMenuItem.setTitle(AppData.getStringByLocale(FilterActivity.this, AppData.lang, R.string.show));
        SpannableString s = new SpannableString(settingsMenuItem.getTitle());
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.
                colorPrimaryDark)), 0, s.length(), 0);
        settingsMenuItem.setTitle(s);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts the subcategory chain from the top level by recording cat and listing its children. A
     * leaf sets cur_cat and resets all three sub levels to 0. Otherwise the deeper fields keep
     * their earlier values until a deeper pick overwrites them, and the first-subcategory dialog
     * opens with adapter level 2.
     */
    public void setCat(int id)
    {
        cat = id;

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor;

        cursor = db.rawQuery("SELECT id, title_"+ AppData.lang+" FROM Categories WHERE pid="+cat,null);
        cursor.moveToFirst();
        for (int i = 0; i<=cursor.getCount()-1; i++ )
        {
            ids.add(cursor.getString(0));
            titles.add( cursor.getString(1));
            images.add( BitmapFactory.decodeResource(getResources(),
                    R.drawable.finger2));

            cursor.moveToNext();
        }
        if (cursor.getCount()==0)
        {
            cur_cat = cat;
            sub_cat1 = 0;
            sub_cat2 =0;
            sub_cat3 =0;
            isSelectCategory = true;
        }
        else
        {isSelectCategory = false;
        SelectItemAdapter2 adapter = new SelectItemAdapter2(this, titles, images, ids,2);
        sub_cat1_md = new MaterialDialog.Builder(this)
                .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.sub_category)+" #1")
                .adapter(adapter, null)
                .negativeText(AppData.getStringByLocale(getApplicationContext(),AppData.lang, R.string.cancel))
                    .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        isSelectCategory = true;
                    }
                })
                .cancelable(true)
                .autoDismiss(true)
                .listSelector(R.drawable.custom_selector2)
                .build();
        sub_cat1_md.show();
        }
        cursor.close();
        db.close();
    }
}
