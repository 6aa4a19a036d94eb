/*
 * Binds the fragment_discovery_grid_item layout, whose only bound view is a RecyclerView exposed
 * as recyclerView, with no variables and no observed fields. The static inflate overloads either
 * hand the layout id to DataBindingUtil or inflate it directly and pass the root to bind, which
 * checks the root tag before constructing. The constructor maps the one view and schedules a
 * binding pass, and executeBindings in that pass only clears the dirty flag.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;

public class FragmentDiscoveryGridItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    // views
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Starts at -1 so every bit reads dirty, then invalidateAll narrows it to 0x1;
     * hasPendingBindings stays true until executeBindings clears it.
     */
    private long dirtyFlags = -1L;

    public FragmentDiscoveryGridItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 passed up is the number of observed field slots; none are registered here, which
        // is why onFieldChange returns false.
        super(bindingComponent, root, 0);
        // mapBindings returns a one-element array whose index 0 is the RecyclerView; its layout
        // tag is cleared once it is cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, includes, viewsWithIds);
        this.recyclerView = (RecyclerView) bindings[0];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variableId and stores nothing, because this binding has no variable fields
        // to assign.
        final boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock; there are no expressions to evaluate, so the
        // pass does nothing else.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentDiscoveryGridItemBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_grid_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent and attachToRoot false the detached root is returned, and bind then
        // validates it by tag.
        return bind(inflater.inflate(R.layout.fragment_discovery_grid_item, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDiscoveryGridItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from any other layout fails this tag check and throws before the
        // constructor casts anything.
        if (!"layout/fragment_discovery_grid_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDiscoveryGridItemBinding(bindingComponent, view);
    }
}
