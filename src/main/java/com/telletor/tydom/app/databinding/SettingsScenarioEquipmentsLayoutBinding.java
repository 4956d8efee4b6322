/*
 * Binds a ScenarioViewModel to the included exit header and exposes the list view by id. setVm
 * registers the model in observed slot 0, and onFieldChange reacts only to a whole-object
 * notification by marking the vm dirty. The exit icon is then recomputed from scenarioExists. The
 * title is a fixed string set only on a full invalidate. executeBindings copies and clears the
 * bits under the lock, updates the header, then runs its bindings.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;

/**
 * Binding for settings_scenario_equipments_layout: the included exit header shows the equipments
 * title, and its exit icon once the scenario exists.
 */
public class SettingsScenarioEquipmentsLayoutBinding extends ViewDataBinding {
    /**
     * Slot 0, the root, includes exit_header_binded at index 1.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * settings_list is bound only by id, at index 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private final ExitHeaderBindedBinding exitHeader;
    @NonNull
    public final RecyclerView settingsList;
    @NonNull
    public final ConstraintLayout settingsScenarioEquipments;
    @Nullable
    private ScenarioViewModel mVm;

    /**
     * Every bit stays set until the constructor's invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"exit_header_binded"}, new int[]{1}, new int[]{R.layout.exit_header_binded});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_list, 2);
    }

    public SettingsScenarioEquipmentsLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed slot, which setVm fills through updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.exitHeader = (ExitHeaderBindedBinding) bindings[1];
        // Makes this binding the header's container.
        setContainedBinding(this.exitHeader);
        this.settingsList = (RecyclerView) bindings[2];
        this.settingsScenarioEquipments = (ConstraintLayout) bindings[0];
        this.settingsScenarioEquipments.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2: full invalidate, 0x1: vm changed.
            mDirtyFlags = 0x2L;
        }
        // The header is invalidated too, so a full rebind redraws its views.
        exitHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header alone counts as pending here.
        return exitHeader.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Same id 39 as the vm variable in other bindings, but here the value is cast to
        // ScenarioViewModel, and any other type throws ClassCastException.
        if (39 == variableId) {
            setVm((ScenarioViewModel) variable);
            return true;
        }
        return false;
    }

    public void setVm(@Nullable ScenarioViewModel Vm) {
        // Moves the slot 0 listener to the new model, so the old model's notifications stop
        // arriving.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that vm changed.
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Nullable
    public ScenarioViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the whole-object notification, fieldId 0, counts. Any single property id is ignored
        // and schedules no rebind.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock keeps a change made during the pass for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ScenarioViewModel vm = mVm;
        boolean vmScenarioExists = false;
        // The 0x3 mask covers both a new or changed vm and a full invalidate. A null vm hides the
        // exit icon.
        if ((dirtyFlags & 0x3L) != 0) {
            if (vm != null) {
                vmScenarioExists = vm.scenarioExists();
            }
            this.exitHeader.setShowExit(vmScenarioExists);
        }
        // For example, after setVm only 0x1 is set, and 0x1 & 0x2 is 0, so the title is not
        // rewritten.
        if ((dirtyFlags & 0x2L) != 0) {
            this.exitHeader.setTitle(getRoot().getResources().getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS));
        }
        // Runs the header's bindings in the same pass, after it has received the new values.
        executeBindingsOn(exitHeader);
    }

    @NonNull
    public static SettingsScenarioEquipmentsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component that DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsScenarioEquipmentsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<SettingsScenarioEquipmentsLayoutBinding>inflate(inflater, R.layout.settings_scenario_equipments_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SettingsScenarioEquipmentsLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry this layout's tag; any other view is rejected with a
        // RuntimeException.
        if (!"layout/settings_scenario_equipments_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsScenarioEquipmentsLayoutBinding(bindingComponent, view);
    }
}
