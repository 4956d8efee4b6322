/*
 * Lays out one child view per adapter item on side-by-side pages of colCount × rowCount cells, and
 * handles all touch input itself. onInterceptTouchEvent takes every gesture, and onTouchEvent runs
 * a small state machine over mScrolling and mDragIndex. A down arms the delayed mLongPress;
 * horizontal motion past the touch slop becomes a page swipe; a long press the listener accepts
 * becomes a tile drag that drop ends. Paging is done with scrollTo on this view, and
 * setCurrentItem snaps to a page and notifies the page listener. populate keeps the children in
 * step with the adapter and runs again after a rearrange.
 */
package com.telletor.tydom.app.widgets.draggableGridViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Paged grid of the home tiles: colCount x rowCount tiles per page, pages side by side and swiped
 * horizontally. A tap reports an item click; a long press reports an item long click and, when
 * the listener allows it, lets the tile be dragged onto another cell of the page to rearrange.
 */
public class DraggableGridViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private int mColCount = 1;
    private int mRowCount = 1;
    private int mCurItem;
    private DraggableGridViewPagerAdapter mAdapter;
    private OnPageChangeListener mOnPageChangeListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private OnRearrangeListener mOnRearrangeListener;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mScrolling;
    /**
     * Index of the dragged child, or -1 when no drag is in progress.
     */
    private int mDragIndex = -1;
    private int mDragPage;
    /**
     * Time in ms of the last page flip during a drag, used to throttle flips.
     */
    private long mLastEdgeFlip;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    /**
     * Runs after the long-press timeout unless a move past the slop, an up or a cancel removes it
     * first. It hit-tests the down point and starts a drag only when the long-click listener
     * returns true.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            int index = indexAt(mDownX, mDownY);
            if (index < 0 || mOnItemLongClickListener == null)
                return;
            View child = getChildAt(index);
            // The parent argument is null because no AdapterView exists here.
            if (mOnItemLongClickListener.onItemLongClick(null, child, index, mAdapter.getItemId(index))) {
                mDragIndex = index;
                // The tile stays laid out on this page, so each page flipped during the drag adds
                // one width to its translation.
                mDragPage = mCurItem;
                invalidate();
                child.setAlpha(0.7f);
                // Stops ancestors from taking the rest of the gesture while the tile moves.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this, getChildDrawingOrder is not consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Detaches the adapter and returns to an empty first page; setAdapter must be called again
     * before items show.
     */
    public void initDraggableGridViewPager() {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = null;
        removeAllViews();
        mCurItem = 0;
        mDragIndex = -1;
        scrollTo(0, 0);
    }

    public void setColCount(int colCount) {
        mColCount = Math.max(1, colCount);
        requestLayout();
    }

    public void setRowCount(int rowCount) {
        mRowCount = Math.max(1, rowCount);
        requestLayout();
    }

    public void setAdapter(DraggableGridViewPagerAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    /**
     * Rebinds one child per adapter item, reusing the child at the same index as convert view.
     */
    private void populate() {
        // A null adapter counts as zero items, so every child is removed.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null)
                    removeViewAt(i);
                addView(child, i);
            }
        }
        // Removes children left over after the adapter shrank.
        while (getChildCount() > count)
            removeViewAt(count);
        // Keeps the current page valid after items were removed.
        if (mCurItem > pageCount() - 1)
            setCurrentItem(pageCount() - 1);
        requestLayout();
    }

    private int pageSize() {
        return mColCount * mRowCount;
    }

    private int pageCount() {
        // Ceiling division with at least one page; 10 tiles at 3 × 3 give (10 + 8) / 9 = 2 pages.
        return Math.max(1, (getChildCount() + pageSize() - 1) / pageSize());
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged tile is drawn last, above the others.
        if (mDragIndex < 0 || mDragIndex >= childCount)
            return i;
        // With 5 children and tile 1 dragged, the order is 0, 2, 3, 4, 1.
        if (i == childCount - 1)
            return mDragIndex;
        return i >= mDragIndex ? i + 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is measured to exactly one cell; pixels left over by the integer division
        // stay empty.
        int cw = MeasureSpec.makeMeasureSpec(width / mColCount, MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(height / mRowCount, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(cw, ch);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellW = width / mColCount;
        int cellH = (b - t) / mRowCount;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / pageSize();
            int cell = i % pageSize();
            // Page p starts p widths to the right, so page 1 of a 1000 px view begins at x = 1000.
            int left = page * width + (cell % mColCount) * cellW;
            int top = (cell / mColCount) * cellH;
            getChildAt(i).layout(left, top, left + cellW, top + cellH);
        }
        // During a finger swipe the scroll position is left to the swipe.
        if (!mScrolling)
            scrollTo(mCurItem * width, 0);
    }

    /**
     * Index of the child under a point of this view, on the current page, or -1.
     */
    private int indexAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0)
            return -1;
        // x and y are view coordinates not shifted by the scroll, so they map onto the current
        // page; points outside the grid clamp to the nearest cell.
        int col = Math.min(mColCount - 1, Math.max(0, (int) (x * mColCount / getWidth())));
        int row = Math.min(mRowCount - 1, Math.max(0, (int) (y * mRowCount / getHeight())));
        int index = mCurItem * pageSize() + row * mColCount + col;
        // Empty cells on a partly filled last page give -1.
        return index < getChildCount() ? index : -1;
    }

    private void setCurrentItem(int page) {
        page = Math.max(0, Math.min(pageCount() - 1, page));
        boolean changed = page != mCurItem;
        mCurItem = page;
        mScrolling = false;
        // Jumps to the page without animation and ends any swipe. The listener gets offset 0,
        // onPageSelected only if the page really changed, then state 0.
        scrollTo(page * getWidth(), 0);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(page, 0f, 0);
            if (changed)
                mOnPageChangeListener.onPageSelected(page);
            mOnPageChangeListener.onPageScrollStateChanged(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches; indexAt routes taps to items instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = y;
                mScrolling = false;
                mDragIndex = -1;
                // Armed on every down; each later path that doesn't lead to a long press removes
                // it.
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    View child = getChildAt(mDragIndex);
                    // The finger's offset from the down point, plus one width per page flipped
                    // since the drag began, keeps the tile under the finger.
                    child.setTranslationX(x - mDownX + (mCurItem - mDragPage) * getWidth());
                    child.setTranslationY(y - mDownY);
                    flipPageAtEdge(x);
                } else if (mScrolling || Math.abs(x - mDownX) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                    if (!mScrolling && mOnPageChangeListener != null)
                        mOnPageChangeListener.onPageScrollStateChanged(1);
                    mScrolling = true;
                    int max = (pageCount() - 1) * getWidth();
                    // Scrolls by the finger's step since the last event, bounded by the first and
                    // last pages.
                    scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - x)), 0);
                    // Reports page and fraction: scrollX 1250 on a 1000 px view is page 1, offset
                    // 0.25, 250 px.
                    if (mOnPageChangeListener != null && getWidth() > 0)
                        mOnPageChangeListener.onPageScrolled(getScrollX() / getWidth(),
                                (getScrollX() % getWidth()) / (float) getWidth(), getScrollX() % getWidth());
                } else if (Math.abs(y - mDownY) > mTouchSlop) {
                    // Vertical motion only cancels the long press; this view has no vertical
                    // scroll.
                    removeCallbacks(mLongPress);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragIndex >= 0) {
                    drop(x, y);
                } else if (mScrolling) {
                    float moved = mDownX - x;
                    int page = mCurItem;
                    // A swipe longer than a quarter of the width turns the page. On a 1000 px
                    // view, moving left 300 px goes to the next page, while 200 px springs back.
                    if (moved > getWidth() / 4f)
                        page++;
                    else if (-moved > getWidth() / 4f)
                        page--;
                    setCurrentItem(page);
                } else if (Math.abs(y - mDownY) <= mTouchSlop) {
                    int index = indexAt(x, y);
                    if (index >= 0 && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, getChildAt(index), index, mAdapter.getItemId(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragIndex >= 0)
                    resetDragged();
                // Springs back to the current page after a partial swipe.
                setCurrentItem(mCurItem);
                return true;
        }
        return false;
    }

    /**
     * While a tile is dragged near a side edge, the grid turns to the next or previous page.
     */
    private void flipPageAtEdge(float x) {
        long now = System.currentTimeMillis();
        // At most one flip per second, so a tile held at the edge steps through pages one at a
        // time.
        if (now - mLastEdgeFlip < 1000)
            return;
        // The edge zone is a tenth of the width: x under 100 px or over 900 px on a 1000 px view.
        float edge = getWidth() / 10f;
        int page = mCurItem;
        if (x < edge && mCurItem > 0)
            page--;
        else if (x > getWidth() - edge && mCurItem < pageCount() - 1)
            page++;
        if (page != mCurItem) {
            mLastEdgeFlip = now;
            setCurrentItem(page);
        }
    }

    private void resetDragged() {
        // Undoes the drag visuals; it must run while mDragIndex still holds the dragged tile.
        View child = getChildAt(mDragIndex);
        child.setTranslationX(0f);
        child.setTranslationY(0f);
        child.setAlpha(1f);
        mDragIndex = -1;
        invalidate();
    }

    private void drop(float x, float y) {
        int from = mDragIndex;
        int to = indexAt(x, y);
        // Dropping on an empty cell past the last item moves the tile to the end.
        if (to < 0)
            to = getChildCount() - 1;
        // Visuals are reset before the listener runs, so the children are back in their cells
        // first.
        resetDragged();
        if (to != from && mOnRearrangeListener != null) {
            mOnRearrangeListener.onRearrange(from, to);
            // Rebinds every child from the adapter after the rearrange.
            populate();
        }
    }
}
