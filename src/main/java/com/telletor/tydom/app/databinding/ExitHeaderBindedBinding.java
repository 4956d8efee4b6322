/*
 * Binds a header layout with a title TextView and a close icon whose visibility follows a nullable
 * Boolean. setTitle and setShowExit store plain values and set bits 0x1 and 0x2 in mDirtyFlags,
 * and invalidateAll sets 0x4. Nothing is registered for observation, so every update goes through
 * those setters. executeBindings clears the flags and touches only the views whose bits are set.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.telletor.tydom.app.R;

public class ExitHeaderBindedBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only the separator, back button and exit button, in slots 3–5, are found by ID; slots 0–2
     * (layout, title, close icon) are tagged views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cell_separator, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.back_button, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 5);
    }
    // views
    @NonNull
    public final android.view.View backButton;
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView closeIv;
    @NonNull
    public final android.view.View exitButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout exitHeaderLayout;
    @NonNull
    public final android.widget.TextView headerTitle;
    // variables
    @Nullable
    private java.lang.String mTitle;
    @Nullable
    private java.lang.Boolean mShowExit;

    /**
     * Takes an array of root views; roots[0] becomes the binding root, and the 0 passed to super
     * means no observable slots are used.
     */
    public ExitHeaderBindedBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        super(bindingComponent, roots[0], 0);
        // Six slots are filled across all roots; slots 0–2 then have their tags cleared below.
        final Object[] bindings = mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds);
        this.backButton = (android.view.View) bindings[4];
        this.cellSeparator = (android.view.View) bindings[3];
        this.closeIv = (android.support.v7.widget.AppCompatImageView) bindings[2];
        this.closeIv.setTag(null);
        this.exitButton = (android.view.View) bindings[5];
        this.exitHeaderLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.exitHeaderLayout.setTag(null);
        this.headerTitle = (android.widget.TextView) bindings[1];
        this.headerTitle.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 stands for a full pass: it is part of both the visibility mask 0x6 and
                // the title mask 0x5.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 38 sets the title and 22 sets showExit; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (38 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (22 == variableId) {
            setShowExit((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets 0x1, so the next pass updates only the header text.
     */
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Nullable
    public java.lang.String getTitle() {
        return mTitle;
    }
    /**
     * Sets 0x2, so the next pass updates only the close icon's visibility.
     */
    public void setShowExit(@Nullable java.lang.Boolean ShowExit) {
        this.mShowExit = ShowExit;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Nullable
    public java.lang.Boolean getShowExit() {
        return mShowExit;
    }

    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }

    /**
     * Always returns false, since this binding registers no observable objects.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * For example, setTitle("Alarm") leaves flags 0x1, and since 0x1 & 0x6 is 0 the close icon is
     * not touched. A full pass with showExit null unboxes to false and hides the icon.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.lang.Boolean showExit = mShowExit;
        int showExitCloseIvAndroidVisibilityViewVISIBLEViewGONE = 0;
        boolean showExitBoolean = false;

        // safeUnbox turns a null Boolean into false, so an unset showExit hides the close icon.
        showExitBoolean = android.databinding.ViewDataBinding.safeUnbox(showExit);
        if((dirtyFlags & 0x6L) != 0) {
            if(showExitBoolean) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


        // GONE rather than INVISIBLE removes the icon from the layout, so it takes no space when
        // hidden.
        showExitCloseIvAndroidVisibilityViewVISIBLEViewGONE = ((showExitBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

        if ((dirtyFlags & 0x6L) != 0) {

            this.closeIv.setVisibility(showExitCloseIvAndroidVisibilityViewVISIBLEViewGONE);
        }
        // Mask 0x5 rewrites the title on setTitle or a full pass; a null title clears the text.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.headerTitle, title);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): showExit
        flag 2 (0x4L): null
        flag 3 (0x8L): showExit ? View.VISIBLE : View.GONE
        flag 4 (0x10L): showExit ? View.VISIBLE : View.GONE
    flag mapping end*/
    @NonNull
    public static ExitHeaderBindedBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ExitHeaderBindedBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only this inflate path is offered; it inflates exit_header_binded into root through
        // DataBindingUtil with the given component.
        return android.databinding.DataBindingUtil.<ExitHeaderBindedBinding>inflate(inflater, R.layout.exit_header_binded, root, attachToRoot, bindingComponent);
    }
}
