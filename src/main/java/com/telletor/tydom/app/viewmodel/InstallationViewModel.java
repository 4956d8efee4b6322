/*
 * Builds the installation list of the current site. Each device becomes an equipment row followed
 * by its endpoint rows, and devices are bucketed into sections by the usage their endpoints share.
 * Sections come out as unmanaged first, then catalog usages in catalog order, then multi-usage.
 * Other methods switch endpoint row types, delete checked devices through DeleteEndpointViewModel,
 * and pass endpoint-count changes from a content observer to a listener between subscribe and
 * unsubscribe.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.resolver.EndpointsDefinitionChangeTableObserver;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.contract.managers.AppDevice;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationViewModel implements IResolverCallback {

    private Logger log = LoggerFactory.getLogger(InstallationViewModel.class);
    private Context _context;
    private DeleteEndpointViewModel _deleteEndpointViewModel;
    private Site.WithUser _site;
    private EndpointsDefinitionChangeTableObserver _observer;
    private SiteManager _siteManager;
    private RequestManager _requestManager;
    private IEndpointsNbChangeListener _endpointsNbChangeListener;

    public InstallationViewModel(Context context) {
        _context = context;
        // The context must implement ICurrentSite or this cast throws ClassCastException; the site
        // it returns is used only by subscribe.
        ICurrentSite currentSite = (ICurrentSite)context;
        _deleteEndpointViewModel = new DeleteEndpointViewModel(context);
        _site = currentSite.getCurrentSite();
        _siteManager = new SiteManager(context.getContentResolver());
        _requestManager = new RequestManager(context.getContentResolver());
        _observer = new EndpointsDefinitionChangeTableObserver(context.getContentResolver(), this);
    }


    /**
     * Stops the observer started in subscribe and clears the listener.
     */
    public void unsubscribe() {
        if (_observer != null) {
            _observer.stop();
        }
        _endpointsNbChangeListener = null;
    }

    public ArrayList<InstallationItem> getItemsList() {

        return getDevicesList();
    }

    /**
     * Puts a type 0 header above one section and numbers its equipment rows (type 113) from 1 by
     * changing their text in place. For example, two "Equipment" rows become "Equipment 1" and
     * "Equipment 2". Numbering restarts per section, and a null dataset gives only the header.
     */
    private ArrayList<InstallationItem> getDataset(String title, ArrayList<InstallationItem> dataset) {

        ArrayList<InstallationItem> data = new ArrayList<>();

        InstallationItem newItems = new InstallationItem(-1, title, 0, -1);
        data.add(newItems);

        if (dataset != null) {
            // number the equipment headers of this section
            int nb = 1;
            for (InstallationItem item : dataset) {
                if (item.getType() == 113) {
                    item.setText(item.getText() + " " + nb);
                    nb++;
                }
            }
            data.addAll(dataset);
        }

        return data;
    }

    public ArrayList<InstallationItem> getDevicesList() {
        DeviceManager deviceManager = new DeviceManager(_context.getContentResolver());
        // Takes the selected site from SiteManager rather than from _site, and needs one to be
        // selected.
        Site site = new SiteManager(_context.getContentResolver()).getSelectedSite().site();
        ArrayList<AppDevice> devices = deviceManager.getDevices(site);

        EndpointManager endpointManager = new EndpointManager(_context.getContentResolver());

        InstallationItem newItem;
        String sFirstUsage;
        String sUsage;
        Map<String, ArrayList<InstallationItem>> deviceUsageDataset = new HashMap<>();

        for (AppDevice deviceItem : devices) {
            ArrayList<Long> endpointIds = deviceItem.getEndpoints();
            ArrayList<InstallationItem> endpointItems = new ArrayList<>();

            String title = _context.getResources().getString(R.string.COMMON_EQUIPMENT);
            // Device header row of type 113 holding the device uid; its endpoints become both its
            // sub items and the rows that follow it.
            InstallationItem item = new InstallationItem(-1, title, 113, deviceItem.getDeviceUid());
            endpointItems.add(item);

            sFirstUsage = "";
            sUsage = "";
            Catalog catalog = Catalog.getInstance(_context, false);
            for (Long endpointId : endpointIds) {
                Endpoint.WithUser endpoint = endpointManager.getEndpointByUid(site, endpointId);

                // The section key starts as the first usage of the first endpoint that has one; a
                // null first usage leaves it unset, so the next endpoint tries again.
                if (sFirstUsage == null || sFirstUsage.isEmpty()) {
                    sUsage = endpoint.getFirstUsage();
                    sFirstUsage = sUsage;
                }

                // A later endpoint with a different non-null first usage switches the key to the
                // multi-usage label, e.g. first usages light, light, shutter.
                if (endpoint.getFirstUsage() != null && !sFirstUsage.equals(endpoint.getFirstUsage())) {
                    sUsage = _context.getResources().getString(R.string.MAINTENANCE_MULTI_USAGES);
                }

                String endpointName = endpoint.getName();

                // Endpoints of the klineWindow group usage are shown as "<name> (<first group
                // name>)" when they belong to a group.
                if(AppUsage.klineWindow.equals(AppUsage.getGroupUsage(endpoint.getLastUsage()))) {
                    AppGroupManager groupAppManager = new AppGroupManager(_context.getContentResolver());
                    ArrayList<AppGroup> groups = groupAppManager.getGroupsWithEndpoint(site, endpointId);
                    if(groups.size() != 0) {
                        endpointName = endpointName + " (" + groups.get(0).getName() + ")";
                    }
                }
                // A last usage unknown to the catalog clears the key, which sends the device to
                // the unmanaged section unless a later endpoint switches it to multi-usage.
                if (!catalog.isUsageExist(endpoint.getLastUsage())) {
                    sUsage = "";
                }

                // Endpoint rows are type 13, or type 10 when they have no first usage;
                // setTypesSubitems uses the same rule.
                newItem = new InstallationItem(-1, endpointName, 13, endpointId, endpoint.getPicto());
                newItem.setStringUsage(endpoint.getFirstUsage());
                newItem.setStringLastUsage(endpoint.getLastUsage());

                if (newItem.getsUsage() == null || newItem.getsUsage().isEmpty()) {
                    newItem.setType(10);
                }
                item.addSubItem(newItem);
                endpointItems.add(newItem);
            }

            item._isExpandable = false;

            if (sUsage == null || sUsage.isEmpty()) {
                sUsage = _context.getResources().getString(R.string.SETTINGS_UNMANAGED);
            }

            if (!deviceUsageDataset.containsKey(sUsage)) {
                deviceUsageDataset.put(sUsage, new ArrayList<InstallationItem>());
            }

            ArrayList<InstallationItem> endPointInUsageDataset = deviceUsageDataset.get(sUsage);
            endPointInUsageDataset.addAll(endpointItems);
        }

        ArrayList<InstallationItem> data = new ArrayList<>();

        String usage = _context.getResources().getString(R.string.SETTINGS_UNMANAGED);
        if (deviceUsageDataset.containsKey(usage)) {
            data.addAll(getDataset(usage, deviceUsageDataset.get(usage)));
        }

        // A catalog usage gets a section when its id is a key. Its title is the string resource
        // named after the usage, and its rows are read from the list stored under the usage's
        // firstUsageId.
        for (Usage u : Catalog.getInstance(_context, false).getUsagesList()) {

            if (deviceUsageDataset.containsKey(u.id())) {
                String title = _context.getResources().getString(_context.getResources().getIdentifier(u.name(), "string", _context.getPackageName()));
                data.addAll(getDataset(title, deviceUsageDataset.get(u.firstUsageId())));
            }
        }

        usage = _context.getResources().getString(R.string.MAINTENANCE_MULTI_USAGES);
        if (deviceUsageDataset.containsKey(usage)) {
            data.addAll(getDataset(usage, deviceUsageDataset.get(usage)));
        }

        return data;
    }

    /**
     * Switch off sets every sub item to type 9; switch on gives 13, or 10 for sub items without a
     * usage.
     */
    public void setTypesSubitems(ArrayList<InstallationItem> data, boolean switchState){

        for(InstallationItem i : data){

            ArrayList<SettingItem> subItems = i.getSubItemsList();
            for(SettingItem subItem : subItems){
                if(!switchState){
                    subItem.setType(9);
                }else{
                    if(subItem.getsUsage() == null || subItem.getsUsage().isEmpty()){
                        subItem.setType(10);
                    }else {
                        subItem.setType(13);
                    }
                }
            }
        }
    }

    /**
     * Each checked row with sub items leads to one delete call, using the target id of its first
     * sub item.
     */
    public void deleteDevices(ArrayList<InstallationItem> data) {

        for(InstallationItem i : data){
            if(i.isChecked()){
                ArrayList<SettingItem> subItems = i.getSubItemsList();
                if (subItems.size() != 0) {
                    log.debug("[Installation delete] {}", ((InstallationItem) subItems.get(0)).getTargetId());
                    _deleteEndpointViewModel.delete(((InstallationItem) subItems.get(0)).getTargetId());
                }
            }
        }
    }

    /**
     * Without a current site the listener is not stored and nothing is watched; otherwise the
     * observer watches the site's address and user.
     */
    public void subscribe(IEndpointsNbChangeListener listener) {
        if(_site == null) {
            log.error("No defined site, no endpoints observation");
            return;
        }
        _endpointsNbChangeListener = listener;
        _observer.start(_site.site().address(), _site.site().user(), null);
    }

    /**
     * Only ENDPOINTS_NB_CHANGE is passed on, to the listener stored by subscribe.
     */
    @Override
    public void onSubscription(int eventType, Object dataWatched) {
        switch (eventType) {
            case Resolver.ENDPOINTS_NB_CHANGE:
                _endpointsNbChangeListener.onEndpointsNbchange();
                break;
            default:
                break;
        }
    }
}
