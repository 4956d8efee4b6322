/*
 * Runs the create and edit screen for a moment. onCreate either builds a new MomentViewModel from
 * intent extras and the current time, or loads an existing one by id, then shows MomentFragment as
 * the base of R.id.fragment_container. Child fragments reach that view model through
 * getMomentViewModel, getControlViewModel and getPresentationVM, and onMomentItemClick swaps them
 * into the container on the back stack. Save, update and remove go through the view model and end
 * in returnToPreviousActivityWithDatas, which finishes with a CODE_MOMENT_* result code and the
 * moment id. The connection listener is subscribed only between onResume and onPause, and
 * connection state 4 sends the user to ConnectTydomActivity.
 */
package com.telletor.tydom.app.program.moment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telletor.tydom.app.AbstractBaseActivity;
import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.IControlViewModelHolder;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.IPresentationViewModelHolder;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.IControlViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.MomentViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentActivity extends AbstractBaseActivity implements MomentAdapter.OnMomentItemClickListener, ICurrentSite, IControlViewModelHolder, IPresentationViewModelHolder, IConnectionListener {

    private final static Logger log = LoggerFactory.getLogger(MomentActivity.class);

    /**
     * Intent extra keys read in onCreate; MOMENT_ID is also the key of the id sent back in the
     * result intent.
     */
    public static final String MOMENT_ID = "id";
    public static final String MOMENT_DAY = "day";
    public static final String MOMENT_HOUR_OF_DAY = "hourOfDay";
    public static final String MOMENT_MINUTE = "minute";
    public static final String MOMENT_DAY_CLICKED = "dayClicked";

    /**
     * Passed to setResult as the result code itself, so the caller tells add, edit and remove
     * apart by resultCode; leaving through exitActivity sets none of them.
     */
    public static final int CODE_MOMENT_ADD = 1000;
    public static final int CODE_MOMENT_EDIT = 1001;
    public static final int CODE_MOMENT_REMOVE = 1002;

    /*** Construct MomentItem ***/
    public static final int ID_MOMENT_SECTION = 0;
    /**
     * onMomentItemClick switches on the item ids, so they must stay distinct.
     * ID_MOMENT_ITEM_DEACTIVATION has no case there, so tapping it does nothing.
     */
    public static final int ID_MOMENT_SECTION_HOUR = 1;
    public static final int ID_MOMENT_SECTION_EQUIPMENTS = 2;

    public static final int ID_MOMENT_ITEM_NAME = 100;
    public static final int ID_MOMENT_ITEM_COLOR = 200;
    public static final int ID_MOMENT_ITEM_HOUR = 300;
    public static final int ID_MOMENT_ITEM_ASTRONOMICAL = 400;
    public static final int ID_MOMENT_ITEM_RECURRENCE = 500;
    public static final int ID_MOMENT_ITEM_EQUIPMENTS = 600;
    public static final int ID_MOMENT_ITEM_ACTIONS = 700;
    public static final int ID_MOMENT_ITEM_DEACTIVATION = 800;
    public static final int ID_MOMENT_ITEM_REMOVE = 900;

    private MomentViewModel momentViewModel;
    /**
     * Base fragment added in onCreate; onMomentItemClick also calls it to show the time picker.
     */
    private MomentFragment momentFragment;
    /**
     * Only the latest dialog is kept: each click handler overwrites it, the dialog callbacks
     * cancel it through it, and onPause cancels it if it is still showing.
     */
    private CustomDialog customDialog;
    /**
     * Looked up once in onCreate and may be null, in which case getCurrentSite returns null.
     */
    private Site.WithUser selectedSite;

    /**
     * Day passed by the caller, Calendar.MONDAY when absent, and copied into the view model in
     * both modes.
     */
    private int dayClicked;

    /**
     * True only when the intent carried a moment id, that is when an existing moment is edited.
     */
    private boolean isEditMode;

    /**
     * Built in onCreate, and built again on demand by getPresentationVM if still null.
     */
    private PresentationViewModel _presentationVM;

    private ConnectionViewModel connectionVM;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Tablet windows are centered and sized from the current display: 1920 by 1200 pixels
        // gives 1920 * 80 / 100 = 1536 by 960; multiplying before dividing keeps integer
        // precision.
        if (AppUtils.isOnTablet(getApplicationContext())) {
            View view = getWindow().getDecorView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            lp.gravity = Gravity.CENTER;

            //Size the window to 80% of the screen
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            lp.width = (screenWidth * 80) / 100;
            lp.height = (screenHeight * 80) / 100;

            getWindowManager().updateViewLayout(view, lp);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout for it to apply;
        // touches outside the floating window are then ignored instead of closing it.
        if (getResources().getBoolean(R.bool.is_on_tablet)) {
            setTheme(R.style.TransparentFloatingActivity);
            setFinishOnTouchOutside(false);
        }

        setContentView(R.layout.moment_activity);

        connectionVM = new ConnectionViewModel(this);

        dayClicked = getIntent().getIntExtra(MOMENT_DAY_CLICKED, Calendar.MONDAY);

        long momentId = getIntent().getLongExtra(MOMENT_ID, -1L);

        if (momentId == -1) {
            //No moment ID: creation case
            isEditMode = false;

            final Calendar c = Calendar.getInstance();
            // Missing extras default to now: the day in Calendar.DAY_OF_WEEK numbering, where
            // SUNDAY is 1, then the hour from 0 to 23 and the minute.
            int day = getIntent().getIntExtra(MOMENT_DAY, c.get(Calendar.DAY_OF_WEEK));
            int hourOfDay = getIntent().getIntExtra(MOMENT_HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            int minute = getIntent().getIntExtra(MOMENT_MINUTE, c.get(Calendar.MINUTE));

            momentViewModel = new MomentViewModel(this, getString(R.string.PROG_MOMENT_NAME_DEFAULT), getResources().getColor(R.color.moment_color_1), day, hourOfDay, minute);
        } else {
            //Intent contains moment ID
            isEditMode = true;

            momentViewModel = new MomentViewModel(this, momentId);
        }

        // Runs for both new and existing moments.
        momentViewModel.setDayClicked(dayClicked);

        // Built before the fragments exist, so getPresentationVM already has an instance when they
        // ask for it.
        createInstancePresentationVm();

        momentFragment = new MomentFragment();

        // Added without addToBackStack, so this fragment stays the base that sub-screens replace
        // and that popping the back stack returns to.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, momentFragment).commit();

        selectedSite = new SiteManager(getContentResolver()).getSelectedSite();
        if (selectedSite == null) {
            log.error("No selected site !!");
        }
    }

    public MomentViewModel getMomentViewModel() {
        return momentViewModel;
    }

    /**
     * Screens that look up their control view model through IControlViewModelHolder get the
     * moment's view model here.
     */
    @Override
    public IControlViewModel getControlViewModel() {
        return momentViewModel;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public int getDayClicked() {
        return dayClicked;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unsubscribing here and subscribing in onResume limits connection events to the time the
        // screen is in the foreground.
        connectionVM.unsubscribe();

        if (customDialog != null && customDialog.isShowing())
            customDialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        connectionVM.subscribe(this);
    }

    @Override
    public Site.WithUser getCurrentSite() {
        return selectedSite;
    }

    @Override
    public void onMomentItemClick(MomentItem momentItem) {
        switch (momentItem.getId()) {
            case ID_MOMENT_ITEM_NAME:
                startFragment(new MomentNameFragment());
                break;
            case ID_MOMENT_ITEM_COLOR:
                startFragment(new MomentColorFragment());
                break;
            case ID_MOMENT_ITEM_HOUR:
                // While astronomical time is enabled, tapping the hour row does nothing.
                if (!momentViewModel.isAstronomicalTimeEnable())
                    momentFragment.showTimePickerDialog();
                break;
            case ID_MOMENT_ITEM_ASTRONOMICAL:
                startFragment(new MomentAstronomicalFragment());
                break;
            case ID_MOMENT_ITEM_RECURRENCE:
                startFragment(new MomentRecurrenceFragment());
                break;
            case ID_MOMENT_ITEM_EQUIPMENTS:
                startFragment(new MomentEquipmentsFragment());
                break;
            case ID_MOMENT_ITEM_ACTIONS:
                startFragment(new MomentActionsFragment());
                break;
            case ID_MOMENT_ITEM_REMOVE:
                // Confirming removes the moment and finishes with CODE_MOMENT_REMOVE and its id;
                // the negative callback only closes the dialog.
                customDialog = new CustomDialog(this,
                        getString(R.string.COMMON_REMOVE),
                        getString(R.string.PROG_MOMENT_REMOVE),
                        getString(R.string.COMMON_CANCEL),
                        getString(R.string.COMMON_OK),
                        new CustomDialog.OnClickButtonDialogListener() {
                            @Override
                            public void OnPositifButtonDialogClick() {
                                momentViewModel.removeMoment();
                                returnToPreviousActivityWithDatas(MomentActivity.CODE_MOMENT_REMOVE);
                            }
                            @Override
                            public void OnNeutralButtonDialogClick() {}
                            @Override
                            public void OnNegatifButtonDialogClick() {
                                customDialog.cancel();
                            }
                        });
                customDialog.show();
                break;
        }
    }

    private void startFragment(Fragment fragment) {
        // No transaction is committed once the activity is finishing, for example after a result
        // was set and finish was called.
        if (isFinishing())
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, fragment);
        // getTag is null for a fragment not yet added, so back stack entries are unnamed;
        // onBackClicked pops them one at a time.
        transaction.addToBackStack(fragment.getTag());
        transaction.commit();
    }

    public void onCancelClicked(View v) {
        // Cancelling asks whether to keep the moment: the positive callback saves it as new and
        // returns CODE_MOMENT_ADD, the negative one finishes without setting a result.
        customDialog = new CustomDialog(this,
                getString(R.string.COMMON_NEW),
                getString(R.string.PROG_MOMENT_ADD),
                getString(R.string.COMMON_NO),
                getString(R.string.COMMON_YES),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnPositifButtonDialogClick() {
                        momentViewModel.saveMoment();
                        returnToPreviousActivityWithDatas(CODE_MOMENT_ADD);
                    }

                    @Override
                    public void OnNeutralButtonDialogClick() {
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                        exitActivity();
                    }
                });
        customDialog.show();
    }

    public void onAddClicked(View v) {
        // When the user selected no equipments a dialog asks first. Its positive callback only
        // closes it so editing can go on, and its negative one saves anyway; with equipments the
        // moment is saved at once.
        if (!momentViewModel.isEquipmentsSelectedByUser()) {
            customDialog = new CustomDialog(this,
                    getString(R.string.PROG_MOMENT_NO_EQUIPMENTS),
                    getString(R.string.PROG_MOMENT_ADD_NO_EQUIPMENTS),
                    getString(R.string.COMMON_NO),
                    getString(R.string.COMMON_YES),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {
                            customDialog.cancel();
                        }

                        @Override
                        public void OnNeutralButtonDialogClick() {
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                            momentViewModel.saveMoment();
                            returnToPreviousActivityWithDatas(CODE_MOMENT_ADD);
                        }
                    });
            customDialog.show();
        } else {
            momentViewModel.saveMoment();
            returnToPreviousActivityWithDatas(CODE_MOMENT_ADD);
        }
    }

    public void onSaveChanges(View v) {
        // Same check as onAddClicked for an existing moment: updateMoment takes the place of
        // saveMoment and the result code is CODE_MOMENT_EDIT.
        if (!momentViewModel.isEquipmentsSelectedByUser()) {
            customDialog = new CustomDialog(this,
                    getString(R.string.PROG_MOMENT_NO_EQUIPMENTS),
                    getString(R.string.PROG_MOMENT_UPDATE_NO_EQUIPMENTS),
                    getString(R.string.COMMON_NO),
                    getString(R.string.COMMON_YES),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {
                            customDialog.cancel();
                        }

                        @Override
                        public void OnNeutralButtonDialogClick() {
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                            momentViewModel.updateMoment();
                            returnToPreviousActivityWithDatas(CODE_MOMENT_EDIT);
                        }
                    });
            customDialog.show();
        } else {
            momentViewModel.updateMoment();
            returnToPreviousActivityWithDatas(CODE_MOMENT_EDIT);
        }
    }

    public void onBackClicked(View v) {
        // Pops the top sub-screen at once; when only MomentFragment is left the back stack is
        // empty and nothing happens.
        getSupportFragmentManager().popBackStackImmediate();
    }

    private void exitActivity() {
        // Nothing sets a result on this path, so the caller gets RESULT_CANCELED; the pop
        // animations match those used when sub-screens are pushed.
        finish();
        overridePendingTransition(R.anim.settings_popenter, R.anim.settings_popexit);
    }

    private void returnToPreviousActivityWithDatas(int code) {
        Intent backIntent = new Intent();
        // A new moment's id exists only after saveMoment, so the add case reads the generated id,
        // while edit and remove return the existing id. Every caller saves, updates or removes
        // before calling this.
        if (code == MomentActivity.CODE_MOMENT_ADD) {
            backIntent.putExtra(MOMENT_ID, momentViewModel.getGeneratedId());
        } else {
            backIntent.putExtra(MOMENT_ID, momentViewModel.getId());
        }
        setResult(code, backIntent);
        finish();
    }

    private void createInstancePresentationVm() {
        // The router gets an endpoint manager and a group manager over the same content resolver,
        // so presentation lookups can reach both single equipments and groups.
        ArrayList<IControllableManager> managers = new ArrayList<>();
        managers.add(new AppEndpointManager(getContentResolver()));
        managers.add(new AppGroupManager(getContentResolver()));
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
    }

    @Override
    public IPresentationViewModel getPresentationVM() {
        // Builds the instance on demand if none exists yet.
        if (_presentationVM == null) {
            createInstancePresentationVm();
        }
        return _presentationVM;
    }

    @Override
    public void onConnectionChange(int state, String reason) {
        // Only state 4 is acted on. CLEAR_TASK takes effect only together with NEW_TASK, and the
        // pair makes the connect screen the only activity in a fresh task; this one then finishes
        // with a fade-out.
        if (state == 4) {
            Intent mainIntent = new Intent(this, ConnectTydomActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // Clear activities
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            this.finish();
            this.overridePendingTransition(0, R.anim.fade_out);
        }
    }
}
