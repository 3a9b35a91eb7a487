/*
 * Posts e-mail, password and the app token to the auth endpoint and handles the JSON reply in the
 * listener. If data.success is false, it shows the first server error and stays on the screen. If
 * it is true, it stores the session with type "native" and starts MainActivity. A reply that does
 * not parse shows the only_internet text.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs in with e-mail and password against the server. On success keeps the session in "Auth" and
 * goes back to MainActivity with isSync, so that the user's data is synced.
 */
public class AuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(AppData.getStringByLocale(this, AppData.lang, R.string.sign_in));

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", ((TextView) findViewById(R.id.email)).getText().toString());
                map.put("password", ((TextView) findViewById(R.id.password)).getText().toString());
                map.put("token_app", AppData.token_app);
                AsyncHttpPost post = new AsyncHttpPost(map, AuthActivity.this);
                post.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String result) {
                        TextView error = (TextView) findViewById(R.id.error);
                        try {
                            JSONObject answer = new JSONObject(result);
                            JSONObject data = answer.getJSONObject("data");
                            // Only the first entry of the top-level errors array is shown.
                            if (!data.getBoolean("success")) {
                                error.setText(answer.getJSONArray("errors").getString(0));
                                return;
                            }
                            // Every getString is evaluated before commit, so a missing field
                            // throws and nothing is stored. commit writes synchronously, before
                            // MainActivity is started.
                            getSharedPreferences("Auth", MODE_PRIVATE).edit()
                                    .putString("token", data.getString("token"))
                                    .putString("type", "native")
                                    .putString("user_id", data.getString("user_id"))
                                    .putString("passhash", data.getString("passhash"))
                                    .commit();
                            startActivity(new Intent(AuthActivity.this, MainActivity.class).putExtra("isSync", true));
                            // finish removes the sign-in screen from the back stack.
                            finish();
                        } catch (Exception e) {
                            // Reached for a non-JSON reply or a missing data, success, token,
                            // user_id or passhash.
                            error.setText(AppData.getStringByLocale(AuthActivity.this, AppData.lang, R.string.only_internet));
                        }
                    }
                });
                post.execute(AppData.HTTP_AUTH);
            }
        });
    }
}
