/*
 * Binds a route feed item to its row. Distance, elevation gain, average grade and altitude
 * difference go into four text views. An included user binding receives the user, a listener and a
 * fixed note, and an included title binding receives the route title and a fixed type flag. Each
 * of the three setters sets its own dirty bit and requests a rebind; executeBindings takes one
 * snapshot of the bits, updates only the views whose mask overlaps it and then runs both included
 * bindings. The static inflate and bind factories create instances and require the root's layout
 * tag.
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
import im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener;

public class DiscoveryFeedRouteBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(9);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(0, new String[]{"item_discovery_feed_user", "item_discovery_feed_title_with_type_flag"}, new int[]{5, 6},
                new int[]{R.layout.item_discovery_feed_user, R.layout.item_discovery_feed_title_with_type_flag});
        sViewsWithIds = new SparseIntArray();
        // These two views are looked up by id through this table, and the constructor does not
        // clear their tags.
        sViewsWithIds.put(R.id.image, 7);
        sViewsWithIds.put(R.id.iv_altitude_thumb, 8);
    }

    // views
    @NonNull
    private final TextView avgGrade;
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    public final ImageView altitudeThumb;
    @Nullable
    private final DiscoveryFeedUserBinding mboundView2;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final DiscoveryFeedTitleBinding mboundView3;
    @NonNull
    private final TextView distance;
    @NonNull
    private final TextView elevation;
    @NonNull
    private final TextView altitude;
    // variables
    @Nullable
    private DiscoveryActionListener mAdapter;
    @Nullable
    private DiscoveryFeedItem.Route mRoute;
    @Nullable
    private DiscoveryFeedItem.User mUser;
    // 0x1: adapter, 0x2: route, 0x4: user, 0x8: invalidateAll
    private long mDirtyFlags = -1;

    public DiscoveryFeedRouteBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DiscoveryFeedRouteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.image = (android.widget.ImageView) bindings[7];
        this.altitudeThumb = (ImageView) bindings[8];
        // Index 5 holds the user include and index 6 the title include; both are registered as
        // contained bindings rather than views.
        this.mboundView2 = (DiscoveryFeedUserBinding) bindings[5];
        setContainedBinding(this.mboundView2);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (DiscoveryFeedTitleBinding) bindings[6];
        setContainedBinding(this.mboundView3);
        this.distance = (TextView) bindings[1];
        this.distance.setTag(null);
        this.elevation = (TextView) bindings[2];
        this.elevation.setTag(null);
        this.avgGrade = (TextView) bindings[3];
        this.avgGrade.setTag(null);
        this.altitude = (TextView) bindings[4];
        this.altitude.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because 0x8 is part of every mask that
                // executeBindings tests.
                mDirtyFlags = 0x8L;
        }
        mboundView2.invalidateAll();
        mboundView3.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending include also counts, so a caller that waits for a settled view also waits for
        // the children.
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        if (mboundView3.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 176 goes to setItem, which fills mAdapter; executeBindings later hands that value to
        // the user include as its navigator.
        if (176 == variableId) {
            setItem((DiscoveryActionListener) variable);
        } else if (117 == variableId) {
            setRoute((DiscoveryFeedItem.Route) variable);
        } else {
            // Ids other than 176, 117 and 175 return false; the three known ids return true.
            if (175 != variableId) {
                return false;
            }
            setUser((DiscoveryFeedItem.User) variable);
        }
        return true;
    }

    /**
     * Stores the listener and marks bit 0x1 only, so the route and user views are not rewritten
     * for this change.
     */
    public void setItem(@Nullable DiscoveryActionListener Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(176);
        super.requestRebind();
    }
    public void setRoute(@Nullable DiscoveryFeedItem.Route Route) {
        this.mRoute = Route;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(117);
        super.requestRebind();
    }
    @Nullable
    public DiscoveryActionListener getItem() {
        return mAdapter;
    }
    public void setUser(@Nullable DiscoveryFeedItem.User User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(175);
        super.requestRebind();
    }
    @Nullable
    public DiscoveryFeedItem.Route getRoute() {
        return mRoute;
    }
    @Nullable
    public DiscoveryFeedItem.User getUser() {
        return mUser;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
        mboundView3.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are read and cleared together under the lock, so a setter that runs mid-pass
        // marks its bit again for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DiscoveryActionListener adapter = mAdapter;
        DiscoveryFeedItem.Route route = mRoute;
        DiscoveryFeedItem.User user = mUser;
        // The masks are 0x9 = adapter|invalidateAll, 0xa = route|invalidateAll and 0xc =
        // user|invalidateAll. Example: after only setRoute the snapshot is 0x2, so 0x2 & 0xa
        // refreshes the route texts, while 0x9 and 0xc give 0 and the navigator and the user are
        // not set again.
        long adapterDirtyFlags = dirtyFlags & 0x9L;
        long routeDirtyFlags = dirtyFlags & 0xaL;
        java.lang.String routeTitle = null;
        java.lang.String javaLangStringFmLengthUnitValueM = null;
        java.lang.String javaLangStringFmLengthUnitValueKm = null;
        java.lang.String javaLangStringFmLengthUnitValueM1 = null;
        java.lang.String routeFormattedAvgGrade = null;

        if (routeDirtyFlags != 0) {
                // With a null route the five values stay null and are still passed through the
                // unit formats below.
                if (route != null) {
                    routeTitle = route.getTitle();
                    routeFormattedAvgGrade = route.getFormattedAvgGrade();
                    javaLangStringFmLengthUnitValueM = route.getFormattedElevationGain();
                    javaLangStringFmLengthUnitValueKm = route.getFormattedDistance();
                    javaLangStringFmLengthUnitValueM1 = route.getFormattedAltitudeDiff();
                }

                // Each value is wrapped in a unit string resource, metres for elevation gain and
                // altitude difference and kilometres for distance, using the resources of the view
                // that will show it.
                javaLangStringFmLengthUnitValueM = this.elevation.getResources().getString(R.string.str_fm_unit_m_with_space, javaLangStringFmLengthUnitValueM);
                javaLangStringFmLengthUnitValueKm = this.distance.getResources().getString(R.string.str_fm_unit_km_with_space, javaLangStringFmLengthUnitValueKm);
                javaLangStringFmLengthUnitValueM1 = this.altitude.getResources().getString(R.string.str_fm_unit_m_with_space, javaLangStringFmLengthUnitValueM1);
        }
        // 0xc covers both setUser and a full invalidate.
        if ((dirtyFlags & 0xcL) != 0) {
            this.mboundView2.setUser(user);
        }
        // The note and the type flag are constants, so they are written only on a full invalidate.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView2.setNote(getRoot().getResources().getString(R.string.discovery_feed_route_subtitle));
            this.mboundView3.setTypeFlag(getRoot().getResources().getString(R.string.event_create_label_lushu));
        }
        if (adapterDirtyFlags != 0) {
            this.mboundView2.setNavigator(adapter);
        }
        if (routeDirtyFlags != 0) {
            this.mboundView3.setTitle(routeTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distance, javaLangStringFmLengthUnitValueKm);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.elevation, javaLangStringFmLengthUnitValueM);
            // Average grade is shown exactly as the route returns it, with no unit format applied.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.avgGrade, routeFormattedAvgGrade);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.altitude, javaLangStringFmLengthUnitValueM1);
        }
        // The children run after this binding has pushed their inputs, so they show the new values
        // in the same pass: the user include first, then the title include.
        executeBindingsOn(mboundView2);
        executeBindingsOn(mboundView3);
    }

    @NonNull
    public static DiscoveryFeedRouteBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_route, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedRouteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the layout tag check still applies.
        return bind(inflater.inflate(R.layout.item_discovery_feed_route, null, false), bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedRouteBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedRouteBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the route layout carries this tag; any other view throws a
        // RuntimeException that includes the tag it found.
        if (!"layout/item_discovery_feed_route_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedRouteBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the base constructor got 0, so this always
        // reports no change.
        return false;
    }
}
