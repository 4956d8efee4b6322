/*
 * Activity that titles the toolbar with the scenarios settings string, hides the logo and shows a
 * ScenarioFragment.
 */
package com.telletor.tydom.app.scenario;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.R;

public class ScenarioActivity extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(getString(R.string.SETTINGS_SCENARIOS), true, true);
    activateLogo(false);
    startFragment(new ScenarioFragment(), false, false);
  }
}
