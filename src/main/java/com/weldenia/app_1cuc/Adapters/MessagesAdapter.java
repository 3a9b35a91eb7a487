/*
 * Shows a conversation list from four parallel lists indexed by position. The name list sets the
 * count, so the others must be at least as long. Each conversations entry is a JSON array of
 * participant ids. It is shown in a row view and also used to find the other participant's avatar
 * file on external storage. A tap opens ConversationActivity with the conversation text and name
 * read back from the tapped row's views.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenia.app_1cuc.Activities.ConversationActivity;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    LayoutInflater inflater;
    ArrayList<String> name, message, date, conversations, ids;
    Activity activity;

    /**
     * Parameter order is name, date, message, conversations: date comes before message.
     */
    public MessagesAdapter(Activity activity, ArrayList<String> name, ArrayList<String> date, ArrayList<String> message, ArrayList<String> conversations){

        this.name = name;
        this.message = message;
        this.date = date;
        this.activity = activity;
        this.conversations = conversations;

    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.message, viewGroup, false);



        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        viewHolder.name.setText(name.get(position));
        viewHolder.date.setText(date.get(position));
        viewHolder.message.setText(message.get(position));
        viewHolder.conversation.setText(conversations.get(position));
        // The left drawable is cleared first because a recycled view may still show the store icon
        // from another row. store24 is added back only when the conversation text does not contain
        // the current user_id.
        viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // contains is a substring test on the raw JSON text, not a match on parsed elements.
        if(!conversations.get(position).contains(AppData.user_id)){
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.store24, 0, 0, 0);
        }

        // Any exception from JSON parsing or file decoding is swallowed, which leaves the avatar
        // as the recycled view last had it.
        try {

            String json = conversations.get(position);

            JSONArray j = new JSONArray(json);

            String id = "";

            // Picks the other participant: the second element if the first is the current user,
            // otherwise the first. For ["12","40"] with user 12, this gives 40.
            if(j.getString(0).equals(AppData.user_id)){
                id = j.getString(1);
            }
            else{
                id = j.getString(0);
            }

            // The avatar file is <external storage>/1cuc/.images/avatar_<id>.png. When the file is
            // absent, the che_420 drawable is used.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/1cuc/.images/avatar_"+id+".png");

            if(file.exists()){
                viewHolder.avatar.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/1cuc/.images/avatar_"+id+".png"));
            }
            else{
                viewHolder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.che_420));
            }

        }
        catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        // The row count comes from the name list alone.
        return name.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name, message, date, conversation;
        private CircleImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            // The message text is bound to the view with id time_stamp.
            message = (TextView) itemView.findViewById(R.id.time_stamp);
            date = (TextView) itemView.findViewById(R.id.date);
            conversation = (TextView) itemView.findViewById(R.id.conversations_id);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);

            // The listener reads the text from the views at click time, so it follows whatever row
            // the holder is bound to then.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView name = (TextView) v.findViewById(R.id.name);
                    TextView conv = (TextView) v.findViewById(R.id.conversations_id);

                    Intent newInt = new Intent(activity, ConversationActivity.class);

                    newInt.putExtra("conversation", ""+conv.getText());
                    newInt.putExtra("name", ""+name.getText());

                    activity.startActivity(newInt);

                }
            });

        }
    }
}
