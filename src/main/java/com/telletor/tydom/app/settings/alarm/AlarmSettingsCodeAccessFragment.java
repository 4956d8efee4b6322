/*
 * Lets the user enter a new alarm code on a custom keypad and stores it encrypted in preferences.
 * onCreateView reads the endpoint id from the arguments and binds a fresh EndpointViewModel, which
 * onViewCreated initializes before wiring the back button and keypad. Each key press updates
 * mPinCode through setPinCode, which also refreshes the keypad; completing four digits opens a
 * confirmation dialog whose neutral button saves the code and navigates back. The hosting activity
 * must implement ISettingsFragmentNavigation, since it is cast to that type.
 */
package com.telletor.tydom.app.settings.alarm;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.AlarmCodeAccessFragmentLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.alarmKeyboard.CustomKeyBoardAlarmView;
import com.telletor.tydom.app.widgets.alarmKeyboard.KeyboardButtonClickedListener;
import com.telletor.tydom.app.widgets.alarmKeyboard.KeyboardButtonEnum;
import com.telletor.tydom.authdd.secure.SecureStorageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmSettingsCodeAccessFragment extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(AlarmSettingsCodeAccessFragment.class);

    private View _backButton;
    private ISettingsFragmentNavigation _clickListener;
    private CustomKeyBoardAlarmView _keyBoardPasswordView;

    /**
     * Digits entered so far, as a string of keypad values; starts empty and never grows beyond
     * maxPinLength.
     */
    private String mPinCode;
    private int maxPinLength;

    private long _endpointCustomId;
    private EndpointViewModel _productSettingsVM;
    private CustomDialog _changePasswordDialog;
    private CustomDialog.OnClickButtonDialogListener onClickButtonChangePasswordDialogListener;

    public AlarmSettingsCodeAccessFragment(){
        super();
        _backButton = null;
        _clickListener = null;
        mPinCode = "";
        maxPinLength = 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Without arguments the id keeps its default of 0.
        if (bundle != null) _endpointCustomId = bundle.getLong("SettingsItemId");

        AlarmCodeAccessFragmentLayoutBinding viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.alarm_code_access_fragment_layout, container, false);
        _productSettingsVM = new EndpointViewModel();
        viewDataBinding.setEndpoint(_productSettingsVM);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model used here was created in onCreateView, which always runs before this
        // method.
        _productSettingsVM.initialize(getActivity(), _endpointCustomId);

        _clickListener = (ISettingsFragmentNavigation) getActivity();
        _backButton = view.findViewById(R.id.settings_alarm_code_access_back_button);
        _keyBoardPasswordView = (CustomKeyBoardAlarmView) view.findViewById(R.id.alarm_keyboard_view);

        _keyBoardPasswordView.setIsKeyBoardForAlarmSettings();
        // The keypad gets the same length limit used below to decide when the code is complete.
        _keyBoardPasswordView.setPinLength(maxPinLength);

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_alarm_code_access_back_button);
            }
        });

        _keyBoardPasswordView.setKeyboardButtonClickedListener(new KeyboardButtonClickedListener() {
            @Override
            public void onKeyboardClick(KeyboardButtonEnum buttonClicked) {
                // Keys are told apart by their numeric value, so Clear is recognised by comparing
                // values rather than enum constants.
                int pinNumber = buttonClicked.getButtonValue();

                // Clear drops the last digit, e.g. "123" becomes "12"; on an empty code it sets ""
                // again, which still refreshes the keypad.
                if(pinNumber == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()){
                    if (!mPinCode.isEmpty()){
                        setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
                    } else {
                        setPinCode("");
                    }

                }else if (mPinCode.length() != maxPinLength) {
                    // Digits are appended only while the code is shorter than maxPinLength. Once
                    // it is full, further digits are ignored until Clear is pressed.
                    setPinCode(mPinCode + pinNumber);
                    // Checked after appending so the dialog opens on the digit that completes the
                    // code, e.g. "123" plus 4 gives "1234" and the dialog.
                    if(mPinCode.length() == maxPinLength){
                        showPasswordAlarmChangeDialog();
                    }
                }
            }

            @Override
            public void onRippleAnimationEnd() {
            }
        });

    }
    private void showPasswordAlarmChangeDialog() {
        // A new listener is built each time the code is completed; only the neutral-button
        // callback acts, the other two are empty.
        onClickButtonChangePasswordDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                // The code is encrypted by SecureStorageManager before being written under the
                // PREF_TYXAL_PASSWORD key, using mPinCode as it stands when the button is pressed.
                PreferenceConnector.writeString(getContext(),"PREF_TYXAL_PASSWORD", SecureStorageManager.getEncryptedUserData(mPinCode));
                _changePasswordDialog.dismiss();
                // After saving, the dialog is closed and the activity is asked to go back as if
                // this page's back button had been pressed.
                _clickListener.onBackClicked(R.id.settings_alarm_code_access_back_button);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

        };

        _changePasswordDialog = new CustomDialog(getContext(), getString(R.string.ALARME_CODE_MODIFIE_TITLE),
                getString(R.string.ALARME_CODE_MODIFIE_TEXTE), getString(R.string.COMMON_OK),
                onClickButtonChangePasswordDialogListener);

        _changePasswordDialog.show();
    }

    /**
     * Every change to the code goes through here so the keypad is refreshed with the new length
     * each time.
     */
    public void setPinCode(String pinValueEntered){
        mPinCode = pinValueEntered;
        _keyBoardPasswordView.refresh(mPinCode.length());
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
