/*
 * Backs a tablet grid of detector cells, one per DetectItem, each showing a name, a state text, a
 * picto and an optional default icon. getView inflates a cell and caches its views in a
 * ViewHolder, or reuses a recycled cell. It then fills the cell from the item's detect type or
 * window state and wires clicks to the IdetectInterface listener. Newly inflated cells are kept in
 * a list and resized by delayed posts that share the refresh flag, so each cell's size follows the
 * parent's height. Group items get their picto family from getDetectType, which queries the
 * endpoint, group and site managers through the content resolver.
 */
package com.telletor.tydom.app.detect;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectDOEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectDVIEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils.DetectType;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils.PodPosition;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils.WindowState;
import com.telletor.tydom.endpointmodel.models.AppDetectPODEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class DetectTabletGridAdapter extends BaseAdapter
{
	/**
	 * Obtained from the context's layout inflater system service in the constructor.
	 */
	private LayoutInflater mInflater;
	private Context context;
	private List<DetectItem> detectItems;
	/**
	 * Receives favorite toggles, the open command confirmed in the dialog and clicks on the
	 * default icon.
	 */
	private IdetectInterface listener;
	/**
	 * Re-initialized with the site and the item uid on each favorite click, before setFavorite is
	 * called on it.
	 */
	private IPresentationViewModel _presentationVm;
	/**
	 * Kept in a field so the dialog's button callbacks can dismiss it; each showSendCommandDialog
	 * call replaces it.
	 */
	private CustomDialog _sendDetectCommandDialog;
	/**
	 * Starts true and is cleared by the first delayed resize run, which resizes every cell
	 * collected so far.
	 */
	private boolean refresh;
	private Site site;
	/**
	 * Every inflated cell is appended here and nothing removes it, so the first resize pass covers
	 * all cells created before it ran.
	 */
	private List<View> convertViewToResizing;

	public DetectTabletGridAdapter(Context context, List<DetectItem> detectItems,
			IPresentationViewModel pres, Site site, IdetectInterface listener)
	{
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.detectItems = detectItems;
		this.listener = listener;
		this.site = site;
		_presentationVm = pres;
		refresh = true;
		this.convertViewToResizing = new ArrayList<View>();
	}

	public List<DetectItem> getItems()
	{
		return detectItems;
	}

	/**
	 * Like setItemsList, replaces the list without calling notifyDataSetChanged, so the caller
	 * must trigger the redraw.
	 */
	public void setItems(List<DetectItem> pItems)
	{
		detectItems = pItems;
	}

	@Override
	public int getCount()
	{

		// A null list counts as empty, so the grid shows no cells instead of failing.
		if (detectItems != null)
			return detectItems.size();
		return 0;
	}

	@Override
	public DetectItem getItem(int position)
	{
		// A null list or an out-of-range position yields null rather than an exception.
		if ((detectItems == null) || (position < 0)
				|| (position >= getCount()))
		{
			return null;
		}
		else
		{
			return detectItems.get(position);
		}
	}

	@Override
	public long getItemId(int position)
	{

		// Falls back to 0 for a null list or an out-of-range position.
		if ((detectItems == null) || (position < 0)
				|| (position >= getCount()))
		{
			return 0;
		}
		else
		{
			return detectItems.get(position).getId();
		}
	}

	public void setItemsList(List<DetectItem> pGroupedItems)
	{
		detectItems = pGroupedItems;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		// Reads the list directly without getItem's bounds check, so the grid must only ask for
		// positions below getCount.
		final DetectItem detectItem = detectItems.get(position);
		detectItem.getDetailText();
		ViewHolder viewHolder;

		// Inflates and wires a cell only when the grid has no recycled view to hand over; a
		// recycled cell is found again through its tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.detect_item_tablet_layout,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.deviceNameTv = (TextView) convertView
					.findViewById(R.id.detect_name_tv);
			viewHolder.favoris = (ToggleButton) convertView
					.findViewById(R.id.detect_control_favorite);
			viewHolder.detectDefaultIv = (ImageView) convertView
					.findViewById(R.id.detect_control_default);

			viewHolder.favoris.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Add to favorite
					String adapterName = AppEndpoint.class.getName();
					// The view model must be initialized for this item before setFavorite, so the
					// flag is stored on the right endpoint.
					_presentationVm.initialize(site, detectItem.getUid(),
							adapterName);

					// The toggle has already flipped when onClick runs, so isChecked gives the new
					// state.
					if (viewHolder.favoris.isChecked())
					{
						// If user click we use is checked to set to favorite
						_presentationVm.setFavorite(true);
					}
					else
					{
						_presentationVm.setFavorite(false);
					}
					listener.favorisIsChecked(viewHolder.favoris
							.isChecked());
				}
			});

			viewHolder.detectDetailPartTv = (TextView) convertView
					.findViewById(R.id.detect_control_top_dynamic_percent_text);
			viewHolder.detectIv = (ImageView) convertView
					.findViewById(R.id.detect_iv);
			convertView.setTag(viewHolder);
			
			// Registered for the resize pass; the posted runnable below resizes either this list
			// or this one cell.
			convertViewToResizing.add(convertView);
			final View newCell = convertView;
			// The resize reads the parent's height and width when it runs, so it is delayed 200 ms
			// to let the grid be laid out first. Every new cell posts one; the first run with
			// refresh still true resizes all cells so far, later runs resize their own cell.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// new Handler() binds to the looper of the thread running getView, so the
					// runnables and the refresh flag are used on that one thread.
					if(refresh)
					{
						for(View convertView: convertViewToResizing)
							resizeView(convertView, parent);
						refresh = false;
					}
					else
					{
						resizeView(newCell, parent);
					}
				}
				
			}, 200);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Single detectors choose their text by type: DVI and DO pass false, POD passes true; any
		// other type leaves the text and picto unchanged.
		if (!detectItem.isGroup())
		{
			DetectType detectType = detectItem.getDetectType();
			switch (detectType)
			{
				case DVI:
				case DO:
					updateDoorScreenData(viewHolder, detectItem, false);
					break;
				case POD:
					updateDoorScreenData(viewHolder, detectItem, true);
					break;
				default:
					break;
			}
		}
		else
		{
			updateWindowScreenData(viewHolder, detectItem);
		}

		// update defaults informations
		if ((detectItem.getDefaults() != null)
				&& (detectItem.getDefaults().size() != 0))
		{
			viewHolder.detectDefaultIv.setVisibility(View.VISIBLE);
			viewHolder.detectDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
		}
		else
		{
			viewHolder.detectDefaultIv.setVisibility(View.INVISIBLE);
		}

		// Runs after the state text was set, so an item whose error count is above the limit shows
		// the disconnect message and the default icon even when it has no defaults.
		if (detectItem.getErrors() > AppUtils.MAX_ERRORS_COUNT)
		{
			viewHolder.detectDefaultIv.setVisibility(View.VISIBLE);
			viewHolder.detectDefaultIv.setImageResource(AppUtils.getAttrResource(context, R.attr.picto_defaut_widget_generic));
			viewHolder.detectDetailPartTv.setText(context
					.getString(R.string.EQUIPMENT_DISCONNECT));
		}

		// Set on every bind, so the click acts on the item now bound to this cell.
		viewHolder.detectIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// if POD and open or closed display popup to send CMD
				if (DetectType.POD.equals(detectItem.getDetectType())
						&& ((PodPosition.OPEN == detectItem.getPodPosition()) || (PodPosition.CLOSE == detectItem
								.getPodPosition())))
				{
					showSendCommandDialog(viewHolder, detectItem);
				}
			}
		});

		viewHolder.detectDefaultIv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listener.defaultClicked(detectItem.getErrors(),
						detectItem.getDefaults());
			}
		});

		viewHolder.detectIv.invalidate(); // To refresh background
		viewHolder.deviceNameTv.setText(detectItem.getHeaderText());
		viewHolder.favoris.setChecked(detectItem.getIsFavor());
		// The toggle state is still updated, but the button is always hidden in this grid.
		viewHolder.favoris.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Makes the cell a square sized from the parent's height and pads the parent so the columns
	 * are centered. Example at density 2 with 3 rows and 4 columns: height 850 px minus 50 dp (100
	 * px) is 750, so each cell is 250 px; width 1200 minus 4 × 250 is 200, minus 3 gaps of 10 dp
	 * (60 px) is 140, so 70 px of padding goes on each side. Layout params of any other type are
	 * left untouched.
	 */
	private void resizeView(View convertView, ViewGroup parent)
	{
		final ViewGroup viewGroup = parent;
		ViewGroup.LayoutParams layout = convertView.getLayoutParams();
		
		if(layout != null && layout instanceof AbsListView.LayoutParams)
		{
			AbsListView.LayoutParams viewLayout = (AbsListView.LayoutParams) layout;
			int newValue = viewGroup.getHeight() - (int) AppUtils.convertDpToPixel(50f, this.context);
			int newSize = newValue / context.getResources().getInteger(R.integer.row_count_view_pager);	
			viewLayout.width = newSize;
			viewLayout.height = newSize;
			convertView.setLayoutParams(viewLayout);
			
			newValue = viewGroup.getWidth();
			newValue = newValue - (context.getResources().getInteger(R.integer.col_count_view_pager) * newSize);
			newValue = newValue - (((context.getResources().getInteger(R.integer.col_count_view_pager) - 1)) * (int) AppUtils.convertDpToPixel(10f, this.context));
			newValue = newValue / 2;
			viewGroup.setPadding(newValue, 0, newValue, 0);
		}
	}

	/**
	 * A confirm sends an OPEN request for the item's id, then marks the item open locally and
	 * redraws the cell without waiting for a reply; cancel only dismisses the dialog, and the
	 * neutral button does nothing.
	 */
	private void showSendCommandDialog(final ViewHolder viewHolder,
			final DetectItem detectItem)
	{
		// Create dialog to confirm CMD
		_sendDetectCommandDialog = new CustomDialog(context, this.context
				.getString(R.string.DETECT_DOOR_ALERT_TITLE),
				this.context.getString(R.string.DETECT_DOOR_ALERT_TEXT),
				this.context.getString(R.string.COMMON_CANCEL),
				this.context.getString(R.string.COMMON_CONFIRM),
				new CustomDialog.OnClickButtonDialogListener()
				{

					@Override
					public void OnPositifButtonDialogClick()
					{
						_sendDetectCommandDialog.dismiss();
						// Send command to tydom
						listener.sendDetectPositionRequest(
								detectItem.getId(), PodPosition.OPEN);
						// Both the pod position and the window state are set, because the text
						// reads the pod position and the picto reads the window state.
						detectItem.setPodPosition(PodPosition.OPEN);
						detectItem.setWindowState(WindowState.OPEN);
						updateDoorScreenData(viewHolder, detectItem, true);
					}

					@Override
					public void OnNeutralButtonDialogClick()
					{

					}

					@Override
					public void OnNegatifButtonDialogClick()
					{
						// Close dialog
						_sendDetectCommandDialog.dismiss();
					}
				});
		// Show dialog
		_sendDetectCommandDialog.show();
	}

	/**
	 * For POD, the text follows the pod position; for DO and DVI, it follows the window state,
	 * with UNLOCKED shown as open and LOCKED with the key-close text. Every branch takes its picto
	 * from the door family and the window state value.
	 */
	private void updateDoorScreenData(ViewHolder viewHolder,
			DetectItem detectItem, boolean withDrawBar)
	{
		DetectType detectType = detectItem.getDetectType();

		switch (detectType)
		{
			case POD:
				PodPosition podPosition = detectItem.getPodPosition();

				if (PodPosition.OPEN.equals(podPosition))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
				}
				else if (PodPosition.CLOSE.equals(podPosition))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
				}
				else if (PodPosition.LOCK.equals(podPosition))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROL_KEY_JAIL));
				}
				else
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
				}

				int pictoResource = 0;

				// The picto uses the window state even for a POD, so the two values can show
				// different states if only one of them changes.
				pictoResource = PictosUtils
						.getCommandPictoIdFromAbsoluteValue(this.context,
								AppUsage.klineDoor.name(),
								detectItem.getImage(),
								detectItem.getWindowState().getValue());

				viewHolder.detectIv.setImageResource(pictoResource);
				break;
			case DO:
			case DVI:
				WindowState wState = detectItem.getWindowState();

				if (WindowState.OPEN.equals(wState))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
				}
				else if (WindowState.UNLOCKED.equals(wState))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
				}
				else if (WindowState.CLOSE.equals(wState))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
				}
				else if (WindowState.LOCKED.equals(wState))
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.DETECT_DOOR_CONTROL_KEY_CLOSE));
				}
				else
				{
					viewHolder.detectDetailPartTv.setText(context
							.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
				}

				pictoResource = 0;

				pictoResource = PictosUtils
						.getCommandPictoIdFromAbsoluteValue(this.context,
								AppUsage.klineDoor.name(),
								detectItem.getImage(),
								detectItem.getWindowState().getValue());

				viewHolder.detectIv.setImageResource(pictoResource);
				break;
			default:
				break;
		}
	}

	/**
	 * When the item's french inversion flag is set, OPEN and OPEN_FRENCH are shown as hopper and
	 * OPEN_HOPPER is shown as open. The local windowsState is swapped to match, so the picto
	 * agrees with the text; the item itself keeps its state. Example: OPEN_HOPPER with inversion
	 * gives the open text and the picto value of OPEN.
	 */
	private void updateWindowScreenData(ViewHolder viewHolder,
			DetectItem detectItem)
	{
		WindowState windowsState = detectItem.getWindowState();

		if (WindowState.OPEN.equals(windowsState))
		{
			if (detectItem.isWindowsFrenchInversion())
			{
				viewHolder.detectDetailPartTv.setText(context
            				.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
			    windowsState = WindowState.OPEN_HOPPER;
			}
			else
			{
				viewHolder.detectDetailPartTv.setText(context
						.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
			}
		}
		else if (WindowState.OPEN_FRENCH.equals(windowsState))
		{
			if (detectItem.isWindowsFrenchInversion())
			{
				viewHolder.detectDetailPartTv.setText(context
						.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
				windowsState = WindowState.OPEN_HOPPER;
			}
			else
			{
				viewHolder.detectDetailPartTv.setText(context
						.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
			}
		}
		else if (WindowState.OPEN_HOPPER.equals(windowsState))
		{
			if (detectItem.isWindowsFrenchInversion())
			{
				viewHolder.detectDetailPartTv.setText(context
						.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
				windowsState = WindowState.OPEN;
			}
			else
			{
				viewHolder.detectDetailPartTv.setText(context
						.getString(R.string.DETECT_DOOR_CONTROL_OPEN_HOPPER));
			}
		}
		else if (WindowState.UNLOCKED.equals(windowsState))
		{
			viewHolder.detectDetailPartTv.setText(context
					.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
		}
		else if (WindowState.CLOSE.equals(windowsState))
		{
			viewHolder.detectDetailPartTv.setText(context
					.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
		}
		else if (WindowState.LOCKED.equals(windowsState))
		{
			viewHolder.detectDetailPartTv.setText(context
					.getString(R.string.DETECT_DOOR_CONTROLLOCK));
		}
		else
		{
			viewHolder.detectDetailPartTv.setText(context
					.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
		}

		// Stays empty when the group type is null or not a window type, and the empty family is
		// then passed to the picto lookup.
		String infoType = "";

		// getDetectType queries the managers on every bind of a group cell.
		DetectType groupType = this.getDetectType(detectItem);
		if (groupType != null)
		switch (groupType)
		{
			case WindowFrench:
				infoType = AppUsage.klineWindowFrench.name();
				break;
			case WindowSliding:
				infoType = AppUsage.klineWindowSliding.name();
				break;
			case WindowOther:
				infoType = AppUsage.klineWindowOthers.name();
				break;
			default:
				break;
		}
		viewHolder.detectIv.setImageResource(PictosUtils
				.getCommandPictoIdFromAbsoluteValue(this.context, infoType,
						detectItem.getImage(), windowsState.getValue()));
	}

	/**
	 * For a single item, looks up the endpoint by id in the selected site, skips repeaters, and
	 * maps the POD, DVI or DO endpoint class to its type. For a group, maps the last usage of the
	 * group's first endpoint to a window type. Returns null when nothing matches. The site comes
	 * from SiteManager's selected site, not from the adapter's site field.
	 */
	public DetectType getDetectType(DetectItem detectItem)
	{
		ContentResolver contentResolver = context.getContentResolver();
		EndpointManager endpointManager = new EndpointManager(contentResolver);
		GroupManager groupManager = new GroupManager(contentResolver);
		Site siteId = new SiteManager(context.getContentResolver())
				.getSelectedSite().site();

		DetectType detectType = null;
		if (!detectItem.isGroup())
		{
			Endpoint.WithUser detectEndpoint = endpointManager.getEndpointById(siteId,
					detectItem.getId());

			if (detectEndpoint != null)
			{
				AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
				AppEndpointUtils appEndpoint = appEndpointFactory
						.getAppEndpoint(detectEndpoint);

				if (!appEndpointFactory.isRepeater(appEndpoint)
						&& appEndpoint instanceof AppDetectEndpointUtils)
				{
					AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpoint;

					if (appDetectEndpoint instanceof AppDetectPODEndpointUtils)
					{
						detectType = DetectType.POD;
					}
					else if (appDetectEndpoint instanceof AppDetectDVIEndpointUtils)
					{
						detectType = DetectType.DVI;
					}
					else if (appDetectEndpoint instanceof AppDetectDOEndpointUtils)
					{
						detectType = DetectType.DO;
					}
				}
			}
		}
		else
		{
			ArrayList<Long> epIds = groupManager.getEndpointsInGroup(siteId,
					detectItem.getId());
			// Only the first endpoint of the group decides its type; a null or empty group gives
			// null.
			if (epIds != null && epIds.size() > 0)
			{
				Endpoint.WithUser ep = endpointManager.getEndpointById(siteId,
						epIds.get(0));
				// A missing endpoint gives a null usage, which matches no window usage, so the
				// type stays null.
				String lastUsage = (ep != null) ? ep.getLastUsage() : null;
				if (AppUsage.klineWindowFrench.name().equals(lastUsage))
				{
					detectType = DetectType.WindowFrench;
				}
				else if (AppUsage.klineWindowSliding.name().equals(lastUsage))
				{
					detectType = DetectType.WindowSliding;
				}
				else if (AppUsage.klineWindowOthers.name().equals(lastUsage))
				{
					detectType = DetectType.WindowOther;
				}
			}
		}

		return detectType;
	}

	/**
	 * Holds the views looked up once when a cell is inflated, reused through the cell's tag on
	 * later binds.
	 */
	public class ViewHolder
	{
		public TextView deviceNameTv;
		public ToggleButton favoris;
		public TextView detectDetailPartTv;
		public ImageView detectIv;
		public ImageView detectDefaultIv;
	}

	/**
	 * Callbacks the hosting screen implements to act on the grid's clicks.
	 */
	public interface IdetectInterface
	{
		public void favorisIsChecked(boolean isFavorite);

		/**
		 * This adapter only sends PodPosition.OPEN, from the confirm button of the command dialog.
		 */
		public void sendDetectPositionRequest(long deviceId,
				PodPosition podPosition);

		/**
		 * Receives the item's error count and its defaults list, which may be null or empty.
		 */
		public void defaultClicked(long errorsNumber, List<String> errors);
	}
}
