/*
 * The image slider of the home screen's banners and of a category's premium ads: a pager over slides.
 */
package com.weldenia.app_1cuc.Util.ImageSlider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes.BaseSliderView;

import java.util.ArrayList;

/**
 * A ViewPager that owns its adapter. Slides change only through addSlider and removeAllSliders,
 * which keep the adapter in step with the list.
 */
public class SliderLayout extends ViewPager {
    private final ArrayList<BaseSliderView> slides = new ArrayList<>();

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // For TextSliderView, getView builds a fresh view on each call, so a page scrolled
                // away and back gets a new view.
                View view = slides.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so no stale page is shown after slides change.
                return POSITION_NONE;
            }
        });
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        // ViewPager requires each change in count to be announced before it lays out again, so
        // every change to slides needs this call.
        getAdapter().notifyDataSetChanged();
    }

    public void removeAllSliders() {
        slides.clear();
        getAdapter().notifyDataSetChanged();
    }
}
