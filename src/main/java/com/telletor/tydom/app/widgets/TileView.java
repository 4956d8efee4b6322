package com.telletor.tydom.app.widgets;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

/**
 * Home screen tile that inflates tile_layout and holds a name, state text, background and home
 * status flags. A long press starts a drag of the tile when the theme allows moving tiles.
 */
public class TileView extends RelativeLayout implements View.OnLongClickListener, View.OnClickListener,
        View.OnDragListener {

    /**
     * The drag shadow is drawn 10% larger than the tile. A 200 by 100 tile gives a 220 by 110
     * shadow.
     */
    private float _scale = 1.1f;
    private AppCompatImageView _stateView;

    private float _layoutWidth = 0.0f;
    private float _layoutHeight = 0.0f;

    private TextView _topTextTile = null;
    private TextView _bottomTextTile = null;

    /**
     * -1 means no name was set, and getName then returns an empty string.
     */
    private int _name = -1;
    private int _resIcon = -1;

    private String _stateText = "";
    /**
     * -1 (set in code) or 0 (from XML without the attribute) means unset, and getTileBackground
     * then falls back to the theme's tile background.
     */
    private int _backGround = -1;

    private boolean _active;

    // all possible errors in a system
    private long errors;

    // all possible warmings in a system
    private long defaults;

    // homeView
    private boolean intrusion;
    private boolean absence;
    private boolean antiFrost;
    private boolean issueOpen;

    public TileView(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public TileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TileView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Control's constructor
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {

        // inflate view
        inflate(context, R.layout.tile_layout, this);
        _topTextTile = (TextView) findViewById(R.id.name);
        _bottomTextTile = (TextView) findViewById(R.id.state_text);

        // listener
        this.setOnLongClickListener(this);
        this.setOnClickListener(this);

        // parse xml attributes
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.TileView, 0, 0);
            try {
                // Can be null when the attribute is missing.
                _stateText = a.getString(R.styleable.TileView_state_text);
                // When the attribute is absent this yields 0, which getTileBackground also takes
                // as unset.
                _backGround = a.getResourceId(R.styleable.TileView_background, 0);
                _active = a.getBoolean(R.styleable.TileView_active, false);

                // Runs only when XML attributes are present, so tiles created in code must call it
                // themselves.
                setGraphicInfos();

            } finally {
                // The TypedArray is recycled in finally, so it is returned even if setGraphicInfos
                // throws.
                a.recycle();
            }
        }
    }

    public void setGraphicInfos() {
        ((TextView) findViewById(R.id.name)).setText(getName());
        ((TextView) findViewById(R.id.state_text)).setText(_stateText);
        // A value of 0 clears the background.
        findViewById(R.id.background).setBackgroundResource(_backGround);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // get text views
        _topTextTile = (TextView) findViewById(R.id.name);
        _bottomTextTile = (TextView) findViewById(R.id.state_text);
    }

    /**
     * Stores the measured layout size
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the sizes from the measure specs, which can differ from the size finally measured.
        _layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        _layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public boolean onDrag(final View view, final DragEvent event) {
        return false;
    }

    /**
     * On long click listener.
     *
     * @param v : view
     * @return boolean
     */
    @Override
    public boolean onLongClick(final View v) {
        // Returning false when the theme disables tile moving leaves the long press unconsumed.
        if (!AppUtils.getAttrBool(getContext(), R.attr.home_move_tile)) {
            return false;
        }

        // The clip data is empty. The dragged view itself is passed as local state so that drop
        // handlers can identify the tile.
        final ClipData data = ClipData.newPlainText("", "");
        final MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);
        v.startDrag(data, shadowBuilder, v, 0);

        return true;
    }

    /**
     * Draw a shawdow of the tile
     */
    private class MyDragShadowBuilder extends DragShadowBuilder {

        private float _scaledWidth, _scaledHeight;

        // The drag shadow image, defined as a drawable.
        private Drawable shadow;

        /**
         * Default constructor.
         */
        public MyDragShadowBuilder(final View v) {
            // The shadow size is fixed from the view size at the moment the drag starts.
            _scaledWidth = v.getWidth() * _scale;
            _scaledHeight = v.getHeight() * _scale;

            // The drawing cache is turned on only long enough to copy a snapshot. The finally
            // block turns it off even if the copy throws.
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);

            try {
                Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                shadow = new BitmapDrawable(bitmap);
            } finally {
                v.setDrawingCacheEnabled(false);
            }
            v.setDrawingCacheEnabled(false);
        }

        /**
         * Defines a callback that sends the drag shadow dimensions and touch point back to the
         * system.
         *
         * @param size      The size of the canvas
         * @param touchPoint The touch event
         */
        @Override
        public void onProvideShadowMetrics(final Point size, final Point touchPoint) {
            // Half of the scaled width, used for the touch point.
            final int width = (int) (_scaledWidth / 2);

            // Half of the scaled height, used for the touch point.
            final int height = (int) (_scaledHeight / 2);

            // Sets the drag shadow's dimensions to the scaled size of the original View.
            shadow.setBounds(0, 0, (int) _scaledWidth, (int) _scaledHeight);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set((int) _scaledWidth, (int) _scaledHeight);

            // Sets the touch point's position to be in the middle of the drag shadow
            touchPoint.set(width, height);
        }

        /**
         * Defines a callback that draws the drag shadow in a Canvas that the system constructs from
         * the dimensions passed in onProvideShadowMetrics(android.graphics.Point,
         * android.graphics.Point).
         *
         * @param canvas The canvas
         */
        @Override
        public void onDrawShadow(final Canvas canvas) {
            // Draws the shadow drawable in the Canvas passed in from the system.
            shadow.draw(canvas);
        }
    }

    /**
     * Get the name of the tile.
     *
     * @return _name
     */
    public String getName() {
        if (_name == -1) {
            return "";
        }
        // Upper-cased with the default locale.
        return this.getResources().getString(_name).toUpperCase();
    }

    /**
     * Set the name of the tile.
     *
     * @param name int : string resource id
     */
    public void setName(final int name) {
        _name = name;
    }

    /**
     * Get the state text of the tile.
     *
     * @return _stateText : String
     */
    public String getStateText() {
        return _stateText;
    }

    /**
     * Set the state text of the tile.
     *
     * @param stateText : String
     */
    public void setStateText(final String stateText) {
        _stateText = stateText;
    }

    /**
     * Get the state view of the tile.
     *
     * @return _stateView : AppCompatImageView
     */
    public AppCompatImageView getStateView() {
        // With no state view set, a new placeholder view is built on every call and never stored.
        if (this._stateView == null) {
            AppCompatImageView view = new AppCompatImageView(getContext());
            view.setImageResource(
                    AppUtils.getAttrResource(getContext(), R.attr.toast_transparent_background));
            return view;
        }
        return this._stateView;
    }

    /**
     * Set the state view of the tile.
     *
     * @param stateView : AppCompatImageView
     */
    public void setStateView(final AppCompatImageView stateView) {
        _stateView = stateView;
    }

    /**
     * Get the background resourceID of the tile.
     *
     * @return _background
     */
    public int getTileBackground() {
        if (_backGround <= 0) {
            return AppUtils.getAttrResource(getContext(), R.attr.home_tile_background);
        }
        return _backGround;
    }

    /**
     * Set the background resourceID of the tile.
     *
     * @param background : int
     */
    public void setTileBackground(final int background) {
        _backGround = background;
    }

    /**
     * Set a resource id for this view
     *
     * @param resID : int
     */
    public void setResIcon(final int resID) {
        this._resIcon = resID;
    }

    /**
     * Get the resource id for this view
     *
     * @return int
     */
    public int getResIcon() {
        return _resIcon;
    }

    /**
     * Set the error list.
     *
     * @param errors : long error
     */
    public void setErrors(final long errors) {
        this.errors = errors;
    }

    /**
     * Get the error list.
     *
     * @return errors : long error
     */
    public long getErrors() {
        return errors;
    }

    /**
     * Set the default list.
     *
     * @param defaults : long error
     */
    public void setDefaults(final long defaults) {
        this.defaults = defaults;
    }

    /**
     * Get the default list.
     *
     * @return defaults : long error
     */
    public long getDefaults() {
        return defaults;
    }

    public boolean isActive() {
        return this._active;
    }

    public void setActive(final boolean active) {
        this._active = active;
    }

    public void updateDataChanged() {
        _topTextTile.setText(getName());
        _bottomTextTile.setText(_stateText);

        // The background must be a color resource id; an unset one falls back to the theme's.
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), getTileBackground()));
    }

    /**
     * Set if there is an intrusion in the home view.
     *
     * @param intrusion : boolean
     */
    public void setIntrusion(final boolean intrusion) {
        this.intrusion = intrusion;
    }

    /**
     * Get if there is an intrusion in the home view.
     *
     * @return intrusion : boolean
     */
    public boolean getIntrusion() {
        return intrusion;
    }

    /**
     * Set if the house is in away mode.
     *
     * @param absence : boolean
     */
    public void setAbsence(final boolean absence) {
        this.absence = absence;
    }

    /**
     * Get if the house is in away mode.
     *
     * @return absence : boolean
     */
    public boolean getAbsence() {
        return absence;
    }

    /**
     * Set if the house is in anti-frost mode.
     *
     * @param antiFrost : boolean
     */
    public void setAntiFrost(final boolean antiFrost) {
        this.antiFrost = antiFrost;
    }

    /**
     * Get if the house is in anti-frost mode.
     *
     * @return antiFrost : boolean
     */
    public boolean getAntiFrost() {
        return antiFrost;
    }

    /**
     * Set if there is an open issue in the house.
     *
     * @param issueOpen : boolean
     */
    public void setIssueOpen(final boolean issueOpen) {
        this.issueOpen = issueOpen;
    }

    /**
     * Get if there is an open issue in the house.
     *
     * @return issueOpen : boolean
     */
    public boolean getIssueOpen() {
        return issueOpen;
    }

}
