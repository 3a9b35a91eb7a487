/*
 * Sends one locally recorded change to the server and, once the server confirms it, applies the
 * result to local SQLite data and sets synced=1 on the matching ListSync row. A caller first fills
 * the fields: id for the ListSync row, type, and hashmap holding JSON object text. It then calls
 * sync, which stores the callback and picks one handler by type. Most handlers flatten the JSON
 * into a string map, add the app token and post it through AsyncHttpPost. The avatar handler
 * instead builds a multipart request on its own thread. Outcomes reach the caller only through
 * SyncCallback.
 */
package com.weldenia.app_1cuc.Components;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as a data holder for one ListSync entry and as the runner that pushes it. The title,
 * descr, date and sync fields are only stored and returned by their accessors; no handler here
 * reads them.
 */
public class Synchronization {
    /**
     * The response listeners read this field, not a captured parameter, so it must be set (by
     * sync) before any handler's reply arrives.
     */
    SyncCallback callback;

    /**
     * JSON object text holding the request fields. Every handler parses it with new JSONObject, so
     * text that is not a JSON object throws before any request is sent, and sync turns that into
     * onFailure.
     */
    private String hashmap;
    private String title;
    private String descr;
    private String date;

    /**
     * Row id in ListSync. After a confirmed reply, the handlers append it to "UPDATE ListSync SET
     * synced=1 WHERE id=".
     */
    private int id;
    /**
     * Compared against the AppData.SYNC_* constants in sync to choose the handler.
     */
    private int type;
    private boolean sync;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHashmap(String hashmap) {
        this.hashmap = hashmap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getHashmap() {
        return hashmap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    /**
     * Runs at most one handler, chosen by type; a type matching none of the constants does nothing
     * and never invokes the callback. The try catches exceptions thrown before a request is handed
     * off, such as parsing hashmap, opening databases, or decoding the store image. Those are
     * logged and reported as onFailure here, while errors inside a response listener are reported
     * by that listener.
     */
    public void sync(Activity activity, SyncCallback callback) {
        // Stored before dispatch because the anonymous listeners created by the handlers read this
        // field when the reply comes in.
        this.callback = callback;
        try {
            if (type == AppData.SYNC_NAME) { syncName(activity); }
            else if (type == AppData.SYNC_PHONE) { syncPhone(activity); }
            else if (type == AppData.SYNC_LOCATION) { syncLocation(activity); }
            else if (type == AppData.SYNC_MESSAGE) { syncMessage(activity); }
            else if (type == AppData.SYNC_COMMENT_CREATE) { syncComment(activity); }
            else if (type == AppData.SYNC_AD_PUBLICATE) { syncAdPublicate(activity); }
            else if (type == AppData.SYNC_AD_EDIT) { syncAdEdit(activity); }
            else if (type == AppData.SYNC_AVATAR) { syncAvatar(activity); }
            else if (type == AppData.SYNC_AD_PROMOTE) { syncAdPromote(activity); }
            else if (type == AppData.SYNC_STORE_UPDATE) { syncStoreUpdate(activity); }
            else if (type == AppData.SYNC_AD_UNPUBLICATE) { syncAdUnpublicate(activity); }
        }  catch (Exception e) {
            Log.e("ERROR", e.toString());
            callback.onFailure();
        }
    }

    /**
     * Passes the field map and the activity to AsyncHttpPost, attaches the listener, and starts it
     * on the given URL. The listener's onResult later receives the reply body as a string.
     */
    public void executeSync(Activity activity, HashMap<String, String> map, String url, AsyncHttpPost.Listener listener) {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(map, activity);
        asyncHttpPost.setListener(listener);
        asyncHttpPost.execute(url);
    }

    /**
     * Same as the plain form, but also hands the decoded bitmaps to AsyncHttpPost to send along
     * with the fields. The ad publish and ad edit handlers use it.
     */
    public void executeSync(Activity activity, HashMap<String, String> map, String url, AsyncHttpPost.Listener listener, ArrayList<Bitmap> images) {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(map, activity);
        asyncHttpPost.setListener(listener);
        asyncHttpPost.setImages(images);
        asyncHttpPost.execute(url);
    }

    /**
     * Store-update variant: it calls setAvatar on the request before attaching the images. What
     * that flag changes is handled inside AsyncHttpPost.
     */
    public void executeSyncWithAvatar(Activity activity, HashMap<String, String> map, String url, AsyncHttpPost.Listener listener, ArrayList<Bitmap> images) {
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(map, activity);
        asyncHttpPost.setListener(listener);
        asyncHttpPost.setAvatar();
        asyncHttpPost.setImages(images);
        asyncHttpPost.execute(url);
    }

    /**
     * Flattens only the top level, turning each value into its toString. A nested array such as
     * images ["a.jpg","b.jpg"] arrives as that JSON text and is parsed back with JSONArray by the
     * ad handlers, and a JSON null becomes the string "null". A JSONException ends the loop and
     * returns the entries copied so far.
     */
    public HashMap<String, String> json2hashmap(JSONObject j) {
        HashMap<String, String> map = new HashMap<>();

        try {
            Iterator<String> keys = j.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = j.get(key);
                map.put(key, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Completion hook for a sync run. In the handlers that check AppData.isNetworkConnected, a
     * reply arriving while that check is false calls neither method.
     */
    public interface SyncCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Posts the profile fields to the profile-update endpoint. When data.success is true, it
     * copies the posted name into UserInfo row '1'.
     */
    public void syncName(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        // Every handler adds token_app to the posted fields, replacing any token_app key carried
        // in the stored JSON.
        map.put("token_app", AppData.token_app);

        executeSync(activity, map, AppData.HTTP_PROFILE_UPDATE, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                // If the device reports no connection when the reply arrives, the listener returns
                // without touching the database or the callback.
                if (AppData.isNetworkConnected(activity)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The flag sits under "data". A missing "data" or "success" key throws and
                        // ends in the catch, which reports onFailure.
                        boolean success = jsonObject.getJSONObject("data").getBoolean("success");
                        if (success) {
                            // DataBaseHelper opens the local Data.sqlite; the UserInfo update and
                            // the ListSync flag both go through this one handle.
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            // The name is bound as a parameter. map.get returns null if the stored
                            // JSON had no name key, and that null is written as is.
                            db.execSQL("UPDATE UserInfo SET name=? WHERE id = '1'", new Object[]{map.get("name")});
                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);
                            callback.onSuccess();

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.synced), Toast.LENGTH_LONG).show();

                            db.close();
                            dataBaseHelper.close();
                        } else {
                            callback.onFailure();
                            // Shows the first entry of the top-level errors array, not the one
                            // under data.
                            Toast.makeText(activity, jsonObject.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Same request as syncName, but on success it stores phones_val into UserInfo.phones.
     */
    public void syncPhone(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);
        // Read before posting so the listener writes exactly the value that was sent.
        final String phones_val = map.get("phones_val");

        executeSync(activity, map, AppData.HTTP_PROFILE_UPDATE, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                if (AppData.isNetworkConnected(activity)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getJSONObject("data").getBoolean("success");
                        if (success) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            db.execSQL("UPDATE UserInfo SET phones=? WHERE id = '1'", new Object[]{phones_val});
                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();
                            callback.onSuccess();

                        } else {
                            callback.onFailure();
                            Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Location update: on success it copies the four address fields from the posted map into
     * UserInfo row '1'.
     */
    public void syncLocation(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        executeSync(activity, map, AppData.HTTP_PROFILE_UPDATE, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                if (AppData.isNetworkConnected(activity)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getJSONObject("data").getBoolean("success");
                        if (success) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            // All four values are bound in order, matching the four placeholders;
                            // a key absent from the stored JSON writes null into that column.
                            db.execSQL("UPDATE UserInfo SET reg1_country=?, reg2_region=?, reg3_city=?, addr_addr=? WHERE id = '1'",
                                    new Object[]{map.get("reg1_country"), map.get("reg2_region"), map.get("reg3_city"), map.get("addr_addr")});
                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();
                            callback.onSuccess();
                        } else {
                            Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                            callback.onFailure();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Posts a message to the mail-create endpoint. On success the reply carries an SQL statement
     * in data.sql that is executed locally, so the local record of the message is shaped by the
     * server, not built here.
     */
    public void syncMessage(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        executeSync(activity, map, AppData.HTTP_INTMAIL_CREATE, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                if (AppData.isNetworkConnected(activity)) {
                    try {
                        // Unlike the profile handlers, "data" is extracted first, and both success
                        // and sql are read from it.
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            // The ListSync row is flagged first; the server-supplied statement
                            // then runs on the same handle.
                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);
                            db.execSQL(jsonObject.getString("sql"));

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.success_message), Toast.LENGTH_LONG).show();
                            callback.onSuccess();
                        } else {
                            Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                            callback.onFailure();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Posts a comment to the ad-comment endpoint. The server's data.sql runs on a handle opened
     * directly from external storage, while the ListSync flag goes through DataBaseHelper.
     */
    public void syncComment(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        // Opened before the request, so a missing or unreadable file throws before anything is
        // sent, and sync reports onFailure.
        final SQLiteDatabase db2 = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        executeSync(activity, map, AppData.HTTP_AD_COMMENT_CREATE, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                if (AppData.isNetworkConnected(activity)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);
                            // Runs on db2, the handle opened before the request, not on the
                            // DataBaseHelper handle used for the flag.
                            db2.execSQL(jsonObject.getString("sql"));

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.success_comment), Toast.LENGTH_LONG).show();
                            callback.onSuccess();

                        } else {
                            Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                            callback.onFailure();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Publishes a new ad. It decodes and downsizes each image listed in the payload and posts the
     * fields and bitmaps to the ad-create endpoint. On success it runs the server's insert SQL,
     * then saves each bitmap under the file name the server stored for it.
     */
    public void syncAdPublicate(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);
        // Text of the images array as flattened by json2hashmap. A missing key gives null, new
        // JSONArray then throws, and the outer catch reports onFailure.
        final String json = map.get("images");

        try {
            JSONArray j = new JSONArray(json);
            Bitmap mImageBitmap;

            final ArrayList<Bitmap> images = new ArrayList();

            // An empty array skips decoding, sends no bitmaps, and leaves the images key among the
            // posted fields.
            if (j.length() != 0) {
                for (int i = 0; i <= j.length() - 1; i++) {
                    // Kept for AppData.adjustImageOrientation, which receives the entry as a File.
                    File file = new File(j.getString(i));
                    try {
                        // Each entry is tried first as a content URI through MediaStore. If that
                        // throws, it is decoded as a plain file path.
                        mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(j.getString(i)));
                    } catch (Exception e) {
                        mImageBitmap = BitmapFactory.decodeFile(j.getString(i));
                    }

                    mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, file);

                    // Width divided by height; the longer side is brought down to 800 with the
                    // aspect kept. Example: 1600x1200 gives 1.333 and becomes 800x600, 1200x1600
                    // gives 0.75 and becomes 600x800, and 640x480 is left unchanged.
                    double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
                    if (mImageBitmap.getHeight() > 800 || mImageBitmap.getWidth() > 800) {
                        mImageBitmap = ratio_ab >= 1 ? Bitmap.createScaledBitmap(mImageBitmap, 800, (int) (800.0 / ratio_ab), false)
                                : Bitmap.createScaledBitmap(mImageBitmap, (int) (800.0 * ratio_ab), 800, false);
                    }
                    images.add(mImageBitmap);
                }
                // The paths are removed from the fields because the bitmaps are sent separately.
                map.remove("images");
            }

            // The listener closes over images, so the bitmaps decoded above are the ones saved
            // locally after success.
            executeSync(activity, map, AppData.HTTP_AD_CREATE, new AsyncHttpPost.Listener() {
                @Override
                public void onResult(final String result) {
                    if (AppData.isNetworkConnected(activity)) {
                        Log.d("RESULT", result);
                        try {
                            // errors is read from this top-level object, while success, sql and id
                            // come from its data member.
                            JSONObject j = new JSONObject(result);
                            JSONObject jsonObject = j.getJSONObject("data");
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                // The server-supplied statement creates the local Ads row. data.id
                                // then selects that row to read back its imgs column.
                                db.execSQL(jsonObject.getString("sql"));

                                Cursor c = db.rawQuery("SELECT imgs FROM Ads WHERE id = ?", new String[]{jsonObject.getString("id")});
                                c.moveToFirst();

                                try {
                                    // imgs holds a JSON array of names. Bitmap i is saved under
                                    // the name AppData.getFileName derives from entry i, so the
                                    // names must come back in upload order. If there are more
                                    // names than bitmaps, images.get throws, the remaining saves
                                    // stop and only a toast with the exception text appears; the
                                    // run still counts as a success.
                                    JSONArray json = new JSONArray(c.getString(0));

                                    for (int i = 0; i <= json.length() - 1; i++) {
                                        AppData.saveImage(images.get(i), AppData.getFileName(json.getString(i)));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                                }

                                c.close();
                                Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.publish_ad_success), Toast.LENGTH_LONG).show();

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                SQLiteDatabase db2 = dataBaseHelper.openDataBase();

                                // Flagged only after the local row has been created and the image
                                // saves attempted.
                                db2.execSQL("UPDATE ListSync SET synced=1 WHERE id=" + id);
                                callback.onSuccess();
                            } else {
                                Toast.makeText(activity, j.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
                                callback.onFailure();
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                            callback.onFailure();
                        }
                    }
                }
            }, images);

        } catch (Exception e) { callback.onFailure(); }
    }

    /**
     * Edits an existing ad. It decodes only the non-empty image entries and posts them with the
     * fields to the ad-update endpoint. It then runs the server's data.sql and saves each new
     * bitmap under a name built from ad_id and the server's feedback list.
     */
    public void syncAdEdit(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);
        String json = map.get("images");

        try {
            JSONArray j = new JSONArray(json);
            Bitmap mImageBitmap;

            final ArrayList<Bitmap> images = new ArrayList();

            if (j.length() != 0) {
                for (int i = 0; i <= j.length() - 1; i++) {
                    // Empty strings are skipped, so images holds only the entries that carry a new
                    // picture, in payload order.
                    if (!j.getString(i).isEmpty()) {
                        try {
                            mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(j.getString(i)));
                        } catch (Exception e) {
                            mImageBitmap = BitmapFactory.decodeFile(j.getString(i));
                        }
                        mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, new File(j.getString(i)));

                        // When either side exceeds 1500, width is set to 1500 and height to 1500
                        // divided by the ratio. Example: 3000x2000 has ratio 1.5 and becomes
                        // 1500x1000.
                        double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
                        if (mImageBitmap.getHeight() > 1500 || mImageBitmap.getWidth() > 1500) {
                            mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 1500, (int) (1500.0 / ratio_ab), false);
                        }
                        images.add(mImageBitmap);
                    }
                }
                map.remove("images");
            }
            executeSync(activity, map, AppData.HTTP_AD_UPDATE, new AsyncHttpPost.Listener() {
                @Override
                public void onResult(final String result) {
                    if (AppData.isNetworkConnected(activity)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                db.execSQL(jsonObject.getString("sql"));

                                // feedback is itself JSON text. Entry i names the file for
                                // images.get(i), saved as ad_id + "v" + entry, so ad_id 42 with
                                // entry "3" gives 42v3.
                                JSONArray json = new JSONArray(jsonObject.getString("feedback"));

                                for (int i = 0; i <= json.length() - 1; i++) {
                                    // Each save has its own try, so a failed bitmap only shows a
                                    // toast and the loop moves on to the next entry.
                                    try {
                                        AppData.saveImage(images.get(i), map.get("ad_id") + "v" + json.getString(i));
                                    } catch (Exception e) {
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.edit_ad_success), Toast.LENGTH_LONG).show();

                                DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                SQLiteDatabase db2 = dataBaseHelper.openDataBase();
                                db2.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);

                                callback.onSuccess();
                            } else {
                                Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                                callback.onFailure();
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                            callback.onFailure();
                        }
                    }
                }}, images);
        } catch (Exception e) { callback.onFailure();}
    }

    /**
     * Uploads a profile picture. On a new thread it decodes the image named by qqfile, scales it,
     * PNG-encodes it and posts it as a multipart form to the avatar endpoint. The reply is then
     * handled on the UI thread.
     */
    public void syncAvatar(final Activity activity) throws Exception {
        final JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // qqfile must resolve through the content resolver here; unlike the ad
                    // handlers, there is no file-path fallback.
                    Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(map.get("qqfile")));

                    double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
                    // Width is always set to 300 with the aspect kept, even for smaller pictures.
                    // Example: 1200x900, ratio 1.333, becomes 300x225. Orientation is corrected
                    // after scaling, using qqfile as a file path.
                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 300, (int) (300.0 / ratio_ab), false);
                    mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, new File(map.get("qqfile")));

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                    // The same bytes are uploaded and, on success, written to the local avatar
                    // file, so the two copies match.
                    final byte[] datas = bao.toByteArray();

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost postRequest = new HttpPost(AppData.HTTP_SETAVATAR);
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    // id, passhash and token_app come from AppData, not from the stored payload;
                    // of the payload, only qqfile is used.
                    entity.addPart("id", new StringBody(AppData.user_id));
                    entity.addPart("passhash", new StringBody(AppData.passhash));
                    entity.addPart("MAX_FILE_SIZE", new StringBody("1000000"));
                    entity.addPart("token_app", new StringBody(AppData.token_app));
                    entity.addPart("qqfile", new ByteArrayBody(datas, "avatar.png"));
                    postRequest.setEntity(entity);

                    try {
                        // A blocking call, which is why this Runnable runs on the Thread started
                        // below rather than on the caller's thread.
                        final HttpResponse response = httpClient.execute(postRequest);
                        // A reply without a body ends the run without any callback.
                        if (response.getEntity() != null) {
                            final String jsonString = EntityUtils.toString(response.getEntity());
                            // Toasts, the file write and the ListSync update are posted to the UI
                            // thread. Here the success flag is read from the top level of the
                            // reply, not from data.
                            activity.runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 try {
                                                     boolean res = new JSONObject(jsonString).getBoolean("success");

                                                     if (res) {
                                                         File f = new File(Environment.getExternalStorageDirectory() + "/1cuc/.images/avatar.png");
                                                         // createNewFile leaves an existing file in place,
                                                         // and FileOutputStream then truncates and rewrites
                                                         // it. If the .images directory is missing, this
                                                         // throws and the catch reports onFailure.
                                                         f.createNewFile();
                                                         FileOutputStream fo = new FileOutputStream(f);
                                                         fo.write(datas);
                                                         fo.close();

                                                         Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();

                                                         DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                                                         SQLiteDatabase db = dataBaseHelper.openDataBase();
                                                         // Flagged only after the avatar file is written, so
                                                         // a failed write skips the flag.
                                                         db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);
                                                         db.close();
                                                         dataBaseHelper.close();
                                                         callback.onSuccess();

                                                     } else {
                                                         Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                                                         callback.onFailure();
                                                     }
                                                 } catch (Exception e) {
                                                     callback.onFailure();
                                                 }
                                             }
                            });
                        }
                    } catch (ClientProtocolException e) {
                       // These catches run on the worker thread, so a network failure calls
                       // onFailure off the UI thread.
                       callback.onFailure();
                        e.printStackTrace();
                    } catch (IOException e) {
                        callback.onFailure();
                        e.printStackTrace();
                    }
                } catch (Exception e) { callback.onFailure(); }
            }
        };
        // The thread is not kept or joined; the handler returns at once, and the outcome arrives
        // only through the callback.
        Thread  t = new Thread(r);
        t.start();
    }

    /**
     * Promotes an ad. On data.success it flags ListSync, runs the server's data.sql, and stores
     * data.uBalance as the new UserInfo balance.
     */
    public void syncAdPromote(final Activity activity) throws Exception {
        JSONObject jsonObject = new JSONObject(hashmap);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        executeSync(activity, map, AppData.HTTP_AD_PROMOTE, new AsyncHttpPost.Listener(){
            @Override
            public void onResult(final String result) {
                try {
                    // The connectivity check sits inside the try here, but as in the other guarded
                    // handlers, a disconnected result ends without a callback.
                    if (AppData.isNetworkConnected(activity)) {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.getJSONObject("data");

                        boolean success = data.getBoolean("success");

                        if (success) {
                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase db = dataBaseHelper.openDataBase();

                            db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);
                            // The server's statement runs through a handle opened directly from
                            // external storage, while the ListSync and balance updates use the
                            // DataBaseHelper handle.
                            SQLiteDatabase _db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                            _db.execSQL(data.getString("sql"));
                            db.execSQL("UPDATE UserInfo SET balance=? WHERE id='1'", new Object[]{data.getString("uBalance")});

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.promote_success), Toast.LENGTH_LONG).show();
                            callback.onSuccess();
                        } else {
                            // A non-empty errors array supplies the toast text, and an empty one
                            // falls back to "Error". A missing errors key throws and lands in the
                            // catch.
                            JSONArray errors = object.getJSONArray("errors");
                            if (errors.length() != 0) {
                                Toast.makeText(activity.getApplicationContext(), "" + errors.getString(0), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                            }
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Updates store details. When image holds a URI, the picture is scaled and sent through
     * executeSyncWithAvatar; otherwise only the fields are posted. On data.success both branches
     * run data.sql and flag ListSync, and the image branch also saves the icon under the server's
     * name.
     */
    public void syncStoreUpdate(final Activity activity) throws Exception {
        JSONObject jsonObject = new JSONObject(hashmap);
        final SQLiteDatabase db2 = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        final HashMap<String, String> map = json2hashmap(jsonObject);
        map.put("token_app", AppData.token_app);

        // The image key must be present: a missing key makes isEmpty throw NullPointerException,
        // which propagates to sync and becomes onFailure.
        if (!map.get("image").isEmpty()) {
            Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(map.get("image")));
            double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
            // The upload copy always gets width 500 with the aspect kept, so 1000x800 becomes
            // 500x400. Orientation is corrected afterwards.
            mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 500, (int) (500.0 / ratio_ab), false);
            mImageBitmap = AppData.adjustImageOrientation(mImageBitmap, new File(map.get("image")));

            ArrayList<Bitmap> imgs = new ArrayList();
            imgs.add(mImageBitmap);

            executeSyncWithAvatar(activity, map, AppData.HTTP_STORE_UPDATE, new AsyncHttpPost.Listener() {
                @Override
                public void onResult(final String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject f = jsonObject.getJSONObject("data");
                        boolean res = f.getBoolean("success");
                        // Logs the posted fields, token_app included, together with the raw reply.
                        Log.d("RESULT", "Map: " + map.toString() + "\nResult: " + result);

                        if (res) {
                            SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                            db.execSQL(f.getString("sql"));

                            if (!map.get("image").isEmpty()) {
                                // The saved icon is decoded again from the original URI and scaled
                                // only if a side exceeds 500; it does not reuse the uploaded
                                // bitmap.
                                Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(map.get("image")));

                                double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
                                if (mImageBitmap.getHeight() > 500 || mImageBitmap.getWidth() > 500) {
                                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 500, (int) (500.0 / ratio_ab), false);
                                }
                                // data.icon gives the file name under which the local copy is
                                // stored.
                                AppData.saveImage(mImageBitmap, f.getString("icon"));
                            }

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();

                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase _db = dataBaseHelper.openDataBase();

                            _db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);

                            callback.onSuccess();
                        } else {
                            // onFailure runs before the errors are read. An empty errors array
                            // shows the localized error string instead of a server message.
                            callback.onFailure();
                            JSONArray errors = jsonObject.getJSONArray("errors");
                            if (errors.length() != 0) {
                                Toast.makeText(activity, errors.getString(0), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        callback.onFailure();
                    }
                }

            }, imgs);
        } else {
            // Same reply handling, without an image attachment.
            executeSync(activity, map, AppData.HTTP_STORE_UPDATE, new AsyncHttpPost.Listener() {
                @Override
                public void onResult(final String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject f = jsonObject.getJSONObject("data");
                        boolean res = f.getBoolean("success");
                        Log.d("RESULT", "Map: " + map.toString() + "\nResult: " + result);

                        if (res) {
                            SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/1cuc/databases/" + "Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                            db.execSQL(f.getString("sql"));

                            if (!map.get("image").isEmpty()) {
                                Bitmap mImageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(map.get("image")));

                                double ratio_ab = (double) mImageBitmap.getWidth() / (double) mImageBitmap.getHeight();
                                if (mImageBitmap.getHeight() > 500 || mImageBitmap.getWidth() > 500) {
                                    mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, 500, (int) (500.0 / ratio_ab), false);
                                }
                                AppData.saveImage(mImageBitmap, f.getString("icon"));
                            }

                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.data_updated), Toast.LENGTH_LONG).show();

                            DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                            SQLiteDatabase _db = dataBaseHelper.openDataBase();

                            _db.execSQL("UPDATE ListSync SET synced=1 WHERE id="+id);

                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                            JSONArray errors = jsonObject.getJSONArray("errors");
                            if (errors.length() != 0) {
                                Toast.makeText(activity, errors.getString(0), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        callback.onFailure();
                    }
                }

            });
        }
    }

    // Deactivates an ad (AdActivity's offline delete, RecyclerViewAdapter2's offline deactivate).
    public void syncAdUnpublicate(final Activity activity) throws Exception {
        // The payload must include ad_id, which the success branch uses to find the local Ads row.
        final HashMap<String, String> map = json2hashmap(new JSONObject(hashmap));
        map.put("token_app", AppData.token_app);
        // This listener has no connectivity check, so every reply reaches onSuccess or onFailure.
        executeSync(activity, map, AppData.HTTP_AD_DEACT, new AsyncHttpPost.Listener() {
            @Override
            public void onResult(final String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    if (j.getJSONObject("data").getBoolean("success")) {
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");
                        SQLiteDatabase db = dataBaseHelper.openDataBase();
                        // The local Ads row gets status 4 only after the server confirms; ad_id is
                        // bound as a parameter.
                        db.execSQL("UPDATE Ads SET status=4 WHERE id = ?", new Object[]{map.get("ad_id")});
                        db.execSQL("UPDATE ListSync SET synced=1 WHERE id=" + id);
                        Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.deactivated), Toast.LENGTH_LONG).show();
                        callback.onSuccess();
                    } else {
                        // Shows the first top-level error message. A missing or empty errors array
                        // throws, and the catch shows "Error!".
                        Toast.makeText(activity, j.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Error!", Toast.LENGTH_LONG).show();
                    callback.onFailure();
                }
            }
        });
    }
}
