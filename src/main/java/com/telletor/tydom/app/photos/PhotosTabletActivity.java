/*
 * Shows a single device or group control as a centred popup window over the photos screen on
 * tablets. onCreate reads the controllable id, usage, presentation mode and group flag from the
 * intent extras set by PhotosActivity and starts the matching control fragment. onAttachedToWindow
 * then sizes the window from the screen metrics and closes it on a touch released outside its
 * bounds. Back presses also close it, and getPresentationVM lazily supplies the view model to the
 * hosted fragment.
 */
package com.telletor.tydom.app.photos;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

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
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotosTabletActivity extends BaseActivity
{
	private Logger log = LoggerFactory.getLogger(PhotosTabletActivity.class);
	private PhotosViewModel _photosViewModel;
	private IPresentationViewModel _presentationVM;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_activity_layout);

		// Get controllable id
		BaseControlFragment.PresentationControl presentationControl = BaseControlFragment.PresentationControl.full;
		// These defaults apply when the intent carries no extras. The invalid usage then matches
		// no branch below, so the popup opens empty.
		AppUsage appUsage = AppUsage.invalid;
		long endpointId = -1;
		boolean isGroup = false;
		Bundle params = getIntent().getExtras();
		if(null != params)
		{
			appUsage = (AppUsage) params.getSerializable("AppUsage");
			presentationControl = (BaseControlFragment.PresentationControl) params.getSerializable("PresentationControl");
			endpointId = params.getLong("EndpointId", -1);
			isGroup = params.getBoolean("isGroup", false);

		}

		setToolbarTitle(getString(R.string.COMMON_PHOTOS), true, true);
		activateLogo(false);
		_photosViewModel = new PhotosViewModel();
		Fragment fragment = null;
		if(AppUsage.light == appUsage)
		{
			// The third argument is the group flag from the extras, true when the tapped key was a
			// group.
			fragment = LightControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.hvac == appUsage)
		{
			fragment = HeatingControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.shutter == appUsage)
		{
			fragment = ShutterControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.garage_door == appUsage)
		{
			fragment = GarageDoorControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.gate == appUsage)
		{
			fragment = GateControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.others == appUsage)
		{
			fragment = OtherControlFragment.newInstance(presentationControl, endpointId, isGroup);
		}
		else if(AppUsage.alarm == appUsage)
		{
			fragment = new AlarmPasswordFragment();
		}
		if(null != fragment)
		{
			// No fragment is started when the usage matches none of the handled values.
			startFragment(fragment, false, false);
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		final View view = getWindow().getDecorView();

		// Get the old window parameters
		WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) view.getLayoutParams();

		// Center the popup
		windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		// Get the screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// portrait
		if(widthPixels < heightPixels)
		{
			windowParams.width = (int) (widthPixels * 0.5f);
			windowParams.height = (int) (heightPixels * 0.5f);
		}
		else
		// landscape
		{
			windowParams.width = (int) (widthPixels * 0.3f);
			windowParams.height = (int) (heightPixels * 0.5f);
		}
		getWindowManager().updateViewLayout(view, windowParams);

		// Make the background red
		view.setBackgroundColor(Color.RED);

		// Detect click outside the activity
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Only the release of a touch is checked, so a drag that ends outside the window
				// also closes it.
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					// The release point is compared with the range from the view's x and y to its
					// right and bottom edges. Any point outside that range finishes the activity.
					if(!((event.getX() >= view.getX()) && (event.getX() <= view.getRight()) && (event.getY() >= view
							.getY()) && (event.getY() <= view.getBottom())))
					{
						PhotosTabletActivity.this.finish();
					}
				}

				// Returning true consumes every touch reaching the decor view, not only those that
				// close it.
				return true;
			}
		});
	}

	/* PRIVATE METHODS */

	private void createInstancePresentationVm()
	{
		// The router gets both endpoint and group managers, because the hosted fragment may show
		// either kind of controllable.
		ArrayList<IControllableManager> managers = new ArrayList<>();
		managers.add(new AppEndpointManager(getContentResolver()));
		managers.add(new AppGroupManager(getContentResolver()));
		_presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
	}


	/* PUBLIC METHODS */

	/**
	 * Return the presentation view model
	 *
	 * @return presentation view model
	 */
	public IPresentationViewModel getPresentationVM()
	{
		if(null == _presentationVM)
		{
			createInstancePresentationVm();
		}
		return _presentationVM;
	}


	/* OVERRIDDEN METHODS */

	@Override
	public void onBackPressed()
	{
		// Back closes the popup directly instead of popping fragments, since only one control
		// fragment is ever hosted.
		finish();
	}
}
