/*
 * Fills each row of the detection list from a list of DetectItem objects shared with the caller,
 * so changes made to those items show after notifyDataSetChanged. For a single detector, getView
 * picks the text and picto from its detect type and its pod position or window state. For a group,
 * it maps the window state, applying French inversion, and resolves the picto usage by reading the
 * group's first endpoint through the content resolver. A row whose error count is too high gets a
 * disconnected label, and a click plays a short arrow animation before reporting the item id to
 * the listener.
 */
package com.telletor.tydom.app.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectDOEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectDVIEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectPODEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;

import java.util.ArrayList;
import java.util.List;

class DetectListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private  OnDetectItemClickListener _clickListener = null;

    private Context _context;
    /**
     * Same list instance the caller holds; the adapter never copies it, so getCount follows its
     * current size.
     */
    private List<DetectItem> _detectItemList;

    DetectListAdapter(Context context, List<DetectItem> list, OnDetectItemClickListener detectItemclickListener) {
        this._context = context;
        this._detectItemList = list;
        this._clickListener = detectItemclickListener;

        inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _detectItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DetectItem; getView reads items from the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        View view = inflater.inflate(R.layout.detect_list_item, null);

        holder.detectHeaderTv = (TextView) view.findViewById(R.id.header_detect_tv);
        holder.detectDetailTv = (TextView) view.findViewById(R.id.detail_detect_tv);
        holder.detectDefaultIv = (ImageView) view.findViewById(R.id.detect_default_iv);
        holder.detectIv = (ImageView) view.findViewById(R.id.detect_iv);

        final DetectItem detectItem = _detectItemList.get(position);
        holder.detectHeaderTv.setText(detectItem.getHeaderText());

        // Single detectors are styled by their detect type: POD rows key the picto on the pod
        // position, while DO and DVI key it on the window state. Any other type leaves the detail
        // text and picto as inflated.
        if (!detectItem.isGroup()) {
            switch (detectItem.getDetectType()) {
                case POD:
                    updateDoorScreenData(holder, detectItem, true);
                    break;
                case DO:
                case DVI:
                    updateDoorScreenData(holder, detectItem, false);
                    break;
                default:
                    break;
            }
        } else {
            // Groups take the window path whatever their detect type.
            updateWindowScreenData(holder, detectItem);
        }

        // Runs after the state branches so the disconnect text replaces the state label they set;
        // with the limit at N, an item with N + 1 errors shows the default picto and the
        // disconnect label but keeps its state picto.
        if (detectItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            holder.detectDefaultIv.setVisibility(View.VISIBLE);
            holder.detectDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.detectDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView detectArrowIv = (ImageView) v.findViewById(R.id.detect_arrow);
                // Slides the arrow 120 pixels right over 300 ms with an accelerating curve; the
                // end action runs only once that finishes.
                detectArrowIv.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                // Moves the arrow back with zero duration after a 100 ms delay,
                                // then reports the click, so the listener fires only after the 300
                                // ms slide has ended.
                                detectArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                _clickListener.onItemClick(detectItem.getId());
                            }
                        })
                        .start();
            }
        });
        return view;
    }


    /**
     * Sets the detail label and picto for a POD, DO or DVI detector. Labels come from the pod
     * position for POD and from the window state for DO and DVI. The picto always uses the door
     * usage and the item's image, keyed by the state's value.
     */
    private void updateDoorScreenData(Holder holder, DetectItem item, boolean pod) {

        switch (item.getDetectType()) {
            case POD:
                // equals is called on the constant, so a null pod position falls through to the
                // unknown label.
                if (AppDetectEndpointUtils.PodPosition.OPEN.equals(item.getPodPosition())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                } else if (AppDetectEndpointUtils.PodPosition.CLOSE.equals(item.getPodPosition())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
                } else if (AppDetectEndpointUtils.PodPosition.LOCK.equals(item.getPodPosition())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_KEY_JAIL));
                } else {
                    holder.detectDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
                }
                holder.detectIv.setImageResource(PictosUtils.getListPictoIdFromAbsoluteValue(_context, AppUsage.klineDoor.name(), item.getImage(), item.getPodPosition().getValue()));
                break;
            case DO:
                // DO only tells OPEN apart from everything else: any other state, including
                // UNLOCKED or LOCKED, gets the closed label, and its picto is keyed by that actual
                // state value.
                if (AppDetectEndpointUtils.WindowState.OPEN.equals(item.getWindowState())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                    holder.detectIv.setImageResource(PictosUtils.getListPictoIdFromAbsoluteValue(_context, AppUsage.klineDoor.name(), item.getImage(), AppDetectEndpointUtils.WindowState.OPEN.getValue()));

                } else {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
                    holder.detectIv.setImageResource(PictosUtils.getListPictoIdFromAbsoluteValue(_context, AppUsage.klineDoor.name(), item.getImage(), item.getWindowState().getValue()));
                }
                break;
            case DVI:
                // UNLOCKED shares the open label with OPEN, while LOCKED gets a key-closed label
                // distinct from plain CLOSE.
                if (AppDetectEndpointUtils.WindowState.OPEN.equals(item.getWindowState())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                } else if (AppDetectEndpointUtils.WindowState.UNLOCKED.equals(item.getWindowState())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                } else if (AppDetectEndpointUtils.WindowState.CLOSE.equals(item.getWindowState())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
                } else if (AppDetectEndpointUtils.WindowState.LOCKED.equals(item.getWindowState())) {
                    holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_KEY_CLOSE));
                } else {
                    holder.detectDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
                }
                holder.detectIv.setImageResource(PictosUtils.getListPictoIdFromAbsoluteValue(_context, AppUsage.klineDoor.name(), item.getImage(), item.getWindowState().getValue()));
                break;
        }
    }

    /**
     * Sets a group row's label and picto from its window state. The state may be remapped for
     * French inversion, and the remapped value, not the stored one, keys the picto: an OPEN group
     * with inversion shows the hopper label and the OPEN_HOPPER picto.
     */
    private void updateWindowScreenData(Holder holder, DetectItem item) {
        AppDetectEndpointUtils.WindowState windowState = item.getWindowState();
        // With French inversion, open and hopper states swap their label and picto
        if (AppDetectEndpointUtils.WindowState.OPEN.equals(windowState)) {
            if (item.isWindowsFrenchInversion()) {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
                windowState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
            } else {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
            }
        } else if (AppDetectEndpointUtils.WindowState.OPEN_FRENCH.equals(windowState)) {
            if (item.isWindowsFrenchInversion()) {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
                windowState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
            } else {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
            }
        } else if (AppDetectEndpointUtils.WindowState.OPEN_HOPPER.equals(windowState)) {
            if (item.isWindowsFrenchInversion()) {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                windowState = AppDetectEndpointUtils.WindowState.OPEN;
            } else {
                holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
            }
        } else if (AppDetectEndpointUtils.WindowState.UNLOCKED.equals(windowState)) {
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
        } else if (AppDetectEndpointUtils.WindowState.CLOSE.equals(windowState)) {
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
        } else if (AppDetectEndpointUtils.WindowState.LOCKED.equals(windowState)) {
            // Groups use a lock label here, unlike the key-closed label the DVI branch uses for
            // LOCKED.
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLLOCK));
        } else {
            holder.detectDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
        }
        // Stays empty when the detect type is null or not one of the three window types, and that
        // empty usage is what reaches the picto lookup.
        String usage = "";
        AppDetectEndpointUtils.DetectType detectType = getDetectType(item);
        if (detectType != null) {
            switch (detectType) {
                case WindowFrench:
                    usage = AppUsage.klineWindowFrench.name();
                    break;
                case WindowSliding:
                    usage = AppUsage.klineWindowSliding.name();
                    break;
                case WindowOther:
                    usage = AppUsage.klineWindowOthers.name();
                    break;
            }
        }
        holder.detectIv.setImageResource(PictosUtils.getListPictoIdFromAbsoluteValue(_context, usage, item.getImage(), windowState.getValue()));
    }

    /**
     * Works out the detect type from stored data rather than from the item's own field. A single
     * item is looked up by its id in the selected site, turned into an app endpoint, and mapped by
     * its class to POD, DVI or DO, with repeaters left out. A group's type comes from the last
     * usage of the first endpoint listed for its uid. Returns null when nothing matches, including
     * an empty group or an endpoint that is not found.
     */
    public AppDetectEndpointUtils.DetectType getDetectType(DetectItem detectItem) {
        ContentResolver contentResolver = _context.getContentResolver();
        EndpointManager endpointManager = new EndpointManager(contentResolver);
        GroupManager groupManager = new GroupManager(contentResolver);
        // Each call queries the currently selected site, so results follow a site change without
        // rebuilding the adapter.
        Site site = new SiteManager(_context.getContentResolver()).getSelectedSite().site();
        AppDetectEndpointUtils.DetectType detectType = null;
        if (!detectItem.isGroup()) {
            Endpoint.WithUser withUser = endpointManager.getEndpointById(site, detectItem.getId());
            if (withUser != null) {
                AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(withUser);
                if (!appEndpointFactory.isRepeater(appEndpoint)) {
                    if (appEndpoint instanceof AppDetectEndpointUtils) {
                        AppDetectEndpointUtils detectEndpointutils = (AppDetectEndpointUtils) appEndpoint;
                        if (detectEndpointutils instanceof AppDetectPODEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.POD;
                        } else if (detectEndpointutils instanceof AppDetectDVIEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DVI;
                        } else if (detectEndpointutils instanceof AppDetectDOEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DO;
                        }
                    }
                }
            }
        } else {
            ArrayList<Long> elements = groupManager.getEndpointsInGroup(site, detectItem.getUid());
            if (elements != null && elements.size() > 0) {
                // Only the first member's usage decides the type: a group listing a French window
                // first and a sliding one second reports WindowFrench.
                long elementId = elements.get(0);
                Endpoint.WithUser endpoint = endpointManager.getEndpointById(site, elementId);
                String usage = endpoint != null ? endpoint.getLastUsage() : null;
                if (AppUsage.klineWindowFrench.name().equals(usage)) {
                    detectType = AppDetectEndpointUtils.DetectType.WindowFrench;
                } else if (AppUsage.klineWindowSliding.name().equals(usage)) {
                    detectType = AppDetectEndpointUtils.DetectType.WindowSliding;
                } else if (AppUsage.klineWindowOthers.name().equals(usage)) {
                    detectType = AppDetectEndpointUtils.DetectType.WindowOther;
                }
            }
        }
        return detectType;
    }

    /**
     * Implemented by the fragment; receives the DetectItem id from getId, not the list position.
     */
    interface OnDetectItemClickListener {
        void onItemClick(Long id);
    }

    /**
     * Plain view references for one row; a new one is made on each getView call.
     */
    private class Holder {
        TextView detectHeaderTv;
        TextView detectDetailTv;
        ImageView detectIv;
        ImageView detectDefaultIv;
    }
}
