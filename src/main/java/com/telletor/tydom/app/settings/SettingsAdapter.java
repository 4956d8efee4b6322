/*
 * Drives a RecyclerView settings list. Each SettingItem's type code picks one of four row holders:
 * section header, plain cell, checkbox cell or switch cell. The holder fills in the text and icon,
 * shows or hides the arrow and burger, and wires the click handlers. Clicks report back through
 * OnItemClickListener. Checkbox rows write the new checked state into the item before calling out,
 * and switch rows flip the adapter-wide expert flag. Expandable cells insert or remove their sub
 * items directly in the list the adapter was given, so the caller's list changes too. On tablets,
 * cell views gathered while binding let a click mark its row selected and clear the others.
 */
package com.telletor.tydom.app.settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SettingsAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * The caller's own list, held by reference. add() and the expand and collapse handler insert
     * and remove entries in it, and every position the adapter reports indexes into it.
     */
    private List<SettingItem> _dataset;
    private Context _context;
    /**
     * The most recent arrow rotation animator, replaced on each expand or collapse click.
     */
    private ObjectAnimator objectanimator;
    private OnItemClickListener _clickListener = null;
    /**
     * Every switch row shows this flag whatever item it holds, and a tap on any switch row flips
     * it. The caller learns of the change only through onModeExpertClick.
     */
    private boolean _modeExpert;

    /**
     * Cell root views, appended on each CellViewHolder bind, so managedSelector can reach rows
     * that were bound earlier. A recycled view that is bound again is appended again, and entries
     * that are equal are all set alike.
     */
    private List<View> viewArrayList = new ArrayList<>();

    /**
     * Picks which usage callback a non-expandable cell fires. It stays null when the four-argument
     * constructor is used.
     */
    private UsageType _usageType;

    /**
     * Keeps the list and listener as given. _usageType is left null here, so this form suits only
     * lists whose items carry no Usage and no AppEndpointUsage.
     */
    public SettingsAdapter(Context context, List<SettingItem> myDataset, boolean modeExpert, OnItemClickListener listener) {
        _dataset = myDataset;
        this._clickListener = listener;
        _modeExpert = modeExpert;
        _context = context;
        viewArrayList.clear();
    }

    /**
     * Does nothing on phones. On tablets it marks the given view selected and every other
     * collected cell view unselected, so only the clicked row shows the selected look. Views are
     * matched with equals.
     */
    private void managedSelector(View view) {
        /*
        Change selected for tablet
         */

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
     * Same as the four-argument form plus the usage type. The click handler switches on _usageType
     * for items carrying a Usage or AppEndpointUsage, so those lists need this form.
     */
    public SettingsAdapter(Context context, List<SettingItem> myDataset, boolean modeExpert, UsageType usageType, OnItemClickListener listener) {
        this(context, myDataset, modeExpert, listener);
        this._usageType = usageType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Maps each type code to one of four layouts and holder classes. The grouping here must
        // match onBindViewHolder, which casts the holder by the same codes. A type listed in
        // neither case returns null.
        switch (viewType) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(v);
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_IMPULSIONEL:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW_LONG_CLICK:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(v);
            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
            case SettingItem.TYPE_ITEM_SCENARIO_MOMENT:
            case SettingItem.TYPE_ITEM_GROUP_MOMENT:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_check_item_cell, parent, false);
                return new CheckViewHolder(v);
            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_product_switch_item_cell, parent, false);
                return new SwitchViewHolder(v);
        }
        return null;
    }

    /**
     * Inserts into the shared list and notifies one insertion. As with List.add, position must be
     * from 0 to the current size.
     */
    public void add(int position, SettingItem item) {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view type came from the item through getItemViewType, so each cast matches the
        // holder onCreateViewHolder built for that code. Section rows are bound without a
        // position.
        switch (holder.getItemViewType()) {
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_IMPULSIONEL:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW_LONG_CLICK:
                CellViewHolder cvh = (CellViewHolder) holder;
                cvh.bindItem(_dataset.get(position), position);
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
                SwitchViewHolder swvh = (SwitchViewHolder) holder;
                swvh.bindItem(_dataset.get(position), position);
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
            case SettingItem.TYPE_ITEM_SCENARIO_MOMENT:
            case SettingItem.TYPE_ITEM_GROUP_MOMENT:
                CheckViewHolder check_cvh = (CheckViewHolder) holder;
                check_cvh.bindItem(_dataset.get(position), position);
                break;
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                SectionViewHolder svh = (SectionViewHolder) holder;
                svh.bindItem(_dataset.get(position));
                break;

        }
    }

    // this method returns the size of the list
    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    // method to return item view type for the list item
    @Override
    public int getItemViewType(int position) {
        // The item's own type code drives both holder creation and binding, so changing an item's
        // type changes which layout it gets on its next bind.
        return _dataset.get(position).getType();
    }

    /**
     * Row callbacks. Checkbox rows, expandable cells and plain cells call onItemClick, switch rows
     * call onModeExpertClick, and long-click cells call onItemLongClick. Non-expandable cells
     * carrying a usage call one of the last two methods, chosen by UsageType.
     */
    public interface OnItemClickListener {

        void onItemClick(SettingItem item);

        void onModeExpertClick();

        void onItemLongClick(SettingItem item);

        void onProductUsageSelected(Usage usage);

        void onGroupUsageSelected(AppUsage appUsage, EndpointType endpointType);
    }

    /**
     * Decides whether an item's Usage or its AppEndpointUsage is reported. An item whose usage
     * field does not match the adapter's type reports nothing on click.
     */
    public enum UsageType {
        products,
        groups
    }

    public class SectionViewHolder extends ViewHolder {
        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View view) {
            super(view);
            cellImage = (ImageView) view.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) view.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Only the header text is set; the image view is left as inflated.
         */
        public void bindItem(SettingItem parItem) {
            String strText = parItem.getText();
            headerText.setText(strText);
        }


    }


    /**
     * Checkbox row. A tap on the box and a tap on the rest of the row both change the item's
     * checked state and then call onItemClick.
     */
    public class CheckViewHolder extends ViewHolder {
        private TextView cellText;
        private ImageView cellImage;
        private CheckBox cellCheck;
        private View cellLayout;

        public CheckViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellCheck = (CheckBox) v.findViewById(R.id.settings_cell_check);
        }

        /**
         * Scenario rows take their icon from the scenario pictogram lookup on the item's
         * drawables. Other rows use the list pictogram for the last usage, falling back to the
         * item's usage when the last usage is null.
         */
        public void bindItem(final SettingItem parItem, final int parPosition) {

            String strText = parItem.getText();
            cellText.setText(strText);
            // Cleared first, so a recycled cell keeps no icon when none is found below.
            cellImage.setImageDrawable(null);

            // scenario cell
            if (parItem.getType() == SettingItem.TYPE_ITEM_SCENARIO_MOMENT) {
                if (parItem._drawables != null && !parItem._drawables.isEmpty()) {
                    int idPicto = PictosUtils.getScenarioWhitePictoId(_context, parItem._drawables);

                    cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, idPicto)));
                }
            } else {
                if (parItem._drawables != null && !parItem._drawables.isEmpty()) {
                    String usage = parItem.getsLastUsage() != null ? parItem.getsLastUsage() : parItem.getsUsage();
                    int idPicto = PictosUtils.getListFrontPictoId(_context, usage, parItem._drawables);
                    // -1 means no pictogram was found, so the row stays without an image.
                    if (idPicto != -1) {
                        cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, idPicto)));
                    }
                }
            }


            // remove previous check listener
            cellCheck.setOnClickListener(null);
            // remove previous click listener
            cellLayout.setOnClickListener(null);

            // The checked state always comes from the item, not from what the recycled box showed
            // before.
            cellCheck.setChecked(parItem.isChecked());
            // By the time this runs, the CheckBox has already toggled itself, so the item receives
            // the new state. The listener may change the item, and the box is then set back from
            // it so the two agree. For example, an unchecked box becomes checked when tapped, the
            // item is set true, and the box stays checked unless the listener reverts the item.
            cellCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    parItem.setChecked(cellCheck.isChecked());
                    _clickListener.onItemClick(parItem);
                    cellCheck.setChecked(parItem.isChecked());
                }
            });


            // A tap on the row outside the box does not toggle the box. So the item is set to the
            // opposite of the box's current state, then the same callback and resync follow.
            cellLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    parItem.setChecked(!cellCheck.isChecked());
                    _clickListener.onItemClick(parItem);
                    cellCheck.setChecked(parItem.isChecked());
                }
            });
        }
    }

    /**
     * Switch row, used for the three switch types. Its click always toggles expert mode, whatever
     * the item.
     */
    public class SwitchViewHolder extends ViewHolder {
        private TextView cellText;
        private ImageView cellImage;
        private SwitchCompat cellSwitch;
        private ImageView cellArrow;
        private View cellLayout;

        public SwitchViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellSwitch = (SwitchCompat) v.findViewById(R.id.settings_cell_switch);
            cellArrow = (ImageView) v.findViewById(R.id.settings_cell_arrow);

        }

        /**
         * The icon is set only when the item text equals the localized expert-mode string.
         * Otherwise the image keeps whatever it last showed.
         */
        public void bindItem(SettingItem parItem, int parPosition) {

            String strText = parItem.getText();
            cellText.setText(strText);
            cellSwitch.setChecked(_modeExpert);

            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_EXPERT_MODE))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_expert)));
            }

            // Hides the image for the no-image types. A type not listed here leaves the arrow and
            // image visibility as they were.
            switch (parItem.getType()) {
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.GONE);

                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);

                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
                    cellImage.setVisibility(View.GONE);
            }

            // The tap flips the switch by hand, flips the shared flag with it, then tells the
            // listener. Other switch rows show the new flag only when they are next bound.
            cellLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    cellSwitch.setChecked(!cellSwitch.isChecked());
                    _modeExpert = !_modeExpert;
                    _clickListener.onModeExpertClick();
                }
            });


        }
    }


    /**
     * Serves every plain cell type with one layout holding an arrow, a burger and optional extra
     * text. bindItem shows or hides these parts per type.
     */
    public class CellViewHolder extends ViewHolder {
        private TextView cellText;
        private ImageView cellImage;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private TextView cellExtra;
        private View cellLayout;

        public CellViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) v.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) v.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) v.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(final SettingItem parItem, final int parPosition) {
            String strText = parItem.getText();
            cellText.setText(strText);
            cellText.setSelected(true);
            // getExtraData must return a String or null, or this cast throws ClassCastException.
            // The extra text view may be absent from the layout, hence the null checks. Setting
            // null text stops a recycled row from showing the previous item's extra text.
            String extraData = (String) parItem.getExtraData();
            if (extraData != null && cellExtra != null) {
                cellExtra.setText(extraData);
                cellExtra.setSelected(true);
            } else if (cellExtra != null) {
                cellExtra.setText(null);
            }

            // Appended on every bind so that a later click can update the selection across all
            // rows seen so far.
            viewArrayList.add(cellLayout);

            // The image is cleared first. The icon then comes from the checks below.
            cellImage.setImageDrawable(null);

            // Icons are picked by comparing the item text with localized strings, so an item gets
            // an icon only if its text matches a resource string in the current locale exactly.
            // The checks are independent ifs, so when several match, the last one sets the icon.
            // On tablets the equipment row is also marked selected as soon as it is bound, before
            // any click.
            if (_context.getString(R.string.SETTING_MY_EQUIPMENT).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_equipements)));
                if (AppUtils.isOnTablet(_context)) {
                    cellLayout.setSelected(true);
                }
            }
            if (_context.getString(R.string.SETTINGS_MY_SITES).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_domiciles)));
            }
            if (_context.getString(R.string.SETTINGS_SCENARIOS).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_scenarios)));
            }
            if (_context.getString(R.string.COMMON_PHOTOS).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_photos)));
            }
            if (_context.getString(R.string.SETTINGS_ROOMS).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_pieces)));
            }
            if (_context.getString(R.string.SETTINGS_GROUPS).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_groupe)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_SHUTTER).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_shutter)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_LIGHT).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_light)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_HVAC).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_heating)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_ELECTRIC).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_electric)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_BOILER).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_hydraulique)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_GARAGE_DOOR).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_garage)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_GATE).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_gate)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_ALARM).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_alarm)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_CONSO).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_conso)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_CAMERA).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_camera)));
            }
            // The other-usage icon needs both the text match and an item usage whose usage()
            // equals the name of AppUsage.others.
            if (_context.getString(R.string.CG_DD_USAGE_OTHERS).equals(parItem.getText()) && parItem.getUsage() != null && AppUsage.others.name().equals(parItem.getUsage().usage())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_other)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_BELEM_DOOR).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_porte)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_DETECT_DOOR).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_porte)));
            }
            if (_context.getString(R.string.CG_DD_USAGE_DETECT_WINDOW).equals(parItem.getText())) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_metier_fenetre)));
            }

            // A pictogram found from the item's drawables and _sLastUsage replaces any icon chosen
            // from the text above. A result of -1 keeps the earlier choice. Unlike the checkbox
            // row, there is no fallback to the item's usage when _sLastUsage is null.
            if (parItem._drawables != null && !parItem._drawables.isEmpty()) {
                String usage = parItem._sLastUsage;
                int idPicto = PictosUtils.getListFrontPictoId(_context, usage, parItem._drawables);

                if (idPicto != -1) {
                    cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, idPicto)));
                }
            }




            // specific case of a cell
            switch (parItem.getType()) {
                // Sets the arrow, burger and image visibility per type. INVISIBLE keeps the view's
                // space so text stays aligned across rows, while GONE frees it. Types outside this
                // switch keep their previous visibility.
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
                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    // Sub items are indented 34 dp on the left. The float from convertDpToPixel is
                    // cast to int, which truncates.
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);

                    break;
                case SettingItem.TYPE_ITEM_IMPULSIONEL:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW_LONG_CLICK:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
            }
            //case of expanded and expandable view
            if (parItem._isExpandable && parItem._isExpanded) {
                // Expanded rows start with the arrow turned 90 degrees, the same end angle as the
                // expand animation, so the turned arrow survives rebinding.
                cellArrow.setRotation(90);
            } else {
                cellArrow.setRotation(0);
            }

            // long click on type 22, no click on types 18 and 20, click otherwise
            if (parItem.getType() == SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW_LONG_CLICK) {

                // Returning false leaves the long press unconsumed. The callback is guarded here,
                // unlike the other handlers.
                cellLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (_clickListener != null) {
                            _clickListener.onItemLongClick(parItem);
                        }
                        return false;
                    }
                });

            } else if (parItem.getType() != SettingItem.TYPE_ITEM_IMPULSIONEL && parItem.getType() != SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW) {

                // Expandable rows toggle their sub items in place. Other rows slide the arrow
                // first and report only after the slide ends.
                cellLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (parItem._isExpandable) {
                            ArrayList<SettingItem> tempList = parItem.getSubItemsList();
                            // Read at click time, because inserts or removals since the last bind
                            // may have moved this row.
                            final int position = getAdapterPosition();
                            //get size before removing or adding items
                            int size = tempList.size();
                            // The branch follows the state from before this click, because
                            // _isExpanded flips only after the list has changed.
                            if (!parItem._isExpanded) {
                                // Turns the arrow from its current angle to 90 degrees over 300
                                // ms.
                                objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90);
                                objectanimator.setDuration(300);

                                // Walking the sub items backwards and inserting each at
                                // position + 1 leaves them in their original order below the
                                // parent. For example, with sub items A, B, C, inserting C, then
                                // B, then A gives parent, A, B, C.
                                ListIterator<SettingItem> li = tempList.listIterator(tempList.size());
                                while (li.hasPrevious()) {
                                    SettingItem item = li.previous();
                                    // position is the parent's current adapter index, read when
                                    // the row is clicked.
                                    _dataset.add(position + 1, item);
                                }
                                // For example, with the parent at 3 and three sub items, the sub
                                // items land at 4, 5 and 6, and the notice gives start 4, count 3.
                                notifyItemRangeInserted(position + 1, size);
                                objectanimator.start();
                            } else {
                                // Turns the arrow back to 0 degrees over 300 ms.
                                objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0);
                                objectanimator.setDuration(300);

                                // Each removal takes the first equal entry in the list. The range
                                // notice counts on the sub items sitting right after the parent.
                                // With the parent at 3 and three sub items, entries 4, 5 and 6 go,
                                // and the notice gives start 4, count 3.
                                for (SettingItem item : tempList) {
                                    _dataset.remove(item);
                                }
                                notifyItemRangeRemoved(position + 1, size);
                                objectanimator.start();
                            }
                            //alternate the value
                            parItem._isExpanded = !parItem._isExpanded;

                            // Managed selectors
                            managedSelector(view);
                            // The listener is called after both the list and the flag have
                            // changed, so it sees the new expanded state.
                            _clickListener.onItemClick(parItem);
                        } else {
                            // arrow slide animation
                            cellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                                // Runs when the 120 px, 300 ms accelerating slide ends. The arrow
                                // then jumps back to 0 after a 100 ms delay, and the item is
                                // reported only at this point.
                                @Override
                                public void run() {
                                    cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                    // _usageType must be set whenever an item carries a Usage or
                                    // AppEndpointUsage, because switching on a null enum throws
                                    // NullPointerException. A Usage in a groups adapter, or an
                                    // AppEndpointUsage in a products adapter, calls nothing.
                                    if (parItem.getUsage() != null) {
                                        switch (_usageType) {
                                            case products:
                                                _clickListener.onProductUsageSelected(parItem.getUsage());
                                                break;
                                        }
                                    } else if (parItem.getAppEndpointUsage() != null) {
                                        switch (_usageType) {
                                            case groups:
                                                _clickListener.onGroupUsageSelected(parItem.getAppEndpointUsage(), parItem.getEndpointType());
                                                break;
                                        }
                                    } else {
                                        // Managed selectors
                                        managedSelector(view);
                                        // Only items with neither usage reach the generic
                                        // callback, after the tablet selection update.
                                        _clickListener.onItemClick(parItem);
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    }

}
