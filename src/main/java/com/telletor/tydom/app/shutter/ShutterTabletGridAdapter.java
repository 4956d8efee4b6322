/*
 * Builds and binds the square tiles of a tablet grid that controls shutters and shutter groups,
 * one tile per ShutterItem in the list. getView inflates a tile once, stores its widgets in a
 * ViewHolder and wires click listeners that read the holder's boundItem, so a recycled tile always
 * acts on the item it currently shows. Each bind then refreshes visibility, position, slope, alert
 * icon and status text from that item. User actions go out through IShutterInterface rather than
 * being sent from here. A delayed pass sizes the tiles from the parent's measured height and
 * centres them with horizontal padding.
 */
package com.telletor.tydom.app.shutter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.widgets.BSOBackgroundLevelView;
import com.telletor.tydom.app.widgets.BSOSlatesView;
import com.telletor.tydom.app.widgets.BSOSlopeControl;
import com.telletor.tydom.app.widgets.ShutterControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterCommand;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterSlopeCommand;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutterTabletGridAdapter extends android.widget.BaseAdapter {

    /**
     * Used for string, attribute and resource lookups and for dp-to-pixel conversion during
     * binding and resizing.
     */
    Context context;
    private Logger log = org.slf4j.LoggerFactory.getLogger(ShutterTabletGridAdapter.class);
    private List<ShutterItem> shutterItems;
    /**
     * Collects every tile inflated by getView, so the first delayed resize pass can size all tiles
     * created before the parent had its final size.
     */
    private List<View> convertViewToResizing;
    /**
     * Stays true until the first delayed resize pass has run over convertViewToResizing; after
     * that each new tile is resized on its own.
     */
    private boolean refresh;
    private LayoutInflater mInflater;
    /**
     * Receives every user action from the tiles; it is never null-checked, so callers must pass a
     * non-null listener.
     */
    private IShutterInterface listener;
    private Site site;
    private IPresentationViewModel _presentationVm;

    public ShutterTabletGridAdapter(Context context, List<ShutterItem> items, IPresentationViewModel _presentationVm, Site site, IShutterInterface listener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.shutterItems = items;
        this.listener = listener;
        this.site = site;
        this._presentationVm = _presentationVm;
        refresh = true;
        convertViewToResizing = new ArrayList<View>();
    }

    public List<ShutterItem> getItems() {
        return shutterItems;
    }

    public void setItems(List<ShutterItem> items) {
        this.shutterItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no tiles instead of failing.
        return (shutterItems != null ? shutterItems.size() : 0);
    }

    @Override
    public ShutterItem getItem(int position) {
        // Returns null for a null list or any position outside 0..count-1, for example -1 or count
        // itself.
        return (((shutterItems == null) || (position < 0) || (position >= getCount())) ? null : shutterItems.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 for a null list or an out-of-range position, matching the bounds
        // check in getItem.
        return (((shutterItems == null) || (position < 0) || (position >= getCount())) ? 0 : shutterItems.get(position).getId());
    }

    public void setItemsList(List<ShutterItem> shutterItems) {
        this.shutterItems = shutterItems;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Unlike getItem, this indexes the list directly, so it relies on the grid only asking for
        // positions below getCount.
        final ShutterItem shutterItem = shutterItems.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shutter_item_tablet_layout, parent, false);

            holder = new ViewHolder();
            holder.commandTileLayout = convertView.findViewById(R.id.shutter_item_tablet_tile_view);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.shutter_name_tv);
            holder.shutterDefaultIv = (ImageView) convertView.findViewById(R.id.shutter_control_default);
            holder.favoris = (ToggleButton) convertView.findViewById(R.id.shutter_control_favorite);
            holder.stopButton = (Button) convertView.findViewById(R.id.shutter_stop_button);
            holder.shutterDetailPartTv = (TextView) convertView.findViewById(R.id.shutter_control_top_dynamic_percent_text);
            holder.shutterControlView = (ShutterControlView) convertView.findViewById(R.id.shutter_control_view);


            // The listeners below reach the tile through this final copy, because an anonymous
            // class can only capture final locals.
            final ViewHolder viewHolder = holder;

            holder.favoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presentation view model is typed by class name: the endpoint class for a
                    // single shutter, the group class when the item is a group.
                    String deviceName = AppEndpoint.class.getName();
                    if (shutterItem.getIsGroup()) {
                        deviceName = AppGroup.class.getName();
                    }
                    // Uses the item captured when the tile was inflated, then stores the toggle's
                    // new checked state as the favorite flag before telling the listener.
                    _presentationVm.initialize(site, shutterItem.getId(), deviceName);
                    if (viewHolder.favoris.isChecked())
                        _presentationVm.setFavorite(true);
                    else
                        _presentationVm.setFavorite(false);

                    listener.favorisIsChecked(viewHolder.favoris.isChecked());
                }
            });

            if (position == 0 && shutterItem.getIsGroup())
                holder.favoris.setVisibility(View.GONE);
            holder.favoris.setVisibility(View.GONE);

            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads boundItem at click time rather than a captured item, so after
                    // recycling the stop request goes to the shutter or group the tile currently
                    // shows.
                    listener.sendStopRequest(viewHolder.boundItem.getId(), viewHolder.boundItem.getIsGroup());
                }
            });

            holder.activeHomeFav1 = (AppCompatImageView) convertView.findViewById(R.id.shutter_active_home_fav_1_control_button);
            holder.activeHomeFav2 = (AppCompatImageView) convertView.findViewById(R.id.shutter_active_home_fav_2_control_button);

            holder.activeHomeFav1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the first favorite-position command for the current item; the second
                    // button sends favorit2 the same way.
                    listener.sendFavoriteRequest(viewHolder.boundItem.getId(), viewHolder.boundItem.getIsGroup(), ShutterCommand.favorit1);
                }
            });
            holder.activeHomeFav2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sendFavoriteRequest(viewHolder.boundItem.getId(), viewHolder.boundItem.getIsGroup(), ShutterCommand.favorit2);
                }
            });


            /********************************************************************************************************/
            /**********************************BSO part**************************************************************/
            /********************************************************************************************************/
            holder.bsoContainer = convertView.findViewById(R.id.shutter_control_bso_container_view);
            holder.bsoSlopeControlView = (BSOSlopeControl) convertView.findViewById(R.id.shutter_control_slates_bso_control_view);
            holder.bsoSlatesView = (BSOSlatesView) convertView.findViewById(R.id.shutter_control_slates_bso_graphic_view);
            holder.bsoBackgroundView = (BSOBackgroundLevelView) convertView.findViewById(R.id.shutter_control_bso_background_level_view);
            holder.bsoSwitchButton = (ToggleButton) convertView.findViewById(R.id.shutter_control_switch_control_view_button);

            // The BSO widgets are optional in the layout, so each link between them is made only
            // when the views exist.
            if (holder.bsoSlopeControlView != null) {

                if (holder.bsoSlatesView != null) {
                    //set bso graphic view
                    holder.bsoSlopeControlView.setBSOView(holder.bsoSlatesView);
                    holder.bsoSlatesView.setParentTextview(holder.shutterDetailPartTv);
                }

                if (holder.bsoBackgroundView != null) {
                    // set background level
                    holder.bsoSlopeControlView.setBackgroundColorView(holder.bsoBackgroundView);
                }

                final ToggleButton bsoSwitch = holder.bsoSwitchButton;
                if (bsoSwitch != null) {
                    bsoSwitch.setTag(new Integer(position));
                    bsoSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Checked switch shows the BSO slope panel with the current position
                            // and orientation; unchecked restores the position view and its text.
                            if (bsoSwitch.isChecked()) {
                                // The item is the one this view is currently bound to.
                                ShutterItem item = viewHolder.boundItem;
                                changePositionAndOrientation(viewHolder, item);
                                viewHolder.bsoContainer.setVisibility(View.VISIBLE);
                                viewHolder.shutterControlView.setVisibility(View.GONE);
                            } else {
                                try {
                                    ShutterItem item = viewHolder.boundItem;
                                    // If the value cannot be formatted, the catch falls back to
                                    // the item's stored detail text so the label is never left
                                    // stale.
                                    double val = item.getPositionValue();
                                    changePosition(val, viewHolder, item);
                                } catch (NumberFormatException e) {
                                    viewHolder.shutterDetailPartTv.setText(viewHolder.boundItem.getDetailText());
                                }
                                viewHolder.shutterControlView.setVisibility(View.VISIBLE);
                                viewHolder.bsoContainer.setVisibility(View.GONE);
                            }
                        }
                    });


                    /**send slope command to TYDOM  */
                    if ((holder.bsoSwitchButton != null) && (holder.bsoSlopeControlView != null)) {
                        // The slope listener is attached only if the switch is visible at this
                        // point, so tiles without BSO support never send slope requests.
                        if (holder.bsoSwitchButton.getVisibility() == View.VISIBLE) {
                            holder.bsoSlopeControlView
                                    .setControlInterfaceListener(new com.telletor.tydom.app.widgets.BSOSlopeControl.IBSOControlViewInterface() {
                                        @Override
                                        public void onSlopeValueChanged(double slopeval) {
                                            // Stores the slope on the item while dragging,
                                            // truncated to an int; the request itself is sent only
                                            // through sendSlopeValueRequest.
                                            viewHolder.boundItem.setSlopeValue((int) slopeval);
                                        }

                                        @Override
                                        public void sendSlopeValueRequest(double slopeval) {
                                            listener.sendSlopeValueRequest(viewHolder.boundItem.getId(), slopeval);
                                        }
                                    });
                        }


                    }

                    showOrHideBSOToggleButton(shutterItem, bsoSwitch);

                    if (bsoSwitch.getVisibility() == View.VISIBLE) {
                        // A temporary endpoint view model decides the slat range: 180 when the
                        // endpoint reports a 180-degree slope, otherwise 90.
                        EndpointViewModel _endpointVm = new EndpointViewModel();
                        _endpointVm.initialize(mInflater.getContext(), shutterItem.getId());
                        holder.bsoSlopeControlView.setMaxVal(_endpointVm.isSlope180() ? 180 : 90);

                        log.debug("BSO isSlope180={}", _endpointVm.isSlope180());
                    }

                    showOrHideActiveHomeToggleButton(shutterItem, holder.activeHomeFav1, holder.activeHomeFav2);

                }
            }

            holder.projectionOnButton = (ToggleButton) convertView.findViewById(R.id.shutter_projection_on_control_button);
            holder.projectionOffButton = (ToggleButton) convertView.findViewById(R.id.shutter_projection_off_control_button);

            holder.projectionOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Projection "on" sends slope 0 and "off" sends slope 100; both toggles are
                    // set right away so the pair reads as exclusive before any device answer.
                    listener.sendSlopeValueRequest(viewHolder.boundItem.getId(), 0);
                    viewHolder.projectionOnButton.setChecked(true);
                    viewHolder.projectionOffButton.setChecked(false);
                }
            });

            holder.projectionOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sendSlopeValueRequest(viewHolder.boundItem.getId(), 100);
                    viewHolder.projectionOnButton.setChecked(false);
                    viewHolder.projectionOffButton.setChecked(true);
                }
            });


            convertView.setTag(holder);

            // Kept for the first delayed resize pass below.
            convertViewToResizing.add(convertView);

            // resize all created tiles once, after the parent has been laid out, then each later
            // tile on its own
            final View newTile = convertView;
            // Resizing waits 200 ms on the calling thread's looper so the parent has a measured
            // height and width by the time resizeView reads them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        for (View currentViewToResizing : convertViewToResizing) {
                            resizeView(currentViewToResizing, parent);
                        }
                        refresh = false;
                    } else {
                        resizeView(newTile, parent);
                    }
                }
            }, 200);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinds the holder on every call, new or recycled, so listeners wired at inflation see
        // the current item.
        holder.boundItem = shutterItem;

        if ((holder.bsoSlopeControlView != null) && (holder.bsoSwitchButton != null)) {
            // Runs again on every bind because a recycled tile may have shown a different shutter
            // type.
            showOrHideBSOToggleButton(shutterItem, holder.bsoSwitchButton);
            showOrHideActiveHomeToggleButton(shutterItem, holder.activeHomeFav1, holder.activeHomeFav2);
        }

        // Non-projection tiles hide both projection toggles; projection tiles show "on" checked
        // when the slope is 0 and "off" checked for any other slope.
        if (shutterItem.getShutterType() != ShutterType.projection) {
            holder.projectionOnButton.setVisibility(View.GONE);
            holder.projectionOffButton.setVisibility(View.GONE);
        } else {
            if (shutterItem.getSlopeValue() == 0) {
                holder.projectionOnButton.setChecked(true);
                holder.projectionOffButton.setChecked(false);
            } else {
                holder.projectionOnButton.setChecked(false);
                holder.projectionOffButton.setChecked(true);
            }
        }

        ShutterType currentShutter = AppShutterEndpointUtils.ShutterType.shutter;
        ShutterType currentShutterType = shutterItem.getShutterType();

        // True for klineBso when the theme enables the active-home feature, or for any
        // klineActiveHome; && binds before ||, so the attribute only gates klineBso.
        boolean activeHome = currentShutterType == ShutterType.klineBso && AppUtils.getAttrBool(context, R.attr.kline_activeHome_active) || currentShutterType == ShutterType.klineActiveHome;

        holder.shutterControlView.setBackgroundRessource(shutterItem.getImage(), shutterItem.getUsage(), shutterItem.isSwingShutter(), activeHome);
        holder.shutterControlView.setMinMaxValue(shutterItem.getMinValue(), shutterItem.getMaxValue());

        final ViewHolder viewHolder = holder;
        // Replaced on every bind so it always captures this call's item; a released drag also
        // sends the position request after updating the text.
        holder.shutterControlView.setControlInterfaceListener(new com.telletor.tydom.app.widgets.ShutterControlView.IShutterControlViewInterface() {
            @Override
            public void onValueChanged(double val) {
                listener.onValueChange(shutterItem.getId(), shutterItem.getIsGroup());
                shutterItem.setPositionValue(val);
                changePosition(val, viewHolder, shutterItem);
            }

            @Override
            public void sendPositionValueRequest(double val) {
                onValueChanged(val);
                listener.sendPositionRequest(shutterItem.getId(), shutterItem.getIsGroup(), val);
            }
        });

        // A checked BSO switch shows slat position and orientation; otherwise the position view is
        // set from the item.
        if ((holder.bsoSwitchButton != null) && (holder.bsoSwitchButton.isChecked())) {


            changePositionAndOrientation(holder, shutterItem);

        } else {

            // The position is truncated to a whole percent before display, for example 37.8
            // becomes 37.
            float value = (int) shutterItem.getPositionValue();

            //if value position not valid
            if (!shutterItem.getValueIsValid() || shutterItem.getValueIsUnknown()) {
                // An invalid or unknown value is drawn as -1, which the control treats as no
                // position.
                holder.shutterControlView.setValue(-1.0, false);
            } else if (shutterItem.getValueIsValid()) {
                if (value == -1.0F) {
                    holder.shutterControlView.setValue(-1.0, false);
                } else {
                    holder.shutterControlView.setValue(value, false);
                }
            }

            changePosition(value, holder, shutterItem);

            // fix a percentage step on shutter position
            if (shutterItem.getScaleValue() == 100) {
                holder.shutterControlView.setStep(shutterItem.getScaleValue());
            } else {
                holder.shutterControlView.setStep(10);
            }
        }

        // The alert icon starts hidden each bind; later checks take precedence, so intrusion
        // replaces the defaults icon and too many errors replace both.
        holder.shutterDefaultIv.setVisibility(View.INVISIBLE);
        // message d'alerte
        if ((shutterItem.getDefaults() != null) && (shutterItem.getDefaults().size() != 0)) {
            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
        }

        if (shutterItem.getIntrusion()) {
            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_intru));
        }

        // The status text checks also run in order of precedence: disconnected overrides waiting,
        // which overrides unknown.
        if (shutterItem.getValueIsUnknown()) {
            holder.shutterDetailPartTv.setText(context.getString(R.string.CONTROL_LIGHT_UNKNOWN));
        }

        if (!shutterItem.getValueIsValid()) {
            holder.shutterDetailPartTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        if (shutterItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.shutterDefaultIv.setVisibility(View.VISIBLE);
            holder.shutterDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            holder.shutterDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        holder.shutterDetailPartTv.setSelected(true);

        // listener for infos
        holder.shutterDefaultIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.defaultClicked(shutterItem.getErrors(),
                        shutterItem.getIntrusion(),
                        shutterItem.getDefaults());
            }
        });

        // Forces a redraw after the background, range and value of the control changed during this
        // bind.
        holder.shutterControlView.invalidate();
        holder.deviceNameTv.setText(shutterItem.getHeaderText());
        holder.favoris.setChecked(shutterItem.getIsFavor());
        return convertView;
    }

    /**
     * Makes a tile square and centres the row of tiles in the parent. For example, with a parent
     * 850 px high, 50 dp equal to 50 px and 2 rows, the side is (850 - 50) / 2 = 400. With a width
     * of 1300, 3 columns and a 10 px gap, each side gets a padding of (1300 - 3*400 - 2*10) / 2 =
     * 40.
     */
    private void resizeView(View view, ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Only grid children carry AbsListView layout params; any other view is left untouched.
        if (layoutParams != null && layoutParams instanceof AbsListView.LayoutParams) {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) layoutParams;

            int tabletInfoTileHeight = 50;
            int resizeHeight = (parent.getHeight() - (int) AppUtils.convertDpToPixel(tabletInfoTileHeight, this.context)) / (this.context.getResources().getInteger(R.integer.row_count_view_pager));

            params.width = resizeHeight;
            params.height = resizeHeight;

            view.setLayoutParams(params);
            int marginLeftAndRight = (parent.getWidth() - ((
                                                                   this.context.getResources().getInteger(R.integer.col_count_view_pager)) * resizeHeight) - (
                                                                                                                                                            (this.context.getResources().getInteger(R.integer.col_count_view_pager)) - 1) * (int) AppUtils
                    .convertDpToPixel(10, this.context)) / 2;

            parent.setPadding(marginLeftAndRight, 0, marginLeftAndRight, 0);
        }
    }

    /**
     * Position text is not touched while the BSO panel is shown, since that panel writes its own
     * text through the slat view.
     */
    private void changePosition(double val, ViewHolder viewHolder, ShutterItem shutterItem) {

        if (viewHolder.bsoSwitchButton != null && viewHolder.bsoSwitchButton.isChecked()) {
            return;
        }
        if (shutterItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.shutterDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        } else {
            // Saves the raw value as the detail text; the bso switch handler shows it again when
            // formatting fails.
            shutterItem.setDetailText(String.valueOf(val));
            updatePositionText(val, viewHolder);
        }
    }

    private void changePositionAndOrientation(ViewHolder viewHolder, ShutterItem item) {
        //the scale must be *inversed* (ie: 0% -> close shutters -> is 100 on tydom ui)
        double pos = 100.0 - item.getPositionValue();
        double orientation = item.getSlopeValue();

        // Both values are applied only while the BSO panel is active and its control exists.
        if ((viewHolder.bsoSwitchButton != null)
            && (viewHolder.bsoSwitchButton.isChecked())
            && (viewHolder.bsoSlopeControlView != null)) {
            viewHolder.bsoSlopeControlView.setValue((int) orientation);
            viewHolder.bsoSlatesView.setShutterPosition(pos);
        }
    }

    /**
     * Maps the truncated position to a label: 100 gives the open string, 0 the closed string and
     * -1 the unknown string. Any other value is shown inverted in the percent format, so 30
     * appears as 70.
     */
    public void updatePositionText(double positionPercent, ViewHolder viewHolder) {

        int newPos = (int) positionPercent;

        if (newPos == 100) {
            viewHolder.shutterDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_OPEN));
        } else if (newPos == 0) {
            viewHolder.shutterDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_CLOSE));
        } else if (newPos == -1) {
            viewHolder.shutterDetailPartTv.setText(context.getString(R.string.CONTROL_GROUP_UNKNOWN));
        } else {
            viewHolder.shutterDetailPartTv.setText(String.format(context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(100 - newPos)));
        }
    }

    /**
     * The switch is visible for plain bso shutters and for klineBso only when the theme enables
     * the active-home feature; every other type hides it.
     */
    private void showOrHideBSOToggleButton(ShutterItem item, View bsoVisibilityToggleButton) {
        if ((item.getShutterType() != ShutterType.bso)
            && ((item.getShutterType() != ShutterType.klineBso) || !AppUtils.getAttrBool(context, R.attr.kline_activeHome_active))) {
            bsoVisibilityToggleButton.setVisibility(View.GONE);
        } else {
            bsoVisibilityToggleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two favorite buttons show only when the theme enables the active-home feature and the
     * type is klineActiveHome, klineShutter or klineBso; in every other case both are hidden.
     */
    private void showOrHideActiveHomeToggleButton(ShutterItem shutterItem, View activeHomeFav1, View activeHomeFav2) {
        if (((shutterItem.getShutterType() != ShutterType.klineActiveHome) && (shutterItem.getShutterType() != ShutterType.klineShutter)
                || !AppUtils.getAttrBool(context, R.attr.kline_activeHome_active))
            && ((shutterItem.getShutterType() != ShutterType.klineBso) || !AppUtils.getAttrBool(context, R.attr.kline_activeHome_active))) {
            activeHomeFav1.setVisibility(View.GONE);
            activeHomeFav2.setVisibility(View.GONE);
        } else {
            activeHomeFav1.setVisibility(View.VISIBLE);
            activeHomeFav2.setVisibility(View.VISIBLE);
        }
    }

    /***************************************************************************
     * usefull Types Defintion
     ****************************************************************************/

    public interface IShutterInterface {
        /**
         * Called after the favorite toggle is clicked, with its new checked state.
         */
        void favorisIsChecked(boolean isFav);

        /**
         * Fired whenever a tile's position changes, before the new value is stored or displayed.
         */
        void onValueChange(long id, boolean isGroup);

        /**
         * Sent when the position control is released, after onValueChange.
         */
        void sendPositionRequest(long id, boolean isGroup, double position);

        void sendFavoriteRequest(long id, boolean isGroup, ShutterCommand favorite);

        void sendStopRequest(long id, boolean isGroup);

        /**
         * Receives the error count, the intrusion flag and the default identifiers of the item
         * whose alert icon was tapped.
         */
        void defaultClicked(long errors, boolean intrusion,
                            List<String> defaultIdList);

        void sendSlopeCmdValueRequest(long id, ShutterSlopeCommand command);

        /**
         * Used both by the BSO slope control and by the projection toggles, which send 0 or 100.
         */
        void sendSlopeValueRequest(long id, double slopeval);
    }

    /*******************************************************************************************************************
     * ** ViewHolder Definition
     ******************************************************************************************************************/
    public class ViewHolder {

        public ToggleButton projectionOnButton;
        public ToggleButton projectionOffButton;
        // Top Tile part
        public TextView deviceNameTv;
        public TextView shutterDetailPartTv;
        public Button stopButton;
        public ImageView shutterDefaultIv;
        public ToggleButton favoris;
        public View commandTileLayout;

        // Main shutter command part
        public ShutterControlView shutterControlView;

        public AppCompatImageView activeHomeFav1;
        public AppCompatImageView activeHomeFav2;
        public BSOSlopeControl bsoSlopeControlView;
        public BSOSlatesView bsoSlatesView;
        public BSOBackgroundLevelView bsoBackgroundView;
        public android.view.View bsoContainer;
        public ToggleButton bsoSwitchButton;
        /**
         * Set on every getView call; the listeners wired once at inflation read the current item
         * from here instead of capturing it.
         */
        public ShutterItem boundItem;

    }
}
