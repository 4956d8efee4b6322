/*
 * Shows one door endpoint, chosen from a list of doors, and lets the user switch doors with tabs,
 * see the door's position and fault state, and send an open request from the door picture.
 * onCreate reads the endpoint id from the arguments. onViewCreated loads the site and the door
 * list, builds a presentation view model that holds the current IControllable and a control view
 * model that sends requests, wires the click listeners, and selects the matching tab. The control
 * view model is subscribed in onResume and unsubscribed in onPause, and while subscribed it calls
 * back onDataChange and onRequestChange on this fragment. Those callbacks repaint the position
 * text, the door picture and the fault icon, or show a result toast. Selecting another tab
 * rebuilds both view models for the new door's id.
 */
package com.telletor.tydom.app.belmdoor;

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
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.viewmodel.BelmDoorControlViewModel;
import com.telletor.tydom.app.viewmodel.BelmDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils.DoorPosition;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelmDoorControlFragment extends Fragment implements ICommandListener, IRequestListener {

    /**
     * Fully qualified AppEndpoint class name; it is passed to both view models and set again each
     * time they are rebuilt.
     */
    protected String className;
    private Logger log = LoggerFactory.getLogger(BelmDoorControlFragment.class);



    // Chips components
    private TabLayout _tabLayout = null;
    // POD Image components
    private ImageView _belmDoorIv = null;
    // Favorite components
    private ToggleButton _favoriteToggle = null;
    private ImageView _defaultImageView = null;
    // AlertDialog
    private  CustomDialog _sendDetectCommandDialog;

    /**
     * Shared by the defaults and favorite dialogs; each show method replaces it before building
     * its own dialog.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private TextView _belmDoorPositionTv = null;
    // Back button components
    private View _backButton = null;
    // Add favoris dialog
    private Dialog _addFavorisDialog = null;
    // Remove favoris dialog
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;
    /**
     * Id of the door on screen. It stays 0 without arguments, is set in onCreate, and is replaced
     * on tab selection. It picks the initial tab and keys the presentation view model.
     */
    private long _IControllableId = 0;
    /**
     * Last position applied by updateScreenFromDataChanged. The door picture click reads it: CLOSE
     * asks for confirmation, OPEN schedules a request directly, and any other value does nothing.
     * Because it starts at UNKNOWN, clicks before the first update are ignored.
     */
    private DoorPosition _currentPosition = DoorPosition.UNKNOWN;
    /**
     * Holds one entry per tab, in tab order, so a tab position is also an index into this list.
     */
    private List<BelmDoorItem> _belmDoorProductsList;
    private BelmDoorControlViewModel _belmDoorControlViewModel;
    private IPresentationViewModel _presentationVM;
    private Site _site;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // The default of 1 applies only when arguments exist but lack the key; with no
            // arguments the id stays 0.
            this._IControllableId = bundle.getLong("belmDoorItemId", 1);
        }
    }


    /**
     * Creates the view for the Fragment.
     *
     * @param inflater  the LayoutInflater to be used
     * @param container the root view for the Fragment
     * @param bundle    the bundle containing the Fragment's state
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.belm_door_control_fragment_layout, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The site must be known before either view model is initialized, since both initialize
        // calls take it.
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite().site();
        _presentationVM = ((HomeActivity) getActivity()).getPresentationVM();
        _belmDoorProductsList = (new BelmDoorProductsViewModel(getActivity(), null)).getBelmDoorItemList();

        // Instantiate ViewModels - Simulate Collection Fragment
        this.className = AppEndpoint.class.getName();
        List<IControllableManager> managers = new ArrayList<>();
        managers.add(new AppEndpointManager(getActivity().getContentResolver()));
        // The router has a single AppEndpointManager, and initialize loads the controllable for
        // _IControllableId. Every later getIControllable call relies on that load.
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
        _presentationVM.initialize(_site, _IControllableId, className);

        // Passes this fragment as the command listener; the data subscription waits until
        // onResume.
        _belmDoorControlViewModel = new BelmDoorControlViewModel(getActivity(), this, className);
        _belmDoorControlViewModel.initialize(_site, className);

        // Retrieve components
        _belmDoorIv = (ImageView) view.findViewById(R.id.belm_door_iv);
        _favoriteToggle = (ToggleButton) view.findViewById(R.id.belm_door_control_favorite);
        _defaultImageView = (ImageView) view.findViewById(R.id.belm_door_control_default);
        // bringToFront raises these views above their siblings in z-order so they draw over the
        // door picture.
        _favoriteToggle.bringToFront();
        _favoriteToggle.setVisibility(View.GONE);
        _defaultImageView.bringToFront();
        _belmDoorPositionTv = (TextView) view.findViewById(R.id.belm_door_control_top_dynamic_position_text);
        _belmDoorPositionTv.bringToFront();
        _tabLayout = (TabLayout) view.findViewById(R.id.belm_door_control_tab_layout);
        // Set the tab header
        setTablayout(view);

        // Favorite Switch
        _favoriteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked already
                // holds the new favorite value.
                if (_favoriteToggle.isChecked()) {
                    _presentationVM.setFavorite(true);
                    showAddFavorisDialog();
                } else {
                    _presentationVM.setFavorite(false);
                    showRemoveFavorisDialog();
                }
            }
        });
        _belmDoorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoorPosition.CLOSE == _currentPosition) {
                    showSendCommandDialog();
                } else if (DoorPosition.OPEN == _currentPosition) {
                    _belmDoorControlViewModel.scheduleRequest(_presentationVM.getIControllable(),DoorPosition.OPEN);
                }
            }
        });

        _defaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultsDialog();
            }
        });
        long id = this._tabLayout.getSelectedTabPosition();
        IControllable appEndpoint = _presentationVM.getIControllable();
        // This only applies the favorite flag and redraws the picture; the position text and
        // picture arrive later through onDataChange.
        updateData(id, appEndpoint);
    }

    /**
     * Single-button dialog whose neutral OK button closes it; the message lines come from
     * getDefaultsInfosList.
     */
    private void showDefaultsDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }
        };
        _defaultsDialog = new CustomDialog(getContext(),this.getResources().getString(R.string.COMMON_DEFAULTS), getDefaultsInfosList(), this.getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _defaultsDialog.show();
    }


    /**
     * Returns one "equipment not available" line when the error count is above
     * AppUtils.MAX_ERRORS_COUNT, and an empty list otherwise. For example, an error count one
     * above the limit gives one line, while a count equal to the limit gives none.
     */
    public List<String> getDefaultsInfosList() {
        List<String> infoList = new ArrayList<>();
        if(_presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT){
            infoList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
        }else{
            return infoList;
        }
        return infoList;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause. It uses the presentation view model's current id, so
        // after a tab change it resubscribes to the door last shown.
        _belmDoorControlViewModel.subscribe(_site,_presentationVM.getId(), _presentationVM.getFirstUsage(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _belmDoorControlViewModel.unsubscribe();
        // Runs the same pending-request check that onTabSelected performs when leaving a door,
        // this time for the door on screen when the fragment pauses.
        _belmDoorControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(),DoorPosition.OPEN);
    }
    private void updateData(long IControllableId, IControllable iControllable){
        setFavorite(iControllable.getFavorite());
        _belmDoorIv.invalidate();
    }

    /**
     * Does nothing if the fragment is detached (no context). When the error count is over the
     * limit it only shows the disconnect text and sends nothing. Otherwise it shows the door as
     * open locally, then schedules the OPEN request.
     */
    private void setPositionDetect() {
        if(getContext() != null && _presentationVM != null) {
            if (_presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT ) {
                // Disconnect
                _belmDoorPositionTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
            }else{
                // Update Position
                AppEndpoint appEndpoint = (AppEndpoint)_presentationVM.getIControllable();
                // The position is set on the local endpoint before any reply arrives, so the
                // screen shows open at once. The next onDataChange repaints from whatever the
                // endpoint reports then.
                appEndpoint.setBelmDoorPosition(DoorPosition.OPEN);
                updateDoorScreenData(_presentationVM.getIControllable(), appEndpoint, true);
                //send Command
                _belmDoorControlViewModel.scheduleRequest(_presentationVM.getIControllable(), DoorPosition.OPEN);

            }
        }
    }

    /**
     * setChecked does not fire the click listener, so restoring the flag here neither updates the
     * view model nor opens a favorite dialog.
     */
    public void setFavorite(boolean isChecked) {
        _favoriteToggle.setChecked(isChecked);
    }

    /**
     * Show a add favoris dialog
     */
    private void showAddFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _addFavorisDialog.dismiss();
            }
        };
        _addFavorisDialog = new CustomDialog(getContext(), this.getString(R.string.COMMAND_FAVOURITE_TITLE), this.getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE), this.getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _addFavorisDialog.show();

    }

    /**
     * Show a dialog asking to confirm sending the door detection command.
     */
    private void showSendCommandDialog() {
        // The positive (confirm) button dismisses the dialog and then runs setPositionDetect; the
        // negative (cancel) button only dismisses it.
        _sendDetectCommandDialog = new CustomDialog(getContext(), this.getString(R.string.DETECT_DOOR_ALERT_TITLE), this.getString(R.string.DETECT_DOOR_ALERT_TEXT), this.getString(R.string.COMMON_CANCEL), this.getString(R.string.COMMON_CONFIRM), new CustomDialog.OnClickButtonDialogListener() {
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
     * Show a remove favoris dialog
     */
    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }
        };
        _removeFavorisDialog = new CustomDialog(getContext(), this.getString(R.string.COMMAND_FAVOURITE_TITLE), this.getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), this.getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * Fills the tab layout with one tab per door and selects the current one.
     *
     * @param view the fragment's root view
     */
    private void setTablayout(View view) {
        // Guidelines are adjusted before any tabs are added.
        removeTabLayoutOnSmallScreens(view);
        for (BelmDoorItem belmDoorItem : _belmDoorProductsList) {
            // Tabs are added in list order, and a null header gives an empty label. toUpperCase
            // uses the device's default locale.
            _tabLayout.addTab(_tabLayout.newTab().setText(belmDoorItem.getHeaderText() != null ? belmDoorItem.getHeaderText().toUpperCase() : ""));
        }
        // Linear search for the tab whose door id matches. With three doors and a match on the
        // third, index is 2; with no match the loop ends at 3 and the next line falls back to 0.
        int index = 0;
        for(final BelmDoorItem belmDoorItem : this._belmDoorProductsList) {
            if (belmDoorItem.getId() == this._IControllableId) {
                break;
            }
            index++;
        }
        index = index < this._belmDoorProductsList.size() ? index : 0;
        // This selection happens before the listener below is added, so it does not rebuild the
        // view models.
        _tabLayout.getTabAt(index).select();
        final int finalTabPosition = index;
        // The selection is posted twice to the view's message queue so it runs after the current
        // pass. By then the listener is registered, but selecting an already selected tab goes to
        // onTabReselected, which is empty. So only a different selection would trigger a rebuild.
        _tabLayout.post(new Runnable() {
            public void run() {
                _tabLayout.post(new Runnable() {
                    public void run() {

                        _tabLayout.getTabAt(finalTabPosition).select();
                    }
                });
            }
        });
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // At this point _presentationVM still holds the door being left, so the
                // pending-request check applies to that door.
                _belmDoorControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), DoorPosition.OPEN);
                // The tab position is valid as a list index because the tabs were added in list
                // order.
                _IControllableId = _belmDoorProductsList.get(tab.getPosition()).getId();
                // After this rebuild, getIControllable returns the newly selected door.
                changeCurrentEndpoint();
                updateData(tab.getPosition(), _presentationVM.getIControllable());
                // The view model's own controllable always matches its id, so the screen repaints
                // at once without waiting for an update.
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
     * Reloads the door list and builds a new presentation view model for _IControllableId. It
     * unsubscribes the old control view model before replacing it, so that model stops calling
     * this fragment, and then subscribes the new one straight away.
     */
    private void changeCurrentEndpoint() {
        // Instantiate ViewModels - Simulate Collection Fragment
        this._belmDoorProductsList = (new BelmDoorProductsViewModel(getActivity(), null)).getBelmDoorItemList();

        this.className = AppEndpoint.class.getName();
        List<IControllableManager> managers = new ArrayList<>();
        managers.add(new AppEndpointManager(getActivity().getContentResolver()));
        this._presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
        this._presentationVM.initialize(this._site, this._IControllableId, className);

        this._belmDoorControlViewModel.unsubscribe();
        this._belmDoorControlViewModel = new BelmDoorControlViewModel(getActivity(), this, this.className);
        this._belmDoorControlViewModel.initialize(this._site, className);
        this._belmDoorControlViewModel.subscribe(this._site, this._presentationVM.getId(), _presentationVM.getFirstUsage(), this);
    }

    /**
     * Works only on displays shorter than 1000 pixels, measured by getSize in raw pixels, so the
     * test depends on density. For example, a 960-pixel-tall display is adjusted and a
     * 1920-pixel-tall one is left alone. The tab bar guideline moves to the top edge (0), the top
     * guideline to 5% and the bottom guideline to 75%.
     */
    private void removeTabLayoutOnSmallScreens(View view) {
        Display screen = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        screen.getSize(point);

        int screenHeight = point.y;
        int heightPhone1 = 1000;

        if (screenHeight < heightPhone1) {
            Guideline guideline = (Guideline) view.findViewById(R.id.top_tab_bar_guideline);
            Guideline guideline2 = (Guideline) view.findViewById(R.id.top_guideline);
            Guideline guideline3 = (Guideline) view.findViewById(R.id.bottom_guideline);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            params.guidePercent = 0.0f;
            guideline.setLayoutParams(params);

            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) guideline2.getLayoutParams();
            params2.guidePercent = 0.05f;
            guideline2.setLayoutParams(params2);

            ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) guideline3.getLayoutParams();
            params3.guidePercent = 0.75f;
            guideline3.setLayoutParams(params3);

            // requestLayout makes the new guideline percentages take effect.
            view.requestLayout();
            view.invalidate();
        }
    }

    private void updateScreenFromDataChanged(IControllable iControllable) {
        // Only updates for the door on screen are applied; an update whose id differs from the
        // presentation view model's id is dropped. The fault icon is hidden first and shown again
        // only if the defaults list is non-empty or the error count is over the limit.
        if(iControllable != null && iControllable.getId() == _presentationVM.getId()) {
            // Defaults
            _defaultImageView.setVisibility(View.INVISIBLE);
            // Keep the latest IControllable
            _presentationVM.setIControllable(iControllable);

            if ( null != iControllable.getDefaults() && 0 != iControllable.getDefaults().size()) {
                _defaultImageView.setVisibility(View.VISIBLE);
                _defaultImageView.setImageResource(com.telletor.tydom.app.AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
            }
            if (iControllable instanceof AppEndpoint) {
                //set the position
                AppEndpoint appEndpoint = ((AppEndpoint) iControllable);
                DoorPosition position = appEndpoint.getBelmDoorPosition();
                log.debug("[Debugging Observer - BelmDoorControlFragment] updateScreenFromDataChanged. Position = {}", position);
                updateDoorScreenData(iControllable, appEndpoint, true);
                // Stored after repainting; the door picture click handler reads it.
                this._currentPosition = position;
            }
            // En disconnection
            if (iControllable.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                _defaultImageView.setVisibility(View.VISIBLE);
                _defaultImageView.setImageResource(com.telletor.tydom.app.AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
                _belmDoorPositionTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
            }
            _belmDoorIv.invalidate();
        }

    }

    private void updateDoorScreenData(IControllable iControllable, AppEndpoint appEndpoint, boolean updateScreen) {


        // Any position other than OPEN, CLOSE or LOCK shows the unknown text.
        if (DoorPosition.OPEN.equals(appEndpoint.getBelmDoorPosition())) {
            _belmDoorPositionTv.setText(getString(R.string.DETECT_DOOR_CONTROL_OPEN));
        } else if (DoorPosition.CLOSE.equals(appEndpoint.getBelmDoorPosition())) {
            _belmDoorPositionTv.setText(getString(R.string.DETECT_DOOR_CONTROLCLOSE));
        } else if (DoorPosition.LOCK.equals(appEndpoint.getBelmDoorPosition())) {
            _belmDoorPositionTv.setText(getString(R.string.DETECT_DOOR_CONTROL_KEY_JAIL));
        } else {
            _belmDoorPositionTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN));
        }

        // The picture resource is chosen from the last usage name, the endpoint's picto and the
        // numeric position value.
        int pictoId = PictosUtils.getCommandPictoIdFromAbsoluteValue(getContext(), iControllable.getLastUsage().name(), iControllable.getPicto(), appEndpoint.getBelmDoorPosition().getValue());
        _belmDoorIv.setImageResource(pictoId);
    }


    @Override
    public void onDataChange(IControllable iControllable) {
        // Null updates, and updates that arrive while the fragment has no activity, are logged and
        // dropped before any repaint that needs the context.
        if (iControllable == null) {
            log.error("Unexpected IControllable on OnDataChange");
            return;
        }
        if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            log.error("[Debugging Observer - DetectControlFragment] Unexpected Null Activity on OnDataChange");
            return;
        }
        log.debug("[Debugging Observer - DetectControlFragment] onDataChange");
        updateScreenFromDataChanged(iControllable);
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // A toast is built only while the fragment has a context.
        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // It is inflated without a parent because the view becomes the toast's content.
            View toastView = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView toastImage = (ImageView) toastView.findViewById(R.id.acknowledge_custom_toast_image);
            // Only states 2 and 3 show a toast; every other state returns without one. Status code,
            // error and response content are not used.
            switch (state) {
                case TydomContract.TydomRequestContract.STATE_OK:
                    toastImage.setImageResource(com.telletor.tydom.app.AppUtils.getAttrResource(getContext(), R.attr.check));
                    // MULTIPLY tints the check icon green; the failure branch tints the cancel
                    // icon red the same way.
                    toastImage.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    break;
                case TydomContract.TydomRequestContract.STATE_FAILURE:
                    toastImage.setImageResource(com.telletor.tydom.app.AppUtils.getAttrResource(getContext(), R.attr.cancel));
                    toastImage.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    return;
            }

            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        }
    }


}
