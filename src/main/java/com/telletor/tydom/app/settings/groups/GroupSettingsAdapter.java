/*
 * Feeds a RecyclerView of group setting rows from a list of SettingItem, where each item's type is
 * also its view type and picks one of three holders: a section header, a plain cell with an arrow
 * or burger icon, or a switch cell. Binding a row picks its picto and visibilities from the item's
 * text and type, and wires a click that reports back through OnItemClickListener. The
 * advanced-options switch row can expand or collapse by splicing its sub-items into the shared
 * dataset right after it. The expert-mode and favorite flags held here are read during binding and
 * changed by clicks and by expansion.
 */
package com.telletor.tydom.app.settings.groups;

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
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GroupSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stores the caller's list itself, not a copy, so expandAdvancedOptions and add change that
     * list, and every position reported to the RecyclerView indexes into it.
     */
    private List<SettingItem> _dataset;
    private OnItemClickListener _clickListener = null;
    /**
     * Expert-mode flag; while true, binding the advanced-options switch row checks the switch and
     * schedules an expansion. expandAdvancedOptions flips it on every call.
     */
    private boolean _modeExpert;
    /**
     * Favorite state shown by the favorite switch row; flipped on each click of that row and then
     * passed to onGroupFavoriteClick.
     */
    private boolean _favorite;
    /**
     * Used for comparing item text with localized strings, loading drawables, resolving theme
     * attributes and converting dp.
     */
    private Context _context;
    private ObjectAnimator objectAnimator;


    public GroupSettingsAdapter(Context context, List<SettingItem> dataset, boolean mode, boolean favorite, OnItemClickListener listener) {
        _dataset = dataset;
        _clickListener = listener;
        _modeExpert = mode;
        _favorite = favorite;
        _context = context;
    }


    /**
     * Holder for TYPE_SECTION_WITH_NO_IMAGE rows; only the header text is bound.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {


        private TextView headerText;
        private ImageView cellImage;

        public SectionViewHolder(View view) {

            super(view);

            cellImage = (ImageView) view.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) view.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(SettingItem item) {

            String text = item.getText();
            headerText.setText(text);


        }
    }

    /**
     * Holder for every plain item and sub-item cell type, inflated from settings_item_cell with
     * optional arrow, burger and extra text views.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {

        private TextView cellText;
        private ImageView cellImage;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private TextView cellExtra;
        private View cellLayout;

        public CellViewHolder(View cellLayout) {
            super(cellLayout);
            this.cellLayout = cellLayout;
            cellImage = (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) cellLayout.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) cellLayout.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) cellLayout.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(final SettingItem parItem, final int position) {


            // Clears the picto first because holders are recycled, so a row that matches none of
            // the cases below does not keep an earlier row's image.
            cellImage.setImageDrawable(null);
            // Rows are recognised by comparing their displayed text with localized strings, so
            // only rows whose text equals these resources get these pictos.
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_NAME))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
            }

            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS))) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
            }

            String text = parItem.getText();
            // Extra data must be a String or null here, since any other type throws
            // ClassCastException on this cast. Null clears the secondary text so a recycled cell
            // shows no stale value.
            String extra = (String) parItem.getExtraData();
            cellText.setText(text);
            // A TextView must be selected for a marquee ellipsize to scroll; without it long text
            // stays still.
            cellText.setSelected(true);
            if (extra != null) {
                cellExtra.setText(extra);
                cellExtra.setSelected(true);
            } else {
                cellExtra.setText(null);
            }


            // When the item carries picto candidates, PictosUtils picks one for the item's last
            // usage; a result of -1 means no match and keeps the picto chosen above.
            if (parItem._drawables != null && !parItem._drawables.isEmpty()) {

                int shortPictoId;
                shortPictoId = PictosUtils.getListFrontPictoId(_context, parItem.getsLastUsage(), parItem._drawables);

                // If correspondance, use it
                if (shortPictoId != -1) {
                    cellImage.setImageDrawable(ContextCompat.getDrawable(
                            _context, AppUtils.getAttrResource(_context, shortPictoId)));
                }
            }

            // Image, arrow and burger visibility follow the item type; types not listed here fall
            // to default and keep whatever visibility the recycled views already had.
            switch (parItem.getType()) {

                case SettingItem.TYPE_ITEM_WITH_IMAGE:
                    cellArrow.setVisibility(View.VISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.VISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    // Sub-items are indented on the left by 60 dp converted to pixels.
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context), 0, 0, 0);
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // The arrow turns 90 degrees only for an expandable item that is currently expanded;
            // every other row resets it to 0 because holders are reused.
            if (parItem._isExpandable && parItem._isExpanded) {
                cellArrow.setRotation(90f);
            } else {
                cellArrow.setRotation(0f);
            }

            // A click slides the arrow 120 px right over 300 ms with acceleration, then snaps it
            // back with zero duration after a 100 ms start delay. onGroupItemClick runs only when
            // the slide ends, about 300 ms after the tap.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cellArrow.animate()
                            .translationX(120)
                            .setDuration(300)
                            .setInterpolator(new AccelerateInterpolator())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {

                                    cellArrow.animate()
                                            .translationX(0)
                                            .setDuration(0)
                                            .setStartDelay(100)
                                            .start();
                                    // Calls whatever listener the constructor received, so a null
                                    // listener throws here.
                                    _clickListener.onGroupItemClick(parItem);
                                }
                            })
                            .start();

                }
            });
        }
    }


    /**
     * Holder for the switch row types TYPE_ITEM_WITH_IMAGE_SWITCH and
     * TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH, inflated from settings_product_switch_item_cell.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder {

        private TextView cellText;
        private ImageView cellImage;
        private SwitchCompat cellSwitch;
        private ImageView cellArrow;
        private View cellLayout;

        public SwitchViewHolder(View cellLayout) {
            super(cellLayout);
            this.cellLayout = cellLayout;
            cellImage = (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellSwitch = (SwitchCompat) cellLayout.findViewById(R.id.settings_cell_switch);
            cellArrow = (ImageView) cellLayout.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int position) {

            String text = parItem.getText();
            cellText.setText(text);

            // Special case for the advanced options cell : check if the options are hidden or not and update the switch accordingly
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_SITE_ADVANCED_OPTIONS))) {

                if (parItem._isExpandable) {

                    int subItems = parItem.getSubItemsList().size();

                    // The switch shows the expanded state. In expert mode it is turned on and the
                    // options are expanded after a short delay
                    cellSwitch.setChecked(_modeExpert || parItem._isExpanded);
                    if (_modeExpert) {
                        // Posting to a Handler with a 50 ms delay runs the expansion after the
                        // current bind pass, so the dataset is not changed while the RecyclerView
                        // is binding.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again when the runnable runs because state may have
                                // changed in the meantime. Since expandAdvancedOptions also flips
                                // _modeExpert to false, later rebinds of this row schedule no
                                // further expansion.
                                if (_modeExpert && !parItem._isExpanded) {
                                    expandAdvancedOptions(parItem, position);
                                }
                            }
                        }, 50);
                    }
                }

            }else if (parItem.getText().equals(_context.getString(R.string.COMMAND_FAVOURITE_TITLE))){

                // The favorite row mirrors the adapter-wide flag rather than anything stored on
                // the item.
                cellSwitch.setChecked(_favorite);
            }

            if (parItem.getText().equals(_context.getString(R.string.COMMAND_FAVOURITE_TITLE))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_favoris)));
            }

            if (parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
            }

            // Visibilities depend on the item type; types not listed here keep the recycled views'
            // visibility.
            switch (parItem.getType()) {

                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(60, _context), 0, 0, 0);
                    cellImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // The switch is toggled before anything else, so isChecked() passed to the listeners
            // below is the new state. The favorite row instead flips and reports the adapter flag.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cellSwitch.setChecked(!cellSwitch.isChecked());
                    if (parItem.getText().equals(_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES))) {
                        // Expands or collapses the sub-items below this row, using the position
                        // captured when the row was bound.
                        expandAdvancedOptions(parItem, position);
                        _clickListener.onAdvancedOptionsClick(cellSwitch.isChecked());

                    } else if (parItem.getText().equals(_context.getString(R.string.COMMAND_FAVOURITE_TITLE))) {
                        _favorite = !_favorite;
                        _clickListener.onGroupFavoriteClick(_favorite);

                    }else if (parItem.getText().equals(_context.getString(R.string.SETTING_GROUP_WIDGET_BEHAVIOR_FRENCH_WINDOWS))) {
                        _clickListener.onFrenchWindowsClick(cellSwitch.isChecked());

                    }
                }
            });

            // Runs after the other text checks, so for the French-windows row a Boolean in extra
            // data sets the switch; null leaves the switch as the recycled view had it.
            if (parItem.getText().equals(_context.getString(R.string.SETTING_GROUP_WIDGET_BEHAVIOR_FRENCH_WINDOWS))){

                if (parItem.getExtraData() != null) {
                    Boolean state = (Boolean) parItem.getExtraData();
                    cellSwitch.setChecked(state);
                }
            }
        }



    }

    /**
     * Toggles an expandable item between collapsed and expanded by inserting or removing its
     * sub-items right after position in the dataset and notifying the matching range. For
     * non-expandable items the dataset is left as is, but _modeExpert is still flipped.
     */
    private void expandAdvancedOptions(SettingItem parItem, int position) {

        if (parItem._isExpandable) {

            ArrayList<SettingItem> subItems = parItem.getSubItemsList();
            int subItemsCount = subItems.size();

            if (!parItem._isExpanded) {

                // Walks the sub-items backwards and inserts each at position + 1, so each insert
                // pushes the earlier ones down. With sub-items A, B, C and position 4, the inserts
                // go C, B, A at index 5, leaving A at 5, B at 6 and C at 7.
                ListIterator<SettingItem> iterator = subItems.listIterator(subItems.size());
                while (iterator.hasPrevious()) {
                    SettingItem i = iterator.previous();
                    _dataset.add(position + 1, i);
                }
                notifyItemRangeInserted(position + 1, subItemsCount);

            } else {

                // Each removal drops the first dataset element equal to the sub-item. The notified
                // range assumes the sub-items sat together right after position.
                for (SettingItem item : subItems) {
                    _dataset.remove(item);
                }
                notifyItemRangeRemoved(position + 1, subItemsCount);
            }

            parItem._isExpanded = !parItem._isExpanded;
        }

        _modeExpert = !_modeExpert;
    }

    /**
     * Inflates one of three layouts for the view type from getItemViewType; the type groups here
     * must match those in onBindViewHolder so its casts succeed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_header_cell, parent, false);

                return new SectionViewHolder(itemView);

            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_item_cell, parent, false);

                return new CellViewHolder(itemView);

            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_product_switch_item_cell, parent, false);
                return new SwitchViewHolder(itemView);


            default:
                return null;

        }
    }

    /**
     * Dispatches on the holder's view type and binds the item at position; cell and switch holders
     * also get the position so that expand and collapse know where to splice.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:

                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.bindItem(_dataset.get(position));
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                CellViewHolder cellHolder = (CellViewHolder) holder;
                cellHolder.bindItem(_dataset.get(position), position);
                break;


            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH:
                SwitchViewHolder switchHolder = (SwitchViewHolder) holder;
                switchHolder.bindItem(_dataset.get(position), position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * The item's type doubles as the RecyclerView view type, which is what routes each row to its
     * holder.
     */
    @Override
    public int getItemViewType(int position) {

        return _dataset.get(position).getType();
    }

    /**
     * Inserts at index and notifies a single insertion so only that row animates in; index must be
     * between 0 and the dataset size or List.add throws.
     */
    public void add(int index, SettingItem item) {
        _dataset.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Host callbacks: cell rows report onGroupItemClick after their arrow animation, and switch
     * rows report favorite, advanced-options and French-windows changes with their new state.
     */
    public interface OnItemClickListener {
        void onItemClick(SettingItem item);

        void onGroupFavoriteClick(boolean fav);

        void onAdvancedOptionsClick(boolean isClicked);

        void onGroupItemClick(SettingItem item);

        void onFrenchWindowsClick(boolean isClicked);
    }
}
