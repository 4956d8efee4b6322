/*
 * Shows a gate picto as a vertical gauge and lets the user set its level by dragging or tapping,
 * or fire a trigger gate by pressing. _valueInPercent drives everything drawn: a themed fill
 * rectangle from the top, the back and front picto layers split at that height, and an arrow or
 * impulse picto placed on it. setValue converts a value in the min/max range to that percentage.
 * The touch handlers work the other way, turning finger positions inside the band computed by
 * onSizeChanged into a percentage and a value. Results go out through IControlViewInterface, and
 * all bitmaps are rebuilt on every draw, so picto and level changes appear on the next redraw.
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

public class GateControlView extends AppCompatImageView {
    /**
     * _isTriggerGate switches the touch handling and the arrow picto; _valueUnknown is set when
     * setValue receives -1 and makes the arrow sit mid-picto, drawn whole.
     */
    private boolean _isTriggerGate = false;
    private boolean _valueUnknown = false;
    private IControlViewInterface _controlViewInterface = null;
    private double _controlMinValue = 0;
    private double _controlMaxValue = 100;
    private Canvas _canvas;
    private Context _context;
    private int _backgroundColor;
    private Rect _backgroundRectangle;
    private int _backgroundValue;
    private int _centerX;
    private int _layoutWidth = 1;
    private int _layoutHeight = 1;
    private int _centerY;
    private Bitmap _arrowsImage;
    private Bitmap _commandForegroundImage;
    private Bitmap _commandBackgroundImage;
    /**
     * Vertical band in view pixels that a drag maps onto 0 to 100 percent; set in onSizeChanged.
     */
    private int _bottomTouchArea;
    private int _topTouchArea;
    /**
     * Level as an integer percent from the top: 0 draws no fill and 100 fills the whole view
     * height.
     */
    private int _valueInPercent;
    private Paint _paint;
    /**
     * Press position: mDownY is in view coordinates for the tap and two-state logic, while the raw
     * coordinates are in screen pixels for the drag thresholds.
     */
    private float mDownY;
    private float mDownRawY;
    private float mDownRawX;
    /**
     * Vertical travel in dp before a press counts as a drag instead of a tap.
     */
    private float SCROLL_THRESHOLD_DP = 5;

    /**
     * Amount added or removed per tap; a value of 100 also turns dragging into a two-state choice.
     */
    private float _scaleValue = 10;
    /**
     * Last value passed to setValue, in range units; every release sends it.
     */
    private double _currentValue;
    /**
     * isOnClick stays true from the press until a drag starts, marking a tap; isMove records that
     * the drag threshold was passed.
     */
    private boolean isOnClick = false;
    private boolean isMove = false;
    private int _commandBackDrawable;
    private int _commandFrontDrawable;

    public GateControlView(Context context) {
        super(context);
        init(context);
    }

    public GateControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GateControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        _context = context;
        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.gate_control_background_gauge_default_color));
        _backgroundRectangle = new Rect();
        String defaultPictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.gate.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.gate.name(), defaultPictoName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.gate.name(), defaultPictoName);
    }

    /**
     * onValueChanged fires on value changes that ask for it. sendLevelValueRequest fires on
     * release or a cancelled drag for level gates, and sendLevelTriggerValueRequest on release
     * for trigger gates.
     */
    public interface IControlViewInterface {
        void onValueChanged(double value);

        void sendLevelValueRequest(double value);

        void sendLevelTriggerValueRequest();
    }

    public void setControlInterfaceListener(IControlViewInterface listener) {
        this._controlViewInterface = listener;
    }

    public void setIsTrigger(boolean isTrigger) {
        this._isTriggerGate = isTrigger;
    }


    /**
     * Every value-to-percent conversion divides by max - min, so these two define the whole 0 to
     * 100 scale.
     */
    public void setMinMaxValue(double controlMinValue, double controlMaxValue) {
        this._controlMinValue = controlMinValue;
        this._controlMaxValue = controlMaxValue;
    }


    /**
     * Only swaps the attribute ids; the bitmaps pick them up on the next draw, since
     * drawBackgroundColorArea rebuilds them each time. A null image keeps the current pictos.
     */
    public void setBackgroundRessource(String image) {
        if (image != null) {
            _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.gate.name(), image);
            _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.gate.name(), image);
        }
    }

    /**
     * Does not redraw by itself, so the new level shows at the next redraw. With a range of 0 to
     * 200, a value of 50 gives 25 percent.
     */
    public void setValue(double value, boolean sendInterface) {
        // -1 means the value is unknown
        if (value == -1) {
            _valueUnknown = true;
            // Stored as 0 so the percent math works on a number, while the unknown flag moves the
            // arrow to mid-picto instead of the level.
            value = 0;
        } else {
            _valueUnknown = false;
        }
        this._currentValue = value;
        _valueInPercent = (int) (((value - _controlMinValue) * 100.0) / (_controlMaxValue - _controlMinValue));
        if (_controlViewInterface != null && sendInterface)
            this._controlViewInterface.onValueChanged(value);

    }


    /**
     * Values other than 100 only change the tap step; dragged values are rounded to whole units
     * regardless.
     */
    public void setStep(float step) {
        this._scaleValue = step;

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        _layoutWidth = View.MeasureSpec.getSize(w);
        _layoutHeight = View.MeasureSpec.getSize(h);
        _centerX = _layoutWidth / 2;
        _centerY = _layoutHeight / 2;

        _paint = new Paint();
        _paint.setColor(_backgroundColor);


        // here we apply picto if any

        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));

        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));

        if (_isTriggerGate) {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
        } else {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
        }

        // TOUCH interaction area
        if (AppUtils.isOnTablet(_context)) {
            // On tablets the band is the whole view height. On phones it is the background picto's
            // height centred on the view, for example 90 to 210 for a 300 pixel view and a 120
            // pixel picto, using the bitmap just built at intrinsic size.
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
        _canvas = canvas;
        drawBackgroundColorArea();


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();

        if (_isTriggerGate) {
            onTouchEventForTriggerGate(event, action, y);

        } else // dimmer and on/off gate share the same handling
        {
            onTouchEventForDimmerAndOnOFFGate(event, action, y);
        }

        // Returning true for every event keeps this view receiving the rest of the gesture after
        // the press.
        return true;
    }

    private void onTouchEventForDimmerAndOnOFFGate(MotionEvent event, int action, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                isOnClick = true;
                // Stops ancestors from intercepting so a surrounding grid does not take the
                // gesture while the gauge is used.
                forceNotScrollHorizontallyForGridView(true);

                break;

            case MotionEvent.ACTION_MOVE:

                // More than 40 dp of horizontal travel hands the gesture back to the parent so it
                // can scroll sideways.
                if (Math.abs(mDownRawX - event.getRawX()) > AppUtils.convertDpToPixel(40, _context)) {
                    forceNotScrollHorizontallyForGridView(false);
                }
                if (!isMove) {

                    // Once vertical travel passes the threshold, the press stays a drag for the
                    // rest of the gesture.
                    if ((Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context)) && getParent() != null) {
                        isMove = true;
                    }
                }

                if (isMove) {
                    isOnClick = false;
                    if (event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
                        // Maps the finger into the band: with a band of 90 to 210, y = 150 gives
                        // 60 * 100 / 120 = 50 percent. Above the band it clamps to 0 and below it
                        // to 100.
                        _valueInPercent = ((int) ((event.getY() - _topTouchArea) * 100f)) / (_bottomTouchArea - _topTouchArea);
                        invalidate();
                    } else if (event.getY() < _topTouchArea) {
                        _valueInPercent = 0;
                        invalidate();
                    } else if (event.getY() > _bottomTouchArea) {
                        _valueInPercent = 100;
                        invalidate();
                    }


                    // increase or decrease gateValue when is possible
                    if (_controlViewInterface != null) {
                        // Converts the percent back to range units: 45 percent of 0 to 30 is 13.5,
                        // which rounds to 14, and the percent is then recomputed as 46.
                        double value = _controlMinValue + ((_controlMaxValue - _controlMinValue) * _valueInPercent / 100);
                        // Rounds on the fractional part: below .5 the value is floored, otherwise
                        // it is floored and raised by one. 37.4 gives 37 and 37.6 gives 38.
                        double dec = value - (int) value;
                        // we remove decimal
                        float scaleFloat = 0.5 > dec && dec >= 0 ? 0 : 1;
                        // A step of 100 makes the control two-state. Dragging up from the press
                        // point gives the minimum, dragging down gives the maximum, and no vertical
                        // travel keeps the unsnapped value.
                        if (this._scaleValue != 100) {
                            value = value - dec + scaleFloat;
                        } else {
                            if (mDownY - event.getY() > 0) {
                                value = _controlMinValue;
                            } else if (mDownY - event.getY() < 0) {
                                value = _controlMaxValue;
                            }
                        }

                        // better precision for percent
                        _valueInPercent = ((int) (((value - _controlMinValue) * 100.0) / (_controlMaxValue - _controlMinValue)));
                        // Stores the value in _currentValue and reports it through onValueChanged.
                        setValue(value, true);

                    }
                }


                break;
            case MotionEvent.ACTION_UP:
                // click case
                if (isOnClick) {
                    isOnClick = false;
                    // Percent of the press point within the band: pressing at y = 180 in a band of
                    // 90 to 210 gives 75. A press below the fill line adds one step, a press above
                    // it removes one, and a press on the line changes nothing.
                    float yCoord = (mDownY - _topTouchArea) * 100f;
                    int yValueInPercent = (int) (yCoord / (_bottomTouchArea - _topTouchArea));

                    if (_valueInPercent < 100 && yValueInPercent > _valueInPercent) {
                        changeValueOnActionUp(true);

                    } else if (_valueInPercent > 0 && yValueInPercent < _valueInPercent) {
                        changeValueOnActionUp(false);

                    }


                }
                // user just stop touch the interface
                isMove = false;
                // Every release, tap or drag, sends _currentValue as the level request.
                if (_controlViewInterface != null)
                    _controlViewInterface.sendLevelValueRequest(_currentValue);
                forceNotScrollHorizontallyForGridView(false);
                break;


            case MotionEvent.ACTION_CANCEL:
                // Cancel releases the parent and ends the drag; a drag sends the level it reached.
                if (isMove && _controlViewInterface != null)
                    _controlViewInterface.sendLevelValueRequest(_currentValue);
                isMove = false;
                forceNotScrollHorizontallyForGridView(false);
                break;
            default:
                // Last case to handle all other possibilities
        }
    }

    private void onTouchEventForTriggerGate(MotionEvent event, int action, float y) {
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                // A trigger gate has no level. Pressing shows it fully filled; the release
                // empties it and sends the trigger request, a cancel only empties it.
                _valueInPercent = 100;
                invalidate();
                forceNotScrollHorizontallyForGridView(true);
                break;
            case MotionEvent.ACTION_UP:
                _valueInPercent = 0;
                invalidate();
                if (_controlViewInterface != null)
                    _controlViewInterface.sendLevelTriggerValueRequest();
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                _valueInPercent = 0;
                invalidate();
                forceNotScrollHorizontallyForGridView(false);
                break;
            default:
                // Last case to handle all other possibilities
        }
    }

    /**
     * true keeps ancestors from intercepting the gesture and false gives it back; nothing happens
     * when the view has no parent.
     */
    private void forceNotScrollHorizontallyForGridView(boolean notHandled) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(notHandled);
    }


    /**
     * Moves _currentValue by one step, then refreshes the percent, redraws and reports through
     * setValue. With a step of 10 and a maximum of 100, adding to 95 gives 105, which is clamped
     * to 100.
     */
    private void changeValueOnActionUp(boolean addValue) {
        if (addValue) {
            _currentValue += _scaleValue;
        } else {
            _currentValue -= _scaleValue;
        }
        // Clamped to the range set through setMinMaxValue.
        if (_currentValue > _controlMaxValue) _currentValue = _controlMaxValue;
        if (_currentValue < _controlMinValue) _currentValue = _controlMinValue;
        _valueInPercent = ((int) (((_currentValue - _controlMinValue) * 100.0) / (_controlMaxValue - _controlMinValue)));
        invalidate();
        this.setValue(_currentValue, true);
    }

    private void drawBackgroundColorArea() {
        // dynamic control
        // background gate -> 0 is the top

        _backgroundValue = (_layoutHeight * _valueInPercent) / 100;

        // The fill is the top part of the view, 120 pixels for 40 percent of a 300 pixel view. On
        // tablets it is inset by 1 dp, and it is painted only when the theme enables
        // control_dynamic_background.
        if (AppUtils.isOnTablet(_context)) {
            float border = AppUtils.convertDpToPixel(1, _context);
            _backgroundRectangle.set((int) border, (int) border, _layoutWidth - (int) border, _backgroundValue - (int) border);
        } else {
            _backgroundRectangle.set(0, 0, _layoutWidth, _backgroundValue);
        }

        if (AppUtils.getAttrBool(_context, R.attr.control_dynamic_background))
            _canvas.drawRect(_backgroundRectangle, _paint);

        // overlay picto
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));

        // _canvas is set by this point, so on tablets the rebuilt layers get their scaled size.
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - (_commandBackgroundImage.getWidth() / 2), _centerY - (_commandBackgroundImage.getHeight() / 2), null);

        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        _canvas.drawBitmap(_commandForegroundImage, _centerX - (_commandForegroundImage.getWidth() / 2), _centerY - (_commandForegroundImage.getHeight() / 2), null);

        int commandHeight = _commandForegroundImage.getHeight();
        // gate
        if (_isTriggerGate) {
            // impulse drawable
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.rond_impuls));
            // The impulse picto always sits at the middle of the command picto, with position
            // being half its height.
            int position = commandHeight - (commandHeight * 50 / 100);

            _canvas.drawBitmap(_arrowsImage, _centerX - (_arrowsImage.getWidth() / 2), _centerY +position - (_commandForegroundImage.getHeight() / 2) - (_arrowsImage.getHeight() / 2), null);
        }
        // command
        else {

            // position is the arrow's offset from the picto's top edge: for a 120 pixel picto at
            // 25 percent it is 30, so the arrow is centred 30 pixels below that edge. An unknown
            // value puts it at the middle.
            int position = _valueUnknown ? commandHeight - (commandHeight * 50 / 100) : (commandHeight * _valueInPercent / 100);

            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
            _canvas.drawBitmap(_arrowsImage, _centerX - (_arrowsImage.getWidth() / 2), _centerY + position - (_commandForegroundImage.getHeight() / 2) - (_arrowsImage.getHeight() / 2), null);
        }
    }


    private Bitmap prepareArrowBitmap(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int pictoWidth = drawable.getIntrinsicWidth();
        int pictoHeight = drawable.getIntrinsicHeight();

        // Level arrows are drawn at half size on tablets; trigger impulse pictos keep their size.
        if (AppUtils.isOnTablet(_context) && !_isTriggerGate) {
            pictoWidth = pictoWidth / 2;
            pictoHeight = pictoHeight / 2;
        }

        if (pictoWidth <= 1) {
            pictoWidth = 2;
        }
        if (pictoHeight <= 1) {
            pictoHeight = 2;
        }

        Bitmap arrowBitmap = Bitmap.createBitmap(pictoWidth, pictoHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, pictoWidth, pictoHeight);
        Canvas arrowCanvas = new Canvas(arrowBitmap);
        // At 0 percent only the lower half of the arrow is kept and at 100 percent only the upper
        // half. Any other level, an unknown value or a trigger gate shows the whole picto.
        if (!_valueUnknown) {
            if (!_isTriggerGate) {
                if (_valueInPercent == 0) arrowCanvas.clipRect(0, pictoHeight * 50 / 100, pictoWidth, pictoHeight);
                else if (_valueInPercent == 100)
                    arrowCanvas.clipRect(0, 0, pictoWidth, pictoHeight * 50 / 100);
            } else arrowCanvas.clipRect(0, 0, pictoWidth, pictoHeight);
        } else arrowCanvas.clipRect(0, 0, pictoWidth, pictoHeight);
        drawable.draw(arrowCanvas);
        return arrowBitmap;
    }

    private Bitmap prepareBackgroundBitmap(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int pictoWidth = drawable.getIntrinsicWidth();
        int pictoHeight = drawable.getIntrinsicHeight();

        // On tablets, once a canvas is known, the picto is scaled with its aspect kept: tall
        // pictos to 1/2.75 of the canvas height, others to 1/1.25 of its width. An 80 by 100 picto
        // on a 550 pixel high canvas gets a factor of 2 and becomes 160 by 200. Before the first
        // draw _canvas is null and the intrinsic size is used.
        if (pictoWidth < pictoHeight) {
            if (AppUtils.isOnTablet(_context) && _canvas != null) {
                float percentWidth = (_canvas.getHeight() / 2.75f) / pictoHeight;
                pictoWidth = (int) (pictoWidth * percentWidth);
                pictoHeight = (int) (pictoHeight * percentWidth);
            }
        } else {
            if (AppUtils.isOnTablet(_context) && _canvas != null) {
                float percentWidth = (_canvas.getWidth() / 1.25f) / pictoWidth;
                pictoWidth = (int) (pictoWidth * percentWidth);
                pictoHeight = (int) (pictoHeight * percentWidth);
            }
        }

        // Drawables without an intrinsic size report -1 and Bitmap.createBitmap needs sizes of at
        // least 1, so small sizes are raised to 2.
        if (pictoWidth <= 1) {
            pictoWidth = 2;
        }
        if (pictoHeight <= 1) {
            pictoHeight = 2;
        }
        Bitmap backgroundBitmap = Bitmap.createBitmap(pictoWidth, pictoHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, pictoWidth, pictoHeight);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
        // Keeps the part below the fill line, and the front layer keeps the part above it, so the
        // two join into one picto. At 40 percent of a 200 pixel picto the split is at row 80.
        backgroundCanvas.clipRect(0, (_valueInPercent * pictoHeight) / 100, pictoWidth, pictoHeight);
        drawable.draw(backgroundCanvas);
        return backgroundBitmap;

    }

    private Bitmap prepareForegroundBitmap(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int pictoWidth = drawable.getIntrinsicWidth();
        int pictoHeight = drawable.getIntrinsicHeight();
        // Same sizing as the background layer, so both layers line up when centred.
        if (pictoWidth < pictoHeight) {
            if (AppUtils.isOnTablet(_context) && _canvas != null) {
                float percentWidth = (_canvas.getHeight() / 2.75f) / pictoHeight;
                pictoWidth = (int) (pictoWidth * percentWidth);
                pictoHeight = (int) (pictoHeight * percentWidth);
            }
        } else {
            if (AppUtils.isOnTablet(_context) && _canvas != null) {
                float percentWidth = (_canvas.getWidth() / 1.25f) / pictoWidth;
                pictoWidth = (int) (pictoWidth * percentWidth);
                pictoHeight = (int) (pictoHeight * percentWidth);
            }
        }
        if (pictoWidth <= 1) {
            pictoWidth = 2;
        }
        if (pictoHeight <= 1) {
            pictoHeight = 2;
        }

        Bitmap foregroundBitmap = Bitmap.createBitmap(pictoWidth, pictoHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, pictoWidth, pictoHeight);
        Canvas foregroundCanvas = new Canvas(foregroundBitmap);
        // Keeps the rows from the top down to the fill line, the complement of the background
        // clip.
        foregroundCanvas.clipRect(0, 0, pictoWidth, (pictoHeight * _valueInPercent) / 100);
        drawable.draw(foregroundCanvas);
        return foregroundBitmap;
    }
}
