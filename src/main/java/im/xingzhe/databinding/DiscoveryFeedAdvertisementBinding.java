/*
 * Binds a discovery feed advertisement card: the advertisement's title goes to an included
 * title-with-flag binding and its content to a text view. setAdvertisement stores the item, sets
 * bit 0x1 and requests a rebind, while invalidateAll sets the full bit 0x2 and also invalidates
 * the child. executeBindings takes and clears the bits, reads title and content once, writes them,
 * sets the child's line limit on full passes, then runs the child binding. The item is not
 * observed, so edits inside an advertisement show only after setAdvertisement is called again.
 */
package im.xingzhe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

public class DiscoveryFeedAdvertisementBinding extends android.databinding.ViewDataBinding
		 {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: root 0, headerLayout 1 which includes the title layout into slot 3,
        // contentText 2, and image found by id in slot 4.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[]{"item_discovery_feed_title_with_type_flag"},
            new int[]{3}, new int[]{im.xingzhe.R.layout.item_discovery_feed_title_with_type_flag});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(im.xingzhe.R.id.image, 4);
    }
    // views
    @android.support.annotation.Nullable
    private final im.xingzhe.databinding.DiscoveryFeedTitleBinding titleFlagView;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout contentLayout;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout headerLayout;
    @android.support.annotation.NonNull
    public final android.widget.ImageView image;
    @android.support.annotation.NonNull
    private final android.widget.TextView contentText;
    // variables
    @android.support.annotation.Nullable
    private DiscoveryFeedItem.Advertisement advertisement;

    public DiscoveryFeedAdvertisementBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // 0 means the advertisement is not observed.
        super(bindingComponent, root, 0
            );
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.image = (android.widget.ImageView) bindings[4];
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.headerLayout = (android.widget.LinearLayout) bindings[1];
        this.headerLayout.setTag(null);
        this.titleFlagView = (im.xingzhe.databinding.DiscoveryFeedTitleBinding) bindings[3];
        // Registered as a contained binding so its rebind requests go through this binding.
        setContainedBinding(this.titleFlagView);
        this.contentText = (android.widget.TextView) bindings[2];
        this.contentText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-pass bit; it overwrites the all-ones start value of mDirtyFlags.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated with this binding so a full refresh also redraws the title.
        titleFlagView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the title binding counts, since it runs only from this binding's
        // executeBindings.
        if (titleFlagView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // 4: generated id of the advertisement variable
        if (4 == variableId) {
            setAdvertisement((im.xingzhe.model.json.discovery.DiscoveryFeedItem.Advertisement) variable);
        }
        else {
            // Any other id reports false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setAdvertisement(@android.support.annotation.Nullable DiscoveryFeedItem.Advertisement Advertisement) {
        this.advertisement = Advertisement;
        synchronized(this) {
            // Mask 0x3 covers both this bit and the full bit, so a new advertisement rewrites
            // title and content.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @android.support.annotation.Nullable
    public DiscoveryFeedItem.Advertisement getAdvertisement() {
        return advertisement;
    }

    @java.lang.Override
    public void setLifecycleOwner(@android.support.annotation.Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The title binding shares this binding's lifecycle owner.
        titleFlagView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never arrive.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String itemContent = null;
        java.lang.String itemTitle = null;
        im.xingzhe.model.json.discovery.DiscoveryFeedItem.Advertisement item = null;
        // Bits are copied and cleared under the lock, so a setter call during the pass schedules
        // another one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        item = this.advertisement;
        // Getters run only when the advertisement changed or on a full pass.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null advertisement leaves title and content null, which leaves both texts
                // empty.
                if (item != null) {
                    // read item.content
                    itemContent = item.getContent();
                    // read item.title
                    itemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The max lines value is a constant, so it is written only on a full pass, not when the
            // advertisement changes.
            this.titleFlagView.setMaxLines(2);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.titleFlagView.setTitle(itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, itemContent);
        }
        // Runs the child last, after its title and line limit have been set in this pass.
        executeBindingsOn(this.titleFlagView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): advertisement
        flag 1 (0x2L): null
    flag mapping end*/

    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot true the inflated view is added to root.
        return (DiscoveryFeedAdvertisementBinding)android.databinding.DataBindingUtil.inflate(inflater, im.xingzhe.R.layout.item_discovery_feed_advertisement, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked in bind.
        return bind(inflater.inflate(im.xingzhe.R.layout.item_discovery_feed_advertisement, null, false), bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedAdvertisementBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root view of item_discovery_feed_advertisement passes; any other view throws
        // RuntimeException naming the tag found.
        if (!"layout/item_discovery_feed_advertisement_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedAdvertisementBinding(bindingComponent, view);
    }
}
