/*
 * On process start, opens and closes the bundled SQLite database once, ensures a folder on
 * external storage, stores a language preference if none exists, applies it as the resource
 * locale, then calls AppData.getToken. The activity lifecycle callbacks show a long toast when an
 * activity starts or resumes; the others are empty.
 */
package com.weldenia.app_1cuc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.io.File;
import java.util.Locale;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        // Changes the shared Resources configuration in place, so later resource lookups through
        // getResources() resolve for the given language.
        Resources resources=getResources();
        DisplayMetrics displayMetrics=resources.getDisplayMetrics();
        Configuration conf=resources.getConfiguration();
        conf.locale=locale;
        resources.updateConfiguration(conf, displayMetrics);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        //initialize sqlite
        try {
            // Nothing from this helper is kept after close, and any exception is ignored so
            // startup continues.
            DataBaseHelper myDbHelper =
                    new DataBaseHelper(getApplicationContext(), "Data.sqlite");
            myDbHelper.openDataBase();
            myDbHelper.close();

        } catch (Exception e) {
        }

        File root = new File(Environment.getExternalStorageDirectory() + "/1cuc/");
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!root.exists()) root.mkdirs();

        SharedPreferences sharedPreferences = getSharedPreferences("Auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // Every branch below applies "es"; the only difference is that a first run also stores
        // "es" under "lang", so later starts take this branch.
        if (sharedPreferences.contains("lang")) {
            if (sharedPreferences.getString("lang", "es").equals("es") || sharedPreferences.getString("lang", "es_us").equals("es")) {
                setLocale("es");
            } else {
                setLocale("es");
            }
        } else {
            if (Locale.getDefault().getLanguage().equals("es")) {
                sharedPreferencesEditor.putString("lang", "es");
                // apply writes the preference asynchronously and does not report failure.
                sharedPreferencesEditor.apply();
                setLocale("es");
            } else {
                sharedPreferencesEditor.putString("lang", "es");
                sharedPreferencesEditor.apply();
                setLocale("es");
            }
        }

        // Runs after the locale is set, and its return value is discarded.
        AppData.getToken(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The application context is used, so the toast does not hold the activity.
        Toast.makeText(getApplicationContext(), "onActivityStarted!", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Toast.makeText(getApplicationContext(), "onActivityResumed!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
