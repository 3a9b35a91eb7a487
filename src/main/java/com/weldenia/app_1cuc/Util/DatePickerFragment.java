/*
 * Picks the date of the settings' "date" preference; stores it in "Preferences" as yyyy-MM-dd H:m:s
 * and shows it in the preference's summary.
 */
package com.weldenia.app_1cuc.Util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.widget.DatePicker;

import com.weldenia.app_1cuc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * setPreference should be called before the dialog is shown; without it the date is still saved
 * but no summary changes.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Preference preference;

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The dialog opens on today's date each time, not on the stored one.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // The time is set to midnight, so the stored value always ends in 0:0:0, since H:m:s
        // writes no leading zeros. month arrives zero-based from DatePicker, as Calendar expects.
        c.set(year, month, day, 0, 0, 0);
        getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("date", new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US).format(c.getTime())).apply();
        if (preference != null) {
            // The summary uses the pattern in the time_type string for the current language and
            // that language's locale, so it can differ from the stored format.
            preference.setSummary(new SimpleDateFormat(AppData.getStringByLocale(getActivity(), AppData.lang, R.string.time_type),
                    new Locale(AppData.lang)).format(c.getTime()));
        }
    }
}
