/*
 * Binds heating items to tiles in a tablet grid and turns taps on those tiles into calls on an
 * IHvacControlInterface listener. getView builds one of two tiles. When the first item has id -1,
 * it gets a group panel with heating, cooling, stop and absence buttons, whose state comes from a
 * HeatingProductsViewModel and from the flags of the item's controllables. Every other item gets a
 * tile with a HeatingControlView, setpoint or level text, ambient temperature and a status icon.
 * Fields shared across calls tie this together: getItemId and control changes decide whether the
 * panel re-syncs, the allow flags decide which panel sections show, and new tiles are collected so
 * a deferred pass can size them from the grid's height.
 */
package com.telletor.tydom.app.heating;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.widgets.CheckableImageButton;
import com.telletor.tydom.app.widgets.HeatingControlView;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Heating grid adapter
 *
 */
public class HeatingTabletGridAdapter extends BaseAdapter {
    /**
     * Backing list, replaced as a whole by setItems or setItemsList. getCount and getItem treat
     * null as empty, but getView indexes it directly, so it must hold the position being drawn.
     */
    private List<HeatingItem> _heatingList;
    private LayoutInflater mInflater;
    /**
     * Overwritten from the current item's min and max every time getView binds a standard tile.
     * The setpoint branch then uses them to place the stop position one step below the item's
     * minimum.
     */
    private float _minValue = 10;
    private float _maxValue = 30;
    /**
     * One step below the minimum marks the stop position. With a minimum of 10, a value of 9.5 or
     * less is drawn as stop rather than as a temperature. Only this declaration assigns it.
     */
    private float _scaleValue = (float) 0.5;
    Context context;
    private IHvacControlInterface listener;
    private Site _site;
    private IPresentationViewModel _presentationVm;
    // ACF data
    private HeatingProductsViewModel _heatingProductsViewModel;
    /**
     * Gates the group panel refresh in getView. getItemId sets it to true only when asked for
     * position 0 and to false for any other valid position. A value change on a standard tile also
     * sets it to false, so the panel keeps its local state until position 0 is requested again.
     */
    private boolean _canRefreshACF;
    /**
     * Item id that marks the group panel entry, but only when that entry sits at position 0.
     */
    private final static int ACF_ID = -1;
    private Logger log = LoggerFactory.getLogger(HeatingTabletGridAdapter.class);
    /**
     * The heating, cooling and stop flags are only ever ORed to true by checkAuthorizations. Once
     * any endpoint grants a bit, that panel section stays visible for the life of the adapter.
     */
    private boolean _allowHeatingControl;
    private boolean _allowCoolingControl;
    private boolean _allowStopControl;
    /**
     * Unlike the three flags above, checkAbsence recomputes this from scratch on every panel
     * refresh.
     */
    private boolean _allowAbsenceControl;
    /**
     * Every tile inflated so far, both layouts, kept so the first deferred resize pass can size
     * them all at once.
     */
    private List<View> convertViewToResizing;
    /**
     * True until the first deferred resize has run. After that, each new tile resizes only itself.
     */
    private boolean refresh;

    public List<HeatingItem> getItems() {
        return _heatingList;
    }

    public void setItems(List<HeatingItem> items) {
        this._heatingList = items;
    }

    public HeatingTabletGridAdapter(Context context, List<HeatingItem> items, IPresentationViewModel presentationVm, Site site,
                                    IHvacControlInterface listener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this._heatingList = items;
        this.listener = listener;
        this._site = site;
        this._presentationVm = presentationVm;
        this._heatingProductsViewModel = new HeatingProductsViewModel(context, null);
        this._canRefreshACF = true;
        this.convertViewToResizing = new ArrayList<>();
        this.refresh = true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid draws nothing instead of failing.
        return _heatingList != null ? _heatingList.size() : 0;
    }

    @Override
    public HeatingItem getItem(int position) {
        // Out-of-range positions and a null list return null instead of throwing.
        if (_heatingList != null && position >= 0 && position < this.getCount()) {
            return _heatingList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (_heatingList != null && position >= 0 && position < this.getCount()) {
            // This read also has a side effect: the group panel may refresh only after the grid
            // has asked for the id at position 0. An invalid position leaves the flag unchanged.
            _canRefreshACF = (0 == position) ? true : false;
            return _heatingList.get(position).getId();
        } else {
            return 0;
        }
    }

    public void setItemsList(List<HeatingItem> heatingList) {
        _heatingList = heatingList;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The same holder and item are captured by the listeners created below. Listeners that are
        // re-set on each bind point at the item now shown.
        final com.telletor.tydom.app.heating.HeatingItem heatingItem = _heatingList.get(position);
        final com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder;
        // The ACF tile uses its own layout and is used only at position 0 with id ACF_ID. Every
        // other item gets the standard tile layout. A recycled view of the other layout is not
        // reused.
        if ((position == 0) && (heatingItem.getId() == ACF_ID)) {
            // A recycled view is reused only if its holder came from this same layout. A standard
            // tile has a null acfTileLayout, so it is inflated again here.
            if (convertView == null || ((ViewHolder) convertView.getTag()).acfTileLayout == null) {
                convertView = mInflater.inflate(R.layout.heating_item_tablet_group_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.deviceNameTv = (TextView) convertView.findViewById(R.id.heating_name_tv);
                viewHolder.acfTileLayout = convertView.findViewById(R.id.heating_tablet_acf_layout);
                // ACF group parts
                viewHolder._acfHeatingControlLayout = (LinearLayout) convertView.findViewById(R.id.heating_layout);
                viewHolder._acfCoolingControlLayout = (LinearLayout) convertView.findViewById(R.id.cooling_layout);
                viewHolder._acfStopControlLayout = (LinearLayout) convertView.findViewById(R.id.stop_layout);
                viewHolder._acfAbsenceControlLayout = (LinearLayout) convertView.findViewById(R.id.absence_layout);
                // Heating layout
                viewHolder.chauffageGroupTv = (TextView) convertView.findViewById(R.id.chauffage_text_view);
                viewHolder._heatingImageButton = (CheckableImageButton) convertView
                        .findViewById(R.id.chauffage_image_button);
                // Cooling layout
                viewHolder.climGroupTv = (TextView) convertView.findViewById(R.id.clim_text_view);
                viewHolder._coolingImageButton = (CheckableImageButton) convertView
                        .findViewById(R.id.clim_image_button);
                // Stop layout
                viewHolder.stopGroupTv = (TextView) convertView.findViewById(R.id.stop_text_view);
                viewHolder._stopImageButton = (CheckableImageButton) convertView.findViewById(R.id.stop_image_button);
                // Absence layout
                viewHolder.absenceGroupTv = (TextView) convertView.findViewById(R.id.absence_text_view);
                viewHolder._absenceImageButton = (CheckableImageButton) convertView
                        .findViewById(R.id.absence_image_button);
                // add click listener to ACF buttons
                final HeatingTabletGridAdapter.ViewHolder holder = viewHolder;
                // Each mode button selects itself exclusively, stores the mode in the view model,
                // and then tells every endpoint. The numbers 2, 4 and 1 passed here match the
                // authorization bits tested in checkAuthorizations.
                viewHolder._heatingImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set correct button state
                        setACFbuttonChecked(holder, holder._heatingImageButton);

                        // Update the ACF adapted model (heating mode)
                        _heatingProductsViewModel.setACFmode(2);

                        // calculate the center of the ACF tile
                        final int[] center = new int[2];
                        center[0] = 0;
                        center[1] = 0;
                        // getLocationInWindow fills the array with the tile's top-left corner in
                        // window pixels. Adding half the width and height moves it to the centre.
                        holder.acfTileLayout.getLocationInWindow(center);
                        center[0] += holder.acfTileLayout.getWidth() / 2;
                        center[1] += holder.acfTileLayout.getHeight() / 2;

                        //send mode change to all endpoints
                        listener.sendAuthorizationRequestToAllEndpoints(2, (center[0] << 16 & 0xFFFF0000) + center[1]);
                    }
                });
                viewHolder._coolingImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set correct button state
                        setACFbuttonChecked(holder, holder._coolingImageButton);

                        // Update the ACF adapted model (cooling mode)
                        _heatingProductsViewModel.setACFmode(4);

                        // calculate the center of the ACF tile
                        final int[] center = new int[2];
                        center[0] = 0;
                        center[1] = 0;
                        holder.acfTileLayout.getLocationInWindow(center);
                        center[0] += holder.acfTileLayout.getWidth() / 2;
                        center[1] += holder.acfTileLayout.getHeight() / 2;

                        //send mode change to all endpoints
                        listener.sendAuthorizationRequestToAllEndpoints(4, (center[0] << 16 & 0xFFFF0000) + center[1]);
                    }
                });
                viewHolder._stopImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set correct button state
                        setACFbuttonChecked(holder, holder._stopImageButton);

                        // Update the ACF adapted model (stop mode)
                        _heatingProductsViewModel.setACFmode(1);

                        // calculate the center of the ACF tile
                        final int[] center = new int[2];
                        center[0] = 0;
                        center[1] = 0;
                        holder.acfTileLayout.getLocationInWindow(center);
                        center[0] += holder.acfTileLayout.getWidth() / 2;
                        center[1] += holder.acfTileLayout.getHeight() / 2;

                        //send mode change to all endpoints
                        listener.sendAuthorizationRequestToAllEndpoints(1, (center[0] << 16 & 0xFFFF0000) + center[1]);
                        // Choosing stop also clears absence on every endpoint. The heating and
                        // cooling buttons do not do this.
                        listener.sendAbsenceRequestToAllEndpoints(false);
                    }
                });
                // Absence is independent of the three mode buttons. While it is set, those buttons
                // are disabled and cleared.
                viewHolder._absenceImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // invert absence button state
                        final boolean prevState = holder._absenceImageButton.isChecked();
                        enableACFbuttonsState(holder, !prevState);

                        // set corresponding button state
                        setAbsenceButtonChecked(holder, prevState);

                        // Update the ACF adapted model
                        _heatingProductsViewModel.setHvacMode(v.isSelected());

                        // send absence mode to all endpoints
                        listener.sendAbsenceRequestToAllEndpoints(prevState);
                    }
                });

                convertView.setTag(viewHolder);
                // Group panel views join the resize list too. resizeView only changes views whose
                // layout params are AbsListView params.
                convertViewToResizing.add(convertView);
            } else {
                viewHolder = (com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder) convertView.getTag();
            }
        } else {
            // Same reuse rule as the panel branch: a recycled group panel has no
            // heatingControlView, so a standard tile is inflated instead.
            if (convertView == null || ((ViewHolder) convertView.getTag()).heatingControlView == null) {
                convertView = mInflater.inflate(R.layout.heating_item_tablet_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.commandTileLayout = convertView.findViewById(R.id.heating_item_tablet_tile_view);
                viewHolder.deviceNameTv = (TextView) convertView.findViewById(R.id.heating_name_tv);
                viewHolder.favoris = (ToggleButton) convertView.findViewById(R.id.heating_control_favorite);
                viewHolder.favoris.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The favourite is stored against the item's uid under the class name of
                        // its kind, group or endpoint. The listener is then told the new checked
                        // state.
                        String heatingItemType = AppEndpoint.class.getName();
                        if (heatingItem.isGroup())
                            heatingItemType = AppGroup.class.getName();

                        _presentationVm.initialize(_site, heatingItem.getUid(), heatingItemType);
                        if (viewHolder.favoris.isChecked()) {
                            _presentationVm.setFavorite(true);
                        } else {
                            _presentationVm.setFavorite(false);
                        }
                        listener.favorisIsChecked(viewHolder.favoris.isChecked());
                    }
                });
                viewHolder.setStopTemperatureTv = (TextView) convertView
                        .findViewById(R.id.heating_control_top_dynamic_stop_text);
                viewHolder.heatingDefaultIv = (ImageView) convertView.findViewById(R.id.heating_control_default);
                viewHolder.heatingDetailLeftPartTv = (TextView) convertView
                        .findViewById(R.id.heating_control_top_dynamic_left_part_text);
                viewHolder.heatingDetailRightPartTv = (TextView) convertView
                        .findViewById(R.id.heating_control_top_dynamic_right_part_text);
                viewHolder.ambianteTemperatureLeftPartTv = (TextView) convertView
                        .findViewById(R.id.heating_bottom_temperature_dynamic_left_part_text);
                viewHolder.ambianteTemperatureRightPartTv = (TextView) convertView
                        .findViewById(R.id.heating_bottom_temperature_dynamic_right_part_text);
                viewHolder.ambianteTemperatureStaticTv = (TextView) convertView
                        .findViewById(R.id.heating_bottom_temperature_static_text);
                viewHolder.heatingControlView = (HeatingControlView) convertView
                        .findViewById(R.id.heating_control_view);
                convertView.setTag(viewHolder);
                convertViewToResizing.add(convertView);
                final View newTile = convertView;
                // resizeView reads parent.getHeight(), which is zero until the grid has been laid
                // out, so the resize is deferred by 200 ms. The first deferred run resizes every
                // view collected so far, then clears refresh; later runs resize their own view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            for (View child : convertViewToResizing) {
                                resizeView(child, parent);
                            }
                            refresh = false;
                        } else {
                            resizeView(newTile, parent);
                        }
                    }
                }, 200);
            } else {
                viewHolder = (com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder) convertView.getTag();
            }
        }

        // Standard tile binding. The control's range, listener, filter mode, name and status are
        // set on every bind. The control's value and text are recomputed only when the item asks
        // for a refresh.
        if (heatingItem.getId() != ACF_ID) {
            log.debug(" heatingItem : " + heatingItem.getHeaderText() + " " + heatingItem.getValue());
            log.debug(" heatingItem : " + heatingItem.getHeaderText() + " " + heatingItem.needRefresh());
            setAmbianteTemperature(viewHolder, heatingItem);
            viewHolder.heatingControlView.setBackgroundResource(heatingItem.getImage());
            // For setpoint items, the range starts one scale step below the minimum. That extra
            // bottom position is the stop position. With a minimum of 10 and a step of 0.5, the
            // control runs from 9.5 to the maximum.
            if (HeatingItem.HeatingItemType.setpoint.toString().equals(heatingItem.getType().name())) {
                viewHolder.heatingControlView
                        .setMinMaxValue(heatingItem.getMinValue() - heatingItem.getScaleValue(),
                                heatingItem.getMaxValue());
            } else {
                viewHolder.heatingControlView.setMinMaxValue(heatingItem.getMinValue(), heatingItem.getMaxValue());
            }

            // Replaced on every bind, so a reused tile reports changes for the item it now shows
            // and not for the one it showed before.
            viewHolder.heatingControlView
                    .setControlInterfaceListener(new HeatingControlView.IControlViewInterface() {
                        @Override
                        public void onValueChanged(double value) {
                            // A user change blocks the next group panel refresh and clears
                            // needRefresh. Later binds then skip the recompute block and do not
                            // overwrite the value the user has just set.
                            _canRefreshACF = false;
                            heatingItem.setNeedRefresh(false);
                            listener.onValueChange(heatingItem.getId(), heatingItem.isGroup());
                            heatingItem.setValue(value);
                            changeValue(value, viewHolder, heatingItem);
                            log.debug(" heatingItem : " + heatingItem.getHeaderText() + " "
                                    + heatingItem.needRefresh() + "onValueChanged");
                        }

                        @Override
                        public void sendSetpointValueRequest(double value) {
                            // Updates local state and text first, then sends the request, so the
                            // tile already shows the new value when the listener is called.
                            onValueChanged(value);
                            listener.sendSetpointValueRequest(heatingItem.getId(), heatingItem.isGroup(), value);
                            log.debug(" heatingItem : " + heatingItem.getHeaderText() + " "
                                    + heatingItem.needRefresh() + "sendSetpointValueRequest");
                        }
                    });

            _minValue = (float) heatingItem.getMinValue();
            _maxValue = (float) heatingItem.getMaxValue();

            // value starts at -1, meaning "no value". Every path below ends with setValue on the
            // control, and changeValue leaves the text alone when the value is -1.
            if (heatingItem.needRefresh()) {
                double currentVal = heatingItem.getValue();
                double value = -1;
                if (heatingItem.getType().toString().equals(AppHvacEndpointUtils.HvacType.setpoint.name())) {
                    if (heatingItem.getIControllable() instanceof AppGroup) {
                        if (!heatingItem.getValueIsValid() || heatingItem.getValueIsUnknown()) {
                            value = -1;
                        } else {
                            // A group whose members disagree reports -1 together with the NOT_USED
                            // state. It then shows the "different states" text and keeps the
                            // control at -1.
                            if (-1 == currentVal
                                    && heatingItem.getThermicLevelState().toString()
                                    .equals(AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.name())) {
                                updateTextForGroupDifferentState(viewHolder);
                            } else {
                                // A valid group value of -1 in any other state is drawn at the
                                // stop position. With a minimum of 10 and the fixed step of 0.5,
                                // that is 9.5.
                                value = (currentVal == -1) ? _minValue - _scaleValue : currentVal;
                                updateSetpointTemperatureText(value, viewHolder, heatingItem);
                            }
                        }

                        viewHolder.heatingControlView.setValue(value, false);
                    } else {
                        if (heatingItem.getValueIsValid() && !heatingItem.getValueIsUnknown()) {
                            // Only the STOP thermic state puts the control on the stop position.
                            // Every other state shows the stored setpoint. If the value is
                            // invalid or unknown, it stays -1.
                            value = (heatingItem.getThermicLevelState() != AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED &&
                                    heatingItem.getThermicLevelState() == AppHvacEndpointUtils.HvacThermicLevelState.STOP) ?
                                    _minValue - _scaleValue : currentVal;
                        }
                        viewHolder.heatingControlView.setValue(value, false);
                    }
                } else {
                    // Level items are drawn by enum ordinal instead of by temperature. Groups
                    // follow the same invalid, unknown and NOT_USED rules as the setpoint branch.
                    if (heatingItem.getIControllable() instanceof AppGroup) {
                        if (!heatingItem.getValueIsValid() || heatingItem.getValueIsUnknown()) {
                            value = -1;
                        } else {
                            if (heatingItem.getThermicLevelState().toString()
                                    .equals(AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.name())) {
                                updateTextForGroupDifferentState(viewHolder);
                            } else {
                                // For level items, the enum ordinal is both the control value and
                                // the index into _hvacLevelStringsId. Reordering
                                // HvacThermicLevelState changes which label is shown.
                                value = heatingItem.getThermicLevelState().ordinal();
                                updateLevelModeText(value, viewHolder, heatingItem);
                            }
                        }

                        viewHolder.heatingControlView.setValue(value, false);
                    } else {
                        if (!heatingItem.getValueIsValid() || heatingItem.getValueIsUnknown()) {
                            value = -1;
                        } else {
                            value = heatingItem.getThermicLevelState().ordinal();
                        }
                        viewHolder.heatingControlView.setValue(value, false);
                    }
                }
                changeValue(value, viewHolder, heatingItem);
                viewHolder.heatingControlView.setStep((float) heatingItem.getScaleValue());
                int authorization = heatingItem.getAuthorization();
                // An authorization value of 1 makes the control inactive. Any other value leaves
                // it usable.
                viewHolder.heatingControlView.setActive(authorization != 1);
                viewHolder.heatingControlView.invalidate();
            } // if needRefresh
            viewHolder.heatingControlView.setFilterMode(heatingItem.getFilterMode() == HeatingListControlView.FilterMode.COOLING);

            viewHolder.deviceNameTv.setText(heatingItem.getHeaderText());

            viewHolder.favoris.setChecked(heatingItem.getIsFavor());

            // The favourite state is still bound, but the toggle is always hidden on this tile.
            viewHolder.favoris.setVisibility(View.GONE);

            // Clear "default" drawable before anything else
            viewHolder.heatingDefaultIv.setVisibility(View.INVISIBLE);

            if (heatingItem.getAbsence()) {
                viewHolder.heatingDefaultIv.setVisibility(View.VISIBLE);
                viewHolder.heatingDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_abs));
            }

            if (heatingItem.getAntiFrost()) {
                viewHolder.heatingDefaultIv.setVisibility(View.VISIBLE);
                viewHolder.heatingDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_gel));
            }

            if (heatingItem.getIssueOpen()) {
                viewHolder.heatingDefaultIv.setVisibility(View.VISIBLE);
                viewHolder.heatingDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_issue));
            }

            if (heatingItem.getDefaults() != null && heatingItem.getDefaults().size() != 0) {
                viewHolder.heatingDefaultIv.setVisibility(View.VISIBLE);
                viewHolder.heatingDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            }
            // The three text checks also run in order, and a later match replaces the text.
            // Waiting overrides unknown, and disconnected overrides both.
            if (heatingItem.getValueIsUnknown()) {
                viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
                viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
                viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);

                if (heatingItem.getIControllable() instanceof AppGroup) {
                    viewHolder.setStopTemperatureTv
                            .setText(context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
                } else {
                    viewHolder.setStopTemperatureTv
                            .setText(context.getString(R.string.CONTROL_LIGHT_GROUP_UNKNOWN).toLowerCase());
                }
            }
            if (!heatingItem.getValueIsValid()) {
                viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
                viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
                viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
                viewHolder.setStopTemperatureTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT)
                        .toLowerCase());
            }
            if (heatingItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
                viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
                viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
                viewHolder.setStopTemperatureTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
                viewHolder.heatingDefaultIv.setVisibility(View.VISIBLE);

                viewHolder.heatingDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            }
            // Also re-set on every bind. The listener receives the item's current errors, defaults
            // and flags when the icon is tapped.
            viewHolder.heatingDefaultIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.defaultClicked(heatingItem.getErrors(), heatingItem.getDefaults(),
                            heatingItem.getAbsence(), heatingItem.getAntiFrost(), heatingItem.getIssueOpen());
                }
            });
        } else {
            // ACF group tile
            viewHolder.deviceNameTv.setText(heatingItem.getHeaderText());
            // The panel re-syncs from its controllables only while _canRefreshACF holds. The
            // update must come before checkAuthorizations and checkAbsence, and showACFcontrols
            // must come last, because it reads the flags those two set.
            if (true == _canRefreshACF) {
                UpdateACFControlPanel(viewHolder, heatingItem.getIControllableList());
                // fill ACF controls depending of authorizations
                checkAuthorizations(heatingItem.getIControllableList());
                // do the same for the Absence control
                checkAbsence(heatingItem.getIControllableList());
                // then show/hide ACF controls
                showACFcontrols(viewHolder);
            }
        }

        return convertView;
    }

    /**
     * Hides the two-part temperature text and shows the group's mixed-state message in its place.
     */
    public void updateTextForGroupDifferentState(com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder) {
        viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
        viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
        viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
        viewHolder.setStopTemperatureTv.setText(context.getString(R.string.LIGHT_CONTROL_GROUP_UNKNOWN));
    }

    /**
     * An error count above AppUtils.MAX_ERRORS_COUNT replaces any value text with the disconnected
     * message. Otherwise the text follows the item type.
     */
    private void changeValue(double value, com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder,
                             com.telletor.tydom.app.heating.HeatingItem heatingItem) {
        if (heatingItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
            viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
            viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
            viewHolder.setStopTemperatureTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        } else {
            updateTemperatureText(value, viewHolder, heatingItem);
        }
    }

    private void updateTemperatureText(double value, com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder,
                                       com.telletor.tydom.app.heating.HeatingItem heatingItem) {
        // The -1 "no value" marker leaves the current text as it is. Setpoint items get a
        // temperature, and all other types get a level label.
        if (-1 != value) {
            if (heatingItem.getType().toString().equals(AppHvacEndpointUtils.HvacType.setpoint.name())) {
                updateSetpointTemperatureText(value, viewHolder, heatingItem);
            } else {
                updateLevelModeText(value, viewHolder, heatingItem);
            }
        }
    }

    /**
     * Sizes a tile as a square. The side is the grid's height less 50 dp, divided by the row
     * count. The grid is then padded so the columns are centred. It only acts on views whose
     * params are AbsListView params, and it reads parent sizes, which are zero before layout.
     */
    private void resizeView(View convertView, ViewGroup parent) {
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        if (params != null && params instanceof AbsListView.LayoutParams) {
            AbsListView.LayoutParams absParams = (AbsListView.LayoutParams) params;
            int vpH = parent.getHeight();
            int verticalPadding = (int) AppUtils.convertDpToPixel(50, context);
            // For example: a grid 850 px tall at a density where 50 dp is 100 px leaves 750 px.
            // With 3 rows, each tile is 250 px square.
            int iconSize = vpH- verticalPadding;
            int row = context.getResources().getInteger(R.integer.row_count_view_pager);
            absParams.width = (iconSize / row);
            absParams.height = (iconSize / row);
            convertView.setLayoutParams(absParams);
            int col = context.getResources().getInteger(R.integer.col_count_view_pager);
            int innerMargin = (int) AppUtils.convertDpToPixel(10, context);
            // Continuing the example: a width of 1280 px, 4 columns and a 20 px margin give (1280
            // - 1000 - 60) / 2 = 110 px of padding on each side.
            int horizontalPadding = (parent.getWidth() - (col * (iconSize / row))-((col - 1) * innerMargin)) / 2;
            parent.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    /**
     * One holder type serves both layouts. A standard tile fills the control and text fields. The
     * group panel fills deviceNameTv, acfTileLayout and the ACF fields. getView tells them apart
     * by which of heatingControlView and acfTileLayout is non-null.
     */
    public class ViewHolder {
        public HeatingControlView heatingControlView;
        public TextView deviceNameTv;
        public ImageView heatingDefaultIv;
        public ToggleButton favoris;
        public TextView heatingDetailLeftPartTv;
        public TextView heatingDetailRightPartTv;
        public TextView setStopTemperatureTv;
        // ambiante temperature
        public TextView ambianteTemperatureLeftPartTv;
        public TextView ambianteTemperatureRightPartTv;
        public TextView ambianteTemperatureStaticTv;
        public View commandTileLayout;
        public View acfTileLayout;
        // ACF control panel fields
        public LinearLayout _acfHeatingControlLayout = null;
        public LinearLayout _acfCoolingControlLayout = null;
        public LinearLayout _acfStopControlLayout = null;
        public LinearLayout _acfAbsenceControlLayout = null;
        public CheckableImageButton _heatingImageButton = null;
        public CheckableImageButton _coolingImageButton = null;
        public CheckableImageButton _stopImageButton = null;
        public CheckableImageButton _absenceImageButton = null;
        public TextView chauffageGroupTv = null;
        public TextView climGroupTv = null;
        public TextView stopGroupTv = null;
        public TextView absenceGroupTv = null;
    }

    /**
     * Splits the value into a whole part and one rounded decimal digit. For 21.47:
     * Math.round(2147.0) is 2147, 2147 / 10 is 214, and 214 % 10 is 4, so the parts are 21 and 4.
     * For 21.5 they are 21 and 5.
     */
    public void updateSetpointTemperatureText(double value,
                                              com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder,
                                              com.telletor.tydom.app.heating.HeatingItem heatingItem) {
        int entierValue = (int) value;
        viewHolder.heatingDetailLeftPartTv.setText(String.valueOf(entierValue));
        viewHolder.heatingDetailRightPartTv.setText(String.format(
                context.getString(R.string.HVAC_CONTROL_TEMPARATURE), (int) (Math.round(value * 100) / 10 % 10)));

        // At or below the stop position, the numbers are hidden and the stop label at index 0 is
        // shown. This uses the fixed 0.5 step, not the item's own scale value.
        if (value <= heatingItem.getMinValue() - _scaleValue) {
            viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
            viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
            viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
            updateLevelModeText(0, viewHolder, heatingItem); // HVAC_LEVEL_STOP
        } else {
            viewHolder.heatingDetailLeftPartTv.setVisibility(View.VISIBLE);
            viewHolder.heatingDetailRightPartTv.setVisibility(View.VISIBLE);
            viewHolder.setStopTemperatureTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a level label in place of the numbers. Ordinals from NOT_USED upward have no label: an
     * endpoint then shows empty text, and any other controllable shows the group mixed-state
     * message.
     */
    public void updateLevelModeText(double value,
                                    com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder,
                                    com.telletor.tydom.app.heating.HeatingItem heatingItem) {
        viewHolder.heatingDetailLeftPartTv.setVisibility(View.INVISIBLE);
        viewHolder.heatingDetailRightPartTv.setVisibility(View.INVISIBLE);
        viewHolder.setStopTemperatureTv.setVisibility(View.VISIBLE);
        if (heatingItem.getIControllable() instanceof AppEndpoint) {
            if ((int) value >= AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.ordinal()) {
                viewHolder.setStopTemperatureTv.setText("");
            } else {
                viewHolder.setStopTemperatureTv.setText(getHvacLevelTextByValue((int) value));
            }
        } else {
            if ((int) value >= AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.ordinal()) {
                viewHolder.setStopTemperatureTv.setText(context
                        .getString(R.string.LIGHT_CONTROL_GROUP_UNKNOWN));
            } else {
                viewHolder.setStopTemperatureTv.setText(getHvacLevelTextByValue((int) value));
            }
        }
    }

    /**
     * Indexed by HvacThermicLevelState ordinal, so the order must follow the enum. It has seven
     * entries, and both the fifth and the seventh use the AUTO string.
     */
    private int[] _hvacLevelStringsId = {R.string.HVAC_LEVEL_STOP, R.string.HVAC_LEVEL_ANTI_FROST,
            R.string.HVAC_LEVEL_ECO, R.string.HVAC_LEVEL_COMFORT, R.string.HVAC_LEVEL_AUTO,
            R.string.HVAC_LEVEL_MODERATO, R.string.HVAC_LEVEL_AUTO};

    /**
     * The ordinal is used directly as an array index. The callers keep it below NOT_USED.ordinal.
     */
    private String getHvacLevelTextByValue(int ordinal) {
        int stringId = _hvacLevelStringsId[ordinal];
        return context.getResources().getString(stringId);
    }

    /**
     * Groups never show an ambient temperature. An endpoint with no reading, or an item with no
     * reading, hides the three views. Double.MIN_VALUE, the smallest positive double, is used as
     * that marker. A sensor defect default found afterwards overrides all of this.
     */
    public void setAmbianteTemperature(
            com.telletor.tydom.app.heating.HeatingTabletGridAdapter.ViewHolder viewHolder,
            com.telletor.tydom.app.heating.HeatingItem heatingItem) {
        if (heatingItem.getIControllable() instanceof AppGroup) {
            viewHolder.ambianteTemperatureStaticTv.setVisibility(View.INVISIBLE);
            viewHolder.ambianteTemperatureLeftPartTv.setVisibility(View.INVISIBLE);
            viewHolder.ambianteTemperatureRightPartTv.setVisibility(View.INVISIBLE);
        } else {
            if (heatingItem.getIControllable() instanceof AppEndpoint
                    && ((AppEndpoint) heatingItem.getIControllable()).getTemperature() == Double.MIN_VALUE) {
                viewHolder.ambianteTemperatureStaticTv.setVisibility(View.INVISIBLE);
                viewHolder.ambianteTemperatureLeftPartTv.setVisibility(View.INVISIBLE);
                viewHolder.ambianteTemperatureRightPartTv.setVisibility(View.INVISIBLE);
            } else {
                double ambianteTemperature = heatingItem.getAmbianteTemperature();
                if (Double.MIN_VALUE == ambianteTemperature) {

                    viewHolder.ambianteTemperatureLeftPartTv.setVisibility(View.GONE);
                    viewHolder.ambianteTemperatureRightPartTv.setVisibility(View.GONE);
                    viewHolder.ambianteTemperatureStaticTv.setVisibility(View.GONE);
                } else {
                    viewHolder.ambianteTemperatureLeftPartTv.setVisibility(View.VISIBLE);
                    viewHolder.ambianteTemperatureRightPartTv.setVisibility(View.VISIBLE);
                    viewHolder.ambianteTemperatureStaticTv.setVisibility(View.VISIBLE);
                    int entierAmbianteTemperatureValue = (int) ambianteTemperature;
                    viewHolder.ambianteTemperatureLeftPartTv.setText(String.valueOf(entierAmbianteTemperatureValue));
                    // The decimal digit is taken by truncation, not rounding. For 19.5: (int)
                    // 195.0 - 19 * 10 gives 5, so the parts show 19 and 5.
                    viewHolder.ambianteTemperatureRightPartTv.setText(String.format(
                            context.getString(R.string.HVAC_CONTROL_TEMPARATURE),
                            (int) (ambianteTemperature * 10) - entierAmbianteTemperatureValue * 10));
                }
            }
        }

        if (heatingItem.getDefaults() != null) {
            List<String> dList = heatingItem.getDefaults();

            for (String defaultId : dList) {
                // Any of the three blocking sensor defaults replaces the reading with the sensor
                // defect text. The loop may match more than once and write the same text again.
                if (defaultId.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK._default)
                        || defaultId
                        .equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK._default)
                        || defaultId
                        .equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK._default)) {
                    viewHolder.ambianteTemperatureStaticTv.setVisibility(View.VISIBLE);
                    viewHolder.ambianteTemperatureLeftPartTv.setVisibility(View.VISIBLE);
                    viewHolder.ambianteTemperatureLeftPartTv.setText(R.string.HVAC_DEFAULT_SENSOR_DEFECT);
                    viewHolder.ambianteTemperatureRightPartTv.setText("");
                }
            }
        }
    }

    /**
     * Callbacks through which this adapter sends every user action out. It never changes devices
     * directly.
     */
    public interface IHvacControlInterface {
        // Default management
        void defaultClicked(long numericalErrorCode, List<String> drawablesFor_defaults, boolean absence, boolean antiFrost, boolean issueOpen);

        // Favoris management
        void favorisIsChecked(boolean isChecked);

        /**
         * Sent after the tile has updated its own value and text, with the item's id and whether
         * it is a group.
         */
        void sendSetpointValueRequest(long endpointId, boolean isGroup, double value);

        /**
         * Called on each value change, before the item stores the new value.
         */
        void onValueChange(long endpointId, boolean isGroup);

        /**
         * hvacType is the mode number 1, 2 or 4. data1 is the group panel's centre, packed with x
         * in the high 16 bits.
         */
        void sendAuthorizationRequestToAllEndpoints(int hvacType, int data1);

        /**
         * Sent by the absence button with the state it read, and with false when stop is chosen.
         */
        void sendAbsenceRequestToAllEndpoints(boolean absence);
    }

    // ACF adaptation

    private void checkAuthorizations(List<IControllable> controllables) {
        // Bit 2 allows heating, bit 4 cooling and bit 1 stop, the same numbers the mode buttons
        // send. Only endpoints are counted. A null list changes nothing.
        if (controllables != null) {
            for (IControllable controllable : controllables) {
                if (controllable instanceof AppEndpoint) {
                    AppEndpoint endpoint = (AppEndpoint) controllable;
                    int authorizationFlags = endpoint.getAuthorizationFlags();
                    // set local flags
                    _allowHeatingControl |= ((authorizationFlags & 2) == 2);
                    _allowCoolingControl |= ((authorizationFlags & 4) == 4);
                    _allowStopControl |= ((authorizationFlags & 1) == 1);
                }
            }
        }
    }

    /**
     * Cleared first, then set if any controllable, group or endpoint, has bit 4 of its mode flags.
     * A null or empty list leaves absence hidden.
     */
    private void checkAbsence(List<IControllable> controllables) {
        _allowAbsenceControl = false;

        if (controllables != null) {
            for (IControllable controllable : controllables) {
                int hvacModeFlags = controllable.getHvacModeFlags();
                // set local flags
                _allowAbsenceControl |= ((hvacModeFlags & 4) == 4);
            }
        }
    }

    /**
     * Disabling also unchecks the three mode buttons. In both cases the captions go back to the
     * default colour, so callers that enable must check a button again afterwards.
     */
    private void enableACFbuttonsState(ViewHolder viewHolder, boolean enabled) {
        // set correct buttons state
        if (false == enabled)
            resetACFbuttonsState(viewHolder);
        viewHolder._heatingImageButton.setEnabled(enabled);
        viewHolder._coolingImageButton.setEnabled(enabled);
        viewHolder._stopImageButton.setEnabled(enabled);
        // change text caption corresponding buttons state
        viewHolder.chauffageGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                R.attr.heating_default_text)));
        viewHolder.climGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                R.attr.heating_default_text)));
        viewHolder.stopGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                R.attr.heating_default_text)));
    }

    /**
     * Unchecks all three mode buttons and gives their captions the default colour.
     */
    private void resetACFbuttonsState(ViewHolder viewHolder) {
        // set correct buttons state
        viewHolder._heatingImageButton.setChecked(false);
        viewHolder._coolingImageButton.setChecked(false);
        viewHolder._stopImageButton.setChecked(false);
        // change text caption corresponding buttons state
        viewHolder.chauffageGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.heating_default_text)));
        viewHolder.climGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.heating_default_text)));
        viewHolder.stopGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.heating_default_text)));
    }

    /**
     * Keeps exactly one mode button checked. All three are reset first, then the chosen one is
     * checked, and only the checked button's caption gets its mode colour.
     */
    private void setACFbuttonChecked(ViewHolder viewHolder, CheckableImageButton imageButton) {
        // reset all ACF buttons state
        resetACFbuttonsState(viewHolder);
        // set required button state
        imageButton.setChecked(true);
        // set corresponding button text color
        if (viewHolder._heatingImageButton.isChecked())
            viewHolder.chauffageGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                    R.attr.heating_chauffage_text)));
        if (viewHolder._coolingImageButton.isChecked())
            viewHolder.climGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                    R.attr.heating_clim_text)));
        if (viewHolder._stopImageButton.isChecked())
            viewHolder.stopGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                    R.attr.heating_stop_text)));
    }

    /**
     * The absence caption takes the absence colour while pressed and the default colour otherwise.
     */
    private void setAbsenceButtonChecked(ViewHolder viewHolder, boolean pressed) {
        viewHolder._absenceImageButton.setChecked(pressed);
        // set corresponding absence mode button and text state
        if (pressed) {
            viewHolder.absenceGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                    R.attr.heating_absence_text)));
        } else {
            viewHolder.absenceGroupTv.setTextColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context,
                    R.attr.heating_default_text)));
        }
    }

    /**
     * Hidden sections use INVISIBLE, so they keep their space and the panel's layout does not
     * shift.
     */
    private void showACFcontrols(ViewHolder viewHolder) {
        // update ACF groups panel visibility
        viewHolder._acfHeatingControlLayout.setVisibility(_allowHeatingControl ? LinearLayout.VISIBLE
                : LinearLayout.INVISIBLE);
        viewHolder._acfCoolingControlLayout.setVisibility(_allowCoolingControl ? LinearLayout.VISIBLE
                : LinearLayout.INVISIBLE);
        viewHolder._acfStopControlLayout.setVisibility(_allowStopControl ? LinearLayout.VISIBLE
                : LinearLayout.INVISIBLE);
        viewHolder._acfAbsenceControlLayout.setVisibility(_allowAbsenceControl ? LinearLayout.VISIBLE
                : LinearLayout.INVISIBLE);
    }

    /**
     * Absence is applied first, because disabling the mode buttons clears them. Only when absence
     * is off is one mode button checked from the view model: 2 is heating, 4 is cooling, and any
     * other value, including unknown ones, falls back to stop.
     */
    private void UpdateACFControlPanel(ViewHolder viewHolder, List<IControllable> controllables) {
        // update Absence mode
        boolean modeAbsence = _heatingProductsViewModel.getHvacMode(controllables);
        setAbsenceButtonChecked(viewHolder, modeAbsence);
        enableACFbuttonsState(viewHolder, !modeAbsence);
        // update ACF state
        if (!modeAbsence) {
            int actualACFmode = _heatingProductsViewModel.getACFmode(controllables);
            switch (actualACFmode) {
                case 2:
                    setACFbuttonChecked(viewHolder, viewHolder._heatingImageButton);
                    break;
                case 4:
                    setACFbuttonChecked(viewHolder, viewHolder._coolingImageButton);
                    break;
                default:
                    setACFbuttonChecked(viewHolder, viewHolder._stopImageButton);
                    break;
            }
        }
    }
    // ACF adaptation


}
