/*
 * Binds garage door items to the cells of a tablet grid. Each cell shows a name, a status text, a
 * defect icon, a favorite toggle and a GarageDoorControlView. Each bind fills the cell from its
 * item and reattaches listeners. Those listeners update the item and its status text, and report
 * value changes, value requests and trigger requests to IGarageDoorInterface. A cell is squared
 * and the parent padded 200 ms after it is inflated. The first such pass resizes every cell
 * collected in convertViewToResizing and clears the refresh flag, so each later pass resizes only
 * its own new cell.
 */
package com.telletor.tydom.app.garagedoor;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.widgets.GarageDoorControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public class GarageDoorTabletGridAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference, so in-place changes made by the caller
     * show up after notifyDataSetChanged.
     */
    private List<GarageDoorItem> garageDoorItems;
    private LayoutInflater mInflater;
    private IGarageDoorInterface listener;
    Context context;
    private IPresentationViewModel _presentationVm;
    private Site site;
    /**
     * True until the first delayed resize runs. That run resizes every collected cell, and each
     * later run resizes only the cell that scheduled it.
     */
    private boolean refresh;
    /**
     * Every inflated cell is appended here and none is ever removed. The first delayed pass walks
     * all of them.
     */
    private List<View> convertViewToResizing;

    /**
     * Callbacks to the host. Each one receives the item id, not the adapter position.
     */
    public interface IGarageDoorInterface {
        void onValueChange(long id);
        void sendGarageDoorValueRequest(long id, double value);
        void sendGarageDoorTriggerRequest(long id);
        void favorisIsChecked(boolean favoris);
        void defaultClicked(long errors, List<String> defaults, boolean intrusion );
    }

    public GarageDoorTabletGridAdapter(Context context, List<GarageDoorItem> garageDoorItems, IPresentationViewModel model, Site site, IGarageDoorInterface listener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.garageDoorItems = garageDoorItems;
        this.listener = listener;
        this.site = site;
        _presentationVm = model;
        refresh = true;
        convertViewToResizing = new ArrayList<View>();
    }


    public List<GarageDoorItem> getItems() {
        return garageDoorItems;
    }

    public void setItems(List<GarageDoorItem> items) {
        this.garageDoorItems = items;
    }

    @Override
    public int getCount() {
        if (garageDoorItems != null) {
            return garageDoorItems.size();
        }
        return 0;
    }
    @Override
    public GarageDoorItem getItem(int position) {
        // An out-of-range position or a null list gives null instead of throwing.
        if (garageDoorItems != null && position >= 0 && position < getCount()) {
            return garageDoorItems.get(position);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when the position is out of range or the list is null.
        if (garageDoorItems != null && position >= 0 && position < getCount()) {
            return garageDoorItems.get(position).getId();
        }
        return 0;
    }


   
    public void setItemsList(List<GarageDoorItem> list) {
        this.garageDoorItems = list;

    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
                ViewHolder holder = null;
                // Unlike getItem, there is no bounds or null check here, so the position must
                // index the list.
                final GarageDoorItem garageDoorItem = garageDoorItems.get(position);
                garageDoorItem.getDetailText();

                // A new cell is built only when there is nothing to recycle. The favorite listener
                // and the delayed resize are set up once per inflated cell.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.garage_door_item_tablet_layout, parent, false);
                    holder = new ViewHolder();
                    holder.deviceNameTv = (TextView) convertView.findViewById(R.id.garage_door_name_tv);
                    holder.favoris = (ToggleButton) convertView.findViewById(R.id.garage_door_control_favorite);
                    holder.garageDoorDefaultIv = (ImageView) convertView.findViewById(R.id.garage_door_control_default);
                    final ViewHolder viewHolder = holder;
                    // Points the shared presentation view model at this item's uid, with the site
                    // and the AppEndpoint class name. It then copies the toggle state into the
                    // favorite flag and reports that same state to the host.
                    holder.favoris.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           String control = AppEndpoint.class.getName();
                                _presentationVm.initialize(site, garageDoorItem.getUid(), control);

                            if(viewHolder.favoris.isChecked()) {
                                _presentationVm.setFavorite(true);
                            } else {
                                _presentationVm.setFavorite(false);
                            }
                            listener.favorisIsChecked(viewHolder.favoris.isChecked());
                        }
                    });
                    holder.garageDoorDetailPartTv = (TextView) convertView.findViewById(R.id.garage_door_control_top_dynamic_percent_text);
                    holder.garageDoorControlView = (GarageDoorControlView) convertView.findViewById(R.id.garage_door_control_view);
                    convertView.setTag(holder);
                    convertViewToResizing.add(convertView);
                    final View newCell = convertView;
                    // The Handler is bound to the thread that runs getView. The resize runs 200 ms
                    // later, reading the parent's size at that time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refresh) {
                                for (View v : convertViewToResizing) {
                                    resizeView(v, parent);
                                }
                                refresh = false;
                            } else {
                                resizeView(newCell, parent);
                            }
                        }
                    },200);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // This runs for new and recycled cells alike, so every visible property is reset
                // from the current item.
                holder.garageDoorControlView.setBackgroundRessource(garageDoorItem.getImage(), garageDoorItem.getUsage());
                holder.garageDoorControlView.setMinMaxValue(garageDoorItem.getMinValue(), garageDoorItem.getMaxValue());

                // A scale of exactly 100 becomes the step. Any other scale, for example 1 or 50,
                // gives a step of 10.
                if (garageDoorItem.getScaleValue() == 100) {
                    holder.garageDoorControlView.setStep(garageDoorItem.getScaleValue());
                } else {
                    holder.garageDoorControlView.setStep(10);
                }

                final ViewHolder viewHolder = holder;
                // The listener is replaced on every bind so that its callbacks always act on the
                // item now shown in this cell.
                holder.garageDoorControlView.setControlInterfaceListener(new GarageDoorControlView.IControlViewInterface() {
                    @Override
                    public void onValueChanged(double value) {
                        // The host is told before the item's value changes. Its onValueChange
                        // reads the presentation view model's value and can record it before this
                        // update lands.
                        listener.onValueChange(garageDoorItem.getId());
                        garageDoorItem.setValue(value);
                        changeValue(value, viewHolder, garageDoorItem);
                        garageDoorItem.setDetailText(String.valueOf(value));
                    }
                    @Override
                    public void sendLevelValueRequest(double value) {
                        // The display and item are updated first, then the host is asked to
                        // schedule the request for the new value.
                        onValueChanged(value);
                        listener.sendGarageDoorValueRequest(garageDoorItem.getId(), value);
                    }
                    @Override
                    public void sendLevelValueTriggerRequest() {
                        listener.sendGarageDoorTriggerRequest(garageDoorItem.getId());
                    }
                });
                //is shutter protocol
                holder.garageDoorControlView.setIsShutterProtocol(garageDoorItem.getIsShutterProtocol());

                double initialValue = (float) garageDoorItem.getValue();
                // Writes the status text first. The unknown, waiting and disconnected checks below
                // can overwrite it.
                changeValue(initialValue, holder, garageDoorItem);

                //is trigger and value valid or not
                if (garageDoorItem.getIsTrigger()) {
                    holder.garageDoorControlView.setIsTrigger(true);
                    holder.garageDoorControlView.setValue(100, false);
                } else if (garageDoorItem.getValueIsValid() && !garageDoorItem.getValueIsUnknown()) {
                    holder.garageDoorControlView.setIsTrigger(false);
                    holder.garageDoorControlView.setValue(initialValue, false);
                } else {
                    holder.garageDoorControlView.setIsTrigger(false);
                    holder.garageDoorControlView.setValue(-1, false);
                }

                //Defaults & instrusion
                holder.garageDoorDefaultIv.setVisibility(View.INVISIBLE);
                if (garageDoorItem.getDefaults() != null && garageDoorItem.getDefaults().size() != 0) {
                    holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
                    holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
                }
                // Intrusion is checked after defaults, so its picture replaces the generic one
                // when both apply.
                if (garageDoorItem.getIntrusion()) {
                    holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
                    holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_intru));
                }
                if (garageDoorItem.getValueIsUnknown() && !garageDoorItem.getIsTrigger()) {
                    holder.garageDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
                }
                // When a value is both unknown and invalid, this waiting text is written last and
                // wins.
                if (!garageDoorItem.getValueIsValid() && !garageDoorItem.getIsTrigger()) {
                    holder.garageDoorDetailPartTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT));
                }

                // A cell counts as disconnected only when errors exceed MAX_ERRORS_COUNT. This
                // overrides the icon and the text set above.
                if (garageDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                    holder.garageDoorDefaultIv.setVisibility(View.VISIBLE);
                    holder.garageDoorDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
                    holder.garageDoorDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
                }

                holder.garageDoorDefaultIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.defaultClicked(garageDoorItem.getErrors(), garageDoorItem.getDefaults(), garageDoorItem.getIntrusion());
                    }
                });

                //name
                holder.deviceNameTv.setText(garageDoorItem.getHeaderText());

                //favoris
                holder.favoris.setChecked(garageDoorItem.getIsFavor());
                // The checked state is kept in step with the item, but the toggle is never shown
                // in this layout.
                holder.favoris.setVisibility(View.GONE);

                holder.garageDoorControlView.invalidate();


        return convertView;
    }

    /**
     * Makes a cell square and centres the columns. The side is (parent height − 50 dp) / row
     * count. For example, a 650 px parent with 50 dp = 100 px and 2 rows gives 275 px. With a 1280
     * px width, 4 columns and 10 dp = 20 px spacing, each side gets (1280 − 1100 − 60) / 2 = 60 px
     * of padding.
     */
    private void resizeView(View view, ViewGroup parent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only grid-style layout params are resized. Any other params, or none, leave the cell
            // untouched.
            if (params instanceof AbsListView.LayoutParams) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) params;
                int rowCount = context.getResources().getInteger(R.integer.row_count_view_pager);
                int height = parent.getHeight() - (int)AppUtils.convertDpToPixel(50, context);
                int itemHeight = height / rowCount;
                layoutParams.width = itemHeight;
                layoutParams.height = itemHeight;
                view.setLayoutParams(layoutParams);

                int colCount = context.getResources().getInteger(R.integer.col_count_view_pager);
                int spacing = (int)AppUtils.convertDpToPixel(10, context);
                int width = parent.getWidth();
                int margin = (width - (colCount * itemHeight) - ((colCount-1) * spacing)) / 2;
                parent.setPadding(margin, 0, margin, 0);
            }

        }
    }



    private void changeValue(double value, ViewHolder holder, GarageDoorItem item) {
        updateValueText(value, holder, item);
    }

    /**
     * Picks the status text in priority order: disconnected, then shutter protocol, then trigger
     * (shown as "--"), then the percentage text.
     */
    public void updateValueText(double value, ViewHolder holder, GarageDoorItem item) {

        // disconnected
        if (item.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.garageDoorDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));

        } else if (item.getIsShutterProtocol()) {
            updateTextValueShutter(holder, value);

        } else if (item.getIsTrigger()) {
            holder.garageDoorDetailPartTv.setText("--");

        } else { //light
            updateTextValueLight(holder, value);
        }
    }

    /**
     * Truncates to int before comparing, so 0.4 counts as closed. Any value strictly between 0 and
     * 100 is shown inverted, for example 30 shows 70 and 29.9 shows 71.
     */
    private void updateTextValueLight(ViewHolder holder, double value) {
        int intValue = (int) value;
        if (intValue == 0) {
            holder.garageDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_CLOSE));
        } else if (intValue == 100) {
            holder.garageDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_OPEN));
        } else {
            int pct = 100 - intValue;
            String textValue = String.format(context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(pct));
            holder.garageDoorDetailPartTv.setText(textValue);
        }
    }

    /**
     * Compares the raw double against 0 and 100. Other values are truncated and inverted, so 99.5
     * shows 1.
     */
    private void updateTextValueShutter(ViewHolder holder, double value) {
        if (value == 100) {
            holder.garageDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_OPEN));
        } else if (value == 0) {
            holder.garageDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_CLOSE));
        } else {
            int pct = 100 - (int)value;
            String textValue = String.format(context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(pct));
            holder.garageDoorDetailPartTv.setText(textValue);
        }
    }


    /**
     * Caches the views of one cell. The holder is stored as the cell's tag and read back when the
     * cell is recycled.
     */
    public class ViewHolder {
        public TextView deviceNameTv;
        public GarageDoorControlView garageDoorControlView;
        public ToggleButton favoris;
        public TextView garageDoorDetailPartTv;
        public ImageView garageDoorDefaultIv;

    }


}
