/*
 * The full sync: downloads the server's database (with its images when asked) as a zip, or takes a chosen
 * zip file, and unpacks it into the app's folders. Tells MainActivity through local broadcasts.
 */
package com.weldenia.app_1cuc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.weldenia.app_1cuc.Util.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Each sync intent runs on IntentService's worker thread, one after another. Receivers get SYNC
 * with sync=true at the start, then either sync=false on success or error=true on any exception.
 */
public class DownloadService extends IntentService {
    public static final String SYNC = "com.weldenia.app_1cuc.SYNC";
    public static final String EXTRA_SYNC = "sync";
    public static final String EXTRA_ERROR = "error";

    public DownloadService() {
        super("DownloadService");
    }

    private void send(String extra, boolean value) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SYNC).putExtra(extra, value));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(EXTRA_SYNC, true);
        try {
            // The downloaded or chosen zip always lands at this one path under external storage,
            // replacing the previous one, before it is unpacked.
            File zip = new File(Environment.getExternalStorageDirectory() + "/1cuc/1cuc.zip");
            zip.getParentFile().mkdirs();
            if (intent.hasExtra("offline")) {
                File chosen = new File(intent.getStringExtra("offline"));
                // Skipping the copy when the chosen file is already the target avoids reading and
                // truncating the same file at once, which would empty it.
                if (!chosen.equals(zip)) copy(new FileInputStream(chosen), new FileOutputStream(zip));
            } else {
                // Images are requested unless the download extra is false; the user's id and
                // passhash are added only when onlyDb is explicitly false.
                String url = AppData.HTTP_DB_DOWNLOAD + "?token_app=" + URLEncoder.encode(AppData.token_app, "UTF-8")
                        + (intent.getBooleanExtra("download", true) ? "&img=1" : "");
                if (!intent.getBooleanExtra("onlyDb", true)) {
                    url += "&id=" + URLEncoder.encode(AppData.user_id, "UTF-8") + "&passhash=" + URLEncoder.encode(AppData.passhash, "UTF-8");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A status other than 200 becomes an exception, so the error broadcast fires and
                // isSync is left untouched.
                if (connection.getResponseCode() != 200) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                copy(connection.getInputStream(), new FileOutputStream(zip));
            }
            unpack(zip);
            // isSync is cleared only after a complete unpack; commit writes synchronously, so the
            // flag is stored before sync=false goes out.
            getSharedPreferences("Auth", Context.MODE_PRIVATE).edit().putBoolean("isSync", false).commit();
            send(EXTRA_SYNC, false);
        } catch (Exception e) {
            send(EXTRA_ERROR, true);
        }
    }

    // Data.sqlite goes to AppData.DATABASE_PATH, every other entry into AppData.IMAGES_PATH.
    private void unpack(File zip) throws java.io.IOException {
        File db = new File(AppData.DATABASE_PATH);
        db.getParentFile().mkdirs();
        new File(AppData.IMAGES_PATH).mkdirs();
        boolean hasDb = false;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        // Only the last path segment of each entry name is used, so nested folders flatten into
        // the images folder and entries with the same name overwrite each other.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (entry.isDirectory()) continue;
            String name = AppData.getFileName(entry.getName());
            boolean isDb = name.equals("Data.sqlite");
            hasDb |= isDb;
            pipe(in, new FileOutputStream(isDb ? db : new File(AppData.IMAGES_PATH + name)));
        }
        in.close();
        // The check runs after every entry is written, so a zip without the database still
        // replaces images before failing.
        if (!hasDb) throw new java.io.IOException("no Data.sqlite in " + zip);
    }

    // Writes what the stream holds into out and closes out; the stream stays open.
    private static void pipe(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // ZipInputStream reports end of data at the end of each entry, so this loop copies just
        // the current entry.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        out.close();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        pipe(in, out);
        in.close();
    }
}
