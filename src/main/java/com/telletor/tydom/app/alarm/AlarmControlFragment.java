/*
 * Shows the alarm items of the selected site in a list and turns the whole alarm, or one part or
 * zone, on or off. A switch toggle goes through onItemClick to a send method, which stores the
 * request id and subscribes to its state changes. onRequestChange matches replies against those
 * ids and opens a confirmation or refusal dialog on denial. Endpoint updates from
 * AlarmProductsViewModel arrive in onDataEndpointsChange, which rewrites the items, the header
 * image and the icons. _alarmItemClicked and _receiveResponse are shared by the click path, the
 * response timer and the dialogs so that an unconfirmed switch can be rolled back.
 */
package com.telletor.tydom.app.alarm;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.UpdateMandatoryFragment;
import com.telletor.tydom.app.alarm.defaults.AlarmDefaultsFragment;
import com.telletor.tydom.app.alarm.historic.AlarmHistoricFragment;
import com.telletor.tydom.app.alarm.issueopen.AlarmIssueFragment;
import com.telletor.tydom.app.alarm.survey.AlarmSurveyFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.viewmodel.AlarmProductsViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment to manage the alarm control page
 */
public class AlarmControlFragment extends Fragment implements IRequestListener, AlarmControlAdapter.OnAlarmItemClickListener, IEndpointsListener {

    /**
     * Instance logger used for request, timer and endpoint-change traces.
     */
    private Logger log = LoggerFactory.getLogger(AlarmControlFragment.class);
    // Minimum Tydom version to display the historic
    private final int TYDOM1_MIN_VERSION_FOR_HISTORIC = 20068;
    /**
     * Passed with the previous constant to SiteInfoManager.isCompatibleTydomVersion; the single
     * boolean result decides whether the defaults, historic and issue icons open their screen or
     * UpdateMandatoryFragment.
     */
    private final int TYDOM2_MIN_VERSION_FOR_HISTORIC = 20028;
    private ImageView _alarmStateIv;
    private AlarmProductsViewModel _alarmProductsViewModel;
    private ImageView _alarmDefaultsIv;
    private ImageView _alarmHistoriqueIv;
    private ImageView _alarmIssueIv;
    private ImageView _alarmCoupOeilIv;
    private ListView alarmLv;
    /**
     * Items backing the adapter; the item with id -1 stands for the whole alarm, the others for
     * parts or zones, and they are updated in place by onDataEndpointsChange.
     */
    private List<AlarmItem> _data;
    private AlarmControlAdapter adapter;
    private SiteManager _siteManager;
    private EndpointManager _endpointManager;
    private RequestManager _requestManager;
    private SingleRequestObservable _requestObservable;
    private CustomDialog _forceOnDialog;
    private CustomDialog _codeInstallerDialog;
    private CustomDialog _codeRefusedDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Selected site read once in onViewCreated; every request and subscription below is made
     * against it.
     */
    private Site.WithUser _site;
    /**
     * First endpoint of the site whose first usage is alarm; every command is sent to this
     * endpoint.
     */
    private Endpoint.WithUser _alarmEndpoint;
    /**
     * Cleared when a response timer starts and set by any endpoint update; the timer reads it to
     * decide whether to revert the clicked switch.
     */
    private boolean _receiveResponse;
    /**
     * Holds the pending response timer so a new command can cancel it before scheduling its own.
     */
    private Timer _responseTimer;

    /**
     * Ids of the last request of each kind; each send overwrites its field, so onRequestChange
     * recognises only the latest request of that kind.
     */
    private long _idTyxalPlusAuthentCmd;
    private long _idTyxalPlusAlarmCmd;
    private long _idTyxalAlarmCmd;
    private long _idPartCmd;
    private long _idZoneCmd;

    /**
     * Argument key for the alarm code; the same key is reused to forward the code to
     * AlarmDefaultsFragment.
     */
    public static final String PASSWORD = "password";
    /**
     * Set to "0" by the constructor, then replaced in onViewCreated by the argument, or by an
     * empty string when the key is absent.
     */
    private String _password;

    /**
     * Listener fields are rebuilt each time their dialog is shown.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonForceOnDialogListener;
    private CustomDialog.OnClickButtonDialogListener onClickButtonCodeInstallerDialogListener;
    private CustomDialog.OnClickButtonDialogListener onClickButtonRefusedDialogListener;
    /**
     * Bit flags built by updateVisibilityIcons: 1 current defects, 2 inactive products, 4
     * auto-protection, 8 unacknowledged events; for example, auto-protection plus inactive
     * products gives 4 + 2 = 6.
     */
    public int _typesOfDefault;
    /**
     * Last item the user toggled; the timer and the dialog buttons revert its switch when a
     * command is refused or not confirmed.
     */
    private AlarmItem _alarmItemClicked;
    /**
     * Decided once in onViewCreated; when true, items are driven by zone commands, otherwise by
     * part and general commands.
     */
    private boolean _isTyxalPlus;
    private boolean isCompatibleTydomVersion;
    private AppEndpointFactory _appEndpointFactory;

    /**
     * Android fragments need a public no-argument constructor; only defaults are set here, and the
     * real values are read in onViewCreated.
     */
    public AlarmControlFragment() {
        _appEndpointFactory = new AppEndpointFactory();
        _password = "0";
        _isTyxalPlus = false;
        _receiveResponse = false;
        isCompatibleTydomVersion = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.alarm_control_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments to have been set by the caller; getArguments() returns null otherwise
        // and this line throws.
        _password = getArguments().getString(PASSWORD, "");
        // All managers and the observable share the context's content resolver and must exist
        // before any send method runs.
        _siteManager = new SiteManager(getContext().getContentResolver());
        _endpointManager = new EndpointManager(getContext().getContentResolver());
        _requestManager= new RequestManager(getContext().getContentResolver());
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Requires a selected site, since _site.site() is dereferenced below and in every send.
        _site = _siteManager.getSelectedSite();
            // The view model is given this fragment as its endpoint listener; updates only flow
            // after subscribe in onResume.
            _alarmProductsViewModel =  new AlarmProductsViewModel(getContext(),this);
        _alarmStateIv = view.findViewById(R.id.alarm_state_iv);
        _alarmDefaultsIv = view.findViewById(R.id.alarm_default_iv);
        _alarmHistoriqueIv = view.findViewById(R.id.alarm_historique_iv);
        _alarmIssueIv = view.findViewById(R.id.alarm_issue_iv);
        _alarmCoupOeilIv = view.findViewById(R.id.alarm_oeil_iv);
        ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.CG_DD_USAGE_ALARM), true, true);
        SiteInfoManager siteInfoManager = new SiteInfoManager(getContext().getContentResolver());
        // Computed once per view creation, so a version change during the fragment's life is not
        // seen until the view is rebuilt.
        isCompatibleTydomVersion = siteInfoManager.isCompatibleTydomVersion(_site.site(), TYDOM1_MIN_VERSION_FOR_HISTORIC, TYDOM2_MIN_VERSION_FOR_HISTORIC);


        // _typesOfDefault and _password are read when the icon is clicked, so the flags reflect
        // the latest updateVisibilityIcons run.
        _alarmDefaultsIv.setOnClickListener(view1 -> {
            Fragment alarmDefaultsFragment;
            if (!isCompatibleTydomVersion) {
                alarmDefaultsFragment = new UpdateMandatoryFragment();
            } else {
                alarmDefaultsFragment = new AlarmDefaultsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("TYPES_OF_DEFAULT", _typesOfDefault);
                bundle.putString(PASSWORD, _password);
                alarmDefaultsFragment.setArguments(bundle);
            }

            ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.COMMON_DEFAULTS), true, false);
            ((HomeActivity) getContext()).startFragment(alarmDefaultsFragment, false, true);
            UserProfiling.addEvent(mFirebaseAnalytics, "access_alarm_default");
        });

        // Same version gate as the defaults icon; the historic screen takes no arguments.
        _alarmHistoriqueIv.setOnClickListener(view1 -> {
            Fragment alarmHistoricFragment;
            if (!isCompatibleTydomVersion) {
                alarmHistoricFragment = new UpdateMandatoryFragment();
            } else {
                alarmHistoricFragment = new AlarmHistoricFragment();
            }
            ((HomeActivity) getContext()).startFragment(alarmHistoricFragment, false, true);
            ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARME_HISTORIQUES), true, false);
            UserProfiling.addEvent(mFirebaseAnalytics, "access_alarm_historic");
        });

        // Same version gate; the open-issue screen also takes no arguments.
        _alarmIssueIv.setOnClickListener(view1 -> {
            Fragment alarmIssueFragment;
            if (!isCompatibleTydomVersion) {
                alarmIssueFragment = new UpdateMandatoryFragment();
            } else {
                alarmIssueFragment = new AlarmIssueFragment();
            }
            ((HomeActivity) getContext()).startFragment(alarmIssueFragment, false, true);
            ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARME_ISSUES_OUVERTES), true, false);
            UserProfiling.addEvent(mFirebaseAnalytics, "access_alarm_default_issues");
        });

        // Unlike the other three icons, this screen is opened without the version check and
        // without an analytics event.
        _alarmCoupOeilIv.setOnClickListener(view1 -> {
            AlarmSurveyFragment alarmSurveyFragment = new AlarmSurveyFragment();
            ((HomeActivity) getContext()).startFragment(alarmSurveyFragment, false, true);
            ((HomeActivity) getContext()).setToolbarTitle(getString(R.string.ALARME_COUP_OEIL), true, false);
        });

            // get(0) throws when the site has no endpoint with alarm usage, so at least one is
            // required here.
            _alarmEndpoint = _endpointManager.getEndpointsListByFirstUsage(_site.site(), AppUsage.alarm.name()).get(0);
            _data = _alarmProductsViewModel.getAlarmList(getContext());
            // Read after getAlarmList, so the view model has built the list before reporting the
            // alarm type.
            _isTyxalPlus = _alarmProductsViewModel.isTyxalPlusAlarm();
            // With a null or empty list the state image keeps whatever the layout sets; otherwise
            // the first item's endpoint mode picks it.
            if (_data != null && _data.size() > 0) {
                AppAlarmEndpointUtils.AlarmMode alarmMode = _data.get(0).getEndPoint().getAlarmMode();
                log.debug("Alarm mode: " + alarmMode);
                updateAlarmStateImage(alarmMode.name());
            }

        alarmLv = view.findViewById(R.id.list_view);
        // The fragment itself handles item clicks; the adapter and this fragment share the same
        // _data list.
        adapter = new AlarmControlAdapter(getContext(), _data, this);
        alarmLv.setAdapter(adapter);

        // Runs after the list is set up; only the guideline position changes.
        updateViewForSmallScreens(view);
    }

    /**
     * Show or not icons in alarm control fragment header
     *
     * @param headerData data to fill header
     */
    private void updateVisibilityIcons(AlarmItem headerData) {
        // INVISIBLE rather than GONE keeps each icon's space, so the header layout does not shift
        // when icons appear or disappear.
        if (headerData.haveDefaults()) {
            _alarmDefaultsIv.setVisibility(View.VISIBLE);
        } else {
            _alarmDefaultsIv.setVisibility(View.INVISIBLE);
        }

        if (headerData.isOpenIssue()) {
            _alarmIssueIv.setVisibility(View.VISIBLE);
        } else {
            _alarmIssueIv.setVisibility(View.INVISIBLE);
        }

        if (headerData.isCoupOeil()) {
            _alarmCoupOeilIv.setVisibility(View.VISIBLE);
        } else {
            _alarmCoupOeilIv.setVisibility(View.INVISIBLE);
        }

        // Reset before summing, so flags from a previous update do not carry over; defects and
        // unacknowledged events alone give 1 + 8 = 9.
        _typesOfDefault = 0;
        if (headerData.haveAutoProtection()) {
            _typesOfDefault += 4;
        }
        if (headerData.haveCurrentDefects()) {
            _typesOfDefault += 1;
        }
        if (headerData.haveInactiveProducts()) {
            _typesOfDefault += 2;
        }
        if (headerData.haveUnackedEvents()) {
            _typesOfDefault += 8;
        }
    }

    /**
     * update alarm State image
     */
    private void updateAlarmStateImage(String alarmState) {

        // A null state leaves the image unchanged, and so does any mode not listed; ZONE and PART
        // share the multi image.
        if (alarmState != null) {
            if (alarmState.equals(AppAlarmEndpointUtils.AlarmMode.ON.name())) {
                _alarmStateIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.alarm_widget_on));
            } else if (alarmState.equals(AppAlarmEndpointUtils.AlarmMode.OFF.name())) {
                _alarmStateIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.alarm_widget_off));
            } else if (alarmState.equals(AppAlarmEndpointUtils.AlarmMode.ZONE.name())) {
                _alarmStateIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.alarm_widget_multi));
            } else if (alarmState.equals(AppAlarmEndpointUtils.AlarmMode.PART.name())) {
                _alarmStateIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.alarm_widget_multi));
            } else if (alarmState.equals(AppAlarmEndpointUtils.AlarmMode.MAINTENANCE.name())) {
                _alarmStateIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.alarm_widget_maintenance));
            }
        }
    }

    @Override
    public void onItemClick(AlarmItem item, boolean switchState) {
        // The switch is set to the new state before any command is sent; the timer or a dialog
        // flips it back if the alarm does not confirm.
        item.setSwitchState(switchState);
        _alarmItemClicked = item;

        // Id -1 marks the whole-alarm item; every other id targets one part or zone.
        if (item.getId() == -1) {
            sendAlarmCmdGeneral(switchState, item);
        } else {
            sendAlarmCmd(switchState, item);
        }
    }

    private void sendAlarmCmd(boolean switchState, AlarmItem item) {
        // The timer starts except when a non-Tyxal-Plus ON is stopped locally by the refused or
        // force-on dialog, whose buttons handle the rollback themselves.
        if (_isTyxalPlus || !switchState || (!item.isAutoProtect() && !item.isOpenIssue())) {
            startTimerToCheckNotResponse();
        }
        if (_isTyxalPlus) {
            ArrayList<Integer> zonesId = new ArrayList<>();
            // Zone numbers are the item id plus one, so item 0 becomes zone 1; part commands below
            // use the id unchanged.
            zonesId.add((int) item.getId() + 1);
            if (switchState) {
                sendZoneCmd(AppAlarmEndpointUtils.CmdParam.ON, zonesId);
            } else {
                sendZoneCmd(AppAlarmEndpointUtils.CmdParam.OFF, zonesId);
            }
        } else {
            if (switchState) {
                if (item.isAutoProtect()) {
                    showRefusedDialog();
                } else if (item.isOpenIssue()) {
                    showForceOnDialog();
                } else {
                    sendPartCmd(AppAlarmEndpointUtils.CmdParam.ON, (int) item.getId());
                }
            } else {
                sendPartCmd(AppAlarmEndpointUtils.CmdParam.OFF, ((int) item.getId()));
            }
        }
    }

    /**
     * Arms a 10-second check: if no endpoint update arrives in that time, the clicked item's
     * switch is reverted and the list redrawn.
     */
    private void startTimerToCheckNotResponse() {
        log.debug("Alarm Timer Start");
        _receiveResponse = false;
        // Handler() binds to the looper of the calling thread, here the UI thread from a click or
        // dialog, so the posted check can touch the adapter.
        final Handler handler = new Handler();
        // A new Timer is created for each command and replaces any pending one. It is not a
        // daemon thread and is cancelled once its task has run.
        if (_responseTimer != null) {
            _responseTimer.cancel();
        }
        final Timer timer = new Timer(false);
        _responseTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view work is posted back
                // through the handler.
                handler.post(new Runnable() {
                    public void run() {
                        log.debug("Alarm Timer End : Receive response : {}", _receiveResponse);
                        if (!_receiveResponse) {
                            // Flips whatever item is stored at the time the check runs, which is
                            // the most recently clicked one if another click happened in between.
                            _alarmItemClicked.setSwitchState(!_alarmItemClicked.getSwitchState());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Cancelling after the single run ends the timer thread, since it is not a daemon.
                timer.cancel();
            }
        };
        // Delay in milliseconds: 10 * 1000 = 10 seconds.
        timer.schedule(timerTask, 10 * 1000);
    }

    /**
     * Unlike sendAlarmCmd, this path starts no response timer, so the general switch is not
     * reverted by a timeout.
     */
    private void sendAlarmCmdGeneral(boolean switchState, AlarmItem item) {

        if (_isTyxalPlus) {
            if (switchState) {
                // Tyxal Plus commands are sent without local checks; a denial arrives later
                // through onRequestChange and opens a dialog.
                sendTyxalPlusAlarmCmd(AppAlarmEndpointUtils.CmdParam.ON);
                // The switches are set locally right after sending, without waiting for the
                // result. Every row of the list is set.
                allSwitchChange(true);
            } else {
                sendTyxalPlusAlarmCmd(AppAlarmEndpointUtils.CmdParam.OFF);
                allSwitchChange(false);
            }
        } else {
            // For the other alarm type the item's auto-protection and open-issue flags are checked
            // locally first, in that order, before anything is sent.
            if (switchState) {
                if (item.isAutoProtect()) {
                    showRefusedDialog();
                } else if (item.isOpenIssue()) {

                    showForceOnDialog();
                } else {

                    sendTyxalAlarmCmd(AppAlarmEndpointUtils.CmdParam.ON);
                }
            } else {
                sendTyxalAlarmCmd(AppAlarmEndpointUtils.CmdParam.OFF);
            }
        }

    }

    /**
     * Sets the ListView's checked state per position; the switch states stored in the AlarmItem
     * objects are not changed here.
     */
    private void allSwitchChange(boolean state) {
        // Every adapter position is set, on screen or not.
        for (int i = 0; i < _data.size(); i++) {
            alarmLv.setItemChecked(i, state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Endpoint updates arrive only between onResume and onPause; while paused _receiveResponse
        // stays false, so a running timer reverts the switch.
        _alarmProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _alarmProductsViewModel.unsubscribe();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Every state change of a subscribed request is logged before the id is matched.
        log.debug("Request " + requestId + " changed to state " + TydomContract.TydomRequestContract.stateToString(state) + " with content : " + responseContent);
        // Replies are routed by comparing requestId with the stored ids; the authentication reply
        // is only parsed and logged.
        if (requestId == _idTyxalPlusAuthentCmd) {
            if (state == TydomContract.TydomRequestContract.STATE_CONTENT) {
                if (responseContent != null) {
                    AppAlarmTyxalPlusEndpointUtils.AlarmCommandResult alarmCommandResult = AppAlarmTyxalPlusEndpointUtils.getAlarmCommandResult(responseContent);
                    log.debug("Alarm authentification result: " + alarmCommandResult.getCmdResult() + ", authentification: " + alarmCommandResult.getAuthentResult());
                }
            }
        } else if (requestId == _idTyxalPlusAlarmCmd) {
            // Only a content state with a body is parsed; DENIED asks the user to force the
            // command and DENIED_INSTALL_CODE reports that the installer code is needed.
            if (state == TydomContract.TydomRequestContract.STATE_CONTENT) {
                if (responseContent != null) {
                    AppAlarmTyxalPlusEndpointUtils.AlarmCommandResult alarmCommandResult = AppAlarmTyxalPlusEndpointUtils.getAlarmCommandResult(responseContent);
                    log.debug("Alarm command result: " + alarmCommandResult.getCmdResult() + ", authentification: " + alarmCommandResult.getAuthentResult());
                    if (alarmCommandResult.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED)) {
                        showForceOnDialog();
                    }
                    if (alarmCommandResult.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED_INSTALL_CODE)) {
                        showCodeInstallerDialog();
                    }
                }
            }
        } else if (requestId == _idZoneCmd) {
            if (state == TydomContract.TydomRequestContract.STATE_CONTENT) {
                if (responseContent != null) {
                    AppAlarmTyxalPlusEndpointUtils.AlarmCommandResult alarmCommandResult = AppAlarmTyxalPlusEndpointUtils.getAlarmCommandResult(responseContent);
                    log.debug("Zone command result: " + alarmCommandResult.getCmdResult() + ", authentification: " + alarmCommandResult.getAuthentResult());
                    if (alarmCommandResult.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED)) {
                        showForceOnDialog();
                    }
                    if (alarmCommandResult.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED_INSTALL_CODE)) {
                        showCodeInstallerDialog();
                    }
                }
            }
        } else if (requestId == _idPartCmd) {
        }
    }


    /**
     * Show a dialog to ask user to confirm the command
     */
    private void showForceOnDialog() {
        // Replies can arrive after the fragment is detached, where getString and getContext would
        // fail, so nothing is shown then.
        if (!isAdded()) return;

        // Any dialog already showing is closed first so only one force-on dialog is on screen.
        if (_forceOnDialog != null && _forceOnDialog.isShowing()) {
            _forceOnDialog.dismiss();
        }
        // The positive button resends as FORCED_ON, choosing the command as in the first send: the
        // id -1 item uses the general command, other items a zone (id + 1) or part (id) command.
        onClickButtonForceOnDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                _forceOnDialog.dismiss();
                if (_alarmItemClicked.getId() == -1) {
                    if (_isTyxalPlus) {
                        sendTyxalPlusAlarmCmd(AppAlarmEndpointUtils.CmdParam.FORCED_ON);
                    } else {
                        sendTyxalAlarmCmd(AppAlarmEndpointUtils.CmdParam.FORCED_ON);
                    }
                } else {
                    if (_isTyxalPlus) {
                        ArrayList<Integer> zonesId = new ArrayList<>();
                        zonesId.add((int) _alarmItemClicked.getId() + 1);
                        sendZoneCmd(AppAlarmEndpointUtils.CmdParam.FORCED_ON, zonesId);
                    } else {
                        sendPartCmd(AppAlarmEndpointUtils.CmdParam.FORCED_ON, (int) _alarmItemClicked.getId());
                    }
                }
            }

            // Cancelling restores the switch to its state before the click and redraws the list.
            @Override
            public void OnNegatifButtonDialogClick() {
                _forceOnDialog.dismiss();
                _alarmItemClicked.setSwitchState(!_alarmItemClicked.getSwitchState());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnNeutralButtonDialogClick() {

            }

        };
        // A new dialog is built each time, bound to the listener just created.
        _forceOnDialog = new CustomDialog(getContext(),
                getString(R.string.OPERATION_REFUSED),
                getString(R.string.CONFIRM_ON),
                getString(R.string.COMMON_CANCEL),
                getString(R.string.COMMON_YES),
                onClickButtonForceOnDialogListener
        );

        _forceOnDialog.show();
    }

    /**
     * Show a dialog to notify user that the operation is refused because the installer code is required
     */
    private void showCodeInstallerDialog() {
        // Same detach guard as the force-on dialog.
        if (!isAdded()) return;

        // Closes a previous installer dialog before a new one is shown.
        if (_codeInstallerDialog != null && _codeInstallerDialog.isShowing()) {
            _codeInstallerDialog.dismiss();
        }
        onClickButtonCodeInstallerDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            // Only the neutral button is handled, since this dialog is built with a single button
            // label.
            @Override
            public void OnNeutralButtonDialogClick() {
                // The command was refused, so the switch set by onItemClick is flipped back.
                _codeInstallerDialog.dismiss();
                _alarmItemClicked.setSwitchState(!_alarmItemClicked.getSwitchState());
                adapter.notifyDataSetChanged();
            }
        };
        // Single-button form of CustomDialog, whose button triggers OnNeutralButtonDialogClick.
        _codeInstallerDialog = new CustomDialog(getContext(),
                getString(R.string.OPERATION_REFUSED),
                getString(R.string.OPERATION_REFUSED_INSTALLER),
                getString(R.string.COMMON_OK),
                onClickButtonCodeInstallerDialogListener
        );

        _codeInstallerDialog.show();
    }

    /**
     * Show a dialog to notify user that the operation is refused because of a self-protection fault
     */
    private void showRefusedDialog() {
        // Same detach guard; this dialog is shown from the click path, before any command is sent.
        if (!isAdded()) return;

        // Closes a previous refused dialog before a new one is shown.
        if (_codeRefusedDialog != null && _codeRefusedDialog.isShowing()) {
            _codeRefusedDialog.dismiss();
        }
        onClickButtonRefusedDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            // OK reverts the switch, as no command was sent for this click.
            @Override
            public void OnNeutralButtonDialogClick() {
                _codeRefusedDialog.dismiss();
                _alarmItemClicked.setSwitchState(!_alarmItemClicked.getSwitchState());
                adapter.notifyDataSetChanged();
            }
        };
        // Single-button form, matching the neutral-only listener above.
        _codeRefusedDialog = new CustomDialog(getContext(),
                getString(R.string.OPERATION_REFUSED),
                getString(R.string.SELF_PROTECTION_FAULT),
                getString(R.string.COMMON_OK),
                onClickButtonRefusedDialogListener
        );

        _codeRefusedDialog.show();
    }

    /**
     * Builds the authentication parameter from the alarm code; its reply is matched in
     * onRequestChange and only logged.
     */
    private void sendTyxalPlusAuthentCmd() {
        Pair<String, String> value = AppAlarmTyxalPlusEndpointUtils.getAuthentCmdParameter(_password);
        _idTyxalPlusAuthentCmd = _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, value);
        _requestObservable.subscribe(_site.site(), _idTyxalPlusAuthentCmd, this);
    }


    /**
     * Each send builds the parameter, stores the returned request id, then subscribes with that
     * id, so onRequestChange can match every reply.
     */
    private void sendTyxalPlusAlarmCmd(AppAlarmEndpointUtils.CmdParam cmdParam) {
        Pair<String, String> value = AppAlarmTyxalPlusEndpointUtils.getAlarmCmdParameter(cmdParam, _password);
        _idTyxalPlusAlarmCmd = _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, value);
        _requestObservable.subscribe(_site.site(), _idTyxalPlusAlarmCmd, this);
    }

    /**
     * zonesId holds zone numbers, already shifted by one from the item ids by the callers.
     */
    private void sendZoneCmd(AppAlarmEndpointUtils.CmdParam cmdParam, List<Integer> zonesId) {
        Pair<String, String> value = AppAlarmTyxalPlusEndpointUtils.getZoneCmdParameter(cmdParam, zonesId, _password);
        _idZoneCmd = _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, value);
        _requestObservable.subscribe(_site.site(), _idZoneCmd, this);
    }

    /**
     * The only command sent with setDataRequest and a plain string value; the others use
     * setCDataRequest with a key/value Pair.
     */
    private void sendTyxalAlarmCmd(AppAlarmEndpointUtils.CmdParam cmdParam) {
        String value = AppAlarmTyxalEndpointUtils.getAlarmCmdParameter(cmdParam);
        _idTyxalAlarmCmd = _requestManager.setDataRequest(_site.site(), _alarmEndpoint, value);
        _requestObservable.subscribe(_site.site(), _idTyxalAlarmCmd, this);
    }

    /**
     * partId is the item id unchanged, unlike zone numbers.
     */
    private void sendPartCmd(AppAlarmEndpointUtils.CmdParam cmdParam, int partId) {
        Pair<String, String> value = AppAlarmTyxalEndpointUtils.getPartCmdParameter(cmdParam, partId);
        _idPartCmd = _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, value);
        _requestObservable.subscribe(_site.site(), _idPartCmd, this);
    }

    /**
     * Fill data depending on the list of endpoints retrieve by the content provider
     *
     * @param endpoints : List of endpoints retrieve by the content provider
     */
    @Override
    public void onDataEndpointsChange(List<Endpoint.WithUser> endpoints) {
        // Set before the empty check and for any endpoint, so every update, even an empty one,
        // stops the timer from reverting the switch.
        _receiveResponse = true;
        log.debug("onDataChange on AppAlarmEndpointUtils!");

        if (endpoints == null || endpoints.size() == 0) {
            return;
        }

        // This local factory builds the endpoint helpers, while the field factory is used only to
        // read each endpoint's usage.
        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
        for (Endpoint.WithUser endpoint : endpoints) {
            AppUsage endpointUsage = _appEndpointFactory.getAppEndpointUsage(endpoint);
            if (AppUsage.alarm.equals(endpointUsage)) {
                // Compared below with each item's endpoint id after a cast to int.
                long endpointId = endpoint.endpoint()._id();
                AppEndpointUtils endpointUtils = appEndpointFactory.getAppEndpoint(endpoint);
                if (endpointUtils instanceof AppAlarmEndpointUtils) {
                    AppAlarmEndpointUtils appAlarmEndpointUtils = (AppAlarmEndpointUtils) endpointUtils;
                    if (appAlarmEndpointUtils == null) {
                        log.error("Unexpected value(NULL) on AppAlarmEndpointUtils!");
                        continue;
                    }
                    // If the list was empty at view creation it is rebuilt here and a new adapter
                    // is attached, so later updates have items to fill.
                    if (_data == null || _data.isEmpty()) {
                        _data = _alarmProductsViewModel.getAlarmList(getContext());
                        adapter = new AlarmControlAdapter(getContext(), _data, this);
                        alarmLv.setAdapter(adapter);
                    }
                    // updateVisibilityIcons runs only for the general item (id -1), so the header
                    // icons and _typesOfDefault reflect the whole alarm.
                    for (AlarmItem alarmItem : _data) {
                        // Only items whose endpoint matches the updated endpoint are rewritten, by
                        // the variant that matches the helper's class.
                        if ((int) endpointId == alarmItem.getEndPoint().getEndpoint().getId()) {
                            if (appAlarmEndpointUtils instanceof AppAlarmTyxalPlusEndpointUtils) {
                                updateTyxalPlusData((AppAlarmTyxalPlusEndpointUtils) appAlarmEndpointUtils, alarmItem);
                            } else {
                                updateTyxalData((AppAlarmTyxalEndpointUtils) appAlarmEndpointUtils, alarmItem);
                            }
                        }
                        if (alarmItem.getId() == -1) {
                            updateVisibilityIcons(alarmItem);
                        }
                    }

                    // While the force-on or installer dialog is showing, redraw is skipped; the
                    // items are still updated and appear on the next notify.
                    if ((_forceOnDialog != null && _forceOnDialog.isShowing()) || (_codeInstallerDialog != null && _codeInstallerDialog.isShowing())) {
                        continue;
                    }
                    adapter.notifyDataSetChanged();
                }

            }

        }
    }


    /**
     * A null alarm mode leaves the item untouched; otherwise the item takes the new helper, and
     * the id -1 item also takes the mode and header image.
     */
    private void updateTyxalData(AppAlarmTyxalEndpointUtils appAlarmEndpointUtils, AlarmItem alarmItem) {
        if (appAlarmEndpointUtils.getAlarmMode() == null) {
            return;
        }
        alarmItem.setEndPoint(appAlarmEndpointUtils);
        if (alarmItem.getId() == -1) {
            String alarmModeName = appAlarmEndpointUtils.getAlarmMode().name();
            alarmItem.setAlarmState(alarmModeName);
            updateAlarmStateImage(alarmModeName);
        }
        // Parts are numbered 1 to 4 and matched directly to item ids; for example item 3 with a
        // used part 3 gets the partial label followed by " 3" and zone number 3.
        for (int i = 1; i < 5; i++) {
            if ((int) alarmItem.getId() == i) {

                if (appAlarmEndpointUtils.getPartState(i) != null && !appAlarmEndpointUtils.getPartState(i).equals(AppAlarmTyxalPlusEndpointUtils.ZoneState.UNKNOWN) && !appAlarmEndpointUtils.getPartState(i).equals(AppAlarmTyxalPlusEndpointUtils.ZoneState.UNUSED)) {
                    alarmItem.setHeaderText(getString(R.string.ALARME_PARTIAL) + " " + i);
                    alarmItem.setNumberZone(i);
                    // The stored state is replaced only when its name differs.
                    if (!alarmItem.getAlarmState().equals(appAlarmEndpointUtils.getPartState(i).name())) {
                        alarmItem.setAlarmState(appAlarmEndpointUtils.getPartState(i).name());
                    }
                    // Only OFF and ON set the switch; other part states keep the current switch
                    // position.
                    if (AppAlarmTyxalEndpointUtils.PartState.OFF.equals(appAlarmEndpointUtils.getPartState(i))) {
                        alarmItem.setSwitchState(false);
                    } else if (AppAlarmTyxalEndpointUtils.PartState.ON.equals(appAlarmEndpointUtils.getPartState(i))) {
                        alarmItem.setSwitchState(true);
                    }
                }
            }
        }
    }

    /**
     * Same entry rule as updateTyxalData: a null mode leaves the item untouched.
     */
    private void updateTyxalPlusData(AppAlarmTyxalPlusEndpointUtils appAlarmEndpointUtils, AlarmItem alarmItem) {
        if (appAlarmEndpointUtils.getAlarmMode() == null) {
            return;
        }
        alarmItem.setEndPoint(appAlarmEndpointUtils);
        if (alarmItem.getId() == -1) {
            String alarmModeName = appAlarmEndpointUtils.getAlarmMode().name();
            alarmItem.setAlarmState(alarmModeName);
            updateAlarmStateImage(alarmModeName);
        }
        // Zones 1 to 8 are scanned and matched by each zone label's id, not by the loop index.
        for (int i = 1; i < 9; i++) {
            if (appAlarmEndpointUtils.getZoneLabel(i) != null && (int) alarmItem.getId() == appAlarmEndpointUtils.getZoneLabel(i).getId()) {
                if (!appAlarmEndpointUtils.getZoneState(i).equals(AppAlarmTyxalEndpointUtils.PartState.UNUSED) && !appAlarmEndpointUtils.getZoneState(i).equals(AppAlarmTyxalEndpointUtils.PartState.UNUSED)) {
                    // Name order: standard name, else custom name, else the generic zone string; a
                    // label with only a custom name shows that custom name.
                    String zoneName = getString(R.string.ALARM_ZONE);
                    String nameStd = appAlarmEndpointUtils.getZoneLabel(i).getNameStd();
                    String nameCustom = appAlarmEndpointUtils.getZoneLabel(i).getNameCustom();
                    if (nameStd == null) {
                        if (nameCustom != null) {
                            zoneName = nameCustom;
                        }
                    } else {
                        zoneName = nameStd;
                    }
                    // As for parts, only OFF and ON move the switch.
                    if (AppAlarmTyxalEndpointUtils.PartState.OFF.equals(appAlarmEndpointUtils.getZoneState(i))) {
                        alarmItem.setSwitchState(false);
                    } else if (AppAlarmTyxalEndpointUtils.PartState.ON.equals(appAlarmEndpointUtils.getZoneState(i))) {
                        alarmItem.setSwitchState(true);
                    }
                    // Textal Plus specific
                    alarmItem.setHeaderText(zoneName);
                    // The zone number comes from the label, so it may differ from the loop index.
                    alarmItem.setNumberZone(appAlarmEndpointUtils.getZoneLabel(i).getNumber());
                    if (!alarmItem.getAlarmState().equals(appAlarmEndpointUtils.getZoneState(i).name())) {
                        alarmItem.setAlarmState(appAlarmEndpointUtils.getZoneState(i).name());
                    }

                }
            }
        }
    }

    /**
     * Update the view for smallest screen
     * @param rootView root view
     */
    protected void updateViewForSmallScreens(View rootView) {
        //Get Size
        WindowManager wm = getActivity().getWindowManager();
        // getSize fills the point with the display size in pixels.
        Display display = wm.getDefaultDisplay();
        Point screen_size = new Point();
        display.getSize(screen_size);
        // Below 1000 pixels of height the top guideline is moved to half the layout.
        if (screen_size.y < 1000) {
            Guideline topTabBarGuideline = rootView.findViewById(R.id.top_tab_bar_guideline);
            // Requires the guideline to sit inside a ConstraintLayout, or this cast fails.
            ConstraintLayout.LayoutParams guidelineParams = (ConstraintLayout.LayoutParams) topTabBarGuideline.getLayoutParams();
            guidelineParams.guidePercent = 0.5f;
            topTabBarGuideline.setLayoutParams(guidelineParams);
            // Setting new layout params already triggers a layout pass; these calls re-run
            // measuring and drawing from the root view.
            rootView.requestLayout();
            rootView.invalidate();
        }
    }
}
