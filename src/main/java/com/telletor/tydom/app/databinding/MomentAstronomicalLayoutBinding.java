/*
 * Fills the astronomical moment screen from a moment view model. It copies the selected time,
 * offset time and offset label, two stop cell texts, and one day/night text color into five text
 * views. setMoment registers the model as observed field 0, so its property changes arrive in
 * onFieldChange. There onChangeMoment turns each property id into one bit of mDirtyFlags and
 * returns true so a rebind is scheduled. executeBindings later takes the flags under the lock,
 * calls only the getters whose masks match, and writes only the matching views. The other mapped
 * views, such as the switch, clock view and guideline, are only exposed as fields for callers to
 * drive directly.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;

public class MomentAstronomicalLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 6 to 14 hold views that have ids but no bound values; slots 1 to 5 are the bound
        // text views, found through their binding tags, and slot 0 is the root.
        sViewsWithIds.put(R.id.astronomical_function_explication, 6);
        sViewsWithIds.put(com.norvero.smarthome.R.id.astronomical_cell, 7);
        sViewsWithIds.put(com.norvero.smarthome.R.id.astronomical_switch, 8);
        sViewsWithIds.put(R.id.astronomical_clock_layout, 9);
        sViewsWithIds.put(R.id.guideline, 10);
        sViewsWithIds.put(R.id.today_textview, 11);
        sViewsWithIds.put(R.id.astronomical_clock_view, 12);
        sViewsWithIds.put(com.norvero.smarthome.R.id.stop_cell, 13);
        sViewsWithIds.put(R.id.stop_cell_arrow, 14);
    }
    // views
    @NonNull
    public final android.support.constraint.ConstraintLayout astronomicalCell;
    @NonNull
    public final android.support.constraint.ConstraintLayout astronomicalClockLayout;
    @NonNull
    public final com.telletor.tydom.app.widgets.astronomicalclockview.AstronomicalClockView astronomicalClockView;
    @NonNull
    public final TextView astronomicalFunctionExplication;
    @NonNull
    public final android.support.constraint.ConstraintLayout astronomicalLayout;
    @NonNull
    public final android.support.v7.widget.SwitchCompat astronomicalSwitch;
    @NonNull
    public final android.support.constraint.Guideline guideline;
    @NonNull
    public final TextView hourTextview;
    @NonNull
    public final TextView offsetTextview;
    @NonNull
    public final android.support.constraint.ConstraintLayout stopCell;
    @NonNull
    public final android.support.v7.widget.AppCompatImageView stopCellArrow;
    @NonNull
    public final TextView stopCellText;
    @NonNull
    public final TextView stopDataCellText;
    @NonNull
    public final TextView sunriseSunsetTextview;
    @NonNull
    public final TextView todayTextview;
    // variables
    @Nullable
    private com.telletor.tydom.app.viewmodel.MomentViewModel mMoment;


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMoment((com.telletor.tydom.app.viewmodel.MomentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMoment(com.telletor.tydom.app.viewmodel.MomentViewModel Moment, int fieldId) {
        // Each known property id sets one bit: id 0 marks the whole model with 0x1, which every
        // mask in executeBindings contains, and ids 12, 14, 13, 21, 26 and 28 set 0x2 through 0x40
        // in turn. An unknown id returns false, so nothing is redrawn.
        switch (fieldId) {
            // all properties
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // nightOrDayTextColor
            case 12: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // offsetTime
            case 14: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // offsetLabel
            case 13: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // selectedTime
            case 21: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // stopCellText
            case 26: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // stopTimeForAstroScreen
            case 28: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // moment
            case 10 :
                setMoment((com.telletor.tydom.app.viewmodel.MomentViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
            }
            return variableSet;
    }

    public void setMoment(@Nullable com.telletor.tydom.app.viewmodel.MomentViewModel Moment) {
        // Moves the change listener from the previous model to this one, or drops it when Moment
        // is null, so later changes to the old model no longer dirty this binding.
        updateRegistration(0, Moment);
        this.mMoment = Moment;
        synchronized(this) {
            // 0x1 is part of every mask, so the next pass rereads every property of the new model.
            mDirtyFlags |= 0x1L;
        }
        // moment
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public com.telletor.tydom.app.viewmodel.MomentViewModel getMoment() {
        return mMoment;
    }

    public MomentAstronomicalLayoutBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Fifteen slots: the root, the five bound text views and the nine views listed in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.astronomicalCell = (android.support.constraint.ConstraintLayout) bindings[7];
        this.astronomicalClockLayout = (android.support.constraint.ConstraintLayout) bindings[9];
        this.astronomicalClockView = (com.telletor.tydom.app.widgets.astronomicalclockview.AstronomicalClockView) bindings[12];
        this.astronomicalFunctionExplication = (TextView) bindings[6];
        this.astronomicalLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.astronomicalLayout.setTag(null);
        this.astronomicalSwitch = (android.support.v7.widget.SwitchCompat) bindings[8];
        this.guideline = (android.support.constraint.Guideline) bindings[10];
        this.hourTextview = (TextView) bindings[3];
        // Clears the binding tags the bound text views carry for the mapping pass; views listed
        // only by id keep their tags.
        this.hourTextview.setTag(null);
        this.offsetTextview = (TextView) bindings[1];
        this.offsetTextview.setTag(null);
        this.stopCell = (android.support.constraint.ConstraintLayout) bindings[13];
        this.stopCellArrow = (android.support.v7.widget.AppCompatImageView) bindings[14];
        this.stopCellText = (TextView) bindings[4];
        this.stopCellText.setTag(null);
        this.stopDataCellText = (TextView) bindings[5];
        this.stopDataCellText.setTag(null);
        this.sunriseSunsetTextview = (TextView) bindings[2];
        this.sunriseSunsetTextview.setTag(null);
        this.todayTextview = (TextView) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String momentOffsetLabel = null;
        String momentStopCellText = null;
        int momentNightOrDayTextColorGetColor0 = 0;
        String momentSelectedTime = null;
        String momentStopTimeForAstroScreen = null;
        String momentOffsetTime = null;
        com.telletor.tydom.app.viewmodel.MomentViewModel moment = mMoment;

        // 0xff covers all eight bits, so the model is read only when at least one of them is set.
        if ((dirtyFlags & 0xffL) != 0) {


            // Each mask combines the property's own bit, the moment bit 0x1 and the invalidate bit
            // 0x80; for example, 0xa1 = 0x80 + 0x20 + 0x1 for the stop cell text.
            if (((dirtyFlags & 0xa1L) != 0)) {

                    if (moment != null) {
                        // read moment.stopCellText
                        momentStopCellText = moment.getStopCellText();
                    }
            }
            if (((dirtyFlags & 0x91L) != 0)) {

                    if (moment != null) {
                        // read moment.selectedTime
                        momentSelectedTime = moment.getSelectedTime();
                    }
            }
            if (((dirtyFlags & 0x89L) != 0)) {

                    if (moment != null) {
                        // read moment.offsetLabel
                        momentOffsetLabel = moment.getOffsetLabel();
                    }
            }
            if (((dirtyFlags & 0x85L) != 0)) {

                    if (moment != null) {
                        // read moment.offsetTime
                        momentOffsetTime = moment.getOffsetTime();
                    }
            }
            // Example: a change with fieldId 12 sets only 0x2; 0x2 & 0x83 is nonzero, but 0x2 &
            // 0xa1, 0x91, 0x89, 0x85 and 0xc1 are all zero, so only the color getter runs.
            if (((dirtyFlags & 0x83L) != 0)) {

                    if (moment != null) {
                        // read moment.nightOrDayTextColor
                        momentNightOrDayTextColorGetColor0 = moment.getNightOrDayTextColor();
                    }
            }
            if (((dirtyFlags & 0xc1L) != 0)) {

                    if (moment != null) {
                        // read moment.stopTimeForAstroScreen
                        momentStopTimeForAstroScreen = moment.getStopTimeForAstroScreen();
                    }
            }
        }
        // Each write uses the same mask as its read above, so a view is written only in a pass
        // that fetched its value.
        if ((dirtyFlags & 0x91L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.hourTextview, momentSelectedTime);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            // The offset and sunrise/sunset texts share one color; with a null model it is 0, a
            // fully transparent color.
            this.offsetTextview.setTextColor(momentNightOrDayTextColorGetColor0);
            this.sunriseSunsetTextview.setTextColor(momentNightOrDayTextColorGetColor0);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.offsetTextview, momentOffsetTime);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.stopCellText, momentStopCellText);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.stopDataCellText, momentStopTimeForAstroScreen);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sunriseSunsetTextview, momentOffsetLabel);
        }
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates this layout under root, attaching it only when attachToRoot is
        // true, and returns its binding.
        return DataBindingUtil.<MomentAstronomicalLayoutBinding>inflate(inflater, com.norvero.smarthome.R.layout.moment_astronomical_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the view is not attached, and then wraps it through bind.
        return bind(inflater.inflate(com.norvero.smarthome.R.layout.moment_astronomical_layout, null, false), bindingComponent);
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MomentAstronomicalLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's root is accepted; any other tag, including null,
        // throws with the tag in the message.
        if (!"layout/moment_astronomical_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MomentAstronomicalLayoutBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): moment
        flag 1 (0x2L): moment.nightOrDayTextColor
        flag 2 (0x4L): moment.offsetTime
        flag 3 (0x8L): moment.offsetLabel
        flag 4 (0x10L): moment.selectedTime
        flag 5 (0x20L): moment.stopCellText
        flag 6 (0x40L): moment.stopTimeForAstroScreen
        flag 7 (0x80L): null
    flag mapping end*/
}
