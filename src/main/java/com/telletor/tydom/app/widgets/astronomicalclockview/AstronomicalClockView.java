/*
 * Draws an interactive day timeline in the top third of the view: a cosine curve crossing a
 * horizontal line at the sunrise and sunset positions, shaded areas, dashed markers, labels with
 * the two times, and a draggable cursor with a sun or moon icon riding the curve. The cursor
 * position maps to a signed minute offset of up to offsetMinutes before or after sunrise or
 * sunset, which is sent to an OnCursorMoveListener. Touches go through a GestureDetectorCompat.
 * Drags set cursorX directly and recompute the minutes through cursorMove, while taps step
 * currentMinutes by one and map it back to cursorX. onSizeChanged fixes the geometry and starting
 * cursor, and the next onDraw rebuilds the curve paths and the per-pixel y table that the cursor
 * drawing indexes; sunrise, sunset and the initial settings are read at those two points, so they
 * should be set before layout and drawing.
 */
package com.telletor.tydom.app.widgets.astronomicalclockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The width is split into four equal quarters: [0, W/4) is the stretch before sunrise, [W/4, W/2)
 * after sunrise, [W/2, 3W/4) before sunset and [3W/4, W] after sunset, with sunrise drawn at W/4
 * and sunset at 3W/4.
 */
public class AstronomicalClockView extends View {

    /**
     * Minutes spanned by each quarter of the width, so offsets range from -120 to +120 around
     * sunrise or sunset; static, so all instances share it.
     */
    private static int offsetMinutes = 120;
    private GestureDetectorCompat gestureDetector;
    /**
     * The text size default is in sp and the other defaults are in pixels; the constructor
     * replaces them with styled attributes when those are present.
     */
    private int attrTextSize = 14;
    private int attrCursorCircleSize = 40;
    private int attrCursorLineThickness = 4;
    private int attrOriginLineThickness = 5;
    private int attrSineLineThickness = 5;
    private int attrDashLineThickness = 3;
    private int attrTimeIndicatorLineThickness = 4;
    private int attrMoonSize = 36;
    private int attrSunSize = 36;
    private Context context;
    /**
     * Cleared on each size change; prepareGraphicsItems rebuilds the paths on the next draw and
     * sets it again.
     */
    private boolean alreadyInitialize;
    /**
     * Stays false until the first onDraw finishes; while it is false, cursorMove reports the
     * initial settings instead of the computed offset.
     */
    private boolean eventInitialize;
    /**
     * Signed minute offset from sunrise or from sunset, depending on which half the cursor is in.
     */
    private int currentMinutes;
    /**
     * Curve amplitude, a quarter of the band height. sineMiddle is the origin line and sineBottom
     * the curve's lowest point (middle plus amplitude); a view 960 high gives a band of 320,
     * amplitude 80, middle 120 and bottom 200.
     */
    private int sineTop;
    private int sineMiddle;
    private int sineBottom;
    /**
     * Horizontal cursor position in pixels; scrolling keeps it in [0, width], and it is used as an
     * index into yValues.
     */
    private float cursorX;
    /**
     * Curve y under the cursor, refreshed in onDraw and used to centre the sun or moon bitmap.
     */
    private float cursorY;
    /**
     * y of the cursor handle circle, at seven eighths of the band, below the curve.
     */
    private int cursorYPosition;
    /**
     * A third of the view height; everything is drawn and clipped inside this top band.
     */
    private int height;
    private int width;

    private Path dashPath;
    private Path bezierPath;
    private Path bezierSunPath;
    /**
     * Curve y for each integer x from 0 to width inclusive, so width + 1 entries.
     */
    private List<Integer> yValues;

    private Paint originLinePaint;
    private Paint bezierCurveLinePaint;
    private Paint sunAreaPaint;
    private Paint moonAreaPaint;
    private Paint dashLinePaint;
    private Paint timeLineIndicatorPaint;
    private Paint cursorCirclePaint;
    private Paint cursorLinePaint;
    private Paint labelTextPaint;

    //True = ascending Sun
    //False = descending Sun
    private boolean initialSunrise = true;

    //Astronomical settings 06:00
    private int sunrise = 360;
    //Astronomical settings 18:00
    private int sunset = 1080;
    //Offset settings cursor
    private int initialOffset = -60;

    /**
     * Runs in a field initializer after the View super constructor, so resources are already
     * available.
     */
    private String today = getResources().getString(R.string.PROG_MOMENT_ASTRO_TODAY).toLowerCase();
    private String sunriseLabel;
    private String sunsetLabel;
    private String sunriseTimeLabel;
    private String sunsetTimeLabel;

    private OnCursorMoveListener onCursorMoveListener;

    /**
     * Canvas of the current onDraw call, read by DrawBitmapSunAndMoon.
     */
    private Canvas _canvas;
    /**
     * Theme attributes, resolved to drawables through AppUtils.getAttrResource on every draw.
     */
    private int _sunDrawable = R.attr.astro_soleil;
    private int _moonDrawable = R.attr.astro_lune;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Consuming the down event makes the detector deliver the rest of the gesture (scroll,
            // single tap) through onTouchEvent.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Half the cursor is in now; the wrap branches below override it to choose the half
            // the cursor lands on.
            boolean sunrise = isSunrise();

            // A tap left of the cursor steps one minute back, one at or right of it steps forward.
            // currentMinutes is refreshed by cursorMove on every drag.
            if (e.getX() >= 0 && e.getX() < cursorX) {
                //Left side
                currentMinutes--;
                // With offsetMinutes 120, stepping back from -120 gives -121, so the offset
                // becomes +120 on the sunrise half; for width 800 that maps to x = 200 + 120 * 200
                // / 121 ≈ 398.3, just left of the middle.
                if (currentMinutes < -offsetMinutes) {
                    currentMinutes = offsetMinutes;
                    sunrise = true;
                }
            } else if (e.getX() >= cursorX && e.getX() <= getWidth()) {
                //Right side
                currentMinutes++;
                // Stepping past +120 lands on -120 in the sunset half, which for width 800 maps to
                // x = 600 - 120 * 200 / 120 = 400, the middle of the view.
                if (currentMinutes > offsetMinutes) {
                    currentMinutes = -offsetMinutes;
                    sunrise = false;
                }
            }

            // Taps do not go through cursorMove, so currentMinutes keeps the stepped value instead
            // of being re-derived from the new x.
            cursorX = convertMinutesToX(sunrise);
            if (onCursorMoveListener != null) {
                // isSunrise is read after cursorX moves, so the reported half matches the new
                // position.
                onCursorMoveListener.onCursorMove(isSunrise(), currentMinutes);
            }
            ViewCompat.postInvalidateOnAnimation(AstronomicalClockView.this);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Only drags that are mostly horizontal move the cursor; NONE is consumed without
            // effect.
            switch (getDirectionFromDistance(distanceX, distanceY)) {
                case RIGHT:
                case LEFT:
                    if (cursorX <= getWidth() && cursorX >= 0) {
                        // The cursor jumps to the finger, clamped to the view, so a drag moves it
                        // from anywhere, not only from the handle.
                        cursorX = Math.max(0, Math.min(getWidth(), (int) e2.getX()));
                        // Recomputes currentMinutes from the new x and notifies the listener.
                        cursorMove();
                    }

                    if (cursorX > getWidth()) {
                        cursorX = getWidth();
                        return true;
                    } else if (cursorX < 0) {
                        cursorX = 0;
                        return true;
                    }

                    ViewCompat.postInvalidateOnAnimation(AstronomicalClockView.this);

                    break;
            }
            return true;

        }

        // distanceX is the previous x minus the current one, so a positive value means the finger
        // moved left.
        private Direction getDirectionFromDistance(float x, float y) {
            Direction direction = Direction.NONE;

            if (Math.abs(x) > Math.abs(y)) {
                direction = x > 0 ? Direction.LEFT : Direction.RIGHT;
            }
            return direction;
        }

    };

    public void setOnCursorMoveListener(OnCursorMoveListener onCursorMoveListener) {
        this.onCursorMoveListener = onCursorMoveListener;
    }

    /**
     * Takes minutes since midnight; 375 gives 06:15 or 06:15 am. onDraw draws the time label,
     * which is only assigned here, so this should run before the first draw. The value also drives
     * the sunrise quarters of the minute-to-pixel mapping.
     */
    public void setSunrise(int sunrise) {
        this.sunrise = sunrise;
        int[] sunriseSplit = convertMinutesToHourMinute(sunrise);
        sunriseTimeLabel = getTimeFromHourOfDay(DateFormat.is24HourFormat(context), sunriseSplit[0], sunriseSplit[1]);
    }

    /**
     * Works like setSunrise, but for the sunset time, its label and the sunset quarters.
     */
    public void setSunset(int sunset) {
        this.sunset = sunset;
        int[] sunsetSplit = convertMinutesToHourMinute(sunset);
        sunsetTimeLabel = getTimeFromHourOfDay(DateFormat.is24HourFormat(context), sunsetSplit[0], sunsetSplit[1]);
    }

    /**
     * Read only by getInitialX from onSizeChanged and by the first cursorMove, so it affects the
     * cursor position only if set before the view is laid out.
     */
    public void setInitialSunrise(boolean initialSunrise) {
        this.initialSunrise = initialSunrise;
    }

    /**
     * Signed minutes from sunrise or sunset for the starting cursor; the same timing rule as
     * setInitialSunrise applies.
     */
    public void setInitialOffset(int initialOffset) {
        this.initialOffset = initialOffset;
    }

    public AstronomicalClockView(Context context) {
        this(context, null);
    }

    public AstronomicalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled sizes, keeping the field defaults for absent attributes. init must come
     * after the reads because the paints copy these sizes.
     */
    public AstronomicalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.AstronomicalClockView, defStyle, 0);

        try {
            // The sp default is converted to pixels; the other defaults are passed as pixel values
            // unchanged.
            attrTextSize = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_astronomicalTextSize,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, attrTextSize, context.getResources().getDisplayMetrics()));
            attrCursorCircleSize = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_cursorCircleSize, attrCursorCircleSize);
            attrCursorLineThickness = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_cursorLineThickness, attrCursorLineThickness);
            attrOriginLineThickness = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_originLineThickness, attrOriginLineThickness);
            attrSineLineThickness = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_sineLineThickness, attrSineLineThickness);
            attrDashLineThickness = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_dashLineThickness, attrDashLineThickness);
            attrTimeIndicatorLineThickness = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_timeIndicatorLineThickness, attrTimeIndicatorLineThickness);
            attrMoonSize = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_moonSize, attrMoonSize);
            attrSunSize = a.getDimensionPixelSize(R.styleable.AstronomicalClockView_sunSize, attrSunSize);

        } finally {
            // Releases the TypedArray even if a read throws.
            a.recycle();
        }
        init();
    }

    private void init() {
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        dashPath = new Path();
        bezierPath = new Path();
        bezierSunPath = new Path();
        yValues = new ArrayList<>();
        alreadyInitialize = false;
        eventInitialize = false;

        // Stroke widths and text size are copied into the paints here, so later changes to the
        // attr fields do not reach them.
        originLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        originLinePaint.setStyle(Paint.Style.STROKE);
        originLinePaint.setColor(Color.WHITE);
        originLinePaint.setStrokeWidth(attrOriginLineThickness);

        bezierCurveLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bezierCurveLinePaint.setStyle(Paint.Style.STROKE);
        bezierCurveLinePaint.setColor(Color.WHITE);
        bezierCurveLinePaint.setStrokeWidth(attrSineLineThickness);

        sunAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both area paints keep the default fill style, so the curve paths drawn with them are
        // filled.
        sunAreaPaint.setColor(getResources().getColor(R.color.moment_astronomical_sun_area));

        moonAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonAreaPaint.setColor(getResources().getColor(R.color.moment_astronomical_moon_area));

        dashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashLinePaint.setColor(Color.GRAY);
        dashLinePaint.setStyle(Paint.Style.STROKE);
        dashLinePaint.setStrokeWidth(attrDashLineThickness);
        // Dashes of 10 px on and 8 px off.
        dashLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));

        timeLineIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLineIndicatorPaint.setStyle(Paint.Style.STROKE);
        timeLineIndicatorPaint.setColor(Color.WHITE);
        timeLineIndicatorPaint.setStrokeWidth(attrTimeIndicatorLineThickness);

        cursorCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The handle circle and its lines share the colour from the program_astro_paint_color
        // theme attribute.
        cursorCirclePaint.setColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.program_astro_paint_color)));

        cursorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorLinePaint.setStyle(Paint.Style.STROKE);
        cursorLinePaint.setColor(ContextCompat.getColor(context, AppUtils.getAttrResource(context, R.attr.program_astro_paint_color)));
        cursorLinePaint.setStrokeWidth(attrCursorLineThickness);

        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        labelTextPaint.setTextSize(attrTextSize);

        sunriseLabel = context.getString(R.string.PROG_MOMENT_ASTRO_SUNRISE);
        sunsetLabel = context.getString(R.string.PROG_MOMENT_ASTRO_SUNSET);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _canvas = canvas;
        // Paths depend on the width, so they are built lazily here rather than in init.
        prepareGraphicsItems();
        canvas.clipRect(0, 0, width, height);
        // Order matters: the moon fill covers the whole curve, the sun fill overlays the stretch
        // from sunrise to sunset, and the outline and lines go on top.
        canvas.drawPath(bezierPath, moonAreaPaint);
        canvas.drawPath(bezierSunPath, sunAreaPaint);
        canvas.drawPath(bezierPath, bezierCurveLinePaint);
        canvas.drawLine(0, sineMiddle, width, sineMiddle, originLinePaint);
        canvas.drawPath(dashPath, dashLinePaint);
        // Short ticks rising 25 px from the curve's lowest point, at the sunrise and sunset
        // positions.
        canvas.drawLine(width / 4, sineBottom, width / 4, sineBottom - 25, timeLineIndicatorPaint);
        canvas.drawLine((width * 3) / 4, sineBottom, (width * 3) / 4, sineBottom - 25, timeLineIndicatorPaint);
        // CENTER alignment centres each label on its x.
        canvas.drawText(sunriseLabel, width / 4, sineMiddle / 2 - 20, labelTextPaint);
        canvas.drawText(sunsetLabel, (width * 3) / 4, sineMiddle / 2 - 20, labelTextPaint);
        canvas.drawText(sunriseTimeLabel, width / 4, sineBottom + 40, labelTextPaint);
        canvas.drawText(sunsetTimeLabel, (width * 3) / 4, sineBottom + 40, labelTextPaint);
        canvas.drawText(today, width / 4, sineBottom + 80, labelTextPaint);
        canvas.drawText(today, (width * 3) / 4, sineBottom + 80, labelTextPaint);

        // cursorX is truncated to an index; it must stay within 0..width for yValues.
        cursorY = yValues.get((int) cursorX);
        canvas.drawCircle(cursorX, cursorYPosition, attrCursorCircleSize, cursorCirclePaint);
        // Arrow heads on both sides of the cursor circle
        canvas.drawLine(cursorX - 2 * (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition, cursorX - (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition - attrCursorCircleSize, cursorLinePaint);
        // Each chevron tip sits 2.5 radii from cursorX and its arms end 1.25 radii away, one
        // radius above and below; with radius 40, the tips are at ±100 and the arm ends at ±50, 40
        // px up and down.
        canvas.drawLine(cursorX - 2 * (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition, cursorX - (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition + attrCursorCircleSize, cursorLinePaint);
        canvas.drawLine(cursorX + 2 * (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition, cursorX + (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition - attrCursorCircleSize, cursorLinePaint);
        canvas.drawLine(cursorX + 2 * (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition, cursorX + (attrCursorCircleSize + attrCursorCircleSize / 4), cursorYPosition + attrCursorCircleSize, cursorLinePaint);
        // Vertical line from the cursor circle up to the curve
        canvas.drawLine(cursorX, cursorYPosition - attrCursorCircleSize, cursorX, cursorY + 20.0F, cursorLinePaint);
        // Drawn last so the icon sits above the curve and the cursor line.
        DrawBitmapSunAndMoon();

        // Runs once, after the first full draw, so the listener gets the initial settings only
        // once the geometry exists.
        if (!eventInitialize) {
            cursorMove();
            eventInitialize = true;
        }


    }

    /**
     * Draws the sun for x in [W/4, 3W/4), between sunrise and sunset, and the moon elsewhere,
     * centred on the curve point under the cursor.
     */
    private void DrawBitmapSunAndMoon() {

        if (_canvas != null) {
            if ((isSunrise() && cursorX >= (width / 4)) || (!isSunrise() && cursorX < ((width * 3) / 4))) {
                // Draw Sun
                Bitmap mBitmap = prepareSunBitmap();
                _canvas.drawBitmap(mBitmap, (int) cursorX - mBitmap.getWidth() / 2, (int) cursorY - mBitmap.getHeight() / 2, null);

            } else {
                // Draw Moon
                Bitmap mBitmap = prepareMoonBitmap();
                _canvas.drawBitmap(mBitmap, (int) cursorX - mBitmap.getWidth() / 2, (int) cursorY - mBitmap.getHeight() / 2, null);

            }
        }
    }

    /**
     * Rasterises the themed sun drawable at its intrinsic size, with at least 2 px per side
     * because drawables without an intrinsic size report -1; each call, and so each draw, creates
     * a new bitmap.
     */
    private Bitmap prepareSunBitmap() {
        Drawable d = ContextCompat.getDrawable(context, AppUtils.getAttrResource(context, _sunDrawable));
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        w = (w > 1) ? w : 2; // Min 2px
        h = (h > 1) ? h : 2; // Min 2px

        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        d.setBounds(0, 0, w, h);
        Canvas c = new Canvas(mBitmap);

        c.clipRect(0, 0, w, h);
        d.draw(c);

        return mBitmap;
    }

    /**
     * Same as prepareSunBitmap, for the moon drawable.
     */
    private Bitmap prepareMoonBitmap() {
        Drawable d = ContextCompat.getDrawable(context, AppUtils.getAttrResource(context, _moonDrawable));
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        w = (w > 1) ? w : 2; // Min 2px
        h = (h > 1) ? h : 2; // Min 2px

        Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        d.setBounds(0, 0, w, h);
        Canvas c = new Canvas(mBitmap);

        c.clipRect(0, 0, w, h);
        d.draw(c);

        return mBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        // Only the top third of the view is used, laid out in eighths of that band: the curve
        // spans 1/8 to 5/8, the origin line sits at 3/8 and the handle at 7/8.
        this.height = h / 3;
        this.sineTop = this.height / 4;
        this.sineMiddle = (this.height * 3) / 8;
        this.sineBottom = (this.height * 5) / 8;
        // Places the cursor from the initial settings and the sunrise and sunset values current at
        // this moment.
        this.cursorX = getInitialX();
        this.cursorY = 0;
        this.cursorYPosition = (this.height * 7) / 8;
        // Forces the paths to be rebuilt for the new width on the next draw.
        this.alreadyInitialize = false;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void prepareGraphicsItems() {
        // Built from the width at the first draw after each size change; the paths and yValues
        // are rebuilt from scratch.
        if (!alreadyInitialize) {
            alreadyInitialize = true;
            bezierPath.reset();
            bezierSunPath.reset();
            dashPath.reset();
            yValues.clear();
            // Samples one point per pixel, from a quarter width before the view to a quarter width
            // past it, so the filled curve runs beyond both edges before clipping; only the
            // on-screen samples go into yValues.
            for (int i = -getWidth() / 4; i <= 5 * getWidth() / 4; i++) {
                int y = getNormalizedSine(i);
                // On the first sample setLastPoint starts the path; after that it moves the
                // previous duplicate end point to the new sample, and lineTo appends it again, so
                // the path passes through every sample.
                bezierPath.setLastPoint(i, y);
                bezierPath.lineTo(i, y);

                if (i >= 0 && i <= getWidth()) {
                    yValues.add(y);
                }
            }

            // The sun area covers only sunrise to sunset, where the curve is above the origin
            // line; x equals the yValues index because yValues starts at x = 0.
            for (int i = getWidth() / 4; i <= getWidth() * 3 / 4; i++) {
                bezierSunPath.setLastPoint(i, yValues.get(i));
                bezierSunPath.lineTo(i, yValues.get(i));
            }
            // Dashed verticals at sunrise and sunset run from half the origin height down to the
            // curve bottom; a longer one at mid-width runs from 20 px to twice the origin height.
            dashPath.moveTo(getWidth() / 4, sineMiddle / 2);
            dashPath.lineTo(getWidth() / 4, sineBottom);
            dashPath.moveTo(getWidth() / 2, 20);
            dashPath.lineTo(getWidth() / 2, sineMiddle * 2);
            dashPath.moveTo(getWidth() * 3 / 4, sineMiddle / 2);
            dashPath.lineTo(3 * getWidth() / 4, sineBottom);
        }
    }

    private int getNormalizedSine(int x) {
        // sin(θ + π/2) equals cos θ, one period per width. With width 800, amplitude 80 and middle
        // 120, x = 0 gives 200 (lowest), x = 200 gives 120 on the origin line and x = 400 gives 40
        // (highest on screen, since y grows downward).
        return (int) (Math.sin(x * ((2 * Math.PI) / getWidth()) + (Math.PI / 2)) * sineTop + sineMiddle);
    }

    private boolean isSunrise() {
        // The left half of the view is the sunrise side.
        return cursorX < (getWidth() / 2);
    }

    private int[] convertMinutesToHourMinute(int minutes) {
        // Expects non-negative minutes since midnight; 375 gives {6, 15}.
        return new int[]{minutes / 60, minutes % 60};
    }

    private String getTimeFromHourOfDay(boolean is24HourFormat, int hour, int minute) {
        String amPm = "am";

        if (!is24HourFormat) {
            // Hours from 12 switch to pm; 0 and 12 print as 12. Example: 1080
            // minutes gives "06:00 pm" or "18:00".
            if (hour >= 12) {
                amPm = "pm";
                hour = hour - 12;
            }
            if (hour == 0) {
                hour = 12;
            }
            return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + " " + amPm;
        }

        // 24-hour form: 360 minutes gives 06:00.
        return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
    }

    /**
     * Converts x to a signed offset within its quarter, measured from W/4 or 3W/4 and truncated
     * toward zero. With width 800: x = 100 gives (100 - 200) * 0.6 = -60, x = 399 gives 199 * 121
     * / 200 ≈ 120.4, so 120, and x = 400 gives -120.
     */
    private int convertXToMinutes() {
        int out;
        float value;


        if (cursorX < (getWidth() / 4)) {
            //Sunrise ASCENDING
            value = getMinutesPerPixelFromSection(sunrise - offsetMinutes, sunrise);
            out = (int) ((cursorX - (getWidth() / 4)) * value);

        } else if (cursorX >= (getWidth() / 4) && cursorX < (getWidth() / 2)) {
            //Sunrise DESCENDING
            value = getMinutesPerPixelFromSection(sunrise, sunrise + offsetMinutes + 1);

            out = (int) ((cursorX - (getWidth() / 4)) * value);
        } else if (cursorX >= (getWidth() / 2) && cursorX < ((getWidth() * 3) / 4)) {
            //Sunset ASCENDING
            value = getMinutesPerPixelFromSection(sunset - offsetMinutes, sunset);

            out = (int) ((cursorX - ((getWidth() * 3) / 4)) * value);
        } else {
            //Sunset DESCENDING
            value = getMinutesPerPixelFromSection(sunset, sunset + offsetMinutes);
            out = (int) ((cursorX - ((getWidth() * 3) / 4)) * value);
        }
        return out;
    }

    /**
     * Inverse of convertXToMinutes. The half is passed in so a wrapping tap can choose it, and the
     * sign of currentMinutes picks the quarter. Width 800 on the sunrise half maps +120 to 200 +
     * 120 * 200 / 121 ≈ 398.3.
     */
    private float convertMinutesToX(boolean sunrise) {

        float value;
        float x;

        if (sunrise && currentMinutes < 0) {
            value = getPixelsPerMinuteFromSection(this.sunrise - offsetMinutes, this.sunrise);

            x = (getWidth() / 4f) + (currentMinutes * value);

        } else if (sunrise && currentMinutes >= 0) {
            value = getPixelsPerMinuteFromSection(this.sunrise, this.sunrise + offsetMinutes + 1);
            x = (getWidth() / 4f) + (currentMinutes * value);
        } else if (!sunrise && currentMinutes < 0) {
            value = getPixelsPerMinuteFromSection(this.sunset - offsetMinutes, this.sunset);
            x = (3 * getWidth() / 4f) + (currentMinutes * value);
        } else {
            value = getPixelsPerMinuteFromSection(this.sunset, this.sunset + offsetMinutes);
            x = (3 * getWidth() / 4f) + (currentMinutes * value);
        }

        return x;
    }

    /**
     * Same mapping as convertMinutesToX, applied to initialSunrise and initialOffset; width 800
     * with the defaults (sunrise side, -60) gives 200 - 60 * 200 / 120 = 100.
     */
    private float getInitialX() {

        float value;
        float x;

        if (initialSunrise && initialOffset < 0) {
            value = getPixelsPerMinuteFromSection(sunrise - offsetMinutes, sunrise);
            x = (getWidth() / 4f) + (initialOffset * value);

        } else if (initialSunrise && initialOffset >= 0) {
            value = getPixelsPerMinuteFromSection(sunrise, sunrise + offsetMinutes + 1);
            x = (getWidth() / 4f) + (initialOffset * value);
        } else if (!initialSunrise && initialOffset < 0) {
            value = getPixelsPerMinuteFromSection(sunset - offsetMinutes, sunset);
            x = (3 * getWidth() / 4f) + (initialOffset * value);
        } else {
            value = getPixelsPerMinuteFromSection(sunset, sunset + offsetMinutes);
            x = (3 * getWidth() / 4f) + (initialOffset * value);
        }

        return x;

    }

    /**
     * Minutes per pixel across one quarter; getWidth() / 4 is integer division, so any remainder
     * of the width is dropped. getPixelsPerMinuteFromSection is the reciprocal.
     */
    private float getMinutesPerPixelFromSection(int start, int end) {
        return ((float) (end - start)) / (getWidth() / 4);
    }

    private float getPixelsPerMinuteFromSection(int start, int end) {
        return (getWidth() / 4) / ((float) (end - start));
    }

    /**
     * Shared by scrolling and the first draw.
     */
    private void cursorMove() {
        // currentMinutes is recomputed here on every move.
        currentMinutes = convertXToMinutes();
        if (onCursorMoveListener != null) {
            //Before the first draw, report the initial settings
            if (eventInitialize) {
                onCursorMoveListener.onCursorMove(isSunrise(), currentMinutes);
            } else {
                // Sends the configured values exactly as set, rather than the ones recomputed from
                // pixels.
                onCursorMoveListener.onCursorMove(initialSunrise, initialOffset);
            }
        }
    }


    /**
     * Receives the half the cursor is in and the signed minute offset from sunrise or sunset on
     * that half.
     */
    public interface OnCursorMoveListener {
        void onCursorMove(boolean sunrise, int minutesOffset);
    }

    /**
     * NONE covers drags that are vertical or equal on both axes, which onScroll ignores.
     */
    private enum Direction {
        NONE, LEFT, RIGHT
    }


}
