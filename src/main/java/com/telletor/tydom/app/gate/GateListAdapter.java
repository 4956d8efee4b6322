/*
 * Turns a list of GateItem objects into list rows, each with a header, a status text, a
 * GateListControlView position graphic and a fault icon. getView builds every row from its item,
 * drawing the position first and then applying status overrides in a fixed order, so the last
 * matching condition sets the text. A tap plays a short arrow animation and, only when it ends,
 * passes the item's id to the OnGateItemClickListener given at construction.
 */
package com.telletor.tydom.app.gate;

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
import com.telletor.tydom.app.widgets.GateListControlView;

import java.util.List;

public class GateListAdapter extends BaseAdapter {
    Context _context;
    List<GateItem> _gateItemList;
    private LayoutInflater inflater = null;
    private float minValue = 0;
    private float scaleValue = 10;
    private float maxValue = 100;
    private OnGateItemClickListener _clickListener = null;

    /**
     * Receives the id of the tapped gate once the arrow animation has finished, not at the touch
     * itself.
     */
    public interface OnGateItemClickListener {
        void onItemClick(Long gateId);
    }

    public GateListAdapter(Context context,
                           List<GateItem> gateItemList, OnGateItemClickListener listener) {
        _context = context;
        _gateItemList = gateItemList;
        _clickListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _gateItemList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and a new Holder filled on every call and convertView is ignored,
        // so nothing from an earlier row carries over.
        final Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.gate_list_item, null);
        holder.gateHeaderTv = (TextView) rowView.findViewById(R.id.header_gate_tv);
        holder.gateDetailTv = (TextView) rowView.findViewById(R.id.detail_gate_tv);
        holder.gateDefaultIv = (ImageView) rowView.findViewById(R.id.gate_default_iv);
        holder.gateListControlView = (GateListControlView) rowView.findViewById(R.id.gate_list_control_view);

        final GateItem gateItem = _gateItemList.get(position);
        holder.gateListControlView.setBackgroundRessource(gateItem);
        holder.gateListControlView.setPaddingForGateList();
        holder.gateListControlView.setScaleBitmap(true);
        holder.gateListControlView.setMinMaxValue(minValue, maxValue);
        holder.gateHeaderTv.setText(gateItem.getHeaderText());

        // Trigger gates have no position, so the graphic is pinned at 0 and the text is a dash.
        if (gateItem.getIsTrigger()) {
            holder.gateListControlView.setValue(0);
            holder.gateDetailTv.setText("--");
        } else {
            if (gateItem.getValueIsValid() && !gateItem.getValueIsUnknown()) {
                // The control view draws the complement of the stored position. For example,
                // position 30 gives a control value of 70 and a percentage text of 70. Only
                // exactly 0 picks the close text, and only exactly 100 picks the open text.
                float shutterPosition = (float) gateItem.getValue();
                holder.gateListControlView.setValue(100 - (shutterPosition));
                if (shutterPosition == 0) {
                    holder.gateDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_CLOSE));
                } else if (shutterPosition == 100) {
                    holder.gateDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_OPEN));
                } else {
                    holder.gateDetailTv.setText(String.format(_context.getString(R.string.SHUTTER_CONTROL_POURCENT),
                            String.valueOf(100 - ((int) shutterPosition))));
                }
            } else {
                // Invalid or unknown values pin the graphic at 0, and the checks below set the
                // text.
                holder.gateListControlView.setValue(0);
            }
        }


        // Starts invisible and is shown when the item has at least one default or, further down,
        // too many errors.
        holder.gateDefaultIv.setVisibility(View.INVISIBLE);
        if (gateItem.getDefaults() != null && gateItem.getDefaults().size() > 0) {
            holder.gateDefaultIv.setVisibility(View.VISIBLE);
            holder.gateDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
        }

        // These overrides run in order, so for non-trigger items the unknown text replaces the
        // position text and the waiting text replaces the unknown text. The disconnect text wins
        // over all of them, including for trigger gates.
        if (gateItem.getValueIsUnknown() && !gateItem.getIsTrigger()) {
            holder.gateDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN).toLowerCase());
        }
        if (!gateItem.getValueIsValid() && !gateItem.getIsTrigger()) {
            holder.gateDetailTv.setText(_context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }
        // The test is strictly greater than, so an item with exactly MAX_ERRORS_COUNT errors keeps
        // its normal text.
        if (gateItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.gateDefaultIv.setVisibility(View.VISIBLE);
            holder.gateDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.gateDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow slides 120 px right over 300 ms with acceleration. When it ends, it
                // snaps back after a 100 ms delay and the listener gets this row's captured item
                // id.
                final ImageView gateArrowIv = (ImageView) view.findViewById(R.id.gate_arrow);
                gateArrowIv.animate().translationX(120).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                gateArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                _clickListener.onItemClick(gateItem.getId());
                            }
                        })
                        .start();
            }
        });
        return rowView;
    }

    public class Holder {
        GateListControlView gateListControlView;
        TextView gateHeaderTv;
        TextView gateDetailTv;
        ImageView gateDefaultIv;
    }
}
