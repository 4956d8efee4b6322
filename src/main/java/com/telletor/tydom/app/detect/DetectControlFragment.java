/*
 * Displays one detect product (an endpoint or a group of a site) with its position text, picto,
 * favourite and defaults, and a tab bar to switch between every detect item. onViewCreated works
 * out whether the chosen id is a group or an endpoint, builds a PresentationViewModel over a
 * router of endpoint and group managers, and sets up a DetectControlViewModel for that id. The
 * detect view model is subscribed in onResume and unsubscribed in onPause. Its data callbacks
 * redraw the screen through updateScreenFromDataChanged, and its request callbacks show a toast.
 * Changing tab rebuilds both view models for the new id through changeCurrentEndpoint.
 */
package com.telletor.tydom.app.detect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.viewmodel.DetectControlViewModel;
import com.telletor.tydom.app.viewmodel.DetectProductsViewModel;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detect Control Fragment. This Fragment represents a Detect
 * Control screen. The user can interact with the detect UI, for example to favorise it.
 * This Fragment make the link between the UI of the screen and the
 * detect logic managed by the {@link DetectControlViewModel} instance.
 */
public class DetectControlFragment extends Fragment implements ICommandListener, IRequestListener {

    //----------------------------------------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------------------------------------
    private Logger log = LoggerFactory.getLogger(DetectControlFragment.class);

    /**
     * Replaced whenever the shown item changes: onViewCreated and changeCurrentEndpoint each build
     * a new PresentationViewModel for the current id and class name. Favourite, errors, defaults
     * and the current IControllable are all read through it.
     */
    private IPresentationViewModel _presentationVM; //ViewModel to manage the common interaction with current IControllable
    /**
     * Handles subscription and request scheduling for the shown item. changeCurrentEndpoint
     * unsubscribes the old instance before replacing it, so one instance at a time is left
     * subscribed.
     */
    private DetectControlViewModel _detectControlViewModel;
    /**
     * Created once in onViewCreated, then re-initialized for each new id. Its windows French
     * inversion flag swaps the open and hopper labels in updateWindowScreenData.
     */
    private GroupViewModel _groupViewModel; //ViewModel to manage IGroup windows french inversion
    private Site _site; // Site DB
    /**
     * Detect items in tab order, so tab i shows item i and a selected tab maps back to an id
     * through this list. It is reloaded in changeCurrentEndpoint.
     */
    private List<DetectItem> _detectProductsList;

    /**
     * Shared by the favourite and defaults dialogs. Each show method overwrites it just before
     * building its own dialog.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    /**
     * Held in a field so its own button callbacks can dismiss it.
     */
    private CustomDialog _sendDetectCommandDialog;

    private TabLayout _tabLayout = null;
    private ImageView _detectIv = null;
    private ToggleButton _favoriteToggle = null;
    private ImageView _defaultImageView = null;
    private TextView _PositiondetectTv = null;
    private View _backButton = null;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;

    /**
     * Id of the shown IControllable. It comes from the fragment arguments and changes on tab
     * selection, and it is compared with DetectItem.getId() to pick the class name and the tab.
     */
    private long _IControllableId = 0;

    /**
     * Last POD position recorded by updateScreenFromDataChanged. The image click handler uses it
     * to choose between the confirmation dialog and scheduling OPEN. While it is UNKNOWN, clicks
     * on the image do nothing.
     */
    private AppDetectEndpointUtils.PodPosition _currentPosition = AppDetectEndpointUtils.PodPosition.UNKNOWN;

    /**
     * Fully qualified name of AppEndpoint or AppGroup, set from isGroup of the matching detect
     * item. Both view models receive it so they know which kind of controllable the id refers to.
     */
    protected String className;
    //----------------------------------------------------------------------------------------------
    // Override Fragment methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default of 1 is used only when arguments exist but lack the key. With no
            // arguments at all, the id stays 0.
            _IControllableId = bundle.getLong("detectItemId", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detect_control_fragment_layout, container, false);
    }

    /**
     * All setup happens after the view exists, because the listeners and the tab setup need the
     * found views. Order matters: class name, then view models, then views, then tabs, then the
     * first updateData.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selected site of the content resolver is shared by both view models and by every
        // later subscription.
        _site = (new SiteManager(this.getContext().getContentResolver())).getSelectedSite().site();
        _presentationVM = ((HomeActivity) getActivity()).getPresentationVM();
        _groupViewModel = new GroupViewModel();

        // The list is loaded with a null second argument. The loop keeps AppEndpoint unless the
        // item with the matching id is a group, so an id with no matching item is treated as an
        // endpoint.
        _detectProductsList = (new DetectProductsViewModel(getActivity(), null)).getDetectItemList();
        className = AppEndpoint.class.getName();
        for (int i = 0; i < _detectProductsList.size(); i++) {
            if (_detectProductsList.get(i).getId() == _IControllableId) {
                if (_detectProductsList.get(i).isGroup()) {
                    className = AppGroup.class.getName();
                }
                break;
            }
        }

        // Both managers are given to the router so the presentation view model can resolve the id
        // as either an endpoint or a group, with the class name passed in initialize.
        List<IControllableManager> listIcmanagers = new ArrayList<IControllableManager>();
        listIcmanagers.add(new AppEndpointManager(getActivity().getContentResolver()));
        listIcmanagers.add(new AppGroupManager(getActivity().getContentResolver()));
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(listIcmanagers));
        // Initialized before the listeners and the final updateData call read getIControllable
        // from it.
        _presentationVM.initialize(_site, _IControllableId, className);
        _groupViewModel.initialize(getActivity(),_IControllableId);

        // This fragment is passed as the listener, so data and request changes come back to
        // onDataChange and onRequestChange. setDetectType then fixes the detect type that every
        // switch below depends on.
        _detectControlViewModel = new DetectControlViewModel(getActivity(), this, className);
        _detectControlViewModel.initialize(_site, className);
        _detectControlViewModel.setDetectType(_IControllableId);

        _detectIv = view.findViewById(R.id.detect_iv);
        _favoriteToggle = view.findViewById(R.id.detect_control_favorite);
        _defaultImageView = view.findViewById(R.id.detect_control_default);

        // Raised above the picto so it can still be tapped over the image, but it starts GONE.
        _favoriteToggle.bringToFront();
        _favoriteToggle.setVisibility(View.GONE);
        _defaultImageView.bringToFront();

        _PositiondetectTv= view.findViewById(R.id.detect_control_top_dynamic_position_text);
        _PositiondetectTv.bringToFront();

        _tabLayout = view.findViewById(R.id.detect_control_tab_layout);
        // Needs _tabLayout and _detectProductsList to be set already, since it creates one tab per
        // item and selects the current one.
        setTablayout(view);

        //listener when favoristoggle is clicked
        _favoriteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a click, isChecked already holds the new state, so checked means the user has
                // just made the item a favourite.
                if (_favoriteToggle.isChecked()) {
                    _presentationVM.setFavorite(true);
                    showAddFavorisDialog();
                } else {
                    _presentationVM.setFavorite(false);
                    showRemoveFavorisDialog();
                }
            }
        });

        // Taps on the picto act only for POD detectors; other detect types ignore them.
        _detectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_detectControlViewModel != null) {
                    if (_detectControlViewModel.getDetectType().equals(AppDetectEndpointUtils.DetectType.POD)) {

                        // A closed POD first asks for confirmation, while an open one schedules
                        // the OPEN request again at once.
                        if (AppDetectEndpointUtils.PodPosition.CLOSE.equals(_currentPosition)) {
                            showSendCommandDialog();
                        } else if (AppDetectEndpointUtils.PodPosition.OPEN.equals(_currentPosition)) {
                            _detectControlViewModel.scheduleRequest(_presentationVM.getIControllable(), AppDetectEndpointUtils.PodPosition.OPEN);
                        }
                    }
                }
            }
        });

        //listener when defaultImageView is clicked
        _defaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultsDialog();
            }
        });

        // The selected tab position here is the one that setTablayout chose for the current id.
        updateData(_tabLayout.getSelectedTabPosition(), _presentationVM.getIControllable());
    }

    /**
     * Information dialog with a single OK (neutral) button that dismisses it; its other callbacks
     * do nothing.
     */
    private void showDefaultsDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                //nothing to do
            }

            @Override
            public void OnPositifButtonDialogClick() {
                //nothing to do
            }
        };

        // The message is the list from getDefaultsInfosList, so an empty defaults list gives a
        // dialog with no entries.
        _defaultsDialog = new CustomDialog(getContext(), getResources().getString(R.string.COMMON_DEFAULTS),
                getDefaultsInfosList(), getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _defaultsDialog.show();
    }

    /**
     * Returns the text of each default the controllable reports while the error count is at or
     * below MAX_ERRORS_COUNT, otherwise a single "not available" entry.
     */
    public List<String> getDefaultsInfosList() {

        List<String> errorList = new ArrayList<String>();

        // For example, with errors above MAX_ERRORS_COUNT the dialog shows only the unavailable
        // text, even if defaults are present.
        if(_presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            errorList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return errorList;
        }
        // Each raw default name becomes display text through DefaultsUtils.
        for (String defaultName : _presentationVM.getIControllable().getDefaults()) {
            errorList.add(DefaultsUtils.getTextForOtherDefault(getContext(), defaultName));
        }
        return errorList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes with the current id and first usage. It is paired with unsubscribe in
        // onPause, so data callbacks arrive only while the fragment is resumed.
        _detectControlViewModel.subscribe(_site, _presentationVM.getId(), _presentationVM.getFirstUsage(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes first, then hands any pending OPEN request for the current controllable to
        // the view model before the screen goes away.
        _detectControlViewModel.unsubscribe();
        //schedule request if it exists to be send when the user leaves the screen
        _detectControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), AppDetectEndpointUtils.PodPosition.OPEN);
    }

    //----------------------------------------------------------------------------------------------
    // Update View methods
    //----------------------------------------------------------------------------------------------

    private void updateData(long tabPosition, IControllable iControllable) {
        // Only the favourite toggle and a redraw of the picto happen here; position text and picto
        // come from updateScreenFromDataChanged.
        setFavorite(iControllable.getFavorite());
        _detectIv.invalidate();
    }

    /**
     * Runs only after the user confirms the send command dialog. Over the error limit it shows the
     * disconnected text and sends nothing. Otherwise it marks the local entity OPEN, redraws it as
     * a POD and schedules the OPEN request.
     */
    private void setPositionDetect(){
        if (getContext() != null && _presentationVM != null) {

            String positionText;
            /* detect error management */
            if (_presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                positionText = getString(R.string.EQUIPMENT_DISCONNECT);
                _PositiondetectTv.setText(positionText);
            }
            else {
                //update Entity
                AppEndpoint appEndpoint = ((AppEndpoint)_presentationVM.getIControllable());
                // The entity is marked OPEN before the request is scheduled, so the screen shows
                // open at once rather than waiting for a data change callback.
                appEndpoint.setPodPosition(AppDetectEndpointUtils.PodPosition.OPEN);

                //update Screen
                updateDoorScreenData(_presentationVM.getIControllable(), appEndpoint, true);
                //Schedule the open request
                _detectControlViewModel.scheduleRequest(_presentationVM.getIControllable(), AppDetectEndpointUtils.PodPosition.OPEN);
            }
        }
    }

    /**
     * setChecked does not fire the toggle's OnClickListener, so refreshing the favourite state
     * never opens the add or remove dialogs.
     */
    public void setFavorite(boolean favorite) {
        _favoriteToggle.setChecked(favorite);
    }
    /**
     * Confirms that the favourite was added, with a single OK button that dismisses it.
     */
    private void showAddFavorisDialog(){
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _addFavorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                //nothing to do
            }

            @Override
            public void OnPositifButtonDialogClick() {
                //nothing to do
            }
        };

        _addFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    /**
     * Two-button confirmation: Cancel (negative) only dismisses, and Confirm (positive) dismisses
     * and then runs setPositionDetect.
     */
    private void showSendCommandDialog(){
        _sendDetectCommandDialog = new CustomDialog(getContext(), getString(R.string.DETECT_DOOR_ALERT_TITLE), getString(R.string.DETECT_DOOR_ALERT_TEXT), getString(R.string.COMMON_CANCEL), getString(R.string.COMMON_CONFIRM), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                _sendDetectCommandDialog.dismiss();
                setPositionDetect();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                _sendDetectCommandDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {
            }
        });
        _sendDetectCommandDialog.show();

    }
    /**
     * Confirms that the favourite was removed, with a single OK button that dismisses it.
     */
    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                //nothing to do
            }

            @Override
            public void OnPositifButtonDialogClick() {
                //nothing to do
            }
        };

        _removeFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * Adjusts the guidelines on short screens first, then adds one tab per detect item, using its
     * upper-cased header text or an empty label when the header is null.
     */
    private void setTablayout(final View view) {
        removeTabLayoutOnSmallScreens(view);

        for (DetectItem detectProduct : _detectProductsList) {
            _tabLayout.addTab(_tabLayout.newTab().setText(detectProduct.getHeaderText() != null ? detectProduct.getHeaderText().toUpperCase() : ""));
        }

        //select tab corresponding to the current endpoint
        int tabPosition = 0;
        // Finds the tab of the current id and falls back to tab 0 when no item matches. For
        // example, ids 5, 8 and 12 with a current id of 8 give tab 1.
        for (int i = 0; i < _detectProductsList.size(); i++) {
            if (_detectProductsList.get(i).getId() == _IControllableId) {
                tabPosition = i;
                break;
            }
        }

        // Selected before the listener is added, so this first selection does not reach
        // onTabSelected or rebuild the view models.
        _tabLayout.getTabAt(tabPosition).select();

        // Final copy so the anonymous Runnable can capture it.
        final int finalTabPosition = tabPosition;
        //Select the tab again once the pending layout passes are done
        _tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting twice defers the select until after the following queued layout work.
                // Selecting the tab that is already selected reaches onTabReselected, which does
                // nothing.
                _tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        _tabLayout.getTabAt(finalTabPosition).select();
                    }
                });
            }
        });

        // Tab changes drive the switch of the shown product; unselect and reselect events are
        // ignored.
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                //When navigating from between tabpages
                //schedule request if it exists to be send when the user leaves the screen
                _detectControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), AppDetectEndpointUtils.PodPosition.OPEN);
                // Order matters: the pending request is checked while _presentationVM still holds
                // the previous controllable, and only then is the id switched and the view models
                // rebuilt.
                _IControllableId = _detectProductsList.get(tab.getPosition()).getId();
                changeCurrentEndpoint();
                // Both calls read from the freshly built presentation view model, so the id check
                // in updateScreenFromDataChanged passes and the new item is drawn without waiting
                // for a subscription callback.
                updateData(tab.getPosition(), _presentationVM.getIControllable());
                updateScreenFromDataChanged(_presentationVM.getIControllable());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Repeats the onViewCreated setup for the new id: it reloads the list, recomputes the class
     * name, rebuilds the presentation view model, re-initializes the group view model and replaces
     * the detect view model.
     */
    private void changeCurrentEndpoint() {
        _detectProductsList = (new DetectProductsViewModel(getActivity(), null)).getDetectItemList();
        className = AppEndpoint.class.getName();
        for (int i = 0; i < _detectProductsList.size(); i++) {
            if (_detectProductsList.get(i).getId() == _IControllableId) {
                if (_detectProductsList.get(i).isGroup()) {
                    className = AppGroup.class.getName();
                }
                break;
            }
        }

        List<IControllableManager> listIcmanagers = new ArrayList<IControllableManager>();
        listIcmanagers.add(new AppEndpointManager(getActivity().getContentResolver()));
        listIcmanagers.add(new AppGroupManager(getActivity().getContentResolver()));
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(listIcmanagers));
        _presentationVM.initialize(_site, _IControllableId, className);
        _groupViewModel.initialize(getActivity(), _IControllableId);

        // The old instance is unsubscribed before being dropped so it stops sending callbacks for
        // the previous id.
        _detectControlViewModel.unsubscribe();
        _detectControlViewModel = new DetectControlViewModel(getActivity(), this, className);
        _detectControlViewModel.initialize(_site, className);
        _detectControlViewModel.setDetectType(_IControllableId);
        // Subscribes straight away because a tab change does not go through onResume.
        _detectControlViewModel.subscribe(_site, _presentationVM.getId(), _presentationVM.getFirstUsage(), this);
    }


    /**
     * The tabs are still added; only the guidelines move. The height is the display size in pixels
     * from getSize, so for example 960 triggers the change while 1920 leaves the layout as it is.
     */
    private void removeTabLayoutOnSmallScreens(View view) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        if (height < 1000) {
            //For small screens, move the guidelines so that the tabLayout takes no room
            Guideline tabBarGuideline = view.findViewById(R.id.top_tab_bar_guideline);
            Guideline topGuideline = view.findViewById(R.id.top_guideline);
            Guideline bottomGuideline = view.findViewById(R.id.bottom_guideline);

            ConstraintLayout.LayoutParams tabBarLayout = (ConstraintLayout.LayoutParams) tabBarGuideline.getLayoutParams();
            // Guide percents are fractions of the parent height: the tab bar guideline moves to
            // the top edge, and the content lies between 5% and 75%.
            tabBarLayout.guidePercent = 0.0f;
            tabBarGuideline.setLayoutParams(tabBarLayout);

            ConstraintLayout.LayoutParams topLayout = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
            topLayout.guidePercent = 0.05f;
            topGuideline.setLayoutParams(topLayout);

            ConstraintLayout.LayoutParams bottomLayout = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
            bottomLayout.guidePercent = 0.75f;
            bottomGuideline.setLayoutParams(bottomLayout);

            // Needed so the changed layout params are applied on the next layout pass.
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Updates whose id differs from the presentation view model's id are dropped. Otherwise the
     * defaults icon is reset, the controllable is stored, the item is drawn as a door or window
     * according to its type, and the icon is shown when there are defaults or too many errors.
     */
    private void updateScreenFromDataChanged(IControllable iControl) {

        //Update screen data
        if (iControl != null && iControl.getId() == _presentationVM.getId()) {

            //Defaults initialisation
            _defaultImageView.setVisibility(View.INVISIBLE);

            // Stored so the favourite toggle, the defaults dialog and the picto click handler all
            // read the latest data.
            _presentationVM.setIControllable(iControl);

            // A null or empty defaults list leaves the icon invisible.
            if (!(iControl.getDefaults() == null || iControl.getDefaults().size() == 0)) {
                //Font icon Default
                _defaultImageView.setVisibility(View.VISIBLE);
                _defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
            }

            if (iControl instanceof AppEndpoint) {
                // Only POD, DO and DVI detect types are drawn for endpoints; any other type leaves
                // the text and picto unchanged.
                switch (_detectControlViewModel.getDetectType()) {
                    case POD:
                        AppEndpoint endpoint = (AppEndpoint) iControl;
                        AppDetectEndpointUtils.PodPosition podPosition = endpoint.getPodPosition();
                        log.debug("[Debugging Observer - DetectControlFragment] updateScreenFromDataChanged. Position = {}", podPosition);
                        updateDoorScreenData(iControl, endpoint, true);
                        // Recorded after the redraw, and only for POD, because the picto click
                        // handler compares against this value.
                        _currentPosition = podPosition;
                        break;
                    case DO:
                    case DVI:
                        updateDoorScreenData(iControl, (AppEndpoint) iControl, false);
                        break;
                    default:
                        break;
                }
            }

            if (iControl instanceof AppGroup) {
                // The group's window state comes from the detect view model by id rather than from
                // the controllable.
                updateWindowScreenData(iControl, _detectControlViewModel.getWindowState(iControl.getId()));
            }

            //Setting Generic Default if error
            if (iControl.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                // Shown on errors even when there are no defaults, with the same generic picto.
                _defaultImageView.setVisibility(View.VISIBLE);
                _defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
            }

            _detectIv.invalidate();
        }
    }

    /**
     * For POD, the text and picto follow the endpoint's pod position, and the picto uses the
     * controllable's last usage. For DO and DVI, the window state from the view model is used with
     * the fixed door usage, and UNLOCKED is shown with the open text.
     */
    private void updateDoorScreenData(IControllable iControllable, AppEndpoint endpoint, boolean isPodType){

        switch (_detectControlViewModel.getDetectType()) {
            case POD:
                if (AppDetectEndpointUtils.PodPosition.OPEN.equals(endpoint.getPodPosition())) {
                  _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                }
                else if (AppDetectEndpointUtils.PodPosition.CLOSE.equals( endpoint.getPodPosition() )) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROLCLOSE));
                }
                else if (AppDetectEndpointUtils.PodPosition.LOCK.equals( endpoint.getPodPosition() )) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_KEY_JAIL));
                }
                else {
                    _PositiondetectTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN));
                }

                // The picto is looked up from the last usage name, the controllable's picto and
                // the numeric position value.
                int imageId = PictosUtils.getCommandPictoIdFromAbsoluteValue(getContext(), iControllable.getLastUsage().name(), iControllable.getPicto(), endpoint.getPodPosition().getValue());
                _detectIv.setImageResource(imageId);
                break;

            case DO:
            case DVI:
                AppDetectEndpointUtils.WindowState windowState = _detectControlViewModel.getWindowState(iControllable.getId());

                if (AppDetectEndpointUtils.WindowState.OPEN.equals(windowState)) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                }
                else if (AppDetectEndpointUtils.WindowState.CLOSE.equals(windowState)) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROLCLOSE));
                }
                else if (AppDetectEndpointUtils.WindowState.UNLOCKED.equals(windowState)) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                }
                else if (AppDetectEndpointUtils.WindowState.LOCKED.equals(windowState)) {
                    _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_KEY_CLOSE));
                }
                else {
                    _PositiondetectTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN));
                }

                // For DO and DVI the door usage is used whatever the item's own usage is.
                int imagePictoId = PictosUtils.getCommandPictoIdFromAbsoluteValue(getContext(), AppUsage.klineDoor.name(), iControllable.getPicto(), windowState.getValue());
                _detectIv.setImageResource(imagePictoId);

                break;
        }
    }

    /**
     * When the French inversion flag is set, OPEN and OPEN_FRENCH are shown as hopper and
     * OPEN_HOPPER as open. windowState is rewritten so the picto matches the label. For example,
     * OPEN_HOPPER with inversion shows the open text and the OPEN picto.
     */
    private void updateWindowScreenData(IControllable iControllable, AppDetectEndpointUtils.WindowState windowState){
        if (AppDetectEndpointUtils.WindowState.OPEN.equals(windowState)) {
            if (_groupViewModel != null && _groupViewModel.getWindowsFrenchInversion()) {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
                windowState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
            } else {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
            }
        }
        else if (AppDetectEndpointUtils.WindowState.OPEN_FRENCH.equals(windowState)) {
            if (_groupViewModel != null && _groupViewModel.getWindowsFrenchInversion()) {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
                windowState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
            } else {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
            }
        }
        else if (AppDetectEndpointUtils.WindowState.OPEN_HOPPER.equals(windowState)) {
            if (_groupViewModel != null && _groupViewModel.getWindowsFrenchInversion()) {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
                windowState = AppDetectEndpointUtils.WindowState.OPEN;
            } else {
                _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
            }
        }
        else if (AppDetectEndpointUtils.WindowState.UNLOCKED.equals(windowState)) {
            _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
        }
        else if (AppDetectEndpointUtils.WindowState.CLOSE.equals(windowState)) {
            _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROLCLOSE));
        }
        else if (AppDetectEndpointUtils.WindowState.LOCKED.equals(windowState)) {
            _PositiondetectTv.setText(getString(R.string.DETECT_DOOR_CONTROLLOCK));
        }
        else {
            _PositiondetectTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN));
        }

        String usage="";
        // The usage name passed to the picto lookup is chosen from the three window detect types.
        switch (_detectControlViewModel.getDetectType()) {
            case WindowFrench:
                usage=AppUsage.klineWindowFrench.name();
                break;

            case WindowSliding:
                usage=AppUsage.klineWindowSliding.name();
                break;

            case WindowOther:
                usage=AppUsage.klineWindowOthers.name();
                break;

            default:
                break;
        }
        _detectIv.setImageResource(PictosUtils.getCommandPictoIdFromAbsoluteValue(getContext(),usage, iControllable.getPicto(), windowState.getValue()));
    }

    /**
     * A null controllable or a fragment with no activity is logged and ignored. Everything else
     * goes to updateScreenFromDataChanged, which filters by id.
     */
    @Override
    public void onDataChange(IControllable controllable) {

        if (controllable == null) {
            log.error("Unexpected IControllable on OnDataChange");
            return;
        }

        if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            log.error("[Debugging Observer - DetectControlFragment] Unexpected Null Activity on OnDataChange");
            return;
        }

        log.debug("[Debugging Observer - DetectControlFragment] onDataChange");
        updateScreenFromDataChanged(controllable);
    }

    /**
     * Does nothing when the fragment has no context. Only the OK and failure states show a toast:
     * a green-tinted check or a red-tinted cross. Other states return before anything is shown.
     */
    @Override
    public void onRequestChange(final long requestId, final int state, final int statusCode, String error, String responseContent) {
        if(this.getContext()!=null) {
            // Inflated with a null root because the toast hosts the view itself.
            View customView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.acknowledge_custom_toast, null);
            final ImageView toastImage = (ImageView) customView.findViewById(R.id.acknowledge_custom_toast_image);

            //Only states 2 and 3 get an acknowledgement image
            if (state == TydomContract.TydomRequestContract.STATE_OK) {
                toastImage.setImageResource(AppUtils.getAttrResource(this.getContext(), R.attr.check));
                // MULTIPLY tints the icon's drawn pixels with the colour.
                toastImage.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            } else if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
                toastImage.setImageResource(AppUtils.getAttrResource(this.getContext(), R.attr.cancel));
                toastImage.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            } else {
                return;
            }

            // The custom view replaces the default toast text; the toast is centred vertically and
            // stays for the long duration.
            Toast neutralToast = new Toast(this.getContext());
            neutralToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            neutralToast.setDuration(Toast.LENGTH_LONG);
            neutralToast.setView(customView);
            neutralToast.show();
        }
    }
}
