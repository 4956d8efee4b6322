/*
 * Shows one dot image per page as children of this layout and tints the current page's dot with a
 * highlight color. setNumberOfPages rebuilds every dot and tints each one from the stored current
 * index. onPageChanged only retints the children that already exist, so the two calls may come in
 * either order. Both colors come from the PageIndicator styled attributes, with white for the
 * current page and black for the others when unset.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

/**
 * PageIndicator View use to indicate current page
 */
public class PageIndicator extends LinearLayout implements IOnPageChangedListener {

    private int _nbPages;
    private int _currentPage;
    private int _currentPageColor;
    private int _defaultPageColor;

    public PageIndicator(Context context) {
        super(context);
        init(null, 0, context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PageIndicator, defStyle, 0);

        // -1 means no count has been set yet, so the first setNumberOfPages call builds its dots
        // even with 0. getNumberOfPages returns -1 until then.
        this._nbPages = -1;
        // Until onPageChanged is called, the dot at child index 0 (the first one) gets the
        // current-page color.
        this._currentPage = 0;
        // Each color falls back to its default when the attribute is missing from the XML or
        // style.
        this._currentPageColor = a.getColor(R.styleable.PageIndicator_current_page_color, ContextCompat.getColor(context, android.R.color.white));
        this._defaultPageColor = a.getColor(R.styleable.PageIndicator_default_page_color, ContextCompat.getColor(context, android.R.color.black));

        // The TypedArray is recycled only after both colors are read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public int getNumberOfPages() {
        return this._nbPages;
    }

    public int getCurrentPage() {
        return this._currentPage;
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Repeating the same index does nothing. The stored index also drives the tint of dots
        // built later by setNumberOfPages.
        if (pageIndex == this._currentPage) {
            return;
        }

        this._currentPage = pageIndex;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be an ImageView because each one is cast.
            ImageView view = (ImageView) getChildAt(i);
            // An index outside 0 to childCount-1 leaves every dot in the default color.
            view.setColorFilter(i == this._currentPage ? this._currentPageColor : this._defaultPageColor);
        }
    }

    @Override
    public void setNumberOfPages(int nbPages) {
        // Passing the same count keeps the existing dots and their tints.
        if (nbPages == this._nbPages) {
            return;
        }

        this._nbPages = nbPages;
        // Rebuilding removes all children, including any declared in XML.
        removeAllViews();

        for (int i = 0; i < nbPages; i++) {
            ImageView pageIndicator = new ImageView(getContext());
            // The dot image is resolved from the theme attribute circle_indicator.
            pageIndicator.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.circle_indicator));
            pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pageIndicator.setColorFilter(i == this._currentPage ? this._currentPageColor : this._defaultPageColor);
            addView(pageIndicator);
        }
    }
}
