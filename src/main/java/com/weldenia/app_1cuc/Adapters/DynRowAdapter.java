/*
 * Splits a flat list of DynProp items into rows of three, so the outer list shows one nested
 * RecyclerView per row. Each bind gives that row's nested list a DynCellAdapter with up to three
 * props and a cell width taken from the screen width. getItemCount rounds up, so the last row may
 * hold one or two items.
 */
package com.weldenia.app_1cuc.Adapters;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldenia.app_1cuc.Components.DynProp;
import com.weldenia.app_1cuc.R;
import com.weldenia.app_1cuc.Util.AppData;

import java.util.ArrayList;

public class DynRowAdapter extends RecyclerView.Adapter<DynRowAdapter.ViewHolder> {

    Activity activity;
    ArrayList<DynProp> dynProps;

    public DynRowAdapter(Activity activity, ArrayList<DynProp> dynProps){
        this.activity = activity;
        this.dynProps = dynProps;
    }

    @Override
    public DynRowAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dyn_row, viewGroup, false);



        return new DynRowAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DynRowAdapter.ViewHolder viewHolder, int position) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ArrayList<DynProp> props = new ArrayList<>();

        // Row p takes items 3p, 3p+1 and 3p+2 (i runs from 3p+1 to 3p+3). Row 1 picks items 3, 4
        // and 5. The bound check drops indices past the end, so with 7 items row 2 gets only item
        // 6.
        for (int i = (position * 3) + 1; i <= (position + 1) * 3; i++) {
            if (i - 1 <= dynProps.size() - 1) {
                props.add(dynProps.get(i - 1));
            }
        }

        // Screen width goes through AppData.convertPixelsToDp, loses 20, and is split three ways.
        // A 380 dp screen gives (380 - 20) / 3 = 120 per cell.
        int row_width = ((int)AppData.convertPixelsToDp(width, activity) - 20) / 3;

        // A new cell adapter is built on every bind, so a recycled row never keeps cells from its
        // earlier position.
        DynCellAdapter dynCellAdapter = new DynCellAdapter(activity, row_width, props);

        viewHolder.dynRow.setAdapter(dynCellAdapter);

        // Nested scrolling is off so the inner row does not scroll on its own inside the outer
        // list.
        viewHolder.dynRow.setNestedScrollingEnabled(false);
        viewHolder.dynRow.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public int getItemCount() {
        // The row count is the ceiling of size / 3. Seven items give 2.33, so 3 rows; an empty
        // list gives 0 rows.
        double rows = (double)dynProps.size()/(double)3;
        return (int)Math.ceil(rows);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView dynRow;

        public ViewHolder(View itemView) {

            super(itemView);

            dynRow = (RecyclerView) itemView.findViewById(R.id.dynRow);

        }

    }

}
