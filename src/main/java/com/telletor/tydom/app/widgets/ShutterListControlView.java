/*
 * Draws a shutter picto as two stacked bitmaps that together show how far the shutter is closed.
 * init and the setters choose picto ids, setValue maps a value in the min–max range to a
 * percentage, and refreshBitmaps rebuilds both bitmaps from those ids and that percentage, then
 * asks for a redraw. Outside step mode the background bitmap keeps only its lower part and the
 * foreground only its upper part; in step mode each bitmap holds a whole picto, and the foreground
 * picto is picked by the percentage. onSizeChanged records the size used for centering and
 * optional scaling, and onDraw paints the background, then the foreground, both centered.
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
import com.telletor.tydom.app.shutter.ShutterItem;
import com.telletor.tydom.endpointmodel.AppUsage;

public class ShutterListControlView extends AppCompatImageView {

    /*
    ** Default min and max value of the control
    */
    private float _controlMinValue = 0;
    private float _controlMaxValue = 30;

    private int _backgroundColor;

    /**
     * Target size for scaled bitmaps until onSizeChanged replaces it with the real view size.
     */
    private int _layoutWidth = 210;
    private int _layoutHeight = 210;

    private Context _context;
    private Paint _paint;
    /**
     * Holds the canvas of the current onDraw pass, which drawBackgroundColorArea draws on, so it
     * only means something while drawing.
     */
    private Canvas _canvas;

    private int _centerX, _centerY;

    private boolean _stepPicto = false;

    /**
     * Resource ids that go through AppUtils.getAttrResource before their drawables are loaded.
     */
    private int _commandFrontDrawable;
    private int _commandBackDrawable;

    /**
     * Percent of the picto hidden from the top; it is 0 until setValue runs, which shows the whole
     * background and none of the foreground.
     */
    private int _valueInPercent;

    private Bitmap _commandForegroundImage;
    private Bitmap _commandBackgroundImage;

    private boolean _scaleBitmap;

    /**
     * View's constructor overides
     */
    public ShutterListControlView(final Context context) {
        super(context);
        init(context);
    }

    public ShutterListControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShutterListControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Init context
     */
    private void init(final Context context) {
        // Scaling is off at first, so the bitmaps built here keep the drawables' intrinsic size.
        _scaleBitmap = false;
        _context = context;

        _backgroundColor = ContextCompat.getColor(_context, AppUtils
                .getAttrResource(_context, R.attr.heating_control_background_gauge_default_color));

        String defaultListPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.shutter.name());

        // Starts from the default shutter picto so the view has bitmaps to draw before any setter
        // runs.
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.shutter.name(), defaultListPicto);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.shutter.name(), defaultListPicto);

        // create the 2 bitmap
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));

        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
    }

    public void setMinMaxValue(float minValue, float maxValue) {
        this._controlMinValue = minValue;
        this._controlMaxValue = maxValue;
    }


    public void setBackgroundRessource(ShutterItem item, boolean isStepPicto) {

        // A null image leaves the current pictos, and an item whose id is -1 gets the default
        // shutter picto instead of its own image.
        if (item.getImage() != null) {
            String defaultListPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.shutter.name());
            setBackgroundFromString(item.getId() != -1 ? item.getImage() : defaultListPicto);
        }

        _stepPicto = isStepPicto;

        // In step mode the front id is the picto for the current percentage, while
        // prepareBackgroundBitmap and prepareForegroundBitmap take their drawables from the
        // swing-shutter pictos instead of these ids.
        if (_stepPicto) {
            _commandBackDrawable = PictosUtils.getListBackPictoId(getContext(), AppUsage.shutter.name(), item.getImage());
            _commandFrontDrawable = AppUtils.getAttrResource(_context, PictosUtils
                    .getListPictoIdFromStepValue(getContext(), AppUsage.shutter.name(), item.getImage(), _valueInPercent));
        }
        refreshBitmaps();
    }

    public void setBackgroundFromString(String backgroundImage) {
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.shutter.name(), backgroundImage);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.shutter.name(), backgroundImage);
        refreshBitmaps();
    }

    /**
     * Set drawable
     */
    public void setBackgroundRessourceForHomeTuile(int drawableBack, int drawableFront) {

        // Both ids must be valid attribute resources; otherwise the call changes nothing and asks
        // for no redraw.
        if (AppUtils.isAttrResourceValid(getContext(), drawableBack)
                && AppUtils.isAttrResourceValid(getContext(), drawableFront)) {

            _commandBackDrawable = drawableBack;
            _commandFrontDrawable = drawableFront;
            refreshBitmaps();
        }
    }

    /**
     * Set value
     */
    public void setValue(float value) {
        // Converts a value into the share of the picto hidden from the top. With min 0 and max
        // 100, a value of 30 gives 100 - (30 - 0) * 100 / 100 = 70.
        _valueInPercent = (int) (100 - (value - _controlMinValue) * 100 / (_controlMaxValue - _controlMinValue));
        refreshBitmaps();
    }

    /**
     * Once the view is sized, rebuilds both bitmaps with the current value and pictos, then redraws.
     */
    private void refreshBitmaps() {
        // Before the first layout the width is 0, so only a redraw is requested; onSizeChanged
        // builds the bitmaps once the size is known.
        if (getWidth() > 0) {
            _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
            _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        }
        invalidate();
    }

    /**
     * Calculate the size of the view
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

        // Rebuilding here lets scaled bitmaps fit the new size.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
    }

    /**
     * Control's onDraw
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        _canvas = canvas;

        drawBackgroundColorArea();
    }

    private void drawBackgroundColorArea() {
        // Each bitmap is centered on the view, and the foreground is drawn second so it sits on
        // top.
        _canvas.drawBitmap(_commandBackgroundImage, (_centerX - _commandBackgroundImage.getWidth() / 2)
                , (_centerY - _commandBackgroundImage.getHeight() / 2), null);

        _canvas.drawBitmap(_commandForegroundImage, (_centerX - _commandForegroundImage.getWidth() / 2)
                , (_centerY - _commandForegroundImage.getHeight() / 2), null);
    }

    private Bitmap prepareBackgroundBitmap(int commandBackgroundImageId) {

        int drawableId = commandBackgroundImageId;

        if (_stepPicto)
            drawableId = PictosUtils.getListBackPictoId(_context, AppUsage.swingShutter.name(),
                    PictosUtils.getDefaultPictoName(_context, AppUsage.swingShutter.name()));

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // each side is raised to at least 2 pixels.
        if (width <= 1) width = 2;
        if (height <= 1) height = 2;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(image);

        if (_stepPicto) {
            canvas.clipRect(0, 0, width, height);
        } else {
            // Keeps only the rows from the hidden share down: with _valueInPercent 70 and height
            // 100, rows 70 to 100 are drawn.
            canvas.clipRect(0, _valueInPercent * height / 100, width, height);
        }

        drawable.draw(canvas);

        if (_scaleBitmap)
            return createScaledBitmapWithRatio(image);
        else
            return image;
    }

    private Bitmap prepareForegroundBitmap(int commandForegroundImageId) {

        int drawableId = commandForegroundImageId;

        if (_stepPicto)
            drawableId = PictosUtils.getListPictoIdFromStepValue(_context, AppUsage.swingShutter.name(),
                    PictosUtils.getDefaultPictoName(_context, AppUsage.swingShutter.name()), _valueInPercent);

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 1) width = 2;
        if (height <= 1) height = 2;

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(image);

        if (_stepPicto) {
            canvas.clipRect(0, 0, width, height);
        } else {
            // height - (100 - v) * height / 100 equals v * height / 100, so with 70 and height 100
            // rows 0 to 70 are drawn, meeting the background's clip exactly.
            canvas.clipRect(0, 0, width, height - (100 - _valueInPercent) * height / 100);
        }
        drawable.draw(canvas);

        if (_scaleBitmap)
            return createScaledBitmapWithRatio(image);
        else
            return image;
    }

    /**
     * Only sets the flag, which takes effect on bitmaps built at the next refresh or size change.
     */
    public void setScaleBitmap(boolean scale) {
        _scaleBitmap = scale;
    }

    private Bitmap createScaledBitmapWithRatio(Bitmap image) {
        Matrix matrix = new Matrix();

        // CENTER keeps the aspect ratio: a 100 x 50 bitmap fitted into 210 x 210 is scaled by 2.1
        // to 210 x 105.
        matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight())
                , new RectF(0, 0, _layoutWidth, _layoutHeight)
                , Matrix.ScaleToFit.CENTER);

        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        // The unscaled source is recycled, so it must not be used after this returns.
        image.recycle();
        return bitmap;
    }
}
