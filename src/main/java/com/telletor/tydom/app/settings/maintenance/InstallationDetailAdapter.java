/*
 * Shows the detail list for one installation item in a RecyclerView, using the same three row
 * layouts, chosen by each item's getType value, as the installation list. getItemViewType feeds
 * onCreateViewHolder and onBindViewHolder, which read _dataset by position. The constructor does
 * not set _dataset, so setDataset has to be called before the RecyclerView asks for the item
 * count. Tapping a top-level plain row slides its arrow and then, by the item's id, calls one of
 * three action callbacks; tapping a check row flips its flag and box with no callback. Nothing
 * here expands or collapses rows.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Custom LayoutView used by RecyclerView for settings
 */
public class InstallationDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared with getId on tap; an item with id 1 goes to onLocaliserItemClick.
     */
    public static int ID_LOCALISER = 1;
    /**
     * An item with id 2 goes to onUpdateItemClick.
     */
    public static int ID_UPDATE = 2;
    /**
     * Not initialised, so it holds the int default 0 unless other code assigns it; it is public
     * and not final, and the tap check reads its value at the moment of the tap.
     */
    public static int ID_USAGE;
    private Context _context;
    /**
     * Receives the three action callbacks, called only from the cell row's slide end action.
     */
    private OnActionItemClickListener _onActionItemClickListener = null;
    /**
     * Null until setDataset; held by reference, so add also changes the caller's list.
     */
    private List<InstallationItem> _dataset;        // caches data structure
    /**
     * Root views of every CellViewHolder created, added in its constructor; managedSelector
     * highlights one of them on tablets.
     */
    private List<View> viewArrayList = new ArrayList<>();

    /**
     * Build custom LayoutView with dataset
     *
     * @param context
     * @param listener
     */
    public InstallationDetailAdapter(Context context, OnActionItemClickListener listener) {
        // No dataset is given here; getItemCount, getItemViewType and add all read _dataset, so
        // setDataset must come first.
        _context = context;
        _onActionItemClickListener = listener;
    }

    /**
     * Click managed in tablet mode
     *
     * @param view
     */
    private void managedSelector(View view) {
        // Only on tablets: the tapped row is selected and every other cell row is deselected,
        // leaving one highlighted; on phones selection is untouched.
        if (AppUtils.isOnTablet(_context)) {
            for (int i = 0; i < viewArrayList.size(); i++) {
                if (viewArrayList.get(i).equals(view)) {
                    viewArrayList.get(i).setSelected(true);
                } else {
                    viewArrayList.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Add item at the given position of the list
     *
     * @param position
     * @param item
     */
    public void add(int position, InstallationItem item) {
        // Needs setDataset to have been called and a position between 0 and the list size
        // inclusive; notifyItemInserted animates only the new row.
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // Sections get the header layout, the two *_ITEM_*_CHECK types get the checkbox layout,
        // and the other listed types, including TYPE_SUBITEM_WITH_NO_IMAGE_CHECK, get the shared
        // cell layout.
        switch (viewType) {
            // Section cell
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(v);
            }
            // Cell with text, +, > or 3 bars (L/R) or end of a list
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(v);
            }
            // Cell with text and checkbox
            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_check_item_cell, parent, false);
                return new CheckViewHolder(v);
            }
        }
        // Reached only for a type not listed above.
        return null;
    }

    /**
     * The holder's view type picks the cast, matching the class created for that type; the item is
     * read fresh from _dataset at position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        switch (holder.getItemViewType()) {
            // Section cell
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE: {
                InstallationItem curItem = _dataset.get(position);
                SectionViewHolder viewHolder = (SectionViewHolder) holder;
                viewHolder.bindItem(curItem);
                break;
            }

            // Cell with text and checkbox
            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK: {
                InstallationItem curItem = _dataset.get(position);
                CheckViewHolder viewHolder = (CheckViewHolder) holder;
                viewHolder.bindItem(curItem, position);
                break;
            }
            // Cell with text, +, > or 3 bars (L/R) or end of a list
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK: {
                InstallationItem curItem = _dataset.get(position);
                CellViewHolder viewHolder = (CellViewHolder) holder;
                viewHolder.bindItem(curItem, position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * Custom ViewHolder for the section cell.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        // Text
        private TextView headerText;
        // Image
        private ImageView cellImage;

        /**
         * Custom ViewHolder for a cell
         *
         * @param v
         */
        public SectionViewHolder(View v) {
            super(v);
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) v.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Bind item information with the cell
         *
         * @param parItem
         */
        public void bindItem(InstallationItem parItem) {
            String text = parItem.getText();
            headerText.setText(text);
        }
    }

    /**
     * Custom ViewHolder for a CellView.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {
        // Image
        private ImageView cellImage;
        // Text
        private TextView cellText;
        // Arrow
        private ImageView cellArrow;
        // Burger icon
        private ImageView cellBurger;
        // Extra text
        private TextView cellExtra;
        // CellView
        private View cellLayout;

        /**
         * Custom ViewHolder for a cell
         *
         * @param v
         */
        public CellViewHolder(View v) {
            super(v);
            cellLayout = v;
            // Registered once per holder, not per bind, so the list grows with the views
            // RecyclerView builds.
            viewArrayList.add(v);
            // Link the view
            cellImage = (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) cellLayout.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) cellLayout.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) cellLayout.findViewById(R.id.settings_cell_extra_text);
        }

        /**
         * Bind item information with the cell
         *
         * @param parItem
         */
        public void bindItem(final InstallationItem parItem, final int position) {
            String text = parItem.getText();
            // The extra data is cast to String, so it must be a String or null; null clears the
            // text so a reused row drops its previous item's extra text.
            String extra = (String) parItem.getExtraData();
            cellText.setText(text);
            cellText.setSelected(true);
            if (extra != null) {
                cellExtra.setText(extra);
                cellExtra.setSelected(true);
            } else {
                cellExtra.setText("");
            }

            if (parItem._drawables == null || parItem._drawables.isEmpty()) {
                // no picto to display
            } else {
                // Here _drawables must hold a decimal number, which Integer.valueOf parses; a
                // value that is not numeric throws NumberFormatException. For example "12345"
                // becomes 12345, which AppUtils.getAttrResource turns into the id given to
                // ContextCompat.getDrawable. No usage-based picto lookup is done here.
                int drawable = Integer.valueOf((parItem._drawables));
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, drawable)));
            }
            // The same per-type visibility rules as the installation list; sub-item types get a 34
            // dp left indent, and types not listed keep their views as they were.
            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_IMAGE:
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
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.VISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The rotation is set on each bind because holders are reused; nothing in this adapter
            // changes _isExpanded.
            if (parItem._isExpandable && parItem._isExpanded) {
                cellArrow.setRotation(90);
            } else {
                cellArrow.setRotation(0);
            }

            // The listener is replaced on each bind. Only TYPE_ITEM_WITH_NO_IMAGE and
            // TYPE_ITEM_WITH_IMAGE rows react; taps on any other cell row do nothing.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SettingItem.TYPE_ITEM_WITH_NO_IMAGE == parItem.getType() || SettingItem.TYPE_ITEM_WITH_IMAGE == parItem.getType()) {
                        // The arrow slides 120 pixels right over 300 ms with acceleration. The end
                        // action snaps it back after a 100 ms delay and then dispatches, so the
                        // callback fires only once the slide ends.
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

                                        switch (parItem.getType()) {
                                            case SettingItem.TYPE_ITEM_WITH_IMAGE:
                                            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                                                // view is the tapped row captured from onClick, so
                                                // the highlight goes to it.
                                                managedSelector(view);
                                                // The three checks are separate ifs, so each
                                                // constant that equals the id fires its own
                                                // callback. An id that matches none still moves the
                                                // highlight but calls nothing.
                                                if (parItem.getId() == ID_LOCALISER)
                                                    _onActionItemClickListener.onLocaliserItemClick(parItem);
                                                if (parItem.getId() == ID_UPDATE)
                                                    _onActionItemClickListener.onUpdateItemClick(parItem);
                                                if (parItem.getId() == ID_USAGE)
                                                    _onActionItemClickListener.onUsageItemClick(parItem);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).start();
                    }
                }
            });
        }
    }

    /**
     * Custom ViewHolder for a CheckView.
     */
    public class CheckViewHolder extends RecyclerView.ViewHolder {
        // Image
        private ImageView cellImage;
        // Text
        private TextView cellText;
        // CheckBox
        private CheckBox cellCheck;
        // CellView
        private View cellLayout;

        /**
         * Custom ViewHolder for a check cell
         *
         * @param v
         */
        public CheckViewHolder(View v) {
            super(v);
            // Check rows are not added to viewArrayList, so managedSelector never highlights them.
            // These holders stay recyclable, so bindItem resets listeners and the box state on
            // every bind.
            cellLayout = v;
            // Link the view
            cellImage = (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellCheck = (CheckBox) cellLayout.findViewById(R.id.settings_cell_check);
        }

        /**
         * Bind item information with the cell
         *
         * @param parItem
         */
        public void bindItem(final InstallationItem parItem, final int position) {
            String text = parItem.getText();
            cellText.setText(text);
            // Old listeners are cleared before the box state is written; the row listener is set
            // again below.
            cellCheck.setOnClickListener(null);
            cellLayout.setOnClickListener(null);
            // The box shows the item's flag as of this bind.
            cellCheck.setChecked(parItem.isChecked());

            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:
                    cellImage.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    break;
                default:
                    break;
            }
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new flag is the opposite of what the box shows, and the box is then set
                    // from the flag, so they agree after each tap. For example, an unchecked box
                    // sets the item to true and then checks the box. No listener is told.
                    parItem.setChecked(!cellCheck.isChecked());
                    cellCheck.setChecked(parItem.isChecked());
                }
            });
        }
    }

    /**
     * One callback per action id (ID_LOCALISER, ID_UPDATE, ID_USAGE), each called after the arrow
     * slide ends.
     */
    public interface OnActionItemClickListener {
        void onLocaliserItemClick(InstallationItem item);

        void onUpdateItemClick(InstallationItem item);

        void onUsageItemClick(InstallationItem item);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type picks the layout in onCreateViewHolder and the cast in
        // onBindViewHolder, so an item must keep its type while shown.
        return _dataset.get(position).getType();
    }

    public void refreshDataset() {
        // Rebinds every row; needed after setDataset or after items change in place.
        notifyDataSetChanged();
    }

    public void setDataset(ArrayList<InstallationItem> parDataset) {
        // Swaps the list reference without notifying; call it before the list is attached, or
        // follow it with refreshDataset, for the rows to match.
        _dataset = parDataset;
    }
}
