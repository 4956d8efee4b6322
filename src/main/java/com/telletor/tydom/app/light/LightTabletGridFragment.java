/*
 * A tablet page fragment that shows light items in a grid whose own scrolling is blocked. It turns
 * adapter callbacks into brightness requests, favourite and defaults dialogs, and acknowledgement
 * toasts, and copies incoming controllable data back into the LightItem list the adapter displays.
 * Every id-based callback first reinitialises the single shared presentation view model for that
 * id, so these callbacks rely on onActivityCreated having run. onResume subscribes the products
 * view model, whose onDataChange updates matching items, and onPause flushes any pending request
 * before unsubscribing both view models. Two refresh maps, filled in onValueChange, let
 * onDataChange leave an item's value untouched when RefreshEndpointTabletUtils.checkNeedRefresh
 * says so.
 */
package com.telletor.tydom.app.light;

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
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.LightControlViewModel;
import com.telletor.tydom.app.viewmodel.LightProductsViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tablet grid of light items. It forwards brightness and favourite actions from the adapter, and
 * copies controllable updates back into the shared LightItem list. The list arrives through the
 * list constructor, and the ValidFragment lint check is suppressed for that constructor. The
 * no-argument constructor used on re-instantiation starts with an empty list.
 */
@SuppressLint("ValidFragment")
public class LightTabletGridFragment extends Fragment implements IControllablesListener, LightTabletGridAdapter.ILightInterface, IRequestListener {
    /**
     * Shared with the adapter by reference; onDataChange mutates these items in place and then
     * notifies the adapter instead of replacing the list.
     */
    List<LightItem> lightItems;
    private LightTabletGridAdapter _gridAdapter;
    private GridView _gridView;
    /**
     * Kept as fields so the neutral-button handler created in each show method can dismiss the
     * dialog that method built.
     */
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    /**
     * Overwritten by every show*Dialog call, so it only ever holds the listener of the most
     * recently built dialog.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private Dialog _defaultsDialog = null;
    /**
     * Endpoint ids mapped to the value maps returned by RefreshEndpointTabletUtils; null until
     * onActivityCreated, so onValueChange does nothing before then.
     */
    private HashMap<Long, HashMap<Long, Double>> lightValueList;
    /** Same as lightValueList, for group items only. */
    private HashMap<Long, HashMap<Long, Double>> groupValueList;
    /**
     * Remembered so a new acknowledgement cancels the previous toast instead of queuing behind it.
     */
    private Toast toast;

    /**
     * Supplied by HomeActivity; initPresentationVm retargets this one instance per id, so its
     * controllable and value always reflect the last id passed in.
     */
    private IPresentationViewModel _presentationVM;
    private Site _site;
    private LightControlViewModel _lightControlViewModel;
    private LightProductsViewModel _lightProductsViewModel;
    private SingleRequestObservable _requestObservable;

    private Logger log = LoggerFactory.getLogger(LightTabletGridFragment.class);

    public LightTabletGridFragment() {
        lightItems = new ArrayList<LightItem>();
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller sees the value updates made by
     * onDataChange.
     */
    public LightTabletGridFragment(List<LightItem> _lightItems) {
        lightItems = _lightItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.tablet_grid_layout, container, false);
        _gridView = (GridView) rootView.findViewById(R.id.gridView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Recreated on each onActivityCreated, so pending-change tracking starts empty whenever
        // the activity is rebuilt.
        lightValueList = new HashMap<Long, HashMap<Long,Double>>();
        groupValueList = new HashMap<Long, HashMap<Long,Double>>();

        // The site comes only from a context implementing ICurrentSite; otherwise _site stays
        // null, only an error is logged, and the adapter and initPresentationVm still receive the
        // null site.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser siteWithUser = ((ICurrentSite) getContext()).getCurrentSite();
            if (siteWithUser != null) {
                _site = siteWithUser.site();
            }
        }
        if (_site == null) {
            log.error("no current site");
        }

        // The host activity must be a HomeActivity, or this cast throws ClassCastException.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();
        // Both view models get this fragment as listener; it implements both IRequestListener and
        // IControllablesListener.
        _lightControlViewModel = new LightControlViewModel(getContext(), this);
        _lightProductsViewModel = new LightProductsViewModel(getContext(), this);
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());
        if (getActivity() != null) {
            _gridAdapter = new LightTabletGridAdapter(getActivity(), lightItems, _presentationVM, _site, LightTabletGridFragment.this);
            if (_gridView != null) {
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }

            // Returning true consumes the event, so the grid's own touch handling, including
            // scrolling, never runs.
            _gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    //disable scroll
                    return true;
                }
            });
        }
    }

    @Override
    public void onDetach() {
        log.debug("[LightTabletGridFragment] onDetach");
        super.onDetach();

        // Null-checked because the fragment can detach without onActivityCreated having created
        // the observable.
        if (_requestObservable != null) {
            _requestObservable.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _lightProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The control view model is unsubscribed before the pending-request check, and the
        // products view model only after it.
        _lightControlViewModel.unsubscribe();

        // If there is a backgroud request,
        // we force sending any pending request immediately instead of waiting for background request timeout
        if (_presentationVM != null && _presentationVM.getIControllable() != null) {
            _lightControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        }

        _lightProductsViewModel.unsubscribe();
    }

    //DIALOG
    //-------------------------------------------
    private void showAddFavorisDialog() {

        // Definition interface action on all buttons
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                // Only the neutral OK button acts; the negative and positive handlers are empty,
                // and the dialog itself sends no favourite request.
                _addFavorisDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }
        };
        _addFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }
        };
        _removeFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    private void showDefaultsDialog(long value, List<String> list) {

        // Definition interface action on all buttons
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }
        };
        // The message is the list from getDefaultsInfosList, so a positive value shows one fixed
        // string instead of the defaults.
        _defaultsDialog = new CustomDialog(getContext(), getResources().getString(R.string.COMMON_DEFAULTS), getDefaultsInfosList(value, list), getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _defaultsDialog.show();
    }



    /**
     * With value above zero the result is one "not available" string and arraydefaults is ignored;
     * otherwise each code maps in order to its text, e.g. value 0 with two codes gives two texts,
     * and an empty list gives an empty result. arraydefaults must be non-null when value is zero
     * or below.
     */
    public List<String> getDefaultsInfosList(long value, List<String> arraydefaults) {
        List<String> list = new ArrayList<String>();
        if (value > 0) {
            list.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
        } else {
            Iterator it = arraydefaults.iterator();
            while (it.hasNext()) {
                // The cast is needed because the iterator is raw.
                String defaultscode = (String) it.next();
                String defaultstext = DefaultsUtils.getTextForLightDefault(getContext(), defaultscode);
                list.add(defaultstext);
            }
        }
        return list;
    }

    /**
     * Registers an id only once: while its list already holds it, later changes are ignored.
     * Groups and endpoints are kept in separate lists keyed by id. The call also retargets the shared
     * presentation VM.
     */
    @Override
    public void onValueChange(long id, boolean isGroup) {
        // Picks the map that matches the item type, since an endpoint and a group may share an id.
        HashMap<Long, HashMap<Long, Double>> valueList = isGroup ? groupValueList : lightValueList;
        if (valueList != null && !valueList.containsKey(id)) {
            IPresentationViewModel _selectedLightItemViewModel = initPresentationVm(id, isGroup);

            if (_selectedLightItemViewModel != null) {

                IControllable iControllable = _selectedLightItemViewModel.getIControllable();
                // The id is recorded only when a controllable resolves, so a later call for the
                // same id tries again.
                if (iControllable != null) {
                    if (isGroup) {
                        // The returned map replaces the field, so the field always holds what
                        // updateRefreshList produced.
                        groupValueList = RefreshEndpointTabletUtils.updateRefreshList(groupValueList, id, _selectedLightItemViewModel.getValue());
                    } else {
                        lightValueList = RefreshEndpointTabletUtils.updateRefreshList(lightValueList, id, _selectedLightItemViewModel.getValue());
                    }
                }
            }
        }
    }

    @Override
    public void sendBrightnessRequest(long id, boolean isGroup, double value) {
        IPresentationViewModel _selectedLightItemViewModel = initPresentationVm(id, isGroup);
        // Relies on initPresentationVm having retargeted the shared view model to this id just
        // before.
        _lightControlViewModel.scheduleRequest(_selectedLightItemViewModel.getIControllable(), value);
    }

    @Override
    public void sendBrightnessTriggerRequest(long id, boolean isGroup) {
        IPresentationViewModel _selectedLightItemViewModel = initPresentationVm(id, isGroup);
        // Same path as sendBrightnessRequest, with the value fixed at 0.0.
        _lightControlViewModel.scheduleRequest(_selectedLightItemViewModel.getIControllable(), 0.0);
    }

    private IPresentationViewModel initPresentationVm(long id, boolean isGroup) {
        // The class name, AppGroup or AppEndpoint, tells initialize how to resolve the id under
        // the current site.
        String endPointclassname = AppEndpoint.class.getName();
        String classname;
        if (isGroup) {
            classname = AppGroup.class.getName();
        } else {
            classname = endPointclassname;
        }
        _presentationVM.initialize(_site, id, classname);
        return _presentationVM;
    }

    @Override
    public void favorisIsChecked(boolean isFavorisChecked) {
        // Only a confirmation dialog is shown here; no favourite request is sent from this method.
        if (isFavorisChecked) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }
    }

    @Override
    public void defaultClicked(long value, List<String> arraydefaults) {
        showDefaultsDialog(value, arraydefaults);
    }

    /**
     * Only state is used; the other arguments are ignored.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        showToast(state);
    }

    private void showToast(int status) {
        // Returns early once the fragment has no context, so a request update after detach shows
        // nothing.
        if (getContext() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.acknowledge_custom_toast,null);
        ImageView _imageDelete = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);
        // 2: request succeeded, 3: request failed
        switch (status) {
            case TydomContract.TydomRequestContract.STATE_OK:
                _imageDelete.setImageResource(AppUtils.getAttrResource(getContext(),R.attr.check));
                _imageDelete.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                // Only the two handled states build a toast; any other state leaves the inflated
                // layout unused and any current toast showing.
                if (toast!=null) {
                    toast.cancel();
                }
                toast = new Toast(getContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                break;
            case TydomContract.TydomRequestContract.STATE_FAILURE:
                _imageDelete.setImageResource(AppUtils.getAttrResource(getContext(),R.attr.cancel));
                _imageDelete.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                if (toast!=null) {
                    toast.cancel();
                }
                toast = new Toast(getContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                break;
        }
    }

    @Override
    public void onDataChange(List<IControllable> iControllableList) {
        log.debug("[Debug Light] onDataChange[Tablet-Multiple] from IControllable List");
        // A null or empty list returns before the adapter is notified.
        if ((iControllableList == null) || (iControllableList.size() == 0)) {
            return;
        }
        for (IControllable iControllable : iControllableList){
            if (iControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            // Controllables whose first usage is not light are skipped without touching any item.
            if (AppUsage.light.equals(iControllable.getFirstUsage())) {
                boolean isGroup = (iControllable instanceof AppGroup);
                for (LightItem item : lightItems) {
                    // Both id and group flag must match, because groups and endpoints can share an
                    // id.
                    if ((iControllable.getId() == item.getId()) && (isGroup == item.isGroup())) {
                        // The int cast truncates toward zero, e.g. a step value of 2.7 becomes 2.
                        item.setScaleValue((int)iControllable.getStepValue());
                        item.setIsFavor(iControllable.getFavorite());
                        item.setErrors(iControllable.getErrors());
                        item.setValueIsUnknown(iControllable.valueIsUnknown());
                        item.setValueIsValid(iControllable.valueIsValid());
                        item.setDefaults(iControllable.getDefaults());
                        // value check with list of refresh.
                        Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> pair = RefreshEndpointTabletUtils.checkNeedRefresh(isGroup ? groupValueList : lightValueList, iControllable, item.getId());
                        if (isGroup) {
                            groupValueList = pair.second;
                        } else {
                            lightValueList = pair.second;
                        }
                        if (pair.first) {
                            // Skipping leaves only the value unchanged; scale, favourite, errors,
                            // validity and defaults were already copied.
                            continue;
                        }
                        // Truncates like the scale value, e.g. 49.9 becomes 49.
                        item.setValue((int)iControllable.getValue());
                    }
                }
                // Runs once per light controllable, even when no item matched it.
                _gridAdapter.notifyDataSetChanged();
            }
        }
    }
}
