/*
 * Backs a fragment pager whose page count starts at 1 and is set from outside through setCount.
 * setBitmaps replaces a static list, so every instance and every reader of
 * CategoriesAdapter.bitmaps share the same images.
 */
package com.weldenia.app_1cuc.Adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CategoriesAdapter extends FragmentPagerAdapter {
    int count = 1;
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public CategoriesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        CategoriesAdapter.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return count;
    }
}
