/*
 * Feeds a draggable grid of home tiles, one per AppHome entry, where each tile sums up one device
 * usage such as light, shutter, hvac, gate, alarm or detection. updateListDevices stores the
 * homes, creates a view model for each usage found among the homes' first items, and loads each
 * product list on its own background task that redraws the grid when it finishes. getView fills a
 * new TileView through getViewUsage, which counts item states in the cached list to pick a state
 * text, an icon value and fault flags, then binds them into a recycled tile layout and sizes the
 * icon. onDataChange patches the cached items in a Refresh task that holds the adapter lock, which
 * getView and rearrange also take, and redraws only when something changed.
 */
package com.telletor.tydom.app.widgets.draggableGridViewPager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmItem;
import com.telletor.tydom.app.belmdoor.BelmDoorItem;
import com.telletor.tydom.app.detect.DetectItem;
import com.telletor.tydom.app.garagedoor.GarageDoorItem;
import com.telletor.tydom.app.gate.GateItem;
import com.telletor.tydom.app.heating.HeatingItem;
import com.telletor.tydom.app.light.LightItem;
import com.telletor.tydom.app.other.OtherItem;
import com.telletor.tydom.app.shutter.ShutterItem;
import com.telletor.tydom.app.viewmodel.AlarmHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.BelmDoorHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.DetectHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.GarageDoorHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.GateHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.HeatingHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.HomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.LightHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.OtherHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.ShutterHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.widgets.GarageDoorListControlView;
import com.telletor.tydom.app.widgets.GateListControlView;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.app.widgets.LightListControlView;
import com.telletor.tydom.app.widgets.ShutterListControlView;
import com.telletor.tydom.app.widgets.TileView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppHome;
import com.telletor.tydom.contract.managers.HomeItem;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the controllables listener of the HomeProductsViewModel created in
 * updateListDevices, so pushed changes arrive in onDataChange. Holds the tile order in itemsName
 * and the per-usage caches that getViewUsage reads.
 */
public class DraggableGridViewPagerAdapter extends BaseAdapter implements IControllablesListener {
    
    /**
     * Per-usage view models, each null until updateListDevices finds that usage among the homes or
     * getViewUsage creates it on demand for a tile. A product list is only ever assigned from its
     * own view model, so a non-null list implies a non-null view model, which Refresh relies on
     * when it calls the view model after checking only the list.
     */
    private AlarmHomeProductsViewModel _alarmHomeProductsViewModel;
    private BelmDoorHomeProductsViewModel _belmDoorHomeProductsViewModel;
    private DetectHomeProductsViewModel _detectHomeProductsViewModel;
    private GarageDoorHomeProductsViewModel _garageDoorHomeProductsViewModel;
    private GateHomeProductsViewModel _gateHomeProductsViewModel;
    private HeatingHomeProductsViewModel _heatingHomeProductsViewModel;
    private LightHomeProductsViewModel _lightHomeProductsViewModel;
    private ShutterHomeProductsViewModel _shutterHomeProductsViewModel;
    private OtherHomeProductsViewModel _otherHomeProductsViewModel;
    /**
     * Source of live updates. updateListDevices unsubscribes the previous instance before
     * replacing it, and onResume and onPause subscribe and unsubscribe this one.
     */
    private HomeProductsViewModel _homeProductsViewModel;
    /**
     * Most recent Refresh task. onDataChange cancels it before starting the next, so a newer batch
     * of controllables supersedes one that is still being applied.
     */
    private AsyncTask<List<IControllable>, Void, Boolean> refresh;

    /**
     * Cached product lists, filled by the loaders in updateListDevices, loaded synchronously by
     * getViewUsage if still null, and replaced by Refresh when their size differs from the view
     * model's list. Null means not loaded yet: getViewUsage then loads it, while Refresh logs and
     * skips updates for that usage.
     */
    private List<AlarmItem> alarmProductsList;
    private List<BelmDoorItem> belmDoorProductsList;
    private List<DetectItem> detectProductsList;
    private List<GarageDoorItem> garageDoorProductsList;
    private List<GateItem> gateProductsList;
    private List<HeatingItem> heatingProductsList;
    private List<LightItem> lightProductsList;
    private List<ShutterItem> shutterProductsList;
    private List<OtherItem> otherProductsList;

    protected Logger log = LoggerFactory.getLogger(DraggableGridViewPagerAdapter.class);

    /** The inflater used to inflate the XML layout */
    private LayoutInflater mInflater;

    /**
     * Tiles in display order; the first HomeItem id of each entry names the usage that tile shows.
     * updateListDevices assigns the caller's list itself, so rearrange reorders that same list
     * object and getHomes returns it.
     */
    private List<AppHome> itemsName = new ArrayList<>();

    private Context _context;

    /**
     * The inflater is taken from the context's system services before updateListDevices runs,
     * because getView needs it. The context is kept for theme attribute lookups, strings and
     * on-demand view model creation.
     */
    public DraggableGridViewPagerAdapter(Context context, List<AppHome> itemsNameList) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _context = context;
        updateListDevices(context, itemsNameList);
    }

    /**
     * Returns the live list, including any order applied by rearrange and the positions it
     * renumbered.
     */
    public List<AppHome> getHomes() { return itemsName; }

    /**
     * Starts AsyncTasks whose onPostExecute calls notifyDataSetChanged, so it must be called from
     * the UI thread. View models and lists from an earlier call are not cleared, so a usage
     * missing from the new homes keeps its previous cache. getCount and getView need pItems to be
     * non-null.
     */
    public void updateListDevices(final Context context, List<AppHome> pItems) {

        itemsName = pItems;

        // Unsubscribing first stops the old model from calling onDataChange on this adapter once a
        // new model is in place.
        if (_homeProductsViewModel != null) {
            _homeProductsViewModel.unsubscribe();
        }

        // Created with this adapter as the listener, which is how controllable changes reach
        // onDataChange.
        _homeProductsViewModel = new HomeProductsViewModel(context, this);

        // init viewModel
        if (containUsage(AppUsage.light.name())) {
            // A view model is created only if at least one home's first item id equals the usage
            // name; AppUsage.light.name() yields "light", the same string getViewUsage switches
            // on.
            _lightHomeProductsViewModel = new LightHomeProductsViewModel(context);
        }

        if (containUsage(AppUsage.shutter.name())) {
            _shutterHomeProductsViewModel = new ShutterHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.gate.name())) {
            _gateHomeProductsViewModel = new GateHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.garage_door.name())) {
            _garageDoorHomeProductsViewModel = new GarageDoorHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.hvac.name())) {
            _heatingHomeProductsViewModel = new HeatingHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.others.name())) {
            _otherHomeProductsViewModel = new OtherHomeProductsViewModel(context);
        }
        // One detect view model serves both klineDetect and klineWindow homes; getViewUsage has a
        // case only for the klineDetect id.
        if (containUsage(AppUsage.klineDetect.name()) || containUsage(AppUsage.klineWindow.name())) {
            _detectHomeProductsViewModel = new DetectHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.alarm.name())) {
            _alarmHomeProductsViewModel = new AlarmHomeProductsViewModel(context);
        }
        if (containUsage(AppUsage.belmDoor.name())) {
            _belmDoorHomeProductsViewModel = new BelmDoorHomeProductsViewModel(context);
        }

        // init products list
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // get light products list
                if (_lightHomeProductsViewModel != null) {
                    // Assigns the shared field from the background thread; getViewUsage reads it
                    // on the next redraw.
                    lightProductsList = _lightHomeProductsViewModel.getLightItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Runs on the UI thread after the list is set, rebinding every visible tile with
                // whatever lists are loaded so far.
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // get shutter products list
                if (_shutterHomeProductsViewModel != null) {
                    shutterProductsList = _shutterHomeProductsViewModel.getShutterItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // get heating products list
                if (_heatingHomeProductsViewModel != null) {
                    heatingProductsList = _heatingHomeProductsViewModel.getHeatingItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // get detect products list
                if (_detectHomeProductsViewModel != null) {
                    detectProductsList = _detectHomeProductsViewModel.getDetectItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // get gate products list
                if (_gateHomeProductsViewModel != null) {
                    gateProductsList = _gateHomeProductsViewModel.getGateItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // get garage door products list
                if (_garageDoorHomeProductsViewModel != null) {
                    garageDoorProductsList = _garageDoorHomeProductsViewModel.getGarageDoorItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // get alarm products list
                if (_alarmHomeProductsViewModel != null) {
                    // The alarm list is the only one that needs the context; it comes from the
                    // final method parameter captured by the anonymous task.
                    alarmProductsList = _alarmHomeProductsViewModel.getAlarmList(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // get others products list
                if (_otherHomeProductsViewModel != null) {
                    otherProductsList = _otherHomeProductsViewModel.getOtherItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }

        }.execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // get belm door products list
                if (_belmDoorHomeProductsViewModel != null) {
                    belmDoorProductsList = _belmDoorHomeProductsViewModel.getBelmDoorItemList();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }

        }.execute();

    }

    /**
     * Linear scan that compares the usage only with each home's first item id; homes without a
     * first item are skipped, and a null list or null usage returns false. Example: homes whose
     * first ids are "light" and "hvac" give true for "hvac" and false for "gate".
     */
    private boolean containUsage(String usage) {
        if (itemsName != null && usage != null) {
            for (AppHome home : itemsName) {
                if (home.getFirstHomeItem() != null) {
                    if (usage.equals(home.getFirstHomeItem().getItemId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves an item to a new position (locally) and renumbers the positions of all homes.
     *
     * @param oldPosition
     * @param newPosition
     */
    public synchronized void rearrange(int oldPosition, int newPosition) {
        // Both indexes must be below the size; a negative index passes this check and makes remove
        // or add throw. Removing first and then inserting into the shortened list lands the item
        // exactly at newPosition: for [A,B,C,D], moving 0 to 2 removes A to give [B,C,D] and
        // inserts at 2 to give [B,C,A,D].
        if (itemsName != null && itemsName.size() > oldPosition && itemsName.size() > newPosition) {
            itemsName.add(newPosition, itemsName.remove(oldPosition));
            // Every home is renumbered 0..n-1 after a move so stored positions follow list order;
            // a rejected move leaves both order and positions unchanged.
            int position = 0;
            for (AppHome home : itemsName) {
                home.setPosition(position);
                position++;
            }
        }
    }

    /**
     * Copies computed tile data into the TileView and returns the same instance. Only the
     * background is resolved from a theme attribute here; the name id, icon, state view, text,
     * error count and defaults count are stored as passed. Fault flags such as intrusion or
     * absence are not touched, so callers set them after this call.
     */
    private TileView configTile(TileView view, int nameId, int bck2Id, AppCompatImageView stateView, int resIcon, String stateText,
                                long errors, long defaults) {
        view.setTileBackground(AppUtils.getAttrResource(_context, bck2Id));
        view.setName(nameId);
        view.setResIcon(resIcon);
        view.setStateView(stateView);
        view.setStateText(stateText);
        view.setErrors(errors);
        view.setDefaults(defaults);
        return view;
    }

    /**
     * Tile count is the number of homes; itemsName must not be null.
     */
    public int getCount() {
        return itemsName.size();
    }

    public AppHome getItem(int position) {
        return itemsName.get(position);
    }

    /**
     * Every position reports id 0, so ids cannot tell tiles apart and only positions identify
     * them.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the tile layout's child views on the root view's tag, so a recycled convertView is
     * bound without calling findViewById again.
     */
    public class ViewHolder  {
        public TextView nameTv;
        public TextView stateTv;
        public View layout;
        public RelativeLayout stateView;
        public ImageView defaultsIv;
    }

    /**
     * Synchronized on the adapter, the same lock Refresh holds while patching cached items, so a
     * tile is never computed from a half-applied batch. Each call builds a fresh TileView, fills
     * it through getViewUsage, then binds name, background, fault badge, state text and icon into
     * the recycled layout.
     */
    public synchronized View getView(final int position, View convertView, ViewGroup parent)
    {
        View localView = convertView;
        final ViewHolder holder;
        // Fallback icon, the default garage door picto, kept when the TileView's resIcon is still
        // -1 after getViewUsage.
        int resIcon = AppUtils.getAttrResource(_context, PictosUtils.getDefaultPictoId(_context, AppUsage.garage_door.name()));
        TileView view = new TileView(_context);
        // Icon box in pixels that resizeView keeps while the tile has no height yet.
        final int WIDTH_ICON = 150;
        final int HEIGHT_ICON = 150;

        if (localView == null) {
            // Inflated without a parent; the holder is created and stored on the tag only for new
            // views, while recycled views reuse the stored one.
            localView = mInflater.inflate(R.layout.tile_layout, null);
            holder = new ViewHolder();
            localView.setTag(holder);
            holder.layout = localView.findViewById(R.id.background);
            holder.nameTv = (TextView) localView.findViewById(R.id.name);
            holder.defaultsIv = (ImageView) localView.findViewById(R.id.default_iv);
            holder.stateView = (RelativeLayout) localView.findViewById(R.id.state_view);
            holder.stateTv = (TextView) localView.findViewById(R.id.state_text);

        } else {
            holder = (ViewHolder) localView.getTag();
        }

        // Store the items of the current position in variable
        AppHome homeItem = itemsName.get(position);

        // Only a tile whose first item has TYPE_USAGE is filled; any other tile keeps an empty
        // TileView and shows its default values.
        if (homeItem.getItems() != null && homeItem.getItems().size() > 0 && homeItem.getItems().get(0).getItemType() == HomeItem.TYPE_USAGE) {
            view = getViewUsage(view, homeItem.getItems().get(0));
        }

        holder.nameTv.setText(view.getName());
        holder.layout.setBackgroundResource(view.getTileBackground());

        // get state view
        final AppCompatImageView icon = view.getStateView();

        // The badge checks run in a fixed order and each match overwrites the image, so issue-open
        // wins over anti-frost, which wins over absence, intrusion and then the generic error or
        // defaults picto.
        if (view.getErrors() > AppUtils.MAX_ERRORS_COUNT || view.getDefaults() > 0) {
            holder.defaultsIv.setVisibility(View.VISIBLE);
            holder.defaultsIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
        }

        if (view.getIntrusion()) {
            holder.defaultsIv.setVisibility(View.VISIBLE);
            holder.defaultsIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_intru));
        }

        if (view.getAbsence()) {
            holder.defaultsIv.setVisibility(View.VISIBLE);
            holder.defaultsIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_abs));
        }

        if (view.getAntiFrost()) {
            holder.defaultsIv.setVisibility(View.VISIBLE);
            holder.defaultsIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_gel));
        }

        if (view.getIssueOpen()) {
            holder.defaultsIv.setVisibility(View.VISIBLE);
            holder.defaultsIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_issue));
        }

        // Hides the badge only when none of the conditions above fired; this is needed because a
        // recycled view may still show the badge of the tile it displayed before. INVISIBLE keeps
        // the badge's space in the layout.
        if (!view.getIntrusion() && !view.getAbsence() && !view.getAntiFrost() && !view.getIssueOpen() && view.getErrors() <= AppUtils.MAX_ERRORS_COUNT && view.getDefaults() == 0) {
            holder.defaultsIv.setVisibility(View.INVISIBLE);
        }

        // -1 marks an icon that getViewUsage did not set; any other value is resolved as a theme
        // attribute.
        if (view.getResIcon() != -1) {
            resIcon = AppUtils.getAttrResource(_context, view.getResIcon());
        }

        // A freshly inflated view has height 0 until its first layout pass, so sizing waits for a
        // global layout callback that removes itself immediately and therefore runs once. The
        // finals capture this call's icon, holder and resolved resource for use inside the
        // callback.
        if (localView.getHeight() == 0) {
            // wait for the first layout pass to know the tile size
            final View finalConvertView = localView;
            final int finalResIcon = resIcon;
            final ViewHolder viewHolder = holder;
            localView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    finalConvertView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    resizeView(finalResIcon, finalConvertView, HEIGHT_ICON, WIDTH_ICON, icon,  viewHolder);
                    // Asks the state container to measure again now that it holds the icon with
                    // its new layout params.
                    viewHolder.stateView.requestLayout();
                }
            });
        } else {
            // The recycled view already has a size, so the icon is scaled right away.
            resizeView(resIcon, localView, HEIGHT_ICON, WIDTH_ICON, icon,  holder);
        }
        // The state text is set at once, even when icon sizing is still waiting for layout.
        holder.stateTv.setText(view.getStateText());
        holder.stateView.requestLayout();
        return localView;
    }

    /**
     * Fits the drawable into a box of 34% of the tile height tall and 50% of it wide, then
     * recomputes one side to keep the drawable's aspect ratio; with a tile height of 0 the passed
     * HEIGHT_ICON by WIDTH_ICON box is used unchanged. Example: tile height 300 gives a box 102
     * tall and 150 wide; a 200x100 drawable is wider, so factor is 200/150≈1.333 and height
     * 100/1.333 becomes 75, giving 150x75.
     */
    public void resizeView(int res, View convertView,int HEIGHT_ICON, int WIDTH_ICON, AppCompatImageView icon, ViewHolder holder) {
        float factor;
        // res must be a resolved drawable id; ContextCompat.getDrawable throws
        // Resources.NotFoundException for an id that is not a resource.
        Drawable dr = ContextCompat.getDrawable(_context, res);
        int bWidth = dr.getIntrinsicWidth();
        int bHeight = dr.getIntrinsicHeight();
        int newWidth = WIDTH_ICON;
        int newHeight = HEIGHT_ICON;
        if (convertView.getHeight() > 0) {
            newHeight = (int) (convertView.getHeight() * 0.34);
            newWidth = (int) (convertView.getHeight() * 0.5);
            if (bWidth > bHeight) {
                // Image is wider than it is tall
                factor = bWidth / (float) newWidth;
                // Width stays at the box width and height follows the ratio.
                newHeight = (int) (bHeight / factor);
            } else if (bWidth == bHeight) {
                // Image is square
                factor = bWidth / (float) newWidth;
                // A square drawable takes the box height on both sides, e.g. 102x102 for a tile
                // 300 tall.
                newWidth = newHeight;
            } else {
                // Image is taller than it is wide
                factor = bHeight / (float) newHeight;
                // Height stays at the box height and width follows the ratio: a 100x200 drawable
                // in a 102-tall box gives factor 200/102≈1.961 and width 100/1.961 truncated to
                // 51.
                newWidth = (int) (bWidth / factor);
            }
        }

        // New params on every call, centered in the parent, with the computed size.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(newWidth, newHeight);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // 20dp in pixels, subtracted from both margins below.
        int margin = (int) AppUtils.convertDpToPixel(20, _context);
        // Both margins are derived from the tile width. Example with a 300px wide tile, a 150x75
        // icon and a 40px margin: left is 150-75-40=35 and top is 150-37-40=73.
        llp.leftMargin = (convertView.getWidth()/2) - (newWidth/2) - margin;
        llp.topMargin = (convertView.getWidth()/2) - (newHeight/2) - margin;

        icon.setLayoutParams(llp);
        // The state container is emptied first so it shows only this icon; a view can have only
        // one parent, and each getViewUsage call supplies a new icon view.
        holder.stateView.removeAllViews();
        holder.stateView.addView(icon);

    }

    /**
     * Switches on the usage id of the tile's first item and fills view through configTile. Most
     * cases count item states in the cached list, then choose a state text and an icon or control
     * value in three stages where later ones win: the normal state chain, then an all-invalid or
     * all-unknown check, then an all-disconnected check. A null item, a null id or an unknown id
     * returns view unchanged.
     */
    private TileView getViewUsage(TileView view, com.telletor.tydom.contract.managers.HomeItem homeItem) {

        if (homeItem != null && homeItem.getItemId() != null) {
            int resIcon;
            int backgroundId;
            long errors = 0;
            long defaults = 0;
            List<String> defaultList;
            // Static image for the conso, camera, alarm, klineDetect, others and belmDoor cases;
            // the light, shutter, hvac, gate and garage door cases pass a list control view
            // instead.
            AppCompatImageView stateView = new AppCompatImageView(_context);
            String stateText = "";
            // Switching on a String compares with equals, so these ids must match the AppUsage
            // names used in updateListDevices.
            switch (homeItem.getItemId()) {
                case "light":
                    defaultList = new ArrayList<>();
                    resIcon = AppUtils.getAttrResource(_context, R.attr.light_icon_front);
                    backgroundId = R.attr.light_color;

                    // If the background loader has not finished, the list is loaded synchronously
                    // here on the UI thread, and the view model is created even for a usage
                    // updateListDevices did not find. The other list-based cases below repeat this
                    // pattern.
                    if (lightProductsList == null) {
                        if (_lightHomeProductsViewModel == null) {
                            _lightHomeProductsViewModel = new LightHomeProductsViewModel(_context);
                        }
                        if (_lightHomeProductsViewModel != null) {
                            lightProductsList = _lightHomeProductsViewModel.getLightItemList();
                        }
                    }

                    // Over all light items: Zero counts values equal to Double.MIN_VALUE, which is
                    // the smallest positive double and not zero; Ok counts items within the error
                    // limit; On counts healthy items with a real positive value; Unknown and
                    // Invalid count all items, healthy or not.
                    int nbLight = 0;
                    int nbLightOk = 0;
                    int nbLightZero = 0;
                    int nbLightError = 0;
                    int nbLightOn = 0;
                    int nbLightUnknown = 0;
                    int nbLightInvalid = 0;

                    if (lightProductsList != null) {
                        for (int index = 0; index < lightProductsList.size(); index++) {
                            nbLight++;
                            LightItem item = lightProductsList.get(index);
                            if (item.getValue() == Double.MIN_VALUE) {
                                nbLightZero++;
                            }

                            if (item.getValueIsUnknown()) {
                                nbLightUnknown++;
                            }

                            if (!item.getValueIsValid()) {
                                nbLightInvalid++;
                            }

                            // An error count above MAX_ERRORS_COUNT marks an item as disconnected;
                            // errors keeps the count of the last such item. defaults keeps the
                            // defaults size of the first healthy item that has any, because later
                            // items see defaults already non-zero.
                            if (item.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbLightError++;
                                errors = item.getErrors();
                            } else {

                                if (item.getDefaults().size() > 0 && defaults == 0 ) {
                                    defaults = item.getDefaults().size();
                                }

                                // Double.MIN_VALUE is positive, so value > 0 alone would count
                                // such an item as on; it is excluded explicitly.
                                if (item.getValue() > 0 && item.getValue() != Double.MIN_VALUE) {
                                    nbLightOn++;
                                }
                                nbLightOk++;
                            }
                        }
                    }

                    // Tile control view with range 0..100; the chain below sets its value to 0, 50
                    // or 100.
                    LightListControlView lightControlView = new LightListControlView(_context);
                    lightControlView.setScaleBitmap(true);
                    lightControlView.setBackgroundRessourceForHomeTuile(R.attr.light_icon_back, R.attr.light_icon_front);
                    lightControlView.setMinMaxValue(0,100);

                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);

                    // The first matching branch wins. Example with three healthy lights and one
                    // on: Zero 0 is not Ok 3, On is not 0, and On is 1 with Ok 3, so the one-on
                    // text with value 50. With a single light that is on, Ok is 1 and skips that
                    // branch, so Ok equals On and it shows all on with 100. No lights give empty
                    // text and 100.
                    if (nbLight == 0) {
                        stateText = "";
                        lightControlView.setValue(100);
                    } else if (nbLightZero == nbLightOk && nbLightError != nbLight) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        lightControlView.setValue(0);
                    } else if (nbLightOn == 0 && nbLightOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_OFF_TEXT);
                        lightControlView.setValue(0);
                    } else if (nbLightOn == 1 && nbLightOk > 0  && nbLightOk != 1){
                        stateText = _context.getString(R.string.HOME_TILE_ONE_ON_TEXT, nbLightOn);
                        lightControlView.setValue(50);
                    } else if (nbLightOk == nbLightOn && nbLightOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_ON_TEXT);
                        lightControlView.setValue(100);
                    } else if (nbLightOn > 1 && nbLightOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_MULTI_ON_TEXT, nbLightOn);
                        lightControlView.setValue(50);
                    }

                    // All-invalid takes precedence over all-unknown; both need at least one light
                    // and both use the lowercase text.
                    if (nbLightInvalid == nbLight && nbLight > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                        lightControlView.setValue(0);
                    } else if (nbLightUnknown == nbLight && nbLight > 0) {
                        stateText = _context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase();
                        lightControlView.setValue(0);
                    }

                    // Runs last so an all-disconnected group always shows the disconnect text and
                    // value 0.
                    if (nbLightError == nbLight && nbLight > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        lightControlView.setValue(0);
                    }

                    // Receives the already resolved light icon as resIcon, which getView resolves
                    // through getAttrResource.
                    configTile(view, R.string.CG_DD_USAGE_LIGHT, backgroundId, lightControlView, resIcon, stateText, errors, defaults);
                    break;

                // Same structure as light, counting open shutters. Unknown, Invalid and intrusion
                // are only counted for shutters within the error limit, and the control value runs
                // the other way: no shutters 0, waiting 100, all closed 0, one or several open 50,
                // all open 100.
                case "shutter":
                    resIcon = AppUtils.getAttrResource(_context, R.attr.shutter_icon_back);
                    backgroundId = R.attr.shutter_color;
                    defaults = 0;

                    List<String> defaultsList = new ArrayList<>();

                    int nbShutter = 0;
                    int nbShutterOk = 0;
                    int nbShutterZero = 0;
                    int nbShutterFull = 0;
                    int nbShutterError = 0;
                    int nbShutterUnknown = 0;
                    int nbShutterInvalid = 0;
                    // Set when any healthy shutter reports intrusion; stored on the TileView after
                    // configTile, and getView shows the intrusion badge for it.
                    boolean intrusion = false;


                    if (shutterProductsList == null) {
                        if (_shutterHomeProductsViewModel == null) {
                            _shutterHomeProductsViewModel = new ShutterHomeProductsViewModel(_context);
                        }
                        if (_shutterHomeProductsViewModel != null) {
                            shutterProductsList = _shutterHomeProductsViewModel.getShutterItemList();
                        }
                    }

                    if (shutterProductsList != null) {
                        for (int index = 0; index < shutterProductsList.size(); index++) {
                            nbShutter++;
                            ShutterItem shutterItem = shutterProductsList.get(index);
                            if (shutterItem.getPositionValue() == Double.MIN_VALUE) {
                                nbShutterZero++;
                            }
                            if (shutterItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbShutterError++;
                                errors = shutterItem.getErrors();
                            } else {
                                if (shutterItem.getValueIsUnknown()) {
                                    nbShutterUnknown++;
                                }

                                if (!shutterItem.getValueIsValid()) {
                                    nbShutterInvalid++;
                                }

                                if (shutterItem.getDefaults().size() > 0 && defaults == 0) {
                                    defaults = shutterItem.getDefaults().size();
                                }

                                if (shutterItem.getIntrusion()) {
                                    intrusion = true;
                                }

                                nbShutterOk++;
                                // A position above 1 counts as open, so 0 and 1 count as closed,
                                // and an unknown value also counts as open. Example: positions 0,
                                // 50 and 100 give Full 2 and Ok 3, which skip the earlier branches
                                // and reach the several-open text with 2 and value 50.
                                if (shutterItem.getPositionValue() > 1) {
                                    nbShutterFull++;
                                } else if(shutterItem.getValueIsUnknown() ) {
                                    nbShutterFull++;
                                }
                            }
                        }
                    }

                    ShutterListControlView shutterControlView = new ShutterListControlView(_context);
                    shutterControlView.setScaleBitmap(true);
                    shutterControlView.setBackgroundRessourceForHomeTuile(R.attr.shutter_icon_back, R.attr.shutter_icon_front);
                    shutterControlView.setMinMaxValue(0,100);

                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);

                    if (nbShutter == 0) {
                        stateText = "";
                        shutterControlView.setValue(0);
                    } else if (nbShutterZero == nbShutterOk && nbShutterError != nbShutter) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        shutterControlView.setValue(100);
                    } else if (nbShutterFull == 0 && nbShutterOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_CLOSE_TEXT);
                        shutterControlView.setValue(0);
                    } else if (nbShutterFull == 1 && nbShutterOk > 0  && nbShutterOk != 1){
                        stateText = _context.getString(R.string.HOME_TILE_ONE_OPEN_TEXT, nbShutterFull);
                        shutterControlView.setValue(50);
                    } else if (nbShutterOk == nbShutterFull && nbShutterOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_OPEN_TEXT);
                        shutterControlView.setValue(100);
                    } else if (nbShutterFull > 1 && nbShutterOk > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_MULTI_OPEN_TEXT, nbShutterFull);
                        shutterControlView.setValue(50);
                    }

                    // Invalid and Unknown only include healthy shutters but are compared with the
                    // total, so with one disconnected shutter among invalid ones these overrides
                    // do not fire.
                    if (nbShutterInvalid == nbShutter && nbShutter > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                        shutterControlView.setValue(100);
                    } else if (nbShutterUnknown == nbShutter && nbShutter > 0) {
                        stateText = _context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase();
                        shutterControlView.setValue(100);
                    }

                    if (nbShutterError == nbShutter && nbShutter > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        shutterControlView.setValue(0);
                    }

                    configTile(view, R.string.CG_DD_USAGE_SHUTTER, backgroundId, shutterControlView, resIcon, stateText, errors, defaults);
                    // Set after configTile, which does not touch the fault flags.
                    view.setIntrusion(intrusion);
                    break;

                // Thermostat tile. Group items are skipped, so only individual items are counted;
                // the control view range is 10..30.
                case "hvac":
                    defaultList = new ArrayList<>();
                    resIcon = AppUtils.getAttrResource(_context, R.attr.hvac_icon_front);
                    backgroundId = R.attr.hvac_color;

                    if (heatingProductsList == null) {
                        if (_heatingHomeProductsViewModel == null) {
                            _heatingHomeProductsViewModel = new HeatingHomeProductsViewModel(_context);
                        }
                        if (_heatingHomeProductsViewModel != null) {
                            heatingProductsList = _heatingHomeProductsViewModel.getHeatingItemList();
                        }
                    }

                    boolean haveHeatingIssue = false;
                    boolean haveHeatingAbsence = false;
                    boolean haveHeatingAntiFrost = false;

                    int nbHeating = 0;
                    int nbHeatingZero = 0;
                    int nbHeatingEco = 0;
                    int nbHeatingError = 0;
                    int nbHeatingUnknown = 0;
                    int nbHeatingInvalid = 0;
                    // Stop counts items in the STOP thermic level; Zero counts Double.MIN_VALUE
                    // values only among items that are not stopped; Eco counts items within the
                    // error limit; Unknown and Invalid count all non-group items.
                    int nbHeatingStop = 0;

                    if (heatingProductsList != null) {
                        for (int index = 0; index < heatingProductsList.size(); index++) {
                            if (!heatingProductsList.get(index).isGroup()) {
                                HeatingItem item1 = heatingProductsList.get(index);
                                nbHeating++;
                                if (item1.getThermicLevelState() == AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                                    nbHeatingStop++;
                                } else if (item1.getValue() == Double.MIN_VALUE) {
                                    nbHeatingZero++;
                                }

                                if (item1.getValueIsUnknown()) {
                                    nbHeatingUnknown++;
                                }

                                if (!item1.getValueIsValid()) {
                                    nbHeatingInvalid++;
                                }

                                if (item1.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                    nbHeatingError++;
                                    errors = item1.getErrors();
                                } else {
                                    // The absence, anti-frost and issue-open flags are taken from
                                    // healthy items only; any one item with a flag set raises it
                                    // for the whole tile.
                                    if (item1.getAbsence()) {
                                        haveHeatingAbsence = true;
                                    }

                                    if (item1.getAntiFrost()) {
                                        haveHeatingAntiFrost = true;
                                    }

                                    if (item1.getIssueOpen()) {
                                        haveHeatingIssue = true;
                                    }

                                    // The defaults list of the first healthy item that has
                                    // defaults is kept for the sensor check below; defaultList
                                    // starts empty, so that check is valid when no item has
                                    // defaults.
                                    if (item1.getDefaults().size() > 0 && defaults == 0) {
                                        defaults = item1.getDefaults().size();
                                        defaultList = item1.getDefaults();
                                    }
                                    nbHeatingEco++;
                                }
                            }
                        }
                    }

                    HeatingListControlView heatingControlView = new HeatingListControlView(_context);
                    heatingControlView.setScaleBitmap(true);
                    heatingControlView.setApplyFilter(false);
                    heatingControlView.setBackgroundRessourceForHomeTuile(R.attr.hvac_icon_front, R.attr.hvac_icon_back);
                    heatingControlView.setMinMaxValue(10.0f,30.0f);

                    // 30 is the starting value and the one used for waiting or all-invalid;
                    // stopped, unknown and disconnected use 10, and any other mix uses 25.
                    heatingControlView.setValue(30.0f);
                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);

                    // Chain, first match wins: no thermostats gives empty text; at least one Zero
                    // and all healthy ones Zero gives waiting; all healthy ones stopped gives
                    // value 10 and no text; any other mix gives value 25 and no text. Example: one
                    // stopped thermostat and one at 20 give Stop 1 and Eco 2, so value 25. When
                    // all are disconnected, Stop and Eco are both 0 and match, giving 10 before
                    // the disconnect override.
                    if (nbHeating == 0) {
                        stateText = "";
                    } else if (nbHeatingZero != 0 && nbHeatingZero == nbHeatingEco) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                    } else if(nbHeatingStop == nbHeatingEco) {
                        stateText = "";
                        heatingControlView.setValue(10.0f);
                    } else if (!stateText.isEmpty()) {
                        heatingControlView.setValue(25.0f);
                        stateText = "";
                    } else if (stateText.isEmpty()) {
                        heatingControlView.setValue(25.0f);
                        stateText = "";
                    }

                    // Invalid wins over unknown; both need at least one thermostat.
                    if (nbHeatingInvalid == nbHeating && nbHeating > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                        heatingControlView.setValue(30.0f);
                    } else if (nbHeatingUnknown == nbHeating && nbHeating > 0) {
                        stateText = _context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase();
                        heatingControlView.setValue(10.0f);
                    }

                    // All thermostats disconnected shows the disconnect text with value 10.
                    if (nbHeatingError == nbHeating && nbHeating > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        heatingControlView.setValue(10.0f);
                    }

                    // show the sensor defect text when a sensor default is reported
                    if (defaultList.size() > 0) {
                        // Runs after the other overrides, so a default matching one of the three
                        // sensor codes replaces any earlier text, including the disconnect text.
                        // break leaves only the inner index loop, so remaining defaults are still
                        // compared, with the same result.
                        for (String item1 : defaultList) {
                            for (int i = 0; i < TydomParser.HvacThermicDefault.values().length; i++) {
                                if (item1.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK._default) ||
                                        item1.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK._default) ||
                                        item1.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK._default)) {
                                    stateText = _context.getString(R.string.HVAC_DEFAULT_SENSOR_DEFECT);
                                    break;
                                }
                            }
                        }
                    }

                    configTile(view, R.string.CG_DD_USAGE_HVAC, R.attr.hvac_color, heatingControlView, resIcon, stateText, errors, defaults);
                    // Flags are set after configTile and drive the absence, anti-frost and
                    // issue-open badges in getView.
                    view.setAbsence(haveHeatingAbsence);
                    view.setAntiFrost(haveHeatingAntiFrost);
                    view.setIssueOpen(haveHeatingIssue);
                    break;

                // Conso and camera tiles show a fixed icon, no state text and zero errors and
                // defaults; resIcon is passed as the attribute, which getView resolves.
                case "conso":
                    backgroundId = R.attr.conso_color;
                    stateView.setImageResource(AppUtils.getAttrResource(_context, R.attr.conso_icon));
                    configTile(view, R.string.CG_DD_USAGE_CONSO, backgroundId, stateView, R.attr.conso_icon, stateText, errors, defaults);
                    break;

                case "camera":
                    backgroundId = R.attr.camera_color;
                    stateView.setImageResource(AppUtils.getAttrResource(_context, R.attr.camera_icon));
                    configTile(view, R.string.CG_DD_USAGE_CAMERA, backgroundId, stateView,R.attr.camera_icon, stateText, errors, defaults);
                    break;

                case "alarm":
                    // The view model is created when the list is null, and a non-null list only
                    // comes from it, so haveAlarm below is called on a non-null view model.
                    if (alarmProductsList == null) {
                        if (_alarmHomeProductsViewModel == null) {
                            _alarmHomeProductsViewModel = new AlarmHomeProductsViewModel(_context);
                        }

                        if (_alarmHomeProductsViewModel != null) {
                            alarmProductsList = _alarmHomeProductsViewModel.getAlarmList(_context);
                        }
                    }

                    // get valid Alarm value
                    int alarmRes = R.attr.alarm_off_icon;
                    backgroundId = R.attr.alarm_off_color;

                    int nbZonesAlarm = 0;
                    // With an alarm present the tile starts with the off icon and the waiting
                    // text; without one it shows the on icon and color with no text, and the list
                    // block below is skipped.
                    boolean haveAlarm = _alarmHomeProductsViewModel.haveAlarm();

                    if (haveAlarm) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                    } else {
                        alarmRes = R.attr.alarm_on_icon;
                        backgroundId = R.attr.alarm_on_color;
                        stateText = "";
                    }

                    if (alarmProductsList != null) {
                        if (alarmProductsList.size() > 0 && haveAlarm) {
                            // The first alarm item carries the overall mode; the zone loop starts
                            // at index 1, so later items are counted as zones.
                            String alarmMode = alarmProductsList.get(0).getAlarmState();
                            if (alarmMode != null) {
                                // Mode strings are compared with the enum names through toString;
                                // a mode matching none of these keeps the starting icon and
                                // waiting text.
                                if (AppAlarmEndpointUtils.AlarmMode.ON.toString().equals(alarmMode)) {
                                    alarmRes = R.attr.alarm_on_icon;
                                    backgroundId = R.attr.alarm_on_color;
                                    stateText = _context.getString(R.string.HOME_TILE_ALARM_ON_TEXT);
                                } else if (AppAlarmEndpointUtils.AlarmMode.OFF.toString().equals(alarmMode)) {
                                    alarmRes = R.attr.alarm_off_icon;
                                    backgroundId = R.attr.alarm_off_color;
                                    stateText = _context.getString(R.string.HOME_TILE_ALARM_OFF_TEXT);
                                } else if (AppAlarmEndpointUtils.AlarmMode.PART.toString().equals(alarmMode) ||
                                        AppAlarmEndpointUtils.AlarmMode.ZONE.toString().equals(alarmMode)) {
                                    // count the zones that are ON
                                    for (int index = 1; index < alarmProductsList.size(); index++) {
                                        if (AppAlarmEndpointUtils.AlarmMode.ON.toString().equals(alarmProductsList.get(index).getAlarmState())) {
                                            nbZonesAlarm ++;
                                        }
                                    }
                                    alarmRes = R.attr.alarm_multi_icon;
                                    backgroundId = R.attr.alarm_on_color;
                                    if (nbZonesAlarm == 1) {
                                        stateText = _context.getString(R.string.HOME_TILE_ALARM_ONE_ZONE_TEXT, nbZonesAlarm);
                                    } else {
                                        stateText = _context.getString(R.string.HOME_TILE_ALARM_MULTI_ZONE_TEXT, nbZonesAlarm);
                                    }
                                } else if (AppAlarmEndpointUtils.AlarmMode.MAINTENANCE.toString().equals(alarmMode)) {
                                    alarmRes = R.attr.alarm_maint_icon;
                                    backgroundId = R.attr.alarm_on_color;
                                    stateText = _context.getString(R.string.HOME_TILE_ALARM_MAINTENANCE_TEXT);
                                }

                                // test if data is valid
                                if (!alarmProductsList.get(0).getValueIsValid()) {
                                    alarmRes = R.attr.alarm_off_icon;
                                    backgroundId = R.attr.alarm_off_color;
                                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                                }

                                // test defaults
                                if (alarmProductsList.get(0).isOpenIssue() && !alarmProductsList.get(0).haveDefaults()) {
                                    defaults += 1;
                                    stateText = _context.getString(R.string.HVAC_INFO_OPENNING);
                                }

                                // test if other defaults
                                if (alarmProductsList.get(0).haveDefaults()) {
                                    defaults += 1;
                                }

                                // test if equipement is disconnect
                                if (alarmProductsList.get(0).getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                    alarmRes = R.attr.alarm_off_icon;
                                    errors = alarmProductsList.get(0).getErrors();
                                    stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                                }
                            }
                        }
                    }

                    // alarmRes is an attribute here: the image is resolved now, and configTile
                    // stores the attribute, which getView resolves again for sizing.
                    stateView.setImageResource(AppUtils.getAttrResource(_context, alarmRes));
                    configTile(view, R.string.CG_DD_USAGE_ALARM, backgroundId, stateView, alarmRes, stateText, errors, defaults);
                    break;

                // Detection tile. Each healthy item is counted in one position bucket: pods by
                // their own pod position, DO and DVI types by the view model's door state, and
                // window types by its window state. Open, unlocked, hopper-open and French-open
                // all count as open. Items with a null type count as healthy but land in no
                // bucket.
                case "klineDetect":

                    int resIconStateDetect = AppUtils.getAttrResource(_context, R.attr.klineDetect_icon_close);
                    backgroundId = R.attr.klineDetect_color;

                    if (detectProductsList == null) {
                        if (_detectHomeProductsViewModel == null) {
                            _detectHomeProductsViewModel = new DetectHomeProductsViewModel(_context);
                        }
                        if (_detectHomeProductsViewModel != null) {
                            detectProductsList = _detectHomeProductsViewModel.getDetectItemList();
                        }
                    }

                    int nbElement = 0;
                    int nbElementOk = 0;
                    int nbElementError = 0;
                    int nbDetectOpen = 0;
                    int nbDetectClose = 0;
                    int nbDetectLock = 0;
                    int nbDetectUnknown = 0;

                    if (detectProductsList != null) {
                        for (int index = 0; index < detectProductsList.size(); index++) {
                            DetectItem item2 = detectProductsList.get(index);
                            AppDetectEndpointUtils.DetectType detectType;
                            nbElement++;
                            if (item2.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbElementError++;
                                errors = item2.getErrors();
                            } else {
                                nbElementOk++;
                                // The view model is non-null here because the list, if non-null,
                                // came from it or was just loaded through it.
                                detectType = _detectHomeProductsViewModel.getDetectType(item2.getUid(), item2.isGroup());
                                if (detectType != null) {
                                    switch (detectType) {
                                        case POD:
                                            if (item2.getPodPosition().equals(AppDetectEndpointUtils.PodPosition.OPEN)) {
                                                nbDetectOpen++;
                                            }
                                            if (item2.getPodPosition().equals(AppDetectEndpointUtils.PodPosition.CLOSE)) {
                                                nbDetectClose++;
                                            }
                                            if (item2.getPodPosition().equals(AppDetectEndpointUtils.PodPosition.LOCK)) {
                                                nbDetectLock++;
                                            }
                                            if (item2.getPodPosition().equals(AppDetectEndpointUtils.PodPosition.UNKNOWN)) {
                                                nbDetectUnknown++;
                                            }
                                            break;

                                        case DO:
                                        case DVI:
                                            AppDetectEndpointUtils.WindowState doorState = _detectHomeProductsViewModel.getDoorState(item2.getUid());
                                            switch (doorState) {
                                                case OPEN:
                                                case UNLOCKED:
                                                case OPEN_HOPPER:
                                                case OPEN_FRENCH:
                                                    nbDetectOpen++;
                                                    break;

                                                case CLOSE:
                                                    nbDetectClose++;
                                                    break;

                                                case LOCKED:
                                                    nbDetectLock++;
                                                    break;

                                                case UNKNOWN:
                                                    nbDetectUnknown++;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            break;

                                        case WindowSliding:
                                        case WindowFrench:
                                        case WindowOther:
                                            AppDetectEndpointUtils.WindowState windowState = _detectHomeProductsViewModel.getWindowState(item2.getUid());
                                            switch (windowState) {
                                                case OPEN:
                                                case UNLOCKED:
                                                case OPEN_HOPPER:
                                                case OPEN_FRENCH:
                                                    nbDetectOpen++;
                                                    break;

                                                case CLOSE:
                                                    nbDetectClose++;
                                                    break;

                                                case LOCKED:
                                                    nbDetectLock++;
                                                    break;

                                                case UNKNOWN:
                                                    nbDetectUnknown++;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Chain, first match wins: no items gives empty text; all healthy items
                    // unknown (and not all disconnected) gives waiting; any open gives the one- or
                    // several-open text with its count and the open icon; else any closed gives
                    // the closed text; else any locked gives the lock text and icon. Example: one
                    // open and two locked sensors give Open 1, so the one-open text with 1. There
                    // is no disconnect override here, and defaults is always passed as 0.
                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                    if (nbElement == 0) {
                        stateText = "";
                        resIconStateDetect = R.attr.klineDetect_icon_close;
                    } else if (nbElementOk == nbDetectUnknown && nbElementError != nbElement) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        resIconStateDetect = R.attr.klineDetect_icon_close;
                    } else if (nbDetectOpen > 0 && nbElement > 0) {
                        if (nbDetectOpen == 1) {
                            stateText = _context.getString(R.string.HOME_TILE_DETECT_ONE_OPEN_TEXT, nbDetectOpen);
                        } else {
                            stateText = _context.getString(R.string.HOME_TILE_DETECT_ULTI_OPEN_TEXT, nbDetectOpen);
                        }
                        resIconStateDetect = R.attr.klineDetect_icon_open;
                    } else if (nbDetectClose > 0 && nbElement > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_DETECT_CLOSE_TEXT);
                        resIconStateDetect = R.attr.klineDetect_icon_close;
                    } else if (nbDetectLock > 0 && nbElement > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_DETECT_LOCK_TEXT);
                        resIconStateDetect = R.attr.klineDetect_icon_locked;
                    }

                    stateView.setImageResource(AppUtils.getAttrResource(_context, resIconStateDetect));
                    configTile(view, R.string.CG_DD_USAGE_DETECT_DETECT, backgroundId, stateView, resIconStateDetect, stateText, errors, 0);
                    break;

                // Gate tile. Trigger gates are counted in Trigger (and in Error when over the
                // limit) but never in nbGate, which counts healthy non-trigger gates only; Total
                // counts every gate. Control value: no gates or only triggers 100, waiting 0, all
                // closed 100, one or several open 50, all open 0.
                case "gate":
                    resIcon = AppUtils.getAttrResource(_context, R.attr.gate_icon_back);
                    backgroundId = R.attr.gate_color;

                    int nbGate = 0;
                    int nbGateTrigger = 0;
                    int nbGateZero = 0;
                    int nbGateFull = 0;
                    int nbGateError = 0;
                    int nbGateTotal = 0;
                    int nbGateUnknown = 0;
                    int nbGateInvalid = 0;

                    if (gateProductsList == null) {
                        if (_gateHomeProductsViewModel == null) {
                            _gateHomeProductsViewModel = new GateHomeProductsViewModel(_context);
                        }
                        if (_gateHomeProductsViewModel != null) {
                            gateProductsList = _gateHomeProductsViewModel.getGateItemList();
                        }
                    }

                    if (gateProductsList != null) {
                        for (int index = 0; index < gateProductsList.size(); index++) {
                            GateItem gateItem = gateProductsList.get(index);
                            nbGateTotal++;
                            if (gateItem.getIsTrigger()) {
                                if (gateItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                    nbGateError++;
                                    errors = gateItem.getErrors();
                                }
                                nbGateTrigger++;
                            } else if (gateItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbGateError++;
                                errors = gateItem.getErrors();
                            } else {
                                // A value of Double.MIN_VALUE is positive, so such a gate counts
                                // in both Zero and Full below; the waiting branch is checked
                                // before the open ones.
                                if (gateItem.getValue() == Double.MIN_VALUE) {
                                    nbGateZero++;
                                }
                                if (gateItem.getValueIsUnknown()) {
                                    nbGateUnknown++;
                                }

                                if (!gateItem.getValueIsValid()) {
                                    nbGateInvalid++;
                                }

                                if (gateItem.getDefaults().size() > 0 && defaults == 0) {
                                    defaults = gateItem.getDefaults().size();
                                }

                                nbGate++;
                                if (!gateItem.getIsTrigger() && gateItem.getValue() > 0) {
                                    nbGateFull++;
                                }
                            }
                        }
                    }

                    GateListControlView gateControlView = new GateListControlView(_context);
                    gateControlView.setScaleBitmap(true);
                    gateControlView.setBackgroundRessourceForHomeTuile(R.attr.gate_icon_back, R.attr.gate_icon_front);
                    gateControlView.setMinMaxValue(0, 100);

                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);

                    // Example: two gates, one open and one closed, give nbGate 2 and Full 1, so
                    // the one-open text with 1 and value 50. A single open gate skips that branch
                    // because nbGate is 1 and reaches the all-open text with value 0.
                    if (nbGateTotal == 0 || nbGateTrigger == nbGateTotal) {
                        stateText = "";
                        gateControlView.setValue(100);
                    } else  if (nbGateZero == nbGate && nbGateError != nbGateTotal) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        gateControlView.setValue(0);
                    } else if (nbGateFull == 0 && nbGate > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_CLOSE_TEXT);
                        gateControlView.setValue(100);
                    } else if (nbGateFull == 1 && nbGate > 0  && nbGate != 1){
                        stateText = _context.getString(R.string.HOME_TILE_ONE_OPEN_TEXT, nbGateFull);
                        gateControlView.setValue(50);
                    } else if (nbGate == nbGateFull && nbGate > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_OPEN_TEXT);
                        gateControlView.setValue(0);
                    } else if (nbGateFull > 1 && nbGate > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_MULTI_OPEN_TEXT, nbGateFull);
                        gateControlView.setValue(50);
                    }

                    // Only applies when at least one non-trigger gate exists, and compares with
                    // nbGate, so a trigger gate alone never triggers these texts. In the case
                    // above both counts are 0, so it switches to the lowercase waiting text.
                    if (nbGateInvalid == nbGate && nbGateTotal > 0 && nbGateTotal != nbGateTrigger) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                        gateControlView.setValue(0);
                    } else if (nbGateUnknown == nbGate && nbGateTotal > 0 && nbGateTotal != nbGateTrigger) {
                        stateText = _context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase();
                        gateControlView.setValue(0);
                    }

                    // Error includes disconnected trigger gates, so this fires only when every
                    // gate, trigger or not, is disconnected.
                    if (nbGateError == nbGateTotal && nbGateTotal > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        gateControlView.setValue(0);
                    }

                    configTile(view, R.string.CG_DD_USAGE_GATE, backgroundId, gateControlView, resIcon, stateText, errors, defaults);
                    break;

                // Same counting as the gate tile, with the control value running the other way: no
                // doors or only triggers 0, waiting 100, all closed 0, one or several open 50, all
                // open 100, invalid or unknown 100, all disconnected 0. The tile always sets the
                // shutter protocol flag to false.
                case "garage_door":
                    resIcon = AppUtils.getAttrResource(_context, R.attr.garage_door_icon_back);
                    backgroundId = R.attr.garage_door_color;

                    int nbGarage = 0;
                    int nbGarageTrigger = 0;
                    int nbGarageZero = 0;
                    int nbGarageFull = 0;
                    int nbGarageError = 0;
                    int nbGarageUnknown = 0;
                    int nbGarageInvalid = 0;
                    int nbGarageTotal = 0;

                    if (garageDoorProductsList == null) {
                        if (_garageDoorHomeProductsViewModel == null) {
                            _garageDoorHomeProductsViewModel = new GarageDoorHomeProductsViewModel(_context);
                        }
                        if (_garageDoorHomeProductsViewModel != null) {
                            garageDoorProductsList = _garageDoorHomeProductsViewModel.getGarageDoorItemList();
                        }
                    }

                    if (garageDoorProductsList != null) {
                        for (int index = 0; index < garageDoorProductsList.size(); index++) {
                            GarageDoorItem garageDoorItem = garageDoorProductsList.get(index);
                            nbGarageTotal++;
                            if (garageDoorItem.getIsTrigger()) {
                                if (garageDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                    nbGarageError++;
                                    errors = garageDoorItem.getErrors();
                                }
                                nbGarageTrigger++;
                            } else if (garageDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbGarageError++;
                                errors = garageDoorItem.getErrors();
                            } else {
                                if (garageDoorItem.getValue() == Double.MIN_VALUE) {
                                    nbGarageZero++;
                                }

                                if (garageDoorItem.getValueIsUnknown()) {
                                    nbGarageUnknown++;
                                }

                                if (!garageDoorItem.getValueIsValid()) {
                                    nbGarageInvalid++;
                                }

                                if (garageDoorItem.getDefaults().size() > 0 && defaults == 0) {
                                    defaults = garageDoorItem.getDefaults().size();
                                }

                                nbGarage++;
                                if (!garageDoorItem.getIsTrigger() && garageDoorItem.getValue() > 0) {
                                    nbGarageFull++;
                                }
                            }
                        }
                    }

                    GarageDoorListControlView garageDoorControlView = new GarageDoorListControlView(_context);
                    garageDoorControlView.setScaleBitmap(true);
                    garageDoorControlView.setBackgroundRessourceForHomeTuile(R.attr.garage_door_icon_back, R.attr.garage_door_icon_front);
                    garageDoorControlView.setMinMaxValue(0, 100);
                    garageDoorControlView.setIsShutterProtocol(false);

                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);

                    if (nbGarageTotal == 0 || nbGarageTrigger == nbGarageTotal) {
                        stateText = "";
                        garageDoorControlView.setValue(0);
                    } else if (nbGarageZero == nbGarage && nbGarageError != nbGarageTotal) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        garageDoorControlView.setValue(100);
                    } else if (nbGarageFull == 0 && nbGarage > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_CLOSE_TEXT);
                        garageDoorControlView.setValue(0);
                    } else if (nbGarageFull == 1 && nbGarage > 0  && nbGarage != 1){
                        stateText = _context.getString(R.string.HOME_TILE_ONE_OPEN_TEXT, nbGarageFull);
                        garageDoorControlView.setValue(50);
                    } else if (nbGarage == nbGarageFull && nbGarage > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_OPEN_TEXT);
                        garageDoorControlView.setValue(100);
                    } else if (nbGarageFull > 1 && nbGarage > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_MULTI_OPEN_TEXT, nbGarageFull);
                        garageDoorControlView.setValue(50);
                    }

                    if (nbGarageInvalid == nbGarage && nbGarageTotal > 0 && nbGarageTotal != nbGarageTrigger) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase();
                        garageDoorControlView.setValue(100);
                    } else if (nbGarageUnknown == nbGarage && nbGarageTotal > 0 && nbGarageTotal != nbGarageTrigger) {
                        stateText = _context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase();
                        garageDoorControlView.setValue(100);
                    }

                    if (nbGarageError == nbGarageTotal && nbGarageTotal > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        garageDoorControlView.setValue(0);
                    }

                    configTile(view, R.string.CG_DD_USAGE_GARAGE_DOOR, backgroundId, garageDoorControlView, resIcon, stateText, errors, defaults);
                    break;

                // The tile shows a fixed icon and empty state text; from the loop, only the error
                // count of the last disconnected item and the defaults size of the first healthy
                // item with defaults reach the tile, where getView turns them into the generic
                // badge.
                case "others":
                    backgroundId = R.attr.others_color;
                    stateText = "";

                    int nbOther = 0;
                    int nbOtherZero = 0;
                    int nbOtherError = 0;
                    defaults = 0;

                    if (otherProductsList == null) {
                        if (_otherHomeProductsViewModel == null) {
                            _otherHomeProductsViewModel = new OtherHomeProductsViewModel(_context);
                        }
                        if (_otherHomeProductsViewModel != null) {
                            otherProductsList = _otherHomeProductsViewModel.getOtherItemList();
                        }
                    }

                    if (otherProductsList != null) {
                        for (int index = 0; index < otherProductsList.size(); index++) {
                            OtherItem otherItem = otherProductsList.get(index);
                            if (otherItem.getValue() == Double.MIN_VALUE) {
                                nbOtherZero++;
                            }

                            if (otherItem.getValueIsUnknown()) {
                                nbOther++;
                            }
                            if (otherItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbOtherError++;
                                errors = otherItem.getErrors();
                            } else {
                                if (otherItem.getDefaults().size() > 0 && defaults == 0) {
                                    defaults = otherItem.getDefaults().size();
                                }

                                if (otherItem.getValue() > 0) {
                                    if (otherItem.getValue() == Double.MIN_VALUE) {
                                        nbOther++;
                                    }
                                }
                            }
                        }
                    }

                    stateView.setImageResource(AppUtils.getAttrResource(_context, R.attr.others_icon));
                    configTile(view, R.string.CG_DD_USAGE_OTHERS, backgroundId, stateView, R.attr.others_icon, stateText, errors, defaults);
                    break;
                // Reuses resIconStateDetect, declared in the klineDetect case, since all cases
                // share one switch scope. Door positions come from the view model by item id,
                // while each item's error count is the part Refresh updates.
                case "belmDoor":
                    resIconStateDetect = AppUtils.getAttrResource(_context, R.attr.belmDoor_icon_closed);
                    backgroundId = R.attr.belmDoor_color;

                    if (belmDoorProductsList == null) {
                        if (_belmDoorHomeProductsViewModel == null) {
                            _belmDoorHomeProductsViewModel = new BelmDoorHomeProductsViewModel(_context);
                        }
                        if (_belmDoorHomeProductsViewModel != null) {
                            belmDoorProductsList = _belmDoorHomeProductsViewModel.getBelmDoorItemList();
                        }
                    }

                    int nbDoor = 0;
                    int nbDoorError = 0;
                    int nbDoorOpen = 0;
                    int nbDoorClose = 0;
                    int nbDoorLock = 0;
                    int nbDoorUnknown = 0;

                    if (belmDoorProductsList != null) {
                        for (int index = 0; index < belmDoorProductsList.size(); index++) {
                            BelmDoorItem belmDoorItem = belmDoorProductsList.get(index);
                            nbDoor++;
                            if (belmDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                                nbDoorError++;
                                errors = belmDoorItem.getErrors();
                            } else {
                                AppBelmDoorEndpointUtils.DoorPosition doorPosition = _belmDoorHomeProductsViewModel.getDoorPosition(belmDoorItem.getId());
                                switch (doorPosition) {
                                    case OPEN:
                                        nbDoorOpen++;
                                        break;
                                    case CLOSE:
                                        nbDoorClose++;
                                        break;
                                    case LOCK:
                                        nbDoorLock++;
                                        break;
                                    case UNKNOWN:
                                        nbDoorUnknown++;
                                        break;
                                }
                            }
                        }
                    }

                    // Chain, first match wins: no doors gives empty text; all non-disconnected
                    // doors unknown (and not all disconnected) gives waiting; any open gives the
                    // one- or several-open text; all closed gives the all-closed text; some closed
                    // gives the closed text; else any locked gives the lock icon. Example: three
                    // doors with one disconnected and two unknown give Unknown 2 equal to 3-1, so
                    // waiting.
                    stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                    if (nbDoor == 0) {
                        stateText = "";
                        resIconStateDetect = R.attr.belmDoor_icon_closed;
                    } else if (nbDoorUnknown == nbDoor - nbDoorError && nbDoorError != nbDoor) {
                        stateText = _context.getString(R.string.HOME_TILE_WAITING_TEXT);
                        resIconStateDetect = R.attr.belmDoor_icon_closed;
                    } else if (nbDoorOpen > 0 && nbDoor > 0) {
                        if (nbDoorOpen == 1) {
                            stateText = _context.getString(R.string.HOME_TILE_DETECT_ONE_OPEN_TEXT, nbDoorOpen);
                        } else {
                            stateText = _context.getString(R.string.HOME_TILE_DETECT_ULTI_OPEN_TEXT, nbDoorOpen);
                        }
                        resIconStateDetect = R.attr.belmDoor_icon_open;
                    } else if (nbDoorClose == nbDoor && nbDoor > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_ALL_CLOSE_TEXT);
                        resIconStateDetect = R.attr.belmDoor_icon_closed;
                    } else if (nbDoorClose > 0 && nbDoor > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_DETECT_CLOSE_TEXT);
                        resIconStateDetect = R.attr.belmDoor_icon_closed;
                    } else if (nbDoorLock > 0 && nbDoor > 0) {
                        stateText = _context.getString(R.string.HOME_TILE_DETECT_LOCK_TEXT);
                        resIconStateDetect = R.attr.belmDoor_icon_locked;
                    }

                    // Every door disconnected shows the disconnect text with the open icon,
                    // whatever the chain chose.
                    if (nbDoorError == nbDoor && nbDoor > 0) {
                        stateText = _context.getString(R.string.EQUIPMENT_DISCONNECT).toLowerCase();
                        resIconStateDetect = R.attr.belmDoor_icon_open;
                    }


                    stateView.setImageResource(AppUtils.getAttrResource(_context, resIconStateDetect));
                    // Defaults are always passed as 0, so a door tile only shows the generic badge
                    // for errors.
                    configTile(view, R.string.CG_DD_USAGE_BELEM_DOOR, backgroundId, stateView, resIconStateDetect, stateText, errors, 0);

                    break;
                default:
                    break;
            }
        }

        return view;
    }

    /***
     * Subscribes again to product updates, or creates the view model if missing.
     */
    public void onResume() {
        // Resubscribes this adapter to the existing model; when none exists, a new one is created
        // with this adapter as listener instead.
        if (_homeProductsViewModel != null) {
            _homeProductsViewModel.subscribe(this);
        } else {
            _homeProductsViewModel = new HomeProductsViewModel(_context, this);
        }
    }

    /***
     * Unsubscribes from product updates.
     */
    public void onPause() {
        // Pair with onResume so no Refresh tasks start while the grid is not shown.
        if (_homeProductsViewModel != null) {
            _homeProductsViewModel.unsubscribe();
        }
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // A null or empty batch is ignored and keeps any running Refresh alive.
        if( controllables == null || controllables.size() == 0) {
            return;
        }
        if(refresh != null){
            // The cancelled task stops at its next isCancelled check; items it already patched
            // stay patched, and AsyncTask skips onPostExecute after cancel, so the redraw comes
            // from the new task.
            refresh.cancel(true);
        }
        refresh = new DraggableGridViewPagerAdapter.Refresh().execute(controllables);
    }

    /**
     * Applies a batch on a background thread while holding the adapter lock, which getView and
     * rearrange also take. Each controllable is routed by its first usage, and the matching cached
     * item, found by id, is patched in place; only the first match in a list is updated. The
     * result is true when any list was replaced or any item matched, and only then does
     * onPostExecute redraw.
     */
    private class Refresh extends AsyncTask<List<IControllable>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(List<IControllable>... params) {
            boolean refresh = false;
            synchronized (DraggableGridViewPagerAdapter.this) {
            for(IControllable iControllable : params[0]) {
                // Checked for each item so a cancel from onDataChange ends the loop quickly; the
                // lock is released when the method returns.
                if(isCancelled()){
                    break;
                }

                if (iControllable == null) {
                    log.error("Unexpected value(NULL) on iControllable!");
                    continue;
                }

                // Repeater and invalid usages have no tile, so they are skipped.
                if (AppUsage.repeater.equals(iControllable.getFirstUsage()) || AppUsage.invalid.equals(iControllable.getFirstUsage())) {
                    continue;
                }

                // alarm
                if (AppUsage.alarm.equals(iControllable.getFirstUsage())) {
                    boolean find = false;
                    // A null list means the alarm tile has not loaded yet, so the update is
                    // dropped with a log line.
                    if (alarmProductsList == null) {
                        log.error("Unexpected value(NULL) on alarmProductsList!");
                        continue;
                    }

                    // The alarm list is reloaded from the view model on every alarm update, then
                    // the item whose endpoint id matches gets validity and error count.
                    alarmProductsList = _alarmHomeProductsViewModel.getAlarmList(_context);

                    for (AlarmItem item: alarmProductsList) {
                        if (iControllable.getId() == item.getEndPoint().getEndpoint().getId()) {
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setErrors(iControllable.getErrors());
                            refresh = true;
                            find = true;
                            break;
                        }
                    }
                    // A matched alarm moves on to the next controllable; an unmatched one falls
                    // through to the chain below, where no branch matches an alarm usage.
                    if (find) {
                        continue;
                    }
                }

                // update Endpoint for light
                if (AppUsage.light.equals(iControllable.getFirstUsage())) {
                    if (lightProductsList == null) {
                        log.error("Unexpected value(NULL) on lightProductsList!");
                        continue;
                    }

                    // A size different from the view model's list means items were added or
                    // removed, so the cached list is replaced and a redraw is forced even if no id
                    // matches.
                    if (lightProductsList.size() != _lightHomeProductsViewModel.getLightItemList().size()) {
                        lightProductsList = _lightHomeProductsViewModel.getLightItemList();
                        refresh = true;
                    }

                    for (LightItem item: lightProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            item.setValue(iControllable.getValue());
                            // The step value is truncated to int for the item's scale.
                            item.setScaleValue((int) iControllable.getStepValue());
                            item.setIsFavor(iControllable.getFavorite());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setErrors(iControllable.getErrors());
                            item.setDefaults(iControllable.getDefaults());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for shutter
                else if (AppUsage.shutter.equals(iControllable.getFirstUsage())) {
                    if (shutterProductsList == null) {
                        log.error("Unexpected value(NULL) on shutterProductsList!");
                        continue;
                    }

                    if (shutterProductsList.size() != _shutterHomeProductsViewModel.getShutterItemList().size()) {
                        shutterProductsList = _shutterHomeProductsViewModel.getShutterItemList();
                        refresh = true;
                    }

                    for (ShutterItem item: shutterProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            item.setPositionValue(iControllable.getValue());
                            item.setScaleValue((int) iControllable.getStepValue());
                            item.setIsFavor(iControllable.getFavorite());
                            item.setErrors(iControllable.getErrors());
                            // Intrusion and slope are only copied when the controllable is an
                            // AppEndpoint; the intrusion feeds the shutter tile's badge.
                            if (iControllable instanceof AppEndpoint) {
                                AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                                item.setIntrusion(appEndpoint.getIntrusion());
                                item.setSlopeValue(appEndpoint.getSlope());
                            }
                            item.setDefaults(iControllable.getDefaults());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for hvac
                else if (AppUsage.hvac.equals(iControllable.getFirstUsage())) {
                    if (heatingProductsList == null) {
                        log.error("Unexpected value(NULL) on heatingProductsList!");
                        continue;
                    }

                    if (heatingProductsList.size() != _heatingHomeProductsViewModel.getHeatingItemList().size()) {
                        heatingProductsList = _heatingHomeProductsViewModel.getHeatingItemList();
                        refresh = true;
                    }

                    for (HeatingItem item: heatingProductsList) {
                        // Group items are never patched, matching getViewUsage, which ignores
                        // them.
                        if (!item.isGroup()) {
                            if (iControllable.getId() == item.getId()) {
                                // Only setpoint items take value, ambient temperature and step;
                                // every matching item gets favourite, thermic level, fault flags,
                                // validity, errors and defaults.
                                if (item.getType() == HeatingItem.HeatingItemType.setpoint) {
                                    item.setValue(iControllable.getValue());
                                    // Hvac controllables are cast to AppEndpoint without a check,
                                    // so they must be AppEndpoint instances or this throws
                                    // ClassCastException.
                                    item.setAmbianteTemperature(((AppEndpoint) iControllable).getTemperature());
                                    item.setScaleValue(iControllable.getStepValue());
                                }

                                item.setIsFavor(iControllable.getFavorite());
                                AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                                item.setThermicLevelState(appEndpoint.getHvacThermicLevelState());
                                item.setAbsence(appEndpoint.getAbsence());
                                item.setAntiFrost(appEndpoint.getAntiFrost());
                                item.setIssueOpen(appEndpoint.getIssueOpen());
                                item.setValueIsUnknown(iControllable.valueIsUnknown());
                                item.setValueIsValid(iControllable.valueIsValid());
                                item.setErrors(iControllable.getErrors());
                                item.setDefaults(iControllable.getDefaults());
                                refresh = true;
                                break;
                            }
                        }
                    }
                }

                // update Endpoint for Detect
                else if (AppUsage.klineDetect.equals(iControllable.getFirstUsage())) {
                    if (detectProductsList == null) {
                        log.error("Unexpected value(NULL) on detectProductsList!");
                        continue;
                    }

                    if (detectProductsList.size() != _detectHomeProductsViewModel.getDetectItemList().size()) {
                        detectProductsList = _detectHomeProductsViewModel.getDetectItemList();
                        refresh = true;
                    }

                    for (DetectItem item: detectProductsList) {
                        if (iControllable.getId() == item.getId()) {

                            // Pod position, window state and door-open flag are copied only from
                            // AppEndpoint instances; other controllables update favourite, errors
                            // and defaults only.
                            if (iControllable instanceof AppEndpoint) {
                                AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                                item.setPodPosition(appEndpoint.getPodPosition());
                                item.setWindowState(appEndpoint.getWindowState());
                                item.setDoOpened(appEndpoint.isDoOpen());
                            }

                            item.setIsFavor(iControllable.getFavorite());
                            item.setErrors(iControllable.getErrors());
                            item.setDefaults(iControllable.getDefaults());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for gate
                else if (AppUsage.gate.equals(iControllable.getFirstUsage())) {
                    if (gateProductsList == null) {
                        log.error("Unexpected value(NULL) on gateProductsList!");
                        continue;
                    }

                    if (gateProductsList.size() != _gateHomeProductsViewModel.getGateItemList().size()) {
                        gateProductsList = _gateHomeProductsViewModel.getGateItemList();
                        refresh = true;
                    }

                    for (GateItem item: gateProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            item.setValue(iControllable.getValue());
                            // The trigger flag decides whether getViewUsage counts this gate as a
                            // trigger or by its value.
                            item.setIsTrigger(iControllable.getIsTrigger());
                            item.setScaleValue((int) iControllable.getStepValue());
                            item.setIsFavor(iControllable.getFavorite());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setErrors(iControllable.getErrors());
                            item.setDefaults(iControllable.getDefaults());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for garage door
                else if (AppUsage.garage_door.equals(iControllable.getFirstUsage())) {
                    if (garageDoorProductsList == null) {
                        log.error("Unexpected value(NULL) on garageDoorProductsList!");
                        continue;
                    }

                    if (garageDoorProductsList.size() != _garageDoorHomeProductsViewModel.getGarageDoorItemList().size()) {
                        garageDoorProductsList = _garageDoorHomeProductsViewModel.getGarageDoorItemList();
                        refresh = true;
                    }

                    for (GarageDoorItem item: garageDoorProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            item.setValue(iControllable.getValue());
                            item.setIsTrigger(iControllable.getIsTrigger());
                            item.setScaleValue((int) iControllable.getStepValue());
                            item.setIsFavor(iControllable.getFavorite());
                            // The cast to AppEndpoint is unconditional, so garage door
                            // controllables must be AppEndpoint instances.
                            item.setIsShutterProtocol(((AppEndpoint) iControllable).getIsShutterProtocol());
                            item.setErrors(iControllable.getErrors());
                            item.setDefaults(iControllable.getDefaults());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for belm door
                else if (AppUsage.belmDoor.equals(iControllable.getFirstUsage())) {
                    if (belmDoorProductsList == null) {
                        log.error("Unexpected value(NULL) on belmDoorProductsList!");
                        continue;
                    }

                    if (belmDoorProductsList.size() != _belmDoorHomeProductsViewModel.getBelmDoorItemList().size()) {
                        belmDoorProductsList = _belmDoorHomeProductsViewModel.getBelmDoorItemList();
                        refresh = true;
                    }

                    for (BelmDoorItem item: belmDoorProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            // the tile reads only the errors from the item; positions come from the view model
                            item.setErrors(iControllable.getErrors());
                            refresh = true;
                            break;
                        }
                    }
                }

                // update Endpoint for others
                else if (AppUsage.others.equals(iControllable.getFirstUsage())) {
                    if (otherProductsList == null) {
                        log.error("Unexpected value(NULL) on otherProductsList!");
                        continue;
                    }

                    if (otherProductsList.size() != _otherHomeProductsViewModel.getOtherItemList().size()) {
                        otherProductsList = _otherHomeProductsViewModel.getOtherItemList();
                        refresh = true;
                    }

                    for (OtherItem item: otherProductsList) {
                        if (iControllable.getId() == item.getId()) {
                            item.setValue(iControllable.getValue());
                            item.setScaleValue((int) iControllable.getStepValue());
                            item.setIsFavor(iControllable.getFavorite());
                            item.setErrors(iControllable.getErrors());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setDefaults(iControllable.getDefaults());
                            refresh = true;
                            break;
                        }
                    }
                }
            }
            }
            // True if any list was replaced or any item matched in this batch.
            return refresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread and only for a task that was not cancelled; a batch with no
            // match leaves the grid as it is.
            if(result) {
                notifyDataSetChanged();
            }
        }
    }
}
