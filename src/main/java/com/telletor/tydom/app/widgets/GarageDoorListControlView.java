/*
 * Draws a garage door picto as two stacked layers whose split point shows how far the door is
 * open, for list rows and home tiles. The back and front pictos are theme attribute ids chosen
 * through PictosUtils. They are resolved to drawables and rendered into bitmaps clipped at the
 * current percentage. The back layer keeps the part past the split and the front layer the part
 * before it, so together they form one whole picto. onSizeChanged builds the first bitmaps, then
 * setValue and the picto setters rebuild them through refreshBitmaps, and onDraw only draws the
 * two bitmaps centred in the view.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.garagedoor.GarageDoorItem;
import com.telletor.tydom.endpointmodel.AppUsage;

public class GarageDoorListControlView extends AppCompatImageView {


    /**
     * _controlMinValue and _controlMaxValue give the range that setValue maps to a percentage;
     * setMinMaxValue replaces these defaults.
     */
    private float _controlMinValue = 0;
    private float _controlMaxValue = 30;
    private Canvas _canvas;
    private Context _context;
    private int _backgroundColor;
    private int _centerX;
    /**
     * Layout size defaults used until onSizeChanged runs; they only matter when _scaleBitmap sizes
     * the bitmaps to the view.
     */
    private int _layoutWidth = 210;

    private int _layoutHeight = 210;
    private int _centerY;
    private Bitmap _commandForegroundImage;
    private Bitmap _commandBackgroundImage;
    /**
     * Split point of the two layers as an integer percent, measured along the width or the height
     * depending on _isScrollHorizontal.
     */
    private int _valueInPercent;
    private Paint _paint;
    /**
     * When true the bitmaps take the view's size instead of the drawable's intrinsic size.
     */
    private boolean _scaleBitmap;
    private boolean _isShutterProtocol = false;
    private boolean _isScrollHorizontal;
    /**
     * These hold theme attribute ids, not drawable ids: every bitmap build resolves them with
     * AppUtils.getAttrResource before loading the drawable.
     */
    private int _commandBackDrawable;
    private int _commandFrontDrawable;

    public GarageDoorListControlView(Context context) {
        super(context);
        init(context);
    }

    public GarageDoorListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GarageDoorListControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts with the default garage door pictos so the view can draw before any setter has run.
     */
    private void init(Context context) {
        _scaleBitmap = false;
        _context = context;
        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.heating_control_background_gauge_default_color));
        String defaultPictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.garage_door.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.garage_door.name(), defaultPictoName);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.garage_door.name(), defaultPictoName);
    }


    /**
     * Does not rebuild the bitmaps; the new range applies from the next setValue.
     */
    public void setMinMaxValue(float controlMinValue, float controlMaxValue) {
        this._controlMinValue = controlMinValue;
        this._controlMaxValue = controlMaxValue;
    }


    /**
     * Sets the pictos from the given garage door item.
     */
    public void setBackgroundRessource(GarageDoorItem item) {
        // The horizontal flag only reaches the bitmaps when they are next built, which this method
        // triggers only when the item has an image.
        if (AppUsage.garage_door_horizontal.name().equals(item.getUsage()))
            _isScrollHorizontal = true;
        if (item.getImage() != null) {

            String defaultPictoName = PictosUtils.getDefaultPictoName(_context, AppUsage.garage_door.name());
            // if id = -1 we use default picto name
            setBackgroundFromString(item.getId() != -1 ? item.getImage() : defaultPictoName, item.getUsage());
        }

    }

    /**
     * Sets the pictos from a picto name and a usage.
     */
    public void setBackgroundFromString(String picto, String usageStr) {
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, usageStr, picto);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, usageStr, picto);
        refreshBitmaps();
    }


    /**
     * Sets the pictos from attribute resources, if both are valid.
     */
    public void setBackgroundRessourceForHomeTuile(int commandBackDrawable, int commandFrontDrawable) {
        if (AppUtils.isAttrResourceValid(getContext(), commandBackDrawable) && AppUtils.isAttrResourceValid(getContext(), commandFrontDrawable)) {
            _commandBackDrawable = commandBackDrawable;
            _commandFrontDrawable = commandFrontDrawable;
            refreshBitmaps();
        }
    }

    public void setValue(float value) {

        // The incoming value is inverted before mapping: with a range of 0 to 100, a value of 25
        // becomes 75, so the front layer covers the first 75 percent of the picto and the back
        // layer the last 25.
        value = 100 - value;
        float valueMax = _controlMaxValue - _controlMinValue;
        float valuePercentFloat =((value - _controlMinValue)*100f)/valueMax ;
        _valueInPercent =(int)valuePercentFloat;
        refreshBitmaps();
    }

    /**
     * Once the view is sized, rebuilds both bitmaps with the current value and pictos, then redraws.
     */
    private void refreshBitmaps() {
        // Before the first layout getWidth() is 0, so only the fields change here and
        // onSizeChanged later builds the bitmaps from them.
        if (getWidth() > 0) {
            _commandBackgroundImage = prepareBackgroundBitmapShutter(AppUtils.getAttrResource(_context, _commandBackDrawable));
            _commandForegroundImage = prepareForegroundBitmapShutter(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        }
        invalidate();
    }


    public void setIsShutterProtocol(boolean isShutterProtocol) {

        this._isShutterProtocol = isShutterProtocol;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        _layoutWidth = View.MeasureSpec.getSize(w);
        _layoutHeight = View.MeasureSpec.getSize(h);
        _centerX = _layoutWidth / 2;
        _centerY = _layoutHeight / 2;

        // Both bitmaps are built here, with the value, pictos and scroll direction current at that
        // moment. A value or pictos set later rebuild them through refreshBitmaps.
        _paint = new Paint();
        _paint.setColor(_backgroundColor);

        // here we apply picto if any
        _commandBackgroundImage = prepareBackgroundBitmapShutter(AppUtils.getAttrResource(_context, _commandBackDrawable));

        _commandForegroundImage = prepareForegroundBitmapShutter(AppUtils.getAttrResource(_context, _commandFrontDrawable));

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _canvas = canvas;
        drawBackgroundColorArea();

    }


    /**
     * Needs both bitmaps, which exist once onSizeChanged has run; the back layer is drawn first
     * and the front layer over it, each centred on the view.
     */
    private void drawBackgroundColorArea() {
        // overlay picto centered in the view
        _canvas.drawBitmap(_commandBackgroundImage, _centerX - (_commandBackgroundImage.getWidth() / 2), _centerY - (_commandBackgroundImage.getHeight() / 2), null);
        _canvas.drawBitmap(_commandForegroundImage, _centerX - (_commandForegroundImage.getWidth() / 2), _centerY - (_commandForegroundImage.getHeight() / 2), null);
    }


    private Bitmap prepareBackgroundBitmapShutter(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int pictoWidth;
        int pictoHeight;

        if (_scaleBitmap) {
            pictoWidth = _layoutWidth;
            pictoHeight = _layoutHeight;
        } else {
            pictoWidth = drawable.getIntrinsicWidth();
            pictoHeight = drawable.getIntrinsicHeight();
        }
        // Drawables with no intrinsic size report -1 and Bitmap.createBitmap rejects sizes below
        // 1, so small or missing sizes are raised to 2 pixels.
        if (pictoWidth <= 1) {
            pictoWidth = 2;
        }
        if (pictoHeight <= 1) {
            pictoHeight = 2;
        }

        Bitmap backgroundBitmap = Bitmap.createBitmap(pictoWidth, pictoHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, pictoWidth, pictoHeight);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
        // Keeps the region past the split: at 75 percent of a 200 pixel high picto, rows 150 to
        // 200 stay visible, or in the horizontal case the columns from 75 percent of the width
        // onward.
        if (_isScrollHorizontal)
            backgroundCanvas.clipRect(_valueInPercent * pictoWidth / 100, 0, pictoWidth, pictoHeight);
        else
            backgroundCanvas.clipRect(0, _valueInPercent * pictoHeight / 100, pictoWidth, pictoHeight);
        drawable.draw(backgroundCanvas);
        return backgroundBitmap;
    }

    private Bitmap prepareForegroundBitmapShutter(int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(_context, drawableId);

        int pictoWidth;
        int pictoHeight;
        if (_scaleBitmap) {
            pictoWidth = _layoutWidth;
            pictoHeight = _layoutHeight;
        } else {
            pictoWidth = drawable.getIntrinsicWidth();
            pictoHeight = drawable.getIntrinsicHeight();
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
        // Keeps the region before the split, the complement of the back layer: pictoHeight - (100
        // - v) * pictoHeight / 100 at v = 75 and 200 pixels is 200 - 50 = 150, so rows 0 to 150
        // are kept.
        if (_isScrollHorizontal)
            foregroundCanvas.clipRect(0, 0, pictoWidth - (100 - _valueInPercent) * pictoWidth / 100, pictoHeight);
        else
            foregroundCanvas.clipRect(0, 0, pictoWidth, pictoHeight - (100 - _valueInPercent) * pictoHeight / 100);
        drawable.draw(foregroundCanvas);
        return foregroundBitmap;
    }


    /**
     * Read only while bitmaps are built, so set it before layout or follow it with a value or
     * picto change to see the effect.
     */
    public void setScaleBitmap(boolean scaleBitmap) {
        _scaleBitmap = scaleBitmap;
    }
}
