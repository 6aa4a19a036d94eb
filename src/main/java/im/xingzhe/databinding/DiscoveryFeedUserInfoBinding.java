/*
 * Binds a small summary row: a text summary, plus a count that decides whether the count container
 * is shown. The setters set a dirty bit and request a rebind, and executeBindings applies only the
 * parts that changed. The avatars layout is exposed as a public field with no bound value of its
 * own, for callers to fill.
 */
package im.xingzhe.databinding;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class DiscoveryFeedUserInfoBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViews;
    @NonNull
    private final LinearLayout countContainer;
    @NonNull
    public final LinearLayout avatars;
    @NonNull
    private final TextView summaryView;
    @Nullable
    private String summary;
    private int count;
    /**
     * Bits: 1 summary, 2 count, 4 full refresh; the constructor replaces the initial -1 with 4.
     */
    private long dirtyFlags = -1L;

    public DiscoveryFeedUserInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills 3 slots: two come from binding tags, and slot 2 comes from the id listed in
        // sViews.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViews);
        // Found by its id rather than by a binding tag, so its tag is not cleared like the others.
        this.avatars = (LinearLayout)bindings[2];
        this.countContainer = (LinearLayout)bindings[0];
        this.countContainer.setTag(null);
        this.summaryView = (TextView)bindings[1];
        this.summaryView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false; for id 35 the value is cast to Integer and unboxed into
        // setCount's int parameter, so a null count throws a NullPointerException.
        if(160 == variableId) {
            this.setSummary((String)variable);
        } else {
            if(35 != variableId) {
                return false;
            }

            this.setCount((Integer)variable);
        }

        return true;
    }

    public void setSummary(@Nullable String summary) {
        this.summary = summary;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(160);
        super.requestRebind();
    }

    @Nullable
    public String getSummary() {
        return this.summary;
    }

    public void setCount(int count) {
        this.count = count;
        synchronized(this) {
            // Count changes only the container's visibility; the number itself is not shown by
            // this binding.
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(35);
        super.requestRebind();
    }

    public int getCount() {
        return this.count;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared in one locked step, so a setter running during this pass
        // marks a new change instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        String summary = this.summary;
        int count = this.count;
        long countVar = dirtyFlags & 6L;
        int visibleCount = 0;
        boolean countVarMoreThanZero = false;
        if(countVar != 0L) {
            // The container shows (0) only for a count above zero; 0 or a negative count gives
            // GONE (8). Example: count 2 shows it, count 0 hides it.
            countVarMoreThanZero = count > 0;
            if(countVar != 0L) {
                if(countVarMoreThanZero) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            visibleCount = countVarMoreThanZero?0:8;
        }

        if((dirtyFlags & 6L) != 0L) {
            this.countContainer.setVisibility(visibleCount);
        }

        // Runs on a summary change or a full refresh, and the summary is written as it stands.
        if((dirtyFlags & 5L) != 0L) {
            TextViewBindingAdapter.setText(this.summaryView, summary);
        }

    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, creates its binding and returns it, cast to this
        // class.
        return (DiscoveryFeedUserInfoBinding)DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_user_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_discovery_feed_user_info, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose root tag names another layout is rejected with a RuntimeException instead
        // of being mapped with wrong indices.
        if(!"layout/item_discovery_feed_user_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DiscoveryFeedUserInfoBinding(bindingComponent, view);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sIncludes = null;
        sViews = new SparseIntArray();
        // Maps R.id.avatars to slot 2, the last of the 3 slots that mapBindings fills.
        sViews.put(R.id.avatars, 2);
    }
}
