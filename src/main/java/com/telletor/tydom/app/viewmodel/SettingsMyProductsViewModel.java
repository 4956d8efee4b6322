/*
 * Builds the settings list of endpoints and usage groups for the current site, and relays
 * endpoint-count changes to a listener. getSettingItemList first gathers a "new" section from the
 * endpoints fetched with the true flag and from groups whose members all report isNew.
 * addItemsToList then buckets the other endpoints by usage into titled sections. addItemToList and
 * addGroupToList make the individual rows. The site comes from the context at construction; when
 * it is null, list and lookup methods log and return an empty list or null. subscribe starts the
 * table observer with this object as its callback, onSubscription forwards count changes, and
 * unsubscribe stops the observer.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.resolver.EndpointsDefinitionChangeTableObserver;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHiddenEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyProductsViewModel implements IResolverCallback {
    private Logger log = LoggerFactory.getLogger(SettingsMyProductsViewModel.class);
    private Context _context;
    /**
     * One factory is reused both to wrap each endpoint in its AppEndpointUtils model and to test
     * for repeaters.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    /**
     * Read once from a theme attribute. When true, belmDoor endpoints go to the unmanaged section,
     * and the detect section and its groups are built.
     */
    private boolean _isKlineDetectActiv;
    /**
     * Null when the context reports no current site. getSettingItemList, the id lookups and
     * subscribe check it before using the endpoint manager.
     */
    private Site.WithUser _site;
    private EndpointManager _endpointManager;
    private EndpointsDefinitionChangeTableObserver _observer;

    /**
     * Assigned only in subscribe, just before the observer is started there.
     */
    private IEndpointsNbChangeListener _endpointsNbChangeListener;

    public SettingsMyProductsViewModel(Context context) {
        // Only the application context is stored. The passed-in context is used only during
        // construction.
        _context = context.getApplicationContext();
        _isKlineDetectActiv = AppUtils.getAttrBool(context, R.attr.klineDetect_active);

        // The context must implement ICurrentSite, or this cast throws ClassCastException.
        _site = ((ICurrentSite) context).getCurrentSite();
        _endpointManager = new EndpointManager(context.getContentResolver());
        ContentResolver resolver = context.getContentResolver();
        // The observer receives this object as its callback, which is how onSubscription gets
        // called.
        _observer = new EndpointsDefinitionChangeTableObserver(resolver, this);
    }

    /**
     * isshowAll lets repeaters and unknown endpoints through addItemToList, both in the new
     * section and in the usage sections.
     */
    public List<SettingItem> getSettingItemList(int type, boolean isshowAll) {
        ArrayList<SettingItem> listItems = new ArrayList<>();
        if (_site == null) {
            log.error("Can't get item list, selected site is null");
            return listItems;
        }
        // This true-flag fetch feeds the "new" section. Its endpoints whose last usage maps to a
        // group usage are left out of that section.
        List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointNew(_site.site(), true);
        boolean hasGroupNewHeader = false;
        if (endpoints.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.SETTINGS_NEW), 0));
            for (Endpoint.WithUser endpoint : endpoints) {
                if (AppUsage.getGroupUsage(endpoint.getLastUsage()) == null) {
                    AppEndpointUtils appEndpoint = _appEndpointFactory.getAppEndpoint(endpoint);
                    addItemToList(listItems, appEndpoint, type, isshowAll);
                }
            }
            // listItems was empty before the header, so a size of 1 means no endpoint row was
            // added. The lone header is removed, and the group scan below adds it back if a group
            // qualifies. Example: three endpoints that all have a group usage leave only the
            // header, so it is cleared.
            if (listItems.size() == 1) {
                listItems.clear();
            } else {
                hasGroupNewHeader = true;
            }
            GroupManager groupManager = new GroupManager(_context.getContentResolver());
            // Groups are read for the site currently selected in SiteManager, not through _site.
            Site site = new SiteManager(_context.getContentResolver()).getSelectedSite().site();
            List<Group.WithAll> groupList = groupManager.getGroupsListWithAll(site);
            for (Group.WithAll group : groupList) {
                if (AppUsage.getGroupUsage(group.getUsage()) != null) {
                    // A group qualifies when every member endpoint reports isNew. A group with no
                    // members also qualifies, because the loop never clears the flag.
                    boolean isAllNew = true;
                    List<Long> endpointInGroupIds = groupManager.getEndpointsInGroup(site, group.getId());
                    for (long endpointId : endpointInGroupIds) {
                        Endpoint.WithUser endpoint = _endpointManager.getEndpointById(site, endpointId);
                        if (!endpoint.isNew()) {
                            isAllNew = false;
                            break;
                        }
                    }
                    if (isAllNew) {
                        // The header is added at most once, whether endpoint rows or the first
                        // qualifying group need it.
                        if (!hasGroupNewHeader) {
                            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.SETTINGS_NEW), 0));
                            hasGroupNewHeader = true;
                        }
                        addGroupToList(listItems, group);
                    }
                }
            }
        }
        // The false-flag fetch is sorted into usage sections after the new section. isTrigger is
        // false here, so no row becomes type 18.
        endpoints = _endpointManager.getEndpointNew(_site.site(), false);
        addItemsToList(listItems, endpoints, type, isshowAll, false);
        return listItems;
    }

    /**
     * Builds rows only for the given endpoint ids, grouped into usage sections and without a new
     * section. Repeaters and unknown endpoints stay hidden because isShowAll is passed as false.
     */
    public List<SettingItem> getSettingItemList(List<Long> ids, int type, boolean isTrigger) {
        ArrayList<SettingItem> listItems = new ArrayList<>();
        List<Endpoint.WithUser> endpoints = getEndPointsCustomByIds(ids);
        addItemsToList(listItems, endpoints, type, false, isTrigger);
        return listItems;
    }

    /**
     * Collects endpoints into one bucket per usage, then emits each non-empty bucket after its
     * header in a fixed order: hvac, shutter, light, garage door, gate, others, alarm, conso,
     * belem door, detect (only when kline detect is active), and unmanaged last.
     */
    private void addItemsToList(ArrayList<SettingItem> listItems, List<Endpoint.WithUser> endpoints, int type, boolean isShowAll, boolean isTrigger) {
        ArrayList<AppEndpointUtils> hvacItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> lightItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> shutterItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> garageDoorItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> gateItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> othersItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> alarmItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> consoItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> belemDoorItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> detectItems = new ArrayList<>();
        ArrayList<AppEndpointUtils> unmanagedItems = new ArrayList<>();
        Catalog catalog = Catalog.getInstance(_context, false);
        for (Endpoint.WithUser endpoint : endpoints) {
            // Null entries are skipped, as are endpoints whose last usage the catalog does not
            // know.
            if (endpoint != null && catalog.isUsageExist(endpoint.getLastUsage())) {
                AppEndpointUtils appEndpoint = _appEndpointFactory.getAppEndpoint(endpoint);
                if (appEndpoint == null) {
                    continue;
                }
                // Hidden and unknown endpoints are dropped here, so on this path addItemToList's
                // repeater-or-unknown branch is reached only by repeaters.
                if (appEndpoint instanceof AppHiddenEndpointUtils) {
                    continue;
                }
                if (appEndpoint instanceof AppUnknownEndpointUtils) {
                    continue;
                }
                switch (appEndpoint.getUsage()) {
                    case hvac:
                        hvacItems.add(appEndpoint);
                        break;
                    case light:
                        lightItems.add(appEndpoint);
                        break;
                    case shutter:
                        shutterItems.add(appEndpoint);
                        break;
                    case garage_door:
                        garageDoorItems.add(appEndpoint);
                        break;
                    case gate:
                        gateItems.add(appEndpoint);
                        break;
                    case others:
                        othersItems.add(appEndpoint);
                        break;
                    case alarm:
                        alarmItems.add(appEndpoint);
                        break;
                    case conso:
                        consoItems.add(appEndpoint);
                        break;
                    // With kline detect active, belmDoor endpoints are listed under unmanaged
                    // instead of in their own section.
                    case belmDoor:
                        if (_isKlineDetectActiv) {
                            unmanagedItems.add(appEndpoint);
                        } else {
                            belemDoorItems.add(appEndpoint);
                        }
                        break;
                    case klineDetect:
                        // A klineDetect endpoint whose last usage maps to a group usage is dropped
                        // rather than listed on its own.
                        if (AppUsage.getGroupUsage(endpoint.getLastUsage()) == null) {
                            detectItems.add(appEndpoint);
                        }
                        break;
                    // Any usage not named above goes to the unmanaged section.
                    default:
                        unmanagedItems.add(appEndpoint);
                        break;
                }
            }
        }

        if (hvacItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_HVAC), 0));
            for (AppEndpointUtils hvacItem : hvacItems) {
                addItemToList(listItems, hvacItem, type, isShowAll);
            }
        }
        if (shutterItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_SHUTTER), 0));
            for (AppEndpointUtils shutterItem : shutterItems) {
                addItemToList(listItems, shutterItem, type, isShowAll);
            }
        }
        if (lightItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_LIGHT), 0));
            for (AppEndpointUtils lightItem : lightItems) {
                int finaltype = type;
                // In trigger mode, a light flagged as a trigger light gets row type 18 and other
                // lights keep the requested type. The cast requires every light-usage item to be
                // an AppLightEndpointUtils, or it throws ClassCastException.
                if (isTrigger) {
                    finaltype = ((AppLightEndpointUtils) lightItem).getIsTriggerLight() ? 18 : type;
                }
                addItemToList(listItems, lightItem, finaltype, isShowAll);
            }
        }
        if (garageDoorItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_GARAGE_DOOR), 0));
            for (AppEndpointUtils garageDoorItem : garageDoorItems) {
                int finaltype = type;
                // Same trigger rule as for lights: a garage door flagged as a trigger gets type
                // 18, and the item must be an AppGarageDoorEndpointUtils.
                if (isTrigger) {
                    finaltype = ((AppGarageDoorEndpointUtils) garageDoorItem).getIsTriggerGarageDoor() ? 18 : type;
                }
                addItemToList(listItems, garageDoorItem, finaltype, isShowAll);
            }
        }
        if (gateItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_GATE), 0));
            for (AppEndpointUtils gateItem : gateItems) {
                int finaltype = type;
                // Same trigger rule for gates, which requires an AppGateEndpointUtils.
                if (isTrigger) {
                    finaltype = ((AppGateEndpointUtils) gateItem).getIsTriggerGate() ? 18 : type;
                }
                addItemToList(listItems, gateItem, finaltype, isShowAll);
            }
        }
        if (othersItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_OTHERS), 0));
            for (AppEndpointUtils othersItem : othersItems) {
                addItemToList(listItems, othersItem, type, isShowAll);
            }
        }
        if (alarmItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_ALARM), 0));
            for (AppEndpointUtils alarmItem : alarmItems) {
                addItemToList(listItems, alarmItem, type, isShowAll);
            }
        }
        if (consoItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_CONSO), 0));
            for (AppEndpointUtils consoItem : consoItems) {
                addItemToList(listItems, consoItem, type, isShowAll);
            }
        }
        if (belemDoorItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_BELEM_DOOR), 0));
            for (AppEndpointUtils belemDoorItem : belemDoorItems) {
                addItemToList(listItems, belemDoorItem, type, isShowAll);
            }
        }
        // The detect section is built only when kline detect is active. Otherwise detectItems is
        // filled but never emitted.
        if (_isKlineDetectActiv) {
            boolean hasDetectSection = false;
            if (detectItems.size() > 0) {
                listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_DETECT_DETECT), 0));
                hasDetectSection = true;
                for (AppEndpointUtils detectItem : detectItems) {
                    addItemToList(listItems, detectItem, type, isShowAll);
                }
            }
            GroupManager groupManager = new GroupManager(_context.getContentResolver());
            Site site = new SiteManager(_context.getContentResolver()).getSelectedSite().site();
            List<Group.WithAll> groupList = groupManager.getGroupsListWithAll(site);
            // Mirrors the new-group scan. Groups with a group usage whose members all report isNew
            // false are listed under the detect header, which is added once, and groups with no
            // members qualify too. The site again comes from SiteManager.
            for (Group.WithAll group : groupList) {
                if (AppUsage.getGroupUsage(group.getUsage()) != null) {
                    boolean isAllOld = true;
                    List<Long> endpointInGroupIds = groupManager.getEndpointsInGroup(site, group.getId());
                    for (long endpointId : endpointInGroupIds) {
                        Endpoint.WithUser endpoint = _endpointManager.getEndpointById(site, endpointId);
                        if (endpoint.isNew()) {
                            isAllOld = false;
                            break;
                        }
                    }
                    if (isAllOld) {
                        if (!hasDetectSection) {
                            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.CG_DD_USAGE_DETECT_DETECT), 0));
                            hasDetectSection = true;
                        }
                        addGroupToList(listItems, group);
                    }
                }
            }
        }
        // Unmanaged rows always come last, after the detect section.
        if (unmanagedItems.size() > 0) {
            listItems.add(new SettingItem(-1, _context.getResources().getString(R.string.SETTINGS_UNMANAGED), 0));
            for (AppEndpointUtils unmanagedItem : unmanagedItems) {
                addItemToList(listItems, unmanagedItem, type, isShowAll);
            }
        }
    }

    /**
     * Hidden endpoints are never listed. Repeaters and unknown endpoints appear only when
     * isShowAll is true, as type 3 rows without usage strings. All other endpoints use the
     * requested type and carry both usages.
     */
    private void addItemToList(ArrayList<SettingItem> listItems, AppEndpointUtils endpoint, int type, boolean isShowAll) {
        if (endpoint instanceof AppHiddenEndpointUtils) {
            return;
        }

        if (_appEndpointFactory.isRepeater(endpoint) || endpoint instanceof AppUnknownEndpointUtils) {
            if (!isShowAll)
                return;
            SettingItem settingItem = new SettingItem((int) endpoint.getEndpoint().getId(), endpoint.getEndpoint().getName(), 3, endpoint.getEndpoint().getPicto());
            listItems.add(settingItem);
        } else {
            SettingItem settingItem = new SettingItem((int) endpoint.getEndpoint().getId(), endpoint.getEndpoint().getName(), type, endpoint.getEndpoint().getPicto());
            settingItem.setStringUsage(endpoint.getEndpoint().getFirstUsage());
            settingItem.setStringLastUsage(endpoint.getEndpoint().getLastUsage());
            // A null or empty last usage is replaced by the first usage. For example, an endpoint
            // with usage light and an empty last usage gets light for both.
            if (settingItem.getsLastUsage() == null || settingItem.getsLastUsage().isEmpty()) {
                settingItem.setStringLastUsage(settingItem.getsUsage());
            }
            listItems.add(settingItem);
        }
    }

    private void addGroupToList(ArrayList<SettingItem> listItems, Group.WithAll group) {
        // Group rows use type 19, with the group's usage in both usage fields and an endpoint type
        // derived from the group type.
        SettingItem item = new SettingItem(group.getId(), group.getName(), 19, group.getPicto());
        item.setStringUsage(group.getUsage());
        item.setStringLastUsage(group.getUsage());
        item.setEndpointType(EndpointType.getEndpointType(group.getType()));
        listItems.add(item);
    }

    /**
     * Makes one lookup per id, in order, so duplicate ids give duplicate rows. A null site gives
     * an empty list.
     */
    private List<Endpoint.WithUser> getEndPointsCustomByIds(List<Long> ids) {
        List<Endpoint.WithUser> endpoints = new ArrayList<>();
        if (_site == null) {
            log.error("Can't get endpoints, selected site is null");
            return endpoints;
        }
        for (long id : ids)
            endpoints.add(_endpointManager.getEndpointById(_site.site(), id));
        return endpoints;
    }

    /**
     * Logs and returns null when there is no site.
     */
    public Endpoint.WithUser getEndPointById(long id) {
        if (_site == null) {
            log.error("Can't get endpoint, selected site is null");
            return null;
        }
        return _endpointManager.getEndpointById(_site.site(), id);
    }


    /**
     * With no site, the listener is not stored and the observer is not started. The observer is
     * started with the site's address and user, and null as the third argument.
     */
    public void subscribe(IEndpointsNbChangeListener endpointsNbChangeListener) {
        if (_site == null) {
            log.error("No defined site, no endpoints observation");
            return;
        }
        _endpointsNbChangeListener = endpointsNbChangeListener;
        _observer.start(_site.site().address(), _site.site().user(), null);
    }

    /**
     * Stops the observer whether or not subscribe started it.
     */
    public void unsubscribe() {
        _observer.stop();
    }

    @Override
    public void onSubscription(int subscriptionId, Object object) {
        // Only ENDPOINTS_NB_CHANGE is forwarded. Other subscription ids and the object argument
        // are ignored.
        if (subscriptionId == Resolver.ENDPOINTS_NB_CHANGE) {
            _endpointsNbChangeListener.onEndpointsNbchange();
        }
    }
}
