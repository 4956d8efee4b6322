/*
 * Manages the intrusion-alert setting for the currently selected site. The setting is shown as a
 * section header plus one switch row. When the view is created, it reads the stored notification
 * registration id and checks whether the site's first alarm-usage endpoint maps to an
 * AppAlarmEndpointUtils. It then fills the list from the saved per-site alert value. Tapping the
 * switch goes through checkHaveAlarm, then either a dialog or checkAlarmIntrusion, which saves the
 * value, locks the row, shows the spinner and starts RegistrationIntentService with a result
 * receiver. onReceiveResult later unlocks the row; on failure it reverts and re-saves the switch.
 * Both steps work on the shared settingsItem field.
 */
package com.telletor.tydom.app.settings;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.NotificationUtils;
import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.notification.RegistrationIntentService;
import com.telletor.tydom.app.notification.RegistrationResultReceive;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAlertsFragment extends Fragment implements SettingsAlertsAdapter.OnItemClickListener,
                                                                RegistrationResultReceive.Receive {

    private static String TAG = SettingsAlertsFragment.class.getName();
    private final Logger log = LoggerFactory.getLogger(SettingsAlertsFragment.class);

    private RecyclerView.Adapter adapter;
    private List<SettingItem> dataset;

    private ISettingsFragmentNavigation clickListener;

    private EndpointManager endpointManager;
    private SiteManager siteManager;

    private String siteAddress;

    /**
     * Set only in onViewCreated. While false, every tap on the switch is refused by
     * checkHaveAlarm.
     */
    private boolean haveAlarm = false;

    /**
     * Built with a Handler on the thread running onCreateView, so service results arrive on that
     * looper. This fragment is attached as listener on each tap and detached on destroy or on
     * failure.
     */
    private RegistrationResultReceive registrationResultReceive;

    private ProgressBar progressBar;
    /**
     * The row from the latest tap. checkAlarmIntrusion and onReceiveResult both dereference it, so
     * they rely on onItemClick having run first.
     */
    private SettingItem settingsItem;

    /**
     * An empty value means no id is stored, which makes a tap show the no-registration dialog
     * first.
     */
    private String registrationId = "";

    // Dialogues
    private CustomDialog noTyxalForAlertIntrusionDialog;
    private CustomDialog noRegistrationDialog;
    private CustomDialog confirmationAlertIntrusionDialog;
    private CustomDialog failedAlertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new list on each view creation keeps onViewCreated from appending the two rows twice
        // when the view is rebuilt.
        dataset = new ArrayList<>();
        registrationResultReceive = new RegistrationResultReceive(new Handler());

        return inflater.inflate(R.layout.settings_alerts_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View buttonBack = view.findViewById(R.id.settings_alerts_back_button);
        ImageView dofBackView = (ImageView) view.findViewById(R.id.settings_alerts_back_iv);
        View buttonExit = view.findViewById(R.id.exit_button);
        ImageView dofExitView = (ImageView) view.findViewById(R.id.settings_alerts_exit_iv);

        // INVISIBLE rather than GONE keeps the header layout unchanged; the back click listener is
        // still attached below.
        if (AppUtils.isOnTablet(getContext())) {
            buttonBack.setVisibility(View.INVISIBLE);
            dofBackView.setVisibility(View.INVISIBLE);
            buttonExit.setVisibility(View.INVISIBLE);
            dofExitView.setVisibility(View.INVISIBLE);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Change progress bar color
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.progress_bar_color)), PorterDuff.Mode.SRC_IN);
        // Keeps the spinner drawn above the list while registration runs.
        progressBar.bringToFront();

        // The hosting activity must implement ISettingsFragmentNavigation, or this cast throws
        // ClassCastException.
        clickListener = (ISettingsFragmentNavigation) getActivity();
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                clickListener.onBackClicked(R.id.settings_alerts_back_button);
            }
        });

        // Read once here, so a registration id saved while this view exists is not seen until the
        // view is recreated.
        registrationId = PreferenceConnector.readString(this.getContext(), "PREF_NOTIFICATION_REGISTRATION_ID", "");

        endpointManager = new EndpointManager(getContext().getContentResolver());
        siteManager = new SiteManager(getContext().getContentResolver());

        siteAddress = siteManager.getSelectedSite().site().address();

        // Only the first endpoint is tested. An empty list leaves haveAlarm false.
        List endpointsListByFirstUsage = endpointManager.getEndpointsListByFirstUsage(siteManager.getSelectedSite().site(), AppUsage.alarm.name());
        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
        if (endpointsListByFirstUsage.size() != 0 && appEndpointFactory.getAppEndpoint((IEndpoint) endpointsListByFirstUsage.get(0)) instanceof AppAlarmEndpointUtils) {
            haveAlarm = true;
        }

        SettingItem sectionSecurity = new SettingItem(1L, getString(R.string.SETTINGS_ALERTS_SECTION_TITLE_SECURITY), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        dataset.add(sectionSecurity);

        SettingItem sectionItem;

        sectionItem = new SettingItem(2L, getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT), SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH);
        boolean isChecked = false;
        try {
            // If the stored JSON cannot be parsed, the switch starts unchecked.
            isChecked = NotificationUtils.haveIntrusionAlarmValue(getContext(), siteAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sectionItem.setChecked(isChecked);
        dataset.add(sectionItem);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Passing this fragment as listener routes row taps to onItemClick.
        adapter = new SettingsAlertsAdapter(getContext(), dataset, this);
        recyclerView.setAdapter(adapter);
    }

    public void showNoTyxalAlertIntrusionDialog() {
        // Each call builds a new dialog and overwrites the field, so cancel in the callback acts
        // on the dialog that was just shown.
        noTyxalForAlertIntrusionDialog = new CustomDialog(getContext(), getString(R.string.ALERTS_NOT_AVAILABLE), getString(R.string.ACTIVE_ALERT_WITH_TYXAL_PLUS), getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        noTyxalForAlertIntrusionDialog.cancel();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                });

        noTyxalForAlertIntrusionDialog.show();
    }

    public void showNoRegistrationDialog() {
        noRegistrationDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT),
                getString(R.string.ACTIVE_ALERTS_INTRUSION) + "\n\n" + getString(R.string.AUTHORIZE_NOTIFICATIONS),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        // The OK button does not abort: it goes on to save the value and start
                        // registration even though no id was stored.
                        checkAlarmIntrusion();

                        noRegistrationDialog.cancel();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                });

        noRegistrationDialog.show();
    }

    public void showConfirmationAlertIntrusionDialog() {
        confirmationAlertIntrusionDialog = new CustomDialog(getContext(), getString(R.string.ALERTS_INTRUSION_ACTIVATED),
                getString(R.string.INTRUSION_DETECTION_NOTIFICATION_MESSAGE),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        confirmationAlertIntrusionDialog.cancel();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                });

        confirmationAlertIntrusionDialog.show();
    }

    public void showFailedAlertDialog() {
        // Shown only when a registration fails while the switch is checked.
        failedAlertDialog = new CustomDialog(getContext(), getString(R.string.ALERTS_FAILED),
                getString(R.string.ALERTS_FAILED_DETAILS),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        failedAlertDialog.cancel();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                });

        failedAlertDialog.show();
    }

    private void startRegistrationIntent() {
        // Without an attached activity, no service is started and no result will arrive.
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
        Bundle bundle = new Bundle();
        // The service gets the site address and the parcelled receiver, through which it reports
        // REGISTRATION_SUCCESS or REGISTRATION_FAIL.
        bundle.putString(RegistrationIntentService.SITE_ADDRESS, siteAddress);
        bundle.putParcelable(RegistrationIntentService.RECEIVE, registrationResultReceive);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listener so that a result arriving late no longer calls into this destroyed
        // fragment.
        registrationResultReceive.setReceive(null);
    }

    @Override
    public void onItemClick(SettingItem item) {
        settingsItem = item;
        registrationResultReceive.setReceive(this);
        // The row is matched by its displayed text, which comes from the same string resource used
        // when building it.
        if (settingsItem.getText().equals(getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT))) {
            if (checkHaveAlarm()) {
                if (registrationId.isEmpty()) {
                    showNoRegistrationDialog();
                } else {
                    checkAlarmIntrusion();
                }
            }
        }
    }

    public void checkAlarmIntrusion() {
        // Disabling the row blocks further taps until onReceiveResult re-enables it.
        settingsItem.setEnable(false);
        progressBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // The current checked state is saved before the service answers. A later failure reverts
        // both the switch and the stored value.
        if (settingsItem.isChecked()) {
            saveAlertIntrusionValue(true);
        } else {
            saveAlertIntrusionValue(false);
        }

        startRegistrationIntent();
    }

    private boolean checkHaveAlarm() {
        if (!haveAlarm) {
            showNoTyxalAlertIntrusionDialog();
            // Forces the switch back off and redraws it, since alerts cannot be enabled without an
            // alarm endpoint.
            settingsItem.setChecked(false);
            adapter.notifyDataSetChanged();

            return false;
        }

        return true;
    }

    private void saveAlertIntrusionValue(boolean isAlertEnabled) {
        try {
            NotificationUtils.saveIntrusionAlarmValue(getContext(), siteAddress, isAlertEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Codes other than the two handled cases change nothing.
        switch (resultCode){
            // Registration succeeded
            case RegistrationResultReceive.REGISTRATION_SUCCESS :
                log.debug("RegistrationResultReceive.REGISTRATION_SUCCESS");

                // The confirmation is shown only when alerts were turned on; turning them off
                // succeeds silently.
                if (settingsItem.isChecked()) {
                    showConfirmationAlertIntrusionDialog();
                }

                settingsItem.setEnable(true);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            // Registration failed
            case RegistrationResultReceive.REGISTRATION_FAIL :
                log.debug("RegistrationResultReceive.REGISTRATION_FAIL");

                // Detached here, and reattached by the next onItemClick.
                registrationResultReceive.setReceive(null);
                if (settingsItem.isChecked()) {
                    showFailedAlertDialog();
                }

                // Inverts the row and persists it. Example: the user turned alerts on (checked
                // true), registration fails, the failed dialog shows, the row becomes false and
                // false is saved. A failed turn-off likewise flips back to true.
                settingsItem.setChecked(!settingsItem.isChecked());
                saveAlertIntrusionValue(settingsItem.isChecked());
                settingsItem.setEnable(true);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Required by the adapter listener interface and unused on this screen, as is
     * onProductUsageSelected.
     */
    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType endpointType) {

    }

    @Override
    public void onProductUsageSelected(Usage usage) {

    }
}
