/*
 * RecyclerView adapter that shows a flat list of SettingItem rows for connection settings, picking
 * a header, plain cell or switch layout from each item's getType value. The adapter keeps a direct
 * reference to the caller's list and changes it in place. Tapping an expandable row splices that
 * row's sub-items into the list right after it, or takes them out again, and then reports the
 * changed range to the RecyclerView. Tapping any other cell or switch row passes the item to the
 * click listener. The switch row for expandable items also stores its checked state in
 * preferences.
 */
package com.telletor.tydom.app.connexion;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ConnectSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied; list order is the on-screen order. add and the expand
     * and collapse handlers change it, so every position used here indexes into this list.
     */
    private List<SettingItem> _dataset;
    /**
     * Called for taps on non-expandable rows with no null check, so it must be set before such a
     * row can be clicked.
     */
    private OnItemConnectSettingsClickListener _clickListener = null;
    private final Context _context;
    /**
     * Shared by all cell holders; each expand or collapse replaces it with the newest
     * arrow-rotation animator.
     */
    private ObjectAnimator objectanimator;

    public ConnectSettingsAdapter(Context context, List<SettingItem> myDataset, OnItemConnectSettingsClickListener clickListener) {
        _dataset = myDataset;
        _clickListener = clickListener;
        _context = context;
    }

    /**
     * Position must be in 0..size. Only that single slot is announced to the RecyclerView.
     */
    public void add(int position, SettingItem item) {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // These groups must match the casts in onBindViewHolder. Any type not listed reaches the
        // null return below, so items should only carry these types.
        switch (type) {
            case 0: {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_header_cell, viewGroup, false);
                return new SectionViewHolder(v);
            }
            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 13:
            {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_item_cell, viewGroup, false);
                return new CellViewHolder(v);
            }
            case 4:
            case 14:
            case 15:
            {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_product_switch_item_cell, viewGroup, false);
                return new SwitchViewHolder(v);
            }
            default:
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Comes from getItemViewType for this row, so each cast below matches the holder that
        // onCreateViewHolder built for the same type.
        int type = viewHolder.getItemViewType();
        switch (type) {
            case 0: {
                ((SectionViewHolder)viewHolder).bindItem(_dataset.get(position));
                break;
            }
            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 13:
            {
                ((CellViewHolder)viewHolder).bindItem(_dataset.get(position), position);
                break;
            }
            case 4:
            case 14:
            case 15:
            {
                ((SwitchViewHolder)viewHolder).bindItem(_dataset.get(position), position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item of type 14 gets the switch layout and SwitchViewHolder binding.
        return _dataset.get(position).getType();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View cell_layout) {
            super(cell_layout);
             cellImage = (ImageView) cell_layout.findViewById(R.id.settings_cell_left_image);
             headerText = (TextView) cell_layout.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Only the header text is set; cellImage is looked up in the constructor but not changed
         * here.
         */
        public void bindItem(final SettingItem parItem) {
            String textHeader = parItem.getText();
            headerText.setText(textHeader);
        }
    }

    public class CellViewHolder extends RecyclerView.ViewHolder {

        private ImageView cellImage;
        private ImageView cellArrow;
        private TextView cellText;
        private TextView cellTextExtra;
        private View cellLayout;

        public CellViewHolder(View cell_layout) {
            super(cell_layout);
            cellLayout = cell_layout;
            cellImage = (ImageView) cell_layout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cell_layout.findViewById(R.id.settings_cell_text);
            cellTextExtra = (TextView) cell_layout.findViewById(R.id.settings_cell_extra_text);
            cellArrow = (ImageView) cell_layout.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int position) {

            String cellTextDescription = parItem.getText();
            cellText.setText(cellTextDescription);
            cellText.setSelected(true);

            // Cleared first because holders are recycled; otherwise a row without extra data would
            // show text left over from another row.
            cellTextExtra.setText("");
            cellTextExtra.setSelected(true);

            // Rows are recognized by comparing their text with localized strings, so changing one
            // of these string resources changes which rows get the icon and extra text. The name
            // and identifier rows expect String extra data.
            if(_context.getString(R.string.SETTINGS_NAME).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
                if(parItem.getExtraData() != null) {
                    cellTextExtra.setText((String) parItem.getExtraData());
                }
            }

            if(_context.getString(R.string.SETTINGS_SITE_IDENTIFIER).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
                if(parItem.getExtraData() != null) {
                    cellTextExtra.setText((String) parItem.getExtraData());
                }
            }

            if(_context.getString(R.string.SETTINGS_SITE_PASSWORD).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
            }

            if(_context.getString(R.string.SETTINGS_SITE_LOCATION).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
            }


            // Type 3 hides the icon and frees its space, and type 9 keeps the space but hides icon
            // and arrow. Types 12 and 13 indent by 60 dp converted to pixels and drop the icon. Of
            // these two, 12 hides the arrow and 13 shows it.
            switch (parItem.getType()) {
                case 3: {
                    cellImage.setVisibility(View.GONE);
                    break;
                }
                case 9: {
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                }
                case 12: {
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                }
                case 13: {
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Set again on every bind, so the handler always works on the item this holder
            // currently shows.
            cellLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Expand or collapse children
                    if (parItem._isExpandable) {

                        ArrayList<SettingItem> subItems = parItem.getSubItemsList();
                        int size = subItems.size();
                        // Reads the live position rather than the bound one, because earlier
                        // expansions may have shifted this row. It shadows the position parameter.
                        int position = getAdapterPosition();
                        if (!parItem._isExpanded) {
                            // Expand
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // Walking backwards and inserting each item at position+1 keeps the
                            // original order. With sub-items A,B,C under row 4, C goes to 5, then
                            // B to 5 (C moves to 6), then A to 5, giving A,B,C at rows 5 to 7.
                            for (ListIterator<SettingItem> it = subItems.listIterator(subItems.size()); it.hasPrevious(); ) {
                                SettingItem item = it.previous();
                                _dataset.add(position + 1, item);
                            }
                            // Sent after the list change with the same count, so the adapter's
                            // reported size matches the list.
                            notifyItemRangeInserted(position+1, size);
                        } else {

                            // Collapse
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // remove(Object) drops the first equal element. The range notice
                            // assumes the sub-items sit together right after this row, where the
                            // expand branch put them.
                            for (SettingItem item : subItems) {
                                _dataset.remove(item);
                            }
                            notifyItemRangeRemoved(position + 1, size);
                        }

                        // Flipped only after the list change, so the next tap takes the opposite
                        // branch.
                        parItem._isExpanded = !parItem._isExpanded;

                    } else {

                        // Perform Action
                        cellArrow.animate()
                                .translationX(120)
                                .setDuration(300)
                                .setInterpolator(new AccelerateInterpolator())
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        cellArrow.animate().translationX(0)
                                                .setDuration(0)
                                                .setStartDelay(100)
                                                .start();
                                        _clickListener.OnItemConnectSettingsClickListener(parItem);
                                    }
                                })
                                .start();
                    }
                }
            });
        }
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {

        private ImageView cellImage;
        private ImageView cellArrow;
        private TextView cellText;
        private SwitchCompat cellSwitch;
        private View cellLayout;

        public SwitchViewHolder(View cell_layout) {
            super(cell_layout);
            cellLayout = cell_layout;
            cellImage = (ImageView) cell_layout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cell_layout.findViewById(R.id.settings_cell_text);
            cellSwitch = (SwitchCompat) cell_layout.findViewById(R.id.settings_cell_switch);
            cellArrow = (ImageView) cell_layout.findViewById(R.id.settings_cell_arrow);
        }

        /**
         * The switch shows _isExpanded as its checked state, so an expanded group reads as on.
         */
        public void bindItem(final SettingItem parItem, final int position) {
            String textCellDescription = parItem.getText();
            cellText.setText(textCellDescription);
            cellSwitch.setChecked(parItem._isExpanded);

            // Type 15 indents the row by 60 dp and removes the icon, matching the look of indented
            // sub-item cells.
            switch(parItem.getType()){
                case 3: {
                    cellImage.setVisibility(View.GONE);
                    break;
                }
                case 9: {
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
                }
                case 12: {
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                }
                case 13: {
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
                }
                case 15: {
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    break;
                }
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (parItem._isExpandable) {

                        ArrayList<SettingItem> subItems = parItem.getSubItemsList();
                        int size = subItems.size();
                        // Same live-position lookup as in the cell holder, so inserts and removals
                        // land right after this row even if rows above it have changed.
                        int position = getAdapterPosition();
                        if (!parItem._isExpanded) {
                            // Expand
                            cellSwitch.setChecked(true);
                            for (ListIterator<SettingItem> it = subItems.listIterator(subItems.size()); it.hasPrevious(); ) {
                                SettingItem item = it.previous();
                                _dataset.add(position + 1, item);
                            }
                            notifyItemRangeInserted(position+1, size);
                        } else {

                            // Collapse
                            cellSwitch.setChecked(false);

                            for (SettingItem item : subItems) {
                                _dataset.remove(item);
                            }
                            notifyItemRangeRemoved(position+1, size);
                        }

                        // Stores the new state: true after expanding, false after collapsing.
                        // Every expandable switch row writes this same key.
                        PreferenceConnector.writeBoolean(_context, "PREF_SITE_ADVANCED_OPTIONS_CHECKED", cellSwitch.isChecked());

                        parItem._isExpanded = !parItem._isExpanded;

                    }else{
                        // The switch flips locally, but the listener gets only the item, not the
                        // new checked state.
                        cellSwitch.setChecked(!cellSwitch.isChecked());
                        _clickListener.OnItemConnectSettingsClickListener(parItem);
                    }
                }
            });

            // Main Site
            if(_context.getString(R.string.SETTINGS_SITE_MAIN_SITE).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));

                if(parItem.getExtraData() != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Boolean isSelected = (Boolean) parItem.getExtraData();
                            if(isSelected)
                                 cellSwitch.setChecked(isSelected);
                        }
                    }, 50);
                }
            }

            // Option avancée
            if(_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES).equals(parItem.getText())){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));

                if(parItem.getExtraData() != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Boolean isSelected = (Boolean) parItem.getExtraData();
                            if(isSelected && !parItem._isExpanded)
                            {
                                cellSwitch.setChecked(isSelected);
                                cellLayout.callOnClick();
                            }

                        }
                    }, 50);
                }
            }
        }
    }

    /**
     * Receives the tapped item. For cell rows this happens when the arrow slide ends; for switch
     * rows it happens right after the switch flips.
     */
    public interface OnItemConnectSettingsClickListener {
        void OnItemConnectSettingsClickListener(SettingItem parItem);
    }
}
