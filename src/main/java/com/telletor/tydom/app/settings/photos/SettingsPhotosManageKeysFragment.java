/*
 * Lets the user place, move and remove command keys, which are icons for endpoints, groups and
 * scenarios, on top of a photo. The keys live as commands in a PhotosViewModel taken from the
 * hosting SettingsActivity, and the fragment rebuilds every key view from that list. It writes
 * back positions as percentages and removes keys. When a setting item is selected on entry, a new
 * key is added at the photo's centre; a layout listener then measures the container, scales the
 * photo to it and draws the keys with their name labels. Touching a key starts a drag only after
 * the tab layout has enabled move or delete mode; a drop on the container moves the key, and a
 * drop on the drop area deletes it.
 */
package com.telletor.tydom.app.settings.photos;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.widgets.CustomPhotoTabLayout;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the photo editor and receives the add, move and delete callbacks from
 * CustomPhotoTabLayout.
 */
public class SettingsPhotosManageKeysFragment extends Fragment implements CustomPhotoTabLayout.ICustomPhotoTabInterface {
    private final Logger log = LoggerFactory.getLogger(SettingsPhotosManageKeysFragment.class);

    // ====================================================================================================
    // private members

    private ISettingsFragmentNavigation _parentActivity = null;
    private CustomPhotoTabLayout _customPhotoTabLayout = null;
    private View _backButton = null;
    private TextView _title = null;
    private RelativeLayout _rootView = null;
    /**
     * Theme colours resolved in onViewCreated: the drop area's idle and highlighted backgrounds,
     * and the background drawn behind each key icon.
     */
    private int _dropViewInactiveColor;
    private int _dropViewActiveColor;
    private int _keyBackgroundColor;
    private ImageView _photoView = null;
    private View _dropView = null;
    /**
     * Picto resource id chosen for the command being built in displayKeysViews and read a few
     * lines later in the same pass.
     */
    private int _resID;

    private SettingItem _photoSettingItem;
    private PhotosViewModel _photosViewModel;
    private boolean _alreadyMeasured = false;
    private AppPhoto _currentPhoto = null;
    private AppEndpointManager _endpointManager;
    private AppGroupManager _groupManager;
    private ScenarioManager _scenarioManager;
    private SiteManager _siteManager;
    private Site _site;
    /**
     * Set when a key starts dragging and cleared by the container's ACTION_DRAG_ENDED, so only one
     * key can be dragged at a time.
     */
    private boolean _alreadyhaveOneViewMoving = false;
    /**
     * Next view id for a created key; it starts at 1 and keeps growing across rebuilds, giving
     * each key an id that its label's BELOW rule can anchor to.
     */
    private int _viewUId;
    /**
     * Container size recorded by doMeasures; the background photo is scaled to fit it.
     */
    private int _parentWidth = 0;
    private int _parentHeight = 0;
    /**
     * Size of the scaled bitmap, used to size keys and to turn stored percentages back into
     * pixels.
     */
    private int _imageHeight = 0;
    private int _imageWidth = 0;
    /**
     * False until onMoveClicked or onDeleteClicked runs; key touches start no drag while it is
     * false.
     */
    private boolean _allowKeyDisplacement;
    /**
     * Number of layout passes handled by the current global layout listener; the listener draws on
     * the first two passes and removes itself on the next one.
     */
    private int _alreadyMeasuredCount;

    // ==============================================================================
    // fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings_photos_manage_keys_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A single TypedValue is reused, and each resolveAttribute overwrites it, so each colour
        // must be read right after its own resolve call.
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.photos_drop_area_inactive_color, typedValue, true);
        _dropViewInactiveColor = typedValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.photos_drop_area_active_color, typedValue, true);
        _dropViewActiveColor = typedValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.toolbar_separator_color, typedValue, true);
        _keyBackgroundColor = typedValue.data;
        _viewUId = 1;
        _allowKeyDisplacement = false;

        // Assumes the host implements ISettingsFragmentNavigation; a host that doesn't would fail
        // here with ClassCastException.
        _parentActivity = (ISettingsFragmentNavigation) getActivity();
        _backButton = view.findViewById(R.id.settings_photos_manage_keys_back_button);
        _photoView = (ImageView) view.findViewById(R.id.settings_photos_manage_keys_photo);
        _title = (TextView) view.findViewById(R.id.settings_photos_manage_keys_text_item);
        _rootView = (RelativeLayout) view.findViewById(R.id.settings_photos_manage_keys_keys_view);
        // Receives drops anywhere in the key container. Returning true for every event, including
        // ACTION_DRAG_STARTED, keeps this listener registered for the rest of the drag.
        _rootView.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                int action = event.getAction();
                float yy;
                // The local state is the key ImageView passed as the third argument of
                // startDrag/startDragAndDrop in the key's touch listener.
                View viewmoved = (View) event.getLocalState();

                switch (action) {
                    // ACTION_DRAG_ENDED reaches every listener that accepted the drag, whether or
                    // not the drop was accepted. It shows the key again, sets its label back to
                    // the photo's isNameText setting, and unlocks dragging.
                    case DragEvent.ACTION_DRAG_ENDED:
                        log.debug("onDrag - ACTION_DRAG_ENDED");
                        viewmoved.setVisibility(View.VISIBLE);
                        TextView textviewNameEnded = (TextView) _rootView.findViewWithTag("text_" + viewmoved.getTag());
                        if (null != textviewNameEnded) {
                            textviewNameEnded.setVisibility(_currentPhoto.isNameText() ? View.VISIBLE : View.INVISIBLE);
                        }
                        _alreadyhaveOneViewMoving = false;
                        break;

                    case DragEvent.ACTION_DROP:
                        log.debug("onDrag - ACTION_DROP");

                        // The key's tag is the command target id, stored as a boxed Long in
                        // displayKeysViews.
                        Long viewId = (Long) viewmoved.getTag();
                        String viewTextTag = "text_" +viewId;
                        TextView textviewNameMoved = (TextView) _rootView.findViewWithTag(viewTextTag);
                        int textviewNameHeight = textviewNameMoved.getHeight();

                        // The event gives the finger position, and subtracting half the key size
                        // centres the key on it. For example, x = 300 with a 60 px key gives 270.
                        // The halving uses integer division.
                        float dragViewX = event.getX() - viewmoved.getWidth() / 2;
                        float dragViewY = event.getY() - viewmoved.getHeight() / 2;

                        // Together with the test below, this needs the finger's x to stay a third
                        // of a key width inside both photo edges. With the photo spanning 0 to 600
                        // and a 60 px key, x must fall between 20 and 580. The finger's y must be
                        // at or below the photo top, and y plus the label height (when names are
                        // shown) must be at or above the photo bottom.
                        float dragViewBorderLeft = event.getX() + viewmoved.getWidth() / 3;
                        float dragViewBorderRight = event.getX() - viewmoved.getWidth() / 3;
                        float dragViewBorderTop = event.getY();
                        float dragViewBorderBottom = event.getY() + (_currentPhoto.isNameText() ? textviewNameHeight : 0);

                        // only accept the drop inside the image area, otherwise the key keeps its position
                        if ((dragViewBorderRight >= _photoView.getLeft()) && (dragViewBorderLeft <= _photoView.getRight()) &&
                                (dragViewBorderTop >= _photoView.getTop()) && (dragViewBorderBottom <= _photoView.getBottom())) {
                            viewmoved.setX(dragViewX);
                            viewmoved.setY(dragViewY);
                            viewmoved.setVisibility(View.VISIBLE);
                            textviewNameMoved.setX(dragViewX);
                            // Puts the label directly under the key's new top-left corner,
                            // matching the BELOW rule used when views are built.
                            textviewNameMoved.setY(dragViewY + (float)(viewmoved.getHeight()));
                            textviewNameMoved.setVisibility(_currentPhoto.isNameText() ? View.VISIBLE : View.INVISIBLE);
                            // save to persistence new values x, y
                            float xx = ((dragViewX - _photoView.getLeft()) * 100 / _photoView.getWidth());
                            yy = ((dragViewY - _photoView.getTop()) * 100 / _photoView.getHeight());

                            // The target type is kept under its own tag key, so the view model can
                            // tell apart targets of different types that share an id.
                            _photosViewModel.updatePhotoKeyPosition((Integer) viewmoved.getTag(R.id.photo_key_target_type), viewId, xx, yy);
                        }

                        break;
                }
                return true;
            }
        });
        // The drop area stays hidden until onDeleteClicked shows it.
        _dropView = view.findViewById(R.id.settings_photos_manage_keys_drop_area);
        _dropView.setVisibility(View.INVISIBLE);
        _dropView.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                int action = event.getAction();
                View viewmoved = (View) event.getLocalState();

                switch (action) {
                    // The drop area is highlighted only while a dragged key is over it.
                    case DragEvent.ACTION_DRAG_EXITED:
                        log.debug("onDrag - ACTION_DRAG_EXITED");
                        _dropView.setBackgroundColor(_dropViewInactiveColor);
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        log.debug("onDrag - ACTION_DRAG_ENTERED");
                        _dropView.setBackgroundColor(_dropViewActiveColor);
                        break;

                    // Restores the key's visibility on this listener's side, because the drag may
                    // end here after a delete.
                    case DragEvent.ACTION_DRAG_ENDED:
                        log.debug("onDrag - ACTION_DRAG_ENDED");
                        _dropView.setBackgroundColor(_dropViewInactiveColor);
                        viewmoved.setVisibility(View.VISIBLE);
                        break;

                    case DragEvent.ACTION_DROP:
                        // a key dropped here is removed from the photo
                        log.debug("onDrag - ACTION_DROP");
                        _dropView.setBackgroundColor(_dropViewInactiveColor);
                        // The id and type are read from the tags before removal, because the key
                        // view is about to be discarded.
                        Long viewId = (Long) viewmoved.getTag();
                        _photosViewModel.removePhotoKey((Integer) viewmoved.getTag(R.id.photo_key_target_type), viewId);
                        // Rebuilds every key view from the updated command list, so the deleted
                        // key disappears.
                        displayKeysViews();
                        break;
                }
                return true;
            }
        });

        // Gives the tab layout this fragment as its callback target and the key container as its
        // parent view. bringToFront keeps it drawn above its sibling views.
        _customPhotoTabLayout = (CustomPhotoTabLayout) view.findViewById(R.id.settings_photos_manage_keys_custom_tab_layout);
        _customPhotoTabLayout.setControlInterfaceListener(this);
        _customPhotoTabLayout.setParentView(_rootView);
        _customPhotoTabLayout.bringToFront();
        _endpointManager = new AppEndpointManager(getContext().getContentResolver());
        _groupManager = new AppGroupManager(getContext().getContentResolver());
        // The selected site must be read before the scenario manager is built, because that
        // manager is bound to it.
        _siteManager = new SiteManager(getContext().getContentResolver());
        _site = _siteManager.getSelectedSite().site();
        _scenarioManager = new ScenarioManager(getContext().getContentResolver(), _site);

        // The view model steps need a host activity; the host is also cast to SettingsActivity
        // here to reach the shared PhotosViewModel.
        if (null != _parentActivity) {
            _photosViewModel = ((SettingsActivity) getActivity()).getPhotosViewModel();
            _photoSettingItem = _photosViewModel.getSelectedPhotoItem();
            _currentPhoto = _photosViewModel.getPhoto();
            // The tab layout opens when the photo already has keys and closes when it has none.
            if (_photosViewModel.getItemPhotoCommandList().isEmpty()) {
                _customPhotoTabLayout.close();
            } else {
                _customPhotoTabLayout.open();
            }
            // Copies the name held by the view model onto the photo before the title is set from
            // it.
            _currentPhoto.setName(_photosViewModel.getName());
            // Arriving with a selected setting item means a key for it should be added, so the
            // tabs are forced open.
            if (null != _photoSettingItem) {
                _customPhotoTabLayout.open();
                    // Only adds the command to the view model; its view is drawn later by the
                    // layout listener.
                    createPhotoKeyView();
            }

            // update title
            _title.setText(_currentPhoto.getName());
        }

        _alreadyMeasured = false;
        _alreadyMeasuredCount = 0;
        // Sizes are unknown until layout, so drawing waits for it. The first two passes (count 0
        // and 1) measure and redraw, because adding key views triggers another layout; the third
        // callback sees a count of 2 and removes the listener.
        _photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_alreadyMeasuredCount > 1) {
                    _photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    doMeasures();
                    displayPhotoBackground();
                    displayKeysViews();
                    ++_alreadyMeasuredCount;
                }
            }
        });

        // Back navigation is delegated to the host, identified by this layout's id.
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                _parentActivity.onBackClicked(R.id.settings_photos_manage_keys_layout);
            }
        });

        // On tablets the fragment view takes focus so it receives the hardware back key. It
        // handles only the key release and returns false for every other key event.
        if (AppUtils.isOnTablet(getContext())) {
            View view2 = getView();

            // listen for back button
            view2.setFocusableInTouchMode(true);
            view2.requestFocus();
            view2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        _parentActivity.onBackClicked(R.id.settings_photos_manage_keys_layout);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // ==============================================================================================================
    // photo tab layout callbacks
    @Override
    public void onAddClicked() {
        // Adding a key is handled by the host activity.
        _parentActivity.onAddPhotoClicked();
    }

    /**
     * Move mode: the drop area is hidden, so a key can only be dropped on the container to change
     * its position.
     */
    @Override
    public void onMoveClicked() {
        _dropView.setVisibility(View.INVISIBLE);
        _allowKeyDisplacement = true;
    }

    /**
     * Delete mode: dragging is enabled and the drop area is shown, so a key can be dropped either
     * on it to delete or on the container to move.
     */
    @Override
    public void onDeleteClicked() {
        _allowKeyDisplacement = true;
        _dropView.setVisibility(View.VISIBLE);
    }



    /**
     * Records the container size that displayPhotoBackground scales the photo to.
     */
    private void doMeasures() {
        _parentWidth = _rootView.getWidth();
        _parentHeight = _rootView.getHeight();
        _alreadyMeasured = true;
    }

    /**
     * Looks up the selected item with the manager that matches its category and adds a key for it
     * at the default 50 % / 50 % position. A category matching none of the three branches adds
     * nothing.
     */
    private void createPhotoKeyView() {
        if (null != _photoSettingItem) {
            long id = _photoSettingItem.getId();
            int category = _photoSettingItem.getCategory();
            if (SettingItem.CATEGORY_ENDPOINT == category) {
                // EP
                AppEndpoint ae = _endpointManager.getEndpointById(_site, id);
                // create at the default position (50% / 50%)
                _photosViewModel.createKeyPhotoFromAppEndpoint(ae, 50, 50);
            } else if (SettingItem.CATEGORY_GROUP == category) {
                // Group
                AppGroup ag = _groupManager.getGroupByIds(_site, id);
                // Same default centre position as the endpoint branch.
                _photosViewModel.createKeyPhotoFromGroup(ag, 50, 50);
            } else if (SettingItem.CATEGORY_SCENARIO == category) {
                // Scenario
                AppScenario as = _scenarioManager.getScenario(id, _site);
                _photosViewModel.createKeyPhotoFromScenario(as, 50,50);
            }
        }
    }
    /**
     * Loads the photo bitmap, scales it to the measured container and shows it. It also stores the
     * scaled size and its ratio to the container in the view model. If no bitmap is returned, the
     * image size fields keep their previous values.
     */
    private void displayPhotoBackground() {
        PhotosUtils putils = new PhotosUtils(getActivity(), getContext(), _photosViewModel);
        Bitmap background = putils.getPhotoBitmap();
        if (null != background) {
            // Keys are later sized and placed from this scaled bitmap, not from the original
            // image.
            Bitmap displayImage = PhotosUtils.resize(background, _parentWidth, _parentHeight);
            _photoView.setImageBitmap(displayImage);
            _imageHeight = displayImage.getHeight();
            _imageWidth = displayImage.getWidth();
            // set ratio
            double xx = _imageWidth;
            double yy = _imageHeight;
            // For example, a 900 px wide image in a 1000 px container gives ratioX 0.9.
            double ratioX = xx / (double)(_parentWidth);
            double ratioY = yy / (double)(_parentHeight);
            _photosViewModel.setImageRatio(ratioX, ratioY);
        }
    }

    /**
     * Clears the container and builds one icon and one label per command from the view model.
     * Commands whose target can no longer be found are removed from the view model once the loop
     * has finished iterating the command list.
     */
    private void displayKeysViews() {
        _rootView.removeAllViews();
        List<ItemPhotoCommand> commands = _photosViewModel.getItemPhotoCommandList();
        // Kept across iterations; the scenario branch doesn't set usage and picks its picto
        // without it.
        AppUsage usage = AppUsage.invalid;
        String displayName = null;
        ArrayList<ItemPhotoCommand> incoherentItemPhotoCommands = new ArrayList<>();


        for (ItemPhotoCommand command: commands) {
            long cmdId = command.getTarget();
            int cmdTargetType = command.getTargetType();
            if (ItemPhotoCommand.TYPE_ENDPOINT == cmdTargetType) {
                // A target missing from its manager makes the command incoherent; it is skipped
                // and queued for removal.
                AppEndpoint cmd = _endpointManager.getEndpointById(_site, cmdId);
                if (null == cmd) {
                    incoherentItemPhotoCommands.add(command);
                    continue;
                }
                String picto = cmd.getPicto();
                usage = cmd.getFirstUsage();
                displayName = cmd.getName();
                _resID = PictosUtils.getListFrontPictoId(getContext(), usage.name(), picto);
            } else if (ItemPhotoCommand.TYPE_GROUP == cmdTargetType) {
                AppGroup cmd = _groupManager.getGroupByIds(_site, cmdId);
                if (null == cmd) {
                    incoherentItemPhotoCommands.add(command);
                    continue;
                }
                String picto = cmd.getPicto();
                usage = cmd.getFirstUsage();
                displayName = cmd.getName();
                _resID = PictosUtils.getListFrontPictoId(getContext(), usage.name(), picto);
            } else if (ItemPhotoCommand.TYPE_SCENARIO == cmdTargetType) {
                AppScenario cmd = _scenarioManager.getScenario(cmdId, _site);
                if (null == cmd) {
                    incoherentItemPhotoCommands.add(command);
                    continue;
                }
                String picto = cmd.getPicto();
                displayName = cmd.getName();
                // Scenarios use a white picto chosen from the picto alone.
                _resID = PictosUtils.getScenarioWhitePictoId(getContext(), picto);
            }

            // key size is the smaller of the two scaled image dimensions
            double dim1 = _imageWidth * 0.15f * _currentPhoto.getScale();
            double dim2 = _imageHeight * 0.15f * _currentPhoto.getScale();
            double finalDim = (dim1 > dim2) ? dim2 : dim1;
            int dim = (int) finalDim;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim,dim);
            float xFloatPercent = command.getX();
            float yFloatPercent = command.getY();
            // Converts stored percentages into pixels within the scaled image. For example, y = 50
            // on a 600 px image gives 300, which is then offset by the photo view's top.
            int yPosInPixels = (int) (_imageHeight * yFloatPercent / 100.0f);
            int xPosInPixels = (int) (_imageWidth * xFloatPercent / 100.0f);
            int leftMarginInPixels = _photoView.getLeft() + xPosInPixels;
            int topMarginInPixels = _photoView.getTop() + yPosInPixels;
            params.leftMargin = leftMarginInPixels;
            params.topMargin = topMarginInPixels;
            ImageView key_imageview = new ImageView(getActivity());
            key_imageview.setBackgroundColor(_keyBackgroundColor);
            // The photo's alpha sets only the background's transparency, truncated to an int; the
            // icon itself stays opaque.
            key_imageview.getBackground().setAlpha((int) _currentPhoto.getAlpha());
            // we need unique id
            key_imageview.setId(_viewUId++);
            // The tag is boxed to a Long, which both drop handlers cast back. The target type is
            // kept under its own key, since an endpoint and a group may have the same id.
            key_imageview.setTag(cmdId);
            // The drop handlers unbox this value as an Integer.
            key_imageview.setTag(R.id.photo_key_target_type, cmdTargetType);
            key_imageview.setLayoutParams(params);


            // The picto id is passed through AppUtils.getAttrResource before the drawable is
            // loaded.
            Drawable frontPictoDrawable = ContextCompat.getDrawable(getContext(), AppUtils.getAttrResource(getContext(), _resID));
            int iconWidth = frontPictoDrawable.getIntrinsicWidth();
            int iconHeight = frontPictoDrawable.getIntrinsicHeight();
            key_imageview.setImageDrawable(frontPictoDrawable);
            key_imageview.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    log.debug("onTouch");
                    // A drag starts only in move or delete mode, and only if no other key is being
                    // dragged.
                    if (_allowKeyDisplacement && (!_alreadyhaveOneViewMoving)) {
                        // The clip data is empty because both drop listeners use only the local
                        // state, the key view.
                        ClipData data = ClipData.newPlainText("", "");
                        CustomDragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(v, getContext());
                        // startDragAndDrop exists from API 24; older versions use startDrag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v.startDragAndDrop(data, shadowBuilder, v, 0);
                        } else {
                            v.startDrag(data, shadowBuilder, v, 0);
                        }

                        // The key and its label are hidden while the shadow follows the finger;
                        // ACTION_DRAG_ENDED makes the key visible again.
                        v.setVisibility(View.INVISIBLE);
                        String tag = "text_" + v.getTag().toString();
                        TextView tv = (TextView) _rootView.findViewWithTag(tag);
                        tv.setVisibility(View.INVISIBLE);
                        // we make sure that we'll not be able to move others cmd at the same time
                        _alreadyhaveOneViewMoving = true;
                        // Both paths return false, so the touch is not consumed.
                        return false;
                    }
                    return false;
                }
            });

            TextView cmdNameText = new TextView(getActivity());
            // The label is found by this "text_" + id tag, both when a drag starts and in the drop
            // handlers.
            cmdNameText.setTag("text_" + key_imageview.getTag().toString());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dim,RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Anchors the label just under its key; this rule is why each key needs its own view
            // id.
            params2.addRule(RelativeLayout.BELOW, key_imageview.getId());
            params2.leftMargin = params.leftMargin;
            cmdNameText.setLayoutParams(params2);
            cmdNameText.setText(displayName);
            cmdNameText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            cmdNameText.setTextColor(Color.WHITE);
            cmdNameText.setSingleLine(false);
            cmdNameText.setEllipsize(TextUtils.TruncateAt.END);
            // A single line ending in an ellipsis keeps long names within the key's width.
            cmdNameText.setLines(1);
            cmdNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            cmdNameText.setVisibility(_currentPhoto.isNameText() ? View.VISIBLE : View.INVISIBLE);


            // The key is added before its label.
            _rootView.addView(key_imageview);
            _rootView.addView(cmdNameText);
        }
        // cleanup datas that are no more valid
        if (!incoherentItemPhotoCommands.isEmpty()) {
            for (ItemPhotoCommand command : incoherentItemPhotoCommands) {
                _photosViewModel.removePhotoKey(command.getTargetType(), command.getTarget());
            }
        }
        // Lays out the newly added children.
        _rootView.requestLayout();
    }

    /**
     * A configuration change can resize the container. This resets the counter and registers a
     * fresh two-pass listener, so the photo and keys are measured and drawn again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _alreadyMeasured = false;
        _alreadyMeasuredCount = 0;
        _photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_alreadyMeasuredCount > 1) {
                    _photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    doMeasures();
                    displayPhotoBackground();
                    displayKeysViews();
                    ++_alreadyMeasuredCount;
                }
            }
        });
    }

    /**
     * Drag shadow built from a snapshot of the key view, drawn at one and a half times the key's
     * size.
     */
    private class CustomDragShadowBuilder extends View.DragShadowBuilder {

        private Drawable _shadow;
        private Context _context;
        private int _height;
        private int _width;
        /**
         * The drawing cache snapshot is turned into a Bitmap before the finally block turns the
         * cache off again.
         */
        public CustomDragShadowBuilder(View v, Context context) {
            _context = context;
            // shadow is 1.5 times the size of the dragged view
            _width = (int) (v.getWidth() * 1.5f);
            _height = (int) (v.getHeight() * 1.5f);
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            try {
                Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
                _shadow = new BitmapDrawable(_context.getResources(), bmp);
            } finally {
                v.setDrawingCacheEnabled(false);
            }
            v.setDrawingCacheEnabled(false);

        }

        /**
         * The shadow fills its enlarged size, and the touch point sits at its centre. For example,
         * a 60 x 60 key gives a 90 x 90 shadow touched at (45, 45). This matches the container's
         * drop handler, which centres the key on the finger.
         */
        @Override
        public void onProvideShadowMetrics (Point shadowSize, Point touchPoint) {
            int width, height;
            width = _width / 2;
            height = _height / 2;
            _shadow.setBounds(0, 0, _width, _height);
            shadowSize.set(_width, _height);
            touchPoint.set(width, height);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws the snapshot stretched to the bounds set in onProvideShadowMetrics.
            _shadow.draw(canvas);
        }
    }

}
