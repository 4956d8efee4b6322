/*
 * Binds the views of the alarm "noyau" download screen to public fields and keeps the title
 * TextView in two-way sync with an EndpointViewModel's `_title`. The static factories inflate the
 * layout or verify an existing root's tag before constructing the binding, and the constructor
 * assigns views from mapBindings slots and schedules a full pass. Changes reach the shared
 * mDirtyFlags through three paths: setEndpoint and model notifications on observable slot 0 set
 * 0x1, and invalidateAll sets 0x2, each under the instance lock. executeBindings clears the flags,
 * writes the title text whenever either bit is set, and installs the reverse listener only for
 * 0x2.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

public class AlarmDownloadNoyauFragmentLayoutBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Lists the views without binding expressions and their slot numbers 2–10; slots 0 and 1 hold
     * the root and the title view, which mapBindings locates by their layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_alarm_download_noyau_back_layout, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_alarm_download_noyau_back_button, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 4);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_alarm_download_noyau_exit_iv, 5);
        sViewsWithIds.put(R.id.cell_separator, 6);
        sViewsWithIds.put(R.id.alarm_download_noyau_coming_soon_guideline, 7);
        sViewsWithIds.put(R.id.alarm_download_noyau_coming_soon_iv, 8);
        sViewsWithIds.put(R.id.alarm_download_noyau_coming_soon_header_tv, 9);
        sViewsWithIds.put(R.id.alarm_download_noyau_coming_soon_text_tv, 10);
    }
    // views
    @NonNull
    public final android.support.constraint.Guideline alarmDownloadNoyauComingSoonGuideline;
    @NonNull
    public final android.widget.TextView alarmDownloadNoyauComingSoonHeaderTv;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView alarmDownloadNoyauComingSoonIv;
    @NonNull
    public final android.widget.TextView alarmDownloadNoyauComingSoonTextTv;
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.view.View exitButton;
    @NonNull
    public final android.view.View settingsAlarmDownloadNoyauBackButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsAlarmDownloadNoyauBackLayout;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView settingsAlarmDownloadNoyauExitIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsAlarmDownloadNoyauLayout;
    @NonNull
    public final android.widget.TextView settingsAlarmDownloadNoyauTitleTextItem;
    // variables
    @Nullable
    private EndpointViewModel mEndpoint;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener settingsAlarmDownloadNoyauTitleTextItemandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Called on every text change of the title view; it stores the view's text in
        // endpoint._title when an endpoint is present and otherwise discards it. Because this path
        // sets no dirty bit, it does not trigger setText back onto the same view.
        @Override
        public void onChange() {
            // Inverse of endpoint._title
            //         is endpoint._title = callbackArg_0
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsAlarmDownloadNoyauTitleTextItem);
            // localize variables for thread safety
            // endpoint
            com.telletor.tydom.app.viewmodel.EndpointViewModel endpoint = mEndpoint;
            // endpoint != null
            boolean endpointJavaLangObjectNull = false;



            // A single local copy of mEndpoint keeps the null test and the assignment consistent
            // if the endpoint is swapped on another thread.
            endpointJavaLangObjectNull = (endpoint) != (null);
            if (endpointJavaLangObjectNull) {




                endpoint._title = callbackArg_0;
            }
        }
    };

    /**
     * The 1 passed to super reserves one observable slot, index 0, which setEndpoint later binds
     * to the model.
     */
    public AlarmDownloadNoyauFragmentLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // The array has 11 entries (indexes 0–10); each cast below fails with a ClassCastException
        // if the layout's view at that slot is of another type.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.alarmDownloadNoyauComingSoonGuideline = (android.support.constraint.Guideline) bindings[7];
        this.alarmDownloadNoyauComingSoonHeaderTv = (android.widget.TextView) bindings[9];
        this.alarmDownloadNoyauComingSoonIv = (android.support.v7.widget.AppCompatImageView) bindings[8];
        this.alarmDownloadNoyauComingSoonTextTv = (android.widget.TextView) bindings[10];
        this.cellSeparator = (android.view.View) bindings[6];
        this.exitButton = (android.view.View) bindings[4];
        this.settingsAlarmDownloadNoyauBackButton = (android.view.View) bindings[3];
        this.settingsAlarmDownloadNoyauBackLayout = (android.support.constraint.ConstraintLayout) bindings[2];
        this.settingsAlarmDownloadNoyauExitIv = (android.support.v7.widget.AppCompatImageView) bindings[5];
        this.settingsAlarmDownloadNoyauLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Removing the tags after mapping keeps the bound root and title views from still being
        // recognised by their binding tags.
        this.settingsAlarmDownloadNoyauLayout.setTag(null);
        this.settingsAlarmDownloadNoyauTitleTextItem = (android.widget.TextView) bindings[1];
        this.settingsAlarmDownloadNoyauTitleTextItem.setTag(null);
        setRootTag(root);
        // Queues the initial pass; without it the title would stay empty and no write-back
        // listener would exist.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs the flags; 0x2 satisfies both the 0x3 text mask and the
                // 0x2 listener mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True whenever any bit in mDirtyFlags is set; the initial all-ones value makes a fresh
     * binding report pending work until its first pass.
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
     * Accepts only variable id 3, which setEndpoint also passes to notifyPropertyChanged, and
     * returns false for every other id without changing state.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setEndpoint((EndpointViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registers the new model in observable slot 0, which drops the listener on any previous
     * model. It then marks 0x1, notifies observers of property 3, and asks for a rebind. A null
     * model is accepted and later clears the title text.
     */
    public void setEndpoint(@Nullable EndpointViewModel Endpoint) {
        updateRegistration(0, Endpoint);
        this.mEndpoint = Endpoint;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public EndpointViewModel getEndpoint() {
        return mEndpoint;
    }

    /**
     * Routes change events from observable slot 0 to onChangeEndpoint; events for any other slot
     * are ignored and return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEndpoint((EndpointViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Treats only field id 0 as relevant. It sets 0x1 and returns true so a rebind is scheduled;
     * for other ids it returns false and leaves the flags unchanged.
     */
    private boolean onChangeEndpoint(EndpointViewModel Endpoint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and resets mDirtyFlags inside one synchronized block, so a flag set during the view
     * updates survives for the next pass. For example, with 0x1 only the text is rewritten; with
     * 0x2 the text is written and the watcher is reinstalled; with 0 nothing happens.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String endpointTitle = null;
        com.telletor.tydom.app.viewmodel.EndpointViewModel endpoint = mEndpoint;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null endpoint endpointTitle stays null, so the TextView is cleared rather
                // than left showing the previous model's title.
                if (endpoint != null) {
                    // read endpoint._title
                    endpointTitle = endpoint._title;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsAlarmDownloadNoyauTitleTextItem, endpointTitle);
        }
        // The reverse listener is wired only when 0x2 is set, that is on the first pass or after
        // invalidateAll, not on each endpoint change.
        if ((dirtyFlags & 0x2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsAlarmDownloadNoyauTitleTextItem, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsAlarmDownloadNoyauTitleTextItemandroidTextAttrChanged);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): endpoint
        flag 1 (0x2L): null
    flag mapping end*/
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into root (attaching when attachToRoot is true) and
        // returns this binding type for it.
        return android.databinding.DataBindingUtil.<AlarmDownloadNoyauFragmentLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.alarm_download_noyau_fragment_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and not attached, then hands the root to bind so the tag is
        // verified.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.alarm_download_noyau_fragment_layout, null, false), bindingComponent);
    }
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmDownloadNoyauFragmentLayoutBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binding is refused unless the view's tag equals
        // "layout/alarm_download_noyau_fragment_layout_0"; a null or different tag throws a
        // RuntimeException that includes the tag found.
        if (!"layout/alarm_download_noyau_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlarmDownloadNoyauFragmentLayoutBinding(bindingComponent, view);
    }
}
