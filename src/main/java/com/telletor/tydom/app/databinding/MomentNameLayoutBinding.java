/*
 * Connects the moment name layout to a MomentViewModel and shows the moment's name in an edit
 * text. The static inflate and bind methods build an instance over a view whose tag matches the
 * layout, and the constructor takes four views from the mapped bindings array. setMoment stores
 * and observes the view model, and change callbacks mark the instance as needing a rebind. Both
 * record what changed in a dirty mask guarded by the instance lock (0x1 moment, 0x2 invalidate
 * all). executeBindings later takes and clears that mask and writes the name into the edit text.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.MomentViewModel;

@SuppressWarnings("unchecked")
public class MomentNameLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that have an id but no binding expression are found by id and put into slots 2 and
        // 3; slots 0 and 1 hold the root and the edit text, whose tags the constructor clears.
        sViewsWithIds.put(R.id.moment_name_layout, 2);
        sViewsWithIds.put(com.norvero.smarthome.R.id.delete_name_button, 3);
    }
    // views
    @NonNull
    public final View deleteNameButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout momentLayout;
    @NonNull
    public final android.support.v7.widget.AppCompatEditText momentNameEditText;
    @NonNull
    public final android.support.constraint.ConstraintLayout momentNameLayout;
    // variables
    @Nullable
    private MomentViewModel mMoment;

    public MomentNameLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the count of observed local fields: only the moment, at local id 0.
        super(bindingComponent, root, 1);
        // The array has 4 slots, indexes 0 to 3, matching the indexes used in sViewsWithIds and
        // below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.deleteNameButton = (View) bindings[3];
        this.momentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.momentLayout.setTag(null);
        this.momentNameEditText = (android.support.v7.widget.AppCompatEditText) bindings[1];
        this.momentNameEditText.setTag(null);
        this.momentNameLayout = (android.support.constraint.ConstraintLayout) bindings[2];
        setRootTag(root);
        // This replaces the all-ones initial mask with the invalidate-all bit, so the first
        // executeBindings writes the name even if setMoment is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set, and executeBindings tests 0x3, so this is enough to rebind
                // the name, e.g. 0x2 & 0x3 = 2, which is not zero.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed; the check reads the mask under the same
            // lock that writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            // variable id of "moment"
            case 10 :
                setMoment((MomentViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }


    public void setMoment(@Nullable MomentViewModel Moment) {
        // Moves the change listener at local id 0 from the previous moment to the new one, so
        // callbacks from an old view model stop marking this instance dirty.
        updateRegistration(0, Moment);
        this.mMoment = Moment;
        synchronized(this) {
            // OR keeps bits that other threads already set and that are not yet bound.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public MomentViewModel getMoment() {
        return mMoment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMoment((MomentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMoment(MomentViewModel Moment, int fieldId) {
        switch (fieldId) {
            // any property of the moment changed
            case 0: {
                synchronized(this) {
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
        synchronized(this) {
            // The snapshot and reset happen together under the lock, so a change that arrives
            // during binding sets fresh bits for the next pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String momentName = null;
        MomentViewModel moment = mMoment;

        if ((dirtyFlags & 0x3L) != 0) {

                // With no moment set, momentName stays null and null is what reaches the text
                // adapter.
                if (moment != null) {
                    // read moment.name
                    momentName = moment.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.momentNameEditText, momentName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static MomentNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns this binding type for it, attached to
        // root only when attachToRoot is true.
        return (MomentNameLayoutBinding)android.databinding.DataBindingUtil.<MomentNameLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.moment_name_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MomentNameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check below also applies
        // here.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.moment_name_layout, null, false), bindingComponent);
    }
    @NonNull
    public static MomentNameLayoutBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentNameLayoutBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view inflated from any other layout carries a different tag and is rejected with a
        // RuntimeException that includes the tag it found.
        if (!"layout/moment_name_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MomentNameLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): moment
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
