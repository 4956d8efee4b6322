/*
 * Hosts the home screen: on creation it shows a dashboard fragment and sets up the toolbar, and on
 * every resume it builds a new presentation view model from an endpoint manager and a group
 * manager joined by a router. Back presses are routed by whichever fragment is visible. Permission
 * results for location, camera and external storage go to one listener that other code installs
 * through setPermissionManagerListener, and any other request code goes to the base class.
 */
package com.telletor.tydom.app.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.IPresentationViewModelHolder;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmControlFragment;
import com.telletor.tydom.app.alarm.defaults.AlarmDefaultsFragment;
import com.telletor.tydom.app.camera.PermissionManager;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeActivity extends BaseActivity implements IPresentationViewModelHolder {

    private Logger log = LoggerFactory.getLogger(HomeActivity.class);

    /**
     * Replaced on every onResume, so a caller that kept an earlier instance still holds the
     * previous one after a resume.
     */
    private IPresentationViewModel _presentationVM;

    private DashboardFragment dashboardFragment;
    /**
     * Single slot that each call to setPermissionManagerListener overwrites; null until the first
     * call.
     */
    private PermissionManager.PermissionManagerListener permissionManagerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardFragment = new DashboardFragment();
        startFragment(dashboardFragment, false, false);
        initializeToolbar();
    }

    @Override
    public void onBackPressed() {
        // Looked up with their class name as the tag, so each is null unless it was added under
        // that tag.
        Fragment alarmControlFragment = getSupportFragmentManager().findFragmentByTag(AlarmControlFragment.class.getName());
        Fragment alarmDefaultsFragment = getSupportFragmentManager().findFragmentByTag(AlarmDefaultsFragment.class.getName());

        // The dashboard is checked first, so back on the dashboard is left to the base class and
        // never pops the stack.
        if (dashboardFragment.isVisible()) {
            super.onBackPressed();
        } else if (alarmControlFragment != null && alarmControlFragment.isVisible()) {
            // popBackStackImmediate first runs the pop queued just above and then pops again, so
            // two back-stack entries go: the alarm control screen and the one beneath it.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().popBackStackImmediate();
        } else if (alarmDefaultsFragment != null && alarmDefaultsFragment.isVisible()) {
            ((AlarmDefaultsFragment)alarmDefaultsFragment).manageOnBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        manageSpinner();
        // Fresh managers are built on the current content resolver at each resume.
        createInstancePresentationVm();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void createInstancePresentationVm() {
        ArrayList<IControllableManager> managerList = new ArrayList<>();
        managerList.add(new AppEndpointManager(getContentResolver()));
        managerList.add(new AppGroupManager(getContentResolver()));
        // The router gets the endpoint manager first and the group manager second.
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(managerList));
    }

    @Override
    public IPresentationViewModel getPresentationVM() {
        // Only null when a caller asks before the first onResume.
        if (_presentationVM == null)
            createInstancePresentationVm();
        return _presentationVM;
    }

    public void initializeToolbar() {
        setToolbarTitle(getString(R.string.HOME_TITLE), true, true);
        activateLogo(true);
        activateMenuButton();
        setBottomBarAndToolbarVisibility(true, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.PERMISSIONS_REQUEST_LOCATION:
            case PermissionManager.PERMISSIONS_REQUEST_CAMERA:
            case PermissionManager.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // With no listener set, the result is dropped and only logged.
                if (permissionManagerListener != null) {
                    permissionManagerListener.onRequestPermissionResult(requestCode, grantResults);
                } else {
                    log.error("{}: No PermissionManagerListener for catching result", getClass().getSimpleName());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void setPermissionManagerListener(PermissionManager.PermissionManagerListener permissionManagerListener) {
        this.permissionManagerListener = permissionManagerListener;
    }
}
