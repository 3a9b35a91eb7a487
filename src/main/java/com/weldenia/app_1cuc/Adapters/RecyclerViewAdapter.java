/*
 * Shows categories as rows of the main_categories layout, built from parallel lists of ids,
 * titles, image URLs and ad counts. All four lists are indexed by adapter position, and the row
 * count comes from title, so the other lists must be at least that long. Tapping a row reads the
 * id and title back from that row's own text views. It then opens a two-choice dialog, and the
 * choice starts ListAdsActivity with the id, the name and a cat_type of 0 or 1.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.bumptech.glide.Glide;
import com.weldenia.app_1cuc.Activities.ListAdsActivity;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    ArrayList<String> title, ids;
    ArrayList<String> images;
    ArrayList<Integer> counts;
    LayoutInflater inflater;
    Activity activity;

    /**
     * Keeps references to the caller's lists rather than copies. Later edits to those lists show
     * up only when rows are rebound, because the adapter is never notified here.
     */
    public RecyclerViewAdapter(Activity activity, ArrayList<String> ids, ArrayList<String> title,
            ArrayList<String> images, ArrayList<Integer> counts) {
        this.title = title;
        this.images = images;
        this.ids = ids;
        this.counts = counts;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_categories, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each bind fills every view from position i, so a recycled holder shows nothing from the
        // row it showed before.
        viewHolder.name.setText(title.get(i));
        // Glide loads the URL string into the icon asynchronously, tied to the activity's
        // lifecycle.
        Glide.with(activity)
                .load(images.get(i))
                .into(viewHolder.icon);
        // The id goes into a text view so the click listener can read it back from the tapped row
        // instead of tracking the position.
        viewHolder.id.setText(ids.get(i));
        // For example, a count of 12 shows as "12 " followed by the "ads" string in the language
        // chosen by AppData.lang.
        viewHolder.count.setText(String.valueOf(counts.get(i)) + " " + AppData.getStringByLocale(activity, AppData.lang, R.string.ads));
    }

    @Override
    public int getItemCount() {
        return title.size();
    }
    /**
     * Holds the four row views, found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView icon;
        private TextView id;
        private TextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.titleCat);
            icon = (ImageView) itemView.findViewById(R.id.imgCat);
            id = (TextView) itemView.findViewById(R.id.catId);
            count = (TextView) itemView.findViewById(R.id.titleAdsCount);
            // The listener is attached once per holder, but it reads values from the clicked view
            // at click time. It therefore always uses the row currently bound to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Concatenating with "" turns the CharSequence from getText into a String.
                    final String cat_id = "" + ((TextView) v.findViewById(R.id.catId)).getText();
                    final String name = "" + ((TextView) v.findViewById(R.id.titleCat)).getText();


                    MaterialSimpleListAdapter list_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                        @Override
                        public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                            Intent newInt = new Intent(activity, ListAdsActivity.class);
                            newInt.putExtra("id", cat_id);
                            newInt.putExtra("name", name);
                            // The index follows the order of the add calls below: 0 is the sell
                            // entry and gives cat_type 0, and 1 is the buy entry and gives
                            // cat_type 1.
                            if (index == 0) {
                                newInt.putExtra("cat_type", 0);
                            }
                            if (index == 1) {
                                newInt.putExtra("cat_type", 1);
                            }
                            activity.startActivity(newInt);
                        }
                    });
                    // Changing the order of these two adds swaps which cat_type each label sends.
                    list_adapter.add(new MaterialSimpleListItem.Builder(activity)
                            .content(AppData.getStringByLocale(activity, AppData.lang, R.string.sell2))
                            .build());
                    list_adapter.add(new MaterialSimpleListItem.Builder(activity)
                            .content(AppData.getStringByLocale(activity, AppData.lang, R.string.buy2))
                            .build());
                    MaterialDialog mDialog = new MaterialDialog.Builder(activity)
                            .contentColor(Color.BLACK)
                            .titleColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                            .title(AppData.getStringByLocale(activity, AppData.lang, R.string.type_ad))
                            .adapter(list_adapter, null)
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .cancelable(true)
                            .autoDismiss(true)
                            .build();

                    // Clears the padding of the dialog's list so the items reach its edges.
                    mDialog.getRecyclerView().setPadding(0, 0, 0, 0);
                    mDialog.show();
                }
            });
        }
    }
}
