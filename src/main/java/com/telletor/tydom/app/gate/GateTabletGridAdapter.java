/*
 * Binds a list of GateItem records to square tablet grid tiles, each with a name, a status text, a
 * defaults icon and a GateControlView slider or trigger. getView inflates a tile once and caches
 * its child views in a ViewHolder, then rebinds every field from the item on each call. User
 * actions on the control, the favorite toggle and the defaults icon are forwarded to the
 * IGateInterface listener. Cell sizes are set after layout by a delayed pass that derives a square
 * side from the parent height. The control works on an inverted scale (control value = 100 -
 * level), and the conversions between the two happen here.
 */
package com.telletor.tydom.app.gate;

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
import com.telletor.tydom.app.widgets.GateControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public class GateTabletGridAdapter extends BaseAdapter {
    /**
     * Callbacks through which tiles report user actions. Each one names the gate by its
     * controllable id and leaves sending requests and showing dialogs to the implementer.
     */
    public interface IGateInterface {
        void onValueChange( long iControllableId );
        void favorisIsChecked( boolean isChecked);
        void defaultClicked(long errorsCount, List<String> defaultsList);
        void sendLevelRequest(long iControllableId, double levelValue);
        void sendLevelTriggerRequest(long iControllableId);
    }
    /**
     * Holds the child views of one inflated tile. It is stored as the view's tag, so recycled
     * views skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView deviceNameTv;
        public TextView gateDetailPartTv;
        public ToggleButton favoris;
        public ImageView gateDefaultIv;
        public GateControlView    gateControlView;
    }

    private LayoutInflater mInflater;
    private List<GateItem> gateItems;
    /**
     * Views inflated while refresh is still true. The first delayed pass resizes them together and
     * then clears the list.
     */
    private List<View> convertViewToResizing;
    /**
     * True until the first delayed resize pass runs; after that, each newly inflated view is
     * resized on its own.
     */
    private boolean refresh;
    Context context;
    private IGateInterface listener;
    /**
     * Passed with the item id when the favorite toggle initializes the presentation view model.
     */
    private Site site;
    private IPresentationViewModel _presentationVm;

    public GateTabletGridAdapter( Context context,List<GateItem> items, IPresentationViewModel presentationVm, Site site, IGateInterface gateInterface) {
        //cache the LayoutInflater to avoid asking for a new one each time
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The list is kept by reference, so changes the caller makes to its items show up on the
        // next notifyDataSetChanged.
        this.gateItems = items;
        this.listener = gateInterface;
        this.site = site;
        _presentationVm = presentationVm;
        refresh = true;
        convertViewToResizing = new ArrayList<>();
    }

    public List<GateItem> getItems() {
        return gateItems;
    }

    /**
     * Replaces the list without notifying the view, so the caller must call notifyDataSetChanged
     * for the grid to redraw.
     */
    public void setItems(List<GateItem> gateItems){
        this.gateItems = gateItems;
    }

    @Override
    public int getCount() {
        if (gateItems != null) {
            return gateItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null when the list is null or the position is out of range, instead of throwing.
     */
    @Override
    public GateItem getItem(int i) {
        if(gateItems != null) {
            if (i >= 0 && i < getCount()) {
                return gateItems.get(i);
            }
        }
        return null;
    }

    /**
     * A null list or an out-of-range position gives id 0.
     */
    @Override
    public long getItemId(int i) {
        if(gateItems != null) {
            if (i >= 0 && i < getCount()) {
                return gateItems.get(i).getId();
            }
        }
        return 0;
    }

    /**
     * Same effect as setItems: the list is swapped and the view is not notified.
     */
    public void setItemsList( List<GateItem> gateItems) {
        this.gateItems = gateItems;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Unlike getItem, this indexes the list directly, so the position must be valid and the
        // list non-null.
        final GateItem gateItem = gateItems.get(i);
        final ViewHolder viewHolder;
        if(view == null) {
            //create viewHolder for listView
            view = mInflater.inflate(R.layout.gate_item_tablet_layout, viewGroup, false);
            viewHolder = new ViewHolder();

            //find all components
            viewHolder.deviceNameTv = view.findViewById(R.id.gate_name_tv);
            viewHolder.favoris = view.findViewById(R.id.gate_control_favorite);
            viewHolder.gateDefaultIv = view.findViewById(R.id.gate_control_default);

            // Initializes the shared presentation view model for gateItem's id and sets its
            // favorite flag from the toggle's new checked state. It then lets the listener show
            // the matching dialog.
            viewHolder.favoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appEndpoint = AppEndpoint.class.getName();
                    _presentationVm.initialize(site,gateItem.getId(),appEndpoint);

                    if(viewHolder.favoris.isChecked()){
                        _presentationVm.setFavorite(true);
                    }else{
                        _presentationVm.setFavorite(false);
                    }
                    listener.favorisIsChecked(viewHolder.favoris.isChecked());
                }
            });

            viewHolder.gateDetailPartTv = view.findViewById(R.id.gate_control_top_dynamic_percent_text);
            viewHolder.gateControlView = view.findViewById(R.id.gate_control_view);

            view.setTag(viewHolder);
            // Only views from the first batch are queued; later views are handled by their own
            // delayed pass.
            if (refresh) {
                convertViewToResizing.add(view);
            }
            final View inflatedView = view;
            // The 200 ms delay lets the grid finish layout, so its height and width are known. The
            // first pass to run resizes every queued view and turns refresh off; later passes
            // resize only the view they were posted for.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        for (View convertView : convertViewToResizing) {
                            resizeView(convertView, viewGroup);
                        }
                        refresh = false;
                        convertViewToResizing.clear();
                    } else {
                        resizeView(inflatedView, viewGroup);
                    }
                }
            }, 200);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Everything from here runs on every call, for new and recycled views alike, so each field
        // must be set for every item or a previous item's value would remain.
        viewHolder.gateControlView.setBackgroundRessource(gateItem.getImage());
        viewHolder.gateControlView.setMinMaxValue((double) gateItem.getMinValue(), (double) gateItem.getMaxValue());
        // A new listener is set on each bind, so the callbacks refer to the item currently bound
        // to this view.
        viewHolder.gateControlView.setControlInterfaceListener(new GateControlView.IControlViewInterface() {
            @Override
            public void onValueChanged(double mCurrentValAsDouble) {
                // The control reports positions on an inverted scale, so the level is 100 minus
                // the control value. For example, a control value of 30 gives a level of 70, which
                // is stored in the item before the text is updated.
                final double levelValue = 100 - mCurrentValAsDouble;
                listener.onValueChange(gateItem.getId());
                gateItem.setValue(levelValue);
                changeLevel(levelValue,viewHolder,gateItem);
            }

            @Override
            public void sendLevelValueRequest(double levelValue){
                // Passing the control value through onValueChanged stores the level first. The
                // request then carries 100 minus the control value, so control 30 is sent as 70,
                // the same level that was stored.
                onValueChanged(levelValue);
                levelValue = 100 - levelValue; // inverse du 0% ET 100%
                listener.sendLevelRequest(gateItem.getId(),levelValue);
            }

            @Override
            public void sendLevelTriggerValueRequest() {
                listener.sendLevelTriggerRequest(gateItem.getId());
            }
        });

        // Trigger gates have no position: the control is set to 0 and updateLevelText shows "--".
        if(gateItem.getIsTrigger()){
            viewHolder.gateControlView.setIsTrigger(true);
            viewHolder.gateControlView.setValue(0, false);
            updateLevelText(0, viewHolder, gateItem);

        }else{
            viewHolder.gateControlView.setIsTrigger(false);
            // Only a valid, known value is drawn. Otherwise the control gets -1 and the status
            // text is set further down.
            if(gateItem.getValueIsValid() && !gateItem.getValueIsUnknown()) {
                float value = (float) gateItem.getValue();
                changeLevel(value,viewHolder,gateItem);
                // Converts the stored level back to the control's inverted scale; for example,
                // level 70 puts the control at 30.
                value = 100-value;
                viewHolder.gateControlView.setValue(value, false);
                // A scale of exactly 100 is used as the step; any other scale falls back to a step
                // of 10.
                if(gateItem.getScaleValue()==(float)100){
                    viewHolder.gateControlView.setStep(gateItem.getScaleValue());
                }else{
                    viewHolder.gateControlView.setStep((float)10);
                }
            }else{
                viewHolder.gateControlView.setValue(-1, false);
            }
        }

        // Hidden first because a recycled view may still show the icon from a previous item.
        viewHolder.gateDefaultIv.setVisibility(View.INVISIBLE);
        if(gateItem.getDefaults() != null && gateItem.getDefaults().size()!= 0){
            viewHolder.gateDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.gateDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
        }
        // These checks run in order and each one overwrites the text. Unknown comes first, then
        // waiting when the value is invalid, then disconnected when errors exceed
        // AppUtils.MAX_ERRORS_COUNT, which also shows the defaults icon.
        if(gateItem.getValueIsUnknown() && !gateItem.getIsTrigger()){
            viewHolder.gateDetailPartTv.setText(context.getString(R.string.CONTROL_LIGHT_UNKNOWN));
        }
        if(!gateItem.getValueIsValid() && !gateItem.getIsTrigger()){
            viewHolder.gateDetailPartTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }
        if(gateItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.gateDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.gateDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            viewHolder.gateDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        viewHolder.gateDefaultIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.defaultClicked(gateItem.getErrors(),gateItem.getDefaults());
            }
        });
        viewHolder.deviceNameTv.setText(gateItem.getHeaderText());
        viewHolder.favoris.setChecked(gateItem.getIsFavor());
        // The toggle's checked state is synced from the item, but GONE then removes it from layout
        // and from clicks.
        viewHolder.favoris.setVisibility(View.GONE);
        viewHolder.gateControlView.invalidate();

        return view;
    }

    /**
     * Makes a cell square with side (parent height - 50 dp) / row count, then pads the parent
     * evenly so the columns and their 10 dp gaps are centred. Example at 1 px per dp, with a 1050
     * px tall, 1600 px wide parent, 2 rows and 3 columns: side (1050 - 50) / 2 = 500, and padding
     * (1600 - 1500 - 2 * 10) / 2 = 40 on each side. Views whose layout params are not AbsListView
     * params are left unchanged.
     */
    private void resizeView(View convertView, ViewGroup viewGroup) {
        ViewGroup.LayoutParams param = convertView.getLayoutParams();
        if (param != null && param instanceof AbsListView.LayoutParams) {
            AbsListView.LayoutParams absListViewParam = (AbsListView.LayoutParams) param;
            int height = (viewGroup.getHeight() - (int) AppUtils.convertDpToPixel(50, context)) / context.getResources().getInteger(R.integer.row_count_view_pager);
            absListViewParam.width = height;
            absListViewParam.height = height;
            convertView.setLayoutParams(absListViewParam);
            int padding = (viewGroup.getWidth() - height * context.getResources().getInteger(R.integer.col_count_view_pager) -
                    (context.getResources().getInteger(R.integer.col_count_view_pager) - 1) * (int) AppUtils.convertDpToPixel(10, context)) / 2;
            viewGroup.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Shows the disconnected text when the item's errors exceed AppUtils.MAX_ERRORS_COUNT, so a
     * live slider change cannot replace that state. Otherwise it formats the level.
     */
    private void changeLevel(double value, ViewHolder viewHolder, GateItem gateItem){
        if (gateItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.gateDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        } else {
            updateLevelText(value, viewHolder,gateItem);
        }
    }

    /**
     * The level is truncated to an int. 0 shows the close text, 100 shows the open text, and
     * anything else shows 100 minus the level as a percentage; for example, 70.9 becomes 70 and is
     * shown as 30.
     */
    public void updateLevelText(double mLevel, ViewHolder viewHolder, GateItem gateItem) {
        if(gateItem.getIsTrigger()){
            viewHolder.gateDetailPartTv.setText("--");
        }else {
            int currentLevelValueAsInteger = (int) mLevel;
            if (currentLevelValueAsInteger == 0) {
                viewHolder.gateDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_CLOSE));
            } else if (currentLevelValueAsInteger == 100) {
                viewHolder.gateDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_OPEN));
            } else {
                viewHolder.gateDetailPartTv.setText(String.format(context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(100 - currentLevelValueAsInteger)));
            }
        }
    }
}
