/*
 * Edits one photo entry: a new one when there is no PhotoId argument or it is -1, otherwise the
 * existing one with that id. onCreateView reads the argument, sets _editingExistingPhoto, and
 * initializes the activity's PhotosViewModel only for an existing id. onViewCreated builds the
 * confirmation, photo-source and delete dialogs, the back, add and delete handlers, a
 * hardware-back key listener, and a fixed four-row settings list. Leaving goes through
 * finishFragment, which adds or updates the photo in the database when saving is asked for; the
 * caller then hands navigation to the activity. A new image from the camera (code 1) or gallery
 * (code 2) is stored by PhotosUtils and set on the model by updatePhotoImage.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.PhotosDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsNewPhotoFragment extends Fragment{

    /**
     * Request codes matched in onActivityResult; they equal the literals 2 and 1 used by
     * SettingsMyPhotosFragment.
     */
    static final int REQUEST_PHOTO_FROM_GALLERY_IMAGE = 2;
    static final int REQUEST_TAKE_PHOTO = 1;

    private final Logger log = LoggerFactory.getLogger(SettingsNewPhotoFragment.class);

    private ISettingsFragmentNavigation _parentActivity = null;
    /**
     * -1 means the photo has no saved id yet; any other value is the id of the entry being edited.
     */
    private long _photoId;

    private PhotosViewModel _photoViewModel = null;

    List<SettingItem> _dataset;

    private RecyclerView.LayoutManager _layoutManager;

    private RecyclerView _recyclerView;

    private SettingsPhotosAdapter _adapter;

    /**
     * Set once in onCreateView from _photoId. It decides add versus update in finishFragment and
     * whether leaving shows the confirmation dialog.
     */
    private boolean _editingExistingPhoto;

    private PhotosDialog _photosDialog;

    private CustomDialog _deleteDialog;

    private CustomDialog _askNewDialog;

    private TextView _title;

    private View _backButtonView;

    private View _backButtonIcon;

    private TextView _addButton = null;

    private View _deleteCell;

    private PhotosUtils _photoUtils = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get db photo model
        _photoViewModel = ((SettingsActivity) getActivity()).getPhotosViewModel();

        //Get the current photo with id
        Bundle args = getArguments();
        _photoId = -1;
        if (args != null) {
            // A missing key also gives -1, so the screen opens as a new photo.
            _photoId = args.getLong("PhotoId", -1);
        }

        // if photo exist initialize the model
        if (_photoId != -1) {
            _editingExistingPhoto = true;
            // Only an existing id initializes the model. For -1 the model is used as the activity
            // returns it, with no initialize call.
            _photoViewModel.initialize(getContext(), _photoId);
        } else {
            _editingExistingPhoto = false;
        }
        _photoUtils = new PhotosUtils(getActivity(), getContext(), _photoViewModel);
        return inflater.inflate(R.layout.settings_new_photo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _title = (TextView) view.findViewById(R.id.settings_my_photo_text_item);

        _backButtonView = view.findViewById(R.id.settings_new_photo_back_button);
        _backButtonIcon = view.findViewById(R.id.settings_new_photo_cancel_button_icon);

        _addButton = (TextView) view.findViewById(R.id.settings_new_photo_add_button);
        _deleteCell = view.findViewById(R.id.settings_new_photo_delete_cell);


        // add button only for a new photo, delete cell only for an existing one
        _addButton.setVisibility(-1 == _photoId ? View.VISIBLE : View.INVISIBLE);
        _deleteCell.setVisibility(-1 != _photoId ? View.VISIBLE : View.INVISIBLE);

        // The title is read from the model once, when the view is built.
        _title.setText(_photoViewModel.getName());

        // Shown only when leaving a photo that is not saved yet. Both callbacks dismiss it and
        // navigate back; they differ only in whether the photo is saved.
        _askNewDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_PHOTOS_DEFAULT_NAME), getString(R.string.SETTINGS_ABANDON_WITHOUT_SAVE_MESSAGE), getString(R.string.COMMON_NO), getString(R.string.COMMON_YES), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                // false skips both database writes, so the new photo is dropped.
                finishFragment(false);
                _askNewDialog.dismiss();
                _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                // Saves through addPhotoToDatabase, because this dialog only appears while
                // _editingExistingPhoto is false.
                finishFragment(true);
                _askNewDialog.dismiss();
                _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
            }

            @Override
            public void OnNeutralButtonDialogClick() {

            }
        });

        // Same camera or gallery choice as the list screen; it is opened by showPhotoDialog.
        _photosDialog = new PhotosDialog(getContext(), new PhotosDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPhotosButtonDialogClick() {
                log.debug("photosDialog: OnPhotosButtonDialogClick");
                _photosDialog.cancel();

                takePictureWithIntent();
            }

            @Override
            public void OnGalleryButtonDialogClick() {
                log.debug("photosDialog: OnGalleryButtonDialogClick");
                _photosDialog.cancel();

                // take photo from gallery
                takePhotoFromGallery();
            }

            @Override
            public void OnCancelButtonDialogClick() {
                log.debug("photosDialog: OnCancelButtonDialogClick");
                _photosDialog.cancel();
            }
        });

        // The dialog title is the name at view creation. Either choice leaves the screen, and
        // neither saves pending edits.
        _deleteDialog = new CustomDialog(getContext(), _photoViewModel.getName(), getString(R.string.SETTINGS_PHOTOS_DELETE), getString(R.string.COMMON_NO), getString(R.string.COMMON_YES), new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() {
                // Deletes before navigating back, so the previous screen is shown after the
                // removal.
                _photoViewModel.deletePhotoFromDatabase();
                _deleteDialog.dismiss();
                _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                _deleteDialog.dismiss();
                _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
            }

            @Override
            public void OnNeutralButtonDialogClick() {

            }
        });

        // The anonymous listeners above read this field through the fragment when they fire, so
        // assigning it after building them is enough.
        _parentActivity = (ISettingsFragmentNavigation) getActivity();

        // ------------ Back button ----------------------//
        _backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                // A new photo asks for confirmation first; an existing one is saved by update and
                // closed at once.
                if (!_editingExistingPhoto) {
                    _askNewDialog.show();
                } else {
                    finishFragment(true);
                    _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
                }
            }
        });

        // ----------------- add button --------------------//
        _addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onAddClicked");
                // The add button is visible only for a new photo, so this save always goes through
                // addPhotoToDatabase.
                finishFragment(true);
                _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
            }
        });

        // ----------------- delete button --------------------//
        _deleteCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("delete photo clicked");
                _deleteDialog.show();
            }
        });

        // manage hardware back button
        View rootView = getView();

        // The root view must be focusable and hold focus, or the OnKeyListener gets no key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press acts once rather than on both key down
                // and key up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    if (!_editingExistingPhoto) {
                        _askNewDialog.show();
                        return true;
                    }
                    // An existing photo is saved before any navigation. On a tablet this fragment
                    // navigates itself and consumes the event.
                    finishFragment(true);
                    if (AppUtils.isOnTablet(getContext())) {
                        log.debug("is on tablet");
                        _parentActivity.onBackClicked(R.id.settings_new_photo_back_button);
                        return true;
                    }
                    log.debug("is on mobile");

                }
                // On a phone, false lets the activity's default back handling run after the save.
                return false;
            }

        });

        // Rebuilt on each view creation: a name row with an image and the name as extra data, then
        // three rows without an image. Every row carries the model's id.
        _dataset = new ArrayList<SettingItem>();

        // add title name photo
        SettingItem nameItem = new SettingItem(_photoViewModel.getId(), getString(R.string.SETTINGS_NAME), SettingItem.TYPE_ITEM_WITH_IMAGE);
        nameItem.setExtraData(_photoViewModel.getName());
        _dataset.add(nameItem);

        // add item to manage the photo items
        SettingItem manageItem = new SettingItem(_photoViewModel.getId(), getString(R.string.SETTINGS_PHOTOS_MANAGE_ITEMS), SettingItem.TYPE_ITEM_WITH_NO_IMAGE, null);
        _dataset.add(manageItem);

        // add item for the items appearance
        SettingItem appearanceItem = new SettingItem(_photoViewModel.getId(), getString(R.string.SETTINGS_PHOTOS_ITEMS_APPEARANCE), SettingItem.TYPE_ITEM_WITH_NO_IMAGE, null);
        _dataset.add(appearanceItem);

        // add item to edit the photo
        SettingItem editItem = new SettingItem(_photoViewModel.getId(), getString(R.string.SETTINGS_PHOTOS_EDIT), SettingItem.TYPE_ITEM_WITH_NO_IMAGE, null);
        _dataset.add(editItem);

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_new_photo_list);
        _recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // specify an adapter
        _adapter = new SettingsPhotosAdapter(getContext(), _dataset, ((SettingsPhotosAdapter.OnItemClickListener) getActivity()) ,this);
        // Row clicks go to the activity, which must implement
        // SettingsPhotosAdapter.OnItemClickListener, or the cast above throws ClassCastException.
        _recyclerView.setAdapter(_adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an OK camera result, PhotosUtils handles the captured file and updatePhotoImage
        // sets the stored filename on the model. A cancel does nothing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            _photoUtils.storeCameraPhotoIntoAppDataDirectory();
            updatePhotoImage();
            log.debug("Change Photos", "take photo fromm photo application");
        } else if (requestCode == REQUEST_PHOTO_FROM_GALLERY_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // take photo from gallery
            log.debug("Change Photos", "take photo fromm Galery application");
            // Only runs when the gallery returned OK with a result intent, which holds the picked
            // image's URI.
            _photoUtils.getBitmapFromGalleryAndStoreIt(getContext(), data);
            updatePhotoImage();
        }
    }

    /**
     * Writes nothing when save is false. Otherwise it adds a new photo or updates the existing
     * one, chosen by _editingExistingPhoto. It never navigates; callers do that afterwards.
     */
    private void finishFragment(boolean save) {
        if (save) {
            if (!_editingExistingPhoto)
                _photoViewModel.addPhotoToDatabase();
            else {
                _photoViewModel.updatePhotoToDatabase();
            }
        }
    }


    // mange photo's dialog
    public void showPhotoDialog() {
        // Opens the camera-or-gallery choice whose callbacks are set in onViewCreated.
        _photosDialog.show();
    }

    // Building a Camera App
    public void takePictureWithIntent() {
        // The camera needs both the camera and the gallery permission. If either is missing, only
        // the request is made and the camera does not open during this call.
        boolean allPermissionOk = _photoUtils.hasCameraPermissions() && _photoUtils.checkGalleryPermissions(13570);

        if (allPermissionOk) {
            callCameraIntent();
        } else {
            _photoUtils.requestNecessaryPermissions(13570);
        }
    }

    /**
     * Same flow as the list screen: the camera app writes to tmp.png on external storage, and the
     * result comes back with REQUEST_TAKE_PHOTO.
     */
    private void callCameraIntent() {
        // File name where to stock the photo
        String mCurrentPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png";

        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null && !mCurrentPhotoPath.equals("-1")) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

        }
    }

    // select photo from gallery
    private void takePhotoFromGallery() {
        // Check if we've requested it yet
        if (_photoUtils.checkGalleryPermissions(13570)) {
            // Picking from the gallery needs only the gallery permission.
            callGalleryIntent();
        } else {
            _photoUtils.requestNecessaryPermissions(13570);
        }
    }

    /**
     * Lets the user pick one image from the external images collection; the result returns with
     * REQUEST_PHOTO_FROM_GALLERY_IMAGE.
     */
    public void callGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PHOTO_FROM_GALLERY_IMAGE);
    }

    /**
     * Fetches the model from the activity again and sets its image to the filename held by
     * _photoViewModel, the instance taken in onCreateView.
     */
    private void updatePhotoImage() {
        PhotosViewModel photoViewModel = ((SettingsActivity) getActivity()).getPhotosViewModel();
        photoViewModel.updatePhotoImage(_photoViewModel.getPhotoFilename());
    }
}
