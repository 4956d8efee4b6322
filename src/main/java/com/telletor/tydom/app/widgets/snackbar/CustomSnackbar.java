/*
 * Builds a custom snackbar from the snackbar_layout resource and slides it in and out vertically.
 * make inflates the bar's view without attaching it and pairs it with a ContentViewCallback built
 * from the parent, so the parent's translation is what gets animated. setText and setAction find
 * child views by id in the bar's view and return this for chaining. SnackbarLayout is a
 * LinearLayout that inflates its own text and action children, switches orientation and message
 * padding while measuring, and forwards layout and attach events to package-private listeners.
 */
package com.telletor.tydom.app.widgets.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

/**
 * Custom snackbar
 */
final public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    /**
     * Constructor
     *
     * @param parent
     * @param content
     * @param contentViewCallback
     */
    public CustomSnackbar(ViewGroup parent, View content, BaseTransientBottomBar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    /**
     * The view is inflated with attachToRoot false, so the base class is left to add it to the
     * parent. The callback receives the parent rather than customView, so the parent is the view
     * that moves.
     */
    public static CustomSnackbar make(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View customView = inflater.inflate(R.layout.snackbar_layout, parent, false);
        final BaseTransientBottomBar.ContentViewCallback viewContent = new CustomSnackbar.ContentViewCallback(parent);

        return new CustomSnackbar(parent, customView, viewContent);
    }

    /**
     * Set the snackbar text
     *
     * @param context
     * @param text
     * @return
     */
    public CustomSnackbar setText(final Context context, final CharSequence text) {
        // The layout must contain snackbar_text. The color comes from a theme attribute: AppUtils
        // resolves it to a color resource id, and ContextCompat turns that into a color.
        final TextView textView = getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context,AppUtils.getAttrResource(context,R.attr.connexion_text_color)));

        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        // setPadding replaces all four paddings from the layout. Left, top and bottom become 0,
        // and only the right side gets the design_snackbar_padding_vertical size.
        final int rightPadding = context.getResources().getDimensionPixelSize(R.dimen.design_snackbar_padding_vertical);
        textView.setPadding(0, 0, rightPadding, 0);

        return this;
    }

    /**
     * Set the snackbar background color
     *
     * @param color
     */
    public void setBackgroundColor(int color) {
        // Takes a packed ARGB color, not a resource id, and colors the bar's root view.
        getView().setBackgroundColor(color);
    }

    /**
     * Set the snackbar duration
     *
     * @param snackbarDuration
     */
    public void setSnackbarDuration(int snackbarDuration) {
        // Hands the value to the base class's setDuration. Unlike setText and setAction it returns
        // void, so it cannot be chained.
        setDuration(snackbarDuration);
    }

    /**
     * Set the snackbar action
     *
     * @param text
     * @param onClickListener
     * @return
     */
    public CustomSnackbar setAction(CharSequence text, final View.OnClickListener onClickListener) {
        // Makes the action button visible with the given label; a click on it runs the listener
        // and dismisses the snackbar.
        final Button actionView = getView().findViewById(R.id.snackbar_action);
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first, while the snackbar is still shown; dismiss
                // follows right after.
                onClickListener.onClick(view);
                // Dismiss the snackbar.
                dismiss();
            }
        });

        return this;
    }

    /**
     * SnackbarLayout class
     */
    public static class SnackbarLayout extends LinearLayout {

        private TextView mMessageView;

        private Button mActionView;

        /**
         * With this value of 1, any measured width above one pixel makes onMeasure measure again
         * at the full display width.
         */
        private int mMaxWidth = 1;

        /**
         * While this stays 0, onMeasure never takes the vertical stacking branch.
         */
        private int mMaxInlineActionWidth = 0;

        private CustomSnackbar.SnackbarLayout.OnLayoutChangeListener mOnLayoutChangeListener;
        private CustomSnackbar.SnackbarLayout.OnAttachStateChangeListener mOnAttachStateChangeListener;

        /**
         * Constructor
         *
         * @param context
         */
        public SnackbarLayout(Context context) {
            this(context, null);
        }

        /**
         * Constructor
         *
         * @param context
         * @param attrs
         */
        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnackbarLayout);
            // Both limits are reset to their field defaults whatever the attributes say. Elevation
            // is the only value read from the styled attributes.
            mMaxWidth = 1;
            mMaxInlineActionWidth = 0;
            if (a.hasValue(R.styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(this, a.getDimensionPixelSize(R.styleable.SnackbarLayout_elevation, 0));
            }
            a.recycle();

            // Being clickable, the bar takes touches itself instead of letting them reach views
            // behind it.
            setClickable(true);

            // Now inflate our content.
            LayoutInflater.from(context).inflate(R.layout.snackbar_layout_include, this);

            // Announce content changes to accessibility services.
            ViewCompat.setAccessibilityLiveRegion(this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // These fields are assigned only here. onMeasure and the getters need this to have
            // run, or they work on null views.
            mMessageView = findViewById(R.id.snackbar_text);
            mActionView = findViewById(R.id.snackbar_action);
        }

        TextView getMessageView() {
            return mMessageView;
        }

        Button getActionView() {
            return mActionView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // For example, if the first pass measures 720 pixels, 720 is more than 1. The bar is
            // then measured again with an EXACTLY spec equal to the display width, such as 1080.
            if (mMaxWidth > 0 && getMeasuredWidth() > mMaxWidth) {
                final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                final Display default_display = windowManager.getDefaultDisplay();
                final Point display_size = new Point();
                default_display.getSize(display_size);

                // Display.getSize gives the width of the whole display, so the parent's own width
                // constraint is ignored for this pass.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(display_size.x, View.MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            final int multiLineVPadding = getResources().getDimensionPixelSize(R.dimen.design_snackbar_padding_vertical_2lines);
            final int singleLineVPadding = getResources().getDimensionPixelSize(R.dimen.design_snackbar_padding_vertical);
            // The line count is read from the text view's layout, which exists only after the
            // measure passes above.
            final boolean isMultiLine = mMessageView.getLayout().getLineCount() > 1;

            boolean remeasure = false;
            if (isMultiLine && mMaxInlineActionWidth > 0 && mActionView.getMeasuredWidth() > mMaxInlineActionWidth) {
                // The text and action are stacked vertically. With multi-line padding 24 and
                // single-line padding 14, the message gets top padding 24 and bottom padding 24 −
                // 14 = 10.
                if (updateViewsWithinLayout(VERTICAL, multiLineVPadding, multiLineVPadding - singleLineVPadding)) {
                    remeasure = true;
                }
            } else {
                // The text and action sit side by side. A single line with padding 14 gets 7 above
                // and 7 below; multi-line text gets the multi-line value on both sides.
                final int messagePadding = isMultiLine ? multiLineVPadding : singleLineVPadding / 2;
                if (updateViewsWithinLayout(HORIZONTAL, messagePadding, messagePadding)) {
                    remeasure = true;
                }
            }

            // A change to orientation or padding makes the previous sizes stale, so the bar is
            // measured once more with the last width spec used.
            if (remeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        /**
         * Method called when the layout changed
         *
         * @param changed
         * @param l
         * @param t
         * @param r
         * @param b
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The listener is called only when the bounds actually changed, not on every layout
            // pass.
            if (changed && mOnLayoutChangeListener != null) {
                mOnLayoutChangeListener.onLayoutChange(this, l, t, r, b);
            }
        }

        /**
         * Method called when the view is attached to the window
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (mOnAttachStateChangeListener != null) {
                mOnAttachStateChangeListener.onViewAttachedToWindow(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (mOnAttachStateChangeListener != null) {
                mOnAttachStateChangeListener.onViewDetachedFromWindow(this);
            }
        }

        void setOnLayoutChangeListener(CustomSnackbar.SnackbarLayout.OnLayoutChangeListener onLayoutChangeListener) {
            mOnLayoutChangeListener = onLayoutChangeListener;
        }

        void setOnAttachStateChangeListener(CustomSnackbar.SnackbarLayout.OnAttachStateChangeListener listener) {
            mOnAttachStateChangeListener = listener;
        }

        private boolean updateViewsWithinLayout(final int orientation, final int messagePadTop, final int messagePadBottom) {
            boolean changed = false;
            // Returns true only if the orientation or the message padding was changed, so
            // onMeasure skips extra measure passes when nothing moved.
            if (orientation != getOrientation()) {
                setOrientation(orientation);
                changed = true;
            }
            if (mMessageView.getPaddingTop() != messagePadTop || mMessageView.getPaddingBottom() != messagePadBottom) {
                updateTopBottomPadding(mMessageView, messagePadTop, messagePadBottom);
                changed = true;
            }
            return changed;
        }

        private static void updateTopBottomPadding(View view, int topPadding,
                                                   int bottomPadding) {
            // With relative padding, the start and end values are kept, so right-to-left layouts
            // keep their side padding.
            if (ViewCompat.isPaddingRelative(view)) {
                ViewCompat.setPaddingRelative(view, ViewCompat.getPaddingStart(view), topPadding,
                        ViewCompat.getPaddingEnd(view), bottomPadding);
            } else {
                view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(),
                        bottomPadding);
            }
        }

        interface OnLayoutChangeListener {
            void onLayoutChange(View view, int left, int top, int right, int bottom);
        }

        interface OnAttachStateChangeListener {
            void onViewAttachedToWindow(View v);

            void onViewDetachedFromWindow(View v);
        }
    }

    /**
     * ContentViewCallback class
     */
    private static class ContentViewCallback implements BaseTransientBottomBar.ContentViewCallback {

        private View content;
        /**
         * This single fixed duration is used by both slide animations.
         */
        private static final int ANIMATION_DURATION = 250;
        private static final int ANIMATION_FADE_DURATION = 180;

        /**
         * Constructor
         *
         * @param content
         */
        public ContentViewCallback(final ViewGroup content) {
            // The field holds the snackbar's parent group, passed in by make, so the animations
            // translate that whole group.
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Slide the content down from above its final position
            ViewCompat.setTranslationY(content, -content.getHeight());
            // The delay and duration given by the base class are not used; the slide always lasts
            // 250 ms. The view is first placed one full height above its resting place, then moved
            // to translation 0.
            ViewCompat.animate(content).translationY(0).setInterpolator(new FastOutSlowInInterpolator()).
                    setDuration(ANIMATION_DURATION).start();
        }

        /**
         * The view slides up by its current height over the same fixed 250 ms, again ignoring the
         * delay and duration passed in.
         */
        @Override
        public void animateContentOut(int delay, int duration) {
            // Slide the content back up out of view
            ViewCompat.animate(content).translationY(-content.getHeight()).setInterpolator(new FastOutSlowInInterpolator()).
                    setDuration(ANIMATION_DURATION).start();
        }
    }
}
