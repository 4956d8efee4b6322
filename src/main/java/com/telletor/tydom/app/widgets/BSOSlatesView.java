/*
 * Draws a shutter frame bitmap centred in the view, with a column of up to seven slate bitmaps
 * over it, each rotated by the current orientation. The bitmaps are rasterised from theme
 * drawables on the first draw. Their sizes are scaled from a 105x230 reference area to the real
 * view size, and they are recycled on detach. setShutterOrientation takes a 0 to 1 fraction,
 * scales it by the maximum angle and shows it in degrees on the parent fragment or text view, then
 * keeps it shifted by -90 for drawing. setShutterPosition decides how many slates appear when
 * progressive mode is on.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.shutter.ShutterControlFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BSOSlatesView extends View
{
    private Logger log  = LoggerFactory.getLogger(BSOSlatesView.class);

    // the reference is defined in this case on the slatesAreaWidth/Height
    private final float REFERENCE_SLATES_AREA_WIDTH = 105.0f;
    private final float REFERENCE_SLATES_AREA_HEIGHT = 230.0f;

    private final float REFERENCE_SLATES_WIDTH = 25.0f;
    private final float REFERENCE_SLATES_HEIGHT = 5.0f;

    private final float REFERENCE_FRAME_WIDTH = 13.0f;
    private final float REFERENCE_FRAME_HEIGHT = 195.0f;

    /**
     * Sets both the number of slates drawn and the slate size, since the frame height is shared
     * among seven slates.
     */
    private final float REFERENCE_NB_SLATES_TO_DISPLAY = 7.0f;

    private ShutterControlFragment _parentFragment = null;
    private TextView _parentTextView = null;
    /**
     * Both flags come from the XML attributes read in init and stay false without attributes.
     */
    private Boolean _showCustomSlate = false;
    private Boolean _showProgressiveSlates = false;

    /**
     * Angle in degrees reached by a full orientation fraction; 180 marks the half-circle slope
     * mode.
     */
    private int _maxVal = 90;

    Bitmap _shutterBmp;

    Bitmap _defaultSlateBmp;
    Bitmap _customSlateBmp;

    Context _context;
    int _centerX, _centerY;
    int _frameWidth, _frameHeight;
    int _slateWidth, _slateHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels between slates and between the frame top and the first slate.
     */
    int _padding = 4;

    /**
     * Top-left position of the slate being drawn, advanced on each pass of the onDraw loop.
     */
    int cx, cy;
    int _frameCenterX, _frameCenterY;

    /**
     * Rotation applied to every slate, stored as the displayed angle minus 90.
     */
    private float _orientation = 0;
    private double _shutterPosition=0;

    /**
     * True once initGraphics has built the bitmaps for the current size.
     */
    private boolean isMeasured = false;

    private int _viewWidth=0;
    private int _viewHeight=0;
    private float _ratioW=1.0f;
    private float _ratioH=1.0f;

    //#### constructors
    public BSOSlatesView(Context context)
    {
        super(context, null);
        init(context, null );
    }

    public BSOSlatesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public BSOSlatesView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

//#### initialisations tools functions
    private void init(Context context, AttributeSet attrs)
    {
        _context = context;

        if( attrs != null ) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BSOSlatesViewAttributes, 0, 0);

            _showCustomSlate = ta.getBoolean(R.styleable.BSOSlatesViewAttributes_showCustomSlate, false);
            _showProgressiveSlates = ta.getBoolean(R.styleable.BSOSlatesViewAttributes_showProgressiveSlates, false);
            ta.recycle();
        }

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        _orientation = 0;
    }

    public void setMaxVal(int maxVal)  {_maxVal = maxVal;}
    public boolean isSlope180 ()  {return _maxVal == 180;}

      /**
       * The order matters: the ratios must exist before the frame bitmap, and the frame height
       * before the slates, whose width is derived from it. With a 210x460 view both ratios are 2,
       * the frame is 26x390, and each slate is (390 - 36) / 7 = 50 wide and 10 high.
       */
      private void initGraphics() {
        _viewWidth = this.getWidth();
        _viewHeight = this.getHeight();

        _ratioW = (float) _viewWidth / REFERENCE_SLATES_AREA_WIDTH;
        _ratioH = (float) _viewHeight / REFERENCE_SLATES_AREA_HEIGHT;

        _centerX = (_viewWidth / 2);
        _centerY = (_viewHeight / 2);

        // prepareShutterFrameBitmap already sets _frameWidth and _frameHeight; reading them back
        // from the bitmap keeps them matched to what is drawn.
        _shutterBmp = prepareShutterFrameBitmap(AppUtils.getAttrResource( _context, R.attr.shutter_bso_frame));
        _frameWidth = _shutterBmp.getWidth();
        _frameHeight = _shutterBmp.getHeight();
        _frameCenterX = _centerX - _frameWidth / 2;
        _frameCenterY = _centerY - _frameHeight / 2;

        _defaultSlateBmp = prepareSlateBitmap(AppUtils.getAttrResource( _context, R.attr.shutter_bso_default_slate));
        _customSlateBmp = prepareSlateBitmap(AppUtils.getAttrResource( _context, R.attr.shutter_bso_custom_slate));

        // The custom slate is built with the same computed size, so the default bitmap's size
        // holds for both.
        _slateWidth = _defaultSlateBmp.getWidth();
        _slateHeight = _defaultSlateBmp.getHeight();

        // Reset only on detach, so a size change after the first draw keeps the bitmaps built for
        // the old size.
        isMeasured = true;
    }

    //#### surcharge de callbacks de la  class View

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!isMeasured)
            initGraphics();

        // Draw the shutter background
        canvas.drawBitmap(_shutterBmp, _frameCenterX, _frameCenterY, null);

        // Draw the slates
        cx = _centerX - _slateWidth / 2;
        // Slates are stepped by their width plus padding, so a slate turned upright still fits its
        // slot.
        cy = _frameCenterY + _padding + (_slateWidth / 2) ;
        int nbSlatesToDisplay = (int) REFERENCE_NB_SLATES_TO_DISPLAY;

        if(true == _showProgressiveSlates) {
            // Shows one slate per seventh of the 0 to 100 position, plus one: position 0 gives 1
            // slate, 50 gives (int) 3.5 + 1 = 4, and 100 gives 8, which is clamped to 7.
            nbSlatesToDisplay = ( (int) (_shutterPosition * REFERENCE_NB_SLATES_TO_DISPLAY / 100.0) ) + 1;
            if (nbSlatesToDisplay > REFERENCE_NB_SLATES_TO_DISPLAY) nbSlatesToDisplay = (int)REFERENCE_NB_SLATES_TO_DISPLAY;
        }

        for (int i = 0; i < nbSlatesToDisplay; i++) {
            Matrix matrix = new Matrix();
            matrix.reset();
            // Rotating about the bitmap centre before translating makes each slate turn in place
            // rather than swing around the view origin.
            matrix.postRotate(_orientation, _slateWidth/2, _slateHeight/2);
            matrix.postTranslate(cx, cy);

            // When enabled, the custom bitmap marks the last slate drawn, which moves down as more
            // slates appear.
            if(true == _showCustomSlate && i==(nbSlatesToDisplay-1)) {
                canvas.drawBitmap(_customSlateBmp, matrix, null);
            } else {
                canvas.drawBitmap(_defaultSlateBmp, matrix, null);
            }

            cy += _slateWidth + _padding;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing isMeasured below makes the next draw rebuild all three bitmaps instead of
        // drawing recycled ones.
        if (_shutterBmp != null) _shutterBmp.recycle();
        if (_defaultSlateBmp != null) _defaultSlateBmp.recycle();
        if (_customSlateBmp != null) _customSlateBmp.recycle();
        isMeasured = false;
        super.onDetachedFromWindow();
    }

    //#### public api
    public void setParentFragment(ShutterControlFragment fragment)
    {
        _parentFragment = fragment;
    }

    public void setParentTextview(TextView tv)
    {
        _parentTextView = tv;
    }

    /**
     * Rasterises the drawable at the scaled reference frame size and also stores that size in the
     * frame fields that prepareSlateBitmap reads. A size is raised to 1 when it would be zero,
     * because Bitmap.createBitmap rejects non-positive sizes.
     */
    private Bitmap prepareShutterFrameBitmap(int id) {
        Drawable d = ContextCompat.getDrawable(_context, id);
        _frameWidth = (int) (REFERENCE_FRAME_WIDTH * _ratioW);
        _frameHeight = (int) (REFERENCE_FRAME_HEIGHT * _ratioH);

        if (_frameWidth <= 0) _frameWidth = 1;
        if (_frameHeight <= 0) _frameHeight = 1;

        Bitmap bitmap = Bitmap.createBitmap(_frameWidth, _frameHeight, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, _frameWidth, _frameHeight);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap prepareSlateBitmap(int id) {
        Drawable d = ContextCompat.getDrawable(_context, id);

        // Leaves room for nine paddings and splits the rest of the frame height among seven
        // slates.
        _slateWidth = (int) ( (_frameHeight - _padding * 9.0f) / REFERENCE_NB_SLATES_TO_DISPLAY);
        _slateHeight = (int) (REFERENCE_SLATES_HEIGHT * _ratioH);

        if (_slateWidth <= 0) _slateWidth = 1;
        if (_slateHeight <= 0) _slateHeight = 1;

        Bitmap bitmap = Bitmap.createBitmap(_slateWidth, _slateHeight, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, _slateWidth, _slateHeight);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * With a fraction of 0.5 and _maxVal 90, the text shows 45° and slates rotate by -45. A
     * fraction of 1 gives 90° and no rotation, and 0 gives 0° and a -90 rotation.
     */
    public void setShutterOrientation(float orientation)
    {
        _orientation = orientation * _maxVal;

        if(_parentFragment != null) {
            // A linked fragment takes precedence, so the text view is updated only when no
            // fragment is set.
            _parentFragment.displayShutterOrientation( (int) _orientation );
        } else if(_parentTextView != null) {
            _parentTextView.setText( (int) _orientation + "\u00B0");
        }

        _orientation -= 90;
        invalidate();
    }

    /**
     * The level is read as a 0 to 100 position and only changes the drawing in progressive mode.
     */
    public void setShutterPosition(double level)
        {_shutterPosition = level;invalidate();}



    /**
     * Returns the drawing angle, which is the displayed angle minus 90.
     */
    public float getOrientation() {
        return _orientation;
    }

}
