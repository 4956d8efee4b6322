/*
 * Holds references to the product name screen's views, located by id in the inflated tree. An
 * EndpointViewModel can be stored and read back. setEndpoint neither registers a listener nor sets
 * a dirty bit, and executeBindings only takes and clears the pending bits. As a result, no model
 * value is written to any view here.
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
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

public class SettingsProductNameLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final View cellSeparator;
    @NonNull
    public final View deleteNameButton;
    @NonNull
    public final Space emptySpace1;
    @NonNull
    public final View exitButton;
    @NonNull
    public final AppCompatEditText productSettingsNameEditText;
    @NonNull
    public final ConstraintLayout productSettingsNameLayout;
    @NonNull
    public final TextView productSettingsTitleTextItem;
    @NonNull
    public final View settingsMyProductBackButton;
    @NonNull
    public final AppCompatImageView settingsMyProductExitIv;
    @NonNull
    public final ConstraintLayout settingsMyProductLayout;
    @NonNull
    public final ConstraintLayout settingsProductBackLayout;
    /**
     * Stored model, returned unchanged by getEndpoint.
     */
    @Nullable
    private EndpointViewModel mEndpoint;

    /**
     * Pending bits: 0x1 endpoint changed, 0x2 full rebind. Starts as all ones until the
     * constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_product_back_layout, 1);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_my_product_back_button, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.product_settings_title_text_item, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_my_product_exit_iv, 5);
        sViewsWithIds.put(R.id.cell_separator, 6);
        sViewsWithIds.put(R.id.empty_space_1, 7);
        sViewsWithIds.put(R.id.product_settings_name_layout, 8);
        sViewsWithIds.put(com.norvero.smarthome.R.id.product_settings_name_edit_text, 9);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_name_button, 10);
    }

    public SettingsProductNameLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, index 0, which onFieldChange routes to onChangeEndpoint.
        super(bindingComponent, root, 1);
        // 11 slots: the root at 0 and the ten listed ids at 1 through 10.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.cellSeparator = (View) bindings[6];
        this.deleteNameButton = (View) bindings[10];
        this.emptySpace1 = (Space) bindings[7];
        this.exitButton = (View) bindings[4];
        this.productSettingsNameEditText = (AppCompatEditText) bindings[9];
        this.productSettingsNameLayout = (ConstraintLayout) bindings[8];
        this.productSettingsTitleTextItem = (TextView) bindings[3];
        this.settingsMyProductBackButton = (View) bindings[2];
        this.settingsMyProductExitIv = (AppCompatImageView) bindings[5];
        this.settingsMyProductLayout = (ConstraintLayout) bindings[0];
        // Only the root's tag is cleared; every other view is found by its id.
        this.settingsMyProductLayout.setTag(null);
        this.settingsProductBackLayout = (ConstraintLayout) bindings[1];
        // Stores this binding on the root so DataBindingUtil can return it for this view later.
        setRootTag(root);
        // Leaves 0x2 pending, so hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR, so any earlier bits are replaced by 0x2.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // With no included layouts, pending work consists only of this binding's own bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Accepts only variable id 3; any other id returns false and changes nothing.
        if (3 == variableId) {
            setEndpoint((EndpointViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setEndpoint(@Nullable EndpointViewModel Endpoint) {
        // Only stores the reference; because no listener is registered and no bit is set, this
        // call alone schedules no rebind and leaves hasPendingBindings unchanged.
        this.mEndpoint = Endpoint;
    }

    @Nullable
    public EndpointViewModel getEndpoint() {
        return mEndpoint;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is handled; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeEndpoint((EndpointViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeEndpoint(EndpointViewModel ViewModel, int fieldId) {
        // fieldId 0 sets 0x1 and returns true; any other property id is ignored and returns false.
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
            // Clearing the bits under the lock is the whole pass, so hasPendingBindings returns
            // false afterwards until a new change sets a bit.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static SettingsProductNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach flag.
        return DataBindingUtil.<SettingsProductNameLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.settings_product_name_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SettingsProductNameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then checks and binds the root through bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.settings_product_name_layout, null, false), bindingComponent);
    }

    @NonNull
    public static SettingsProductNameLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductNameLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's tag, including a null tag, throws
        // RuntimeException.
        if (!"layout/settings_product_name_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsProductNameLayoutBinding(bindingComponent, view);
    }
}
