/*
 * Builds, restores and saves the ad form, using one database handle opened in onCreate. onCreate
 * sets up the pickers and buttons, then fills the form either from a stored JSON map or from the
 * Ads row. Both routes pass through setCategories, whose loadProps creates the property adapter
 * before any values are handed to it. Picking a category level calls the matching setter, which
 * records the id, builds the next level's dialog and reloads the properties. save merges the
 * adapter's filter with the fixed fields, writes or updates a ListSync row, and then either
 * finishes or hands the row to Synchronization.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Adapters.ButtonItemAdapter2;
import com.weldenia.app_1cuc.Adapters.SelectItemAdapter;
import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.Components.Synchronization;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The ad form: a new ad (type "add", optionally a saved draft given by its ListSync "id" and "hashmap"), an
 * edit of one's published ad (type "edit", the ad's "id") or of a queued one (type "edit_sync"). Publishing
 * goes through the offline queue: the form is stored as a ListSync row and, when online, sent at once.
 */
public class AddAdvertismentActivity extends AppCompatActivity {
    // price types offered, and the price_ex[1] / price_curr pairs that the rest of the app reads
    static final String[] PRICE_TYPES = {"CUC", "CUP", "free", "exchange"};
    /**
     * Indexed by priceType, the position in PRICE_TYPES; each pair is {price_ex[1], price_curr}.
     * Only the first two share ex 0 and differ by currency, which is why setPriceType compares
     * curr only when ex is 0. For example, {0, 5} maps back to index 1, "CUP".
     */
    static final int[][] PRICE_CODES = {{0, 3}, {0, 5}, {4, 0}, {2, 0}};

    /**
     * Ids of the chosen root category and up to three sub-levels, where 0 means unset; save
     * refuses to run while cat is 0. They are set by the public setters or directly by
     * setCategories.
     */
    public int cat, sub_cat1, sub_cat2, sub_cat3;
    public List<View> views = new ArrayList<>();
    /**
     * One picker per level. A level's dialog is null when its parent has no children, and it is
     * rebuilt each time its parent is chosen.
     */
    public MaterialDialog cat_md, sub_cat1_md, sub_cat2_md, sub_cat3_md;
    /**
     * type is "add", "edit" or "edit_sync". id is the Ads id for "edit" and the ListSync row id
     * for a draft or queued form; it is null for a fresh ad.
     */
    String type, id;
    /**
     * Index into PRICE_TYPES and PRICE_CODES. It starts at 0, which matches the "CUC" text set in
     * onCreate.
     */
    int priceType = 0;
    /**
     * Picked image URIs as strings, written under the "images" key by save.
     */
    JSONArray images = new JSONArray();
    /**
     * The map the form was filled from. When it is non-null, save writes back into the same row
     * and keeps the map's ad_id.
     */
    JSONObject stored;
    /**
     * Replaced by each loadProps call. It stays null until a category chain is set, and save
     * checks for that.
     */
    ButtonItemAdapter2 adapter;
    /**
     * Opened once in onCreate and used by every query in this class.
     */
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ad);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        views.add(findViewById(R.id.form));
        db = new DataBaseHelper(this, "Data.sqlite").openDataBase();
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        // The "type" extra is required: it is dereferenced here and again in the fill choice and
        // in save.
        getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, type.contains("edit") ? R.string.edit_ad : R.string.add_ad));
        ((MaterialEditText) findViewById(R.id.cat)).setHint(AppData.getStringByLocale(this, AppData.lang, R.string.category));
        ((MaterialEditText) findViewById(R.id.price_type)).setText(PRICE_TYPES[0]);

        // The root level lists the children of category id 1.
        cat_md = categoryDialog(1, 1);
        findViewById(R.id.cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat_md.show();
            }
        });
        findViewById(R.id.price_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen index becomes priceType, which save turns into the price_ex[1] and
                // price_curr pair.
                new MaterialDialog.Builder(AddAdvertismentActivity.this).items((CharSequence[]) PRICE_TYPES)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                priceType = position;
                                ((MaterialEditText) findViewById(R.id.price_type)).setText(text);
                            }
                        }).show();
            }
        });
        findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1. onActivityResult does not check the code, so any returned
                // content URI is appended.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        });
        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(false);
            }
        });
        findViewById(R.id.save_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(true);
            }
        });

        try {
            // A "hashmap" extra takes precedence over type, and the form is filled from that JSON.
            // Otherwise only type "edit" reads the Ads row, and a new ad stays empty.
            if (getIntent().hasExtra("hashmap")) fill(new JSONObject(getIntent().getStringExtra("hashmap")));
            else if (type.equals("edit")) fillFromAd();
        } catch (Exception e) {
            // Malformed JSON or a failed lookup shows the exception text and leaves the form
            // partly filled.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no URI, changes nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Duplicates are not filtered, so picking the same image twice stores it twice.
            images.put(data.getData().toString());
            showImages();
        }
    }

    void showImages() {
        ((TextView) findViewById(R.id.images_count)).setText(images.length() + "");
    }

    // The picker of one level of the category chain; null when the category has no children.
    MaterialDialog categoryDialog(int pid, int level) {
        // The three lists stay parallel: entry i of each describes the same child category.
        ArrayList<String> titles = new ArrayList<>(), ids = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // The title column is "title_" followed by AppData.lang, and pid is bound as a string.
        Cursor cursor = db.rawQuery("SELECT id, title_" + AppData.lang + ", icon FROM Categories WHERE pid = ?", new String[]{"" + pid});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            titles.add(cursor.getString(1));
            // Only the root level shows each category's own icon file; deeper levels all use the
            // same drawable.
            bitmaps.add(level == 1 ? BitmapFactory.decodeFile(AppData.convertToFilePath(cursor.getString(2)))
                    : BitmapFactory.decodeResource(getResources(), R.drawable.finger2));
        }
        cursor.close();
        // A category with no children has no deeper level, so the caller stores null as that
        // level's dialog.
        if (ids.isEmpty()) return null;
        return new MaterialDialog.Builder(this)
                .title(AppData.getStringByLocale(this, AppData.lang, level == 1 ? R.string.category : R.string.sub_category))
                .adapter(new SelectItemAdapter(this, titles, bitmaps, ids, level), null)
                .negativeText(AppData.getStringByLocale(this, AppData.lang, R.string.cancel))
                .listSelector(R.drawable.custom_selector2)
                .build();
    }

    /**
     * Records the root id, prepares the level-2 picker from its children and reloads properties
     * for the whole chain.
     */
    public void setCat(int id) {
        cat = id;
        sub_cat1_md = categoryDialog(id, 2);
        loadProps();
    }

    public void setSub_cat1(int id) {
        sub_cat1 = id;
        sub_cat2_md = categoryDialog(id, 3);
        loadProps();
    }

    public void setSub_cat2(int id) {
        sub_cat2 = id;
        sub_cat3_md = categoryDialog(id, 4);
        loadProps();
    }

    /**
     * The fourth level is the last one, so no further picker is built.
     */
    public void setSub_cat3(int id) {
        sub_cat3 = id;
        loadProps();
    }

    /**
     * hide keeps the dialog object, so the same picker can be shown again on the next click.
     */
    public void hide_dialog() {
        cat_md.hide();
    }

    public void hide_dialog2() {
        sub_cat1_md.hide();
    }

    public void hide_dialog3() {
        sub_cat2_md.hide();
    }

    public void hide_dialog4() {
        sub_cat3_md.hide();
    }

    // The dynamic properties of the chosen category chain, as ButtonItemAdapter2 rows.
    void loadProps() {
        ArrayList<DynProp> props = new ArrayList<>();
        // Properties of all four levels are merged in one query. Unset levels bind "0", so they
        // only match properties whose cat_id is 0.
        Cursor cursor = db.rawQuery("SELECT id, title_" + AppData.lang + ", type, data_field, cat_id FROM DynProps WHERE cat_id IN (?, ?, ?, ?)",
                new String[]{"" + cat, "" + sub_cat1, "" + sub_cat2, "" + sub_cat3});
        while (cursor.moveToNext()) {
            DynProp d = new DynProp(cursor.getString(1));
            d.setId(cursor.getInt(0));
            d.setData_field(cursor.getInt(3));
            d.setCat_id(cursor.getInt(4));
            d.setDescription("");
            int t = cursor.getInt(2);
            // Type codes map to DynProp kinds: 10 or 11 become from_to, 5 becomes checkbox, 9
            // becomes checkbox_multi, 6 or 8 become radio, and any other code becomes text.
            d.setType(t == 10 || t == 11 ? DynProp.from_to : t == 5 ? DynProp.checkbox : t == 9 ? DynProp.checkbox_multi
                    : t == 6 || t == 8 ? DynProp.radio : DynProp.text);
            // Only the choice kinds load options, and options with value 0 are skipped. The same
            // title and value lists are passed to both the radio and the checkbox setters.
            if (t == 6 || t == 8 || t == 9) {
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<Integer> values = new ArrayList<>();
                Cursor multi = db.rawQuery("SELECT name_" + AppData.lang + ", value FROM DynPropsMulti WHERE dynprop_id = ? AND value <> 0", new String[]{cursor.getString(0)});
                while (multi.moveToNext()) {
                    titles.add(multi.getString(0));
                    values.add(multi.getInt(1));
                }
                multi.close();
                d.setRadio_titles(titles);
                d.setRadio_values(values);
                d.setCheckbox_titles(titles);
                d.setCheckbox_values(values);
            }
            props.add(d);
        }
        cursor.close();
        // A new adapter is built on each call, passing the form type.
        adapter = new ButtonItemAdapter2(this, props, type);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dyn_props);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scrolling is left to the enclosing form.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores a saved chain. It shows each level's title up to the first 0, then sets all four
     * ids and rebuilds the properties.
     */
    void setCategories(int c, int s1, int s2, int s3) {
        int[] chain = {c, s1, s2, s3};
        int[] fields = {R.id.cat, R.id.sub_cat1, R.id.sub_cat2, R.id.sub_cat3};
        // Stops at the first 0; for example, (12, 40, 0, 0) shows cat and sub_cat1 and stops at i
        // = 2.
        for (int i = 0; i < 4 && chain[i] != 0; i++) {
            Cursor cursor = db.rawQuery("SELECT title_" + AppData.lang + " FROM Categories WHERE id = ?", new String[]{"" + chain[i]});
            if (cursor.moveToFirst()) {
                findViewById(fields[i]).setVisibility(View.VISIBLE);
                ((TextView) findViewById(fields[i])).setText(cursor.getString(0));
            }
            cursor.close();
        }
        // All four ids are assigned, even those after a 0, so save writes back the same chain.
        cat = c;
        sub_cat1 = s1;
        sub_cat2 = s2;
        sub_cat3 = s3;
        loadProps();
    }

    /**
     * Reverses PRICE_CODES. (0, 5) matches only index 1, (4, x) matches index 2 and (2, x) matches
     * index 3, because curr is compared only when ex is 0. With no match, priceType keeps its
     * current value.
     */
    void setPriceType(int ex, int curr) {
        for (int i = 0; i < PRICE_CODES.length; i++) {
            if (PRICE_CODES[i][0] == ex && (ex != 0 || PRICE_CODES[i][1] == curr)) priceType = i;
        }
        // An ex of 1 appears in no pair and is shown as the first type.
        if (ex == 1) priceType = 0;
        ((TextView) findViewById(R.id.price_type)).setText(PRICE_TYPES[priceType]);
    }

    // A draft or a queued form: the stored map.
    void fill(JSONObject map) throws Exception {
        stored = map;
        ((TextView) findViewById(R.id.title)).setText(map.optString("title"));
        ((TextView) findViewById(R.id.descr)).setText(map.optString("descr"));
        ((TextView) findViewById(R.id.price)).setText(map.optString("price"));
        // optInt also reads numbers stored as strings, which is how save writes these two keys.
        setPriceType(map.optInt("price_ex[1]"), map.optInt("price_curr"));
        // images is stored as a JSON string inside the map, so it is parsed again. A map without
        // the key gives an empty list.
        images = new JSONArray(map.optString("images", "[]"));
        showImages();
        // Must run before setValues2, because it creates the adapter that receives the values.
        setCategories(map.optInt("cat_id1"), map.optInt("cat_id2"), map.optInt("cat_id3"), map.optInt("cat_id4"));
        // Every key of the map, including the fixed ones such as title and id, goes to the
        // adapter. An empty value under a key ending in "[]" becomes "0".
        HashMap<String, String> values = new HashMap<>();
        for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // an untouched multiple choice is stored empty: no option, bitmask 0
            values.put(key, key.endsWith("[]") && map.getString(key).isEmpty() ? "0" : map.getString(key));
        }
        adapter.setValues2(values);
    }

    // One's published ad: its row in Ads.
    void fillFromAd() {
        // id is the Ads row id from the intent. If there is no such row, the form stays empty.
        Cursor c = db.rawQuery("SELECT * FROM Ads WHERE id = ?", new String[]{id});
        if (!c.moveToFirst()) return;
        ((TextView) findViewById(R.id.title)).setText(c.getString(c.getColumnIndex("title")));
        ((TextView) findViewById(R.id.descr)).setText(c.getString(c.getColumnIndex("descr")));
        ((TextView) findViewById(R.id.price)).setText(c.getString(c.getColumnIndex("price")));
        // In the Ads row the column is price_ex, not the price_ex[1] key used in the map.
        setPriceType(c.getInt(c.getColumnIndex("price_ex")), c.getInt(c.getColumnIndex("price_curr")));
        setCategories(c.getInt(c.getColumnIndex("cat_id1")), c.getInt(c.getColumnIndex("cat_id2")), c.getInt(c.getColumnIndex("cat_id3")), c.getInt(c.getColumnIndex("cat_id4")));
        ArrayList<String> f = new ArrayList<>();
        // Custom fields f1 to f20, in order. A SQL NULL becomes the string "null" through the "" +
        // concatenation.
        for (int i = 1; i <= 20; i++) f.add("" + c.getString(c.getColumnIndex("f" + i)));
        adapter.setValues(f);
        c.close();
    }

    /**
     * Validates the form, builds the request map and writes it to ListSync with synced "-1" for a
     * draft or "0" for a pending send. It then either finishes or syncs at once.
     */
    void save(boolean draft) {
        MaterialEditText title = (MaterialEditText) findViewById(R.id.title);
        // Both a title and a root category are required. The error appears on the title field
        // either way, and the no_cat text takes priority.
        if (title.getText().toString().trim().isEmpty() || cat == 0) {
            title.setError(AppData.getStringByLocale(this, AppData.lang, cat == 0 ? R.string.no_cat : R.string.must_write));
            return;
        }
        try {
            // The adapter's filter supplies the dynamic-property keys. Fixed keys put afterwards
            // overwrite any key of the same name.
            JSONObject map = adapter == null ? new JSONObject() : new JSONObject(adapter.getFilter());
            map.put("id", AppData.user_id);
            map.put("passhash", AppData.passhash);
            map.put("title", title.getText().toString());
            map.put("descr", ((TextView) findViewById(R.id.descr)).getText().toString());
            map.put("price", ((TextView) findViewById(R.id.price)).getText().toString());
            map.put("price_ex[1]", "" + PRICE_CODES[priceType][0]);
            map.put("price_curr", "" + PRICE_CODES[priceType][1]);
            map.put("cat_id1", cat);
            map.put("cat_id2", sub_cat1);
            map.put("cat_id3", sub_cat2);
            map.put("cat_id4", sub_cat3);
            map.put("images", images.toString());
            // An edit of a published ad uses its own id, and a draft or queued form keeps its
            // stored ad_id; a new ad has none. The presence of an ad_id selects SYNC_AD_EDIT over
            // SYNC_AD_PUBLICATE.
            String adId = type.equals("edit") ? id : stored == null ? null : stored.optString("ad_id", null);
            if (adId != null) map.put("ad_id", adId);
            int syncType = adId != null ? AppData.SYNC_AD_EDIT : AppData.SYNC_AD_PUBLICATE;
            String synced = draft ? "-1" : "0";
            // a draft or a queued form is saved back into its own row
            boolean ownRow = stored != null && id != null;
            if (ownRow) {
                db.execSQL("UPDATE ListSync SET hashmap = ?, type = ?, timestamp = ?, synced = ? WHERE id = ?",
                        new Object[]{map.toString(), syncType, "" + System.currentTimeMillis(), synced, id});
            } else {
                db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, ?)",
                        new Object[]{map.toString(), syncType, "" + System.currentTimeMillis(), synced});
            }
            // The row id is read back for Synchronization. For an update, SELECT simply echoes id;
            // for an insert, last_insert_rowid() is read on the same connection.
            Cursor row = db.rawQuery(ownRow ? "SELECT " + id : "SELECT last_insert_rowid()", null);
            row.moveToFirst();
            int rowId = row.getInt(0);
            row.close();
            // Drafts show ads_saved, and offline saves stay queued with synced "0" and show
            // failure_sync. Both cases close the form.
            if (draft || !AppData.isNetworkConnected(this)) {
                Toast.makeText(this, AppData.getStringByLocale(this, AppData.lang, draft ? R.string.ads_saved : R.string.failure_sync), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Synchronization sync = new Synchronization();
            sync.setId(rowId);
            sync.setType(syncType);
            sync.setHashmap(map.toString());
            // The activity closes only on success; on failure it stays open.
            sync.sync(this, new Synchronization.SyncCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
            // JSON or database errors are shown as the raw exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
