/*
 * Binds a ScenarioViewModel to the exit header included in the layout. setScenario registers the
 * model in observed slot 0, so its property changes reach onFieldChange, which turns them into
 * dirty bits. executeBindings copies and clears those bits under the lock. It then pushes only the
 * affected values, the exists-state to setShowExit and the name to setTitle, and finally runs the
 * header's own bindings.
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
 * Binding for settings_edit_scenario_layout: the included exit header shows the scenario's name,
 * kept up to date, and its exit icon once the scenario exists.
 */
public class SettingsEditScenarioLayoutBinding extends ViewDataBinding {
    /**
     * The root, slot 0, holds one include, exit_header_binded, which is stored at index 1 of the
     * bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * These views are bound only for their id: settings_list at index 2 and delete_scenario_cell
     * at index 3.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The nested header binding; invalidation, pending checks and execution are all forwarded to
     * it.
     */
    @Nullable
    private final ExitHeaderBindedBinding exitHeader;
    @NonNull
    public final View deleteScenarioCell;
    @NonNull
    public final RecyclerView settingsList;
    @NonNull
    public final ConstraintLayout settingsEditScenarios;
    @Nullable
    private ScenarioViewModel mScenario;

    /**
     * Every bit stays set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"exit_header_binded"}, new int[]{1}, new int[]{R.layout.exit_header_binded});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_list, 2);
        sViewsWithIds.put(R.id.delete_scenario_cell, 3);
    }

    public SettingsEditScenarioLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves the single observed-object slot that setScenario fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.exitHeader = (ExitHeaderBindedBinding) bindings[1];
        // Links the header to this binding as its container, so the two rebind together.
        setContainedBinding(this.exitHeader);
        this.deleteScenarioCell = (View) bindings[3];
        this.settingsList = (RecyclerView) bindings[2];
        this.settingsEditScenarios = (ConstraintLayout) bindings[0];
        this.settingsEditScenarios.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4: full invalidate, 0x2: scenario name changed, 0x1: scenario changed.
            mDirtyFlags = 0x4L;
        }
        // The header is invalidated as well, so a full rebind also redraws its views.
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
        // Pending work in the header alone also counts as pending here.
        return exitHeader.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 19 is the scenario variable id, the same id that setScenario notifies.
        if (19 == variableId) {
            setScenario((ScenarioViewModel) variable);
            return true;
        }
        return false;
    }

    public void setScenario(@Nullable ScenarioViewModel Scenario) {
        // Swaps the object watched in slot 0, so the new model's property changes reach
        // onFieldChange and the old model is no longer heard.
        updateRegistration(0, Scenario);
        this.mScenario = Scenario;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Nullable
    public ScenarioViewModel getScenario() {
        return mScenario;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        // 0: every property, 11: name.
        if (fieldId == 0 || fieldId == 11) {
            synchronized (this) {
                // For example, fieldId 0 sets 0x1, which matches both the 0x5 and 0x7 masks, so
                // both header values are redone. fieldId 11 sets 0x2, which matches only 0x7, so
                // only the title is redone.
                mDirtyFlags |= fieldId == 0 ? 0x1L : 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during this pass is
            // kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ScenarioViewModel scenario = mScenario;
        boolean scenarioExists = false;
        String scenarioName = null;
        // 0x5 means the scenario changed or a full invalidate happened; a name-only change skips
        // setShowExit. A null scenario hides the exit icon.
        if ((dirtyFlags & 0x5L) != 0) {
            if (scenario != null) {
                scenarioExists = scenario.scenarioExists();
            }
            this.exitHeader.setShowExit(scenarioExists);
        }
        // 0x7 covers all three bits, so any change resets the title. A null scenario gives a null
        // title.
        if ((dirtyFlags & 0x7L) != 0) {
            if (scenario != null) {
                scenarioName = scenario.getName();
            }
            this.exitHeader.setTitle(scenarioName);
        }
        // Runs the header's bindings now, in the same pass.
        executeBindingsOn(exitHeader);
    }

    @NonNull
    public static SettingsEditScenarioLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsEditScenarioLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<SettingsEditScenarioLayoutBinding>inflate(inflater, R.layout.settings_edit_scenario_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SettingsEditScenarioLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry this layout's tag; any other view is rejected with a
        // RuntimeException.
        if (!"layout/settings_edit_scenario_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsEditScenarioLayoutBinding(bindingComponent, view);
    }
}
