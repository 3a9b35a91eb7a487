package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    static Process server;

    // The server stand-in, as its own process on this machine, with fresh data.
    @BeforeClass
    public static void startServer() throws Exception {
        String jar = "";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("sqlite-jdbc")) jar = entry;
        }
        File data = new File("target/server-test-" + System.nanoTime());
        server = new ProcessBuilder("java", "-cp", jar, "stubs/server/Server.java", "8765", data.getPath()).redirectErrorStream(true).start();
        server.getInputStream().read();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static void sync(Intent intent) {
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullSyncFillsTheHomeScreenWithCategoriesAndBanners() {
        sync(new Intent().putExtra("download", true).putExtra("onlyDb", true));
        assertTrue(new File(AppData.DATABASE_PATH).exists());
        assertTrue(new File(AppData.IMAGES_PATH + "banner1.png").exists());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Auth", 0).getBoolean("isSync", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        assertEquals(2, categories.getAdapter().getItemCount());
        SliderLayout banners = (SliderLayout) main.findViewById(R.id.sliderImages);
        assertEquals(2, banners.getAdapter().getCount());
    }
}
