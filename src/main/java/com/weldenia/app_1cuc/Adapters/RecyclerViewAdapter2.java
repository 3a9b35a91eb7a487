/*
 * Shows ads in rows whose layout resource is passed in as type_ad, filled from parallel lists of
 * titles, bitmaps, prices, ids, marked flags and quick flags. Optional lists are set through
 * setters: authors, per-row category ids, and pending-sync payloads keyed by row position. They
 * must be set before rows bind. A tap takes one of three paths. A row with a pending payload
 * reopens AddAdvertismentActivity. Otherwise the ad opens in AdActivity, unless isMyAds is set. In
 * that case an action dialog offers show, edit, promote and activate or deactivate. The last
 * either posts to the server and updates the ad's status in the local SQLite file, or, when
 * offline, queues an unpublish in ListSync.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.weldenia.app_1cuc.Activities.AdActivity;
import com.weldenia.app_1cuc.Activities.AddAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.EditAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.ListAdsActivity;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.AsyncHttpPost;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerViewAdapter2.ViewHolder> {

    /**
     * hashmaps runs parallel to list, not to title: entry k belongs to the row whose position
     * string is list.get(k).
     */
    ArrayList<String> title, hashmaps = new ArrayList<>();
    ArrayList<Bitmap> image;
    /**
     * authors starts empty, so rows show no author until setAuthors supplies one entry per row.
     */
    ArrayList<String> price, ids, authors = new ArrayList<>();
    ArrayList<Boolean> marked, quick;
    LayoutInflater inflater;
    Activity activity;
    /**
     * isMyAds switches taps from opening the ad directly to showing the action dialog.
     */
    boolean isMyAds = false;
    /**
     * isActivated picks the fourth dialog label, the server endpoint, the status written and
     * whether offline queuing is allowed.
     */
    boolean isActivated = false;
    /**
     * These are sent to AdActivity and ListAdsActivity when no per-row category list has been set.
     */
    String int_id, int_name;
    /**
     * Used as the layout resource id in onCreateViewHolder.
     */
    int type_ad;
    /**
     * Row positions stored as decimal strings, e.g. "0" or "3". These mark rows that have pending
     * local data.
     */
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> cats1Id;

    boolean isSave = false;

    /**
     * Stores the caller's lists as references. The loop only logs each id. Any exception there,
     * such as a null ids list, is caught and logged, and the fields assigned up to that point are
     * kept.
     */
    public RecyclerViewAdapter2(Activity activity, ArrayList<String> title, final ArrayList<Bitmap> image, ArrayList<String> price, ArrayList<String> ids, ArrayList<Boolean> marked, ArrayList<Boolean> quick, String int_id, String int_name, int type_ad) {
        try {
            this.title = title;
            this.image = image;
            this.marked = marked;
            this.price = price;
            this.ids = ids;
            this.quick = quick;
            this.activity = activity;
            this.int_id = int_id;
            this.int_name = int_name;
            this.type_ad = type_ad;
            for (int i = 0; i <= ids.size()-1; i++) {
                Log.d("IDS++", ids.get(i));
            }
        } catch (Exception e) {
            Log.d("SYNC", e.toString());
        }
    }

    public void setAuthors(ArrayList<String> authors) {
        this.authors = authors;
    }

    /**
     * One-way switch; nothing here turns it back off.
     */
    public void setActivatedAds() {
        isActivated = true;
    }

    public void setSaveAds() {
        isSave = true;
    }

    public void setIsMyAds(boolean isMyAds) {
        this.isMyAds = isMyAds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(type_ad, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Replaces all six row lists rather than appending, then rebinds every row. authors, hashmaps,
     * list and cats1Id are left as they were, so they must still match the new positions.
     */
    public void addItem(ArrayList<String> title, ArrayList<Bitmap> image, ArrayList<String> price, ArrayList<String> ids, ArrayList<Boolean> marked, ArrayList<Boolean> quick) {
        this.title = title;
        this.image = image;
        this.marked = marked;
        this.price = price;
        this.ids = ids;
        this.quick = quick;
        notifyDataSetChanged();
    }

    public void setHashmaps(ArrayList<String> hashmaps) {
        this.hashmaps = hashmaps;
    }

    /**
     * Expects positions as strings, e.g. ["1","4"], paired by index with the list given to
     * setHashmaps.
     */
    public void setNotSynced(ArrayList<String> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // The label is reset on every bind because the unsynced branch below overwrites it. A
        // recycled holder would otherwise keep that text.
        viewHolder.urgente_text.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.quick));
        viewHolder.name.setText(title.get(i));
        // Once authors is non-empty, it must have an entry for every position.
        if (authors.size() != 0)
            viewHolder.author.setText(authors.get(i));

        // Example: list = ["2","5"] and hashmaps = [A, B]. Row 5 finds "5" at index 1 and shows B.
        // Every other row is cleared, because the click listener treats non-empty text here as a
        // pending item.
        if (list.contains(""+ i)) {
            viewHolder.hashmap.setText(hashmaps.get(list.indexOf("" + i)));
        } else viewHolder.hashmap.setText("");
        if (cats1Id != null)
            viewHolder.cat_id.setText(cats1Id.get(i));


        // A null bitmap falls back to the bundled logo, centered without cropping. Real images are
        // cropped to fill the view.
        if (image.get(i) != null) {
            viewHolder.icon.setImageResource(android.R.color.transparent);
            viewHolder.icon.setImageBitmap(image.get(i));
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.icon.setImageDrawable(activity.getDrawable(R.drawable.default_logo_min));
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // If price has no entry at i, the exception is swallowed and the text view keeps whatever
        // it last showed.
        try {
            viewHolder.price.setText(price.get(i));
        } catch (Exception e) {

        }
        // The click listener reads this id back from the row.
        viewHolder.id.setText(ids.get(i));

        Log.d("IDS+ marked", ""+marked.size());
        if (marked.get(i)) {
            viewHolder.marked.setVisibility(View.VISIBLE);
        } else viewHolder.marked.setVisibility(View.GONE);
        Log.d("IDS+", ids.get(i));
        // Quick rows show the urgent badge. For rows listed as unsynced, the badge text and image
        // are hidden while the surrounding layout stays visible.
        if (quick.get(i)) {
            viewHolder.urgente_text.setVisibility(View.VISIBLE);
            viewHolder.urgente_image.setVisibility(View.VISIBLE);
            if (list.contains(""+i)) {
                viewHolder.urgente_text.setText("NOT SYNCED");
                viewHolder.urgente_text.setVisibility(View.GONE);
                viewHolder.urgente_image.setVisibility(View.GONE);
            }

            viewHolder.quick.setVisibility(View.VISIBLE);
        }

        else viewHolder.quick.setVisibility(View.GONE);

    }

    /**
     * Once set, taps send each row's own category id to AdActivity in place of int_id and
     * int_name.
     */
    public void setCats1Id(ArrayList<String> cats1Id) {
        this.cats1Id = cats1Id;
    }

    @Override
    public int getItemCount() {
        // The row count comes from title only, so every other parallel list needs at least this
        // many entries.
        return title.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView icon;
        private TextView price;
        private TextView id;
        private ImageView marked;
        private TextView author;
        private LinearLayout quick;
        private TextView cat_id;
        private TextView urgente_text;
        private ImageView  urgente_image;
        private TextView hashmap;

        /**
         * The inflated layout must contain all these ids. findViewById returns null for a missing
         * id, and binding would then throw.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.img);
            price = (TextView) itemView.findViewById(R.id.price);
            id = (TextView) itemView.findViewById(R.id.idAd);
            marked = (ImageView) itemView.findViewById(R.id.marked);
            author = (TextView) itemView.findViewById(R.id.author);
            quick = (LinearLayout) itemView.findViewById(R.id.urgente_layout);
            cat_id = (TextView) itemView.findViewById(R.id.cat_id);
            urgente_text = (TextView) itemView.findViewById(R.id.urgente_text);
            urgente_image = (ImageView) itemView.findViewById(R.id.urgente_image);
            hashmap = (TextView) itemView.findViewById(R.id.hashmap);

            // Reads ids from the tapped view at click time, so recycled holders act on the row
            // currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String id = "" + ((TextView) v.findViewById(R.id.idAd)).getText();

                    // A non-empty hashmap view marks a row with pending local data. It reopens the
                    // add screen in "add" mode when setSaveAds was called, and in "edit_sync" mode
                    // otherwise.
                    if (!((TextView) v.findViewById(R.id.hashmap)).getText().toString().isEmpty()) {
                        Intent newInt = new Intent(activity, AddAdvertismentActivity.class);
                        if (isSave)
                            newInt.putExtra("type", "add");
                        else
                            newInt.putExtra("type", "edit_sync");
                        newInt.putExtra("id", "" + id);
                        newInt.putExtra("hashmap", "" + ((TextView) v.findViewById(R.id.hashmap)).getText());
                        Log.d("HASHMAP", "" + ((TextView) v.findViewById(R.id.hashmap)).getText());
                        activity.startActivity(newInt);

                    } else if (!isMyAds) {
                        Intent newInt = new Intent(activity, AdActivity.class);
                        newInt.putExtra("id", "" + ((TextView) v.findViewById(R.id.idAd)).getText());

                        if (cats1Id == null) {
                            newInt.putExtra("int_id", int_id);
                            newInt.putExtra("int_name", int_name);
                        } else {
                            // Reassigns the holder's cat_id field to the view found in the tapped
                            // row, which is the same row view.
                            cat_id = (TextView) v.findViewById(R.id.cat_id);
                            newInt.putExtra("int_id", ("" + cat_id.getText()));
                        }
                        activity.startActivity(newInt);
                    } else {
                        // The index matches the order of the adds below: 0 show, 1 edit, 2
                        // promote, 3 activate or deactivate.
                        MaterialSimpleListAdapter actions_adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                            @Override
                            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                                if (index == 0) {
                                    Intent newInt = new Intent(activity, AdActivity.class);
                                    newInt.putExtra("id", "" + ((TextView) v.findViewById(R.id.idAd)).getText());

                                    if (cats1Id == null) {
                                        newInt.putExtra("int_id", int_id);
                                        newInt.putExtra("int_name", int_name);
                                    } else {
                                        cat_id = (TextView) v.findViewById(R.id.cat_id);
                                        newInt.putExtra("int_id", ("" + cat_id.getText()));
                                    }
                                    // The dialog is hidden before the new screen starts so it is
                                    // not left over the list.
                                    dialog.hide();
                                    activity.startActivity(newInt);
                                }
                                if (index == 1) {
                                    Intent newInt = new Intent(activity, EditAdvertismentActivity.class);
                                    newInt.putExtra("type", "edit");
                                    // The id is sent as an int. A non-numeric id throws
                                    // NumberFormatException here, which nothing catches.
                                    newInt.putExtra("id", Integer.parseInt("" + id));
                                    Log.d("HASHMAP", "" + ((TextView) v.findViewById(R.id.hashmap)).getText());
                                    dialog.hide();
                                    activity.startActivity(newInt);
                                }
                                if (index == 3) {
                                    // The same parameters go to both the activate and deactivate
                                    // endpoints.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", AppData.user_id);
                                    map.put("ad_id", id);
                                    map.put("passhash", AppData.passhash);
                                    map.put("token_app", AppData.token_app);

                                    if (AppData.isNetworkConnected(activity)) {
                                        final AsyncHttpPost request = new AsyncHttpPost(map, activity);
                                        request.setListener(new AsyncHttpPost.Listener() {
                                            @Override
                                            public void onResult(String result) {
                                                try {
                                                    Log.d("RESULT", result);
                                                    JSONObject object = new JSONObject(result);
                                                    boolean success = object.getJSONObject("data").getBoolean("success");
                                                    if (success) {
                                                        String home_Folder = Environment.getExternalStorageDirectory().toString();
                                                        // Opens the database file directly under external
                                                        // storage, not through DataBaseHelper.
                                                        SQLiteDatabase db = SQLiteDatabase.openDatabase(home_Folder + "/1cuc/databases/Data.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
                                                        if (isActivated) {
                                                            db.execSQL("UPDATE Ads SET status=3 WHERE id = ?", new Object[]{id});
                                                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.activated), Toast.LENGTH_LONG).show();

                                                        } else {
                                                            db.execSQL("UPDATE Ads SET status=4 WHERE id = ?", new Object[]{id});
                                                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.deactivated), Toast.LENGTH_LONG).show();
                                                        }
                                                        db.close();
                                                        activity.recreate();

                                                    } else {
                                                        JSONArray errors = object.getJSONArray("errors");
                                                        if (errors.length() != 0)
                                                            Toast.makeText(activity.getApplicationContext(), "" + errors.getString(0), Toast.LENGTH_LONG).show();
                                                        else
                                                            Toast.makeText(activity.getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (Exception e) {
                                                    Toast.makeText(activity.getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                        // The endpoint must agree with the label chosen below from
                                        // the same flag.
                                        if (isActivated)
                                            request.execute(AppData.HTTP_AD_ACT);
                                        else
                                            request.execute(AppData.HTTP_AD_DEACT);
                                    }
                                    else{
                                        // Offline, only deactivation can be queued. Activation
                                        // just shows a toast that it needs a connection.
                                        if (!isActivated) {
                                            try {
                                                Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.failure_sync), Toast.LENGTH_LONG).show();
                                                // The queued JSON keeps id, ad_id and passhash, but
                                                // not token_app.
                                                map.remove("token_app");
                                                JSONObject j = new JSONObject(map);
                                                final DataBaseHelper dHelper = new DataBaseHelper(activity, "Data.sqlite");
                                                final SQLiteDatabase Db = dHelper.openDataBase();
                                                // Queued rows start with synced '0'. The type is the
                                                // unpublish sync code and the timestamp is in
                                                // milliseconds. Any failure in this block is
                                                // swallowed.
                                                Db.execSQL("INSERT INTO ListSync(hashmap, type, timestamp, synced) VALUES(?, ?, ?, '0')",
                                                        new Object[]{j.toString(), "" + AppData.SYNC_AD_UNPUBLICATE, "" + System.currentTimeMillis()});

                                                // Navigates back to the list of ads with the stored
                                                // int_id and int_name.
                                                Intent newInt = new Intent(activity, ListAdsActivity.class);
                                                newInt.putExtra("id", int_id);
                                                newInt.putExtra("name", int_name);
                                                activity.startActivity(newInt);
                                            }catch (Exception e) {

                                            }
                                        } else {
                                            Toast.makeText(activity, AppData.getStringByLocale(activity, AppData.lang, R.string.only_internet), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // Reached on both the online and offline paths, so the dialog
                                    // always closes after this choice.
                                    dialog.hide();
                                }

                            }
                        });

                        actions_adapter.add(new MaterialSimpleListItem.Builder(activity)
                                .content(AppData.getStringByLocale(activity, AppData.lang, R.string.show)).build());

                        actions_adapter.add(new MaterialSimpleListItem.Builder(activity)
                                .content(AppData.getStringByLocale(activity, AppData.lang, R.string.edit)).build());

                        actions_adapter.add(new MaterialSimpleListItem.Builder(activity)
                                .content(AppData.getStringByLocale(activity, AppData.lang, R.string.promote)).build());

                        // The fourth label follows isActivated, matching the endpoint and status
                        // used for index 3.
                        if (!isActivated)
                            actions_adapter.add(new MaterialSimpleListItem.Builder(activity)
                                    .content(AppData.getStringByLocale(activity, AppData.lang, R.string.deactivate)).build());
                        else
                            actions_adapter.add(new MaterialSimpleListItem.Builder(activity)
                                    .content("Activar").build());

                        final MaterialDialog mDialog = new MaterialDialog.Builder(activity)
                                .adapter(actions_adapter, null)
                                .contentColor(Color.BLACK)
                                .canceledOnTouchOutside(true)
                                .cancelable(true)
                                .autoDismiss(true)
                                .build();
                        mDialog.show();
                    }
                }
            });
        }

        /**
         * Below Honeycomb it uses the older text ClipboardManager. Otherwise it stores a
         * plain-text ClipData labelled "Copied Text" as the primary clip.
         */
        @SuppressWarnings("deprecation")
        private void setClipboard(Context context, String text) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
            }
        }
    }
}
