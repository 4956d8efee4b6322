/*
 * Lists the items from AlarmProductsViewModel.getIrVideoList for the selected site's first alarm
 * endpoint. A tap on a row sends that item's command through RequestManager and shows an
 * information dialog. onViewCreated stops early, leaving the list without an adapter, when no site
 * is selected or the site has no alarm endpoint. The view model subscribes this fragment in
 * onResume and unsubscribes it in onPause. Request changes are only logged, and endpoint changes
 * are ignored.
 */
package com.telletor.tydom.app.alarm.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.AlarmProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for alarm surveillance
 */

public class AlarmSurveyFragment extends Fragment implements IRequestListener, AlarmSurveyAdapter.OnAlarmCoupOeilItemClickListener, IEndpointsListener {

    private Logger log = LoggerFactory.getLogger(AlarmSurveyFragment.class);

    private RequestManager _requestManager;
    /**
     * Created first in onViewCreated, before the site checks, so onResume and onPause can
     * subscribe and unsubscribe even when setup stops early.
     */
    private AlarmProductsViewModel _alarmProductsViewModel;

    private Site.WithUser _site;
    /**
     * Null unless the site has at least one endpoint whose first usage is alarm.
     */
    private Endpoint.WithUser _alarmEndpoint;

    private ListView _alarmLv;
    private AlarmSurveyAdapter adapter;
    /**
     * Replaced in onViewCreated by the view model's list, which is the list the adapter shows.
     */
    private List<AlarmIRVideoItem> _data = new ArrayList<>();

    private CustomDialog _alarmCoupOeilDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_coup_oeil_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _alarmProductsViewModel = new AlarmProductsViewModel(getContext(), this);
        _requestManager = new RequestManager(getContext().getContentResolver());
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite();
        if(_site == null)
        {
            log.error("No selected site, can't access irv");
            return;
        }
        List<Endpoint.WithUser> endpoints = new EndpointManager(getContext().getContentResolver()).getEndpointsListByFirstUsage(_site.site(), AppUsage.alarm.name());
        // Takes the first alarm endpoint when several exist; a null or empty list gives null.
        _alarmEndpoint = (endpoints == null || endpoints.isEmpty()) ? null : endpoints.get(0);
        if(_alarmEndpoint == null)
        {
            log.error("No alarm, can't access irv");
            return;
        }

        _data = _alarmProductsViewModel.getIrVideoList(getContext());

        _alarmLv = (ListView) view.findViewById(R.id.alarm_coup_oeil_list);
        adapter = new AlarmSurveyAdapter(getContext(), _data, this);
        _alarmLv.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription covers only the time the fragment is resumed; it is removed again in
        // onPause.
        _alarmProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _alarmProductsViewModel.unsubscribe();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Only logs the new state; the outcome of a sent command changes neither the list nor the
        // dialog.
        log.debug("Request " + requestId + " changed to state " + TydomContract.TydomRequestContract.stateToString(state) + " with content : " + responseContent);
    }

    @Override
    public void onItemClick(AlarmIRVideoItem alarmIRVideoItem) {
        showAlarmCoupOeilDialog(alarmIRVideoItem.getId());
    }

    // Sends the IR video command for the given item and informs the user
    private void showAlarmCoupOeilDialog(long id)
    {
        // Of the three callbacks only the neutral one acts: it closes the dialog and, while
        // attached to an activity, leaves this screen via onBackPressed.
        _alarmCoupOeilDialog = new CustomDialog(getContext(), getString(R.string.SMS_VIDEO_TITLE), getString(R.string.SMS_VIDEO_MESSAGE),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener(){
                    @Override
                    public void OnNegatifButtonDialogClick() {
                    }

                    @Override
                    public void OnNeutralButtonDialogClick() {
                        _alarmCoupOeilDialog.dismiss();
                        if (getActivity() != null){
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                    }
                });

        // The item's id, cast to int, selects the string pair sent with the request.
        Pair<String, String> stringPair = AppAlarmTyxalPlusEndpointUtils.getIrvCmdParameter((int) id);
        // Relies on _site and _alarmEndpoint being set; rows, and so taps, exist only when
        // onViewCreated passed both checks, because the adapter is attached after them.
        _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, stringPair);
        // Shown after setCDataRequest returns, so the dialog appears once the command has been
        // handed to RequestManager.
        _alarmCoupOeilDialog.show();
    }

    @Override
    public void onDataEndpointsChange(List<Endpoint.WithUser> list) {
    }
}
