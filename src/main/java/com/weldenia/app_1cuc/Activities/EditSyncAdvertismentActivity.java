package com.weldenia.app_1cuc.Activities;

import android.os.Bundle;

/** The ad form for a queued ad, started with its ListSync row ("sync_id") and stored map ("hashmap"). */
public class EditSyncAdvertismentActivity extends AddAdvertismentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "edit_sync").putExtra("id", getIntent().getStringExtra("sync_id"));
        super.onCreate(savedInstanceState);
    }
}
