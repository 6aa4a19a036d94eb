/*
 * Binds the fragment_discovery_component_container layout, exposing its toolbar, two text buttons,
 * refresh layout, list and title text, and pushes one variable, the title, into the title view.
 * setTitle, or setVariable with id 163, stores the value, sets flag 0x1 and requests a rebind.
 * executeBindings later copies the title into the text view when that flag or the full-refresh
 * flag 0x2 is set. Every static inflate and bind method ends in the constructor, which resolves
 * the views once through mapBindings.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.view.DiscoveryPtrFrameLayout;

public class FragmentDiscoveryComponentContainerBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 2 to 6 are found by id. Slots 0 and 1 hold the root and the title view, which
        // carry tags instead and have them cleared in the constructor.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.btn_switch_to_old, 3);
        sViewsWithIds.put(R.id.btn_feed_back, 4);
        sViewsWithIds.put(R.id.refresh_layout, 5);
        sViewsWithIds.put(R.id.recycler_view, 6);
    }
    @NonNull
    public final TextView feedBackButton;
    @NonNull
    public final TextView switchToOldButton;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final DiscoveryPtrFrameLayout refreshLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView titleView;
    // variables
    @Nullable
    private CharSequence title;
    /**
     * 0x1 marks a changed title and 0x2 a full refresh. The value stays -1 only until the
     * constructor's invalidateAll sets 0x2.
     */
    private long dirtyFlags = -1L;

    public FragmentDiscoveryComponentContainerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 slots: 0 for the root, 1 for the title view, and 2 to 6 from the id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.feedBackButton = (TextView) bindings[4];
        this.switchToOldButton = (TextView) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[6];
        this.refreshLayout = (DiscoveryPtrFrameLayout) bindings[5];
        this.toolbar = (Toolbar) bindings[2];
        this.titleView = (TextView) bindings[1];
        // Clears the marker tag the title view carried, so its tag is free for app use.
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 alone still makes executeBindings rewrite the
                // title, because its test mask 0x3 covers both bits.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 163 is this layout's id for title. Any other id returns false and changes nothing.
        if (163 == variableId) {
            setTitle((CharSequence) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable CharSequence Title) {
        // Null is accepted and passed on to the text view unchanged.
        this.title = Title;
        synchronized(this) {
            // ORing keeps a queued full refresh (0x2) instead of overwriting it.
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that id 163 changed; the rebind itself runs later.
        notifyPropertyChanged(163);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setTitle during this pass sets fresh
        // bits. That change is handled in the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Reads the field once, so the value written is the one present when the flags were taken.
        java.lang.CharSequence title = this.title;
        // Example: after setTitle alone the flags are 0x1, and 0x1 & 0x3 = 0x1 is non-zero, so the
        // text is set. An empty pass with flags 0 skips it.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this class for it.
        return (FragmentDiscoveryComponentContainerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_component_container, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates through bind.
        return bind(inflater.inflate(R.layout.fragment_discovery_component_container, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryComponentContainerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/fragment_discovery_component_container_0 is accepted. Any
        // other view, or an already bound root whose tag is now null, throws.
        if (!"layout/fragment_discovery_component_container_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDiscoveryComponentContainerBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): null
    flag mapping end*/
}
