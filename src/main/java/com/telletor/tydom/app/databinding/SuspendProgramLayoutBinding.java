/*
 * Connects the suspend-program screen to a ProgramViewModel. It shows a suspend switch, indefinite
 * and until radio buttons, and date and time texts, and it writes switch toggles back to the
 * model. setProgram registers the model as observed field 0. Property callbacks then arrive
 * through onFieldChange into onChangeProgram, which sets one dirty bit per property.
 * executeBindings later reads only the properties whose bits are set and pushes them to their
 * views. All dirty-bit access is synchronized on the binding, and a full invalidate also installs
 * the switch listener.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ProgramViewModel;

public class SuspendProgramLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 6 to 15 are found by view id. Slots 1 to 5 are the bound views, found through their
     * binding tags, which the constructor then clears, and slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.suspend_explication_textview, 6);
        sViewsWithIds.put(R.id.suspend_cell, 7);
        sViewsWithIds.put(R.id.indefinitely_cell, 8);
        sViewsWithIds.put(R.id.until_cell, 9);
        sViewsWithIds.put(R.id.date_cell, 10);
        sViewsWithIds.put(R.id.date_cell_text, 11);
        sViewsWithIds.put(R.id.date_cell_arrow, 12);
        sViewsWithIds.put(R.id.hour_cell, 13);
        sViewsWithIds.put(R.id.hour_cell_text, 14);
        sViewsWithIds.put(R.id.hour_cell_arrow, 15);
    }
    // views
    @NonNull
    public final ConstraintLayout dateCell;
    @NonNull
    public final AppCompatImageView dateCellArrow;
    @NonNull
    public final TextView dateCellText;
    @NonNull
    public final TextView dateDataCellText;
    @NonNull
    public final ConstraintLayout hourCell;
    @NonNull
    public final AppCompatImageView hourCellArrow;
    @NonNull
    public final TextView hourCellText;
    @NonNull
    public final TextView hourDataCellText;
    @NonNull
    public final ConstraintLayout indefinitelyCell;
    @NonNull
    public final AppCompatRadioButton indefinitelyCheckbox;
    /**
     * The root has no id of its own, so it stays private and is reached only through slot 0.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final ConstraintLayout suspendCell;
    @NonNull
    public final TextView suspendExplicationTextview;
    @NonNull
    public final SwitchCompat suspendSwitch;
    @NonNull
    public final ConstraintLayout untilCell;
    @NonNull
    public final AppCompatRadioButton untilCheckbox;
    // variables
    @Nullable
    private ProgramViewModel mProgram;
    /**
     * All bits are set at first, so pending bindings are reported until the first executeBindings
     * runs.
     */
    private long mDirtyFlags = -1L;
    // Inverse Binding Event Handlers
    private InverseBindingListener suspendSwitchandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of program.suspendActivated
            //         is program.setSuspendActivated((boolean) callbackArg_0)
            boolean callbackArg_0 = suspendSwitch.isChecked();
            // localize variables for thread safety
            // program != null
            boolean programJavaLangObjectNull = false;
            // program
            ProgramViewModel program = mProgram;



            programJavaLangObjectNull = (program) != (null);
            if (programJavaLangObjectNull) {



                program.setSuspendActivated(((boolean) (callbackArg_0)));
            }
        }
    };


    public SuspendProgramLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // The size 16 is one more than the highest slot, 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.dateCell = (ConstraintLayout) bindings[10];
        this.dateCellArrow = (AppCompatImageView) bindings[12];
        this.dateCellText = (TextView) bindings[11];
        this.dateDataCellText = (TextView) bindings[4];
        // Clearing the binding tag stops these views from being matched again by a later tag scan.
        // The same applies to each setTag(null) below.
        this.dateDataCellText.setTag(null);
        this.hourCell = (ConstraintLayout) bindings[13];
        this.hourCellArrow = (AppCompatImageView) bindings[15];
        this.hourCellText = (TextView) bindings[14];
        this.hourDataCellText = (TextView) bindings[5];
        this.hourDataCellText.setTag(null);
        this.indefinitelyCell = (ConstraintLayout) bindings[8];
        this.indefinitelyCheckbox = (AppCompatRadioButton) bindings[2];
        this.indefinitelyCheckbox.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.suspendCell = (ConstraintLayout) bindings[7];
        this.suspendExplicationTextview = (TextView) bindings[6];
        this.suspendSwitch = (SwitchCompat) bindings[1];
        this.suspendSwitch.setTag(null);
        this.untilCell = (ConstraintLayout) bindings[9];
        this.untilCheckbox = (AppCompatRadioButton) bindings[3];
        this.untilCheckbox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only 0x40, but every read mask in executeBindings contains 0x40. One full rebind
     * therefore refreshes all five values and installs the switch listener; for example, 0x40 &
     * 0x45 is 0x40, which is non-zero.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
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

    /**
     * Only id 18, the program, is accepted. Other ids return false, and a value of the wrong type
     * fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 18: program
        if (18 == variableId) {
            setProgram((ProgramViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration moves observation on slot 0 from the old model to the new one. Bit 0x1
     * appears in every mask, so all five values are read again. notifyPropertyChanged(18) tells
     * this binding's own listeners that the program changed, and requestRebind schedules
     * executeBindings.
     */
    public void setProgram(@Nullable ProgramViewModel Program) {
        updateRegistration(0, Program);
        this.mProgram = Program;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Nullable
    public ProgramViewModel getProgram() {
        return mProgram;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgram((ProgramViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps field ids 0, 29, 30, 31, 2 and 37 to bits 0x1 through 0x20, in the order given in the
     * flag mapping at the end. Any other id returns false and causes no rebind.
     */
    private boolean onChangeProgram(ProgramViewModel Program, int fieldId) {
        // 0: any property
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // suspendActivated
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // suspendIndefinitely
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // suspendUntil
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // dateDataText
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // timeDataText
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each mask is the property's own bit plus 0x1 (program replaced) plus 0x40 (full invalidate).
     * For example, if only dateDataText changed, the flags are 0x10: 0x10 & 0x51 is non-zero, so
     * the date text is read and set, while 0x10 & 0x61 is 0, so the time text is left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String programDateDataText = null;
        String programTimeDataText = null;
        boolean programSuspendIndefinitely = false;
        boolean programSuspendActivated = false;
        boolean programSuspendUntil = false;
        ProgramViewModel program = mProgram;

        // 0x7f covers all seven bits, so a rebind with nothing pending skips every model read.
        if ((dirtyFlags & 0x7fL) != 0) {
            // read program.suspendIndefinitely
            if ((dirtyFlags & 0x45L) != 0 && program != null) {
                programSuspendIndefinitely = program.isSuspendIndefinitely();
            }
            // read program.dateDataText
            if ((dirtyFlags & 0x51L) != 0 && program != null) {
                programDateDataText = program.getDateDataText();
            }
            // read program.suspendUntil
            if ((dirtyFlags & 0x49L) != 0 && program != null) {
                programSuspendUntil = program.isSuspendUntil();
            }
            // read program.suspendActivated
            if ((dirtyFlags & 0x43L) != 0 && program != null) {
                programSuspendActivated = program.isSuspendActivated();
            }
            // read program.timeDataText
            if ((dirtyFlags & 0x61L) != 0 && program != null) {
                programTimeDataText = program.getTimeDataText();
            }
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.dateDataCellText, programDateDataText);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.hourDataCellText, programTimeDataText);
        }
        // The radio buttons only receive values. No listener is installed on them here, so a tap
        // on one is not written back to the model.
        if ((dirtyFlags & 0x45L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.indefinitelyCheckbox, programSuspendIndefinitely);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.suspendSwitch, programSuspendActivated);
        }
        // Installed only on a full invalidate, that is from the constructor or a later
        // invalidateAll. No plain OnCheckedChangeListener is passed, so user toggles reach the
        // model only through the inverse listener.
        if ((dirtyFlags & 0x40L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.suspendSwitch, (CompoundButton.OnCheckedChangeListener)null, suspendSwitchandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.untilCheckbox, programSuspendUntil);
        }
    }
    @NonNull
    public static SuspendProgramLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SuspendProgramLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (SuspendProgramLayoutBinding)DataBindingUtil.inflate(inflater, com.norvero.smarthome.R.layout.suspend_program_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SuspendProgramLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SuspendProgramLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.suspend_program_layout, null, false), bindingComponent);
    }
    @NonNull
    public static SuspendProgramLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag "layout/suspend_program_layout_0". A missing tag or any other
     * tag throws a RuntimeException that names the tag it found.
     */
    @NonNull
    public static SuspendProgramLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/suspend_program_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SuspendProgramLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): program
        flag 1 (0x2L): program.suspendActivated
        flag 2 (0x4L): program.suspendIndefinitely
        flag 3 (0x8L): program.suspendUntil
        flag 4 (0x10L): program.dateDataText
        flag 5 (0x20L): program.timeDataText
        flag 6 (0x40L): null
    flag mapping end*/
}
