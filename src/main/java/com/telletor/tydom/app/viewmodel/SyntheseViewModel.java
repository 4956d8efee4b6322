package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This ViewModel is used to format data from installation to display in a ListView
 * It's also used to manage data from site like number/list of groups
 */
public class SyntheseViewModel
{
  private Logger log = LoggerFactory.getLogger(SyntheseViewModel.class);

  private Context _context;

  /**
   * Constructor of view model
   * @param context android context
   */
  public SyntheseViewModel(Context context)
  {
    // Kept for resource lookups and for the content resolver that every counter opens a fresh
    // manager on.
    _context = context;
  }

  /**
   * Generate items list
   * @return ArrayList of items
   */
  public ArrayList<SettingItem> getSettingItemsList(Catalog catalog)
  {

    // Get endpoints by usage
    ArrayList<SettingItem> items = getUsagesList(catalog);

    // Get groups
    items.addAll(getGroupsList());

    // Others categories (Scenarios, ...)
    items.addAll(getOthersList());

    // Section order is fixed: usages, then groups, then the other entries. Each sub-list begins
    // with its own header item.
    return items;
  }

  /**
   * Get list of usage (Lights, Shutters, ...)
   * @return the list of usage
   */
  private ArrayList<SettingItem> getUsagesList(Catalog catalog)
  {
    // HashMap to display not duplicate items
    // Lights are on different usage but in same category
    LinkedHashMap<String, Usage> usagesListHashMap = new LinkedHashMap<>();

    ArrayList<SettingItem> items = new ArrayList<>();

    // Add header
    SettingItem headerItem = new SettingItem(0, _context.getResources().getString(R.string.MAINTENANCE_EQUIPEMENTS), 0);
    // Only header items are built with 0 as the last constructor argument; entries use 20.
    items.add(headerItem);

    // The resource entry name of this string is used as a map key. All usages under the
    // klineWindow or klineDetect parents collapse into this one key, and getIdentifier later turns
    // the key back into the displayed title.
    String sectionKlineWindows = _context.getResources().getResourceEntryName(R.string.CG_DD_USAGE_DETECT_WINDOW);
    // Kept usages are top-level ones (null parent) and direct children of klineWindow or
    // klineDetect. Every other child usage is skipped.
    for (Usage usage : catalog.getUsagesList())
    {
      // Excluding some usage
      if(usage.parentId() == null || (usage.parentId().equals(AppUsage.klineWindow.name()) || usage.parentId().equals(AppUsage.klineDetect.name())))
      {
        String usageName = usage.name();

        // Duplicate screen menu to "magic windows"
        if(usage.parentId() != null)
          usageName = sectionKlineWindows;

        // The first usage stored under a key wins, and LinkedHashMap keeps catalog order. For the
        // merged section, that first child alone decides visibility and the stored usage id.
        if(!usagesListHashMap.containsKey(usageName))
        {
          usagesListHashMap.put(usageName, usage);
        }
      }
    }

    // For each usage, get number of equipements linked
    for (String key : usagesListHashMap.keySet())
    {
      Usage usage = usagesListHashMap.get(key);

      // If usage is not an invisible one, display it
      if (usage.invisible() == false)
      {
        // Item's title (usage string name: SHUTTER -> Volets roulants)
        int stringID = _context.getResources().getIdentifier(key, "string", _context.getPackageName());

        // The key must match a string resource name. getIdentifier returns 0 when none exists, and
        // getString(0) throws Resources.NotFoundException.
        SettingItem usageItem = new SettingItem(0, _context.getResources().getString(stringID), 20);

        // This merged section counts window groups plus door endpoints rather than endpoints by
        // usage. Its repeaters are counted under the klineDetect first usage.
        if(key.equals(sectionKlineWindows))
        {
          // Item's sub title
          // Number of equipment linked to usage... e.g. 12
          int numberOfEquipments = getNumberOfKlineGroups() + getNumberOfKlineDoors();
          int numberOfRepeater = getNumberOfRepeteurs(AppUsage.klineDetect.name());
          String numberOfEquipmentsString = String.valueOf(numberOfEquipments);

          // The subtitle is "count" or "count/repeaters": 12 equipments and 2 repeaters give
          // "12/2"; 12 and 0 give "12".
          if(numberOfRepeater > 0)
              numberOfEquipmentsString += "/" + String.valueOf(numberOfRepeater);

          usageItem.setExtraData(numberOfEquipmentsString);
        }
        else
        {
          // Item's sub title
          // Number of equipment linked to usage... e.g. 12
          int numberOfEquipments = getNumberOfEquipments(usage.firstUsageId());
          // Each counter runs its own query, so the same endpoint list is read twice per usage.
          int numberOfRepeater = getNumberOfRepeteurs(usage.firstUsageId());
          String numberOfEquipmentsString = String.valueOf(numberOfEquipments);

          if(numberOfRepeater > 0)
            numberOfEquipmentsString += "/" + String.valueOf(numberOfRepeater);

          usageItem.setExtraData(numberOfEquipmentsString);
        }

        // Save last usage name of the menu to work with in the fragment without reading database
        usageItem.setStringLastUsage(usage.id());
        // This stores the id of the first usage kept under the key. For the merged section that is
        // a child usage, not the section name.
        items.add(usageItem);
      }
    }
    return items;
  }

  /**
   * Get list of groups (Shutter, Light or HVAC)
   * @return the list of groups
   */
  public ArrayList<SettingItem> getGroupsList()
  {
    ArrayList<SettingItem> items = new ArrayList<>();

    // Put it in variables because it's more easy to update it if tab IDs change
    int ID_TAB_GROUPS = 10;
    // Group entry ids 11 to 13 follow the group header id 10. This ordering is the same in
    // getOthersList (20 to 24).
    int ID_TAB_GROUPS_SHUTTER = 11;
    int ID_TAB_GROUPS_LIGHT = 12;
    int ID_TAB_GROUPS_HVAC = 13;

    // Add header
    SettingItem headerItem = new SettingItem(ID_TAB_GROUPS, _context.getResources().getString(R.string.MAINTENANCE_GROUPES), 0);
    items.add(headerItem);

    // Shutter
    {
      // Item's title
      SettingItem groupItem = new SettingItem(ID_TAB_GROUPS_SHUTTER, _context.getResources().getString(R.string.CG_DD_USAGE_SHUTTER), 20);

      // Number of equipment linked to usage... e.g. 12
      int numberOfGroups = getNumberOfGroups(AppUsage.shutter.name());
      groupItem.setExtraData(String.valueOf(numberOfGroups));

      // Save last usage name of the menu to work with in the fragment without reading database
      groupItem.setStringLastUsage(AppUsage.shutter.name());

      items.add(groupItem);
    }
    // Light
    {
      // Item's title
      SettingItem groupItem = new SettingItem(ID_TAB_GROUPS_LIGHT, _context.getResources().getString(R.string.CG_DD_USAGE_LIGHT), 20);

      // Number of equipment linked to usage... e.g. 12
      int numberOfGroups = getNumberOfGroups(AppUsage.light.name());
      groupItem.setExtraData(String.valueOf(numberOfGroups));

      // Save last usage name of the menu to work with in the fragment without reading database
      groupItem.setStringLastUsage(AppUsage.light.name());
      items.add(groupItem);
    }
    // HVAC
    {
      // Item's title
      SettingItem groupItem = new SettingItem(ID_TAB_GROUPS_HVAC, _context.getResources().getString(R.string.CG_DD_USAGE_HVAC), 20);

      // Number of equipment linked to usage... e.g. 12
      int numberOfGroups = getNumberOfGroups(AppUsage.hvac.name());
      groupItem.setExtraData(String.valueOf(numberOfGroups));

      // Save last usage name of the menu to work with in the fragment without reading database
      groupItem.setStringLastUsage(AppUsage.hvac.name());
      items.add(groupItem);
    }
    return items;
  }

  /**
   * Get other items (sceranio, photo, ...)
   * @return the list of other items
   */
  public ArrayList<SettingItem> getOthersList()
  {
    // Put it in variables because it's more easy to update it if tab IDs change (also like offset)
    int ID_OFFSET_OTHERS = 20;
    // Entry ids continue from the header id 20. They must not overlap the group ids 10 to 13.
    int ID_TAB_OTHERS_SCENARIOS = 21;
    int ID_TAB_OTHERS_PHOTOS = 22;
    int ID_TAB_OTHERS_MOMENTS = 23;
    int ID_TAB_OTHERS_MOMENTS_PER_DAY_LIMIT = 24;

    ArrayList<SettingItem> items = new ArrayList<>();

    SettingItem headerItem = new SettingItem(ID_OFFSET_OTHERS, _context.getResources().getString(R.string.MAINTENANCE_OTHERS), 0);
    items.add(headerItem);

    // Scenarios
    {
      SettingItem scenarioItem = new SettingItem(ID_TAB_OTHERS_SCENARIOS, _context.getResources().getString(R.string.MAINTENANCE_SCENARIOS), 20);
      scenarioItem.setExtraData(String.valueOf(getNumberOfScenarios()));
      items.add(scenarioItem);
    }

    // Photos
    {
      SettingItem photoItem = new SettingItem(ID_TAB_OTHERS_PHOTOS, _context.getResources().getString(R.string.MAINTENANCE_PHOTOS), 20);
      photoItem.setExtraData(String.valueOf(getNumberOfPhotos()));
      items.add(photoItem);
    }

    // Moments
    {
      SettingItem photoItem = new SettingItem(ID_TAB_OTHERS_MOMENTS, _context.getResources().getString(R.string.MAINTENANCE_MOMENTS), 20);
      photoItem.setExtraData(String.valueOf(getNumberOfMoments()));
      items.add(photoItem);
    }

    // Moments per day limit
    {
      // Build title
      SettingItem numberOfMomentsPerDayItem = new SettingItem(ID_TAB_OTHERS_MOMENTS_PER_DAY_LIMIT, _context.getResources().getString(R.string.MAINTENANCE_MOMENTS_PER_DAY), 20);

      // Build sub-title that represent the list of moments per day of the week that attained the limit
      StringBuffer daysBuffer = new StringBuffer("");

      // Indexes are 0-based with 0 = Sunday, the same order as daysName below.
      ArrayList<Integer> daysList = getNumberOfMomentsPerDays();
      if(daysList.size() == 0)
      {
        // When no day reaches the limit, the subtitle is the generic "no" text instead of a day
        // list.
        daysBuffer.append(_context.getResources().getString(R.string.COMMON_NO));
      }
      else
      {
        String[] daysName = new String[7];
        daysName[0] = _context.getResources().getString(R.string.DAY_SUNDAY_SHORT);
        daysName[1] = _context.getResources().getString(R.string.DAY_MONDAY_SHORT);
        daysName[2] = _context.getResources().getString(R.string.DAY_TUESDAY_SHORT);
        daysName[3] = _context.getResources().getString(R.string.DAY_WEDNESDAY_SHORT);
        daysName[4] = _context.getResources().getString(R.string.DAY_THURSDAY_SHORT);
        daysName[5] = _context.getResources().getString(R.string.DAY_FRIDAY_SHORT);
        daysName[6] = _context.getResources().getString(R.string.DAY_SATURDAY_SHORT);

        for (int dayID : daysList)
        {
          // Each day name is followed by a comma, so days 1 and 3 first give "mon,wed," before the
          // last comma is cut below.
          daysBuffer.append(daysName[dayID].toLowerCase());
          daysBuffer.append(",");
        }
      }

      // Remove last character is char is a ",". If daysList is empty, it's not the case
      String daysList_String = daysBuffer.toString();
      if(daysList_String.endsWith(","))
      {
        daysList_String = daysList_String.substring(0, daysList_String.length() - 1);
      }

      numberOfMomentsPerDayItem.setExtraData(daysList_String);
      items.add(numberOfMomentsPerDayItem);
    }

    return items;
  }

  /**
   * Return number of endpoints under a certain usage
   * @param lastUsage name of the first usage
   * @return number of endpoints under a certain usage
   */
  private int getNumberOfEquipments(String lastUsage)
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    EndpointManager endpointManager = new EndpointManager(_context.getContentResolver());

    // Endpoints are selected by first usage, whatever the parameter name says.
    List<Endpoint.WithUser> refEndpointsList = endpointManager.getEndpointsListByFirstUsage(siteManager.getSelectedSite().site(), lastUsage);

    // Filter repeaters and unknown endpoints
    int numberOfEquipments = 0;
    if (refEndpointsList != null)
    {
      AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
      for (Endpoint.WithUser endpoint : refEndpointsList)
      {
        AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);

        // Counts only endpoints that are neither repeaters nor unknown endpoint types. Together
        // with getNumberOfRepeteurs this gives the "count/repeaters" pair.
        if(! appEndpointFactory.isRepeater(appEndpoint) && !(appEndpoint instanceof AppUnknownEndpointUtils))
        {
          numberOfEquipments++;
        }
      }
    }
    return numberOfEquipments;
  }

  /**
   * Return number of repeteur endpoints under a certain usage
   * @param lastUsage name of the first usage
   * @return number of repeteur endpoints under a certain usage
   */
  private int getNumberOfRepeteurs(String lastUsage)
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    EndpointManager endpointManager = new EndpointManager(_context.getContentResolver());

    List<Endpoint.WithUser> refEndpointsList = endpointManager.getEndpointsListByFirstUsage(siteManager.getSelectedSite().site(), lastUsage);

    // Count only repeaters
    int numberOfEquipments = 0;
    if (refEndpointsList != null)
    {
      AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
      for (Endpoint.WithUser endpoint : refEndpointsList)
      {
        AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);

        // Repeaters are counted whether or not their type is known.
        if(appEndpointFactory.isRepeater(appEndpoint))
        {
          numberOfEquipments++;
        }
      }
    }
    return numberOfEquipments;
  }

  /**
   * Return number of groups under a certain usage
   * @param usage name of the usage
   * @return number of groups
   */
  private int getNumberOfGroups(String usage)
  {
    int numberOfGroups = 0;
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    GroupManager groupManager = new GroupManager(_context.getContentResolver());
    List<Group.WithAll> groupsList = groupManager.getGroupsListByUsage(siteManager.getSelectedSite().site(), usage);

    // On s'assure que la liste n'est pas à null...
    if (groupsList != null)
    {
      // A null list counts as zero groups.
      return groupsList.size();
    }
    else
    {
      return numberOfGroups;
    }
  }

  /**
   * Return number of K-Line window groups
   * @return number of groups
   */
  private int getNumberOfKlineGroups()
  {
    int numberOfGroups = 0;
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    GroupManager groupManager = new GroupManager(_context.getContentResolver());
    // Loads every group of the site and keeps those whose usage maps to klineWindow through
    // AppUsage.getGroupUsage.
    List<Group.WithAll> groupsList = groupManager.getGroupsListWithAll(siteManager.getSelectedSite().site());

    // On s'assure que la liste n'est pas à null...
    if (groupsList != null)
    {
      for (Group.WithAll group : groupsList)
      {
        if(AppUsage.klineWindow.equals(AppUsage.getGroupUsage(group.getUsage())))
        {
          numberOfGroups++;
        }
      }
      return numberOfGroups;
    }
    else
    {
      return numberOfGroups;
    }
  }

  /**
   * Return number of K-Line door endpoints
   * @return number of K-Line endpoints
   */
  private int getNumberOfKlineDoors()
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    EndpointManager endpointManager = new EndpointManager(_context.getContentResolver());

    // Door endpoints are selected by last usage, unlike the other counters, which select by first
    // usage.
    List<Endpoint.WithUser> refEndpointsList = endpointManager.getEndpointsListByLastUsage(siteManager.getSelectedSite().site(), AppUsage.klineDoor.name());

    // Filter repeaters and unknown endpoints
    int numberOfEquipments = 0;
    if (refEndpointsList != null)
    {
      AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
      for (Endpoint.WithUser endpoint : refEndpointsList)
      {
        AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);

        if(! appEndpointFactory.isRepeater(appEndpoint) && !(appEndpoint instanceof AppUnknownEndpointUtils))
        {
          numberOfEquipments++;
        }
      }
    }
    return numberOfEquipments;
  }

  /**
   * Return number of scenarios
   * @return number of scenarios
   */
  private int getNumberOfScenarios()
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    ScenarioManager scenarioManager = new ScenarioManager(_context.getContentResolver(), siteManager.getSelectedSite().site());
    List scenarios = scenarioManager.getScenarios();
    if (scenarios != null)
    {
      return scenarios.size();
    }
    else
    {
      return 0;
    }
  }

  /**
   * Get the number of moments
   * @return {@code int} number of moments.
   */
  private int getNumberOfMoments()
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    MomentManager momentManager = new MomentManager(_context.getContentResolver(), siteManager.getSelectedSite().site());

    List moments = momentManager.getMoments();
    if (moments != null)
    {
      return moments.size();
    }
    else
    {
      return 0;
    }
  }

  /**
   * Get the days of the week whose number of moments reaches the limit
   * @return list of day indexes (0 = sunday).
   */
  private ArrayList<Integer> getNumberOfMomentsPerDays()
  {
    ProgramViewModel viewModel = new ProgramViewModel(_context);
    Calendar now = Calendar.getInstance();
    // Moments are loaded for the current year and month. Calendar.MONTH is 0-based and is passed
    // on unchanged.
    viewModel.loadMoments(now.get(Calendar.YEAR), now.get(Calendar.MONTH));

    ArrayList<Integer> daysList = new ArrayList<>();

    for(int dayIndex = 0; dayIndex < 7; dayIndex++)
    {
      // ProgramViewModel numbers days from 1, so dayIndex 0 asks for day 1. The stored index stays
      // 0-based for daysName.
      int numberOfMomentsInDay = viewModel.getNumberOfMomentsInDay(dayIndex + 1); // Work with day of the week that begins with 1
      int maxMomentsPerDay = AppUtils.getAttrInteger(_context, R.attr.moment_day_limit);
      // A day is listed once it reaches the limit, not only past it: with a limit of 10, a day
      // with 10 moments is listed.
      if(numberOfMomentsInDay >= maxMomentsPerDay)
      {
        daysList.add(dayIndex);
      }
    }
    return daysList;
  }

  /**
   * Return nuber of photos
   * @return number of photos
   */
  private int getNumberOfPhotos()
  {
    SiteManager siteManager = new SiteManager(_context.getContentResolver());
    PhotoManager photoManager = new PhotoManager(_context.getContentResolver(), siteManager.getSelectedSite().site());
    List photos = photoManager.getPhotos();
    if (photos != null)
    {
      return photos.size();
    }
    else
    {
      return 0;
    }
  }

}
