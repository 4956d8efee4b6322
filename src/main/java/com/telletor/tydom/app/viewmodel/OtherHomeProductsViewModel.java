/*
 * Builds, in one synchronous call, the list of OtherItem rows for the selected site. It reads the
 * endpoints whose first usage is others and wraps each with AppEndpointFactory. It skips repeaters
 * and any endpoint that is not an AppOtherEndpointUtils, and copies identity, level and state
 * flags into each item. No site gives an empty list.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.other.OtherItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View Model for the Home screen
 */
public class OtherHomeProductsViewModel
{
    private Logger log = LoggerFactory.getLogger(OtherHomeProductsViewModel.class);
    /**
     * Used only for the repeater check; the loop wraps endpoints with a local factory.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;
    private EndpointManager _endpointManager;


    public OtherHomeProductsViewModel(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();

        _endpointManager = new EndpointManager(contentResolver);
        _siteManager = new SiteManager(contentResolver);
    }

    /**
     * Get list of Other for home screen
     *
     * @return otherItems OtherProductsViewModel list containing other items
     */
    public List<OtherItem> getOtherItemList()
    {
        List<OtherItem> otherItems = new ArrayList<>();
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser == null)
        {
            log.error("Can't launch association, selected site is null");
            // Returns an empty, modifiable list rather than null, so callers can iterate without a
            // check.
            return otherItems;
        }

        // Queried against the site read just above, so a site change since construction is picked
        // up.
        List<Endpoint.WithUser> endpointList = _endpointManager.getEndpointsListByFirstUsage(siteWithUser.site(), AppUsage.others.name());

        if(endpointList.size() > 0)
        {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for(Endpoint.WithUser endpoint: endpointList)
            {
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpoint);
                // Repeaters are left out of the list entirely.
                if (_appEndpointFactory.isRepeater(appEndpointUtils))
                    continue;

                OtherItem otherItem;
                // Endpoints wrapped as any other utils type produce no item.
                if (appEndpointUtils instanceof AppOtherEndpointUtils) {
                    AppOtherEndpointUtils boltEndpointUtils = null;
                    boltEndpointUtils = (AppOtherEndpointUtils)appEndpointUtils;
                    if(boltEndpointUtils == null)
                        continue;
                    // The level is stored as its String.valueOf text; favorite comes from the
                    // per-user record, not the endpoint.
                    otherItem = new OtherItem(endpoint.endpoint()._id(),
                            endpoint.endpoint().device_uid(),
                            endpoint.endpoint().endpoint_id(),
                            OtherItem.OtherItemType.normal,
                            endpoint.endpoint().name(),
                            String.valueOf(boltEndpointUtils.getLevel()),
                            endpoint.endpoint().picto(),
                            endpoint.endpoint_user().favorite());
                    otherItem.setErrors(boltEndpointUtils.getEndpoint().getErrors());
                    otherItem.setIsTrigger(boltEndpointUtils.getIsTriggerOther());
                    // Unlike OtherProductsViewModel.getOtherItemList, this also copies whether the
                    // level is unknown and whether it is valid.
                    otherItem.setValueIsUnknown(boltEndpointUtils.levelIsUnknown());
                    otherItem.setValueIsValid(boltEndpointUtils.levelIsValid());
                    otherItems.add(otherItem);
                }
            }
        }
        return otherItems;
    }
}
