/*
 * Runs the account screen, which has two tabs, a personal profile and a shop, and lets the user
 * change the profile avatar or the shop's picture and details. onCreate sets up the bottom
 * navigation bar, a floating button that offers camera, gallery or (on the profile tab) delete,
 * and a save button. The field position records which tab is shown and decides what
 * onActivityResult does with a returned picture. On the profile tab a picture is scaled and
 * uploaded at once as a multipart POST on a background thread, and the result is applied on the UI
 * thread. On the shop tab the picture is only held in mImageBitmap and flagged by update_avatar
 * until the save button sends it with the StoreFragment's data. When the network is down, avatar
 * uploads and shop updates are queued as JSON rows in the local ListSync table instead.
 */
package com.weldenia.app_1cuc.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.weldenia.app_1cuc.Fragments.ProfFragment;
import com.weldenia.app_1cuc.Fragments.StoreFragment;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate when the profile_frame container exists. Selecting the shop tab
     * replaces storeFragment with a fresh instance, so setupStore and the save button read
     * whichever instance was assigned last.
     */
    StoreFragment storeFragment;
    ProfFragment profFragment;
    /**
     * 0 while the profile tab is shown and 1 for the shop tab. onActivityResult and the floating
     * button's chooser both branch on it, so it must already match the visible tab before a picker
     * is launched.
     */
    int position;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request code for the camera intent. The gallery pick uses the literal 1337, and the two
     * codes must stay different so onActivityResult can tell which picker returned.
     */
    static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * After createImageFile this holds "file:" plus the absolute path of the camera target. A
     * gallery pick overwrites it with the picked content URI string, and the offline queues store
     * whichever of the two forms it holds at that moment.
     */
    String mCurrentPhotoPath;
    /**
     * The shop-tab picture waiting to be sent by the save button. The profile upload threads
     * decode into their own local variable of the same name, so they leave this field untouched.
     */
    Bitmap mImageBitmap;
    /**
     * Kept as a field so the chooser's item callback, which runs after the dialog is built, can
     * hide it.
     */
    MaterialDialog mDialog;
    /**
     * Set to true once a shop-tab picture has been decoded. It makes the save button attach
     * mImageBitmap and makes the offline queue store mCurrentPhotoPath. Nothing in this class sets
     * it back to false, so later saves keep sending the image.
     */
    boolean update_avatar = false;

    /**
     * Dp amounts used by the collapsing header: the avatar shrinks by realSize and the name
     * block's left margin grows by realMargin as the app bar fully collapses.
     */
    int realSize = 50;
    int realMargin = 70;
    /**
     * Scales dp by densityDpi / 160, the baseline density. For example, on a 320 dpi screen 140 dp
     * gives 140 * 2 = 280 px, and on a 480 dpi screen it gives 420 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    /**
     * True while the user has no row in Shops, so the save button creates a shop instead of
     * updating one. It is cleared after a successful create, and offline saves are refused while
     * it is set.
     */
    boolean is_created = false;

    public void updateUI(){

    }
    /**
     * Inflates menu_profile. The Up arrow is handled separately through android.R.id.home in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Creates an empty JPEG file in the public Pictures directory for the camera app to write
     * into, and records its location in mCurrentPhotoPath. The caller must use the returned file
     * before onActivityResult reads that field back.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile adds its own unique digits between the prefix and the .jpg suffix, so two
        // captures within the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // The stored path has the file: scheme so that Uri.parse followed by getPath in
        // onActivityResult turns it back into the plain absolute path.
        return image;
    }

    /**
     * Handles pictures returned by the camera (REQUEST_IMAGE_CAPTURE) or the gallery (1337), split
     * first by position. On the shop tab the picture is only decoded, scaled and previewed. On the
     * profile tab it is uploaded at once when online, or queued in ListSync when offline. Results
     * that are not RESULT_OK are ignored in every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shop tab: the picture is kept for the next save instead of being sent now.
        if (position == 1) {
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
                try {
                    // mCurrentPhotoPath still holds the file: form from createImageFile here, so
                    // getPath yields the absolute path of the captured JPEG.
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    File file = new File(imageUri.getPath());

                    // From Android N the camera was given a FileProvider URI, so the file is read
                    // directly from its path instead of through MediaStore with a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            InputStream ims = new FileInputStream(file);
                            mImageBitmap = BitmapFactory.decodeStream(ims);
                        } catch (FileNotFoundException e) {
                            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                            // Returning here leaves update_avatar and the preview unchanged, so a
                            // later save sends whatever picture was set before.
                            return;
                        }
                    } else {
                        mImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(mCurrentPhotoPath));
                    }
                    /*Try to adjust image orientation by checking the metadata*/
                    mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, file);

                    // The width-to-height ratio keeps the aspect when the width is forced to 500.
                    // For example, 4000x3000 gives a ratio of about 1.333 and a 500x375 result,
                    // while a portrait 3000x4000 gives 0.75 and 500x666 after the int cast.
                    double ratio = ((double) mImageBitmap.getWidth()) / ((double) mImageBitmap.getHeight());
                    Log.d("SIZE: ", mImageBitmap.getWidth() + ":" + mImageBitmap.getHeight() + ";" + ratio);
                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 500, (int)(500 / ratio), false);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                    bao.toByteArray();
                    // From here the save button attaches mImageBitmap. The preview is set on the
                    // same header avatar view that the profile tab uses.
                    update_avatar = true;
                    CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
                    avatar.setImageBitmap(mImageBitmap);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    Log.d("IOException", mCurrentPhotoPath + "\n" + e.toString());
                }
            }
            // Gallery pick on the shop tab. data carries the picked content URI; if data is null,
            // getDataString throws before the try block is entered.
            if (resultCode == RESULT_OK && requestCode == 1337) {
                String path = data.getDataString();
                Uri imageUri = Uri.parse(path);
                // AppData.getPath turns the content URI into a file path, which is passed with the
                // bitmap to AppData.adjustImageOrientation.
                File file = new File(AppData.getPath(this, imageUri));

                // Replaces the camera path with the content URI string, which is what the offline
                // shop queue will store under "image".
                mCurrentPhotoPath = data.getDataString();
                try {
                    mImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));
                    mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, file);

                    double ratio = ((double) mImageBitmap.getWidth()) / ((double) mImageBitmap.getHeight());
                    Log.d("SIZE: ", mImageBitmap.getWidth() + ":" + mImageBitmap.getHeight() + ";" + ratio);
                    // Unlike the camera branch, scaling happens only when both sides exceed 500.
                    // For example, 800x400 is kept as is, while 1200x900 becomes 500x375. The save
                    // handler later shrinks again if either side is still over 500.
                    if (mImageBitmap.getWidth() > 500 && mImageBitmap.getHeight() > 500)
                        mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 500, (int) (500 / ratio), false);

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                    bao.toByteArray();

                    update_avatar = true;
                    CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
                    avatar.setImageBitmap(mImageBitmap);

                } catch (Exception e) {

                }

            }
        }
        // Profile tab: the picture is sent to the server as the account avatar straight away.
        if (position == 0) {
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

                // Online path: a blocking progress dialog is shown and the upload runs on a new
                // thread, because the network call must not run on the UI thread.
                if(AppData.isNetworkConnected(this)) {
                    //имя по умолчанию - avatar.png

                    final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                            .contentColor(Color.BLACK)
                            .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .content(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.load_avatar_content))
                            .title(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.load_avatar_title))
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .autoDismiss(false)
                            .build();
                    // The dialog cannot be cancelled or dismissed by touch, so only the hide calls
                    // in the result or error handlers remove it.
                    materialDialog.show();


                    //загружается
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Declares a local that shadows the field, so this upload never
                                // changes the shop-tab picture in mImageBitmap. Decoding by URI
                                // relies on mCurrentPhotoPath still being the file: path written
                                // by createImageFile.
                                Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(mCurrentPhotoPath));
                                double ratio = ((double) mImageBitmap.getWidth()) / ((double) mImageBitmap.getHeight());
                                Log.d("SIZE: ", mImageBitmap.getWidth() + ":" + mImageBitmap.getHeight() + ";" + ratio);
                                // The upload is always 300 px wide with the height derived from
                                // the ratio. For example, 4000x3000 becomes 300x225.
                                mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 300, (int) (300 / ratio), false);
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                mImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                                final byte[] datas = bao.toByteArray();
                                HttpClient httpClient = new DefaultHttpClient();
                                HttpPost postRequest = new HttpPost(AppData.HTTP_SETAVATAR);
                                // Browser-compatible multipart form. The text parts carry the
                                // account fields from AppData, and the PNG bytes go in the
                                // "qqfile" part under the fixed name avatar.png.
                                final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                entity.addPart("id", new StringBody(AppData.user_id));
                                entity.addPart("passhash", new StringBody(AppData.passhash));
                                entity.addPart("MAX_FILE_SIZE", new StringBody("1000000"));
                                entity.addPart("token_app", new StringBody(AppData.token_app));
                                entity.addPart("qqfile", new ByteArrayBody(datas, "avatar.png"));
                                postRequest.setEntity(entity);
                                // A final copy is needed so the UI-thread runnable below can
                                // capture the scaled bitmap.
                                final Bitmap bm = mImageBitmap;
                                try {
                                    // If the response has no entity, no UI runnable is posted and
                                    // the progress dialog is not hidden.
                                    HttpResponse response = httpClient.execute(postRequest);
                                    if (response.getEntity() != null) {
                                        final String jsonString = EntityUtils.toString(response.getEntity());
                                        // The response string is read on the worker thread, but
                                        // the JSON parsing and view updates run on the UI thread,
                                        // because views may only be touched there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject obj = new JSONObject(jsonString);
                                                    // getBoolean throws when "success" is missing or not
                                                    // a boolean, which falls into the catch below and
                                                    // shows the generic error toast.
                                                    boolean res = obj.getBoolean("success");

                                                    if (res) {
                                                        CircleImageView avatar = (CircleImageView) findViewById(R.id.user_image);
                                                        avatar.setImageBitmap(bm);

                                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                        // The local copy is written at PNG quality 100.
                                                        // setupProfile reads this file back the next time
                                                        // the profile tab is shown.
                                                        bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                                                        // createNewFile does not create missing parent
                                                        // folders; if the .images folder is absent, the
                                                        // FileOutputStream below throws and the catch shows
                                                        // the error toast.
                                                        File f = new File(Environment.getExternalStorageDirectory().toString() + "/1cuc/.images/avatar.png");
                                                        f.createNewFile();

                                                        FileOutputStream fo = new FileOutputStream(f);
                                                        fo.write(bytes.toByteArray());
                                                        fo.close();

                                                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.data_updated), Toast.LENGTH_LONG).show();
                                                        materialDialog.hide();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                                        materialDialog.hide();
                                                    }
                                                } catch (Exception e) {
                                                    Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                                    materialDialog.hide();
                                                }
                                            }
                                        });
                                    }

                                } catch (ClientProtocolException e) {
                                    // ClientProtocolException is a subclass of IOException, so its
                                    // catch has to come first. Both catches only log and rethrow
                                    // to the outer catch, which posts the error toast and hides
                                    // the dialog.
                                    e.printStackTrace();
                                    throw e;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                            } catch (final Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                        materialDialog.hide();
                                    }
                                });
                            }
                        }
                    };

                    // A plain thread is started and not kept, so nothing cancels it if the
                    // activity goes away mid-upload.
                    Thread thread = new Thread(r);
                    thread.start();
                } else {
                    // Offline path: the upload is stored in ListSync with synced '0' and the type
                    // AppData.SYNC_AVATAR, together with the current time in milliseconds, so it
                    // can be replayed later.
                    try {
                        Toast.makeText(this,AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.failure_sync),Toast.LENGTH_LONG).show();

                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("id",AppData.user_id);
                        map.put("passhash",AppData.passhash);
                        map.put("MAX_FILE_SIZE","1000000");
                        // The queue keeps the picture's path string, not its bytes, so the
                        // captured file must still exist when the row is replayed. token_app is
                        // not stored in this row.
                        map.put("qqfile",mCurrentPhotoPath);

                        JSONObject jsonObject = new JSONObject(map);
                        SQLiteDatabase db = new DataBaseHelper(this,"Data.sqlite").openDataBase();
                        // The map is written as one JSON text column. Bound arguments keep quotes
                        // inside the values from breaking the statement. Any failure here is
                        // dropped silently after the toast.
                        db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                new Object[]{jsonObject.toString(), String.valueOf(AppData.SYNC_AVATAR), String.valueOf(System.currentTimeMillis())});
                    } catch (Exception e) {

                    }
                }
            }
            // Gallery pick on the profile tab. It follows the camera branch, but decodes from the
            // picked content URI.
            if (resultCode == RESULT_OK && requestCode == 1337) {
                if(AppData.isNetworkConnected(this)) {
                    final String path = data.getDataString();

                    // Also copied into mCurrentPhotoPath, although this online branch reads only
                    // the final local path.
                    mCurrentPhotoPath = data.getDataString();
                    try {
                        //загрузка
                        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                                .contentColor(Color.BLACK)
                                .titleColor(getResources().getColor(R.color.colorPrimaryDark))
                                .progress(true, 0)
                                .progressIndeterminateStyle(true)
                                .content(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.load_avatar_content))
                                .title(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.load_avatar_title))
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .autoDismiss(false)
                                .build();
                        materialDialog.show();


                        //загружается
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Again a shadowing local, decoded from the content URI
                                    // captured in the final variable path.
                                    Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));

                                    double ratio = ((double) mImageBitmap.getWidth()) / ((double) mImageBitmap.getHeight());
                                    Log.d("SIZE: ", mImageBitmap.getWidth() + ":" + mImageBitmap.getHeight() + ";" + ratio);
                                    // Scaled only when both sides exceed 310, and then to a width
                                    // of 300. For example, 1000x300 is sent unscaled, while
                                    // 2000x1500 becomes 300x225.
                                    if (mImageBitmap.getWidth() > 310 && mImageBitmap.getHeight() > 310)
                                        mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 300, (int) (300 / ratio), false);

                                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                                    final byte[] datas = bao.toByteArray();
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpPost postRequest = new HttpPost(AppData.HTTP_SETAVATAR);
                                    final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    entity.addPart("id", new StringBody(AppData.user_id));
                                    entity.addPart("passhash", new StringBody(AppData.passhash));
                                    entity.addPart("MAX_FILE_SIZE", new StringBody("1000000"));
                                    entity.addPart("token_app", new StringBody(AppData.token_app));
                                    entity.addPart("qqfile", new ByteArrayBody(datas, "avatar.png"));
                                    postRequest.setEntity(entity);

                                    final Bitmap bm = mImageBitmap;
                                    try {
                                        HttpResponse response = httpClient.execute(postRequest);
                                        if (response.getEntity() != null) {
                                            final String jsonString = EntityUtils.toString(response.getEntity());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject obj = new JSONObject(jsonString);
                                                        boolean res = obj.getBoolean("success");

                                                        if (res) {
                                                            CircleImageView avatar = (CircleImageView) findViewById(R.id.user_image);
                                                            avatar.setImageBitmap(bm);

                                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                            bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                                                            File f = new File(Environment.getExternalStorageDirectory().toString() + "/1cuc/.images/avatar.png");
                                                            f.createNewFile();

                                                            FileOutputStream fo = new FileOutputStream(f);
                                                            fo.write(bytes.toByteArray());
                                                            fo.close();

                                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.data_updated), Toast.LENGTH_LONG).show();
                                                            materialDialog.hide();
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                                            materialDialog.hide();
                                                        }
                                                    } catch (Exception e) {
                                                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                                        materialDialog.hide();
                                                    }
                                                }
                                            });
                                        }

                                    } catch (ClientProtocolException e) {
                                        e.printStackTrace();
                                        throw e;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        throw e;
                                    }
                                } catch (final Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error), Toast.LENGTH_LONG).show();
                                            materialDialog.hide();
                                        }
                                    });
                                }
                            }
                        };

                        // Any exception thrown while building the dialog or starting the thread is
                        // shown raw in a toast.
                        Thread thread = new Thread(r);
                        thread.start();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Offline gallery pick: queued like the camera case, except that "qqfile"
                    // holds the content URI string.
                    try {
                        Toast.makeText(this,AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.failure_sync),Toast.LENGTH_LONG).show();

                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("id",AppData.user_id);
                        map.put("passhash",AppData.passhash);
                        map.put("MAX_FILE_SIZE","1000000");
                        map.put("qqfile",data.getDataString());

                        JSONObject jsonObject = new JSONObject(map);
                        SQLiteDatabase db = new DataBaseHelper(this,"Data.sqlite").openDataBase();
                        db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                new Object[]{jsonObject.toString(), String.valueOf(AppData.SYNC_AVATAR), String.valueOf(System.currentTimeMillis())});
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished. A new MainActivity is started on
        // top of it instead.
        Intent newInt = new Intent(this,MainActivity.class);
        startActivity(newInt);
    }

    /**
     * Fills the shared header for the profile tab: the avatar from the locally saved avatar.png or
     * the che_420 default, and the name and email from UserInfo.
     */
    public void setupProfile(){
        //Аватар
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/1cuc/.images/avatar.png");
        // The file exists only after a successful upload has written it, and the delete option
        // removes it, so its presence decides which image is shown.
        if(f.exists()){
            CircleImageView user_img = (CircleImageView)findViewById(R.id.user_image);
            user_img.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1cuc/.images/avatar.png"));
        } else {
            CircleImageView user_img = (CircleImageView)findViewById(R.id.user_image);
            user_img.setImageDrawable(getResources().getDrawable(R.drawable.che_420));
        }

        //Данные
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this,"Data.sqlite");

        //name - email
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.openDataBase();
        // Expects a UserInfo row with id 1. With no row, moveToFirst returns false and getString
        // throws.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM UserInfo WHERE id=1",null);
        cursor.moveToFirst();
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        TextView user_name = (TextView) findViewById(R.id.user_name);
        user_name.setText(name);

        TextView user_email = (TextView) findViewById(R.id.user_email);
        user_email.setText(email);

        cursor.close();
    }
    /**
     * Fills the shared header and the StoreFragment from a Shops cursor. The header email still
     * comes from UserInfo row 1, while the shown name becomes the shop title.
     */
    public void setupStore(AHBottomNavigation bottomNavigation, Cursor c){
        //Данные
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this,"Data.sqlite");

        //name - email
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.openDataBase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM UserInfo WHERE id=1",null);
        cursor.moveToFirst();
        String email = cursor.getString(cursor.getColumnIndex("email"));

        TextView user_email = (TextView) findViewById(R.id.user_email);
        user_email.setText(email);

        // Only the first shop row is used, even if the cursor holds more than one.
        c.moveToFirst();
        // A null icon column selects the che_420 default. Otherwise the stored value is turned
        // into a file path by AppData.convertToFilePath and decoded from disk.
        if (c.getString(c.getColumnIndex("icon"))==null){
            CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.che_420));
        } else {
            Bitmap bp = BitmapFactory.decodeFile(AppData.convertToFilePath(c.getString(c.getColumnIndex("icon"))));
            CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
            avatar.setImageBitmap(bp);
        }

        String title = c.getString(c.getColumnIndex("title"));
        String descr = c.getString(c.getColumnIndex("descr"));
        String phones = c.getString(c.getColumnIndex("phones"));
        String addr_addr = c.getString(c.getColumnIndex("addr_addr"));
        // The empty-string concatenation turns a null site column into the text "null" instead of
        // passing null on.
        String site = ""+c.getString(c.getColumnIndex("site"));
        int reg3_city = c.getInt(c.getColumnIndex("reg3_city"));

        TextView user_name = (TextView) findViewById(R.id.user_name);
        user_name.setText(title);


        // storeFragment must already be assigned. Both callers set it before calling this method.
        storeFragment.setupData(this,title,descr,phones,reg3_city,addr_addr,site);
    }

    /**
     * Reloads the account id and passhash from the "Auth" preferences into AppData before other
     * code reads them, with "0" when a key is missing. onCreate runs first, so its Shops query
     * uses whatever AppData.user_id already held.
     */
    @Override
    protected void onResume() {
        SharedPreferences mPreferences = getSharedPreferences("Auth", MODE_PRIVATE);
        AppData.user_id = mPreferences.getString("user_id","0");
        AppData.passhash = mPreferences.getString("passhash","0");

        AppData.updateLanguage(this);
        super.onResume();
    }

    /**
     * Compresses the bitmap to PNG, where the quality argument has no effect because PNG is
     * lossless, and returns the bytes as Base64 text. Base64.DEFAULT inserts line breaks into long
     * output.
     */
    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex=image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.PNG, 90, baos);

        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Builds the screen: toolbar, save button, bottom navigation, the starting fragment, the
     * floating picture chooser and the collapsing header animation. The order matters: the
     * navigation items and the first fragment are set up before the tab listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ((TextView)findViewById(R.id.data)).setText(AppData.getStringByLocale(this,AppData.lang,R.string.update_store));

        //Toolbar Actions
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Called before the string lookups for the navigation items below.
        AppData.updateLanguage(this);
        updateUI();

        // The save button (R.id.data) is visible only on the shop tab. On the profile tab,
        // pictures are uploaded directly from onActivityResult.
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        findViewById(R.id.data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online saves are handled only on the shop tab. With position 0, an online click
                // does nothing.
                if (AppData.isNetworkConnected(ProfileActivity.this)) {
                    if (position == 1) {

                        // The fragment's form values become the POST fields. "phones" is removed
                        // before sending, both here and in the offline queue.
                        HashMap<String, String> map = storeFragment.getData();
                        map.remove("phones");
                        AsyncHttpPost post = new AsyncHttpPost(map, getApplicationContext());

                        // The picture is attached only after one has been chosen on the shop tab,
                        // so a save without a new picture sends text fields only.
                        if (update_avatar) {
                            post.setAvatar();
                            ArrayList<Bitmap> imgs = new ArrayList<>();
                            imgs.add(mImageBitmap);
                            post.setImages(imgs);
                        }
                        // Expects JSON shaped like
                        // {"data":{"success":…,"sql":…,"icon":…},"errors":[…]}. A missing key, or
                        // a result that is not valid JSON, ends in the catch, which shows the
                        // exception text.
                        post.setListener(new AsyncHttpPost.Listener() {
                            @Override
                            public void onResult(String result) {
                                try {
                                    Log.d("RESULT", result);
                                    JSONObject res = new JSONObject(result);
                                    // On success the server returns an SQL statement, which is run
                                    // as is against the local database so that the local copy
                                    // matches the server.
                                    JSONObject data = res.getJSONObject("data");
                                    boolean success = data.getBoolean("success");
                                    if (success) {
                                        // The create and update branches do the same local work;
                                        // they differ only in the toast and in clearing
                                        // is_created.
                                        if (is_created) {
                                            SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                            db.execSQL(data.getString("sql"));
                                            if (update_avatar){
                                                double ratio = ((double)mImageBitmap.getWidth())/((double)mImageBitmap.getHeight());
                                                // Here scaling happens when either side exceeds 500,
                                                // unlike the both-sides check in the gallery branch.
                                                // For example, a gallery picture of 800x400 that was
                                                // kept unscaled becomes 500x250 before saving.
                                                if (mImageBitmap.getHeight() > 500 || mImageBitmap.getWidth() > 500){
                                                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap,500,(int)(500/ratio),false);
                                                }
                                                // The image is saved under the name the server
                                                // returned in "icon".
                                                AppData.saveImage(mImageBitmap,data.getString("icon"));
                                            }
                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.store_created), Toast.LENGTH_LONG).show();
                                            // Cleared so that the next save on this screen goes to
                                            // the update URL.
                                            is_created = false;
                                        } else {
                                            Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.data_updated), Toast.LENGTH_LONG).show();
                                            SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                            db.execSQL(data.getString("sql"));
                                            if (update_avatar){
                                                double ratio = ((double)mImageBitmap.getWidth())/((double)mImageBitmap.getHeight());
                                                if (mImageBitmap.getHeight() > 500 || mImageBitmap.getWidth() > 500){
                                                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap,500,(int)(500/ratio),false);
                                                }
                                                AppData.saveImage(mImageBitmap,data.getString("icon"));
                                            }
                                        }
                                    } else {
                                        // On failure the first server error is shown if there is
                                        // one; an empty errors array gives the generic error text.
                                        JSONArray errors = res.getJSONArray("errors");
                                        if (errors.length()!=0){
                                            Toast.makeText(getApplicationContext(),errors.getString(0),Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(),AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.error),Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                                // Calls getData again only for logging, after "phones" was removed
                                // from the earlier copy.
                                Log.d("RESULT", "Data: " + storeFragment.getData() + "\nResult: " + result);
                            }
                        });
                        // is_created picks the endpoint: HTTP_STORE_CREATE when no Shops row
                        // existed, otherwise HTTP_STORE_UPDATE.
                        if (is_created) {
                            post.execute(AppData.HTTP_STORE_CREATE);
                        } else {
                            post.execute(AppData.HTTP_STORE_UPDATE);
                        }
                    }
                } else {
                    // Offline, only an update of an existing shop can be queued. Creating a shop
                    // needs the server's reply, so it is refused with the only_internet message.
                    if (!is_created) {
                        HashMap<String, String> map;
                        try {
                            Toast.makeText(ProfileActivity.this, AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();

                            map = storeFragment.getData();
                            map.remove("phones");
                            // token_app is removed before the map is stored in ListSync.
                            map.remove("token_app");
                            if (update_avatar) {
                                // The queue stores a path rather than image bytes: the camera
                                // file: path or the picked content URI, depending on which picker
                                // ran last. An empty string means there is no new image.
                                map.put("image", mCurrentPhotoPath);
                            } else {
                                map.put("image", "");
                            }

                            JSONObject jsonObject = new JSONObject(map);
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(ProfileActivity.this, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();
                            db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                    new Object[]{jsonObject.toString(), String.valueOf(AppData.SYNC_STORE_UPDATE), String.valueOf(System.currentTimeMillis())});
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.only_internet), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(AppData.getStringByLocale(this,AppData.lang,R.string.my_profile), R.drawable.ic_person_black_36dp, R.color.colorPrimaryDark);
        // The second item's label is a fixed string and does not go through
        // AppData.getStringByLocale like the first.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("Negocio", R.drawable.ic_store_black_24dp, R.color.colorPrimaryDark);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);

        //Настройка BottomBAR
        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        //При каждом выборе ITEM происходит замена фрагмента
        if (findViewById(R.id.profile_frame) != null){
            // Both fragments are created together, but only one is placed in profile_frame at a
            // time.
            profFragment = new ProfFragment();
            storeFragment = new StoreFragment();

            // The boolean extra "is_created" opens the shop tab first; without it, the profile tab
            // is shown.
            if (getIntent().getBooleanExtra("is_created",false)){
                //По умолчанию - магазин
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame, storeFragment).commit();
                position = 1;

                findViewById(R.id.data).setVisibility(View.VISIBLE);
                // Opens the database by its full external-storage path instead of through
                // DataBaseHelper.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                // AppData.user_id is joined into the SQL text directly, so it must be a plain
                // number for the query to parse.
                Cursor c = db.rawQuery("SELECT * FROM Shops WHERE user_id="+ AppData.user_id,null);

                // No shop row means the shop is being created: a default image, the create_store
                // label, an untitled name, and is_created set to true.
                if (c.getCount()==0){
                    CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.che_420));

                    ((TextView)findViewById(R.id.data)).setText(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.create_store));
                    position = 1;

                    TextView user_name = (TextView) findViewById(R.id.user_name);
                    user_name.setText(AppData.getStringByLocale(this,AppData.lang,R.string.untitled));
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext(),"Data.sqlite");

                    //email
                    SQLiteDatabase sqLiteDatabase = dataBaseHelper.openDataBase();
                    Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM UserInfo WHERE id=1",null);
                    // Unlike setupProfile, a missing UserInfo row is tolerated here and simply
                    // leaves the email empty.
                    if (cursor.getCount()!=0){
                        cursor.moveToFirst();
                        TextView user_email = (TextView) findViewById(R.id.user_email);
                        user_email.setText(cursor.getString(cursor.getColumnIndex("email")));
                    }
                    cursor.close();

                    is_created = true;
                } else {
                    position = 1;
                    setupStore(bottomNavigation,c);
                }

                // Called before the tab listener is attached, so selecting tab 1 here does not run
                // the listener's reload again.
                bottomNavigation.setCurrentItem(1);

            } else {
                // Default start: the profile tab. The save button keeps its layout visibility
                // here; the tab listener hides it only when tab 0 is selected later.
                getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame, profFragment).commit();
                position = 0;
                setupProfile();
            }
        }

        // Each selection rebuilds the chosen tab: tab 0 reloads the profile header, and tab 1
        // re-queries Shops and places a new StoreFragment. wasSelected is ignored, so selecting
        // the current tab again also reloads it.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int pos, boolean wasSelected) {
                if (pos == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame, profFragment).commit();
                    position = 0;
                    setupProfile();
                    findViewById(R.id.data).setVisibility(View.GONE);
                }
                if (pos == 1) {
                    findViewById(R.id.data).setVisibility(View.VISIBLE);
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory().toString() + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                    Cursor c = db.rawQuery("SELECT * FROM Shops WHERE user_id="+ AppData.user_id,null);

                    if (c.getCount()==0){
                        CircleImageView avatar = (CircleImageView)findViewById(R.id.user_image);
                        avatar.setImageDrawable(getResources().getDrawable(R.drawable.che_420));

                        ((TextView)findViewById(R.id.data)).setText(AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.create_store));
                        position = 1;
                        // A fresh fragment is placed for creation, and is_created makes the next
                        // save use the create endpoint.
                        storeFragment = new StoreFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame,storeFragment).commit();
                        TextView user_name = (TextView) findViewById(R.id.user_name);
                        user_name.setText(AppData.getStringByLocale(ProfileActivity.this,AppData.lang,R.string.untitled));
                        is_created = true;
                    } else {
                        position = 1;
                        // setupStore runs right after commit, which the fragment manager applies
                        // asynchronously.
                        storeFragment = new StoreFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame,storeFragment).commit();
                        setupStore(bottomNavigation,c);
                    }
                }
                return true;
            }
        });

        // Opens a list dialog offering camera, gallery and, on the profile tab only, delete. The
        // item index maps to these choices in the order they are added.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                        // position is read when an item is picked, not when the dialog was built,
                        // but the tab cannot change while the modal dialog is open.
                        if (position == 0){
                            if (index==0) {
                                mDialog.hide();
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera is launched only if some app handles
                                // ACTION_IMAGE_CAPTURE and the target file was created; otherwise
                                // the choice does nothing.
                                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        photoFile = createImageFile();
                                    } catch (IOException ex) {
                                        Log.i("АА", "IOException");
                                    }
                                    if (photoFile != null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // From Android N a FileProvider content URI is passed.
                                            // Its authority, the package name plus ".provider",
                                            // must match a provider declared for the app.
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile));
                                        }else {
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                        }
                                        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                                    }
                                }
                            }
                            if (index == 1) {
                                mDialog.hide();
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The gallery result comes back under request code 1337 in
                                // onActivityResult.
                                startActivityForResult(pickPhoto, 1337);
                            }
                            if (index == 2) {
                                mDialog.hide();

                                // The delete request sends only the account fields. The server is
                                // expected to drop the stored avatar.
                                final HashMap<String, String> data = new HashMap<String, String>();
                                data.put("id", AppData.user_id);
                                data.put("passhash", AppData.passhash);
                                data.put("token_app",AppData.token_app);

                                AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, ProfileActivity.this);
                                asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
                                    @Override
                                    public void onResult(String result) {
                                        Log.d("HTTP", data.toString() + "\n" + result);
                                        try {
                                            // Success is detected by the exact text "success":
                                            // true with one space after the colon. A reply written
                                            // as "success":true does not match, and then nothing
                                            // changes locally.
                                            if (result.contains("\"success\": true")) {
                                                CircleImageView circleImageView = (CircleImageView) findViewById(R.id.user_image);
                                                circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.che_420));
                                                Toast.makeText(getApplicationContext(), AppData.getStringByLocale(getApplicationContext(),AppData.lang,R.string.data_updated),Toast.LENGTH_LONG).show();
                                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1cuc/.images/avatar.png");
                                                // Removing the local file makes setupProfile fall
                                                // back to the che_420 default on later visits.
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                                asyncHttpPost.execute(AppData.HTTP_DELAVATAR);

                            }
                        }
                        // On the shop tab only camera and gallery are offered, so index 2 never
                        // occurs there.
                        if (position == 1){
                            if (index==0) {
                                mDialog.hide();
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        photoFile = createImageFile();
                                    } catch (IOException ex) {
                                        Log.i("АА", "IOException");
                                    }
                                    if (photoFile != null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile));
                                        }else {
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                        }
                                        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                                    }
                                }
                            }
                            if (index == 1) {
                                mDialog.hide();
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(pickPhoto, 1337);
                            }
                        }
                    }
                });

                adapter.add(new MaterialSimpleListItem.Builder(ProfileActivity.this)
                        .content(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.from_camera))
                        .build());
                adapter.add(new MaterialSimpleListItem.Builder(ProfileActivity.this)
                        .content(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.from_gallery))
                        .build());
                // Delete is added as the third item only on the profile tab, which keeps index 2
                // in the callback mapped to delete.
                if (position == 0) {
                    adapter.add(new MaterialSimpleListItem.Builder(ProfileActivity.this)
                            .content(AppData.getStringByLocale(getApplicationContext(), AppData.lang, R.string.delete))
                            .build());
                }

                // A new dialog is built on every tap and stored in mDialog, replacing the previous
                // one.
                mDialog = new MaterialDialog.Builder(ProfileActivity.this)
                        .adapter(adapter, null)
                        .contentColor(Color.BLACK)
                        .canceledOnTouchOutside(true)
                        .cancelable(true)
                        .autoDismiss(true)
                        .build();
                mDialog.getRecyclerView().setPadding(0, 0, 0, 0);
                mDialog.show();
            }
        });

        final AppBarLayout mAppBarLayout = (AppBarLayout)findViewById(R.id.appbarlayout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Last applied collapse fraction, kept so that layout changes run only when the offset
            // actually changes.
            float z = 0;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                final int v = verticalOffset;
                // The offset callback already runs on the UI thread, so runOnUiThread executes the
                // action immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // k is the collapse fraction: the offset is negative while scrolling up,
                        // so -offset / px(140 dp) gives 0 when expanded and 1 at a 140 dp
                        // collapse.
                        float k = (v / (convertDpToPixel(140,getApplicationContext()))) * -1;
                        if (z!=k){
                            z = k;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.user_image).getLayoutParams();
                            // The avatar size goes from 75 dp down to 75 - 50 * k dp. For example,
                            // k = 0.5 gives 50 dp and k = 1 gives 25 dp, converted to px for the
                            // layout params.
                            lp.width = (int)convertDpToPixel(75 - realSize * k,getApplicationContext());
                            lp.height = (int)convertDpToPixel(75 - realSize * k,getApplicationContext());
                            findViewById(R.id.user_image).setLayoutParams(lp);

                            CollapsingToolbarLayout.LayoutParams lp2 = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.data_user).getLayoutParams();
                            // The name block's left margin grows from 15 dp to 15 + 70 * k dp. For
                            // example, k = 1 gives 85 dp, moving the text across as the avatar
                            // shrinks.
                            lp2.leftMargin = (int)convertDpToPixel(15 + realMargin * k,getApplicationContext());

                            findViewById(R.id.data_user).setLayoutParams(lp2);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed through onBackPressed, so it opens MainActivity as well. The call
        // still falls through to super, whose return value is passed back.
        switch (item.getItemId()){
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
