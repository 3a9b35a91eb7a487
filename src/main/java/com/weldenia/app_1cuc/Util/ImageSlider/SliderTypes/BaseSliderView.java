/*
 * One slide of a SliderLayout: an image from a resource, a file or a bitmap, with a click listener.
 */
package com.weldenia.app_1cuc.Util.ImageSlider.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Subclasses build the slide's view in getView and call bind to load the image and hook up clicks;
 * the setters return this for chaining.
 */
public abstract class BaseSliderView {
    /**
     * The only choice is CenterCrop: setScaleType ignores its argument and always selects
     * CENTER_CROP, while a slide it is never called on uses FIT_CENTER.
     */
    public enum ScaleType { CenterCrop }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String description = "";
    private int imageRes;
    private Bitmap bitmap;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseSliderView image(int res) {
        imageRes = res;
        return this;
    }

    public BaseSliderView image(File file) {
        // Decodes at once on the calling thread; decodeFile returns null for an unreadable file,
        // which replaces any bitmap set before.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return this;
    }

    public BaseSliderView image(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    protected void bind(View view, ImageView image) {
        image.setScaleType(scaleType);
        // A bitmap wins over a resource id. With neither set (resource 0), the ImageView keeps
        // whatever it showed.
        if (bitmap != null) image.setImageBitmap(bitmap);
        else if (imageRes != 0) image.setImageResource(imageRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the view was built still
                // gets the click.
                if (listener != null) listener.onSliderClick(BaseSliderView.this);
            }
        });
    }

    public abstract View getView();
}
