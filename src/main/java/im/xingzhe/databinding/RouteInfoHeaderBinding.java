/*
 * Binds the views of the route_info_header layout to a LushuInfoViewModel, a Lushu and a
 * LushuActionsListener. Setters and view-model property changes only set bits in one shared dirty
 * mask and ask for a rebind. executeBindings later takes and clears that mask under the object
 * lock, recomputes only the values whose bits are set, and writes them into the views. Click
 * listeners are attached on a full rebind and all lead to _internalCallbackOnClick, which reads
 * the current handler and Lushu when the click happens. Instances come from the static inflate and
 * bind methods, which accept only a root view carrying this layout's tag.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.viewmodel.lushu.LushuActionsListener;
import im.xingzhe.viewmodel.lushu.LushuInfoViewModel;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

/**
 * Implements the callback Listener so that each OnClickListener wrapper built in the constructor
 * reports clicks back here, tagged with its own source id.
 */
public class RouteInfoHeaderBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no bound expression to slots 22 to 30 of the array filled by
     * mapBindings; they are exposed as fields but executeBindings never writes to them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.touserView, 22);
        sViewsWithIds.put(R.id.mapViewLayout, 23);
        sViewsWithIds.put(R.id.altitudeImage, 24);
        sViewsWithIds.put(R.id.route_userphoto, 25);
        sViewsWithIds.put(R.id.route_segment_top_user_photo, 26);
        sViewsWithIds.put(R.id.champion_plate_number, 27);
        sViewsWithIds.put(R.id.route_segment_top_user_detail, 28);
        sViewsWithIds.put(R.id.comment_count_line, 29);
        sViewsWithIds.put(R.id.isEmptyView, 30);
    }
    // views
    @NonNull
    public final ImageView imageLeft;
    @NonNull
    public final ImageView imageRight;
    @NonNull
    public final ImageView imageNext;
    @NonNull
    public final ImageView imageAltitude;
    @NonNull
    public final FontTextView championPlateNumber;
    @NonNull
    public final LinearLayout commentCountLine;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView distanceText;
    @NonNull
    public final TextView speedText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final RelativeLayout mapLayout;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Root-level image that shows the view model's icon drawable; it has no id of its own, so it
     * is reached only through this private field.
     */
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    public final TextView locationText;
    @NonNull
    public final ImageView moreIcon;
    @NonNull
    public final TextView lengthText;
    @NonNull
    public final LinearLayout actionLayout;
    @NonNull
    public final ImageView iconContent;
    @NonNull
    public final LinearLayout followLayout;
    @NonNull
    public final TextView followText;
    @NonNull
    public final UserAvatarView topUserAvatar;
    @NonNull
    public final FontTextView topUserTime;
    @NonNull
    public final TextView commentText;
    @NonNull
    public final TextView tagText;
    @NonNull
    public final LinearLayout tagLayout;
    @NonNull
    public final UserAvatarView userAvatar;
    @NonNull
    public final LinearLayout touserLayout;
    // variables
    @Nullable
    private LushuInfoViewModel viewModel;
    /**
     * lushu and handler are read only inside click callbacks, so replacing either one never
     * recomputes any view value.
     */
    @Nullable
    private Lushu lushu;
    @Nullable
    private LushuActionsListener handler;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mOnAddClick;
    /**
     * All ten wrappers are final and are created before the first rebind, so the listener objects
     * never change for the life of the binding.
     */
    @Nullable
    private final android.view.View.OnClickListener mOnDismissClick;
    @Nullable
    private final android.view.View.OnClickListener mOnEditClick;
    @Nullable
    private final android.view.View.OnClickListener mOnFollowClick;
    @Nullable
    private final android.view.View.OnClickListener mOnCommentClick;
    @Nullable
    private final android.view.View.OnClickListener mOnAvatarClick;
    @Nullable
    private final android.view.View.OnClickListener mOnPlayClick;
    @Nullable
    private final android.view.View.OnClickListener mOnLocationClick;
    @Nullable
    private final android.view.View.OnClickListener mOnImageClick;
    @Nullable
    private final android.view.View.OnClickListener mOnUserClick;

    /**
     * super(..., 1) reserves a single observed-object slot, used for the view model as local field
     * id 0. mapBindings walks the view tree once and fills 31 slots: 0 to 21 hold views with bound
     * expressions, and 22 to 30 hold the views found through sViewsWithIds.
     */
    public RouteInfoHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds);
        this.imageLeft = (ImageView) bindings[17];
        // Clears the layout's binding tag from each view that has a bound expression; views looked
        // up only by id (slots 22 to 30) are not touched.
        this.imageLeft.setTag(null);
        this.imageRight = (ImageView) bindings[19];
        this.imageRight.setTag(null);
        this.imageNext = (ImageView) bindings[18];
        this.imageNext.setTag(null);
        this.imageAltitude = (ImageView) bindings[24];
        this.championPlateNumber = (FontTextView) bindings[27];
        this.commentCountLine = (LinearLayout) bindings[29];
        this.nameText = (TextView) bindings[21];
        this.nameText.setTag(null);
        this.emptyText = (TextView) bindings[30];
        this.dateText = (TextView) bindings[9];
        this.dateText.setTag(null);
        this.distanceText = (TextView) bindings[7];
        this.distanceText.setTag(null);
        this.speedText = (TextView) bindings[5];
        this.speedText.setTag(null);
        this.timeText = (TextView) bindings[6];
        this.timeText.setTag(null);
        this.descriptionText = (TextView) bindings[3];
        this.descriptionText.setTag(null);
        this.avatarImage = (ImageView) bindings[8];
        this.avatarImage.setTag(null);
        this.mapLayout = (RelativeLayout) bindings[23];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.locationText = (TextView) bindings[12];
        this.locationText.setTag(null);
        this.moreIcon = (ImageView) bindings[13];
        this.moreIcon.setTag(null);
        this.lengthText = (TextView) bindings[4];
        this.lengthText.setTag(null);
        this.actionLayout = (LinearLayout) bindings[14];
        this.actionLayout.setTag(null);
        this.iconContent = (ImageView) bindings[28];
        this.followLayout = (LinearLayout) bindings[15];
        this.followLayout.setTag(null);
        this.followText = (TextView) bindings[16];
        this.followText.setTag(null);
        this.topUserAvatar = (UserAvatarView) bindings[26];
        this.topUserTime = (FontTextView) bindings[20];
        this.topUserTime.setTag(null);
        this.commentText = (TextView) bindings[2];
        this.commentText.setTag(null);
        this.tagText = (TextView) bindings[11];
        this.tagText.setTag(null);
        this.tagLayout = (LinearLayout) bindings[10];
        this.tagLayout.setTag(null);
        this.userAvatar = (UserAvatarView) bindings[25];
        this.touserLayout = (LinearLayout) bindings[22];
        // Records this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // listeners
        this.mOnAddClick = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.mOnDismissClick = new android.databinding.generated.callback.OnClickListener(this, 6);
        this.mOnEditClick = new android.databinding.generated.callback.OnClickListener(this, 4);
        this.mOnFollowClick = new android.databinding.generated.callback.OnClickListener(this, 7);
        this.mOnCommentClick = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.mOnAvatarClick = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.mOnPlayClick = new android.databinding.generated.callback.OnClickListener(this, 10);
        this.mOnLocationClick = new android.databinding.generated.callback.OnClickListener(this, 5);
        this.mOnImageClick = new android.databinding.generated.callback.OnClickListener(this, 8);
        this.mOnUserClick = new android.databinding.generated.callback.OnClickListener(this, 9);
        // The initial mask of -1 is replaced here by the full-refresh bit, so the first pass
        // updates every bound view and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (83 == variableId) {
            setLushu((Lushu) variable);
        }
        else if (56 == variableId) {
            setHandler((LushuActionsListener) variable);
        }
        else if (125 == variableId) {
            setViewModel((LushuInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x2, which lies outside the 0x1ffff9 gate in executeBindings, so the requested
     * rebind rewrites no view. The new Lushu is picked up on the next click.
     */
    public void setLushu(@Nullable Lushu lushu) {
        this.lushu = lushu;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    @Nullable
    public Lushu getLushu() {
        return lushu;
    }
    /**
     * Sets bit 0x4. Like the Lushu, the handler affects only later clicks, not any view state.
     */
    public void setHandler(@Nullable LushuActionsListener handler) {
        this.handler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Nullable
    public LushuActionsListener getHandler() {
        return handler;
    }
    public void setViewModel(@Nullable LushuInfoViewModel viewModel) {
        // Moves the property listener from the previous view model to the new one, or drops it
        // when null, so later property changes arrive at onFieldChange with local field id 0.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is included in every view-model mask, so a new view model, including null,
            // refreshes every value derived from it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(125);
        super.requestRebind();
    }
    @Nullable
    public LushuInfoViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the view model, is observed. Any other slot returns false, which marks
        // nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((LushuInfoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each view-model property id to one dirty bit. Returning true marks the change as
     * relevant; an id not listed returns false and leaves the mask unchanged.
     */
    private boolean onChangeViewModel(LushuInfoViewModel ViewModel, int fieldId) {
        // Property id 0 stands for a change to the whole object, so it sets 0x1, the bit that
        // every view-model mask includes.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 148) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 126) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 127) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 147) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 161) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 122) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 123) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 124) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 137) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 138) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 139) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared under the lock. A change arriving during the rest of the
        // pass sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field declarations
        final Lushu lushu = this.lushu;
        LushuActionsListener handler = this.handler;
        final LushuInfoViewModel viewModel = this.viewModel;
        // These defaults apply when the view model is null: null text, false flags that become
        // GONE, color 0 and not clickable. They are written only to views whose mask is dirty.
        String nameText = null;
        String timeText = null;
        String descriptionText = null;
        Drawable imageDrawable = null;
        String distanceText = null;
        String speedText = null;
        String locationText = null;
        String lengthText = null;
        String followText = null;
        String topUserTime = null;
        String commentText = null;
        String tagText = null;
        boolean dateVisible = false;
        int dateVisibility = 0;
        boolean descriptionVisible = false;
        int descriptionVisibility = 0;
        boolean actionVisible = false;
        int actionVisibility = 0;
        int tagTextColor = 0;
        boolean tagClickable = false;

        // 0x1ffff9 is the union of 0x1, every property bit from 0x8 to 0x80000, and 0x100000. It
        // leaves out 0x2 and 0x4, so a change to only lushu or handler skips every view-model
        // read.
        if ((dirtyFlags & 0x1ffff9L) != 0) {
                // Each mask joins the full-refresh bit, the view-model-replaced bit and one
                // property bit. For example, 0x100801 = 0x100000 | 0x800 | 0x1, so the visibility
                // of dateText is recomputed after invalidateAll, after setViewModel, or after
                // property 161 changes.
                if ((dirtyFlags & 0x100801L) != 0) {
                                                dateVisible = ((viewModel != null) ? viewModel.hasThreedLushu() : false);
                    if((dirtyFlags & 0x100801L) != 0) {
                        if(dateVisible)
                                {
                                        dirtyFlags |= 0x4000000L;
                                }
                        else
                                {
                                        dirtyFlags |= 0x2000000L;
                                }
                    }
                        // hasThreedLushu true gives VISIBLE; false or a null view model gives
                        // GONE, which also frees the view's layout space.
                        dateVisibility = ((dateVisible) ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                if ((dirtyFlags & 0x100081L) != 0) {
                                                // Altitude-range text goes to lengthText, and
                                                // further down elevation text goes to speedText and
                                                // average-grade text to timeText; the target views
                                                // follow these masks, not the view names.
                                                lengthText = ((viewModel != null) ? viewModel.getAltitudeRangeText() : null);
                }
                if ((dirtyFlags & 0x120001L) != 0) {
                                                followText = ((viewModel != null) ? viewModel.getTrackUserName() : null);
                }
                if ((dirtyFlags & 0x100401L) != 0) {
                                                distanceText = ((viewModel != null) ? viewModel.getDistanceText() : null);
                }
                if ((dirtyFlags & 0x140001L) != 0) {
                                                topUserTime = ((viewModel != null) ? viewModel.getTrackDurationText() : null);
                }
                if ((dirtyFlags & 0x102001L) != 0) {
                                                tagText = ((viewModel != null) ? viewModel.getUsernameText() : null);
                }
                if ((dirtyFlags & 0x100009L) != 0) {
                                                imageDrawable = ((viewModel != null) ? viewModel.getIconDrawable() : null);
                }
                if ((dirtyFlags & 0x104001L) != 0) {
                                                // With a null view model the color stays 0, a fully
                                                // transparent ARGB value, so the username text would
                                                // not show.
                                                tagTextColor = ((viewModel != null) ? viewModel.getUsernameColor() : 0);
                }
                if ((dirtyFlags & 0x108001L) != 0) {
                                                // Server-id text goes to locationText, while
                                                // hasServerId below decides whether descriptionText
                                                // is shown.
                                                locationText = ((viewModel != null) ? viewModel.getServerIdText() : null);
                }
                if ((dirtyFlags & 0x180001L) != 0) {
                                                nameText = ((viewModel != null) ? viewModel.getTitle() : null);
                }
                if ((dirtyFlags & 0x100011L) != 0) {
                                                commentText = ((viewModel != null) ? viewModel.getCommentCountText() : null);
                }
                if ((dirtyFlags & 0x100101L) != 0) {
                                                speedText = ((viewModel != null) ? viewModel.getElevationText() : null);
                }
                if ((dirtyFlags & 0x100021L) != 0) {
                                                descriptionText = ((viewModel != null) ? viewModel.getDescriptionText() : null);
                }
                if ((dirtyFlags & 0x100041L) != 0) {
                                                descriptionVisible = ((viewModel != null) ? viewModel.hasServerId() : false);
                    if((dirtyFlags & 0x100041L) != 0) {
                        if(descriptionVisible)
                                {
                                        dirtyFlags |= 0x400000L;
                                }
                        else
                                {
                                        dirtyFlags |= 0x200000L;
                                }
                    }
                        descriptionVisibility = ((descriptionVisible) ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                if ((dirtyFlags & 0x110001L) != 0) {
                                                // hasTrackSegment shows or hides the whole
                                                // actionLayout group, not one view.
                                                actionVisible = ((viewModel != null) ? viewModel.hasTrackSegment() : false);
                    if((dirtyFlags & 0x110001L) != 0) {
                        if(actionVisible)
                                {
                                        dirtyFlags |= 0x1000000L;
                                }
                        else
                                {
                                        dirtyFlags |= 0x800000L;
                                }
                    }
                        actionVisibility = ((actionVisible) ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                if ((dirtyFlags & 0x101001L) != 0) {
                                                // isNotOwner decides whether tagText is clickable; a
                                                // null view model counts as not clickable.
                                                tagClickable = ((viewModel != null) ? viewModel.isNotOwner() : false);
                }
                if ((dirtyFlags & 0x100201L) != 0) {
                                                timeText = ((viewModel != null) ? viewModel.getAvgGradeText() : null);
                }
        }
        // Listeners are set only on the full-refresh bit, that is, on the first pass and after
        // invalidateAll; later passes leave them as they are.
        if ((dirtyFlags & 0x100000L) != 0) {
                this.imageLeft.setOnClickListener(mOnImageClick);
                this.imageRight.setOnClickListener(mOnPlayClick);
                this.imageNext.setOnClickListener(mOnUserClick);
                this.dateText.setOnClickListener(mOnAddClick);
                this.avatarImage.setOnClickListener(mOnAvatarClick);
                this.locationText.setOnClickListener(mOnLocationClick);
                this.moreIcon.setOnClickListener(mOnDismissClick);
                this.followLayout.setOnClickListener(mOnFollowClick);
                this.commentText.setOnClickListener(mOnCommentClick);
        }
        if ((dirtyFlags & 0x180001L) != 0) {
                // The writes below each repeat the mask used to compute their value, so a view is
                // touched only when its own value was recomputed in this pass.
                TextViewBindingAdapter.setText(this.nameText, nameText);
        }
        if ((dirtyFlags & 0x100801L) != 0) {
                this.dateText.setVisibility(dateVisibility);
        }
        if ((dirtyFlags & 0x100401L) != 0) {
                TextViewBindingAdapter.setText(this.distanceText, distanceText);
        }
        if ((dirtyFlags & 0x100101L) != 0) {
                TextViewBindingAdapter.setText(this.speedText, speedText);
        }
        if ((dirtyFlags & 0x100201L) != 0) {
                TextViewBindingAdapter.setText(this.timeText, timeText);
        }
        if ((dirtyFlags & 0x100021L) != 0) {
                TextViewBindingAdapter.setText(this.descriptionText, descriptionText);
        }
        if ((dirtyFlags & 0x100041L) != 0) {
                this.descriptionText.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x100009L) != 0) {
                // Only the icon drawable is bound to the root-level image; its click handling is
                // not set here.
                ImageViewBindingAdapter.setImageDrawable(this.mboundView1, imageDrawable);
        }
        if ((dirtyFlags & 0x108001L) != 0) {
                TextViewBindingAdapter.setText(this.locationText, locationText);
        }
        if ((dirtyFlags & 0x100081L) != 0) {
                TextViewBindingAdapter.setText(this.lengthText, lengthText);
        }
        if ((dirtyFlags & 0x110001L) != 0) {
                this.actionLayout.setVisibility(actionVisibility);
        }
        if ((dirtyFlags & 0x120001L) != 0) {
                TextViewBindingAdapter.setText(this.followText, followText);
        }
        if ((dirtyFlags & 0x140001L) != 0) {
                TextViewBindingAdapter.setText(this.topUserTime, topUserTime);
        }
        if ((dirtyFlags & 0x100011L) != 0) {
                TextViewBindingAdapter.setText(this.commentText, commentText);
        }
        if ((dirtyFlags & 0x102001L) != 0) {
                TextViewBindingAdapter.setText(this.tagText, tagText);
        }
        if ((dirtyFlags & 0x104001L) != 0) {
                // Text and color of tagText use separate masks, so a change in color alone leaves
                // the text untouched.
                this.tagText.setTextColor(tagTextColor);
        }
        if ((dirtyFlags & 0x101001L) != 0) {
                // Sets mOnEditClick (source 4) together with the clickable flag from isNotOwner.
                // Unlike the other listeners, it is re-applied whenever bit 0x1000 or 0x1 changes.
                ViewBindingAdapter.setOnClick(this.tagText, mOnEditClick, tagClickable);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        final int flag = sourceId;
        switch(flag) {
            // Source 3 is the dateText listener. It passes the current Lushu, which may be null,
            // to onOpen.
            case 3: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {

                    // lushu
                    final Lushu lushu = this.lushu;

                    handler.onOpen(lushu);
                }
                break;
            }
            // Source 6 is the moreIcon listener and calls onRefresh with no arguments.
            case 6: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onRefresh();
                }
                break;
            }
            // Source 4 is the tagText listener and passes the current Lushu to onShare.
            case 4: {
                // localize variables for thread safety
                // lushu
                final Lushu lushu = this.lushu;
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onShare(lushu);
                }
                break;
            }
            // Source 7 is the followLayout listener and passes the current Lushu to onDelete.
            case 7: {
                // localize variables for thread safety
                // lushu
                final Lushu lushu = this.lushu;
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onDelete(lushu);
                }
                break;
            }
            // Source 1 is the commentText listener and calls onStart with no arguments.
            case 1: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onStart();
                }
                break;
            }
            // Source 2 is the avatarImage listener and passes the current Lushu to onUpdate.
            case 2: {
                // localize variables for thread safety
                // lushu
                final Lushu lushu = this.lushu;
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onUpdate(lushu);
                }
                break;
            }
            // Source 10 is the imageRight listener. imageLeft, imageNext and imageRight all call
            // onStartAt, with indexes 0, 1 and 2.
            case 10: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onStartAt(2);
                }
                break;
            }
            // Source 5 is the locationText listener and passes the current Lushu to onCollect.
            case 5: {
                // localize variables for thread safety
                // lushu
                final Lushu lushu = this.lushu;
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onCollect(lushu);
                }
                break;
            }
            // Source 8 is the imageLeft listener: onStartAt(0).
            case 8: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onStartAt(0);
                }
                break;
            }
            // Source 9 is the imageNext listener: onStartAt(1).
            case 9: {
                // localize variables for thread safety
                // handler
                final LushuActionsListener handler = this.handler;
                // handler != null
                final boolean handlerJavaLangObjectNull = (handler) != (null);



                if (handlerJavaLangObjectNull) {


                    handler.onStartAt(1);
                }
                break;
            }
        }
    }
    @NonNull
    public static RouteInfoHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // root and attachToRoot behave as in LayoutInflater.inflate; the cast holds because this
        // layout id maps to this binding class.
        return (RouteInfoHeaderBinding)DataBindingUtil.inflate(inflater, R.layout.route_info_header, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RouteInfoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no layout params from a parent. bind then
        // checks the root's tag before building the binding.
        return bind(inflater.inflate(R.layout.route_info_header, null, false), bindingComponent);
    }
    @NonNull
    public static RouteInfoHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RouteInfoHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/route_info_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RouteInfoHeaderBinding(bindingComponent, view);
    }
}
