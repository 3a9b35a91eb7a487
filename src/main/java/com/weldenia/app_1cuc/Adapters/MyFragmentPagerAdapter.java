/*
 * Feeds a pager whose pages are ImageFragment instances built from their index alone. The page
 * count comes only from setCount and is 0 until it is called. setBitmaps replaces a static list,
 * so every instance of this adapter shares one bitmap list.
 */
package com.weldenia.app_1cuc.Adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldenia.app_1cuc.Fragments.ImageFragment;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    int count, pos = 0;
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPosition(int position){
        this.pos = position;
    }

    @Override
    public Fragment getItem(int position) {

        return ImageFragment.newInstance(position);
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps){
        MyFragmentPagerAdapter.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return count;
    }
}
