/*
 * Lets the user preview and adjust how a photo key looks: its size, its background transparency
 * and whether its name is shown. Working values start at defaults, are loaded from the view
 * model's current photo in onResume, and are written back to it in onPause. Because onResume runs
 * before the first layout pass, a one-shot global layout listener measures the preview area and
 * builds a sample key centred in it. Only then does it push the loaded values into the switch and
 * seek bars, whose listeners call updatePreview to resize and recolour the existing key views.
 */
package com.telletor.tydom.app.settings.photos;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.widgets.CustomPhotoTabLayout;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment (controller) : photo keys appearance settings screen (scale, transparency and name of the keys)
 */

public class SettingsPhotosKeysAppearanceFragment extends Fragment {
    private final Logger log = LoggerFactory.getLogger(SettingsPhotosKeysAppearanceFragment.class);

    private ISettingsFragmentNavigation _parentActivity = null;
    private PhotosViewModel _photosViewModel;
    private CustomPhotoTabLayout _customPhotoTabLayout = null;
    private View _backButton = null;
    private RelativeLayout _keyPreview = null;
    private ImageView _photoKeyView = null;
    private Drawable _keyBackground = null;
    private TextView _photoKeyNameView = null;
    private SwitchCompat _nameSwitch = null;
    private SeekBar _scaleSeekBar = null;
    private SeekBar _transparencySeekBar = null;

    private SettingItem _photoSettingItem;

    /**
     * Makes the layout listener do its work once; the next layout pass sees true and unregisters
     * the listener.
     */
    private boolean _alreadyMeasured = false;
    private AppPhoto _currentPhoto = null;
    /**
     * Size and centre of the preview area in pixels, filled by doMeasures before the key is first
     * built.
     */
    private int _parentWidth = 0;
    private int _parentHeight = 0;
    private int _parentCenterX = 0;
    private int _parentCenterY = 0;
    private int _resID;
    /**
     * Id given to the key image so the name label can be placed below it by a layout rule.
     */
    private int _viewUId;
    /**
     * Defaults used until onResume loads the photo's values; onPause writes them back.
     */
    private double _scale = 1.0;
    private double _transparency = 1.0;
    private boolean _showName = true;
    /**
     * Background colour of the sample key, resolved from a theme attribute in onViewCreated.
     */
    private int _keyBackgroundColor;
    private boolean _allowKeyDisplacement;

    //endpoint manager
    private EndpointManager _endpointManager;

    //sites manager
    private SiteManager _siteManager;

    //get current site
    private Site _site;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.settings_photos_keys_appearance_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.toolbar_separator_color, typedValue, true);
        _keyBackgroundColor = typedValue.data;

        _viewUId = 1;
        _allowKeyDisplacement = false;
        _parentActivity = (ISettingsFragmentNavigation) getActivity();

        _backButton = view.findViewById(R.id.settings_photos_keys_appearance_back_button);
        _keyPreview = (RelativeLayout) view.findViewById(R.id.settings_photos_keys_appearance_preview_area);

        _nameSwitch = (SwitchCompat) view.findViewById(R.id.settings_photos_keys_appearance_name_cell_switch);
        // Each control gets its value before its listener is attached, so no updatePreview call
        // happens here, before the key views exist.
        _nameSwitch.setChecked(_showName);
        _nameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _showName = isChecked;
                updatePreview();
            }
        });

        _scaleSeekBar = (SeekBar) view.findViewById(R.id.settings_photos_keys_appearance_scale_cell_seekbar);
        // Progress zero stands for scale 0.5 and each step adds 0.01: the default 1.0 gives
        // progress 50, and progress 80 gives back 0.5 + 0.8 = 1.3.
        double progress = (_scale - 0.5) * 100;
        _scaleSeekBar.setProgress((int) progress);
        _scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                _scale = 0.5f + (progress / 100.0f);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        _transparencySeekBar = (SeekBar) view.findViewById(R.id.settings_photos_keys_appearance_transparency_cell_seekbar);
        // Transparency 0..1 maps to progress 0..255; for example 1.0 gives 255, and progress 128
        // gives back about 0.50.
        _transparencySeekBar.setProgress((int) (_transparency * 255));
        _transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                _transparency = (progress / 255.0f);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        _endpointManager = new EndpointManager(this.getContext().getContentResolver());
        _siteManager = new SiteManager(this.getContext().getContentResolver());
        _site = _siteManager.getSelectedSite().site();


        if (_parentActivity != null) {

            //retrieve photosviewmodel
            SettingsActivity host = (SettingsActivity) this.getActivity();
            // The host is cast to SettingsActivity to reach the shared photos view model; the
            // photo taken here is the one read in onResume and written in onPause.
            _photosViewModel = host.getPhotosViewModel();

            _currentPhoto = _photosViewModel.getPhoto();
        }

        _alreadyMeasured = false;

        // The preview area has its real size only once layout has run, and that size is needed to
        // size and centre the key.
        _keyPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (_alreadyMeasured) {
                    _keyPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }

                // The key views must exist before the controls are set below, because setting them
                // calls updatePreview through their listeners.
                doMeasures();
                createKeyPreview();
                // By now onResume has loaded the photo's values, so the controls show its saved
                // settings instead of the defaults used in onViewCreated.
                double progress = (_scale - 0.5) * 100;
                _scaleSeekBar.setProgress((int) progress);
                _transparencySeekBar.setProgress((int) (_transparency * 255));
                _nameSwitch.setChecked(_showName);
            }
        });


        if (AppUtils.isOnTablet(getContext())) {
            // On tablet the root view is made focusable and given focus so it receives the
            // hardware back key; only the key-up event is handled, so one press triggers one back
            // navigation, and returning true consumes it.
            View mRoot = getView();
            mRoot.setFocusableInTouchMode(true);
            mRoot.requestFocus();
            mRoot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // Back button was pressed
                        // We need to return to parent activity (hide details view)
                        _parentActivity.onBackClicked(R.id.settings_photos_manage_keys_layout);
                        return true;
                    }
                    return false;
                }
            });
        }

        // BACK button
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _parentActivity.onBackClicked(R.id.settings_photos_manage_keys_layout);

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        _scale = _currentPhoto.getScale();

        // Scale is raised to at least 0.5 because that is the seek bar's zero position; a smaller
        // value would map to negative progress.
        if(_scale < 0.5)
            _scale = 0.5;

        _transparency = _currentPhoto.getAlpha();
        _showName = _currentPhoto.isNameText();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the working values into the shared photo object so they outlive this screen.
        _currentPhoto.setScale(_scale);
        _currentPhoto.setAlpha(_transparency);
        _currentPhoto.setIsNameText(_showName);
    }

    private void doMeasures() {
        _parentWidth = _keyPreview.getWidth();
        _parentHeight = _keyPreview.getHeight();

        // The visible rectangle is in the view's own coordinates, the same frame as the margins
        // later given to the key, so its centre can be used directly.
        Rect parentRect = new Rect();
        _keyPreview.getLocalVisibleRect(parentRect);

        //get preview area center
        _parentCenterX = parentRect.centerX();
        _parentCenterY = parentRect.centerY();

        _alreadyMeasured = true;
    }

    private void createKeyPreview() {
        // The key's side is 15% of the area width times the scale: with a 1000 px wide area and
        // scale 1.0 the key is 150 px square, and the margins below subtract 75 from the centre so
        // it sits centred.
        double k_width = (_parentWidth * 0.15f) * _scale;

        int startPointX = _parentCenterX;
        int startPointY = _parentCenterY;

        RelativeLayout.LayoutParams animImageParams = new RelativeLayout.LayoutParams((int) k_width, (int) k_width);

        animImageParams.leftMargin = startPointX - ((int) (k_width / 2));
        animImageParams.topMargin = startPointY - ((int) (k_width / 2));

        _photoKeyView = new ImageView(getActivity());

        // The colour background is kept as a drawable so transparency changes only its alpha,
        // while the picto stays opaque.
        _photoKeyView.setBackgroundColor(_keyBackgroundColor);

        _keyBackground = _photoKeyView.getBackground();
        _keyBackground.setAlpha((int) (_transparency * 255));

        // The id is set before the label rule below refers to it.
        _photoKeyView.setId(_viewUId);
        _photoKeyView.setLayoutParams(animImageParams);

        // The sample key always shows the light usage picto, resolved through the theme.
        _resID = PictosUtils.getListFrontPictoId(getContext(), AppUsage.light.name(), "");
        _photoKeyView.setImageDrawable(ContextCompat.getDrawable(getContext(), AppUtils.getAttrResource(getContext(), _resID)));

        _photoKeyNameView = new TextView(getActivity());

        // The name label has the key's width and left margin and sits directly under it; it is one
        // line, ellipsized at the end, white and 10 sp.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) k_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, _photoKeyView.getId());
        textParams.leftMargin = animImageParams.leftMargin;

        _photoKeyNameView.setLayoutParams(textParams);
        _photoKeyNameView.setText("Lustre");
        _photoKeyNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        _photoKeyNameView.setTextColor(Color.WHITE);
        _photoKeyNameView.setSingleLine(false);
        _photoKeyNameView.setEllipsize(TextUtils.TruncateAt.END);
        _photoKeyNameView.setLines(1);
        _photoKeyNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        _keyPreview.addView(_photoKeyView);
        _keyPreview.addView(_photoKeyNameView);

    }

    private void updatePreview() {
        // Recomputes the same geometry as createKeyPreview from the current scale, so scale 1.5 on
        // a 1000 px area gives a 225 px key; it sets new params on the existing views rather than
        // adding views.
        double k_width = (_parentWidth * 0.15f) * _scale;

        int startPointX = _parentCenterX;
        int startPointY = _parentCenterY;

        RelativeLayout.LayoutParams animImageParams = new RelativeLayout.LayoutParams((int) k_width, (int) k_width);
        animImageParams.leftMargin = startPointX - ((int) (k_width / 2));
        animImageParams.topMargin = startPointY - ((int) (k_width / 2));
        _photoKeyView.setLayoutParams(animImageParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) k_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, _photoKeyView.getId());
        textParams.leftMargin = animImageParams.leftMargin;
        _photoKeyNameView.setLayoutParams(textParams);

        // INVISIBLE rather than GONE keeps the label's space in the layout while hiding the name.
        _photoKeyNameView.setVisibility(true == _showName ? View.VISIBLE : View.INVISIBLE);
        _keyBackground.setAlpha((int) (_transparency * 255));
        _keyPreview.requestLayout();
    }
}
