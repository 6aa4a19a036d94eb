/*
 * Fills a discovery feed activity card from three variables: a click handler and a user passed to
 * the included user header binding, and an activity whose counts, address and distance fill the
 * info texts and the included user info binding. Setters only store their value, set one dirty bit
 * and request a rebind. Nothing is observed, so changes inside an activity or user object show
 * only after its setter is called again. executeBindings builds the strings, picks one of two
 * joined-count strings, writes the local views and child variables, then runs both child bindings
 * in the same pass.
 */
package im.xingzhe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener;

public class DiscoveryFeedActivityBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The root (slot 0) includes the user header into slot 4 and typeLayout (slot 3) includes
        // the user info layout into slot 5; slots 6 to 9 are found by id, giving 10 slots in
        // total.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"item_discovery_feed_user"}, new int[]{4}, new int[]{im.xingzhe.R.layout.item_discovery_feed_user});
        sIncludes.setIncludes(3, new String[]{"item_discovery_feed_user_info"}, new int[]{5}, new int[]{im.xingzhe.R.layout.item_discovery_feed_user_info});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(im.xingzhe.R.id.image, 6);
        sViewsWithIds.put(im.xingzhe.R.id.fl_item_discovery_feed_title_with_type_flag, 7);
        sViewsWithIds.put(im.xingzhe.R.id.tv_title, 8);
        sViewsWithIds.put(im.xingzhe.R.id.iv_leader, 9);
    }

    // views
    @android.support.annotation.Nullable
    private final im.xingzhe.databinding.DiscoveryFeedUserBinding userView;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout container;
    @android.support.annotation.NonNull
    public final android.widget.ImageView image;
    @android.support.annotation.NonNull
    public final android.widget.ImageView leaderIcon;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout infoLayout;
    @android.support.annotation.NonNull
    private final android.widget.TextView addressText;
    @android.support.annotation.NonNull
    private final android.widget.TextView userCountText;
    @android.support.annotation.NonNull
    private final android.widget.RelativeLayout typeLayout;
    @android.support.annotation.Nullable
    private final im.xingzhe.databinding.DiscoveryFeedUserInfoBinding userInfoView;
    @android.support.annotation.NonNull
    public final android.widget.TextView titleText;
    // variables
    @android.support.annotation.Nullable
    private DiscoveryActionListener handler;
    @android.support.annotation.Nullable
    private DiscoveryFeedItem.Activity activity;
    @android.support.annotation.Nullable
    private DiscoveryFeedItem.User user;

    public DiscoveryFeedActivityBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // 0 means no model object is observed, so onFieldChange never sees changes.
        super(bindingComponent, root, 0
        );
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.container = (android.widget.LinearLayout) bindings[7];
        this.image = (android.widget.ImageView) bindings[6];
        this.leaderIcon = (android.widget.ImageView) bindings[9];
        this.userView = (im.xingzhe.databinding.DiscoveryFeedUserBinding) bindings[4];
        // Registering the child as contained routes its rebind requests through this binding;
        // invalidateAll, hasPendingBindings and setLifecycleOwner below also forward to both
        // children.
        setContainedBinding(this.userView);
        // Tagged views have their binding tags cleared; the views found by id (container, image,
        // leaderIcon, titleText) keep theirs.
        this.infoLayout = (android.widget.LinearLayout) bindings[0];
        this.infoLayout.setTag(null);
        this.addressText = (android.widget.TextView) bindings[1];
        this.addressText.setTag(null);
        this.userCountText = (android.widget.TextView) bindings[2];
        this.userCountText.setTag(null);
        this.typeLayout = (android.widget.RelativeLayout) bindings[3];
        this.typeLayout.setTag(null);
        this.userInfoView = (im.xingzhe.databinding.DiscoveryFeedUserInfoBinding) bindings[5];
        setContainedBinding(this.userInfoView);
        this.titleText = (android.widget.TextView) bindings[8];
        // Marks the root so this binding can be looked up from its view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-pass bit: on its own it triggers the constant subtitle note, and it
            // is part of every other mask.
            mDirtyFlags = 0x8L;
        }
        // Children are invalidated too, so a full refresh also redraws the included header and
        // info rows.
        userView.invalidateAll();
        userInfoView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts, because this binding's executeBindings
        // is what runs them.
        if (userView.hasPendingBindings()) {
            return true;
        }
        if (userInfoView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // generated variable ids: 176 handler, 2 activity, 175 user
        if (176 == variableId) {
            setHandler((im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener) variable);
        } else if (2 == variableId) {
            setActivity((im.xingzhe.model.json.discovery.DiscoveryFeedItem.Activity) variable);
        } else if (175 == variableId) {
            setUser((im.xingzhe.model.json.discovery.DiscoveryFeedItem.User) variable);
        } else {
            // Unknown ids report false.
            variableSet = false;
        }
        return variableSet;
    }

    public void setHandler(@android.support.annotation.Nullable DiscoveryActionListener Handler) {
        // Handler bit 0x1 is checked only by mask 0x9, so a new handler updates just the header's
        // navigator.
        this.handler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(176);
        super.requestRebind();
    }

    @android.support.annotation.Nullable
    public DiscoveryActionListener getHandler() {
        return handler;
    }

    public void setActivity(@android.support.annotation.Nullable DiscoveryFeedItem.Activity Activity) {
        // Activity bit 0x2 drives every text built from the activity through mask 0xa.
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @android.support.annotation.Nullable
    public DiscoveryFeedItem.Activity getActivity() {
        return activity;
    }

    public void setUser(@android.support.annotation.Nullable DiscoveryFeedItem.User User) {
        // User bit 0x4 reaches only the header's user through mask 0xc.
        this.user = User;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(175);
        super.requestRebind();
    }

    @android.support.annotation.Nullable
    public DiscoveryFeedItem.User getUser() {
        return user;
    }

    @java.lang.Override
    public void setLifecycleOwner(@android.support.annotation.Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        // Both children get the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        userView.setLifecycleOwner(lifecycleOwner);
        userInfoView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so there are no field changes to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int activityMaxUserCount = 0;
        im.xingzhe.model.json.discovery.DiscoveryFeedItem.Activity activity = null;
        int divide1000 = 0;
        int activityActivityMiles = 0;
        boolean userCountGt3 = false;
        im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener handler = null;
        im.xingzhe.model.json.discovery.DiscoveryFeedItem.User user = null;
        java.lang.String userCountText0 = null;
        java.lang.String activityGetResourcesGetStringDiscoveryFeedActivityUserCountGt5UserCount = null;
        java.lang.String addrAndDistance = null;
        java.lang.String distanceStr = null;
        java.lang.String activityAddress = null;
        java.lang.String activityGetResourcesGetStringDiscoveryFeedActivityUserCountJoinedUserCount = null;
        int activityUserCount = 0;
        java.lang.String userCountAndMax = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Variables are read after the lock is released; a setter called during this pass sets a
        // fresh bit, so its value is bound again in a following pass.
        handler = this.handler;
        activity = this.activity;
        user = this.user;
        // Runs when the activity changed or on a full pass; a null activity leaves counts and
        // distance at 0 and the address null, and the texts are still formatted with those
        // defaults.
        if ((dirtyFlags & 0xaL) != 0) {
            if (activity != null) {
                // read activity.userCount
                activityUserCount = activity.getUserCount();
                // read activity.maxUserCount
                activityMaxUserCount = activity.getMaxUserCount();
                // read activity.address
                activityAddress = activity.getAddress();
                // read activity.activityMiles
                activityActivityMiles = activity.getActivityMiles();
            }


            // read activity.userCount > 3
            userCountGt3 = (activityUserCount) > (3);

            // Formatted with both counts, for example 7 joined of 20 fills the two arguments with
            // 7 and 20.
            userCountText0 = this.userCountText.getResources().getString(im.xingzhe.R.string.discovery_feed_activity_user_count, activityUserCount, activityMaxUserCount);
            // read activity.activityMiles / 1000
            divide1000 = (activityActivityMiles) / (1000);
            // Records the branch taken: 0x20 for more than 3 joined, 0x10 otherwise; only that
            // branch's string is loaded below.
            if ((dirtyFlags & 0xaL) != 0) {
                if (userCountGt3) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // read im.xingzhe.util.AppUtils.formatMeters(activity.activityMiles / 1000)
            distanceStr = im.xingzhe.util.AppUtils.formatMeters(divide1000);
            // read address and distance text
            addrAndDistance = addressText.getResources().getString(im.xingzhe.R.string.discovery_feed_activity_address_and_distance, activityAddress, distanceStr);

        }
        // For example 3 joined fails the greater-than-3 test, sets 0x10 and loads the joined
        // string with 3; 4 joined would set 0x20 and load joined_gt_5 instead.
        if ((dirtyFlags & 0x10L) != 0) {

            activityGetResourcesGetStringDiscoveryFeedActivityUserCountJoinedUserCount = getRoot().getResources().getString(im.xingzhe.R.string.discovery_feed_activity_user_count_joined, activityUserCount);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            activityGetResourcesGetStringDiscoveryFeedActivityUserCountGt5UserCount = getRoot().getResources().getString(im.xingzhe.R.string.discovery_feed_activity_user_count_joined_gt_5, activityUserCount);
        }

        // The string from the branch not taken stays null, but it is never picked because the same
        // userCountGt3 test selects the result.
        if ((dirtyFlags & 0xaL) != 0) {


            // read activity.userCount > 3 ? joined_gt_5 text : joined text
            userCountAndMax = userCountGt3 ?
                    activityGetResourcesGetStringDiscoveryFeedActivityUserCountGt5UserCount :
                    activityGetResourcesGetStringDiscoveryFeedActivityUserCountJoinedUserCount;
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The handler may be null; it is handed to the header as it is.
            this.userView.setNavigator(handler);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The subtitle is a fixed resource, so it is set only on a full pass, such as the one
            // the constructor schedules.
            this.userView.setNote(getRoot().getResources().getString(im.xingzhe.R.string.discovery_feed_activity_subtitle));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.userView.setUser(user);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.addressText, addrAndDistance);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userCountText, userCountText0);
            // The info binding gets the raw joined count as well as the chosen summary text.
            this.userInfoView.setCount(activityUserCount);
            this.userInfoView.setSummary(userCountAndMax);
        }
        // Children run last so they bind the values just set on them in this same pass.
        executeBindingsOn(this.userView);
        executeBindingsOn(this.userInfoView);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (DiscoveryFeedActivityBinding) android.databinding.DataBindingUtil.inflate(inflater, im.xingzhe.R.layout.item_discovery_feed_activity, root, attachToRoot, bindingComponent);
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent and then checked by bind.
        return bind(inflater.inflate(im.xingzhe.R.layout.item_discovery_feed_activity, null, false), bindingComponent);
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedActivityBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view whose root tag belongs to item_discovery_feed_activity; any other
        // view throws RuntimeException naming the tag found.
        if (!"layout/item_discovery_feed_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedActivityBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): activity
        flag 2 (0x4L): user
        flag 3 (0x8L): null
        flag 4 (0x10L): activity.userCount > 3 ? joined_gt_5 text : joined text
        flag 5 (0x20L): activity.userCount > 3 ? joined_gt_5 text : joined text
    flag mapping end*/
}
