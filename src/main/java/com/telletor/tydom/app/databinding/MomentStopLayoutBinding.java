/*
 * Binds a stop-settings layout to a MomentViewModel and fills three text views from the moment's
 * stop time, its stop explanation and its never-before-or-after text. inflate and bind check the
 * root tag and build an instance, and setMoment registers the view model for change callbacks.
 * onChangeMoment turns those callbacks into bits of a dirty mask shared under the instance lock:
 * 0x1 for the moment, 0x2 for its property 27 and 0x4 for invalidate all. executeBindings takes
 * and clears that mask and updates only the texts whose bits are set.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.viewmodel.MomentViewModel;
import com.norvero.smarthome.R;

@SuppressWarnings("unchecked")
public class MomentStopLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id take slots 4 to 8; slots 0 to 3 hold the root and the three bound text
        // views, whose tags the constructor clears.
        sViewsWithIds.put(R.id.stop_cell, 4);
        sViewsWithIds.put(R.id.stop_switch, 5);
        sViewsWithIds.put(com.telletor.tydom.app.R.id.hour_cell, 6);
        sViewsWithIds.put(com.telletor.tydom.app.R.id.hour_cell_text, 7);
        sViewsWithIds.put(com.telletor.tydom.app.R.id.hour_cell_arrow, 8);
    }
    // views
    @NonNull
    public final android.support.constraint.ConstraintLayout hourCell;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView hourCellArrow;
    @NonNull
    public final android.widget.TextView hourCellText;
    @NonNull
    public final android.widget.TextView hourDataCellText;
    @NonNull
    public final android.support.constraint.ConstraintLayout stopCell;
    @NonNull
    public final android.widget.TextView stopCellText;
    @NonNull
    public final android.widget.TextView stopFunctionExplication;
    @NonNull
    public final android.support.constraint.ConstraintLayout stopLayout;
    @NonNull
    public final android.support.v7.widget.SwitchCompat stopSwitch;
    // variables
    @Nullable
    private MomentViewModel mMoment;

    public MomentStopLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field, the moment, at local id 0.
        super(bindingComponent, root, 1);
        // Nine slots, indexes 0 to 8, as used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.hourCell = (android.support.constraint.ConstraintLayout) bindings[6];
        this.hourCellArrow = (android.support.v7.widget.AppCompatImageView) bindings[8];
        this.hourCellText = (android.widget.TextView) bindings[7];
        this.hourDataCellText = (android.widget.TextView) bindings[3];
        this.hourDataCellText.setTag(null);
        this.stopCell = (android.support.constraint.ConstraintLayout) bindings[4];
        this.stopCellText = (android.widget.TextView) bindings[2];
        this.stopCellText.setTag(null);
        this.stopFunctionExplication = (android.widget.TextView) bindings[1];
        this.stopFunctionExplication.setTag(null);
        this.stopLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.stopLayout.setTag(null);
        this.stopSwitch = (android.support.v7.widget.SwitchCompat) bindings[5];
        setRootTag(root);
        // Replaces the all-ones initial mask with 0x4, which falls inside both masks that
        // executeBindings tests, so all three texts are written on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Moves the change listener at local id 0 from the previous moment to the new one.
        updateRegistration(0, Moment);
        this.mMoment = Moment;
        synchronized(this) {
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
            // Property 27 sets its own bit 0x2, which only the stop-time text tests, so this
            // callback refreshes one text and leaves the other two as they are.
            case 27: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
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
            // Taking and clearing the mask in one locked step lets changes that arrive during
            // binding set bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MomentViewModel moment = mMoment;
        java.lang.String neverBeforeOrAfter = null;
        java.lang.String stopExplication = null;
        java.lang.String momentStopData = null;

        // 0x7 covers all three bits, so any cause refreshes the stop time; e.g. a property 27
        // callback gives 0x2 & 0x7 = 2, which is not zero.
        if ((dirtyFlags & 0x7L) != 0) {


                if (moment != null) {
                    // read moment.stopTime
                    momentStopData = moment.getStopTime();
                }


            // 0x5 leaves out the property-27 bit: after only that callback, 0x2 & 0x5 = 0, and
            // neither text is read or written.
            if (((dirtyFlags & 0x5L) != 0) && (moment != null)) {
                // read moment.getStopExplication()
                stopExplication = moment.getStopExplication();
                // read moment.neverBeforeOrAfter
                neverBeforeOrAfter = moment.getNeverBeforeOrAfter();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With a null moment, the value passed here stays null.
            TextViewBindingAdapter.setText(this.hourDataCellText, momentStopData);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The same 0x5 test as above guards the writes, so these views change only when the
            // values were read in this pass.
            TextViewBindingAdapter.setText(this.stopCellText, neverBeforeOrAfter);
            TextViewBindingAdapter.setText(this.stopFunctionExplication, stopExplication);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static MomentStopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentStopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns this binding type, attached to root only
        // when attachToRoot is true.
        return (MomentStopLayoutBinding)android.databinding.DataBindingUtil.<MomentStopLayoutBinding>inflate(inflater, R.layout.moment_stop_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MomentStopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentStopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent and passed through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.moment_stop_layout, null, false), bindingComponent);
    }
    @NonNull
    public static MomentStopLayoutBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentStopLayoutBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag is rejected with a RuntimeException that includes the
        // tag it found.
        if (!"layout/moment_stop_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MomentStopLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): moment
        flag 1 (0x2L): moment property 27
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
