/*
 * Binds the light action layout by mapping its views into typed fields: an equipment label, a
 * percent label, a LightControlView and the root ConstraintLayout. It also offers static inflate
 * and bind factories. No bindable variables exist, so invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear one dirty flag without touching the views. A view
 * reaches the constructor either through an inflate overload or through bind, which first checks
 * that the view's tag names this layout.
 */
package com.telletor.tydom.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.widgets.LightControlView;

public class ActionLightLayoutBinding extends ViewDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slots 1 to 3 of the bindings array come from this id map; slot 0 holds the root, filled by
    // mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.equipment_text, 1);
    // These two ids come from the com.norvero.smarthome R class, not the app's own R.
    sViewsWithIds.put(com.norvero.smarthome.R.id.light_control_top_dynamic_percent_text, 2);
    sViewsWithIds.put(com.norvero.smarthome.R.id.light_control_view, 3);
  }
  // views
  @NonNull
  public final TextView equipmentText;
  @NonNull
  public final TextView lightControlTopDynamicPercentText;
  @NonNull
  public final LightControlView lightControlView;
  @NonNull
  public final ConstraintLayout lightLayout;

  public ActionLightLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Four slots in total, root plus three mapped views, so the casts below line up with the
    // indices given above.
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.equipmentText = (TextView) bindings[1];
    this.lightControlTopDynamicPercentText = (TextView) bindings[2];
    this.lightControlView = (LightControlView) bindings[3];
    this.lightLayout = (ConstraintLayout) bindings[0];
    // The layout tag is removed after mapping, once bind has already validated it.
    this.lightLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Marks the one flag bit as dirty; requestRebind then schedules executeBindings.
        mDirtyFlags = 0x1L;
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
      // No variable is stored whatever the id, yet true is returned for every id.
      boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Taking and zeroing the flags under the lock means hasPendingBindings reports false
        // afterwards; there are no variables, so no view is updated.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/

  @NonNull
  public static ActionLightLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component, then inflates through DataBindingUtil with the
    // optional parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActionLightLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActionLightLayoutBinding>inflate(inflater, R.layout.action_light_layout, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActionLightLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActionLightLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates unattached with no parent, then routes through bind so the tag check still runs.
    return bind(inflater.inflate(R.layout.action_light_layout, null, false), bindingComponent);
  }
  @NonNull
  public static ActionLightLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActionLightLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Views whose tag differs from this layout's tag, including a missing tag, make this throw a
    // RuntimeException.
    if (!"layout/action_light_layout_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActionLightLayoutBinding(bindingComponent, view);
  }
}
