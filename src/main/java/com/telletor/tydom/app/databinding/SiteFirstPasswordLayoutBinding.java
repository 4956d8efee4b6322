/*
 * Ties the site first-password screen's inflated view tree to typed view fields and keeps an
 * optional SiteViewModel. The static inflate and bind methods check the root's layout tag and then
 * call the constructor. The constructor has mapBindings fill a 23-slot array, using the slot
 * numbers in sViewsWithIds, and casts each slot into its field. A long of dirty bits, guarded by
 * synchronizing on the binding, records pending work: invalidateAll sets it, executeBindings
 * clears it, and hasPendingBindings reports whether it is non-zero.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.SiteViewModel;

public class SiteFirstPasswordLayoutBinding extends ViewDataBinding {
    /**
     * No included layouts are merged into this tree, so mapBindings gets no include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is absent because mapBindings
     * fills it with the root view itself.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.settings_site_password_back_layout, 1);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_back_button, 2);
        sViewsWithIds.put(R.id.settings_site_password_title_text_item, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_exit_iv, 5);
        sViewsWithIds.put(R.id.cell_separator, 6);
        sViewsWithIds.put(R.id.settings_site_scroll_view, 7);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_details_tv, 8);
        sViewsWithIds.put(R.id.empty_space_1, 9);
        sViewsWithIds.put(R.id.settings_site_password_cell, 10);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_edit_text, 11);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_password_button, 12);
        sViewsWithIds.put(R.id.empty_space_2, 13);
        sViewsWithIds.put(R.id.settings_site_password_confirm_cell, 14);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_confirm_edit_text, 15);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_password_confirm_button, 16);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_save_password_layout, 17);
        sViewsWithIds.put(R.id.settings_site_password_save_password_tv, 18);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_password_save_password_switch, 19);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_next_button, 20);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_site_confirm_button, 21);
        sViewsWithIds.put(com.norvero.smarthome.R.id.progressBar, 22);
    }
    // views
    @NonNull
    public final View cellSeparator;
    @NonNull
    public final View deletePasswordButton;
    @NonNull
    public final View deletePasswordConfirmButton;
    @NonNull
    public final Space emptySpace1;
    @NonNull
    public final Space emptySpace2;
    @NonNull
    public final View exitButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Button settingsSiteConfirmButton;
    @NonNull
    public final TextView settingsSiteDetailsTv;
    @NonNull
    public final ConstraintLayout settingsSiteNameLayout;
    @NonNull
    public final Button settingsSiteNextButton;
    @NonNull
    public final View settingsSitePasswordBackButton;
    @NonNull
    public final ConstraintLayout settingsSitePasswordBackLayout;
    @NonNull
    public final ConstraintLayout settingsSitePasswordCell;
    @NonNull
    public final ConstraintLayout settingsSitePasswordConfirmCell;
    @NonNull
    public final AppCompatEditText settingsSitePasswordConfirmEditText;
    @NonNull
    public final AppCompatEditText settingsSitePasswordEditText;
    @NonNull
    public final AppCompatImageView settingsSitePasswordExitIv;
    @NonNull
    public final ConstraintLayout settingsSitePasswordSavePasswordLayout;
    @NonNull
    public final SwitchCompat settingsSitePasswordSavePasswordSwitch;
    @NonNull
    public final TextView settingsSitePasswordSavePasswordTv;
    @NonNull
    public final TextView settingsSitePasswordTitleTextItem;
    @NonNull
    public final ScrollView settingsSiteScrollView;
    // variables
    @Nullable
    private SiteViewModel mSite;
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;


    /**
     * The 1 passed to super reserves a single observed-field slot, index 0, which onFieldChange
     * treats as the site.
     */
    public SiteFirstPasswordLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // The size 23 must be one more than the highest slot number in sViewsWithIds (22); a
        // smaller size would leave slots out of range.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.cellSeparator = (View) bindings[6];
        this.deletePasswordButton = (View) bindings[12];
        this.deletePasswordConfirmButton = (View) bindings[16];
        this.emptySpace1 = (Space) bindings[9];
        this.emptySpace2 = (Space) bindings[13];
        this.exitButton = (View) bindings[4];
        this.progressBar = (ProgressBar) bindings[22];
        this.settingsSiteConfirmButton = (Button) bindings[21];
        this.settingsSiteDetailsTv = (TextView) bindings[8];
        this.settingsSiteNameLayout = (ConstraintLayout) bindings[0];
        // Clears the plain layout tag on the root once it has been mapped, so a later bind on this
        // same view fails the tag check in bind.
        this.settingsSiteNameLayout.setTag(null);
        this.settingsSiteNextButton = (Button) bindings[20];
        this.settingsSitePasswordBackButton = (View) bindings[2];
        this.settingsSitePasswordBackLayout = (ConstraintLayout) bindings[1];
        this.settingsSitePasswordCell = (ConstraintLayout) bindings[10];
        this.settingsSitePasswordConfirmCell = (ConstraintLayout) bindings[14];
        this.settingsSitePasswordConfirmEditText = (AppCompatEditText) bindings[15];
        this.settingsSitePasswordEditText = (AppCompatEditText) bindings[11];
        this.settingsSitePasswordExitIv = (AppCompatImageView) bindings[5];
        this.settingsSitePasswordSavePasswordLayout = (ConstraintLayout) bindings[17];
        this.settingsSitePasswordSavePasswordSwitch = (SwitchCompat) bindings[19];
        this.settingsSitePasswordSavePasswordTv = (TextView) bindings[18];
        this.settingsSitePasswordTitleTextItem = (TextView) bindings[3];
        this.settingsSiteScrollView = (ScrollView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x2, the flag listed as null in the mapping at the end, then
     * has requestRebind schedule executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * The lock makes the read of mDirtyFlags consistent with writers on other threads. Any set bit
     * counts as pending.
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

    /**
     * Only id 23, the site, is accepted. Any other id returns false so the caller knows the
     * variable is not part of this layout. A value that is not a SiteViewModel fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 23: site
        if (23 == variableId) {
            setSite((SiteViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference. No observer is registered, no dirty bit is set and no rebind is
     * requested, so nothing on screen changes here.
     */
    public void setSite(@Nullable SiteViewModel Site) {
        this.mSite = Site;
    }
    @Nullable
    public SiteViewModel getSite() {
        return mSite;
    }

    /**
     * Local field 0 is the site slot reserved in the constructor. Any other slot returns false, so
     * no rebind follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSite((SiteViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means that any property changed. It sets bit 0x1 and returns true, which makes
     * the binding schedule a rebind. Any other field id returns false and is ignored.
     */
    private boolean onChangeSite(SiteViewModel Site, int fieldId) {
        // 0: any property
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the flags under the lock, so hasPendingBindings turns false. No value is
     * written to any view.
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
    public static SiteFirstPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil.inflate creates the binding registered for this layout, and the cast assumes
     * that binding is this class.
     */
    @NonNull
    public static SiteFirstPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (SiteFirstPasswordLayoutBinding)DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.site_first_password_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SiteFirstPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attach, then passes the root through bind, so the same tag
     * check applies.
     */
    @NonNull
    public static SiteFirstPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.site_first_password_layout, null, false), bindingComponent);
    }
    @NonNull
    public static SiteFirstPasswordLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag "layout/site_first_password_layout_0". A view from another
     * layout, for example one tagged "layout/other_0", or a view with a null tag throws a
     * RuntimeException whose message includes the tag it found.
     */
    @NonNull
    public static SiteFirstPasswordLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/site_first_password_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SiteFirstPasswordLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): site
        flag 1 (0x2L): null
    flag mapping end*/
}
