/*
 * Lets the user edit the display name of one endpoint, identified by a long id in the fragment
 * arguments, and writes every change straight into an EndpointViewModel bound to the layout. The
 * view model is created during inflation so the data binding has it, then initialized for the
 * endpoint once the view exists. Its name at that moment becomes the default used whenever the
 * field is emptied. The keyboard opens on entry and is hidden on pause; both the Done action and
 * the back button return through the host's onBackClicked.
 */
package com.telletor.tydom.app.settings.product;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsProductNameLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductSettingsNameFragment extends Fragment
{
    private final Logger log = LoggerFactory.getLogger(ProductSettingsNameFragment.class);

    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;

    private AppCompatEditText _productNameEditText = null;
    private String _defaultName = "";

    private EndpointViewModel _endpointVM;

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long _endpointCustomId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        if (args != null)
        {
            // Read under the key SettingsItemId; a missing key also gives 0.
            _endpointCustomId = args.getLong("SettingsItemId");
        }

        SettingsProductNameLayoutBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.settings_product_name_layout, container, false);

        // Created here rather than in onViewCreated because the binding must receive it before the
        // root view is returned.
        _endpointVM = new EndpointViewModel();

        binding.setEndpoint(_endpointVM);

        View view = binding.getRoot();

        _productNameEditText = view.findViewById(R.id.product_settings_name_edit_text);
        _backButton = view.findViewById(R.id.settings_my_product_back_button);
        _deleteButton = view.findViewById(R.id.delete_name_button);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        // Loads the endpoint's data into the view model; getName just below reads what is loaded
        // here.
        _endpointVM.initialize(getActivity(), _endpointCustomId);

        // Kept so that an empty field falls back to the name the endpoint had when the screen
        // opened.
        _defaultName = _endpointVM.getName();

        View exit_button = view.findViewById(R.id.exit_button);

        ImageView exit_image_view = (ImageView)view.findViewById(R.id.settings_my_product_exit_iv);

        // On tablets the exit control is hidden and its image made unclickable, leaving the back
        // button as the way out.
        if(AppUtils.isOnTablet(getContext())) {

            exit_button.setVisibility(View.INVISIBLE);

            exit_image_view.setVisibility(View.INVISIBLE);
            exit_image_view.setClickable(false);

        }

        // Filled before the TextWatcher is added, so this initial text is not saved back as an
        // edit.
        _productNameEditText.setText(_endpointVM.getName());

        showKeyboard();
        _productNameEditText.setFocusableInTouchMode(true);

        _productNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView parTextView, int parActionId, KeyEvent parKeyEvent)
            {
                boolean okay = false;
                // Only the Done action is consumed; other actions return false and keep their
                // default handling.
                if(parActionId == EditorInfo.IME_ACTION_DONE)
                {
                    okay = true;
                    _clickListener.onBackClicked(R.id.settings_my_product_back_button);
                }

                return  okay;
            }
        });

        /* Listeners */

        /* Text listener */
        _productNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Saves on every keystroke, so there is no separate confirm step and leaving the
                // screen keeps the last value.
                saveProductName(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        // Assigned after the editor action listener that uses it, which is fine because that
        // listener only runs on user input after onViewCreated has returned.
        _clickListener = (ISettingsFragmentNavigation)getActivity();
        /* Delete Button */

        _deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the field triggers the TextWatcher, which stores the default name
                // instead of an empty one.
                _productNameEditText.setText("");
            }
        });

        /* Back button */
        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });

    }

    private void removeKeyboard(){
        // Uses whichever view currently holds focus in the activity; if none does, the keyboard is
        // left as it is.
        View view = getActivity().getCurrentFocus();

        if(view != null){
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(){
        // Posted to the current thread's message queue so it runs after the view is attached, when
        // focus and the keyboard request can take effect.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which onPause
                // does through removeKeyboard.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                _productNameEditText.requestFocus();

                // The cursor goes to the end of the current name, for example after the 7th
                // character of a 7-character name.
                int position = _productNameEditText.getText().length();
                _productNameEditText.setSelection(position);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        removeKeyboard();
    }

    private void saveProductName(String pName)
    {
        // Tests the field's length rather than pName; inside onTextChanged both hold the new text.
        // Deleting the last character gives length 0, so the view model gets _defaultName while
        // the field itself stays empty.
        if(_productNameEditText.length() != 0)
        {
            _endpointVM.setName(pName);
        }
        else // Name is empty
        {
            _endpointVM.setName(_defaultName);
        }
    }
}
