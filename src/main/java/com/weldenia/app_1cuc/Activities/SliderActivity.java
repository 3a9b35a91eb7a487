/*
 * Builds an intro slideshow from the AppSliders rows whose slider_id equals the "type" intent
 * extra, with one SliderFragment per row in num order, each showing the image decoded from that
 * row's img path. A type of 3 also stores isFirstRun as false in the "Auth" preferences. The
 * fragments list is filled in step with addSlide, so its size equals the slide count that
 * onSkipPressed relies on. Back, and Done through onBackPressed, both start MainActivity.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroViewPager;
import com.weldenia.app_1cuc.Fragments.SliderFragment;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

public class SliderActivity extends AppIntro {
    /**
     * Holds the slides in the order they were added, so list index equals pager position.
     */
    ArrayList<SliderFragment> fragments = new ArrayList<>();

    @Override
    public void onBackPressed(){
        Intent newInt = new Intent(this, MainActivity.class);
        startActivity(newInt);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getSupportActionBar().hide();


        // With no extra, type is -1 and is still used as the slider_id filter below.
        int type = getIntent().getIntExtra("type", -1);

        if (type == 3) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("Auth", MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("isFirstRun", false);
            spe.apply();

        }

        SQLiteDatabase database = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        // Only column 2 (img) is read; rows come back sorted by num, which sets slide order.
        Cursor cursor = database.rawQuery("SELECT slider_id, dir, img FROM AppSliders WHERE slider_id='"+type+"' ORDER BY num", null);
        cursor.moveToFirst();

        // Runs once per row; with zero rows no slides are added.
        for(int i = 0; i<=cursor.getCount()-1; i++){
            SliderFragment fragment = new SliderFragment();
            fragment.setBitmap(BitmapFactory.decodeFile(AppData.convertToFilePath(cursor.getString(2))));
            fragments.add(fragment);
            addSlide(fragments.get(i));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();



        setBarColor(Color.parseColor("#997b98c7"));
        setSeparatorColor(Color.parseColor("#002196F3"));

        showSkipButton(true);
        setSkipText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.app_intro_skip_button));
        setDoneText("OK");

        setVibrate(true);
        setVibrateIntensity(30);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        AppIntroViewPager viewPager = (AppIntroViewPager) findViewById(R.id.view_pager);
        // Skip jumps to the last slide instead of closing, e.g. 4 slides give item 3.
        viewPager.setCurrentItem(fragments.size()-1);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);


    // Done reuses the back behaviour, so finishing the slides opens MainActivity.
    onBackPressed();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
}
