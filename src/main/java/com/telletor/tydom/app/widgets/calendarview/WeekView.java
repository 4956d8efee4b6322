/*
 * Draws a scrollable grid of days by hours, places events on it by start time, and turns taps back
 * into events, day headers or times. Events come from the month-change listener through
 * notifyDatasetChanged, which posts one reload onto the view's message queue. Every draw and every
 * tap rebuilds the event rectangles from the same list, so drawing and hit testing use the same
 * layout. Two pieces of state drive every coordinate: firstVisibleDay, which is always midnight
 * and always passes through clampToCurrentWeek, and scrollY, which is bounded by setScroll. The
 * GestureDetector sends vertical drags to setScroll, and taps and long presses to onTap.
 */
package com.telletor.tydom.app.widgets.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Week calendar: a header row of days, a column of hours and the events of the visible days,
 * kept within the current week (Monday first). Scrolls vertically; reports taps on events, day
 * headers and empty slots.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface DayClickListener {
        void onDayClick(Calendar day);
    }

    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewClickListener emptyViewClickListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private DayClickListener dayClickListener;
    private MonthLoader.MonthChangeListener monthChangeListener;

    /**
     * Last result from the listener, and never null because a null answer is replaced by an empty
     * list. It is filtered to the visible days on each draw and tap.
     */
    private List<? extends WeekViewEvent> events = new ArrayList<>();
    /**
     * True from the post until the reload runs, so several notifyDatasetChanged calls made in
     * between merge into one reload.
     */
    private boolean loadPosted;
    private boolean loading;

    /**
     * Number of day columns. dayWidth divides by it, and clampToCurrentWeek uses it to keep the
     * last column inside the week.
     */
    private int numberOfVisibleDays = 3;
    private Calendar firstVisibleDay;
    /**
     * Pixels of the hour grid scrolled above the header; 0 puts midnight at the top.
     */
    private float scrollY;

    /**
     * All sizes are in pixels, set in the constructor from dp values times the screen density.
     */
    private final float hourHeight;
    private final float headerHeight;
    private final float timeColumnWidth;
    private final float eventHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d", Locale.getDefault());
    private final GestureDetector gestureDetector;

    private final Runnable loadEvents = new Runnable() {
        @Override
        public void run() {
            // Cleared before the listener call, so any notify that arrives after this run can post
            // a new reload.
            loadPosted = false;
            if (monthChangeListener == null)
                return;
            // The listener may ask for a refresh itself; that call is ignored while loading.
            loading = true;
            // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month the listener
            // expects; a first day in March sends 3.
            events = monthChangeListener.onMonthChange(firstVisibleDay.get(Calendar.YEAR), firstVisibleDay.get(Calendar.MONTH) + 1);
            loading = false;
            if (events == null)
                events = new ArrayList<>();
            // Redraws with the new list; onDraw rebuilds the rectangles from it.
            invalidate();
        }
    };

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2, an hour row is 120 px tall and the header is 80 px.
        float density = getResources().getDisplayMetrics().density;
        hourHeight = 60 * density;
        headerHeight = 40 * density;
        timeColumnWidth = 48 * density;
        eventHeight = 28 * density;
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        firstVisibleDay = clampToCurrentWeek(Calendar.getInstance(Locale.getDefault()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which brings later hours into
                // view.
                setScroll(scrollY + distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onTap(e.getX(), e.getY(), true);
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        eventLongPressListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        emptyViewClickListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        emptyViewLongPressListener = listener;
    }

    public void setOnDayClickListener(DayClickListener listener) {
        dayClickListener = listener;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public int getNumberOfVisibleDays() {
        return numberOfVisibleDays;
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = numberOfVisibleDays;
        // Clamped again because more columns move the latest allowed first day earlier; going from
        // 3 to 5 days moves it from Friday to Wednesday.
        firstVisibleDay = clampToCurrentWeek(firstVisibleDay);
        invalidate();
    }

    public void goToToday() {
        goToDate(Calendar.getInstance(Locale.getDefault()));
    }

    public void goToDate(Calendar date) {
        firstVisibleDay = clampToCurrentWeek(date);
        invalidate();
    }

    public void goToHour(double hour) {
        // Scrolls to that hour; 7.5 puts 07:30 at the top edge of the grid, unless setScroll
        // reduces it so the view doesn't scroll past midnight at the bottom.
        setScroll((float) (hour * hourHeight));
    }

    /**
     * Asks the listener for the events again. Calls made before the reload runs count once.
     */
    public void notifyDatasetChanged() {
        if (loading || loadPosted)
            return;
        loadPosted = true;
        // Posting defers the reload until the current message has finished, instead of calling the
        // listener from inside this call.
        post(loadEvents);
    }

    /**
     * A copy of date at midnight, moved into the current week so that the visible days stay in it.
     */
    private Calendar clampToCurrentWeek(Calendar date) {
        // Monday of the current week, with weeks starting on Monday whatever the locale.
        Calendar monday = WeekViewUtil.getDayOfCurrentWeek(Calendar.MONDAY, Calendar.MONDAY);
        toMidnight(monday);
        Calendar day = (Calendar) date.clone();
        toMidnight(day);
        Calendar lastStart = (Calendar) monday.clone();
        // Latest first day that still fits every column before Sunday ends. With 3 visible days it
        // is Monday + 4, so Friday to Sunday show; with 7 or more days it is Monday itself.
        lastStart.add(Calendar.DAY_OF_MONTH, 7 - Math.min(numberOfVisibleDays, 7));
        // Earlier dates snap to Monday and later ones to lastStart. The returned Calendar is
        // always a new instance, never the caller's.
        if (day.before(monday))
            return monday;
        if (day.after(lastStart))
            return lastStart;
        return day;
    }

    private static void toMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void setScroll(float y) {
        // The largest offset puts 24:00 on the bottom edge; it is zero when the whole day fits.
        float max = Math.max(0, 24 * hourHeight - (getHeight() - headerHeight));
        // Before layout the height is 0, so only the lower bound of 0 applies; onSizeChanged
        // applies the upper bound later.
        scrollY = Math.max(0, Math.min(y, getHeight() > 0 ? max : y));
        invalidate();
    }

    private float dayWidth() {
        // Columns share equally the width to the right of the hour labels.
        return (getWidth() - timeColumnWidth) / numberOfVisibleDays;
    }

    private Calendar visibleDay(int index) {
        Calendar day = (Calendar) firstVisibleDay.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    /**
     * Rectangles of the visible events, in the same order as visibleEvents(); events at the same
     * time on one day share its width.
     */
    private List<RectF> eventRects(List<WeekViewEvent> visible) {
        List<RectF> rects = new ArrayList<>();
        for (WeekViewEvent event : visible) {
            Calendar start = event.getStartTime();
            int column = dayIndex(start);
            // Vertical position from the start hour and minute. 09:30 with 60 px hours, a 40 px
            // header and scrollY 0 gives 40 + 9.5 × 60 = 610.
            float top = headerHeight - scrollY + (start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) / 60f) * hourHeight;
            int slot = 0;
            int slots = 0;
            for (WeekViewEvent other : visible) {
                Calendar otherStart = other.getStartTime();
                // Events on the same day that start less than one event height apart share the
                // column. A 28 dp event with 60 dp hours gives a window of 28/60 h, or 28 minutes.
                if (dayIndex(otherStart) == column && Math.abs(otherStart.getTimeInMillis() - start.getTimeInMillis()) < eventHeight / hourHeight * 3600000) {
                    // slot counts the matching events listed before this one, so list order
                    // decides the sub-column. slots includes the event itself, so it is at least
                    // 1.
                    if (other == event)
                        slot = slots;
                    slots++;
                }
            }
            float width = dayWidth() / slots;
            float left = timeColumnWidth + column * dayWidth() + slot * width;
            // Inset by one pixel on each side so neighbouring rectangles stay visibly apart.
            rects.add(new RectF(left + 1, top + 1, left + width - 1, top + eventHeight - 1));
        }
        return rects;
    }

    private int dayIndex(Calendar time) {
        Calendar day = (Calendar) time.clone();
        toMidnight(day);
        // Rounded, not truncated, so a 23- or 25-hour day around a daylight-saving change still
        // counts as one day.
        return Math.round((day.getTimeInMillis() - firstVisibleDay.getTimeInMillis()) / 86400000f);
    }

    private List<WeekViewEvent> visibleEvents() {
        List<WeekViewEvent> visible = new ArrayList<>();
        for (WeekViewEvent event : events) {
            int index = dayIndex(event.getStartTime());
            // Events before the first day or past the last column are left out.
            if (index >= 0 && index < numberOfVisibleDays)
                visible.add(event);
        }
        return visible;
    }

    private void onTap(float x, float y, boolean longPress) {
        if (x < timeColumnWidth)
            return;
        // Clamped because a tap on the rightmost pixels can give a column one past the last.
        int column = Math.min((int) ((x - timeColumnWidth) / dayWidth()), numberOfVisibleDays - 1);
        Calendar day = visibleDay(column);
        if (y < headerHeight) {
            if (!longPress && dayClickListener != null)
                dayClickListener.onDayClick(day);
            return;
        }
        List<WeekViewEvent> visible = visibleEvents();
        List<RectF> rects = eventRects(visible);
        // Searched from the end because later events are drawn over earlier ones, so the event on
        // top gets the tap.
        for (int i = visible.size() - 1; i >= 0; i--) {
            if (rects.get(i).contains(x, y)) {
                if (longPress && eventLongPressListener != null)
                    eventLongPressListener.onEventLongPress(visible.get(i), rects.get(i));
                else if (!longPress && eventClickListener != null)
                    eventClickListener.onEventClick(visible.get(i), rects.get(i));
                return;
            }
        }
        // Minutes from midnight under the finger. 90 px below the header, with 60 px hours and no
        // scroll, gives 90, which becomes 01:30; the hour is capped at 23.
        int minutes = (int) ((y - headerHeight + scrollY) / hourHeight * 60);
        day.set(Calendar.HOUR_OF_DAY, Math.min(minutes / 60, 23));
        day.set(Calendar.MINUTE, minutes % 60);
        if (longPress && emptyViewLongPressListener != null)
            emptyViewLongPressListener.onEmptyViewLongPress(day);
        else if (!longPress && emptyViewClickListener != null)
            emptyViewClickListener.onEmptyViewClicked(day);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // an hour asked for before the first layout is kept within the new height
        setScroll(scrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default View handling when the detector consumes nothing.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dayWidth = dayWidth();
        for (int hour = 0; hour < 24; hour++) {
            float y = headerHeight - scrollY + hour * hourHeight;
            // Rows scrolled above the header are skipped rather than drawn over it.
            if (y < headerHeight - 1)
                continue;
            canvas.drawLine(timeColumnWidth, y, getWidth(), y, linePaint);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour), 4, y + textPaint.getTextSize(), textPaint);
        }
        List<WeekViewEvent> visible = visibleEvents();
        List<RectF> rects = eventRects(visible);
        canvas.save();
        // Events are clipped to the grid so that, when scrolled, they don't cover the header or
        // the hour labels.
        canvas.clipRect(timeColumnWidth, headerHeight, getWidth(), getHeight());
        for (int i = 0; i < visible.size(); i++) {
            // The colour is stored as a long; the cast keeps its low 32 bits as an ARGB int.
            eventPaint.setColor((int) visible.get(i).getColor());
            canvas.drawRect(rects.get(i), eventPaint);
            canvas.drawText(visible.get(i).getName(), rects.get(i).left + 4, rects.get(i).top + textPaint.getTextSize() + 2, textPaint);
        }
        canvas.restore();
        // Drawn after the events, so column lines and day labels sit on top of them.
        for (int i = 0; i < numberOfVisibleDays; i++) {
            float x = timeColumnWidth + i * dayWidth;
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
            canvas.drawText(dayFormat.format(visibleDay(i).getTime()), x + 4, headerHeight / 2 + textPaint.getTextSize() / 2, textPaint);
        }
        canvas.drawLine(0, headerHeight, getWidth(), headerHeight, linePaint);
    }
}
