/*
 * Wraps the activity_sprint_paging_watchface layout and gives the host typed access to its
 * RecyclerView, found by the list_view id, and its root LinearLayout. It declares no bindable
 * variables, so the dirty-flag cycle only records and clears a single full-refresh bit, and
 * executeBindings updates no views. Instances come from the static inflate and bind methods, which
 * reject a root view whose tag does not belong to this layout.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;

public class SprintPagingWatchfaceBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // list_view is the only view taken by id, and it goes into slot 1. Slot 0 is the tagged
        // root.
        sViewsWithIds.put(R.id.list_view, 1);
    }

    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView list;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Only bit 0x1, the full refresh, is used. It starts at -1 and the constructor's invalidateAll
     * narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public SprintPagingWatchfaceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: 0 for the root and 1 for list. Only the root's tag is cleared, because list
        // is found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.list = (android.support.v7.widget.RecyclerView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 0x1 and requesting a rebind schedules a pass whose only effect is clearing
            // the bit.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first pass runs, then false unless
            // invalidateAll is called again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Only clears the pending bit. With no variables there is nothing to push into the views.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Default component, with attachment to root decided by attachToRoot through
        // DataBindingUtil.
        return (im.xingzhe.databinding.SprintPagingWatchfaceBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sprint_paging_watchface, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the result is never attached, then goes through bind for
        // the tag check.
        return bind(inflater.inflate(R.layout.activity_sprint_paging_watchface, null, false), bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintPagingWatchfaceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws RuntimeException instead of being wrapped.
        if (!"layout/activity_sprint_paging_watchface_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.SprintPagingWatchfaceBinding(bindingComponent, view);
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every call returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
