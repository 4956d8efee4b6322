/*
 * Supplies the cells of a grid of OtherItem tiles, binding each item's image, range, step, trigger
 * flag, value, fault state and name into a recycled cell and passing user actions on a cell to the
 * IOtherInterface listener. Each newly inflated cell is queued, and 200 ms later a Handler pass
 * squares it to a size taken from the parent's height and a row-count resource, then pads the
 * parent so the columns are centred. Value changes coming from the control view update the item in
 * place and rewrite the detail text through changeLevels and updateLevelText. The favourite toggle
 * repoints the shared presentation view model at the item before setting its favourite flag.
 */
package com.telletor.tydom.app.other;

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
import com.telletor.tydom.app.widgets.OtherControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the tablet grid of "other" tiles. Each inflated cell is later sized to a square by a
 * delayed resize pass.
 */
public class OtherTabletGridAdapter extends BaseAdapter {

    /**
     * Backing list, which may be null: getCount then reports 0, and getItem and getItemId fall
     * back to null and 0.
     */
    private List<OtherItem> otherItems;

    public List<OtherItem> getItems() {
        return otherItems;
    }

    /**
     * Only swaps the reference; the grid shows the new list once notifyDataSetChanged is called.
     */
    public void setItems(List<OtherItem> otherItems) {
        this.otherItems = otherItems;
    }

    private Site site;
    private IOtherInterface listener;
    Context context;
    private LayoutInflater mInflater;
    private IPresentationViewModel _presentationVm;
    /**
     * Starts true and is cleared by the first delayed resize that runs. Cells inflated after that
     * are added to the list and resized one by one by their own delayed pass.
     */
    private boolean refresh;
    /**
     * Every inflated cell is appended here; the first delayed pass resizes all the cells collected
     * up to then.
     */
    private List<View> convertViewToResizing;

    public OtherTabletGridAdapter(Context context, List<OtherItem> items, IPresentationViewModel pVm, Site site, IOtherInterface listener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.otherItems = items;
        this.listener = listener;
        this.site = site;
        _presentationVm = pVm;
        refresh = true;
        convertViewToResizing = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (this.otherItems != null) {
            return this.otherItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public OtherItem getItem(int i) {
        // Out-of-range or negative positions give null rather than an exception.
        if (this.otherItems != null && i >= 0 && i < this.getCount()) {
            return otherItems.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // An invalid position yields id 0, which cannot be told apart from an item whose real id
        // is 0.
        if (this.otherItems != null && i >= 0 && i < this.getCount()) {
            return otherItems.get(i).getId();
        }
        return 0;
    }


    /**
     * Same effect as setItems: no change notification is sent.
     */
    public void setItemsList(List<OtherItem> list) {
        this.otherItems = list;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered, and its child views are
        // cached in a ViewHolder tag. Binding below runs on every call, so each setting is written
        // in both branches to overwrite what a recycled cell kept.
        final OtherItem item = this.otherItems.get(i);
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.other_item_tablet_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceNameTv = (TextView) view.findViewById(R.id.other_name_tv);

            viewHolder.favoris = (ToggleButton) view.findViewById(R.id.other_control_favorite);
            viewHolder.otherDefaultIv = (ImageView) view.findViewById(R.id.other_control_default);
            // Repoints the shared presentation model at this item and sets its favourite flag,
            // then lets the listener react to the new checked state.
            viewHolder.favoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String usage = AppEndpoint.class.getName();
                    _presentationVm.initialize(site, item.getId(), usage);

                    if(viewHolder.favoris.isChecked()) {
                        _presentationVm.setFavorite(true);
                    } else {
                        _presentationVm.setFavorite(false);
                    }
                    listener.favorisIsChecked(viewHolder.favoris.isChecked());
                }
            });
            viewHolder.otherDetailPartTv = (TextView) view.findViewById(R.id.other_control_top_dynamic_percent_text);

            viewHolder.otherControlView = (OtherControlView) view.findViewById(R.id.other_control_view);

            view.setTag(viewHolder);
            convertViewToResizing.add(view);
            final View inflatedView = view;

            // The resize reads the parent's size, which is zero until the parent has been laid
            // out. The first pass to run resizes every queued cell and clears refresh; each later
            // pass resizes only its own cell.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        for(View v : convertViewToResizing) {
                            resizeView(v, parent);
                        }
                        refresh = false;
                    } else {
                        resizeView(inflatedView, parent);
                    }
                }
            }, 200);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.otherControlView.setBackgroundRessource(item.getImage());

        viewHolder.otherControlView.setMinMaxValue(item.getMinValue(), item.getMaxValue() );

        // The step is 100 only when the scale is exactly 100; any other scale, for example 1,
        // gives a step of 10.
        if(item.getScaleValue() == 100) {
            viewHolder.otherControlView.setStep(item.getScaleValue());
        } else {
            viewHolder.otherControlView.setStep(10);
        }

        if(item.getIsTrigger()) {
            viewHolder.otherControlView.setIsTrigger(true);
        } else {
            viewHolder.otherControlView.setIsTrigger(false);
        }

        // Set again on every bind so the callbacks refer to the item and holder now shown in this
        // cell.
        viewHolder.otherControlView.setControlInterfaceListener(new OtherControlView.IControlViewInterface() {
            @Override
            public void onValueChanged(double progress) {
                listener.onValueChange(item.getId());
                item.setValue(progress);
                changeLevels(progress, viewHolder, item);
            }

            @Override
            public void sendLevelValueRequest(double levelDouble) {
                // Applies the value locally and refreshes the text first, then asks the listener
                // to send the request.
                onValueChanged(levelDouble);
                listener.sendLevelRequest(item.getId(), levelDouble);
            }

            @Override
            public void sendLevelValueTriggerRequest() {
                listener.sendLevelTriggerRequest(item.getId());
            }
        });

        // The value passes through float, so it keeps only float precision.
        double levelDouble = (float) item.getValue();
        changeLevels(levelDouble, viewHolder, item);

        // An invalid or unknown value is passed to the control as -1.0 instead of the stored
        // level.
        if(!item.getValueIsValid() || item.getValueIsUnknown()) {
        viewHolder.otherControlView.setValue(-1.0, false);
        } else {
            viewHolder.otherControlView.setValue(levelDouble, false);
        }

        // Reset on each bind because a recycled cell may still show the icon; it becomes visible
        // only when the item has at least one default.
        viewHolder.otherDefaultIv.setVisibility(View.INVISIBLE);
        if (item.getDefaults() != null && item.getDefaults().size() != 0) {
            viewHolder.otherDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.otherDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
        }

        // These texts are checked in order, so a later one wins: an invalid value overrides
        // "unknown", and an error count above MAX_ERRORS_COUNT overrides both with the disconnect
        // text.
        if (item.getValueIsUnknown() && !item.getIsTrigger()) {
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.CONTROL_LIGHT_UNKNOWN));
        }

        if (!item.getValueIsValid()  && !item.getIsTrigger()) {
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        if (item.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.otherDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.otherDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        // listener on defaultButton
        viewHolder.otherDefaultIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.defaultClicked(item.getErrors(), item.getDefaults());
            }
        });

        // Forces the control view to redraw with the values just set.
        viewHolder.otherControlView.invalidate();

        viewHolder.deviceNameTv.setText(item.getHeaderText());
        viewHolder.favoris.setChecked(item.getIsFavor());
        viewHolder.favoris.setVisibility(View.GONE);


        return view;
    }

    /**
     * Only acts once the cell carries AbsListView layout params, that is, once it is in the grid.
     * Example with density 2, parent 1000×1600 px, 2 rows and 3 columns: side = (1000 − 100) / 2 =
     * 450; padding = (1600 − 3×450 − 2×20) / 2 = 105 px on each side. Integer division truncates
     * both results.
     */
    private void resizeView(View v, ViewGroup parent) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params != null && params instanceof AbsListView.LayoutParams) {
            AbsListView.LayoutParams gridParams = (AbsListView.LayoutParams) params;
            int height = (parent.getHeight()
                    - (int) AppUtils.convertDpToPixel(50, context))
                    / context.getResources().getInteger(R.integer.row_count_view_pager);
            gridParams.width = height;
            gridParams.height = height;
            v.setLayoutParams(gridParams);

            int padding = (parent.getWidth() -
                    context.getResources().getInteger(R.integer.col_count_view_pager) * height
                    - (context.getResources().getInteger(R.integer.col_count_view_pager) - 1) *
                    (int) AppUtils.convertDpToPixel(10, context)) / 2;
            parent.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * A disconnected device keeps the disconnect text whatever the level is.
     */
    private void changeLevels(final double levelDouble, ViewHolder viewHolder, final OtherItem item) {
         if (item.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
         } else {
            updateLevelText(levelDouble, viewHolder, item);
         }
    }

    /**
     * The level is truncated, not rounded: 100.0 gives the "on" text, 0.7 truncates to 0 and gives
     * "off", and 99.9 shows as 99 percent. A trigger item always shows "--".
     */
    public void updateLevelText(final double levelDouble, ViewHolder viewHolder, final OtherItem item) {
        if (item.getIsTrigger()) {
            viewHolder.otherDetailPartTv.setText("--");
        }
        else if ((int) levelDouble == 100) {
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.LIGHT_CONTROL_ON));
        } else if ((int) levelDouble == 0) {
            viewHolder.otherDetailPartTv.setText(context.getString(R.string.LIGHT_CONTROL_OFF));
        } else {
            viewHolder.otherDetailPartTv.setText(String.format(context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf((int) levelDouble)));
        }
    }

    /**
     * Child views of one cell, stored as its tag so a recycled cell skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView deviceNameTv;
        public OtherControlView otherControlView;
        public ToggleButton favoris;
        public ImageView otherDefaultIv;
        public TextView otherDetailPartTv;
    }

    /**
     * Callbacks from a cell to the screen hosting the grid; every id is the OtherItem id.
     */
    public interface IOtherInterface {
        void defaultClicked(long errors, List<String> defaults);

        void favorisIsChecked(boolean isChecked);

        void onValueChange(long itemId);

        void sendLevelTriggerRequest(long itemId);

        void sendLevelRequest(long itemId, double levelDouble);
    }
}
