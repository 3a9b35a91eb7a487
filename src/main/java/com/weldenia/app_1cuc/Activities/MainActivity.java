/*
 * Builds the app's home screen, or asks for a database sync when there is nothing to show yet.
 * onCreate reads the "Auth" preferences and checks whether the local SQLite file exists. If the
 * file opens, it fills the drawer header and badges from the user tables, loads the banner slider
 * and top-level categories, and wires up search, the add button and the drawer. Sync work runs in
 * DownloadService: showSyncAlert starts it, and the receiver registered between onStart and onStop
 * shows or hides syncDialog and recreates the activity when a sync ends. Static AppData fields
 * (lang, user_id, passhash, token) are shared state that most methods read.
 */
package com.weldenia.app_1cuc.Activities;

import android.animation.Animator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.weldenia.app_1cuc.Adapters.RecyclerViewAdapter;
import com.weldenia.app_1cuc.DownloadService;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;
import com.weldenia.app_1cuc.Util.DividerItemDecoration;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderLayout;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes.BaseSliderView;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes.TextSliderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers itself as the NavigationView listener inside onCreate's database branch, so
 * onNavigationItemSelected gets drawer taps only after that setup has run.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * db is the read-write handle on AppData.DATABASE_PATH opened in onCreate; loadCategories and
     * loadBanners query it, so they only work after it is set. user_info comes from dataBaseHelper
     * and is opened only for signed-in users.
     */
    SQLiteDatabase db,user_info;
    DataBaseHelper dataBaseHelper;
    NavigationView navigationView;
    DrawerLayout drawer;
    Toolbar toolbar;
    /**
     * startHide and startShow are true while a slide animation of the add button is running, so
     * repeated scroll events do not queue more relative translations; isHide records whether the
     * button currently sits off screen. isFirstRun comes from the "isFirstRun" preference and
     * defaults to true.
     */
    boolean isHide = false,startHide,startShow,isFirstRun=false;
    ProgressDialog mProgressDialog = null,mDbDialog=null;
    /**
     * A non-cancelable spinner created in onCreate before any branch, so the receiver, the
     * file-picker path of showSyncAlert and onResume can show or hide it in every state of the
     * screen.
     */
    ProgressDialog syncDialog;
    /**
     * isSync starts from the "isSync" preference (default true), and true there makes onCreate ask
     * for a sync instead of building the screen; the positive sync button also sets it to true.
     */
    boolean isSync = false,isStarted=false,isStarted2=false,isStarted3=false;
    /**
     * Set by the scroll view's touch listener: false while a finger drags, true once it lifts.
     */
    boolean isUp;
    int currentLanguage = 1;
    boolean runIntro = false;
    /**
     * Drawer items cached in onCreate so their action views (balance, ad count, language flag,
     * unread badge) can be updated without looking them up again.
     */
    MenuItem countItem,myAdsItem,languageItem,messagesItem;
    String language;
    /**
     * Created when the user signs out; revokeAccess, disconnectFromFacebook and the native
     * sign-out branch dismiss it once the session is cleared.
     */
    MaterialDialog waitDialog;
    /**
     * Re-applies localized titles to every drawer entry, the add button and the search hint,
     * taking each string from AppData.getStringByLocale for the current AppData.lang. It is called
     * at the end of onCreate's setup and again after a language toggle. It depends on
     * navigationView, which is assigned only when the database opened.
     */
    public void updateUI(){

        navigationView.getMenu().findItem(R.id.sign_in).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.sign_in));
        navigationView.getMenu().findItem(R.id._home).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.home));
        navigationView.getMenu().findItem(R.id.my_count).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.my_account));
        navigationView.getMenu().findItem(R.id.activate_card).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.activate_card));
        navigationView.getMenu().findItem(R.id.share).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.share));
        navigationView.getMenu().findItem(R.id.my_profile).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.my_profile));
        navigationView.getMenu().findItem(R.id.my_ads).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.my_ads));
        navigationView.getMenu().findItem(R.id.messages).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.messages));
        navigationView.getMenu().findItem(R.id.stores).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.stores));
        navigationView.getMenu().findItem(R.id.list_sync).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.list_sync));
        navigationView.getMenu().findItem(R.id.preferences).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.preferences));
        navigationView.getMenu().findItem(R.id.language).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.language));
        navigationView.getMenu().findItem(R.id.sync).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string._sync));
        navigationView.getMenu().findItem(R.id.help).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.help));
        navigationView.getMenu().findItem(R.id.info).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.info));
        navigationView.getMenu().findItem(R.id.feedback).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.feedback));
        navigationView.getMenu().findItem(R.id.sign_out).setTitle(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.sign_out));
        ((FancyButton) findViewById(R.id.add_ad)).setText(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.add_ad));
        ((FloatingSearchView)findViewById(R.id.floating_search_view)).setSearchHint(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.search));
    }

    public void onFragmentInteraction(Uri uri) {}

    /**
     * Built only in the signed-in branch of onCreate; revokeAccess needs it during Google
     * sign-out.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * A new receiver is created in every onStart and unregistered in onStop, so it only hears sync
     * broadcasts while the activity is visible.
     */
    BroadcastReceiver mReceiver = null;
    @Override
    protected void onStart() {
        super.onStart();
        // Reacts to DownloadService progress. An error extra dismisses the spinner and reopens the
        // non-cancelable sync dialog. sync=true means work is in progress, so the spinner is
        // shown. sync=false means the work finished, and the screen is rebuilt only if the spinner
        // was visible, so a finish broadcast with no visible sync does nothing.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean sync = intent.getBooleanExtra(DownloadService.EXTRA_SYNC, false);
                boolean error = intent.getBooleanExtra(DownloadService.EXTRA_ERROR,false);
                Log.d("ERROR",error+"!"+sync);
                 if (error){
                     if (syncDialog.isShowing()) {
                         syncDialog.dismiss();
                     }
                     showSyncAlert(true);
                }else {
                    if (sync){
                        if (!syncDialog.isShowing()){
                         syncDialog.show();
                        }
                    }else {
                        if (syncDialog.isShowing()) {
                            syncDialog.dismiss();

                            // On a first run, the intro slider (type 3) is launched together with
                            // the rebuild, matching what onCreate does when it opens an existing
                            // database for the first time.
                            if (isFirstRun) {
                                Intent newInt = new Intent(MainActivity.this, SliderActivity.class);
                                newInt.putExtra("type", 3);
                                startActivity(newInt);
                            }
                            // Goes through the recreate override, which drops the "isSync" extra,
                            // so the new onCreate decides again from preferences and the database
                            // file.
                            recreate();

                        }
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only in-process broadcasts whose action is
        // DownloadService.SYNC.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(DownloadService.SYNC));

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart. Broadcasts sent while the activity is stopped
        // are lost, which is why onResume checks whether the service is still running.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Below API 23, or when the context or permission list is null, this returns true without
     * checking. Otherwise it returns false at the first permission not granted. An empty list
     * gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses the text with the fixed pattern and re-formats it with the localized time_type
     * pattern in the Locale built from AppData.lang. Any parse or format failure, including null
     * text, is swallowed and gives an empty string.
     */
    public String getDate(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        try {

            Date d = f.parse(text);
            long milliseconds = d.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.time_type), new Locale(AppData.lang));
            return dateFormat.format(milliseconds);

        } catch (Exception e) {}

        return "";
    }

    /**
     * Sends a HEAD request and returns the Content-Length header, which the platform reports as -1
     * when it is absent or does not fit in an int. An IOException also gives -1. The connection is
     * released in finally on every path.
     */
    public int getFileSize(URL url) {

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            return conn.getContentLength();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Runs a blocking OkHttp HEAD call, so it cannot run on the main thread. contentLength() is -1
     * when the server sends no length, and an IOException leaves the result at 0, so 0 and -1 mean
     * different failures.
     */
    public long getRemoteFileSize(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        long fileSizeInBytes = 0;
        Response response = null;

        try {
            response = client.newCall(request).execute();
            fileSizeInBytes = response.body().contentLength();
            response.close();
        } catch (IOException e) {
            if(response != null) {
                response.close();
            }
            e.printStackTrace();
        }

        return fileSizeInBytes;
    }

    /**
     * Opens an ordinary connection and reads its content length. This is the lookup used by
     * showSyncAlert's background thread. A malformed URL or an IO failure returns -1, and the call
     * blocks until the server answers.
     */
    public int getFileSizeInBytes(String path) {
        URL url;
        try {
            url = new URL(path);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            int fileSizeInBytes = urlConnection.getContentLength();
            return fileSizeInBytes;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        return -1;
    }

    /**
     * digitGroups is the integer part of log base 1024 of the size. For example, 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so 1; then 1536/1024 = 1.5 prints as "1.5 kB". Zero and the
     * -1 returned by failed lookups both print "0".
     */
    public static String readableFileSize(long size) {

        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The single sync dialog. showSyncAlert checks it so a second copy is not stacked, and the
     * button handlers and the background size lookup read their views through it.
     */
    AlertDialog alert = null;
    /**
     * Shows the sync choice: download from the server (positive button) or import a zip file
     * (negative button). With isError true the dialog cannot be cancelled, since the screen has no
     * usable data; from the drawer's Sync item it can be backed out of. The builder's button
     * listeners are empty on purpose: real handlers are put on the buttons after show(), which
     * keeps the dialog open when a handler decides not to proceed.
     */
    public void showSyncAlert(final boolean isError) {
        boolean isAlertShow = alert != null && alert.isShowing();
        if (!isAlertShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            if (isError) {
                builder.setView(inflater.inflate(R.layout.dialog_sync, null))
                        .setPositiveButton(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.sync), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.from_file), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                builder.setView(inflater.inflate(R.layout.dialog_sync, null))
                        .setPositiveButton(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.sync), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.from_file), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
            }
            // Cancelability is set both on the builder and on the created dialog, with the same
            // outcome: only non-error dialogs close on back or an outside tap.
            builder.setCancelable(!isError);
            builder.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.full_sync));
            builder.setMessage(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.choose_opt));
            Drawable mDrawable = getResources().getDrawable(R.drawable.ic_sync_black_24dp);
            builder.setIcon(mDrawable);
            alert = builder.create();
            if (isError){
                alert.setCancelable(false);
            }else {
                alert.setCancelable(true);
            }
            // getButton only returns the buttons once the dialog is shown, so show() has to come
            // before the colors and click handlers below.
            alert.show();
            alert.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#99ff0000"));
            alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // With no network a toast appears and the dialog stays open. Otherwise
                            // the switch picks the image option (AppData.download "with" or
                            // "without"), and onlyDb stays true unless a "token" is stored. The
                            // service then takes the work, and its progress comes back through the
                            // receiver.
                            if (!AppData.isNetworkConnected(MainActivity.this)){
                                Toast.makeText(getApplicationContext(),AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.only_internet), Toast.LENGTH_LONG).show();
                            } else {
                                boolean isImages = false;
                                if (((Switch)alert.findViewById(R.id.downloadSync)).isChecked()){
                                    AppData.download = "with";
                                    isImages = true;
                                }else {
                                    AppData.download = "without";
                                }
                                isSync = true;

                                SharedPreferences mAuth = getSharedPreferences("Auth", MODE_PRIVATE);
                                boolean onlyDb = true;
                                if (mAuth.contains("token")){
                                    onlyDb = false;
                                }
                                startService(new Intent(MainActivity.this, DownloadService.class).putExtra("download",isImages).putExtra("onlyDb",onlyDb));
                                alert.dismiss();
                            }

                        }
                    });
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The picker allows one .zip file under /mnt. Choosing one closes this
                            // dialog, shows the spinner and passes the path to DownloadService as
                            // "offline". Because single mode is set, files[0] is the only
                            // selection.
                            String[] zipTypes = {".zip"};

                            DialogProperties properties = new DialogProperties();
                            properties.selection_mode = DialogConfigs.SINGLE_MODE;
                            properties.selection_type = DialogConfigs.FILE_SELECT;
                            properties.root = new File("/mnt");
                            properties.error_dir = new File("/mnt");
                            properties.offset = new File("/mnt");
                            properties.extensions = zipTypes;

                            FilePickerDialog fileDialog = new FilePickerDialog(MainActivity.this,properties);
                            fileDialog.setTitle(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.choose_db_file));
                            fileDialog.setPositiveBtnName(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.select));
                            fileDialog.setNegativeBtnName(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.cancel));
                            fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            });
                            fileDialog.setDialogSelectionListener(new DialogSelectionListener() {
                                @Override
                                public void onSelectedFilePaths(String[] files) {
                                    alert.dismiss();
                                    syncDialog.show();
                                    startService(new Intent(MainActivity.this, DownloadService.class).putExtra("offline",files[0]));
                                }
                            });
                            fileDialog.show();
                        }
                    });
            ((Switch)alert.findViewById(R.id.downloadSync)).setChecked(true);
            ((Switch)alert.findViewById(R.id.downloadSync)).setText(AppData.getStringByLocale(this, AppData.lang,R.string.with_images));

            // The two download sizes are fetched off the main thread because getFileSizeInBytes
            // blocks. The URLs differ only by the img=1 parameter. The label first shows the size
            // with images, since the switch starts checked, and the listener swaps between the two
            // sizes as the switch changes.
            if (AppData.isNetworkConnected(this)) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed lookup returns -1, which readableFileSize shows as "0".
                            final int no_imgs = getFileSizeInBytes(AppData.HTTP_DB_DOWNLOAD + "?token_app=" + AppData.token_app);
                            final int with_imgs = getFileSizeInBytes(AppData.HTTP_DB_DOWNLOAD + "?img=1&token_app=" + AppData.token_app);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((Switch)alert.findViewById(R.id.downloadSync)).setText(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.with_images)+" ("+readableFileSize(with_imgs)+")");
                                    }catch (Exception e){}
                                    ((Switch)alert.findViewById(R.id.downloadSync)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            try {
                                                if (isChecked) {
                                                    ((Switch) alert.findViewById(R.id.downloadSync)).setText(AppData.getStringByLocale(MainActivity.this, AppData.lang, R.string.with_images) + " (" + readableFileSize(with_imgs) + ")");
                                                } else {
                                                    ((Switch) alert.findViewById(R.id.downloadSync)).setText(AppData.getStringByLocale(MainActivity.this, AppData.lang, R.string.with_images) + " (" + readableFileSize(no_imgs) + ")");
                                                }
                                            }catch (Exception e){}
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Any failure in the background lookup is only logged, and the switch
                            // keeps its plain label.
                            Log.d("LONGS", "!");
                        }
                    }
                });
                t.start();
            }
        }
    }
    /**
     * Removes the "isSync" extra before rebuilding, so the new onCreate does not force the sync
     * dialog again because of the intent that first opened the screen.
     */
    @Override
    public void recreate(){
        if (getIntent().hasExtra("isSync")){
            getIntent().removeExtra("isSync");
        }
        super.recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar stays only to anchor the drawer toggle; the FloatingSearchView provides the
        // visible top bar and the drawer button.
        getSupportActionBar().hide();

        // The "Auth" preferences hold isFirstRun, isSync, token, type, lang, user_id and passhash,
        // and most later branches read them.
        SharedPreferences mAuth2 = getSharedPreferences("Auth", MODE_PRIVATE);

        syncDialog = new ProgressDialog(this);
        syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        syncDialog.setCancelable(false);
        syncDialog.setMessage(AppData.getStringByLocale(this, AppData.lang,R.string.please_wait));

        dataBaseHelper = new DataBaseHelper(getApplicationContext(),"Data.sqlite");
        File file = new File(AppData.DATABASE_PATH);
        isFirstRun = mAuth2.getBoolean("isFirstRun", true);
        isSync = mAuth2.getBoolean("isSync",true);
        // There are four ways in. An "isSync" intent extra forces the dialog. A pending isSync
        // preference shows it unless DownloadService is already running, in which case the
        // receiver will handle completion. An existing database file builds the screen. A missing
        // file shows the dialog unless the service runs. Only the database branch sets
        // navigationView and drawer.
        if (getIntent().getBooleanExtra("isSync",false)){ showSyncAlert(true); }
        else {
            if (isSync) {
                if (!AppData.isMyServiceRunning(this,DownloadService.class)) {
                    showSyncAlert(true);
                }
            } else {
                if (file.exists()) {
                    try {
                        // If opening the file throws, the sync dialog is offered and onCreate
                        // returns, so none of the screen setup below runs.
                        db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
                        if (isFirstRun){
                            Intent newInt = new Intent(MainActivity.this,SliderActivity.class);
                            newInt.putExtra("type",3);
                            startActivity(newInt);
                        }
                    }catch (Exception e){
                        if (!AppData.isMyServiceRunning(this,DownloadService.class)) {
                            showSyncAlert(true);
                        }
                        return;
                    }
                    // The spinner is dismissed because the database has opened and the screen is
                    // about to be built.
                    syncDialog.dismiss();

                    AppData.updateLanguage(this);

                    NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.frame_scroll);
                    // Returning false lets the scroll view still handle the touch, so the listener
                    // only observes.
                    nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() ==  MotionEvent.ACTION_MOVE){
                                isUp = false;
                            }
                            if (event.getAction() ==  MotionEvent.ACTION_UP){
                                isUp = true;
                            }
                            return false;
                        }
                    });
                    // dy is the scroll change in pixels. For example, moving from 100 to 140 gives
                    // 40, which slides the add button 800 px down over 500 ms; moving from 140 to
                    // 120 gives -20, which slides it back. translationYBy is relative, so the
                    // flags make hide and show alternate and the offset returns to zero.
                    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            final FancyButton fb = (FancyButton)findViewById(R.id.add_ad);
                            int dy = (scrollY-oldScrollY);

                            // A hide starts only when the button is visible and no hide is already
                            // running.
                            if (dy > 0){
                                if (!isHide && !startHide){
                                    startHide = true;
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

                            }else {
                                // A show starts only after a hide has completed; scrolling up
                                // while the hide is still running does nothing until
                                // onAnimationEnd sets isHide.
                                if (dy < 0 && isHide && !startShow){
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
                            }
                            Log.d("SCROLL",oldScrollY+":"+scrollY);
                        }
                    });

                    // These drawer references are set only in this branch, and updateUI,
                    // setOfflineMode and the feedback item rely on them.
                    navigationView = (NavigationView) findViewById(R.id.nav_view);
                    countItem = navigationView.getMenu().findItem(R.id.my_count);
                    myAdsItem = navigationView.getMenu().findItem(R.id.my_ads);
                    languageItem = navigationView.getMenu().findItem(R.id.language);
                    messagesItem = navigationView.getMenu().findItem(R.id.messages);

                    language = mAuth2.getString("lang", "es");

                    languageItem = navigationView.getMenu().findItem(R.id.language);

                    // A stored "token" marks a signed-in user; the block fills the profile header,
                    // the balance, the unread badge and the unsynced-items badge.
                    if (mAuth2.contains("token")) {
                        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
                        // Missing values fall back to "0", and that id then appears in the ad and
                        // shop queries below.
                        AppData.user_id = mPreferences.getString("user_id", "0");
                        AppData.passhash = mPreferences.getString("passhash", "0");

                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .build();

                        // enableAutoManage ties the client's connection to this activity's
                        // lifecycle; the empty failure listener means connection problems are
                        // ignored here.
                        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.this)
                                .enableAutoManage(MainActivity.this, new GoogleApiClient.OnConnectionFailedListener() {
                                    @Override
                                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                                    }
                                })
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();

                        user_info = dataBaseHelper.openDataBase();
                        // Tapping the store image opens ProfileActivity with "is_created" set,
                        // while a tap elsewhere on the header opens it without that extra.
                        final CircleImageView profile_image = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.store_image);
                        profile_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent newInt = new Intent(MainActivity.this, ProfileActivity.class);
                                newInt.putExtra("is_created", true);
                                startActivity(newInt);
                            }
                        });

                        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                        // The badge appears only when "isReadMessages" is stored as false; when
                        // the key is missing it defaults to true and the badge stays hidden.
                        if (!prefs.getBoolean("isReadMessages", true)) {
                            ImageView badge = (ImageView) messagesItem.getActionView().findViewById(R.id.badge);
                            badge.setVisibility(View.VISIBLE);
                        }


                        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent newInt = new Intent(MainActivity.this, ProfileActivity.class);
                                startActivity(newInt);
                            }
                        });

                        // Columns are read by their position in this SELECT: 0 is the name, 1 the
                        // email and 2 the balance, which is shown with a currency suffix.
                        Cursor profile_cursor = user_info.rawQuery("SELECT name, email, balance FROM UserInfo WHERE id = 1", null);
                        profile_cursor.moveToFirst();

                        // A saved avatar file on external storage takes priority; otherwise the
                        // bundled default image is used.
                        if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1cuc/.images/avatar.png").exists()) {
                            ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_image)).setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1cuc/.images/avatar.png"));
                        } else {
                            ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_image)).setImageDrawable(getResources().getDrawable(R.drawable.che_420));
                        }

                        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_email)).setText(profile_cursor.getString(1));
                        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name)).setText(profile_cursor.getString(0));
                        ((TextView) countItem.getActionView().findViewById(R.id.count)).setText("" + profile_cursor.getString(2) + " CUC");
                        profile_cursor.close();
                        // The number of ListSync rows with synced=0 drives the badge: 0 hides it,
                        // and 3 shows "3".
                        Cursor syncs = user_info.rawQuery("SELECT id FROM ListSync WHERE synced=0", null);
                        int count_badge = syncs.getCount();
                        syncs.close();
                        RelativeLayout countLayout = (RelativeLayout) navigationView.getMenu().findItem(R.id.list_sync).getActionView().findViewById(R.id.badgeLayout);
                        TextView countText = (TextView) navigationView.getMenu().findItem(R.id.list_sync).getActionView().findViewById(R.id.badge_count);

                        if (count_badge == 0) {
                            countLayout.setVisibility(View.GONE);
                        } else {
                            countLayout.setVisibility(View.VISIBLE);
                            countText.setText("" + count_badge);
                        }
                    }

                    // Shared through AppData so other screens and adapters can reuse this divider
                    // and fragment manager.
                    AppData.dividerItemDecoration = new DividerItemDecoration(this,null);
                    AppData.fragmentManager = getSupportFragmentManager();

                    // The local drawer is also stored in the field, which the share branch of
                    // onNavigationItemSelected uses to close it.
                    final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            this, drawer, toolbar,0,0);
                    drawer.addDrawerListener(toggle);
                    toggle.syncState();

                    MainActivity.this.drawer = drawer;

                    // The language entry hides its count view and shows a flag for "es" or
                    // "es_us"; any other stored value keeps the layout's default image.
                    languageItem.getActionView().findViewById(R.id.count).setVisibility(View.GONE);
                    SharedPreferences mAuth = getSharedPreferences("Auth", MODE_PRIVATE);
                    if (mAuth.getString("lang", "").equals("es")) {
                        ((ImageView) languageItem.getActionView().findViewById(R.id.flag_image)).setImageDrawable(getResources().getDrawable(R.drawable.cuba));
                    }

                    if (mAuth.getString("lang", "").equals("es_us")) {
                        ((ImageView) languageItem.getActionView().findViewById(R.id.flag_image)).setImageDrawable(getResources().getDrawable(R.drawable.us));
                    }

                    languageItem.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    // The store icon comes from the Shops row of the current user_id, and only
                    // when the external database file exists and the user is signed in. A null
                    // icon shows the add-store image; if there is no row the layout's image stays.
                    // This database handle is separate and closed right after.
                    if (new File(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite").exists() && mAuth2.contains("token")) {
                        SQLiteDatabase ds = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                        Cursor store = ds.rawQuery("SELECT * FROM Shops WHERE user_id='" + AppData.user_id + "'", null);
                        if (store.getCount() != 0) {
                            store.moveToFirst();
                            if (store.getString(store.getColumnIndex("icon")) == null) {
                                ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.store_image)).setImageDrawable(getResources().getDrawable(R.drawable.add_store));
                            } else {
                                ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.store_image)).setImageBitmap(BitmapFactory.decodeFile(AppData.IMAGES_PATH + AppData.getFileName(store.getString(store.getColumnIndex("icon")))));
                            }
                        }
                        store.close();
                        ds.close();
                    } else {
                        ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.store_image)).setImageDrawable(getResources().getDrawable(R.drawable.add_store));
                    }


                    try {
                        // Counts this user's ads with status 3 for the My Ads badge, and a zero
                        // count shows an empty label. Any exception, such as the file being
                        // absent, leaves the label as it was.
                        SQLiteDatabase d = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                        Cursor dc = d.rawQuery("SELECT id FROM Ads WHERE status = 3 AND user_id=" + AppData.user_id, null);
                        if (dc.getCount() != 0) {
                            ((TextView) myAdsItem.getActionView().findViewById(R.id.count)).setText(dc.getCount() + "");
                        } else {
                            ((TextView) myAdsItem.getActionView().findViewById(R.id.count)).setText("");
                        }
                        dc.close();
                        d.close();
                    } catch (Exception e) {
                    }


                    this.navigationView.setNavigationItemSelectedListener(this);

                    NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.frame_scroll);
                    scrollView.setSmoothScrollingEnabled(true);


                    final FloatingSearchView mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);

                    // Turns the search bar's left button into the drawer toggle.
                    if (findViewById(R.id.drawer_layout) != null) {
                        mSearchView.attachNavigationDrawerToMenuButton((DrawerLayout)findViewById(R.id.drawer_layout));
                    }
                    mSearchView.setDimBackground(false);
                    // The search bar keeps the typed query for onSearchAction only while a query
                    // listener is set.
                    mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
                        @Override
                        public void onSearchTextChanged(String oldQuery, String newQuery) {
                        }
                    });
                    mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
                        @Override
                        public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                        }


                        @Override
                        public void onSearchAction(String currentQuery) {
                            // The bar is cleared before SearchActivity opens, so coming back shows
                            // an empty query; the typed text travels as the "query" extra.
                            mSearchView.setSearchText("");
                            Intent newInt = new Intent(MainActivity.this,SearchActivity.class);
                            newInt.putExtra("query",currentQuery);
                            startActivity(newInt);
                        }
                    });


                    mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
                        @Override
                        public void onActionMenuItemSelected(MenuItem item) {
                            if (item.getItemId() == R.id.filter){
                                Intent newInt = new Intent(MainActivity.this.getApplicationContext(), FilterActivity.class);
                                startActivity(newInt);
                            }
                        }
                    });

                    // updateUI, loadBanners and loadCategories run only here, after db is open and
                    // the drawer references are set.
                    updateUI();

                    loadBanners();
                    loadCategories();

                    // Signed-out users get the reduced drawer, and the add button sends them to
                    // sign in. Signed-in users open the ad editor in "add" mode.
                    if (!mAuth2.contains("token")) {
                        setOfflineMode();
                        FancyButton fb = (FancyButton) findViewById(R.id.add_ad);
                        fb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent newInt = new Intent(MainActivity.this.getApplicationContext(), AuthActivity.class);
                                startActivity(newInt);
                            }
                        });
                    } else {
                        FancyButton fb = (FancyButton) findViewById(R.id.add_ad);
                        fb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent newInt = new Intent(MainActivity.this.getApplicationContext(), AddAdvertismentActivity.class);
                                newInt.putExtra("type", "add");
                                startActivity(newInt);
                            }
                        });

                    }
                }else {
                    // No database file and no running service means the user must choose a sync
                    // source before anything can be shown.
                    if (!AppData.isMyServiceRunning(this,DownloadService.class)) {
                        showSyncAlert(true);
                    }
                }
            }
        }
    }

    /**
     * Lists categories with pid=1, reading the title column for the current language; for example,
     * lang "es" reads title_es. For each row a second query counts the status-3 ads whose cat_id1
     * matches. The four lists stay index-aligned for RecyclerViewAdapter, and nested scrolling is
     * off so the list moves with the outer NestedScrollView.
     */
    public void loadCategories(){
        Cursor cursor = db.rawQuery("SELECT id, title_"+AppData.lang+", icon FROM Categories WHERE pid=1", null);
        cursor.moveToFirst();

        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> bitmaps = new ArrayList<String>();
        ArrayList<Integer> counts = new ArrayList<Integer>();

        // The loop runs getCount() times, so an empty result builds an empty adapter without
        // reading any row.
        for (int i = 0; i<=(cursor.getCount()-1);i++){
            ids.add(cursor.getString(0));
            titles.add(cursor.getString(1));

            Cursor cursor_count = db.rawQuery("SELECT id FROM Ads WHERE status = 3 AND cat_id1 = "+cursor.getString(0),null);
            counts.add(cursor_count.getCount());
            cursor_count.close();

            bitmaps.add(AppData.convertToFilePath(cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this,ids,titles,bitmaps,counts);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the slider and adds every type-1 banner with an image whose show_start/show_finish
     * window contains the current moment. Because both sides use the "yyyy-MM-dd HH:mm:ss" text
     * format, string comparison gives the same order as time. It runs from onCreate, onResume and
     * the language toggle, and clearing first prevents duplicates. Any exception, including db
     * never having been opened, is swallowed.
     */
    public void loadBanners(){
        try {
            SliderLayout sliderShow = (SliderLayout) findViewById(R.id.sliderImages);
            sliderShow.removeAllSliders();
            Cursor cursor = db.rawQuery("SELECT id, img FROM Banners WHERE type = 1 AND img <> ''"+" AND show_start <= '"+AppData.getCurrentDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")+"' AND show_finish >= '"+AppData.getCurrentDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")+"'", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
            }

            for (int i = 0; i <= (cursor.getCount() - 1 ); i++) {
                // The id is copied into a final local so each slide's click handler keeps its own
                // banner id.
                final int id = cursor.getInt(0);
                String path = cursor.getString(1);

                // When the device serial equals this fixed value, a bundled drawable replaces the
                // downloaded image file; the caption and click handling are the same in both
                // branches.
                if (Build.SERIAL.equals("31a2518b")) {
                    // The caption is a fixed prefix followed by the 1-based position, so the third
                    // banner shows 3.
                    sliderShow.addSlider(new TextSliderView(this)
                            .description("\u0411\u0430\u043d\u043d\u0435\u0440 \u2116" + (i + 1))
                            .image(R.drawable.banner2)
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    // A tap opens a browsable web link ending in the banner id; if
                                    // no app can handle it, the error is logged and the screen
                                    // stays.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setData(Uri.parse("https://marketplace.example/bn/click/" + id));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("ERROR!", e.toString());
                                    }
                                }
                            }));
                } else {
                    // The image path stored in the row is turned into a local file through
                    // AppData.convertToFilePath.
                    sliderShow.addSlider(new TextSliderView(this)
                            .description("\u0411\u0430\u043d\u043d\u0435\u0440 \u2116" + (i + 1))
                            .image(new File(AppData.convertToFilePath(path)))
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setData(Uri.parse("https://marketplace.example/bn/click/" + id));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Log.e("ERROR!", e.toString());
                                    }
                                }
                            }));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e){}
    }

    /**
     * Back first closes an open drawer. Otherwise it sends the user to the launcher home screen
     * instead of finishing, so the activity stays in the task.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

    /**
     * Open dialogs are dismissed before the window goes away, which avoids the platform's
     * leaked-window error; any exception during that is printed and destruction continues.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mProgressDialog !=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            if (syncDialog !=null && syncDialog.isShowing()){
                syncDialog.dismiss();
            }
            if (alert !=null && alert.isShowing()){
                alert.dismiss();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * User fields in AppData are refreshed from preferences on every return. If the spinner is
     * still showing but DownloadService has stopped, the finish broadcast was missed while the
     * activity was stopped, so the screen is rebuilt. Banners reload so the time window is checked
     * again.
     */
    @Override
    protected void onResume() {
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id", "0");
        AppData.passhash = mPreferences.getString("passhash", "0");
        AppData.getToken(MainActivity.this);
        AppData.updateLanguage(MainActivity.this);

        if (!AppData.isMyServiceRunning(this,DownloadService.class) && syncDialog.isShowing()){
            syncDialog.hide();
            recreate();
        }
        getSharedPreferences("Auth", MODE_PRIVATE);

        loadBanners();
        super.onResume();
    }

    /**
     * No options menu is inflated; returning true only allows an empty menu to show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Opens a mail composer with a diagnostic footer holding the device name, Android version and
     * app version name. resolveActivity avoids a crash when no mail app is installed, and any
     * exception, such as the package lookup failing, is swallowed.
     */
    public void composeEmail(String[] addresses, String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@marketplace.example"));
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n--------------------------------------------\nNo retire este texto. Necesitamos esta información para diagnosticar el problema." +
                    "\nDispositivo Modelo: " + getDeviceName() + ""+"\nOS Versión: " + "Android "+Build.VERSION.RELEASE + "\nVersión de la aplicación: " +
                    getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName +
                    "\n--------------------------------------------");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }catch (Exception e){}
    }

    /**
     * Uppercases the first letter of the text and every first letter after whitespace, leaving
     * other characters unchanged. For example, "abc xyz" becomes "Abc Xyz", and "a-b c" becomes
     * "A-b C". Null or empty input is returned as is.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * If the model name already starts with the manufacturer, only the capitalized model is used,
     * to avoid repeating it. Otherwise the result is the capitalized manufacturer, a space and the
     * raw model; for example, manufacturer "abc" and model "X1" give "Abc X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each item is checked by its own if, so exactly one branch matches a given id. Returning true
     * tells NavigationView to treat the tap as handled and mark the item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Help opens the slider with type 1 and Info with type 2; the first-run intro uses type 3.
        if (id == R.id.help) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,SliderActivity.class);
            newInt.putExtra("type",1);
            startActivity(newInt);
        }

        if (id == R.id.info) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,SliderActivity.class);
            newInt.putExtra("type",2);
            startActivity(newInt);
        }

        if (id == R.id.stores) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,StoresActivity.class);
            startActivity(newInt);
        }

        if (id == R.id.my_ads) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,MyAdsActivity.class);
            startActivity(newInt);
        }

        // Offers two files to send over Bluetooth: index 0 is the installed APK taken from
        // sourceDir, and index 1 is the zip stored under the app's external folder. setPackage
        // limits the chooser to the Bluetooth app.
        if (id == R.id.share) {
            MaterialSimpleListAdapter list_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                @Override
                public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                    if (index == 0) {
                        ApplicationInfo app = MainActivity.this.getApplicationContext().getApplicationInfo();
                        String filePath = app.sourceDir;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("*/*");
                        intent.setPackage("com.android.bluetooth");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        MainActivity.this.startActivity(Intent.createChooser(intent, "Share app"));
                        dialog.hide();
                    }
                    if (index == 1) {
                        String filePath = Environment.getExternalStorageDirectory().toString() + "/1cuc/1cuc.zip";
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("*/*");
                        intent.setPackage("com.android.bluetooth");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        MainActivity.this.startActivity(Intent.createChooser(intent, "Share db"));
                        dialog.hide();
                    }
                }
            });
            list_adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(AppData.getStringByLocale(this, AppData.lang,R.string.apk_file))
                    .build());
            list_adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(AppData.getStringByLocale(this, AppData.lang,R.string.database_file))
                    .build());

            MaterialDialog shareDialog = new MaterialDialog.Builder(this)
                    .title(AppData.getStringByLocale(this, AppData.lang,R.string.choose_a_file))
                    .adapter(list_adapter, null)
                    .build();
            shareDialog.show();
            // This uses the drawer field assigned in onCreate, unlike the other branches, which
            // look the drawer up again.
            drawer.closeDrawer(GravityCompat.START);
        }



        if (id == R.id.preferences) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            item.setChecked(false);
            Intent newInt = new Intent(MainActivity.this,PreferencesActivity.class);
            startActivity(newInt);
        }

        if (id == R.id.list_sync) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,ListSyncActivity.class);
            startActivity(newInt);
        }

        // Switches between "es" and "es_us". Both checks read the stored value, which does not
        // change until the editor is applied, so exactly one branch fires; any other stored value
        // is left unchanged. Afterwards AppData is refreshed and titles, banners and categories
        // reload in the new language. The extra dialog appears only when switching to "es_us".
        if (id == R.id.language) {
            boolean showJoke = false;
            SharedPreferences mAuth = getSharedPreferences("Auth", MODE_PRIVATE);
            SharedPreferences.Editor editor = mAuth.edit();

            if (mAuth.getString("lang","").equals("es")) {
                editor.putString("lang","es_us");
                ((ImageView) languageItem.getActionView().findViewById(R.id.flag_image)).setImageDrawable(getResources().getDrawable(R.drawable.us));
                showJoke = true;
            }
            if (mAuth.getString("lang","").equals("es_us")) {
                editor.putString("lang","es");
                ((ImageView) languageItem.getActionView().findViewById(R.id.flag_image)).setImageDrawable(getResources().getDrawable(R.drawable.cuba));
            }

            editor.apply();
            editor.commit();
            AppData.updateLanguage(MainActivity.this);
            updateUI();
            loadBanners();
            loadCategories();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // A fresh toggle is attached so the drawer indicator is synced again after the
            // refresh.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar,0,0);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            if (showJoke){
                new MaterialDialog.Builder(MainActivity.this)
                        .title(AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.joke))
                        .positiveText("Ok")
                        .show();
            }


        }

        if (id == R.id.messages) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent newInt = new Intent(MainActivity.this,MessagesActivity.class);
            startActivity(newInt);
        }

        if (id == R.id._home) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            item.setChecked(true);
            getSupportActionBar().setTitle("Home");

        }

        // Opened from the drawer, the sync dialog is cancelable because the current data stays
        // usable.
        if (id == R.id.sync) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            showSyncAlert(false);
        }

        if (id == R.id.sign_in) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            item.setChecked(false);
            Intent newInt = new Intent(MainActivity.this,AuthActivity.class);
            startActivity(newInt);
        }

        // AccountActivity serves both card activation (type 2) and the account page (type 1), and
        // both need a network connection.
        if (id == R.id.activate_card) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            item.setChecked(false);
            if (AppData.isNetworkConnected(this)) {
                Intent newInt = new Intent(MainActivity.this, AccountActivity.class);
                newInt.putExtra("type", 2);
                startActivity(newInt);
            }else {Toast.makeText(getApplicationContext(),AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.only_internet), Toast.LENGTH_LONG).show();}
        }

        if (id == R.id.my_count) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            item.setChecked(false);
            if (AppData.isNetworkConnected(this)) {
                Intent newInt = new Intent(MainActivity.this, AccountActivity.class);
                newInt.putExtra("type", 1);
                startActivity(newInt);
            }else {Toast.makeText(getApplicationContext(),AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.only_internet), Toast.LENGTH_LONG).show();}
        }

        // Uses the profile name from the drawer header, or "Unnamed" when that text is empty, in
        // the feedback subject.
        if (id == R.id.feedback) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            String name = "Unnamed";
            if (!((TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name)).getText().toString().isEmpty()) {
                name = "" + ((TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name)).getText();
            }
            composeEmail(new String[]{"support@marketplace.example"}, "\u0421orreo electr\u00f3nico del usuario " + name + " APP Android");
        }

        // Shows a non-cancelable wait dialog first. Without a network it is dismissed with a
        // toast. Otherwise the stored "type" selects the sign-out path; each path clears token,
        // type, user_id and passhash, deletes ListSync rows and then hands off to its provider's
        // cleanup.
        if (id == R.id.sign_out){
            waitDialog = new MaterialDialog.Builder(MainActivity.this)
                    .contentColor(Color.BLACK)
                    .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .content(AppData.getStringByLocale(MainActivity.this, AppData.lang,R.string.please_wait))
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .autoDismiss(false)
                    .build();
            waitDialog.show();


            if (AppData.isNetworkConnected(this)) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                SharedPreferences mAuth = getSharedPreferences("Auth", MODE_PRIVATE);
                SharedPreferences.Editor editor = mAuth.edit();

                // A local helper and handle, separate from the db field, used only to clear
                // ListSync; it is closed after the branches.
                DataBaseHelper dataBaseHelper = new DataBaseHelper(MainActivity.this,"Data.sqlite");
                SQLiteDatabase db = dataBaseHelper.openDataBase();

                if (mAuth.contains("type") && AppData.isNetworkConnected(this)) {
                    // Committing the removal of "type" makes the later checks read "", so at most
                    // one provider branch runs.
                    if (mAuth.getString("type", "").equals("_facebook")) {
                        editor.remove("token");
                        editor.remove("type");
                        editor.remove("user_id").commit();
                        editor.remove("passhash").commit();
                        editor.commit();
                        db.execSQL("DELETE FROM ListSync");
                        disconnectFromFacebook();

                    }

                    if (mAuth.getString("type", "").equals("google")) {
                        editor.remove("token").commit();
                        editor.remove("type").commit();
                        editor.remove("user_id").commit();
                        editor.remove("passhash").commit();
                        editor.commit();
                        db.execSQL("DELETE FROM ListSync");
                        revokeAccess();

                    }
                    // The native branch also needs a token, then resets AppData.token_user and
                    // rebuilds the screen directly, because no remote call has to finish first.
                    if (mAuth.contains("token") && mAuth.getString("type", "").equals("native")) {
                        editor.remove("token").commit();
                        editor.remove("type").commit();
                        editor.remove("passhash").commit();
                        editor.remove("user_id").commit();
                        editor.commit();
                        AppData.token_user = "";
                        db.execSQL("DELETE FROM ListSync");
                        getSharedPreferences("Auth", MODE_PRIVATE);
                        waitDialog.dismiss();
                        recreate();

                    }
                }
                db.close();
            }else {waitDialog.dismiss();Toast.makeText(getApplicationContext(),AppData.getStringByLocale(getApplicationContext(), AppData.lang,R.string.only_internet), Toast.LENGTH_LONG).show();}

        }

        return true;
    }

    /**
     * Revokes the Google grant through the client built in onCreate's signed-in branch; once the
     * result arrives, the wait dialog closes and the screen is rebuilt signed out.
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        waitDialog.dismiss();
                            recreate();
                    }
                });
    }

    /**
     * With no current Facebook token there is nothing to revoke, so the dialog closes and the
     * screen is rebuilt at once. Otherwise an async Graph DELETE on /me/permissions/ runs, and its
     * callback rebuilds the screen and logs out of the SDK.
     */
    public void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() == null) {
            waitDialog.dismiss();
            recreate();
        }else {
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                    .Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    recreate();
                    LoginManager.getInstance().logOut();
                }
            }).executeAsync();
        }
    }

    /**
     * Puts the drawer into signed-out form: the profile header block and the account-only entries
     * are hidden, Sign in is shown, and the entries that stay get their localized titles.
     */
    public void setOfflineMode(){
        ((LinearLayout)navigationView.getHeaderView(0).findViewById(R.id.profile_block)).setVisibility(View.GONE);
        navigationView.getMenu().findItem(R.id.sign_in).setVisible(true);
        navigationView.getMenu().findItem(R.id.my_count).setVisible(false);
        navigationView.getMenu().findItem(R.id.activate_card).setVisible(false);
        navigationView.getMenu().findItem(R.id.my_ads).setVisible(false);
        navigationView.getMenu().findItem(R.id.messages).setVisible(false);
        navigationView.getMenu().findItem(R.id.stores).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.stores));
        navigationView.getMenu().findItem(R.id.list_sync).setVisible(false);
        navigationView.getMenu().findItem(R.id.preferences).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.preferences));
        navigationView.getMenu().findItem(R.id.language).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.language));
        navigationView.getMenu().findItem(R.id.sync).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string._sync));
        navigationView.getMenu().findItem(R.id.help).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.help));
        navigationView.getMenu().findItem(R.id.info).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.info));
        navigationView.getMenu().findItem(R.id.feedback).setTitle(AppData.getStringByLocale(this, AppData.lang,R.string.feedback));
        navigationView.getMenu().findItem(R.id.sign_out).setVisible(false);
        ((FloatingSearchView)findViewById(R.id.floating_search_view)).setSearchHint(AppData.getStringByLocale(this, AppData.lang,R.string.search));
    }
}
