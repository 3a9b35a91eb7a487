/*
 * Lists Synchronization records with their sync status. A tap enters a check mode shared with the
 * hosting ListSyncActivity, and later taps toggle records in checkedSyncs, keyed by id. The
 * activity then calls showSync for a single selection, syncCheckSyncs to run the selected syncs
 * one after another, or deleteCheckSyncs to remove them from the ListSync table. Sync and delete
 * both finish with activity.recreate() to reload the list. The adapter casts its activity to
 * ListSyncActivity, so it must be hosted by one.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Activities.EditSyncAdvertismentActivity;
import com.weldenia.app_1cuc.Activities.ListSyncActivity;
import com.weldenia.app_1cuc.Components.Synchronization;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;
import com.weldenia.app_1cuc.Util.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class ListSyncAdapter extends RecyclerView.Adapter<ListSyncAdapter.ViewHolder>{

    LayoutInflater inflater;
    ArrayList<Synchronization> syncs;
    Activity activity;
    /**
     * Holds the selected records, keyed by id. onBindViewHolder reads membership to set each
     * checkbox, and showSync, syncCheckSyncs and deleteCheckSyncs take their input from here.
     */
    HashMap<Integer, Synchronization> checkedSyncs = new HashMap<>();
    boolean check = false;
    MaterialDialog progressDialog;
    /**
     * Counts finished syncs in the current batch and is also the index of the next one to run. It
     * is reset to 0 when the batch ends.
     */
    int synced = 0;

    public ListSyncAdapter(Activity activity, ArrayList<Synchronization> syncs){

        this.syncs = syncs;

        this.activity = activity;

        // Built once and reused. autoDismiss and canceledOnTouchOutside are false, so it stays up
        // until runSync's callback dismisses it after the last sync.
        progressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.please_wait)
                .progress(true, 0)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .build();

    }

    /**
     * Runs one sync, and its callback starts the next, so syncs run strictly in sequence. Success
     * and failure are handled the same way, so a failed item counts as done and the batch goes on.
     * With 3 checked, the callbacks take synced to 1 (run index 1), then 2 (run index 2), then 3,
     * which ends the batch.
     */
    private void runSync(final ArrayList<Synchronization> checked_syncs, Synchronization sync){

        sync.sync(activity, new Synchronization.SyncCallback() {
            @Override
            public void onSuccess() {
                synced++;
                // After the last callback: hide the dialog, leave check mode in both the adapter
                // and the activity, reset the counter for the next batch, and recreate the
                // activity.
                if(synced == checked_syncs.size()){
                    progressDialog.dismiss();
                    setCheckMode(false);
                    ((ListSyncActivity)activity).setCheckMode(false);
                    synced = 0;
                    activity.recreate();
                }
                else{
                    runSync(checked_syncs, checked_syncs.get(synced));
                }

            }

            @Override
            public void onFailure() {
                synced++;
                if(synced == checked_syncs.size()){
                    progressDialog.dismiss();
                    setCheckMode(false);
                    ((ListSyncActivity)activity).setCheckMode(false);
                    synced = 0;
                    activity.recreate();
                }
                else{
                    runSync(checked_syncs, checked_syncs.get(synced));
                }

            }
        });

    }

    /**
     * Acts only when exactly one record is checked. An ad publish or edit record opens
     * EditSyncAdvertismentActivity with its id and hashmap as strings. An avatar record shows the
     * image whose URI is stored in descr. Any other type shows descr in a text dialog, rendered as
     * HTML only for the promote type. With zero or several selections it does nothing.
     */
    public void showSync(){

        // Records are collected in HashMap key order, not in the order they were tapped.
        Iterator<Integer> itr = checkedSyncs.keySet().iterator();

        ArrayList<Synchronization> checked_syncs = new ArrayList<>();

        while(itr.hasNext()){

            checked_syncs.add(checkedSyncs.get(itr.next()));

        }


        MaterialDialog infoDialog = new MaterialDialog.Builder(activity)
                .positiveText("Ok")
                .build();

        MaterialDialog imageDialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.info_image, true)
                .positiveText("Ok")
                .build();


        if(checked_syncs.size() == 1) {

            final Synchronization sync = checked_syncs.get(0);

            if(sync.getType() == AppData.SYNC_AD_PUBLICATE || sync.getType() == AppData.SYNC_AD_EDIT){

                Intent newInt = new Intent(activity, EditSyncAdvertismentActivity.class);
                newInt.putExtra("sync_id", ""+sync.getId());
                newInt.putExtra("hashmap", ""+sync.getHashmap());
                activity.startActivity(newInt);

            }
            else {

                if(sync.getType() == AppData.SYNC_AVATAR){

                    // If the bitmap can't be loaded from the URI, the exception is swallowed and
                    // no dialog appears.
                    try {
                        ((ImageView)imageDialog.getCustomView().findViewById(R.id.image)).setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(sync.getDescr())));
                        imageDialog.show();
                    }
                    catch (Exception e){}

                }
                else {

                    infoDialog.setContent(sync.getType() == AppData.SYNC_AD_PROMOTE ? Html.fromHtml(sync.getDescr()) : sync.getDescr());
                    infoDialog.show();
                }
            }
        }
    }

    /**
     * Copies the checked records, shows the progress dialog, then starts the chain at index 0;
     * runSync dismisses the dialog. It expects at least one checked record, because it starts from
     * checked_syncs.get(0). Run order follows HashMap iteration order.
     */
    public void syncCheckSyncs(){

        final Iterator<Integer> itr = checkedSyncs.keySet().iterator();

        final ArrayList<Synchronization> checked_syncs = new ArrayList<>();

        while(itr.hasNext()){
            checked_syncs.add(checkedSyncs.get(itr.next()));
        }

        progressDialog.show();

        runSync(checked_syncs, checked_syncs.get(0));



    }

    /**
     * The checked ids are put in a JSONArray, such as [3,7]. Its brackets are swapped for
     * parentheses to build DELETE FROM ListSync WHERE id IN (3,7). The database and helper are
     * closed, then the activity is recreated to reload the list.
     */
    public void deleteCheckSyncs(){

        final Iterator<Integer> itr = checkedSyncs.keySet().iterator();

        JSONArray ids = new JSONArray();

        while(itr.hasNext()){
            ids.put(itr.next());
        }

        DataBaseHelper dataBaseHelper = new DataBaseHelper(activity, "Data.sqlite");

        SQLiteDatabase db = dataBaseHelper.openDataBase();

        Log.d("SQL", "DELETE FROM ListSync WHERE id IN " + ids.toString().replace("[", "(").replace("]", ")"));

        db.execSQL("DELETE FROM ListSync WHERE id IN " + ids.toString().replace("[", "(").replace("]", ")"));
        db.close();
        dataBaseHelper.close();

        activity.recreate();

    }

    @Override
    public ListSyncAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sync, viewGroup, false);



        return new ListSyncAdapter.ViewHolder(v);
    }

    /**
     * Leaving check mode also clears the selection. notifyDataSetChanged rebinds every row so
     * checkboxes appear or disappear together.
     */
    public void setCheckMode(boolean check){

        this.check = check;

        if(!check){

            checkedSyncs.clear();

        }

        notifyDataSetChanged();

    }

    public boolean isCheckMode(){
        return check;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // The checkbox is set from checkedSyncs on every bind, because a recycled view may still
        // carry the checked state of another row.
        if(!checkedSyncs.containsKey(syncs.get(position).getId())){
            viewHolder.check.setChecked(false);
        }
        else{
            viewHolder.check.setChecked(true);
        }

        if(check){

            viewHolder.check.setVisibility(View.VISIBLE);

        }
        else{

            viewHolder.check.setVisibility(View.GONE);

        }

        viewHolder.name.setText(syncs.get(position).getTitle());
        viewHolder.time_stamp.setText(syncs.get(position).getDate());

        // The status label is green for synced and red otherwise, and is_synced holds the matching
        // "true" or "false" text.
        if(syncs.get(position).isSync()){
            viewHolder.synced.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.synced));
            viewHolder.synced.setTextColor(Color.GREEN);
            viewHolder.is_synced.setText("true");
        }
        else{
            viewHolder.synced.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.not_synced));
            viewHolder.synced.setTextColor(Color.RED);
            viewHolder.is_synced.setText("false");
        }

        // Final copies so the click listener can reach this row's record and checkbox.
        final Synchronization sync = syncs.get(position);
        final CheckBox checkBox = viewHolder.check;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap outside check mode enters it with the tapped record selected.
                // setCheckMode(true) then rebinds all rows, which shows their checkboxes.
                if(!isCheckMode()){
                    ((ListSyncActivity)activity).setCheckMode(true);
                    checkedSyncs.put(sync.getId(), sync);
                    checkBox.setChecked(true);
                    setCheckMode(true);

                }
                else{

                    // In check mode a tap toggles the record. Removing the last selection leaves
                    // check mode, which clears and hides the checkboxes. The activity's show mode
                    // is on for exactly one selection and off for more, matching showSync, which
                    // acts only on one.
                    if(viewHolder.check.isChecked()){

                        viewHolder.check.setChecked(false);
                        checkedSyncs.remove(Integer.valueOf(sync.getId()));

                        if(checkedSyncs.size() == 0){
                            setCheckMode(false);
                            ((ListSyncActivity)activity).setCheckMode(false);
                        }

                        if(checkedSyncs.size() == 1){
                            ((ListSyncActivity)activity).setShowMode(true);
                        }
                        else if(checkedSyncs.size() > 1){
                            ((ListSyncActivity)activity).setShowMode(false);
                        }

                    }
                    else{

                        checkBox.setChecked(true);
                        checkedSyncs.put(sync.getId(), sync);

                        if(checkedSyncs.size() == 1){
                            ((ListSyncActivity)activity).setShowMode(true);
                        }
                        else if(checkedSyncs.size() > 1){
                            ((ListSyncActivity)activity).setShowMode(false);
                        }

                    }

                }

                Log.d("HASHMAP", checkedSyncs.toString());


            }
        });

    }

    @Override
    public int getItemCount() {
        return syncs.size();
    }

    /**
     * Splits a query string by '&' and '='. For example, "a=1&b=x%2Cy" gives {a=1, b=x,y}. A token
     * without exactly one '=' (such as "c" or "d=1=2") is dropped, and only %2C is decoded.
     */
    private HashMap<String, String> convert(String params){

        String[] tokens = params.split("&");

        HashMap<String, String> map = new HashMap<>();

        for(int i=0;i<tokens.length;i++){
            String[] strings = tokens[i].split("=");
            if(strings.length==2){
                map.put(strings[0], strings[1].replaceAll("%2C", ","));
            }
        }

        return map;

    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView id, name, time_stamp, synced, is_synced, type, hashmap;
        private CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);

            id = (TextView) itemView.findViewById(R.id.id);
            name = (TextView) itemView.findViewById(R.id.name);
            time_stamp = (TextView) itemView.findViewById(R.id.time_stamp);
            synced = (TextView) itemView.findViewById(R.id.synced);
            check = (CheckBox) itemView.findViewById(R.id.check);
            is_synced = (TextView) itemView.findViewById(R.id.is_synced);
            type = (TextView) itemView.findViewById(R.id.type);
            hashmap = (TextView) itemView.findViewById(R.id.hashmap);

        }
    }

}
