/*
 * Draws a gate picto as two stacked layers split at a horizontal cut line set by a percent, with
 * the front picture above the line and the back picture below it. The picto pair comes from one of
 * the setBackground methods, and setValue maps a value from the min..max range onto that percent.
 * Both clipped bitmaps are built in onSizeChanged and rebuilt by refreshBitmaps only once the view
 * has a width. onDraw then centres both bitmaps, so setScaleBitmap and setPaddingForGateList only
 * affect bitmaps built after they are called.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.gate.GateItem;
import com.telletor.tydom.endpointmodel.AppUsage;

public class GateListControlView extends AppCompatImageView {

    private Paint _paint;
    private int _backgroundColor;
    private int _commandBackDrawable;
    private int _commandFrontDrawable;
    private Bitmap _commandBackgroundImage;
    private Bitmap _commandForegroundImage;

    private int _valueInPercent;
    private float _controlMinValue = 0;
    private float _controlMaxValue = 30;

    private int _layoutWidth = 210;
    private int _layoutHeight = 210;
    private int _centerX;
    private int _centerY;

    private Canvas _canvas;

    private Context _context;

    private boolean _scaleBitmap;

    private int paddingForGateList = 0;

    public GateListControlView(Context context) {
        super(context);
        init(context);
    }

    public GateListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GateListControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Picks the theme gauge colour and the default gate picto pair, so the view has pictos to draw
     * even if no setBackground method is called.
     */
    private void init(Context context) {
        _scaleBitmap = false;
        _context = context;
        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.gate_control_background_gauge_default_color));

        String defaultImageName = PictosUtils.getDefaultPictoName(_context, AppUsage.gate.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.gate.name(), defaultImageName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.gate.name(), defaultImageName);
    }

    /**
     * Only stores the range; a later setValue call is needed before the percent reflects it. Equal
     * min and max make setValue divide by zero in float, and the int cast then gives 0 or an
     * extreme value.
     */
    public void setMinMaxValue(float controlMinValue, float controlMaxValue){
        this._controlMinValue = controlMinValue;
        this._controlMaxValue = controlMaxValue;
    }

    /**
     * Does nothing when the item has no image; an item whose id is -1 gets the default picto name
     * instead of its own image.
     */
    public void setBackgroundRessource(GateItem data){
        if(data.getImage() != null){
            String defaultImageName = PictosUtils.getDefaultPictoName(_context, AppUsage.gate.name());
            this.setBackgroundFromString(
                    (data.getId() != -1L)
                            ? data.getImage()
                            : defaultImageName);
        }
    }

    public void setBackgroundFromString(String imageName){
        this._commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.gate.name(), imageName);
        this._commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.gate.name(), imageName);
        refreshBitmaps();
    }

    /**
     * Both picto attributes must be valid, otherwise neither is stored and the current pair stays.
     */
    public void setBackgroundRessourceForHomeTuile(int backPicto, int frontPicto){
        if(AppUtils.isAttrResourceValid(getContext(), backPicto)
                && AppUtils.isAttrResourceValid(getContext(), frontPicto)) {
            this._commandBackDrawable = backPicto;
            this._commandFrontDrawable = frontPicto;
            refreshBitmaps();
        }
    }

    /**
     * Stores the percent and, once the view is sized, rebuilds the clipped bitmaps. Example with the
     * default range 0..30: a value of 15 gives (15 - 0) * 100 / 30 = 50. The result is truncated
     * toward zero and is not clamped to 0..100.
     */
    public void setValue(float value){
        this._valueInPercent = (int)(((value  - _controlMinValue)*100f)/(_controlMaxValue - _controlMinValue));
        refreshBitmaps();
    }

    /**
     * Once the view is sized, rebuilds both bitmaps with the current value and pictos, then redraws.
     */
    private void refreshBitmaps(){
        if(getWidth() > 0){
            this._commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
            this._commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The result gives the half sizes used both for centring and as the target box when
        // scaling.
        _layoutWidth = MeasureSpec.getSize(w);
        _layoutHeight = MeasureSpec.getSize(h);

        _centerX = _layoutWidth/2;
        _centerY = _layoutHeight/2;

        _paint = new Paint();
        _paint.setColor(_backgroundColor);

        // Built here as well as in refreshBitmaps because setValue or a picto change made before
        // layout only calls invalidate.
        this._commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        this._commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _canvas = canvas;

        // Assumes onSizeChanged has already built both bitmaps; drawing before then would
        // dereference null.
        drawBackgroundColorArea();

    }

    private void drawBackgroundColorArea(){

        // Each bitmap's top-left corner is offset by half its size from the view centre, so scaled
        // and unscaled bitmaps are both centred.
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - _commandBackgroundImage.getWidth() / 2, _centerY - _commandBackgroundImage.getHeight() / 2, null);
        _canvas.drawBitmap(_commandForegroundImage, _centerX - _commandForegroundImage.getWidth() / 2, _centerY -_commandForegroundImage.getHeight() / 2, null);
    }

    private Bitmap prepareBackgroundBitmap(int imageRes){
        //Take picture dimensions
        Drawable d = ContextCompat.getDrawable(_context, imageRes);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects widths or
        // heights below 1, so both are forced up to at least 2 pixels.
        if(width <= 1){
            width = 2;
        }
        if(height <= 1){
            height = 2;
        }

        //Create bitmap from picture dimensions
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);

        //clip bitmap from percent
        canvas.clipRect(0, height * _valueInPercent / 100, width, height);

        //prepare bitmap (Background picture with clip)
        d.draw(canvas);

        if(_scaleBitmap){
            return createScaledBitmapWithRatio(bitmap);
        }else{
            return bitmap;
        }
    }

    /**
     * Mirrors prepareBackgroundBitmap but keeps the opposite part of the picture, so the two
     * bitmaps meet at the same cut line.
     */
    private Bitmap prepareForegroundBitmap(int imageRes){
        //Take picture dimensions
        Drawable d = ContextCompat.getDrawable(_context, imageRes);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        if(width <= 1){
            width = 2;
        }
        if(height <= 1){
            height = 2;
        }
        //Create bitmap from picture dimensions
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);

        //clip bitmap from percent
        canvas.clipRect(0, 0, width, height * _valueInPercent / 100);

        //prepare bitmap (Foreground picture with clip)
        d.draw(canvas);

        if(_scaleBitmap){
            return createScaledBitmapWithRatio(bitmap);
        }else {
            return bitmap;
        }
    }

    public void setScaleBitmap(boolean scaleBitmap){
        this._scaleBitmap = scaleBitmap;
    }

    /**
     * ScaleToFit.CENTER keeps the aspect ratio inside the layout box reduced in width by the
     * padding. A 100x50 bitmap in a 210x210 view with no padding scales by 2.1 to 210x105. The
     * input bitmap is recycled, so callers must only keep the returned one.
     */
    private Bitmap createScaledBitmapWithRatio(Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()), new RectF(0f, 0f, _layoutWidth - paddingForGateList, _layoutHeight), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return scaledBitmap;
    }

    public void setPaddingForGateList(){
            // 30 dp converted to pixels for the current screen. The value is only subtracted from
            // the scaling target width, so it changes nothing unless scaling is on.
            paddingForGateList = (int) AppUtils.convertDpToPixel(30, _context);
    }
}
