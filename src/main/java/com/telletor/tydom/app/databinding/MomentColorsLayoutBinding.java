/*
 * Exposes the moment colors layout's root and color grid as typed fields and accepts a moment view
 * model as its single variable. The model is only stored: no view in this layout takes a value
 * from it, so executeBindings just clears the dirty flags. The static inflate and bind methods
 * create the layout or wrap an existing view after checking its root tag, then run the
 * constructor, which maps both views.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telletor.tydom.app.R;

public class MomentColorsLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The grid takes slot 1 and the root takes slot 0, giving two slots in all.
        sViewsWithIds.put(R.id.moment_colors_grid_view, 1);
    }
    // views
    @NonNull
    public final GridView momentColorsGridView;
    @NonNull
    public final android.support.constraint.ConstraintLayout momentLayout;
    // variables
    @Nullable
    private com.telletor.tydom.app.viewmodel.MomentViewModel mMoment;


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMoment((com.telletor.tydom.app.viewmodel.MomentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMoment(com.telletor.tydom.app.viewmodel.MomentViewModel Moment, int fieldId) {
        switch (fieldId) {
            // all properties
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate bit here; it replaces the all-ones starting value before
                // the rebind request.
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // moment
            case 10 :
                setMoment((com.telletor.tydom.app.viewmodel.MomentViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
            }
            return variableSet;
    }

    public void setMoment(@Nullable com.telletor.tydom.app.viewmodel.MomentViewModel Moment) {
        // Only keeps the reference: it sets no dirty bit and schedules no rebind.
        this.mMoment = Moment;
    }
    @Nullable
    public com.telletor.tydom.app.viewmodel.MomentViewModel getMoment() {
        return mMoment;
    }

    public MomentColorsLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, at local field id 0, is reserved for the moment.
        super(bindingComponent, root, 1);
        // Two slots: the root and the grid.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.momentColorsGridView = (GridView) bindings[1];
        this.momentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.momentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static MomentColorsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentColorsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates this layout under root, attaching it only when attachToRoot is
        // true.
        return DataBindingUtil.<MomentColorsLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.moment_colors_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static MomentColorsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentColorsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view is not attached, and then wraps it through bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.moment_colors_layout, null, false), bindingComponent);
    }

    @NonNull
    public static MomentColorsLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentColorsLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's root is accepted; any other tag, including null,
        // throws with the tag in the message.
        if (!"layout/moment_colors_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MomentColorsLayoutBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): moment
        flag 1 (0x2L): null
    flag mapping end*/
}
