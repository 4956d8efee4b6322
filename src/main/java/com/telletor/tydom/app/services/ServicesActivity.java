package com.telletor.tydom.app.services;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.R;

/**
 * The activity that hosts the services screen.
 */
public class ServicesActivity extends BaseActivity {

	/**
	 * Called when the activity is starting.
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously
	 *            being shut down then this Bundle contains the data it most
	 *            recently supplied. Otherwise it is null.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// A new services fragment is started on every onCreate, including re-creation after
		// shutdown, so savedInstanceState is never used to restore an earlier fragment.
		super.onCreate(savedInstanceState);

		// Setup toolbar
		setToolbarTitle(getString(R.string.SETTINGS_SERVICES), true, true);
		activateLogo(true);

		//instance of the services fragment
		ServicesFragment fragment = new ServicesFragment();
		startFragment(fragment, false, false);

	}

}
