/*
 * Binds one topic entry of the discovery feed: it holds the views of the item_discovery_feed_topic
 * layout, including two nested bindings for the user row and the title row, and feeds six
 * variables into them. Each setter stores its value, sets one bit in dirtyFlags and asks for a
 * rebind. Later, executeBindings takes and clears those bits under the object's lock, derives
 * visibilities from the count, the topic's picture URL and the title, and writes only the views
 * whose inputs changed. The nested bindings get their values first and are then executed at the
 * end of the same pass, so they render in step with this row.
 */
package im.xingzhe.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener;

public class DiscoveryFeedTopicBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViews;
    @Nullable
    private final DiscoveryFeedUserBinding userBinding;
    @Nullable
    private final DiscoveryFeedTitleBinding titleBinding;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final RelativeLayout typeFlagLayout;
    @NonNull
    public final LinearLayout avatarContainer;
    @NonNull
    public final ImageView iconView;
    @NonNull
    private final TextView subtitleView;
    @Nullable
    private DiscoveryActionListener navigator;
    @Nullable
    private Integer count;
    @Nullable
    private String subtitle;
    @Nullable
    private DiscoveryFeedItem.User user;
    @Nullable
    private DiscoveryFeedItem.Topic topic;
    @Nullable
    private String title;
    /**
     * Bit set of pending changes: 1 navigator, 2 count, 4 subtitle, 8 user, 16 topic, 32 title, 64
     * full refresh. It starts as -1, but the constructor's invalidateAll replaces that with 64; it
     * is read and written only inside synchronized(this).
     */
    private long dirtyFlags = -1L;

    public DiscoveryFeedTopicBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the inflated tree and fills 8 slots from the views' tags and the
        // sIncludes table; the fixed indices used below must match that layout.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViews);
        this.userBinding = (DiscoveryFeedUserBinding)bindings[6];
        this.setContainedBinding(this.userBinding);
        this.contentLayout = (LinearLayout)bindings[0];
        // Clearing the tag removes the binding marker left on the view once mapping has found it.
        this.contentLayout.setTag(null);
        this.titleBinding = (DiscoveryFeedTitleBinding)bindings[7];
        this.setContainedBinding(this.titleBinding);
        this.titleView = (TextView)bindings[1];
        this.titleView.setTag(null);
        this.typeFlagLayout = (RelativeLayout)bindings[2];
        this.typeFlagLayout.setTag(null);
        this.subtitleView = (TextView)bindings[5];
        this.subtitleView.setTag(null);
        this.avatarContainer = (LinearLayout)bindings[3];
        this.avatarContainer.setTag(null);
        this.iconView = (ImageView)bindings[4];
        this.iconView.setTag(null);
        this.setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills every view and both
        // children.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 64 stands for all variables; every block in executeBindings tests a mask that
            // includes it.
            this.dirtyFlags = 64L;
        }

        // The children are invalidated too, because a full refresh of this row must also redraw
        // the included rows.
        this.userBinding.invalidateAll();
        this.titleBinding.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in either child counts as pending for this row, since executeBindings runs
        // the children.
        if(this.userBinding.hasPendingBindings()) {
            return true;
        } else if(this.titleBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Maps variable ids to setters. An id not listed returns false, so the caller learns this
        // layout has no such variable. A value of the wrong type fails with ClassCastException at
        // the cast.
        if(176 == variableId) {
            this.setNavigator((DiscoveryActionListener)variable);
        } else if(64 == variableId) {
            this.setCount((Integer)variable);
        } else if(65 == variableId) {
            this.setSubtitle((String)variable);
        } else if(175 == variableId) {
            this.setUser((DiscoveryFeedItem.User)variable);
        } else if(164 == variableId) {
            this.setTopic((DiscoveryFeedItem.Topic)variable);
        } else {
            if(143 != variableId) {
                return false;
            }

            this.setTitle((String)variable);
        }

        return true;
    }

    /**
     * Every setter keeps the same order: store the value, set its dirty bit under the lock, notify
     * observers with the id used in setVariable, then schedule a rebind; no view is touched until
     * executeBindings runs.
     */
    public void setNavigator(@Nullable DiscoveryActionListener navigator) {
        this.navigator = navigator;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(176);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryActionListener getNavigator() {
        return this.navigator;
    }

    public void setCount(@Nullable Integer count) {
        this.count = count;
        synchronized(this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(64);
        super.requestRebind();
    }

    @Nullable
    public Integer getCount() {
        return this.count;
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        synchronized(this) {
            this.dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Nullable
    public String getSubtitle() {
        return this.subtitle;
    }

    public void setUser(@Nullable DiscoveryFeedItem.User user) {
        this.user = user;
        synchronized(this) {
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(175);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryFeedItem.User getUser() {
        return this.user;
    }

    public void setTopic(@Nullable DiscoveryFeedItem.Topic topic) {
        this.topic = topic;
        synchronized(this) {
            this.dirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(164);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryFeedItem.Topic getTopic() {
        return this.topic;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            this.dirtyFlags |= 32L;
        }

        this.notifyPropertyChanged(143);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so that the included rows share the same owner.
        this.userBinding.setLifecycleOwner(lifecycleOwner);
        this.titleBinding.setLifecycleOwner(lifecycleOwner);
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

        int visibleTitle = 0;
        int visiblePic = 0;
        int visibleCount = 0;
        int visibleIcon = 0;
        // Each variable is read into a local once, so the whole pass works on one consistent set
        // of values.
        DiscoveryActionListener navigator = this.navigator;
        Integer count = this.count;
        String subtitle = this.subtitle;
        DiscoveryFeedItem.User user = this.user;
        DiscoveryFeedItem.Topic topic = this.topic;
        String title = this.title;
        long countValue = dirtyFlags & 66L;
        String title1 = null;
        String content = null;
        String picUrl = null;
        boolean countValueMoreThan3 = false;
        if(countValue != 0L) {
            // The subtitle is shown (0, VISIBLE) only when count exceeds 3, otherwise it is GONE
            // (8); a null count unboxes to 0 and hides it. Example: count 5 gives 0, count 3 gives
            // 8.
            countValueMoreThan3 = ViewDataBinding.safeUnbox(count) > 3;
            if(countValue != 0L) {
                if(countValueMoreThan3) {
                    dirtyFlags |= 1024L;
                } else {
                    dirtyFlags |= 512L;
                }
            }

            visibleCount = countValueMoreThan3?0:8;
        }

        boolean noPicValue = false;
        if((dirtyFlags & 80L) != 0L) {
            // With a null topic, picUrl, content and title1 stay null, and that counts as no
            // picture.
            if(topic != null) {
                picUrl = topic.getPicUrl();
                content = topic.getContent();
                title1 = topic.getTitle();
            }

            // Example: picUrl "" gives visibleTitle 0 and visiblePic 8, so titleView shows the
            // content; a non-empty URL gives visibleTitle 8 and visiblePic 0.
            noPicValue = TextUtils.isEmpty(picUrl);
            if((dirtyFlags & 80L) != 0L) {
                if(noPicValue) {
                    dirtyFlags |= 16384L;
                } else {
                    dirtyFlags |= 8192L;
                }
            }

            // with a picture the type flag and avatars show, otherwise the plain content text
            visiblePic = !noPicValue?0:8;
            visibleTitle = noPicValue?0:8;
            if((dirtyFlags & 80L) != 0L) {
                if(!noPicValue) {
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 128L;
                }
            }
        }

        if((dirtyFlags & 96L) != 0L) {
            // The title only decides iconView: non-empty gives 0 (VISIBLE), null or empty gives 8
            // (GONE); its text is not written to any view in this pass.
            boolean titleNotEmpty = !TextUtils.isEmpty(title);
            if((dirtyFlags & 96L) != 0L) {
                if(titleNotEmpty) {
                    dirtyFlags |= 4096L;
                } else {
                    dirtyFlags |= 2048L;
                }
            }

            visibleIcon = !titleNotEmpty?8:0;
        }

        if((dirtyFlags & 72L) != 0L) {
            // The user reaches the screen only through the child binding.
            this.userBinding.setUser(user);
        }

        // Runs only on a full refresh, because the note and the header are fixed strings loaded
        // from the root view's resources.
        if((dirtyFlags & 64L) != 0L) {
            this.userBinding.setNote(this.getRoot().getResources().getString(R.string.discovery_feed_topic_subtitle));
            this.titleBinding.setTitle(this.getRoot().getResources().getString(R.string.entry_topic));
        }

        if((dirtyFlags & 65L) != 0L) {
            this.userBinding.setNavigator(navigator);
        }

        if((dirtyFlags & 80L) != 0L) {
            // The topic's own title goes to the title row's subtitle, and its content goes to
            // titleView.
            this.titleBinding.setSubtitle(title1);
            TextViewBindingAdapter.setText(this.titleView, content);
            this.titleView.setVisibility(visibleTitle);
            this.typeFlagLayout.setVisibility(visiblePic);
            this.avatarContainer.setVisibility(visiblePic);
        }

        if((dirtyFlags & 68L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }

        if((dirtyFlags & 66L) != 0L) {
            this.subtitleView.setVisibility(visibleCount);
        }

        if((dirtyFlags & 96L) != 0L) {
            this.iconView.setVisibility(visibleIcon);
        }

        // The children run after their variables were set above, so they draw the values of this
        // same pass.
        executeBindingsOn(this.userBinding);
        executeBindingsOn(this.titleBinding);
    }

    @NonNull
    public static DiscoveryFeedTopicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil's default one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedTopicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, creates its binding and returns it, cast to this
        // class.
        return (DiscoveryFeedTopicBinding)DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_topic, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedTopicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedTopicBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then passed to bind, which checks the root
        // tag.
        return bind(inflater.inflate(R.layout.item_discovery_feed_topic, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedTopicBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedTopicBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root tag records which layout the view came from; a view from any other layout is
        // rejected with a RuntimeException instead of being mapped with wrong indices.
        if(!"layout/item_discovery_feed_topic_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DiscoveryFeedTopicBinding(bindingComponent, view);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a field change never triggers a rebind here.
        return false;
    }

    static {
        // The 8 slots match the count passed to mapBindings; both layouts included under root slot
        // 0 bind into slots 6 and 7.
        sIncludes = new IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[]{"item_discovery_feed_user", "item_discovery_feed_title_with_type_flag"}, new int[]{6, 7}, new int[]{R.layout.item_discovery_feed_user, R.layout.item_discovery_feed_title_with_type_flag});
        sViews = null;
    }
}
