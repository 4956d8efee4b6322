/*
 * Feeds the grid of scenario picture names, drawing each one as a white picto image with a marker
 * over the single selected position. The hosting fragment sets the selected position and calls
 * notifyDataSetChanged to move the marker. getPositionForValue maps a stored picture name back to
 * its position for that call.
 */
package com.telletor.tydom.app.settings.scenario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;

import java.util.ArrayList;

public class ScenarioSettingsPictoAdapter extends BaseAdapter {
    private ArrayList<String> listFlag;
    private Activity activity;
    /**
     * Defaults to 0 until it is set, so the first picture is marked; -1 marks none.
     */
    private int selectedPosition;

    public ScenarioSettingsPictoAdapter(Activity activity, ArrayList<String> listFlag) {
        super();
        this.listFlag = listFlag;
        this.activity = activity;
    }

    /**
     * Sets the position of the picture shown as selected.
     * @param selectedPosition position of the selected picture
     */
    void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        return listFlag.size();
    }

    public String getItem(int position) {
        return listFlag.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id because the list has no other key.
        return position;
    }

    /**
     * A linear scan that returns the first exact, case-sensitive match, or -1 when the name is not
     * in the list.
     */
    public int getPositionForValue(String pictoName) {
        int position = -1;

        for(int i= 0; i< listFlag.size(); i++) {
            if (listFlag.get(i).equals(pictoName)) {
                position = i;
                break;
            }
        }

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Recycled rows reuse the holder kept in their tag, which avoids repeated findViewById
        // calls; new rows are inflated without a parent.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            vi = inflater.inflate(R.layout.settings_scenario_picto_grid_view_row, null);

            holder.imgViewFlag = vi.findViewById(R.id.imageView1);
            holder.selectedView = vi.findViewById(R.id.selected_view);
            vi.setTag(holder);
        }
        else
            holder = (ViewHolder) vi.getTag();

        holder.imgViewFlag.setImageResource(PictosUtils.getScenarioWhitePictoId(activity.getApplicationContext(), listFlag.get(position)));
        holder.imgViewFlag.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Every bound row recomputes its visibility, so a recycled row never keeps the marker from
        // its previous position.
        holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

        return vi;
    }

    public static class ViewHolder {
        public ImageView imgViewFlag;
        public View selectedView;
    }
}
