/*
 * Draws a heating gauge: the bottom of a background picto is shown in proportion to a value, with
 * a foreground picto laid over the whole of it, all centred in the view. Picto ids come from init
 * and the setBackground methods, and refreshBitmaps turns them into bitmaps, which can be scaled
 * to the view and tinted by filter mode. Nothing is built or drawn until onSizeChanged has run and
 * set _sizeChanged, so setters called earlier only store ids and the first size change builds the
 * bitmaps. setValue turns a value into a percent of the min..max range, and onDraw builds a fresh
 * final bitmap from both images at that percent.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.heating.HeatingItem;
import com.telletor.tydom.endpointmodel.AppUsage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatingListControlView extends AppCompatImageView {

    public static enum FilterMode { STOP , HEATING, COOLING }

    private Logger log = LoggerFactory.getLogger(HeatingListControlView.class);

//-------------------------------
// Class members
//-------------------------------
    private boolean _applyFilter = true;

    /**
     * Range used by setValue; changing it does not update the stored percent until setValue is
     * called again.
     */
    private float _controlMinValue = 0;
    private float _controlMaxValue = 30;

    // Size of the View
    private int _layoutWidth = 210;
    private int _layoutHeight = 210;

    // Compute the center position of the View
    private int _centerX;
    private int _centerY;

    // value as a percentage of the min..max range
    private int _valueInPercent;

    /**
     * Built by refreshBitmaps from the pictos and replaced when a tint is applied; null until the
     * view has a size.
     */
    private Bitmap _commandBackgroundImage;
    private Bitmap _commandForegroundImage;
    /**
     * Recreated on every draw, sized from the background image.
     */
    private Bitmap _commandFinalImage;
    private Canvas _finalImageCanvas;
    private Rect _blitRect = new Rect();
    /**
     * Taken from the background image; the foreground is stretched to this size.
     */
    private int _finalImageWidth;
    private int _finalImageHeight;

    /**
     * Ids passed through AppUtils.getAttrResource only when bitmaps are rebuilt, so a new id shows
     * only after refreshBitmaps runs.
     */
    private int _commandBackDrawable;
    private int _commandFrontDrawable;

    private Context _context;


    /**
     * Both are overwritten by applyFilter before they are used.
     */
    private int _foregroundColorFilter = Color.RED;
    private int _backgroundColorFilter = Color.YELLOW;
    private FilterMode _filterMode;
    private boolean _scaleBitmap;
//------------------------------------
// Constructors
//------------------------------------
    public HeatingListControlView(Context context) {
        super(context);
        init(context);
    }

    public HeatingListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeatingListControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set once the view has a size; until then refreshBitmaps only invalidates and onDraw draws no
     * gauge.
     */
    private boolean _sizeChanged;

    private void init(Context context) {
        _context = context;
        _scaleBitmap = false;
        _sizeChanged = false;
        _filterMode = FilterMode.STOP;

        // Default pictos come from the hvac usage until a setBackgroundRessource... call replaces them.
        String defaultPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.hvac.name());

        _commandBackDrawable = PictosUtils.getCommandBackColorPictoId(_context, AppUsage.hvac.name(), defaultPicto);
        _commandFrontDrawable = PictosUtils.getCommandFrontColorPictoId(_context, AppUsage.hvac.name(), defaultPicto);
    }

    public void setMinMaxValue(float min, float max)
    {
        _controlMinValue = min;
        _controlMaxValue = max;
    }

    /**
     * An id of -1 keeps the default hvac picto name and, through setBackgroundWithIdAndName, the
     * generalhvac picto set; a null image leaves the current pictos unchanged.
     */
    public void setBackgroundRessource(HeatingItem tuile){
        if(tuile.getImage() != null) {
            String defaultPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.hvac.name());
            String picto = tuile.getId() != -1 ? tuile.getImage() : defaultPicto;
            setBackgroundWithIdAndName(tuile.getId(), picto);
        }
    }

    public void setBackgroundRessourceForHomeTuile(int commandBackground, int commandFront){
        // Both ids must be valid, otherwise the current pictos stay.
        if(AppUtils.isAttrResourceValid(getContext(), commandBackground) && AppUtils.isAttrResourceValid(getContext(), commandFront)) {
            _commandBackDrawable = commandBackground;
            _commandFrontDrawable = commandFront;
            refreshBitmaps();
        }
    }

    public void setBackgroundWithIdAndName(long id, String name){
        // -1 selects the generalhvac pictos, any other id the hvac list pictos.
        if(id != -1)
        {
            _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.hvac.name(), name);
            _commandFrontDrawable = PictosUtils.getListFrontColorPictoId(_context, AppUsage.hvac.name(), name);
        }
        else
        {
            _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.generalhvac.name(), name);
            _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.generalhvac.name(), name);
        }
        refreshBitmaps();
    }

    public void setValue(float value)
    {
        // With the default 0..30 range, a value of 15 gives 15*100/30 = 50, and 7 gives 700/30 =
        // 23.3, truncated to 23.
        _valueInPercent = (int)((value - _controlMinValue)*100/(_controlMaxValue - _controlMinValue));
        // onDraw fills the gauge from this percent, so a redraw shows it.
        invalidate();
    }

    /**
     * Once the view is sized, rebuilds the bitmaps from the current pictos, and the size of the
     * final drawing from them, then redraws.
     */
    private void refreshBitmaps() {
        // Each rebuild starts again from the picto resources, so a tint is applied to fresh
        // bitmaps and never stacked on an earlier one.
        if (_sizeChanged) {
            _commandForegroundImage = prepareBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
            _commandBackgroundImage = prepareBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
            _finalImageWidth = _commandBackgroundImage.getWidth();
            _finalImageHeight = _commandBackgroundImage.getHeight();
            if (_applyFilter)
                applyFilter();
        }
        invalidate();
    }

//------------------------------------
// Overriding AppCompatImageView methods
//------------------------------------

    @Override
    protected void onSizeChanged(int organizerWidth, int organizerHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(organizerWidth, organizerHeight, oldWidth, oldHeight);
        // getSize masks off any measure-spec mode bits from the given sizes.
        _layoutWidth = View.MeasureSpec.getSize(organizerWidth);
        _layoutHeight = View.MeasureSpec.getSize(organizerHeight);

        // Calculate the center of the Layout
        _centerX = _layoutWidth / 2;
        // Centre used by drawGraphicArea to place the gauge, e.g. 105,105 for the default 210 by
        // 210 size.
        _centerY = _layoutHeight / 2;

        // Must be set before refreshBitmaps so that it builds the bitmaps now.
        _sizeChanged = true;
        refreshBitmaps();
    }

    @Override
    protected void onDraw(Canvas graphics) {

        super.onDraw(graphics);

        if (true == _sizeChanged) {
            drawGraphicArea(graphics);
        }
    }

    /**
     * Method drawing the gauge filled according to the current value
     */
    private void drawGraphicArea(Canvas graphics) {

        _commandFinalImage = Bitmap.createBitmap(_finalImageWidth, _finalImageHeight,
                Bitmap.Config.ARGB_8888);
        _finalImageCanvas = new Canvas(_commandFinalImage);

        // bottom part of the background image, proportional to the value
        int sourceTop = _finalImageHeight - (_finalImageHeight * _valueInPercent / 100);
        // Integer maths multiplies before dividing: with a height of 200 and 25 percent, sourceTop
        // is 200 - 50 = 150, so the bottom 50 rows are copied; source and target rects are equal,
        // so the slice keeps its place.
        _blitRect.set(0, sourceTop, _finalImageWidth, _finalImageHeight);
        _finalImageCanvas.drawBitmap(_commandBackgroundImage, _blitRect, _blitRect, null);

        // foreground image over the whole area
        _blitRect.set(0, 0, _finalImageWidth, _finalImageHeight);
        // A null source rect takes the whole foreground and stretches it over the final image
        // size.
        _finalImageCanvas.drawBitmap(_commandForegroundImage, null, _blitRect, null);

        // Offsetting by half the image size centres the gauge on the view.
        graphics.drawBitmap(_commandFinalImage,
                _centerX - (_finalImageWidth / 2),
                _centerY - (_finalImageHeight / 2), null);
    }

    /**
     * Method initializing the Bitmap based on the passed Resource ID
     *
     * @param resourceId
     */
    private Bitmap prepareBitmap(int resourceId) {

        Drawable drawable = ContextCompat.getDrawable(_context, resourceId);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and createBitmap needs positive sizes, so
        // sizes of 1 or less become 2.
        if (w <= 1)
            w = 2;
        if (h <= 1)
            h = 2;

        // Convert the Drawable into a Bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawable.draw(bitmapCanvas);

        // Scaling reads _layoutWidth and _layoutHeight, which hold the real size because
        // refreshBitmaps calls here only after onSizeChanged.
        return _scaleBitmap ? createScaledBitmapWithRatio(bitmap) : bitmap;
    }

    private Bitmap changeBitmapColor(Bitmap bitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        resultBitmap.setHasAlpha(true);

        Paint p = new Paint();
        // MULTIPLY scales each pixel's colour by the given colour, tinting the picto while keeping
        // its shading.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        // Drawing the bitmap onto itself through the filtered paint replaces its pixels with the
        // tinted ones.
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        return resultBitmap;
    }

//-------------------------------------------------
// Public methods
//-------------------------------------------------
    public void setFilterMode(FilterMode mode){
        // Takes effect through refreshBitmaps, which rebuilds and re-tints once the view has a
        // size.
        _filterMode = mode;
        refreshBitmaps();
    }

    public void setApplyFilter(boolean apply){
        _applyFilter = apply;
        refreshBitmaps();
    }

    private void applyFilter(){

        // HEATING keeps the default colour; STOP and COOLING pick their own theme colours.
        int colorDefId = AppUtils.getAttrResource(getContext(), R.attr.heating_control_filter_gauge_default_color);
        if(FilterMode.STOP == _filterMode)
            colorDefId = AppUtils.getAttrResource(getContext(), R.attr.heating_control_filter_gauge_stop_color);
        else if(FilterMode.COOLING == _filterMode)
            colorDefId = AppUtils.getAttrResource(getContext(), R.attr.heating_control_filter_gauge_clim_color);
        // A transparent colour resource means no tint for this mode, so the bitmaps stay as
        // loaded.
        if(colorDefId == android.R.color.transparent)
            return;

        _foregroundColorFilter = ContextCompat.getColor(_context, colorDefId);
        // Both layers get the same tint.
        _backgroundColorFilter = _foregroundColorFilter;

        _commandForegroundImage = changeBitmapColor(_commandForegroundImage, _foregroundColorFilter);
        _commandBackgroundImage = changeBitmapColor(_commandBackgroundImage, _backgroundColorFilter);
    }

    /**
     * Only stored; it applies at the next refreshBitmaps, such as from a setter or a size change.
     */
    public void setScaleBitmap(boolean scaled){
        _scaleBitmap = scaled;
    }

    private Bitmap createScaledBitmapWithRatio(Bitmap bitmap){
        Matrix m = new Matrix();
        RectF rectSrc = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectDst = new RectF(0, 0, _layoutWidth, _layoutHeight);
        // CENTER keeps the aspect ratio: a 100 by 50 picto in a 210 by 210 view scales by 2.1 to
        // 210 by 105.
        m.setRectToRect(rectSrc, rectDst, Matrix.ScaleToFit.CENTER);
        Bitmap scaledBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        // The source is the temporary bitmap made by prepareBitmap, so it is freed here.
        bitmap.recycle();
        return scaledBmp;
    }
}
