/*
 * Reads the selected site's endpoints whose first usage is garage door, and turns each one backed
 * by a garage door endpoint model into a GarageDoorItem for display. The constructor only builds
 * the managers and looks up no site; the site is looked up on each call. Each item copies id,
 * device uid, name, picto and favorite state from the endpoint record, and its value, errors,
 * trigger and validity flags from the endpoint model.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.garagedoor.GarageDoorItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarageDoorHomeProductsViewModel
{
    private Logger log = LoggerFactory.getLogger( GarageDoorHomeProductsViewModel.class );

    // Keep the appEndpointFactory, used to ignore the repeaters
    private AppEndpointFactory _appEndpointFactory;
    private final SiteManager _siteManager;
    private EndpointManager _endpointManager;


    ///// Constructor
    public GarageDoorHomeProductsViewModel( Context context )
    {
        _appEndpointFactory = new AppEndpointFactory();

        ContentResolver contentResolver = context.getContentResolver();

        // Make managers
        _endpointManager = new EndpointManager( contentResolver );
        _siteManager = new SiteManager( contentResolver );
    }


    ///// Public methods for data retriever

    /**
     * Outputs an List of Garage Door type products from the DB. This list is to be used to populate Garage Door Views.
     */
    public List<GarageDoorItem> getGarageDoorItemList()
    {
        List<GarageDoorItem> garageDoorItemList = new ArrayList<>();

        Site.WithUser siteWithUser = _siteManager.getSelectedSite();

        // With no selected site, the method logs and returns an empty list.
        if ( siteWithUser == null )
        {
            log.error( "Can't launch association, selected site is null" );

            return garageDoorItemList;
        }

        // ENDPOINTS - Fetch list of endpoints with Garage_door first usage
        List<Endpoint.WithUser> endpointsWithGarageDoorUsage = _endpointManager.getEndpointsListByFirstUsage( siteWithUser.site(), AppUsage.garage_door.name() );

        // Filtering by usage happens in the query, and each result is still checked for its model
        // type below.
        if ( endpointsWithGarageDoorUsage.size() > 0 )
        {
            // This local factory does the model lookup, while the field factory does the repeater
            // check.
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();

            // Iterate on the endpoints to create AppGarageDoorProducts
            for ( Endpoint.WithUser endpointWithUser : endpointsWithGarageDoorUsage )
            {
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint( endpointWithUser );

                // Repeaters are skipped through the kept factory, and so is any endpoint whose
                // model is not AppGarageDoorEndpointUtils; this also covers a null model, since
                // instanceof is false for null.
                if ( ( _appEndpointFactory.isRepeater( appEndpointUtils ) )
                        ||  // ignore repeaters
                        ( !( appEndpointUtils instanceof AppGarageDoorEndpointUtils ) ) )
                    continue;

                AppGarageDoorEndpointUtils garageDoorEndpointUtils = (AppGarageDoorEndpointUtils) appEndpointUtils;

                if ( garageDoorEndpointUtils == null )
                    continue;

                // Class for display the garage door
                GarageDoorItem garageDoorItem = new GarageDoorItem(
                        endpointWithUser.endpoint()._id(),
                        endpointWithUser.endpoint().device_uid(),
                        endpointWithUser.endpoint().last_usage(),
                        endpointWithUser.endpoint().endpoint_id(),
                        GarageDoorItem.GarageDoorItemType.normal,
                        endpointWithUser.endpoint().name(),
                        String.valueOf( garageDoorEndpointUtils.getValue() ),
                        endpointWithUser.endpoint().picto(),
                        endpointWithUser.endpoint_user().favorite()
                );

                // Copy endpoint errors from AppUtils
                garageDoorItem.setErrors( garageDoorEndpointUtils.getEndpoint().getErrors() );

                // Init other attributes from AppUtils
                garageDoorItem.setValue( garageDoorEndpointUtils.getValue() );
                // The numeric value set above is also passed to the constructor as a string, and
                // the trigger, unknown-value and validity flags are read from the same model.
                garageDoorItem.setIsTrigger( garageDoorEndpointUtils.getIsTriggerGarageDoor() );
                garageDoorItem.setValueIsUnknown( garageDoorEndpointUtils.valueIsUnknown() );
                garageDoorItem.setValueIsValid( garageDoorEndpointUtils.valueIsValid() );

                // Items keep the order in which the endpoint query returned them.
                garageDoorItemList.add( garageDoorItem );
            }
        }

        return garageDoorItemList;
    }

}
