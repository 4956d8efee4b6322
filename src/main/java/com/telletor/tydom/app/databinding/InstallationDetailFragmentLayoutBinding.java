/*
 * Wraps the installation-detail view tree and exposes each view as a field: a bar with back and
 * exit controls and a title, cancel and validate buttons, a list, a disabling overlay and a
 * progress bar. No variables are declared, so executeBindings has nothing to push. It only reads
 * and clears the single dirty bit. Only the root is found by its binding tag, and the other
 * thirteen views come from the id table. Any change to their content or visibility is made through
 * these fields by code outside this binding.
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

public class InstallationDetailFragmentLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps thirteen view ids to slots 1 to 13. Slot 0 is left for the root layout, which
        // carries the binding tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.installation_detail_back_layout, 1);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_back_button, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_back_button_iv, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_title_text_item, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_exit_button, 5);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_exit_button_iv, 6);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_cancel_button, 7);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_valid_button, 8);
        sViewsWithIds.put(R.id.cell_separator, 9);
        sViewsWithIds.put(R.id.empty_space, 10);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_list, 11);
        sViewsWithIds.put(com.norvero.smarthome.R.id.viewDisableLayout, 12);
        sViewsWithIds.put(com.norvero.smarthome.R.id.progressBar, 13);
    }
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.widget.Space emptySpace;
    @NonNull
    public final android.view.View installationDetailBackButton;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView installationDetailBackButtonIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout installationDetailBackLayout;
    @NonNull
    public final android.widget.TextView installationDetailCancelButton;
    @NonNull
    public final android.view.View installationDetailExitButton;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView installationDetailExitButtonIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout installationDetailFragmentLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView installationDetailList;
    @NonNull
    public final android.widget.TextView installationDetailTitleTextItem;
    @NonNull
    public final android.widget.TextView installationDetailValidButton;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.view.View viewDisableLayout;

    /**
     * Only bit 0 is used, meaning a full rebind. The -1 start is replaced by 1 when the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public InstallationDetailFragmentLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fourteen slots, one per view. Each cast must match the view type at that slot, or
        // construction fails with ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.cellSeparator = (android.view.View) bindings[9];
        this.emptySpace = (android.widget.Space) bindings[10];
        this.installationDetailBackButton = (android.view.View) bindings[2];
        this.installationDetailBackButtonIv = (android.support.v7.widget.AppCompatImageView) bindings[3];
        this.installationDetailBackLayout = (android.support.constraint.ConstraintLayout) bindings[1];
        this.installationDetailCancelButton = (android.widget.TextView) bindings[7];
        this.installationDetailExitButton = (android.view.View) bindings[5];
        this.installationDetailExitButtonIv = (android.support.v7.widget.AppCompatImageView) bindings[6];
        this.installationDetailFragmentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Only the root was found by tag, so only its tag is cleared. The views found by id keep
        // their tags unchanged.
        this.installationDetailFragmentLayout.setTag(null);
        this.installationDetailList = (android.support.v7.widget.RecyclerView) bindings[11];
        this.installationDetailTitleTextItem = (android.widget.TextView) bindings[4];
        this.installationDetailValidButton = (android.widget.TextView) bindings[8];
        this.progressBar = (android.widget.ProgressBar) bindings[13];
        this.viewDisableLayout = (android.view.View) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the one full-rebind bit and schedules a pass, which finds no expression to evaluate.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * True only between an invalidation and the next executeBindings, since nothing else raises a
     * bit.
     */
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
            return variableSet;
    }


    /**
     * No observable objects are registered, because the constructor passes 0 local fields, so no
     * field change can trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flags under the lock, so hasPendingBindings turns false after this pass. No view
     * is written.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static InstallationDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes the parent and attach choice to DataBindingUtil.inflate. The shorter overloads use
     * the default component.
     */
    @NonNull
    public static InstallationDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (InstallationDetailFragmentLayoutBinding) DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.installation_detail_fragment_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static InstallationDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and no attachment, then checks the root through bind, so a wrong
     * root tag throws here too.
     */
    @NonNull
    public static InstallationDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.installation_detail_fragment_layout, null, false), bindingComponent);
    }

    @NonNull
    public static InstallationDetailFragmentLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Throws a RuntimeException naming the tag it found unless the root carries this layout's
     * marker, so only this layout's root can be wrapped.
     */
    @NonNull
    public static InstallationDetailFragmentLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/installation_detail_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InstallationDetailFragmentLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
