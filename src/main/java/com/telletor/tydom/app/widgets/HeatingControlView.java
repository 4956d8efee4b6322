/*
 * Draws a vertical gauge for a heating setpoint and lets the user change it by dragging or
 * tapping. setBackgroundResource must run before the first layout and draw, because it loads the
 * arrow image that onDraw paints and, on phones, the background image whose height onSizeChanged
 * reads. setValue turns a setpoint into a fill percentage. onDraw rebuilds clipped background and
 * tinted foreground bitmaps at that percentage and places an arrow at the fill line. Touch
 * handling maps the finger back to a percentage and a snapped setpoint, reports each change to the
 * listener and sends one setpoint request when the gesture ends.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatingControlView extends AppCompatImageView {

    private static Logger log = LoggerFactory.getLogger(HeatingControlView.class);

    private Context _context = null;
    private boolean _showBackgroundColor = false;

    private Paint _paint = null;
    private Canvas _canvas = null;

    private Bitmap _commandBackgroundImage = null;
    private Bitmap _commandForegroundImage = null;

    private int _commandBackDrawable = 0;
    private int _commandFrontDrawable = 0;

    private Bitmap _commandFinalImage = null;
    private Canvas _finalImageCanvas = null;

    private Bitmap _arrowsImage = null;

    private int _finalImageWidth = 0;
    private int _finalImageHeight = 0;
    private int _arrowWidth = 0;
    private int _arrowHeight = 0;
    private int _midArrowWidth = 0;
    private int _midArrowHeight = 0;

    private int _topTouchArea = 0;
    private int _bottomTouchArea = 0;

    private int _centerX = 0;
    private int _centerY = 0;
    private int _layoutWidth = 1;
    private int _layoutHeight = 1;

    private int _backgroundValue = 0;
    /**
     * Fill level shared by drawing and touch handling, where 0 is the minimum and 100 the maximum.
     */
    private int _valueInPercent = 0;

    private double _currentValue = 0;

    private boolean _isActivated = false;

    private Rect _backgroundRectangle = new Rect();
    private Rect _blitRect = new Rect();
    private Rect _srcArrowRect = new Rect();
    private Rect _dstArrowRect = new Rect();

    private IControlViewInterface _controlViewInterface = null;

    private double _controlMinValue = 10;
    private double _controlMaxValue = 30;

    /**
     * Raw coordinates are screen-relative, so travel is measured independently of the view; mDownY
     * is view-relative and locates a tap against the touch band.
     */
    private float mDownRawY;
    private float mDownRawX;
    private float mDownY;

    private float SCROLL_THRESHOLD_DP = 5;

    private int _backgroundColor;
    private int _foregroundColorFilter = Color.RED;

    /**
     * Step added or removed per tap, used as the half step when snapping drags, and as the offset
     * for the -1 sentinel in setValue.
     */
    private float _scaleValue = 0.5f;
    /**
     * Set when setValue receives -1; drawing then pins the full arrow at mid height.
     */
    private boolean _differentGroupState = false;
    private boolean isOnClick = false;
    private boolean isMove = false;

    public HeatingControlView(Context context) {
        super(context);
        init(context);
    }

    public HeatingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeatingControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here; it picks a default hvac pictogram pair, so the drawable ids are
     * valid even when setBackgroundResource later gets null.
     */
    private void init(Context context) {
        _context = context;
        _showBackgroundColor = AppUtils.getAttrBool(_context, R.attr.control_dynamic_background);
        _isActivated = true;
        String defaultAppUsageName = PictosUtils.getDefaultPictoName(_context, AppUsage.hvac.name());
        _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.hvac.name(), defaultAppUsageName);
        _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.hvac.name(), defaultAppUsageName);
    }

    public void setControlInterfaceListener(IControlViewInterface _controlViewInterface) {
        this._controlViewInterface = _controlViewInterface;
    }

    public void setMinMaxValue(double minValue, double maxValue) {
        _controlMinValue = minValue;
        _controlMaxValue = maxValue;
    }

    /**
     * With a null name the current pictogram pair is kept and only the bitmaps are rebuilt. The
     * arrow call also fills the arrow size fields that drawGraphicArea uses.
     */
    public void setBackgroundResource(String endpointPictoName) {
        // Change picto if necessary
        if(endpointPictoName != null){
            _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(getContext(), AppUsage.hvac.name(), endpointPictoName);
            _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(getContext(), AppUsage.hvac.name(), endpointPictoName);
        }
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));

        _finalImageWidth = _commandBackgroundImage.getWidth();
        _finalImageHeight = _commandBackgroundImage.getHeight();
        _commandForegroundImage = changeBitmapColor(prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable)), _foregroundColorFilter);
        _arrowsImage = prepareArrowBitmap((AppUtils.getAttrResource(_context, R.attr.control_arrow)));
    }

    /**
     * Maps the setpoint linearly between min and max: min 10, max 30 and value 20 give 100*10/20 =
     * 50. The value -1 is replaced by one step below the minimum, 9.5 with step 0.5, which gives
     * (int) -2.5 = -2. Only user-driven changes reach the listener, so programmatic updates do not
     * echo back.
     */
    public void setValue(double value, boolean isInteractionByUser) {
        if (value == -1) {
            _differentGroupState = true;
            value = _controlMinValue - _scaleValue;
        } else _differentGroupState = false;

        _valueInPercent = (int) ((100 * (value - _controlMinValue)) / ((_controlMaxValue - _controlMinValue)));
        _currentValue = value;
        if (_controlViewInterface != null && isInteractionByUser) {
            _controlViewInterface.onValueChanged(value);
        }
    }

    public void setStep(float scaleValue) {
        _scaleValue = scaleValue;
    }

    /**
     * The touch band spans the whole view height on tablets and only the centered background image
     * on phones. The paint is recreated from _backgroundColor, so a color from setFilterMode
     * survives a resize.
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

        if(AppUtils.isOnTablet(_context)) {
            _bottomTouchArea = _centerY + (_layoutHeight / 2);
            _topTouchArea = _centerY - (_layoutHeight / 2);
        } else {
            _bottomTouchArea = _centerY + (_commandBackgroundImage.getHeight() / 2);
            _topTouchArea = _centerY - (_commandBackgroundImage.getHeight() / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Kept in a field because drawGraphicArea draws on it and the tablet branch of the prepare
        // methods reads its height.
        _canvas = canvas;
        drawGraphicArea();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // An inactive control still consumes every event, so nothing reaches the parent and the
        // value stays as it is.
        if (!_isActivated) {
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                isOnClick = true;
                isMove = false;
                // Stops an enclosing scrolling container from taking the gesture while the finger
                // is on the gauge.
                forceNotScrollHorizontallyForGridView(true);

                break;
            }
            // A cancelled drag still sends the value reached so far; a cancelled tap sends
            // nothing.
            case MotionEvent.ACTION_CANCEL:
                if (isMove && _controlViewInterface != null) {
                    _controlViewInterface.sendSetpointValueRequest(_currentValue);
                }
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // More than 40 dp of sideways travel hands the gesture back to the parent so
                // horizontal scrolling can take over.
                if (Math.abs(mDownRawX - event.getRawX()) > AppUtils.convertDpToPixel(40, _context)) {
                    forceNotScrollHorizontallyForGridView(false);
                }
                // The move flag latches once vertical travel exceeds the threshold and stays set
                // for the rest of the gesture. From then on the gesture is a drag, not a tap.
                if (!isMove) {
                    isMove = Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context);
                }

                if (isMove) {

                    isOnClick = false;
                    // Inside the band the percentage runs from bottom (0) to top (100): with top 0
                    // and bottom 200, y = 50 gives 100*(50-200)/(0-200) = 75. Outside the band it
                    // clamps to 100 or 0.
                    if (event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
                        _valueInPercent = (int) (100 * (event.getY() - _bottomTouchArea) / ((_topTouchArea - _bottomTouchArea)));
                        invalidate();
                    } else if (event.getY() < _topTouchArea) {
                        _valueInPercent = 100;
                        invalidate();
                    } else if (event.getY() > _bottomTouchArea) {
                        _valueInPercent = 0;
                        invalidate();
                    }

                    // Snaps to a whole value or a whole value plus one step: with min 10, max 30
                    // and 73 percent, 10 + 20*73/100 = 24.6, and remainder 0.6 gives 24 + 0.5 =
                    // 24.5. The percentage is then recomputed as (int) 72.5 = 72, so the fill
                    // matches the snapped value.
                    if (_controlViewInterface != null) {
                        double moveValue = (_controlMinValue + ((_controlMaxValue - _controlMinValue) * _valueInPercent / 100));
                        double remainder =  moveValue - ((int) moveValue);
                        moveValue = moveValue - remainder + (((remainder >=0 && remainder < 0.5) ? 0 : _scaleValue));
                        _valueInPercent = (int) (100 * (moveValue - _controlMinValue) / ((_controlMaxValue - _controlMinValue)));
                        setValue(moveValue, true);
                    }
                }

                break;
            case MotionEvent.ACTION_UP: {
                // A tap steps one _scaleValue toward the tapped side: tapping above the fill
                // raises the value and tapping below lowers it, never past the 100 or 0 percent
                // ends.
                if (isOnClick) {
                    isOnClick = false;
                    int  currentTouchValueInPercent = (int) (100 * (mDownY - _bottomTouchArea) / ((_topTouchArea - _bottomTouchArea)));
                    if( _valueInPercent < 100 && currentTouchValueInPercent > _valueInPercent){
                        changeValueOnActionUp(true);
                    }else if ( _valueInPercent > 0 && currentTouchValueInPercent < _valueInPercent){
                        changeValueOnActionUp(false);
                    }
                }

                isMove = false;
                forceNotScrollHorizontallyForGridView(false);

                // Release always sends the current setpoint, whether the gesture was a drag, a
                // tap, or a tap that changed nothing.
                if (_controlViewInterface != null) {
                    _controlViewInterface.sendSetpointValueRequest(_currentValue);
                }

                break;
            }
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void forceNotScrollHorizontallyForGridView(boolean notScroll) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(notScroll);
        }
    }

    /**
     * Steps _currentValue, redraws and reports through setValue, which recomputes the same
     * percentage.
     */
    private void changeValueOnActionUp(boolean fromMinToMax) {
        if (fromMinToMax) {
            _currentValue += _scaleValue;
        } else {
            _currentValue -= _scaleValue;
        }
        _valueInPercent = (int) (100 * (_currentValue - _controlMinValue) / ((_controlMaxValue - _controlMinValue)));
        invalidate();
        setValue(_currentValue, true);
    }

    @SuppressWarnings("deprecation")
    private void drawGraphicArea() {
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = changeBitmapColor(prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable)), _foregroundColorFilter);

        _finalImageWidth = _commandBackgroundImage.getWidth();
        _finalImageHeight = _commandBackgroundImage.getHeight();

        if (true == _showBackgroundColor) {
            // The fill rectangle rises from the bottom of the view: height 400 at 25 percent puts
            // its top at 300. On tablets it is inset by 1 dp.
            _backgroundValue = (_layoutHeight - ((_layoutHeight * _valueInPercent) / 100));
            if(AppUtils.isOnTablet(_context)) {
                int rectPadding = (int) (AppUtils.convertDpToPixel(1, _context));
                _backgroundRectangle.set(rectPadding, _backgroundValue + rectPadding, _layoutWidth - rectPadding, _layoutHeight - rectPadding);
            } else {
                _backgroundRectangle.set(0, _backgroundValue, _layoutWidth, _layoutHeight);
            }
            _canvas.drawRect(_backgroundRectangle, _paint);
        }
        _commandFinalImage = Bitmap.createBitmap(_finalImageWidth, _finalImageHeight, Bitmap.Config.ARGB_8888);
        _finalImageCanvas = new Canvas(_commandFinalImage);

        int blitBackgroundImageTop = (_finalImageHeight - ((_finalImageHeight * _valueInPercent) / 100));
        int blitForegroundImageTop = _finalImageHeight + ((_finalImageHeight * (100 - _valueInPercent)) / 100);

        _blitRect.set(0, 0, _finalImageWidth, blitForegroundImageTop);
        _finalImageCanvas.drawBitmap(_commandBackgroundImage, _blitRect, _blitRect, null);

        _blitRect.set(0, blitBackgroundImageTop, _finalImageWidth, _finalImageHeight);
        _finalImageCanvas.drawBitmap(_commandForegroundImage, _blitRect, _blitRect, null);

        _canvas.drawBitmap(_commandFinalImage, ((_centerX) - (_finalImageWidth / 2)), ((_centerY) - (_finalImageHeight / 2)), null);

        // The arrow sheet has two halves. At 0 percent only the top half is drawn, at half height
        // and shifted up; at 100 percent only the bottom half, shifted down, so the arrow stays
        // inside the gauge.
        int srcArrowRectHeight = _arrowHeight;
        int _centerYCalculated = _centerY;
        int blitArrowImageTop = blitBackgroundImageTop;
        int midArrowHeight = _midArrowHeight;
        if(!_differentGroupState){
            if (_valueInPercent == 0) {
                _srcArrowRect.set(0, 0, _arrowWidth, srcArrowRectHeight / 2);
                midArrowHeight /= 2;
                _centerYCalculated -= midArrowHeight;
            } else if (100 == _valueInPercent) {
                _srcArrowRect.set(0, srcArrowRectHeight / 2, _arrowWidth, srcArrowRectHeight);
                midArrowHeight /= 2;
                _centerYCalculated += midArrowHeight;
            } else {
                _srcArrowRect.set(0, 0, _arrowWidth, _arrowHeight);
            }
        }else{
            _srcArrowRect.set(0, 0, _arrowWidth, _arrowHeight);
            blitArrowImageTop = (_finalImageHeight - ((_finalImageHeight * 50) / 100) );
        }

        // The arrow is centered on the fill line in view coordinates: the image top is _centerY -
        // H/2, and the line sits blitArrowImageTop below it.
        _dstArrowRect.set(_centerX - _midArrowWidth, (_centerYCalculated + blitArrowImageTop) - (_finalImageHeight / 2) - midArrowHeight,
                _centerX + _midArrowWidth, (_centerYCalculated + blitArrowImageTop) - (_finalImageHeight / 2) + midArrowHeight);
        _canvas.drawBitmap(_arrowsImage, _srcArrowRect, _dstArrowRect, null);
    }

    @SuppressWarnings("deprecation")
    private Bitmap prepareArrowBitmap(int drawable_id) {
        Drawable arrowsImageDrawable = ContextCompat.getDrawable(_context, drawable_id);

        int width = arrowsImageDrawable.getIntrinsicWidth();
        int height = arrowsImageDrawable.getIntrinsicHeight();

        if(AppUtils.isOnTablet(_context)) {
            width /= 2;
            height /= 2;
        }

        _midArrowWidth = width / 2;
        _midArrowHeight = height / 2;
        _arrowWidth = width;
        _arrowHeight = height;

        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        Bitmap arrowsImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        arrowsImageDrawable.setBounds(0, 0, width, height);
        arrowsImageDrawable.draw(new Canvas(arrowsImageBitmap));

        return arrowsImageBitmap;
    }

    @SuppressWarnings("deprecation")
    private Bitmap prepareBackgroundBitmap(int drawable_id) {
        Drawable backgroundImageDrawable = ContextCompat.getDrawable(_context, drawable_id);

        int width = backgroundImageDrawable.getIntrinsicWidth();
        int height = backgroundImageDrawable.getIntrinsicHeight();
        if(AppUtils.isOnTablet(_context) && _canvas != null) {

            float resizeRatio = _canvas.getHeight() / 2.75f / (float) height;
            width = (int)(width * resizeRatio);
            height = (int)(height * resizeRatio);
        }

        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        Bitmap backgroundImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundImageDrawable.setBounds(0, 0, width, height);
        // At 25 percent and height 200 the clip keeps rows 0 to 150 and leaves the rest
        // transparent for the foreground.
        Canvas canvas = new Canvas(backgroundImageBitmap);
        canvas.clipRect(0, 0, width, (height * (100 - _valueInPercent)) / 100);  // Clip bitmap according to value
        backgroundImageDrawable.draw(canvas);
        return backgroundImageBitmap;
    }

    @SuppressWarnings("deprecation")
    private Bitmap prepareForegroundBitmap(int drawable_id) {
        Drawable foregroundImageDrawable = ContextCompat.getDrawable(_context, drawable_id);
        int width = foregroundImageDrawable.getIntrinsicWidth();
        int height = foregroundImageDrawable.getIntrinsicHeight();
        if(AppUtils.isOnTablet(_context) && _canvas != null) {

            float resizeRatio = _canvas.getHeight() / 2.75f / (float) height;
            width = (int)(width * resizeRatio);
            height = (int)(height * resizeRatio);
        }
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        Bitmap foregroundImageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        foregroundImageDrawable.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(foregroundImageBitmap);
        canvas.clipRect(0, (height - (_valueInPercent * height) / 100), width, height);
        foregroundImageDrawable.draw(canvas);
        return foregroundImageBitmap;
    }

    /**
     * SRC_IN keeps each pixel's alpha and replaces its color, so the shape is filled with one
     * tint.
     */
    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (_paint == null)
            _paint = new Paint();
        _paint.setColor(color);
    }

    /**
     * The flag picks one of two theme attribute pairs for the fill color and the foreground tint.
     * The tint is stored because drawGraphicArea retints a fresh foreground on each draw.
     * _commandForegroundImage must already exist, so setBackgroundResource has to run first.
     */
    public void setFilterMode(boolean status) {
        int bgColorAttr;
        int filterColorAttr;
        if (status) {
            bgColorAttr = AppUtils.getAttrResource(getContext(), R.attr.heating_control_background_gauge_clim_color);
            filterColorAttr = AppUtils.getAttrResource(getContext(), R.attr.heating_control_filter_gauge_clim_color);
        } else {
            bgColorAttr = AppUtils.getAttrResource(getContext(), R.attr.heating_control_background_gauge_default_color);
            filterColorAttr = AppUtils.getAttrResource(getContext(), R.attr.heating_control_filter_gauge_default_color);
        }
        _backgroundColor = ContextCompat.getColor(_context,bgColorAttr);
        setBackgroundColor(ContextCompat.getColor(getContext(), bgColorAttr));
        int filterColor = ContextCompat.getColor(_context,filterColorAttr);
        _foregroundColorFilter = filterColor;
        _commandForegroundImage = changeBitmapColor(_commandForegroundImage, filterColor);
    }

    /**
     * While inactive, touches are swallowed, but setValue still updates the gauge.
     */
    public void setActive(boolean isActive) {
        _isActivated = isActive;
    }

    /**
     * onValueChanged fires on each drag move and tap step. sendSetpointValueRequest fires once per
     * release or cancelled drag.
     */
    public interface IControlViewInterface {
        public void onValueChanged(double newValue);

        public void sendSetpointValueRequest(double newValue);
    }
}
