/*
 * The app's shared state and helpers: the signed-in user, the language, the server's endpoints, the
 * type codes of the offline queue (ListSync), the local paths, and small image, date and network helpers.
 */
package com.weldenia.app_1cuc.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every member is static. lang and token_user are reloaded from the Auth preferences by
 * updateLanguage and getToken, and DownloadService reads token_app, user_id and passhash to build
 * its URL.
 */
public class AppData {
    // The server's address: the system property app.server, by default the stand-in on this machine.
    public static final String SERVER = System.getProperty("app.server", "http://127.0.0.1:8765");

    /**
     * Each endpoint is SERVER plus a path under /aapi, so changing SERVER moves all of them
     * together.
     */
    public static final String HTTP_DB_DOWNLOAD = SERVER + "/aapi/dbDownload";
    public static final String HTTP_AUTH = SERVER + "/aapi/auth";
    public static final String HTTP_ACTIVATE_CARD = SERVER + "/aapi/activateCard";
    public static final String HTTP_AD_COMMENT_CREATE = SERVER + "/aapi/adCommentCreate";
    public static final String HTTP_INTMAIL_CREATE = SERVER + "/aapi/intmailCreate";
    public static final String HTTP_AD_DEL = SERVER + "/aapi/adDel";
    public static final String HTTP_SETAVATAR = SERVER + "/aapi/setAvatar";
    public static final String HTTP_DELAVATAR = SERVER + "/aapi/delAvatar";
    public static final String HTTP_STORE_CREATE = SERVER + "/aapi/storeCreate";
    public static final String HTTP_STORE_UPDATE = SERVER + "/aapi/storeUpdate";
    public static final String HTTP_PROFILE_UPDATE = SERVER + "/aapi/profileUpdate";
    public static final String HTTP_AD_CREATE = SERVER + "/aapi/adCreate";
    public static final String HTTP_AD_UPDATE = SERVER + "/aapi/adUpdate";
    public static final String HTTP_AD_PROMOTE = SERVER + "/aapi/adPromote";
    public static final String HTTP_AD_ACT = SERVER + "/aapi/adAct";
    public static final String HTTP_AD_DEACT = SERVER + "/aapi/adDeact";

    /**
     * Type codes of ListSync rows. They are stored in the database and queried by number, e.g. 6
     * for a new ad and 10 for an edit, so an existing value must keep its number.
     */
    public static final int SYNC_NAME = 1;
    public static final int SYNC_PHONE = 2;
    public static final int SYNC_LOCATION = 3;
    public static final int SYNC_MESSAGE = 4;
    public static final int SYNC_AVATAR = 5;
    public static final int SYNC_AD_PUBLICATE = 6;
    public static final int SYNC_COMMENT_CREATE = 7;
    public static final int SYNC_STORE_UPDATE = 8;
    public static final int SYNC_AD_UNPUBLICATE = 9;
    public static final int SYNC_AD_EDIT = 10;
    public static final int SYNC_AD_PROMOTE = 11;

    /**
     * Both paths are computed once from external storage at class load. IMAGES_PATH ends with a
     * slash because callers append a bare file name to it.
     */
    public static String DATABASE_PATH = Environment.getExternalStorageDirectory() + "/1cuc/databases/Data.sqlite";
    public static String IMAGES_PATH = Environment.getExternalStorageDirectory() + "/1cuc/.images/";

    public static String lang = "es";
    public static String user_id = "0";
    public static String passhash = "";
    public static String token_app = "APP_TOKEN_PLACEHOLDER";
    public static String token_user = "";
    public static String download = "with";
    public static boolean isAddDivider3 = false;
    public static boolean isAddDivider5 = false;
    public static RecyclerView.ItemDecoration dividerItemDecoration;
    public static FragmentManager fragmentManager;

    // "es" is Spanish, the default resources; "es_us" is English.
    private static Locale locale(String lang) {
        // Any value other than es_us, including null, falls back to Spanish.
        return "es_us".equals(lang) ? Locale.ENGLISH : new Locale("es");
    }

    /**
     * Resolves one string in the given language without touching the app's current configuration,
     * by copying the configuration and building a context for the copy.
     */
    public static String getStringByLocale(Context context, String lang, int resId) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale(lang));
        return context.createConfigurationContext(conf).getResources().getString(resId);
    }

    public static void updateLanguage(Context context) {
        lang = context.getSharedPreferences("Auth", Context.MODE_PRIVATE).getString("lang", "es");
        Resources resources = context.getResources();
        // The live configuration object is edited in place and pushed back, so resources loaded
        // afterwards use the saved language, which defaults to es.
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale(lang));
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public static void getToken(Context context) {
        SharedPreferences auth = context.getSharedPreferences("Auth", Context.MODE_PRIVATE);
        token_user = auth.getString("token", "");
    }

    public static String getFileName(String path) {
        // Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string comes back, e.g. a/b/c.jpg becomes c.jpg and c.jpg stays c.jpg.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    public static String convertToFilePath(String path) {
        // Maps a server or zip path to the local image file the sync unpacked, e.g. /img/ads/7.jpg
        // becomes IMAGES_PATH + 7.jpg; null gives an empty string, not a path.
        return path == null ? "" : IMAGES_PATH + getFileName(path);
    }

    public static String getCurrentDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getPath(Context context, Uri uri) {
        // file: URIs give their path directly. Other URIs are asked for MediaStore's DATA column,
        // and the URI's own path is kept when the query returns no cursor, no row or a null value.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = uri.getPath();
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    public static Bitmap adjustImageOrientation(Bitmap image, File file) throws java.io.IOException {
        if (!file.canRead()) return image; // a content: or file: Uri string names no file, so there is no orientation to apply
        int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are handled; any other EXIF value, flipped ones included,
        // leaves the image as it is. E.g. ROTATE_90 yields a new bitmap turned 90 degrees
        // clockwise.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return image;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public static void saveImage(Bitmap image, String name) throws java.io.IOException {
        new File(IMAGES_PATH).mkdirs();
        // Only the file-name part of name is used, so any folders in it are dropped. The format
        // follows the extension: PNG for .png in any letter case, otherwise JPEG, both at quality
        // 90.
        FileOutputStream out = new FileOutputStream(IMAGES_PATH + getFileName(name));
        image.compress(name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi / 160 is the scale factor, e.g. 8 dp at 480 dpi gives 8 * 3 = 24 px;
        // convertPixelsToDp divides by the same factor.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
