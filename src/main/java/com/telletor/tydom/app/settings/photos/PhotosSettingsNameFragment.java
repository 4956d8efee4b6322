/*
 * Edits the name of the photo held by the settings activity's shared photo view model. The edit
 * field is filled from the model's name when the view is created, and the text is written back in
 * onPause, so any way of leaving the screen keeps the edit, an empty one included. The back button
 * returns through the activity's navigation interface.
 */
package com.telletor.tydom.app.settings.photos;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsPhotoNameLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;

/**
 * Fragment displayed when clicking on the name of the photo from the photo settings view. It
 * edits the activity's photo view model, which already holds the photo being edited.
 */
public class PhotosSettingsNameFragment extends Fragment {

    /**
     * Owned by the activity; this fragment only reads and writes its name.
     */
    private PhotosViewModel _photosVM;
    private ISettingsFragmentNavigation _clickListener = null;
    private AppCompatEditText _photoNameEditText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsPhotoNameLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_photo_name_layout, container, false);
        // The host must be a SettingsActivity; another activity fails this cast.
        _photosVM = ((SettingsActivity) getActivity()).getPhotosViewModel();
        binding.setVm(_photosVM);
        _photoNameEditText = binding.settingsPhotoNameEditText;
        binding.deletePhotoNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the field; the model's name changes when the fragment pauses.
                _photoNameEditText.setText("");
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must also implement ISettingsFragmentNavigation.
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        if (AppUtils.isOnTablet(getContext())) {
            ImageView closeBtn = view.findViewById(R.id.close_iv);
            // INVISIBLE keeps the button's space in the layout while hiding it on tablets.
            closeBtn.setVisibility(View.INVISIBLE);
            closeBtn.setClickable(false);
        }

        // Runs after the binding is set up, so the field shows the model's name when the screen
        // opens.
        _photoNameEditText.setText(_photosVM.getName());
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same way back to the photo screen as the photo's other sub-screens.
                _clickListener.onBackClicked(R.id.settings_photos_manage_keys_layout);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The model gets the field's text as it is, without trimming.
        _photosVM.setName(_photoNameEditText.getText().toString());
    }
}
