/*
 * Shows DynProp entries as cells of R.layout.dyn_cell, each pairing a title with its description.
 * The cell width is given once in dp to the constructor and applied on every bind; the list passed
 * in replaces the empty default, and position i indexes it directly.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

public class DynCellAdapter extends RecyclerView.Adapter<DynCellAdapter.ViewHolder> {

    ArrayList<DynProp> props = new ArrayList<>();

    Activity activity;
    int row_width;

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainView;
        private TextView dynText;
        private TextView dynTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = (RelativeLayout)itemView.findViewById(R.id.mainView);
            dynText = (TextView)itemView.findViewById(R.id.dynText);
            dynTitle = (TextView)itemView.findViewById(R.id.dynTitle);
        }
    }

    public DynCellAdapter(Activity activity, int row_width, ArrayList<DynProp> props) {
        this.row_width = row_width;
        this.activity = activity;
        this.props = props;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dyn_cell, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // row_width is in dp and is converted to pixels for the current display, then written into
        // the existing layout params of the cell.
        viewHolder.mainView.getLayoutParams().width = (int)AppData.convertDpToPixel(row_width, activity);
        // Appends a colon to the title, so Color is shown as Color: before the description.
        viewHolder.dynTitle.setText(props.get(i).getTitle()+":");
        viewHolder.dynText.setText(props.get(i).getDescription());

    }

    @Override
    public int getItemCount() {
        return props.size();
    }

}
