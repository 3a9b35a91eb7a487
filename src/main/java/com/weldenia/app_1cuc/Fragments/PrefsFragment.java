/*
 * Drives the settings screen from the SharedPreferences file "Preferences". onCreate inflates the
 * preference XML, reads the stored sync mode, download mode and date, and sets the check boxes and
 * date summary to match. The two sync boxes and the two download boxes each act as a pair of
 * exclusive choices: a click handler sets the partner box to the opposite state and writes the
 * matching string. The download choice is also copied into AppData.download. Tapping the date
 * entry opens a DatePickerFragment that is given the preference.
 */
package com.weldenia.app_1cuc.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrefsFragment extends PreferenceFragmentCompat{
    SharedPreferences mSharedPreferences;

    CheckBoxPreference manualSyncPreference, autoSyncPreference;
    CheckBoxPreference downloadWithImages, downloadWithoutImages;
    Preference datePreference;
    SharedPreferences.Editor editor;
    /**
     * Copies read once in onCreate; the click handlers write to storage and do not update these
     * fields.
     */
    String sync, download, date;

    /**
     * Parses the stored text with the pattern yyyy-MM-dd H:m:s, where H, m and s accept one or two
     * digits. It then formats the resulting milliseconds with the pattern held in the time_type
     * string for AppData.lang.
     */
    public String getDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        long milliseconds = 0;
        String dateString = "";

        try {
            Date d = f.parse(date);
            milliseconds = d.getTime();
            // The pattern and the Locale both come from AppData.lang, so names such as months
            // appear in the app's chosen language rather than the device default.
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.time_type), new Locale(AppData.lang));
            dateString = dateFormat.format(milliseconds);
        } catch (Exception ignored) {

        }

        return dateString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below; a key missing from the inflated XML
        // makes findPreference return null.
        addPreferencesFromResource(R.xml.settings);

        // Every handler below reopens this same file name in MODE_PRIVATE, so they all read and
        // write one store.
        mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        // Defaults apply on first run: "auto" sync, "with" images, and an empty date.
        sync = mSharedPreferences.getString("sync", "auto");
        download = mSharedPreferences.getString("download", "with");
        date = mSharedPreferences.getString("date", "");

        datePreference = findPreference("date");
        datePreference.setSummary(getDate(date));

        manualSyncPreference = (CheckBoxPreference) findPreference("manual_sync");
        autoSyncPreference = (CheckBoxPreference) findPreference("auto_sync");

        downloadWithImages = (CheckBoxPreference) findPreference("download_with_images");
        downloadWithoutImages = (CheckBoxPreference) findPreference("download_without_images");

        // Any stored value other than "auto" checks the manual box.
        if(sync.equals("auto")) {
            autoSyncPreference.setChecked(true);
            manualSyncPreference.setChecked(false);
        }
        else {
            manualSyncPreference.setChecked(true);
            autoSyncPreference.setChecked(false);
        }

        // Any stored value other than "with" checks the without-images box.
        if(download.equals("with")) {
            downloadWithImages.setChecked(true);
            downloadWithoutImages.setChecked(false);
        }
        else {
            downloadWithoutImages.setChecked(true);
            downloadWithImages.setChecked(false);
        }

        // The picker holds the preference so it can act on it after a date is chosen;
        // AppData.fragmentManager must be set before the first tap. Returning false lets the
        // default click handling continue.
        datePreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        DatePickerFragment newFragment = new DatePickerFragment();
                        newFragment.setPreference(datePreference);
                        newFragment.show(AppData.fragmentManager, "datePicker");
                        return false;
                    }
                });

        // When this listener runs, the check box has already toggled itself, so isChecked gives
        // the new state.
        downloadWithImages.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // For example, tapping a checked "with images" box unchecks it, so its
                        // partner is checked and "without" is stored. Tapping an unchecked one
                        // takes the else branch.
                        if(!downloadWithImages.isChecked()) {
                            downloadWithoutImages.setChecked(true);
                            // A fresh SharedPreferences and editor are fetched on each click
                            // rather than reusing the ones from onCreate.
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("download", "without");
                            // Kept in step with storage so other code can read the current mode
                            // without reopening the preferences.
                            AppData.download = "without";
                            // apply queues an asynchronous write; the commit that follows writes
                            // synchronously, and its boolean result is ignored.
                            editor.apply();
                            editor.commit();
                        }
                        else {
                            downloadWithoutImages.setChecked(false);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("download", "with");
                            AppData.download = "with";
                            editor.apply();
                            editor.commit();
                        }
                        return false;
                    }
                });

        // Mirror of the handler above, with the roles of the two boxes swapped.
        downloadWithoutImages.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(!downloadWithoutImages.isChecked()) {
                            downloadWithImages.setChecked(true);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("download", "with");
                            AppData.download = "with";
                            editor.apply();
                            editor.commit();
                        }
                        else {
                            downloadWithImages.setChecked(false);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("download", "without");
                            AppData.download = "without";
                            editor.apply();
                            editor.commit();
                        }
                        return false;
                    }
                });

        // Same pairing logic for sync mode, but only the stored "sync" string changes; no AppData
        // field is updated.
        manualSyncPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(!manualSyncPreference.isChecked()) {
                            autoSyncPreference.setChecked(true);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("sync", "auto");
                            editor.apply();
                            editor.commit();
                        }
                        else {
                            autoSyncPreference.setChecked(false);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("sync", "manual");
                            editor.apply();
                            editor.commit();
                        }
                        return false;
                    }
                });

        // Mirror of the manual-sync handler, with the two boxes swapped.
        autoSyncPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(!autoSyncPreference.isChecked()) {
                            manualSyncPreference.setChecked(true);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("sync", "manual");
                            editor.apply();
                            editor.commit();
                        }
                        else {
                            manualSyncPreference.setChecked(false);
                            mSharedPreferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            editor = mSharedPreferences.edit();
                            editor.putString("sync", "auto");
                            editor.apply();
                            editor.commit();
                        }
                        return false;
                    }
                });
    }

    /**
     * PreferenceFragmentCompat calls this from inside super.onCreate. The body is empty because
     * the preferences are added in onCreate after that call returns.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {}

}
