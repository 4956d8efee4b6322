/*
 * Hosts the door tile grid and serves as the adapter's callback target, the controllables data
 * listener and the request-state listener. onActivityCreated resolves the current site, takes the
 * shared presentation view model from the host activity, builds the control and products view
 * models, and attaches the adapter. The products view model is subscribed in onResume and
 * unsubscribed in onPause. Its data updates copy door position, validity flags and defaults into
 * the shared item list, then refresh the grid. Door requests are scheduled through the control
 * view model after the presentation view model is pointed at the item, and request state changes
 * show a tick or cross toast.
 */
package com.telletor.tydom.app.belmdoor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.BelmDoorControlViewModel;
import com.telletor.tydom.app.viewmodel.BelmDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The argument constructor breaks the rule that fragments need only a no-arg constructor, which
 * the lint suppression silences. A fragment the platform recreates goes through the no-arg
 * constructor and starts with an empty list.
 */
@SuppressLint("ValidFragment")
public class BelmDoorTabletGridFragment extends Fragment
        implements IControllablesListener, BelmDoorTabletGridAdapter.IdetectInterface, IRequestListener {

    private GridView _gridView;
    private IPresentationViewModel _presentationVM;
    private Site _site;
    private BelmDoorProductsViewModel _belmDoorProductsViewModel;
    private SingleRequestObservable _requestObservable;
    private BelmDoorControlViewModel _belmDoorControlViewModel;
    private BelmDoorTabletGridAdapter _gridAdapter;

    /**
     * Each dialog is kept in a field so its own button callback can dismiss it.
     */
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    /**
     * Shared slot that every show*Dialog method overwrites before building its dialog.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    /**
     * Kept so a pending toast can be cancelled before a new one is shown.
     */
    private Toast toast;
    private Dialog _defaultsDialog = null;

    /**
     * The same list instance is handed to the adapter, so onDataChange edits items in place and
     * the adapter sees them after notifyDataSetChanged.
     */
    List<BelmDoorItem> belmDoorItems;

    private Logger log = LoggerFactory.getLogger(BelmDoorTabletGridFragment.class);

    /**
     * Instantiates.
     */
    public BelmDoorTabletGridFragment(List<BelmDoorItem> belmDoorItems) {
        super();
        this.belmDoorItems = belmDoorItems;
    }

    public BelmDoorTabletGridFragment() {
        this(new ArrayList<BelmDoorItem>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_grid_layout, container, false);

        _gridView = (GridView)view.findViewById(R.id.gridView);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The site is only read when the host implements ICurrentSite. Otherwise it stays null, an
        // error is logged, and the adapter is still built with a null site.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser currentSite = ((ICurrentSite) getContext()).getCurrentSite();
            if (currentSite != null) {
                this._site = currentSite.site();
            }
        }
        if (_site == null) {
            log.error("no current site");
        }

        // The cast throws ClassCastException unless the host activity is a HomeActivity.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();
        _belmDoorControlViewModel = new BelmDoorControlViewModel(getContext(), this, AppEndpoint.class.getName());
        _belmDoorProductsViewModel = new BelmDoorProductsViewModel(getActivity(), this);
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());

        if (getActivity() != null) {
            _gridAdapter = new BelmDoorTabletGridAdapter(getActivity(), belmDoorItems, _presentationVM, _site, this);
            if (_gridView != null) {
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }
            // Disable scroll
            _gridView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Bloque le scroll
                    return true;

                }
            });
        }

    }

    @Override
    public void onDetach() {
        log.debug("[GarageDoorTabletGridFragment] onDetach");

        super.onDetach();
        if (_requestObservable != null) {
            _requestObservable.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unsubscribe in onPause, so data updates only arrive while the fragment is
        // resumed.
        _belmDoorProductsViewModel.subscribe(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the presentation view model currently points at an AppEndpoint are that
        // endpoint and its current door position handed to the control view model's
        // pending-request check, before updates stop.
        if (_presentationVM != null && _presentationVM.getIControllable() != null
                && _presentationVM.getIControllable() instanceof AppEndpoint) {
            _belmDoorControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(),
                    ((AppEndpoint) _presentationVM.getIControllable()).getBelmDoorPosition());
        }
        _belmDoorProductsViewModel.unsubscribe();
    }

    /**
     * Only the neutral (OK) button dismisses this one-button dialog; the positive and negative
     * callbacks are empty.
     */
    private void showAddFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _addFavorisDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        };

        _addFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE),
                getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        };

        _removeFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE),
                getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * The dialog message is the list built by getDefaultsInfosList.
     */
    private void showDefaultsDialog(long errors, List<String> defaults) {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }
        };
        _defaultsDialog = new CustomDialog(getContext(), getResources()
                .getString(R.string.COMMON_DEFAULTS), getDefaultsInfosList(errors, defaults),
                getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _defaultsDialog.show();
    }

    /**
     * Example: errors = 3 gives a one-line list with the not-available message; errors = 0 gives
     * an empty list.
     */
    public List<String> getDefaultsInfosList(long errors, List<String> defaults) {
        List<String> defaultsList = new ArrayList<>();
        if (errors > 0) {
            defaultsList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaultsList;
        }

        return defaultsList;

    }

    /**
     * initPresentationVm must run first so that getIControllable returns the endpoint for this id
     * when the request is scheduled.
     */
    @Override
    public void sendBelmDoorPositionRequest(long id, AppBelmDoorEndpointUtils.DoorPosition doorPosition) {
        initPresentationVm(id);
        _belmDoorControlViewModel.scheduleRequest(_presentationVM.getIControllable(),
                doorPosition);

    }

    /**
     * Uses the site resolved in onActivityCreated, which may be null.
     */
    private void initPresentationVm(long id) {
        String deviceKey = AppEndpoint.class.getName();
        _presentationVM.initialize(_site, id, deviceKey);
    }

    /**
     * Checked leads to the add-favourite message and unchecked to the remove-favourite message;
     * both dialogs only inform and do not change anything themselves.
     */
    @Override
    public void favorisIsChecked(boolean couldBeChecked) {
        if (couldBeChecked) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }

    }

    @Override
    public void defaultClicked(long errors, List<String> defaults) {
            showDefaultsDialog(errors, defaults);
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Only the state is used; requestId, error and responseContent are ignored.
        showToast(state);
    }

    /**
     * Does nothing when the fragment has no context. STATE_OK shows a green-tinted check and
     * STATE_FAILURE a red-tinted cross; any other state returns before a toast is built.
     */
    private void showToast(int status) {

        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView image = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);

            // 2 : requête terminée, 3 : requête en erreur
            switch (status) {
                case TydomContract.TydomRequestContract.STATE_OK:
                    image.setImageResource(AppUtils
                            .getAttrResource(getContext(), R.attr.check));
                    image.setColorFilter(Color.GREEN,
                            PorterDuff.Mode.MULTIPLY);
                    break;
                case TydomContract.TydomRequestContract.STATE_FAILURE:
                    image.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                    image.setColorFilter(Color.RED,
                            PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    return;
            }
            // Cancelling the previous toast stops toasts from queueing when several requests
            // finish close together.
            if (this.toast != null) {
                this.toast.cancel();
            }
            this.toast = new Toast(getContext());
            int verticalOffset = 0;
            this.toast.setGravity(Gravity.CENTER_VERTICAL, 0, verticalOffset);
            this.toast.setDuration(Toast.LENGTH_LONG);
            this.toast.setView(layout);
            this.toast.show();

        }
    }

    /**
     * A null or empty list changes nothing. For every pair of controllable and item with equal
     * ids, defaults are copied; door position and its unknown and valid flags are copied only from
     * AppEndpoint instances. notifyDataSetChanged runs once per controllable, so three
     * controllables trigger three refreshes.
     */
    @Override
    public void onDataChange(List<IControllable> controllables) {
        log.debug("[Debug BelmDoor] onDataChange[Tablet-Multiple] from Controllables List");
        if (controllables != null && controllables.size() != 0) {

            for (IControllable controllable : controllables) {
                for (BelmDoorItem belmDoorItem : belmDoorItems) {
                    if (controllable.getId() == belmDoorItem.getId()) {
                        if (controllable instanceof AppEndpoint) {

                            AppEndpoint endpoint = (AppEndpoint) controllable;

                            belmDoorItem.setDoorPosition(endpoint.getBelmDoorPosition());
                            belmDoorItem.setValueIsUnknown(endpoint.belmDoorPositionIsUnknown());
                            belmDoorItem.setValueIsValid(endpoint.belmDoorPositionIsValid());
                        }
                        belmDoorItem.setDefaults(controllable.getDefaults());
                    }
                }
                _gridAdapter.notifyDataSetChanged();
            }
        }
    }


}
