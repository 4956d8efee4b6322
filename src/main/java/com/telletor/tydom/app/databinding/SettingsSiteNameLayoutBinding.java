/*
 * Wraps the inflated site-name settings layout: each child view that has an id becomes a public
 * final field, and the binding also holds an optional SiteViewModel. The static inflate and bind
 * methods either inflate the layout or take an existing root, check its layout tag, and then call
 * the constructor. The constructor resolves the views through mapBindings into a 12-slot array.
 * Pending work is tracked as bits in mDirtyFlags under the instance lock: invalidateAll and site
 * field changes set bits, hasPendingBindings reports any set bit, and executeBindings takes and
 * clears them.
 */
package com.telletor.tydom.app.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.telletor.tydom.app.R;

public class SettingsSiteNameLayoutBinding extends android.databinding.ViewDataBinding {

    /**
     * A null value here means no included sub-layouts are mapped.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each id maps to its slot in the array that mapBindings fills. Slot 0 is kept for the
        // root view, so these slots run from 1 to 11, and the constructor passes an array size of
        // 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_site_name_back_layout, 1);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_name_back_button, 2);
        sViewsWithIds.put(R.id.settings_site_name_title_text_item, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_name_exit_iv, 5);
        sViewsWithIds.put(R.id.cell_separator, 6);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_details_tv, 7);
        sViewsWithIds.put(R.id.empty_space_1, 8);
        sViewsWithIds.put(R.id.settings_site_name_cell, 9);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_name_edit_text, 10);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_name_button, 11);
    }

    @Nullable
    private com.telletor.tydom.app.viewmodel.SiteViewModel mSite;
    /**
     * Starts with all bits set (-1L); the constructor's call to invalidateAll then replaces this
     * with 0x2L. The field is read and written only inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.view.View deleteNameButton;
    @NonNull
    public final android.widget.Space emptySpace1;
    @NonNull
    public final android.view.View exitButton;
    @NonNull
    public final android.widget.TextView settingsSiteDetailsTv;
    @NonNull
    public final android.view.View settingsSiteNameBackButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsSiteNameBackLayout;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsSiteNameCell;
    @NonNull
    public final android.support.v7.widget.AppCompatEditText settingsSiteNameEditText;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView settingsSiteNameExitIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsSiteNameLayout;
    @NonNull
    public final android.widget.TextView settingsSiteNameTitleTextItem;

    public SettingsSiteNameLayoutBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // The last argument reserves one observable-field slot, which onFieldChange handles as
        // localFieldId 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.cellSeparator = (android.view.View) bindings[6];
        this.deleteNameButton = (android.view.View) bindings[11];
        this.emptySpace1 = (android.widget.Space) bindings[8];
        this.exitButton = (android.view.View) bindings[4];
        this.settingsSiteDetailsTv = (android.widget.TextView) bindings[7];
        this.settingsSiteNameBackButton = (android.view.View) bindings[2];
        this.settingsSiteNameBackLayout = (android.support.constraint.ConstraintLayout) bindings[1];
        this.settingsSiteNameCell = (android.support.constraint.ConstraintLayout) bindings[9];
        this.settingsSiteNameEditText = (android.support.v7.widget.AppCompatEditText) bindings[10];
        this.settingsSiteNameExitIv = (android.support.v7.widget.AppCompatImageView) bindings[5];
        // The root sits at slot 0. Its tag is cleared only after bind has already checked it
        // against the layout tag string.
        this.settingsSiteNameLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.settingsSiteNameLayout.setTag(null);
        this.settingsSiteNameTitleTextItem = (android.widget.TextView) bindings[3];
        // setRootTag links the root to this binding; invalidateAll then marks the bindings dirty
        // and requests the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Plain assignment rather than OR discards any bits set earlier. 0x2L alone is
                // enough to make hasPendingBindings return true.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Taking the lock makes this read see writes made by onChangeSite and executeBindings on
        // other threads.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 23, so the caller can tell the variable was not
        // taken. A value of another type passed with id 23 throws ClassCastException at the cast.
        boolean variableSet = true;
        // variable id of "site"
        if (23 == variableId) {
            setSite((com.telletor.tydom.app.viewmodel.SiteViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference, which may be null; it neither changes mDirtyFlags nor calls
     * requestRebind.
     */
    public void setSite(@Nullable com.telletor.tydom.app.viewmodel.SiteViewModel Site) {
        this.mSite = Site;
    }

    @Nullable
    public com.telletor.tydom.app.viewmodel.SiteViewModel getSite() {
        return mSite;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // localFieldId 0 is the single slot reserved in the constructor; any other slot
                // falls through and returns false.
                return onChangeSite((com.telletor.tydom.app.viewmodel.SiteViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSite(com.telletor.tydom.app.viewmodel.SiteViewModel Site, int fieldId) {
        // Only fieldId 0 sets bit 0x1L and returns true. For example, fieldId 5 returns false and
        // leaves the flags unchanged.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot and the reset happen together under the lock, so a bit set afterwards
            // waits for the next pass. After this, hasPendingBindings returns false until
            // something sets a bit again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check runs on the new
        // root.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.settings_site_name_layout, null, false), bindingComponent);
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passes the parent and the attach flag to DataBindingUtil, which builds the binding for
        // the inflated layout.
        return android.databinding.DataBindingUtil.<SettingsSiteNameLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.settings_site_name_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SettingsSiteNameLayoutBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view from a different layout carries another tag, or none, and is rejected with a
        // RuntimeException that shows the tag it found; a null tag prints as "null".
        if (!"layout/settings_site_name_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsSiteNameLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): site
        flag 1 (0x2L): null
    flag mapping end*/
}
