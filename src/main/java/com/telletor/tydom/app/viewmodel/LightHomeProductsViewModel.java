/*
 * Builds the list of individual light products shown for the currently selected site, without
 * groups. It re-reads the selected site on every call, loads the endpoints whose first usage is
 * light, converts each one through AppEndpointFactory and keeps only those that are light
 * endpoints and not repeaters. Each kept endpoint becomes a normal LightItem carrying its
 * brightness range, step, current value, error list and validity flags.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.light.LightItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightHomeProductsViewModel {

    private Logger log = LoggerFactory.getLogger(LightHomeProductsViewModel.class);

    private EndpointManager _endpointManager;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;
    private Site _site;

    public LightHomeProductsViewModel(Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        this._endpointManager = new EndpointManager(contentResolver);

        _siteManager =new SiteManager(contentResolver);
        Site.WithUser item = _siteManager.getSelectedSite();
        if (item != null) {
            _site = item.site();
        }
    }

    /**
     * Returns an empty list when no site is selected or the site has no light endpoints, so
     * callers never receive null. Otherwise it returns one item per light endpoint that passes the
     * filters, in the order the endpoint manager returned them.
     */
    public List<LightItem> getLightItemList() {
        List<LightItem> itemList = new ArrayList<>();

        Site.WithUser site = _siteManager.getSelectedSite();
        _site = site != null ? site.site() : null;
        if (_site == null) {
            log.error("Can't launch association, selected site is null");
            return itemList;
        }
        // Only the first usage is matched, so an endpoint whose first usage is something else is
        // not listed even if it also drives a light.
        List<Endpoint.WithUser> endpointsList = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.light.name());

        if(endpointsList.size()>0){
            AppEndpointFactory factory = new AppEndpointFactory();
            AppEndpointUtils endpointUtils ;
            LightItem item;
            for(Endpoint.WithUser endpoint:endpointsList){
                endpointUtils = factory.getAppEndpoint(endpoint);
                // Repeaters are rejected before the type check, and every other endpoint that is
                // not converted to AppLightEndpointUtils is skipped, so no endpoint that lacks
                // brightness data reaches the LightItem constructor.
                if(_appEndpointFactory.isRepeater(endpointUtils)) continue;
                if (!(endpointUtils instanceof AppLightEndpointUtils)) continue;
                AppLightEndpointUtils appEndpoint = (AppLightEndpointUtils) endpointUtils;
                if (appEndpoint == null) continue;
                item = new LightItem(endpoint.endpoint()._id(),
                        endpoint.endpoint().device_uid(),
                        endpoint.endpoint().endpoint_id(),
                        LightItem.LightItemType.normal,
                        endpoint.endpoint().name(),
                        String.valueOf(appEndpoint.getBrightness()),
                        endpoint.endpoint().picto(),
                        endpoint.endpoint_user().favorite());
                // The casts to int drop any fractional part, so a step of 2.5 is stored as 2. The
                // brightness is stored twice: once as the display string passed to the constructor
                // and once as the numeric slider value.
                item.setScaleValue((int) appEndpoint.getStep());
                item.setMaxValue((int) appEndpoint.getMaxBrightness());
                item.setMinValue((int) appEndpoint.getMinBrightness());
                item.setValue(appEndpoint.getBrightness());
                item.setIsTrigger(appEndpoint.getIsTriggerLight());
                item.setErrors(appEndpoint.getEndpoint().getErrors());
                item.setValueIsUnknown(appEndpoint.brightnessIsUnknown());
                item.setValueIsValid(appEndpoint.brightnessIsValid());

                itemList.add(item);
            }
        } else {
            return new ArrayList<>();
        }
        return itemList;
    }
}
