/*
 * Draws a fixed level gauge, with no touch handling, for an item in a list of "others" devices.
 * The value is stored as a percent of the min–max range, and two bitmaps are built from it: the
 * back picto clipped to its top part and the front picto clipped to its bottom part. onDraw stacks
 * both at the view center. With setScaleBitmap(true), each bitmap is also fitted into the layout
 * size, keeping its aspect ratio.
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
import com.telletor.tydom.app.other.OtherItem;
import com.telletor.tydom.endpointmodel.AppUsage;

/**
 * Read-only list version of the gauge: it has no touch handling or arrow. The bitmaps are built
 * in onSizeChanged, and rebuilt when the value or pictos change once the view is sized.
 */
public class OtherListControlView extends AppCompatImageView {

    private Context _context;
    private Canvas _canvas;
    private Paint _paint;

    // Background color and center
    private int _backgroundColor;
    private int _centerX;
    private int _centerY;

    // Value in percent
    private int _valueInPercent;

    // Minimum and maximum value
    private float _controlMinValue = 0;
    /**
     * With the default 0..30 range, setValue(15) shows 50% until setMinMaxValue is called.
     */
    private float _controlMaxValue = 30;

    // Layout width and layout height
    private int _layoutWidth = 210;
    /**
     * Placeholder size until onSizeChanged. It is also the target rectangle for the optional
     * scaling.
     */
    private int _layoutHeight = 210;

    // Bitmaps drawable resources
    private Bitmap _commandBackgroundImage;
    private Bitmap _commandForegroundImage;

    // Pictos resources ids
    private int _commandBackDrawable;
    private int _commandFrontDrawable;

    // Scale drawable
    private boolean _scaleBitmap;

    public OtherListControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OtherListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtherListControlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this._context = context;
        this._scaleBitmap = false;

        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.heating_control_background_gauge_default_color));

        String pictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.others.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.others.name(), pictoName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.others.name(), pictoName);
    }

    public void setMinMaxValue(float minValue, float maxValue) {
        this._controlMinValue = minValue;
        this._controlMaxValue = maxValue;
    }

    /**
     * An item with a null image keeps the current pictos. An item with id -1 gets the default
     * picto name rather than its own image.
     */
    public void setBackgroundRessource( OtherItem item ) {
        if (item.getImage() != null) {
            String pictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.others.name());
            // Use the default picto when the item has no id

            if(item.getId() != -1){
                pictoName = item.getImage();
            }

            setBackgroundFromString(pictoName);
        }
    }

    /**
     * Always uses the list picto ids and rebuilds the bitmaps at once.
     */
    public void setBackgroundFromString(String image) {
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context,AppUsage.others.name(), image);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context,AppUsage.others.name(), image);
        refreshBitmaps();
    }

    /**
     * Example with the default bounds 0..30: value 12 gives (12 - 0) * 100 / 30 = 40%. Values
     * outside the bounds are not clamped.
     */
    public void setValue(float value) {
        _valueInPercent = (int) (((value - _controlMinValue) * 100) / (_controlMaxValue - _controlMinValue));
        refreshBitmaps();
    }

    /**
     * Once the view is sized, rebuilds both bitmaps with the current value and pictos, then redraws.
     */
    private void refreshBitmaps() {
        // Before the first layout the width is 0, so only invalidate runs and onSizeChanged builds
        // the bitmaps later.
        if (getWidth() > 0) {
            _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
            _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        _layoutWidth = MeasureSpec.getSize(w);
        _layoutHeight = MeasureSpec.getSize(h);
        _centerX = _layoutWidth / 2;
        _centerY = _layoutHeight / 2;

        _paint = new Paint();
        _paint.setColor(_backgroundColor);

        // Drawing relies on these bitmaps, because drawBackgroundColorArea uses them without a
        // null check.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Initialize canvas
        _canvas = canvas;

        // Draw elements
        drawBackgroundColorArea();
    }

    /**
     * Both bitmaps are centered. Their clips split the picto at the fill line, so together they
     * show a single picto.
     */
    private void drawBackgroundColorArea() {

        _canvas.drawBitmap(_commandBackgroundImage, _centerX - (_commandBackgroundImage.getWidth() / 2), _centerY - (_commandBackgroundImage.getHeight() / 2), null);
        _canvas.drawBitmap(_commandForegroundImage, _centerX - (_commandForegroundImage.getWidth() / 2), _centerY - (_commandForegroundImage.getHeight() / 2), null);
    }

    /**
     * The drawable's intrinsic size is used, raised to at least 2 px, with no tablet resize.
     * Example: at 40% of a 100 px picto, rows 0 to 60 are kept.
     */
    private Bitmap prepareBackgroundBitmap(int drawableId) {
        Drawable backgroundPictoDrawable = ContextCompat.getDrawable(_context, drawableId);

        int width = backgroundPictoDrawable.getIntrinsicWidth();
        int height = backgroundPictoDrawable.getIntrinsicHeight();

        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }

        final Bitmap commandBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backgroundPictoDrawable.setBounds(0, 0, width, height);
        Canvas commandCanvas = new Canvas(commandBitmap);
        // Only display the top of the bitmap
        commandCanvas.clipRect(0, 0, width, (height * (100 - _valueInPercent)) / 100);
        backgroundPictoDrawable.draw(commandCanvas);

        if (_scaleBitmap) {
            return createScaledBitmapWithRatio(commandBitmap);
        } else {
            return commandBitmap;
        }
    }

    /**
     * Keeps the rows from height - percent * height / 100 down to the bottom. At 40% of 100 px
     * that is rows 60 to 100, which complements the background.
     */
    private Bitmap prepareForegroundBitmap(int drawableId) {
        Drawable foregroundPictoDrawable = ContextCompat.getDrawable(_context, drawableId);

        int width = foregroundPictoDrawable.getIntrinsicWidth();
        int height = foregroundPictoDrawable.getIntrinsicHeight();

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

        if (_scaleBitmap) {
            return createScaledBitmapWithRatio(foregroundBitmap);
        } else {
            return foregroundBitmap;
        }
    }


    /**
     * The flag is read only when the bitmaps are rebuilt, so changing it after sizing takes effect
     * at the next value or picto change.
     */
    public void setScaleBitmap(boolean scaleBitmap) {
        this._scaleBitmap = scaleBitmap;
    }

    /**
     * ScaleToFit.CENTER uses the smaller of the two ratios: a 100x50 bitmap in a 210x210 layout
     * scales by 2.1 to 210x105. The source bitmap is recycled, so callers must use only the
     * returned one.
     */
    private Bitmap createScaledBitmapWithRatio(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, _layoutWidth, _layoutHeight), Matrix.ScaleToFit.CENTER);
        final Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return scaledBitmap;
    }
}
