/*
 * Builds the list of shutter items shown for the selected site from the endpoints whose first
 * usage is shutter. The constructor creates the endpoint and site managers from the content
 * resolver. getShutterItemList re-reads the selected site on every call, queries its endpoints,
 * converts each one through AppEndpointFactory and copies position, range, slope, type and status
 * fields into a ShutterItem. Repeaters and endpoints that are not AppShutterEndpointUtils are left
 * out.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.shutter.ShutterItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *  Shutters ViewModel
 *  Maintains and provides the shutters product item definition list as a product
 *
 */

public class ShutterHomeProductsViewModel {
    private Logger log = LoggerFactory.getLogger(ShutterHomeProductsViewModel.class);

    /**
     * Refreshed by each getShutterItemList call, so the value set in the constructor matters only
     * until the first call.
     */
    private Site _site;
    private EndpointManager _endpointManager;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;

    /**
     * Builds the view model for the selected site.
     * @param appContext Context
     */
    public ShutterHomeProductsViewModel(Context appContext){
        ContentResolver contentResolver = appContext.getContentResolver();
        _endpointManager = new EndpointManager(contentResolver);
        _siteManager = new SiteManager(contentResolver);

        // Check if user has selected site
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null)
        {
            // Store site data
            _site = siteWithUser.site();
        }
    }

    /**
     * Returns an empty list when no site is selected or the site has no shutter endpoints; items
     * keep the order returned by getEndpointsListByFirstUsage.
     */
    public List<ShutterItem> getShutterItemList(){
        List<ShutterItem> shutterItemList = new ArrayList<>();

        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        // Reading the site again here lets the list follow a site change made after construction.
        _site = siteWithUser != null ? siteWithUser.site() : null;

        if (_site == null) {
            log.error("Selected site is null");
            return shutterItemList;
        }

        List<Endpoint.WithUser> endpointList = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.shutter.name());

        if(endpointList.size()>0){
            ShutterItem shutter;
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for(Endpoint.WithUser endpoint_user: endpointList){
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpoint_user);
                // Repeater endpoints are skipped even when they are listed under the shutter
                // usage.
                if (_appEndpointFactory.isRepeater(appEndpointUtils)){
                    continue;
                }
                // Endpoints whose model is not a shutter model are skipped, since every field
                // copied below comes from AppShutterEndpointUtils.
                if(!(appEndpointUtils instanceof AppShutterEndpointUtils)){
                    continue;
                }
                AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils) appEndpointUtils;
                if(shutterEndpoint==null){
                    continue;
                }
                // The item's displayed value is the position as text, while setPositionValue below
                // stores the numeric position.
                shutter = new ShutterItem(endpoint_user.endpoint()._id(),endpoint_user.endpoint().device_uid(),endpoint_user.endpoint().last_usage(),endpoint_user.endpoint().endpoint_id(), ShutterItem.ShutterItemType.normal,endpoint_user.endpoint().name(),String.valueOf(shutterEndpoint.getPosition()),endpoint_user.endpoint().picto(),endpoint_user.endpoint_user().favorite());
                // Step, maximum and minimum positions, and slope below, are cast to int for the
                // item.
                shutter.setScaleValue((int)shutterEndpoint.getStep());
                shutter.setMaxValue((int)shutterEndpoint.getMaxPosition());
                shutter.setMinValue((int)shutterEndpoint.getMinPosition());

                shutter.setPositionValue(shutterEndpoint.getPosition());
                shutter.setSlopeValue((int)shutterEndpoint.getSlope());
                shutter.setShutterType(shutterEndpoint.getType());
                // Marks a swing shutter when the endpoint's last usage equals the swingShutter
                // usage name.
                shutter.setIsSwingShutter(AppUsage.swingShutter.name().equals(shutterEndpoint.getEndpoint().getLastUsage()));
                shutter.setIntrusion(shutterEndpoint.getIntrusion());
                shutter.setErrors(shutterEndpoint.getEndpoint().getErrors());
                // The unknown and valid flags are copied as the endpoint model reports them.
                shutter.setValueIsUnknown(shutterEndpoint.positionIsUnknown());
                shutter.setValueIsValid(shutterEndpoint.positionIsValid());

                shutterItemList.add(shutter);
            }
        }
        else{ // Empty list
            return new ArrayList<>();
        }
        return shutterItemList;
    }
}
