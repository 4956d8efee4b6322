/*
 * Binds settings_site_identifiant_layout, which has no expressions and no observed fields. setSite
 * only stores the view model: it neither marks anything dirty nor requests a rebind.
 * executeBindings only clears the dirty flags, so hasPendingBindings is true from construction
 * until the first binding pass and false after it.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.telletor.tydom.app.viewmodel.SiteViewModel;

/**
 * Binding for settings_site_identifiant_layout. The site is only kept: the screen fills the
 * identifier field itself.
 */
public class SettingsSiteIdentifiantLayoutBinding extends ViewDataBinding {
    @NonNull
    private final ConstraintLayout settingsSiteIdentifiantLayout;
    @Nullable
    private SiteViewModel mSite;
    private long mDirtyFlags = -1L;

    public SettingsSiteIdentifiantLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed local fields, so onFieldChange is never called with a registered object.
        super(bindingComponent, root, 0);
        // One bound view, the root, with no includes or id-only views.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        this.settingsSiteIdentifiantLayout = (ConstraintLayout) bindings[0];
        this.settingsSiteIdentifiantLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One flag is enough: a full invalidation is the only change this binding tracks.
            mDirtyFlags = 0x1L;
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
        // Changing the site afterwards has no effect on the views, since nothing here reads it.
        this.mSite = Site;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
