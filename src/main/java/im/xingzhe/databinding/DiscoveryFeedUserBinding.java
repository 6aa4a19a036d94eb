/*
 * Binds the user row of a discovery feed item: avatar, user name, team and a note, plus a click on
 * the whole row. The setters for user, navigator and note store the value, set a dirty bit and
 * request a rebind. In executeBindings the user becomes display values, with a fallback team
 * string and a pro frame derived from the pro name. The navigator is never written to a view; it
 * is read only when the row is clicked, together with the current user, and receives that user's
 * id.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener;
import im.xingzhe.view.UserAvatarView;

public class DiscoveryFeedUserBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViews;
    /**
     * A single listener made in the constructor with source id 1; it routes clicks to
     * _internalCallbackOnClick.
     */
    @Nullable
    private final View.OnClickListener clickListener;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final UserAvatarView avatar;
    @Nullable
    private DiscoveryFeedItem.User user;
    @Nullable
    private DiscoveryActionListener navigator;
    @Nullable
    private CharSequence note;
    @NonNull
    private final RelativeLayout contentLayout;
    @NonNull
    private final TextView usernameView;
    @NonNull
    private final TextView noteView;
    @NonNull
    private final TextView teamView;
    /**
     * Bits: 1 user, 2 navigator, 4 note, 8 full refresh; the constructor replaces the initial -1
     * with 8.
     */
    private long dirtyFlags = -1L;

    public DiscoveryFeedUserBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills 6 slots from the view tags; the indices used below must match the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViews);
        this.container = (LinearLayout)bindings[2];
        this.container.setTag(null);
        this.avatar = (UserAvatarView)bindings[1];
        this.avatar.setTag(null);
        this.contentLayout = (RelativeLayout)bindings[0];
        this.contentLayout.setTag(null);
        this.usernameView = (TextView)bindings[3];
        this.usernameView.setTag(null);
        this.noteView = (TextView)bindings[4];
        this.noteView.setTag(null);
        this.teamView = (TextView)bindings[5];
        this.teamView.setTag(null);
        this.setRootTag(root);
        // Created before invalidateAll so that the first pass can attach it to contentLayout.
        this.clickListener = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no included bindings, so only this row's own bits count.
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
        // Unknown ids return false and leave the state unchanged; a value of the wrong type fails
        // at the cast.
        boolean variableSet = true;
        if(175 == variableId) {
            this.setUser((DiscoveryFeedItem.User)variable);
        } else if(1 == variableId) {
            this.setNavigator((DiscoveryActionListener)variable);
        } else if(154 == variableId) {
            this.setNote((CharSequence)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setUser(@Nullable DiscoveryFeedItem.User user) {
        this.user = user;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(175);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryFeedItem.User getUser() {
        return this.user;
    }

    /**
     * Bit 2 has no block in executeBindings: a new navigator redraws nothing and only changes what
     * a later click calls.
     */
    public void setNavigator(@Nullable DiscoveryActionListener navigator) {
        this.navigator = navigator;
        synchronized(this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryActionListener getNavigator() {
        return this.navigator;
    }

    public void setNote(@Nullable CharSequence note) {
        this.note = note;
        synchronized(this) {
            this.dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(154);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getNote() {
        return this.note;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        DiscoveryFeedItem.User user = this.user;
        DiscoveryActionListener navigator = this.navigator;
        CharSequence note = this.note;
        String username = null;
        String team = null;
        boolean proValue = false;
        String proTitle = null;
        int level = 0;
        String avatarUrl = null;
        boolean noTeamValue = false;
        // Runs on a user change or a full refresh. A null user leaves every field at its default:
        // the name is null, the level is 0, the avatar URL is null and the team falls back to the
        // no-team string.
        if((dirtyFlags & 9L) != 0L) {
            if(user != null) {
                username = user.getUsername();
                team = user.getMainTeam();
                proTitle = user.getProName();
                level = user.getLevel();
                avatarUrl = user.getAvatar();
            }

            boolean noTeamValue1 = TextUtils.isEmpty(team);
            noTeamValue = noTeamValue1;
            boolean proTitleIsEmpty = TextUtils.isEmpty(proTitle);
            if((dirtyFlags & 9L) != 0L) {
                if(noTeamValue) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            // A non-empty pro name turns on the avatar frame and is passed as the pro title; an
            // empty or null one hides the frame and passes null.
            proValue = !proTitleIsEmpty;
            if((dirtyFlags & 9L) != 0L) {
                if(proValue) {
                    dirtyFlags |= 32L;
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 16L;
                    dirtyFlags |= 256L;
                }
            }
        }

        String proTitle1 = null;
        boolean proValue1 = false;
        if((dirtyFlags & 9L) != 0L) {
            proValue1 = proValue;
            // Example: getMainTeam returning "" or null shows R.string.mine_profile_no_team,
            // loaded from the team view's resources.
            if(noTeamValue) {
                team = this.teamView.getResources().getString(R.string.mine_profile_no_team);
            }

            if(proValue) {
                proTitle1 = proTitle;
            }
        }

        if((dirtyFlags & 9L) != 0L) {
            this.avatar.setUserLevelText(level);
            this.avatar.setFrameVisible(proValue1);
            this.avatar.setAvatarForUrl(avatarUrl);
            this.avatar.setProTitle(proTitle1);
            TextViewBindingAdapter.setText(this.usernameView, username);
            TextViewBindingAdapter.setText(this.teamView, team);
        }

        // Runs only on a full refresh, which the constructor triggers, so avatar mode 2 and the
        // row's click listener are set once rather than on every user change.
        if((dirtyFlags & 8L) != 0L) {
            this.avatar.setAvatarMode(2);
            this.contentLayout.setOnClickListener(this.clickListener);
        }

        // Runs on a note change or a full refresh; the topic row sets the note to a fixed resource
        // string.
        if((dirtyFlags & 12L) != 0L) {
            TextViewBindingAdapter.setText(this.noteView, note);
        }

    }

    /**
     * The fields are read at click time, not at bind time, so the latest user and navigator are
     * used; if either is null the click does nothing. sourceId is not read because this row has
     * one listener.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        DiscoveryFeedItem.User user = this.user;
        DiscoveryActionListener navigator = this.navigator;
        boolean navigatorExist = navigator != null;
        boolean userExist = user != null;
        if(navigatorExist && userExist) {
            long userId = user.getId();
            navigator.onFeedAction(this.getRoot().getContext(), userId);
        }

    }

    @NonNull
    public static DiscoveryFeedUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil's default one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DiscoveryFeedUserBinding)DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_user, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then checked and mapped by bind.
        return bind(inflater.inflate(R.layout.item_discovery_feed_user, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static DiscoveryFeedUserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DiscoveryFeedUserBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose root tag names another layout is rejected with a RuntimeException instead
        // of being mapped with wrong indices.
        if(!"layout/item_discovery_feed_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DiscoveryFeedUserBinding(bindingComponent, view);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a field change never triggers a rebind.
        return false;
    }

    static {
        // There are no included layouts and no id-only views, so mapping relies on tags alone.
        sIncludes = null;
        sViews = null;
    }
}
