package com.weldenia.app_1cuc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.weldenia.app_1cuc.Util.AppData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the server stand-in, started as its own process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Process server;
    static String serverData;

    // A fresh server for each test class.
    @BeforeClass
    public static void startServer() throws Exception {
        String jar = "";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("sqlite-jdbc")) jar = entry;
        }
        serverData = "target/server-test-" + System.nanoTime();
        server = new ProcessBuilder("java", "-cp", jar, "stubs/server/Server.java", "8765", serverData)
                .redirectErrorStream(true).start();
        server.getInputStream().read();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    // The app's static state starts afresh with each test's own external storage.
    @Before
    public void resetApp() {
        AppData.DATABASE_PATH = Environment.getExternalStorageDirectory() + "/1cuc/databases/Data.sqlite";
        AppData.IMAGES_PATH = Environment.getExternalStorageDirectory() + "/1cuc/.images/";
        AppData.lang = "es";
        AppData.user_id = "0";
        AppData.passhash = "";
    }

    // The local broadcast manager outlives a test; the receivers of its activities go with the test.
    @After
    public void forgetReceivers() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds (background requests answer on it).
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // Signs in as the seeded account the way AuthActivity stores it, then syncs its data.
    static void signIn() {
        app().getSharedPreferences("Auth", 0).edit().putString("token", "tok7").putString("type", "native")
                .putString("user_id", "7").putString("passhash", "ph7").commit();
        AppData.user_id = "7";
        AppData.passhash = "ph7";
    }

    static void sync(boolean images, boolean onlyDb) {
        Intent intent = new Intent().putExtra("download", images).putExtra("onlyDb", onlyDb);
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    // Lays a list out at phone size and gives its row at that position.
    static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The next activity that the app started of that type (others started before it are passed over).
    static Intent next(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    // Taps the row at that position in the dialog that is showing.
    static void pick(int position) {
        row(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getRecyclerView(), position).performClick();
    }

    // A picture in the gallery, as the content: Uri that the gallery hands back.
    static android.net.Uri galleryPicture(int n) throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + n);
        byte[] png = java.nio.file.Files.readAllBytes(new File("stubs/server/images/ad100.png").toPath());
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png));
        return uri;
    }

    static int count(Activity activity, int listId) {
        return ((android.support.v7.widget.RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, 0);
        Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }
}
