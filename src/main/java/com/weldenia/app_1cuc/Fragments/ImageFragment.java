/*
 * Shows one image page inside a pager. newInstance stores a page index and an optional JSON string
 * in the fragment arguments, and onCreate reads them back. With no JSON, onCreateView takes the
 * bitmap at that index from the static list in MyFragmentPagerAdapter, or a default logo when that
 * list is empty. With JSON, it reads the array entry at the page index as Base64, decodes it to a
 * bitmap and shows it. Any failure on that path is shown to the user as a toast.
 */
package com.weldenia.app_1cuc.Fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldenia.app_1cuc.Adapters.MyFragmentPagerAdapter;
import com.weldenia.app_1cuc.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

public class ImageFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    static final String ARGUMENT_PAGE_NUMBER = "ss";
    static final String ARGUMENT_JSON = "ss_json";
    int pageNumber;
    int backColor;
    View view = null;
    int type = 0;
    String json = "";
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    boolean isAdd = false;

    public static ImageFragment newInstance(int page, String json) {
        ImageFragment pageFragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putString(ARGUMENT_JSON, json);
        Log.d("JSON_ARRAY3", page + "!");
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Stores "" as the JSON argument, so onCreateView takes the shared-bitmap path for this page.
     */
    public static ImageFragment newInstance(int page) {
        ImageFragment pageFragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putString(ARGUMENT_JSON, "");
        pageFragment.setArguments(arguments);
        Log.d("JSON_ARRAY3", page + "!");
        return pageFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

        // If the stored string is null, the concatenation turns it into the text "null", which is
        // non-empty, so onCreateView will try to parse it as JSON.
        if(getArguments().containsKey(ARGUMENT_JSON)) {
            json = ""+getArguments().getString(ARGUMENT_JSON);
        }

        Random rnd = new Random();
        // Alpha 40 out of 255 with random red, green and blue, giving a faint random tint.
        backColor = Color.argb(40, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, null);
        final ImageView imagePage = (ImageView) view.findViewById(R.id.imagePage);
        Log.d("JSON_ARRAY3", pageNumber+"");

        if(json.isEmpty()) {
            // A non-empty list is indexed directly at pageNumber, so it must hold at least
            // pageNumber+1 bitmaps; otherwise get throws outside any try block.
            if (MyFragmentPagerAdapter.bitmaps.size() != 0) {
                imagePage.setImageBitmap(MyFragmentPagerAdapter.bitmaps.get(pageNumber));
            }
            else {
                imagePage.setImageDrawable(getResources().getDrawable(R.drawable.default_logo));
            }
        }

        if(!json.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                Log.d("JSON_ARRAY", jsonArray.length()+":"+pageNumber);
                // For a two-element array and pageNumber 1, the second string is decoded; an index
                // past the end throws a JSONException, which the catch below handles.
                byte[] imageAsBytes = Base64.decode(jsonArray.getString(pageNumber), Base64.DEFAULT);
                InputStream is = new ByteArrayInputStream(imageAsBytes);
                // BitmapFactory returns null for bytes that are not an image; the getHeight call
                // below then throws, and the catch shows that exception.
                Bitmap bp = BitmapFactory.decodeStream(is);
                imagePage.setImageBitmap(bp);
                Log.d("JSON_ARRAY", jsonArray.length()+":"+pageNumber+":"+bp.getHeight());
            } catch (Exception e) {
                // Covers bad JSON, a missing index and invalid Base64 alike by showing the
                // exception text; the image view keeps whatever was set before the failure.
                Toast.makeText(getActivity(), ""+ e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        return view;
    }
}
