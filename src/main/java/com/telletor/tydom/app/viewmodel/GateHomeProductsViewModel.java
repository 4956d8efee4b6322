/*
 * Builds the GateItem list for the gate endpoints of the currently selected site, with no live
 * updates. The constructor only creates the site and endpoint managers. getGateItemList reads the
 * selection again on each call, skips repeaters, and fills each item with its level state: errors,
 * unknown and valid flags, trigger flag and raw level.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.gate.GateItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GateHomeProductsViewModel{

    private Logger log = LoggerFactory.getLogger(GateHomeProductsViewModel.class);

    private final SiteManager _siteManager;
    /**
     * Used only to test for repeaters; the utils themselves come from a local factory.
     */
    private AppEndpointFactory _appEndpointFactory;
    private EndpointManager _endpointManager;

    public GateHomeProductsViewModel(Context context) {

        _appEndpointFactory = new AppEndpointFactory();

        ContentResolver contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(contentResolver);
        _siteManager = new SiteManager(contentResolver);
    }

    /**
     * Returns a new list on each call, empty when no site is selected or the site has no gate
     * endpoints.
     */
    public List<GateItem> getGateItemList() {

        List<GateItem> tmpList;
        tmpList = new ArrayList<>();

        Site.WithUser selectedSite = _siteManager.getSelectedSite();
        if(selectedSite == null){
            log.error("Can't launch association, selected site is null");
            return tmpList;
        }

        // Load list of endpoints
        List<Endpoint.WithUser> epList = _endpointManager.getEndpointsListByFirstUsage(selectedSite.site(), AppUsage.gate.name());

        if(epList.size() > 0){

            AppEndpointFactory endpointFactory = new AppEndpointFactory();

            for (Endpoint.WithUser ep : epList) {

                AppEndpointUtils appEndpoint = endpointFactory.getAppEndpoint(ep);
                // Repeaters whose first usage is gate are excluded.
                if(_appEndpointFactory.isRepeater(appEndpoint)) {
                    continue;
                }

                // Only gate utils become items; other types returned by the factory are skipped
                // silently.
                if(appEndpoint instanceof AppGateEndpointUtils) {
                    AppGateEndpointUtils gateUtils = (AppGateEndpointUtils) appEndpoint;

                    if(null != gateUtils){

                        GateItem eachItem;

                        // The level is passed as its String.valueOf text here and stored again as
                        // a number through setValue below.
                        eachItem = new GateItem(ep.endpoint()._id(),
                                ep.endpoint().device_uid(),
                                ep.endpoint().endpoint_id(),
                                GateItem.GateItemType.normal,
                                ep.endpoint().name(),
                                String.valueOf(gateUtils.getLevel()),
                                ep.endpoint().picto(),
                                ep.endpoint_user().favorite());

                        eachItem.setErrors(gateUtils.getEndpoint().getErrors());
                        // Unlike GateProductsViewModel, this list also records whether the level
                        // is unknown or valid, so that the home screen can show that state.
                        eachItem.setValueIsUnknown(gateUtils.levelIsUnknown());
                        eachItem.setValueIsValid(gateUtils.levelIsValid());
                        eachItem.setIsTrigger(gateUtils.getIsTriggerGate());
                        eachItem.setValue(gateUtils.getLevel());

                        tmpList.add(eachItem);
                    }
                }
            }
        }
        return tmpList;
    }
}
