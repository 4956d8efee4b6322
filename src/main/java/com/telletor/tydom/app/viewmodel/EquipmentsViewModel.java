/*
 * Builds the sectioned list of SettingItem rows that pickers show for the selected site's groups
 * and endpoints, sometimes followed by scenario rows. Every public list method ends in the
 * three-argument getGroupsAndEndpoints. It reads all groups and endpoints from their managers, can
 * keep only the ids named in a pair list, and sorts them by usage. It then emits one header row
 * per non-empty usage, followed by that usage's groups and then its endpoints. Endpoint row types
 * come from a TypeDefinitionCallback, so a caller can fix one type for every endpoint or choose a
 * type per endpoint.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppGateFactory;
import com.telletor.tydom.endpointmodel.AppHvacFactory;
import com.telletor.tydom.endpointmodel.AppLightFactory;
import com.telletor.tydom.endpointmodel.AppOtherFactory;
import com.telletor.tydom.endpointmodel.AppShutterFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHiddenEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All equipments = Groups + Endpoints
 */
public class EquipmentsViewModel
{
    private Logger log = LoggerFactory.getLogger( EquipmentsViewModel.class );

    // Managers

    private Site site;
    private GroupManager groupManager;
    private EndpointManager endpointManager;
    private AppEndpointFactory appEndpointFactory;
    private AppGroupManager appGroupManager;

    /**
     * Used for the string resources in header rows and to build SettingsMyScenariosViewModel.
     */
    public Context context;

    ///// Constructor
    public EquipmentsViewModel( Context context )
    {
        this.context = context;

        // Managers
        SiteManager siteManager = new SiteManager( context.getContentResolver() );
        // The selected site is read once here and never reassigned, so every query below uses the
        // site that was selected when this instance was built.
        site = siteManager.getSelectedSite().site();

        groupManager = new GroupManager( context.getContentResolver() );
        endpointManager = new EndpointManager( context.getContentResolver() );
        appEndpointFactory = new AppEndpointFactory();
        appGroupManager = new AppGroupManager( context.getContentResolver() );
    }

    ///// Public
    public Endpoint.WithUser getEndpointById( long endpointId )
    {
        // Looks up the id within the site captured at construction.
        return endpointManager.getEndpointById( site, endpointId );
    }

    public Group.WithAll getGroupById( long groupId )
    {
        return groupManager.getGroupWithAllById( site, groupId );
    }

    ////// Public methods for data retriever

    /**
     * @return all groups and endpoints
     */
    public List<SettingItem> getAllGroupsAndEndpoints()
    {
        // Endpoint item type, group item type
        return getGroupsAndEndpoints( 5, 17 );
    }

    /**
     * @return all groups, endpoints and scenarios
     */
    public List<SettingItem> getAllGroupsEndpointsAndScenarios()
    {
        // Equipment rows come first, with endpoint type 5 and group type 17, and the checkable
        // scenario rows are appended after them; each call builds a new
        // SettingsMyScenariosViewModel.
        List<SettingItem> groupsAndEndpointsAndScenarios = new ArrayList<>();

        groupsAndEndpointsAndScenarios.addAll( getGroupsAndEndpoints( 5, 17 ) );

        SettingsMyScenariosViewModel settingsMyScenariosViewModel = new SettingsMyScenariosViewModel( context );

        groupsAndEndpointsAndScenarios.addAll( settingsMyScenariosViewModel.getSettingItemListCheckable( context ) );

        return groupsAndEndpointsAndScenarios;
    }

    /**
     * @return all groups, endpoints and scenarios
     */
    public List<SettingItem> getAllGroupsEndpointsAndScenariosForPhotos()
    {
        // Same body as getAllGroupsEndpointsAndScenarios: types 5 and 17, followed by the
        // checkable scenario rows.
        List<SettingItem> groupsAndEndpointsAndScenarios = new ArrayList<>();

        groupsAndEndpointsAndScenarios.addAll( getGroupsAndEndpoints( 5, 17 ) );

        SettingsMyScenariosViewModel settingsMyScenariosViewModel = new SettingsMyScenariosViewModel( context );

        groupsAndEndpointsAndScenarios.addAll( settingsMyScenariosViewModel.getSettingItemListCheckable( context ) );

        return groupsAndEndpointsAndScenarios;
    }

    /**
     * @return all groups, endpoints and scenarios
     */
    public List<SettingItem> getAllGroupsEndpointsAndScenariosForPhotosWithNoCheck()
    {
        // Differs from the two methods above only in the endpoint item type, 6 instead of 5;
        // groups stay 17 and the scenario rows are still the checkable list.
        List<SettingItem> groupsAndEndpointsAndScenarios = new ArrayList<>();

        groupsAndEndpointsAndScenarios.addAll( getGroupsAndEndpoints( 6, 17 ) );

        SettingsMyScenariosViewModel settingsMyScenariosViewModel = new SettingsMyScenariosViewModel( context );

        groupsAndEndpointsAndScenarios.addAll( settingsMyScenariosViewModel.getSettingItemListCheckable( context ) );

        return groupsAndEndpointsAndScenarios;
    }


    /**
     * Keeps only the ids found in notSelectedList, with groups typed 19 and each endpoint typed by
     * the callback. A group matches a pair whose right value is 1 and an endpoint a pair whose
     * right value is 0. For example, a list holding only (12, 1) yields group 12 and no endpoint,
     * even if endpoint 12 exists.
     */
    public List<SettingItem> getSelectedEquipmentsForActions( List<Pair<Long, Integer>> notSelectedList )
    {
        return getGroupsAndEndpoints(
                new EquipmentsViewModel.TypeDefinitionCallback()
                {
                    @Override
                    int getItemType( Endpoint.WithUser endpointWithUser )
                    {
                        // A factory is created on each call; an endpoint that isTrigger accepts
                        // gets type 6, any other gets type 2.
                        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();

                        // Trigger endpoints get their own item type
                        return appEndpointFactory.isTrigger( endpointWithUser ) ? 6 : 2;
                    }
                }, 19, notSelectedList );
    }

    /**
     * Wraps a fixed endpoint type in the callback form and passes a null list, which turns off id
     * filtering so every group and endpoint of the site is considered.
     */
    private List<SettingItem> getGroupsAndEndpoints( final int itemType, int groupItemType )
    {
        return getGroupsAndEndpoints( new EquipmentsViewModel.TypeDefinitionCallback()
                                      {
                                          @Override
                                          int getItemType( Endpoint.WithUser endpointWithUser )
                                          {
                                              return itemType;
                                          }
                                      }, groupItemType, null
        );
    }

    /**
     * Logs and returns an empty list when the constructor found no site. Otherwise it reads groups
     * and sorts them into HVAC, shutter and light lists, then sorts endpoints into six usage
     * lists. It emits sections in a fixed order: HVAC, shutters, lights, garage doors, gates,
     * others.
     */
    private List<SettingItem> getGroupsAndEndpoints( TypeDefinitionCallback typeDefinitionCallback, int groupItemType, List<Pair<Long, Integer>> notSelectedList )
    {
        ArrayList<SettingItem> groupsAndEndpoints = new ArrayList<>();

        if ( site == null )
        {
            log.error( "Can't get equipments, selected site is null" );

            return groupsAndEndpoints;
        }

        // Groups
        List<Group.WithAll> groupHvacList = new ArrayList<>();
        List<Group.WithAll> groupLightList = new ArrayList<>();
        List<Group.WithAll> groupShutterList = new ArrayList<>();

        List<Group.WithAll> groupsWithAll = groupManager.getGroupsListWithAll( site );

        for ( Group.WithAll groupWithAll : groupsWithAll )
        {
            // When a list is given, only the groups it contains are kept
            if ( notSelectedList != null )
            {
                boolean groupIsSelected = false;

                for ( Pair<Long, Integer> pairNotSelected : notSelectedList )
                {
                    // A group is kept only when some pair has its id on the left and 1 on the
                    // right; a pair with the same id and 0 refers to an endpoint and does not keep
                    // the group.
                    if ( groupWithAll.getId() == pairNotSelected.getL() )
                    {
                        if ( 1 == pairNotSelected.getR() )
                        {
                            groupIsSelected = true;
                            break;
                        }
                    }
                }

                if ( !groupIsSelected )
                    continue;
            }

            // Usage is compared with the enum constant names, so a group is placed only when its
            // usage string is hvac, shutter or light; any other usage, including null, drops it.
            if ( AppUsage.hvac.name().equals( groupWithAll.getUsage() ) )
            {
                // View for group HVAC
                groupHvacList.add( groupWithAll );
            }
            else if ( AppUsage.shutter.name().equals( groupWithAll.getUsage() ) )
            {
                groupShutterList.add( groupWithAll );
            }
            else if ( AppUsage.light.name().equals( groupWithAll.getUsage() ) )
            {
                groupLightList.add( groupWithAll );
            }
        }

        // Endpoints
        List<Endpoint.WithUser> epCmdList = new ArrayList<>();
        List<Endpoint.WithUser> epCmdLightList = new ArrayList<>();
        List<Endpoint.WithUser> epCmdShutterList = new ArrayList<>();
        List<Endpoint.WithUser> epCmdGarageDoorList = new ArrayList<>();
        List<Endpoint.WithUser> epCmdGateList = new ArrayList<>();
        List<Endpoint.WithUser> epCmdOtherList = new ArrayList<>();


        List<Endpoint.WithUser> endpointsWithUser = endpointManager.getEndpointsList( site );

        for ( Endpoint.WithUser endpointWithUser : endpointsWithUser )
        {
            // When a list is given, only the endpoints it contains are kept
            if ( notSelectedList != null )
            {
                boolean epIsSelected = false;

                for ( Pair<Long, Integer> pairNotSelected : notSelectedList )
                {
                    // Mirror of the group filter: an endpoint needs a pair with its id on the left
                    // and 0 on the right.
                    if ( endpointWithUser.getId() == pairNotSelected.getL() )
                    {
                        if ( 0 == pairNotSelected.getR() )
                        {
                            epIsSelected = true;
                            break;
                        }
                    }
                }

                if ( !epIsSelected )
                    continue;
            }

            // The endpoint model decides whether an endpoint is listed at all: with no model, or a
            // hidden model, the endpoint is skipped before its usage is looked up.
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint( endpointWithUser );

            if ( appEndpointUtils == null )
                continue;

            if ( appEndpointUtils instanceof AppHiddenEndpointUtils )
                continue;

            // Usage comes from the factory, not from a stored string, and any usage outside the
            // six handled cases falls to default and is not listed.
            AppUsage appUsage = appEndpointFactory.getAppEndpointUsage( endpointWithUser );

            switch ( appUsage )
            {
                case hvac:
                    epCmdList.add( endpointWithUser );
                    break;

                case light:
                    epCmdLightList.add( endpointWithUser );
                    break;

                case shutter:
                    epCmdShutterList.add( endpointWithUser );
                    break;

                case garage_door:
                    epCmdGarageDoorList.add( endpointWithUser );
                    break;

                case gate:
                    epCmdGateList.add( endpointWithUser );
                    break;

                case others:
                    epCmdOtherList.add( endpointWithUser );
                    break;

                default:
                    break;
            }
        }

        // GROUP CMD - HVAC
        if ( groupHvacList.size() > 0 || epCmdList.size() > 0 )
        {
            // Header rows use id -1, item type 0 and a localized title. A section gets one when
            // its group list or its endpoint list is non-empty. Repeaters are removed only
            // afterwards, so a section whose endpoints are all repeaters still shows its header.
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_HVAC ), 0 ) );

            for ( Group.WithAll group : groupHvacList )
            {
                addGroupToList( groupsAndEndpoints, group, groupItemType );
            }

            // ENDPOINT CMD - HVAC
            for ( Endpoint.WithUser endpointWithUser : epCmdList )
            {
                // Repeaters are left out per usage by the matching factory's check on the endpoint
                // metadata, and the callback is asked for a type only for rows that are added.
                if ( AppHvacFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        // GROUP CMD & DASHBOARD - SHUTTERS
        if ( groupShutterList.size() > 0 || epCmdShutterList.size() > 0 )
        {
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_SHUTTER ), 0 ) );

            for ( Group.WithAll group : groupShutterList )
            {
                addGroupToList( groupsAndEndpoints, group, groupItemType );
            }

            // ENDPOINT CMD - SHUTTER
            for ( Endpoint.WithUser endpointWithUser : epCmdShutterList )
            {
                if ( AppShutterFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        // GROUP CMD & DASHBOARD - LIGHTS
        if ( groupLightList.size() > 0 || epCmdLightList.size() > 0 )
        {
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_LIGHT ), 0 ) );

            for ( Group.WithAll group : groupLightList )
            {
                addGroupToList( groupsAndEndpoints, group, groupItemType );
            }

            // ENDPOINT CMD - LIGHT
            for ( Endpoint.WithUser endpointWithUser : epCmdLightList )
            {
                if ( AppLightFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        // ENDPOINT CMD - GARAGE_DOOR
        if ( epCmdGarageDoorList.size() > 0 )
        {
            // Garage doors have no group list, and their repeaters are found with the gate
            // factory's check, the same one the gate section uses below.
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_GARAGE_DOOR ), 0 ) );

            for ( Endpoint.WithUser endpointWithUser : epCmdGarageDoorList )
            {
                if ( AppGateFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        // ENDPOINT CMD - GATE
        if ( epCmdGateList.size() > 0 )
        {
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_GATE ), 0 ) );

            for ( Endpoint.WithUser endpointWithUser : epCmdGateList )
            {
                if ( AppGateFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        // ENDPOINT CMD - Others
        if ( epCmdOtherList.size() > 0 )
        {
            groupsAndEndpoints.add( new SettingItem( -1L, context.getResources().getString( R.string.CG_DD_USAGE_OTHERS ), 0 ) );

            for ( Endpoint.WithUser endpointWithUser : epCmdOtherList )
            {
                if ( AppOtherFactory.isARepeater( endpointWithUser.getMetadata() ) )
                    continue;

                addEndpointToList( groupsAndEndpoints, endpointWithUser, typeDefinitionCallback.getItemType( endpointWithUser ) );
            }
        }

        return groupsAndEndpoints;
    }


    private void addEndpointToList( ArrayList<SettingItem> groupsAndEndpoints, Endpoint.WithUser endpointWithUser, int itemType )
    {
        // An endpoint row carries the endpoint's _id cast to int, its name and picto, the type
        // chosen by the callback, and 0 as the last argument, where group rows pass 1.
        SettingItem settingItem = new SettingItem( (int) endpointWithUser.endpoint()._id(), endpointWithUser.endpoint().name(), itemType, endpointWithUser.endpoint().picto(), 0 );

        // First and last usage come from the endpoint's own separate values.
        settingItem.setStringUsage( endpointWithUser.getFirstUsage() );
        settingItem.setStringLastUsage( endpointWithUser.getLastUsage() );

        groupsAndEndpoints.add(
                settingItem
        );
    }

    private void addGroupToList( ArrayList<SettingItem> groupsAndEndpoints, Group.WithAll group, int itemType )
    {
        // Group rows pass 1 where endpoint rows pass 0, and set both the usage and the last-usage
        // string to the group's single usage; the endpoint type is derived from the group's type.
        SettingItem settingItem = new SettingItem( group.getId(), group.getName(), itemType, group.getPicto(), 1 );

        settingItem.setStringUsage( group.getUsage() );
        settingItem.setStringLastUsage( group.getUsage() );
        settingItem.setEndpointType( EndpointType.getEndpointType( group.getType() ) );

        groupsAndEndpoints.add(
                settingItem
        );
    }

    /**
     * Chooses an endpoint row's item type, so one builder serves both a fixed type and a
     * per-endpoint choice; as an inner class, each instance holds a reference to its enclosing
     * view model.
     */
    abstract class TypeDefinitionCallback
    {
        abstract int getItemType( Endpoint.WithUser endpointWithUser );
    }
}
