/*
 * A RecyclerView adapter for the FilterActivity category picker that uses the same main_cat row
 * layout and the same parallel title, image and id lists. The constructor's level decides what a
 * click does: it stores the row's id through the matching setter, hides that level's dialog and
 * zeroes the deeper sub-category values. All levels write into the single cat field. Level 1
 * replaces its text, and levels 2 to 4 append " →title", so picking "Cars" and then "Sedan" shows
 * "Cars→Sedan".
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Activities.FilterActivity;
import com.weldenia.app_1cuc.R;

import java.util.ArrayList;

public class SelectItemAdapter2 extends RecyclerView.Adapter<SelectItemAdapter2.ViewHolder> {
    LayoutInflater inflater;
    /**
     * Each created ViewHolder adds its row view here, one entry per holder, not per bound
     * position.
     */
    public ArrayList<View> itemViews=new ArrayList<>();
    ArrayList<String> values;
    ArrayList<Bitmap> images=new ArrayList<>();
    ArrayList<String> titles=new ArrayList<>();
    ArrayList<String> ids=new ArrayList<>();
    Activity activity;
    int level=0;
    int current=-1;
/**
 * Scales dp by densityDpi/160, so 10 dp at 240 dpi gives 15 px.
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
            id= (TextView) itemView.findViewById(R.id.id);
            image = (ImageView) itemView.findViewById(R.id.cat_image);
            itemView.setActivated(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                final public void onClick(View v) {
          TextView title= (TextView) v.findViewById(R.id.title);
                    TextView id= (TextView) v.findViewById(R.id.id);
                   // The cat field is looked up once per click because every level writes into it.
                   MaterialEditText cat= (MaterialEditText) activity.findViewById(R.id.cat);
                    // Level 1 starts the path again: the field is overwritten and all three
                    // sub-category values go back to 0.
                    if(SelectItemAdapter2.this.level==1) {
                        cat.setText(title.getText()+"");
                        ((FilterActivity)activity).setCat(Integer.parseInt(id.getText()+""));
                        ((FilterActivity)activity).hide_dialog();
                        ((FilterActivity)activity).sub_cat1=0;
                        ((FilterActivity)activity).sub_cat2=0;
                        ((FilterActivity)activity).sub_cat3=0;
                    }
                    if(SelectItemAdapter2.this.level==2){
                        // Appends to whatever the field already shows, so the text depends on the
                        // clicks made before this one.
                        cat.setText(cat.getText()+"→"+title.getText());
                        ((FilterActivity)activity).setSub_cat1(Integer.parseInt(id.getText()+""));
                        ((FilterActivity)activity).hide_dialog2();
                        ((FilterActivity)activity).sub_cat2=0;
                        ((FilterActivity)activity).sub_cat3=0;
                    }
                    // Level 3 stores sub_cat2 and resets only sub_cat3.
                    if(SelectItemAdapter2.this.level==3) {
                        cat.setText(cat.getText()+"→"+title.getText());
                        ((FilterActivity)activity).setSub_cat2(Integer.parseInt(id.getText()+""));
                        ((FilterActivity)activity).hide_dialog3();
                        ((FilterActivity)activity).sub_cat3=0;

                    }
                    // Level 4 stores sub_cat3; nothing deeper is left to reset.
                    if(SelectItemAdapter2.this.level==4) {
                        cat.setText(cat.getText()+"→"+title.getText());
                        ((FilterActivity)activity).setSub_cat3(Integer.parseInt(id.getText()+""));
                        ((FilterActivity)activity).hide_dialog4();

                    }
                }
            });
            itemViews.add(itemView);
        }
    }

    public SelectItemAdapter2(Activity act, ArrayList<String> titles, ArrayList<Bitmap> images, ArrayList<String> id, int level) {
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
        // A missing bitmap falls back to the default logo. The view's visibility is not changed
        // here, so the row keeps the visibility its layout sets.
        if(images.get(position)==null){
            vh.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_logo_min));
        }else{
            vh.image.setImageBitmap(images.get(position));
        }
        // The id text is what the click handler parses with Integer.parseInt, so it must be
        // numeric.
        vh.id.setText(ids.get(position));
    }

    @Override
    public int getItemCount() {

        // The row count is taken from titles only.
        return titles.size();
    }
}
