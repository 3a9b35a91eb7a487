/*
 * Binds parallel lists of names, dates and messages to comment rows; position i reads entry i of
 * each list. The other constructor arguments are kept in fields but not read by the binding.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenia.app_1cuc.R;

import java.util.ArrayList;

// The comments of an ad on AdActivity: one row per comment with its author, date and text.
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    ArrayList<String> ids, user_ids, names, dates, messages;
    Activity activity;
    String adId;

    /**
     * The lists are stored by reference, not copied.
     */
    public CommentsAdapter(Activity activity, ArrayList<String> ids, ArrayList<String> user_ids, ArrayList<String> names, ArrayList<String> dates, ArrayList<String> messages, String adId) {
        this.activity = activity;
        this.ids = ids;
        this.user_ids = user_ids;
        this.names = names;
        this.dates = dates;
        this.messages = messages;
        this.adId = adId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.name.setText(names.get(position));
        viewHolder.date.setText(dates.get(position));
        viewHolder.message.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows messages, so names and dates need at least as many entries, or binding
        // throws IndexOutOfBoundsException.
        return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, message;

        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.comment_name);
            date = (TextView) itemView.findViewById(R.id.comment_date);
            message = (TextView) itemView.findViewById(R.id.comment_message);
        }
    }
}
