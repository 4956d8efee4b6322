/*
 * Binds the scenario actions screen to a ScenarioViewModel through an included exit header. setVm
 * registers the model for change callbacks and sets a dirty bit. executeBindings then passes the
 * model's scenarioExists result to the header's exit flag, and on full rebinds also sets the
 * header title from a string resource. Each pass ends by running the header binding. Invalidation,
 * pending checks and the lifecycle owner are forwarded to that binding as well.
 */
package com.telletor.tydom.app.databinding;

import android.arch.lifecycle.LifecycleOwner;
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
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;

public class SettingsScenarioActionsLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView actionsTextView;
    /**
     * Private child binding; only this class sets its title and exit flag.
     */
    @Nullable
    private final ExitHeaderBindedBinding exitHeader;
    @NonNull
    public final RecyclerView settingsList;
    @NonNull
    public final ConstraintLayout settingsScenarioActions;
    /**
     * Current model, copied to a local at the start of executeBindings.
     */
    @Nullable
    private ScenarioViewModel mVm;

    /**
     * Pending bits: 0x1 model replaced or changed, 0x2 full rebind. All ones until the
     * constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"exit_header_binded"},
                new int[]{1},
                new int[]{R.layout.exit_header_binded});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_list, 2);
        sViewsWithIds.put(R.id.actions_textView, 3);
    }

    public SettingsScenarioActionsLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, 0, which setVm uses for the model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.actionsTextView = (TextView) bindings[3];
        this.exitHeader = (ExitHeaderBindedBinding) bindings[1];
        // Links the header binding to this one as its container.
        setContainedBinding(this.exitHeader);
        this.settingsList = (RecyclerView) bindings[2];
        this.settingsScenarioActions = (ConstraintLayout) bindings[0];
        this.settingsScenarioActions.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x2, which alone selects both header updates in executeBindings.
            mDirtyFlags = 0x2L;
        }
        // The header is invalidated too, because these bits do not cover its views.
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
        if (exitHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 39 is accepted, the id setVm reports through notifyPropertyChanged;
        // other ids return false.
        if (39 == variableId) {
            setVm((ScenarioViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setVm(@Nullable ScenarioViewModel Vm) {
        // Moves the slot 0 listener to the new model so its later changes reach onChangeVm.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized (this) {
            // 0x1 refreshes the header's exit flag on the next pass but leaves its title as it is.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Nullable
    public ScenarioViewModel getVm() {
        return mVm;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Only the header binding receives the owner.
        this.exitHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVm((ScenarioViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVm(ScenarioViewModel ViewModel, int fieldId) {
        // fieldId 0 sets the same 0x1 bit as setVm; other property ids return false and schedule
        // nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so changes during binding start a new pass
            // instead of being lost.
            mDirtyFlags = 0;
        }
        // field references
        boolean vmShowDeleteScenario = false;
        // When this is null, the exit flag keeps its default of false.
        com.telletor.tydom.app.viewmodel.ScenarioViewModel vm = mVm;

        String appNameGetAppName = null;
        // 0x3 covers both bits. For example, after setVm the flags are 0x1; 0x1 & 0x3 = 0x1, so
        // scenarioExists is read, while 0x1 & 0x2 = 0 skips the title.
        if ((dirtyFlags & 0x3L) != 0) {

            if (vm != null) {
                // read vm.scenarioExists()
                vmShowDeleteScenario = vm.scenarioExists();
            }
        }
        // The title depends only on a resource, not on the model, so it is loaded only on full
        // rebinds.
        if ((dirtyFlags & 0x2L) != 0) {
            // read the header title
            appNameGetAppName = getRoot().getResources().getString(com.norvero.smarthome.R.string.SETTINGS_SCENARIOS_SET_ACTIONS);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.exitHeader.setShowExit(vmShowDeleteScenario);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.exitHeader.setTitle(appNameGetAppName);
        }

        // Runs the header's pending work after its title and exit flag are set above.
        executeBindingsOn(exitHeader);
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach flag.
        return DataBindingUtil.<SettingsScenarioActionsLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.settings_scenario_actions_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then checks and binds the root through bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.settings_scenario_actions_layout, null, false), bindingComponent);
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsScenarioActionsLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag, including a null tag, throws RuntimeException before
        // any view is mapped.
        if (!"layout/settings_scenario_actions_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsScenarioActionsLayoutBinding(bindingComponent, view);
    }
}
