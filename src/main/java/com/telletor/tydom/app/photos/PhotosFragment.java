/*
 * Shows the user's photos as tabs and lays control keys for devices, groups and scenarios over the
 * selected photo, each at a position given in percent of the image. onResume reads the photos from
 * the activity's PhotosViewModel, builds one tab per photo in position order and selects the
 * stored tab. Selecting a tab drops the cached bitmap, loads that photo's item commands, clears
 * the key pairs and resubscribes to six product view models. They push device lists to
 * onDataChange, which pairs each item with its matching command in _iControllablesOnPhoto and
 * calls updatePhotoGUI to fit the bitmap and rebuild every key. A global layout listener supplies
 * the first measurements, onPause drops the subscriptions, and onScenarioSended plays a check mark
 * on the key of a scenario that was sent.
 */
package com.telletor.tydom.app.photos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.photos.PhotosUtils;
import com.telletor.tydom.app.viewmodel.GarageDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.GateProductsViewModel;
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.viewmodel.LightProductsViewModel;
import com.telletor.tydom.app.viewmodel.OtherProductsViewModel;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.viewmodel.ScenariosListViewModel;
import com.telletor.tydom.app.viewmodel.ShutterProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.widgets.GarageDoorListControlView;
import com.telletor.tydom.app.widgets.GateListControlView;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.app.widgets.LightListControlView;
import com.telletor.tydom.app.widgets.OtherListControlView;
import com.telletor.tydom.app.widgets.ShutterListControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives device and group lists from the product view models through IControllablesListener, and
 * scenario send notices through ScenarioSendedListener.
 */
public class PhotosFragment extends Fragment implements IControllablesListener, ScenariosListViewModel.ScenarioSendedListener {

    private Logger log = LoggerFactory.getLogger(PhotosFragment.class);

    private TabLayout _tabLayout = null;
    private RelativeLayout _rootView = null;
    private ImageView _photoView = null;
    /**
     * Built in onResume only when the photo list is not empty, and bound to the shared photos view
     * model, so the bitmap it returns follows the view model's last initialize call.
     */
    private PhotosUtils _photosUtils = null;
    /**
     * Original bitmap of the current photo. Null means the next updatePhotoGUI reads and fits it
     * again, which is why it is cleared on tab changes and when the view is created.
     */
    private Bitmap _backgroundPhotoBitmap;

    // Parent activity
    private PhotosActivity _parentActivity;

    // Photos view model to manages data
    private PhotosViewModel _photosViewModel;

    // List of photos
    private List<AppPhoto> _photosList;

    // Current photo to display
    private AppPhoto _currentPhoto;

    // Geometry informations (photo)
    private int _parentWidth = 0;
    /**
     * Root view size taken by doMeasures; the photo is fitted into these bounds and they are the
     * divisors of the image ratios. Both stay 0 until the first layout pass.
     */
    private int _parentHeight = 0;
    /**
     * Size of the fitted bitmap actually shown. Key sizes and key positions are computed from it,
     * so keys drawn before a bitmap loads have zero size and zero offset.
     */
    private int _imageWidth = 0;
    private int _imageHeight = 0;

    // View ID to manage positionning
    private int _viewUId;

    /**
     * Placements on the current photo, each giving a target id, a target type and x/y in percent
     * of the image; refreshed from the view model after it is initialized for a photo.
     */
    private List<ItemPhotoCommand> _itemPhotoCommandList;
    /**
     * Most recent list delivered by any product view model; each delivery overwrites the previous
     * one.
     */
    private List<IControllable> _iControllablesList;
    /**
     * Pairs of (IControllable, ItemPhotoCommand) for the current photo, at most one per item id and type.
     */
    private ArrayList<Pair> _iControllablesOnPhoto = new ArrayList<>();
    private ArrayList<Pair> _scenariosOnPhoto = new ArrayList<>();

    /**
     * Theme color under each key, made translucent per key with the photo's alpha.
     */
    private int _keyBackgroundColor;

    /**
     * Layout passes handled by the global layout listener; passes 0 and 1 measure and draw, and
     * the listener removes itself on the next pass.
     */
    private int _alreadyMeasuredCount;

    // ViewModels
    private LightProductsViewModel _lightProductsViewModel;
    /**
     * Built with this fragment as listener in onViewCreated; all six are subscribed and
     * unsubscribed together so the keys on a photo come from one consistent set of feeds.
     */
    private ShutterProductsViewModel _shutterProductsViewModel;
    private GarageDoorProductsViewModel _garageDoorProductsViewModel;
    private GateProductsViewModel _gateProductsViewModel;
    private HeatingProductsViewModel _heatingProductsViewModel;
    private OtherProductsViewModel _otherProductsViewModel;

    /**
     * Supplies the selected site, used to build the scenario manager and again for each scenario
     * lookup.
     */
    private SiteManager _siteManager;
    private ScenarioManager _scenarioManager;

    /**
     * Exactly one of these is made visible in onResume, depending on whether the photo list is
     * empty.
     */
    private View emptyPhotosView, photosView;
    /**
     * Loaded once and shared by every scenario key; each use replaces the animation's listener, so
     * only the latest listener receives its callbacks.
     */
    private Animation scenarioAnimation, scenarioAnimationFadeIn;
    private ImageView imageViewAnimationCheck;
    /**
     * Shared gate for scenario taps: while the zoom animation runs it is false, and a tap on any
     * scenario key in that time neither animates nor sends.
     */
    private boolean animationEnded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; view lookups, listeners, managers and view models are set up
        // in onViewCreated.
        return inflater.inflate(R.layout.photos_control_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Photo activity
        _parentActivity = (PhotosActivity) getActivity();

        // Forces the first updatePhotoGUI for this view to read and fit the bitmap instead of
        // reusing one from an earlier view.
        _backgroundPhotoBitmap = null;

        emptyPhotosView = view.findViewById(R.id.photos_empty_layout);
        photosView = view.findViewById(R.id.photos_layout);

        scenarioAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out_in);
        scenarioAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_scenario_photo);

        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.toolbar_separator_color, tv, true);
        // With resolveRefs true, references are followed, so tv.data holds the final value and is
        // used as a color.
        _keyBackgroundColor = tv.data;

        // Reset so the layout listener measures and draws again for this new view.
        _alreadyMeasuredCount = 0;

        // View
        _rootView = view.findViewById(R.id.photo_control_fragment_root_view);

        // Widths and heights are 0 until the root view is laid out, so measuring and the first
        // draw wait for a layout pass. updatePhotoGUI adds views and requests layout, which causes
        // more passes; the counter stops the listener from rebuilding the keys on each of them.
        _rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override public void onGlobalLayout()
                    {
                        // Measure and draw on the first two layout passes, then stop listening
                        if(_alreadyMeasuredCount > 1)
                            PhotosFragment.this._rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                        {
                            // Do real job
                            doMeasures();
                            // Must follow doMeasures: the bitmap is fitted to the parent size that
                            // doMeasures just stored.
                            updatePhotoGUI();
                            _alreadyMeasuredCount++;
                        }
                    }
                }
        );

        _photoView = view.findViewById(R.id.photo_control_fragment_photo_view);

        _tabLayout = view.findViewById(R.id.photo_control_fragment_control_tab_layout);
        // Photo switching happens only through onTabSelected; reselecting the current tab leaves
        // the photo and its keys as they are.
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Clearing the cache makes the next updatePhotoGUI load the bitmap of the newly
                // selected photo.
                if(_backgroundPhotoBitmap != null)
                    _backgroundPhotoBitmap = null;
                // Store the new current photo
                _currentPhoto = _photosList.get(tab.getPosition());
                // Initialize view model with the new photo
                _photosViewModel.initialize(getContext(), _currentPhoto.getId());

                // Store item photo command from viewmodel
                _itemPhotoCommandList = _photosViewModel.getItemPhotoCommandList();

                // Pairs from the previous photo are dropped before resubscribing. Nothing is
                // redrawn here; the keys come back when a view model delivers data and UpdateData
                // calls updatePhotoGUI, or when a layout pass does.
                _iControllablesOnPhoto.clear();
                _scenariosOnPhoto.clear();

                // Set current photo tab index
                ((PhotosActivity) getActivity()).setCurrentPhotoTab(tab.getPosition());

                // Resubscribing makes the product view models deliver their lists again, now
                // matched against the new photo's commands.
                doViewModelsSubscriptions();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Managers
        _siteManager = new SiteManager(getContext().getContentResolver());
        // The scenario manager is tied to the site selected when the view is created.
        _scenarioManager = new ScenarioManager(getContext().getContentResolver(), _siteManager.getSelectedSite().site());

        // ViewModels
        _lightProductsViewModel = new LightProductsViewModel(getActivity(), this);
        _shutterProductsViewModel = new ShutterProductsViewModel(getActivity(), this);
        _garageDoorProductsViewModel = new GarageDoorProductsViewModel(getActivity(), this);
        _gateProductsViewModel = new GateProductsViewModel(getActivity(), this);
        _heatingProductsViewModel = new HeatingProductsViewModel(getActivity(), this);
        _otherProductsViewModel = new OtherProductsViewModel(getActivity(), this);

        // View ID, starts at one
        _viewUId = 1;
    }

    /**
     * Rebuilds the screen on each resume from the activity's photos view model, restoring the tab
     * the activity stored.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Reset keys on photo
        _iControllablesOnPhoto.clear();
        _scenariosOnPhoto.clear();

        _photosViewModel = ((PhotosActivity) getActivity()).getPhotosViewModel();
        _photosViewModel.initialize(getContext(), -1L);

        // After the first resume the existing list object is refilled; the first time it is the
        // view model's own list, which is then sorted in place.
        if(_photosList != null) {
            _photosList.clear();
            _photosList.addAll(_photosViewModel.getPhotosList());
        } else
            _photosList = _photosViewModel.getPhotosList();

        // With no photos, no tabs are built and no view model subscriptions are made, so no keys
        // are drawn.
        if (_photosList.isEmpty()) { // If there is no photo, display the empty layout
            emptyPhotosView.setVisibility(View.VISIBLE);
            photosView.setVisibility(View.GONE);
        } else {
            emptyPhotosView.setVisibility(View.GONE);
            photosView.setVisibility(View.VISIBLE);

            // Photos utilities
            _photosUtils = new PhotosUtils(getActivity(), getContext(), _photosViewModel);

            // Keys
            _itemPhotoCommandList = _photosViewModel.getItemPhotoCommandList();

            // Subscribed before tabs are rebuilt, since adding the first tab runs onTabSelected,
            // which resubscribes again.
            doViewModelsSubscriptions();

            // Read before the tabs are rebuilt: adding the first tab selects it, and onTabSelected
            // then stores index 0 in the activity, replacing this value.
            int currentPhotoTabIndex = ((PhotosActivity) getActivity()).getCurrentPhotoTab();

            // Tabs for photos
            _tabLayout.removeAllTabs();

            // Sort the photoList by position
            sortPhotoListByPosition();
            // Sorting precedes this loop because onTabSelected reads _photosList by tab position;
            // tabs are added in list order, so tab index equals list index.
            for (AppPhoto appPhoto : _photosList) {
                String photoName = appPhoto.getName();

                TabLayout.Tab tab = _tabLayout.newTab().setText(photoName);
                _tabLayout.addTab(tab);
            }

            // Update from selected photo
            if (_tabLayout.getTabCount() > 0) {
                // An index kept by the activity that is not below the tab count falls back to 0.
                // If it is 0, the tab is already selected by addTab, so this counts as a
                // reselect and onTabSelected does not run again.
                if (currentPhotoTabIndex >= _tabLayout.getTabCount())
                    currentPhotoTabIndex = 0;
                // With three photos and a stored index of 2, the third tab is selected and
                // onTabSelected loads that photo.
                _tabLayout.getTabAt(currentPhotoTabIndex).select();
                // Kept in step with the tab even when index 0 is reselected and onTabSelected does
                // not run.
                _currentPhoto = _photosList.get(currentPhotoTabIndex);
            } else {
                ((PhotosActivity) getActivity()).noPhotos();
            }
        }
    }

    /**
     * Sorts in place, ascending by position narrowed to int; positions 2, 0, 1 give the order 0,
     * 1, 2, and since Collections.sort is stable, equal positions keep their previous order.
     */
    private void sortPhotoListByPosition() {

        Collections.sort(_photosList, new Comparator<AppPhoto>() {
            public int compare(AppPhoto photo1, AppPhoto photo2) {
                return Integer.valueOf((int) photo1.getPosition()).compareTo(Integer.valueOf((int) photo2.getPosition()));
            }
        });
    }

    @Override
    public void onPause() {

        // Unsubscribing stops data callbacks from redrawing keys while paused; onResume subscribes
        // again.
        super.onPause();

        // Unsubscribe from viewmodels
        doViewModelsUnsubscriptions();
    }

    /**
     * Stores the root view's size as the bounds the photo is fitted into; before layout both
     * values are 0.
     */
    private void doMeasures() {

        _parentWidth = _rootView.getWidth();
        _parentHeight = _rootView.getHeight();

        Rect r = new Rect();
        _rootView.getLocalVisibleRect(r);
    }

    /**
     * Redraws the current photo. The view model is initialized for this photo first, so the bitmap
     * and the command list read afterwards belong to it. Device keys are rebuilt before scenario
     * keys, because the device step removes all child views and would erase scenario keys added
     * earlier.
     */
    private void updatePhotoGUI() {

        // Display background photo
        if (_currentPhoto != null) {
            // Load data of the current photo
            _photosViewModel.initialize(getContext(), _currentPhoto.getId());

            // The bitmap is read and fitted only when not cached, so redraws caused by data
            // updates reuse the displayed image.
            if (_backgroundPhotoBitmap == null) {

                log.error("updatePhotoGUI Load bitmap");

                _backgroundPhotoBitmap = _photosUtils.getPhotoBitmap();

                if (_backgroundPhotoBitmap != null) {
                    // Ratios compare the shown image with its parent: a 1080×720 result inside a
                    // 1080×1600 parent gives 1.0 and 0.45. The division is done in double, so a
                    // parent size of 0 yields Infinity or NaN rather than an exception.
                    Bitmap resizedBitmap = PhotosUtils.resize(_backgroundPhotoBitmap, _parentWidth,
                            _parentHeight);
                    _photoView.setImageBitmap(resizedBitmap);
                    _imageHeight = resizedBitmap.getHeight();
                    _imageWidth = resizedBitmap.getWidth();

                    double ratioWidth = (double) _imageWidth / _parentWidth;
                    double ratioHeight = (double) _imageHeight / _parentHeight;
                    _photosViewModel.setImageRatio(ratioWidth, ratioHeight);
                }
            }

            // Display key views
            displayKeyViewsFromIcontrollables();

            // Display scenario views
            displayKeyViewsFromScenarios();

        }
    }

    /**
     * Rebuilds keys for devices and groups from _iControllablesOnPhoto: clears the root view,
     * sizes each key as a square, offsets it by the command's percentages, creates the control
     * view for the item's first usage and puts a name label under it.
     */
    private void displayKeyViewsFromIcontrollables() {

        // Clear views
        _rootView.removeAllViews();

        IControllable iControllablePair;
        ItemPhotoCommand itemPhotoCommandPair;
        // Last key view created; it anchors the name label and is the view hidden for an empty
        // group.
        View lastView = null;

        // Keys are added in list order, so a pair moved to the end by addIControllable is drawn
        // above earlier keys.
        for (Pair pair : _iControllablesOnPhoto) {

            iControllablePair = (IControllable) pair.getL();
            itemPhotoCommandPair = (ItemPhotoCommand) pair.getR();

            // A 1000×600 image at scale 1.0 gives 150×90; the equalizing step below keeps the
            // smaller side, making the key 90×90.
            double desiredWidth = _imageWidth * (0.15f) * _currentPhoto.getScale();
            double desiredHeight = _imageHeight * (0.15f) * _currentPhoto.getScale();

            if (desiredWidth > desiredHeight)
                desiredWidth = desiredHeight;
            else
                desiredHeight = desiredWidth;

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) desiredWidth, (
                    int) desiredHeight);

            float percentX = itemPhotoCommandPair.getX();
            float percentY = itemPhotoCommandPair.getY();

            // With x 50 and y 25 on a 1000×600 image the key is offset 500 px right and 150 px
            // down from the photo view's left and its top less the tab bar height.
            int marginHeight = (int) ((_imageHeight * percentY / 100f));
            int marginWidth = (int) ((_imageWidth * percentX / 100f));
            int marginLeft = _photoView.getLeft() + marginWidth;
            int marginTop = _photoView.getTop() - _tabLayout.getHeight() + marginHeight;

            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;

            // Captured as finals because the click listeners run later and read them.
            final int photoTargetType = itemPhotoCommandPair.getTargetType();
            final AppUsage finalUsage = iControllablePair.getFirstUsage();

            // Target type 0 is a point, 1 is a group
            if (ItemPhotoCommand.TYPE_ENDPOINT == photoTargetType || ItemPhotoCommand.TYPE_GROUP == photoTargetType) {

                if (AppUsage.light == finalUsage) { // Light key view

                    final AppCompatImageView imageView = new LightListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    // The photo alpha is a fraction scaled to 0–255: 0.5 gives 127 after the int
                    // cast.
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    // Each key takes the next id so its label can be placed BELOW it by id; ids
                    // start at 1 in onViewCreated and keep growing across redraws.
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((LightListControlView) imageView).setScaleBitmap(true);
                    ((LightListControlView) imageView).setBackgroundFromString(iControllablePair.getPicto());
                    ((LightListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(),
                            (float) iControllablePair.getMaxValue());

                    // Set value, half when unknown
                    double value = iControllablePair.getValue();
                    // Only exactly -1 is treated as unknown; any other value is passed to the view
                    // as a float.
                    if(value == -1)
                        ((LightListControlView) imageView).setValue(50);
                    else
                        ((LightListControlView) imageView).setValue((float) value);

                    final long finalTargetId = iControllablePair.getId();

                    // Clicks pass the item id, target type and usage to PhotosActivity.onKeyClick;
                    // each listener keeps its own captured id.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                } else if (AppUsage.shutter == finalUsage) { // Shutter key view

                    // Built the same way as the light key, with the shutter control view and the
                    // same rule for unknown values.
                    final AppCompatImageView imageView = new ShutterListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((ShutterListControlView) imageView).setScaleBitmap(true);
                    ((ShutterListControlView) imageView).setBackgroundFromString(iControllablePair.getPicto());
                    ((ShutterListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(),
                            (float) iControllablePair.getMaxValue());

                    // Set value, half when unknown
                    double value = iControllablePair.getValue();
                    if(value == -1)
                        ((ShutterListControlView) imageView).setValue(50);
                    else
                        ((ShutterListControlView) imageView).setValue((float) value);

                    final long finalTargetId = iControllablePair.getId();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                } else if (AppUsage.garage_door == finalUsage) { // GarageDoor key view

                    log.error("Found garage door");

                    // Unlike light and shutter keys, the value is passed as is, and the picto also
                    // takes the item's last usage name.
                    final AppCompatImageView imageView = new GarageDoorListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((GarageDoorListControlView) imageView).setScaleBitmap(true);
                    ((GarageDoorListControlView) imageView).setBackgroundFromString(iControllablePair.getPicto(),
                            iControllablePair.getLastUsage().name());
                    ((GarageDoorListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(),
                            (float) iControllablePair.getMaxValue());
                    ((GarageDoorListControlView) imageView).setValue((float) iControllablePair.getValue());
                    // The shutter protocol flag is set only for endpoints; groups keep the view's
                    // default.
                    if (iControllablePair instanceof AppEndpoint)
                        ((GarageDoorListControlView) imageView).setIsShutterProtocol(((AppEndpoint) iControllablePair).getIsShutterProtocol());

                    final long finalTargetId = iControllablePair.getId();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                } else if (AppUsage.gate == finalUsage) { // Gate key view

                    log.error("Found gate");

                    // The value is shown inverted: 30 is displayed as 70, and a trigger, taken as
                    // 0, is displayed as 100.
                    final AppCompatImageView imageView = new GateListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((GateListControlView) imageView).setScaleBitmap(true);
                    ((GateListControlView) imageView).setBackgroundFromString(iControllablePair.getPicto());
                    ((GateListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(),
                            (float) iControllablePair.getMaxValue());

                    // Set value, zero for triggers
                    float value = iControllablePair.getIsTrigger() ? 0f : (float) iControllablePair.getValue();
                    ((GateListControlView) imageView).setValue(100F - value);

                    final long finalTargetId = iControllablePair.getId();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                } else if (AppUsage.hvac == finalUsage) { // Heating key view

                    log.error("Found hvac");

                    final AppCompatImageView imageView = new HeatingListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((HeatingListControlView) imageView).setScaleBitmap(true);
                    ((HeatingListControlView) imageView).setBackgroundWithIdAndName(iControllablePair.getId(),
                            iControllablePair.getPicto());
                    // Defaults below apply when the target type matches neither branch: no thermic
                    // level, STOP authorization and the STOP filter.
                    float value = (float) iControllablePair.getValue();
                    // We search filter
                    AppHvacEndpointUtils.HvacThermicLevelState thermicState = AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;
                    // Authorizations other than cooling and heating leave the filter at STOP.
                    HeatingListControlView.FilterMode filter = HeatingListControlView.FilterMode.STOP;
                    int authorization = AppHvacEndpointUtils.HVACAUTHORIZATION_STOP;
                    if (ItemPhotoCommand.TYPE_ENDPOINT == photoTargetType) {
                        // The casts hold because UpdateData pairs an AppGroup instance only with
                        // group commands.
                        AppEndpoint endpoint = (AppEndpoint) iControllablePair;
                        thermicState = endpoint.getHvacThermicLevelState();
                        authorization = endpoint.getAuthorization();
                    } else if (ItemPhotoCommand.TYPE_GROUP == photoTargetType) {
                        AppGroup group = (AppGroup) iControllablePair;
                        thermicState = group.getHvacThermicLevelState();
                        authorization = group.getAuthorization();
                    }

                    // A null state is turned into NOT_USED so the equals calls below cannot throw.
                    if (thermicState == null)
                        thermicState = AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;

                    // Authorization 4 is cooling, 2 is heating
                    if (AppHvacEndpointUtils.HVACAUTHORIZATION_COOLING == authorization)
                        filter = HeatingListControlView.FilterMode.COOLING;
                    else if (AppHvacEndpointUtils.HVACAUTHORIZATION_HEATING == authorization)
                        filter = HeatingListControlView.FilterMode.HEATING;

                    ((HeatingListControlView) imageView).setFilterMode(filter);
                    // Unknown value and unused level: show the middle of the range
                    if (-1f == value && thermicState.equals(AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED)) {
                        ((HeatingListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(), (float) iControllablePair.getMaxValue());
                        // Midpoint of the range: min 7 and max 30 give (30 − 7) / 2 + 7 = 18.5.
                        value = (float) ((iControllablePair.getMaxValue() - iControllablePair.getMinValue()) / 2.0 + iControllablePair.getMinValue());
                        ((HeatingListControlView) imageView).setValue(value);
                    } else {
                        ((HeatingListControlView) imageView).setValue(value);

                        // Setpoint keys show the value within the item's range, or the minimum
                        // while the thermic state is STOP. Level keys show the state's ordinal,
                        // its index in the enum. For other types the value is shown without
                        // setting a range.
                        String type = iControllablePair.getType();
                        if (type.equals("setpoint")) {
                            float min = (float) iControllablePair.getMinValue();
                            float max = (float) iControllablePair.getMaxValue();
                            ((HeatingListControlView) imageView).setMinMaxValue(min, max);

                            if (thermicState.equals(AppHvacEndpointUtils.HvacThermicLevelState.STOP)) {
                                ((HeatingListControlView) imageView).setValue(min);
                            } else {
                                ((HeatingListControlView) imageView).setValue(value);
                            }

                        } else if (type.equals("level")) {

                            ((HeatingListControlView) imageView).setMinMaxValue(
                                    (float) iControllablePair.getMinValue(),
                                    (float) iControllablePair.getMaxValue());
                            ((HeatingListControlView) imageView).setValue(thermicState.ordinal());
                        }
                    }


                    // Captured for the click listener like the other keys.
                    final long finalTargetId = iControllablePair.getId();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                } else if (AppUsage.others == finalUsage) { // Others key view

                    log.error("Found others");

                    // Built like the light key, except that triggers are shown at 0 instead of
                    // their value.
                    final AppCompatImageView imageView = new OtherListControlView(getContext());

                    imageView.setBackgroundColor(_keyBackgroundColor);
                    imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));
                    imageView.setId(_viewUId++);

                    imageView.setLayoutParams(layoutParams);

                    ((OtherListControlView) imageView).setScaleBitmap(true);
                    ((OtherListControlView) imageView).setBackgroundFromString(iControllablePair.getPicto());
                    ((OtherListControlView) imageView).setMinMaxValue((float) iControllablePair.getMinValue(),
                            (float) iControllablePair.getMaxValue());

                    // Set value, zero for triggers
                    float value = (float) iControllablePair.getValue();
                    if (iControllablePair.getIsTrigger())
                        value = 0f;

                    ((OtherListControlView) imageView).setValue(value);

                    final long finalTargetId = iControllablePair.getId();

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType,
                                    finalUsage);
                        }
                    });
                    lastView = imageView;

                    _rootView.addView(imageView);
                }

                // Remove group with no point added on it
                if (ItemPhotoCommand.TYPE_GROUP == photoTargetType && ((AppGroup) iControllablePair).getEndpoints().size() == 0  && ! (((AppGroup) iControllablePair).isGroupAll()) && lastView != null) {
                    // Hidden rather than removed, so the label step below, which skips GONE views,
                    // adds no name for it.
                    lastView.setVisibility(View.GONE);
                }

                // View ID, TextView Part

                if (lastView != null && lastView.getVisibility() != View.GONE) {
                    // Name view
                    TextView nameView = new TextView(getActivity());

                    // The label is as wide as the key, sits BELOW it through the key's id and
                    // shares its left margin, so it stays under the key; one line, cut with an
                    // ellipsis at the end.
                    RelativeLayout.LayoutParams nameTextLayoutParams = new RelativeLayout.LayoutParams((int) desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nameTextLayoutParams.addRule(RelativeLayout.BELOW, lastView.getId());
                    nameTextLayoutParams.leftMargin = layoutParams.leftMargin;

                    nameView.setLayoutParams(nameTextLayoutParams);
                    nameView.setText(iControllablePair.getName());
                    nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    nameView.setTextColor(Color.WHITE);
                    nameView.setSingleLine(false);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    nameView.setLines(1);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    // INVISIBLE, not GONE, keeps the label's space when the photo hides names, so
                    // key layout does not shift.
                    nameView.setVisibility(_currentPhoto.isNameText() ? View.VISIBLE : View.INVISIBLE);

                    _rootView.addView(nameView);

                }

            }
        }
        // Requests a new layout pass for the rebuilt children.
        _rootView.requestLayout();
    }

    /**
     * Adds scenario keys on top of the device keys without clearing the root view. Commands are
     * read from the view model each time, and every scenario key is a RelativeLayout holding a
     * ConstraintLayout with the picto, a hidden check image and the name label.
     */
    private void displayKeyViewsFromScenarios() {

        // Get Scenarios with photo
        List<ItemPhotoCommand> itemPhotoCommands = _photosViewModel.getItemPhotoCommandList();

        AppScenario appScenario;

        // Every command is sized and positioned, but only scenario commands produce views.
        for (ItemPhotoCommand itemPhotoCommand : itemPhotoCommands) {

            // Same square sizing as device keys: 1000×600 at scale 1.0 gives 90×90.
            double desiredWidth = _imageWidth * (0.15f) * _currentPhoto.getScale();
            double desiredHeight = _imageHeight * (0.15f) * _currentPhoto.getScale();

            if (desiredWidth > desiredHeight)
                desiredWidth = desiredHeight;
            else
                desiredHeight = desiredWidth;

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) desiredWidth, (
                    int) desiredHeight);

            // Three parameter sets: the wrapper takes the position, the picto and check image take
            // the square size, and the label takes the key width inside the ConstraintLayout.
            final RelativeLayout.LayoutParams scenarioLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final ConstraintLayout.LayoutParams cLayoutParams = new ConstraintLayout.LayoutParams(
                    (int) desiredWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            float percentX = itemPhotoCommand.getX();
            float percentY = itemPhotoCommand.getY();

            // Same percentage placement as device keys, here applied to the wrapper rather than to
            // the image.
            int marginHeight = (int) ((_imageHeight * percentY / 100f));
            int marginWidth = (int) ((_imageWidth * percentX / 100f));
            int marginLeft = _photoView.getLeft() + marginWidth;
            int marginTop = _photoView.getTop() - _tabLayout.getHeight() + marginHeight;

            scenarioLayoutParams.leftMargin = marginLeft;
            scenarioLayoutParams.topMargin = marginTop;

            // Captured for the click listener, which passes it to onKeyClick with no usage.
            final int photoTargetType = itemPhotoCommand.getTargetType();

            // Target type 2 is a scenario
            if (ItemPhotoCommand.TYPE_SCENARIO == photoTargetType) {

                // ConstraintLayout
                final ConstraintLayout constraintLayout = new ConstraintLayout(getContext());

                // Get the scenario
                appScenario = _scenarioManager.getScenario(itemPhotoCommand.getTarget(), _siteManager.getSelectedSite().site());

                // The scenario's picto name is mapped to a white picto and resolved through the
                // theme before being drawn.
                final String scenarioPicto = appScenario.getPicto();
                String scenarioName = appScenario.getName();

                // Set views attributes
                final long finalTargetId = appScenario.getId();
                final int scenarioPictoId = PictosUtils.getScenarioWhitePictoId(getContext(), scenarioPicto);

                // Image view
                final ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundColor(_keyBackgroundColor);
                imageView.getBackground().setAlpha((int) (_currentPhoto.getAlpha() * 255));

                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), AppUtils.getAttrResource(getContext(), scenarioPictoId)));
                imageView.setId(_viewUId++);

                // The check image has the picto's size and background and starts GONE; with no
                // constraints it sits at the ConstraintLayout's top left, over the picto, because
                // it is added after it.
                final ImageView imageViewAnimationCheck = new ImageView(getActivity());
                imageViewAnimationCheck.setLayoutParams(layoutParams);
                imageViewAnimationCheck.setBackgroundColor(_keyBackgroundColor);
                Drawable drawableAnimation = ContextCompat.getDrawable(getContext(),
                        AppUtils.getAttrResource(getContext(), R.attr.check));
                imageViewAnimationCheck.setVisibility(View.GONE);
                imageViewAnimationCheck.setImageDrawable(drawableAnimation);
                // The tag is a boxed Long; findViewWithTag compares with equals, so
                // onScenarioSended finds it by the scenario id boxed the same way.
                imageViewAnimationCheck.setTag(finalTargetId);

                // View ID, TextView Part
                if (imageView != null && imageView.getVisibility() != View.GONE) {
                    // Name view
                    TextView nameView = new TextView(getActivity());

                    // Places the label under the picto inside the ConstraintLayout, using the id
                    // given just above.
                    cLayoutParams.topToBottom = imageView.getId();
                    cLayoutParams.leftMargin = layoutParams.leftMargin;
                    nameView.setLayoutParams(cLayoutParams);
                    nameView.setText(scenarioName);
                    nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    nameView.setTextColor(Color.WHITE);
                    nameView.setSingleLine(false);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    nameView.setLines(1);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    nameView.setVisibility(_currentPhoto.isNameText() ? View.VISIBLE : View.INVISIBLE);

                    // Listener
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends only when no zoom animation is running; the listener set here
                            // flips animationEnded off at start and back on at end, so repeated
                            // taps during the animation are dropped.
                            if (scenarioAnimation != null) {
                                if (animationEnded) {
                                    constraintLayout.startAnimation(scenarioAnimation);
                                    scenarioAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            animationEnded = false;
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animationEnded = true;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    ((PhotosActivity) getActivity()).onKeyClick(finalTargetId, photoTargetType, null);
                                }
                            }
                        }
                    });

                    // Picto first, then the check image, so the check is drawn over the picto; the
                    // label goes last.
                    constraintLayout.addView(imageView);
                    constraintLayout.addView(imageViewAnimationCheck);
                    constraintLayout.addView(nameView);

                    // The wrapper carries the margins, since the root view is a RelativeLayout and
                    // reads RelativeLayout parameters.
                    RelativeLayout relativeLayout = new RelativeLayout(getContext());
                    relativeLayout.addView(constraintLayout);
                    relativeLayout.setLayoutParams(scenarioLayoutParams);
                    relativeLayout.requestLayout();

                    _rootView.addView(relativeLayout);
                }

            }
        }
        _rootView.requestLayout();
    }

    /**
     * Begins by unsubscribing everything, so tab changes and resumes each start from an
     * unsubscribed state before subscribing all six view models again.
     */
    private void doViewModelsSubscriptions() {

        doViewModelsUnsubscriptions();

        _lightProductsViewModel.subscribe(this);
        _shutterProductsViewModel.subscribe(this);
        _garageDoorProductsViewModel.subscribe(this);
        _gateProductsViewModel.subscribe(this);
        _heatingProductsViewModel.subscribe(this);
        _otherProductsViewModel.subscribe(this);

        // The scenario view model comes from the activity and may be absent; the listener is set
        // only when it exists.
        if(_parentActivity != null && _parentActivity.getScenarioViewModel() != null)
            _parentActivity.getScenarioViewModel().setListener(this);
    }

    private void doViewModelsUnsubscriptions() {

        _lightProductsViewModel.unsubscribe();
        _shutterProductsViewModel.unsubscribe();
        _garageDoorProductsViewModel.unsubscribe();
        _gateProductsViewModel.unsubscribe();
        _heatingProductsViewModel.unsubscribe();
        _otherProductsViewModel.unsubscribe();

        if(_parentActivity != null && _parentActivity.getScenarioViewModel() != null)
            _parentActivity.getScenarioViewModel().unsubscribe();
    }

    /**
     * Each product view model calls this with its own list; the list is merged into the key pairs
     * and the photo is redrawn.
     */
    @Override
    public void onDataChange(List<IControllable> iControllables) {

        _iControllablesList = iControllables;

        UpdateData(_iControllablesList);
    }

    /**
     * Pairs each non-null item with every command whose target id and target type match it, then
     * redraws. A null or empty list changes nothing and skips the redraw. An AppGroup with id 12
     * matches a command targeting 12 as a group, not one targeting 12 as a point.
     */
    private void UpdateData(List<IControllable> iControllablesList) {

        // If iControllable add to point or group
        if (iControllablesList != null) {

            // The first item's usage and the time are logged before and after the matching.
            if (iControllablesList.size() != 0) {

                Date date = Calendar.getInstance().getTime();
                log.error("[Profiling] UpdateData for {} at {}", iControllablesList.get(0).getFirstUsage(), date);

                for (IControllable iControllable : iControllablesList) {

                    if(iControllable == null) {
                        log.error("Unexpected value(NULL) on iControllable!");
                        continue;
                    }

                    int iControllableType = convertIControllableTypeToItemPhotoType(iControllable);
                    long iControllableId = iControllable.getId();

                    // When two commands target the same item, the later one wins, because
                    // addIControllable keeps one pair per item.
                    for (ItemPhotoCommand itemPhotoCommand : this._itemPhotoCommandList) {
                        long targetId = itemPhotoCommand.getTarget();
                        int targetType = itemPhotoCommand.getTargetType();

                        if (iControllableType == targetType && targetId == iControllableId) {
                            addIControllable(iControllable, itemPhotoCommand);
                        }
                    }
                }

                date = Calendar.getInstance().getTime();
                log.error("[Profiling] UpdateData for {} at {}", iControllablesList.get(0).getFirstUsage(), date);

                // Display keys on photo
                updatePhotoGUI();
            }
        }
    }

    /**
     * Keeps at most one pair per id and type; a newer item replaces the stored one. The match is
     * on id and on whether the item is a point or a group.
     */
    private void addIControllable(IControllable iControllable, ItemPhotoCommand itemPhotoCommand) {

        // Replacing moves the item to the end of the list, so on the next redraw its key is added
        // after the others.
        boolean found = false;
        Pair foundPair = null;

        for (Pair pair : _iControllablesOnPhoto) {
            if (iControllable.getId() == ((IControllable) pair.getL()).getId()
                    && convertIControllableTypeToItemPhotoType(iControllable) == convertIControllableTypeToItemPhotoType((IControllable) pair.getL())) {
                foundPair = pair;
                found = true;
                break;
            }
        }

        // Remove iControllable already on photo
        if (found)
            _iControllablesOnPhoto.remove(foundPair);

        // Add iControllable to photo
        Pair pair = new Pair<>(iControllable, itemPhotoCommand);
        // Keeps the new command too, so updated position and values come from the latest match.
        _iControllablesOnPhoto.add(pair);
    }

    // Returns 1 for a group, 0 for a point
    private int convertIControllableTypeToItemPhotoType(IControllable iControllable) {

        // Compares exact class names, so only an AppGroup instance itself counts as a group; a
        // subclass of it or any other type counts as a point.
        if (iControllable.getClass().getName().equals(AppGroup.class.getName())) {
            return ItemPhotoCommand.TYPE_GROUP;
        } else {
            return ItemPhotoCommand.TYPE_ENDPOINT;
        }
    }


    /**
     * Called after a scenario command is sent; looks for that scenario's check image on the
     * current photo and does nothing when that scenario has no key there.
     */
    @Override
    public void onScenarioSended(long scenarioId) {

        // findViewWithTag searches the whole tree under the root, including the wrappers around
        // scenario keys.
        final ImageView imageViewAnimationCheck = (ImageView)_rootView.findViewWithTag(scenarioId);
        if(imageViewAnimationCheck != null) {
            // The shared fade animation gets a new listener per call: the check is shown at
            // animation start and hidden again at its end.
            scenarioAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageViewAnimationCheck.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageViewAnimationCheck.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            imageViewAnimationCheck.startAnimation(scenarioAnimationFadeIn);
        }

    }
}
