/*
 * Posts a map as form fields to a URL in the background (multipart when images are set) and hands the
 * answer to its listener on the UI thread. The listener is always called: on a failure with the error's
 * text, so that callers reach their offline branch.
 */
package com.weldenia.app_1cuc.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance runs once as an AsyncTask. setListener, setImages and setAvatar must be called
 * before execute, and only the first URL passed to execute is used.
 */
public class AsyncHttpPost extends AsyncTask<String, Void, String> {
    public interface Listener {
        void onResult(String result);
    }

    private final HashMap<String, String> map;
    private Listener listener;
    private ArrayList<Bitmap> images = new ArrayList<>();
    private boolean avatar = false;

    /**
     * The context argument is not stored.
     */
    public AsyncHttpPost(HashMap<String, String> map, Context context) {
        this.map = map;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImages(ArrayList<Bitmap> images) {
        // Replaces the default empty list; a non-empty list switches the request to multipart.
        this.images = images;
    }

    // The images go as the store's icon (field "icon") instead of an ad's pictures ("images[]").
    public void setAvatar() {
        avatar = true;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // The whole body is built in memory first and then written in one go.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Without images the map goes as one url-encoded string in HashMap iteration order,
            // e.g. {a=1, b=x y} becomes a=1&b=x+y; a null value is sent as the text null.
            if (images.isEmpty()) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                body.write(form.toString().getBytes("UTF-8"));
            } else {
                String boundary = "----1cuc" + System.currentTimeMillis();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                for (Map.Entry<String, String> e : map.entrySet()) {
                    // Field names and values go in raw, not url-encoded, as UTF-8 bytes inside
                    // each part.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (int i = 0; i < images.size(); i++) {
                    // Each picture becomes its own part named icon or images[], with file names
                    // image0.jpg, image1.jpg and so on, and is re-encoded as JPEG at quality 90
                    // whatever its source.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + (avatar ? "icon" : "images[]")
                            + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    images.get(i).compress(Bitmap.CompressFormat.JPEG, 90, body);
                    body.write("\r\n".getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
            // Statuses below 400 read the normal stream and others read the error stream, so the
            // server's error text still reaches the listener; a missing error stream yields an
            // empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            connection.disconnect();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a timeout after 10 s connecting or 30 s reading, returns the
            // exception's toString instead of throwing.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; with no listener set, the result is dropped.
        if (listener != null) listener.onResult(result);
    }
}
