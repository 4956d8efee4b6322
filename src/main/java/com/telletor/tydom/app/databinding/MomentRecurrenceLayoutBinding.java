/*
 * Holds the views of a weekly recurrence layout: seven day rows and an all-day row, each made of a
 * cell, a label and a checkbox, plus a spacer and the root. The static inflate and bind methods
 * check the root's tag and build an instance, and the constructor copies the 26 mapped views into
 * public fields. No variable is declared and nothing is observed. executeBindings only clears the
 * dirty mask, so the public fields are the only thing an instance offers.
 */
package com.telletor.tydom.app.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.telletor.tydom.app.R;

@SuppressWarnings("unchecked")
public class MomentRecurrenceLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each day takes three consecutive slots in the order cell, text, checkbox, starting at 1
        // for Monday, so a day's cell sits at 1 + 3 × its position; for Friday (position 4) that
        // is 13.
        sViewsWithIds.put(R.id.monday_cell, 1);
        sViewsWithIds.put(R.id.monday_text, 2);
        sViewsWithIds.put(R.id.monday_checkbox, 3);
        sViewsWithIds.put(R.id.tuesday_cell, 4);
        sViewsWithIds.put(R.id.tuesday_text, 5);
        sViewsWithIds.put(R.id.tuesday_checkbox, 6);
        sViewsWithIds.put(R.id.wednesday_cell, 7);
        sViewsWithIds.put(R.id.wednesday_text, 8);
        sViewsWithIds.put(R.id.wednesday_checkbox, 9);
        sViewsWithIds.put(R.id.thursday_cell, 10);
        sViewsWithIds.put(R.id.thursday_text, 11);
        sViewsWithIds.put(R.id.thursday_checkbox, 12);
        sViewsWithIds.put(R.id.friday_cell, 13);
        sViewsWithIds.put(R.id.friday_text, 14);
        sViewsWithIds.put(R.id.friday_checkbox, 15);
        sViewsWithIds.put(R.id.saturday_cell, 16);
        sViewsWithIds.put(R.id.saturday_text, 17);
        sViewsWithIds.put(R.id.saturday_checkbox, 18);
        sViewsWithIds.put(R.id.sunday_cell, 19);
        sViewsWithIds.put(R.id.sunday_text, 20);
        sViewsWithIds.put(R.id.sunday_checkbox, 21);
        // The spacer and the all-day row follow the seven days at slots 22 to 25, while slot 0 is
        // the root, which has no entry here.
        sViewsWithIds.put(R.id.empty_space_2, 22);
        sViewsWithIds.put(R.id.all_day_cell, 23);
        sViewsWithIds.put(R.id.all_day_text, 24);
        sViewsWithIds.put(R.id.all_day_checkbox, 25);
    }
    // views
    @NonNull
    public final android.support.constraint.ConstraintLayout allDayCell;
    @NonNull
    public final android.widget.CheckBox allDayCheckbox;
    @NonNull
    public final android.widget.TextView allDayText;
    @NonNull
    public final Space emptySpace2;
    @NonNull
    public final android.support.constraint.ConstraintLayout fridayCell;
    @NonNull
    public final android.widget.CheckBox fridayCheckbox;
    @NonNull
    public final android.widget.TextView fridayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout momentLayout;
    @NonNull
    public final android.support.constraint.ConstraintLayout mondayCell;
    @NonNull
    public final android.widget.CheckBox mondayCheckbox;
    @NonNull
    public final android.widget.TextView mondayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout saturdayCell;
    @NonNull
    public final android.widget.CheckBox saturdayCheckbox;
    @NonNull
    public final android.widget.TextView saturdayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout sundayCell;
    @NonNull
    public final android.widget.CheckBox sundayCheckbox;
    @NonNull
    public final android.widget.TextView sundayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout thursdayCell;
    @NonNull
    public final android.widget.CheckBox thursdayCheckbox;
    @NonNull
    public final android.widget.TextView thursdayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout tuesdayCell;
    @NonNull
    public final android.widget.CheckBox tuesdayCheckbox;
    @NonNull
    public final android.widget.TextView tuesdayText;
    @NonNull
    public final android.support.constraint.ConstraintLayout wednesdayCell;
    @NonNull
    public final android.widget.CheckBox wednesdayCheckbox;
    @NonNull
    public final android.widget.TextView wednesdayText;

    public MomentRecurrenceLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed local fields, so onFieldChange is never given a field of this layout to
        // handle.
        super(bindingComponent, root, 0);
        // 26 slots, indexes 0 to 25, one for the root and one for each id listed above.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.allDayCell = (android.support.constraint.ConstraintLayout) bindings[23];
        this.allDayCheckbox = (android.widget.CheckBox) bindings[25];
        this.allDayText = (android.widget.TextView) bindings[24];
        this.emptySpace2 = (Space) bindings[22];
        this.fridayCell = (android.support.constraint.ConstraintLayout) bindings[13];
        this.fridayCheckbox = (android.widget.CheckBox) bindings[15];
        this.fridayText = (android.widget.TextView) bindings[14];
        this.momentLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Only the root's tag is cleared; the other views were found by id and keep whatever tag
        // the layout gave them.
        this.momentLayout.setTag(null);
        this.mondayCell = (android.support.constraint.ConstraintLayout) bindings[1];
        this.mondayCheckbox = (android.widget.CheckBox) bindings[3];
        this.mondayText = (android.widget.TextView) bindings[2];
        this.saturdayCell = (android.support.constraint.ConstraintLayout) bindings[16];
        this.saturdayCheckbox = (android.widget.CheckBox) bindings[18];
        this.saturdayText = (android.widget.TextView) bindings[17];
        this.sundayCell = (android.support.constraint.ConstraintLayout) bindings[19];
        this.sundayCheckbox = (android.widget.CheckBox) bindings[21];
        this.sundayText = (android.widget.TextView) bindings[20];
        this.thursdayCell = (android.support.constraint.ConstraintLayout) bindings[10];
        this.thursdayCheckbox = (android.widget.CheckBox) bindings[12];
        this.thursdayText = (android.widget.TextView) bindings[11];
        this.tuesdayCell = (android.support.constraint.ConstraintLayout) bindings[4];
        this.tuesdayCheckbox = (android.widget.CheckBox) bindings[6];
        this.tuesdayText = (android.widget.TextView) bindings[5];
        this.wednesdayCell = (android.support.constraint.ConstraintLayout) bindings[7];
        this.wednesdayCheckbox = (android.widget.CheckBox) bindings[9];
        this.wednesdayText = (android.widget.TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x1 is the only flag this layout uses, so it just makes
                // hasPendingBindings true until the next executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, because the constructor
            // calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no variables declared, nothing is stored, and every id is answered with true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases, so every field change is reported as not handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is reset under the lock but no view is written, so a rebind only clears the
        // pending state.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static MomentRecurrenceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentRecurrenceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and hands back this binding type, adding it to root
        // only when attachToRoot is true.
        return (MomentRecurrenceLayoutBinding)android.databinding.DataBindingUtil.<MomentRecurrenceLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.moment_recurrence_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MomentRecurrenceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentRecurrenceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent, then validated and wrapped by bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.moment_recurrence_layout, null, false), bindingComponent);
    }
    @NonNull
    public static MomentRecurrenceLayoutBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MomentRecurrenceLayoutBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise a RuntimeException reports the tag that
        // was found.
        if (!"layout/moment_recurrence_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MomentRecurrenceLayoutBinding(bindingComponent, view);
    }
}
