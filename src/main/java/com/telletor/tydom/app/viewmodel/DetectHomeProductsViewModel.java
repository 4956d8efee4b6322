/*
 * Supplies the detect products screen for the selected site. getDetectItemList returns one item
 * per non-repeater detect endpoint that is not a window, followed by one item per window group
 * whose first endpoint is a detect product. The remaining methods answer per-id queries.
 * getDetectType reads an endpoint or a group's first endpoint. getDoorState reads one endpoint's
 * state. getWindowState merges the states of all of a group's endpoints. getElements lists a
 * group's endpoint ids. The selected site is read once in the constructor, and every lookup
 * afterwards uses that cached value.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.detect.DetectItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppDetectFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectDOEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectDVIEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectPODEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectHomeProductsViewModel {

    private Logger log = LoggerFactory.getLogger(DetectHomeProductsViewModel.class);

    private EndpointManager _endpointManager;
    /**
     * Used only for isRepeater checks. The item mapping itself uses a local AppEndpointFactory.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;
    GroupManager groupManager;
    SiteManager siteManager;
    /**
     * Snapshot taken at construction. A site selected later is not seen until a new instance is
     * built.
     */
    Site.WithUser site;

    public DetectHomeProductsViewModel(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(contentResolver);
        _siteManager = new SiteManager(contentResolver);
        groupManager=new GroupManager(context.getContentResolver());
        siteManager = new SiteManager(context.getContentResolver());
        site = _siteManager.getSelectedSite();

    }

    /**
     * Returns an empty list when no site is selected. Otherwise endpoints come first, in the
     * manager's order, and groups after them.
     */
    public List<DetectItem> getDetectItemList() {
        List<DetectItem> detectItemList = new ArrayList<DetectItem>();
        if (site == null) {
            log.error("Can't launch association, selected site is null");
            return detectItemList;
        }

        // Only endpoints whose first usage is klineDetect are candidates. Windows among them are
        // then dropped by their last usage, because windows are shown through their groups.
        List<Endpoint.WithUser> detectEndpointList = _endpointManager.getEndpointsListByFirstUsage(site.site(),
                AppUsage.klineDetect.name());

        AppEndpointFactory endpointFactory = new AppEndpointFactory();
        // Add detect products
        if (detectEndpointList.size() > 0) {
            DetectItem detectItem;
            AppDetectEndpointUtils detectUtils;
            for (Endpoint.WithUser endpoint : detectEndpointList) {
                // We check if the current endpoint doesn't have a kline window usage (is not a window)
                if (!AppUsage.klineWindowFrench.name().equals(endpoint.getLastUsage()) &&
                        !AppUsage.klineWindowSliding.name().equals(endpoint.getLastUsage()) &&
                        !AppUsage.klineWindowOthers.name().equals(endpoint.getLastUsage())) {
                    // Stays empty for AppDetectEndpointUtils subclasses other than POD, DVI or DO.
                    String operationValue = "";
                    AppEndpointUtils appEndpointUtils = endpointFactory.getAppEndpoint(endpoint);
                    // Skip repeaters
                    if (!(_appEndpointFactory.isRepeater(appEndpointUtils))) {
                        if (appEndpointUtils instanceof AppDetectEndpointUtils) {
                            detectUtils = (AppDetectEndpointUtils) appEndpointUtils;
                            if (detectUtils instanceof AppDetectPODEndpointUtils) {
                                // get open/close value
                                operationValue = String.valueOf(detectUtils.getPodPosition());

                            } else if (detectUtils instanceof AppDetectDVIEndpointUtils) {
                                // get window state value
                                operationValue = String.valueOf(detectUtils.getWindowState());
                            }else if (detectUtils instanceof AppDetectDOEndpointUtils) {
                                operationValue = String.valueOf(detectUtils.isDoOpened());
                            }

                            // Endpoint items are created as normal, non-group items. The text
                            // value depends on the subtype, while the setters below store every
                            // raw state whatever the subtype.
                            detectItem = new DetectItem(endpoint.endpoint()._id(), endpoint.endpoint().device_uid(),
                                    endpoint.endpoint().endpoint_id(), DetectItem.detectItemType.normal, endpoint.endpoint().name(),
                                    operationValue, endpoint.endpoint().picto(), endpoint.endpoint_user().favorite(), false);

                            detectItem.setPodPosition(detectUtils.getPodPosition());
                            detectItem.setWindowState(detectUtils.getWindowState());
                            detectItem.setDoOpened(detectUtils.isDoOpened());
                            detectItem.setDetectType(detectUtils.getDetectType());
                            detectItem.setErrors(detectUtils.getEndpoint().getErrors());
                            detectItemList.add(detectItem);
                        }
                    }
                }
            }
        }

        // The same three window usages that exclude endpoints above select the groups here, so a
        // window shows up only through its group.
        String[] klineWindows = {
                AppUsage.klineWindowFrench.name(),
                AppUsage.klineWindowSliding.name(),
                AppUsage.klineWindowOthers.name(),
        };

        List<Group.WithAll> groups = groupManager.getGroupsListByUsage(site.site(), klineWindows);
        AppEndpointUtils appEndpointUtils;
        // Add window groups
        for (Group.WithAll group : groups) {
            // Group items use the group id for the first two arguments, and the group position as
            // the text value. The last argument is true, unlike the endpoint items.
            DetectItem temperatureItem = new DetectItem( group.getId(), group.getId(), group.getEndpointId(), DetectItem.detectItemType.group, group.getName(), String.valueOf(group.getPosition()) ,group.getPicto(), group.getFavorite(), true);
            ArrayList<Long> endpointIds = groupManager.getEndpointsInGroup(site.site(), group.getId());
            // Empty groups are skipped. Otherwise only the first member decides the window state,
            // door flag and detect type shown, and the item is added only if that member maps to
            // detect utils.
            if(endpointIds.size() != 0) {
                Long endpointId = endpointIds.get(0);
                if ( endpointId != null) {
                    appEndpointUtils = endpointFactory.getAppEndpoint(_endpointManager.getEndpointById(site.site(), endpointId));
                    if ( appEndpointUtils != null) {
                        if (appEndpointUtils instanceof AppDetectEndpointUtils) {
                            AppDetectEndpointUtils detectEndpointUtils = (AppDetectEndpointUtils) appEndpointUtils;

                            temperatureItem.setWindowState(detectEndpointUtils.getWindowState());
                            temperatureItem.setDoOpened(detectEndpointUtils.isDoOpened());
                            temperatureItem.setDetectType(detectEndpointUtils.getDetectType());
                            detectItemList.add(temperatureItem);
                        }
                    }
                }
            }

        }
        return detectItemList;
    }

    /**
     * Unlike DetectControlViewModel.setDetectType, returns null instead of keeping an old value
     * when nothing matches. Example: a group whose first endpoint has no window last usage yields
     * null. Expects a selected site, because site.site() is called directly.
     */
    public AppDetectEndpointUtils.DetectType getDetectType(long id, boolean isGroup){
        AppDetectEndpointUtils.DetectType detectType = null;
        if (!isGroup) {
            Endpoint.WithUser endpoint = _endpointManager.getEndpointById(site.site(), id);
            if (endpoint != null) {
                AppEndpointFactory endpointFactory = new AppEndpointFactory();
                AppEndpointUtils appEndpointUtils = endpointFactory.getAppEndpoint(endpoint);
                if (!endpointFactory.isRepeater(appEndpointUtils)) {
                    if (appEndpointUtils instanceof AppDetectEndpointUtils) {
                        AppDetectEndpointUtils detectUtils = (AppDetectEndpointUtils) appEndpointUtils;
                        if (detectUtils instanceof AppDetectPODEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.POD;
                        }else if (detectUtils instanceof AppDetectDVIEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DVI;
                        }else if (detectUtils instanceof AppDetectDOEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DO;
                        }
                    }
                }
            }
        } else {
            ArrayList<Long> endpointIds = groupManager.getEndpointsInGroup(site.site(), id);
            if (endpointIds != null && endpointIds.size() > 0) {
                Endpoint.WithUser endpoint = _endpointManager.getEndpointById(site.site(), endpointIds.get(0));
                String endPointUsage = endpoint != null ? endpoint.getLastUsage() : null;
                if (AppUsage.klineWindowFrench.name().equals(endPointUsage)) {
                    detectType= AppDetectEndpointUtils.DetectType.WindowFrench;
                } else if (AppUsage.klineWindowSliding.name().equals(endPointUsage)) {
                    detectType= AppDetectEndpointUtils.DetectType.WindowSliding;
                } else if (AppUsage.klineWindowOthers.name().equals(endPointUsage)){
                    detectType= AppDetectEndpointUtils.DetectType.WindowOther;
                }
            }
        }
        return detectType;
    }

    /**
     * Reads a single endpoint, so at most one flag can be set. That is why these independent ifs
     * give the same result as the else-if precedence used for groups. A missing endpoint, or one
     * that is not a detect product, yields UNKNOWN.
     */
    public AppDetectEndpointUtils.WindowState getDoorState(long id){
        AppDetectFactory appDetectFactory = new AppDetectFactory();
        boolean isOpened = false;
        boolean isOpenedToHopper = false;
        boolean isOpenedToFrench = false;
        boolean isClosed = false;
        boolean isLocked = false;
        boolean isUnlocked = false;
        Endpoint.WithUser endpoint = _endpointManager.getEndpointById(site.site(), id);
        if (endpoint!=null){
            AppEndpointUtils endpointUtils = appDetectFactory.getAppEndpoint(endpoint);
            if (endpointUtils instanceof AppDetectEndpointUtils){
                AppDetectEndpointUtils.WindowState windowState =((AppDetectEndpointUtils)endpointUtils).getWindowState();
                switch (windowState){
                    case OPEN:
                        isOpened=true;
                        break;
                    case CLOSE:
                        isClosed=true;
                        break;
                    case LOCKED:
                        isLocked=true;
                        break;
                    case UNLOCKED:
                        isUnlocked=true;
                        break;
                    case OPEN_FRENCH:
                        isOpenedToFrench=true;
                        break;
                    case OPEN_HOPPER:
                        isOpenedToHopper=true;
                        break;
                }
            }
        }
        AppDetectEndpointUtils.WindowState returnResult = AppDetectEndpointUtils.WindowState.UNKNOWN;
        if (isOpened) returnResult = AppDetectEndpointUtils.WindowState.OPEN;
        if (isOpenedToHopper) returnResult = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
        if (isOpenedToFrench) returnResult = AppDetectEndpointUtils.WindowState.OPEN_FRENCH;
        if (isUnlocked) returnResult = AppDetectEndpointUtils.WindowState.UNLOCKED;
        if (isClosed) returnResult = AppDetectEndpointUtils.WindowState.CLOSE;
        if (isLocked) returnResult = AppDetectEndpointUtils.WindowState.LOCKED;
        return returnResult;
    }

    /**
     * Same precedence as DetectControlViewModel.getWindowState, but the id is always treated as a
     * group id. Example: members OPEN_FRENCH and CLOSE give OPEN_FRENCH, and a group with no
     * detect members gives UNKNOWN.
     */
    public AppDetectEndpointUtils.WindowState getWindowState(long id){
        AppDetectFactory appDetectFactory = new AppDetectFactory();
        boolean isOpened = false;
        boolean isOpenedToHopper = false;
        boolean isOpenedToFrench = false;
        boolean isClosed = false;
        boolean isLocked = false;
        boolean isUnlocked = false;
        for (long endpoint_id : groupManager.getEndpointsInGroup(site.site(), id)){
            AppEndpointUtils endpointUtils = appDetectFactory.getAppEndpoint(_endpointManager.getEndpointById(site.site(), endpoint_id));
            if (endpointUtils instanceof AppDetectEndpointUtils){
                AppDetectEndpointUtils.WindowState windowState =((AppDetectEndpointUtils)endpointUtils).getWindowState();
                switch (windowState){
                    case OPEN:
                        isOpened=true;
                        break;
                    case CLOSE:
                        isClosed=true;
                        break;
                    case LOCKED:
                        isLocked=true;
                        break;
                    case UNLOCKED:
                        isUnlocked=true;
                        break;
                    case OPEN_FRENCH:
                        isOpenedToFrench=true;
                        break;
                    case OPEN_HOPPER:
                        isOpenedToHopper=true;
                        break;
                }
            }
        }
        // The most open state found in the group wins
        AppDetectEndpointUtils.WindowState returnResult = AppDetectEndpointUtils.WindowState.UNKNOWN;
        if (isOpened) returnResult = AppDetectEndpointUtils.WindowState.OPEN;
        else if (isOpenedToFrench) returnResult = AppDetectEndpointUtils.WindowState.OPEN_FRENCH;
        else if (isOpenedToHopper) returnResult = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
        else if (isUnlocked) returnResult = AppDetectEndpointUtils.WindowState.UNLOCKED;
        else if (isClosed) returnResult = AppDetectEndpointUtils.WindowState.CLOSE;
        else if (isLocked) returnResult = AppDetectEndpointUtils.WindowState.LOCKED;
        return returnResult;
    }

    /**
     * For group items, returns the endpoint ids looked up with the item's uid as the group id.
     * Non-group items get a new empty list rather than null.
     */
    public ArrayList<Long> getElements(DetectItem di){
        ArrayList<Long> elements = new ArrayList<>();
        if (di.isGroup()){
            elements =groupManager.getEndpointsInGroup(site.site(), di.getUid());
        }
        return  elements;
    }
}
