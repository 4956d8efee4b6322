package com.telletor.tydom.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

/**
 * Create custom Tabs beside effect for the Photos maintenance tab
 */
public class CustomPhotoTabLayout extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Guessed toast height in dp, converted to pixels with the display density. It decides whether
	 * the bubble goes above or below the icon.
	 */
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	// Ref screen size for ratio computation
	private final float REF_SCREEN_WIDTH = 828;
	private final float REF_SCREEN_HEIGHT = 1302;
	private final float REF_TOOLBAR_WIDTH = 440;
	private final float REF_TOOLBAR_HEIGHT = 80;

	// Corresponding ratios for actual screen size
	private float _toolbarWidthRatio;
	private float _toolbarHeightRatio;

	// Offset in case the device has a translucent top bar
	private int _yTranslation;

	// Layout dimensions in pixels
	private int _layoutWidth;
	private int _layoutHeight;
	int _iconWidth;

	// Screen size in pixels
	private int   _screenWidth;
	private int   _screenHeight;

	// Colors :
	private int _backgroundColor;
	private int _separatorColor;
	private int _focusColor;

	// Dimensions in pixels for static elements (focus view, padding ...)
	private final int FOCUS_HEIGHT = 6;
	/**
	 * Raw pixel values, not scaled by density. FOCUS_HEIGHT also serves as the icon gap: half of
	 * it before the move icon, all of it before the trash icon.
	 */
	private final int FOCUS_PADDING = 48;
	private final int BOTTOM_PADDING = 48;

	private Context _context;
	private boolean _fullToolsBar;
	private boolean _hasBeenMeasured;
	private boolean _addTipShown;

	//Icon identifiers
	private final int ICON_ADD_ID = 0;
	private final int ICON_MOVE_ID = 1;
	private final int ICON_DELETE_ID = 2;
	/**
	 * Holds one ICON_* id, which is also the view id and the slot index multiplied by _iconWidth.
	 * The ids must stay 0, 1, 2 in left-to-right order. The parent view must not use id 0, 1 or 2,
	 * or its clicks would be taken for an icon.
	 */
	private int _currentIconSelected;


	//Views
	private View       _rootView;
	private ImageView  _addPictoView;
	private ImageView  _movePictoView;
	private ImageView  _trashPictoView;
	private View       _focusPictoView;
	private Toast      _addBubbleToast;

	//Toolbar Interface
	private ICustomPhotoTabInterface     _customPhotoTabInterface;

	public CustomPhotoTabLayout(Context context)
	{
		super(context);
		_rootView = null;
		_addPictoView = null;
		_movePictoView = null;
		_trashPictoView = null;
		_focusPictoView = null;
		_addBubbleToast = null;
		_customPhotoTabInterface = null;
		init(context, null);
	}

	public CustomPhotoTabLayout(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		_rootView = null;
		_addPictoView = null;
		_movePictoView = null;
		_trashPictoView = null;
		_focusPictoView = null;
		_addBubbleToast = null;
		_customPhotoTabInterface = null;
		init(context, attrs);
	}

	public CustomPhotoTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		_rootView = null;
		_addPictoView = null;
		_movePictoView = null;
		_trashPictoView = null;
		_focusPictoView = null;
		_addBubbleToast = null;
		_customPhotoTabInterface = null;
		init(context, attrs);
	}

	/**
	 * Set the parent view used for the size computation and for closing the bubble on click
	 *
	 * @param rootView
	 */
	public void setParentView(RelativeLayout rootView)
	{
		// Must be set before the first measure pass, since the size computation hangs on it. It
		// replaces any click listener the root view had.
		_rootView = rootView;
		if(null != _rootView)
		{
			_rootView.setOnClickListener(this);
		}
	}

	/**
	 * Set listener for the parent container
	 * @param aListener
	 */
	public void setControlInterfaceListener(ICustomPhotoTabInterface aListener)
	{
		_customPhotoTabInterface = aListener;
	}

	/**
	 * Setup the state and the colors from the attributes
	 *
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs)
	{
		_context = context;
		_hasBeenMeasured = false;
		_fullToolsBar = false;
		_currentIconSelected = ICON_ADD_ID;

		// Without attrs the colors keep the int default 0, which is fully transparent.
		if (null != attrs)
		{
			final TypedArray attributesArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomPhotoTabLayoutAttributes, 0, 0);
			_backgroundColor = attributesArray.getColor(R.styleable.CustomPhotoTabLayoutAttributes_toolBarBackgroundColor, 0xFFFF00);
			_separatorColor = attributesArray.getColor(R.styleable.CustomPhotoTabLayoutAttributes_toolBarSeparatorColor, 0xFFFF00);
			_focusColor = attributesArray.getColor(R.styleable.CustomPhotoTabLayoutAttributes_toolBarFocusColor, 0xFFFF00);
			attributesArray.recycle();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Launch the initial layout size computation
		if(null != _rootView)
		{
			// On the first global layout this measures the root and builds the toolbar. Later
			// callbacks only unregister.
			_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					if (_hasBeenMeasured == true)
					{
						_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						return;
					}
					doMeasures();
					doSetLayoutSize(_fullToolsBar);
				}
			});
		}

		if(null != _addPictoView && false == _addTipShown)
		{
			_addTipShown = true;
			// Shows the tip bubble once, on the first layout after measurement, and only while the
			// toolbar is collapsed.
			_addPictoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					if (_hasBeenMeasured == true)
					{
						_addPictoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						if (false == _fullToolsBar)
						{
							String bubbleText = _context.getResources().getString(R.string.SETTINGS_PHOTOS_ADD_TIP_TEXT);
							showAddBubbleText(_addPictoView , bubbleText);
						}
					}
				}
			});
		}
	}

	/**
	 * Gestion du clic bouton
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		// Add does not move the focus bar. Move and delete update the selection only when a
		// listener is set.
		int id = view.getId();
		switch (id)
		{
			case ICON_ADD_ID:
			{
				// Add
				if(null != _addBubbleToast)
				{
					_addBubbleToast.cancel();
				}
				if(null != _customPhotoTabInterface)
				{
					_customPhotoTabInterface.onAddClicked();
				}
			}
			break;

			case ICON_MOVE_ID:
			{
				// Move
				if(null != _customPhotoTabInterface)
				{
					_currentIconSelected = ICON_MOVE_ID;
					displayFocusView();
					_customPhotoTabInterface.onMoveClicked();
				}
			}
			break;
			case ICON_DELETE_ID:
			{
				// Delete
				if(null != _customPhotoTabInterface)
				{
					_currentIconSelected = ICON_DELETE_ID;
					displayFocusView();
					_customPhotoTabInterface.onDeleteClicked();
				}
			}
			break;
			default: // Click on the parent view
				if(null != _addBubbleToast)
				{
					_addBubbleToast.cancel();
				}
			break;
		}
	}

	/**
	 * Function calling some others to compute size
	 */
	private void doMeasures()
	{
		// Get the size of the back view
		Rect viewRect = new Rect();
		// The root's visible rect stands in for the screen size in all later computations.
		_rootView.getLocalVisibleRect(viewRect);
		_screenWidth = viewRect.width();
		_screenHeight = viewRect.height();

		// Compute the y offset in case the device uses a translucent status bar
		Rect windowRect= new Rect();
		((Activity) _context).getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		_yTranslation = windowRect.top;
		_hasBeenMeasured = true;

	}

	/**
	 * Set dimensions of the view (and all subviews), according to given dimensions and visibility boolean
	 *
	 * @param isFullLayout
	 */
	private void doSetLayoutSize(boolean isFullLayout)
	{
		// REF_TOOLBAR_WIDTH / REF_SCREEN_WIDTH and REF_TOOLBAR_HEIGHT / REF_SCREEN_HEIGHT
		_toolbarWidthRatio = 0.531401F;
		// These ratios are 440/828 and 80/1302. Example with a 1080x1920 root: width
		// (int)(573.9)+6 = 579, height 117, icon width 191. Collapsed, the toolbar is 191 wide.
		_toolbarHeightRatio = 0.061443932F;
		_layoutWidth = (int)(_screenWidth * _toolbarWidthRatio) + FOCUS_HEIGHT;
		_layoutHeight = (int) (_screenHeight * _toolbarHeightRatio);
		_iconWidth = (_layoutWidth - FOCUS_HEIGHT)/3;
		_layoutWidth = isFullLayout ? _layoutWidth : _iconWidth;

		/* Set the dimension for whole toolbar */
		ConstraintLayout.LayoutParams toolbarParams = (ConstraintLayout.LayoutParams) getLayoutParams();
		toolbarParams.width = _layoutWidth;
		toolbarParams.height = _layoutHeight;

		setLayoutParams(toolbarParams);
		// The separator color is the container background and shows through the gaps between
		// icons.
		setBackgroundColor(_separatorColor);
		setX(_screenWidth/2 - _layoutWidth/2);
		// The top edge is the root's bottom plus the status-bar offset, minus BOTTOM_PADDING.
		setY(_screenHeight + _yTranslation - BOTTOM_PADDING);

		// Every call rebuilds all child views from scratch, replacing the stored icon and focus
		// references.
		removeAllViews();

		/* Create Add Icon in any case */
		RelativeLayout.LayoutParams params_addPicto = new RelativeLayout.LayoutParams(_iconWidth, _layoutHeight);
		params_addPicto.leftMargin = 0;
		params_addPicto.topMargin = 0;
		_addPictoView = new ImageView(_context);
		_addPictoView.setId(ICON_ADD_ID);
		_addPictoView.setLayoutParams(params_addPicto);
		_addPictoView.setImageResource(AppUtils.getAttrResource(_context, R.attr.photos_toolbar_add_image));
		_addPictoView.setBackgroundColor(_backgroundColor);
		_addPictoView.setOnClickListener(this);

		RelativeLayout.LayoutParams params;

		/* If full toolbar mode, create other icons*/
		if(true == isFullLayout)
		{
			/* Create Displacement Icon */
			_movePictoView = new ImageView(_context);
			_movePictoView.setId(ICON_MOVE_ID);
			params = new RelativeLayout.LayoutParams(_iconWidth, _layoutHeight);
			params.leftMargin = _iconWidth + FOCUS_HEIGHT/2;
			params.topMargin = 0;
			_movePictoView.setLayoutParams(params);
			_movePictoView.setImageResource(AppUtils.getAttrResource(_context, R.attr.photos_toolbar_displacement_image));
			_movePictoView.setBackgroundColor(_backgroundColor);
			_movePictoView.setOnClickListener(this);

			/* Create Delete Icon */
			_trashPictoView = new ImageView(_context);
			_trashPictoView.setId(ICON_DELETE_ID);
			params = new RelativeLayout.LayoutParams(_iconWidth, _layoutHeight);
			params.leftMargin = _iconWidth*2 + FOCUS_HEIGHT;
			params.topMargin = 0;
			_trashPictoView.setLayoutParams(params);
			_trashPictoView.setImageResource(AppUtils.getAttrResource(_context, R.attr.photos_toolbar_trash_image));
			_trashPictoView.setBackgroundColor(_backgroundColor);
			_trashPictoView.setOnClickListener(this);
		}

		/* Focus View is created anyway even if shown only in full toolbar mode */
		params = new RelativeLayout.LayoutParams(_iconWidth - FOCUS_PADDING, FOCUS_HEIGHT);
		// The bar is FOCUS_PADDING narrower than an icon and centred under the selected slot.
		// Example with icon width 193 and move selected: width 145, leftMargin 24+193 = 217.
		params.leftMargin = FOCUS_PADDING/2 + _iconWidth*_currentIconSelected;
		params.topMargin = _layoutHeight - FOCUS_HEIGHT;
		_focusPictoView = new View(_context);
		_focusPictoView.setLayoutParams(params);
		_focusPictoView.setBackgroundColor(_focusColor);
		// Only displayFocusView makes the bar visible.
		_focusPictoView.setVisibility(View.INVISIBLE);

		addView(_addPictoView);
		if(true == isFullLayout)
		{
			addView(_movePictoView);
			addView(_trashPictoView);
		}
		addView(_focusPictoView);

		//Manage display/hide of focusView
		displayFocusView();
	}

	/**
	 * Manage the display for focus view
	 */
	private void displayFocusView()
	{
		/* Move Focus View  */
		_focusPictoView.setX(FOCUS_PADDING/2 + _iconWidth*_currentIconSelected + FOCUS_HEIGHT/2*_currentIconSelected);
		// The bar is never hidden here. With add selected it keeps its current visibility.
		if (_currentIconSelected != ICON_ADD_ID)
		{
			_focusPictoView.setVisibility(View.VISIBLE);
		}
		requestLayout();
	}

	/**
	 * Public function for the parent to open this component
	 */
	public void open()
	{
		// Rebuilds with the stored screen size, which is 0 before the first measurement.
		_fullToolsBar = true;
		doSetLayoutSize(_fullToolsBar);
		requestLayout();
	}

	/**
	 * Public function for the parent to close this component
	 */
	public void close()
	{
		// doSetLayoutSize needs the measured size, so closing is ignored until then.
		if(false == _hasBeenMeasured)
		{
			// Do not manage close if not measured
			return;
		}
		_fullToolsBar = false;
		doSetLayoutSize(_fullToolsBar);
		requestLayout();
	}

	/**
	 * Show the bubble notice near the view given
	 *
	 * @param aView
	 * @param aBubbleText
	 * @return false if the text is empty, true otherwise
	 */
	private boolean showAddBubbleText(View aView, CharSequence aBubbleText)
	{
		// Null or empty text shows nothing and leaves _addBubbleToast unchanged.
		if (TextUtils.isEmpty(aBubbleText))
		{
			return false;
		}

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.photo_bubble_layout, null);
		TextView textViewAlert = (TextView) alertView.findViewById(R.id.photo_bubble_layout_text);

		alertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(null != _addBubbleToast)
				{
					_addBubbleToast.cancel();
				}
			}
		});

		int[] screenPos = new int[2];
		Rect displayFrame = new Rect();
		aView.getLocationOnScreen(screenPos);
		aView.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = aView.getContext();
		final int width = aView.getWidth();
		final int height = aView.getHeight();
		// Example: 48 dp at density 3.0 gives 144 px.
		final int estimatedToastHeight = (int)(ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);
		final int middleX = screenPos[0] + width / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		_addBubbleToast = new Toast(_context);
		_addBubbleToast.setDuration(Toast.LENGTH_LONG);
		_addBubbleToast.setView(alertView);
		textViewAlert.setText(aBubbleText);

		// The bubble goes below the icon when the icon's top is nearer the screen top than the
		// toast height, otherwise above. The x offset is relative to the screen centre: icon at
		// 100 with width 193 on a 1080 screen gives 196-540 = -344.
		boolean showBelow = screenPos[1] < estimatedToastHeight;
		if (showBelow)
		{
			_addBubbleToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, middleX - screenWidth / 2, screenPos[1] - displayFrame.top + height);
		}
		else
		{
			_addBubbleToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, middleX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
		}
		_addBubbleToast.show();
		return true;
	}

	/**
	 * Recompute the layout size after a configuration change
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Cleared so the new listener measures again with the new root size.
		_hasBeenMeasured = false;

		// Reload the layout size computation
		if(null != _rootView)
		{
			_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					if (_hasBeenMeasured == true)
					{
						_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						return;
					}
					doMeasures();
					doSetLayoutSize(_fullToolsBar);
					requestLayout();
				}
			});
		}
	}

	/**
	 * Interface expected by the parent when used
	 */
	public interface ICustomPhotoTabInterface
	{
		public void onAddClicked();
		public void onMoveClicked();
		public void onDeleteClicked();
	}
}
