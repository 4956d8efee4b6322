/*
 * Draws a vertical gauge for an "others" device and turns touch gestures into level values. A
 * value from setValue is stored as a percent of the min–max range. Each draw paints a color band
 * up to that percent, then the back picto clipped to its top part, the front picto clipped to its
 * bottom part, and an arrow or impulse picto at the level. Touch handling depends on the trigger
 * flag: trigger mode only flashes the gauge full and sends a trigger request on release, while the
 * other mode steps the value on taps and follows vertical drags, reporting each change through
 * onValueChanged and sending the level when the gesture ends. The touch bounds come from
 * onSizeChanged, so the view must be sized before touches map to sensible values.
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

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.endpointmodel.AppUsage;

public class OtherControlView extends AppCompatImageView {

    /**
     * Context given to the constructor, used for every resource, theme attribute and dp lookup.
     */
    private Context _context;
    /**
     * Canvas of the latest onDraw; it is null until the first draw, so the picto preparers skip
     * tablet scaling when called from onSizeChanged before that.
     */
    private Canvas _canvas;
    private Paint _paint;
    private int _backgroundColor;
    /**
     * Reused by every draw for the color band, so no Rect is allocated per frame.
     */
    private Rect _backgroundRectangle;

    // Trigger type control other
    private boolean _isTriggerOther = false;

    // Value unknown
    private boolean _valueUnknown = false;

    // Dimensions
    private int _centerX;
    private int _centerY;
    /**
     * Pixel y positions mapped to 0% (bottom) and 100% (top) by both tap and drag handling.
     */
    private int _bottomTouchArea;
    private int _topTouchArea;

    // Value to display and send
    private int _valueInPercent;
    /**
     * Top y of the color band, recomputed on each draw from the layout height and the percent.
     */
    private int _backgroundValue;

    // Interface to mother activity for sending value
    private IControlViewInterface _controlViewInterface = null;

    // Bitmaps drawable resources
    private Bitmap _commandBackgroundImage;
    private Bitmap _commandForegroundImage;
    private Bitmap _arrowsImage;

    // Pictos resources ids
    private int _commandBackDrawable;
    private int _commandFrontDrawable;

    // Current value and bounds
    private double _currentValue;
    /**
     * With the default 0 to 100 range the percent equals the value until setMinMaxValue is called.
     */
    private double _controlMinValue = 0;
    private double _controlMaxValue = 100;

    /**
     * Vertical travel in dp that a gesture must exceed before it counts as a drag instead of a
     * tap.
     */
    private float SCROLL_THRESHOLD_DP = 5;
    /**
     * mDownY is the local y used for the tap percent; the raw screen coordinates are used for the
     * drag thresholds.
     */
    private float mDownY, mDownRawX, mDownRawY;

    // Layout width & height
    private int _layoutWidth = 1;
    private int _layoutHeight = 1;

    // Dimmer scale
    private float _scaleValue = 10;

    // Touch state
    private boolean isOnClick = false;
    /**
     * isOnClick marks a gesture that is still a tap: it is set on down and cleared as soon as
     * isMove turns true.
     */
    private boolean isMove = false;

    /**
     * Host callbacks: onValueChanged fires on every setValue with send true, sendLevelValueRequest
     * carries the level when a dimmer gesture ends, and sendLevelValueTriggerRequest fires on
     * release in trigger mode.
     */
    public interface IControlViewInterface {
        void onValueChanged(double value);

        void sendLevelValueRequest(double level);

        void sendLevelValueTriggerRequest();
    }

    /**
     * Each constructor ends in init, so colors and pictos are resolved however the view is
     * created.
     */
    public OtherControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OtherControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtherControlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this._context = context;

        // The gauge color comes from a theme attribute. The default "others" list pictos are used
        // until setBackgroundRessource replaces them.
        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.other_control_background_gauge_default_color));

        _backgroundRectangle = new Rect();

        String pictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.others.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(context, AppUsage.others.name(), pictoName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(context, AppUsage.others.name(), pictoName);
    }

    public void setControlInterfaceListener(IControlViewInterface interfaceListener) {
        _controlViewInterface = interfaceListener;
    }

    public void setIsTrigger(boolean isTrigger) {
        this._isTriggerOther = isTrigger;
    }

    public void setMinMaxValue(double minValue, double maxValue) {
        this._controlMinValue = minValue;
        this._controlMaxValue = maxValue;
    }

    /**
     * A null name keeps the current pictos; otherwise the command-color picto ids replace them.
     * Nothing is invalidated here, so the new pictos appear on the next draw, which rebuilds the
     * bitmaps.
     */
    public void setBackgroundRessource(String image) {
        if (image != null) {
            _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.others.name(), image);
            _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.others.name(), image);
        }
    }

    /**
     * -1 marks an unknown value: it is shown as 0%, with the arrow centered and drawn whole.
     * Example with bounds 0..30: value 15 gives (15 - 0) * 100 / 30 = 50%. The value is not
     * clamped, so values outside the bounds give a percent below 0 or above 100. There is no
     * invalidate here.
     */
    public void setValue(double value, boolean send) {
        if (value == -1) {
            _valueUnknown = true;
            value = 0;
        } else {
            _valueUnknown = false;
        }

        _valueInPercent = (int) (((value - _controlMinValue) * 100) / (_controlMaxValue - _controlMinValue));
        _currentValue = value;
        if (_controlViewInterface != null && send) {
            _controlViewInterface.onValueChanged(value);
        }
    }

    /**
     * Step in value units for each tap. Exactly 100 also switches drags to on/off snapping to min
     * or max.
     */
    public void setStep(float scale) {
        _scaleValue = scale;
    }

    /**
     * Derives the center, paint, first bitmaps and touch span from the new size. The touch bounds
     * set here are what every later gesture maps y against.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        _layoutWidth = MeasureSpec.getSize(w);
        _layoutHeight = MeasureSpec.getSize(h);
        _centerX = _layoutWidth / 2;
        _centerY = _layoutHeight / 2;

        _paint = new Paint();
        _paint.setColor(_backgroundColor);

        // _canvas is still null on the first call, so these bitmaps use the drawables' intrinsic
        // size even on tablets.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));

        if (_isTriggerOther) {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
        } else {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
        }

        // On a tablet the span is the whole view height (0 to height for even heights). On a phone
        // it is the back picto's height around the center: center 100 and a 120 px picto give 40
        // to 160.
        if (AppUtils.isOnTablet(_context)) {
            _bottomTouchArea = (_centerY + _layoutHeight / 2);
            _topTouchArea = (_centerY - _layoutHeight / 2);
        } else {
            _bottomTouchArea = (_centerY + _commandBackgroundImage.getHeight() / 2);
            _topTouchArea = (_centerY - _commandBackgroundImage.getHeight() / 2);
        }
    }

    /**
     * Keeps the canvas for drawBackgroundColorArea and for the picto preparers, which read its
     * height for tablet scaling.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Initialize canvas
        _canvas = canvas;

        // Draw elements
        drawBackgroundColorArea();
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        float y = event.getY();

        // Get different state method for action done on other control
        if (_isTriggerOther) {
            onTouchEventForTriggerOther(event, action, y);
        } else {
            onTouchEventForDimmerAndOnOFFOther(event, action, y);
        }

        return true;
    }

    /***
     * Event management for trigger type other control
     *
     * @param event  MotionEvent
     * @param action Action type
     * @param y      Y position
     */
    private void onTouchEventForTriggerOther(MotionEvent event, int action, float y) {
        // Down shows the gauge full and stops the parent from intercepting. Up and cancel both
        // empty it, but only up sends the trigger request.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                _valueInPercent = 100;
                invalidate();

                forceNotScrollHorizontallyForGridView(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                _valueInPercent = 0;
                invalidate();
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_UP:
                _valueInPercent = 0;
                invalidate();
                if (_controlViewInterface != null) {
                    _controlViewInterface.sendLevelValueTriggerRequest();
                }
                forceNotScrollHorizontallyForGridView(false);
                break;
            default:
                break;
        }
    }

    /***
     * Event management for dimmer and on off type other control
     *
     * @param event  MotionEvent
     * @param action Action type
     * @param y      Y position
     */
    private void onTouchEventForDimmerAndOnOFFOther(MotionEvent event, int action, float y) {
        // A tap steps the value one _scaleValue toward the touched side. A drag past the threshold
        // follows the finger. Up always sends the current level; cancel sends it only after a
        // drag.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                isOnClick = true;
                forceNotScrollHorizontallyForGridView(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isMove && _controlViewInterface != null) {
                    _controlViewInterface.sendLevelValueRequest(_currentValue);
                }
                isMove = false;
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_UP:
                if (isOnClick) {
                    // For dimmer
                    isOnClick = false;
                    // Percent at the down position, using the same mapping as drags. Example with
                    // bottom 160 and top 40: a down at y 70 gives (70 - 160) * 100 / (40 - 160) =
                    // 75, so from 50% the tap steps up.
                    int valueOnClick = (int) (((mDownY - _bottomTouchArea) * 100) / (_topTouchArea - _bottomTouchArea));
                    // A tap exactly at the current percent, or on a side already at its limit,
                    // leaves the value as it is.
                    if (_valueInPercent < 100 && valueOnClick > _valueInPercent) {
                        changeValueOnActionUp(true);
                    } else {
                        if (_valueInPercent > 0 && valueOnClick < _valueInPercent) {
                            changeValueOnActionUp(false);
                        }
                    }
                }

                // Clearing isMove makes the next gesture test the threshold again.
                isMove = false;
                if (_controlViewInterface != null) {
                    _controlViewInterface.sendLevelValueRequest(_currentValue);
                }
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_MOVE:

                // Horizontal travel beyond 40 dp lets the parent intercept again, so a sideways
                // scroll can take over the gesture.
                if (Math.abs(mDownRawX - event.getRawX()) > AppUtils.convertDpToPixel(40, _context)) {
                    forceNotScrollHorizontallyForGridView(false);
                }

                // Once vertical travel passes SCROLL_THRESHOLD_DP, isMove stays latched until
                // the gesture ends, and the gesture no longer counts as a tap.
                if (!isMove) {
                    isMove = Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context) && getParent() != null;
                }

                // The finger y is mapped into the span and clamped to 0 or 100 outside it. Example
                // with bottom 160 and top 40: y 100 gives (100 - 160) * 100 / (40 - 160) = 50.
                if (isMove) {
                    isOnClick = false;

                    // For dimmer
                    if (event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
                        // If value stay between min and max value = move scroll
                        _valueInPercent = (int) (((event.getY() - _bottomTouchArea) * 100) / (_topTouchArea - _bottomTouchArea));
                        invalidate();
                    } else if (event.getY() < _topTouchArea) {
                        // If value is > 100%
                        _valueInPercent = 100;
                        invalidate();
                    } else if (event.getY() > _bottomTouchArea) {
                        // If value is < 0%
                        _valueInPercent = 0;
                        invalidate();
                    }

                    if (_controlViewInterface != null) {
                        // Get the percentage of the level (still a float)
                        double level = _controlMinValue + (((_controlMaxValue - _controlMinValue) * _valueInPercent) / 100);

                        // Get decimal part of the float level (factional part).
                        double levelFraction = level - (int) level;

                        // Get the target factional value from its scale
                        float targetFractionValue = 1;

                        // Snapping rule: a fractional part below 0.5 is dropped, otherwise it is
                        // rounded up. 12.3 becomes 12 and 12.7 becomes 13.
                        float deltaMargin = 0.5f;
                        // Example with bounds 0..30 at 43%: level = 30 * 43 / 100 = 12.9 and the
                        // fraction is 0.9, so targetFractionValue stays 1 and the dimmer path
                        // gives 13. The recomputed percent is then 1300 / 30 = 43.
                        if (0 <= levelFraction && levelFraction < deltaMargin) {
                            // Nearest integer is below
                            targetFractionValue = 0;
                        }

                        // If it's a dimmer
                        if (_scaleValue != 100) {
                            // When _scaleValue is 100, the control acts as on/off. Dragging up
                            // sets the level to the maximum, dragging down sets it to the minimum,
                            // and no vertical offset leaves it unsnapped.
                            level = (level - levelFraction) + targetFractionValue;
                        } else if (mDownY - event.getY() > 0) {
                            level = _controlMaxValue;
                        } else if (mDownY - event.getY() < 0) {
                            level = _controlMinValue;
                        }
                        // The percent is recomputed from the snapped level so the drawing matches
                        // the value sent. The level request itself goes out only when the gesture ends.
                        _valueInPercent = (int) (((level - _controlMinValue) * 100) / (_controlMaxValue - _controlMinValue));

                        // With send true, setValue recomputes the same percent and calls
                        // onValueChanged on every move event once the drag has started.
                        setValue(level, true);
                    }
                }
                break;
        }
    }

    /**
     * true stops the parent from intercepting this gesture, so a scrolling container can't take a
     * vertical drag; false hands interception back to it.
     */
    private void forceNotScrollHorizontallyForGridView(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Steps by one _scaleValue and clamps to the bounds. Example 0..30 with step 10 from 25:
     * increase gives 35, which is clamped to 30, so the percent becomes 100. The caller sends the
     * level afterwards.
     */
    private void changeValueOnActionUp(boolean increase) {
        if (increase) {
            _currentValue += _scaleValue;
            if (_currentValue > _controlMaxValue) {
                _currentValue = _controlMaxValue;
            }
        } else {
            _currentValue -= _scaleValue;
            if (_currentValue < _controlMinValue) {
                _currentValue = _controlMinValue;
            }
        }
        _valueInPercent = (int) (((_currentValue - _controlMinValue) * 100) / (_controlMaxValue - _controlMinValue));

        invalidate();
        setValue(_currentValue, true);
    }

    /**
     * The order of drawing sets the layering: the band at the bottom, the back picto, the front
     * picto, then the arrow on top. All three bitmaps are rebuilt on each call from the current
     * percent.
     */
    private void drawBackgroundColorArea() {
        // Example with height 200 at 25%: 200 - 200 * 25 / 100 = 150, so the band covers y 150 to
        // 200.
        _backgroundValue = _layoutHeight - ((_layoutHeight * _valueInPercent) / 100);
        if (AppUtils.isOnTablet(_context)) {
            // On tablets the band is inset by 1 dp on every side.
            int offset = (int) AppUtils.convertDpToPixel(1.0f, _context);
            _backgroundRectangle.set(offset, _backgroundValue + offset, _layoutWidth - offset, _layoutHeight - offset);
        } else {
            _backgroundRectangle.set(0, _backgroundValue, _layoutWidth, _layoutHeight);
        }
        // The band is drawn only when the theme enables a dynamic background. The pictos are drawn
        // in either case.
        if (AppUtils.getAttrBool(_context, R.attr.control_dynamic_background)) {
            _canvas.drawRect(_backgroundRectangle, _paint);
        }

        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - (_commandBackgroundImage.getWidth() / 2), _centerY - (_commandBackgroundImage.getHeight() / 2), null);

        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        _canvas.drawBitmap(_commandForegroundImage, _centerX - (_commandForegroundImage.getWidth() / 2), _centerY - (_commandForegroundImage.getHeight() / 2), null);

        // In trigger mode heightValue is half the picto height, and half of it is subtracted
        // again, so the impulse picto stays centered on _centerY.
        int height = _commandForegroundImage.getHeight();

        if (_isTriggerOther) {
            int percent = 50;
            int heightValue = height - (height * percent) / 100;

            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
            _canvas.drawBitmap(_arrowsImage, _centerX - (_arrowsImage.getWidth() / 2), (_centerY + heightValue - (_commandForegroundImage.getHeight() / 2)) - (_arrowsImage.getHeight() / 2), null);
        } else {
            // An unknown value keeps the arrow in the middle. Otherwise it follows the fill: at
            // 75% on a 100 px picto heightValue is 25, which puts the arrow center 25 px above
            // _centerY.
            int heightValue = height - (height * 50) / 100;
            if (!_valueUnknown) {
                heightValue = height - (_valueInPercent * height) / 100;
            }

            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
            _canvas.drawBitmap(_arrowsImage, _centerX - (_arrowsImage.getWidth() / 2), (_centerY + heightValue - (_commandForegroundImage.getHeight() / 2)) - (_arrowsImage.getHeight() / 2), null);
        }
    }//end drawBackgroundColorArea


    /**
     * Dimmer arrows are halved on tablets. At any known percent strictly between 0 and 100 no clip
     * is set, so the whole drawable shows.
     */
    private Bitmap prepareArrowBitmap(int drawableId) {
        Drawable backgroundPictoDrawable = ContextCompat.getDrawable(_context, drawableId);

        int width = backgroundPictoDrawable.getIntrinsicWidth();
        int height = backgroundPictoDrawable.getIntrinsicHeight();

        if (AppUtils.isOnTablet(_context) && !_isTriggerOther) {
            width = width / 2;
            height = height / 2;
        }

        // Sizes below 2 px are raised to 2, so createBitmap always gets a positive size.
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        final Bitmap arrowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundPictoDrawable.setBounds(0, 0, width, height);
        Canvas arrowCanvas = new Canvas(arrowBitmap);

        if (!_valueUnknown) {
            if (!_isTriggerOther) {
                if (_valueInPercent == 100) {
                    // OTHER ON
                    // Only display the bottom 50%
                    arrowCanvas.clipRect(0, (height * 50) / 100, width, height);
                } else if (_valueInPercent == 0) {
                    // OTHER OFF
                    // Only display the top 50%
                    arrowCanvas.clipRect(0, 0, width, (height * 50) / 100);
                }
            } else {
                // Trigger other
                // Display 100%
                arrowCanvas.clipRect(0, 0, width, height);
            }
        } else {
            // Value unknown
            // Display 100%
            arrowCanvas.clipRect(0, 0, width, height);
        }

        backgroundPictoDrawable.draw(arrowCanvas);

        return arrowBitmap;
    }

    /**
     * On tablets, once a canvas exists, the picto is scaled to a height of the canvas height
     * divided by 2.75, keeping its aspect ratio. A 100x80 drawable on a 440 px canvas becomes
     * 200x160.
     */
    private Bitmap prepareBackgroundBitmap(int drawableId) {
        Drawable backgroundPictoDrawable = ContextCompat.getDrawable(_context, drawableId);

        int width = backgroundPictoDrawable.getIntrinsicWidth();
        int height = backgroundPictoDrawable.getIntrinsicHeight();

        if (AppUtils.isOnTablet(_context) && _canvas != null) {
            float ratio = _canvas.getHeight() / 2.75f;
            width *= ratio / (float) height;
            height = (int) (height * (ratio / (float) height));
        }

        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        // The kept top part shrinks as the fill grows: at 25% of a 160 px bitmap, rows 0 to 120
        // are drawn.
        final Bitmap commandBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundPictoDrawable.setBounds(0, 0, width, height);
        Canvas commandCanvas = new Canvas(commandBitmap);
        // Only display the top of the bitmap
        commandCanvas.clipRect(0, 0, width, (height * (100 - _valueInPercent)) / 100);
        backgroundPictoDrawable.draw(commandCanvas);
        return commandBitmap;
    }

    /**
     * Sized like the background bitmap, but the clip keeps the bottom part: at 25% of 160 px, rows
     * 120 to 160. Together the two bitmaps show one whole picto, split at the fill line.
     */
    private Bitmap prepareForegroundBitmap(int drawableId) {
        Drawable foregroundPictoDrawable = ContextCompat.getDrawable(_context, drawableId);

        int width = foregroundPictoDrawable.getIntrinsicWidth();
        int height = foregroundPictoDrawable.getIntrinsicHeight();

        if (AppUtils.isOnTablet(_context) && _canvas != null) {
            float ratio = _canvas.getHeight() / 2.75f;
            width *= ratio / (float) height;
            height = (int) (height * (ratio / (float) height));
        }

        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        final Bitmap foregroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        foregroundPictoDrawable.setBounds(0, 0, width, height);
        Canvas commandCanvas = new Canvas(foregroundBitmap);

        // Only display the bottom of the bitmap
        commandCanvas.clipRect(0, height - ((_valueInPercent * height) / 100), width, height);
        foregroundPictoDrawable.draw(commandCanvas);
        return foregroundBitmap;
    }
}//end OtherControlView
