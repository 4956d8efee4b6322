/*
 * Builds one ListView row per ShutterItem, turning each item's position and status flags into a
 * control value, a status text and an optional warning icon. The adapter keeps the list reference
 * it was given, so items changed by the caller show after notifyDataSetChanged. A row tap plays a
 * short arrow animation and then reports the item's id and group flag to the listener.
 */
package com.telletor.tydom.app.shutter;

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
import com.telletor.tydom.app.widgets.ShutterListControlView;

import java.util.List;

public class ShutterListAdapter extends BaseAdapter {

    Context _context;
    List<ShutterItem> _shutterItemList;
    /**
     * Every row's control gets this fixed 0 to 100 range; an item's own min and max values are not
     * read here.
     */
    private float minValue = 0;
    private float scaleValue = 10;
    private float maxValue = 100;
    private OnShutterItemClickListener _clickListener = null;

    /**
     * Held by this adapter instance. The constructor sets it to the inflater from its own
     * context.
     */
    private LayoutInflater inflater = null;


    public class Holder {
        TextView shutterHeaderTv;
        TextView shutterDetailTv;
        ShutterListControlView shutterListControlView;
        ImageView shutterDefaultIv;
    }


    public ShutterListAdapter(Context context, List<ShutterItem> controllables, OnShutterItemClickListener onShutterItemClickListener) {
        _context = context;
        _shutterItemList = controllables;
        _clickListener = onShutterItemClickListener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _shutterItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the ShutterItem; code that needs the item indexes the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();


        // A fresh row and Holder are built on each call and convertView is not reused, so every
        // redraw creates new views and a new click listener.
        final View rowView = inflater.inflate(R.layout.shutter_list_item, null);

        holder.shutterHeaderTv = (TextView) rowView.findViewById(R.id.header_shutter_tv);
        holder.shutterDetailTv = (TextView) rowView.findViewById(R.id.detail_shutter_tv);
        holder.shutterDefaultIv = (ImageView) rowView.findViewById(R.id.shutter_default_iv);
        holder.shutterListControlView = (ShutterListControlView) rowView.findViewById(R.id.shutter_list_control_view);


        ShutterItem controllable = _shutterItemList.get(position);


        holder.shutterListControlView.setBackgroundRessource(_shutterItemList.get(position), _shutterItemList.get(position).isSwingShutter());
        holder.shutterListControlView.setMinMaxValue(minValue, maxValue);

        holder.shutterHeaderTv.setText(controllable.getHeaderText());

        // The cast truncates, so 37.9 becomes 37; -1 is the value for a group with an unknown
        // position.
        int pourcentage = (int) controllable.getPositionValue();

        // Control value: invalid or unknown gives 100, a known -1 gives 50, otherwise the
        // percentage itself, so a valid 30 sets 30.
        if (!controllable.getValueIsValid() || controllable.getValueIsUnknown()) {
            holder.shutterListControlView.setValue(100);
        } else {
            if (pourcentage == -1) {
                holder.shutterListControlView.setValue(50);
            } else {
                holder.shutterListControlView.setValue(pourcentage);

            }
        }

        if (pourcentage == 0) {
            holder.shutterDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_CLOSE));
        } else if (pourcentage == 100) {
            holder.shutterDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_OPEN));
        } else if (pourcentage == -1){
            holder.shutterDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_GROUP_UNKNOWN));
        }else {
            // The text shows the complement of the stored value, so 30 is shown as 70, while
            // exactly 0 and 100 use the closed and open strings.
            holder.shutterDetailTv.setText(String.format(_context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(100 - pourcentage)));

        }

        // The icon starts hidden, and later blocks override earlier ones: intrusion beats
        // defaults, and an error count past the limit forces the generic icon back.
        holder.shutterDefaultIv.setVisibility(View.INVISIBLE);
        if (controllable.getDefaults() != null && controllable.getDefaults().size() > 0) {
            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
        }

        if (controllable.getIntrusion()) {

            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_intru));
        }

        // Text overrides run in order of precedence, each replacing the last: unknown replaces the
        // percentage text, invalid replaces unknown, and too many errors replaces all.
        if (controllable.getValueIsUnknown()) {
            if (controllable.getIsGroup()) {
                holder.shutterDetailTv.setText(_context.getString(R.string.CONTROL_SHUTTER_GROUP_UNKNOWN));
            } else {
                holder.shutterDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
            }
        }

        if (!controllable.getValueIsValid()) {
            holder.shutterDetailTv.setText(_context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        if (controllable.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.shutterDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));

        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ImageView shutterArrowIv = (ImageView) view.findViewById(R.id.shutter_arrow);
                // The arrow slides 120 pixels over 300 ms. When that ends, a zero-length reset
                // back to 0 is scheduled after 100 ms and the listener is called at once, without
                // waiting for the reset.
                shutterArrowIv.animate().translationX(120f).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        shutterArrowIv.animate().translationX(0f).setDuration(0).setStartDelay(100).start();
                        // The item is looked up by the captured index when the animation ends, so
                        // it reflects the list contents at that moment.
                        _clickListener.onItemClick(_shutterItemList.get(position).getId(),_shutterItemList.get(position).getIsGroup());

                    }
                }).start();


            }
        });


        return rowView;
    }

    /**
     * The group flag travels with the id because the list fragment matches items on both, which
     * keeps a group apart from a single shutter with the same id.
     */
    public interface OnShutterItemClickListener {
        void onItemClick(Long shutterItemId,boolean isGroup);

    }

}
