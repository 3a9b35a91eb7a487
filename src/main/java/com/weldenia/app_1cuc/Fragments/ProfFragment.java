/*
 * Shows the signed-in user's profile (name, phone numbers and city) as preference rows and sends
 * edits to the server. onCreate inflates R.xml.profile and sets placeholder labels through
 * updateUI. It then reads UserInfo row 1 from the local SQLite database to fill the rows, and
 * looks up the city id in the Regions table of a database file on external storage. Each edit
 * posts the user id, passhash and app token with the new values through AsyncHttpPost. On success
 * the UserInfo row and the row titles are updated; if the network check fails, the request map
 * without the token is queued in ListSync. The field ph carries the current phone list as JSON
 * between the load, the phone dialog and that dialog's save callback.
 */
package com.weldenia.app_1cuc.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Activities.LocationActivity;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows keyed "phone", "name" and "city" must exist in R.xml.profile, because every handler below
 * dereferences findPreference for those keys directly.
 */
public class ProfFragment extends PreferenceFragmentCompat {

    /**
     * JSON array text of the phone entries, each an object whose "v" holds the number. It starts
     * as "[]" so the dialog prefill parses an empty array when nothing was loaded, and it is
     * replaced after a successful load or save.
     */
    String ph = "[]";


    /**
     * Left empty; the preference hierarchy is added in onCreate through addPreferencesFromResource
     * instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }



    /**
     * Summaries name what each row holds, and titles get the R.string.no text as a placeholder
     * until onCreate sets stored values. Calling this again later resets those titles to the
     * placeholder, so stored values would have to be set again afterwards.
     */
    public void updateUI() {
        findPreference("phone").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.phone));
        findPreference("phone").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.no));

        findPreference("name").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.username));
        ((EditTextPreference)findPreference("name")).setDialogTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.change_username));
        findPreference("name").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.no));

        findPreference("city").setSummary(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.location));
        findPreference("city").setTitle(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.no));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before updateUI and every findPreference call, since those lookups need the
        // inflated rows.
        addPreferencesFromResource(R.xml.profile);

        updateUI();

        // This connection stays open until the close at the end of onCreate, because the cursor
        // from it is read throughout the method.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
        SQLiteDatabase db = dataBaseHelper.openDataBase();

        // The profile is kept as the single row with id 1.
        String selectQuery = "SELECT * FROM UserInfo WHERE id=1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();



        // Concatenating with "" turns a NULL column into the text "null" rather than a null
        // reference; the phone check below relies on that text.
        String name = "" + cursor.getString(cursor.getColumnIndex("name"));

        String phone = "" + cursor.getString(cursor.getColumnIndex("phones"));

        String addr_addr = "" + cursor.getString(cursor.getColumnIndex("addr_addr"));

        // Skips parsing when the column was NULL. Any parse error is swallowed, leaving the
        // placeholder title and ph as "[]".
        if (!phone.contains("null"))
        try {
            JSONArray json = new JSONArray(phone);

            if (json.length() != 0) {

                // Kept in JSON form so the phone dialog can prefill its fields from it.
                ph = json.toString();

                String phones = "";
                // The loop covers indices 0 to length-2 with a ", " after each, and the last entry
                // is appended without one. For example, entries 111, 222 and 333 give "111, 222,
                // 333"; a single entry skips the loop entirely.
                for(int i=0;i<=json.length()-2;i++) {
                    phones += json.getJSONObject(i).getString("v") + ", ";
                }

                phones += json.getJSONObject(json.length()-1).getString("v");

                findPreference("phone").setTitle(phones);
            }
        } catch (Exception e) { }

        // Opens a dialog with up to five phone fields from R.layout.phones, prefilled from ph.
        // Returning false leaves the preference's default click handling in place.
        findPreference("phone").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .title(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.change_phone))
                        .customView(R.layout.phones, true)
                        .positiveText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.apply))
                        .negativeText(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                // Fields phone1 to phone5 correspond to positions 1 to 5 of the
                                // list.
                                MaterialEditText phone1 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone1);
                                MaterialEditText phone2 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone2);
                                MaterialEditText phone3 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone3);
                                MaterialEditText phone4 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone4);
                                MaterialEditText phone5 = (MaterialEditText) dialog.getCustomView().findViewById(R.id.phone5);


                                // Final because the offline branch of the reply callback later
                                // removes the token from this same map before queueing it.
                                final HashMap<String, String> data = new HashMap<>();
                                data.put("id", AppData.user_id);
                                data.put("passhash", AppData.passhash);
                                data.put("token_app", AppData.token_app);

                                // phones_val collects the raw texts and phones collects {"v","m"}
                                // objects. Empty fields are skipped, so the arrays are compacted:
                                // filling fields 1 and 3 gives two elements, while the form keys
                                // keep the field numbers phones[1] and phones[3].
                                JSONArray phones_val = new JSONArray();

                                try {

                                    JSONArray phones = new JSONArray();

                                    if (!phone1.getText().toString().isEmpty()) {
                                        JSONObject ph1 = new JSONObject();

                                        ph1.put("v", "" + phone1.getText());
                                        // "m" is always sent as an empty string from this dialog.
                                        ph1.put("m", "");

                                        phones_val.put(phone1.getText());
                                        phones.put(ph1);

                                        data.put("phones[1]", "" + phone1.getText());
                                    }

                                    if (!phone2.getText().toString().isEmpty()) {
                                        JSONObject ph2 = new JSONObject();
                                        ph2.put("v", "" + phone2.getText());
                                        phones_val.put(phone2.getText());
                                        ph2.put("m", "");
                                        phones.put(ph2);

                                        data.put("phones[2]", "" + phone2.getText());
                                    }

                                    if (!phone3.getText().toString().isEmpty()) {
                                        JSONObject ph3 = new JSONObject();
                                        ph3.put("v", "" + phone3.getText());
                                        phones_val.put(phone3.getText());
                                        ph3.put("m", "");
                                        phones.put(ph3);

                                        data.put("phones[3]", "" + phone3.getText());
                                    }

                                    if (!phone4.getText().toString().isEmpty()) {
                                        JSONObject ph4 = new JSONObject();
                                        ph4.put("v", "" + phone4.getText());
                                        phones_val.put(phone4.getText());
                                        ph4.put("m", "");
                                        phones.put(ph4);

                                        data.put("phones[4]", "" + phone4.getText());
                                    }

                                    if (!phone5.getText().toString().isEmpty()) {
                                        JSONObject ph5 = new JSONObject();
                                        ph5.put("v", "" + phone5.getText());
                                        phones_val.put(phone5.getText());
                                        ph5.put("m", "");
                                        phones.put(ph5);

                                        data.put("phones[5]", "" + phone5.getText());
                                    }

                                    // The JSON array text with quotes and brackets stripped, so
                                    // ["111","222"] becomes 111,222. Any quote characters typed
                                    // inside a number are removed as well.
                                    data.put("phones_descr", phones_val.toString().replaceAll("\"", "").replace("[", "").replace("]", ""));

                                    // Sends the object array, e.g. [{"v":"111","m":""}], which is
                                    // the same shape stored locally and parsed on load.
                                    data.put("phones_val", phones.toString());

                                    final AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, getActivity());

                                    // The listener is attached before execute below, so the reply
                                    // reaches onResult.
                                    asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                                        @Override
                                        public void onResult(String result) {
                                            Log.d("HTTP", "" + result);
                                            // Connectivity is checked when the reply arrives, not
                                            // before sending, and decides between parsing the
                                            // reply and queueing the request.
                                            if (AppData.isNetworkConnected(getActivity()))
                                                try {

                                                    JSONObject json = new JSONObject(result);
                                                    // Expects {"data":{"success":...}}. A missing key or
                                                    // a non-JSON reply ends in the catch below, which
                                                    // shows the error toast.
                                                    boolean success = json.getJSONObject("data").getBoolean("success");

                                                    if (success) {
                                                        Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.changed_phone), Toast.LENGTH_LONG).show();

                                                        DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                                        SQLiteDatabase db = dataBaseHelper.openDataBase();
                                                        // Stores the array text, which the JSONArray parse
                                                        // in onCreate reads back on the next load.
                                                        db.execSQL("UPDATE UserInfo SET phones=? WHERE id = '1'", new Object[]{String.valueOf(phones)});

                                                        // When every field was left empty, the row is saved
                                                        // as "[]", but the title and ph keep the previous
                                                        // list.
                                                        if (phones.length() != 0) {


                                                            // Updated so that reopening the dialog prefills the
                                                            // values just saved.
                                                            ph = phones.toString();


                                                            String phonesText = "";

                                                            // Same join as on load; for example, two entries 111
                                                            // and 222 give "111, 222".
                                                            for(int i=0;i<=phones.length()-2;i++) {
                                                                phonesText += phones.getJSONObject(i).getString("v") + ", ";
                                                            }

                                                            phonesText += phones.getJSONObject(phones.length()-1).getString("v");
                                                            findPreference("phone").setTitle(phonesText);
                                                        }
                                                    } else Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();

                                                } catch (Exception e) {
                                                    Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                                                }
                                            else {
                                                try {
                                                    Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();

                                                    // The token is dropped before persisting, so the
                                                    // queued row holds the id, passhash and phone keys
                                                    // only.
                                                    data.remove("token_app");

                                                    JSONObject j = new JSONObject(data);

                                                    DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                                    SQLiteDatabase db = dataBaseHelper.openDataBase();

                                                    // A ListSync row tagged SYNC_PHONE, with the current
                                                    // time in milliseconds and synced '0' to mark it
                                                    // pending; any failure here is silently ignored.
                                                    db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                                            new Object[]{j.toString(), "" + AppData.SYNC_PHONE, String.valueOf(System.currentTimeMillis())});
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });

                                    // If building the JSON throws before this point, nothing is
                                    // sent, but the dialog is still hidden below.
                                    asyncHttpPost.execute(AppData.HTTP_PROFILE_UPDATE);
                                } catch (Exception e) {

                                }
                                dialog.hide();
                            }
                        })
                        .cancelable(true);

                // The dialog is built and shown first because the fields are reached through
                // getCustomView of the built dialog.
                MaterialDialog phonesDialog = builder.build();

                phonesDialog.show();

                try {

                // Exactly one branch matches and fills fields 1 to n in order. A length of 0 or
                // more than 5 leaves every field empty, and any parse error is swallowed.
                JSONArray json = new JSONArray(ph);

                if (json.length() == 1) {
                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));
                }

                if (json.length() == 2) {
                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));

                }

                if (json.length() == 3) {
                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));
                }

                if (json.length() == 4) {
                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone4)).setText(json.getJSONObject(3).getString("v"));
                }
                if (json.length() == 5) {
                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone1)).setText(json.getJSONObject(0).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone2)).setText(json.getJSONObject(1).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone3)).setText(json.getJSONObject(2).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone4)).setText(json.getJSONObject(3).getString("v"));

                    ((MaterialEditText) phonesDialog.getCustomView().findViewById(R.id.phone5)).setText(json.getJSONObject(4).getString("v"));
                }

                } catch (Exception e) {

                }


                return false;
            }
        });

        // Setting the EditTextPreference text as well makes its edit dialog open with the current
        // name.
        if (!name.isEmpty()) {
            findPreference("name").setTitle(name);
            ((EditTextPreference) findPreference("name")).setText(name);
        }

        // Replaces the "location" label in the summary with the stored address.
        if (!addr_addr.isEmpty()) {
            findPreference("city").setSummary(addr_addr);
        }

        // Read from the same cursor before it is closed below; 0 means no city is set and the
        // lookup is skipped.
        int reg3_city = cursor.getInt(cursor.getColumnIndex("reg3_city"));

        if (reg3_city != 0) {

            // Opens a separate read-write connection to Data.sqlite under 1cuc/databases in the
            // external storage directory, rather than the one from DataBaseHelper.
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString()
                    + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

            // The column is chosen by language, e.g. lang "es" selects title_es, and the integer
            // id is concatenated directly into the query.
            Cursor cursor1 = db2.rawQuery("SELECT title_" + AppData.lang + " FROM Regions WHERE id=" + reg3_city, null);

            cursor1.moveToFirst();

            // The title becomes the region name followed by ", Cuba".
            findPreference("city").setTitle(cursor1.getString(0) + ", Cuba");
            cursor1.close();
            db2.close();

        }
        // Closed only now because reg3_city above was still read from this cursor.
        cursor.close();
        db.close();


        // Returning true lets the preference keep the new value at once, before the server
        // replies; the title and the local row change only on success.
        findPreference("name").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                final HashMap<String, String> data = new HashMap<>();
                data.put("id", AppData.user_id);
                data.put("passhash", AppData.passhash);
                data.put("token_app", AppData.token_app);

                // The full new name is sent under "name", alongside the same credentials used for
                // phone updates.
                data.put("name", newValue.toString());

                final String newName = newValue.toString();

                final AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, getActivity());

                asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String result) {
                        Log.d("HTTP", "" + result);
                        if (AppData.isNetworkConnected(getActivity()))
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            // Uses the same nested data.success shape as the phone dialog reply.
                            boolean res = jsonObject.getJSONObject("data").getBoolean("success");

                            if (res) {
                                Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.changed_name), Toast.LENGTH_LONG).show();

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                SQLiteDatabase db = dataBaseHelper.openDataBase();

                                db.execSQL("UPDATE UserInfo SET name=? WHERE id = '1'", new Object[]{newName});

                                // Also updates the user_name TextView in the hosting activity's
                                // layout so the name shown there matches.
                                TextView textView = (TextView) getActivity().findViewById(R.id.user_name);

                                textView.setText(newName);

                                preference.setTitle(newName);

                            } else {
                                // On refusal, shows the first message from the server's "errors"
                                // array; if that array is missing, the empty catch skips the
                                // toast.
                                Toast.makeText(getActivity(), jsonObject.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {}
                        else {
                            try {
                                Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();

                                // Queued as SYNC_NAME with the name and credentials, without the
                                // token.
                                data.remove("token_app");

                                JSONObject j = new JSONObject(data);

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                SQLiteDatabase db = dataBaseHelper.openDataBase();

                                db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                        new Object[]{j.toString(), "" + AppData.SYNC_NAME, String.valueOf(System.currentTimeMillis())});
                            } catch (Exception e) {

                            }
                        }
                    }
                });

                asyncHttpPost.execute(AppData.HTTP_PROFILE_UPDATE);
                return true;
            }
        });

        // Sends the new value whole under "phones", unlike the dialog path, which sends numbered
        // keys and a JSON array.
        findPreference("phone").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                final HashMap<String, String> data = new HashMap<>();
                data.put("id", AppData.user_id);
                data.put("passhash", AppData.passhash);
                data.put("token_app", AppData.token_app);

                data.put("phones", newValue.toString());

                final String newPhone = newValue.toString();

                final AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, getActivity());

                asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String result) {
                        Log.d("HTTP", "" + result);
                        if (AppData.isNetworkConnected(getActivity()))
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Reads "data" as a string and parses it with Boolean.parseBoolean, so
                            // only the text "true" counts as success; if "data" is an object, its
                            // JSON text parses to false.
                            boolean res = Boolean.parseBoolean(jsonObject.getString("data"));

                            if (res) {
                                Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.changed_phone), Toast.LENGTH_LONG).show();

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                SQLiteDatabase db = dataBaseHelper.openDataBase();

                                // Stores the raw string in the phones column, not the JSON array
                                // form that the dialog path writes.
                                db.execSQL("UPDATE UserInfo SET phones=? WHERE id = '1'", new Object[]{newPhone});

                                preference.setTitle(newPhone);

                            }

                        } catch (Exception e) {
                        }
                        else {
                            try {
                                Toast.makeText(getActivity(), AppData.getStringByLocale(getActivity(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();

                                // Queued as SYNC_PHONE, like the dialog path, but with the single
                                // "phones" key.
                                data.remove("token_app");

                                JSONObject j = new JSONObject(data);

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(getActivity(), "Data.sqlite");
                                SQLiteDatabase db = dataBaseHelper.openDataBase();

                                db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                        new Object[]{j.toString(), "" + AppData.SYNC_PHONE, String.valueOf(System.currentTimeMillis())});
                            } catch (Exception e) {

                            }
                        }
                    }
                });

                asyncHttpPost.execute(AppData.HTTP_PROFILE_UPDATE);
                return true;
            }
        });

        // Opens LocationActivity to choose a city; within this class the city row's text is set
        // only in onCreate.
        findPreference("city").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent newInt = new Intent(getActivity(), LocationActivity.class);
                startActivity(newInt);

                // Returning false leaves the preference's default click handling in place after
                // the activity starts.
                return false;
            }
        });

    }

}
