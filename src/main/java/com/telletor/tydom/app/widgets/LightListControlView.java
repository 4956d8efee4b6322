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
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.light.LightItem;
import com.telletor.tydom.endpointmodel.AppUsage;

/**
 * Widget gérant le pilotage des éclairages
 */
public class LightListControlView extends AppCompatImageView {

    // Contexte

    private Context _context;

    // Objet Android
    private Paint _paint;

    //Minmax
    /**
     * Valeurs min et max du controle
     */
    private float _controlMinValue = 0;
    /**
     * Default range until setMinMaxValue is called: a value of 15 draws half full.
     */
    private float _controlMaxValue = 30;

    private Canvas _canvas;

    // Position x et y du centre du controle
    private int _centerX, _centerY;

    /**
     * valeur courante du controle en pourcentage
     */
    private int _valueInPercent;

    private int _backgroundColor;

    private int _commandBackDrawable;

    private int _commandFrontDrawable;

    private Bitmap _commandBackgroundImage;

    private Bitmap _commandForegroundImage;


    //--------------------Autres-------------------------------------


    private int _layoutWidth = 210;

    /**
     * Placeholder size until onSizeChanged; it is also the target box for
     * createScaledBitmapWithRatio.
     */
    private int _layoutHeight = 210;

    private boolean _scaleBitmap;

    // Ctor
    public LightListControlView(Context context) {
        super(context);
        init(context);
    }

    public LightListControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightListControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        _scaleBitmap = false;
        _context = context;

        _backgroundColor = ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.light_control_background_gauge_default_color));

        //Set default drawables :
        String defaultPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.light.name());
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.light.name(), defaultPicto);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.light.name(), defaultPicto);
    }

    public void setMinMaxValue(float minValue, float maxValue) {
        _controlMinValue = minValue;
        _controlMaxValue = maxValue;
    }

    public void setBackgroundRessource(LightItem lightListItem) {
        if (lightListItem.getImage() != null) {
            String defaultPicto = PictosUtils.getDefaultPictoName(_context, AppUsage.light.name());
            // An item with id -1 shows the default light picto. A null image leaves the current
            // pictos unchanged.
            String drawable = lightListItem.getId()!=-1 ? lightListItem.getImage() : defaultPicto;
            setBackgroundFromString(drawable);
        }
    }

    public void setBackgroundFromString(String lightListItem){
        _commandBackDrawable = PictosUtils.getListBackPictoId(_context, AppUsage.light.name(), lightListItem);
        _commandFrontDrawable = PictosUtils.getListFrontPictoId(_context, AppUsage.light.name(), lightListItem);
        refreshBitmaps();
    }

    public void setBackgroundRessourceForHomeTuile(int backDrawable, int frontDrawable) {
        // Both attributes must be valid, otherwise the previous pictos are kept.
        if (AppUtils.isAttrResourceValid(getContext(), backDrawable) && AppUtils.isAttrResourceValid(getContext(), frontDrawable)) {
            _commandBackDrawable = backDrawable;
            _commandFrontDrawable = frontDrawable;
            refreshBitmaps();
        }
    }

    /**
     * Stores the percent and, once the view is sized, rebuilds the bitmaps. A scaling set after the
     * view is sized shows only at the next size change. Range 0..30 with value 12 gives 40.
     */
    public void setValue(float value) {
        _valueInPercent = (int) (100f * (value - _controlMinValue)
                / (_controlMaxValue - _controlMinValue));
        refreshBitmaps();
    }

    /**
     * Once the view is sized, rebuilds both bitmaps with the current value and pictos, then redraws.
     */
    private void refreshBitmaps() {
        if (getWidth() > 0) {
            _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
            _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
        }
        invalidate();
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

        // _layoutWidth and _layoutHeight must be set first, since the scaling path reads them.
        _commandBackgroundImage = prepareBackgroundBitmap(AppUtils.getAttrResource(_context, _commandBackDrawable));
        _commandForegroundImage = prepareForegroundBitmap(AppUtils.getAttrResource(_context, _commandFrontDrawable));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmaps are not rebuilt here; the ones last built are drawn.
        _canvas = canvas;

        // Dessiner les images du controle
        drawBackgroundColorArea();
    }

    /**
     * Dessiner sur le canvas les images d'arrière-plan et d'avant-plan du picto, centrées
     */
    private void drawBackgroundColorArea() {
        // Dessiner l'image de fond du picto

        _canvas.drawBitmap(_commandBackgroundImage, _centerX - _commandBackgroundImage.getWidth() / 2,
                _centerY - _commandBackgroundImage.getHeight() / 2, null);

        // Dessiner l'image d'avant-plan du picto

        _canvas.drawBitmap(_commandForegroundImage, _centerX - _commandForegroundImage.getWidth() / 2,
                _centerY - _commandForegroundImage.getHeight() / 2, null);

    }

    private Bitmap prepareBackgroundBitmap(int drawable) {

        Drawable d = ContextCompat.getDrawable(_context, drawable);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        Canvas c = new Canvas(bitmap);
        // Bandeau arrière plan ==> taux de remplissage
        c.clipRect(0, 0, width, height * (100 - _valueInPercent) / 100);
        d.draw(c);
        // Scaling comes after the clip, so the fill fraction is cut in the picto's own pixels and
        // kept through the resize.
        if (_scaleBitmap) {
            bitmap = createScaledBitmapWithRatio(bitmap);
        }
        return bitmap;
    }

    private Bitmap prepareForegroundBitmap(int drawable) {
        Drawable d = ContextCompat.getDrawable(_context, drawable);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        if (width <= 1) {
            width = 2;
        }
        if (height <= 1) {
            height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, width, height);
        Canvas c = new Canvas(bitmap);
        // Bandeau avant plan coloré en couleur sécondaire ==> taux de remplissage
        c.clipRect(0, height - _valueInPercent * height / 100, width, height);
        d.draw(c);

        if (_scaleBitmap) {
            bitmap = createScaledBitmapWithRatio(bitmap);
        }
        return bitmap;
    }

    // Scale bitmap to the view size
    public void setScaleBitmap(boolean v){
        _scaleBitmap = v;
    }

    private Bitmap createScaledBitmapWithRatio(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, _layoutWidth, _layoutHeight);
        // CENTER keeps the aspect ratio and fits the picto inside the view: 100x50 into 210x210
        // scales by 2.1 to 210x105. createBitmap keeps only the scale; the centring is done when
        // the bitmap is drawn.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The unscaled bitmap is recycled and must not be used after this; only the returned
        // bitmap is kept.
        bitmap.recycle();
        return scaledBitmap;
    }
}
