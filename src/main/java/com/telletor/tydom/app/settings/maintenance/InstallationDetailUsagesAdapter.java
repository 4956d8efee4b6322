/*
 * Adapter that draws InstallationItem rows in three layouts chosen by item type: plain cells,
 * check cells and section headers. getItemViewType returns the item's own type, onCreateViewHolder
 * maps that type to a layout and holder, and onBindViewHolder dispatches on the same type to fill
 * it. Check rows are the only rows that respond to taps: they forward the item to the
 * OnItemClickListener and then redraw every row. The list passed to the constructor is used
 * directly, so later changes made by add, or outside the adapter, show up in the rows.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

public class InstallationDetailUsagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener _itemClickListener = null;

    private List<InstallationItem> _dataset;
    private Context                _context;

    /**
     * Receives the tapped check row's item.
     */
    public interface OnItemClickListener {
        void onUsageItemClick               (final InstallationItem item);
    }

    public InstallationDetailUsagesAdapter(Context parContext, List<InstallationItem> parDataset, OnItemClickListener itemClickListener) {
        super();
        _dataset           = parDataset;
        _context           = parContext;
        _itemClickListener = itemClickListener;
    }

    /**
     * Inserts into the shared list and notifies only that position, so the rows below shift
     * instead of the whole list being rebound.
     */
    public void add(int position, InstallationItem item) {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Nine cell types share one layout, two check types share another, and the section type
        // gets the header layout.
        RecyclerView.ViewHolder vh = null;
        View                    view;
        switch (viewType) {
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_IMPULSIONEL:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                vh   = new CellViewHolder(view);
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_check_item_cell, parent, false);
                vh   = new CheckViewHolder(view);
                break;

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                vh   = new SectionViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


            // Dispatch must use the same type grouping as onCreateViewHolder, because each cast
            // expects the holder class built there.
            switch(holder.getItemViewType())
        {
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_IMPULSIONEL:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                        ((CellViewHolder)holder).bindItem(_dataset.get(position), position);
                        break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:

                    ((CheckViewHolder) holder).bindItem(_dataset.get(position), position);
                    break;


            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                        ((SectionViewHolder)holder).bindItem(_dataset.get(position));
                        break;
        }

    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The row's view type is the item's own type code, which ties every row to the switches
        // above.
        return _dataset.get(position).getType();
    }


    public class CellViewHolder extends RecyclerView.ViewHolder {
        private View      cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private TextView cellExtra;

        public CellViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellImage  =  (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText   = (TextView) v.findViewById(R.id.settings_cell_text);
            cellArrow  =  (ImageView) v.findViewById(R.id.settings_cell_arrow);
            cellBurger  =  (ImageView) v.findViewById(R.id.settings_cell_burger);
            cellExtra  = (TextView) v.findViewById(R.id.settings_cell_extra_text);
        }

        /**
         * Fills text, optional extra text, icon, arrow and burger visibility, and arrow rotation
         * from the item.
         */
        public void bindItem(final InstallationItem parItem, final int position) {
            String extra = null;

            final String val = parItem.getText();

            // Extra data, when set, must be a String because of this cast.
            if (parItem.getExtraData() != null)
                extra = (String) parItem.getExtraData();

            cellText.setText(val);
            // Sets the text as selected; the extra text is selected the same way only when it
            // exists.
            cellText.setSelected(true);

            cellExtra.setText(extra);
            if (extra != null) {
                cellExtra.setSelected(true);
            }


            // _drawables must hold a decimal number, which is read as a theme attribute id and
            // resolved to a drawable; text that is not numeric throws NumberFormatException.
            if ((parItem._drawables != null) && (!parItem._drawables.isEmpty())) {
                final Integer resId = Integer.valueOf(parItem._drawables);
                Drawable      d     = ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, resId));
                cellImage.setImageDrawable(d);
            }

            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_IMAGE:
                case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
                    cellArrow.setVisibility(View.VISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
                    cellArrow.setVisibility(View.GONE);
                    cellBurger.setVisibility(View.VISIBLE);
                    break;

                // Sub-items are indented by 34 dp, converted to pixels for the current screen.
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34,_context), 0,0,0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34,_context), 0,0,0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellImage.setVisibility(View.GONE);
                    break;
            }

            // Rotates the arrow 90 degrees only for an expandable row that is expanded, and resets
            // it otherwise so a recycled holder does not keep the old angle.
            if ((parItem._isExpandable) && (parItem._isExpanded)) {
                cellArrow.setRotation(90f);
            } else {
                cellArrow.setRotation(0f);
            }
        }
    }

    /**
     * Holder for rows that show a check state read from the item instead of toggled by the user.
     */
    public class CheckViewHolder extends RecyclerView.ViewHolder {
        private View      cellLayout;
        private ImageView cellImage;
        private TextView cellText;

        private CheckBox cellCheck;

        public CheckViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellImage  =  (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText   = (TextView) v.findViewById(R.id.settings_cell_text);
            cellCheck   = (CheckBox) v.findViewById(R.id.settings_cell_check);
            // The checkbox cannot be clicked or changed directly, so taps fall to the row and the
            // mark changes only through the data.
            cellCheck.setClickable(false);
            cellCheck.setOnClickListener(null);
            cellCheck.setEnabled(false);
        }

        public void bindItem(final InstallationItem parItem, final int position) {


            final String val = parItem.getText();


            cellText.setText(val);

            // Clears listeners left from the holder's previous item before this item's state is
            // set.
            cellCheck.setOnClickListener(null);
            cellLayout.setOnClickListener(null);

            cellCheck.setChecked(parItem.isChecked());

            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:
                    cellImage.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
                        cellImage.setVisibility(View.GONE);
                        cellLayout.setPadding((int) AppUtils.convertDpToPixel(34,_context), 0,0,0);
                    break;

                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34,_context), 0,0,0);
                    break;

            }


            // A tap reports this row's item, then rebinds every row so any check changes the
            // listener made to the items show up.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _itemClickListener.onUsageItemClick(parItem);
                    notifyDataSetChanged();
                }
            });
        }
    }


    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View v) {
            super(v);
            cellImage  =  (ImageView) v.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) v.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Headers show only their text.
         */
        public void bindItem(final InstallationItem parItem) {
            final String val = parItem.getText();
            headerText.setText(val);
        }
    }
}
