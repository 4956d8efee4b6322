/*
 * A touch control that draws a gradient arc with a rotated arrow cursor on it. The arc is a
 * quarter circle, or a half circle when the maximum angle is 180. A touch's y value is clamped
 * between minY and maxY and turned into a 0 to 1 fraction. updateView pushes 1 minus that fraction
 * to the linked slates view and background view. It reports a percentage to the listener on each
 * move and a final request on release. Geometry and the cursor bitmap are built lazily in onDraw,
 * and setMaxVal forces a rebuild. setValue moves the cursor in code but does nothing while a touch
 * is in progress. Touches reach the control through views that register it as listener, such as
 * the background view linked by setBackgroundColorView.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

public class BSOSlopeControl extends View implements View.OnTouchListener
{
    // communication interface
    public interface IBSOControlViewInterface
    {
        /**
         * Called with the 0 to 100 percentage during a drag, while sendSlopeValueRequest is called
         * once on release.
         */
        void onSlopeValueChanged(double level);
        void sendSlopeValueRequest(double level);
    }

    // callback interface
    private IBSOControlViewInterface _bsoControlViewInterface=null;
    // linked view
    private BSOSlatesView _slatesView = null;
    private BSOBackgroundLevelView _backgroundColorView = null;

    private Context _context;
    private Paint drawPaint, cursorPaint, cursorPaintWithAntiAliasing;
    
    int _frameWidth, _frameHeight;
    private int _maxVal = 90;

    /**
     * Start and sweep of the arc in degrees, measured clockwise from the positive x axis, so 90 is
     * the bottom of the circle; setDimensions sets them.
     */
    private float startAngle = 90f, sweetAngle = 90f;
    private boolean isMeasured = false;
    private float centerX = 0.0f, centerY = 0.0f;
    private float left = 0.0f, right = 0.0f, top = 0.0f, bottom = 0.0f;
    /**
     * minY and maxY bound the cursor's y range, shifted by this view's y position; currentY is the
     * cursor's y within that range.
     */
    private float minY = 0.0f, maxY = 100.0f, currentY = 0.0f;
    private float radius = 0.0f;
    /**
     * Last value passed to setValue, or -1 if none; it is replayed on the first draw because
     * positions need the measured size.
     */
    private int value = -1;
    /**
     * Fraction of the y range, 0 at minY and 1 at maxY; linked views receive 1 minus this.
     */
    private float _currentAngle = 0;
    /**
     * Set while a finger is down and guarded by lockTouch, so setValue cannot move the cursor in
     * the middle of a drag.
     */
    private boolean _touchInProgress = false;
    private Object lockTouch = new Object();

    private Bitmap cursorBitmap;

    private int _slopeStartColor =Color.BLACK;
    private int _slopeEndColor =Color.BLACK;
    private RectF _slopeRectangle;

    //#### constructors
    public BSOSlopeControl(Context context)
    {
        super(context, null);
        init(context, null );
    }

    public BSOSlopeControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public BSOSlopeControl(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

//#### initialisations tools functions
    private void init(Context context, AttributeSet attrs)
    {
        if( attrs != null ) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BSOSlatesViewAttributes, 0, 0);
            _slopeStartColor = ta.getColor(R.styleable.BSOSlatesViewAttributes_startSlopeControlColor, Color.BLACK);
            _slopeEndColor = ta.getColor(R.styleable.BSOSlatesViewAttributes_endSlopeControlColor, Color.BLACK);
            ta.recycle();
        }

        this._context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setupPaint();
    }

    /**
     * Also passes the angle to the slates view and forces setDimensions to run again on the next
     * draw, because the arc shape depends on the angle.
     */
    public void setMaxVal(int maxVal)  {
        _maxVal = maxVal;

        if( _slatesView != null )
            _slatesView.setMaxVal(_maxVal);

        isMeasured = false;
        invalidate();
    }
    public boolean isSlope180 ()  {return _maxVal == 180;}

    // to link a ControlView listener
    public void setControlInterfaceListener( IBSOControlViewInterface listener )
        {_bsoControlViewInterface = listener;}

    public void setBSOView( BSOSlatesView shutterBsoView)
    {
        _slatesView = shutterBsoView;
        displayShutterOrientation();
    }

    public void setBackgroundColorView (BSOBackgroundLevelView view)
    {
        // Supprimer le listener que si on se repointe sur une autre vue
        if(_backgroundColorView != null)
            _backgroundColorView.setOnTouchListener(null);

        _backgroundColorView = view;
        // Si l'association de la vue se fait cote Slope (et non via la bsoshuttercontrolview
        // on remet à jour le background de la vue associée avec la position
        if(_backgroundColorView != null) {
            // Gives the new view the current fill at once, as 1 minus the fraction.
            if(_currentAngle != -1)
                _backgroundColorView.setFillValue(1 - _currentAngle);

            // Touches on the background view are handled by this control's onTouch.
            _backgroundColorView.setOnTouchListener(this);
        }
    }

    //#### surcharge de callbacks de la  class View
    private void setupPaint() {
        drawPaint = new Paint();
        drawPaint.setColor(Color.GRAY);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(getStrokeWidthForCurrentScreenDensity(2));
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        cursorPaint= new Paint();
        cursorPaint.setColor(Color.RED);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(getStrokeWidthForCurrentScreenDensity(2));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);

        cursorPaintWithAntiAliasing = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaintWithAntiAliasing.setFilterBitmap(true);
    }

    private void setDrawables() {
        cursorBitmap = prepareBitmap( AppUtils.getAttrResource( _context, R.attr.shutter_bso_arrow));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Geometry needs the laid-out size, so it is computed on the first draw, and a value set
        // before that is applied afterwards.
        if(!isMeasured){
            setDimensions();
            setDrawables();
            isMeasured = true;
            if (value != -1) {
                setValue(value);
                displayShutterOrientation();
            }
        }

        // Rebuilt on each draw and centred on the arc centre, so the colour runs along the arc.
        SweepGradient gradient = new SweepGradient(centerX, centerY , _slopeStartColor, _slopeEndColor);
        drawPaint.setShader(gradient);
        canvas.drawArc(_slopeRectangle, startAngle, sweetAngle, false, drawPaint);

        rotateAndDrawCursorBitmap(canvas);
    }

    /**
     * The two translations place the arrow at the bottom point of the arc, where the arc starts.
     * The rotation then turns it clockwise about the centre by the degree value. In 180 mode a
     * fraction of 0.5 gives 90 degrees and puts the arrow at the left point. In 180 mode the
     * rectangle side equals radius, so the circle's real radius is radius / 2, and that is why the
     * offsets are halved.
     */
    private void rotateAndDrawCursorBitmap(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(_slopeRectangle.left, -cursorBitmap.getHeight()/2 );

        if(isSlope180()) {
            matrix.postTranslate(radius / 2, centerY + radius / 2 );
        } else {
            matrix.postTranslate(radius, centerY + radius);
        }

        matrix.postRotate(getDegreesValue(), centerX, centerY);
        canvas.drawBitmap(cursorBitmap, matrix, cursorPaintWithAntiAliasing);
    }


    //#### public api

    //### tableau des fonctions de recalcule de l'affichage
    // plage de valeur d'entree  [0;100] -> transforme en [minY;maxY]
    // pas de test de valeur en entree, la gestion se fait dans la fonction
    public void setValue(int val)
    {
        value = val;
        synchronized (lockTouch) {
            if (_touchInProgress)
                return;
        }

        if (isMeasured) {
            // Maps 0 to 100 onto minY to minY + radius, which is the whole y range in both modes.
            // Passing -1 as the action means the listener is not notified.
            float sweetV = radius * val / 100.0f + minY;
            if ((val >= 0) || (val <= 100))
                updateView(0, sweetV, -1);
        }
    }

    // plage de valeur de sortie [0;100]
    public int getPerCentValue()
        { return Math.round((currentY-minY)/(maxY-minY)*100.0f);}

    // plage de valeur de sortie en degree [0; _maxVal] en fonction de la position
    private float getDegreesValue()
    {
        // The top of the range gives _maxVal degrees and the bottom gives 0; with _maxVal 90 and
        // the cursor a quarter of the way down, this is 90 - 0.25 * 90 = 67.5.
        float val = (currentY - minY) / (maxY - minY);
        return _maxVal - (val * _maxVal);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	// Demander au parent de ne pas intercepter l'event
    	getParent().requestDisallowInterceptTouchEvent(true);

        int action = event.getAction();
        switch (action) {
            // Both update the cursor, but only a move notifies the listener, because updateView
            // checks the action.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                synchronized (lockTouch) {
                    _touchInProgress = true;
                }
                updateView(event.getX(), event.getY(), action);
                break;
            // A cancel ends the touch without moving the cursor or sending a request.
            case MotionEvent.ACTION_CANCEL:
                synchronized (lockTouch) {
                    _touchInProgress = false;
                }
                break;
            // The release applies the final position and sends the value request to the listener.
            case MotionEvent.ACTION_UP:
                synchronized (lockTouch) {
                    _touchInProgress = false;
                    updateView(event.getX(), event.getY(), action);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * With minY 20 and maxY 180, a y of 250 is clamped to 180, which gives a fraction of 1, so the
     * slates get 0 and show 0°. The background gets a fill of 0.
     */
    private void updateView(float newx, float newy, int action)
    {
        if (newy > maxY)
            currentY = maxY;       // valeur max
        else if (newy < minY)
            currentY = minY;
        else
            currentY = newy;

        _currentAngle = (currentY - minY) / (maxY - minY);

        if(_slatesView != null) {
            _slatesView.setShutterOrientation(1 - _currentAngle);
        }

        if(null != _bsoControlViewInterface) {
            if(MotionEvent.ACTION_MOVE == action) {
                _bsoControlViewInterface.onSlopeValueChanged(getPerCentValue() );
            } else if(MotionEvent.ACTION_UP == action) {
                _bsoControlViewInterface.sendSlopeValueRequest(getPerCentValue());
            }
        }

        if (_backgroundColorView != null)
            _backgroundColorView.setFillValue(1-_currentAngle);

        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * The radius is 80% of the shorter side. For a 300x200 view in 90 mode, radius is 160, the
     * centre is (230, 20) and the rectangle spans x 70 to 390 and y -140 to 180. The quarter arc
     * then runs from the bottom point (230, 180) to the left point (70, 20), and the y range spans
     * 160, which equals the radius.
     */
    protected void setDimensions() {
        int viewHeight = this.getHeight();
        int viewWidth = this.getWidth();
        int size = viewHeight > viewWidth ? viewWidth : viewHeight;
        // getY is this view's vertical position in its parent, and it is added to both y bounds.
        float marginTop = getY();

        radius = size * 0.8f;

        if(isSlope180()) {
            startAngle = 90f;
            sweetAngle = 180f;
            // Here the rectangle is a square of side radius around the centre; in a 300x200 view
            // it spans x 110 to 270 and y 20 to 180.
            centerX = (viewWidth + radius/2) / 2;
            centerY = viewHeight /2;

            left = centerX - radius / 2;
            bottom = centerY + radius / 2;
            right = centerX + radius / 2;
            top = centerY - radius / 2;

            _slopeRectangle = new RectF(left,  top, right, bottom);

            minY = top + marginTop;
            maxY = bottom + marginTop;

        } else {
            startAngle = 90f;
            sweetAngle = 90f;
            centerX = (viewWidth + radius) / 2;
            centerY = (viewHeight - radius) / 2;

            left = (viewWidth - radius) / 2;
            bottom = (viewHeight + radius) / 2;
            right = centerX + radius;
            top = centerY - radius;

            _slopeRectangle = new RectF(left,  top, right, bottom);

            minY = centerY + marginTop;
            maxY = bottom + marginTop;
        }

        // The cursor starts at maxY, a fraction of 1, which is 0 degrees at the bottom of the arc.
        currentY = marginTop + bottom;
    }

    /**
     * Converts dp to pixels, rounded to nearest: 2 dp at density 3 gives (int) 6.5, which is 6.
     */
    private int getStrokeWidthForCurrentScreenDensity(int width) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (width * scale + 0.5f);
    }

    /**
     * Uses the drawable's intrinsic size, raised to 1 when it is not positive, such as the -1 a
     * drawable without an intrinsic size reports.
     */
    private Bitmap prepareBitmap(int id) {
        Drawable d = ContextCompat.getDrawable(_context, id);
        _frameWidth = d.getIntrinsicWidth();
        _frameHeight = d.getIntrinsicHeight();

        if (_frameWidth <= 0) _frameWidth = 1;
        if (_frameHeight <= 0) _frameHeight = 1;

        Bitmap bitmap = Bitmap.createBitmap(_frameWidth, _frameHeight, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, _frameWidth, _frameHeight);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Recomputes the fraction from the cursor and pushes it to the slates view. Before the first
     * measured draw it does nothing, and onDraw calls it again then.
     */
    public void displayShutterOrientation()
    {
        if(isMeasured) {
            _currentAngle = (currentY - minY) / (maxY - minY);
            if (null != _slatesView)
                _slatesView.setShutterOrientation(1 - _currentAngle);
            invalidate();
        }
    }

}
