/*
 * Wraps the installation detail usages layout so callers can reach its back and exit controls,
 * title text, separator, spacer and RecyclerView as typed fields instead of looking them up by id.
 * The static inflate methods create the layout, and the bind methods wrap an existing view after
 * checking its root tag; both end in the constructor, which collects all ten views in one pass
 * over the tree. The layout declares no variables and no bound values. After construction the
 * dirty flags hold at most the invalidate bit, and executeBindings writes nothing into the views.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;

public class InstallationDetailUsagesBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.installation_detail_usages_back_layout, 1);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_back_button, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_back_button_iv, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_title_text_item, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_exit_button, 5);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_exit_button_iv, 6);
        sViewsWithIds.put(R.id.cell_separator, 7);
        sViewsWithIds.put(R.id.empty_space, 8);
        sViewsWithIds.put(com.norvero.smarthome.R.id.installation_detail_usages_list, 9);
    }
    // views
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.widget.Space emptySpace;
    @NonNull
    public final android.view.View installationDetailUsagesBackButton;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView installationDetailUsagesBackButtonIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout installationDetailUsagesBackLayout;
    @NonNull
    public final android.view.View installationDetailUsagesExitButton;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView installationDetailUsagesExitButtonIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout installationDetailUsagesFragmentLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView installationDetailUsagesList;
    @NonNull
    public final android.widget.TextView installationDetailUsagesTitleTextItem;


    /**
     * The constructor passes 0 observable fields to the base class, so there is nothing to react
     * to; returning false means no rebind is scheduled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }


    public InstallationDetailUsagesBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Ten slots are the root plus the nine ids in sViewsWithIds, and each cast below reads the
        // slot that table assigns; for example, slot 9 holds the list.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cellSeparator = (android.view.View) bindings[7];
        this.emptySpace = (android.widget.Space) bindings[8];
        this.installationDetailUsagesBackButton = (android.view.View) bindings[2];
        this.installationDetailUsagesBackButtonIv = (android.support.v7.widget.AppCompatImageView) bindings[3];
        this.installationDetailUsagesBackLayout = (android.support.constraint.ConstraintLayout) bindings[1];
        this.installationDetailUsagesExitButton = (android.view.View) bindings[5];
        this.installationDetailUsagesExitButtonIv = (android.support.v7.widget.AppCompatImageView) bindings[6];
        this.installationDetailUsagesFragmentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag that bind checked on the root; setRootTag then attaches this
        // binding to the root view.
        this.installationDetailUsagesFragmentLayout.setTag(null);
        this.installationDetailUsagesList = (android.support.v7.widget.RecyclerView) bindings[9];
        this.installationDetailUsagesTitleTextItem = (android.widget.TextView) bindings[4];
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
    public static InstallationDetailUsagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static InstallationDetailUsagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<InstallationDetailUsagesBinding>inflate(inflater, com.norvero.smarthome.R.layout.installation_detail_usages, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static InstallationDetailUsagesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static InstallationDetailUsagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view is not attached and gets no parent layout params;
        // the result still goes through bind's tag check.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.installation_detail_usages, null, false), bindingComponent);
    }

    @NonNull
    public static InstallationDetailUsagesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static InstallationDetailUsagesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view whose tag equals this layout's root tag is accepted; any other tag,
        // including null, throws, and the message includes that tag.
        if (!"layout/installation_detail_usages_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InstallationDetailUsagesBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
