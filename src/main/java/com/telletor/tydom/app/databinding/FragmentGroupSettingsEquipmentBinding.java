/*
 * Wraps the equipment-selection view tree: a root layout, an indication text, a list, and an
 * included exit header that has its own binding. A group view model set through setVm decides
 * whether the header shows its exit control, read from the model's group-exists flag. The header
 * title comes from a string resource. Invalidation and pending checks reach into the header
 * binding, and executeBindings pushes values into the header before running the header's own
 * bindings.
 */
package com.telletor.tydom.app.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;

public class FragmentGroupSettingsEquipmentBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The included header lives inside root slot 0 and takes slot 1. The indication text and
        // the list are found by id into slots 2 and 3, giving four slots in all.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"exit_header_binded"},
            new int[] {1},
            new int[] {R.layout.exit_header_binded});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.group_select_equipment_indication, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.group_select_equipment_list, 3);
    }
    @NonNull
    public final android.widget.TextView groupSelectEquipmentIndication;
    @NonNull
    public final android.support.v7.widget.RecyclerView groupSelectEquipmentList;
    @NonNull
    public final android.support.constraint.ConstraintLayout groupSettingsEquipment;
    @Nullable
    private final com.telletor.tydom.app.databinding.ExitHeaderBindedBinding mboundView0;
    @Nullable
    private com.telletor.tydom.app.viewmodel.GroupViewModel mVm;

    /**
     * Bit 0 marks a new model and bit 1 a full rebind. The title depends on bit 1 alone.
     */
    private long mDirtyFlags = -1L;

    /**
     * Also invalidates the header binding, so its own views are rebound and not just the values
     * pushed into it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2;
        }
        mboundView0.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work while either this binding or the header binding still has dirty flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only id 39 is accepted, and it goes through setVm. Other ids return false, and a wrong
     * object type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            case 39 :
                setVm((com.telletor.tydom.app.viewmodel.GroupViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setVm(@Nullable com.telletor.tydom.app.viewmodel.GroupViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    @Nullable
    public com.telletor.tydom.app.viewmodel.GroupViewModel getVm() {
        return mVm;
    }

    public FragmentGroupSettingsEquipmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Only the root is cleared of its tag. The text and list were found by id, and the header
        // slot holds a binding object, not a view.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.groupSelectEquipmentIndication = (android.widget.TextView) bindings[2];
        this.groupSelectEquipmentList = (android.support.v7.widget.RecyclerView) bindings[3];
        this.groupSettingsEquipment = (android.support.constraint.ConstraintLayout) bindings[0];
        this.groupSettingsEquipment.setTag(null);
        this.mboundView0 = (com.telletor.tydom.app.databinding.ExitHeaderBindedBinding) bindings[1];
        // setContainedBinding links the header binding to this binding as its container.
        setContainedBinding(this.mboundView0);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Passes the lifecycle owner on to the included header binding.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults to false, so a null model sends false to the header.
        boolean vmGroupExists = false;
        com.telletor.tydom.app.viewmodel.GroupViewModel vm = mVm;

        // Example: after setVm with a model whose getGroupExists returns true, the flags are 1. 1
        // & 0x3 is nonzero, so the header receives true, but the title is not set again because
        // bit 1 is clear.
        if ((dirtyFlags & 0x3L) != 0) {

                if (vm != null) {
                    // read vm.groupExists
                    vmGroupExists = vm.getGroupExists();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setShowExit(vmGroupExists);
        }
        // Runs only on a full rebind, which is the first bind or a pass after invalidateAll, since
        // the resource string does not depend on the model.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView0.setTitle(getRoot().getResources().getString(com.norvero.smarthome.R.string.SETTINGS_SCENARIOS_MENU_EQUIPMENTS));
        }
        // Comes after the setters, so the header binds the values just given to it in this same
        // pass.
        executeBindingsOn(mboundView0);
    }

    @NonNull
    public static FragmentGroupSettingsEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupSettingsEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentGroupSettingsEquipmentBinding) DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.fragment_group_settings_equipment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentGroupSettingsEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and no attachment, then checks the root through bind, so a wrong
     * root tag throws here as well.
     */
    @NonNull
    public static FragmentGroupSettingsEquipmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.fragment_group_settings_equipment, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentGroupSettingsEquipmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupSettingsEquipmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_group_settings_equipment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGroupSettingsEquipmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
