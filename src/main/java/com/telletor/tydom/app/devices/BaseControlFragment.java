/*
 * Base for device control screens. onCreate reads presentation mode, endpoint id and group flag
 * from the arguments and loads the selected site. onViewCreated then picks the host's presentation
 * view model or builds its own, depending on the mode, initialises it and the command view model,
 * and wires the header, favourite and defaults widgets. Subclasses finish the screen in
 * managePresentation and supply the defaults text through getDefaultsList. manageHeader and
 * removeTabLayoutOnSmallScreens adapt the header to device type and screen height.
 */
package com.telletor.tydom.app.devices;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.IControlViewModelHolder;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.photos.PhotosActivity;
import com.telletor.tydom.app.photos.PhotosTabletActivity;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.viewmodel.BaseCommandViewModel;
import com.telletor.tydom.app.viewmodel.IControlViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseControlFragment extends Fragment implements IRequestListener {

    /**
     * full and floating reuse the host activity's presentation view model, while adjust builds its
     * own with the host's control view model.
     */
    public enum PresentationControl {
        full,
        adjust,
        floating
    }

    /**
     * Argument keys read in onCreate.
     */
    protected static final String ARG_PRESENTATION = "presentation";
    protected static final String ENDPOINT_ID = "id";
    protected static final String IS_GROUP = "isGroup";

    protected Site site;
    protected IPresentationViewModel presentationVM;
    protected IControlViewModel controlViewModel;
    protected BaseCommandViewModel commandViewModel;
    protected PresentationControl presentation;
    protected CustomDialog favorisDialog;
    protected CustomDialog defaultsDialog;
    protected boolean isGroup = false;
    /**
     * When the arguments have no id, onCreate sets 1, and -1 makes onViewCreated skip initialising
     * the presentation view model.
     */
    protected long endpointId = 0;
    protected long deviceId = 0;
    protected String className;
    protected Logger log = LoggerFactory.getLogger(BaseControlFragment.class);
    protected ToggleButton favoriteToggle;
    protected ImageView defaultImageView;
    private View backButton;
    private ConstraintLayout headerLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            presentation = (PresentationControl) getArguments().getSerializable(ARG_PRESENTATION);
            // Note the default of 1, not the field's 0, when an argument bundle exists without an
            // id.
            endpointId = getArguments().getLong(ENDPOINT_ID, 1);
            isGroup = getArguments().getBoolean(IS_GROUP, false);
        }
        SiteManager siteManager = new SiteManager(getContext().getContentResolver());
        site = siteManager.getSelectedSite().site();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presentation must be set through ARG_PRESENTATION, since a switch on a null enum throws
        // NullPointerException.
        switch (presentation) {
            case floating:
            case full: {
                final FragmentActivity activity = getActivity();
                // A host of any other type leaves presentationVM unchanged.
                if (activity instanceof HomeActivity) {
                    presentationVM = ((HomeActivity) activity).getPresentationVM();
                } else if (activity instanceof PhotosActivity) {
                    presentationVM = ((PhotosActivity) activity).getPresentationVM();
                } else if (activity instanceof PhotosTabletActivity) {
                    presentationVM = ((PhotosTabletActivity) activity).getPresentationVM();
                }
                break;
            }
            case adjust: {
                // Builds a presentation view model that routes across both endpoint and group
                // managers; the host must implement IControlViewModelHolder.
                final List<IControllableManager> controllableManagerList = new ArrayList<>();
                controllableManagerList.add(new AppEndpointManager(getActivity().getContentResolver()));
                controllableManagerList.add(new AppGroupManager(getActivity().getContentResolver()));
                presentationVM = new PresentationViewModel(new ControllableManagerRouter(controllableManagerList));
                controlViewModel = ((IControlViewModelHolder) getActivity()).getControlViewModel();
                break;
            }
        }
        // -1 is the sentinel that skips initialisation; any other id, including the default 1, is
        // loaded with className.
        if (endpointId != -1) {
            presentationVM.initialize(site, endpointId, className);
        }
        // commandViewModel is dereferenced here, so it has to be non-null by the time this runs.
        commandViewModel.initialize(site, className);


        headerLayout = (ConstraintLayout) view.findViewById(R.id.back_header_layout);
        backButton = view.findViewById(R.id.back_button);


        favoriteToggle = (ToggleButton) view.findViewById(R.id.control_favorite);
        defaultImageView = (ImageView) view.findViewById(R.id.control_default);
        // Brought to the front so the defaults icon is drawn above overlapping siblings and gets
        // the clicks.
        defaultImageView.bringToFront();
        defaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultsDialog();
            }
        });
        // Runs last, after the view models and shared widgets are bound, so subclasses can use
        // them.
        managePresentation(view);
    }

    public abstract void managePresentation(View view);

    /**
     * Relies on onViewCreated having bound headerLayout and backButton.
     */
    protected void manageHeader(boolean isTabletModel) {
        // On phones the header is removed from layout. On tablets the
        // back button pops the back stack instead.
        if (!isTabletModel)
            headerLayout.setVisibility(View.GONE);
        else
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
    }

    //Permet de retirer le tab layout qui affiche le nom Scène/Favoris de l'appareil sur les
    //écrans de petites tailles
    protected void removeTabLayoutOnSmallScreens(View view) {
        // The height is the default display size in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        //Si la hauteur est < 1000 => petit écran
        if (height < 1000) {
            Guideline topTabBarGuideline = (Guideline) view.findViewById(R.id.top_tab_bar_guideline);
            Guideline topGuideline = (Guideline) view.findViewById(R.id.top_guideline);

            ConstraintLayout.LayoutParams tabBarGuidelineParams = (ConstraintLayout.LayoutParams) topTabBarGuideline.getLayoutParams();
            //On place le tabbar en haut de l'écran (au dessus de l'header)
            tabBarGuidelineParams.guidePercent = 0f;
            topTabBarGuideline.setLayoutParams(tabBarGuidelineParams);

            ConstraintLayout.LayoutParams topGuidelineParams = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
            //On place la guideline en dessous de l'header
            topGuidelineParams.guidePercent = 0.05f;

            //Si la hauteur est < 600, on supprime l'header.
            if (height < 600) {
                topGuidelineParams.guidePercent = 0.0f;
            }
            topGuideline.setLayoutParams(topGuidelineParams);
            // Layout is requested again so the changed guide percentages apply.
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Hides the toggle whatever isFavoris holds; subclasses can override this to show it.
     */
    protected void manageFavoris(boolean isFavoris) {
        favoriteToggle.setVisibility(View.GONE);
    }

    private void showFavorisDialog(String message) {
        favorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), message,
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                favorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        });
        favorisDialog.show();
    }

    /**
     * The list is fetched from the subclass each time the icon is clicked, so it reflects the
     * current defaults.
     */
    private void showDefaultsDialog() {
        defaultsDialog = new CustomDialog(getContext(), getString(R.string.COMMON_DEFAULTS), getDefaultsList(),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                defaultsDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        });
        defaultsDialog.show();
    }

    public abstract List<String> getDefaultsList();

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        switch (presentation) {
            case full:
                break;
            case floating:
            case adjust:
                break;
        }
    }

}
