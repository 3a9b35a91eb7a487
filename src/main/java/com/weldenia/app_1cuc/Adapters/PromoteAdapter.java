/*
 * Lists Promotion offers, each with a radio button, and lets the user pick one. Single choice is
 * kept by holding every inflated item view and unchecking them all on each tap. choose holds the
 * tapped view's id, which getChoose returns. It stays -1 until a tap.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldenia.app_1cuc.Components.Promotion;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

public class PromoteAdapter extends RecyclerView.Adapter<PromoteAdapter.ViewHolder> {

    LayoutInflater inflater;
    ArrayList<Promotion> promotions = new ArrayList<>();
    /**
     * Every item view this adapter inflates, in creation order. Each view's id is set to its index
     * in this list.
     */
    ArrayList<View> itemViews = new ArrayList<>();
    int choose = -1;
    Activity activity;

    public PromoteAdapter(Activity activity, ArrayList<Promotion> promotions){

        this.activity = activity;

        this.promotions = promotions;

    }

    @Override
    public PromoteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.promote, viewGroup, false);



        return new PromoteAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PromoteAdapter.ViewHolder viewHolder, int position) {

        viewHolder.name.setText(promotions.get(position).getTitle());
        viewHolder.price.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.price)+": "+promotions.get(position).getPrice()+" CUC");
        viewHolder.descr.setText(promotions.get(position).getDescr());
        viewHolder.image.setImageBitmap(BitmapFactory.decodeFile(promotions.get(position).getIcon()));
        // Binding always clears the radio button.
        viewHolder.rButton.setChecked(false);

    }

    public int getChoose(){
        return choose;
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name, price, descr;
        private ImageView image;
        private RadioButton rButton;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            descr = (TextView) itemView.findViewById(R.id.descr);
            image = (ImageView) itemView.findViewById(R.id.image);
            rButton = (RadioButton) itemView.findViewById(R.id.rButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tap unchecks the radio in every created view and then checks the tapped
                    // one, so at most one stays checked.
                    for (int i = 0; i <= itemViews.size() - 1; i++) {
                        ((RadioButton) itemViews.get(i).findViewById(R.id.rButton)).setChecked(false);
                    }

                    // The tapped view's id is its creation index, set when the holder is built,
                    // not its adapter position. The third holder created has id 2.
                    choose = v.getId();
                    ((RadioButton) v.findViewById(R.id.rButton)).setChecked(true);

                }
            });

            itemView.setId(itemViews.size());

            itemViews.add(itemView);

        }
    }
}
