/*
 * Edits the moment's name in a data-bound text field tied to the shared MomentViewModel. When the
 * view is created, the keyboard is opened and focus and cursor go to the field; on pause, the
 * keyboard is hidden. The Done key and the back button both go through saveAndBack, which
 * capitalises and stores a non-empty name and then goes back. The clear button only empties the
 * field and stores nothing.
 */
package com.telletor.tydom.app.program.moment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.MomentNameLayoutBinding;
import com.telletor.tydom.app.viewmodel.MomentViewModel;

public class MomentNameFragment extends Fragment {

    private MomentNameLayoutBinding binding;
    private MomentViewModel momentViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.moment_name_layout, container, false);
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();
        // Gives the layout's bindings direct access to the view model.
        this.binding.setMoment(momentViewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showKeyboard posts its work, so it runs after onViewCreated returns, once the text field
        // is in place.
        showKeyboard();

        ((TextView) view.findViewById(R.id.header_title)).setText(getString(R.string.SETTINGS_NAME));

        // Capitalises the start of sentences on the soft keyboard; saveAndBack still uppercases
        // the first character itself.
        binding.momentNameEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        binding.momentNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; any other action returns false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveAndBack();
                    return true;
                }
                return false;
            }
        });

        binding.deleteNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                binding.momentNameEditText.setText("");
            }
        });

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveAndBack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        removeKeyboard();
    }

    private void saveAndBack(){
        // An empty field leaves the stored name unchanged. Otherwise only the first character is
        // uppercased, so "kitchen light" becomes "Kitchen light".
        if (!binding.momentNameEditText.getText().toString().equals("")) {
            String name = binding.momentNameEditText.getText().toString().substring(0, 1).toUpperCase()
                    + binding.momentNameEditText.getText().toString().substring(1);
            momentViewModel.setName(name);
        }
        // Goes back whether or not a name was stored.
        getActivity().onBackPressed();
    }

    private void removeKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(){
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard open, then focuses the field and puts the cursor after any
                // existing text.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                binding.momentNameEditText.requestFocus();
                binding.momentNameEditText.setSelection(binding.momentNameEditText.getText().length());
            }
        });
    }
}
