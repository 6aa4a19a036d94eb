/*
 * Keeps direct references to the views of the fragment_discovery_banner layout, so callers reach
 * the tab group, the pager and the indicator container without lookups. Every static inflate and
 * bind method ends in the constructor, which resolves the views once through mapBindings and the
 * id-to-slot table. The layout has no variables, so the dirty flags only record that one full pass
 * is pending. executeBindings clears that flag and writes nothing to the views.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import im.xingzhe.R;

public class FragmentDiscoveryBannerBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Each entry puts the view with that id into the given slot of the array that mapBindings
     * returns. The constructor casts by slot number, so slots and casts must change together.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.indicator_container, 2);
    }
    @NonNull
    public final RadioGroup tabGroup;
    @NonNull
    private final FrameLayout indicatorContainer;
    @NonNull
    public final ViewPager viewPager;
    /**
     * Starts at -1 with all bits set, so the binding counts as pending from the start. The
     * constructor's invalidateAll then narrows it to 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentDiscoveryBannerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count 3 covers slots 0 to 2, the highest slot cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.tabGroup = (RadioGroup) bindings[2];
        this.indicatorContainer = (FrameLayout) bindings[0];
        // Clears the layout marker tag that bind checks. After this, calling bind again on the
        // same root throws, because getTag() is now null.
        this.indicatorContainer.setTag(null);
        this.viewPager = (ViewPager) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag here and stands for a full refresh.
                dirtyFlags = 0x1L;
        }
        // Schedules a later executeBindings pass instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use, so flags set on another thread are seen.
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
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this class for it.
        return (FragmentDiscoveryBannerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_banner, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and binds the root through
        // bind.
        return bind(inflater.inflate(R.layout.fragment_discovery_banner, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDiscoveryBannerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/fragment_discovery_banner_0. A view from another
        // layout, or one whose tag was already cleared by an earlier bind, throws here.
        if (!"layout/fragment_discovery_banner_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDiscoveryBannerBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
