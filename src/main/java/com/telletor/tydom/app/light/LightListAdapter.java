/*
 * Feeds a list of LightItems to an AdapterView, one row per item with a header, a status text, a
 * brightness bar and a default icon. The list is kept by reference, so getCount follows any
 * changes made to it before the next refresh. Each getView inflates a new row, so convertView is
 * not used and each Holder lives only for that call. A row click animates the row's arrow and then
 * reports the item's id and group flag to the listener.
 */
package com.telletor.tydom.app.light;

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
import com.telletor.tydom.app.widgets.LightListControlView;

import java.util.List;

public class LightListAdapter extends BaseAdapter {

    Context _context;
    List<LightItem> _lightItemList;
    /**
     * Held per adapter; each constructor sets it from its own context.
     */
    private LayoutInflater inflater = null;
    /**
     * Every row's bar uses the fixed range 0 to 100, not the item's own min and max.
     */
    private float minValue = 0;
    private float maxValue = 100;
    private OnLightItemClickListener _clickListener = null;

    public LightListAdapter(Context context, List<LightItem> lightItemList, OnLightItemClickListener clickListener) {

        this._context = context;
        this._lightItemList = lightItemList;
        this._clickListener = clickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnLightItemClickListener {
        void onItemClick(long id, boolean isGroup);
    }

    @Override
    public int getCount() {
        return _lightItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the LightItem, and getItemId returns the
        // same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView lightHeaderTv;
        TextView lightDetailTv;
        ImageView lightDefaultIv;
        LightListControlView lightListControlView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.light_list_item, null);
        holder.lightHeaderTv = (TextView) rowView.findViewById(R.id.header_light_tv);
        holder.lightDetailTv = (TextView) rowView.findViewById(R.id.detail_light_tv);
        holder.lightDefaultIv = (ImageView) rowView.findViewById(R.id.light_default_iv);
        holder.lightListControlView = (LightListControlView) rowView.findViewById(R.id.light_list_control_view);

        holder.lightListControlView.setBackgroundRessource(_lightItemList.get(position));
        holder.lightListControlView.setMinMaxValue(minValue, maxValue);

        holder.lightHeaderTv.setText(_lightItemList.get(position).getHeaderText());

        // Truncates the value, so 73.9 is handled as 73.
        int brightnessPercentLight = (int) _lightItemList.get(position).getValue();
        LightItem lightItem = _lightItemList.get(position);

        // A valid, known -1 draws the bar at 50, while an invalid or unknown value draws 0.
        if (lightItem.getValueIsValid() && !lightItem.getValueIsUnknown()) {
            if (brightnessPercentLight == -1)
                holder.lightListControlView.setValue(50);
            else
                holder.lightListControlView.setValue(brightnessPercentLight);
        } else {
            holder.lightListControlView.setValue(0);
        }

        // The later checks can overwrite this text, and the last one that applies wins, in the
        // order unknown, then waiting for an invalid value, then disconnect for errors. Example:
        // an item that is unknown and has more than MAX_ERRORS_COUNT errors ends with the
        // disconnect text.
        if (brightnessPercentLight == 100) {
            holder.lightDetailTv.setText(_context.getString(R.string.LIGHT_CONTROL_ON));
        } else if (brightnessPercentLight == 0) {
            holder.lightDetailTv.setText(_context.getString(R.string.LIGHT_CONTROL_OFF));
        } else if (brightnessPercentLight == -1) {
            holder.lightDetailTv.setText(_context.getString(R.string.LIGHT_CONTROL_GROUP_UNKNOWN));
        } else {
            holder.lightDetailTv.setText(String.format(_context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(brightnessPercentLight)));
        }

        // The icon is only ever made visible here and is never hidden.
        if (_lightItemList.get(position).getDefaults() != null && _lightItemList.get(position).getDefaults().size() > 0) {
            holder.lightDefaultIv.setVisibility(View.VISIBLE);
            holder.lightDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
        }


        if (lightItem.getValueIsUnknown()) {

            if (lightItem.isGroup()) {
                holder.lightDetailTv.setText(_context.getString(R.string.CONTROL_LIGHT_GROUP_UNKNOWN).toLowerCase());
            } else {
                holder.lightDetailTv.setText(_context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
            }
        }

        if (!lightItem.getValueIsValid()) {
            holder.lightDetailTv.setText(_context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        if (_lightItemList.get(position).getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.lightDefaultIv.setVisibility(View.VISIBLE);
            holder.lightDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.lightDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        // The arrow slides 120 px to the right over 300 ms. At the end of that it jumps back after
        // a 100 ms delay, and the listener fires right away, so _clickListener must not be null.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageView lightArrowIv = (ImageView) view.findViewById(R.id.light_arrow);
                lightArrowIv.animate().translationX(120f).setDuration(300).setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                lightArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();

                                _clickListener.onItemClick(_lightItemList.get(position).getId(),
                                        _lightItemList.get(position).isGroup());
                            }
                        }).start();
            }
        });
        return rowView;

    }

}
