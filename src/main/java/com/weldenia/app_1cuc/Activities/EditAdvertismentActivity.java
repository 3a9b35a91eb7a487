package com.weldenia.app_1cuc.Activities;

import android.os.Bundle;

/** The ad form for one's published ad, started with type "edit" and the ad's id as an int. */
public class EditAdvertismentActivity extends AddAdvertismentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "edit").putExtra("id", "" + getIntent().getIntExtra("id", 0));
        super.onCreate(savedInstanceState);
    }
}
