/*
 * Binds a news feed item to its row layout. The picture view is hidden when the picture URL is
 * empty, the click count and the date go into two text views, and the headline is passed to an
 * included title binding. setNews stores the item, marks its dirty bit and requests a rebind;
 * executeBindings later takes a snapshot of the bits, pushes the values and runs the included
 * binding in the same pass. A full invalidate also sets the included title to three lines and
 * gives it a fixed type-flag string. Instances come from the static inflate and bind factories,
 * which require the root view's layout tag.
 */
package im.xingzhe.databinding;

import android.arch.lifecycle.LifecycleOwner;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

public class DiscoveryFeedNewsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    static {
        sIncludes.setIncludes(2, new String[]{"item_discovery_feed_title_with_type_flag"}, new int[]{5},
                new int[]{R.layout.item_discovery_feed_title_with_type_flag});
    }

    // views
    @NonNull
    public final android.widget.FrameLayout frame;
    @NonNull
    public final ImageView image;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final DiscoveryFeedTitleBinding mboundView2;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView date;
    // variables
    @Nullable
    private DiscoveryFeedItem.News mNews;
    // 0x1: news, 0x2: invalidateAll
    private long mDirtyFlags = -1;

    public DiscoveryFeedNewsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and returns the views and included bindings by index for
        // the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DiscoveryFeedNewsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.frame = (android.widget.FrameLayout) bindings[2];
        this.frame.setTag(null);
        this.image = (ImageView) bindings[1];
        this.image.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Index 5 holds the included title binding rather than a view, so it is registered as
        // contained instead of having a tag cleared.
        this.mboundView2 = (DiscoveryFeedTitleBinding) bindings[5];
        setContainedBinding(this.mboundView2);
        this.title = (TextView) bindings[4];
        this.title.setTag(null);
        this.date = (TextView) bindings[3];
        this.date.setTag(null);
        setRootTag(root);
        // The first full pass is only scheduled here; the views show data once executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment drops any pending news bit, but 0x2 is part of every mask
                // executeBindings tests, so all views are still refreshed.
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated too, since its own flags decide which of its views
        // get rewritten.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are read under the lock so the check does not race a setter.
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
        // Unknown ids return false so the caller can tell that the variable does not belong to
        // this layout.
        if (96 == variableId) {
            setNews((DiscoveryFeedItem.News) variable);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public void setNews(@Nullable DiscoveryFeedItem.News News) {
        // Only the dirty bit is guarded by the lock; executeBindings reads the field after it has
        // taken its snapshot of the bits.
        this.mNews = News;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(96);
        super.requestRebind();
    }
    @Nullable
    public DiscoveryFeedItem.News getNews() {
        return mNews;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are read and cleared together, so a setter that runs during this pass sets a
        // fresh bit and triggers another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DiscoveryFeedItem.News News = mNews;
        // 0x3 is news|invalidateAll, so either a new item or a full invalidate refreshes the
        // item-driven views.
        long newsDirtyFlags = dirtyFlags & 0x3L;
        int imageVisibility = 0;
        java.lang.String newsPicUrl = null;
        java.lang.String newsClickText;
        java.lang.String newsDate;
        java.lang.String newsTitle;

        if (newsDirtyFlags != 0) {
            int newsClick;
            if (News != null) {
                newsDate = News.getDate();
                newsTitle = News.getTitle();
                newsPicUrl = News.getPicUrl();
                newsClick = News.getClick();
            } else {
                newsDate = null;
                newsTitle = null;
                // With no item the click count becomes 0, so the click text reads "0"; newsPicUrl
                // stays null, so the picture is hidden.
                newsClick = 0;
            }
            boolean hasPicUrl = !TextUtils.isEmpty(newsPicUrl);
            newsClickText = java.lang.String.valueOf(newsClick);
            if (newsDirtyFlags != 0) {
                dirtyFlags = hasPicUrl ? dirtyFlags | 0x8L : dirtyFlags | 0x4L;
            }
            if (!hasPicUrl) {
                // Example: a picUrl of "" or null makes hasPicUrl false and the picture GONE; any
                // non-empty URL keeps the initial 0, which is View.VISIBLE.
                imageVisibility = View.GONE;
            }
        } else {
            newsClickText = null;
            newsDate = null;
            newsTitle = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.image.setVisibility(imageVisibility);
            this.mboundView2.setTitle(newsTitle);
            // The click count, not the headline, is written into the view held in title; the
            // headline goes to the included binding.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, newsClickText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.date, newsDate);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Only a full invalidate writes these constants, so setNews alone never resets the
            // line limit or the type flag.
            this.mboundView2.setMaxLines(3);
            this.mboundView2.setTypeFlag(getRoot().getResources().getString(R.string.discovery_feed_type_title));
        }
        // Flushes the included binding after its setters above, so the headline changes in this
        // same pass.
        executeBindingsOn(mboundView2);
    }

    @NonNull
    public static DiscoveryFeedNewsBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedNewsBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns this binding class for the layout and attaches the view
        // to root only when attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_news, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedNewsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag is checked.
        return bind(inflater.inflate(R.layout.item_discovery_feed_news, null, false), bindingComponent);
    }
    @NonNull
    public static DiscoveryFeedNewsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryFeedNewsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the news layout carries this tag; any other view is rejected with a
        // RuntimeException that names the tag it had.
        if (!"layout/item_discovery_feed_news_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedNewsBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor was given 0 observable fields, so field changes never cause a
        // rebind here.
        return false;
    }
}
