/*
 * Renders the site settings rows in a RecyclerView, picking one of three holders (plain cell,
 * switch cell, section header) from each SettingItem's type, which is also the view type.
 * Expandable rows insert their sub items into the shared dataset just below themselves on a tap
 * and remove them on the next tap, tracking this in the item's _isExpanded flag and notifying the
 * adapter of the changed range. Plain rows that don't expand slide their arrow and then pass the
 * item to the click listener. Switch rows flip their switch and report to the switch listener
 * (main site row) or to the click listener. The dataset list is the caller's own list and is
 * changed in place.
 */
package com.telletor.tydom.app.settings.site;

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

/**
 * <p/>
 * Settings adapter for editing a specific Site
 *
 */
public class SettingsEditSiteAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context _context;
    /**
     * Holds the last arrow rotation started by any cell row; every expand or collapse tap replaces
     * it with a new animator.
     */
    private ObjectAnimator objectanimator;
    /**
     * Same list object the constructor received, so inserts and removals here are seen by whoever
     * built it.
     */
    private List<SettingItem> _dataset;

    /**
     * Interface to manage items clicks in the parent view
     */
    public interface OnItemSettingSiteClickListener {
        /**
         * Called after the arrow animation of a plain, non-expandable cell row ends, and by
         * non-expandable switch rows other than the main site row.
         */
        void onItemSettingsSiteClick(SettingItem item);
    }

    /**
     * Interface to manage Switch click in the parent view
     */
    public interface OnItemSettingSiteMainSiteClickListener {
        /**
         * Receives the switch's checked state after the flip, not before it.
         */
        void onItemSettingsMainSiteSiteClick(boolean b);
    }

    /**
     * Both listeners are called without a null check, so any row whose tap reaches one needs it
     * set.
     */
    private OnItemSettingSiteClickListener _clickListener = null;
    private OnItemSettingSiteMainSiteClickListener _switchListener = null;

    /**
     * Keeps the given references as they are; nothing is copied.
     */
    public SettingsEditSiteAdapter(Context context, List<SettingItem> myDataset, OnItemSettingSiteClickListener clickListener, OnItemSettingSiteMainSiteClickListener switchlistener) {
        _dataset = myDataset;
        _clickListener = clickListener;
        _switchListener = switchlistener;
        this._context = context;
    }

    /**
     * Add an item to the current rendered data list.
     * update is automatically performed
     * @param index Location at which the specified element is to be inserted
     * @param item the item to add
     */
    public void add(int index, SettingItem item) {
        // The list must change before the notify call so the RecyclerView reads the new item;
        // index must lie in 0..size or List.add throws IndexOutOfBoundsException.
        _dataset.add(index, item);
        notifyItemInserted(index);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class CellViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private TextView cellTextExtra;
        private ImageView cellArrow;

        public CellViewHolder(final View cellLayout) {
            super(cellLayout);
            this.cellLayout = cellLayout;
            cellImage = (ImageView)cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView)cellLayout.findViewById(R.id.settings_cell_text);
            cellTextExtra = (TextView)cellLayout.findViewById(R.id.settings_cell_extra_text);
            cellArrow = (ImageView)cellLayout.findViewById(R.id.settings_cell_arrow);
            // Padding is read once, before any bind changes it, so each bind can put back the
            // layout's own padding on a recycled holder that last showed a 60dp indented sub item.
            cellPaddingLeft = cellLayout.getPaddingLeft();
            cellPaddingTop = cellLayout.getPaddingTop();
            cellPaddingRight = cellLayout.getPaddingRight();
            cellPaddingBottom = cellLayout.getPaddingBottom();
        }

        private final int cellPaddingLeft;
        private final int cellPaddingTop;
        private final int cellPaddingRight;
        private final int cellPaddingBottom;

        /**
         * The row's look is chosen first by matching its text against string resources, then by
         * its type. parPosition is the adapter position at bind time; sub items are inserted
         * just below the row's current adapter position.
         */
        public void bindItem(final SettingItem parItem, final int parPosition) {
            String text = parItem.getText();
            cellText.setText(text);
            cellText.setSelected(true);
            // Holders are reused, so the extra text is cleared each bind and only the name and
            // identifier rows fill it again.
            cellTextExtra.setText("");
            cellTextExtra.setSelected(true);

            //Peuple les différentes variables
            if (_context.getString(R.string.SETTINGS_NAME).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
                // Extra data of the name row must be a String here, or the cast throws
                // ClassCastException.
                if (parItem.getExtraData() != null) {
                    String infoText = (String) parItem.getExtraData();
                    cellTextExtra.setText(infoText);
                }
            }
            if (_context.getString(R.string.SETTINGS_SITE_LOCATION).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.site_picto_localisation)));
            }
            // Re-enabled on every bind because the identifier row disables it and this holder may
            // later show another row.
            cellLayout.setEnabled(true);
            if (_context.getString(R.string.SETTINGS_SITE_IDENTIFIER).equals(parItem.getText())) {
                cellLayout.setClickable(false);
                // Disabling is what stops this row from reacting: setOnClickListener below makes
                // the view clickable again, but a disabled view does not run its click.
                cellLayout.setEnabled(false);
                if (parItem.getExtraData() != null) {
                    String infoText = (String) parItem.getExtraData();
                    cellTextExtra.setText(infoText);
                }
            }

            // Visibility and padding are reset before the type switch so a recycled holder doesn't
            // keep a previous row's hidden image or indent.
            cellImage.setVisibility(View.VISIBLE);
            cellArrow.setVisibility(View.VISIBLE);
            cellLayout.setPadding(cellPaddingLeft, cellPaddingTop, cellPaddingRight, cellPaddingBottom);
            // Types without a case here, such as TYPE_ITEM_WITH_IMAGE and TYPE_SUBITEM_WITH_IMAGE,
            // keep the image, arrow and original padding set just above.
            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    // GONE frees the image's space so the text moves left; INVISIBLE in the sub
                    // item case keeps the space so the text stays aligned.
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context), 0, 0, 0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context), 0, 0, 0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.VISIBLE);
                    break;
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parItem._isExpandable) {
                        ArrayList<SettingItem> subList = parItem.getSubItemsList();
                        int sizeList = subList.size();
                        // The position is read at tap time rather than using parPosition, because
                        // rows inserted or removed above since binding may have moved this one.
                        int position = getAdapterPosition();
                        // NO_POSITION comes back when the holder's row was removed or the layout
                        // is pending; the tap is then ignored and _isExpanded is left as is.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (!parItem._isExpanded) {
                            // Rotation targets are absolute: 90 degrees when opening and 0 when
                            // closing, so repeated taps do not add up.
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90);
                            objectanimator.setDuration(300);
                            objectanimator.start();
                            // Walking the sub list backwards while always inserting at position
                            // + 1 keeps its order: for [A, B, C] the inserts go C, B, A and end as
                            // A, B, C right after the parent.
                            ListIterator iter = subList.listIterator(subList.size());
                            while (iter.hasPrevious()) {
                                final SettingItem item = (SettingItem) iter.previous();
                                _dataset.add(position + 1, item);
                            }
                            // One range notify after all inserts; for a parent at position 3 with
                            // 4 sub items this reports rows 4 to 7.
                            notifyItemRangeInserted(position + 1, sizeList);
                        } else {
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0);
                            objectanimator.setDuration(300);
                            objectanimator.start();
                            // Sub items are removed by object, not by index, but the notify below
                            // assumes they sit right after the parent; with the parent at 3 and 4
                            // sub items it reports rows 4 to 7 removed.
                            for(final SettingItem item : subList){
                                _dataset.remove(item);
                            }
                            notifyItemRangeRemoved(position + 1, sizeList);
                        }
                        // Flipped only after the list and notify are done, so the branch above
                        // always reads the state from before this tap.
                        parItem._isExpanded = !parItem._isExpanded;
                    } else {
                        // The arrow slides 120 pixels right over 300 ms; the end action then snaps
                        // it back and calls the listener, so the listener runs only after the
                        // slide ends.
                        cellArrow.animate().translationX(120)
                                .setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Zero duration with a 100 ms start delay makes the arrow jump
                                // back 100 ms later, while the listener call below runs at once.
                                cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                //Permet d'appeler la méthode onItemSettingsSiteClick une fois l'animation terminé.
                                _clickListener.onItemSettingsSiteClick(parItem);
                            }
                        }).start();
                    }
                }
            });
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private SwitchCompat cellSwitch;
        private ImageView cellArrow;

        /**
         * Unlike the cell holder, this one keeps no copy of the layout padding.
         */
        public SwitchViewHolder(final View cellLayout) {
            super(cellLayout);
            this.cellLayout = cellLayout;
            cellImage = (ImageView)cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView)cellLayout.findViewById(R.id.settings_cell_text);
            cellSwitch = (SwitchCompat)cellLayout.findViewById(R.id.settings_cell_switch);
            cellArrow = (ImageView)cellLayout.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int parPosition) {
            String text = parItem.getText();
            cellText.setText(text);
            // TYPE_ITEM_WITH_IMAGE_SWITCH and TYPE_SUBITEM_WITH_IMAGE_SWITCH have no case here, so
            // their image and arrow stay as the layout or an earlier bind left them.
            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context), 0, 0, 0);
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parItem._isExpandable) {
                        ArrayList<SettingItem> subList = parItem.getSubItemsList();
                        int sizeList = subList.size();
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (!parItem._isExpanded) {
                            // For an expandable switch row, checked means expanded: opening checks
                            // the switch and closing unchecks it.
                            cellSwitch.setChecked(true);
                            ListIterator iter = subList.listIterator(subList.size());
                            while (iter.hasPrevious()) {
                                final SettingItem item = (SettingItem) iter.previous();
                                // Same backward walk as the cell row, so sub items land after the
                                // parent in their list order.
                                _dataset.add(position + 1, item);
                            }
                            notifyItemRangeInserted(position + 1, sizeList);
                        } else {
                            cellSwitch.setChecked(false);
                            for (final SettingItem item : subList) {
                                _dataset.remove(item);
                            }
                            notifyItemRangeRemoved(position + 1, sizeList);
                        }
                        // Saved after the switch is set, so the stored flag matches the expansion
                        // state; the fragment reads this key to fill the advanced options row's
                        // extra data.
                        PreferenceConnector.writeBoolean(_context,"PREF_SITE_ADVANCED_OPTIONS_CHECKED",cellSwitch.isChecked());
                        parItem._isExpanded = !parItem._isExpanded;
                    } else {
                        // A non-expandable switch row flips its own switch first, so the listeners
                        // get the new state.
                        cellSwitch.setChecked(!cellSwitch.isChecked());
                        if(_context.getString(R.string.SETTINGS_SITE_MAIN_SITE).equals(parItem.getText())) {
                            _switchListener.onItemSettingsMainSiteSiteClick(cellSwitch.isChecked());
                        }
                        else {
                            _clickListener.onItemSettingsSiteClick(parItem);
                        }
                    }
                }
            });
            //Peuple les différentes variables
            if (_context.getString(R.string.SETTINGS_SITE_MAIN_SITE).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
                if (parItem.getExtraData() != null ) {
                    //Temporisation pour l'affichage du Switch
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Extra data must be a Boolean here; it sets the switch either way.
                            Boolean b = (Boolean) parItem.getExtraData();
                            // Extra data was checked non-null above, so unboxing here does not hit
                            // a null.
                            cellSwitch.setChecked(b);
                        }
                    }, 50);
                }
            }
            // When the stored flag is true and the row is still collapsed, 50 ms after binding it
            // checks the switch and runs its own click, which expands the sub items and saves true
            // again. After that _isExpanded is true, so later rebinds don't expand it twice. A
            // false flag leaves the row as it is.
            if (_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
                if (parItem.getExtraData() != null) {
                    //Temporisation pour l'affichage du Switch
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Boolean b = (Boolean) parItem.getExtraData();
                            if (b) {
                                cellSwitch.setChecked(b);
                                if (!parItem._isExpanded) {
                                    cellLayout.callOnClick();
                                }
                            }
                        }
                    }, 50);
                }
            }
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            cellImage = (ImageView)itemView.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView)itemView.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Only the header text is set; a section built with empty text shows as a blank divider
         * row.
         */
        public void bindItem(final SettingItem parItem) {
            String text = parItem.getText();
            headerText.setText(text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // viewType is the SettingItem type returned by getItemViewType, grouped into switch, plain
        // cell and header layouts.
        switch (viewType) {
            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_product_switch_item_cell, parent, false);
                return new SwitchViewHolder(v);
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(v);
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(v);
        }
        // Types not listed get null, so every item type placed in the dataset must be one of
        // these.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The case groups match onCreateViewHolder, so each cast gets the holder kind that was
        // created for that type.
        switch (holder.getItemViewType()) {
            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                ((SwitchViewHolder) holder).bindItem(_dataset.get(position), position);
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
                ((CellViewHolder) holder).bindItem(_dataset.get(position), position);
                break;
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                ((SectionViewHolder) holder).bindItem(_dataset.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, which ties holder reuse to
        // SettingItem type constants.
        return _dataset.get(position).getType();
    }
}
