/*
 * Binds one club entry of the discovery feed. A Club record fills the city, member count, cup
 * count, slogan text and partner-dependent visibility, and a User and a listener are forwarded to
 * the layout included at index 9. Fixed resource strings go to both included layouts. Each setter
 * stores its value, sets one bit in mDirtyFlags and asks for a rebind; executeBindings later takes
 * and clears those bits under the lock and updates only the views whose inputs changed. Bit 0x8
 * marks a full refresh and is part of every mask tested, so invalidateAll redraws everything.
 */
package im.xingzhe.databinding;

import im.xingzhe.R;

public class DiscoveryFeedClubBinding extends android.databinding.ViewDataBinding  {

    /**
     * Describes the two included layouts: the one at binding index 9 sits under the root at index
     * 0, and the one at index 10 sits under the FrameLayout at index 4; 13 is the total slot count
     * that mapBindings also receives.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(4,
            new String[] {"item_discovery_feed_title_with_type_flag"},
            new int[] {10},
            new int[] {R.layout.item_discovery_feed_title_with_type_flag});
        sIncludes.setIncludes(0,
            new String[] {"item_discovery_feed_user"},
            new int[] {9},
            new int[] {R.layout.item_discovery_feed_user});
        // Views that have an id but no binding expression, mapped to their slots 11 and 12 in the
        // bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_image, 11);
        sViewsWithIds.put(R.id.image, 12);
    }
    @android.support.annotation.NonNull
    public final android.widget.ImageView image;
    @android.support.annotation.NonNull
    public final android.widget.ImageView typeIcon;
    /**
     * Binding of the layout included at slot 9 (item_discovery_feed_user); it receives the note
     * string, the navigator and the user.
     */
    @android.support.annotation.Nullable
    private final im.xingzhe.databinding.DiscoveryFeedUserBinding titleInclude;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout rootLayout;
    @android.support.annotation.NonNull
    private final android.support.v4.widget.Space leftSpace;
    @android.support.annotation.NonNull
    private final android.support.v4.widget.Space rightSpace;
    @android.support.annotation.NonNull
    private final android.widget.FrameLayout contentFrame;
    /**
     * Binding of the layout included at slot 10 inside contentFrame
     * (item_discovery_feed_title_with_type_flag); it receives the club title as subtitle and a
     * fixed title string.
     */
    @android.support.annotation.Nullable
    private final im.xingzhe.databinding.DiscoveryFeedTitleBinding userInclude;
    @android.support.annotation.NonNull
    private final android.widget.TextView cityText;
    @android.support.annotation.NonNull
    private final android.widget.TextView memberCountText;
    @android.support.annotation.NonNull
    private final android.widget.TextView cupCountText;
    @android.support.annotation.NonNull
    public final android.widget.RelativeLayout imageContainer;
    @android.support.annotation.NonNull
    public final android.widget.TextView descriptionText;
    /**
     * The three variables below are read only in executeBindings, and each setter pairs one of
     * them with one dirty bit.
     */
    @android.support.annotation.Nullable
    private im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener mFeedHeader;
    @android.support.annotation.Nullable
    private im.xingzhe.model.json.discovery.DiscoveryFeedItem.Club mClub;
    @android.support.annotation.Nullable
    private im.xingzhe.model.json.discovery.DiscoveryFeedItem.User mUser;

    public DiscoveryFeedClubBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull android.view.View root) {
        super(bindingComponent, root, 0);
        // Walks the inflated tree once and returns every view and included binding at a fixed
        // slot; the casts below depend on the slot numbers declared in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.image = (android.widget.ImageView) bindings[12];
        this.typeIcon = (android.widget.ImageView) bindings[1];
        // Clears the binding markers the layout placed on these views, now that mapBindings has
        // located them.
        this.typeIcon.setTag(null);
        this.titleInclude = (im.xingzhe.databinding.DiscoveryFeedUserBinding) bindings[9];
        // Marks the included binding as contained in this one, so its pending work is run from
        // this binding's executeBindings.
        setContainedBinding(this.titleInclude);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.leftSpace = (android.support.v4.widget.Space) bindings[2];
        this.leftSpace.setTag(null);
        this.rightSpace = (android.support.v4.widget.Space) bindings[3];
        this.rightSpace.setTag(null);
        this.contentFrame = (android.widget.FrameLayout) bindings[4];
        this.contentFrame.setTag(null);
        this.userInclude = (im.xingzhe.databinding.DiscoveryFeedTitleBinding) bindings[10];
        setContainedBinding(this.userInclude);
        this.cityText = (android.widget.TextView) bindings[5];
        this.cityText.setTag(null);
        this.memberCountText = (android.widget.TextView) bindings[6];
        this.memberCountText.setTag(null);
        this.cupCountText = (android.widget.TextView) bindings[7];
        this.cupCountText.setTag(null);
        this.imageContainer = (android.widget.RelativeLayout) bindings[11];
        this.descriptionText = (android.widget.TextView) bindings[8];
        this.descriptionText.setTag(null);
        // Attaches this binding to the root view so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // Schedules the first full bind; without it the views show layout defaults until a
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x8 alone already satisfies every mask checked
                // in executeBindings (0xa, 0x9, 0x8, 0xc), so the other bits add nothing.
                mDirtyFlags = 0x8L;
        }
        // The included bindings keep their own dirty state, so they must be invalidated
        // separately.
        titleInclude.invalidateAll();
        userInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own bits are checked under the lock first; the included bindings are
            // asked only when nothing is pending here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleInclude.hasPendingBindings()) {
            return true;
        }
        if (userInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Each id matched here is the same one its setter passes to notifyPropertyChanged; an
        // unknown id returns false so the caller knows the variable is not part of this layout.
        if (176 == variableId) {
            setFeedHeader((im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener) variable);
        }
        else if (25 == variableId) {
            setClub((im.xingzhe.model.json.discovery.DiscoveryFeedItem.Club) variable);
        }
        else if (175 == variableId) {
            setUser((im.xingzhe.model.json.discovery.DiscoveryFeedItem.User) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFeedHeader(@android.support.annotation.Nullable im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener FeedHeader) {
        this.mFeedHeader = FeedHeader;
        // The bit is ORed under the lock because executeBindings may be reading and clearing
        // mDirtyFlags at the same time.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(176);
        // Requests a deferred rebind, so several setters called in a row are handled by one
        // executeBindings pass.
        super.requestRebind();
    }
    @android.support.annotation.Nullable
    public im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener getFeedHeader() {
        return mFeedHeader;
    }
    public void setClub(@android.support.annotation.Nullable im.xingzhe.model.json.discovery.DiscoveryFeedItem.Club Club) {
        this.mClub = Club;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @android.support.annotation.Nullable
    public im.xingzhe.model.json.discovery.DiscoveryFeedItem.Club getClub() {
        return mClub;
    }
    public void setUser(@android.support.annotation.Nullable im.xingzhe.model.json.discovery.DiscoveryFeedItem.User User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(175);
        super.requestRebind();
    }
    @android.support.annotation.Nullable
    public im.xingzhe.model.json.discovery.DiscoveryFeedItem.User getUser() {
        return mUser;
    }

    @Override
    public void setLifecycleOwner(@android.support.annotation.Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that observed data inside the included layouts uses the same lifecycle
        // owner as this binding.
        titleInclude.setLifecycleOwner(lifecycleOwner);
        userInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // None of the variables is registered as an observable field, so nothing arriving through
        // this path marks anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears in one locked step: a setter running during the bind sets its bit
        // again and triggers a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String memberCountViewAndroidStringDiscoveryFeedClubCupCountClubCups = null;
        im.xingzhe.mvp.view.discovery.feed.DiscoveryActionListener feedHeader = mFeedHeader;
        int clubIsPartner = 0;
        int clubCups = 0;
        im.xingzhe.model.json.discovery.DiscoveryFeedItem.Club club = mClub;
        java.lang.String clubCity = null;
        java.lang.String clubTitleBindingClubDescription = null;
        boolean clubIsPartner1 = false;
        java.lang.String countViewAndroidStringDiscoveryFeedClubMemberCount = null;
        int clubIsPartnerViewVISIBLEViewGONE = 0;
        int clubIsPartnerViewGONEViewVISIBLE = 0;
        java.lang.String clubName = null;
        im.xingzhe.model.json.discovery.DiscoveryFeedItem.User user = mUser;
        int clubMembers = 0;

        // 0xa is club (0x2) or full refresh (0x8); the club-derived values are recomputed only in
        // those cases.
        if ((dirtyFlags & 0xaL) != 0) {

                // With a null club the values keep their defaults: 0 members, 0 cups, non-partner,
                // and a null city, title and description.
                if (club != null) {
                    clubIsPartner = club.getIsPartner();
                    clubCity = club.getCity();
                    clubName = club.getTitle();
                    clubMembers = club.getMembers();
                    clubTitleBindingClubDescription = club.getDescription();
                    clubCups = club.getCups();
                }

                // Only the exact value 1 counts as a partner; 0, 2 or any other value gives the
                // non-partner layout.
                clubIsPartner1 = (clubIsPartner) == (1);

                // Resources are taken from the view that shows the text; clubMembers is the format
                // argument, so a club with 25 members puts 25 into the placeholder.
                countViewAndroidStringDiscoveryFeedClubMemberCount = memberCountText.getResources().getString(R.string.discovery_feed_club_member_count, clubMembers);

                // Java string concatenation turns a null description into the word null after the
                // prefix.
                clubTitleBindingClubDescription = "口号:" + clubTitleBindingClubDescription;

                memberCountViewAndroidStringDiscoveryFeedClubCupCountClubCups = cupCountText.getResources().getString(R.string.discovery_feed_club_cup_count, clubCups);

            if((dirtyFlags & 0xaL) != 0) {
                if(clubIsPartner1) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }

                // partner clubs show the type icon and hide the right spacer
                clubIsPartnerViewGONEViewVISIBLE = clubIsPartner1 ? android.view.View.GONE : android.view.View.VISIBLE;
                clubIsPartnerViewVISIBLEViewGONE = clubIsPartner1 ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // For a partner club typeIcon and leftSpace become VISIBLE and rightSpace GONE; for
            // any other club the reverse applies.
            this.typeIcon.setVisibility(clubIsPartnerViewVISIBLEViewGONE);
            this.leftSpace.setVisibility(clubIsPartnerViewVISIBLEViewGONE);
            this.rightSpace.setVisibility(clubIsPartnerViewGONEViewVISIBLE);
            // The club title goes into the subtitle of the layout included at slot 10, not into a
            // view of this layout.
            this.userInclude.setSubtitle(clubName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityText, clubCity);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.memberCountText, countViewAndroidStringDiscoveryFeedClubMemberCount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cupCountText, memberCountViewAndroidStringDiscoveryFeedClubCupCountClubCups);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, clubTitleBindingClubDescription);
        }
        // 0x9 is feedHeader (0x1) or full refresh.
        if ((dirtyFlags & 0x9L) != 0) {
            this.titleInclude.setNavigator(feedHeader);
        }
        // These strings never change, so they are set only on a full refresh.
        if ((dirtyFlags & 0x8L) != 0) {
            this.titleInclude.setNote(getRoot().getResources().getString(R.string.discovery_feed_club_subtitle));
            this.userInclude.setTitle(getRoot().getResources().getString(R.string.club));
        }
        // 0xc is user (0x4) or full refresh.
        if ((dirtyFlags & 0xcL) != 0) {
            this.titleInclude.setUser(user);
        }
        // Runs the included bindings now, so the values just pushed into them reach their views in
        // the same pass.
        executeBindingsOn(titleInclude);
        executeBindingsOn(userInclude);
    }

    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the application-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates item_discovery_feed_club through DataBindingUtil, which creates this binding
        // and attaches the view to root only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<DiscoveryFeedClubBinding>inflate(inflater, R.layout.item_discovery_feed_club, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no parent layout params are applied, then binds the
        // detached view.
        return bind(inflater.inflate(R.layout.item_discovery_feed_club, null, false), bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding bind(@android.support.annotation.NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DiscoveryFeedClubBinding bind(@android.support.annotation.NonNull android.view.View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root inflated from this binding layout carries this tag; any other view,
        // including one with a null tag, is rejected before a binding is built on the wrong tree.
        if (!"layout/item_discovery_feed_club_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DiscoveryFeedClubBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): feedHeader
        flag 1 (0x2L): club
        flag 2 (0x4L): user
        flag 3 (0x8L): null
    flag mapping end*/
}
