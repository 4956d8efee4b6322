/*
 * Binds a SiteViewModel's name to the one TextView in the layout. setSite stores the model and
 * sets dirty bit 0x1. The model is never registered as an observable, so a later change to its
 * name appears only after setSite is called again or the binding is invalidated. executeBindings
 * copies and clears the dirty bits under the lock and sets the text when either bit is present.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.telletor.tydom.app.viewmodel.SiteViewModel;

/**
 * Binding for settings_edit_site_layout: the header title shows the site's name.
 */
public class SettingsEditSiteLayoutBinding extends ViewDataBinding {
    @NonNull
    private final ConstraintLayout settingsEditSiteLayout;
    @NonNull
    private final TextView mboundView1;
    @Nullable
    private SiteViewModel mSite;
    /**
     * 0x2 marks a full invalidate and 0x1 a new site. All bits stay set only until the
     * constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public SettingsEditSiteLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observed-object slots, which is why onFieldChange never has anything to
        // handle.
        super(bindingComponent, root, 0);
        // Two slots: the root at index 0 and the title TextView at index 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, null, null);
        this.settingsEditSiteLayout = (ConstraintLayout) bindings[0];
        this.settingsEditSiteLayout.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 23 is the "site" variable id.
        if (23 == variableId) {
            setSite((SiteViewModel) variable);
            return true;
        }
        return false;
    }

    public void setSite(@Nullable SiteViewModel Site) {
        this.mSite = Site;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // This notifies observers of the binding itself, not of the site.
        notifyPropertyChanged(23);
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
        SiteViewModel site = mSite;
        if ((dirtyFlags & 0x3L) != 0) {
            // The 0x3 mask fires for either bit. A null site clears the text, and otherwise the
            // site's current name is read each time.
            TextViewBindingAdapter.setText(this.mboundView1, site != null ? site.getName() : null);
        }
    }
}
