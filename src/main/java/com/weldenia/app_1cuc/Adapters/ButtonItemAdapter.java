/*
 * Shows a scrollable list of filter rows, one for each DynProp, and builds a JSON filter object
 * from what the user enters in them. Each row has a header with a title and a short summary, plus
 * three hidden panels: from/to number fields, a radio group, and a checkbox. Tapping a row opens
 * the panel that matches its type and closes every other row's panel. Edits in any panel are
 * written into the shared filter under keys "f" + data field (or f99 for price), and the summary
 * text is updated. Other code reads the result with getFilter and clears it with reset. Setters
 * seed the price, photo and city entries.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenia.app_1cuc.Activities.ListAdsActivity;
import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonItemAdapter extends RecyclerView.Adapter<ButtonItemAdapter.ViewHolder> {

    /**
     * Root view of the holder last bound at each adapter position, indexed by position. The click
     * handler, the watchers, the listeners, hideAll and reset all look up rows through this list
     * rather than through the holder.
     */
    public ArrayList<View> itemViews = new ArrayList<View>();

    /**
     * Filter state shared by every row. Each value is a JSON array written as a string, such as
     * "[]", "[7]" or "[\"100\",\"-1\"]", not as a nested array.
     */
    JSONObject filter = new JSONObject();

    /**
     * Position of the row the watchers and listeners act on. A tap sets it to the tapped row, and
     * every bind also sets it to the row just bound.
     */
    int current = -1;

    /**
     * Range field that last had the soft keyboard requested for it; both click branches use it to
     * hide the keyboard first.
     */
    EditText last_keyboard;



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }




    /**
     * Stores the given string under f99 unchanged, so the caller must pass a JSON array string. A
     * price row bind parses it with new JSONArray.
     */
    public void setPrice(String res){
        try{
            filter.put("f99", res);
        }catch (Exception ex){}
    }

    /**
     * Only true writes f199 as "[1]". False leaves whatever f199 already holds, so clearing it
     * needs reset or the with-photos checkbox.
     */
    public void setWithImages(boolean res){
        if(res){
            try{
                filter.put("f199", "[1]");
            }catch (Exception ex){ }
        }

    }

    /**
     * Wraps the number in brackets under f299; for example, a city of 12 becomes "[12]".
     */
    public void setCity(int city){
        try{
           filter.put("f299", "[" + city +"]");
        }catch (Exception ex){}
    }

    /**
     * Serialises the whole filter, including every "[]" default, as one JSON object string.
     */
    public String getFilter(){
        return filter.toString();
    }

    //скинуть все значения в фильтре
    public void reset(){
        // the range fields are emptied too, so that the rows bound again show no old numbers
        for(View v : itemViews){
            ((EditText) v.findViewById(R.id.value1)).setText("");
            ((EditText) v.findViewById(R.id.value2)).setText("");
        }
        // A fresh object also drops keys outside the defaults, such as f keys above 20 that were
        // set by a row.
        filter = new JSONObject();

        // Same defaults as the constructor: f1 to f20 are each set to an empty array string.
        for(int i = 1; i <= 20; i++){
            try{
                filter.put("f" + i, "[]");
            }catch (Exception ex){ }

        }

        try{
            filter.put("f99", "[]");
            filter.put("f199", "[]");
            // f299 gets a fixed city entry here, while the constructor leaves f299 unset.
            filter.put("f299", "[5050]");



            ((ListAdsActivity)activity).dynProps.get(0).setValue("[]");
            ((ListAdsActivity)activity).dynProps.get(1).setValue("[]");
            ((ListAdsActivity)activity).dynProps.get(2).setValue("[5050]");



            // The first three DynProps are reset both in the activity's list and in this adapter's
            // list. The third gets the city value without brackets here and with brackets in the
            // activity's list.
            dynProps.get(0).setValue("[]");
            dynProps.get(1).setValue("[]");
            dynProps.get(2).setValue("5050");


            // Emptied so the rebind triggered below fills it again from position 0 upward.
            itemViews.clear();
        }catch (Exception ex){
            // Any failure in this block, such as a cast error or fewer than three DynProps, is
            // only shown as a toast. notifyDataSetChanged still runs afterwards.
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Rebinds every row. Each bind reads the fresh filter, so checkboxes, radios and price
        // fields show the reset state.
        notifyDataSetChanged();
    }

    /**
     * Records the bound view, attaches the toggle behaviour, and fills the row from its DynProp
     * and the current filter. It then collapses all panels.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // Replaces the stored view when the position already has one, or appends it otherwise.
        // Appending puts it at index i only if positions are bound in order from 0.
        if(itemViews.size() > i){
            itemViews.set(i, viewHolder.itemView);

        }
        else{
            itemViews.add(viewHolder.itemView);
        }

        // Toggles this row. The view's activated flag marks whether the row's panel is open.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView type = (TextView) v.findViewById(R.id.type);

                // Points the watchers and listeners at this row before the user edits its panel.
                current = i;

                // An open row is being tapped again. The keyboard is hidden, and the panel chosen
                // by the stored type text is collapsed.
                if (v.isActivated()) {
                    //скрываем

                    //скрывает клаву, если она была открыта
                    if (last_keyboard != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(last_keyboard.getWindowToken(), 0);
                    }

                    //нажали на уже открытую - скрываем слои
                    if (Integer.parseInt("" + type.getText()) == DynProp.from_to || Integer.parseInt("" + type.getText()) == DynProp.price) {

                        // Range types (from_to and price) use lLayout, radio types (radio and
                        // city) use lLayout2, and checkbox types (checkbox and with_photos) use
                        // lLayout3. Any other type text opens or closes no panel.
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout));
                        lLayout.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt("" + type.getText()) == DynProp.radio || Integer.parseInt("" + type.getText()) == DynProp.city) {
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout2));
                        lLayout.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt("" + type.getText()) == DynProp.checkbox || Integer.parseInt("" + type.getText()) == DynProp.with_photos) {
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout3));
                        lLayout.setVisibility(View.GONE);
                    }


                    // Marks the row as closed, so the next tap takes the opening branch.
                    v.setActivated(false);
                } else {

                    //скрываем все открытые слои
                    hideAll();


                    //скрывает клаву, если она была открыта
                    if (last_keyboard != null) {
                        // hideAll above has already closed and deactivated every stored row, so
                        // only this row ends up open.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(last_keyboard.getWindowToken(), 0);

                    }


                    //нажали на такой-то фильтр - показываем соответсвующий слой
                    if (Integer.parseInt("" + type.getText()) == DynProp.from_to || Integer.parseInt("" + type.getText()) == DynProp.price) {
                        // For range rows the "from" field gets focus and the keyboard is requested
                        // for it. That field is kept so the next tap can hide the keyboard again.
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout));
                        lLayout.setVisibility(View.VISIBLE);
                        (v.findViewById(R.id.value1)).requestFocus();

                        InputMethodManager keyboard = (InputMethodManager)
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(v.findViewById(R.id.value1), 0);
                        last_keyboard = (EditText)(v.findViewById(R.id.value1));
                    }
                    if (Integer.parseInt("" + type.getText()) == DynProp.radio || Integer.parseInt("" + type.getText()) == DynProp.city) {
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout2));
                        lLayout.setVisibility(View.VISIBLE);
                    }

                    if (Integer.parseInt("" + type.getText()) == DynProp.checkbox || Integer.parseInt("" + type.getText()) == DynProp.with_photos) {
                        LinearLayout lLayout = (LinearLayout)(v.findViewById(R.id.lLayout3));
                        lLayout.setVisibility(View.VISIBLE);
                    }





                    // Marks the row as open, so the next tap on it takes the closing branch.
                    v.setActivated(true);
                }

            }
        });


        // Overwrites whatever row was last tapped; the watchers and listeners act on the row bound
        // last until the next tap.
        current = i;

        //данные, для заполнения полей блока
        viewHolder.title.setText(dynProps.get(i).getTitle());
        // The data field and type are kept as text in hidden views. The listeners later read them
        // back from itemViews with findViewById and Integer.parseInt.
        viewHolder.data_field.setText("" + dynProps.get(i).getData_field());
        viewHolder.type.setText("" + dynProps.get(i).getType());
        // Default summary. Each type's block below may replace it.
        viewHolder.value.setText(AppData.getStringByLocale(activity,AppData.lang, R.string.no_important));

        //заполнения в зависимости от типа блока
        if(dynProps.get(i).getType() == DynProp.from_to || dynProps.get(i).getType() == DynProp.price){

            TextView t = viewHolder.value;
            EditText e1 = viewHolder.value1;
            EditText e2 = viewHolder.value2;

            // Restores a price range from f99. A first element of 0 means no minimum, and a second
            // element of -1 means no maximum. These are the same markers the watchers write when
            // one field is empty.
            if(dynProps.get(i).getType() == DynProp.price){

                try {
                    JSONArray prices = new JSONArray(filter.getString("f99"));

                    // Only a two-element array is applied, which covers every case the watchers
                    // write except a single value or an empty range. A non-numeric element throws,
                    // and the exception is ignored.
                    if(prices.length() == 2){
                        if(prices.getInt(0) != 0){
                            e1.setText(""+prices.getInt(0));
                        }
                        if(prices.getInt(1) != -1){
                            e2.setText(""+prices.getInt(1));
                        }
                    }
                }catch (Exception ex){
                }
            }

            // The four checks cannot overlap. Only "100" gives "from 100", only "500" gives "to
            // 500", both give "100 - 500", and neither shows the no_important text. The same rules
            // are used again in each watcher.
            if(!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                t.setText(Html.fromHtml("<b>"+ AppData.getStringByLocale(activity,AppData.lang, R.string.from) +" " + e1.getText().toString() + "</b>"));
            }

            if(e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                t.setText(Html.fromHtml("<b>"+ AppData.getStringByLocale(activity,AppData.lang, R.string.to) +" " + e2.getText().toString() + "</b>"));
            }

            if(!e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                t.setText(Html.fromHtml("<b>"+e1.getText().toString() + " - " + e2.getText().toString() + "</b>"));
            }

            if(e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                t.setText(AppData.getStringByLocale(activity,AppData.lang, R.string.no_important));
            }

            //слушатель событий на изменение значения полей
            viewHolder.value1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Runs on every keystroke in the "from" field. It rebuilds the range entry from
                // both fields and refreshes the summary.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The fields are looked up in the row at current, not in this holder, so the
                    // result depends on current pointing at the row being typed in.
                    EditText e1 = (EditText)itemViews.get(current).findViewById(R.id.value1);
                    EditText e2 = (EditText)itemViews.get(current).findViewById(R.id.value2);
                    TextView data_field = (TextView)itemViews.get(current).findViewById(R.id.data_field);
                    // The type is read back from the hidden type view, and only from_to and price
                    // rows write anything.
                    int type = Integer.parseInt(""+((TextView)itemViews.get(current).findViewById(R.id.type)).getText());
                    JSONArray json;



                    //пишем значение в фильтр
                    if(type == DynProp.from_to){
                        try {
                            json = new JSONArray();


                            // Encoding: "" and "500" give ["0","500"], "100" and "" give
                            // ["100","-1"], "100" and "500" give ["100","500"], and both empty
                            // gives [].
                            if (e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()) {
                                json.put("0");
                                json.put("" + e2.getText());

                            }
                            else if (!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()) {
                                json.put(e1.getText());
                                json.put("-1");

                            }
                            else {
                                if(!e1.getText().toString().isEmpty()){
                                    json.put("" + e1.getText());
                                }
                                if(!e2.getText().toString().isEmpty()){
                                    json.put("" + e2.getText());
                                }
                            }

                            // Stored as a string under the row's own data field key; for example,
                            // data field 3 gives key f3.
                            filter.put("f" + data_field.getText(), json.toString());
                        }catch (Exception ex){}



                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        if(!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+ AppData.getStringByLocale(activity,AppData.lang, R.string.from) +" " + e1.getText().toString() + "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+ AppData.getStringByLocale(activity,AppData.lang, R.string.to) +" " + e2.getText().toString() + "</b>"));
                        }

                        if(!e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+e1.getText().toString() + " - " + e2.getText().toString()+ "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));
                        }

                    }


                    // Price rows use the same encoding but always write to f99 instead of the
                    // row's data field.
                    if(type == DynProp.price){

                        try {
                            json = new JSONArray();


                            if (e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()) {
                                json.put("0");
                                json.put("" + e2.getText());

                            }
                            else if (!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()) {
                                json.put(e1.getText());
                                json.put("-1");

                            }
                            else {
                                if(!e1.getText().toString().isEmpty()){
                                    json.put("" + e1.getText());
                                }
                                if(!e2.getText().toString().isEmpty()){
                                    json.put("" + e2.getText());
                                }
                            }

                            filter.put("f99", json.toString());


                        }catch (Exception ex){}



                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        if(!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.from) +" " + e1.getText().toString() + "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.to) +" " + e2.getText().toString() + "</b>"));
                        }

                        if(!e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+e1.getText().toString() + " - " + e2.getText().toString()+ "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The "to" field gets the same watcher, so the entry stays correct whichever field the
            // user changes last.
            viewHolder.value2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    EditText e1 = (EditText)itemViews.get(current).findViewById(R.id.value1);
                    EditText e2 = (EditText)itemViews.get(current).findViewById(R.id.value2);
                    TextView data_field = (TextView)itemViews.get(current).findViewById(R.id.data_field);
                    int type = Integer.parseInt(""+((TextView)itemViews.get(current).findViewById(R.id.type)).getText());
                    JSONArray json;




                    if(type == DynProp.from_to){
                        try {
                            json = new JSONArray();


                            if (e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()) {
                                json.put("0");
                                json.put("" + e2.getText());

                            }
                            else if (!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()) {
                                json.put(e1.getText());
                                json.put("-1");

                            }
                            else {
                                if(!e1.getText().toString().isEmpty()){
                                    json.put("" + e1.getText());
                                }
                                if(!e2.getText().toString().isEmpty()){
                                    json.put("" + e2.getText());
                                }
                            }

                            filter.put("f" + data_field.getText(), json.toString());
                        }catch (Exception ex){}



                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        if(!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.from) +" " + e1.getText().toString() + "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.to) +" " + e2.getText().toString() + "</b>"));
                        }

                        if(!e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+e1.getText().toString() + " - " + e2.getText().toString()+ "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));
                        }

                    }


                    if(type == DynProp.price){

                        try {
                            json = new JSONArray();


                            if (e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()) {
                                json.put("0");
                                json.put("" + e2.getText());

                            }
                            else if (!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()) {
                                json.put(e1.getText());
                                json.put("-1");

                            }
                            else {
                                if(!e1.getText().toString().isEmpty()){
                                    json.put("" + e1.getText());
                                }
                                if(!e2.getText().toString().isEmpty()){
                                    json.put("" + e2.getText());
                                }
                            }

                            filter.put("f99", json.toString());
                        }catch (Exception ex){}



                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        if(!e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.from) +" " + e1.getText().toString() + "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.to) +" " + e2.getText().toString() + "</b>"));
                        }

                        if(!e1.getText().toString().isEmpty() && !e2.getText().toString().isEmpty()){
                            t.setText(Html.fromHtml("<b>"+e1.getText().toString() + " - " + e2.getText().toString()+ "</b>"));
                        }

                        if(e1.getText().toString().isEmpty() && e2.getText().toString().isEmpty()){
                            t.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));
                        }

                    }



                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }




        //радиогруппы (города и др.)

        if(dynProps.get(i).getType() == DynProp.radio || dynProps.get(i).getType() == DynProp.city) {

            // The radio buttons are rebuilt on each bind, so a recycled holder must be emptied
            // first or it would keep the previous row's options.
            viewHolder.radioGroup.removeAllViews();

            // The default is reset here; it is replaced below only if an option matches the
            // filter.
            viewHolder.value.setText(AppData.getStringByLocale(activity,AppData.lang, R.string.no_important));

            ArrayList<String> titles = dynProps.get(i).getRadio_titles();
            ArrayList<Integer> values = dynProps.get(i).getRadio_values();
            ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();


            // Titles and values are taken as parallel lists. Values must have at least as many
            // entries as titles.
            for (int z = 0; z <= titles.size() - 1; z++) {
                RadioButton radioButton = new RadioButton(viewHolder.radioGroup.getContext());

                radioButton.setText(titles.get(z));
                // The option's value doubles as the view id, and the listener reads it back from
                // there as the value to store.
                radioButton.setId(values.get(z));

                //выбираем значение по фильтру
                try{
                    // An option is checked when the stored entry is exactly that value in
                    // brackets; for example, value 7 matches "[7]". It is checked before this
                    // bind's listener is attached, so restoring it does not write to the filter
                    // again.
                    if(filter.getString("f"+viewHolder.data_field.getText()).equals("["+String.valueOf(values.get(z))+"]")){
                        radioButton.setChecked(true);
                        viewHolder.value.setText(Html.fromHtml("<b>"+radioButton.getText()+"</b>"));
                    }
                }catch (Exception ex){}

                // Only a newly checked button writes. The RadioGroup unchecking the previous one
                // is ignored, so the entry always holds a single "[value]".
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {

                            TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                            TextView data_field = (TextView)itemViews.get(current).findViewById(R.id.data_field);


                            t.setText(Html.fromHtml("<b>"+buttonView.getText()+"</b>"));

                            try{
                                // The key comes from the data field of the row at current, not
                                // from the option's own row.
                                filter.put("f"+data_field.getText(),"["+buttonView.getId()+"]");
                            }catch (Exception ex){}
                            Log.d("JSON", filter.toString());

                        }
                    }
                });

                radioButtons.add(radioButton);
                viewHolder.radioGroup.addView(radioButton);
            }



        }



        //чек-бокс
        if(dynProps.get(i).getType() == DynProp.checkbox || dynProps.get(i).getType() == DynProp.with_photos) {
            viewHolder.checkBox.setText(dynProps.get(i).getTitle());

            if(dynProps.get(i).getType() == DynProp.with_photos) {

                try{

                    // With-photos rows read the fixed f199 key that setWithImages writes.
                    viewHolder.checkBox.setChecked(filter.getString("f199").equals("[1]"));
                }catch (Exception ex){}

            }

            if(dynProps.get(i).getType() == DynProp.checkbox) {

                try {
                    // Plain checkbox rows read the key of their own data field; any value other
                    // than "[1]" shows as unchecked.
                    viewHolder.checkBox.setChecked(filter.getString("f" + viewHolder.data_field.getText()).equals("[1]"));
                } catch (Exception ex) {}
            }


            // The summary follows the restored state: yes when checked, otherwise the no_important
            // text.
            if(viewHolder.checkBox.isChecked()){
                viewHolder.value.setText(Html.fromHtml("<b>"+ AppData.getStringByLocale(activity,AppData.lang, R.string.yes)+"</b>"));
            }
            else{
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));
            }

            // Attached after the restore above, so that restore is not handled by this listener.
            // Checking writes "[1]" and unchecking writes "[]" under the data field of the row at
            // current.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        TextView data_field = (TextView)itemViews.get(current).findViewById(R.id.data_field);
                        t.setText(Html.fromHtml("<b>"+AppData.getStringByLocale(activity,AppData.lang, R.string.yes)+"</b>"));

                        try{

                            filter.put("f"+data_field.getText(),"[1]");
                        }catch (Exception ex){}
                    }
                    else{
                        TextView t = (TextView)itemViews.get(current).findViewById(R.id.value);
                        TextView data_field = (TextView)itemViews.get(current).findViewById(R.id.data_field);
                        t.setText(AppData.getStringByLocale(activity, AppData.lang,R.string.no_important));

                        try{
                            filter.put("f"+data_field.getText(),"[]");
                        }catch (Exception ex){}
                    }

                }
            });
        }

          // Collapses every stored row, including this one, so binding (for example while
          // scrolling) closes any panel that was open.
          hideAll();



    }




    //скрывает слои всех блоков
    public void hideAll(){
        // For each stored row, all three panels are set to GONE and the activated flag is cleared,
        // so the next tap on any row opens it.
        for(int i = 0; i <= itemViews.size()-1; i++){


                LinearLayout lLayout = (LinearLayout)(itemViews.get(i).findViewById(R.id.lLayout));
                lLayout.setVisibility(View.GONE);

                LinearLayout lLayout2 = (LinearLayout)(itemViews.get(i).findViewById(R.id.lLayout2));
                lLayout2.setVisibility(View.GONE);

                LinearLayout lLayout3 = (LinearLayout)(itemViews.get(i).findViewById(R.id.lLayout3));
                lLayout3.setVisibility(View.GONE);

                itemViews.get(i).setActivated(false);

        }
    }

    /**
     * Only collapses the range panel and clears the activated flag; the radio and checkbox panels
     * keep their visibility.
     */
    public void hideAll2(){
        for(int i = 0; i <= itemViews.size()-1; i++){

                LinearLayout lLayout = (LinearLayout)(itemViews.get(i).findViewById(R.id.lLayout));
                lLayout.setVisibility(View.GONE);
                itemViews.get(i).setActivated(false);
        }
    }



    /**
     * Scales by densityDpi / 160, the baseline density; for example, 10 dp at densityDpi 480 gives
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public int getItemCount() {
        // One row per DynProp, so the list passed to the constructor decides the row count.
        return dynProps.size();
    }






    /**
     * Inner (non-static) class, so it can use the adapter's activity for localized labels and
     * itemViews for the id below.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView value;
        private RadioGroup radioGroup;
        private TextView type;
        private TextView data_field;
        private TextView id;

        private EditText value1;
        private EditText value2;

        private CheckBox checkBox;

        LinearLayout lLayout;
        LinearLayout lLayout2;
        LinearLayout lLayout3;

        public ViewHolder(View itemView) {
            super(itemView);


            title = (TextView)itemView.findViewById(R.id.title);
            value = (TextView)itemView.findViewById(R.id.value);
            radioGroup = (RadioGroup)itemView.findViewById(R.id.radio_group);

            type = (TextView)itemView.findViewById(R.id.type);
            data_field = (TextView)itemView.findViewById(R.id.data_field);
            id = (TextView)itemView.findViewById(R.id.id);
            value1 = (EditText)itemView.findViewById(R.id.value1);
            value2 = (EditText)itemView.findViewById(R.id.value2);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);

            lLayout = (LinearLayout)itemView.findViewById(R.id.lLayout);
            lLayout2 = (LinearLayout)itemView.findViewById(R.id.lLayout2);
            lLayout3 = (LinearLayout)itemView.findViewById(R.id.lLayout3);

            ((TextView)itemView.findViewById(R.id.from)).setText(AppData.getStringByLocale(activity, AppData.lang, R.string.from));
            ((TextView)itemView.findViewById(R.id.to)).setText(AppData.getStringByLocale(activity, AppData.lang, R.string.to));


            // Set when the holder is created, before its bind adds the view to itemViews. It is
            // the stored-view count minus one at that moment, so the first holder gets -1.
            id.setText("" + (itemViews.size()-1));

        }
    }

    LayoutInflater inflater;
    ArrayList<String> values;
    Activity activity;
    ArrayList<DynProp>dynProps;

    /**
     * Keeps the activity used for system services and localized strings, and the DynProp list that
     * sets the row count and content.
     */
    public ButtonItemAdapter(Activity activity, ArrayList<DynProp> dynProps) {
        this.dynProps = dynProps;
        this.activity = activity;

        // Seeds f1 to f20 with empty arrays, so getFilter always lists those keys even before any
        // row is edited.
        for(int i = 1; i <= 20; i++){
            try{
                filter.put("f" + i, "[]");
            }catch (Exception ex){ }

        }

        // Price and with-photos start empty, while f299 is left unset until setCity or reset
        // writes it.
        try{
            filter.put("f99", "[]");
            filter.put("f199", "[]");
        }catch (Exception ex){ }
    }
}
