/*
 * Gives the included exit header its values from a GroupViewModel. setVm records the model and a
 * dirty bit without observing it. A change to whether the group exists therefore shows only after
 * setVm is called again or the binding is invalidated. executeBindings copies and clears the bits
 * under the lock, updates the header, then runs the header's own bindings.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.GroupViewModel;

/**
 * Binding for settings_group_name_layout. The included exit header gets a fixed title, and its close icon shows once the
 * group exists.
 */
public class SettingsGroupNameLayoutBinding extends ViewDataBinding {
    /**
     * The root, slot 0, includes exit_header_binded, which is bound at index 1.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @NonNull
    private final ConstraintLayout settingsGroupNameLayout;
    @NonNull
    private final ExitHeaderBindedBinding mboundView0;
    @Nullable
    private GroupViewModel mVm;
    /**
     * 0x2 marks a full invalidate and 0x1 a new vm; -1 lasts only until invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[]{"exit_header_binded"}, new int[]{1}, new int[]{R.layout.exit_header_binded});
    }

    public SettingsGroupNameLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // With zero observed slots, nothing in this binding is listened to.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, null);
        this.settingsGroupNameLayout = (ConstraintLayout) bindings[0];
        this.settingsGroupNameLayout.setTag(null);
        this.mboundView0 = (ExitHeaderBindedBinding) bindings[1];
        // Links the header to this binding as its container.
        setContainedBinding(this.mboundView0);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The header is invalidated too, so its views are redrawn on the next pass.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header alone is enough to report pending bindings.
        return mboundView0.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 39 is the vm variable id, the same id that setVm notifies.
        if (39 == variableId) {
            setVm((GroupViewModel) variable);
            return true;
        }
        return false;
    }

    public void setVm(@Nullable GroupViewModel Vm) {
        this.mVm = Vm;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GroupViewModel vm = mVm;
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs for either bit; a null vm, or a group that does not exist, hides the close
            // icon.
            mboundView0.setShowExit(vm != null && vm.getGroupExists());
        }
        // The title depends on no variable, so only a full invalidate sets it. For example, a new
        // vm sets 0x1, and 0x1 & 0x2 is 0, so the title is left alone.
        if ((dirtyFlags & 0x2L) != 0) {
            mboundView0.setTitle(getRoot().getResources().getString(com.norvero.smarthome.R.string.SETTINGS_NAME));
        }
        // Runs the header's pending bindings in the same pass.
        executeBindingsOn(mboundView0);
    }
}
