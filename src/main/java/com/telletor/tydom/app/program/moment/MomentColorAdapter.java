/*
 * Backs a grid of color swatches, where each color is stored as a long and drawn as the background
 * of a cell. A check mark is shown only on the cell at selectedPosition. The caller sets that
 * index and calls notifyDataSetChanged to redraw the mark.
 */
package com.telletor.tydom.app.program.moment;

import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telletor.tydom.app.R;

import java.util.List;

/**
 * Moment color adapter.
 */
class MomentColorAdapter extends BaseAdapter {

    private List<Long> colors;
    /**
     * Starts at 0; a value of -1, which getPosition returns for an unknown color, marks no cell.
     */
    private int selectedPosition;

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    MomentColorAdapter(List<Long> colors) {
        this.colors = colors;
    }

    int getPosition(long color) {
        // The long is boxed to a Long, so indexOf compares by value; it returns -1 when the color
        // is absent.
        return this.colors.indexOf(color);
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    public Long getItem(int i) {
        return this.colors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Recycled cells are reused, which is why both the color and the mark are set again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_color_item, parent, false);
        }

        convertView.findViewById(R.id.color_view).setBackgroundColor(MomentUtils.safeLongToInt(this.colors.get(i)));
        ((AppCompatImageView) convertView.findViewById(R.id.selected_view)).setVisibility(this.selectedPosition != i ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

}
