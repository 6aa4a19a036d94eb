/*
 * Holds direct references to a route info screen's list, its pull-to-refresh container and its
 * root layout, with no bound variables. The constructor maps the three views, and invalidateAll
 * then schedules a pass. That pass's executeBindings only clears the dirty flag, so afterwards
 * hasPendingBindings returns false. Instances come from inflate or bind, which require this
 * layout's tag on the root.
 */
package im.xingzhe.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import im.xingzhe.R;

public class RouteInfoActivityBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The refresh container and the list are found by view id at slots 1 and 2; the root at
        // slot 0 is found by its binding tag.
        sViewsWithIds.put(R.id.refreshView, 1);
        sViewsWithIds.put(R.id.listView, 2);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView routeList;
    /**
     * Slot 0, the root; its binding tag is the only one cleared, since the other two views were
     * located by id.
     */
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * The PtrFrameLayout at slot 1; this binding gives it no data or listener, so callers
     * configure it.
     */
    @NonNull
    public final in.srain.cube.views.ptr.PtrFrameLayout refreshLayout;

    public RouteInfoActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots, 0 to 2, matching the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.routeList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // A single bit is enough because there is nothing to bind; it only marks a pass as
                // pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no views to update, clearing the flags is the whole pass and ends the pending
            // state.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }
    @NonNull
    public static RouteInfoActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (RouteInfoActivityBinding)android.databinding.DataBindingUtil
            .inflate(inflater, R.layout.activity_route_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RouteInfoActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag check still runs
        // on the new root.
        return bind(inflater.inflate(R.layout.activity_route_info, null, false), bindingComponent);
    }
    @NonNull
    public static RouteInfoActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoActivityBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root not inflated from activity_route_info; the tag must match exactly, and
        // a view with a null tag also fails.
        if (!"layout/activity_route_info_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.RouteInfoActivityBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field-change callbacks never trigger a rebind.
        return false;
    }
}
