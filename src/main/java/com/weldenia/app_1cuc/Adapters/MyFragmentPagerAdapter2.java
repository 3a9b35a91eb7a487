/*
 * Feeds a pager whose pages are ImageFragment instances built from their index and the json
 * string. There is one page until setCount is called. json is read when a page is created, so set
 * it before the pager asks for pages.
 */
package com.weldenia.app_1cuc.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.weldenia.app_1cuc.Fragments.ImageFragment;

public class MyFragmentPagerAdapter2 extends FragmentPagerAdapter {

    int count = 1;
    public String json;

    public MyFragmentPagerAdapter2(FragmentManager fm) {
        super(fm);
        Log.d("JSON_ARRAY2", "Open!");
    }

    @Override
    public Fragment getItem(int position) {

        return ImageFragment.newInstance(position, json);
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setJson(String json){
        this.json = json;
    }

    @Override
    public int getCount() {
        return count;
    }
}
