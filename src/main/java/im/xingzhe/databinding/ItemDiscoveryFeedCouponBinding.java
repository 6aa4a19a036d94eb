/*
 * Binds a discovery-feed coupon item: title, subtitle and price text views plus an included title
 * binding. Four setters each store a value and set their own dirty bit. executeBindings then
 * updates only the views whose bit, or the full-rebind bit 0x10, is set. The coupon's title goes
 * to the included binding as its subtitle, a fixed string becomes its title, and the included
 * binding's own work runs at the end of each pass.
 */
package im.xingzhe.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem.Coupon;

public class ItemDiscoveryFeedCouponBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(7);

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The view at index 2 includes the title layout, whose binding sits at index 5; the image
        // has an id but no expression and is stored at index 6 of the 7-slot array.
        sIncludes.setIncludes(2, new String[]{"item_discovery_feed_title_with_type_flag"}, new int[]{5},
                new int[]{R.layout.item_discovery_feed_title_with_type_flag});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 6);
    }

    /**
     * Bits: 0x1 titleText, 0x2 coupon, 0x4 subtitle, 0x8 price, 0x10 full rebind; invalidateAll in
     * the constructor replaces the -1 start value.
     */
    private long dirtyFlags = -1L;
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final ImageView image;
    @NonNull
    private final LinearLayout container;
    @Nullable
    private Coupon coupon;
    @NonNull
    private final TextView subtitleView;
    @Nullable
    private CharSequence titleText;
    @Nullable
    private CharSequence priceText;
    @Nullable
    private final DiscoveryFeedTitleBinding titleBinding;
    @NonNull
    private final TextView priceView;
    @NonNull
    private final TextView titleView;
    @Nullable
    private CharSequence subtitleText;

    public ItemDiscoveryFeedCouponBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // The layout root is the container at index 0; rootLayout is the inner view that holds the
        // include.
        this.rootLayout = (FrameLayout) bindings[2];
        this.rootLayout.setTag(null);
        this.image = (ImageView) bindings[6];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.subtitleView = (TextView) bindings[1];
        this.subtitleView.setTag(null);
        this.titleBinding = (DiscoveryFeedTitleBinding) bindings[5];
        setContainedBinding(this.titleBinding);
        this.priceView = (TextView) bindings[3];
        this.priceView.setTag(null);
        this.titleView = (TextView) bindings[4];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
                // The included binding is invalidated as well, so a full rebind refreshes both.
                titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the included binding counts as pending here.
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts ids 108, 36, 112 and 109 for title text, coupon, subtitle and price; any
            // other id returns false and nothing is stored.
            if (108 == variableId) {
                setTitleText((CharSequence) variable);
            }
            else if (36 == variableId) {
                setCoupon((Coupon) variable);
            }
            else if (112 == variableId) {
                setSubtitle((CharSequence) variable);
            }
            else if (109 == variableId) {
                setPrice((CharSequence) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setTitleText(@Nullable CharSequence titleText) {
        this.titleText = titleText;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getTitleText() {
        return titleText;
    }
    public void setCoupon(@Nullable Coupon coupon) {
        this.coupon = coupon;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Nullable
    public Coupon getCoupon() {
        return coupon;
    }
    public void setSubtitle(@Nullable CharSequence subtitle) {
        // The setter is named subtitle but writes subtitleText; both the getter and bit 0x4 refer
        // to this same value.
        this.subtitleText = subtitle;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(112);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getSubtitle() {
        return subtitleText;
    }
    public void setPrice(@Nullable CharSequence price) {
        this.priceText = price;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(109);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getPrice() {
        return priceText;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included binding follows the same lifecycle.
        this.titleBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.CharSequence titleText = this.titleText;
        java.lang.String couponTitle = null;
        Coupon coupon = this.coupon;
        java.lang.CharSequence subtitle = this.subtitleText;
        java.lang.CharSequence price = this.priceText;

        // Each mask pairs one variable's bit with 0x10, so a full rebind updates every view.
        // Example: after only setPrice the bits are 0x8, so 0x12, 0x14 and 0x11 all miss and only
        // the price view is set. A null coupon leaves couponTitle null, which clears the included
        // subtitle.
        if ((dirtyFlags & 0x12L) != 0) {


            if (coupon != null) {
                // read coupon.title
                couponTitle = coupon.getTitle();
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // A fixed string resource, so it is applied only on a full rebind.
            this.titleBinding.setTitle(getRoot().getResources().getString(R.string.discovery_feed_type_coupon_title));
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.titleBinding.setSubtitle(couponTitle);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.priceView, price);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        // Flushes the included binding after its title and subtitle were set, so they show in the
        // same pass.
        executeBindingsOn(titleBinding);
    }

    @NonNull
    public static ItemDiscoveryFeedCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemDiscoveryFeedCouponBinding)DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_coupon, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemDiscoveryFeedCouponBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_discovery_feed_coupon, null, false), bindingComponent);
    }

    @NonNull
    public static ItemDiscoveryFeedCouponBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCouponBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise bind throws instead of mapping views
        // from a different layout.
        if (!"layout/item_discovery_feed_coupon_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDiscoveryFeedCouponBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this always reports no change.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): coupon
        flag 2 (0x4L): subtitle
        flag 3 (0x8L): price
        flag 4 (0x10L): null
    flag mapping end*/
}
