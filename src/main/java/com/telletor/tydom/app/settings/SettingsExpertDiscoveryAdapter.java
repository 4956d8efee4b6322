/*
 * Lists candidate networks with their free equipment slots and lets the user pick one. The dataset
 * is a TreeMap from network id to used MAC count, so rows follow ascending key order, and a
 * position is mapped back to its key with keySet().toArray()[position]. Each holder shows a
 * network label and 16 minus the used count, or a default label for key -1, with a checkmark on
 * the row matching the network passed in. A click moves the checkmark across all remembered cell
 * views and then reports the position to the listener. Because getItemViewType returns the
 * position, each row has its own view type and no holder is shared between rows.
 */
package com.telletor.tydom.app.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SettingsExpertDiscoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keys are network ids, with -1 for the default entry, which sorts first; values are used MAC
     * counts, or -1 while unknown.
     */
    private TreeMap<Integer, Integer> _dataset;
    private Context _context;
    /**
     * The selection given at construction, possibly null; clicks never change it, they only move
     * the arrows through managedSelector.
     */
    private final Integer networkToUse;
    /**
     * Every cell view bound so far, kept so a click can update the arrows on all of them.
     */
    private List<View> viewArrayList= new ArrayList<>();

    public SettingsExpertDiscoveryAdapter(Context context, TreeMap<Integer, Integer> dataSet, Integer selectedNetwork, OnItemClickListener clickListener) {
        _dataset =dataSet;
        _clickListener=clickListener;
        _context = context;
        networkToUse=selectedNetwork;
        viewArrayList.clear();
    }

    private OnItemClickListener _clickListener = null;

    // an interface for the item click event
    public interface OnItemClickListener {
        void onItemClick(int parPosition);
    }

    /**
     * Shows the arrow on the clicked view and hides it on every other remembered view, so at most
     * one bound cell shows a checkmark.
     */
    private void managedSelector(View parView){
        for (int i = 0; i < viewArrayList.size(); i++) {
            if(viewArrayList.get(i).equals(parView)){
                viewArrayList.get(i).findViewById(R.id.settings_cell_arrow).setVisibility(View.VISIBLE);
            }else {
                viewArrayList.get(i).findViewById(R.id.settings_cell_arrow).setVisibility(View.GONE);
            }

        }

    }
    public class SelectViewHolder extends RecyclerView.ViewHolder {

        private View cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private TextView cellTextDetail;
        private ImageView cellCheck;

        public SelectViewHolder(View v) {
            super(v);
            // Get cell resources
            cellLayout = v;
            cellImage = (ImageView)v.findViewById( R.id.settings_cell_left_image);
            // The left image is always hidden; the detail line starts visible and is hidden again
            // for the default row.
            cellImage.setVisibility(View.GONE);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellTextDetail = (TextView) v.findViewById(R.id.settings_product_name_cell_text);
            cellTextDetail.setVisibility(View.VISIBLE);
            cellCheck = (ImageView)v.findViewById( R.id.settings_cell_arrow);

        }

        public void bindItem(final Integer parNetId, final int parMacNumber, final int parPosition){
            // The contains check stops a rebind of the same cell from adding it twice.
            if (!viewArrayList.contains(cellLayout)) viewArrayList.add(cellLayout);
            // Key -1 is the default network row, which gets no free-slot text.
            if (parNetId != -1) {
                cellText.setText(String.format(_context.getString(R.string.SETTING_EXPERT_MODE_NETWORK), parNetId + ""));

                // Display the number of MAC still free
                if (parMacNumber >= 0) {
                    // Example: 5 used MACs shows 11 free; a negative count means unknown and shows
                    // "--" instead.
                    cellTextDetail.setText(String.format(_context.getString(R.string.SETTING_EXPERT_FREE_EQUIPMENT),(16-parMacNumber) + ""));
                } else
                    cellTextDetail.setText("--");

                // If all MAC are in use, don't allow to validate a reference.
                if ((16-parMacNumber) <= 0)
                    cellLayout.setEnabled(false);
            } else {
                cellText.setText(String.format(_context.getString(R.string.SETTING_EXPERT_MODE_NETWORK_DEFAULT)));
                cellTextDetail.setVisibility(View.GONE);
            }
            // The row's key is found the same way onBindViewHolder finds it and compared by
            // equals, so a null selection never checks any row.
            if (networkToUse != null && networkToUse.equals(_dataset.keySet().toArray()[parPosition])) {
                cellCheck.setVisibility(View.VISIBLE);
            } else {
                cellCheck.setVisibility(View.GONE);
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrows are updated before the listener hears of the choice.
                    managedSelector(view);
                    _clickListener.onItemClick(parPosition);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the Cell layout we created
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_product_selector_cell, parent, false);
        return new SelectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, int parPosition) {

        // Rebuilds the sorted key array to turn the position into a network id, then looks up its
        // used MAC count.
        Integer addr= (Integer) _dataset.keySet().toArray()[parPosition];
        Integer mac=_dataset.get(addr);
        final SelectViewHolder holderInt = (SelectViewHolder) holderView;
        holderInt.bindItem(addr, mac,parPosition);

    }

    @Override
    public int getItemCount() {
        // Size of the Dataset List
        return _dataset.size();
    }

    /**
     * One view type per position means RecyclerView never recycles one row's holder for another,
     * so each cell keeps its own enabled state and listener.
     */
    @Override
    public int getItemViewType(int position) { return position; }
}
