package com.weldenia.app_1cuc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the app's host would do it: with the server stand-in running (AppTest), the app comes up
 * from its manifest (BaseApplication, then the launcher activity); the host runs the main looper and the
 * services that the app starts, and a picture of the launcher screen is saved as target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; idle()) {
            Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().get();
            service.onStartCommand(started, 0, 1);
        }
        idle();
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        draw(activity.getWindow().getDecorView(), canvas, 1080, 1920, View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.translate(60, 600);
            draw(dialog.getWindow().getDecorView(), canvas, 960, 720, View.MeasureSpec.AT_MOST);
        }
        File file = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(file.length() > 0);
    }

    static void draw(View view, Canvas canvas, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, width, view.getMeasuredHeight());
        view.draw(canvas);
    }
}
