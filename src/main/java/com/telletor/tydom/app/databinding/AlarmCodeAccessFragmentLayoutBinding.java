/*
 * Binds the views of the alarm code access screen to public fields and keeps the title TextView's
 * text in two-way sync with the `_title` field of an EndpointViewModel. The static inflate and
 * bind methods check the root tag and construct the binding, and the constructor fills the view
 * fields by slot index before marking everything dirty. setEndpoint and onFieldChange set bit 0x1
 * in mDirtyFlags, and invalidateAll sets bit 0x2, all under the instance lock. executeBindings
 * consumes those bits: it pushes `_title` into the TextView, and only on a full rebind it installs
 * the listener that writes user edits back into `_title`.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

public class AlarmCodeAccessFragmentLayoutBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps the resource IDs of views that carry no binding expression to their slot in the array
     * returned by mapBindings; slots 0 and 1 (root and title) are not listed because they are
     * found by their layout tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.settings_alarm_code_access_back_layout, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.settings_alarm_code_access_back_button, 3);
        sViewsWithIds.put(com.norvero.smarthome.R.id.exit_button, 4);
        sViewsWithIds.put(R.id.settings_alarm_code_access_exit_iv, 5);
        sViewsWithIds.put(R.id.cell_separator, 6);
        sViewsWithIds.put(com.norvero.smarthome.R.id.alarm_keyboard_layout, 7);
        sViewsWithIds.put(com.norvero.smarthome.R.id.alarm_password_tv, 8);
        sViewsWithIds.put(com.norvero.smarthome.R.id.alarm_keyboard_view, 9);
    }
    // views
    @NonNull
    public final android.support.constraint.ConstraintLayout alarmKeyboardLayout;
    @NonNull
    public final com.telletor.tydom.app.widgets.alarmKeyboard.CustomKeyBoardAlarmView alarmKeyboardView;
    @NonNull
    public final android.widget.TextView alarmPasswordTv;
    @NonNull
    public final android.view.View cellSeparator;
    @NonNull
    public final android.view.View exitButton;
    @NonNull
    public final android.view.View settingsAlarmCodeAccessBackButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsAlarmCodeAccessBackLayout;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView settingsAlarmCodeAccessExitIv;
    @NonNull
    public final android.support.constraint.ConstraintLayout settingsAlarmCodeAccessLayout;
    @NonNull
    public final android.widget.TextView settingsAlarmCodeAccessTitleTextItem;
    // variables
    @Nullable
    private EndpointViewModel mEndpoint;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener settingsAlarmCodeAccessTitleTextItemandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when the title TextView's text changes; it copies the current text into
        // endpoint._title, or drops it when no endpoint is set. It neither sets dirty flags nor
        // requests a rebind, so the write-back does not echo into executeBindings.
        @Override
        public void onChange() {
            // Inverse of endpoint._title
            //         is endpoint._title = callbackArg_0
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsAlarmCodeAccessTitleTextItem);
            // localize variables for thread safety
            // endpoint
            com.telletor.tydom.app.viewmodel.EndpointViewModel endpoint = mEndpoint;
            // endpoint != null
            boolean endpointJavaLangObjectNull = false;



            // mEndpoint is read once into a local so the null check and the write below use the
            // same reference even if setEndpoint runs concurrently.
            endpointJavaLangObjectNull = (endpoint) != (null);
            if (endpointJavaLangObjectNull) {




                endpoint._title = callbackArg_0;
            }
        }
    };

    /**
     * The 1 passed to super is the number of observable slots; only slot 0 (the endpoint) is ever
     * registered, in setEndpoint.
     */
    public AlarmCodeAccessFragmentLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Ten slots are filled: 0 is the root, 1 is the title, and 2–9 come from sViewsWithIds;
        // the casts below assume the layout holds exactly these view types.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.alarmKeyboardLayout = (android.support.constraint.ConstraintLayout) bindings[7];
        this.alarmKeyboardView = (com.telletor.tydom.app.widgets.alarmKeyboard.CustomKeyBoardAlarmView) bindings[9];
        this.alarmPasswordTv = (android.widget.TextView) bindings[8];
        this.cellSeparator = (android.view.View) bindings[6];
        this.exitButton = (android.view.View) bindings[4];
        this.settingsAlarmCodeAccessBackButton = (android.view.View) bindings[3];
        this.settingsAlarmCodeAccessBackLayout = (android.support.constraint.ConstraintLayout) bindings[2];
        this.settingsAlarmCodeAccessExitIv = (android.support.v7.widget.AppCompatImageView) bindings[5];
        this.settingsAlarmCodeAccessLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tags once the tagged views are mapped, so the tags no longer mark
        // these views.
        this.settingsAlarmCodeAccessLayout.setTag(null);
        this.settingsAlarmCodeAccessTitleTextItem = (android.widget.TextView) bindings[1];
        this.settingsAlarmCodeAccessTitleTextItem.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass, which also installs the title write-back listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x2 is enough for a full pass: the text step tests mask 0x3, which
                // includes 0x2, and the listener step tests 0x2 alone.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit remains; mDirtyFlags starts as all ones, so the binding is
     * pending until the first executeBindings clears it.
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
     * Only variable id 3, the same id notified by setEndpoint, is accepted; any other id returns
     * false so the caller knows the variable does not belong to this layout.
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
     * updateRegistration(0, …) moves observable slot 0 to the new model, so that model's change
     * events arrive in onFieldChange with localFieldId 0. Passing null is allowed, and the next
     * pass then sets the title text to null.
     */
    public void setEndpoint(@Nullable EndpointViewModel Endpoint) {
        updateRegistration(0, Endpoint);
        this.mEndpoint = Endpoint;
        synchronized(this) {
            // Bit 0x1 alone refreshes the text but does not reattach the text watcher.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public EndpointViewModel getEndpoint() {
        return mEndpoint;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEndpoint((EndpointViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only a notification with field id 0 marks the endpoint dirty and asks for a rebind; any
     * other field id returns false and leaves the view untouched.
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
     * The flags are snapshotted and cleared under the lock, so changes that arrive while views are
     * updated set fresh bits for the next pass instead of being lost. For example, after
     * setEndpoint the flags are 0x1, so only the text is set. After invalidateAll they are 0x2, so
     * the text is set and the watcher is installed.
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

                if (endpoint != null) {
                    // read endpoint._title
                    endpointTitle = endpoint._title;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsAlarmCodeAccessTitleTextItem, endpointTitle);
        }
        // The watcher is attached only on a full pass, so later endpoint changes do not replace
        // the listener.
        if ((dirtyFlags & 0x2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsAlarmCodeAccessTitleTextItem, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsAlarmCodeAccessTitleTextItemandroidTextAttrChanged);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): endpoint
        flag 1 (0x2L): null
    flag mapping end*/
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<AlarmCodeAccessFragmentLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.alarm_code_access_fragment_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent and without attaching it, then runs it through
        // bind, so the same root-tag check applies.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.alarm_code_access_fragment_layout, null, false), bindingComponent);
    }
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlarmCodeAccessFragmentLayoutBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry the tag "layout/alarm_code_access_fragment_layout_0"; any other
        // view, including an untagged one, fails with a RuntimeException that shows the tag
        // actually found.
        if (!"layout/alarm_code_access_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlarmCodeAccessFragmentLayoutBinding(bindingComponent, view);
    }
}
