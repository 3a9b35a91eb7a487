/*
 * A RecyclerView adapter that lists Store objects in the store row layout. It hides the address,
 * phone and site lines when they are empty and loads each logo from a file path. A click on a row
 * reads the store id back from the row's hidden idStore text and starts SearchActivity with
 * "is_shop" set to true and "shop_id" set to that id.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenia.app_1cuc.Activities.SearchActivity;
import com.weldenia.app_1cuc.Components.Store;
import com.weldenia.app_1cuc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {
    /**
     * List order gives the row positions; the constructor keeps the caller's list.
     */
    private ArrayList<Store> stores;
    private Activity activity;


    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.store, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        vh.title.setText(stores.get(position).getTitle());
        vh.descr.setText(stores.get(position).getDescription());
        // The id is written as text so the click handler can recover it from the row view.
        vh.idStore.setText(stores.get(position).getId() + "");
        // Visibility is set in both branches because holders are reused: a row hidden for one
        // store must be shown again when it is bound to a store that has an address. The same
        // holds for phone and site.
        if (stores.get(position).getAddress().isEmpty()) {
            vh.location.setVisibility(View.GONE);
        } else {
            vh.location.setVisibility(View.VISIBLE);
            vh.location.setText(stores.get(position).getAddress());
        }
        if (stores.get(position).getPhone().isEmpty()) {
            vh.phone.setVisibility(View.GONE);
        } else {
            vh.phone.setVisibility(View.VISIBLE);
            vh.phone.setText(stores.get(position).getPhone());
        }
        if (stores.get(position).getSite().isEmpty()) {
            vh.site.setVisibility(View.GONE);
        } else {
            vh.site.setVisibility(View.VISIBLE);
            vh.site.setText(stores.get(position).getSite());
        }
        // BitmapFactory.decodeFile runs on the binding thread and returns null when the file can't
        // be decoded, which leaves the image empty. The else branch clears the image so a reused
        // row doesn't keep the previous store's logo.
        if (!stores.get(position).getImage().isEmpty()) {
            vh.image.setImageBitmap(BitmapFactory.decodeFile(stores.get(position).getImage()));
        } else vh.image.setImageDrawable(null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView site, phone, location;
        TextView title, descr, idStore;
        CircleImageView image;

        public ViewHolder(final View itemView) {
            super(itemView);
            site = (TextView) itemView.findViewById(R.id.site);
            phone = (TextView) itemView.findViewById(R.id.phone);
            location = (TextView) itemView.findViewById(R.id.location);
            image = (CircleImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            descr = (TextView) itemView.findViewById(R.id.descr);
            idStore = (TextView) itemView.findViewById(R.id.idStore);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                final public void onClick(View v) {
                    Intent newInt = new Intent(activity, SearchActivity.class);
                    newInt.putExtra("is_shop", true);
                    // Integer.parseInt on the idStore text turns the id back into an int. The id
                    // was written as int + "", so it parses back to the same value.
                    newInt.putExtra("shop_id", Integer.parseInt(((TextView) v.findViewById(R.id.idStore)).getText() + ""));
                    activity.startActivity(newInt);
                }
            });

        }
    }

    public StoreAdapter(Activity act, ArrayList<Store> s) {
        this.activity = act;
        this.stores = s;
    }
}
