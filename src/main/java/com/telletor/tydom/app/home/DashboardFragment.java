/*
 * Shows the home dashboard as a pageable, draggable grid of usage tiles and puts the outdoor
 * temperature in the host toolbar. Tiles come from the activity's catalog and, when a current site
 * is known, from per-site tile records read and written through HomeManager. onResume starts the
 * content observers and the external-sync receiver and builds the grid; onPause stops them again.
 * The observers report back through onSubscription, which rebuilds the tiles after a sync, follows
 * a site change, or stores a new temperature reading that showTemperature then shows with a
 * looping fade. Tapping a tile opens that usage's screen through HomeActivity, and dragging a tile
 * saves the new positions.
 */
package com.telletor.tydom.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmPasswordFragment;
import com.telletor.tydom.app.belmdoor.BelmDoorListFragment;
import com.telletor.tydom.app.belmdoor.BelmDoorTabletFragment;
import com.telletor.tydom.app.camera.WebAppFragment;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.consommation.ConsommationFragment;
import com.telletor.tydom.app.detect.DetectListFragment;
import com.telletor.tydom.app.detect.DetectTabletFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorListFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorTabletFragment;
import com.telletor.tydom.app.gate.GateListFragment;
import com.telletor.tydom.app.gate.GateTabletFragment;
import com.telletor.tydom.app.heating.HeatingListFragment;
import com.telletor.tydom.app.heating.HeatingTabletFragment;
import com.telletor.tydom.app.light.LightListFragment;
import com.telletor.tydom.app.light.LightTabletFragment;
import com.telletor.tydom.app.other.OtherListFragment;
import com.telletor.tydom.app.other.OtherTabletFragment;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.NotifCurrentSiteTableObserver;
import com.telletor.tydom.app.resolver.NotifSynchroTableObserver;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.resolver.TextEndpointAlarmTableObserver;
import com.telletor.tydom.app.resolver.TextEndpointRTTableObserver;
import com.telletor.tydom.app.shutter.ShutterListFragment;
import com.telletor.tydom.app.shutter.ShutterTabletFragment;
import com.telletor.tydom.app.widgets.PageIndicator;
import com.telletor.tydom.app.widgets.draggableGridViewPager.DraggableGridViewPager;
import com.telletor.tydom.app.widgets.draggableGridViewPager.DraggableGridViewPagerAdapter;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppHome;
import com.telletor.tydom.contract.managers.HomeItem;
import com.telletor.tydom.contract.managers.impl.HomeManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardFragment extends Fragment implements IResolverCallback {

    private final Logger log = LoggerFactory.getLogger(DashboardFragment.class);

    private DraggableGridViewPagerAdapter mAdapter;
    private DraggableGridViewPager mDraggableGridViewPager;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Current site; stays null when the host is not an ICurrentSite or has no site, in which case
     * no observers are started and tiles are built from the catalog alone. onSubscription replaces
     * it after a sync or a site change.
     */
    private Site _site;
    /**
     * Set in onResume before the grid is built, because getUsageInCatalog and the fade listeners
     * read theme attributes through it; it is null before the first resume.
     */
    private Context _context;
    private HomeActivity _parentActivity;
    private PageIndicator _pageIndicator;
    private SiteManager _siteManager;
    private NotifSynchroTableObserver _synchroObserver;
    private TextEndpointRTTableObserver _RTOutdoorSensorObserver;
    private TextEndpointAlarmTableObserver _alarmOutdoorSensorObserver;
    /**
     * Last readings pushed by the RT and alarm observers, null until the first report;
     * showTemperature prefers the RT one when it holds a value.
     */
    private AppOutTemperatureEndpointUtils _appOutTemperatureRTEndpointUtils = null;
    private AppOutTemperatureEndpointUtils _appOutTemperatureAlarmEndpointUtils = null;
    private NotifCurrentSiteTableObserver _currentSiteObserver;
    private TextView _toolbarTemperatureText;
    private ImageView _toolbarLogoIv;
    /**
     * Created lazily by setUpFadeAnimation and reused; stopTextAnimation and onPause set them to
     * null, so the next display builds fresh ones.
     */
    private Animation _fadeIn;
    private Animation _fadeOut;

    /**
     * Broadcast to receive the end of external sync, restarts the outdoor sensor observers
     */
    private BroadcastReceiver _onExtSyncDone = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Restarts only the outdoor observers created in onResume; those exist only when _site
            // was non-null then, so startOutdoorSensorObserver never sees a null site from here.
            log.debug("External sync done is received");
            startOutdoorSensorObserver(_site);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state.
     */
    public DashboardFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The site can only be found when the host context implements ICurrentSite; otherwise
        // _site keeps its previous value.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser siteWithUser = ((ICurrentSite) getContext()).getCurrentSite();
            if (siteWithUser != null)
                _site = siteWithUser.site();
        }
        if (_site == null)
            log.error("no current site");


        // The cast means this fragment must be hosted by HomeActivity, and the two toolbar views
        // are looked up in the activity layout, not in this fragment's own layout.
        _parentActivity = (HomeActivity) getActivity();
        _pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);
        mDraggableGridViewPager = (DraggableGridViewPager) view.findViewById(R.id.viewpager);
        _toolbarTemperatureText = (TextView) getActivity().findViewById(R.id.toolbar_temperature_text);
        _toolbarLogoIv = (ImageView) getActivity().findViewById(R.id.toolbar_icon);
        _toolbarLogoIv.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dashboard_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are recreated on every resume and always assigned, even without a site, so
        // onPause can stop them without null checks.
        _synchroObserver = new NotifSynchroTableObserver(getContext().getContentResolver(), this);
        _currentSiteObserver = new NotifCurrentSiteTableObserver(getContext().getContentResolver(), this);
        _siteManager = new SiteManager(getContext().getContentResolver());
        if (_site != null) {
            _synchroObserver.start(_site.address(), _site.user(), null);
            _currentSiteObserver.start(_site.address(), _site.user(), null);
        }
        // Must be set before showTileView, which reaches getUsageInCatalog and its theme lookups
        // through _context.
        _context = getContext();
        ((HomeActivity) getContext()).initializeToolbar();
        showTileView();
        // Register to broadcast (used for external sync)
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(_onExtSyncDone, new IntentFilter(TydomContract.TydomSynchroContract.BROADCAST_ACTION_EXT_SYNC_DONE));
        // Show the outdoor temperature in the HomeActivity
        if (_site != null) {
            _RTOutdoorSensorObserver = new TextEndpointRTTableObserver(getContext().getContentResolver(), this);
            _RTOutdoorSensorObserver.start(_site.address(), _site.user(), null);
            _alarmOutdoorSensorObserver = new TextEndpointAlarmTableObserver(getContext().getContentResolver(), this);
            _alarmOutdoorSensorObserver.start(_site.address(), _site.user(), null);
        }
        // Starts the fade loop right away; showTemperature later shows or hides the text again
        // depending on whether any reading holds a value.
        outdoorDisplay(true);
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.activateLogo(true);

    }

    @Override
    public void onPause() {
        // Undoes onResume: observers stopped, the broadcast receiver unregistered to match its
        // registration, the temperature text hidden and the logo turned off.
        _synchroObserver.stop();
        _currentSiteObserver.stop();
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_onExtSyncDone);
        if (_RTOutdoorSensorObserver != null)
            _RTOutdoorSensorObserver.stop();
        if (_alarmOutdoorSensorObserver != null)
            _alarmOutdoorSensorObserver.stop();
        _currentSiteObserver.stop();
        // Cancels both animations and removes their listeners before the fields are cleared below,
        // so the fade loop does not keep running while paused.
        outdoorDisplay(false);
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.activateLogo(false);
        _fadeIn = null;
        _fadeOut = null;
    }

    /**
     * Rebuilds the whole grid, adapter and listeners; called from onResume and again after a
     * configuration change.
     */
    private void showTileView() {
        // Set the rows and columns of the pages
        mDraggableGridViewPager.initDraggableGridViewPager();
        // Columns and rows come from resources so they can differ by screen size or orientation;
        // onConfigurationChanged reruns this method to pick up the new values.
        mDraggableGridViewPager.setColCount(getResources().getInteger(R.integer.col_count));
        mDraggableGridViewPager.setRowCount(getResources().getInteger(R.integer.row_count));

        // Create the tiles list
        List<AppHome> appHomes = getUsageInCatalog();
        mAdapter = new DraggableGridViewPagerAdapter(getContext(), appHomes);
        int nbTiles = appHomes.size();

        // Add the page indicator
        int tileCountPerPage = getResources().getInteger(R.integer.tile_count_per_page);
        // Computes the page count by repeated subtraction, i.e. ceil(tiles / perPage) with a
        // minimum of one: 13 tiles with 6 per page go 13 → 7 → 1, giving 3 pages; 0 tiles still
        // give 1 page.
        int nbPages = 1;
        while (nbTiles > tileCountPerPage) {
            nbTiles -= tileCountPerPage;
            nbPages++;
        }
        _pageIndicator.setNumberOfPages(nbPages);
        // The indicator is only visible with more than one page; INVISIBLE keeps its layout space
        // so the grid does not shift.
        if (nbPages > 1)
            _pageIndicator.setVisibility(View.VISIBLE);
        else
            _pageIndicator.setVisibility(View.INVISIBLE);

        // Add the listeners
        mDraggableGridViewPager.setAdapter(mAdapter);
        mDraggableGridViewPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log.debug("onPageScrolled position={}, positionOffset={}, positionOffset={}", position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                log.debug("onPageSelected position={}", position);
                _pageIndicator.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log.debug("onPageScrollStateChanged state={}", state);
            }
        });

        mDraggableGridViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first HomeItem of a tile is looked at, and only a TYPE_USAGE item opens
                // anything.
                AppHome list = mAdapter.getItem(position);
                // item is null when the case is empty (or there is an error)
                if (list == null || list.getItems() == null || list.getItems().size() == 0)
                    return;// nothing to do
                if (list.getItems().get(0).getItemType() == HomeItem.TYPE_USAGE)
                    processOnItemClickListener(list.getItems().get(0));
            }
        });

        // Returning true from onItemLongClick marks the long click as consumed.
        mDraggableGridViewPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // return value = Allow or Not
                return true;
            }
        });

        mDraggableGridViewPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                log.info("from={}, to={}", oldIndex, newIndex);
                UserProfiling.addEvent(mFirebaseAnalytics, "tiles_moved");
                // The adapter reorders its list first, then every home's updated position is
                // written back; without a site or activity the new order stays only in the adapter
                // and is lost at the next rebuild.
                mAdapter.rearrange(oldIndex, newIndex);
                // Update the positions in the database
                if (_site != null && _parentActivity != null) {
                    HomeManager homeManager = new HomeManager(_parentActivity.getContentResolver(), _site);
                    // Relies on the adapter's getHomes returning an ArrayList, otherwise this cast
                    // throws.
                    ArrayList<AppHome> homes = (ArrayList<AppHome>) mAdapter.getHomes();
                    for (AppHome home : homes) {
                        homeManager.setHomePosition(home, home.getPosition());
                    }
                }
            }
        });

        // The pager is rebuilt from scratch, so the indicator is reset to the first page.
        _pageIndicator.onPageChanged(0);  // force start with first page
    }

    /**
     * Builds the tile list along one of two paths: without a site, in-memory tiles from the sorted
     * catalog with sequential positions; with a site, stored homes synced against the catalog and
     * sorted by stored position.
     */
    private List<AppHome> getUsageInCatalog() {
        List<AppHome> appUsages = new ArrayList<>();
        List<Usage> usages = _parentActivity.getCatalog().getUsagesList();
        if (_site == null || usages == null) {
            int i = 0;
            // A null catalog yields an empty list on either path.
            if (usages == null)
                return appUsages;
            // Sort the category with their order
            Collections.sort(usages, new Comparator<Usage>() {
                @Override
                public int compare(Usage lhs, Usage rhs) {
                    int lhsPosition = lhs.order();
                    int rhsPosition = rhs.order();
                    // Ascending by order(), using comparisons instead of subtraction so extreme
                    // values cannot overflow.
                    return lhsPosition < rhsPosition ? -1 : (lhsPosition == rhsPosition ? 0 : 1);
                }
            });
            // Insert category usage list
            for (Usage usage : usages) {
                // Only top-level usages (no parent) with a non-null id become tiles.
                if (usage.parentId() != null || usage.id() == null)
                    continue;// Only category
                // check in the resources if the usage has to be shown on the screen for the moment
                int attrId = AppUtils.getAttrResIdByName(usage.id() + "_active");
                if (attrId == 0 || !AppUtils.getAttrBool(_context, attrId))
                    continue; // the usage has not to be added at the moment
                ArrayList<HomeItem> items = new ArrayList<>();
                items.add(new HomeItem(HomeItem.TYPE_USAGE, usage.id()));
                // i only advances for kept tiles, so three active categories get positions 0, 1
                // and 2 with no gaps.
                AppHome home = new AppHome(-1, i, items);
                appUsages.add(home);
                i++;
            }
            return appUsages;
        }
        HomeManager homeManager = new HomeManager(_parentActivity.getContentResolver(), _site);
        // First time, create the database with the current catalog
        ArrayList<AppHome> homes = homeManager.getHomes();
        // First visit for this site: one home is stored for every catalog usage at its order()
        // value, then read back.
        if (homes.size() == 0) {
            for (Usage usage : usages)
                homeManager.createHome(usage.order(), new HomeItem(HomeItem.TYPE_USAGE, usage.id()));
            homes = homeManager.getHomes();
        }
        // Adds homes for catalog usages added since, then the list is read again because both
        // steps write through the manager.
        updateHomeUsageCatalogChange(usages, homeManager, homes);
        // Now, sort the category with their positions
        homes = homeManager.getHomes();
        if (homes.size() == 0)
            return appUsages;
        Collections.sort(homes, new Comparator<AppHome>() {
            @Override
            public int compare(AppHome lhs, AppHome rhs) {
                long lhsPosition = lhs.getPosition();
                long rhsPosition = rhs.getPosition();
                // Ascending by stored position, compared as long values.
                return lhsPosition < rhsPosition ? -1 : (lhsPosition == rhsPosition ? 0 : 1);
            }
        });
        // Keep the active category usages, in the order of their positions
        for (AppHome home : homes) {
            for (Usage usage : usages) {
                // Assumes every stored home has at least one item, since get(0) is called before
                // the null check on its result.
                if (usage.parentId() != null || usage.id() == null || home.getItems().get(0) == null)
                    continue;// Only category
                if (!usage.id().equals(home.getItems().get(0).getItemId()) || HomeItem.TYPE_USAGE != home.getItems().get(0).getItemType())
                    continue;
                // check in the resources if the usage has to be shown on the screen for the moment
                int attrId = AppUtils.getAttrResIdByName(usage.id() + "_active");
                if (attrId == 0 || !AppUtils.getAttrBool(_context, attrId))
                    continue; // the usage has not to be added at the moment
                appUsages.add(home);
            }
        }
        return appUsages;
    }

    /**
     * Finds catalog usages whose id matches no stored usage-type home and appends a home for each
     * at the end of the current list.
     */
    private void updateHomeUsageCatalogChange(List<Usage> usages, HomeManager homeManager, ArrayList<AppHome> homes) {
        // Search if a new category must be added
        ArrayList<AppHome> categories = new ArrayList<>();
        // Starts as a copy of the whole catalog and removes each usage that matches a stored home;
        // a usage with a null id never matches, so it stays in the list.
        List<Usage> newCategories = new ArrayList<>(usages);
        for (AppHome home : homes) {
            if (HomeItem.TYPE_USAGE == home.getItems().get(0).getItemType())
                categories.add(home);
        }
        for (Usage usage : usages) {
            for (AppHome home : categories) {
                if (usage.id() == null || home.getItems().get(0) == null)
                    continue;
                if (usage.id().equals(home.getItems().get(0).getItemId()))
                    newCategories.remove(usage);
            }
        }
        if (newCategories.size() > 0) {
            // The home count is read again for each addition, so successive new usages get
            // consecutive positions: with 5 stored homes, two new usages land at 5 and 6 when each
            // createHome adds one row.
            for (Usage usage : newCategories)
                homeManager.createHome(homeManager.getHomes().size(), new HomeItem(HomeItem.TYPE_USAGE, usage.id()));
        }
    }

    /**
     * Management of the page touch
     *
     * @param item Page touched by the user
     */
    private void processOnItemClickListener(HomeItem item) {
        // item is null when the case is empty (or there is an error)
        if (item == null || item.getItemId() == null)
            return;
        // Create the new fragment
        Fragment fragment = new DashboardFragment();
        // Stays empty when the id matches no branch below; the toolbar then shows the site name
        // instead, and the fragment started is the DashboardFragment created above.
        String title = "";
        // Create the fragment thanks to its id
        String itemId = item.getItemId();
        // On tablets the Tablet variant of a screen is used, otherwise the List variant.
        boolean isOnTablet = AppUtils.isOnTablet(getActivity());
        if (AppUsage.hvac.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_hvac");
            fragment = isOnTablet ? new HeatingTabletFragment() : new HeatingListFragment();
            title = getString(R.string.CG_DD_USAGE_HVAC);
        } else if (AppUsage.light.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_light");
            fragment = isOnTablet ? new LightTabletFragment() : new LightListFragment();
            title = getString(R.string.CG_DD_USAGE_LIGHT);
        } else if (AppUsage.shutter.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_shutter");
            fragment = isOnTablet ? new ShutterTabletFragment() : new ShutterListFragment();
            title = getString(R.string.CG_DD_USAGE_SHUTTER);
        } else if (AppUsage.garage_door.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_garage_door");
            fragment = isOnTablet ? new GarageDoorTabletFragment() : new GarageDoorListFragment();
            title = getString(R.string.CG_DD_USAGE_GARAGE_DOOR);
        } else if (AppUsage.gate.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_gate");
            fragment = isOnTablet ? new GateTabletFragment() : new GateListFragment();
            title = getString(R.string.CG_DD_USAGE_GATE);
        } else if (AppUsage.conso.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_consumption");
            fragment = isOnTablet ? new ConsommationFragment() : new ConsommationFragment();
            title = getString(R.string.CG_DD_USAGE_CONSO);
        } else if (AppUsage.others.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_other");
            fragment = isOnTablet ? new OtherTabletFragment() : new OtherListFragment();
            title = getString(R.string.CG_DD_USAGE_OTHERS);
        } else if (AppUsage.camera.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_camera");
            fragment = WebAppFragment.getInstance();
            title = getString(R.string.CG_DD_USAGE_CAMERA);
            ((BaseActivity) getContext()).activateCameraButtons(true);
        } else if (AppUsage.alarm.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_alarm");
            fragment = new AlarmPasswordFragment();
            title = getString(R.string.CG_DD_USAGE_ALARM);
        } else if (AppUsage.klineDetect.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_kline_detect");
            fragment = isOnTablet ? new DetectTabletFragment() : new DetectListFragment();
            title = getString(R.string.CG_DD_USAGE_DETECT_WINDOW);
        } else if (AppUsage.belmDoor.name().equals(itemId)) {
            UserProfiling.addEvent(_parentActivity.getFirebaseAnalytics(), "access_tile_belm_door");
            fragment = isOnTablet ? new BelmDoorTabletFragment() : new BelmDoorListFragment();
            title = getString(R.string.CG_DD_USAGE_BELEM_DOOR);
        }
        // startFragment returns false when the transaction was not committed; the toolbar title
        // and back button are only changed after a successful start.
        if (!((HomeActivity) getContext()).startFragment(fragment, false, true)) // First check if we can start the fragment
            return;// nothing to do, the transaction has not been commited
        String titleText;
        if (title.isEmpty())
            titleText = _site.name();
        else
            titleText = title;
        ((HomeActivity) getContext()).setToolbarTitle(titleText, true, true);
        // Screens other than the camera get a back button that forwards to onBackPressed; the
        // camera screen passes null instead.
        if (!AppUsage.camera.name().equals(itemId)) {
            ((HomeActivity) getContext()).activateBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is read at click time because by then the fragment may be
                    // detached and getContext may return null.
                    HomeActivity context = (HomeActivity) getContext();
                    if (context != null) {
                        context.onBackPressed();
                    } // normally never happen
                }
            });
        } else {
            ((HomeActivity) getContext()).activateBackButton(null);
        }
    }

    /**
     * Waits for the next global layout so the pager has its new size before the grid is rebuilt
     * with the new row and column counts.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDraggableGridViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showTileView();
                mDraggableGridViewPager.invalidate();
                mDraggableGridViewPager.requestLayout();
                // remove the listener, the new layout has been handled
                mDraggableGridViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Single entry point for every observer created in onResume; observerId tells which table
     * changed and decides how object is cast.
     */
    @Override
    public void onSubscription(int observerId, Object object) {
        switch (observerId) {
            case Resolver.NOTIF_SYNCHRO_ALL:
                // Only a payload of 2 triggers a reload: the selected site is read again and the
                // new tile list is pushed into the existing adapter, skipped when the fragment is
                // detached or the grid was never built.
                if ((int) object == 2) {
                    _site = _siteManager.getSelectedSite().site();
                    if (getContext() == null) {
                        log.debug("onSubscription context={}", getContext());
                    } else if (mAdapter != null) {
                        mAdapter.updateListDevices(getContext(), getUsageInCatalog());
                    }
                }
                break;
            case Resolver.CURRENT_SITE_CHANGE: // current site changed
                // The payload must be a Site; the sync observer and both outdoor observers are
                // restarted on the new site's address and user.
                _site = (Site) object;
                _synchroObserver.stop();
                _synchroObserver.start(_site.address(), _site.user(), null);
                startOutdoorSensorObserver(_site);
                break;
            case Resolver.NOTIF_NEW_TEXT_RT: // outdoor temperature RT table has changed
            case Resolver.NOTIF_NEW_TEXT_ALARM: // outdoor temperature ALARM table has changed
                // A null payload is allowed and clears that source, so showTemperature falls back
                // to the other table's reading.
                log.debug("Text Observer {} : {}", observerId, (object == null) ? "null" : ((AppOutTemperatureEndpointUtils) object).getOutTemperature());
                if (observerId == Resolver.NOTIF_NEW_TEXT_RT) {
                    _appOutTemperatureRTEndpointUtils = (AppOutTemperatureEndpointUtils) object;
                } else {
                    _appOutTemperatureAlarmEndpointUtils = (AppOutTemperatureEndpointUtils) object;
                }
                // Show the temperature
                showTemperature();
                break;
            default:
        }
    }

    /**
     * Cancels both fade animations and removes their listeners so they stop restarting each other,
     * then clears whatever animation is still attached to the text view.
     */
    private void stopTextAnimation() {
        if (_fadeIn != null) {
            _fadeIn.cancel();
            _fadeIn.setAnimationListener(null);
            _fadeIn = null;
        }
        if (_fadeOut != null) {
            _fadeOut.cancel();
            _fadeOut.setAnimationListener(null);
            _fadeOut = null;
        }
        if (_toolbarTemperatureText.getAnimation() != null) {
            _toolbarTemperatureText.getAnimation().cancel();
        }
        _toolbarTemperatureText.clearAnimation();
    }

    /**
     * Function which shows in the toolbar the value of the Tydom outdoor temperature
     */
    public void showTemperature() {
        // toRefresh is only set when one of the two sources holds a value; otherwise the text is
        // left unchanged and hidden by outdoorDisplay(false).
        boolean toRefresh = false;
        AppOutTemperatureEndpointUtils appOutTemperatureEndpointUtils = null;
        // The RT table value is used first, then the alarm table one
        if (_appOutTemperatureRTEndpointUtils != null
                && _appOutTemperatureRTEndpointUtils.getOutTemperature() != null) {
            appOutTemperatureEndpointUtils = _appOutTemperatureRTEndpointUtils;
        } else if (_appOutTemperatureAlarmEndpointUtils != null
                && _appOutTemperatureAlarmEndpointUtils.getOutTemperature() != null) {
            appOutTemperatureEndpointUtils = _appOutTemperatureAlarmEndpointUtils;
        }
        Double tydomTemperature = null;
        boolean isValid = false;
        if (appOutTemperatureEndpointUtils != null) {
            tydomTemperature = appOutTemperatureEndpointUtils.getOutTemperature();
            if (tydomTemperature != null) {
                toRefresh = true;
                // A reading is shown only if its validity flag is set and it lies within the
                // reported min and max, e.g. 21.5 with a range of -40 to 60 shows "21.5 °C", while
                // an invalid or out-of-range value shows the dashed placeholder.
                isValid = appOutTemperatureEndpointUtils.getOutTemperatureValidity() && tydomTemperature >= appOutTemperatureEndpointUtils.getMinValue() && tydomTemperature <= appOutTemperatureEndpointUtils.getMaxValue();
            }
        }
        if (toRefresh) {
            StringBuilder builder = new StringBuilder();
            if (isValid) {
                // Appending a Double uses Double.toString, so 21.5 becomes "21.5" and 20 becomes
                // "20.0".
                builder.append(tydomTemperature);
            } else {
                builder.append("--.-");
            }
            builder.append(" °C");
            _toolbarTemperatureText.setText(builder);
        }
        // Each call with a value goes through setUpFadeAnimation again, which restarts the fade
        // cycle from the fade-in.
        outdoorDisplay(toRefresh);
    }


    /**
     * Runs an endless cycle: the fade-in waits 2000 ms and then takes 1000 ms, and its end starts
     * the fade-out, which waits 5000 ms and takes 1000 ms before starting the fade-in again, about
     * 9 seconds per round.
     */
    private void setUpFadeAnimation(final TextView tv, final ImageView logo) {
        // Existing animations are reused, but duration, offset and listeners are set again on
        // every call.
        if (_fadeIn == null)
            _fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setDuration(1000);
        _fadeIn.setStartOffset(2000);
        if (_fadeOut == null)
            _fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setDuration(1000);
        _fadeOut.setStartOffset(5000);
        _fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The logo is toggled only when the temperature background is transparent
                if (android.R.color.transparent == AppUtils.getAttrResource(_context, R.attr.toolbar_temperature_background))
                    logo.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(_fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (android.R.color.transparent == AppUtils.getAttrResource(_context, R.attr.toolbar_temperature_background))
                    logo.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(_fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tv.startAnimation(_fadeIn);
    }

    /**
     * Display the outdoor temperature in a textView or not, depending of the "display" boolean
     */
    public void outdoorDisplay(boolean display) {
        // true builds or restarts the fade loop and shows the text; false cancels the loop and
        // removes the text from layout with GONE.
        if (display) {
            setUpFadeAnimation(_toolbarTemperatureText, _toolbarLogoIv);
            _toolbarTemperatureText.setVisibility(View.VISIBLE);
        } else {
            stopTextAnimation();
            _toolbarTemperatureText.setVisibility(View.GONE);
        }
    }

    /**
     * Only restarts observers that onResume created; null ones are skipped, so a site given here
     * must be non-null whenever an observer exists.
     */
    private void startOutdoorSensorObserver(Site site) {
        if (_RTOutdoorSensorObserver != null) {
            _RTOutdoorSensorObserver.stop();
            _RTOutdoorSensorObserver.start(site.address(), site.user(), null);
        }
        if (_alarmOutdoorSensorObserver != null) {
            _alarmOutdoorSensorObserver.stop();
            _alarmOutdoorSensorObserver.start(site.address(), site.user(), null);
        }
    }
}
