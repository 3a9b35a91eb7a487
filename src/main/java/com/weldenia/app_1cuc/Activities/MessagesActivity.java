/*
 * Lists one row per conversation from the local Messages table and sets the read flag in
 * preferences on open. The subquery keeps the highest message id of each conversation, so each row
 * is that conversation's latest message. Rows are ordered by that id, descending.
 */
package com.weldenia.app_1cuc.Activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.weldenia.app_1cuc.Adapters.MessagesAdapter;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.ArrayList;

/** The user's conversations, newest first, each with its last message; opening it marks messages read. */
public class MessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, R.string.messages));
        // Set before anything is read, so the flag is set even when the list is empty.
        getSharedPreferences("Preferences", MODE_PRIVATE).edit().putBoolean("isReadMessages", true).apply();

        ArrayList<String> names = new ArrayList<>(), dates = new ArrayList<>(), messages = new ArrayList<>(), conversations = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        SQLiteDatabase db = dataBaseHelper.openDataBase();
        // For example, ids 3 and 8 in conversation A and id 5 in conversation B give A (row 8)
        // first, then B (row 5).
        Cursor cursor = db.rawQuery("SELECT conversation, from_user_id, from_name, to_name, message, created FROM Messages"
                + " WHERE id IN (SELECT MAX(id) FROM Messages GROUP BY conversation) ORDER BY id DESC", null);
        while (cursor.moveToNext()) {
            conversations.add(cursor.getString(0));
            // When the current user sent the last message, the recipient's name is shown;
            // otherwise the sender's name is shown.
            names.add(cursor.getString(1).equals(AppData.user_id) ? cursor.getString(3) : cursor.getString(2));
            messages.add(cursor.getString(4));
            dates.add(cursor.getString(5));
        }
        cursor.close();
        dataBaseHelper.close();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.messages_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessagesAdapter(this, names, dates, messages, conversations));
    }
}
