/*
 * Wraps the new-group settings view tree: a header title, a group settings view, and a back bar
 * with cancel and add controls and separators. A group view model set through setGroupViewModel is
 * handed to the settings view, and its name becomes the header title. Only the root, title and
 * settings view carry binding tags and are updated here. The bar views are looked up by id and
 * exposed only as fields. Callers set the model, a dirty bit is raised, and executeBindings reads,
 * clears and applies it.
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

import com.telletor.tydom.app.R;

public class FragmentSettingsNewGroupBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The five bar views take slots 3 to 7 by id. The root (0), title (1) and settings view
        // (2) carry binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_scenario_actions_back_layout, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.cancel_button, 4);
        sViewsWithIds.put(R.id.textView3, 5);
        sViewsWithIds.put(com.norvero.smarthome.R.id.add_button, 6);
        sViewsWithIds.put(R.id.cell_separator, 7);
    }
    @NonNull
    public final android.view.View addButton;
    @NonNull
    public final android.view.View cancelButton;
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final com.telletor.tydom.app.settings.groups.GroupSettingsView groupSettings;
    @NonNull
    public final android.widget.TextView headerTitle;
    @NonNull
    public final android.support.constraint.ConstraintLayout newGroupLayout;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsScenarioActionsBackLayout;
    @NonNull
    public final android.widget.TextView textView3;
    @Nullable
    private com.telletor.tydom.app.viewmodel.GroupViewModel mGroupViewModel;

    /**
     * Bit 0 is a new model and bit 1 a full rebind. The constructor's invalidateAll turns the -1
     * start into 2.
     */
    private long mDirtyFlags = -1L;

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
     * Only id 5 is accepted, and it goes through setGroupViewModel. Other ids return false, and a
     * wrong object type throws ClassCastException.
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
     * The model is stored before bit 0 is raised and the rebind requested, so the pending pass
     * reads it.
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

    public FragmentSettingsNewGroupBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots in all, but only slots 0 to 2 have their tags cleared, because only those
        // views were found by tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.addButton = (android.view.View) bindings[6];
        this.cancelButton = (android.view.View) bindings[4];
        this.cellSeparator = (android.view.View) bindings[7];
        this.groupSettings = (com.telletor.tydom.app.settings.groups.GroupSettingsView) bindings[2];
        this.groupSettings.setTag(null);
        this.headerTitle = (android.widget.TextView) bindings[1];
        this.headerTitle.setTag(null);
        this.newGroupLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.newGroupLayout.setTag(null);
        this.settingsScenarioActionsBackLayout = (android.support.constraint.ConstraintLayout) bindings[3];
        this.textView3 = (android.widget.TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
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
        com.telletor.tydom.app.viewmodel.GroupViewModel groupViewModel = mGroupViewModel;
        // Stays null when the model is null, so in that case the title is given null text.
        java.lang.String groupViewModelName = null;

        // Example: a model named "Kitchen" set on a clean binding gives flags 1. 1 & 0x3 is
        // nonzero, so getName is read once, and both the settings view and the title are updated
        // in this pass.
        if ((dirtyFlags & 0x3L) != 0) {



                if (groupViewModel != null) {
                    // read groupViewModel.name
                    groupViewModelName = groupViewModel.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The settings view receives the same model the name was read from, in the same pass
            // that sets the title.
            this.groupSettings.setGroupViewModel(groupViewModel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.headerTitle, groupViewModelName);
        }
    }

    @NonNull
    public static FragmentSettingsNewGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSettingsNewGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSettingsNewGroupBinding) DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.fragment_settings_new_group, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSettingsNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent and routes through bind, so the root tag check also guards this
     * path.
     */
    @NonNull
    public static FragmentSettingsNewGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.fragment_settings_new_group, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSettingsNewGroupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws a RuntimeException naming the tag it found when the root tag is not this layout's
     * marker.
     */
    @NonNull
    public static FragmentSettingsNewGroupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_settings_new_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSettingsNewGroupBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): groupViewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
