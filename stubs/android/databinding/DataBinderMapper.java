package android.databinding;

import android.view.View;

/**
 * Stand-in for the mapper base of the data-binding 3.1 runtime (not served; library 1.3.1 is used),
 * in the concrete form the 1.x compiler generates per app: 1.3.1's DataBindingUtil does
 * new DataBinderMapper() and ViewDataBinding reads TARGET_MIN_SDK. Delegates to DataBinderMapperImpl.
 */
public class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    private final DataBinderMapper mImpl;

    public DataBinderMapper() {
        // DataBinderMapperImpl overrides every method below, so it needs no delegate.
        mImpl = this instanceof DataBinderMapperImpl ? null : new DataBinderMapperImpl();
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return mImpl.getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return mImpl.getDataBinder(bindingComponent, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return mImpl.getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return mImpl.convertBrIdToString(id);
    }
}
