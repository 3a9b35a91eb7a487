/*
 * A RecyclerView adapter that shows rows from three parallel lists (titles, images, ids) in the
 * main_cat layout and turns a row click into one step of a four-level category choice on an
 * AddAdvertismentActivity. The level given to the constructor picks which form field the clicked
 * title goes into and which setter gets the row's id. The id is parsed back from the hidden id
 * TextView. Each level clears every deeper selection, hides its own dialog and opens the next
 * level's dialog when that dialog exists, so a user works down from level 1 to level 4 in order.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Activities.AddAdvertismentActivity;
import com.weldenia.app_1cuc.R;

import java.util.ArrayList;

public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.ViewHolder> {
    LayoutInflater inflater;
    /**
     * Every ViewHolder constructor appends its row view here, so the list grows by one for each
     * holder the RecyclerView creates, not for each item bound.
     */
    public ArrayList<View> itemViews=new ArrayList<>();
    ArrayList<String> values;
    ArrayList<Bitmap> images=new ArrayList<>();
    ArrayList<String> titles=new ArrayList<>();
    ArrayList<String> ids=new ArrayList<>();
    Activity activity;
    /**
     * Chooses which click branch runs: 1 sets the category, 2 to 4 set sub_cat1 to sub_cat3, and
     * any other value changes nothing before the log line.
     */
    int level=0;
    int current=-1;
/**
 * Scales dp by densityDpi/160, so 8 dp on a 320 dpi screen gives 8 * 2 = 16 px.
 */
public static float convertDpToPixel(float dp, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float px = dp * (metrics.densityDpi / 160f);
    return px;
}
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView id;
        private ImageView image;


        public ViewHolder(final View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.title);
            // The id is kept as visible text in the row so that the click handler can read it
            // back; Integer.parseInt throws NumberFormatException if the bound id is not a whole
            // number.
            id= (TextView) itemView.findViewById(R.id.id);
            image = (ImageView) itemView.findViewById(R.id.cat_image);
            itemView.setActivated(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                final public void onClick(View v) {
          // Reads from the clicked view rather than the holder's fields; both refer to the same
          // row, so they hold whatever was bound last.
          TextView title= (TextView) v.findViewById(R.id.title);
                    TextView id= (TextView) v.findViewById(R.id.id);
                    // Level 1 resets sub_cat1 to sub_cat3 to 0 and empties their fields, leaving
                    // only sub_cat1 visible. It then stores the category id. The fields are looked
                    // up in views.get(0), so that view must exist.
                    if(SelectItemAdapter.this.level==1) {
                       MaterialEditText cat= (MaterialEditText) activity.findViewById(R.id.cat);
                        cat.setText(title.getText()+"");

                        ((AddAdvertismentActivity)activity).hide_dialog();
                        ((AddAdvertismentActivity)activity).sub_cat1=0;
                        ((AddAdvertismentActivity)activity).sub_cat2=0;
                        ((AddAdvertismentActivity)activity).sub_cat3=0;
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat1)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat1).setVisibility(View.VISIBLE);
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat2)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat2).setVisibility(View.GONE);
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3).setVisibility(View.GONE);

                        ((AddAdvertismentActivity)activity).setCat(Integer.parseInt(id.getText()+""));
                        // The sub_cat1 dialog is opened only if the activity has built one, so a
                        // category with no subcategories stops here.
                        if (((AddAdvertismentActivity)activity).sub_cat1_md!=null) {
                            ((AddAdvertismentActivity) activity).sub_cat1_md.show();
                        }
                    }
                    // Level 2 fills sub_cat1 and clears only the two deeper levels, so the chosen
                    // category survives; sub_cat2 becomes visible and sub_cat3 is hidden.
                    if(SelectItemAdapter.this.level==2){
                       MaterialEditText sub_cat11= (MaterialEditText) activity.findViewById(R.id.sub_cat1);
                      sub_cat11.setText(title.getText()+"");

                        ((AddAdvertismentActivity)activity).hide_dialog2();
                        ((AddAdvertismentActivity)activity).sub_cat2=0;
                        ((AddAdvertismentActivity)activity).sub_cat3=0;
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat2)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat2).setVisibility(View.VISIBLE);
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3).setVisibility(View.GONE);

                        ((AddAdvertismentActivity)activity).setSub_cat1(Integer.parseInt(id.getText()+""));
                        if (((AddAdvertismentActivity)activity).sub_cat2_md!=null) {
                            ((AddAdvertismentActivity) activity).sub_cat2_md.show();
                        }
                    }
                    // Level 3 fills sub_cat2, clears sub_cat3 and makes its field visible before
                    // opening the sub_cat3 dialog if present.
                    if(SelectItemAdapter.this.level==3) {
                       MaterialEditText sub_cat21= (MaterialEditText) activity.findViewById(R.id.sub_cat2);
                       sub_cat21.setText(title.getText()+"");

                        ((AddAdvertismentActivity)activity).hide_dialog3();
                        ((AddAdvertismentActivity)activity).sub_cat3=0;
                        ((MaterialEditText)((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3)).setText("");
                        ((AddAdvertismentActivity)activity).views.get(0).findViewById(R.id.sub_cat3).setVisibility(View.VISIBLE);

                        ((AddAdvertismentActivity)activity).setSub_cat2(Integer.parseInt(id.getText()+""));
                        if (((AddAdvertismentActivity)activity).sub_cat3_md!=null) {
                            ((AddAdvertismentActivity) activity).sub_cat3_md.show();
                        }
                    }
                    // Level 4 is the deepest: it stores sub_cat3 and opens no further dialog.
                    if(SelectItemAdapter.this.level==4) {
                      MaterialEditText sub_cat31 = (MaterialEditText) activity.findViewById(R.id.sub_cat3);
                     sub_cat31.setText(title.getText()+"");

                        ((AddAdvertismentActivity)activity).hide_dialog4();
                        ((AddAdvertismentActivity)activity).setSub_cat3(Integer.parseInt(id.getText()+""));
                    }
                    // Logs the current selection as cat:sub_cat1:sub_cat2:sub_cat3, for example
                    // picking id 12 at level 2 under category 5 logs "5:12:0:0". It runs after
                    // every click, and it casts the activity even when level is outside 1 to 4.
                    Log.d("CATS",((AddAdvertismentActivity)activity).cat+":"+((AddAdvertismentActivity)activity).sub_cat1+":"+((AddAdvertismentActivity)activity).sub_cat2+":"+((AddAdvertismentActivity)activity).sub_cat3);
                }
            });
            itemViews.add(itemView);
        }
    }

    /**
     * Keeps the given list references. The three lists are read by the same position, so images
     * and ids need at least as many entries as titles.
     */
    public SelectItemAdapter(Activity act,ArrayList<String> titles,ArrayList<Bitmap> images,ArrayList<String> id,int level) {
        this.titles=titles;
        this.images=images;
        this.ids=id;
        this.activity=act;
        this.level=level;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.main_cat, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        vh.title.setText(titles.get(position));
        // With no bitmap the image view is hidden, and it is given the default logo as well. A
        // recycled row that had a bitmap is made visible again in the else branch.
        if(images.get(position)==null){
            vh.image.setVisibility(View.GONE);
            vh.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_logo_min));
        }else{
            vh.image.setVisibility(View.VISIBLE);
            vh.image.setImageBitmap(images.get(position));
        }
        vh.id.setText(ids.get(position));
    }

    @Override
    public int getItemCount() {

        // The row count comes from titles alone.
        return titles.size();
    }
}
