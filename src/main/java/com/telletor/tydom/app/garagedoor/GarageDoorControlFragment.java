/*
 * Shows and drives one or more garage doors from a control view, in one of three modes: a full
 * screen with a favourite toggle and tabs, a floating variant with tabs, and an adjust variant
 * that edits a stored action value instead of sending commands. onViewCreated builds the view
 * models and loads the site and product list, then updateData pushes the selected controllable's
 * limits and value into GarageDoorControlView. User moves return through onValueChanged and the
 * send*Request callbacks, device updates arrive through onDataChange, and
 * updateScreenFromDataChanged redraws them. Switching tabs swaps endpointId and resubscribes
 * _garageDoorControlViewModel to the new endpoint.
 */
package com.telletor.tydom.app.garagedoor;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.viewmodel.GarageDoorControlViewModel;
import com.telletor.tydom.app.viewmodel.GarageDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.GarageDoorControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarageDoorControlFragment extends BaseControlFragment
		implements GarageDoorControlView.IControlViewInterface, ICommandListener, IRequestListener {
	private Logger log = LoggerFactory.getLogger( GarageDoorControlFragment.class );

	/**
	 * Static, so one value is shared by every instance. onViewCreated sets it from the arguments
	 * bundle, where only the three-argument newInstance stores it.
	 */
	private static boolean _ControlOnlyCurrentDevice = false;
	private TabLayout _tabLayout = null;

	private GarageDoorControlView _viewControl = null;
	private TextView _LevelGarageDoorPercentTv = null;
	private List<GarageDoorItem> _garageDoorProductsList;
	private Site _site;

	private Dialog _addFavorisDialog = null;
	private Dialog _removeFavorisDialog = null;
	private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
	private GarageDoorControlViewModel _garageDoorControlViewModel;

	private double _minValue = 100.0;
	private double _maxValue = 0.0;
	private double _scaleValue = 10.0;

	/**
	 * Builds through the two-argument factory, so getArguments() is already non-null when the flag
	 * is added. Only this path can make onViewCreated read true.
	 */
	public static GarageDoorControlFragment newInstance( PresentationControl control, long id, boolean controlOnlyCurrentDevice ) {
		GarageDoorControlFragment controlFragment = newInstance( control, id );
		controlFragment.getArguments().putBoolean( "controlOnlyCurrentDevice", controlOnlyCurrentDevice );
		return controlFragment;
	}

	/**
	 * Stores the presentation mode and endpoint id under the keys presentation and id. With no
	 * flag key, onViewCreated sets the shared flag to false.
	 */
	public static GarageDoorControlFragment newInstance( PresentationControl control, long id ) {
		GarageDoorControlFragment controlFragment = new GarageDoorControlFragment();
		Bundle parameters = new Bundle();
		parameters.putSerializable( "presentation", control );
		parameters.putLong( "id", id );
		controlFragment.setArguments( parameters );
		return controlFragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.garage_door_control_fragment_with_header_layout, container, false );
	}

	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
		className = AppEndpoint.class.getName();
		// commandViewModel serves the onResume and onPause subscription; _garageDoorControlViewModel
		// below serves scheduling and tab switches.
		commandViewModel = new GarageDoorControlViewModel( getContext(), this );
		// The selected site is fetched once here, and changeCurrentEndpoint reuses _site on every
		// tab switch.
		SiteManager siteManager = new SiteManager( getContext().getContentResolver() );
		_site = siteManager.getSelectedSite()
				.site();

		// This product list drives tab creation in setTablayout and the mapping from tab position
		// to endpoint.
		GarageDoorProductsViewModel garageDoorProductsViewModelSupport = new GarageDoorProductsViewModel( getActivity(), null );
		_garageDoorProductsList = garageDoorProductsViewModelSupport.getGarageDoorItemList();

		_garageDoorControlViewModel = new GarageDoorControlViewModel( getContext(), this );
		_garageDoorControlViewModel.initialize( _site, className );
		_viewControl = view.findViewById( R.id.garage_door_control_view );
		_LevelGarageDoorPercentTv = view.findViewById( R.id.garage_door_control_top_dynamic_percent_text );
		// Raised so the percentage label is drawn above its siblings in the same parent.
		_LevelGarageDoorPercentTv.bringToFront();
		_tabLayout = view.findViewById( R.id.garage_door_control_tab_layout );
		_ControlOnlyCurrentDevice = getArguments() != null && getArguments().getBoolean( "controlOnlyCurrentDevice", false );
		// The views, product list and shared flag are assigned before this call, so any overridden
		// method the superclass reaches, such as managePresentation, finds them set.
		super.onViewCreated( view, savedInstanceState );

		//Set up GarageDoor Interface
		long id = _tabLayout.getSelectedTabPosition();
		// Fills the control from the controllable presentationVM holds at this point;
		// getSelectedTabPosition gives -1 when no tab is selected.
		updateData( id, presentationVM.getIControllable() );
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only full and floating keep a live subscription; adjust edits a stored value and does
		// not listen through commandViewModel.
		if ( presentation == PresentationControl.full ||
				presentation == PresentationControl.floating ) {
			commandViewModel.subscribe( site, presentationVM.getId(),
					presentationVM.getFirstUsage(), this );
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( presentation == PresentationControl.full ||
				presentation == PresentationControl.floating ) {
			// Unsubscribes first, then gives _garageDoorControlViewModel the current controllable
			// and value so a pending request is checked before the screen is left.
			commandViewModel.unsubscribe();
			_garageDoorControlViewModel
					.checkPendingRequestForNewImmediateRequest( presentationVM
									.getIControllable(),
							presentationVM.getValue() );
		}

	}

	@Override
	public void onDestroyView() {
		// Releases the subscription that changeCurrentEndpoint opens on each tab switch.
		_garageDoorControlViewModel.unsubscribe();
		super.onDestroyView();
	}

	@Override
	public List<String> getDefaultsList() {
		List<String> defaultList = new ArrayList<>();
		// Above MAX_ERRORS_COUNT errors, the list holds only the unavailable message and device
		// defaults are skipped. Otherwise each default id becomes a text and an intrusion notice
		// goes first, e.g. defaults [a, b] with intrusion give [intrusion, text(a), text(b)].
		if ( presentationVM.getIControllable()
				.getErrors() > AppUtils.MAX_ERRORS_COUNT ) {
			defaultList.add( getString( R.string.EQUIPMENT_NOT_AVAILABLE ) );
		} else {
			for ( String id : presentationVM.getIControllable()
					.getDefaults() ) {
				defaultList.add( DefaultsUtils.getTextForGarageDoorDefault( getContext(), id ) );
			}
			if ( presentationVM.getIControllable() instanceof AppEndpoint &&
					( ( AppEndpoint ) presentationVM.getIControllable() ).getIntrusion() ) {
				defaultList.add( 0, getString( R.string.SHUTTER_INFO_INTRUSION ) );
			}
		}
		return defaultList;
	}

	@Override
	public void managePresentation( View view ) {
		// full shows favourites and tabs without a header. adjust shows a header titled for garage
		// door use, scenario colours, and no tabs or default image. floating shows tabs only.
		switch ( presentation ) {
			case full:
				manageHeader( false );
				manageFavoris( true );
				setTablayout( view );
				break;
			case adjust:
				manageHeader( true );
				manageFavoris( false );
				( ( TextView ) view.findViewById( R.id.header_title ) ).setText( R.string.CG_DD_USAGE_GARAGE_DOOR );
				_viewControl.setBackgroundResource( AppUtils.getAttrResource( getContext(), R.attr.settings_scenario_action_background ) );
				_LevelGarageDoorPercentTv.setTextColor( ContextCompat.getColor( getContext(),
						AppUtils
								.getAttrResource( getContext(), R.attr.settings_scenario_action_header_text_color ) ) );
				defaultImageView.setVisibility( View.GONE );
				break;
			case floating:
				manageHeader( false );
				manageFavoris( false );
				setTablayout( view );
				break;
		}
	}

	private void updateData( long position, IControllable iControllable ) {
		// Pushes the controllable's picto, last usage name, range and step into the view; the step
		// is cast to int, so 2.5 becomes 2.
		_viewControl.setBackgroundRessource( iControllable.getPicto(), iControllable.getLastUsage()
				.name() );
		_viewControl.setControlInterfaceListener( this );
		_viewControl.setMinMaxValue( iControllable.getMinValue(), iControllable.getMaxValue() );
		_viewControl.setStep( ( int ) iControllable.getStepValue() );
		switch ( presentation ) {
			case full:
				// -1.0 marks an unknown value in this class; the full screen shows the dial at
				// mid-range, 50.0, instead.
				if ( -1.0 == iControllable.getValue() ) {
					_viewControl.setValue( 50.0, true );
				} else {
					_viewControl.setValue( iControllable.getValue(), true );
				}
				favoriteToggle.setChecked( iControllable.getFavorite() );
				_viewControl.setControlInterfaceListener( this );
				break;
			case floating:
				break;
			case adjust:
				// adjust reads action value slot 0 for an AppEndpoint and slot 1 otherwise, the
				// same slot onValueChanged writes. The stored string must parse as a double or
				// parseDouble throws.
				int controlValue = iControllable instanceof AppEndpoint ? 0 : 1;
				double iValue = Double.parseDouble( controlViewModel.getActionValueById( endpointId, controlValue ) );
				_viewControl.setValue( iValue, true );
				// Only adjust sets the label in this method.
				setPercentGarageDoor( iValue );

		}
		_viewControl.invalidate();
	}

	/**
	 * Method to set the Percentage Domotic
	 *
	 * @param percentageDomotic the percentage of domotic
	 */
	public void setPercentGarageDoor( double percentageDomotic ) {
		// Does nothing once the fragment is detached, since getString needs a context.
		if ( getContext() != null ) {
			switch ( presentation ) {

				case full:
				case floating:
					// In full and floating, too many errors replace the value with the disconnect
					// text; adjust skips that check. A controllable that is not an AppEndpoint
					// leaves the label as it was.
					if ( presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT ) {
						_LevelGarageDoorPercentTv.setText( getString( R.string.EQUIPMENT_DISCONNECT ) );
					} else if ( presentationVM.getIControllable() instanceof AppEndpoint ) {
						// Shutter-protocol endpoints use the position wording, and others use the
						// level wording with its trigger case.
						if ( ( ( AppEndpoint ) presentationVM.getIControllable() ).getIsShutterProtocol() ) {
							setPositionGarageDoor( percentageDomotic );
						} else {
							setLevelGarageDoor( percentageDomotic );
						}
					}
					break;
				case adjust:
					if ( presentationVM.getIControllable() instanceof AppEndpoint ) {
						if ( ( ( AppEndpoint ) presentationVM.getIControllable() ).getIsShutterProtocol() ) {
							setPositionGarageDoor( percentageDomotic );
						} else {
							setLevelGarageDoor( percentageDomotic );
						}
					}
					break;
			}
		}

	}

	private void setLevelGarageDoor( double percentageDomotic ) {
		// A trigger door has no level, so the label shows two dashes whatever the value.
		if ( presentationVM.getIControllable()
				.getIsTrigger() ) {
			_LevelGarageDoorPercentTv.setText( "--" );
		} else {
			// Checks run in order: unknown, then not yet valid, then the exact values 0, 100 and
			// -1, and only then a percentage.
			if ( presentationVM.getIControllable() != null && presentationVM.getIControllable()
					.valueIsUnknown() ) {
				_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_UNKNOWN )
						.toLowerCase() );
			} else if ( presentationVM.getIControllable() != null && !presentationVM.getIControllable()
					.valueIsValid() ) {
				_LevelGarageDoorPercentTv.setText( getString( R.string.HOME_TILE_WAITING_TEXT ) );
			} else if ( 0.0 == percentageDomotic ) {
				_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_CLOSE ) );
			} else if ( 100.0 == percentageDomotic ) {
				_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_OPEN ) );
			} else if ( -1.0 == percentageDomotic ) {
				_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_GROUP_UNKNOWN )
						.toLowerCase() );
			} else {
				// The shown number is inverted and truncated: 30.7 becomes (int) 30, shown as 70.
				_LevelGarageDoorPercentTv.setText( String.format( getString( R.string.SHUTTER_CONTROL_POURCENT )
						, String.valueOf( 100 - ( int ) percentageDomotic ) ) );
			}
		}
	}

	/**
	 * Same order as setLevelGarageDoor but with no trigger case, and -1 shows the plain unknown
	 * text rather than the group one.
	 */
	private void setPositionGarageDoor( double percentageDomotic ) {
		if ( presentationVM.getIControllable() != null && presentationVM.getIControllable()
				.valueIsUnknown() ) {
			_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_UNKNOWN ).toLowerCase() );
		} else if ( presentationVM.getIControllable() != null && !presentationVM.getIControllable()
				.valueIsValid() ) {
			_LevelGarageDoorPercentTv.setText( getString( R.string.HOME_TILE_WAITING_TEXT ) );
		} else if ( 100.0 == percentageDomotic ) {
			_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_OPEN ) );
		} else if ( 0.0 == percentageDomotic ) {
			_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_CLOSE ) );
		} else if ( -1.0 == percentageDomotic ) {
			_LevelGarageDoorPercentTv.setText( getString( R.string.SHUTTER_CONTROL_UNKNOWN ).toLowerCase() );
		} else {
			// Also inverted: 80.0 is shown as 20.
			_LevelGarageDoorPercentTv.setText( String.format( getString( R.string.SHUTTER_CONTROL_POURCENT )
					, String.valueOf( 100 - ( int ) percentageDomotic ) ) );
		}
	}

	private void setTablayout( View view ) {
		// Guidelines are tightened on short screens before any tab is added.
		removeTabLayoutOnSmallScreens( view );
		for ( GarageDoorItem garageDoorItem : _garageDoorProductsList ) {
			final long id = garageDoorItem.getId();
			// In single-device mode, only items whose id equals endpointId get a tab.
			if ( ( true == _ControlOnlyCurrentDevice ) && ( id != endpointId ) ) {
				continue;
			}
			// A null header gives an empty tab title, and other headers are upper-cased.
			_tabLayout.addTab( _tabLayout.newTab()
					.setText( garageDoorItem.getHeaderText() != null ? garageDoorItem
							.getHeaderText()
							.toUpperCase() : "" ) );
		}
		int position = 0;
		if ( _ControlOnlyCurrentDevice == false ) {
			// Position is the list index of endpointId, since every item has a tab at the same
			// index; when no item matches, it stays 0.
			for ( int i = 0; i < _garageDoorProductsList.size(); i++ ) {
				if ( _garageDoorProductsList.get( i ).getId() == endpointId ) {
					position = i;
					break;
				}
			}
		} else {
			// A single tab is centred by moving the whole TabLayout: x = width/2 - tabWidth/2 in
			// integer pixels, so 1080 and 300 give 390. The listener stays registered and
			// recentres on each layout pass.
			ViewTreeObserver tokObv = _tabLayout.getViewTreeObserver();
			tokObv.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int tablWidth = _tabLayout.getWidth();
					View tab = ( ( ViewGroup ) _tabLayout.getChildAt( 0 ) ).getChildAt( 0 );
					int tabWidth = tab.getWidth();
					_tabLayout.setX( tablWidth / 2 - tabWidth / 2 );
				}
			} );
		}

		// getTabAt returns null when the index has no tab, so at least one tab must exist here.
		_tabLayout.getTabAt( position )
				.select();

		// Final copy for the anonymous Runnable. The nested post repeats the selection after two
		// further turns of the UI message queue, once queued layout work has had a chance to run.
		final int finalTabPosition = position;
		_tabLayout.post( new Runnable() {
			@Override
			public void run() {
				_tabLayout.post( new Runnable() {
					@Override
					public void run() {
						_tabLayout.getTabAt( finalTabPosition )
								.select();
					}
				} );
			}
		} );
		// Added after the selections above, so the immediate select does not reach this listener.
		_tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
			// The old endpoint's pending request is checked before endpointId changes, while
			// presentationVM still holds the old controllable.
			@Override
			public void onTabSelected( TabLayout.Tab tab ) {
				//First invoke Immediate old request

				_garageDoorControlViewModel
						.checkPendingRequestForNewImmediateRequest( presentationVM
										.getIControllable(),
								presentationVM.getValue() );
				// The tab position is used directly as the list index.
				GarageDoorItem garageDoorItem = _garageDoorProductsList.get( tab.getPosition() );
				endpointId = garageDoorItem.getId();
				// changeCurrentEndpoint runs before updateData so presentationVM already points at
				// the new endpoint.
				changeCurrentEndpoint();
				updateData( tab.getPosition(), presentationVM.getIControllable() );
				updateScreenFromDataChanged( presentationVM.getIControllable() );
			}

			@Override
			public void onTabUnselected( TabLayout.Tab tab ) {

			}

			@Override
			public void onTabReselected( TabLayout.Tab tab ) {

			}
		} );
	}

	/**
	 * Order matters: presentationVM is re-initialised first so getFirstUsage in the subscribe call
	 * belongs to the new endpoint, and the old subscription is dropped before the new one opens.
	 */
	private void changeCurrentEndpoint() {
		presentationVM.initialize( _site, endpointId, className );
		_garageDoorControlViewModel.unsubscribe();
		_garageDoorControlViewModel.initialize( _site, className );
		_garageDoorControlViewModel.subscribe( _site, endpointId, presentationVM.getFirstUsage(), this );
	}

	@Override
	protected void removeTabLayoutOnSmallScreens( View view ) {
		// Measures display height in pixels. Below 1000 (for example 960), the tab bar guideline
		// collapses to 0 and the top and bottom guidelines move to 5% and 75%; a height of 1920
		// leaves the layout unchanged.
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize( size );

		if ( size.y < 1000 ) {
			Guideline topTabBarGuideline = view.findViewById( R.id.top_tab_bar_guideline );
			Guideline topGuideline = view.findViewById( R.id.top_guideline );
			Guideline bottomGuideline = view.findViewById( R.id.bottom_guideline );

			ConstraintLayout.LayoutParams topTabBarGuidelineLayoutParams = ( ConstraintLayout.LayoutParams ) topTabBarGuideline
					.getLayoutParams();
			topTabBarGuidelineLayoutParams.guidePercent = 0F;
			topTabBarGuideline.setLayoutParams( topTabBarGuidelineLayoutParams );

			ConstraintLayout.LayoutParams topGuidelineLayoutParams = ( ConstraintLayout.LayoutParams ) topGuideline
					.getLayoutParams();
			topGuidelineLayoutParams.guidePercent = 0.05F;
			topGuideline.setLayoutParams( topGuidelineLayoutParams );

			ConstraintLayout.LayoutParams bottomGuidelineLayoutParams = ( ConstraintLayout.LayoutParams ) bottomGuideline
					.getLayoutParams();
			bottomGuidelineLayoutParams.guidePercent = 0.75F;
			bottomGuideline.setLayoutParams( bottomGuidelineLayoutParams );

			// requestLayout applies the changed guideline percentages.
			view.requestLayout();
			view.invalidate();
		}
	}

	@Override
	public void onValueChanged( final double value ) {
		// Returns before any label or stored value changes when presentationVM is null.
		if ( null == presentationVM ) {
			log.error( "onValueChanged: Group Tab selected. Temporary do nothing" );
			return;
		}

		if ( getActivity() != null ) {
			switch ( presentation ) {
				case full:
					break;
				// adjust stores the value as a string in slot 0 for an AppEndpoint or slot 1
				// otherwise, the slot that updateData and updateScreenFromDataChanged read back;
				// full and floating store nothing here.
				case adjust:
					int index = presentationVM.getIControllable() instanceof AppEndpoint ? 0 : 1;
					controlViewModel.setActionValue( endpointId, index, String.valueOf( value ) );
					break;
			}

			// Once an activity is attached, the label is refreshed in every mode.
			setPercentGarageDoor( value );
		} else {
			log.error( "onValueChanged: Unexpected Null Activity" );
			log.debug("[Debugging Observer - GarageDoorControlFragment] onValueChanged: Unexpected Null Activity");
		}
	}

	@Override
	public void sendLevelValueRequest( double value ) {
		// full falls through to floating: the label is updated at once, then the value goes to
		// scheduleRequest. adjust sends nothing.
		switch ( presentation ) {
			case full:
				//User GUI
			case floating:
				onValueChanged( value );
				_garageDoorControlViewModel.scheduleRequest( presentationVM.getIControllable(), value );

				break;
			case adjust:
				break;
		}
	}

	@Override
	public void sendLevelValueTriggerRequest() {
		switch ( presentation ) {
			case adjust:
				break;
			case floating:
			case full:
				// A trigger always schedules 0.0, whatever the control shows.
				final double value = 0.0;
				_garageDoorControlViewModel.scheduleRequest( presentationVM.getIControllable(), value );
				break;
		}
	}

	@Override
	public void onDataChange( IControllable iControllable ) {

		// Both guards drop the update without touching the view, so a change arriving after detach
		// is not redrawn.
		if ( null == iControllable ) {
			log.error( "Unexpected IControllable on OnDataChange" );
			return;
		}

		if ( getActivity() == null ) {
			log.error( "Unexpected Null Activity on OnDataChange" );
			return;
		}

		log.debug("[Debugging Observer - GarageDoorControlFragment] onDataChange");
		updateScreenFromDataChanged( iControllable );
	}

	private void updateScreenFromDataChanged( IControllable iControllable ) {
		// Drops updates whose id differs from presentationVM's, so only the endpoint on screen
		// redraws.
		if ( iControllable == null || iControllable.getId() != presentationVM.getId() ) {
			return;
		}
		// Stores the new controllable so later reads through presentationVM see it.
		presentationVM.setIControllable( iControllable );
		// Slot index is 0 for an AppEndpoint and 1 otherwise, matching onValueChanged.
		int index = 1;
		boolean endpointIsOfDoubleType = iControllable instanceof AppEndpoint;
		if ( endpointIsOfDoubleType ) {
			index = 0;
		}
		log.debug("[Debugging Observer - GarageDoorControlFragment] updateScreenFromDataChanged. Value = {}", iControllable.getValue());
		if ( endpointIsOfDoubleType ) {
			AppEndpoint appEndpoint = ( AppEndpoint ) iControllable;
			if ( appEndpoint.getIntrusion() ) {
				// Intrusion makes the default image visible with the intrusion picto.
				defaultImageView.setVisibility( View.VISIBLE );
				defaultImageView.setImageResource( AppUtils.getAttrResource( getContext(), R.attr.picto_defaut_widget_intru ) );
			}
		}

		// A trigger door is drawn full at 100.0 and skips the value and label logic below.
		if ( iControllable.getIsTrigger() ) {
			_viewControl.setIsTrigger( true );
			_viewControl.setValue( 100.0, true );
		} else {

			if ( endpointIsOfDoubleType ) {
				AppEndpoint appEndpoint = ( AppEndpoint ) iControllable;
				if ( appEndpoint.getIsShutterProtocol() ) {
					_viewControl.setIsShutterProtocol( true );
				} else {
					_viewControl.setIsShutterProtocol( false );
				}
			} else {
				_viewControl.setIsShutterProtocol( false );
			}
			_viewControl.setIsTrigger( false );
			//This local method to update the graphical user circle
			switch ( presentation ) {
				case full:
					//User GUI
				case floating:
					// An invalid or unknown value puts the dial at -1.0, with false as the second
					// argument, and sets the label to its unknown text.
					if ( iControllable.valueIsValid() && !iControllable.valueIsUnknown() ) {
						_viewControl.setValue( iControllable.getValue(), true );
					} else {
						_viewControl.setValue( -1.0, false );
						setPercentGarageDoor( -1.0 );
					}
					break;
				case adjust:
					// adjust shows the stored action value rather than the device value; the
					// stored string must parse as a double.
					double iValue = Double.parseDouble( controlViewModel.getActionValueById( endpointId, index ) );
					_viewControl.setValue( iValue, true );
			}
		}
		_viewControl.invalidate();
	}
}
