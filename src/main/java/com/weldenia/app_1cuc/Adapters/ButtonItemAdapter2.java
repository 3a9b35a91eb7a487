/*
 * Shows a list of DynProp properties as expandable rows, each offering a number, text, radio,
 * single-checkbox or multi-checkbox input, and gathers the answers into one JSONObject keyed
 * "d[cat][id]" ("d[cat][id][]" for multi-checkbox). The constructor seeds a key per property,
 * setValues or setValues2 load saved answers into both the filter and the DynProps, and
 * onBindViewHolder fills each row from its DynProp and attaches listeners that write edits back
 * into the filter. getFilter returns the result as a JSON string. Each ViewHolder registers its
 * row in itemViews and, on click, expands that row after collapsing all others, recording its
 * index in current. The keyboard and reset radio handlers read current.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ButtonItemAdapter2 extends RecyclerView.Adapter<ButtonItemAdapter2.ViewHolder>
{
    /**
     * Every row view created by onCreateViewHolder, in creation order; each row's hidden id
     * TextView holds its index in this list, and hideAll, reset and the editor handlers look rows
     * up by that index.
     */
    public ArrayList<View> itemViews = new ArrayList<>();
    ArrayList<DynProp> dynProps;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Edit field that most recently got focus through a row click; the next click hides the soft
     * keyboard using its window token.
     */
    MaterialEditText last_keyboard;
    /**
     * Answers returned by getFilter, one string value per property key, with "" meaning unset.
     */
    JSONObject filter = new JSONObject();
    /**
     * Index in itemViews of the row last expanded by a click; stays -1 until a row has been
     * opened.
     */
    int current = -1;
    /**
     * Set only by setValues2; like a type containing "edit", it makes onBindViewHolder show stored
     * DynProp values instead of blank inputs.
     */
    boolean is_fill = false;
    ArrayList<String> values;

    /**
     * Only tested with contains("edit") while binding; setType changes it for later binds.
     */
    private String type;

    public ButtonItemAdapter2(Activity activity, ArrayList<DynProp> dynProps, String type)
    {
        this.dynProps = dynProps;
        this.activity = activity;
        this.type = type;

        // Seeds a key for every property so the JSON lists all fields before any input; for
        // example, cat 4 and id 17 give d[4][17], or d[4][17][] for a multi-checkbox.
        for(int i = 0 ; i <= dynProps.size() - 1 ; i++)
        {
            try
            {
                if(dynProps.get(i).getType() == DynProp.checkbox_multi)
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "][]", "");
                else
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "]", "");
            } catch (Exception e){}
        }
    }

    @Override
    public ButtonItemAdapter2.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        // The second parameter is the view type, not a position; building the ViewHolder also
        // appends this row to itemViews.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item2, viewGroup, false);

        return new ButtonItemAdapter2.ViewHolder(v);
    }

    public String getFilter()
    {
        // Values are always strings, for example {"d[4][17]":"5","d[4][18][]":"6"}.
        return filter.toString();
    }

    public void setValues2(HashMap<String, String> vals)
    {
        // Marks the adapter as filled, so rows bound afterwards show these values even when type
        // lacks "edit".
        is_fill = true;

        // Looks each property up by its own key string. A key missing from vals yields null:
        // JSONObject.put with a null value removes that key from filter, and the DynProp's value
        // becomes null.
        for(int i = 0 ; i <= dynProps.size() - 1 ; i++)
        {
            try
            {
                if(dynProps.get(i).getType() == DynProp.checkbox_multi)
                {
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "][]", vals.get("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "][]"));
                    dynProps.get(i).setValue(vals.get("d["+dynProps.get(i).getCat_id()+"]["+dynProps.get(i).getId()+"][]"));
                }
                else
                {
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "]", vals.get("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "]"));
                    dynProps.get(i).setValue(vals.get("d["+dynProps.get(i).getCat_id()+"]["+dynProps.get(i).getId()+"]"));
                }
            }
            catch (Exception e)
            {
                // A failing property is only logged, and the loop continues with the rest.
                Log.d("ERROR!", e.toString());
            }
        }
    }

    public void setValues(ArrayList<String> vals)
    {
        // Reads by position: data_field is a 1-based index into vals, so data_field 3 reads
        // vals.get(2). An index out of range throws, and that property is only logged. A null
        // entry becomes the string "null" through concatenation, which the bind code treats as no
        // value. Unlike setValues2, this leaves is_fill unchanged.
        for(int i = 0 ; i <= dynProps.size() - 1 ; i++)
        {
            try
            {
                if(dynProps.get(i).getType() == DynProp.checkbox_multi)
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "][]", "" + vals.get(dynProps.get(i).getData_field()-1));
                else
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "]", "" + vals.get(dynProps.get(i).getData_field()-1));

                dynProps.get(i).setValue("" + vals.get(dynProps.get(i).getData_field()-1));
            }
            catch (Exception e)
            {
                Log.d("ERROR!", e.toString());
            }
        }
    }

    public void reset()
    {
        // First blanks every key in filter as the constructor does, then clears the inputs of rows
        // already created.
        for(int i = 0 ; i <= dynProps.size() - 1 ; i++)
        {
            try
            {
                if(dynProps.get(i).getType() == DynProp.checkbox_multi)
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "][]", "");
                else
                    filter.put("d[" + dynProps.get(i).getCat_id() + "][" + dynProps.get(i).getId() + "]", "");
            } catch (Exception e){}
        }

        // Pairs itemViews.get(i) with dynProps.get(i), so the i-th row in creation order is
        // handled as property i.
        for(int i = 0 ; i <= itemViews.size() - 1 ; i++)
        {
            TextView value = (TextView) itemViews.get(i).findViewById(R.id.value);
            MaterialEditText val = (MaterialEditText) itemViews.get(i).findViewById(R.id.val);
            RadioGroup radioGroup = (RadioGroup) itemViews.get(i).findViewById(R.id.radio_group);

            // Restores the required/optional placeholder label.
            if(dynProps.get(i).isRequire())
                value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
            else
                value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));

            val.setText("");

            if(dynProps.get(i).getType() == DynProp.radio)
            {
                // Rebuilds the radio buttons so none stays checked; each new id is the option
                // value, which becomes the posted value.
                radioGroup.removeAllViews();

                ArrayList<String> titles = dynProps.get(i).getRadio_titles();
                ArrayList<Integer> radio_values = dynProps.get(i).getRadio_values();

                ArrayList<RadioButton> rb_values = new ArrayList<>();
                final int d = i;

                for(int ii = 0 ; ii <= titles.size() - 1 ; ii++)
                {
                    final RadioButton radioButton = new RadioButton(radioGroup.getContext());
                    radioButton.setText(titles.get(ii));
                    radioButton.setId(radio_values.get(ii));

                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            if(isChecked)
                            {
                                // Writes the label into the row recorded in current, while the
                                // filter key comes from property d.
                                TextView t = (TextView) itemViews.get(current).findViewById(R.id.value);

                                t.setText(buttonView.getText());

                                try
                                {
                                    filter.put("d[" + dynProps.get(d).getCat_id() + "][" + dynProps.get(d).getId() + "]", "" + buttonView.getId());
                                }
                                catch (Exception e){}
                                Log.d("JSON", filter.toString());
                            }
                        }
                    });

                    rb_values.add(radioButton);
                    radioGroup.addView(radioButton);
                }
            }

            if(dynProps.get(i).getType() == DynProp.checkbox)
            {
                // If this box was checked and its bound listener is attached, the change fires
                // that listener, which writes "0" for the key and "No" to the label.
                CheckBox checkBox = (CheckBox) itemViews.get(i).findViewById(R.id.checkbox);
                checkBox.setChecked(false);
            }
        }
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i)
    {
        // The data field and type are copied into hidden TextViews; the click handler reads the
        // type back from there to pick the panel.
        viewHolder.title.setText(dynProps.get(i).getTitle());
        viewHolder.data_field.setText(dynProps.get(i).getData_field() + "");
        viewHolder.type.setText(dynProps.get(i).getType() + "");

        if(dynProps.get(i).isRequire())
            viewHolder.require.setVisibility(View.VISIBLE);

        // from_to rows use panel lLayout with the val field; type_val shows the property
        // description rendered from HTML.
        if(dynProps.get(i).getType() == DynProp.from_to)
        {
            viewHolder.val.setFloatingLabelText(dynProps.get(i).getTitle());
            viewHolder.type_val.setText(Html.fromHtml(dynProps.get(i).getDescription()));

            // A new form (type without "edit" and no setValues2 call) starts empty with a
            // placeholder label; otherwise the stored value fills both the label and the field.
            if(!type.contains("edit") && !is_fill)
            {
                viewHolder.val.setText("");
                if(dynProps.get(i).isRequire())
                    viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
                else
                    viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));
            }
            else
            {
                if(dynProps.get(i).getValue() != null)
                {
                    viewHolder.value.setText(dynProps.get(i).getValue());
                    viewHolder.val.setText(dynProps.get(i).getValue());
                }
                else
                {
                    viewHolder.val.setText("");
                    if(dynProps.get(i).isRequire())
                        viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
                    else
                        viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));
                }
            }

            // Each bind adds another watcher, and the key is resolved with getAdapterPosition at
            // typing time. Empty text is ignored, so clearing the field keeps the last non-empty
            // value in filter and in the label.
            viewHolder.val.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    MaterialEditText val = viewHolder.val;
                    if(!val.getText().toString().isEmpty())
                    {
                        try
                        {
                            filter.put("d[" + dynProps.get(viewHolder.getAdapterPosition()).getCat_id() + "][" + dynProps.get(viewHolder.getAdapterPosition()).getId() + "]", "" + val.getText());
                        } catch (Exception ex)
                        {
                        }

                        Log.d("JSON", filter.toString());
                        TextView t = viewHolder.value;
                        t.setText(val.getText().toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            viewHolder.val.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;

                    // On Done, hides the keyboard using the window token of the val field in the
                    // row recorded in current.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        MaterialEditText val = (MaterialEditText) itemViews.get(current).findViewById(R.id.val);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(val.getWindowToken(), 0);

                        handled = true;
                    }

                    return handled;
                }
            });
        }

        // text rows follow the from_to pattern but use text_val inside panel lLayout5.
        if(dynProps.get(i).getType() == DynProp.text)
        {
            viewHolder.text_val.setFloatingLabelText(dynProps.get(i).getTitle());

            if(!type.contains("edit") && !is_fill)
            {
                viewHolder.text_val.setText("");
                if(dynProps.get(i).isRequire())
                    viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
                else
                    viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));
            }
            else
            {
                viewHolder.value.setText(dynProps.get(i).getValue());
                viewHolder.text_val.setText(dynProps.get(i).getValue());
            }

            // Same write-back as the from_to watcher: non-empty text goes to filter and the label,
            // and empty text is ignored.
            viewHolder.text_val.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    MaterialEditText val = viewHolder.text_val;
                    if(!val.getText().toString().isEmpty())
                    {
                        try
                        {
                            filter.put("d[" + dynProps.get(viewHolder.getAdapterPosition()).getCat_id() + "][" + dynProps.get(viewHolder.getAdapterPosition()).getId() + "]", "" + val.getText());
                        }
                        catch (Exception ex){}

                        TextView t = viewHolder.value;
                        t.setText(val.getText().toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            viewHolder.text_val.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        // Looks up text_val, not val, in the current row.
                        MaterialEditText val = (MaterialEditText) itemViews.get(current).findViewById(R.id.text_val);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(val.getWindowToken(), 0);

                        handled = true;
                    }

                    return handled;
                }
            });
        }

        // Clears the previous boxes, then builds one CheckBox per option inside lLayout4 on every
        // bind.
        if(dynProps.get(i).getType() == DynProp.checkbox_multi)
        {
            viewHolder.lLayout4.removeAllViews();
            ArrayList<String> titles = dynProps.get(i).getCheckbox_titles();
            int result = 0;
            ArrayList<Integer> vals = new ArrayList<>();

            // The stored value is a bit mask; bit n (from 1) marks option n as selected
            if((type.contains("edit") || is_fill) && dynProps.get(i).getValue() != null && !"".equals(dynProps.get(i).getValue()) && !"null".equals(dynProps.get(i).getValue()))
            {
                // Example: a stored "5" gives binary "101". At ii=1 the '1' adds 3, and at ii=3
                // the '1' adds 1, so vals is [3, 1] and options 1 and 3 get checked below. A value
                // that is not an integer makes parseInt throw.
                result = Integer.parseInt(dynProps.get(i).getValue());
                String binary = Integer.toBinaryString(result);

                for(int ii = 1 ; ii <= binary.length() ; ii++)
                {
                    if(binary.charAt(ii-1) == '1')
                        vals.add(binary.length() - ii + 1);
                }
            }

            // The placeholder is set first and replaced below once a checked option is found.
            if(dynProps.get(i).isRequire())
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
            else
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));

            int count = 0;

            final int d = i;

            for(int ii = 0 ; ii <= titles.size() - 1 ; ii++)
            {
                CheckBox checkBox = new CheckBox(viewHolder.lLayout4.getContext());
                checkBox.setText(titles.get(ii));
                // Ids encode row and option as row*1000+option (row 2, option 3 gives 2003) so the
                // listener can find each sibling box again.
                checkBox.setId(i * 1000 + ii);

                // vals holds 1-based option numbers, hence ii + 1. The box is checked before its
                // listener is attached, so restoring a selection does not rewrite the filter.
                if(vals.contains(ii + 1))
                {
                    ++count;
                    // The first checked title replaces the placeholder, and later ones are
                    // appended after a comma.
                    if(count == 1)
                        viewHolder.value.setText(titles.get(ii));
                    else
                        viewHolder.value.setText(viewHolder.value.getText() + ", " + titles.get(ii));

                    checkBox.setChecked(true);
                }

                Log.d("CHECKBOX_ID", "" + checkBox.getId());

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Recomputes the whole selection on any change by summing
                        // getCheckbox_values for every checked box. The filter gets that sum, not
                        // the option just toggled.
                        LinearLayout lLayout = viewHolder.lLayout4;
                        String res = "";
                        int count = 0;
                        for(int i = 0 ; i <= dynProps.get(d).getCheckbox_titles().size() - 1; i++)
                        {
                            Log.d("CHECKBOX_ID", "ID: "+d*1000 + i);
                            // findViewById on the root view searches the whole window for
                            // d*1000+i, where d is the position captured at bind time.
                            CheckBox checkBox = (CheckBox) lLayout.getRootView().findViewById(d*1000 + i);
                            if(checkBox.isChecked())
                            {
                                count += dynProps.get(d).getCheckbox_values().get(i);
                                res += checkBox.getText() + ", ";
                            }
                        }

                        try
                        {
                            filter.put("d[" + dynProps.get(d).getCat_id() + "][" + dynProps.get(d).getId() + "][]", "" + count);
                        }
                        catch (Exception ex){}

                        Log.d("JSON", filter.toString());

                        // Strips the trailing ", " so that "Red, Blue, " becomes "Red, Blue". With
                        // nothing checked, the label is emptied and the posted sum is "0".
                        if(!res.isEmpty())
                            res = res.substring(0, res.length() - 2);

                        TextView t = viewHolder.value;
                        t.setText(res);
                    }
                });


                viewHolder.lLayout4.addView(checkBox);
            }
        }

        // Radio rows rebuild their options on every bind, with ids taken from getRadio_values.
        if(dynProps.get(i).getType() == DynProp.radio)
        {
            viewHolder.radioGroup.removeAllViews();

            if(dynProps.get(i).isRequire())
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
            else
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));

            ArrayList<String> titles = dynProps.get(i).getRadio_titles();
            ArrayList<Integer> radio_values = dynProps.get(i).getRadio_values();

            final int d = i;

            ArrayList<RadioButton> rb_values = new ArrayList<>();
            for(int ii = 0 ; ii <= titles.size() - 1 ; ii++)
            {
                final RadioButton radioButton = new RadioButton(viewHolder.radioGroup.getContext());
                radioButton.setText(titles.get(ii));
                // The stored value is matched against the 1-based position ii+1, but the id set
                // next, and so the posted value, is getRadio_values().get(ii). For example, a
                // stored "2" checks the second button. The equals calls are made on the literals,
                // so a null value reaches the null check before parseInt.
                if((type.contains("edit") || is_fill) && !"".equals(dynProps.get(i).getValue()) && !"null".equals(dynProps.get(i).getValue()) && dynProps.get(i).getValue() != null && (ii+1) == Integer.parseInt(dynProps.get(i).getValue()))
                {
                    // The button is checked before the listener below exists, so restoring it
                    // leaves filter untouched.
                    radioButton.setChecked(true);
                    viewHolder.value.setText(radioButton.getText() + "");
                }
                radioButton.setId(radio_values.get(ii));
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            TextView t = viewHolder.value;

                            t.setText(buttonView.getText());

                            try
                            {
                                // The posted value is the button id, that is, the option value.
                                filter.put("d[" + dynProps.get(d).getCat_id() + "][" + dynProps.get(d).getId() + "]", "" + buttonView.getId());
                            }
                            catch (Exception ex){}

                            Log.d("JSON", filter.toString());
                        }
                    }
                });
                rb_values.add(radioButton);
                viewHolder.radioGroup.addView(radioButton);
            }
        }

        // Single-checkbox rows post "1" when checked and "0" when unchecked, and a stored "1"
        // restores the checked state.
        if(dynProps.get(i).getType() == DynProp.checkbox)
        {
            final int d = i;

            if(dynProps.get(i).isRequire())
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.must_write));
            else
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.no_important));

            viewHolder.checkBox.setText(dynProps.get(i).getTitle());

            if((type.contains("edit") || is_fill) && dynProps.get(i).getValue() != null && dynProps.get(i).getValue().equals("1"))
            {
                viewHolder.checkBox.setChecked(true);
                viewHolder.value.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.yes));
            }

            // A CompoundButton holds one OnCheckedChangeListener, so each bind replaces the one
            // set before.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        TextView t = viewHolder.value;

                        t.setText(AppData.getStringByLocale(activity, AppData.lang, R.string.yes));
                        try
                        {
                            filter.put("d[" + dynProps.get(d).getCat_id() + "][" + dynProps.get(d).getId() + "]", "1");
                        }
                        catch (Exception ex){}
                    }
                    else
                    {
                        TextView t = viewHolder.value;

                        t.setText("No");
                        try
                        {
                            filter.put("d[" + dynProps.get(d).getCat_id() + "][" + dynProps.get(d).getId() + "]", "0");
                        }
                        catch (Exception ex){}

                    }
                }
            });
        }
    }

    /**
     * Collapses all five panels of every created row and clears its activated flag; the click
     * handler calls this before expanding a row, so only that row stays open.
     */
    public void hideAll()
    {
        for(int i = 0 ; i <= itemViews.size() - 1 ; i++)
        {

            LinearLayout lLayout = (LinearLayout) itemViews.get(i).findViewById(R.id.lLayout);
            lLayout.setVisibility(View.GONE);

            LinearLayout lLayout2 = (LinearLayout) itemViews.get(i).findViewById(R.id.lLayout2);
            lLayout2.setVisibility(View.GONE);

            LinearLayout lLayout3 = (LinearLayout) itemViews.get(i).findViewById(R.id.lLayout3);
            lLayout3.setVisibility(View.GONE);

            LinearLayout lLayout4 = (LinearLayout) itemViews.get(i).findViewById(R.id.lLayout4);
            lLayout4.setVisibility(View.GONE);

            LinearLayout lLayout5 = (LinearLayout) itemViews.get(i).findViewById(R.id.lLayout5);
            lLayout5.setVisibility(View.GONE);

            itemViews.get(i).setActivated(false);
        }
    }

    /**
     * densityDpi / 160 gives the scale factor; on a 480 dpi screen, 16 dp becomes 16 * 3 = 48 px.
     */
    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public int getItemCount()
    {
        return dynProps.size();
    }

    /**
     * Caches a row's child views and owns the click handler that expands or collapses the row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * id holds the row's index in itemViews, and type holds the DynProp type code written at
         * bind time.
         */
        private TextView title, value, type, data_field, id, require;
        private MaterialEditText val, text_val, type_val;
        private RadioGroup radioGroup;
        private CheckBox checkBox;
        private LinearLayout lLayout4;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.value = (TextView) itemView.findViewById(R.id.value);
            this.radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
            this.type = (TextView) itemView.findViewById(R.id.type);
            this.data_field = (TextView) itemView.findViewById(R.id.data_field);
            this.id = (TextView) itemView.findViewById(R.id.id);
            this.val = (MaterialEditText) itemView.findViewById(R.id.val);
            this.text_val = (MaterialEditText) itemView.findViewById(R.id.text_val);
            this.type_val = (MaterialEditText) itemView.findViewById(R.id.type_val);
            this.lLayout4 = (LinearLayout) itemView.findViewById(R.id.lLayout4);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            this.require = (TextView) itemView.findViewById(R.id.require);

            // The activated flag marks the row as expanded, and each click toggles it.
            itemView.setActivated(false);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both values come from the clicked row's hidden TextViews, so a row must have
                    // been bound before its type can be parsed.
                    final TextView type = (TextView) v.findViewById(R.id.type);
                    final TextView id = (TextView) v.findViewById(R.id.id);

                    // An expanded row collapses: the keyboard is hidden and the panel matching its
                    // type is set to GONE.
                    if(v.isActivated())
                    {

                        if(last_keyboard != null)
                        {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(last_keyboard.getWindowToken(), 0);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.from_to)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout);
                            lLayout.setVisibility(View.GONE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.radio)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout2);
                            lLayout.setVisibility(View.GONE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.checkbox)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout3);
                            lLayout.setVisibility(View.GONE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.checkbox_multi)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout4);
                            lLayout.setVisibility(View.GONE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.text)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout5);
                            lLayout.setVisibility(View.GONE);
                        }


                        v.setActivated(false);
                    }
                    else
                    {
                        // Otherwise every created row is collapsed first, then this row becomes
                        // current and its panel is shown.
                        hideAll();

                        current = Integer.parseInt(id.getText()+ "");



                        if(last_keyboard != null)
                        {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(last_keyboard.getWindowToken(), 0);
                        }

                        // Text-entry types also take focus and open the keyboard, remembering the
                        // field in last_keyboard for the next click.
                        if(Integer.parseInt(type.getText() + "") == DynProp.from_to)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout);
                            lLayout.setVisibility(View.VISIBLE);
                            MaterialEditText val = (MaterialEditText) v.findViewById(R.id.val);
                            val.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(v.findViewById(R.id.val), 0);

                            last_keyboard = (MaterialEditText) v.findViewById(R.id.val);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.radio)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout2);
                            lLayout.setVisibility(View.VISIBLE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.checkbox)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout3);
                            lLayout.setVisibility(View.VISIBLE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.checkbox_multi)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout4);
                            lLayout.setVisibility(View.VISIBLE);
                        }

                        if(Integer.parseInt(type.getText() + "") == DynProp.text)
                        {
                            LinearLayout lLayout = (LinearLayout) v.findViewById(R.id.lLayout5);
                            lLayout.setVisibility(View.VISIBLE);
                            MaterialEditText text_val = (MaterialEditText) v.findViewById(R.id.text_val);
                            text_val.requestFocus();
                            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(v.findViewById(R.id.text_val), 0);

                            last_keyboard = (MaterialEditText) v.findViewById(R.id.text_val);
                        }


                        v.setActivated(true);
                    }
                }
            });

            // Registering here ties itemViews to creation order, and the index written into id is
            // this row's place in that list; for example, the third holder created gets "2".
            itemViews.add(itemView);

            id.setText((itemViews.size() - 1) + "");
        }
    }
}
