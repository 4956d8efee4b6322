/*
 * Shows a list of setting rows in a RecyclerView and picks one of three holders from each item's
 * type: section headers, plain cells and switch cells. The adapter uses the caller's ArrayList
 * itself as its dataset. Expanding a row inserts that item's sub items into the same list right
 * after it, and collapsing takes them out again, each followed by a range notification at the
 * row's current adapter position. Taps on rows that don't expand, and advanced-option toggles, go
 * to the OnItemClickListener given at construction. Some switch rows are recognised by their label
 * matching a string resource, and they restore their switch state from the item's extra data when
 * bound.
 */
package com.telletor.tydom.app.settings.product;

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
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.ArrayList;
import java.util.ListIterator;

public class SettingsProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives item taps and advanced-option changes; the click handlers call it without a null
     * check, so it must be set whenever rows can be tapped.
     */
    private OnItemClickListener _clickListener = null;
    /**
     * The caller's list, not a copy: expand and collapse change it in place, so its owner sees the
     * inserted and removed sub items too.
     */
    private ArrayList<SettingItem> _dataset;
    private final Context _context;
    /**
     * Shared by every cell holder; each click creates a new animator, and this field keeps only
     * the latest chevron rotation.
     */
    private ObjectAnimator objectanimator;

    /**
     * Header row holder: binding only copies the item's text into the header label.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View parView) {
            super(parView);
            cellImage = (ImageView) parView.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) parView.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(SettingItem parItem) {
            final String text = parItem.getText();
            headerText.setText(text);
        }
    }

    /**
     * Plain row with an optional left image and a chevron; a tap either opens or closes the item's
     * sub items, or plays a chevron slide before reporting the click.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;
        private ImageView cellImage;
        private ImageView cellArrow;
        private TextView cellText;

        public CellViewHolder(View parView) {
            super(parView);
            cellLayout = parView;
            cellImage = (ImageView) parView.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) parView.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) parView.findViewById(R.id.settings_cell_arrow);
        }

        /**
         * parPosition is the adapter position at bind time. The click handler reads the row's
         * current adapter position for the inserts, removals and range notifications.
         */
        public void bindItem(final SettingItem parItem, final int parPosition) {
            final String text = parItem.getText();
            cellText.setText(text);
            cellText.setSelected(true);
            // The type picks the layout variant. Sub item types indent the row by 60 dp of left
            // padding, converted to pixels. GONE removes the image's space, while INVISIBLE keeps
            // it so the text lines up with rows that show an image.
            switch (parItem.getType()) {
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.VISIBLE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expandable items toggle a block of sub items; the open state lives in the
                    // item's _isExpanded flag, so it outlasts rebinding of the holder.
                    if(parItem._isExpandable) {
                        ArrayList<SettingItem> parList = parItem.getSubItemsList();
                        int sizeInitial = parList.size();
                        // NO_POSITION means the holder has no current place in the adapter, for
                        // example while its removal is pending, so the tap is ignored.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (!parItem._isExpanded){

                            // Expand the chevron
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // Insert the sub items right after this cell
                            for (ListIterator iterator = parList.listIterator(parList.size()); iterator.hasPrevious(); ) {
                                final SettingItem subItem = (SettingItem) iterator.previous();
                                // Walking the sub list backwards and inserting each item at
                                // position + 1 keeps the original order: for sub items A, B, C the
                                // row is followed by C, then B C, then A B C.
                                _dataset.add(position + 1, subItem);
                            }
                            // One range notification covers the whole block, so RecyclerView adds
                            // sizeInitial rows starting just below this one.
                            notifyItemRangeInserted(position + 1, sizeInitial);

                        } else {

                            // Flip the chevron
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // Remove from the dataset
                            for(SettingItem item : parList)
                            {
                                // ArrayList.remove(Object) drops the first equal element wherever
                                // it sits in the dataset; the range notification after the loop
                                // assumes the block still fills the sizeInitial slots directly
                                // below this row.
                                _dataset.remove(item);
                            }

                            // Update the ui
                            notifyItemRangeRemoved(position + 1, sizeInitial);
                        }
                        // Flipped only after the dataset change, so the branch above read the old
                        // state.
                        parItem._isExpanded = !parItem._isExpanded;
                    } else {
                        // For rows that don't expand, the chevron slides 120 px right over 300 ms
                        // with acceleration, and the listener is told only once that animation
                        // ends.
                        cellArrow
                                .animate()
                                .translationX(120)
                                .setDuration(300)
                                .setInterpolator(new AccelerateInterpolator())
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Puts the chevron back instantly after a 100 ms delay,
                                        // then hands the item to the listener.
                                        cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                        _clickListener.onItemSettingsProductClick(parItem);
                                    }
                                })
                                .start();
                    }
                }
            });
        }
    }

    /**
     * Row with a SwitchCompat whose checked state mirrors whether an expandable item is open; for
     * other items a tap flips the switch and reports the item.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;
        private ImageView cellImage;
        private SwitchCompat cellSwitch;
        private ImageView cellArrow;
        private TextView cellText;

        public SwitchViewHolder(View parView) {
            super(parView);
            cellLayout = parView;
            cellImage = (ImageView) parView.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) parView.findViewById(R.id.settings_cell_text);
            cellSwitch = (SwitchCompat) parView.findViewById(R.id.settings_cell_switch);
            cellArrow = (ImageView) parView.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int parPosition) {
            String text = parItem.getText();
            cellText.setText(text);
            // Same layout variants as plain cells: a 60 dp left indent for switch sub items, GONE
            // to drop the image's space and INVISIBLE to keep it.
            switch (parItem.getType()) {
                case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context),0,0,0);
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(parItem._isExpandable) {
                        ArrayList<SettingItem> parList = parItem.getSubItemsList();
                        int sizeInitial = parList.size();
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (!parItem._isExpanded) {
                            // The switch is set before the listener call below, which reads it as
                            // the new state.
                            cellSwitch.setChecked(true);
                            // Insert the sub items right after this cell
                            for (ListIterator iterator = parList.listIterator(parList.size()); iterator.hasPrevious(); ) {
                                final SettingItem subItem = (SettingItem) iterator.previous();
                                // Same reverse insertion as in CellViewHolder, so the sub items
                                // appear in list order.
                                _dataset.add(position + 1, subItem);
                            }
                            notifyItemRangeInserted(position + 1, sizeInitial);
                        } else {
                            cellSwitch.setChecked(false);
                            // Remove from the dataset
                            for(SettingItem item : parList)
                            {

                                _dataset.remove(item);
                            }
                            // Update the ui
                            notifyItemRangeRemoved(position + 1, sizeInitial);
                        }

                        // Runs after both branches, so the listener gets true after an expand and
                        // false after a collapse.
                        _clickListener.onAdvancedOptionChecked(cellSwitch.isChecked());
                        parItem._isExpanded = !parItem._isExpanded;
                    } else {
                        // Switch rows that don't expand only flip the visible switch; the listener
                        // gets the item, not the switch state, and the item's extra data is left
                        // unchanged.
                        cellSwitch.setChecked(!cellSwitch.isChecked());
                        _clickListener.onItemSettingsProductClick(parItem);
                    }
                }
            });

            // Restore the advanced options state from the item's extra data
            if (parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES))) {
                // The row is matched by its label equal to the localized advanced-options string,
                // so the item text must come from that same resource; its icon is read from a
                // theme attribute.
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
                // Posting moves the replayed click out of onBindViewHolder: the expand branch
                // changes the dataset and sends insert notifications, which RecyclerView refuses
                // while it is laying out.
                if (parItem.getExtraData() != null) {
                    // Replay the click after a 50 ms delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only true on a collapsed row replays the click. That runs the expand branch above,
                            // which inserts the sub items and tells the listener true. False
                            // leaves the row collapsed.
                            Boolean isChecked = (Boolean) parItem.getExtraData();
                            // _isExpanded is checked when the runnable runs, not at bind time, so
                            // a row opened or bound again within the 50 ms is not expanded twice;
                            // the extra data must be a Boolean for the cast above.
                            if (isChecked && !parItem._isExpanded) {
                                cellSwitch.setChecked(isChecked);
                                cellLayout.callOnClick();
                            }
                        }
                    }, 50);
                }

            }
            // These three switch rows, also matched by their localized label, only show a Boolean
            // kept in the item's extra data; with no extra data the switch is not touched.
            if (parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_MASKED)) ||
                    parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_WIDGET_BEHAVIOR_SHUTTER_DIMMER)) ||
                    parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_WIDGET_BEHAVIOR_BSO_DIMMER))) {
                if (parItem.getExtraData() != null) {
                    final Boolean isChecked = (Boolean) parItem.getExtraData();
                    cellSwitch.setChecked(isChecked);
                }
            }
        }
    }


    /**
     * parCtx is used while binding to convert dp sizes and to read strings and theme attributes.
     */
    public SettingsProductAdapter(final Context parCtx, ArrayList<SettingItem> items, OnItemClickListener parListener) {
        this._dataset = items;
        this._clickListener = parListener;
        this._context = parCtx;
    }

    // called when RecyclerView needs them to represent an item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Each item type maps to one of three layouts; the type lists here and in onBindViewHolder
        // must match, so that every holder is cast to the class it was created as.
        switch (viewType) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                View viewHeader = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_header_cell, parent, false);
                vh = new SectionViewHolder(viewHeader);
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                View viewCell = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_item_cell, parent, false);
                vh = new CellViewHolder(viewCell);
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                View viewSwitch = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_product_switch_item_cell, parent, false);
                vh = new SwitchViewHolder(viewSwitch);
                break;
        }

        return vh;
    }

    // called by RecyclerView to display the data at the specified position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, which getItemViewType took from the item type, so
        // each cast matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                SectionViewHolder holderHeader = (SectionViewHolder) holder;
                holderHeader.bindItem(_dataset.get(position));
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                CellViewHolder holderCell = (CellViewHolder) holder;
                holderCell.bindItem(_dataset.get(position), position);
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                SwitchViewHolder holderSwitch = (SwitchViewHolder) holder;
                holderSwitch.bindItem(_dataset.get(position), position);
                break;
        }
    }

    /**
     * position may range from 0 to the current size; the item goes into the shared list and is
     * announced as a single-row insert.
     */
    public void add(int position, SettingItem item) {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    // return the size of data set
    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type constant, so the same constants drive holder
        // creation, binding and the layout variant inside each holder.
        return _dataset.get(position).getType();
    }

    /**
     * Interface allowing fragment to manage product settings item click
     */
    public interface OnItemClickListener {
        /**
         * Called for taps on rows that don't expand: after the chevron animation for plain cells,
         * and at once for switch rows.
         */
        void onItemSettingsProductClick(SettingItem item);
        /**
         * Called after an expandable switch row opens or closes, with true when its sub items are
         * now shown.
         */
        void onAdvancedOptionChecked(boolean isChecked);
    }
}
