/*
 * Sets a localized toolbar title and puts a new PrefsFragment into prefs_frame, after storing this
 * activity's fragment manager in AppData.
 */
package com.weldenia.app_1cuc.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.weldenia.app_1cuc.Fragments.PrefsFragment;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

/** Hosts the settings (PrefsFragment). */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, R.string.preferences));
        // Stored in the shared AppData field before the fragment is added.
        AppData.fragmentManager = getSupportFragmentManager();
        getSupportFragmentManager().beginTransaction().replace(R.id.prefs_frame, new PrefsFragment()).commit();
    }
}
