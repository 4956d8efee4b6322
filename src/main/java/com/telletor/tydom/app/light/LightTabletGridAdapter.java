/*
 * Binds light items to square cells in one page of the tablet grid and reports user actions to the
 * host through ILightInterface. getView inflates or reuses a cell and wires its LightControlView.
 * It then sets the status text from the item's value, validity, unknown flag and error count.
 * Newly inflated cells are resized after a 200 ms delay. The resize sets cell size and parent
 * padding from the parent's measured height and width and from the row and column counts in
 * resources.
 */
package com.telletor.tydom.app.light;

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
import com.telletor.tydom.app.widgets.LightControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public class LightTabletGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    Context context;
    private final IPresentationViewModel presentationVM;
    private final Site site;
    private List<LightItem> lightsItems;
    private ILightInterface listener;
    /**
     * True until the first delayed resize has run over every recorded cell.
     */
    private boolean refresh;
    private List<View> convertViewToResizing;

    public interface ILightInterface {
        public void favorisIsChecked(boolean favorisIsChecked);

        public void onValueChange(long id, boolean isGroup);

        public void sendBrightnessRequest(long id, boolean isGroup, double value);

        public void sendBrightnessTriggerRequest(long id, boolean isGroup);

        public void defaultClicked(long errors, List<String> defaults);
    }

    public LightTabletGridAdapter(Context context, List<LightItem> obs, IPresentationViewModel presentationVM, Site site, ILightInterface listener) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.presentationVM = presentationVM;
        this.site = site;
        lightsItems = obs;
        this.listener = listener;
        refresh = true;
        convertViewToResizing = new ArrayList<>();
    }

    public List<LightItem> getItems() {
        return lightsItems;
    }

    public void setItems(List<LightItem> lightItemList) {
        this.lightsItems = lightItemList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells. getItem and getItemId likewise return null and 0 for a
        // null list or an index outside 0 to count minus one.
        if (lightsItems != null)
            return lightsItems.size();
        else
            return 0;
    }

    @Override
    public LightItem getItem(int i) {
        if (lightsItems != null && i >= 0 && i < getCount())
            return lightsItems.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        if (lightsItems != null && i >= 0 && i < getCount())
            return lightsItems.get(i).getId();
        else
            return 0;
    }

    public void setItemsList(List<LightItem> lightsItems) {
        this.lightsItems = lightsItems;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Held as final so the listeners created below act on the item bound in this call.
        final LightItem lightItem = lightsItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.light_item_tablet_layout, parent, false);

            holder = new ViewHolder();
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.light_name_tv);
            holder.favoris = (ToggleButton) convertView.findViewById(R.id.light_control_favorite);
            holder.lightDefaultIv = (ImageView) convertView.findViewById(R.id.light_control_default);
            final ViewHolder viewHolder = holder;
            // Attached only when the cell is inflated. It initialises the presentation view model
            // with the site, the item id, and the class name of AppGroup or AppEndpoint according
            // to isGroup. It then sets the favourite flag to the toggle's checked state and
            // notifies the listener.
            holder.favoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String classHeader
                            = lightItem.isGroup()? AppGroup.class.getName() : AppEndpoint.class.getName();
                    presentationVM.initialize(site, lightItem.getId(), classHeader);

                    if (viewHolder.favoris.isChecked()) {
                        presentationVM.setFavorite(true);
                    } else {
                        presentationVM.setFavorite(false);
                    }
                    listener.favorisIsChecked(viewHolder.favoris.isChecked());
                }
            });
            holder.lightDetailPartTv = (TextView) convertView.findViewById(R.id.light_control_top_dynamic_percent_text);
            holder.lightControlView = (LightControlView) convertView.findViewById(R.id.light_control_view);
            convertView.setTag(holder);
            // Every inflated cell is recorded. The first delayed run resizes all cells recorded so
            // far and clears refresh; later runs resize their own cell.
            convertViewToResizing.add(convertView);
            final View newCell = convertView;
            // Posts to the looper of the calling thread. resizeView reads the parent's height and
            // width, which stay zero until the parent has been laid out.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        for (View view : convertViewToResizing)
                            resizeView(view, parent);
                        refresh = false;
                    } else {
                        resizeView(newCell, parent);
                    }
                }
            }, 200);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Trigger mode, image, range and step are set on every bind, because a recycled cell may
        // have shown another light.
        if (lightsItems.get(position).getIsTrigger()) {
            holder.lightControlView.setIsTrigger(true);
        } else {
            holder.lightControlView.setIsTrigger(false);
        }
        holder.lightControlView.setBackgroundRessource(lightsItems.get(position).getImage());
        holder.lightControlView.setMinMaxValue(lightsItems.get(position).getMinValue(), lightsItems.get(position).getMaxValue());
        holder.lightControlView.setStep(lightsItems.get(position).getScaleValue());
        final ViewHolder viewHolder = holder;
        // Replaced on every bind, so the callbacks refer to this position's item. A value change
        // updates the item and its text locally. A brightness request does the same and then asks
        // the host to send the value. A trigger only forwards a request.
        holder.lightControlView.setControlInterfaceListener(new LightControlView.IControlViewInterface() {
            @Override
            public void onValueChanged(double value) {
                listener.onValueChange(lightItem.getId(), lightItem.isGroup());
                lightItem.setValue(value);
                changeBrightness(value, viewHolder,lightItem);
                lightItem.setDetailText(String.valueOf(value));
            }

            @Override
            public void sendSetBrightnessValueRequest(double d) {
                onValueChanged(d);
                listener.sendBrightnessRequest(lightItem.getId(), lightItem.isGroup(), d);
            }

            @Override
            public void sendSetTriggerRequest() {
                listener.sendBrightnessTriggerRequest(lightItem.getId(), lightItem.isGroup());
            }
        });
        // Truncated to int. An invalid or unknown value puts the control at -1. The text is still
        // built from the stored value and overwritten below.
        int value = (int) lightsItems.get(position).getValue();
        if (lightItem.getValueIsValid() && !lightItem.getValueIsUnknown()) {
            if (value == -1)
                holder.lightControlView.setValue(-1, false);
            else
                holder.lightControlView.setValue(value, false);
        } else {
            holder.lightControlView.setValue(-1, false);
        }
        changeBrightness(value,holder,lightItem);
        // Hidden first so a recycled cell drops the previous item's icon. It reappears when the
        // item has defaults or too many errors.
        holder.lightDefaultIv.setVisibility(View.INVISIBLE);
        if (lightItem.getDefaults() != null && lightItem.getDefaults().size() != 0) {
            holder.lightDefaultIv.setVisibility(View.VISIBLE);
            holder.lightDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
        }
        // These checks run in order and the last match sets the text: disconnected beats waiting,
        // and waiting beats unknown. An item that is both unknown and invalid shows the waiting
        // text.
        if (lightItem.getValueIsUnknown()) {
            holder.lightDetailPartTv.setText(context.getString(R.string.CONTROL_LIGHT_UNKNOWN));
        }

        if (!lightItem.getValueIsValid()) {
            holder.lightDetailPartTv.setText(context.getString(R.string.HOME_TILE_WAITING_TEXT));
        }

        // Errors strictly above MAX_ERRORS_COUNT show the icon and the disconnected text, even
        // when the defaults list is empty.
        if (lightItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.lightDefaultIv.setVisibility(View.VISIBLE);
            holder.lightDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
            holder.lightDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        holder.lightDefaultIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.defaultClicked(lightItem.getErrors(), lightItem.getDefaults());
            }
        });
        holder.deviceNameTv.setText(lightItem.getHeaderText());
        holder.favoris.setChecked(lightItem.getIsFavor());
        if (position == 0 && lightItem.isGroup()) {
            holder.favoris.setVisibility(View.GONE);
        }
        holder.favoris.setVisibility(View.GONE);
        holder.lightControlView.invalidate();
        return convertView;
    }

    /**
     * Makes a cell square and centres the columns. Side = (parent height − 50 dp) /
     * row_count_view_pager. Left and right padding = (parent width − side × columns − (columns −
     * 1) × 10 dp) / 2. Example: 50 dp is 100 px, the parent is 650 by 1000 px, with 2 rows, 3
     * columns and 20 px gaps. Then side is 275 and padding is (1000 − 825 − 40) / 2 = 67 px.
     */
    private void resizeView(View view, ViewGroup parent) {

        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Cells without AbsListView.LayoutParams are left unchanged.
        if (params == null || !(params instanceof AbsListView.LayoutParams)) {
            return;
        }
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) params;
        int heightButtom = (int) AppUtils.convertDpToPixel(50, context);
        int height = (parent.getHeight() - heightButtom) / context.getResources().getInteger(R.integer.row_count_view_pager);
        layoutParams.width = height;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        int marginCol = (int) AppUtils.convertDpToPixel(10, context);
        int marginButtom = (parent.getWidth() - height * context.getResources().getInteger(R.integer.col_count_view_pager) - ((context.getResources().getInteger(R.integer.col_count_view_pager) - 1) * (marginCol))) / 2;
        parent.setPadding(marginButtom, 0, marginButtom, 0);
    }

    /**
     * Kept in the cell's tag so a recycled cell skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView deviceNameTv;
        public TextView lightDetailPartTv;
        public LightControlView lightControlView;
        public ToggleButton favoris;
        public ImageView lightDefaultIv;

    }

    /**
     * An error count above MAX_ERRORS_COUNT takes priority over the brightness text.
     */
    private void changeBrightness(double value, ViewHolder holder,LightItem lightItem) {
        if (lightItem.getErrors() > AppUtils.MAX_ERRORS_COUNT)
            holder.lightDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        else
            updateBrightnessText(value, holder);
    }

    /**
     * Maps the truncated value to text: 100 is on, 0 is off and -1 is the unknown text. Anything
     * else fills the percent format, so 42.9 shows as 42.
     */
    public void updateBrightnessText(double value, ViewHolder holder) {
        int newvalue = (int) value;
        if (newvalue == 100)
            holder.lightDetailPartTv.setText(context.getString(R.string.LIGHT_CONTROL_ON));
        else if (newvalue == 0)
            holder.lightDetailPartTv.setText(context.getString(R.string.LIGHT_CONTROL_OFF));
        else if (newvalue == -1)
            holder.lightDetailPartTv.setText(context.getString(R.string.CONTROL_GROUP_UNKNOWN));
        else
            holder.lightDetailPartTv.setText(String.format(context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(newvalue)));
    }
}
