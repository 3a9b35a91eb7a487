/*
 * Shows either the stored account balance or a card-activation form, chosen by the int extra
 * "type". Type 1 is also the default when the extra is absent. It reads one row from the local
 * database and returns before any click handler is set. Any other value posts the typed code with
 * the session fields from AppData, and writes the server's reply or an error text into the same
 * result view.
 */
package com.weldenia.app_1cuc.Activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The user's account: type 1 shows the balance from UserInfo; type 2 sends a card code to the server and
 * shows its answer.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final TextView result = (TextView) findViewById(R.id.result);

        if (getIntent().getIntExtra("type", 1) == 1) {
            getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, R.string.my_account));
            findViewById(R.id.card_block).setVisibility(View.GONE);
            DataBaseHelper dataBaseHelper = new DataBaseHelper(this, "Data.sqlite");
            SQLiteDatabase db = dataBaseHelper.openDataBase();
            Cursor cursor = db.rawQuery("SELECT balance FROM UserInfo WHERE id = 1", null);
            // Only the row with id 1 is read. If UserInfo has no such row, the result view keeps
            // its layout text. The stored value gets " CUC" appended, so 12.50 is shown as "12.50
            // CUC".
            if (cursor.moveToFirst()) result.setText(cursor.getString(0) + " CUC");
            cursor.close();
            dataBaseHelper.close();
            return;
        }

        getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, R.string.activate_card));
        findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", AppData.user_id);
                map.put("passhash", AppData.passhash);
                map.put("token_app", AppData.token_app);
                // The code is read when the button is pressed, not when the listener is set, so
                // the current field text is what gets sent.
                map.put("code", ((TextView) findViewById(R.id.code)).getText().toString());
                AsyncHttpPost post = new AsyncHttpPost(map, AccountActivity.this);
                post.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String answer) {
                        try {
                            JSONObject j = new JSONObject(answer);
                            // If data.success is true, the localized data_updated text is shown.
                            // If it is false, the first entry of the top-level errors array is
                            // shown.
                            result.setText(j.getJSONObject("data").getBoolean("success")
                                    ? AppData.getStringByLocale(AccountActivity.this, AppData.lang, R.string.data_updated)
                                    : j.getJSONArray("errors").getString(0));
                        } catch (Exception e) {
                            // An answer that is not JSON, or lacks data, success or errors, ends
                            // up here and shows the only_internet text.
                            result.setText(AppData.getStringByLocale(AccountActivity.this, AppData.lang, R.string.only_internet));
                        }
                    }
                });
                post.execute(AppData.HTTP_ACTIVATE_CARD);
            }
        });
    }
}
