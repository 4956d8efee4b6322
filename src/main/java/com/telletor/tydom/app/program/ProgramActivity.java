/*
 * Hosts the programming screen. On creation it shows ProgramFragment and wires two toolbar
 * buttons: one pushes SuspendFragment, and the other asks the program fragment to open a moment at
 * the current day and time. currentDisplayedFragment records when a pushed fragment is showing, so
 * that back pops it and restores the bars instead of leaving. The ProgramViewModel is created once
 * per activity and handed to callers through getProgramViewModel.
 */
package com.telletor.tydom.app.program;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.telletor.tydom.app.BaseActivity;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.program.suspend.SuspendFragment;
import com.telletor.tydom.app.viewmodel.ProgramViewModel;

import java.util.Calendar;
import java.util.Locale;

public class ProgramActivity extends BaseActivity {
	private static final int TAG_PROGRAM = 1;
	private static final int TAG_SUSPEND = 2;
	private static final int TAG_ADD_MOMENT = 3;

	private ProgramViewModel programViewModel;

	/**
	 * onBackPressed reads this to choose between popping a pushed fragment and leaving the
	 * activity.
	 */
	private int currentDisplayedFragment = TAG_PROGRAM;
	private boolean eventsLoaded = false;

	public boolean isEventsLoaded() {
		return eventsLoaded;
	}

	public void setEventsLoaded(boolean eventsLoaded) {
		this.eventsLoaded = eventsLoaded;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view model is created before any fragment is started, so getProgramViewModel already
		// returns it by then.
		initViewModel();

		activateLogo(false);
		setToolbarTitle(getString(R.string.COMMON_PROG), true, true);
		activateProgrammationButtons(true);
		final ProgramFragment programFragment = new ProgramFragment();

		startFragment(programFragment, false, false);

		final ImageView imageSuspend = (ImageView)findViewById(R.id.toolbar_suspend_program);
		imageSuspend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the fragment is pushed so that the next back press pops it rather
				// than closing the screen.
				currentDisplayedFragment = TAG_SUSPEND;
				startFragment(new SuspendFragment(), true, true);
			}
		});

		ImageView addMoment = (ImageView)findViewById(R.id.toolbar_add_moment);
		addMoment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, a Tuesday at
				// 14:05 passes (3, 14, 5).
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				programFragment.startMomentActivity(calendar.get(Calendar.DAY_OF_WEEK),
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			}
		});
	}

	@Override
	public void onBackPressed() {
		switch (currentDisplayedFragment) {
			case TAG_ADD_MOMENT:
			case TAG_SUSPEND:
				// Resets the state, shows the bars again and pops the single pushed fragment,
				// returning to the program view.
				currentDisplayedFragment = TAG_PROGRAM;
				setBottomBarAndToolbarVisibility(true, true);
				getSupportFragmentManager().popBackStack();
				break;
			default:
				super.onBackPressed();
		}
	}

	public ProgramViewModel getProgramViewModel(){
		return this.programViewModel;
	}

	private void initViewModel() {
		// The null guard keeps one view model per activity instance; a recreated activity gets a
		// new one.
		if (programViewModel == null)
			programViewModel = new ProgramViewModel(this);
	}

}
