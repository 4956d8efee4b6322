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
 * Widget gérant le pilotage des éclairages
 */
public class LightControlView extends AppCompatImageView {

    // Contexte

    private Context _context;

    // Objet Android
    private Paint _paint;


    // Valeur

    /**
     * Variable locale de stockage de la valeur du controle
     */
    private double _currentValue;

    /**
     * valeur courante du controle en pourcentage
     */
    private int _valueInPercent;

    /**
     * Savoir si le controle est un controle Trigger
     */
    private boolean _isTriggerLight = false;


    // MinMax
    /**
     * Savoir si les équipements du groupe ont des powerstate différents(cas light - dimmer)
     */
    private boolean _differentGroupState = false;

    /**
     * Valeurs min et max du controle
     */
    private double _controlMinValue;
    private double _controlMaxValue;

    // Touch event variable
    private float mDownY;
    /* variable to know if it was a move or just a touch*/
    private boolean isMove;
    /* variable to know if it was a click*/
    private boolean isOnClick;
    private float mDownRawY;
    private float mDownRawX;
    /** Variable to the value of a distance of scroll in dp */
    private final float SCROLL_THRESHOLD_DP = 5f;



    private Canvas _canvas;

    // Position x et y du centre du controle
    private int _centerX, _centerY;

    //Positions en y des extrémités supérieures et inférieures des zones tactiles du controle
    private int _topTouchArea;
    private int _bottomTouchArea;



    private int _backgroundColor;

    private int _commandBackDrawable;

    private int _commandFrontDrawable;

    private Bitmap _commandBackgroundImage;

    private Bitmap _commandForegroundImage;

    private Bitmap _arrowsImage;

    private IControlViewInterface _controlViewInterface = null;

    private Rect _backgroundRectangle;


    //--------------------Autres-------------------------------------


    private int _layoutWidth = 1;

    private int _layoutHeight = 1;
    private float _scaleValue = 10;

    // Ctor
    public LightControlView(Context context) {
        super(context);
        init(null, 0, context);
    }

    public LightControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public LightControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {

        _context = context;

        _controlMinValue = 0;
        _controlMaxValue = 100;

        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.light_control_background_gauge_default_color));

        // Creation du rectangle correspondant a la zone du controle: utiliser dans la methode onDraw
        _backgroundRectangle = new Rect();

        //Set default drawables :
        String defaultPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.light.name());
        _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.light.name(), defaultPicto);
        _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.light.name(), defaultPicto);
    }

    public void setControlInterfaceListener(IControlViewInterface controlViewInterface) {
        _controlViewInterface = controlViewInterface;
    }

    public void setIsTrigger(boolean isTrigger) {
        _isTriggerLight = isTrigger;
    }

    public void setMinMaxValue(double minValue, double maxValue) {
        _controlMinValue = minValue;
        _controlMaxValue = maxValue;
    }

    public void setBackgroundRessource(String light) {
        if (light != null) {
            _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(getContext(), AppUsage.light.name(), light);
            _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(getContext(), AppUsage.light.name(), light);
        }
    }

    /**
     * Sets the value from the device. The value -1 marks a group whose members have different
     * power states: it is stored as 0 and the arrow is held at mid-height. onValueChanged is
     * called only when isTO is true.
     */
    public void setValue(double value, boolean isTO) {
        if (value == -1) {
            _differentGroupState = true;
            value = 0;
        } else {
            _differentGroupState = false;
        }
        // Truncated toward zero: with range 0..30, value 15 gives 50 and value 10 gives 33.
        _valueInPercent = (int) (100 * (value - _controlMinValue)
                / (_controlMaxValue - _controlMinValue));
        _currentValue = value;

        // Informer le change listener s'il existe
        if (_controlViewInterface != null && isTO) {
            _controlViewInterface.onValueChanged(value);
        }
    }

    public void setStep(float savStep){

        _scaleValue = savStep;
    }


    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        _layoutWidth = View.MeasureSpec.getSize(xNew);
        _layoutHeight = View.MeasureSpec.getSize(yNew);

        // Considerer que le point [0,0] correspond au centre du cote du centre du controle
        _centerX = _layoutWidth / 2;
        _centerY = _layoutHeight / 2;

        // Creer le paint utilise pour le trac√© du controle
        _paint = new Paint();
        _paint.setColor(_backgroundColor);

        // Bitmaps are first built here, before any onDraw, so _canvas is still null and the tablet
        // rescale in the prepare methods is skipped. The background bitmap must exist before the
        // phone branch below reads its height.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));

        if (_isTriggerLight){
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context,R.attr.rond_impuls));
        }else {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context, R.attr.control_arrow));
        }

        // On tablet the touch area spans the whole view height; on phone it covers only the height
        // of the background picto, centred on the view.
        if (AppUtils.isOnTablet(_context)) {
            _bottomTouchArea = (_centerY + _layoutHeight / 2);
            _topTouchArea = (_centerY - _layoutHeight / 2);
        } else {
            _bottomTouchArea =(_centerY+_commandBackgroundImage.getHeight()/2);
            _topTouchArea = (_centerY-_commandBackgroundImage.getHeight()/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept so the prepare methods can read the canvas height for the tablet rescale.
        _canvas = canvas;

        // Dessiner la couleur de fond du controle
        drawBackgroundColorArea();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float yPos = event.getY();
        if (_isTriggerLight){
            onTouchEventForTriggerLight(event,action,yPos);
        }else {
            onTouchEventForDimmerAndOnOFFLight(event, action, yPos);
        }

        // Always consumes the event so the later MOVE and UP of the same gesture reach this view.
        return true;
    }

    private void onTouchEventForDimmerAndOnOFFLight(MotionEvent event, int action, float yPos) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                /**Set the value for bound the isMove event, each move event isn't a click*/
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                /* Set this to true, to pretend that it was a click event.*/
                isOnClick = true;
                // Stops the parent from intercepting, so a scrolling container does not take over
                // the vertical drag. It is released on UP, on CANCEL or on a wide horizontal move.
                forceNotScrollHorizontallyForGridView(true);

                break;
            case MotionEvent.ACTION_UP:
                if (isOnClick) {
                    isOnClick = false;
                    // Percent of the touch-down point within the touch area: 0 at the bottom and
                    // 100 at the top, since screen Y grows downward. With top 100, bottom 300 and
                    // a tap at 150: 100*(150-300)/(100-300) = 75. A tap above the current level
                    // steps up by one _scaleValue, a tap below steps down, and a tap at the level
                    // does nothing.
                    int percent = (int) (100 * (mDownY - _bottomTouchArea) / (_topTouchArea - _bottomTouchArea));
                    if (_valueInPercent < 100 && percent > _valueInPercent) {
                        changeValueOnActionUp(true);
                    } else if (_valueInPercent > 0 && percent < _valueInPercent) {
                        changeValueOnActionUp(false);
                    }
                }
                // The brightness request is sent on every UP, with _currentValue, whether or not a
                // tap or drag changed it.
                isMove = false;
                if (_controlViewInterface != null)
                    _controlViewInterface.sendSetBrightnessValueRequest(_currentValue);
                forceNotScrollHorizontallyForGridView(false);
                break;
            // A horizontal drift over 40dp hands the gesture back to the parent. isMove latches
            // once the vertical travel from the down point passes 5dp and stays set until UP or
            // CANCEL; from then on the gesture is no longer treated as a tap.
            case MotionEvent.ACTION_MOVE:
                    /* Let the parent scroll horizontally when the horizontal move exceeds 40dp*/
                if (Math.abs(mDownRawX - event.getRawX()) > AppUtils.convertDpToPixel(40f, _context)) {
                    forceNotScrollHorizontallyForGridView(false);
                }
                /* Check if it wasn't a click */
                if (!isMove) {
                    /* Calculate the value to know if it was a move or click event*/
                    isMove = (Math.abs(mDownRawY - event.getRawY()) > AppUtils.convertDpToPixel(SCROLL_THRESHOLD_DP, _context));
                }
                /* if it is a move, the value is assign/calculated*/
                if (isMove) {
                    /* a move is not a click*/
                    isOnClick = false;
                /* Limiter la valeur du controle entre min et max lorsque le curseur sort a l'exterieur de
                controle*/
                    if (event.getY() >= _topTouchArea && event.getY() <= _bottomTouchArea) {
                        // Inside the touch area the percent follows the finger; above the area it
                        // is clamped to 100, below it to 0.
                        _valueInPercent = (int) (100 * (yPos - _bottomTouchArea)
                                / (_topTouchArea - _bottomTouchArea));
                        invalidate();
                    } else if (event.getY() < _topTouchArea) {
                        _valueInPercent = 100;
                        invalidate();
                    } else if (event.getY() > _bottomTouchArea) {
                        _valueInPercent = 0;
                        invalidate();
                    }
                /* Informer le listener de l'evenement que la valeur a change et lui passer la nouvelle
                valeur de controle*/
                    if (_controlViewInterface != null) {
                        // Converts the percent back to a value, then rounds it: a fractional part
                        // under 0.5 is dropped, and a fractional part of 0.5 or more is rounded
                        // up. Range 0..30 at 55% gives 16.5, which becomes 17; at 40% it gives
                        // 12, unchanged.
                        double valueControl = _controlMinValue
                                + (_controlMaxValue - _controlMinValue) * _valueInPercent/ 100;
                        double rest = valueControl-(int)valueControl;
                        float step = 1;
                        if (0 <= rest && rest < 0.5) {
                            step = 0;
                        }
                        // With a step of 100 the drag only picks an end: above the down point the
                        // value becomes _controlMaxValue, below it _controlMinValue, and at the same
                        // height the unsnapped value is kept.
                        if (_scaleValue != 100) {
                            valueControl = valueControl - rest + step;
                            valueControl = Math.min(valueControl, _controlMaxValue);
                        }else {
                            if (mDownY - event.getY() > 0){
                                valueControl = _controlMaxValue;
                            }
                            else if (mDownY - event.getY() < 0){
                                valueControl = _controlMinValue;
                            }
                        }
                        // Recomputed from the snapped value so the drawn level matches the value
                        // passed to the listener.
                        _valueInPercent = (int) (100 * (valueControl - _controlMinValue)
                            / (_controlMaxValue - _controlMinValue));
                        // Stores the value and notifies onValueChanged; the brightness request
                        // itself waits for UP.
                        setValue(valueControl, true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isMove && _controlViewInterface != null)
                    _controlViewInterface.sendSetBrightnessValueRequest(_currentValue);
                isMove = false;
                forceNotScrollHorizontallyForGridView(false);
                break;
        }
    }

    private void onTouchEventForTriggerLight(MotionEvent event, int action, float yPos) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                /**Set the value for bound the moveSlop event, each move event isn't a click*/
                mDownY = event.getY();
                mDownRawY = event.getRawY();
                mDownRawX = event.getRawX();
                // A trigger has no level. Pressed, it shows full; released, it shows empty and
                // fires one trigger request. MOVE is ignored.
                _valueInPercent = 100;
                invalidate();
                forceNotScrollHorizontallyForGridView(true);

                break;
            case MotionEvent.ACTION_UP:
                _valueInPercent = 0;
                invalidate();
                if (_controlViewInterface != null)
                    _controlViewInterface.sendSetTriggerRequest();
                forceNotScrollHorizontallyForGridView(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                _valueInPercent = 0;
                invalidate();
                forceNotScrollHorizontallyForGridView(false);
                break;
        }
    }

    private void forceNotScrollHorizontallyForGridView(boolean disallow) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Steps _currentValue by _scaleValue, clamped to the range: 95 + 10 with max 100 gives 100,
     * and 5 - 10 with min 0 gives 0.
     */
    private void changeValueOnActionUp(boolean increaseACTIONUP) {
        if (increaseACTIONUP) {
            _currentValue = _currentValue + _scaleValue;
            if (_currentValue > _controlMaxValue)
                _currentValue = _controlMaxValue;
        } else {
            _currentValue = _currentValue - _scaleValue;
            if (_currentValue < _controlMinValue)
                _currentValue = _controlMinValue;
        }
        _valueInPercent = (int) (100 * (_currentValue - _controlMinValue)
                / (_controlMaxValue - _controlMinValue));
        invalidate();
        setValue(_currentValue, true);
    }


    /**
     * Dessiner si necessaire sur le canvas la couleur de fond (transparentOn/transparentOff la
     * partie
     * d'avant-plan est turnOff/turnOn. En fonction de la position )
     */
    private void drawBackgroundColorArea() {
        _backgroundRectangle.set(0, 0, _layoutWidth, _layoutHeight);

        // Activer/desactiver la transparence de la couleur
        if (_backgroundColor != ContextCompat.getColor(_context, android.R.color.transparent)) {
            // Alpha is the percent on a 0..255 scale, so a full control paints the colour at about
            // 39% opacity. A transparent colour is left as is.
            _paint.setAlpha(_valueInPercent);
        }
        // Dessiner le rectangle de fond
        if (AppUtils.getAttrBool(_context, R.attr.control_dynamic_background)) {
            _canvas.drawRect(_backgroundRectangle, _paint);
        }

        // Recuperer l'image de fond correspondant au picto le draw

        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        // The picto is rebuilt on every draw so its clip follows the current _valueInPercent. On
        // tablet this rebuild uses the canvas height.
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - _commandBackgroundImage.getWidth() / 2,
                _centerY - _commandBackgroundImage.getHeight() / 2, null);

        // Recuperer l'image d'avant-plan correspondant au picto la draw
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        _canvas.drawBitmap(_commandForegroundImage, _centerX - _commandForegroundImage.getWidth() / 2,
                _centerY - _commandForegroundImage.getHeight() / 2, null);

        //Code pour la flèche haute(on) et flèche basse (off)
        int offset = _commandForegroundImage.getHeight();

        // The arrow's centre sits this many pixels below the top of the foreground picto.
        int height;

        if (_isTriggerLight) {
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context,R.attr.rond_impuls));
            // Half the foreground height, so the trigger icon always sits at mid-height: a height
            // of 120 gives 60.
            height = offset - offset * 50 / 100;
            _canvas.drawBitmap(_arrowsImage, _centerX - _arrowsImage.getWidth() / 2,
                    _centerY + height
                            - _commandForegroundImage.getHeight() / 2 - _arrowsImage.getHeight() / 2, null);
        } else {
            if (!_differentGroupState) {
                // 100% puts the arrow at the top edge of the foreground picto and 0% at its bottom
                // edge: a height of 200 at 25% gives 150.
                height = offset - _valueInPercent * offset / 100;
            } else {
                height = offset - offset * 50 / 100;
            }
            _arrowsImage = prepareArrowBitmap(AppUtils.getAttrResource(_context,R.attr.control_arrow));
            _canvas.drawBitmap(_arrowsImage, _centerX - _arrowsImage.getWidth() / 2,
                    _centerY + height
                            - _commandForegroundImage.getHeight() / 2 - _arrowsImage.getHeight() / 2, null);
        }
    }

    private Bitmap prepareArrowBitmap(int drawable) {
        Drawable d = ContextCompat.getDrawable(_context, drawable);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // On tablet the dimmer arrow is drawn at half size; the trigger icon keeps its own size.
        if (AppUtils.isOnTablet(_context) && !_isTriggerLight) {
            width = width / 2;
            height = height / 2;
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no intrinsic
        // size, and createBitmap rejects sizes below 1, so both are raised to at least 2.
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        Canvas c = new Canvas(bitmap);

        // At 100% only the lower half of the arrow drawable is shown, and at 0% only the upper
        // half. Otherwise, and for triggers or mixed groups, all of it is shown.
        if (!_differentGroupState) {
            if (!_isTriggerLight) {
                if (_valueInPercent == 100) {
                    c.clipRect(0, height * 50 / 100, width, height);
                } else if (_valueInPercent == 0) {
                    c.clipRect(0, 0, width, (height * 50 / 100));
                }
            } else {
                c.clipRect(0, 0, width, height);
            }
        } else {
            c.clipRect(0, 0, width, height);

        }
        d.draw(c);
        return bitmap;
    }


    private Bitmap prepareBackgroundBitmap(int drawable) {
        Drawable d = ContextCompat.getDrawable(_context, drawable);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // Sur tablette, adapter la taille du picto à la hauteur du canvas
        if (AppUtils.isOnTablet(_context) && _canvas != null) {
            // Tablet pictos are scaled to 1/2.75 of the canvas height, keeping their aspect ratio:
            // a canvas 550 high and a picto 100 high give ratio 2, so the picto becomes 200 high.
            float ratio = ((float) _canvas.getHeight() / 2.75f) / (float) height;
            width = (int) ((float) width * ratio);
            height = (int) ((float) height * ratio);
        }
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        // Only the top (100 - percent)% of the background picto is drawn; the foreground fills the
        // rest from the bottom. Height 200 at 30% keeps rows 0..140.
        Canvas c = new Canvas(bitmap);
        // Bandeau arrière plan coloré en couleur principale ==> taux de remplissage
        c.clipRect(0, 0, width, height * (100 - _valueInPercent) / 100);
        d.draw(c);
        return bitmap;
    }

    private Bitmap prepareForegroundBitmap(int drawable) {
        Drawable d = ContextCompat.getDrawable(_context, drawable);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // Sur tablette, adapter la taille du picto à la hauteur du canvas
        if (AppUtils.isOnTablet(_context) && _canvas != null) {
            float ratio = ((float) _canvas.getHeight() / 2.75f) / (float) height;
            width = (int) ((float) width * ratio);
            height = (int) ((float) height * ratio);
        }
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        // Only the bottom percent of the foreground is drawn: height 200 at 30% keeps rows
        // 140..200, meeting the background edge.
        Canvas c = new Canvas(bitmap);
        // Bandeau avant plan coloré en couleur sécondaire ==> taux de remplissage
        c.clipRect(0, height-(_valueInPercent * height)/100, width, height);
        d.draw(c);

        return bitmap;
    }


    public interface IControlViewInterface {
        /**
         * Information listener de la valeur du controle
         *
         * @param controlValue valeur du controle
         */
        void onValueChanged(double controlValue);

        /**
         * Envoie une requete à Tydom pour modifier la valeur du controle
         *
         * @param brightness valeur du controle
         */
        void sendSetBrightnessValueRequest(double brightness);

        /**
         * Envoie d'une requête Tydom pour un trigger controle
         */
        void sendSetTriggerRequest();
    }
}
