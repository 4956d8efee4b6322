/*
 * Turns a list of garage door items into list rows, each with a header, a detail text, a status
 * icon and a control view showing the position. getView builds the row from the item's state and
 * hands the position and detail text to a shutter or a non-shutter helper. Later status checks in
 * getView then overwrite earlier ones. The item list is held by reference, so the owning fragment
 * updates items in place and calls notifyDataSetChanged to redraw. Clicking a row plays a short
 * arrow animation and only then reports the item's id to the click listener.
 */
package com.telletor.tydom.app.garagedoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.widgets.GarageDoorListControlView;

import java.util.List;

public class GarageDoorListAdapter extends BaseAdapter {

    private float minValue = 0;
    private float scaleValue = 10;
    private float maxValue = 100;
    Context _context;
    List<GarageDoorItem> _garageDoorItemList;
    private LayoutInflater inflater = null;
    private OnGarageDoorItemClickListener _clickListener = null;

    public GarageDoorListAdapter(Context _context, List<GarageDoorItem> _garageDoorItemList, OnGarageDoorItemClickListener listener) {
        this._context = _context;
        this._garageDoorItemList = _garageDoorItemList;
        this._clickListener = listener;
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _garageDoorItemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the item, so code that needs the item must index
        // the list passed to the constructor.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder {
        TextView garageDoorHeaderTv;
        GarageDoorListControlView garageDoorListControlView;

        TextView garageDoorDetailTv;
        ImageView garageDoorDefaultIv;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is not reused, so
        // each row starts from the layout's defaults.
        final Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.garage_door_list_item, null);
        holder.garageDoorHeaderTv = (TextView) rowView.findViewById(R.id.header_garage_door_tv);
        holder.garageDoorDetailTv = (TextView) rowView.findViewById(R.id.detail_garage_door_tv);
        holder.garageDoorDefaultIv = (ImageView) rowView.findViewById(R.id.garage_door_default_iv);
        holder.garageDoorListControlView = (GarageDoorListControlView)rowView.findViewById(R.id.garage_door_list_control_view);

        final GarageDoorItem garageDoorItem = _garageDoorItemList.get(i);
        holder.garageDoorListControlView.setBackgroundRessource(garageDoorItem);
        holder.garageDoorListControlView.setMinMaxValue(garageDoorItem.getMinValue(),garageDoorItem.getMaxValue());
        holder.garageDoorHeaderTv.setText(garageDoorItem.getHeaderText());

        // The value is narrowed to float here, so the helpers' checks against 0 and 100 are exact
        // float comparisons.
        float value = (float)garageDoorItem.getValue();

        holder.garageDoorListControlView.setIsShutterProtocol(garageDoorItem.getIsShutterProtocol());
        if(garageDoorItem.getIsShutterProtocol()) {
            showValueForShutter(holder, garageDoorItem, value);
        } else {
            showValueForLight(holder, value, garageDoorItem);
        }

        // The icon checks run in order and the last match wins: intrusion replaces the defaults
        // icon, and an error count over the limit replaces both with the generic icon.
        holder.garageDoorDefaultIv.setVisibility(View.INVISIBLE);

        if (garageDoorItem.getDefaults() != null &&
            garageDoorItem.getDefaults().size() > 0) {
            holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
            holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(_context,R.attr.picto_defaut_accueil_generic));
        }

        if (garageDoorItem.getIntrusion()) {
            holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
            holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(_context,R.attr.picto_defaut_accueil_intru));
        }

        // Trigger items skip both text overrides below and keep the dashes set by
        // showValueForLight. When a value is both unknown and invalid, the waiting text wins
        // because it is set second.
        if (garageDoorItem.getValueIsUnknown() && !garageDoorItem.getIsTrigger()) {
            holder.garageDoorDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN).toLowerCase());
        }

        if (!garageDoorItem.getValueIsValid() && !garageDoorItem.getIsTrigger()) {
            holder.garageDoorDetailTv.setText(_context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        // Runs last, so the disconnected text overrides every earlier detail text, trigger items
        // included.
        if (garageDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
            holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(_context,R.attr.picto_defaut_accueil_generic));

            holder.garageDoorDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageView garageDoorArrowIv = (ImageView) view.findViewById(R.id.garage_door_arrow);

                    // Slides the arrow 120 pixels right over 300 ms, then snaps it back after a
                    // 100 ms delay. The listener is called from the end action, so navigation
                    // waits for the slide to finish, and the listener must be non-null by then.
                    garageDoorArrowIv.animate().translationX(120)
                            .setDuration(300)
                            .setInterpolator(new AccelerateInterpolator())
                            .withEndAction(new Runnable() {
                               @Override
                                public void run() {
                                    garageDoorArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                    _clickListener.onItemClick(garageDoorItem.getId());
                                }
                           }).start();
            }
        });

        return rowView;
    }
    /**
     * The control shows the item value only when it is valid and known, otherwise 100. The detail
     * text is always derived from value: for example 37.8 becomes 100 - 37 = 63 in the percentage
     * string. getView may then replace that text for unknown or invalid values.
     */
    private void showValueForShutter(Holder holder, GarageDoorItem garageDoorItem, float value){
        if (garageDoorItem.getValueIsValid() && !garageDoorItem.getValueIsUnknown()) {
            holder.garageDoorListControlView.setValue(value);
        } else {
            holder.garageDoorListControlView.setValue(100);
        }

        if(value == 0){
            holder.garageDoorDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_CLOSE));
        } else if(value == 100){
            holder.garageDoorDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_OPEN));
        } else {
            holder.garageDoorDetailTv.setText(String.format(_context.getString(R.string.SHUTTER_CONTROL_POURCENT),
                    String.valueOf(100-(int)value)));
        }
    }
    /**
     * Unlike the shutter path, this sets the detail text only for valid, known values; otherwise
     * the text stays as the layout has it unless getView overrides it. Trigger items always show
     * the control at 100 with a "--" text.
     */
    private void showValueForLight(Holder holder, float value, GarageDoorItem garageDoorItem){
        if (garageDoorItem.getIsTrigger()) {
            holder.garageDoorListControlView.setValue(100);
            holder.garageDoorDetailTv.setText("--");
        } else if (garageDoorItem.getValueIsValid() && !garageDoorItem.getValueIsUnknown()) {
            holder.garageDoorListControlView.setValue(value);
            if(value == 0){
                holder.garageDoorDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_CLOSE));
            } else if(value == 100){
                holder.garageDoorDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_OPEN));
            } else {
                holder.garageDoorDetailTv.setText(String.format(_context.getString(R.string.SHUTTER_CONTROL_POURCENT),
                        String.valueOf(100-(int)value)));
            }
        } else {
            holder.garageDoorListControlView.setValue(100);
        }
    }

    public interface OnGarageDoorItemClickListener {
        void onItemClick(Long uid);
    }

}
