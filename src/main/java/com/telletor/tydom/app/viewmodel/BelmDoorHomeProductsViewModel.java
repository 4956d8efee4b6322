/*
 * Builds a list of BELM door items for the site selected at construction and reads single door
 * positions from the local endpoint store. The site is read once in the constructor and not
 * refreshed, so a later site change needs a new instance. The list method queries endpoints by
 * first usage, skips repeaters, converts each remaining one with the endpoint factory and copies
 * its name, picto, favorite flag, position and errors into an item.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.belmdoor.BelmDoorItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppBelmDoorFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve informations from an Belm door endpoint
 *
 */
public class BelmDoorHomeProductsViewModel {

    private Logger log = LoggerFactory.getLogger(BelmDoorHomeProductsViewModel.class);

    //endpoints
    private EndpointManager _endpointManager;
    /**
     * Read once in the constructor to capture the selected site.
     */
    private final SiteManager _siteManager;
    SiteManager siteManager;
    private AppEndpointFactory _appEndpointFactory;

    /**
     * May be null; `getBelmDoorItemList` checks it, but `getDoorPosition` calls `site.site()`
     * directly and therefore needs a selected site.
     */
    Site.WithUser site;

    public BelmDoorHomeProductsViewModel(Context context) {
        // This instance is used only for the repeater check; the list method creates its own
        // factory for the conversion.
        this._appEndpointFactory = new AppEndpointFactory();

        //get store reference
        ContentResolver resolver = context.getContentResolver();
        _endpointManager = new EndpointManager(resolver);
        _siteManager = new SiteManager(resolver);

        siteManager = new SiteManager(context.getContentResolver());
        site = _siteManager.getSelectedSite();
    }

    /**
     * Retrieve all door from a site
     * @return the list of BelmDoorItems
     */
    public List<BelmDoorItem> getBelmDoorItemList() {

        // An empty list is returned, not null, when there is no site, so callers can iterate
        // without checking.
        List<BelmDoorItem> belmDoorItemLists = new ArrayList<BelmDoorItem>();
        if (site == null){
            log.error("Can't launch association, selected site is null");
            return belmDoorItemLists;
        }

        //get all belm door endpoints
        List<Endpoint.WithUser> AppEndpointlists = _endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.belmDoor.name());


        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
        //Add belm door endpoints if available
        if(AppEndpointlists.size() > 0) {


            // Repeaters are skipped first; any endpoint that the factory does not turn into BELM
            // door utils is dropped without a log.
            for (Endpoint.WithUser fEndpoint : AppEndpointlists) {


                com.telletor.tydom.endpointmodel.models.AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(fEndpoint);
                if (_appEndpointFactory.isRepeater(appEndpoint))
                    continue;

                if (appEndpoint instanceof AppBelmDoorEndpointUtils) {
                    AppBelmDoorEndpointUtils belmDoorAppUtils = (AppBelmDoorEndpointUtils) appEndpoint;

                    // The enum's string form feeds the constructor, and `setDoorPosition` then
                    // stores the enum value itself on the item.
                    String doorPosition = String.valueOf(belmDoorAppUtils.getDoorPosition());
                    BelmDoorItem belmDoorItem = new BelmDoorItem(fEndpoint.endpoint()._id(), fEndpoint.endpoint().device_uid(), fEndpoint.endpoint().endpoint_id(), BelmDoorItem.BelmDoorItemType.normal, fEndpoint.endpoint().name(), doorPosition, fEndpoint.endpoint().picto(), fEndpoint.endpoint_user().favorite(), false);

                    belmDoorItem.setDoorPosition(belmDoorAppUtils.getDoorPosition());
                    // Errors come from the underlying endpoint model, not from the user-specific
                    // part of `fEndpoint`.
                    belmDoorItem.setErrors(belmDoorAppUtils.getEndpoint().getErrors());

                    belmDoorItemLists.add(belmDoorItem);
                }
            }
        }

        return belmDoorItemLists;
    }

    /**
     * Retrieve the BELM door position from the host data base
     * @param endpointId
     * @return
     */
    public AppBelmDoorEndpointUtils.DoorPosition getDoorPosition(long endpointId){

        AppBelmDoorFactory appBelmDoorFactory = new AppBelmDoorFactory();
        // Requires a selected site, since `site` is dereferenced here without a null check.
        Endpoint.WithUser belmDoorEndpoint = _endpointManager.getEndpointById(site.site(), endpointId);

        if (belmDoorEndpoint != null){

            AppEndpointUtils belmDoorAppUtils = appBelmDoorFactory.getAppEndpoint(belmDoorEndpoint);
            if (belmDoorAppUtils instanceof AppBelmDoorEndpointUtils){
                return ((AppBelmDoorEndpointUtils) belmDoorAppUtils).getDoorPosition();
            }
        }

        // `UNKNOWN` covers both a missing endpoint and an endpoint that does not map to BELM door
        // utils.
        return AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN;
    }

}
