/*
 * Renders a settings-style list of SettingItem rows for entering a site, choosing the layout from
 * each item's integer type: 0 is a header, 2, 3, 9, 11, 12 and 13 are arrow cells, and 4, 14 and
 * 15 are switch cells. An expandable item splices its sub-items into _dataset right below itself
 * on one tap and removes them on the next, with _isExpanded recording which state it is in.
 * Because _dataset is the caller's list, those inserts and removals change it in place. Taps on
 * items that do not expand go to OnItemSiteAddClickListener, after the arrow animation for arrow
 * cells and at once for switch cells. Switch cells also save the expand state to a preference and
 * can replay a stored value 50 ms after binding.
 */
package com.telletor.tydom.app.site;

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

public class SiteAddSiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the last rotation animator started by any cell; each expand or collapse tap overwrites
     * it.
     */
    private ObjectAnimator objectanimator;

    /**
     * The callback method has the same name as the interface and receives the tapped item.
     */
    public interface OnItemSiteAddClickListener {
        void OnItemSiteAddClickListener(SettingItem item);
    }


    private final Context _context;

    private OnItemSiteAddClickListener _clickListener = null;

    /**
     * The caller's list object. Expanding and collapsing rows insert into and remove from it
     * directly.
     */
    private List<SettingItem> _dataset;

    public SiteAddSiteAdapter(final Context context, List<SettingItem> parDataset, final OnItemSiteAddClickListener listener) {
        super();


        _dataset = parDataset;
        _clickListener = listener;
        _context = context;

    }


    /**
     * Notifies only the inserted position; position must be between 0 and the current size.
     */
    public void add(int position, SettingItem item) {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which is the item's getType(). For example, an item
        // of type 2 gets settings_item_cell and a CellViewHolder.
        switch (viewType) {
            case 0:
                View section = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(section);

            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 13:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(view);

            case 4:
            case 14:
            case 15:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_product_switch_item_cell, parent, false);
                return new SwitchViewHolder(view4);


        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Switches on the holder's own type, so the cast always matches the holder that
        // onCreateViewHolder made for that type. Types 4, 14 and 15 bind the same way.
        switch (viewHolder.getItemViewType()) {
            case 0:
                ((SectionViewHolder) viewHolder).bindItem(_dataset.get(position));
                break;

            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 13:
                ((CellViewHolder) viewHolder).bindItem(_dataset.get(position), position);
                break;

            case 4:
                ((SwitchViewHolder) viewHolder).bindItem(_dataset.get(position), position);
                break;

            case 14:
            case 15:
                ((SwitchViewHolder) viewHolder).bindItem(_dataset.get(position), position);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * The item's type alone decides both the layout and the holder class for this position.
     */
    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getType();
    }

    public class CellViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;

        private ImageView cellImage;
        private TextView cellText;
        private TextView cellTextExtra;
        private ImageView cellArrow;

        public CellViewHolder(View view) {
            super(view);

            this.cellLayout = view;
            this.cellImage = view.findViewById(R.id.settings_cell_left_image);
            this.cellText = view.findViewById(R.id.settings_cell_text);
            this.cellTextExtra = view.findViewById(R.id.settings_cell_extra_text);
            this.cellArrow = view.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int parPosition) {
            String text = parItem.getText();

            cellText.setText(text);
            cellText.setSelected(true);

            // The extra text and icon are cleared first because holders are recycled; otherwise
            // the previous row's values would stay.
            cellTextExtra.setText("");
            cellTextExtra.setSelected(true);

            cellImage.setImageDrawable(null);

            // Icons are chosen by comparing the item's text with localized label strings, so a row
            // only gets an icon if its text equals one of these labels exactly. The name and
            // identifier rows also show their extra data, which must be a String or the cast
            // fails.
            if (_context.getString(R.string.SETTINGS_NAME).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));

                if(parItem.getExtraData() != null) {
                    cellTextExtra.setText((String) parItem.getExtraData());
                }
            }

            if (_context.getString(R.string.SETTINGS_SITE_IDENTIFIER).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.site_picto_mac_address)));

                if(parItem.getExtraData() != null) {
                    cellTextExtra.setText((String) parItem.getExtraData());
                }
            }

            if (_context.getString(R.string.SETTINGS_SITE_PASSWORD).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.site_picto_password)));

            }

            if (_context.getString(R.string.SETTINGS_SITE_LOCATION).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.site_picto_localisation)));
            }

            // GONE for type 3 removes the image and its space. INVISIBLE for type 9 keeps the
            // space but hides the image and arrow. Types 12 and 13 indent the row by 60 dp and
            // drop the image; 12 hides the arrow and 13 shows it.
            switch (parItem.getType()) {
                case 3:

                    cellImage.setVisibility(View.GONE);
                    break;

                case 9:

                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    break;

                case 12:
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context), 0, 0, 0);

                    cellImage.setVisibility(View.GONE);

                    cellArrow.setVisibility(View.INVISIBLE);

                    break;

                case 13:
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context), 0, 0, 0);

                    cellImage.setVisibility(View.GONE);

                    cellArrow.setVisibility(View.VISIBLE);

                    break;
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The position is read at tap time; sub-items go in right after it.
                    final int curPosition = getAdapterPosition();
                    // sizeI, the sub-item count, sets the length of both the inserted and the
                    // removed range.
                    if (parItem._isExpandable) {

                        ArrayList<SettingItem> subItemsList = parItem.getSubItemsList();
                        int sizeI = subItemsList.size();
                        if (!parItem._isExpanded) {

                            // ofFloat with one value animates from the current angle to an
                            // absolute 90 degrees, and to 0 on collapse, so repeated taps never
                            // add up.
                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90f);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // Walking backwards and always inserting at curPosition + 1 keeps the
                            // original order: for [a, b, c], c, then b, then a are inserted,
                            // giving parent, a, b, c.
                            ListIterator<SettingItem> iter = subItemsList.listIterator(subItemsList.size());

                            while (iter.hasPrevious()) {
                                SettingItem sitem = iter.previous();
                                _dataset.add(curPosition + 1, sitem);
                            }

                            // With the parent at position 4 and three sub-items, they land at 5, 6
                            // and 7, and the call is notifyItemRangeInserted(5, 3).
                            notifyItemRangeInserted(curPosition + 1, sizeI);
                        } else {

                            objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0f);
                            objectanimator.setDuration(300);
                            objectanimator.start();

                            // remove(Object) drops the first equal element. The range notification
                            // below assumes the sub-items sit right after the parent, from
                            // curPosition + 1 through curPosition + sizeI.
                            for (SettingItem item : subItemsList) {
                                _dataset.remove(item);
                            }

                            // With the parent at 4 and three sub-items, this reports positions 5
                            // to 7 as removed: notifyItemRangeRemoved(5, 3).
                            notifyItemRangeRemoved(curPosition + 1, sizeI);
                        }

                        // Flipped after the list change, so the next tap takes the other branch.
                        parItem._isExpanded = !parItem._isExpanded;

                    } else {
                        // Same slide as an arrow tap elsewhere: the listener runs only when the
                        // 300 ms animation has ended.
                        cellArrow.animate().translationX(120).setDuration(300)
                                .setInterpolator(new AccelerateInterpolator())
                                .withEndAction(new Runnable() {
                                    public void run() {
                                        cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();

                                        _clickListener.OnItemSiteAddClickListener(parItem);

                                    }


                                }).start();
                    }
                }
            });

        }
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {

        private View cellLayout;

        private ImageView cellImage;
        private TextView cellText;
        private SwitchCompat cellSwitch;
        private ImageView cellArrow;

        public SwitchViewHolder(View view) {
            super(view);

            this.cellLayout = view;
            this.cellImage = view.findViewById(R.id.settings_cell_left_image);
            this.cellText = view.findViewById(R.id.settings_cell_text);
            this.cellSwitch = view.findViewById(R.id.settings_cell_switch);
            this.cellArrow = view.findViewById(R.id.settings_cell_arrow);
        }

        /**
         * Binding sets the text, sets the switch from the item's state, applies per-type layout,
         * attaches the tap handler, and then, for two known labels, replays a stored value.
         */
        public void bindItem(final SettingItem parItem, final int parPosition) {
            String text = parItem.getText();

            cellText.setText(text);

            // An item that cannot expand always starts unchecked here, unless the delayed replay
            // below turns it on.
            cellSwitch.setChecked(parItem._isExpandable && parItem._isExpanded);

            switch (parItem.getType()) {

                case 12:
                    cellImage.setVisibility(View.INVISIBLE);

                    cellArrow.setVisibility(View.INVISIBLE);
                    break;

                case 13:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;

                case 15:
                    // Type 15 indents the row by 60 dp and drops the image.
                    cellLayout.setPadding((int)AppUtils.convertDpToPixel(60, _context), 0, 0, 0);

                    cellImage.setVisibility(View.GONE);

                    break;

                case 3:

                    cellImage.setVisibility(View.GONE);
                    break;

                case 9:

                    cellImage.setVisibility(View.INVISIBLE);
                    break;
            }

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same splice logic as the arrow cell, with the switch showing the expanded
                    // state in place of the arrow rotation.
                    final int curPosition = getAdapterPosition();
                    if (parItem._isExpandable) {

                        ArrayList<SettingItem> subItemsList = parItem.getSubItemsList();
                        int sizeI = subItemsList.size();
                        if (!parItem._isExpanded) {


                            cellSwitch.setChecked(true);

                            ListIterator<SettingItem> iter = subItemsList.listIterator(subItemsList.size());

                            while (iter.hasPrevious()) {
                                SettingItem sitem = iter.previous();
                                _dataset.add(curPosition + 1, sitem);

                            }

                            notifyItemRangeInserted(curPosition + 1, sizeI);
                        } else {

                            cellSwitch.setChecked(false);

                            for (SettingItem item : subItemsList) {
                                _dataset.remove(item);
                            }

                            notifyItemRangeRemoved(curPosition + 1, sizeI);
                        }

                        // Written after every expand or collapse of any expandable switch row, and
                        // every such row uses this one key.
                        PreferenceConnector.writeBoolean(_context, "PREF_SITE_ADVANCED_OPTIONS_CHECKED", cellSwitch.isChecked());

                        parItem._isExpanded = !parItem._isExpanded;

                    } else {

                        // The switch flips before the listener is called; the item itself is not
                        // changed here.
                        cellSwitch.setChecked(!cellSwitch.isChecked());

                        _clickListener.OnItemSiteAddClickListener(parItem);
                    }
                }
            });

            // The main-site row gets the naming icon. The stored extra data must be a Boolean.
            // Only a true value is applied, 50 ms later through a Handler on the binding thread;
            // false leaves the switch as binding set it.
            if (_context.getString(R.string.SETTINGS_SITE_MAIN_SITE).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));

                // Apply the stored switch state after a short delay
                if(parItem.getExtraData() != null) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Boolean b = (Boolean) parItem.getExtraData();
                            if (b) {
                                cellSwitch.setChecked(b);
                            }
                        }

                    }, 50);
                }
            }

            // If the stored value is true and the row is not yet expanded, a simulated tap runs
            // the expand branch above: it inserts the sub-options and writes the preference.
            // Checking _isExpanded first keeps a later rebind from collapsing the row again.
            if (_context.getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES).equals(parItem.getText())) {

                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));

                // Apply the stored state after a short delay and expand the sub options
                if(parItem.getExtraData() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Boolean b = (Boolean) parItem.getExtraData();
                            if (b) {
                                cellSwitch.setChecked(b);
                                if (!parItem._isExpanded) {
                                    // The click listener was attached earlier in this same bind,
                                    // so callOnClick reaches it.
                                    cellLayout.callOnClick();
                                }
                            }
                        }

                    }, 50);

                }
            }

        }
    }



    /**
     * Header row that only shows the item's text.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View view) {
            super(view);
            this.cellImage = view.findViewById(R.id.settings_cell_left_image);
            this.headerText = view.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(SettingItem parItem) {
            String text = parItem.getText();
            headerText.setText(text);
        }

    }
}
