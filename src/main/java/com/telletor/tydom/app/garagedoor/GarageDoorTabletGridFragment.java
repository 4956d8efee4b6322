/*
 * Shows a tablet page of garage doors as a non-interactive GridView backed by
 * GarageDoorTabletGridAdapter. onActivityCreated resolves the current site, builds the view models
 * and wires the adapter to the shared item list. Between onResume and onPause the products view
 * model feeds onDataChange, which copies controllable state into those items and redraws the grid.
 * Adapter callbacks point the shared presentation view model at an id and schedule requests
 * through the control view model. garageDoorValueList holds values captured before user changes,
 * and RefreshEndpointTabletUtils uses it to decide when an incoming value must not overwrite an
 * item.
 */
package com.telletor.tydom.app.garagedoor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.RefreshEndpointTabletUtils;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.GarageDoorControlViewModel;
import com.telletor.tydom.app.viewmodel.GarageDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses the lint check that fragments need only a no-argument constructor. A fragment
 * recreated through that constructor starts with an empty item list.
 */
@SuppressLint("ValidFragment")
public class GarageDoorTabletGridFragment extends Fragment implements IControllablesListener, GarageDoorTabletGridAdapter.IGarageDoorInterface, IRequestListener {

    /**
     * Keyed by item id. It is created in onActivityCreated, so it is null before that, which
     * onValueChange checks for.
     */
    private HashMap<Long, HashMap<Long, Double>> garageDoorValueList;
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;
    private GridView _gridView;
    private IPresentationViewModel _presentationVM;
    /**
     * This same list is handed to the adapter. onDataChange edits its items in place.
     */
    List<GarageDoorItem> garageDoorItems;
    private GarageDoorTabletGridAdapter _gridAdapter;
    private Site _site;
    private Logger log = LoggerFactory.getLogger(GarageDoorTabletGridFragment.class);
    private Toast toast;
    private GarageDoorProductsViewModel _garageDoorProductsViewModel;
    private GarageDoorControlViewModel _garageDoorControlViewModel;
    private SingleRequestObservable _requestObservable;



    public GarageDoorTabletGridFragment(List<GarageDoorItem> garageDoorItems) {
        this.garageDoorItems = garageDoorItems;
    }

    public GarageDoorTabletGridFragment() {
        this(new ArrayList<GarageDoorItem>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_grid_layout, container, false);
        _gridView = (GridView) view.findViewById(R.id.gridView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        garageDoorValueList = new HashMap<>();
        // The site comes from the context only when the context implements ICurrentSite. Otherwise
        // _site stays null, which is logged and then passed on to the adapter and to every
        // presentation view model initialization.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser withUser = ((ICurrentSite)getContext()).getCurrentSite();
            if (withUser != null) {
                _site = withUser.site();
            }
        }
        if (_site == null) {
            log.error("no current site");
        }

        // Casts the host to HomeActivity, so any other host activity throws here.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();
        _garageDoorControlViewModel = new GarageDoorControlViewModel(getContext(), this);
        _garageDoorProductsViewModel = new GarageDoorProductsViewModel(getContext(), this);
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());

        if (getActivity() != null) {
            _gridAdapter = new GarageDoorTabletGridAdapter(getActivity(), garageDoorItems, _presentationVM, _site, this);

            if (_gridView != null) {
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }
            // Returning true consumes every touch event delivered to the grid view itself.
            _gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //block touch for this view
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
        _garageDoorProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops control updates first. If the presentation view model still holds a controllable,
        // its current value is handed to checkPendingRequestForNewImmediateRequest, and only then
        // is the product feed stopped.
        _garageDoorControlViewModel.unsubscribe();
        if (_presentationVM != null && _presentationVM.getIControllable() != null) {
            _garageDoorControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        }
        _garageDoorProductsViewModel.unsubscribe();
    }

    private void showAddFavorisDialog() {
        // A new listener is built on each call. Only the neutral OK button does anything: it
        // dismisses this dialog.
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                //Not used
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                //Not used
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _addFavorisDialog.dismiss();
            }
        };

        String title = getString(R.string.COMMAND_FAVOURITE_TITLE);
        String message = getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE);
        _addFavorisDialog = new CustomDialog(getContext(), title, message,
                getString(R.string.COMMON_OK), onClickButtonDialogListener);

        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                //Not used

            }

            @Override
            public void OnNegatifButtonDialogClick() {
                //Not used

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }
        };

        String title = getString(R.string.COMMAND_FAVOURITE_TITLE);
        String message = getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE);
        _removeFavorisDialog = new CustomDialog(getContext(), title, message, getString(R.string.COMMON_OK), onClickButtonDialogListener);

        _removeFavorisDialog.show();
    }

    private void showDefaultsDialog(long errors, List<String> defaults, boolean intrusion) {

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

        String title = getResources().getString(R.string.COMMON_DEFAULTS);
        List<String> messages = getDefaultsInfosList(errors, defaults, intrusion);
        _defaultsDialog = new CustomDialog(getContext(), title, messages, getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);

        _defaultsDialog.show();

    }

    /**
     * If errors is positive, the result is a single not-available message and defaults and
     * intrusion are ignored. Otherwise there is one message per default, in order, with the
     * intrusion text inserted at index 0. For example, defaults [a, b] with intrusion gives
     * [intrusion, a', b']. In that case defaults must not be null.
     */
    public List<String> getDefaultsInfosList(long errors, List<String> defaults, boolean intrusion) {
        List<String> messages = new ArrayList<>();

        if (errors > 0) {
            messages.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));

        } else {
            for (String defaut : defaults) {
                messages.add(DefaultsUtils.getTextForGarageDoorDefault(getContext(), defaut));
            }
            if (intrusion) {
                messages.add(0, getString(R.string.SHUTTER_INFO_INTRUSION));
            }
        }
        return messages;
    }


    @Override
    public void onValueChange(long id) {
        // Records a value only the first time a given id changes, using the presentation view
        // model's value read before the adapter updates the item. Ids already in the map are left
        // alone.
        if (garageDoorValueList != null && !garageDoorValueList.containsKey(id)) {
            IPresentationViewModel vm = initPresentationVm(id);
            if (vm != null && vm.getIControllable() != null) {
                garageDoorValueList = RefreshEndpointTabletUtils.updateRefreshList(garageDoorValueList, id, vm.getValue());
            }
        }
    }

    @Override
    public void sendGarageDoorValueRequest(long id, double value) {
        // The shared presentation view model is repointed at this id before its controllable is
        // passed to the scheduler.
        IPresentationViewModel vm = initPresentationVm(id);
        _garageDoorControlViewModel.scheduleRequest(vm.getIControllable(), value);

    }

    @Override
    public void sendGarageDoorTriggerRequest(long id) {
        IPresentationViewModel vm = initPresentationVm(id);
        // A trigger is scheduled as a request with value 0.0 on the item's controllable.
        _garageDoorControlViewModel.scheduleRequest(vm.getIControllable(), 0.0);
    }

    /**
     * Reinitializes and returns the single shared presentation view model, replacing whatever item
     * it pointed to before.
     */
    private IPresentationViewModel initPresentationVm(long id) {
        String control = AppEndpoint.class.getName();
        _presentationVM.initialize(_site, id, control);
        return _presentationVM;
    }

    @Override
    public void favorisIsChecked(boolean favoris) {
        if (favoris) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }
    }

    @Override
    public void defaultClicked(long errors, List<String> defaults, boolean intrusion) {
        showDefaultsDialog(errors, defaults, intrusion);
    }


    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Only the request state is used. The status code, error and response content are ignored.
        showToast(state);
    }

    private void showToast(int status) {
        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.acknowledge_custom_toast_image);

            // Only OK (green check) and FAILURE (red cross) produce a toast. Any other state
            // returns before the current toast is touched.
            if (status == TydomContract.TydomRequestContract.STATE_OK) {
                imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.check));
                imageView.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            } else if (status == TydomContract.TydomRequestContract.STATE_FAILURE) {
                imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            } else {
                return;
            }
            // Cancels the previous toast so that rapid results do not queue up.
            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        }
    }


    @Override
    public void onDataChange(List<IControllable> list) {
        log.debug("[Debug GarageDoor] onDataChange[Tablet-Multiple] from Controllables List");
        // A null or empty list is ignored, null entries are logged and skipped, and only
        // controllables whose first usage is garage_door are matched to items by id.
        if (list != null && list.size() != 0) {
            for (IControllable iControllable : list) {
                if (iControllable == null) {
                    log.error("Unexpected value(NULL) on iControllable!");
                    continue;
                } else if (AppUsage.garage_door.equals(iControllable.getFirstUsage())) {
                    for (GarageDoorItem item : garageDoorItems) {
                        if (iControllable.getId() == item.getId()) {
                            double scale = iControllable.getStepValue();
                            // The step is truncated to int. The adapter uses it as the control
                            // step only when it equals 100.
                            item.setScaleValue((int) scale);

                            item.setIsFavor(iControllable.getFavorite());
                            item.setIsTrigger(iControllable.getIsTrigger());
                            item.setErrors(iControllable.getErrors());

                            // Intrusion and the shutter-protocol flag are updated only for
                            // AppEndpoint instances. Other controllables leave the item's previous
                            // values.
                            if (iControllable instanceof AppEndpoint) {
                                AppEndpoint endpoint = (AppEndpoint) iControllable;
                                item.setIntrusion(endpoint.getIntrusion());
                                item.setIsShutterProtocol(endpoint.getIsShutterProtocol());
                            }

                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setDefaults(iControllable.getDefaults());

                            // The pair holds a skip flag and the updated map. When the flag is
                            // true, the fields above are already updated but the item's value
                            // stays as the user set it.
                            Pair refresh = RefreshEndpointTabletUtils.checkNeedRefresh(garageDoorValueList, iControllable, item.getId());
                            garageDoorValueList = (HashMap) refresh.second;

                            if ((Boolean) refresh.first) {
                                continue;
                            }
                            // The value is truncated to int before it is stored.
                            item.setValue((int) iControllable.getValue());
                        }
                    }
                    // Redraws once for each garage door controllable in the list, whether or not
                    // any item matched it.
                    _gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }




}
