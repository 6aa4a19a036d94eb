/*
 * Drives the reusable title row that the other feed bindings include. The row has a title text
 * view with a line limit, a type-flag text view and a subtitle text view, and the flag and the
 * subtitle are hidden when their text is empty. Parents set the four values through the setters,
 * each of which marks one dirty bit and requests a rebind, and then flush the binding with
 * executeBindingsOn. executeBindings takes a snapshot of the bits and writes only the views whose
 * inputs changed. There are no includes and no views looked up by id, so mapBindings fills just
 * four slots.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class DiscoveryFeedTitleBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final TextView typeFlag;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView subtitle;
    @NonNull
    public final TextView title;
    // variables
    @Nullable
    private int mMaxLines;
    @Nullable
    private java.lang.String mTypeFlag;
    @Nullable
    private java.lang.String mTitle;
    @Nullable
    private java.lang.String mSubtitle;
    // 0x1: maxLines, 0x2: typeFlag, 0x4: title, 0x8: subtitle, 0x10: invalidateAll
    private long mDirtyFlags = -1;

    public DiscoveryFeedTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DiscoveryFeedTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.typeFlag = (TextView) bindings[3];
        this.typeFlag.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitle = (TextView) bindings[2];
        this.subtitle.setTag(null);
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of all four masks, so after a full invalidate every view is
                // rewritten from the current fields.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no includes, only this binding's own flags decide the answer.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (88 == variableId) {
            // The value must be a non-null Integer, because it is unboxed to int.
            setMaxLines((Integer) variable);
        } else if (168 == variableId) {
            setTypeFlag((java.lang.String) variable);
        } else if (163 == variableId) {
            setTitle((java.lang.String) variable);
        } else {
            // Ids 88, 168, 163 and 31 are handled; any other id returns false.
            if (31 != variableId) {
                return false;
            }
            setSubtitle((java.lang.String) variable);
        }
        return true;
    }

    /**
     * Each setter writes its field, ORs its bit under the lock, notifies its own property id and
     * then schedules the rebind.
     */
    public void setMaxLines(int MaxLines) {
        this.mMaxLines = MaxLines;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(88);
        super.requestRebind();
    }
    public int getMaxLines() {
        return mMaxLines;
    }
    public void setTypeFlag(@Nullable java.lang.String TypeFlag) {
        this.mTypeFlag = TypeFlag;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(168);
        super.requestRebind();
    }
    @Nullable
    public java.lang.String getTypeFlag() {
        return mTypeFlag;
    }
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(163);
        super.requestRebind();
    }
    @Nullable
    public java.lang.String getTitle() {
        return mTitle;
    }
    public void setSubtitle(@Nullable java.lang.String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Nullable
    public java.lang.String getSubtitle() {
        return mSubtitle;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The bits are read and cleared together, so a setter that runs during this pass
            // leaves its bit set for another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int maxLines = mMaxLines;
        java.lang.String typeFlag = mTypeFlag;
        java.lang.String title = mTitle;
        java.lang.String subtitle = mSubtitle;
        // 0x11 is maxLines|invalidateAll.
        long maxLinesDirtyFlags = dirtyFlags & 0x11L;
        boolean maxLinesPositive;
        if (maxLinesDirtyFlags != 0) {
            maxLinesPositive = maxLines > 0;
            if (maxLinesDirtyFlags != 0) {
                if (maxLinesPositive) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        } else {
            maxLinesPositive = false;
        }
        long typeFlagDirtyFlags = dirtyFlags & 0x12L;
        int typeFlagVisibility;
        if (typeFlagDirtyFlags != 0) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the flag.
            boolean hasTypeFlag = !TextUtils.isEmpty(typeFlag);
            if (typeFlagDirtyFlags != 0) {
                dirtyFlags = hasTypeFlag ? dirtyFlags | 0x400L : dirtyFlags | 0x200L;
            }
            // the type flag is shown only when it has text
            typeFlagVisibility = hasTypeFlag ? View.VISIBLE : View.GONE;
        } else {
            // 0 is View.VISIBLE, but this value is used only when 0x12 overlaps the snapshot, and
            // in that case the branch above has computed it.
            typeFlagVisibility = 0;
        }
        long subtitleDirtyFlags = dirtyFlags & 0x18L;
        int subtitleVisibility;
        if (subtitleDirtyFlags != 0) {
            // Same rule for the subtitle: null or "" hides it, and any text shows it.
            boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
            if (subtitleDirtyFlags != 0) {
                dirtyFlags = hasSubtitle ? dirtyFlags | 0x40L : dirtyFlags | 0x20L;
            }
            subtitleVisibility = hasSubtitle ? View.VISIBLE : View.GONE;
        } else {
            subtitleVisibility = 0;
        }
        // Example: maxLines 3 gives a limit of 3, and 0 or -2 gives 1; when neither maxLines nor
        // invalidateAll is dirty, no limit is applied at all.
        long maxLinesFlags = dirtyFlags & 0x11L;
        // a non-positive maxLines falls back to a single line
        int maxLinesValue = maxLinesFlags != 0 ? (maxLinesPositive ? maxLines : 1) : 0;
        // Text and visibility are written together, so an emptied flag is both cleared and hidden.
        if ((dirtyFlags & 0x12L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.typeFlag, typeFlag);
            this.typeFlag.setVisibility(typeFlagVisibility);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, subtitle);
            this.subtitle.setVisibility(subtitleVisibility);
        }
        // 0x14 is title|invalidateAll; the title text and its line limit are refreshed under
        // separate masks.
        if ((dirtyFlags & 0x14L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, title);
        }
        if (maxLinesFlags != 0) {
            this.title.setMaxLines(maxLinesValue);
        }
    }

    @NonNull
    public static DiscoveryFeedTitleBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedTitleBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_title_with_type_flag, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and routes through bind, so the layout tag is checked.
        return bind(inflater.inflate(R.layout.item_discovery_feed_title_with_type_flag, null, false), bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedTitleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the title layout carries this tag; any other view throws a
        // RuntimeException naming the tag it found.
        if (!"layout/item_discovery_feed_title_with_type_flag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedTitleBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always reports no change.
        return false;
    }
}
