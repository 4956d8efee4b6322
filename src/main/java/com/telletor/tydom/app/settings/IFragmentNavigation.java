package com.telletor.tydom.app.settings;

/**
 * Managed navigation between fragment in the SettingsActivity
 *
 */
public interface IFragmentNavigation {

	/**
	 * go Back
	 * @param resId
	 */
	void onBackClicked(int resId);
}
