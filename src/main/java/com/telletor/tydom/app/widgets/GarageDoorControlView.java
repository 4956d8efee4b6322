/*
 * Draws a garage door level control and turns touches into level changes. The drawing is two
 * complementary clipped picture bitmaps split at the current percentage, an optional fill
 * rectangle, and an arrow that marks the split. Setters pick the protocol, range, step and
 * pictures. setValue converts a value in the min..max range into _valueInPercent, which both
 * drawing and touch handling read and write. onSizeChanged fixes the centre and the vertical touch
 * band, onDraw rebuilds the bitmaps for the current percentage, and onTouchEvent routes each
 * gesture to one of three handlers by protocol, reporting results through IControlViewInterface.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.endpointmodel.AppUsage;

public class GarageDoorControlView extends AppCompatImageView {
	private boolean _isTriggerGarageDoor = false;
	private boolean _isShutterProtocol = false;
	/**
	 * Set by setValue(-1). While true, the arrow is drawn at mid height and is never clipped.
	 */
	private boolean _valueUnknown = false;

	private Context _context;
	private Canvas _canvas;
	private Paint _paint;
	private Bitmap _commandBackgroundImage;
	private Bitmap _commandForegroundImage;
	private Bitmap _arrowsImage;
	private int _commandBackDrawable;
	private int _commandFrontDrawable;
	private int _backgroundColor;
	private int _centerX;
	private int _centerY;
	private int _layoutWidth;
	private int _layoutHeight;
	/**
	 * Position of the level inside the range, 0 at min and 100 at max, truncated to an int.
	 * Drawing and touch handling both read and overwrite it.
	 */
	private int _valueInPercent;
	/**
	 * Only the drawing code reads this; touch mapping always uses the vertical axis.
	 */
	private boolean _isScrollHorizontal;
	private int _backgroundValue;
	private Rect _backgroundRectangle;

	private double _controlMinValue;
	private double _controlMaxValue;

	private IControlViewInterface _controlViewInterface;
	/**
	 * Last value given to setValue, in range units. Tap steps start from it, and release sends it.
	 */
	private double _currentValue;


	/**
	 * Pixel y that maps to 0 percent; _topTouchArea maps to 100 percent. Both are fixed in
	 * onSizeChanged.
	 */
	private int _bottomTouchArea;
	private int _topTouchArea;
	/**
	 * In dp, converted to pixels on every move event.
	 */
	private float SCROLL_THRESHOLD_DP;


	/**
	 * Amount one tap adds or removes, in range units, defaulting to 10. A value of exactly 100
	 * also switches dragging to the two-state mode.
	 */
	private float _scaleValue;

	public GarageDoorControlView(Context context) {
		super(context);
		init(context);
	}

	public GarageDoorControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GarageDoorControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		_context = context;
		_controlViewInterface = null;
		_controlMinValue = 0;
		_controlMaxValue = 100;
		// Placeholder size until onSizeChanged reports the real one.
		_layoutWidth = 1;
		_layoutHeight = 1;
		SCROLL_THRESHOLD_DP = 5;

		_scaleValue = 10;
		_backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.garagedoor_control_background_gauge_default_color));
		_backgroundRectangle = new Rect();

		// Starts from the default garage door pictures; setBackgroundRessource can replace them
		// later.
		String defaultPictoID = PictosUtils.getDefaultPictoName(_context, AppUsage.garage_door.name());
		_commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.garage_door.name(), defaultPictoID);
		_commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.garage_door.name(), defaultPictoID);
	}

	public void setControlInterfaceListener(IControlViewInterface controlViewInterface) {
		_controlViewInterface = controlViewInterface;
	}

	public void setIsTrigger(boolean isTrigger) {
		_isTriggerGarageDoor = isTrigger;
	}

	public void setIsShutterProtocol(boolean isProtocolShutter) {
		_isShutterProtocol = isProtocolShutter;
	}

	public void setMinMaxValue(double min, double max) {
		_controlMinValue = min;
		_controlMaxValue = max;
	}

	/**
	 * A null identifier keeps the current pictures, but the orientation is still recomputed from
	 * usage on every call.
	 */
	public void setBackgroundRessource(String commandDrawableIdentifier, String usage) {
		if(commandDrawableIdentifier != null) {
			_commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, usage, commandDrawableIdentifier);
			_commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, usage, commandDrawableIdentifier);
		}
		_isScrollHorizontal = (AppUsage.garage_door_horizontal.name().equals(usage));
	}

	/**
	 * Assumes max differs from min, since the percentage divides by the range. Example with range
	 * 0..100: value 37.6 gives _valueInPercent 37 and _currentValue 37.6. The listener is told
	 * only when notifyValueChanged is true.
	 */
	public void setValue(double value, boolean notifyValueChanged) {
		double savedControlValue;
		// -1 marks an unknown state; the level is then held at 100 for the percentage and
		// _currentValue.
		if (value == -1) {
			_valueUnknown = true;
			value = 100;
		} else
			_valueUnknown = false;


		savedControlValue = value;
		_valueInPercent = (int) (( savedControlValue - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue) );
		_currentValue = savedControlValue;

		if (_controlViewInterface != null && notifyValueChanged)
			_controlViewInterface.onValueChanged(savedControlValue);
	}

	public void setStep(float scaleValue) {
		_scaleValue = scaleValue;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The centre and sizes set here are used by every later draw and touch.
		_layoutWidth = View.MeasureSpec.getSize(w);
		_layoutHeight = View.MeasureSpec.getSize(h);
		_centerX = _layoutWidth / 2;
		_centerY = _layoutHeight / 2;

		_paint = new Paint();
		_paint.setColor(_backgroundColor);

		// These bitmaps are rebuilt on every draw. Here they mainly give the phone touch band its
		// height from the background picture.
		if(_isShutterProtocol) {
			_commandBackgroundImage = prepareBackgroundShutterBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
			_commandForegroundImage = prepareForegroundShutterBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
		} else {
			_commandBackgroundImage = prepareBackgroundShutterBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
			_commandForegroundImage = prepareBackgroundShutterBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
		}

		if(_isTriggerGarageDoor)
			_arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
		else
			_arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));




		// On a tablet the band spans the whole view height: bottom ends near _layoutHeight, top
		// near 0. On a phone it spans the background picture's height centred on the view.
		if (AppUtils.isOnTablet(_context)) {
			_bottomTouchArea = _centerY + (_layoutHeight / 2);
			_topTouchArea = _centerY - (_layoutHeight / 2);
		} else {
			_bottomTouchArea = _centerY + (_commandBackgroundImage.getHeight() / 2);
			_topTouchArea =  _centerY - (_commandBackgroundImage.getHeight() / 2);
		}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Kept so drawBackgroundColorArea and the tablet scaling in the bitmap builders use the
		// canvas of the current pass.
		_canvas = canvas;
		drawBackgroundColorArea();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float y = event.getY();

		// Shutter protocol takes precedence over the trigger flag. Returning true consumes every
		// event, so the view receives the whole gesture.
		if (_isShutterProtocol) {
			onTouchEventForDimmerAndOnOFFGarageDoorShutterProtocol(event, action, y);

		} else if (_isTriggerGarageDoor) {
			onTouchEventForTriggerGarageDoorLightProtocol(event, action, y);

		} else {
			onTouchEventForDimmerAndOnOFFGarageDoorLightProtocol(event, action, y);
		}
		return true;
	}
	private float mDownY;
	private float mDownRawY;
	private float mDownRawX;
	private boolean isOnClick = false;
	private boolean isMove = false;

	// Light protocol: a tap steps the value, a vertical drag sets it
	private void onTouchEventForDimmerAndOnOFFGarageDoorLightProtocol(MotionEvent event, int action, float y) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownRawY = event.getRawY();
				mDownRawX = event.getRawX();
				isOnClick = true;
				forceNotScrollHorizontallyForGridView(true);
				break;
			case MotionEvent.ACTION_UP:
				if(isOnClick) {
					isOnClick = false;
					// Maps the touch-down y to a percentage, with top 100 and bottom 0. Example:
					// top 100, bottom 300, y 250 gives (250-300)*100/(100-300) = 25. A tap above
					// the level steps up by _scaleValue; a tap below steps down.
					int valueActionDown = (int) ((mDownY - _bottomTouchArea)* 100 / (_topTouchArea - _bottomTouchArea) );
					if(_valueInPercent < 100 && valueActionDown > _valueInPercent) {
						changeValueOnActionUpShutter(true);
					} else if(_valueInPercent > 0 && valueActionDown < _valueInPercent) {
						changeValueOnActionUpShutter(false);
					}
				}

				isMove = false;
				// Sent on every release, tap or drag, with the value reached.
				if(_controlViewInterface != null)
					_controlViewInterface.sendLevelValueRequest(_currentValue);

				forceNotScrollHorizontallyForGridView(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// A horizontal move of more than 40 dp lets the parent take the gesture back, for
				// example to scroll sideways.
				if(Math.abs((mDownRawX - event.getRawX())) > AppUtils.convertDpToPixel(40, _context)) {
					forceNotScrollHorizontallyForGridView(false);
				}
				if(!isMove) {
					// Latches once the vertical travel exceeds SCROLL_THRESHOLD_DP and is cleared
					// on ACTION_UP or ACTION_CANCEL. From then on the gesture no longer counts as a
					// tap.
					isMove = (Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context) && getParent() != null);
				}
				if(isMove) {
					isOnClick = false;
					// Inside the band, the percentage follows the finger. Above the band it clamps
					// to 100 and below to 0.
					if(event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
						_valueInPercent = (int) ((event.getY() - _bottomTouchArea)* 100 / (_topTouchArea - _bottomTouchArea) );
						invalidate();
					} else if(event.getY() < _topTouchArea) {
						_valueInPercent = 100;
						invalidate();
					} else if (event.getY() > _bottomTouchArea) {
						_valueInPercent = 0;
						invalidate();
					}

					if(_controlViewInterface != null) {
						// Converts the percentage back to range units and rounds it to the nearest
						// integer. Example: 37.6 has decimal 0.6, so mod stays 1 and the result is
						// 38; 37.4 gives 37. Rounding and setValue run only when a listener is
						// set.
						double newValue = (_controlMinValue + (_controlMaxValue - _controlMinValue) * _valueInPercent / 100);
						double decimalValue = newValue - (int) newValue;
						float mod  = 1;

						if (0 <= decimalValue && decimalValue < 0.5) {
							mod = 0;
						}
						// A step of 100 turns dragging into two states. Any upward drag from the
						// touch-down point jumps to the maximum and any downward drag goes to the
						// minimum. No vertical change keeps the rounded value.
						if(_scaleValue != 100) {
							newValue = newValue - decimalValue + mod;
						} else {
							if (mDownY - event.getY() > 0) {
								newValue = _controlMaxValue;
							} else if (mDownY - event.getY() < 0) {
								newValue = _controlMinValue;
							}
						}

						// Recomputed so the percentage matches the rounded value before setValue
						// reports it.
						_valueInPercent = (int) ((newValue - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue));
						setValue(newValue, true);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Sends the value reached only if a drag was in progress when the gesture was
				// cancelled.
				if (isMove && _controlViewInterface != null)
					_controlViewInterface.sendLevelValueRequest(_currentValue);
				isMove = false;
				forceNotScrollHorizontallyForGridView(false);
				break;

			default:
				break;

		}
	}

	// Light protocol trigger: pressing shows the pressed state, releasing sends the trigger request
	private void onTouchEventForTriggerGarageDoorLightProtocol(MotionEvent event, int action, float y) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownRawY = event.getRawY();
				mDownRawX = event.getRawX();
				// 0 percent shows the pressed state until release or cancel sets 100 again.
				_valueInPercent = 0;
				invalidate();
				forceNotScrollHorizontallyForGridView(true);
				break;
			case MotionEvent.ACTION_UP:
				_valueInPercent = 100;
				invalidate();

				if(_controlViewInterface != null)
					_controlViewInterface.sendLevelValueTriggerRequest();

				forceNotScrollHorizontallyForGridView(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				_valueInPercent = 100;
				invalidate();
				forceNotScrollHorizontallyForGridView(false);
				break;
			default:
				break;
		}
	}

	// Shutter protocol: a tap steps the value, a vertical drag sets it
	private void onTouchEventForDimmerAndOnOFFGarageDoorShutterProtocol(MotionEvent event, int action, float y) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownRawY = event.getRawY();
				mDownRawX = event.getRawX();
				isOnClick = true;
				forceNotScrollHorizontallyForGridView(true);
				break;
			case MotionEvent.ACTION_UP:
				if(isOnClick) {
					isOnClick = false;
					// Same tap mapping as the light protocol: compare the touch-down percentage
					// with the current level and step one _scaleValue toward it.
					int valueActionDown = (int) ((mDownY - _bottomTouchArea)* 100 / (_topTouchArea - _bottomTouchArea) );
					if(_valueInPercent < 100 && valueActionDown > _valueInPercent) {
						changeValueOnActionUpShutter(true);
					} else if(_valueInPercent > 0 && valueActionDown < _valueInPercent) {
						changeValueOnActionUpShutter(false);
					}
				}
				isMove = false;
				if(_controlViewInterface != null)
					_controlViewInterface.sendLevelValueRequest(_currentValue);

				forceNotScrollHorizontallyForGridView(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if(Math.abs((mDownRawX - event.getRawX())) > AppUtils.convertDpToPixel(40, _context)) {
					forceNotScrollHorizontallyForGridView(false);
				}
				if(!isMove) {
					// Latches the drag once vertical travel passes the dp threshold; from then on,
					// release no longer counts as a tap.
					isMove = (Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context) && getParent() != null);
				}
				if(isMove) {
					isOnClick = false;
					if(event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
						_valueInPercent = (int) ((event.getY() - _bottomTouchArea)* 100 / (_topTouchArea - _bottomTouchArea) );
						invalidate();
					} else if(event.getY() < _topTouchArea) {
						_valueInPercent = 100;
						invalidate();
					} else if(event.getY() > _bottomTouchArea) {
						_valueInPercent = 0;
						invalidate();
					}

					if(_controlViewInterface != null) {

						// Rounds to the nearest integer unless the step is 100. In that case an
						// upward drag from the touch-down point jumps to max, and a downward one
						// to min.
						double newValue = (_controlMinValue + (_controlMaxValue - _controlMinValue) * _valueInPercent / 100);
						double decimalValue = newValue - (int) newValue;
						float mod  = 1;

						if (0 <= decimalValue && decimalValue < 0.5) {
							mod = 0;
						}
						if(_scaleValue != 100) {
							newValue = newValue - decimalValue + mod;
						} else {
							if (mDownY - event.getY() > 0) {
								newValue = _controlMaxValue;
							} else if (mDownY - event.getY() < 0) {
								newValue = _controlMinValue;
							}
						}
						_valueInPercent = (int) ((newValue - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue));
						setValue(newValue, true);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (isMove && _controlViewInterface != null)
					_controlViewInterface.sendLevelValueRequest(_currentValue);
				isMove = false;
				forceNotScrollHorizontallyForGridView(false);
				break;
			default:
				break;
		}
	}

	// Prevent the parent from intercepting touch events while the control is being used
	private void forceNotScrollHorizontallyForGridView(boolean isDisallowIntercept) {
		if(getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(isDisallowIntercept);
	}

	/**
	 * Moves _currentValue one step and clamps it. Example: current 95, step 10, max 100 gives 100,
	 * which is 100 percent. It then redraws and notifies through setValue.
	 */
	private void changeValueOnActionUpShutter(boolean isUp) {
		if(isUp) {
			_currentValue = _currentValue + _scaleValue;
			if (_currentValue > _controlMaxValue)
				_currentValue = _controlMaxValue;

		} else {
			_currentValue = _currentValue - _scaleValue;
			if (_currentValue < _controlMinValue)
				_currentValue = _controlMinValue;

		}
		_valueInPercent = (int) ((_currentValue - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue));
		invalidate();
		setValue(_currentValue, true);
	}

	/**
	 * Same step as the shutter variant, but both bounds are checked whichever direction was taken.
	 */
	private void changeValueOnActionUpLight(boolean isUp) {
		if(isUp) {
			_currentValue = _currentValue + _scaleValue;
		} else {
			_currentValue = _currentValue - _scaleValue;
		}

		if(_currentValue > _controlMaxValue)
			_currentValue = _controlMaxValue;
		if(_currentValue < _controlMinValue)
			_currentValue = _controlMinValue;

		_valueInPercent = (int) ((_currentValue - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue));
		invalidate();
		setValue(_currentValue, true);

	}

	private void drawBackgroundColorArea() {
		// The rectangle is sized first; the bitmaps are rebuilt on every draw because their clip
		// depends on _valueInPercent and, on a tablet, on the current canvas height.
		if(_isShutterProtocol) {
			drawBackgroundAreaForShutter();
			_commandBackgroundImage = prepareBackgroundShutterBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
			_commandForegroundImage = prepareForegroundShutterBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
		} else {
			drawBackgroundAreaForShutter();
			_commandBackgroundImage = prepareBackgroundShutterBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
			_commandForegroundImage = prepareForegroundShutterBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
		}

		// Both pictures are centred on the view. Their clips are complementary, so together they
		// show one full picture split at the level.
		_canvas.drawBitmap(_commandBackgroundImage,
				_centerX - (_commandBackgroundImage.getWidth() / 2),
				_centerY - (_commandBackgroundImage.getHeight() / 2), null);

		_canvas.drawBitmap(_commandForegroundImage,
				_centerX - (_commandForegroundImage.getWidth() / 2),
				_centerY - (_commandForegroundImage.getHeight() / 2), null);

		// When the theme attribute enables it, the fill rectangle is drawn over the pictures using
		// the paint made in onSizeChanged.
		if (AppUtils.getAttrBool(_context, R.attr.control_dynamic_background)) {
			_canvas.drawRect(_backgroundRectangle, _paint);
		}

		int heightImageCommand = _commandForegroundImage.getHeight();
		if (_isShutterProtocol) {

			// shutter type
			int scrollValueOnShutter;
			if(!_valueUnknown)
				scrollValueOnShutter = heightImageCommand - ((heightImageCommand * _valueInPercent) / 100);
			else
				scrollValueOnShutter = heightImageCommand - ((heightImageCommand * 50) / 100);

			_arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
			_canvas.drawBitmap(_arrowsImage,
					_centerX - (_arrowsImage.getWidth() / 2),
					(_centerY + scrollValueOnShutter) - (_commandForegroundImage.getHeight() / 2) - _arrowsImage.getHeight() / 2, null);

		} else if(_isTriggerGarageDoor) {

			// The trigger arrow always sits at half the picture's height, whatever the level.
			int scrollValueOnTriggerGarageDoor = heightImageCommand - ((heightImageCommand * 50) / 100);

			_arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
			_canvas.drawBitmap(_arrowsImage,
					_centerX - (_arrowsImage.getWidth() / 2),
					(_centerY + scrollValueOnTriggerGarageDoor) - (_commandForegroundImage.getHeight() / 2) - _arrowsImage.getHeight() / 2, null);


		} else {

			// dimmer type, on_off type, garage_door type
			int scrollValueOnLight;
			if (!_valueUnknown)
				scrollValueOnLight = heightImageCommand - ((heightImageCommand * _valueInPercent) / 100);
			else
				scrollValueOnLight = heightImageCommand - ((heightImageCommand * 50) / 100);

			_arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
			_canvas.drawBitmap(_arrowsImage,
					_centerX - (_arrowsImage.getWidth() / 2),
					(_centerY + scrollValueOnLight) - (_commandForegroundImage.getHeight() / 2) - _arrowsImage.getHeight() / 2, null);
		}
	}

	private void drawBackgroundAreaForShutter() {
		if(_isScrollHorizontal) {
			// The fill covers the part above the level, starting at the left or top edge. Example:
			// height 400 at 25 percent gives a 300 px tall rectangle from the top.
			_backgroundValue = (_layoutWidth * (100 - _valueInPercent)) / 100;
			if (AppUtils.isOnTablet(_context)) {
				// On a tablet, the rectangle is inset by 1 dp on each side.
				int padding = (int) (AppUtils.convertDpToPixel(1, _context));
				_backgroundRectangle.set(padding, padding, _backgroundValue - padding, _layoutHeight - padding);
			} else {
				_backgroundRectangle.set(0, 0, _backgroundValue, _layoutHeight);
			}
		}else {
			_backgroundValue = (_layoutHeight * (100 - _valueInPercent)) / 100;
			if (AppUtils.isOnTablet(_context)) {
				int padding = (int) (AppUtils.convertDpToPixel(1, _context));
				_backgroundRectangle.set(padding, padding, _layoutWidth - padding, _backgroundValue - padding);
			} else {
				_backgroundRectangle.set(0, 0, _layoutWidth, _backgroundValue);
			}
		}
	}

	// Arrow bitmap; at 0 or 100 percent only the half pointing to the free direction is drawn
	private Bitmap prepareArrowBitmap(int drawable) {

		Drawable toDraw = ContextCompat.getDrawable(_context, drawable);

		int toDrawWidth = toDraw.getIntrinsicWidth();
		int toDrawHeight = toDraw.getIntrinsicHeight();

		if (AppUtils.isOnTablet(_context)) {
			// On a tablet, non-trigger arrows are drawn at half their intrinsic size.
			if(!_isTriggerGarageDoor) {
				toDrawWidth = toDrawWidth / 2;
				toDrawHeight = toDrawHeight / 2;
			}
		}

		// Sizes are kept at 2 px or more so createBitmap always gets a positive size.
		if(toDrawWidth <= 1)
			toDrawWidth = 2;
		if(toDrawHeight <= 1)
			toDrawHeight = 2;

		final Bitmap bitmap = Bitmap.createBitmap(toDrawWidth, toDrawHeight, Bitmap.Config.ARGB_8888);
		toDraw.setBounds(0, 0, toDrawWidth, toDrawHeight);
		Canvas canvas = new Canvas(bitmap);

		// An unknown value leaves the whole arrow visible.
		if (!_valueUnknown) {

			if(_isShutterProtocol){
				if (_valueInPercent == 100) {
					canvas.clipRect(0, (toDrawHeight * 50) / 100, toDrawWidth, toDrawHeight);
				} else if (_valueInPercent == 0) {
					canvas.clipRect(0, 0, toDrawWidth, (toDrawHeight * 50) / 100);
				}

			}else if(_isTriggerGarageDoor){
				canvas.clipRect(0, 0, toDrawWidth, toDrawHeight);
			}else{
				if (_valueInPercent == 100) {
					canvas.clipRect(0, (toDrawHeight * 50) / 100, toDrawWidth, toDrawHeight);
				} else if (_valueInPercent == 0) {
					canvas.clipRect(0, 0, toDrawWidth, (toDrawHeight * 50) / 100);
				}
			}
		}

		toDraw.draw(canvas);
		return bitmap;
	}

	private Bitmap prepareBackgroundShutterBitmap(int drawable) {
		Drawable toDraw = ContextCompat.getDrawable(_context, drawable);
		float ratio;

		int toDrawWidth = toDraw.getIntrinsicWidth();
		int toDrawHeight = toDraw.getIntrinsicHeight();


		if (AppUtils.isOnTablet(_context) && _canvas != null) {
			// The tablet size is scaled to the canvas height divided by 2.75, keeping the aspect
			// ratio. Before the first draw _canvas is null, so the intrinsic size is used.
			ratio = (_canvas.getHeight() / 2.75f) / toDrawHeight;
			toDrawWidth = (int)(toDrawWidth * ratio);
			toDrawHeight =(int)(toDrawHeight * ratio);
		}

		if(toDrawWidth <= 1)
			toDrawWidth = 2;
		if(toDrawHeight <= 1)
			toDrawHeight = 2;

		final Bitmap bitmap = Bitmap.createBitmap(toDrawWidth, toDrawHeight, Bitmap.Config.ARGB_8888);
		toDraw.setBounds(0, 0, toDrawWidth, toDrawHeight);
		Canvas canvas = new Canvas(bitmap);



		int valueBitmapVisible;
		if(_isScrollHorizontal) {
			valueBitmapVisible = toDrawWidth - ((toDrawWidth * _valueInPercent) / 100);
			canvas.clipRect(valueBitmapVisible, 0, toDrawWidth, toDrawHeight);
		} else {
			// Keeps only the part below the level line. Example: height 200 at 25 percent clips to
			// rows 150..200. In horizontal mode, the right part is kept instead.
			valueBitmapVisible = toDrawHeight - ((toDrawHeight * _valueInPercent) / 100);
			canvas.clipRect(0, valueBitmapVisible, toDrawWidth, toDrawHeight);
		}

		toDraw.draw(canvas);
		return bitmap;
	}

	private Bitmap prepareForegroundShutterBitmap(int drawable) {
		Drawable toDraw = ContextCompat.getDrawable(_context, drawable);
		float ratio;

		int toDrawWidth = toDraw.getIntrinsicWidth();
		int toDrawHeight = toDraw.getIntrinsicHeight();


		// Uses the same scaling as the background bitmap, so both pictures have equal size and
		// line up.
		if (AppUtils.isOnTablet(_context) && _canvas != null) {
			ratio = (_canvas.getHeight() / 2.75f) / toDrawHeight;
			toDrawWidth = (int)(toDrawWidth * ratio);
			toDrawHeight =(int)(toDrawHeight * ratio);
		}

		if(toDrawWidth <= 1)
			toDrawWidth = 2;
		if(toDrawHeight <= 1)
			toDrawHeight = 2;

		final Bitmap bitmap = Bitmap.createBitmap(toDrawWidth, toDrawHeight, Bitmap.Config.ARGB_8888);
		toDraw.setBounds(0, 0, toDrawWidth, toDrawHeight);
		Canvas canvas = new Canvas(bitmap);


		int valueBitmapVisible;
		if(_isScrollHorizontal) {
			valueBitmapVisible = toDrawWidth * (100 - _valueInPercent) / 100;
			canvas.clipRect(0, 0, valueBitmapVisible , toDrawHeight);
		} else {
			// Keeps the part above the level line, the complement of the background clip. Example:
			// height 200 at 25 percent keeps rows 0..150. In horizontal mode, the left part is
			// kept.
			valueBitmapVisible = toDrawHeight * (100 - _valueInPercent) / 100;
			canvas.clipRect(0, 0, toDrawWidth, valueBitmapVisible);
		}
		toDraw.draw(canvas);
		return bitmap;
	}

	/**
	 * onValueChanged fires while the level changes, sendLevelValueRequest on release or on a
	 * cancelled drag, and sendLevelValueTriggerRequest on a trigger release.
	 */
	public interface IControlViewInterface {
		void onValueChanged(double value);
		void sendLevelValueRequest(double levelValue);
		void sendLevelValueTriggerRequest();
	}

}
