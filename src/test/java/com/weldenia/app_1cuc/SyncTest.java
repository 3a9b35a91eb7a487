package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.ImageSlider.SliderLayout;

import org.junit.Test;

import java.io.File;

public class SyncTest extends AppTest {
    @Test
    public void fullSyncFillsTheHomeScreenWithCategoriesAndBanners() {
        sync(true, true);
        assertTrue(new File(AppData.IMAGES_PATH + "banner1.png").exists());
        assertFalse(app().getSharedPreferences("Auth", 0).getBoolean("isSync", true));

        MainActivity main = start(MainActivity.class, new android.content.Intent());
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(2, ((SliderLayout) main.findViewById(R.id.sliderImages)).getAdapter().getCount());
    }
}
