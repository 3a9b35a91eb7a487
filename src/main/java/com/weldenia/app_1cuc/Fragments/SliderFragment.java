/*
 * Keeps the bitmap passed to setBitmap and, when its view is built, shows it in an ImageView made
 * in code, scaled to fit and centred.
 */
package com.weldenia.app_1cuc.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// One intro slide of SliderActivity: shows its picture.
public class SliderFragment extends Fragment {
    Bitmap bitmap;

    /**
     * Must come before onCreateView, which alone reads this field; if it is never set, the image
     * stays empty.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        return image;
    }
}
