/*
 * Binds a route-set feed item to its row. The set's title goes to a name text view and, through an
 * included title binding, to both that binding's title and its subtitle, and the like count is
 * formatted into another text view. setRouteSet stores the item, marks bit 0x1 and requests a
 * rebind; executeBindings takes a snapshot of the bits, computes the texts once, writes them and
 * runs the included binding. A full invalidate also writes a fixed type-flag string into the
 * include. Instances come from the static inflate and bind factories after the layout tag check.
 */
package im.xingzhe.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

public class DiscoveryFeedRouteSetBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(5);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(0, new String[]{"item_discovery_feed_title_with_type_flag"}, new int[]{3},
                new int[]{R.layout.item_discovery_feed_title_with_type_flag});
        sViewsWithIds = new SparseIntArray();
        // The image has no bound value, so it is looked up by id and its tag is left alone.
        sViewsWithIds.put(R.id.image, 4);
    }

    // views
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    private final TextView name;
    @Nullable
    private final DiscoveryFeedTitleBinding mboundView2;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final TextView mboundView0;
    // variables
    @Nullable
    private DiscoveryFeedItem.RouteSet mRouteSet;
    // 0x1: routeSet, 0x2: invalidateAll
    private long mDirtyFlags = -1;

    public DiscoveryFeedRouteSetBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DiscoveryFeedRouteSetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.image = (android.widget.ImageView) bindings[4];
        this.mboundView2 = (DiscoveryFeedTitleBinding) bindings[3];
        setContainedBinding(this.mboundView2);
        // mboundView1 holds the root LinearLayout at index 0, and mboundView0 holds the TextView
        // at index 2.
        this.mboundView1 = (LinearLayout) bindings[0];
        this.mboundView1.setTag(null);
        this.name = (TextView) bindings[1];
        this.name.setTag(null);
        this.mboundView0 = (TextView) bindings[2];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 lies in both masks that executeBindings checks, so a plain assignment still
                // refreshes every view.
                mDirtyFlags = 0x2L;
        }
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled;
        // Only id 128 is handled; any other id returns false and leaves the state unchanged.
        if (128 == variableId) {
            setRouteSet((DiscoveryFeedItem.RouteSet) variable);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public void setRouteSet(@Nullable DiscoveryFeedItem.RouteSet RouteSet) {
        // Only the dirty bit is written under the lock; executeBindings reads the item again after
        // it has taken its snapshot.
        this.mRouteSet = RouteSet;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(128);
        super.requestRebind();
    }
    @Nullable
    public DiscoveryFeedItem.RouteSet getRouteSet() {
        return mRouteSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the same lock means a setRouteSet call during this pass marks a new
            // bit instead of being swallowed.
            mDirtyFlags = 0;
        }
        DiscoveryFeedItem.RouteSet routeSet = mRouteSet;
        // 0x3 is routeSet|invalidateAll; either one refreshes all the item-driven views.
        long routeSetDirtyFlags = dirtyFlags & 0x3L;
        java.lang.String javaLangStringIntRouteSetLikeCount = null;
        java.lang.String javaLangStringRouteSetTitle = null;
        java.lang.String routeSetTitle = null;

        if (routeSetDirtyFlags != 0) {
                // A null item leaves the title null and the count 0, so the like text is formatted
                // from 0.
                int routeSetLikeCount = 0;
                if (routeSet != null) {
                    routeSetTitle = routeSet.getTitle();
                    routeSetLikeCount = routeSet.getLikeCount();
                }

                // Example: a getLikeCount() of 12 passes Integer 12 into the like-count format
                // resource, which is read from the resources of the view that shows it.
                javaLangStringIntRouteSetLikeCount = this.mboundView0.getResources().getString(R.string.workout_like_count_fm, Integer.valueOf(routeSetLikeCount));
                // The subtitle gets the title as a String built by concatenation, the same text
                // that the title and name views get.
                javaLangStringRouteSetTitle = ("") + (routeSetTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The type flag is a constant, so only a full invalidate rewrites it; setRouteSet
            // alone leaves it as it is.
            this.mboundView2.setTypeFlag(getRoot().getResources().getString(R.string.discovery_feed_type_route_set_title));
        }
        if (routeSetDirtyFlags != 0) {
            this.mboundView2.setTitle(routeSetTitle);
            this.mboundView2.setSubtitle(javaLangStringRouteSetTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, routeSetTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView0, javaLangStringIntRouteSetLikeCount);
        }
        // Flushes the include's pending bits right after its setters, so its title, subtitle and
        // type flag change in this pass.
        executeBindingsOn(mboundView2);
    }

    @NonNull
    public static DiscoveryFeedRouteSetBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteSetBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_route_set, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedRouteSetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and routes through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.item_discovery_feed_route_set, null, false), bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedRouteSetBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteSetBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag marks the root of the route-set layout; any other view throws a RuntimeException
        // that shows the tag it found.
        if (!"layout/item_discovery_feed_route_set_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedRouteSetBinding(bindingComponent, view);
    }
}
