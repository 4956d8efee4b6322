/*
 * Binds a photo-name settings screen to a ScenarioViewModel in both directions: the view model's
 * name fills the edit text, and each user edit is written back through setName. Setting the view
 * model, or a change the view model reports, sets bits in mDirtyFlags and requests a rebind.
 * executeBindings later consumes those bits, pushing the name, the exit-button visibility and,
 * after a full invalidation, the header title and text watcher. The included exit header is a
 * child binding that is invalidated, checked and executed along with this one, and instances come
 * from the static inflate or bind factories.
 */
package com.telletor.tydom.app.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;

public class SettingsNameLayoutBinding extends ViewDataBinding {
    /**
     * Places the included header layout into slot 2 of the bindings array built in the
     * constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to bindings-array slots 3 to 5; slots 0 and 1 are found through view tags
     * instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final View deleteNameButton;
    @NonNull
    public final Space emptySpace1;
    @Nullable
    private final ExitHeaderBindedBinding mboundView0;
    @Nullable
    private ScenarioViewModel mVm;
    @NonNull
    public final AppCompatEditText settingsNameEditText;
    /**
     * Created in the constructor but attached to the edit text only when the full-invalidation bit
     * is set, so it is installed once per invalidateAll.
     */
    private InverseBindingListener settingsNameEditTextandroidTextAttrChanged;
    @NonNull
    public final ConstraintLayout settingsNameLayout;
    @NonNull
    public final ConstraintLayout settingsScenarioName;
    /**
     * Bit 1 means the view model was replaced or reported field id 0; bit 2 means it reported
     * field id 11; bit 4 means a full invalidation that also sets the title and text watcher. Zero
     * means nothing is pending.
     */
    private long mDirtyFlags;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"exit_header_binded"}, new int[]{2}, new int[]{R.layout.exit_header_binded});

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.empty_space_1, 3);
        sViewsWithIds.put(R.id.settings_name_layout, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_name_button, 5);
    }

    public SettingsNameLayoutBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 1);
        Object[] bindings;
        // Runs on each edit of the text and copies it into the current view model; with no view
        // model the edit stays only in the view.
        this.settingsNameEditTextandroidTextAttrChanged = new InverseBindingListener() {
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(SettingsNameLayoutBinding.this.settingsNameEditText);
                ScenarioViewModel vm = SettingsNameLayoutBinding.this.mVm;
                if (vm != null) {
                    vm.setName(text);
                }
            }
        };
        this.mDirtyFlags = -1;
        // Walks the view tree once, filling six slots: 0 root, 1 edit text, 2 included header, 3
        // space, 4 inner layout, 5 delete button.
        bindings = SettingsNameLayoutBinding.mapBindings(bindingComponent, root, 6, SettingsNameLayoutBinding.sIncludes, SettingsNameLayoutBinding.sViewsWithIds);
        this.deleteNameButton = (View) bindings[5];
        this.emptySpace1 = (Space) bindings[3];
        this.mboundView0 = (ExitHeaderBindedBinding) bindings[2];
        this.setContainedBinding(this.mboundView0);
        this.settingsNameEditText = (AppCompatEditText) bindings[1];
        // Clears the lookup tag now that the view is held in a field.
        this.settingsNameEditText.setTag(null);
        this.settingsNameLayout = (ConstraintLayout) bindings[4];
        this.settingsScenarioName = (ConstraintLayout) bindings[0];
        this.settingsScenarioName.setTag(null);
        this.setRootTag(root);
        // Replaces the -1 set above with bit 4 alone, which is enough for the first pass to set
        // the title, watcher, exit flag and text.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping pending bits 1 and 2; bit 4 alone still makes
            // executeBindings reread the view model, since 4 lies inside mask 7.
            this.mDirtyFlags = 4;
        }

        this.mboundView0.invalidateAll();
        this.requestRebind();
    }

    /**
     * Reports pending work if either this binding or the included header still has unconsumed
     * dirty bits.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only variable id 39 is accepted and cast to ScenarioViewModel, so a value of another type
     * throws ClassCastException; other ids return false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        if (39 == variableId) {
            this.setVm(((ScenarioViewModel)variable));
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public void setVm(@Nullable ScenarioViewModel Vm) {
        // Moves the change listener in local slot 0 from the old view model to the new one, so
        // later reports arrive in onFieldChange; a null view model simply stops listening.
        this.updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }

        this.notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Nullable
    public ScenarioViewModel getVm() {
        return this.mVm;
    }

    /**
     * Passes the owner to the included header only.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Local field 0 is the view model registered in setVm; a true result makes the base class
     * schedule a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch (localFieldId) {
            case 0: {
                changed = this.onChangeVm(((ScenarioViewModel)object), fieldId);
                break;
            }
            default: {
                changed = false;
                break;
            }
        }

        return changed;
    }

    /**
     * Field id 0 is treated like replacing the view model (bit 1, which also refreshes the exit
     * flag), while field id 11 sets bit 2, which refreshes only the name. Any other id changes
     * nothing and returns false.
     */
    private boolean onChangeVm(ScenarioViewModel Vm, int fieldId) {
        boolean changed = true;
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }

            return changed;
        }
        if (fieldId == 11) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }

            return changed;
        }

        return false;
    }

    protected void executeBindings() {
        long dirtyFlags; boolean showExit = false;
        // Reads and clears the bits in one locked step, so a change that arrives during this pass
        // sets new bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        String name = null;
        ScenarioViewModel vm = this.mVm;
        // Mask 7 covers every bit that involves the view model, and mask 5 limits the exit flag to
        // replacement or full invalidation. For example, dirtyFlags 2 rereads the name but leaves
        // the header's exit flag untouched.
        long vmDirty = dirtyFlags & 7;
        if (vmDirty != 0) {
            if (((dirtyFlags & 5)) != 0) {
                // With no view model, showExit stays false, so the header is told to hide its exit
                // control.
                if (vm != null) {
                    showExit = vm.scenarioExists();
                }
            }
        } else {
            showExit = false;
        }

        if (vmDirty != 0) {
            // A null view model leaves name null, which clears the edit text below.
            if (vm != null) {
                name = vm.getName();
            }
        }

        if ((dirtyFlags & 5) != 0) {
            this.mboundView0.setShowExit(showExit);
        }

        if ((dirtyFlags & 4) != 0) {
            this.mboundView0.setTitle(this.getRoot().getResources().getString(com.norvero.smarthome.R.string.SETTINGS_NAME));
            TextViewBindingAdapter.setTextWatcher(this.settingsNameEditText, null, null, null, this.settingsNameEditTextandroidTextAttrChanged);
        }

        if (vmDirty != 0) {
            TextViewBindingAdapter.setText(this.settingsNameEditText, name);
        }

        // Runs the header's own pending bindings last, so setShowExit and setTitle take effect in
        // this same pass.
        this.executeBindingsOn(this.mboundView0);
    }

    @NonNull
    public static SettingsNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return SettingsNameLayoutBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return ((SettingsNameLayoutBinding)DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.settings_name_layout, root, attachToRoot, bindingComponent));
    }

    @NonNull
    public static SettingsNameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return SettingsNameLayoutBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the root-tag check still
        // applies.
        return SettingsNameLayoutBinding.bind(inflater.inflate(com.norvero.smarthome.R.layout.settings_name_layout, null, false), bindingComponent);
    }

    @NonNull
    public static SettingsNameLayoutBinding bind(@NonNull View view) {
        return SettingsNameLayoutBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsNameLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag identifies the root of this layout; any other view is refused with an exception
        // instead of producing a binding with missing views.
        if ("layout/settings_name_layout_0".equals(view.getTag())) {
            return new SettingsNameLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
    }
}
