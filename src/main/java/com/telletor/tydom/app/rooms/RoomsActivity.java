/*
 * Activity that titles the toolbar with the rooms settings string, turns the logo off and shows a
 * RoomsFragment.
 */
package com.telletor.tydom.app.rooms;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.R;

public class RoomsActivity extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(getString(R.string.SETTINGS_ROOMS), true, true);
    activateLogo(false);

    startFragment(new RoomsFragment(), false, false);
  }
}
