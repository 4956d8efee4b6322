/*
 * Shows the alarm's active default categories as a list built from an integer bit mask argument,
 * and opens the matching detail fragment when a row is tapped. onViewCreated reads the mask and
 * the "password" argument, looks up the selected site and its first alarm-usage endpoint, and adds
 * one cell for each bit that is set. When manageOnBackPressed is called and the
 * unacknowledged-event bit was set, it asks whether to acknowledge, sends an acknowledgement
 * request through RequestManager on yes, and pops the back stack on either answer. The site,
 * endpoint, request manager and analytics fields set in onViewCreated are read later by those
 * dialog callbacks.
 */
package com.telletor.tydom.app.alarm.defaults;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmItemCell;
import com.telletor.tydom.app.alarm.AlarmItemCellAdapter;
import com.telletor.tydom.app.alarm.defaults.autoprotection.AlarmAutoprotectionFragment;
import com.telletor.tydom.app.alarm.defaults.defaultspending.AlarmDefaultsPendingFragment;
import com.telletor.tydom.app.alarm.defaults.inactiveproducts.AlarmInactiveProductsFragment;
import com.telletor.tydom.app.alarm.defaults.unackedevent.AlarmUnackedEventsFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IRequestListener only to log request state changes, and is the click listener handed
 * to the row adapter.
 */
public class AlarmDefaultsFragment extends Fragment implements IRequestListener, AlarmItemCellAdapter.OnAlarmCellItemClickListener
{
    private Logger log = LoggerFactory.getLogger(AlarmDefaultsFragment.class);

    // View
    private ListView _alarmLv;
    private AlarmItemCellAdapter adapter;
    /**
     * Allocated in the constructor but replaced by a fresh list in onViewCreated, so rows never
     * pile up when the view is recreated.
     */
    private ArrayList<AlarmItemCell> _data;
    /**
     * Argument key for an int bit mask; a missing key or missing arguments give 0, which builds an
     * empty list.
     */
    public static final String TYPES_OF_DEFAULT = "TYPES_OF_DEFAULT";
    /**
     * Read from the "password" argument with "" as default, but stays null when the fragment has
     * no arguments at all; only the Tyxal Plus acknowledgement uses it.
     */
    private String _password;


    // Alarm
    private Site _site;
    /**
     * First endpoint with alarm usage on the selected site; stays null when no site is selected or
     * the site has none, and the positive dialog button then sends nothing.
     */
    private Endpoint.WithUser _alarmEndpoint;
    /**
     * Created only when a site is selected; it is used only behind the _alarmEndpoint null check,
     * which can only pass when a site was found.
     */
    private RequestManager _requestManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    // default message to clear
    private boolean _hasUnackedEvent;
    /**
     * Rebuilt every time the clear dialog is shown.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private CustomDialog _defaultsDialog;


    public AlarmDefaultsFragment()
    {
        super();
        _data = new ArrayList<AlarmItemCell>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.alarm_defaults_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // get arguments
        int typesOfDefault = 0;
        // Arguments may be absent, in which case the mask stays 0 and no rows are shown.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            typesOfDefault = bundle.getInt(TYPES_OF_DEFAULT, 0);
            _password = bundle.getString("password", "");
        }

        // Get site and endpoint
        SiteManager siteManager = new SiteManager(getContext().getContentResolver());
        // May be null; then the endpoint and request manager are left unset.
        Site.WithUser site = siteManager.getSelectedSite();

        if (site != null)
        {
            _site = site.site();

            // Get alarm endpoint (The first one)
            EndpointManager endpointManager = new EndpointManager(getContext().getContentResolver());
            List<Endpoint.WithUser> endpoints = endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.alarm.name());

            // Only the first matching endpoint is kept; any others are ignored.
            if (endpoints.size() > 0)
            {
                _alarmEndpoint = endpoints.get(0);
            }

            _requestManager = new RequestManager(getContext().getContentResolver());

        }

        // firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());


        _alarmLv = (ListView) view.findViewById(R.id.alarm_list);

        // types of default are bit flags: 1 pending, 2 inactive products, 4 autoprotection, 8 unacked
        _data = new ArrayList<AlarmItemCell>();
        // Each cell's id equals its flag bit so onItemClick can switch on it; rows appear in the
        // order pending, unacked, inactive, autoprotection. For example a mask of 9 (1 | 8) gives
        // a pending row then an unacked row and turns on the clear prompt for back navigation.
        if ((typesOfDefault & 1) == 1)
        {
            _data.add(new AlarmItemCell(1, getString(R.string.ALARM_DEFAULTS_PENDING)));
        }
        if ((typesOfDefault & 8) == 8)
        {
            _data.add(new AlarmItemCell(8, getString(R.string.ALARM_DEFAULTS_UNACKED)));
            _hasUnackedEvent = true;
        }
        if ((typesOfDefault & 2) == 2)
        {
            _data.add(new AlarmItemCell(2, getString(R.string.ALARM_DEFAULTS_PRODUCTS_INACTIVE)));
        }
        if ((typesOfDefault & 4) == 4)
        {
            _data.add(new AlarmItemCell(4, getString(R.string.ALARM_DEFAULTS_AUTOPROTECTION)));
        }

        // This fragment receives row taps through the adapter's click listener.
        adapter = new AlarmItemCellAdapter(getContext(), _data, this);
        _alarmLv.setAdapter(adapter);
    }

    /**
     * Casts the context to HomeActivity, so the fragment must be hosted by that activity.
     */
    @Override
    public void onResume()
    {
        ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.COMMON_DEFAULTS), true, false);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent)
    {
        log.debug("Request " + requestId + " changed to state " + TydomContract.TydomRequestContract.stateToString(state) + " with content : " + responseContent);
    }

    @Override
    public void onItemClick(AlarmItemCell cell)
    {

        // Cases match the flag bits used when the cells were built; any other id does nothing.
        switch (cell.getId())
        {
            case 1:
                // open current defaults fragment
                AlarmDefaultsPendingFragment currentDefaultsFragment = new AlarmDefaultsPendingFragment();
                ((HomeActivity) getContext()).startFragment(currentDefaultsFragment, false, true);
                ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.CURRENT_DEFAULTS), true, false);
                break;
            case 2:
                // open inactive products fragment
                AlarmInactiveProductsFragment inactiveProductsFragment = new AlarmInactiveProductsFragment();
                ((HomeActivity) getContext()).startFragment(inactiveProductsFragment, false, true);
                ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARM_DEFAULTS_PRODUCTS_INACTIVE), true, false);

                break;
            case 8:
                // open unacked event
                AlarmUnackedEventsFragment unackedEventsFragment = new AlarmUnackedEventsFragment();
                ((HomeActivity) getContext()).startFragment(unackedEventsFragment, false, true);
                ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARM_DEFAULTS_UNACKED), true, false);

                break;
            case 4:
                // open autoprotection
                AlarmAutoprotectionFragment autoprotectionFragment = new AlarmAutoprotectionFragment();
                ((HomeActivity) getContext()).startFragment(autoprotectionFragment, false, true);
                ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARM_DEFAULTS_AUTOPROTECTION), true, false);
                break;
        }
    }

    /**
     * The prompt is shown only when the unacked bit was present in the mask; otherwise this just
     * pops the back stack.
     */
    public void manageOnBackPressed()
    {
        if (_hasUnackedEvent)
        {
            // show popup to ask to clear defaults
            showClearDefaultsDialog();

        } else
        {
            // go back
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Both the yes and no buttons dismiss the dialog and pop the back stack; only yes sends an
     * acknowledgement.
     */
    private void showClearDefaultsDialog()
    {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
        {
            @Override
            public void OnPositifButtonDialogClick()
            {
                if (_alarmEndpoint != null)
                {
                    // Send clear default request
                    if (new AppEndpointFactory().getAppEndpoint(_alarmEndpoint) instanceof AppAlarmTyxalPlusEndpointUtils)
                    {
                        Pair<String, String> ackEventTyxalPlus = AppAlarmTyxalPlusEndpointUtils.getAckEventCmdParameter(_password);

                        _requestManager.setCDataRequest(_site, _alarmEndpoint, ackEventTyxalPlus);
                    } else
                    {
                        String ackEvent = AppAlarmTyxalEndpointUtils.getAckEventCmdParameter(AppAlarmEndpointUtils.CmdParam.ACK);

                        _requestManager.setDataRequest(_site, _alarmEndpoint, ackEvent);
                    }
                    // The "yes" analytics event is recorded only when a request was actually sent.
                    UserProfiling.addEvent(mFirebaseAnalytics, "alarm_default_acquitement_yes");
                }

                // The screen is left right away; the result of the acknowledgement request is not
                // waited for here.
                _defaultsDialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void OnNegatifButtonDialogClick()
            {
                _defaultsDialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
                UserProfiling.addEvent(mFirebaseAnalytics, "alarm_default_acquitement_no");

            }

            @Override
            public void OnNeutralButtonDialogClick()
            {
            }
        };
        // Empty title, with the No label passed before the Yes label, followed by the listener
        // built above.
        _defaultsDialog = new CustomDialog(getContext(), "", getResources().getString(R.string.ALARM_DEFAULTS_CLEAR_DIALOG), getResources().getString(R.string.COMMON_NO), getResources().getString(R.string.COMMON_YES), onClickButtonDialogListener);
        _defaultsDialog.show();
    }
}
