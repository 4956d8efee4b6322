package com.telletor.tydom.app.settings;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.IAssociationProduct;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Tutorial;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.viewmodel.AssociateViewModel;
import com.telletor.tydom.app.viewmodel.UsageNetViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.PageIndicator;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the product tutorial in the Settings menu.
 * <p>
 * Swipe left and swipe right to switch between the steps.
 * The button at the bottom of the tutorial starts the product association.
 */
public class SettingsTutorialFragment extends Fragment implements AssociateViewModel.IAssociationListener, UsageNetViewModel.UsageNetListener {

    private ISettingsFragmentNavigation _clickListener = null;
    private SettingsActivity _parentActivity = null;

    // Tutorial slider
    private SettingsTutorialPagerAdapter _adapter;
    private PageIndicator _pageIndicator = null;
    // Surface where all the tutotial steps are stored
    private boolean isTutoContainsVideo = false;
    /**
     * Filled by buildTutorialFromProduct and handed to the pager adapter as the same list. The
     * visible flag of a step marks the page currently selected.
     */
    ArrayList<SettingsTutotialStep> _stepsArray = new ArrayList<>();

    // -----------------------
    // Var to detect scrolling and fully scrolling on the tutorial
    private boolean _isScrollDetected;
    /**
     * Set when the last page is selected and never reset, so tracking reports a full read even if
     * the user later swipes back.
     */
    private boolean _isScrolledToTheEnd;

    // Displayed at the bottom of the tutorial page to start association procedure
    private Button buttonStartAssociation;

    private Dialog _deleteProductErrorDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Catalog _catalog = null;

    private final Logger log = LoggerFactory.getLogger(SettingsTutorialFragment.class);

    private UsageNetViewModel _netViewModel;
    private AssociateViewModel _viewModel;
    private Dialog _devicesDiscoveredDialog;
    /**
     * Written by onEndpointsFound and read when the result dialog is built.
     */
    private int _nbDevices;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_tutorial_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Firebase Tracking
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // The host must be SettingsActivity and implement ISettingsFragmentNavigation,
        // IAssociationProduct and the usage accessors used below.
        _parentActivity =  (SettingsActivity)getActivity();
        _clickListener = (ISettingsFragmentNavigation)getActivity();
        _viewModel = new AssociateViewModel(getActivity(), this);
        _netViewModel = new UsageNetViewModel(getActivity(), this);
        _pageIndicator = (PageIndicator) view.findViewById(R.id.settings_tutorial_page_indicator);
        _pageIndicator.onPageChanged(0);

        buttonStartAssociation = (Button) view.findViewById(R.id.settings_tutorial_associate_button);

        View exitBtn = view.findViewById(R.id.exit_button);
        ImageView exitTabBtn = (ImageView) view.findViewById(R.id.settings_tutorial_exit_iv);

        // On tablets both exit controls are hidden, leaving the back button as the way out.
        if(AppUtils.isOnTablet(getContext())) {
            exitBtn.setVisibility(View.GONE);
            exitTabBtn.setVisibility(View.GONE);
        }
        final ViewPager _viewPager = (ViewPager)view.findViewById(R.id.settings_tutorial_pager);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly during a swipe and clears the flag of the page at position while
                // the pager is between pages. onPageSelected sets it again on the page that ends up
                // selected. No notify is
                // issued here, so the adapter only sees the change at the next refresh.
                if (positionOffset != 0 && _stepsArray.get(position).isVisible()) {
                    _stepsArray.get(position).setVisible(false);
                }
                _pageIndicator.onPageChanged(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Tutorial scrolling first tracking
                if (!_isScrollDetected) {
                    _isScrollDetected = true;
                    // Firebase Tracking - tutorial scrolled
                    UserProfiling.addEvent(mFirebaseAnalytics, "tutorial_scrolled");
                }

                // Check for end of page tracking
                if (position == _stepsArray.size() -1){
                    _isScrolledToTheEnd = true;
                }

                // Make the currently selected step visible
                if(_stepsArray.get(position).isVisible() == false) {
                    _stepsArray.get(position).setVisible(true);
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        view.findViewById(R.id.settings_tutorial_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_tutorial_back_button);
            }
        });

        // Retrieve tutorial information from the current product
        _catalog = _parentActivity.getCatalog();
        // Must run after buttonStartAssociation is looked up, because createVideoPath changes its
        // text. It must also run before the adapter is created, which receives the filled list.
        buildTutorialFromProduct(_parentActivity.getProduct());

        _adapter = new SettingsTutorialPagerAdapter(getContext(), _stepsArray);
        _viewPager.setAdapter(_adapter);

        // Button displayed at the bottom of the tutorial.
        // Pressing this button triggers the association
        buttonStartAssociation.setOnClickListener(new View.OnClickListener() {
            // In video mode, the button hides itself and moves one page ahead. The move is capped
            // at the page count, so page 3 of 3 stays 3. It then requests the net list, and
            // onNetList sends the association request. Otherwise it opens the association
            // fragment.
            @Override
            public void onClick(View clickedView) {

                // Check tutorial fully scrolled before association tracking
                if (_isScrolledToTheEnd) {
                    // Firebase Tracking - tutorial scrolled and start association
                    UserProfiling.addEvent(mFirebaseAnalytics, "tutorial_scrolled_entirely_and_association");
                }
                // If at least one of the tuto steps contains a video
                if(isTutoContainsVideo) {
                    // Hide start association button during tutorial
                    buttonStartAssociation.setVisibility(View.INVISIBLE);

                    // Scroll to the next step, capped at the last page (pages are zero-based)
                    _viewPager.setCurrentItem(_pageIndicator.getCurrentPage() + 1 > _pageIndicator.getNumberOfPages() - 1 ? _pageIndicator.getNumberOfPages() - 1 : _pageIndicator.getCurrentPage() + 1, true);
                    // Set page indicator to the next page, capped at the last page
                    _pageIndicator.onPageChanged(_pageIndicator.getCurrentPage() + 1 > _pageIndicator.getNumberOfPages() - 1 ? _pageIndicator.getNumberOfPages() - 1 : _pageIndicator.getCurrentPage() + 1);

                    // Launch the association
                    _netViewModel.getNetList(_parentActivity.getUsage());
                }else {
                    // Open the association view
                    _parentActivity.startAssociationFragment();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the video path starts an association through _viewModel, so unsubscribing follows
        // the same flag.
        if(isTutoContainsVideo)
            _viewModel.unsubscribe();
    }

    /*
 Instantiate tutorial steps from product information
  */
    private void buildTutorialFromProduct(Product parProduct) {
        // With no product the list stays empty, the pager has no pages, and the page count is left
        // unchanged.
        if (parProduct == null)
            return;
        // Extract information from product
        List<Tutorial.Step> steps = parProduct.group().tutorial().getSteps();

        _pageIndicator.setNumberOfPages(steps.size());

        // Clear tutorial array list
        _stepsArray.clear();
        boolean containsVideo = false;

        // For each step generate a new tutorial step
        for (Tutorial.Step step : steps) {


            // getIdentifier returns 0 for an unknown name. getString(0) then throws
            // NotFoundException, and the step falls back to empty text.
            int textId = getResources().getIdentifier(step.text(), "string", _parentActivity.getPackageName());
            String textToDisplay;
            try {
                textToDisplay = getResources().getString(textId);
            }
            catch (Resources.NotFoundException e) {
                log.error("Resources.NotFoundException", e);
                textToDisplay = "";
            }
            _stepsArray.add(new SettingsTutotialStep(
                    textToDisplay,
                    _catalog.getDrawable(_parentActivity, step.imageName()),
                    createVideoPath(step.videoName()),
                    step.autoPlay(),
                    false
            ));
            containsVideo |= isTutoContainsVideo;

        }
        isTutoContainsVideo = containsVideo;
    }

    /**
     * @param videoName
     * @return Generate path video that share user app
     */
    private String createVideoPath(String videoName) {
        // If no video name is provided
        if(videoName == null) {
            // Each call overwrites the flag with the result for its own step; buildTutorialFromProduct
            // combines them. The button text stays changed once any step had a video.
            isTutoContainsVideo = false;
            // Do not generate path
            return null;
        } else {
            isTutoContainsVideo = true;

            // Change to button text to "COMMENCER"
            buttonStartAssociation.setText(_parentActivity.getString(R.string.COMMON_COMMENCER).toUpperCase());
            return "android.resource://" + getActivity().getPackageName() +"/raw/" + videoName;
        }
    }


    /**
     * Shows a small dialog with association results.
     */
    public void showNbDevicesDiscoveredDialog() {
        // This message covers zero and any negative count.
        String mess = getString(R.string.ASSOCIATION_NO_EQUIPMENT_FOUND);
        // Build discovery message from result
        if (_nbDevices == 1)
            mess = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_SINGULAR), _nbDevices);
        else if (_nbDevices > 1)
            mess = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_PLURAL), _nbDevices);

        // Restart association buttons
        CustomDialog.OnClickButtonDialogListener listener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                // Nothing
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                _devicesDiscoveredDialog.dismiss();
                // Relance l'association
                _netViewModel.getNetList(_parentActivity.getUsage());
            }

            @Override
            public void OnPositifButtonDialogClick() {
                _devicesDiscoveredDialog.dismiss();
                _parentActivity.onAssociationFinished();
            }
        };

        // Dialog informing number of discovered devices (0, 1 or n)
        CustomDialog.OnClickButtonDialogListener listener2 = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _devicesDiscoveredDialog.dismiss();
                _parentActivity.onAssociationFinished();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                // Nothing

            }

            @Override
            public void OnPositifButtonDialogClick() {
                // Nothing
            }
        };

        // With zero devices the dialog offers restart and OK. The negative callback reruns the net
        // list request and the positive one finishes. Otherwise a single-button dialog uses
        // listener2, where only the neutral callback acts.
        if (_nbDevices == 0) {
            _devicesDiscoveredDialog = new CustomDialog(_parentActivity, getString(R.string.ASSOCIATION_FINISHED), mess, getString(R.string.ASSOCIATION_RESTART), getString(R.string.COMMON_OK), listener);
        } else {
            _devicesDiscoveredDialog = new CustomDialog(_parentActivity, getString(R.string.ASSOCIATION_FINISHED), mess, getString(R.string.COMMON_OK), listener2);
        }

        if (!_devicesDiscoveredDialog.isShowing())
            _devicesDiscoveredDialog.show();
    }

    /**
     * Affiche la dialog d'erreur lors d'un echec de la procedure d'association
     *
     * @param error - Le code d'erreur retourné par l'api
     */
    private void showRequestErrorDialog(int error) {
        // Single-button dialog: only the neutral callback acts. It closes the dialog and navigates
        // back.
        CustomDialog.OnClickButtonDialogListener listener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _deleteProductErrorDialog.dismiss();
                _parentActivity.onBackClicked(R.id.settings_associate_back_button);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                // Nothing
            }

            @Override
            public void OnPositifButtonDialogClick() {
                // Nothing
            }
        };

        String errorMessage = getString(R.string.ASSOCIATION_ERROR);
        // 400 shows the association limit text, 499 a generic error, and any other code the
        // association error.
        if (error == 400)
            errorMessage = getString(R.string.ASSOCIATION_LIMIT_TEXT);
        else if (error == 499)
            errorMessage = getString(R.string.COMMON_ERROR);
        _deleteProductErrorDialog = new CustomDialog(_parentActivity, getString(R.string.COMMON_ERROR), errorMessage, getString(R.string.COMMON_OK), listener);

        if (!_deleteProductErrorDialog.isShowing())
            _deleteProductErrorDialog.show();
    }

    // IAssociationListener - Begin
    @Override
    public void onEndpointsFound( int endpointCount) {

        // For the klineWindow usage, count 1 if a device has been found
        Usage usage = ((SettingsActivity)getActivity()).getUsage();
        if (usage != null && AppUsage.klineWindow.name().equals(usage.parentId()))
        {
            // For klineWindow several endpoints count as one device; for example 3 endpoints give
            // _nbDevices = 1.
            if (endpointCount > 0) {
                _nbDevices = 1;
            } else {
                _nbDevices = 0;
            }
        }
        else {
            _nbDevices = endpointCount;
        }
    }

    @Override
    public void onAssociationFinishedSuccessfully(ArrayList<Long> endpointIds) {
        // Pour l'usage klineWindow, un groupe est créé puis les equipements associés y sont ajoutés
        Usage usage = ((SettingsActivity)getActivity()).getUsage();
        if (usage != null && AppUsage.klineWindow.name().equals(usage.parentId()))
        {
            // A group is created only once per activity, guarded by the activity's isGroupCreated
            // flag. Its default picto comes from the first endpoint, and every associated endpoint
            // is then added to it.
            if (endpointIds != null && endpointIds.size() > 0) {

                    // Nouveau groupe
                    if (!((SettingsActivity)getActivity()).isGroupCreated()){
                        String defaultGroupPictoId = (endpointIds.size() > 0) ? ((SettingsActivity)getActivity()).getDefaultGroupPictoFromEndpointId(endpointIds.get(0)) : null;
                        ((SettingsActivity)getActivity()).getGroupViewModel().addGroup(false, defaultGroupPictoId);
                        ((SettingsActivity)getActivity()).setGroupCreated(true);
                    }
                // pour tous les equipements associés
                for (long endpointId: endpointIds) {
                    // add the equipement on the current group
                    ((SettingsActivity)getActivity()).getGroupViewModel().addEquipment(endpointId);
                }
            }
        }


        // The result dialog is shown for every usage, after any group update.
        showNbDevicesDiscoveredDialog();
    }

    @Override
    public void onAssociationFinishedWithError(int error, String errorMessage) {
        // Une erreur est survenue lors de l'association du produit
        showRequestErrorDialog(error);
    }
    // IAssociationListener - End

    @Override
    public void onNetList(Usage usage, TreeMap<Integer, Integer> netList)
    {
        // Recuperation du net disponible
        int freeNet = _netViewModel.getAvailableNet(netList);

        // On peut faire l'association
        _viewModel.sendAssociateRequest((IAssociationProduct) getActivity(), freeNet);

    }

}
