/*
 * Binds a list of OtherItem objects to rows of the other_list_item layout for a ListView. getView
 * fills each row's header, control widget and detail text from the item's value and state flags,
 * and shows a default icon when the item has defaults or too many errors. A tapped row first plays
 * a short arrow animation and only then reports the item's id to the listener given at
 * construction. The list is kept by reference, so its owner can edit items in place and then call
 * notifyDataSetChanged.
 */
package com.telletor.tydom.app.other;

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
import com.telletor.tydom.app.widgets.OtherListControlView;

import java.util.List;

public class OtherListAdapter extends BaseAdapter {

    private float minValue = 0;
    private float scaleValue = 10;
    private float maxValue = 100;



    public class Holder {
        TextView otherHeaderTv;
        TextView otherDetailTv;
        OtherListControlView otherListControlView;
        ImageView otherDefaultIv;

    }

    private OnOtherItemClickListener _clickListener = null;
    private LayoutInflater inflater;
    Context _context;

    /**
     * Shared with the creating fragment, which updates these items in place; getCount reads its
     * size directly.
     */
    List<OtherItem> _otherItemList;



    public OtherListAdapter(Context context, List<OtherItem> otherItemList, OnOtherItemClickListener clickListener) {
        _context = context;
        _otherItemList = otherItemList;
        _clickListener = clickListener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _otherItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder = new Holder();
        // A fresh row is inflated without a parent on every call; convertView is not reused.
        final View otherItemListView = inflater.inflate(R.layout.other_list_item, null);

        holder.otherHeaderTv = (TextView) otherItemListView.findViewById(R.id.header_other_tv);
        holder.otherDetailTv = (TextView) otherItemListView.findViewById(R.id.detail_other_tv);
        holder.otherDefaultIv = (ImageView) otherItemListView.findViewById(R.id.other_default_iv);
        holder.otherListControlView = (OtherListControlView) otherItemListView.findViewById(R.id.other_list_control_view);

        final OtherItem otherItem = _otherItemList.get(position);
        holder.otherListControlView.setBackgroundRessource(otherItem);

        holder.otherListControlView.setMinMaxValue(otherItem.getMinValue(), otherItem.getMaxValue());

        holder.otherHeaderTv.setText(otherItem.getHeaderText());


        float lightItemValue =  (float)otherItem.getValue();
        // Triggers have no level: the control is zeroed, the detail shows "--", and the unknown
        // and waiting texts below skip them.
        if (otherItem.getIsTrigger()) {
            holder.otherListControlView.setValue(0);
            holder.otherDetailTv.setText("--");
        }
        else {
            // An invalid or unknown value zeroes the control, but the detail text below is still
            // picked from the raw value and then replaced further down.
            if (!otherItem.getValueIsValid() || otherItem.getValueIsUnknown()) {
                holder.otherListControlView.setValue(0);
            }
            else {
                holder.otherListControlView.setValue(lightItemValue);
            }
            // Exact float comparisons: 100 gives the ON text, 0 the OFF text, and anything else is
            // truncated into the percent format, e.g. 42.7 becomes "42".
            if (lightItemValue == 100) {
                holder.otherDetailTv.setText(_context.getString(R.string.LIGHT_CONTROL_ON));
            }
            else if (lightItemValue == 0) {
                holder.otherDetailTv.setText(_context.getString(R.string.LIGHT_CONTROL_OFF));
            }
            else {
                holder.otherDetailTv.setText(String.format(_context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf((int) lightItemValue)));
            }
        }

        // Reset first, so the icon shows only when a later condition turns it on.
        holder.otherDefaultIv.setVisibility(View.INVISIBLE);
        if (otherItem.getDefaults() != null && otherItem.getDefaults().size() > 0) {
            holder.otherDefaultIv.setVisibility(View.VISIBLE);
            holder.otherDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
        }

        // These overrides run in order, so for a non-trigger item the waiting text beats the
        // unknown text, which beats the value text.
        if (otherItem.getValueIsUnknown() && !otherItem.getIsTrigger()) {
            holder.otherDetailTv.setText(_context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
        }
        if (!otherItem.getValueIsValid() && !otherItem.getIsTrigger()) {
            holder.otherDetailTv.setText(_context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        // Applied last, so the disconnect text replaces every earlier detail text, including for
        // triggers.
        if (otherItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.otherDefaultIv.setVisibility(View.VISIBLE);
            holder.otherDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.otherDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        otherItemListView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final ImageView otherArrowIv = (ImageView) view.findViewById(R.id.other_arrow);

                // The arrow slides 120 px right over 300 ms, accelerating; the end action snaps it
                // back after a 100 ms delay and calls the listener, so the click is reported about
                // 300 ms after the tap.
                otherArrowIv.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        otherArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        _clickListener.onItemClick(otherItem.getId() );
                    }
                }).start();
            }
        });


        return otherItemListView;
    }




    public interface OnOtherItemClickListener {
        public void onItemClick(Long id);
    }
}
