/*
 * Binds door items to square tablet grid tiles. Each tile shows a name, a status text and a
 * picture taken from the door position, plus a defaults icon when the item has defaults or too
 * many errors. Tapping the picture reaches the listener: a closed door first asks for
 * confirmation, while an open door sends an OPEN request at once. A newly inflated tile is
 * recorded and resized 200 ms later from the parent's size. The first delayed run resizes every
 * recorded tile, and later runs resize only their own tile.
 */
package com.telletor.tydom.app.belmdoor;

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
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class BelmDoorTabletGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context context;

    // Permet la resize des iv
    private List<View> convertViewToResizing;

    private List<BelmDoorItem> belmDoorItems;

    /**
     * Holds the latest confirmation dialog so its button callbacks can dismiss it;
     * showSendCommandDialog replaces it on each call.
     */
    private CustomDialog _sendDetectCommandDialog;

    private Site site;
    /**
     * True until the first delayed resize runs; that run resizes every tile recorded so far and
     * clears it.
     */
    private boolean refresh;

    /**
     * Host callbacks for door requests, favourite changes and defaults-icon taps; getView and the
     * dialog call it without a null check.
     */
    private IdetectInterface listener;

    private IPresentationViewModel _presentationVm;

    public BelmDoorTabletGridAdapter(Context context, List<BelmDoorItem> belmDoorItems, IPresentationViewModel presentationVM, Site site, IdetectInterface listener) {
        super();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.belmDoorItems = belmDoorItems;

        this.listener = listener;
        this.site = site;
        this._presentationVm = presentationVM;
        this.refresh = true;
        this.convertViewToResizing = new ArrayList<View>();
    }

    /**
     * Returns the live list, so callers that change it change what the grid shows.
     */
    public List<BelmDoorItem> getItems(){
        return belmDoorItems;
    }
    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void setItems(List<BelmDoorItem> items) {
        this.belmDoorItems = items;
    }

    /**
     * A null list counts as zero tiles rather than failing.
     */
    public int getCount() {

        if (belmDoorItems != null)
            return belmDoorItems.size();
        else
            return 0;
    }

    /**
     * Returns null, not an exception, for a null list or a position outside 0..count-1.
     */
    public BelmDoorItem getItem(int position) {

        if (belmDoorItems != null && (position >= 0) && (position < getCount()))
            return belmDoorItems.get(position);
        else
            return null;
    }

    /**
     * Falls back to 0 under the same null or range conditions as getItem.
     */
    public long getItemId(int position) {

        if (belmDoorItems != null && (position >= 0) && (position < getCount()))
            return belmDoorItems.get((position)).getId();
        else
            return 0;
    }

    public void setItemsList(List<BelmDoorItem> items) {
        belmDoorItems = items;
    }

    /**
     * Binds the item at this position, reading the list directly. View lookups and the favourite
     * listener are set up only when a tile is inflated; a recycled tile reuses the holder stored
     * in its tag.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BelmDoorItem belmDoorItem = belmDoorItems.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.detect_item_tablet_layout, parent, false);

            viewHolder = new ViewHolder();

            // Nom detect
            viewHolder.deviceNameTv = (TextView) convertView.findViewById(R.id.detect_name_tv);

            viewHolder.favoris = (ToggleButton) convertView.findViewById(R.id.detect_control_favorite);
            viewHolder.belmDoorDefaultIv = (ImageView) convertView.findViewById(R.id.detect_control_default);

            // A final copy is needed so the anonymous listener can read the holder.
            final ViewHolder createdViewHolder = viewHolder;
            viewHolder.favoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceKey = AppEndpoint.class.getName();
                    _presentationVm.initialize(site, belmDoorItem.getUid(), deviceKey);
                    if (createdViewHolder.favoris.isChecked()) {
                        _presentationVm.setFavorite(true);
                    } else {
                        _presentationVm.setFavorite(false);
                    }
                    listener.favorisIsChecked(createdViewHolder.favoris.isChecked());
                }
            });

            viewHolder.belmDoorDetailPartTv = (TextView) convertView.findViewById(R.id.detect_control_top_dynamic_percent_text);
            viewHolder.belmDoorIv = (ImageView) convertView.findViewById(R.id.detect_iv);

            convertView.setTag(viewHolder);
            // Records the new tile so the first delayed run can resize every tile inflated before
            // it.
            convertViewToResizing.add(convertView);
            final View newTile = convertView;
            // resize iv programmatically
            final Handler handler2 = new Handler();
            // Waits before resizing because resizeView reads the parent's height and width, which
            // are only meaningful once the grid has been laid out.
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if three tiles are inflated in one pass, three runnables are
                    // posted. The first resizes all three and sets refresh to false, and the next
                    // two each resize only their own tile again.
                    if (refresh) {
                        for (View convertView : convertViewToResizing) {
                            resizeView(convertView, parent);
                        }
                        refresh = false;
                    } else {
                        resizeView(newTile, parent);
                    }
                }
            }, 200);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Update des données de l'écran
        updateBelmDoorScreenData(viewHolder, belmDoorItem);

        // DEFAULTS
        if (belmDoorItem.getDefaults() != null && belmDoorItem.getDefaults().size() != 0) {
            viewHolder.belmDoorDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.belmDoorDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
        }else{
            viewHolder.belmDoorDefaultIv.setVisibility(View.INVISIBLE);
        }

        // Runs after the defaults check and the status update, so an error count above the limit
        // forces the icon visible and overwrites the door status text with the disconnect message.
        if (belmDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            viewHolder.belmDoorDefaultIv.setVisibility(View.VISIBLE);
            viewHolder.belmDoorDefaultIv.setImageResource(AppUtils
                    .getAttrResource(context, R.attr.picto_defaut_widget_generic));
            viewHolder.belmDoorDetailPartTv.setText(context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        final ViewHolder finalViewHolder = viewHolder;
        // Re-set on every bind so the closure captures the item now shown. CLOSE asks for
        // confirmation, OPEN sends OPEN directly, and LOCK, UNKNOWN or null do nothing.
        viewHolder.belmDoorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppBelmDoorEndpointUtils.DoorPosition.CLOSE == belmDoorItem.getDoorPosition())
                    showSendCommandDialog(finalViewHolder, belmDoorItem);
                else if(AppBelmDoorEndpointUtils.DoorPosition.OPEN == belmDoorItem.getDoorPosition())
                    listener.sendBelmDoorPositionRequest(belmDoorItem.getId(), AppBelmDoorEndpointUtils.DoorPosition.OPEN);
            }
        });

        viewHolder.belmDoorDefaultIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.defaultClicked(belmDoorItem.getErrors(), belmDoorItem.getDefaults());
            }
        });

        viewHolder.belmDoorIv.invalidate();
        viewHolder.deviceNameTv.setText(belmDoorItem.getHeaderText());
        // setChecked does not fire the OnClickListener, so restoring the state here sends nothing
        // to the view model; the toggle is then hidden anyway.
        viewHolder.favoris.setChecked(belmDoorItem.getIsFavor());
        viewHolder.favoris.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Only acts on AbsListView.LayoutParams. The square side is (parentHeight - 50dp) / row count,
     * e.g. (650 - 50) / 3 = 200 px at density 1. Padding centres the columns: with width 1000 and
     * 4 columns, (1000 - 4*200 - 3*10) / 2 = 85 px on each side.
     */
    private void resizeView(View convertView, ViewGroup parent) {
        ViewGroup.LayoutParams param = convertView.getLayoutParams();
        if (param != null) {
            if (param instanceof AbsListView.LayoutParams) {
                AbsListView.LayoutParams paramItem = (AbsListView.LayoutParams) param;
                int detectTileRowSize = (parent.getHeight() - (int) AppUtils.convertDpToPixel(50, context)) / context.getResources().getInteger(R.integer.row_count_view_pager);

                paramItem.width = detectTileRowSize;
                paramItem.height = detectTileRowSize;
                convertView.setLayoutParams(paramItem);

                // COMPENSATED COMPUTATION OF PADDING FOR GRIDVIEW CENTERING
                // compute horizontal padding to fit the number of columns /
                int horizontalPadding = (parent.getWidth()
                        - (context.getResources().getInteger(R.integer.col_count_view_pager))
                        * detectTileRowSize - ((context
                        .getResources().getInteger(R.integer.col_count_view_pager)) - 1)
                        * (int) AppUtils.convertDpToPixel(10, context)) / 2;
                parent.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            }
        }
    }

    /**
     * The positive button dismisses the dialog, sends OPEN, then sets the item to OPEN locally and
     * redraws the tile at once, without waiting for new data. Negative only dismisses, and neutral
     * does nothing.
     */
    private void showSendCommandDialog(final ViewHolder viewHolder, final BelmDoorItem belmDoorItem) {
        CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener =  new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {

            }

            @Override
            public void OnPositifButtonDialogClick() {
                _sendDetectCommandDialog.dismiss();
                listener.sendBelmDoorPositionRequest(belmDoorItem.getId(), AppBelmDoorEndpointUtils.DoorPosition.OPEN);
                belmDoorItem.setDoorPosition(AppBelmDoorEndpointUtils.DoorPosition.OPEN);
                updateBelmDoorScreenData(viewHolder, belmDoorItem);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                _sendDetectCommandDialog.dismiss();
            }
        };

        _sendDetectCommandDialog = new CustomDialog(context, context.getString(R.string.DETECT_DOOR_ALERT_TITLE), context.getString(R.string.DETECT_DOOR_ALERT_TEXT),
                context.getString(R.string.COMMON_CANCEL), context.getString(R.string.COMMON_CONFIRM), onClickButtonDialogListener);

        _sendDetectCommandDialog.show();
    }

    /**
     * Any position other than OPEN, CLOSE or LOCK, including null, shows the unknown text. The
     * picture lookup substitutes UNKNOWN for null so getValue is never called on null.
     */
    private void updateBelmDoorScreenData(ViewHolder viewHolder, BelmDoorItem belmDoorItem) {
        AppBelmDoorEndpointUtils.DoorPosition belmDoorPosition = belmDoorItem.getDoorPosition();
        if (AppBelmDoorEndpointUtils.DoorPosition.OPEN.equals(belmDoorPosition)) {
            viewHolder.belmDoorDetailPartTv.setText(context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
        } else if (AppBelmDoorEndpointUtils.DoorPosition.CLOSE.equals(belmDoorPosition)) {
            viewHolder.belmDoorDetailPartTv.setText(context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
        } else if (AppBelmDoorEndpointUtils.DoorPosition.LOCK.equals(belmDoorPosition)) {
            viewHolder.belmDoorDetailPartTv.setText(context.getString(R.string.DETECT_DOOR_CONTROL_KEY_JAIL));
        } else {
            viewHolder.belmDoorDetailPartTv.setText(context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
        }

        int id = PictosUtils.getCommandPictoIdFromAbsoluteValue(
                context,
                AppUsage.belmDoor.name(),
                belmDoorItem.getImage(),
                (belmDoorPosition != null ? belmDoorPosition : AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN).getValue()
        );
        viewHolder.belmDoorIv.setImageResource(id);
    }

    /**
     * Caches one tile's child views in the tile's tag, so findViewById runs only when the tile is
     * inflated.
     */
    public class ViewHolder {
        public TextView deviceNameTv;
        public ToggleButton favoris;
        public TextView belmDoorDetailPartTv;
        public ImageView belmDoorDefaultIv;
        public ImageView belmDoorIv;
    }

    /**
     * Implemented by the hosting screen to act on tile events the adapter cannot handle itself.
     */
    public interface IdetectInterface {
        void sendBelmDoorPositionRequest(long id, AppBelmDoorEndpointUtils.DoorPosition doorPosition);

        void favorisIsChecked(boolean couldBeChecked);

        void defaultClicked(long errors, List<String> defaults);

    }

}
