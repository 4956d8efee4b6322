/*
 * Wraps an inflated group-settings-edit view tree, which holds a root layout and a group settings
 * view, and hands one group view model to that settings view. setGroupViewModel stores the model,
 * marks a dirty bit and requests a rebind. executeBindings later reads and clears the bits under
 * the lock, and it forwards the model when any bit is set. Every inflate and bind path ends in the
 * constructor, which maps the tagged views and forces a first full bind.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvero.smarthome.R;

public class FragmentGroupSettingsEditBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }
    @NonNull
    public final android.support.constraint.ConstraintLayout editGroupLayout;
    @NonNull
    public final com.telletor.tydom.app.settings.groups.GroupSettingsView groupSettings;
    @Nullable
    private com.telletor.tydom.app.viewmodel.GroupViewModel mGroupViewModel;

    /**
     * Bit 0 (1) means the model changed and bit 1 (2) means everything must be rebound. The -1
     * start is replaced by 2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    /**
     * Overwrites the flags rather than ORing them, so a pending model bit is folded into the full
     * rebind. The 0x3 test in executeBindings still covers that rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2;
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
     * Only id 5 is accepted, and it goes through setGroupViewModel. Any other id returns false,
     * and an object of the wrong type for id 5 throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 5 :
                setGroupViewModel((com.telletor.tydom.app.viewmodel.GroupViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model before raising bit 0, so a pass that runs after the request reads the new
     * value. A null model is stored and passed on as null.
     */
    public void setGroupViewModel(@Nullable com.telletor.tydom.app.viewmodel.GroupViewModel GroupViewModel) {
        this.mGroupViewModel = GroupViewModel;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public com.telletor.tydom.app.viewmodel.GroupViewModel getGroupViewModel() {
        return mGroupViewModel;
    }

    public FragmentGroupSettingsEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Uses two slots: index 0 is the root layout and index 1 the settings view. Both are found
        // by binding tag, so each tag is cleared once its view is held.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.editGroupLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.editGroupLayout.setTag(null);
        this.groupSettings = (com.telletor.tydom.app.settings.groups.GroupSettingsView) bindings[1];
        this.groupSettings.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Snapshots and zeroes the flags in one locked step, so a change that arrives during the push
     * raises a fresh bit and schedules another pass. Example: after setGroupViewModel on a clean
     * binding the flags are 1, 1 & 0x3 is nonzero, and the settings view receives the model.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.telletor.tydom.app.viewmodel.GroupViewModel groupViewModel = mGroupViewModel;
        if ((dirtyFlags & 0x3L) != 0) {

            this.groupSettings.setGroupViewModel(groupViewModel);
        }
    }

    @NonNull
    public static FragmentGroupSettingsEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes the parent and attach choice to DataBindingUtil.inflate. The overloads without a
     * component use the default one.
     */
    @NonNull
    public static FragmentGroupSettingsEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentGroupSettingsEditBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_group_settings_edit, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentGroupSettingsEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupSettingsEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_group_settings_edit, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentGroupSettingsEditBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws a RuntimeException naming the tag it found when the root tag is not this layout's
     * marker, so a view from another layout cannot be wrapped.
     */
    @NonNull
    public static FragmentGroupSettingsEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_group_settings_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGroupSettingsEditBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): groupViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
