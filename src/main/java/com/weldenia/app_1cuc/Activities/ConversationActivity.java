/*
 * Shows the locally stored messages of one conversation key and sends replies. load reads Messages
 * into parallel lists in id order, keeps the last row's ad id in adId and rebinds the list. The
 * send handler builds the request from the session fields, adId and the other participant.
 * Offline, the request is queued in ListSync without the app token. Online, it is posted, and on
 * success the SQL in the reply is run locally before load runs again.
 */
package com.weldenia.app_1cuc.Activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenia.app_1cuc.Adapters.CommentsAdapter;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One conversation, oldest message first, and a reply: sent online as AdActivity sends a message to a
 * seller, or queued in ListSync when offline.
 */
public class ConversationActivity extends AppCompatActivity {
    /**
     * conversation is a JSON array of two user ids. adId starts as "0" and is replaced by load.
     */
    String conversation, adId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        conversation = getIntent().getStringExtra("conversation");
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.reply)).setHint(AppData.getStringByLocale(this, AppData.lang, R.string.write_message));
        load();

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView reply = (TextView) findViewById(R.id.reply);
                final HashMap<String, String> data = new HashMap<>();
                data.put("from_user_id", AppData.user_id);
                data.put("passhash", AppData.passhash);
                data.put("token_app", AppData.token_app);
                data.put("ad_id", adId);
                data.put("message", reply.getText().toString());
                try {
                    JSONArray users = new JSONArray(conversation);
                    // The recipient is whichever id is not the current user; for example,
                    // ["7","12"] with user 7 gives 12. If the key does not parse, to_user_id is
                    // left out of the request.
                    data.put("to_user_id", users.getString(0).equals(AppData.user_id) ? users.getString(1) : users.getString(0));
                } catch (Exception ignored) {
                }
                if (!AppData.isNetworkConnected(ConversationActivity.this)) {
                    // The token is dropped before queuing, and the remaining fields are stored as
                    // JSON with type SYNC_MESSAGE and synced '0'.
                    data.remove("token_app");
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(ConversationActivity.this, "Data.sqlite");
                    dataBaseHelper.openDataBase().execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                            new Object[]{new JSONObject(data).toString(), "" + AppData.SYNC_MESSAGE, String.valueOf(System.currentTimeMillis())});
                    dataBaseHelper.close();
                    // The box is cleared, but the queued message does not appear in the list,
                    // because load is not called here.
                    reply.setText("");
                    Toast.makeText(ConversationActivity.this, AppData.getStringByLocale(ConversationActivity.this, AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                    return;
                }
                AsyncHttpPost post = new AsyncHttpPost(data, ConversationActivity.this);
                post.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject j = new JSONObject(result);
                            if (j.getJSONObject("data").getBoolean("success")) {
                                DataBaseHelper dataBaseHelper = new DataBaseHelper(ConversationActivity.this, "Data.sqlite");
                                // The statement in data.sql is run on the local database as given.
                                // The new message appears only through it, when load re-reads the
                                // table.
                                dataBaseHelper.openDataBase().execSQL(j.getJSONObject("data").getString("sql"));
                                dataBaseHelper.close();
                                reply.setText("");
                                load();
                            } else {
                                Toast.makeText(ConversationActivity.this, j.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any reply that is not JSON of the expected shape shows a plain
                            // "Error".
                            Toast.makeText(ConversationActivity.this, "Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                post.execute(AppData.HTTP_INTMAIL_CREATE);
            }
        });
    }

    void load() {
        ArrayList<String> ids = new ArrayList<>(), userIds = new ArrayList<>(), names = new ArrayList<>(), dates = new ArrayList<>(), messages = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
        Cursor cursor = dataBaseHelper.openDataBase().rawQuery(
                "SELECT id, from_user_id, from_name, created, message, ad_id FROM Messages WHERE conversation = ? ORDER BY id", new String[]{conversation});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            userIds.add(cursor.getString(1));
            names.add(cursor.getString(2));
            dates.add(cursor.getString(3));
            messages.add(cursor.getString(4));
            // Overwritten on each row, so adId ends as the ad_id of the highest-id message. With
            // no rows, it keeps its earlier value.
            adId = cursor.getString(5);
        }
        cursor.close();
        dataBaseHelper.close();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.messages_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on each load over freshly built lists.
        recyclerView.setAdapter(new CommentsAdapter(this, ids, userIds, names, dates, messages, adId));
    }
}
