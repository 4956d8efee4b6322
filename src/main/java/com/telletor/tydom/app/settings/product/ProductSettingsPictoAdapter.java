/*
 * Backs a GridView of picto images, where each list value is a drawable resource id, and
 * highlights the cell at the selected position. Cells are reused through a ViewHolder kept in the
 * view's tag. Changing the selection does not redraw anything by itself, so callers follow it with
 * notifyDataSetChanged when cells are already on screen.
 */
package com.telletor.tydom.app.settings.product;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telletor.tydom.app.R;

import java.util.ArrayList;

public class ProductSettingsPictoAdapter extends BaseAdapter {

    private ArrayList<Integer> listFlag;
    private Activity activity;
    /**
     * Defaults to 0, so the first cell is highlighted until setSelectedPosition is called; -1
     * highlights no cell.
     */
    private int selectedPosition;

    public ProductSettingsPictoAdapter(Activity activity,
                                    ArrayList<Integer> listFlag) {
        super();
        this.listFlag = listFlag;
        this.activity = activity;
    }

    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }

    public int getCount() {
        return listFlag.size();
    }

    public Integer getItem(int position) {
        return listFlag.get(position);
    }

    /**
     * Linear search returning the first position whose id equals value, or -1 when none does; with
     * ids [a, b, c] and value c it returns 2.
     */
    public int getPositionForValue(int value)
    {
        for (int i = 0; i < listFlag.size(); i++)
        {
            if(listFlag.get(i).intValue() == value)
            {
                return i;
            }
        }

        return -1;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public View selectedView;
        public ImageView imgViewFlag;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder view;

        // A row is inflated only when no view is offered for reuse; a reused row brings back its
        // holder through getTag.
        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.settings_product_picto_grid_view_row, parent, false);

            view.imgViewFlag = convertView.findViewById(R.id.imageView1);
            view.selectedView = convertView.findViewById(R.id.selected_view);

            convertView.setTag(view);
        }
        else
        {
            view = (ViewHolder) convertView.getTag();
        }

        // The image and highlight are set on every bind, so a recycled row never keeps another
        // position's image or highlight.
        view.imgViewFlag.setImageResource( (int)listFlag.get(position) );
        view.imgViewFlag.setScaleType(ImageView.ScaleType.FIT_CENTER);

        view.selectedView.setVisibility((selectedPosition!=position?View.INVISIBLE:View.VISIBLE));

        return convertView;
    }

}
