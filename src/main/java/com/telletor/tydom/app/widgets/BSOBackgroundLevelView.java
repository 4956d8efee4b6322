/*
 * Paints a theme-coloured rectangle from the top of the view down to a height that leaves a strip
 * uncovered at the bottom. setFillValue stores a fraction of the view height and turns it into
 * pixels at once with the current height. onSizeChanged redoes that conversion on each resize once
 * a fraction has been set. onDraw reads only the pixel value. Until a fraction is set, a fixed 100
 * px strip stays uncovered.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

public class BSOBackgroundLevelView extends View
{
    //#### private fields
    private float _fillValue = 100f;
    /**
     * NaN means no fraction has been set yet, so onSizeChanged leaves the 100 px default alone.
     */
    private float _fillLevel = Float.NaN;
    private int _backgroundColor = Color.RED;

    //#### constructors
    public BSOBackgroundLevelView (Context context)
    {
        super(context);
        init(context);
    }

    public BSOBackgroundLevelView (Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }


    public BSOBackgroundLevelView (Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

//#### initialisations tools functions
    private void init(Context context)
    {
        // The colour comes from a theme attribute, resolved to a colour resource through AppUtils.
        _backgroundColor = ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.shutter_control_background_gauge_default_color));
    }

    //#### surcharge de callbacks de la  class View

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only rescale a fraction that was actually given, otherwise the default pixel value would
        // become NaN.
        if (!Float.isNaN(_fillLevel))
            _fillValue = h * _fillLevel;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(_backgroundColor);
        // The uncovered strip sits at the bottom: with height 400 and level 0.25, _fillValue is
        // 100 and the rectangle runs from y 0 to y 300.
        canvas.drawRect(0f, 0f, getWidth(), getHeight() - _fillValue, paint);
    }


    //#### public api

    public void setFillValue(float level)
        {_fillLevel = level;_fillValue = getHeight() * level;invalidate();}
}
