/*
 * Hosts the photo browser and turns taps on photo keys into actions. onCreate builds the photos
 * and scenario view models and shows a PhotosFragment, which reads them back through the public
 * getters. onKeyClick routes each tap by controllable type: scenarios run at once, and groups and
 * endpoints open a device control screen. On a tablet that screen is a PhotosTabletActivity popup
 * fed through intent extras; on a phone it is a control fragment pushed over the photos, and
 * onBackPressed pops it and restores the photos toolbar. The current tab index survives recreation
 * through the saved-instance bundle.
 */
package com.telletor.tydom.app.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmPasswordFragment;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorControlFragment;
import com.telletor.tydom.app.gate.GateControlFragment;
import com.telletor.tydom.app.heating.HeatingControlFragment;
import com.telletor.tydom.app.light.LightControlFragment;
import com.telletor.tydom.app.other.OtherControlFragment;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.shutter.ShutterControlFragment;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.ScenariosListViewModel;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the photos activity
 */
public class PhotosActivity extends BaseActivity
{
	private Logger log = LoggerFactory.getLogger(PhotosActivity.class);
	private PhotosViewModel _photosViewModel;
	private ScenariosListViewModel _scenarioViewModel;
	private PhotosFragment _photoFragment;
	private IPresentationViewModel _presentationVM;
	/**
	 * Index of the selected photo tab. It is restored from the "currentTab" key in onCreate and
	 * written back under the same key in onSaveInstanceState.
	 */
	private int _currentPhotoTab;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(null != savedInstanceState)
		{
			// The tab is restored before the fragment is created, so the new PhotosFragment can
			// read it through getCurrentPhotoTab.
			setCurrentPhotoTab(savedInstanceState.getInt("currentTab"));
		}
		setToolbarTitle(getString(R.string.COMMON_PHOTOS), true, true);
		activateLogo(false);
		_photosViewModel = new PhotosViewModel();
		_scenarioViewModel = new ScenariosListViewModel(this);
		_photoFragment = new PhotosFragment();
		// The last two flags are false here, while control fragments are started with true.
		// onBackPressed uses this fragment's class name as its tag to tell whether the photos
		// screen is on top.
		startFragment(_photoFragment, false, false);
	}


	/* PRIVATE METHODS */


	private void createInstancePresentationVm()
	{
		// Both endpoint and group managers are registered, so the router can serve either kind of
		// controllable id.
		ArrayList<IControllableManager> managers = new ArrayList<>();
		managers.add(new AppEndpointManager(getContentResolver()));
		managers.add(new AppGroupManager(getContentResolver()));
		_presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
	}


	/* PUBLIC METHODS */


	/**
	 * Returns the scenario list view model
	 *
	 * @return scenario list view model
	 */
	public ScenariosListViewModel getScenarioViewModel()
	{
		// The view model is built again on demand in case the getter is called before onCreate has
		// set it.
		if(null == _scenarioViewModel)
		{
			_scenarioViewModel = new ScenariosListViewModel(this);
		}
		return _scenarioViewModel;
	}

	/**
	 * Returns the presentation view model
	 *
	 * @return presentation view model
	 */
	public IPresentationViewModel getPresentationVM()
	{
		// The presentation view model is created lazily on first request and then reused.
		if(null == _presentationVM)
		{
			createInstancePresentationVm();
		}
		return _presentationVM;
	}

	/**
	 * Returns the photos view model
	 *
	 * @return photos view model
	 */
	public PhotosViewModel getPhotosViewModel()
	{
		return _photosViewModel;
	}

	/**
	 * Handles a click on a key: 2 = scenario, 1 = group, 0 = endpoint
	 */
	public void onKeyClick(long id, int controllableType, AppUsage appUsage)
	{
		log.debug("Key id={} type={} usage={} ", id, controllableType, appUsage);
		// Both branches treat the types alike. The tablet branch opens a separate popup activity,
		// and the phone branch replaces the photos fragment inside this activity.
		if(AppUtils.isOnTablet(this))
		{
			if(ItemPhotoCommand.TYPE_SCENARIO == controllableType)
			{
				_scenarioViewModel.executeScenario(id);
			}
			else if(ItemPhotoCommand.TYPE_GROUP == controllableType)
			{
				// A group with no endpoints is ignored, so tapping an empty group does nothing.
				if(0 < getEndpointsInGroup(id))
				{
					startPhotosTabletActivity(id, appUsage, true);
				}
			}
			else if(ItemPhotoCommand.TYPE_ENDPOINT == controllableType)
			{
				startPhotosTabletActivity(id, appUsage, false);
			}
		}
		else
		{
			// Phone control screens use the full presentation, while startPhotosTabletActivity
			// passes floating.
			BaseControlFragment.PresentationControl presentationControl = BaseControlFragment.PresentationControl.full;
			if(ItemPhotoCommand.TYPE_SCENARIO == controllableType)
			{
				_scenarioViewModel.executeScenario(id);
			}
			else if(ItemPhotoCommand.TYPE_GROUP == controllableType)
			{
				if(0 < getEndpointsInGroup(id))
				{
					// The null fragment and empty title are placeholders that
					// ExecuteGroupOrEndpointFragment overwrites. The last argument is true for
					// groups and false for endpoints, matching the tablet path's isGroup extra.
					ExecuteGroupOrEndpointFragment(id, appUsage, presentationControl, null, "", true);
				}
			}
			else if(ItemPhotoCommand.TYPE_ENDPOINT == controllableType)
			{
				ExecuteGroupOrEndpointFragment(id, appUsage, presentationControl, null, "", false);
			}
		}
	}

	/**
	 * Returns the number of endpoints in the given group
	 *
	 * @param idGroup
	 *            group ID
	 * @return number of endpoints in the group
	 */
	private long getEndpointsInGroup(long idGroup)
	{
		long numberEndpoints;
		AppGroupManager appGroupManager = new AppGroupManager(getContentResolver());
		// The group is looked up within the current site.
		AppGroup appGroup = appGroupManager.getGroupByIds(getCurrentSite().site(), idGroup);
		// A group-all holds no explicit endpoint list, so it is counted as every endpoint on the
		// site whose first usage matches the group's. For example, a group-all whose first usage
		// is light, on a site with three light endpoints, gives 3.
		if(appGroup.isGroupAll())
		{
			AppEndpointManager appEndpointManager = new AppEndpointManager(getContentResolver());
			numberEndpoints = appEndpointManager
				.getEndpointsListByFirstUsage(getCurrentSite().site(), appGroup.getFirstUsage().toString())
				.size();
		}
		else
		{
			numberEndpoints = appGroup.getEndpoints().size();
		}
		return numberEndpoints;
	}

	private void startPhotosTabletActivity(long id, AppUsage appUsage, boolean isGroup)
	{
		BaseControlFragment.PresentationControl presentationControl = BaseControlFragment.PresentationControl.floating;
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), PhotosTabletActivity.class);
		// These extra keys must match the ones PhotosTabletActivity.onCreate reads, or the popup
		// falls back to its defaults and shows no control.
		intent.putExtra("AppUsage", appUsage);
		intent.putExtra("PresentationControl", presentationControl);
		intent.putExtra("EndpointId", id);
		intent.putExtra("isGroup", isGroup);
		startActivityForResult(intent, 0);
	}

	/**
	 * The fragment and title parameters serve only as locals and are replaced according to the
	 * usage. If the usage matches none of the branches, the passed fragment stays as it is;
	 * callers pass null, so nothing is shown.
	 */
	private void ExecuteGroupOrEndpointFragment(long id, AppUsage appUsage, BaseControlFragment.PresentationControl presentationControl, Fragment fragment, String fragmentTitle, boolean onlyOneEndpoint)
	{
		if(AppUsage.light == appUsage)
		{
			fragment = LightControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_LIGHT);

		}
		else if(AppUsage.hvac == appUsage)
		{
			fragment = HeatingControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_HVAC);
		}
		else if(AppUsage.shutter == appUsage)
		{
			fragment = ShutterControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_SHUTTER);
		}
		else if(AppUsage.garage_door == appUsage)
		{
			fragment = GarageDoorControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_GARAGE_DOOR);
		}
		else if(AppUsage.gate == appUsage)
		{
			fragment = GateControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_GATE);
		}
		else if(AppUsage.others == appUsage)
		{
			fragment = OtherControlFragment.newInstance(presentationControl, id, onlyOneEndpoint);
			fragmentTitle = getString(R.string.CG_DD_USAGE_OTHERS);
		}
		else if(AppUsage.alarm == appUsage)
		{
			// The alarm usage ignores the id and presentation mode and always opens the password
			// screen.
			fragment = new AlarmPasswordFragment();
			fragmentTitle = getString(R.string.CG_DD_USAGE_ALARM);
		}
		if(null != fragment)
		{
			// The control fragment is started with different flags from the photos fragment. Back
			// navigation then pops it off the back stack to return to the photos.
			startFragment(fragment, false, true);
			setToolbarTitle(fragmentTitle, true, true);
			activateBackButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The toolbar back button goes through the same back handling as the hardware
					// key. It then restores the menu button and the photos title as well.
					PhotosActivity.this.onBackPressed();
					activateMenuButton();
					setToolbarTitle(getString(R.string.COMMON_PHOTOS), true, true);
				}
			});
		}
	}


	/* OVERRIDDEN METHODS */


	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();
		// The photos fragment is found by the tag built from its class name, which matches the
		// fragment started in onCreate.
		Fragment photoFragment = fm.findFragmentByTag(_photoFragment.getClass().getName());
		if((photoFragment != null) && (photoFragment.isVisible()))
		{
			// When the photos list itself is showing, the default back behaviour applies.
			super.onBackPressed();
		}
		else
		{
			// Otherwise a control fragment is on top. It is popped, and the toolbar is reset to
			// the photos state that ExecuteGroupOrEndpointFragment had changed.
			fm.popBackStack();
			activateMenuButton();
			setToolbarTitle(getString(R.string.COMMON_PHOTOS), true, true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("currentTab", _currentPhotoTab);
	}


	/* SETTER-GETTER METHODS */


	public void noPhotos()
	{
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		// Pops the top back-stack entry of this activity.
		fm.popBackStack();
	}

	/**
	 * Set the current photo tab
	 *
	 * @param currentPhotoTab
	 *            current photo tab
	 */
	public void setCurrentPhotoTab(int currentPhotoTab)
	{
		_currentPhotoTab = currentPhotoTab;
	}

	/**
	 * Get the current photo tab
	 *
	 * @return current photo tab
	 */
	public int getCurrentPhotoTab()
	{
		return _currentPhotoTab;
	}
}
