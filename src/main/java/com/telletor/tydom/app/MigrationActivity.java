/*
 * Runs the migration and synchronisation of the selected site, then moves on to HomeActivity.
 * onResume builds the site manager, the MigAndSyncViewModel (with this activity as its listener)
 * and the synchro table observer. onPause stops the view model and the observer, so
 * startMigAndSync must be called while the activity is resumed. Progress arrives through the step,
 * success, failure and subscription callbacks, which share _site and the _migStarted flag. Every
 * path that continues ends in startHomeActivity, which leaves this screen only when the connection
 * is in the connected state.
 */
package com.telletor.tydom.app;

import android.content.Intent;
import android.os.Bundle;

import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.NotifSynchroTableObserver;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.MigAndSyncViewModel;
import com.telletor.tydom.app.viewmodel.listener.IMigAndSyncListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.HomeItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.HomeManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationActivity extends AbstractBaseActivity implements
		IMigAndSyncListener, IResolverCallback {

	private static final long USER_ID = 0;
	private Logger _log = LoggerFactory.getLogger(MigrationActivity.class);
	private Site.WithUser _site;
	private MigAndSyncViewModel _migAndSyncVM;
	private NotifSynchroTableObserver _synchroObserver;
	private SiteManager _siteManager;
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean _migStarted;
	private CustomDialog _migErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These objects are rebuilt on every resume, and the observer and view model created here
		// are the ones that onPause stops.
		_siteManager = new SiteManager(getContentResolver());
		_migAndSyncVM = new MigAndSyncViewModel(getApplicationContext());
		_migAndSyncVM.addListener(this);
		_synchroObserver = new NotifSynchroTableObserver(getContentResolver(),
				this);
		//
		// obtain the Firebase Analytics instance
		//
		this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		_synchroObserver.stop();
		_migAndSyncVM.stopMigAndSync();
	}

	/**
	 * When asked, this finishes the current activity after the launch, uses no enter animation,
	 * and plays R.anim.fade_out as the exit animation.
	 */
	public void startActivity(Intent intent, boolean finishPreviousActivity) {
		super.startActivity(intent);
		if (finishPreviousActivity) {
			finish();
		}
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * Start migration and synchronisation
	 */
	public void startMigAndSync(IMigAndSyncListener listener) {
		// The optional listener is added alongside this activity, which was registered in
		// onResume, so both receive the callbacks.
		if (listener != null) {
			_migAndSyncVM.addListener(listener);
		}
		_site = _siteManager.getSelectedSite();
		// The flag is reset before each run so that a success reported before STEP1 still leads to
		// the home screen.
		_migStarted = false;
		if (_site == null) {
			_log.error("Migration impossible, no selected site");
			startHomeActivity();
		} else {
			// The observer watches the synchro table for the selected site's address and user, and
			// its notifications arrive in onSubscription.
			_synchroObserver.start(_site.site().address(), _site.site().user(),
					null);
			_migAndSyncVM.startMigAndSync(_site.site());
		}
	}

	/**
	 * Stop migration
	 */
	public void stopMigAndSync() {
		_synchroObserver.stop();
		_migAndSyncVM.stopMigAndSync();
	}

	/**
	 * Callback when migration successful
	 */
	@Override
	public void onMigAndSyncSuccess() {
		_log.info("Migration and synchronisation are successfull");
		// Once STEP1 has set _migStarted, success alone does not navigate; only onSubscription or
		// a failure case leads on.
		if (!_migStarted) {
			startHomeActivity();
		}
	}

	/**
	 * Callback when migration failed
	 */
	@Override
	public void onMigAndSyncFailure(int error) {
		// ERROR_TYDOM_MIG and ERROR_INT_SYNC stop with the error dialog, ERROR_PREF_MIG and
		// ERROR_SYNC continue to the home screen, and any other code is ignored.
		switch (error) {
		case ERROR_TYDOM_MIG:
			_log.error("Tydom migration error, stop...");
			showMigErrorDialog();
			break;
		case ERROR_PREF_MIG:
			_log.error("Preference migration error, continue...");
			startHomeActivity();
			break;
		case ERROR_SYNC:
			_log.error("Synchronisation error, continue...");
			startHomeActivity();
			break;
		case ERROR_INT_SYNC:
			_log.error("Internal synchronisation error, stop...");
			showMigErrorDialog();
			break;
		}
	}

	private void showMigErrorDialog() {
		if (_site == null) {
			return;
		}
		_migErrorDialog = new CustomDialog(this,
				getString(R.string.COMMON_ERROR),
				getString(R.string.MIGRATION_FAILED_MESSAGE),
				getString(R.string.COMMON_OK),
				new CustomDialog.OnClickButtonDialogListener() {
					@Override
					public void OnPositifButtonDialogClick() {

					}

					@Override
					public void OnNegatifButtonDialogClick() {

					}

					@Override
					public void OnNeutralButtonDialogClick() {
						_migErrorDialog.dismiss();
					}
				});
		// The connection is dropped before the dialog appears. The neutral OK button only
		// dismisses the dialog, so the user stays on this screen.
		ConnectionViewModel connVM = new ConnectionViewModel(this);
		connVM.disconnect();
		_migErrorDialog.show();
	}

	/**
	 * Callback for migration step
	 */
	@Override
	public void onMigAndSyncStep(int step) {
		switch (step) {
		case STEP1:
			_log.debug("Migration step 1");
			// This marks the run as started, which keeps onMigAndSyncSuccess from navigating, and
			// sets the reconnection attempt count to 0.
			_migStarted = true;
			setReconnectionAttempt(0);
			break;
		case STEP2:
			_log.debug("Migration step 2");
			break;
		case STEP3:
			_log.debug("Migration step 3");
			break;
		}
	}

	/**
	 * this method set the number of reconnection attempt
	 * 
	 * @param nbrOfReconnectionAttempt
	 */
	private void setReconnectionAttempt(int nbrOfReconnectionAttempt) {
		ConnectionViewModel connVM = new ConnectionViewModel(this);
		connVM.setReconnectionAttempt(nbrOfReconnectionAttempt);
	}

	/**
	 * set isNew to false for all the endpoints
	 */
	private void endpointsSetNotNew() {
		// _site must be non-null here; its only caller, prepareSite, checks that first. Each
		// endpoint returned by getEndpointNew has its new flag set to false.
		EndpointManager endpointManager = new EndpointManager(
				getContentResolver());
		for (Endpoint.WithUser endpoint : endpointManager.getEndpointNew(
				_site.site(), true)) {
			endpointManager.setEndpointIsNew(_site.site(), endpoint,
					false);
		}
	}

	@Override
	public void onSubscription(int type, Object value) {
		// The cast unboxes value, so this notification must carry an Integer. A value of 2 leads
		// home whether or not success was reported.
		if (type == Resolver.NOTIF_SYNCHRO_ALL && (int) value == 2) {
			// stop on step 3 the migration if not already stopped
			startHomeActivity();
		}
	}

	private void startHomeActivity() {
		// In any state other than STATE_CONNECTED nothing happens, and the user stays on this
		// screen.
		if (new ConnectionViewModel(this).getState() == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
			setReconnectionAttempt(-1);
			prepareSite();
			startActivity(new Intent(this, HomeActivity.class), true);
		}
	}

	private void prepareSite() {
		if (_site != null) {
			HomeManager homeManager = new HomeManager(getContentResolver(),
					_site.site());
			// A site with no homes gets one home per catalog usage, placed at usage.order() and
			// holding a TYPE_USAGE item with that usage's id. A site that already has homes is
			// left unchanged.
			if (homeManager.getHomes().size() == 0) {
				List<Usage> usages = Catalog.getInstance(
						getApplicationContext(), false).getUsagesList();
				for (Usage usage : usages) {
					homeManager.createHome(usage.order(), new HomeItem(
							HomeItem.TYPE_USAGE, usage.id()));
				}
			}
			endpointsSetNotNew();
		}
		// This runs even when _site is null, so the profile is updated on every call.
		UserProfiling.UpdateProfile(mFirebaseAnalytics, getContentResolver());
	}
}
