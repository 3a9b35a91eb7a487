/*
 * Shows one advertisement stored in the local SQLite database and lets the user comment on it,
 * message its author, call the listed phone, or edit or delete it. onCreate reads the ad id from
 * the launching intent and fills the whole screen from several queries on the Ads table and its
 * related tables. Those queries feed an image pager, a collapsible comments list and a list of
 * category-specific properties. Comment, message and delete actions post to the server through
 * AsyncHttpPost when the network is up. Without a network they store the request in the ListSync
 * table with synced '0' so it can be sent later.
 */
package com.weldenia.app_1cuc.Activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.expandablelayout.library.ExpandableLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Adapters.CommentsAdapter;
import com.weldenia.app_1cuc.Adapters.DynRowAdapter;
import com.weldenia.app_1cuc.Adapters.SamplePagerAdapter;
import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the ad id, title and owner id in fields so the click listeners, the dialogs and the
 * options menu built later can all reach what onCreate loaded.
 */
public class AdActivity extends AppCompatActivity {

    /**
     * Intent extra key; onCreate reads the same literal key directly and uses it as the collapsing
     * toolbar title.
     */
    public static final String EXTRA_NAME = "cheese_name";

    /**
     * True while the comment button sits moved off screen by the scroll listener; isHide2 does the
     * same for the message button.
     */
    boolean isHide = false;
    boolean isHide2 = false;
    /**
     * Set while a hide or show animation is running, so repeated scroll events do not start a
     * second translation of the same button before the first one ends.
     */
    boolean startHide, startHide2, startShow, startShow2;

    /**
     * The ad id from the intent, plus the id and name extras handed back to ListAdsActivity when a
     * delete is queued offline.
     */
    String id, int_id, int_name;
    /**
     * Title of the ad; the collapsed toolbar shows it, and offline sync entries send it along with
     * their data.
     */
    String title;
    /**
     * Author id of the ad, held as a string so it can be compared with AppData.user_id to find out
     * whether the viewer owns the ad.
     */
    String user_id;
    Menu menu;

    /**
     * Decodes the drawable resource, copies it into a bitmap one pixel narrower and one pixel
     * shorter, and returns it wrapped with a MULTIPLY colour filter of the given colour resource,
     * which tints the image's own pixels.
     */
    public static Drawable changeDrawableColor(int drawableRes, int colorRes, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint p = new Paint();
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        Drawable drawable = new BitmapDrawable(context.getResources(), resultBitmap);
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The platform callback comes first, before the result is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is checked: when the call permission was just granted, clicking the
        // phone view again retries the call without the user tapping twice.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].equals("android.permission.CALL_PHONE")) {
            findViewById(R.id.phone).performClick();
        }
    }

    /**
     * Reapplies the button labels in the language held in AppData.lang, so the text follows the
     * in-app language instead of the system locale.
     */
    public void updateUI() {
        ((FancyButton) findViewById(R.id.add_cmt)).setText(AppData.getStringByLocale(this, AppData.lang, R.string.add_comment));
        ((FancyButton) findViewById(R.id.add_msg)).setText(AppData.getStringByLocale(this, AppData.lang, R.string.add_message));
    }

    @Override
    protected void onResume() {
        // The language is refreshed both before and after the credentials load, around the super
        // call.
        AppData.updateLanguage(this);

        // Copies the saved credentials from the private "Auth" preferences into AppData on every
        // resume. The value "0" stands in for either one when it is missing, so later requests
        // always have a value to send.
        SharedPreferences mPreferences = getSharedPreferences("Auth", Activity.MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");

        AppData.updateLanguage(this);

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns a stored timestamp into display text. The value is parsed with the fixed pattern below
     * and formatted again with a pattern taken from the localised time_type string, in the locale
     * of AppData.lang.
     */
    public String getDate(String s) {
        // Single-letter H, m and s accept both one-digit and two-digit hours, minutes and seconds
        // when parsing.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        String dateString = "";

        try {
            Date d = f.parse(s);
            long milliseconds = d.getTime();
            // The output pattern comes from the string resource, so each language can order the
            // date parts its own way.
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.time_type), new Locale(AppData.lang));
            dateString = dateFormat.format(milliseconds);
        } catch (Exception e) {
        }

        // An empty string comes back if parsing or formatting throws, and the date field is then
        // blank.
        return dateString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_ad);

        Intent intent = getIntent();
        // int_id and int_name are only needed to return to the ad list after an offline delete.
        int_id = getIntent().getStringExtra("id");
        int_name = getIntent().getStringExtra("name");
        String cheeseName = intent.getStringExtra("cheese_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppData.updateLanguage(this);
        updateUI();

        // Only used to check for a stored token. Without one the comment and message buttons are
        // hidden.
        SharedPreferences mPreferences = getSharedPreferences("Auth", Activity.MODE_PRIVATE);

        ((FloatingActionMenu) findViewById(R.id.menu)).setMenuButtonColorPressed(getResources().getColor(R.color.b));
        ((FloatingActionMenu) findViewById(R.id.menu)).setMenuButtonColorNormal(getResources().getColor(R.color.colorPrimaryDark));
        ((FloatingActionMenu) findViewById(R.id.menu)).setMenuButtonColorRipple(Color.parseColor("#99FFFFFF"));
        ((FloatingActionButton) findViewById(R.id.fabb)).setColorNormal(getResources().getColor(R.color.colorPrimaryDark));
        ((FloatingActionButton) findViewById(R.id.fabb)).setColorPressed(getResources().getColor(R.color.b));
        ((FloatingActionButton) findViewById(R.id.fabb)).setColorRipple(Color.parseColor("#99FFFFFF"));
        ((FloatingActionButton) findViewById(R.id.fabb2)).setColorNormal(getResources().getColor(R.color.colorPrimaryDark));
        ((FloatingActionButton) findViewById(R.id.fabb2)).setColorPressed(getResources().getColor(R.color.b));
        ((FloatingActionButton) findViewById(R.id.fabb2)).setColorRipple(Color.parseColor("#99FFFFFF"));

        final FancyButton fb = (FancyButton) findViewById(R.id.add_cmt);
        final FancyButton fb2 = (FancyButton) findViewById(R.id.add_msg);

        // No "token" key in the Auth preferences means nobody is signed in, so both action buttons
        // are removed from the layout.
        if (!mPreferences.contains("token")) {
            fb.setVisibility(View.GONE);
            fb2.setVisibility(View.GONE);
        }

        // Opens a dialog with a single text field; on confirm, sends the comment for this ad to
        // the server.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog mDialog = new MaterialDialog.Builder(AdActivity.this)
                        .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add_comment))
                        .customView(R.layout.add_comment, true)
                        .positiveText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add))
                        .negativeText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                // Found through the dialog's custom view, because the field lives
                                // in the add_comment layout and not in the activity.
                                final TextView comment = (TextView) dialog.getCustomView().findViewById(R.id.comment);
                                // Only comments from 10 to 100 characters long, inclusive, are
                                // sent. Any other length makes no request and does not change the
                                // field.
                                if (comment.getText().length() >= 10 && comment.getText().length() <= 100) {
                                    // Request body: the saved credentials, the app token, the ad
                                    // id and the comment text.
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data.put("id", AppData.user_id);
                                    data.put("passhash", AppData.passhash);
                                    data.put("token_app", AppData.token_app);
                                    data.put("ad_id", id);
                                    data.put("message", comment.getText() + "");

                                    AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, AdActivity.this);
                                    asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                                        @Override
                                        public void onResult(String result) {
                                            // The connection check runs only after the request
                                            // returns. A failed request with no network therefore
                                            // queues the comment offline instead of reading the
                                            // reply.
                                            if (AppData.isNetworkConnected(AdActivity.this)) {
                                                try {
                                                    Log.d("RESULT+", "Result: " + result);
                                                    JSONObject j = new JSONObject(result);
                                                    // A reply is expected in the form
                                                    // {"data":{"success":bool,...},"errors":[...]}. A
                                                    // missing key throws and falls into the catch below,
                                                    // which shows the exception text.
                                                    JSONObject data = j.getJSONObject("data");
                                                    boolean success = data.getBoolean("success");
                                                    if (success) {
                                                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.success_comment), Toast.LENGTH_LONG).show();
                                                        dialog.hide();

                                                        // Opens the database file at
                                                        // /1cuc/databases/Data.sqlite under external storage
                                                        // directly, apart from the DataBaseHelper opened
                                                        // just below.
                                                        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases" + "/Data.sqlite", null, Context.MODE_PRIVATE);
                                                        Cursor c = db.rawQuery("SELECT comments FROM Ads WHERE id=?", new String[]{id});
                                                        c.moveToFirst();
                                                        c.getString(0);
                                                        c.close();

                                                        DataBaseHelper dHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                                                        dHelper.openDataBase();

                                                        // Runs the SQL statement the server sends back in
                                                        // data.sql, so the local Ads row reflects the new
                                                        // comment without a full sync.
                                                        db.execSQL(data.getString("sql"));
                                                        db.close();
                                                        dHelper.close();

                                                        comment.setText("");
                                                        // Recreating the activity runs onCreate again, which
                                                        // reloads the comment count and list from the
                                                        // updated row.
                                                        recreate();
                                                    } else {
                                                        // Shows the first server error if there is one; an
                                                        // empty errors array gives a plain "Error" toast.
                                                        JSONArray errors = j.getJSONArray("errors");
                                                        if (errors.length() != 0)
                                                            Toast.makeText(getApplicationContext(), errors.getString(0) + "", Toast.LENGTH_LONG).show();
                                                        else
                                                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();

                                                        comment.setText("");
                                                        dialog.hide();
                                                    }
                                                } catch (Exception e) {
                                                    Log.d("ERROR!", e.toString());
                                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                                    comment.setText("");
                                                    dialog.hide();
                                                }
                                            } else {
                                                // Offline branch: shows the sync-failure toast and
                                                // queues the request in ListSync instead.
                                                try {
                                                    Toast.makeText(AdActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                                    // The stored entry leaves out the app token and
                                                    // gains the ad title. The whole map is saved as a
                                                    // JSON string, typed as SYNC_COMMENT_CREATE and
                                                    // marked with the current time in milliseconds.
                                                    data.remove("token_app");
                                                    data.put("title", title);
                                                    JSONObject j = new JSONObject(data);

                                                    DataBaseHelper dataBaseHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                                                    SQLiteDatabase db = dataBaseHelper.openDataBase();
                                                    db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                                            new Object[]{j.toString(), "" + AppData.SYNC_COMMENT_CREATE, String.valueOf(System.currentTimeMillis())});
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });
                                    // Starts the asynchronous post; the listener above runs with
                                    // the response text.
                                    asyncHttpPost.execute(AppData.HTTP_AD_COMMENT_CREATE);
                                }
                            }
                        })
                        .build();


                // Hint and floating label are set on every open so they match the current
                // language.
                View view = mDialog.getCustomView();
                ((MaterialEditText) view.findViewById(R.id.comment)).setHint(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add_comment));
                ((MaterialEditText) view.findViewById(R.id.comment)).setFloatingLabelText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.comment));

                mDialog.show();
            }
        });

        // Opens a message dialog for the ad's author, filled in beforehand with the viewer's own
        // email and first phone number.
        fb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog mDialog = new MaterialDialog.Builder(AdActivity.this)
                        .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.write_message))
                        .customView(R.layout.add_message, true)
                        .positiveText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add))
                        .negativeText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                // The message text field has the id time_stamp in the add_message
                                // layout, and the contact fields are email_stamp and phone_stamp.
                                final TextView comment = (TextView) dialog.getCustomView().findViewById(R.id.time_stamp);
                                final TextView email = (TextView) dialog.getCustomView().findViewById(R.id.email_stamp);
                                final TextView phone = (TextView) dialog.getCustomView().findViewById(R.id.phone_stamp);


                                // Only the message field must be 10 to 100 characters. The contact
                                // lines added below do not count toward that limit.
                                if (comment.getText().length() >= 10 && comment.getText().length() <= 100) {
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data.put("from_user_id", AppData.user_id);
                                    data.put("passhash", AppData.passhash);
                                    data.put("token_app", AppData.token_app);
                                    data.put("ad_id", id);
                                    // The contact lines go before the text, and only when filled
                                    // in. For example, email a@b and an empty phone give "E-mail:
                                    // a@b\n" followed by the message.
                                    String cmt = "";
                                    if (!email.getText().toString().isEmpty()) {
                                        cmt += "E-mail: " + email.getText() + "\n";
                                    }
                                    if (!phone.getText().toString().isEmpty()) {
                                        cmt += "Phone: " + phone.getText() + "\n";
                                    }

                                    cmt += comment.getText();

                                    data.put("message", cmt);

                                    // Unlike the comment flow, this checks the network before
                                    // sending, so offline messages are queued without any request
                                    // being tried.
                                    if (AppData.isNetworkConnected(AdActivity.this)) {
                                        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, AdActivity.this);
                                        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                                            @Override
                                            public void onResult(String result) {
                                                if (AppData.isNetworkConnected(AdActivity.this)) {
                                                    try {
                                                        Log.d("RESULT+", "Result: " + result);
                                                        JSONObject j = new JSONObject(result);
                                                        JSONObject data = j.getJSONObject("data");
                                                        boolean success = data.getBoolean("success");
                                                        if (success) {
                                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.success_message), Toast.LENGTH_LONG).show();

                                                            DataBaseHelper dataBaseHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                                                            SQLiteDatabase db = dataBaseHelper.openDataBase();
                                                            // Applies the server's data.sql to the local
                                                            // database, the same as after a posted comment.
                                                            db.execSQL(data.getString("sql"));

                                                            comment.setText("");
                                                            dialog.hide();
                                                        } else {
                                                            JSONArray errors = j.getJSONArray("errors");
                                                            if (errors.length() != 0)
                                                                Toast.makeText(getApplicationContext(), errors.getString(0) + "", Toast.LENGTH_LONG).show();
                                                            else
                                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();

                                                            comment.setText("");
                                                            dialog.hide();
                                                        }
                                                        // Runs after both success and server refusal, but
                                                        // not when parsing throws, because the catch skips
                                                        // it.
                                                        recreate();
                                                    } catch (Exception e) {
                                                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                                        comment.setText("");
                                                        dialog.hide();
                                                    }

                                                    Log.d("RESULT", result);
                                                }
                                            }
                                        });
                                        asyncHttpPost.execute(AppData.HTTP_INTMAIL_CREATE);
                                    } else {
                                        // Queues the message as a SYNC_MESSAGE entry, built the
                                        // same way as an offline comment: no app token, plus the
                                        // ad title.
                                        try {
                                            Toast.makeText(AdActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                            data.remove("token_app");
                                            data.put("title", title);
                                            JSONObject j = new JSONObject(data);

                                            DataBaseHelper dataBaseHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                                            SQLiteDatabase db = dataBaseHelper.openDataBase();
                                            db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                                    new Object[]{j.toString(), "" + AppData.SYNC_MESSAGE, String.valueOf(System.currentTimeMillis())});
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        })
                        .build();


                View view = mDialog.getCustomView();
                ((MaterialEditText) view.findViewById(R.id.time_stamp)).setHint(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.add_message));
                ((MaterialEditText) view.findViewById(R.id.time_stamp)).setFloatingLabelText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.message));

                // The local database is read here to fill the dialog's contact fields before it is
                // shown.
                DataBaseHelper dataBaseHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                SQLiteDatabase local_db = dataBaseHelper.openDataBase();

                TextView email = ((TextView) view.findViewById(R.id.email_stamp));
                TextView phone = ((TextView) view.findViewById(R.id.phone_stamp));

                // Expects a UserInfo row with id 1. moveToFirst is not checked, so a missing row
                // makes the getString calls below throw.
                Cursor user = local_db.rawQuery("SELECT * FROM UserInfo WHERE id = 1", null);
                user.moveToFirst();

                email.setText(user.getString(user.getColumnIndex("email")));
                try {
                    // phones holds a JSON array; only the "v" value of its first object is used. A
                    // parse error or an empty array leaves the phone field empty.
                    JSONArray json = new JSONArray(user.getString(user.getColumnIndex("phones")));

                    if (json.length() != 0) {
                        phone.setText(json.getJSONObject(0).getString("v"));
                    }
                } catch (Exception ignored) {

                }
                email.setText(user.getString(user.getColumnIndex("email")));
                user.close();
                local_db.close();

                mDialog.show();
            }
        });

        // Slides both action buttons off screen while the content scrolls down and back when it
        // scrolls up.
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A positive dy means the content moved down the page, that is, the user is
                // scrolling toward the end.
                final int dy = scrollY - oldScrollY;
                final FancyButton fb = (FancyButton) findViewById(R.id.add_cmt);
                final FancyButton fb2 = (FancyButton) findViewById(R.id.add_msg);

                // A dy of zero counts as scrolling up, so it starts the show animation when the
                // buttons are hidden.
                if (dy > 0) {
                    // The hide starts only when the button is visible and no hide is already
                    // running. Its state flips to hidden only when the animation ends.
                    if (isHide == false && !startHide) {
                        startHide = true;
                        // Moves the button 800 pixels down from where it is now over 500 ms. The
                        // show branch moves it back by the same 800, so the offsets cancel.
                        fb.animate().translationYBy(800).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isHide = true;
                                startHide = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                    // Same hide logic for the message button, tracked by its own flags so the two
                    // buttons never block each other.
                    if (isHide2 == false && !startHide2) {
                        startHide2 = true;
                        fb2.animate().translationYBy(800).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isHide2 = true;
                                startHide2 = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                } else {
                    // The show runs only from the hidden state and only once at a time, reversing
                    // the 800-pixel translation.
                    if (isHide == true && !startShow) {
                        startShow = true;
                        fb.animate().translationYBy(-800).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isHide = false;
                                startShow = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                    // Show logic for the message button, matching the comment button's.
                    if (isHide2 == true && !startShow2) {
                        startShow2 = true;
                        fb2.animate().translationYBy(-800).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isHide2 = false;
                                startShow2 = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
                    }
                }
            }
        });

        Color.parseColor("#AE6118");

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setTitle(cheeseName);
        // Same value as int_id; this field is the ad key for every query and request below.
        id = getIntent().getStringExtra("id");

        final Toolbar tool = (Toolbar) findViewById(R.id.toolbar);
        final CollapsingToolbarLayout cc = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);

        // The collapsing toolbar draws no title. The offset listener below puts the ad title in
        // the plain toolbar only when fully collapsed.
        cc.setTitleEnabled(false);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases" + "/Data.sqlite", null, Context.MODE_PRIVATE);
        // Loads the main ad row. Several reads below use the column position in this list: 0
        // descr, 1 title, 2 price, 3 comments_count, 4 comments, 5 author, 6 phones, 7 created, 8
        // user_id, 9 price_curr, 10 price_ex.
        Cursor cursor = db.rawQuery("SELECT descr, title, price, comments_count, comments, author, phones, created, user_id, price_curr, price_ex, city_id, cat_id, addr_addr, shop_id, cat_type FROM Ads WHERE id=?", new String[]{id});
        cursor.moveToFirst();

        // These reads assume the ad exists, because moveToFirst is not checked and a missing row
        // makes them throw.
        int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
        int _cat_id = cursor.getInt(cursor.getColumnIndex("cat_id"));
        int shop_id = cursor.getInt(cursor.getColumnIndex("shop_id"));
        int cat_type = cursor.getInt(cursor.getColumnIndex("cat_type"));

        // cat_type 0 shows the sell label and 1 shows the buy label. Any other value leaves the
        // layout text as it is.
        if (cat_type == 0)
            ((TextView) findViewById(R.id.buy_type)).setText(AppData.getStringByLocale(this, AppData.lang, R.string.sell));
        if (cat_type == 1)
            ((TextView) findViewById(R.id.buy_type)).setText(AppData.getStringByLocale(this, AppData.lang, R.string.buy));

        // phones is a JSON array of objects; the first object's "v" becomes the underlined,
        // clickable number.
        try {
            JSONArray json = new JSONArray(cursor.getString(6));

            // An empty array hides the phone view. getJSONObject(0) then throws into the empty
            // catch, so no click listener is set.
            if (json.length() == 0) {
                findViewById(R.id.phone).setVisibility(View.GONE);
            }

            JSONObject nil = json.getJSONObject(0);

            ((TextView) findViewById(R.id.phone)).setText(Html.fromHtml("<u>" + nil.getString("v") + "</u>"));
            // The number is read back from the view, so the underline markup is already removed
            // and only the text goes into the tel: URI.
            final String number = ((TextView) findViewById(R.id.phone)).getText() + "";
            findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once, without opening the dialer, which is why the
                    // CALL_PHONE permission is requested first.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    // When permission is missing, the request goes out with code 1 and the call is
                    // still tried. A refused start is swallowed, and onRequestPermissionsResult
                    // clicks the view again once the user grants it.
                    if (!MainActivity.hasPermissions(AdActivity.this, android.Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(AdActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                    }
                    try {
                        startActivity(callIntent);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

        // The column name is built from AppData.lang, so each language needs a matching title_
        // column in Regions and Categories.
        Cursor cities = db.rawQuery("SELECT title_" + AppData.lang + " FROM Regions WHERE id=" + city_id, null);
        cities.moveToFirst();

        Cursor cats = db.rawQuery("SELECT title_" + AppData.lang + " FROM Categories WHERE id=" + _cat_id, null);
        cats.moveToFirst();

        ((TextView) findViewById(R.id.cat_name)).setText(Html.fromHtml("<b>" + cats.getString(0) + "</b>"));
        cats.close();

        // Column 8 is the author id, stored as a string for the ownership checks here and in
        // onCreateOptionsMenu.
        user_id = "" + cursor.getInt(8);

        // The owner cannot message themselves, so the message button is hidden on their own ads.
        if (user_id.equals(AppData.user_id)) {
            findViewById(R.id.add_msg).setVisibility(View.GONE);
        }

        // A non-zero shop_id shows the shop's name with a store icon and puts its address before
        // the city. Without a shop, the author's name with a person icon and the city alone are
        // shown.
        if (shop_id != 0) {
            Cursor c = db.rawQuery("SELECT title, addr_addr FROM Shops WHERE id = " + shop_id, null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                ((TextView) findViewById(R.id.name_user)).setText(Html.fromHtml("<b>" + c.getString(0) + "</b>"));
                ((TextView) findViewById(R.id.name_user)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.store24, 0, 0, 0);
                // An empty shop address adds no leading comma. For example, address "Main 1" and
                // city "X" give "Main 1, X".
                String s = c.getString(1).isEmpty() ? "" : c.getString(1) + ", ";
                ((TextView) findViewById(R.id.location)).setText(s + cities.getString(0));
            } else {
                // A shop id with no matching Shops row hides the name and shows only the city.
                findViewById(R.id.name_user).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.location)).setText(cities.getString(0));
            }
        } else {
            ((TextView) findViewById(R.id.location)).setText(cities.getString(0));
            ((TextView) findViewById(R.id.name_user)).setText(Html.fromHtml("<b>" + cursor.getString(5) + "</b>"));
            ((TextView) findViewById(R.id.name_user)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.pers, 0, 0, 0);
        }
        // The cities cursor stays open until here because every branch above reads the city name
        // from it.
        cities.close();

        ((TextView) findViewById(R.id.date_ad)).setText(getDate(cursor.getString(7)));
        ((TextView) findViewById(R.id.descr)).setText(Html.fromHtml(cursor.getString(0)));
        ((TextView) findViewById(R.id.title)).setText(cursor.getString(1));

        // comments_count is compared as text: "0" shows the no-comments label, any other value
        // shows the count followed by the comments label.
        if (cursor.getString(3).equals("0")) {
            ((TextView) findViewById(R.id.cnt_comments)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.no_comments));
        } else {
            ((TextView) findViewById(R.id.cnt_comments)).setText(cursor.getString(3) + " " + AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.comments));

        }

        // Kept for the collapsed toolbar and the sync entries, which run after onCreate has
        // returned.
        title = cursor.getString(1);

        int price_curr = cursor.getInt(9);
        int price_ex = cursor.getInt(10);

        // price_ex decides the label. With price_ex 0, price_curr 0 shows free, 3 appends CUC and
        // 5 appends CUP. price_ex 1 always appends CUC, 4 shows free and 2 shows the exchange
        // label. Any other pair leaves the field as the layout set it.
        if (price_ex == 0) {
            if (price_curr == 0) {
                ((TextView) findViewById(R.id.price)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.free));
            }
            if (price_curr == 3) {
                ((TextView) findViewById(R.id.price)).setText(cursor.getString(2) + " CUC");
            }
            if (price_curr == 5) {
                ((TextView) findViewById(R.id.price)).setText(cursor.getString(2) + " CUP");
            }
        }
        if (price_ex == 1) {
            ((TextView) findViewById(R.id.price)).setText(cursor.getString(2) + " CUC");
        }
        if (price_ex == 4) {
            ((TextView) findViewById(R.id.price)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.free));
        }
        if (price_ex == 2) {
            ((TextView) findViewById(R.id.price)).setText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.exchange));
        }

        // Parallel lists: position i in each one describes the same comment, in the order the
        // comments JSON array stores them.
        ArrayList<String> name = new ArrayList<String>();
        ArrayList<String> date = new ArrayList<String>();
        ArrayList<String> messages = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> user_ids = new ArrayList<String>();

        final ExpandableLayout expandableLayout;
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandableLayout);
        try {
            // Column 4 holds every comment as a JSON array of objects with id, name, created,
            // message and user_id. A parse failure is only logged, and the header count is then
            // not set.
            JSONArray jsonArray = new JSONArray(cursor.getString(4));
            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                ids.add(jsonArray.getJSONObject(i).getString("id"));
                name.add(jsonArray.getJSONObject(i).getString("name"));
                date.add(jsonArray.getJSONObject(i).getString("created"));
                messages.add(jsonArray.getJSONObject(i).getString("message"));
                user_ids.add(jsonArray.getJSONObject(i).getString("user_id"));
            }
            ((TextView) expandableLayout.getHeaderLayout().findViewById(R.id.count_comments)).setText(jsonArray.length() + " " + AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.comments));
            Log.d("Succeeded", jsonArray.toString());
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        // Shows the ad title in the toolbar only while the app bar is fully collapsed and clears
        // it as soon as it opens.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isVisible = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback, and cached, since it
                // is unknown until layout.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully expanded down to minus the scroll range
                // when fully collapsed. For example, a range of 300 collapses fully at an offset
                // of -300.
                if (scrollRange + verticalOffset == 0) {
                    tool.setTitle(title);
                    isVisible = true;
                } else if (isVisible) {
                    // isVisible makes the title clear once per expansion instead of on every
                    // offset change.
                    tool.setTitle("");
                    isVisible = false;
                }
            }
        });

        // imgs holds a JSON array of image references. Each one is turned into a file path and
        // decoded into its own pager page.
        Cursor c1 = db.rawQuery("SELECT imgs FROM Ads WHERE id=?", new String[]{id});
        c1.moveToFirst();
        try {
            JSONArray j = new JSONArray(c1.getString(0));
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            ArrayList<View> views = new ArrayList<View>();
            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

            for (int i = 0; i <= j.length() - 1; i++) {
                views.add(getLayoutInflater().inflate(R.layout.image_fragment, null));
                // decodeFile gives null for a file that is missing or unreadable, so that page's
                // ImageView shows nothing.
                Bitmap bp = BitmapFactory.decodeFile(AppData.convertToFilePath(j.getString(i)));
                bitmaps.add(bp);
                ((ImageView) views.get(i).findViewById(R.id.imagePage)).setImageBitmap(bp);
            }
            // With no images, one page shows the default logo. The dots are hidden for zero or one
            // page, since there is nothing to swipe between.
            if (j.length() == 0) {
                views.add(getLayoutInflater().inflate(R.layout.image_fragment, null));
                ((ImageView) views.get(0).findViewById(R.id.imagePage)).setImageDrawable(getResources().getDrawable(R.drawable.default_logo));
                indicator.setVisibility(View.INVISIBLE);
            }
            if (j.length() == 1) {
                indicator.setVisibility(View.INVISIBLE);
            }

            // Any exception in this block, such as a bad imgs value, is ignored, and the pager is
            // then left without an adapter.
            final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
            viewpager.setAdapter(new SamplePagerAdapter(views));
            viewpager.setCurrentItem(0);
            indicator.setViewPager(viewpager);
        } catch (Exception ignored) {
        }

        // The adapter gets the parallel comment lists plus the ad id.
        CommentsAdapter adapter = new CommentsAdapter(this, ids, user_ids, name, date, messages, id);

        final RecyclerView recyclerView = (RecyclerView) expandableLayout.getContentLayout().findViewById(R.id.comments_recycler);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        // AppData.isAddDivider3 is a static flag shared across instances of this screen. Both
        // branches end with the shared divider added once to this new RecyclerView, and the flag
        // flips on every creation.
        if (!AppData.isAddDivider3) {
            recyclerView.addItemDecoration(AppData.dividerItemDecoration);
            AppData.isAddDivider3 = true;
        } else {
            recyclerView.removeItemDecoration(AppData.dividerItemDecoration);
            AppData.isAddDivider3 = false;
            recyclerView.addItemDecoration(AppData.dividerItemDecoration);
        }

        // Layout manager and adapter are set after the divider, and the list lives in the
        // expandable layout's content area.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Tapping the comments header opens or closes the list, but only when there is at least
        // one comment.
        RelativeLayout commentsLayout = (RelativeLayout) expandableLayout.getHeaderLayout().findViewById(R.id.commentsLayout);
        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    if (expandableLayout.isOpened()) {
                        expandableLayout.hide();
                    } else {
                        expandableLayout.show();
                    }
                }
            }
        });

        // Loads the ad's twenty generic value slots f1 to f20, the four category ids used to find
        // its property definitions, and its own cat_id.
        Cursor fs = db.rawQuery("SELECT f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20, cat_id1, cat_id2, cat_id3, cat_id4, cat_id FROM Ads WHERE id=?", new String[]{id});
        fs.moveToFirst();

        // Filled with empty strings so every one of the 20 slots exists, and index data_field - 1
        // is then always valid for data_field 1 to 20.
        ArrayList<String> dynProps = new ArrayList<String>();
        for (int i = 1; i <= 20; i++) {
            dynProps.add("");
        }
        for (int i = 1; i <= 20; i++) {
            // Slot i - 1 gets column fi, so f1 is at index 0 and f20 is at index 19.
            if (!fs.getString(i - 1).isEmpty()) dynProps.set(i - 1, fs.getString(i - 1));
            Log.d("FSS", "f" + i + ": " + fs.getString(i - 1));
        }
        // Columns 20 to 23 are cat_id1 to cat_id4 and column 24 is cat_id, following the select
        // list.
        int cat_id1 = fs.getInt(20);
        int cat_id2 = fs.getInt(21);
        int cat_id3 = fs.getInt(22);
        int cat_id4 = fs.getInt(23);
        int cat_id = fs.getInt(24);

        ArrayList<DynProp> dyns = new ArrayList<DynProp>();

        // SQL gives AND priority over OR, so each line pairs one category id with a non-empty
        // title in the current language. Definitions from any of the four categories are returned
        // together.
        Cursor dynPropsCursor = db.rawQuery("SELECT id, title_" + AppData.lang + ", type, data_field FROM DynProps" +
                " WHERE cat_id=" + cat_id1 + " AND title_" + AppData.lang + " <> ''" +
                " OR cat_id=" + cat_id2 + " AND title_" + AppData.lang + " <> ''" +
                " OR cat_id=" + cat_id3 + " AND title_" + AppData.lang + " <> ''" +
                " OR cat_id=" + cat_id4 + " AND title_" + AppData.lang + " <> ''", null);
        dynPropsCursor.moveToFirst();

        // Walks the definitions by position, moving the cursor once at the end of each pass
        // whether or not a property was added.
        for (int i = 0; i <= dynPropsCursor.getCount() - 1; i++) {
            // data_field names which f column holds this property's value. It must be 1 to 20, or
            // the list lookup below throws.
            int data_field = dynPropsCursor.getInt(3);

            // An empty or "0" value means the property is unset, and it is not listed.
            if (!dynProps.get(data_field - 1).isEmpty() && !dynProps.get(data_field - 1).equals("0")) {
                Log.d("FSS", dynPropsCursor.getString(1) + ": " + dynProps.get(data_field - 1));
                DynProp d1 = new DynProp(dynPropsCursor.getString(1));
                d1.setId(dynPropsCursor.getInt(0));
                d1.setCat_id(cat_id);
                int type = dynPropsCursor.getInt(2);
                d1.setData_field(data_field);

                // Types 10 and 11 show the raw stored value as a from_to row. Type 1 shows it as
                // plain text.
                if (type == 10 || type == 11) {
                    d1.setDescription(dynProps.get(data_field - 1));
                    d1.setType(DynProp.from_to);
                    dyns.add(d1);
                }

                if (type == 1) {
                    d1.setType(DynProp.text);
                    d1.setDescription(dynProps.get(data_field - 1));
                    dyns.add(d1);
                }

                // Type 5 is listed only when the stored value is "1", with the localised yes as
                // its text. Any other non-zero value is dropped.
                if (type == 5) {
                    d1.setType(DynProp.checkbox);

                    if (dynProps.get(data_field - 1).equals("1")) {
                        d1.setDescription(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.yes));
                        dyns.add(d1);
                    }
                }

                // Type 9 stores several choices as a bitmask, and each set bit matches one
                // DynPropsMulti row with that power of two as its value.
                if (type == 9) {
                    d1.setType(DynProp.checkbox_multi);

                    // parseInt throws on text that is not a number, and that exception leaves
                    // onCreate, because this loop has no catch.
                    int value = Integer.parseInt(dynProps.get(data_field - 1));

                    if (value != 0) {
                        // The bits are read from the highest down. For 13, "1101" gives k=1 → 8,
                        // k=2 → 4, k=3 skipped, k=4 → 1, so values is [8, 4, 1].
                        String s = Integer.toBinaryString(value);

                        ArrayList<Integer> values = new ArrayList<Integer>();

                        for (int k = 1; k <= s.length(); k++) {
                            if (s.charAt(k - 1) == '1') {
                                Log.d("FSS", "" + ((int) Math.pow(2, s.length() - k)));
                                values.add((int) Math.pow(2, s.length() - k));
                            }
                        }

                        // Builds one "value = v AND dynprop_id = id" clause per set bit, joined
                        // with OR. Since value is non-zero, at least one bit is set and the WHERE
                        // clause is never left empty.
                        String sql = "SELECT name_" + AppData.lang + " FROM DynPropsMulti WHERE";
                        if (values.size() != 0) {
                            sql += " value = " + String.valueOf(values.get(0)) + " AND dynprop_id=" + dynPropsCursor.getInt(0);
                            for (int k = 1; k <= values.size() - 1; k++) {
                                sql += " OR value = " + String.valueOf(values.get(k)) + " AND dynprop_id=" + dynPropsCursor.getInt(0);
                            }
                        }
                        Log.d("FSS SQL", sql + "");
                        Cursor c = db.rawQuery(sql, null);

                        c.moveToFirst();

                        String txt = "";

                        // The matched names are joined with ", " in the order the query returns
                        // them. With no match, the property is not listed.
                        if (c.getCount() != 0) {
                            txt += c.getString(0);
                            c.moveToNext();
                            for (int z = 1; z <= c.getCount() - 1; z++) {
                                txt += ", " + c.getString(0);
                                c.moveToNext();
                            }
                            d1.setDescription(txt);
                            dyns.add(d1);
                        }
                        c.close();
                    }
                }

                // Types 6 and 8 hold a single choice. Its name is looked up in DynPropsMulti by
                // exact value and shown as a radio row, and it is skipped when no row matches.
                if (type == 6 || type == 8) {
                    if (!dynProps.get(data_field - 1).equals("0")) {
                        Cursor c = db.rawQuery("SELECT name_" + AppData.lang + " FROM DynPropsMulti WHERE dynprop_id=" + dynPropsCursor.getInt(0) + " AND value = " + dynProps.get(data_field - 1), null);
                        Log.d("FSS", "SELECT name_" + AppData.lang + " FROM DynPropsMulti WHERE dynprop_id=" + dynPropsCursor.getInt(1) + " AND value = " + dynProps.get(data_field - 1));
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            d1.setType(DynProp.radio);
                            d1.setDescription(c.getString(0));
                            dyns.add(d1);
                        }
                        c.close();
                    }
                }
            }
            dynPropsCursor.moveToNext();
        }

        // Only properties that got a description reach the adapter.
        DynRowAdapter dynRowAdapter = new DynRowAdapter(this, dyns);

        RecyclerView dynRowRecyclerview = (RecyclerView) findViewById(R.id.dynsView);
        dynRowRecyclerview.setAdapter(dynRowAdapter);
        // Nested scrolling is off so the list scrolls along with the outer NestedScrollView
        // instead of on its own.
        dynRowRecyclerview.setNestedScrollingEnabled(false);
    }

    private void loadBackdrop() {

    }

    /**
     * Each branch breaks and then falls through to the superclass handler, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            // Opens the editor in edit mode for this ad, passing its id as a string extra.
            case R.id.action_edit:
                Intent newInt = new Intent(this, AddAdvertismentActivity.class);
                newInt.putExtra("type", "edit");
                newInt.putExtra("id", "" + id);
                startActivity(newInt);
                break;
            // Asks for confirmation first; the delete request or its offline queue entry is made
            // only on the positive button.
            case R.id.action_delete:
                MaterialDialog mDialog = new MaterialDialog.Builder(this)
                        .autoDismiss(true)
                        .cancelable(true)
                        .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.delete_ad))
                        .content(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.sure_delete_ad))
                        .positiveText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.delete))
                        .negativeText(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The map holds the credentials, ad id, app token and title, and
                                // it is the request body when online or the queued payload when
                                // offline.
                                final HashMap<String, String> map = new HashMap<String, String>();

                                map.put("id", AppData.user_id);
                                map.put("ad_id", id);
                                map.put("passhash", AppData.passhash);
                                map.put("token_app", AppData.token_app);
                                map.put("title", title);

                                // The network is checked before sending, as in the message flow.
                                if (AppData.isNetworkConnected(AdActivity.this)) {
                                    AsyncHttpPost request = new AsyncHttpPost(map, AdActivity.this);
                                    request.setListener(new AsyncHttpPost.Listener() {
                                        @Override
                                        public void onResult(String result) {
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                // Expects data.success in the reply. Success returns
                                                // to MainActivity, and a refusal shows the first
                                                // server error or "Error".
                                                boolean success = object.getJSONObject("data").getBoolean("success");
                                                if (success) {
                                                    Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.deleted_ad), Toast.LENGTH_LONG).show();
                                                    Intent newInt = new Intent(AdActivity.this, MainActivity.class);
                                                    startActivity(newInt);
                                                } else {
                                                    JSONArray errors = object.getJSONArray("errors");
                                                    if (errors.length() != 0)
                                                        Toast.makeText(getApplicationContext(), errors.getString(0) + "", Toast.LENGTH_LONG).show();
                                                    else
                                                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    request.execute(AppData.HTTP_AD_DEL);
                                } else {
                                    try {
                                        Toast.makeText(AdActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();

                                        // Queued as SYNC_AD_UNPUBLICATE without the app token. The
                                        // user then goes back to the list given by the id and name
                                        // extras this screen was opened with.
                                        map.remove("token_app");

                                        JSONObject j = new JSONObject(map);

                                        DataBaseHelper dHelper = new DataBaseHelper(AdActivity.this, "Data.sqlite");
                                        SQLiteDatabase Db = dHelper.openDataBase();
                                        Db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                                new Object[]{j.toString(), "" + AppData.SYNC_AD_UNPUBLICATE, String.valueOf(System.currentTimeMillis())});

                                        Intent newInt = new Intent(AdActivity.this, ListAdsActivity.class);
                                        newInt.putExtra("id", int_id);
                                        newInt.putExtra("name", int_name);
                                        startActivity(newInt);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).build();
                mDialog.show();
                break;
        }
        // The superclass also gets every item, including home, after the switch has handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after onCreate has set user_id, so the ownership check compares against the loaded
     * ad.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ad, menu);
        this.menu = menu;
        // Only the ad's owner sees edit, delete and promote; for anyone else all three menu items
        // are hidden.
        if (!AppData.user_id.equals(user_id)) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_promote).setVisible(false);
        }

        return true;
    }
}
