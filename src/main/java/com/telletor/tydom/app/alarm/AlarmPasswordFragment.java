/*
 * Shows a PIN keypad for the selected site's first alarm endpoint and, once the entry reaches the
 * required length, checks the code and opens AlarmControlFragment with it as the "password"
 * argument. onViewCreated builds the managers, picks the endpoint, sets the PIN length (6 for the
 * Tyxal Plus kind, else 4) and wires the keyboard listener, which builds the entry through
 * setPinCode. For the Tyxal Plus kind the code goes to the device as a command and the verdict
 * arrives later in onRequestChange, matched by the stored request id. Otherwise checkPasswordTyxal
 * compares the entry with codes kept in preferences, decrypting values longer than four characters
 * and rewriting or deleting them as it goes. The keypad is disabled and a progress bar shown while
 * a check runs, and both are reset when the code is rejected.
 */
package com.telletor.tydom.app.alarm;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.alarmKeyboard.CustomKeyBoardAlarmView;
import com.telletor.tydom.app.widgets.alarmKeyboard.KeyboardButtonClickedListener;
import com.telletor.tydom.app.widgets.alarmKeyboard.KeyboardButtonEnum;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IRequestListener so it can subscribe to its own authentication request; the
 * IEndpointsListener callback does nothing.
 */
public class AlarmPasswordFragment extends Fragment implements IRequestListener, IEndpointsListener {

    private Logger log = LoggerFactory.getLogger(AlarmPasswordFragment.class);

    private SiteManager _siteManager;
    private EndpointManager _endpointManager;
    /**
     * Site chosen in the app when the view was created; every request and endpoint lookup uses it.
     */
    private Site.WithUser _site;
    private RequestManager _requestManager;
    /**
     * Delivers state changes of a subscribed request to onRequestChange.
     */
    private SingleRequestObservable _requestObservable;
    /**
     * Set only when the first alarm endpoint maps to AppAlarmEndpointUtils; stays null in the
     * no-device case.
     */
    private Endpoint.WithUser _alarmEndpoint;

    private View keyboardView;
    private TextView passwordTv;
    private ProgressBar progressBar;
    private CustomKeyBoardAlarmView customKeyBoardAlarmView;

    /**
     * Id of the latest authentication command; onRequestChange ignores every other request id. It
     * is 0 until a command is sent.
     */
    private long _idTyxalPlusAuthentCmd;

    /**
     * Written, encrypted, as the stored code when no code of any kind is found in preferences.
     */
    final private String TYXAL_DEFAULT_PASSWORD = "1234";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Digits typed so far, changed only through setPinCode so the keyboard's dot indicator stays
     * in step.
     */
    private String mPinCode = "";
    /**
     * Starts at 4 and is raised to 6 for Tyxal Plus before setPinLength passes it to the keyboard
     * at the end of onViewCreated.
     */
    private int maxPinLength = 4;
    private boolean _isTyxalPlus = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_password_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All managers and the observable read through the content resolver, so the fragment must
        // be attached here.
        _siteManager = new SiteManager(getContext().getContentResolver());
        _endpointManager = new EndpointManager(getContext().getContentResolver());
        _requestManager = new RequestManager(getContext().getContentResolver());
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());
        _site = _siteManager.getSelectedSite();

        // Only the first element of this list is used; the list is not typed, hence the casts
        // below.
        List endpoints = _endpointManager.getEndpointsListByFirstUsage(_site.site(), AppUsage.alarm.name());

        keyboardView = view.findViewById(R.id.alarm_keyboard_layout);
        customKeyBoardAlarmView = (CustomKeyBoardAlarmView) view.findViewById(R.id.alarm_keyboard_view);
        passwordTv = (TextView) view.findViewById(R.id.alarm_password_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the spinner with the colour behind a theme attribute, so it follows the current
        // theme.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.progress_bar_color)), PorterDuff.Mode.SRC_IN);
        progressBar.bringToFront();
        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();

        // The endpoint is used only if the factory maps it to an alarm helper; any other first
        // endpoint counts as no device.
        if (endpoints.size() != 0 && (appEndpointFactory.getAppEndpoint((IEndpoint) endpoints.get(0)) instanceof AppAlarmEndpointUtils)) {
            _alarmEndpoint = (Endpoint.WithUser) endpoints.get(0);
            keyboardView.setVisibility(View.VISIBLE);
            AppAlarmEndpointUtils alarmEndpointUtils = (AppAlarmEndpointUtils) appEndpointFactory.getAppEndpoint(_alarmEndpoint);
            // This flag chooses between the device-command check and the local preference check
            // for the whole life of the view.
            _isTyxalPlus = alarmEndpointUtils instanceof AppAlarmTyxalPlusEndpointUtils;

            if (_isTyxalPlus)
                maxPinLength = 6;
        } else {
            // The keyboard listener is still attached below, but the keyboard layout is hidden by
            // showNoDevicesScreen.
            showNoDevicesScreen(view);
        }

        customKeyBoardAlarmView.setKeyboardButtonClickedListener(new KeyboardButtonClickedListener() {
            @Override
            public void onKeyboardClick(KeyboardButtonEnum kbEnum) {
                int buttonValue = kbEnum.getButtonValue();

                // Clear removes the last digit, e.g. "123" becomes "12"; on an empty entry it just
                // resets to "".
                if (buttonValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                    if (!AlarmPasswordFragment.this.mPinCode.isEmpty()) {
                        AlarmPasswordFragment.this.setPinCode(AlarmPasswordFragment.this.mPinCode.substring(0, AlarmPasswordFragment.this.mPinCode.length() - 1));

                    } else {
                        AlarmPasswordFragment.this.setPinCode("");
                    }
                } else {
                    // Once the entry is full, more digits are dropped until a result clears it or
                    // the user deletes.
                    if ((AlarmPasswordFragment.this.mPinCode.length()) == maxPinLength) { // Numéro déjà complêt => pas d'ajout suppl possible
                        return;
                    }

                    // The button value is appended as decimal text, e.g. "12" plus 3 gives "123";
                    // the prompt text and colour are reset so an earlier error message disappears
                    // on the next key.
                    AlarmPasswordFragment.this.setPinCode(AlarmPasswordFragment.this.mPinCode + buttonValue);
                    passwordTv.setText(getString(R.string.ALARME_ENTER_CODE));
                    passwordTv.setTextColor(
                            ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_color)));

                    // Reaching the length starts the check; the keyboard is disabled so no digit
                    // can change mPinCode while it runs.
                    if ((AlarmPasswordFragment.this.mPinCode.length()) == maxPinLength) {
                        // lancement requête login
                        progressBar.setVisibility(View.VISIBLE);
                        customKeyBoardAlarmView.setEnable(false);
                        if (_isTyxalPlus) {
                            sendTyxalPlusAuthentCmd(mPinCode);
                        } else {
                            checkPasswordTyxal();
                        }
                    }

                }
            }

            @Override
            public void onRippleAnimationEnd() {

            }
        });
        // Called after the endpoint check so the keyboard shows 6 slots for Tyxal Plus and 4
        // otherwise.
        customKeyBoardAlarmView.setPinLength(maxPinLength);
    }

    /**
     * Replaces the keypad with an empty-state message, image and an optional "more info" link.
     */
    private void showNoDevicesScreen(View view) {
        // On affiche un message pour indiquer à l'utilisateur qu'il n'y a aucun device Alarme associé.
        View emptyView = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        emptyView.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.GONE);
        final TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTv.setText(getString(R.string.MESSAGE_ALARME_VIDE));
        int image = AppUtils.getAttrResource(getContext(), R.attr.alarm_etat_vide);
        emptyIv.setImageResource(image);

        SpannableString moreInfos = new SpannableString(getString(R.string.MORE_INFO));
        // Underlines the whole text so it reads as a link.
        moreInfos.setSpan(new UnderlineSpan(), 0, moreInfos.length(), 0);
        emptyKnowMoreTv.setText(moreInfos);
        // The link is wired only when the URL resource has text; the same resource is read again
        // on click to build the browser intent.
        if (getResources().getString(R.string.URL_ALARM).length() > 0) {
            emptyKnowMoreTv.setText(moreInfos);
            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_ALARM)));
                    startActivity(browserIntent);
                }
            });
        } else //Si l'url n'est pas renseignée en en-dur, on cache le message "En savoir plus"
        {
            emptyKnowMoreTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, final String responseContent) {
        log.debug("Request " + requestId + " changed to state " + TydomContract.TydomRequestContract.stateToString(state) + " with content : " + responseContent);
        // Response callbacks can arrive after the fragment is detached. getString and getContext
        // need it attached, so the response is ignored then.
        if (!isAdded()) return;

        // Requests other than the latest authentication command are ignored.
        if (requestId == _idTyxalPlusAuthentCmd) {
            // état 4 : réponse reçue
            if (state == TydomContract.TydomRequestContract.STATE_CONTENT && responseContent != null) {
                // The response body is parsed into a command result; the authentication part is
                // only logged.
                AppAlarmTyxalPlusEndpointUtils.AlarmCommandResult result = AppAlarmTyxalPlusEndpointUtils.getAlarmCommandResult(responseContent);
                log.debug("Alarm authentification result: " + result.getCmdResult() + ", authentification: " + result.getAuthentResult());

                // ACK means the device accepted the code, which is handed to AlarmControlFragment
                // so it can send later commands.
                if (result.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.ACK)) {
                    // Code OK
                    AlarmControlFragment alarmControlFragment = new AlarmControlFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("password", mPinCode);
                    alarmControlFragment.setArguments(bundle);
                    // The host context is cast to HomeActivity to swap fragments; the null check
                    // skips navigation without a host.
                    HomeActivity act = (HomeActivity) getContext();

                    if (act != null)
                        act.startFragment(alarmControlFragment, false, true);
                } else if (result.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.NO_ACK)) {
                    // Erreur reseau
                    customKeyBoardAlarmView.setPinCodeError();
                    passwordTv.setText(getString(R.string.ALARME_NO_RESPONSE));
                    passwordTv.setTextColor(
                            ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_error_color)));
                    // Clearing the entry lets the user retype at once; the same reset follows each
                    // refusal below.
                    setPinCode("");
                } else if (result.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED)) {
                    // Code incorrect
                    customKeyBoardAlarmView.setPinCodeError();
                    passwordTv.setText(getString(R.string.WRONG_ACCESS_CODE));
                    passwordTv.setTextColor(
                            ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_error_color)));
                    setPinCode("");
                } else if (result.getCmdResult().equals(AppAlarmTyxalPlusEndpointUtils.CmdResult.DENIED_INSTALL_CODE)) {
                    // Code incorrect
                    customKeyBoardAlarmView.setPinCodeError();
                    passwordTv.setText(getString(R.string.WRONG_ACCESS_CODE));
                    passwordTv.setTextColor(
                            ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_error_color)));
                    setPinCode("");
                }

                // Runs for any parsed result, including one matching none of the four branches, so
                // the keypad never stays locked after a response.
                progressBar.setVisibility(View.GONE);
                customKeyBoardAlarmView.setEnable(true);
            } else if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
                // Erreur reseau
                progressBar.setVisibility(View.GONE);
                customKeyBoardAlarmView.setEnable(true);
                customKeyBoardAlarmView.setPinCodeError();
                passwordTv.setText(getString(R.string.ALARME_NO_RESPONSE));
                passwordTv.setTextColor(
                        ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_error_color)));
                setPinCode("");
            }
        }
    }

    /**
     * Builds the command parameters from the code, stores the new request id before subscribing so
     * onRequestChange can match the answer, and returns without waiting.
     */
    private void sendTyxalPlusAuthentCmd(String mPinCode) {
        Pair<String, String> params = AppAlarmTyxalPlusEndpointUtils.getAuthentCmdParameter(mPinCode);
        _idTyxalPlusAuthentCmd = _requestManager.setCDataRequest(_site.site(), _alarmEndpoint, params);
        _requestObservable.subscribe(_site.site(), _idTyxalPlusAuthentCmd, this);
    }

    /**
     * Local check used for endpoints that are not Tyxal Plus, run on the main thread with the
     * entry in mPinCode.
     */
    private void checkPasswordTyxal() {
        // L'utilisateur a enregistre un mot de passe
        final String storedPassword = PreferenceConnector.readString(this.getContext(), "PREF_TYXAL_PASSWORD", "");
        // The raw stored value is kept so it can later be compared with the decrypted one to tell
        // whether it was kept in plain text.
        String userPassword = storedPassword;
        // Anciens codes d'accès éventuellement enregistrés
        String installerCode = PreferenceConnector.readString(this.getContext(), "PREF_OLD_INSTALLER_CODE", "");
        String userCode = PreferenceConnector.readString(this.getContext(), "PREF_OLD_USER_CODE", "");
        //déchiffrement seulement pour les codes chiffrés (plus de 4 caractères)
        if (userPassword.length() > 4) {
            userPassword = SecureStorageManager.getUserDataCleared(userPassword);
        }

        if (installerCode.length() > 4) {
            installerCode = SecureStorageManager.getUserDataCleared(installerCode);
        }
        if (userCode.length() > 4) {
            userCode = SecureStorageManager.getUserDataCleared(userCode);
        }

        // Match on the saved password. If it equals the raw stored value it was kept in plain
        // text, e.g. stored "4321" and typed "4321", so it is re-saved encrypted and the old codes
        // are dropped.
        if (userPassword.equals(mPinCode)) {
            //on supprime éventuellement les anciens code
            if (userPassword.equals(storedPassword)) {
                //le mdp était stocké en clair : on le stocke chiffré
                PreferenceConnector.writeString(this.getContext(), "PREF_TYXAL_PASSWORD", SecureStorageManager.getEncryptedUserData(mPinCode));
                PreferenceConnector.getEditor(getContext()).remove("PREF_OLD_INSTALLER_CODE").commit();
                PreferenceConnector.getEditor(getContext()).remove("PREF_OLD_USER_CODE").commit();
            }
            AlarmControlFragment alarmControlFragment = new AlarmControlFragment();
            Bundle bundle = new Bundle();
            bundle.putString("password", mPinCode);
            alarmControlFragment.setArguments(bundle);
            HomeActivity act = (HomeActivity) getContext();
            // Unlike the device path, this cast has no null check, so a detached fragment here
            // would fail.
            act.startFragment(alarmControlFragment, false, true);
        } else if (!installerCode.equals(mPinCode) && !userCode.equals(mPinCode)) {
            //si aucun code n'a été utilisé et n'existe
            if (userPassword.isEmpty() && installerCode.isEmpty() && userCode.isEmpty()) {
                //on je stocke 1234 car c'est le mdp par défaut des equ tyxal
                PreferenceConnector.writeString(this.getContext(), "PREF_TYXAL_PASSWORD", SecureStorageManager.getEncryptedUserData(TYXAL_DEFAULT_PASSWORD));
                // Re-runs the whole check so the entry is compared with the default code just
                // stored.
                checkPasswordTyxal(); //on redémarre le check de mdp
            } else {
                // Some code exists but none matches: show the error, clear the entry and unlock
                // the keypad.
                customKeyBoardAlarmView.setPinCodeError();
                passwordTv.setText(getString(R.string.WRONG_ACCESS_CODE));
                passwordTv.setTextColor(
                        ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.alarm_password_text_error_color)));
                setPinCode("");
                progressBar.setVisibility(View.GONE);
                customKeyBoardAlarmView.setEnable(true);
            }
        } else {
            //On stocke le mot de passe
            PreferenceConnector.writeString(this.getContext(), "PREF_TYXAL_PASSWORD", SecureStorageManager.getEncryptedUserData(mPinCode));
            //et on supprime les différents code existant
            PreferenceConnector.getEditor(getContext()).remove("PREF_OLD_INSTALLER_CODE").commit();
            // Reached when the entry matches an old installer or user code: that code has just
            // become the encrypted password and both old keys are removed, so later checks use
            // only PREF_TYXAL_PASSWORD.
            PreferenceConnector.getEditor(getContext()).remove("PREF_OLD_USER_CODE").commit();

            // Same navigation as the first branch; the keypad stays disabled because the fragment
            // is being replaced.
            AlarmControlFragment alarmControlFragment = new AlarmControlFragment();
            Bundle bundle = new Bundle();
            bundle.putString("password", mPinCode);
            alarmControlFragment.setArguments(bundle);
            HomeActivity act = (HomeActivity) getContext();
            act.startFragment(alarmControlFragment, false, true);
        }
    }

    @Override
    public void onDataEndpointsChange(List<Endpoint.WithUser> endpointList) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Public setter that also refreshes the keyboard indicator with the new length, so
     * customKeyBoardAlarmView must already be set by onViewCreated.
     */
    public void setPinCode(String mPinCode) {
        this.mPinCode = mPinCode;
        customKeyBoardAlarmView.refresh(this.mPinCode.length());
    }
}
