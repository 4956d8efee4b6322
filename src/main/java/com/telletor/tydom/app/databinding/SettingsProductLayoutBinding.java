/*
 * Binds the product settings screen's views to an EndpointViewModel and to an included consumption
 * layout. The constructor maps the inflated view tree into fields, then invalidateAll requests a
 * full rebind. setEndpoint registers the model for change callbacks and sets a dirty bit. Changes
 * collect as bits in mDirtyFlags. executeBindings applies them by writing the endpoint's _title
 * into the title TextView, then running the included binding. Edits typed into that TextView flow
 * back through an inverse listener, which copies the text into endpoint._title.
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
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

public class SettingsProductLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final View cellSeparator;
    @NonNull
    public final Space emptySpace1;
    @NonNull
    public final Space emptySpace2;
    @NonNull
    public final View exitButton;
    @NonNull
    private final ConstraintLayout productSettingsLayout;
    /**
     * This cell and the next two may be null, so callers must check them before use.
     */
    @Nullable
    public final View productSettingsFavorisCell;
    @Nullable
    public final View productSettingsNameCell;
    @Nullable
    public final View productSettingsPictoCell;
    @NonNull
    public final TextView productSettingsTitleTextItem;
    @NonNull
    public final ProgressBar settingsAssociateSpinner;
    /**
     * Child binding for the included layout; invalidateAll, hasPendingBindings, setLifecycleOwner
     * and executeBindings dereference it without a null check.
     */
    @Nullable
    public final SettingsConsumptionLayoutBinding settingsConsumptionBlock;
    @NonNull
    public final RecyclerView settingsList;
    @NonNull
    public final View settingsMyProductBackButton;
    @NonNull
    public final AppCompatImageView settingsMyProductBackButtonImg;
    @NonNull
    public final ConstraintLayout settingsMyProductBackLayout;
    @NonNull
    public final AppCompatImageView settingsMyProductExitIv;
    @NonNull
    public final ConstraintLayout settingsMyProductLayout;
    /**
     * Attached to the title TextView on full rebinds so that user edits are pushed back into the
     * endpoint model.
     */
    private InverseBindingListener productSettingsTitleTextItemandroidTextAttrChanged;
    /**
     * Read without a lock, so executeBindings and the inverse listener each copy it to a local
     * before use.
     */
    @Nullable
    private EndpointViewModel mEndpoint;

    /**
     * Pending change bits: 0x1 consumption block changed, 0x2 endpoint changed, 0x4 full rebind
     * requested. Starts as all ones until the constructor's invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    static {
        // 17 slots, matching the count passed to mapBindings in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(2,
                new String[]{"settings_consumption_layout"},
                new int[]{6},
                new int[]{R.layout.settings_consumption_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.norvero.smarthome.R.id.product_settings_name_cell, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.product_settings_picto_cell, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.product_settings_favoris_cell, 5);
        sViewsWithIds.put(R.id.settings_my_product_back_layout, 7);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_my_product_back_button, 8);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_my_product_back_button_img, 9);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 10);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_my_product_exit_iv, 11);
        sViewsWithIds.put(R.id.cell_separator, 12);
        sViewsWithIds.put(R.id.empty_space_1, 13);
        sViewsWithIds.put(R.id.empty_space_2, 14);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_list, 15);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_associate_spinner, 16);
    }

    public SettingsProductLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable slots: 0 for the consumption block and 1 for the endpoint, matching the
        // localFieldId cases in onFieldChange.
        super(bindingComponent, root, 2);
        // The listener reads productSettingsTitleTextItem only when called, so it can be built
        // before that field is assigned below.
        this.productSettingsTitleTextItemandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                // Inverse of endpoint._title
                //         is endpoint._title = callbackArg_0
                String callbackArg_0 = TextViewBindingAdapter.getTextString(productSettingsTitleTextItem);
                // localize variables for thread safety
                // endpoint
                EndpointViewModel endpoint = mEndpoint;
                // endpoint != null
                boolean endpointJavaLangObjectNull = false;

                endpointJavaLangObjectNull = (endpoint) != (null);
                // With no endpoint set, the edited text is dropped rather than stored.
                if (endpointJavaLangObjectNull) {
                    endpoint._title = callbackArg_0;
                }
            }
        };
        // Walks the inflated tree once and returns 17 entries indexed as in sIncludes and
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.cellSeparator = (View) bindings[12];
        this.emptySpace1 = (Space) bindings[13];
        this.emptySpace2 = (Space) bindings[14];
        this.exitButton = (View) bindings[10];
        this.productSettingsLayout = (ConstraintLayout) bindings[2];
        // Clears the binding tag now that the view has been captured into its field.
        this.productSettingsLayout.setTag(null);
        this.productSettingsFavorisCell = (View) bindings[5];
        this.productSettingsNameCell = (View) bindings[3];
        this.productSettingsPictoCell = (View) bindings[4];
        this.productSettingsTitleTextItem = (TextView) bindings[1];
        this.productSettingsTitleTextItem.setTag(null);
        this.settingsAssociateSpinner = (ProgressBar) bindings[16];
        this.settingsConsumptionBlock = (SettingsConsumptionLayoutBinding) bindings[6];
        // Links the included binding to this one as its container.
        setContainedBinding(this.settingsConsumptionBlock);
        this.settingsList = (RecyclerView) bindings[15];
        this.settingsMyProductBackButton = (View) bindings[8];
        this.settingsMyProductBackButtonImg = (AppCompatImageView) bindings[9];
        this.settingsMyProductBackLayout = (ConstraintLayout) bindings[7];
        this.settingsMyProductExitIv = (AppCompatImageView) bindings[11];
        this.settingsMyProductLayout = (ConstraintLayout) bindings[0];
        this.settingsMyProductLayout.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it later from that
        // view.
        setRootTag(root);
        // The full rebind makes the first executeBindings both set the title text and attach the
        // text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: 0x4 alone already selects every update in
            // executeBindings, so earlier bits add nothing.
            mDirtyFlags = 0x4L;
        }
        // The included binding is invalidated separately because this binding's bits do not cover
        // its views.
        settingsConsumptionBlock.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checks this binding's own bits first, then the included binding's pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (settingsConsumptionBlock.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted, the same id setEndpoint reports through
        // notifyPropertyChanged; any other id returns false and changes nothing.
        if (3 == variableId) {
            setEndpoint((EndpointViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setEndpoint(@Nullable EndpointViewModel Endpoint) {
        // Moves the change listener in slot 1 from any previous model to this one, so later
        // property changes reach onChangeEndpoint.
        updateRegistration(1, Endpoint);
        this.mEndpoint = Endpoint;
        synchronized (this) {
            // 0x2 makes the next executeBindings rewrite the title without reattaching the text
            // watcher.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public EndpointViewModel getEndpoint() {
        return mEndpoint;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Only the included binding receives the owner.
        this.settingsConsumptionBlock.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the consumption block, 1 for
        // the endpoint; any other slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangeSettingsConsumptionBlock((com.telletor.tydom.app.databinding.SettingsConsumptionLayoutBinding) object, fieldId
                );
            case 1:
                return onChangeEndpoint((EndpointViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSettingsConsumptionBlock(SettingsConsumptionLayoutBinding ViewModel, int fieldId) {
        // Only fieldId 0 sets a bit and returns true; any other property id returns false, so no
        // rebind is scheduled for it.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEndpoint(EndpointViewModel ViewModel, int fieldId) {
        // Sets the same 0x2 bit as setEndpoint, so a whole-object change on the current model
        // rewrites the title.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock; changes that arrive during binding set fresh bits
            // for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field references
        EndpointViewModel endpoint = mEndpoint;
        // read endpoint._title
        java.lang.String endpointTitle = ((endpoint != null) ? endpoint._title : null);
        // 0x6 covers endpoint change (0x2) and full rebind (0x4). For example, after setEndpoint
        // the flags are 0x2; 0x2 & 0x6 = 0x2, so the text is written, while 0x2 & 0x4 = 0 skips
        // the watcher below.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.productSettingsTitleTextItem, endpointTitle);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on full rebinds, so the inverse listener is set once per invalidation
            // rather than on every endpoint change.
            TextViewBindingAdapter.setTextWatcher(this.productSettingsTitleTextItem, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, productSettingsTitleTextItemandroidTextAttrChanged);
        }

        // Runs the included binding's pending work after this binding's own updates.
        executeBindingsOn(settingsConsumptionBlock);
    }

    @NonNull
    public static SettingsProductLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with the given parent and attach flag; DataBindingUtil then creates the binding
        // from the root view.
        return DataBindingUtil.<SettingsProductLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.settings_product_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SettingsProductLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then checks and binds the root through bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.settings_product_layout, null, false), bindingComponent);
    }

    @NonNull
    public static SettingsProductLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SettingsProductLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from another layout, or one with no tag,
        // throws before any field is mapped.
        if (!"layout/settings_product_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsProductLayoutBinding(bindingComponent, view);
    }
}
