/*
 * Draws a shutter position gauge from layered picto bitmaps and turns touches into new positions.
 * setValue maps a value between the configured min and max onto _valueInPercent. onDraw rebuilds
 * the background fill, the clipped back and front pictos, the arrows and an optional bar from that
 * percentage and the size captured in onSizeChanged. Vertical drags map the finger's y inside the
 * touch band to a percentage, round the matching value and report it through onValueChanged, while
 * a tap above or below the level moves it by one step. Releasing the finger sends
 * sendPositionValueRequest with the current value.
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

/**
 * Shutter Control object
 */
public class ShutterControlView extends AppCompatImageView {
    private Context _context;
    private Paint _paint;
    /**
     * These bitmaps are built in onSizeChanged and rebuilt on every draw.
     */
    private Bitmap _commandBackgroundImage;
    private Bitmap _commandForegroundImage;
    private Bitmap _barImage;
    private Bitmap _arrowsImage;
    /**
     * Set when setValue receives -1. The arrows and bar are then placed at mid height and drawn
     * even for step pictos.
     */
    private boolean _differentGroupState = false;
    private int _centerX;
    private int _centerY;
    private int _backgroundColor;
    private Rect _backgroundRectangle;
    private IShutterControlViewInterface _controlViewInterface = null;
    /**
     * _currentValue is in control units between min and max. _valueInPercent runs from 0 to 100
     * and is what every drawing step and the touch code use.
     */
    private double _currentValue;
    private int _valueInPercent;
    private double _controlMinValue = 0;
    private double _controlMaxValue = 100;
    /**
     * Coordinates recorded at ACTION_DOWN. The view-relative y serves taps and the step-100
     * direction check, and the raw x and y serve the drag and horizontal-release thresholds.
     */
    private float mDownY;
    private float mDownRawY;
    private float mDownRawX;
    /**
     * Vertical movement, in dp, that must be exceeded before a touch becomes a drag.
     */
    private float SCROLL_THRESHOLD_DP = 5;
    private int _commandBackDrawable;
    private int _commandFrontDrawable;
    private Canvas _canvas;
    private int _backgroundValue;
    /**
     * Pixel y bounds of the touch band set in onSizeChanged. The bottom maps to 0 percent and the
     * top to 100 percent.
     */
    private int _bottomTouchArea;
    private int _topTouchArea;
    private int _layoutWidth = 1;
    private int _layoutHeight = 1;
    /**
     * Amount added or removed per tap. A step of 100 makes drags snap to min or max by direction.
     */
    private float _scaleValue = 10;

    private int _commandBar;

    private boolean _stepPicto = false;
    private boolean _isBevelLath = false;

    private boolean isOnClick = false;
    private boolean isMove = false;

    /**
     * Width of the tablet-scaled background bitmap, reused as the bar width on tablets. It stays 0
     * until a scaled background is built.
     */
    private int backgroundSizeX = 0;

    public interface IShutterControlViewInterface {
        /**
         * call when shutter control indicates a change value
         * @param value the new value
         */
        void onValueChanged(final double value);

        /**
         * call when shutter control requires to go to a specific value
         * @param value the position value to go
         */
        void sendPositionValueRequest(final double value);
    }

    public ShutterControlView(Context context) {
        super(context);
        init(context);
    }

    public ShutterControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShutterControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * initialize ShutterControl component
     * @param context context
     */
    private void init(Context context) {
        _context = context;
        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.shutter_control_background_gauge_default_color));
        _backgroundRectangle = new Rect();

        // Starting drawables come from the default shutter picto. setBackgroundRessource replaces
        // them for a given picto and usage.
        String pictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.shutter.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.shutter.name(), pictoName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.shutter.name(), pictoName);
        _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.shutter.name(), pictoName);
        _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.shutter.name(), pictoName);
    }

    /**
     * set ShutterControl interface listener
     * @param controlViewInterface listener description
     */
    public void setControlInterfaceListener(IShutterControlViewInterface controlViewInterface) {
        _controlViewInterface = controlViewInterface;
    }

    /**
     * set min, max value
     * @param minValue min value
     * @param maxValue max value
     */
    public void setMinMaxValue(double minValue, double maxValue) {
        _controlMinValue = minValue;
        _controlMaxValue = maxValue;
    }

    /**
     * set pictoId
     * @param pictoId pictoId
     * @param usage object usage
     */
    public void setBackgroundRessource(String pictoId, String usage, boolean _stepPicto, boolean _isBevelLath) {
        // The parameters shadow the fields, hence the explicit this.
        this._stepPicto = _stepPicto;
        this._isBevelLath = _isBevelLath;

        // With a null pictoId only the two flags change and the earlier drawables stay.
        if (null != pictoId) {
            _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, usage, pictoId);
            // A bevel lath takes its front picto from getCommandFrontBisColorPictoId instead of
            // the usual front lookup.
            if(_isBevelLath){
                _commandFrontDrawable = PictosUtils.getCommandFrontBisColorPictoId(_context, usage, pictoId);
            }
            else{
                _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, usage, pictoId);
            }

            _commandBar = PictosUtils.getCommandBarPictoId(_context, usage, pictoId);
        }
    }


    /**
     * set current value
     * @param value current value
     * @param callListener true to call listener
     */
    public void setValue(double value, boolean callListener) {
        // -1 is a marker rather than a position. It sets the group flag and is replaced by 100,
        // which is also what the listener receives.
        if (-1 == value) {
            _differentGroupState = true;
            value = 100;
        } else {
            _differentGroupState = false;
        }

        // Converts the value to a truncated percent of the range; e.g. min 10, max 110 and value
        // 60 give 100*50/100 = 50. min must differ from max, and this method does not call
        // invalidate itself.
        double maxD = _controlMaxValue - _controlMinValue;
        double valueD = value - _controlMinValue;
        _valueInPercent = (int) ((100 * valueD) / maxD);

        _currentValue = value;
        // The listener is skipped when none is set or callListener is false.
        if (null != _controlViewInterface && callListener) {
            _controlViewInterface.onValueChanged(value);
        }
    }


    public void setStep(float step) {
        // The step is used by taps and by the drag rounding rule.
        this._scaleValue = step;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The draw code and the touch band both depend on the layout size and center captured
        // here.
        this._layoutWidth = View.MeasureSpec.getSize(w);
        this._layoutHeight = View.MeasureSpec.getSize(h);
        this._centerX = this._layoutWidth / 2;
        this._centerY = this._layoutHeight / 2;
        this._paint = new Paint();
        this._paint.setColor(_backgroundColor);

        // On the first layout no onDraw has run yet, so _canvas is null and these bitmaps keep
        // their intrinsic size without tablet scaling.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.shutter_control_arrow));
        _barImage = prepareBarBitmap(AppUtils.getAttrResource(_context, _commandBar));

        // Tablets use the full view height as the touch band. Phones use the background picto
        // height centred on the view, e.g. height 600 and a 300 px picto give 150 to 450.
        if (AppUtils.isOnTablet(_context)) {
            _bottomTouchArea = (_centerY + _layoutHeight / 2);
            _topTouchArea = (_centerY - _layoutHeight / 2);
        } else {
            _bottomTouchArea = (_centerY + _commandBackgroundImage.getHeight() / 2);
            _topTouchArea = (_centerY - _commandBackgroundImage.getHeight() / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is kept because drawBackgroundColorArea and the prepare helpers read _canvas.
        _canvas = canvas;
        drawBackgroundColorArea();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so pointer events of extra fingers match no case and are still
        // consumed.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                isOnClick = true;
                // Stops the parent from intercepting, so the gesture stays with this view.
                forceNotScrollHorizontallyForGridView(true);
                break;

            case MotionEvent.ACTION_MOVE:

                // A horizontal move beyond 40 dp hands interception back to the parent, letting it
                // scroll sideways.
                if (Math.abs(mDownRawX - event.getRawX()) > AppUtils.convertDpToPixel(40, _context)) {
                    forceNotScrollHorizontallyForGridView(false);
                }

                // Once a drag starts it stays a drag until the gesture ends.
                if (!isMove) {
                    // A drag needs more than SCROLL_THRESHOLD_DP of vertical movement and an
                    // attached parent.
                    isMove = Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context) && (getParent() != null);
                }

                if (isMove) {

                    // A drag cancels the tap handling on release.
                    isOnClick = false;
                    if (event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
                        // Linear map from y to percent; e.g. top 100, bottom 500 and y 300 give
                        // 100*(-200)/(-400) = 50. Outside the band the value is pinned to 100 or
                        // 0.
                        _valueInPercent = (int) (100 * (event.getY() - _bottomTouchArea) / (float) (_topTouchArea - _bottomTouchArea));
                        invalidate();
                    } else if (event.getY() < _topTouchArea) {
                        _valueInPercent = 100;
                        invalidate();
                    } else if (event.getY() > _bottomTouchArea) {
                        _valueInPercent = 0;
                        invalidate();
                    }

                    if (null != _controlViewInterface) {
                        double maxI = _controlMaxValue;
                        double minI = _controlMinValue;
                        // Converts the percent back to control units; e.g. min 0, max 255 and 50
                        // percent give 127.5, which the rule below turns into 128.
                        double imageValue = minI + (maxI - minI) * _valueInPercent / 100;
                        double intPart = (double) ((int) imageValue);
                        double decPart = imageValue - intPart;
                        float centValue = 1;
                        // A fraction below 0.5 is dropped. Otherwise the value is rounded up,
                        // e.g. 42.7 turns into 43.
                        if (0 <= decPart && decPart < 0.5) {
                            centValue = 0;
                        }

                        // With step 100 only the drag direction counts: upward gives the maximum, downward
                        // gives the minimum, no net movement keeps the computed value.
                        if (_scaleValue != 100) {
                            imageValue = imageValue - decPart + centValue;
                        } else {

                            if (mDownY - event.getY() > 0) {
                                imageValue = maxI;
                            } else if (mDownY - event.getY() < 0) {
                                imageValue = minI;
                            }
                        }
                        // The percent is recomputed from the rounded value so the drawing matches
                        // what is reported; e.g. 128 in 0 to 255 gives 50.
                        _valueInPercent = (int) (100 * (imageValue - _controlMinValue) / (_controlMaxValue - _controlMinValue));
                        // setValue stores the value and notifies the listener on every move event
                        // of a drag.
                        setValue(imageValue, true);

                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isOnClick) {
                    isOnClick = false;
                    // Converts the tap position to a percent with the same mapping as drags. A tap
                    // above the level steps up, one below steps down, and one at the level changes
                    // nothing.
                    int clickPositionPourcent = (int) (100 * (mDownY - _bottomTouchArea) / (float) (_topTouchArea - _bottomTouchArea));
                    if (_valueInPercent < 100 && clickPositionPourcent > _valueInPercent) {
                        changeValueOnActionUp(true);
                    } else if (_valueInPercent > 0 && clickPositionPourcent < _valueInPercent) {
                        changeValueOnActionUp(false);
                    }
                }

                // sendPositionValueRequest is sent on every release, tap or drag, with whatever
                // _currentValue holds.
                isMove = false;

                if (null != _controlViewInterface) {
                    _controlViewInterface.sendPositionValueRequest(_currentValue);
                }
                forceNotScrollHorizontallyForGridView(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends the request only when it was a drag.
                if (isMove && null != _controlViewInterface) {
                    _controlViewInterface.sendPositionValueRequest(_currentValue);
                }
                isMove = false;
                forceNotScrollHorizontallyForGridView(false);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Force / release the no scrolling of parent grid view, if we want to touch details
     *
     * @param status true in order to deny grid view scrolling, false to allow
     */
    private void forceNotScrollHorizontallyForGridView(boolean status) {
        // Without a parent nothing happens.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(status);
        }
    }


    /**
     * Moves the value by one step; e.g. with min 0, max 100 and step 10, 40 going up becomes 50
     * and 95 going up ends at 100.
     */
    private void changeValueOnActionUp(boolean isPlus) {

        if (isPlus) {
            _currentValue += _scaleValue;
        } else {
            _currentValue -= _scaleValue;
        }

        // Clamped to the configured min and max.
        if (_currentValue > _controlMaxValue) {
            _currentValue = _controlMaxValue;
        }
        if (_currentValue < _controlMinValue) {
            _currentValue = _controlMinValue;
        }

        // The percent then follows the new value, and a redraw is requested before the listener is
        // told.
        double maxD = _controlMaxValue - _controlMinValue;
        double valueD = _currentValue - _controlMinValue;
        _valueInPercent = (int) ((100 * valueD) / maxD);

        invalidate();
        setValue(_currentValue, true);
    }

    private void drawBackgroundColorArea() {
        // Height of the rectangle from the top, which is the unfilled part; e.g. height 400 at 30
        // percent gives 280. On tablets the rectangle is inset by 1 dp.
        _backgroundValue = _layoutHeight * (100 - _valueInPercent) / 100;
        if (AppUtils.isOnTablet(_context)) {
            int strokeWidth = (int) AppUtils.convertDpToPixel(1f, _context);

            _backgroundRectangle.set(strokeWidth, strokeWidth, _layoutWidth - strokeWidth, _backgroundValue - strokeWidth);
        } else {
            _backgroundRectangle.set(0, 0, _layoutWidth, _backgroundValue);
        }
        // The rectangle is painted only when the theme attribute control_dynamic_background is
        // true.
        if (AppUtils.getAttrBool(_context, R.attr.control_dynamic_background)) {
            _canvas.drawRect(_backgroundRectangle, _paint);
        }

        // Rebuilding on each draw keeps the clipping in step with the current percent and, on
        // tablets, scales to the canvas height.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - _commandBackgroundImage.getWidth() / 2, _centerY - _commandBackgroundImage.getHeight() / 2, null);

        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        _canvas.drawBitmap(_commandForegroundImage, _centerX - _commandForegroundImage.getWidth() / 2, _centerY - _commandForegroundImage.getHeight() / 2, null);

        _barImage = prepareBarBitmap(AppUtils.getAttrResource(_context, _commandBar));
        _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.shutter_control_arrow));


        int centerPosition;

        // Offset of the arrows from the top of the front picto. It is 0 at 100 percent, the full
        // height at 0 percent, and mid height in the group state.
        if (!_differentGroupState) {
            centerPosition = _commandForegroundImage.getHeight() - (_commandForegroundImage.getHeight() * _valueInPercent / 100);
        } else {
            centerPosition = _commandForegroundImage.getHeight() - (_commandForegroundImage.getHeight() * 50 / 100);
        }

        // The bar is drawn only for a real bar bitmap taller than 1 px.
        if (null != _barImage && _barImage.getHeight() > 1) {

            // While a bar is drawn the offset is held between 3 and 97 percent; e.g. front height
            // 200 at 1 percent gives 200 - 6 = 194.
            if (!_differentGroupState && _valueInPercent <= 3) {
                centerPosition = _commandForegroundImage.getHeight() - (_commandForegroundImage.getHeight() * 3 / 100);
            } else if (!_differentGroupState && _valueInPercent >= 97) {
                centerPosition = _commandForegroundImage.getHeight() - (_commandForegroundImage.getHeight() * 97 / 100);
            }

            _canvas.drawBitmap(_arrowsImage, _centerX - _arrowsImage.getWidth() / 2, _centerY + centerPosition - _commandForegroundImage.getHeight() / 2 - _arrowsImage.getHeight() / 2, null);
            _canvas.drawBitmap(_barImage, _centerX - _barImage.getWidth() / 2, _centerY + centerPosition - _commandForegroundImage.getHeight() / 2 - _barImage.getHeight() / 2, null);

            // Returning here keeps the arrows from being drawn a second time.
            return;
        }

        _canvas.drawBitmap(_arrowsImage, _centerX - _arrowsImage.getWidth() / 2, _centerY + centerPosition - _commandForegroundImage.getHeight() / 2 - _arrowsImage.getHeight() / 2, null);
    }

    /**
     * Builds the arrows bitmap at intrinsic size, halved on tablets, with a 2 px minimum per side
     * because createBitmap rejects zero sizes.
     */
    private Bitmap prepareArrowBitmap(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        if (AppUtils.isOnTablet(_context)) {
            drawableWidth /= 2;
            drawableHeight /= 2;
        }
        if (drawableWidth <= 1) {
            drawableWidth = 2;
        }

        if (drawableHeight <= 1) {
            drawableHeight = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Canvas c = new Canvas(bitmap);


        // At 100 percent only the lower half is drawn and at 0 percent only the upper half. A step
        // picto in normal state leaves the bitmap empty, while the group state draws it whole.
        if (!_differentGroupState) {
            if (!_stepPicto) {
                if (_valueInPercent == 100) {
                    c.clipRect(0, drawableHeight * 50 / 100, drawableWidth, drawableHeight);
                } else if (_valueInPercent == 0) {
                    c.clipRect(0, 0, drawableWidth, drawableHeight * 50 / 100);
                }

                drawable.draw(c);
            }
        } else {
            drawable.draw(c);
        }

        return bitmap;
    }

    private Bitmap prepareBarBitmap(int drawableId) {
        // A 0 id or the rectangle attribute yields no bar, so the draw code shows the arrows
        // alone.
        if (drawableId == R.attr.rectangle || drawableId == 0) {
            return null;
        }

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // On tablets, once a scaled background exists, the bar takes its width and 1/1.75 of its
        // intrinsic height.
        if (AppUtils.isOnTablet(_context) && null != _canvas && backgroundSizeX > 0) {
            drawableWidth = backgroundSizeX;
            drawableHeight = (int) (drawableHeight / 1.75F);
        }
        if (drawableWidth <= 0) {
            drawableWidth = 1;
        }

        if (drawableHeight <= 0) {
            drawableHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Canvas c = new Canvas(bitmap);

        // The bitmap is left transparent for step pictos unless in the group state.
        if (!_differentGroupState) {
            if (!_stepPicto) {
                drawable.draw(c);
            }
        } else {
            drawable.draw(c);
        }

        return bitmap;
    }

    private Bitmap prepareBackgroundBitmap(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        if (AppUtils.isOnTablet(_context) && null != _canvas) {
            // Scales the picto to canvas height / 2.75; e.g. canvas 550 and intrinsic 100 give
            // ratio 2, so 200 px. The scaled width is stored for the bar.
            float ratio = ((float) _canvas.getHeight() / 2.75f) / (float) drawableHeight;
            drawableWidth *= ratio;
            drawableHeight *= ratio;
            backgroundSizeX = drawableWidth;
        }
        if (drawableWidth <= 1) {
            drawableWidth = 2;
        }

        if (drawableHeight <= 1) {
            drawableHeight = 2;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Canvas c = new Canvas(bitmap);

        // Without a step picto only the bottom part matching the percent is visible; e.g. height
        // 200 at 25 percent shows rows 150 to 200.
        if (_stepPicto) {
            c.clipRect(0, 0, drawableWidth, drawableHeight);
        } else {
            c.clipRect(0, drawableHeight - _valueInPercent * drawableHeight / 100, drawableWidth, drawableHeight);
        }

        drawable.draw(c);

        return bitmap;
    }

    private Bitmap prepareForegroundBitmap(int drawableId) {

        int pictoId = drawableId;

        if (_stepPicto) {
            // Step pictos ignore drawableId and take the image of the swing shutter default picto
            // that matches the percent.
            pictoId = PictosUtils.getCommandPictoIdFromStepValue(_context, AppUsage.swingShutter.name(), PictosUtils.getDefaultPictoName(_context, AppUsage.swingShutter.name()), _valueInPercent);
        }

        Drawable drawable = ContextCompat.getDrawable(_context, pictoId);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (AppUtils.isOnTablet(_context) && null != _canvas) {
            float ratio = ((float) _canvas.getHeight() / 2.75f) / (float) drawableHeight;
            drawableWidth *= ratio;
            drawableHeight *= ratio;
        }
        if (drawableWidth <= 1) {
            drawableWidth = 2;
        }

        if (drawableHeight <= 1) {
            drawableHeight = 2;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        Canvas c = new Canvas(bitmap);

        if (_stepPicto) {
            c.clipRect(0, 0, drawableWidth, drawableHeight);
        } else {
            // Shows the top part left uncovered by the back picto; e.g. height 200 at 25 percent
            // shows rows 0 to 150.
            c.clipRect(0, 0, drawableWidth, drawableHeight * (100 - _valueInPercent) / 100);
        }

        drawable.draw(c);

        return bitmap;
    }
}
