/*
 * Shows a store's profile (name, description, phones, location and site) as a preference screen,
 * lets the user edit it, and returns the edited values as a string map. setupData seeds the
 * private fields and must run before onViewCreated for the values to appear. onCreate loads the
 * preference XML and binds the preference handles. onViewCreated copies the fields into the
 * preferences and builds the phone and location dialogs, whose callbacks write back into those
 * same fields. getData then reads the fields together with the AppData credentials. Phones are
 * held as a JSON array string of objects with "v" and "m" keys, and regions are read from an
 * SQLite file on external storage by id and parent id (pid).
 */
package com.weldenia.app_1cuc.Fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFragment extends PreferenceFragmentCompat {
    /**
     * Handles to the preferences declared in R.xml.store, bound in onCreate; they are null until
     * then, so blockAll and onViewCreated depend on onCreate having run.
     */
    private EditTextPreference name;
    private EditTextPreference descr;
    private Preference city;
    private Preference phones;
    private EditTextPreference site;
    private String mParam1;
    private String mParam2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set by blockAll; onViewCreated checks it to reapply the disabling once the preferences
     * exist.
     */
    boolean blocked = false;
    /**
     * Becomes true only in onViewCreated, and only when blocked is already set, so it gates
     * whether blockAll touches the preference handles.
     */
    boolean viewCreated = false;

    /**
     * Region picker list, built in onViewCreated and opened from the city field of the location
     * dialog.
     */
    MaterialDialog cities;

    /**
     * Current edited values; change listeners and dialog callbacks write them, and getData reads
     * them, so they rather than stored preference values are the source of truth.
     */
    private String _name = "";
    private String _descr = "";
    /**
     * JSON array text such as [{"v":"123","m":""}], with up to five entries from the phone dialog.
     */
    private String _phones = "";
    private int city_id;
    /**
     * Region id chosen in the city list, sent as region_id by getData and used to prefill the
     * location dialog.
     */
    private int reg3_city;
    /**
     * Parent (pid) of the chosen region, written when a city is picked.
     */
    private int province_id;
    
    private String addr_addr = "";
    private String _site = "";


    public StoreFragment() {
    
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Sets the flag even before the view exists; the disabling of the five preferences itself runs
     * only when viewCreated is true.
     */
    public void blockAll(){
        blocked = true;
        if(viewCreated){
            name.setEnabled(false);
            descr.setEnabled(false);
            city.setEnabled(false);
            phones.setEnabled(false);
            site.setEnabled(false);
            // The site preference also gets this fixed title, which replaces any site value shown
            // there.
            site.setTitle("Не заполнено");
        }
    }
    
    /**
     * Each preference uses its summary for the field label and its title for a placeholder, all
     * localised through AppData.lang; onViewCreated later replaces titles with real values. The
     * keys must match those in R.xml.store, or findPreference returns null.
     */
    public void updateUI(){
        findPreference("name").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.store));
        findPreference("name").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.must_write));
        ((EditTextPreference)findPreference("name")).setDialogTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.change_username));

        findPreference("descr").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.description));
        findPreference("descr").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.must_write));
        ((EditTextPreference)findPreference("descr")).setDialogTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.change_descr));

        findPreference("phone").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        findPreference("phone").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.must_write));

        findPreference("city").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.location));
        findPreference("city").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.must_write));

        findPreference("site").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.site));
        findPreference("site").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.must_write));

    }

    int i = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here instead of in onCreatePreferences, so the handles below can
        // be bound before onViewCreated uses them.
        addPreferencesFromResource(R.xml.store);

        name = (EditTextPreference) findPreference("name");
        descr = (EditTextPreference) findPreference("descr");
        city = findPreference("city");
        phones = findPreference("phone");
        site = (EditTextPreference) findPreference("site");
        updateUI();
        i = 1;
    }

    /**
     * Возвращает параметры магазина в виде карты строк
     * @return параметры
     */
    public HashMap<String, String> getData(){
        // Credentials come from AppData; the store fields come from this fragment's private state,
        // not from the preference storage.
        HashMap<String, String> map = new HashMap<>();

        map.put("id", AppData.user_id);
        map.put("passhash", AppData.passhash);
        map.put("token_app", AppData.token_app);

        map.put("title", _name);
        // The raw JSON text goes under "phones", and each number is also sent as
        // phones[1]..phones[5].
        map.put("phones", _phones);
        map.put("descr", _descr);

        map.put("site", _site);

        // Phones are expanded into 1-based keys. With two stored entries, i=1 and i=2 add
        // phones[1] and phones[2]; at i=3 getJSONObject throws, the catch ends the loop, and the
        // keys already added remain. Invalid JSON adds none.
        try {
            JSONArray phones = new JSONArray(_phones);
            for (int i = 1; i <= 5; i++) {
                if (!phones.getJSONObject(i - 1).getString("v").isEmpty()) {
                    map.put("phones["+i+"]", phones.getJSONObject(i - 1).getString("v"));
                }
            }
        }catch (Exception e){

        }

        // Only the region id and the free-text address describe the location; province_id is not
        // put in the map.
        map.put("region_id", ""+reg3_city);
        map.put("addr_addr", addr_addr);

        return map;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies a blockAll call made before the view existed, now that the preference handles
        // can be disabled.
        if(blocked){
            viewCreated = true;
            blockAll();
        }


        // An empty value keeps the localised placeholder title from updateUI and only clears the
        // edit text.
        if(!_name.isEmpty()) {
            name.setTitle(_name);
            name.setText(_name);
        }else{
            name.setText("");
        }
        if(!_descr.isEmpty()) {
            descr.setTitle(_descr);
            descr.setText(_descr);
        }else{
            descr.setText("");
        }


        // The city preference shows the free-text address, not the region name.
        if(!addr_addr.isEmpty()){
            city.setTitle(addr_addr);
        }

        if(!_site.isEmpty()){
            site.setTitle(_site);
            site.setText(_site);
        }else{
            site.setText("");
        }

        // Returning false stops the preference from saving the value itself, so the listener
        // stores it in _name and updates the text and title by hand; the other two listeners
        // follow the same pattern.
        name.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _name = newValue.toString();
                name.setText(_name);
                name.setTitle(_name);
                return false;
            }
        });

        descr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _descr = newValue.toString();
                descr.setText(_descr);
                descr.setTitle(_descr);
                return false;
            }
        });

        site.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _site = newValue.toString();
                site.setText(_site);
                site.setTitle(_site);
                return false;
            }
        });

        // The phone dialog is built once per view and reused by each click on the phones
        // preference, so its fields keep whatever was typed between openings.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.change_phone))
                .customView(R.layout.phones, true)
                .positiveText(getResources().getString(R.string.apply))
                .negativeText(getResources().getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Five fixed fields map to at most five JSON entries, matching the five
                        // keys getData can emit.
                        MaterialEditText phone1 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone1);
                        MaterialEditText phone2 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone2);
                        MaterialEditText phone3 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone3);
                        MaterialEditText phone4 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone4);
                        MaterialEditText phone5 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone5);
                        // Empty fields are skipped, so the array is compacted. For example, phone1
                        // empty and phone2 "555" yields [{"v":"555","m":""}], which the next
                        // prefill places in phone1.
                        try {
                            JSONArray phones = new JSONArray();
                            if (!phone1.getText().toString().isEmpty()) {
                                JSONObject ph1 = new JSONObject();
                                ph1.put("v", "" + phone1.getText());
                                ph1.put("m", "");
                                phones.put(ph1);
                                // The phones preference title follows only phone1, so a title set
                                // earlier stays in place when phone1 is left empty.
                                StoreFragment.this.phones.setTitle(phone1.getText() + "");
                            }
                            if (!phone2.getText().toString().isEmpty()) {
                                JSONObject ph2 = new JSONObject();
                                ph2.put("v", "" + phone2.getText());
                                ph2.put("m", "");
                                phones.put(ph2);
                            }
                            if (!phone3.getText().toString().isEmpty()) {
                                JSONObject ph3 = new JSONObject();
                                ph3.put("v", "" + phone3.getText());
                                ph3.put("m", "");
                                phones.put(ph3);
                            }
                            if (!phone4.getText().toString().isEmpty()) {
                                JSONObject ph4 = new JSONObject();
                                ph4.put("v", "" + phone4.getText());
                                ph4.put("m", "");
                                phones.put(ph4);
                            }
                            if (!phone5.getText().toString().isEmpty()) {
                                JSONObject ph5 = new JSONObject();
                                ph5.put("v", "" + phone5.getText());
                                ph5.put("m", "");
                                phones.put(ph5);
                            }
                            // _phones is replaced only if building the array succeeds; on an
                            // exception the previous JSON is kept.
                            _phones = phones.toString();
                        }catch (Exception e){

                        }
                        // The dialog is hidden, not rebuilt, which keeps its views and their
                        // listeners.
                        dialog.hide();
                    }
                })
                .cancelable(true);
        final MaterialDialog phonesDialog = builder.build();

        ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone2)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone3)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone4)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone5)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));

        // Prefills the dialog from _phones by array length. Lengths 1 to 5 fill that many fields
        // in order, while a longer array only sets the title. Invalid JSON leaves everything blank
        // because the exception is swallowed.
        try {
            JSONArray json = new JSONArray(_phones);
            if(json.length() >= 1){
                // The first number becomes the phones preference title, the same rule the dialog's
                // positive button follows.
                phones.setTitle(json.getJSONObject(0).getString("v"));
            }
            if(json.length() == 1){
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
            }
            if(json.length() == 2){
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));
            }
            if(json.length() == 3){
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));
            }
            if(json.length() == 4){
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone4)).setText(json.getJSONObject(3).getString("v"));
            }
            if(json.length() == 5){
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone4)).setText(json.getJSONObject(3).getString("v"));
                ((MaterialEditText)phonesDialog.getCustomView().findViewById(R.id.phone5)).setText(json.getJSONObject(4).getString("v"));
            }
        }catch (Exception e){

        }
        phones.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                phonesDialog.show();
                // Returning false leaves the click unconsumed by this listener, and the dialog is
                // already shown either way.
                return false;
            }
        });

        // The location dialog holds address, city, province and a fixed country text; only the
        // address is saved on apply, while city and province are changed through the region list.
        final MaterialDialog cityDialog = new MaterialDialog.Builder(getActivity())
                .title(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.city))
                .customView(R.layout.location, true)
                .positiveText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.apply))
                .negativeText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The address text is concatenated with an empty string to turn the
                        // Editable into a String, then shown as the city preference title.
                        addr_addr = ""+((MaterialEditText)dialog.getCustomView().findViewById(R.id.address)).getText();
                        city.setTitle(addr_addr);
                    }
                })
                .build();
        // The regions database is opened read-write from a fixed path on external storage; if it
        // is missing, openDatabase throws here, outside the try, before any city listener is set.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        try{
            // Looks up the title, in the current language, and the parent of the saved region id;
            // the result is used below to prefill the dialog.
            Cursor c = db.rawQuery("SELECT title_" + AppData.lang + ", pid FROM Regions WHERE id=" + reg3_city, null);

            final MaterialSimpleListAdapter cities_adapter;

            // Lists regions in the current language as the picker items, leaving out those whose
            // pid is 5050; columns are id (0), pid (1) and title (2).
            Cursor cursor = db.rawQuery("SELECT id, pid, title_"+AppData.lang+" FROM Regions WHERE pid <> 5050", null);
            cities_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                @Override
                public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                    ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.city)).setText(item.getContent());
                    // The item id was set from the region row id, so the cast recovers reg3_city;
                    // the parent row is then fetched to fill the province field.
                    reg3_city = (int)item.getId();
                    Cursor cursor = db.rawQuery("SELECT pid FROM Regions WHERE id="+reg3_city, null);
                    cursor.moveToFirst();
                    int pid = cursor.getInt(0);
                    province_id = pid;
                    Cursor cursor2 = db.rawQuery("SELECT id, title_"+AppData.lang+" FROM Regions WHERE id="+pid, null);
                    cursor2.moveToFirst();
                    ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.province)).setText(cursor2.getString(1));
                    cursor.close();
                    cursor2.close();
                    // Closes the region list once a city is chosen, leaving the location dialog
                    // open.
                    cities.hide();
                }
            });
            cursor.moveToFirst();
            // Walks every row from the first one; each item shows column 2 (the title) and carries
            // column 0 (the id), which the selection callback reads back.
            for(int i=0; i<=cursor.getCount()-1; i++){
                cities_adapter.add(new MaterialSimpleListItem.Builder(getActivity()).content(cursor.getString(2)).id(cursor.getInt(0)).build());
                cursor.moveToNext();
            }
            cursor.close();
            cities = new MaterialDialog.Builder(getActivity())
                    .contentColor(Color.BLACK)
                    .adapter(cities_adapter, null)
                    .canceledOnTouchOutside(true)
                    .cancelable(true)
                    .autoDismiss(true)
                    .build();
            // Padding on the list's RecyclerView is cleared for the picker.
            cities.getRecyclerView().setPadding(0, 0, 0, 0);


            ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.address)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.address));
            ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.city)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.city));
            ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.province)).setFloatingLabelText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.province));
            ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.country)).setText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.country));

            // Opens the region list when a touch that began on the city field ends, so the list
            // appears on release rather than on press.
            cityDialog.getCustomView().findViewById(R.id.city).setOnTouchListener(new View.OnTouchListener() {
                private boolean pressed = false;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        pressed = true;
                    if(event.getAction() == MotionEvent.ACTION_UP && pressed){
                        cities.show();
                    }
                    // Returning false lets the field handle the touch normally as well.
                    return false;
                }
            });

            // Prefills only when the saved region id matches a row; otherwise city and province
            // stay empty and the address is not copied in.
            if(c.getCount() != 0){
                c.moveToFirst();
                // Column 1 of c is the pid, used to look up the province title in a second query.
                int pid = c.getInt(1);
                Cursor c2 = db.rawQuery("SELECT title_" + AppData.lang + " FROM Regions WHERE id=" + pid, null);
                if(c2.getCount() != 0){
                    c2.moveToFirst();
                    ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.province)).setText(c2.getString(0));
                }
                c2.close();
                ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.address)).setText(addr_addr);
                ((MaterialEditText)cityDialog.getCustomView().findViewById(R.id.city)).setText(c.getString(0));
            }
            c.close();
        }catch(Exception e){
            // Any database or view error is shown to the user as the exception text, and the city
            // click listener below is still set.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }

        city.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                cityDialog.show();
                return false;
            }
        });
    }

    /**
     * Stores the values that onViewCreated shows and getData returns; calling it after the view is
     * built updates getData but not the visible preferences. The activity argument is not used
     * here.
     */
    public void setupData(Activity act, String _name, String _descr, String _phones, int reg3_city, String addr_addr, String _site) {
        this._name = _name;
        this._descr = _descr;
        this._phones = _phones;
        this.reg3_city = reg3_city;
        this.addr_addr = addr_addr;
        this._site = _site;
    }
}
