/*
 * Lists the settings items for saved photos and lets the user start a new photo from the camera or
 * the gallery. onCreateView builds the list view model, takes the PhotosViewModel from the host
 * SettingsActivity and wraps it in a PhotosUtils helper; onViewCreated wires the add cell to a
 * PhotosDialog whose buttons lead to the camera or gallery intents, each gated by permission
 * checks. Results come back in onActivityResult with request code 1 for the camera and 2 for the
 * gallery. The image is stored by PhotosUtils, a new unsaved entry is created in the model, and
 * navigation moves to the photo screen with id -1. Dragging a row reports the two positions to the
 * list view model through onItemMoved.
 */
package com.telletor.tydom.app.settings.photos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.viewmodel.SettingsMyPhotosViewModel;
import com.telletor.tydom.app.widgets.ItemDragCallback;
import com.telletor.tydom.app.widgets.ItemDragHelper;
import com.telletor.tydom.app.widgets.PhotosDialog;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyPhotosFragment extends Fragment implements SettingsPhotosAdapter.OnItemClickListener,
        ItemDragCallback.IItemMovedListener {
    private RecyclerView.LayoutManager _layoutManager;
    /**
     * Filled in onViewCreated and passed to the adapter, the drag helper and every swapPhotos
     * call.
     */
    List<SettingItem> _dataset;

    private final Logger log = LoggerFactory.getLogger(SettingsMyPhotosFragment.class);

    private ISettingsFragmentNavigation _parentActivity = null;

    private SettingsMyPhotosViewModel _settingPhotosViewModel = null;
    private PhotosViewModel _photoViewModel = null;

    private RecyclerView _recyclerView;
    private SettingsPhotosAdapter _adapter;

    // photo cell to add photo
    private View _photosAddCell;
    /**
     * Created in onCreateView around _photoViewModel; does the permission checks and stores the
     * captured or picked image.
     */
    private PhotosUtils _photoUtils = null;
    private PhotosDialog _photosDialog;

    // back button management
    private View _backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get viewModel
        _settingPhotosViewModel = new SettingsMyPhotosViewModel(getActivity());
        // The cast requires the host activity to be a SettingsActivity; any other host throws
        // ClassCastException here.
        _photoViewModel = ((SettingsActivity) getActivity()).getPhotosViewModel();
        // Uses -1 as the id, the same value SettingsNewPhotoFragment reads as a photo that has no
        // saved id yet.
        _photoViewModel.initialize(getContext(), -1);
        _photoUtils = new PhotosUtils(getActivity(), getContext(), _photoViewModel);
        return inflater.inflate(R.layout.settings_my_photos_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _backButton = view.findViewById(R.id.settings_my_photos_back_button);
        _photosAddCell = view.findViewById(R.id.add_photos_cell);
        // Each camera or gallery callback cancels the dialog before starting its flow; the cancel
        // button only closes it.
        _photosDialog = new PhotosDialog(getContext(), new PhotosDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPhotosButtonDialogClick() {
                log.debug("OnPhotosButtonDialogClick");
                _photosDialog.cancel();

                takePictureWithIntent();
            }

            @Override
            public void OnGalleryButtonDialogClick() {
                log.debug("OnGalleryButtonDialogClick");
                _photosDialog.cancel();

                // take photo from gallery
                takePhotoFromGallery();
            }

            @Override
            public void OnCancelButtonDialogClick() {
                log.debug("OnCancelButtonDialogClick");
                _photosDialog.cancel();
            }
        });

        ImageView photoAddIcon = (ImageView) _photosAddCell.findViewById(R.id.settings_cell_left_image);
        // the text is common to the one from the base layout
        TextView photoAddText = (TextView) _photosAddCell.findViewById(R.id.settings_cell_text);
        //management of backbutton
        View exitButton = view.findViewById(R.id.settings_my_photos_exit_button);
        ImageView exitButtonIcon = (ImageView) view.findViewById(R.id.settings_my_photos_exit_iv);
        ImageView backButtonIcon = (ImageView) view.findViewById(R.id.settings_my_photos_back_iv);

        // On tablets the exit and back controls are hidden and their icons made non-clickable;
        // INVISIBLE still keeps their space in the layout.
        if(AppUtils.isOnTablet(getContext())){
            exitButton.setVisibility(View.INVISIBLE);
            exitButtonIcon.setVisibility(View.INVISIBLE);
            exitButtonIcon.setClickable(false);

            _backButton.setVisibility(View.INVISIBLE);
            backButtonIcon.setVisibility(View.INVISIBLE);
            backButtonIcon.setClickable(false);
        }


        photoAddIcon.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.add_button));
        photoAddText.setText(R.string.SETTINGS_PHOTOS_CREATE);

        // The host must implement ISettingsFragmentNavigation. The click listeners below read this
        // field only when they fire, which is after this assignment.
        _parentActivity = (ISettingsFragmentNavigation) getActivity();
        _photosAddCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                log.debug("onAddPhotoClicked");
                _photosDialog.show();
            }
        });


        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                log.debug("onBackClicked");
                _parentActivity.onBackClicked(R.id.settings_my_photos_back_button);
            }
        });

        // get name string list from view model
        _dataset = _settingPhotosViewModel.getSettingItemList(getContext());

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        _recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // specify an adapter
        _adapter = new SettingsPhotosAdapter(getContext(), _dataset, this);
        _recyclerView.setAdapter(_adapter);

        // Row drags are reported back through onItemMoved on this fragment.
        ItemDragHelper dragHelper = new ItemDragHelper(_adapter, _dataset, SettingsMyPhotosFragment.this);
        dragHelper.attachToRecyclerView(_recyclerView);
    }

    // management behaviour of photos view
    @Override
    public void onItemSettingPhotoClick(SettingItem item) {
        // Passes the item's id; SettingsNewPhotoFragment treats any id other than -1 as editing an
        // existing photo.
        _parentActivity.startNewPhotoFragment(item.getId());
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Hands the list and both drag positions to the view model, which does the reordering.
        _settingPhotosViewModel.swapPhotos(_dataset, fromPosition, toPosition);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from callCameraIntent. The camera app writes to the EXTRA_OUTPUT file, so
        // the result data is not checked. Any result other than RESULT_OK, such as a cancel, does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            _photoUtils.storeCameraPhotoIntoAppDataDirectory();
            startNewPhotoFragment();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 2 comes from callGalleryIntent and needs the returned intent, which carries the
            // picked image's URI. That is why data must be non-null.
            _photoUtils.getBitmapFromGalleryAndStoreIt(getContext(), data);
            startNewPhotoFragment();
        }
    }

    // Building a Camera App
    public void takePictureWithIntent() {
        // The camera is launched only if both checks pass. Otherwise only the permission request is
        // made, and this method does not launch afterwards.
        boolean allPermissionOk = _photoUtils.hasCameraPermissions() && _photoUtils.checkGalleryPermissions(13570);

        if (allPermissionOk) {
            callCameraIntent();
        } else {
            _photoUtils.requestNecessaryPermissions(13573);
        }
    }

    private void callCameraIntent() {
        // File name where to stock the photo
        String mCurrentPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png";

        // ACTION_IMAGE_CAPTURE asks a camera app for a picture. If no app can handle the intent,
        // the method ends without feedback.
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null && !mCurrentPhotoPath.equals("-1")) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
            startActivityForResult(takePictureIntent, 1);

        }
    }

    // select photo from gallery
    private void takePhotoFromGallery() {
        // Check if we've requested it yet
        if (_photoUtils.checkGalleryPermissions(13572)) {
            // Unlike the camera path, only the gallery permission is checked here.
            callGalleryIntent();
        } else {
            _photoUtils.requestNecessaryPermissions(13572);
        }
    }

    public void callGalleryIntent() {
        // ACTION_PICK on the external images collection lets the user choose one image and returns
        // its content URI in the result intent.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Called only after PhotosUtils has stored the image. It fetches the model from the activity
     * and initializes it again with -1. It reads the filename from _photoViewModel and the name
     * from the fetched model, then creates the new entry from both.
     */
    private void startNewPhotoFragment() {
        // get db photo model
        PhotosViewModel model = ((SettingsActivity) getActivity()).getPhotosViewModel();
        model.initialize(getContext(), -1);
        // get photo filename
        String photoFilename = _photoViewModel.getPhotoFilename();
        // set the mPhoto filename
        model.createNewPhotoWithNameAndFilename(model.getName(), photoFilename);

        // -1 makes the next screen show the add button and ask before leaving without saving.
        _parentActivity.startNewPhotoFragment(-1);
    }
}
