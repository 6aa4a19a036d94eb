/*
 * Binds an observed route-comment view model and a click handler to a list-item layout. The view
 * model is registered as local field 0. Replacing it, or any change to one of its five tracked
 * properties, sets a dirty bit, and executeBindings then calls only the matching getters and
 * writes text or colour to three text views. The handler and position also set bits, but no view
 * depends on them; instead, both are read when the more view is clicked, and the handler receives
 * the position. The constructor maps twelve view slots, creates the click listener and schedules a
 * full first pass.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.viewmodel.lushu.LushuCommentViewModel;
import im.xingzhe.viewmodel.lushu.ProgressListener;
import im.xingzhe.view.UserAvatarView;

/**
 * Receives clicks forwarded by the generated listener through _internalCallbackOnClick.
 */
public class RouteInfoAdapterItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 6 to 11 are views found by id; slots 0 to 5 come from binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView distanceView;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final ImageView avatarIconView;
    @NonNull
    public final ImageView arrowView;
    @NonNull
    public final ImageView mapIconView;
    @NonNull
    public final LinearLayout addPhotoLayout;
    @NonNull
    public final ImageView moreView;
    @NonNull
    private final LinearLayout headerLayout;
    @NonNull
    private final LinearLayout footerLayout;
    @NonNull
    public final TextView timeView;
    @NonNull
    public final UserAvatarView userAvatarView;
    @NonNull
    public final LinearLayout photoListLayout;
    /**
     * The single listener, with id 1, forwards clicks on the more view to
     * _internalCallbackOnClick. It is attached only on a full-invalidate pass.
     */
    @Nullable
    private final View.OnClickListener moreClickListener;
    @Nullable
    private ProgressListener clickHandler;
    @Nullable
    private LushuCommentViewModel routeInfo;
    @Nullable
    private Integer position;
    /**
     * Pending-update bits: 1 model replaced or all of its properties changed, 2 handler, 4
     * position, 8 to 128 one bit per tracked model property, 256 everything. It starts at -1 and
     * is reset to 256 by the constructor's invalidateAll. Every access holds this object's lock.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.userProfileView, 6);
        sViewsWithIds.put(R.id.photoView, 7);
        sViewsWithIds.put(R.id.ll_add_picture, 8);
        sViewsWithIds.put(R.id.listphoto1, 9);
        sViewsWithIds.put(R.id.listphoto2, 10);
        sViewsWithIds.put(R.id.listphoto3, 11);
    }

    public RouteInfoAdapterItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 tells the base class there is one observable slot, which the view model uses.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.distanceView = (TextView) bindings[5];
        this.distanceView.setTag(null);
        this.nameView = (TextView) bindings[3];
        this.nameView.setTag(null);
        // Views found by id keep their tags; only the views taken from binding tags get those tags
        // cleared.
        this.avatarIconView = (ImageView) bindings[9];
        this.arrowView = (ImageView) bindings[10];
        this.mapIconView = (ImageView) bindings[11];
        this.addPhotoLayout = (LinearLayout) bindings[8];
        this.moreView = (ImageView) bindings[4];
        this.moreView.setTag(null);
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.footerLayout = (LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        this.timeView = (TextView) bindings[2];
        this.timeView.setTag(null);
        this.userAvatarView = (UserAvatarView) bindings[7];
        this.photoListLayout = (LinearLayout) bindings[6];
        setRootTag(root);
        // Created before invalidateAll, so the first pass, which sees bit 256, can attach it.
        this.moreClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 is part of every view's mask, so all views are rebound
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false. A value of the wrong type throws ClassCastException, while
        // null passes the cast and clears the property.
        if (56 == variableId) {
            setHandler((ProgressListener) variable);
        } else if (91 == variableId) {
            setViewModel((LushuCommentViewModel) variable);
        } else if (107 != variableId) {
            return false;
        } else {
            setPosition((Integer) variable);
        }
        return true;
    }

    /**
     * Bit 2 appears in no mask in executeBindings, so changing the handler redraws nothing. The
     * new handler takes effect on the next click.
     */
    public void setHandler(@Nullable ProgressListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    @Nullable
    public ProgressListener getHandler() {
        return this.clickHandler;
    }

    public void setViewModel(@Nullable LushuCommentViewModel routeInfo) {
        // Stops observing the previous model and starts observing this one under local id 0, so
        // its property changes arrive in onFieldChange.
        updateRegistration(0, routeInfo);
        this.routeInfo = routeInfo;
        synchronized (this) {
            // Bit 1 is in all five model masks (321, 273, 265, 289, 385), so replacing the model
            // refreshes every model-derived value.
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(91);
        super.requestRebind();
    }

    @Nullable
    public LushuCommentViewModel getViewModel() {
        return this.routeInfo;
    }

    /**
     * As with the handler, bit 4 triggers no view update; the position is only read when the more
     * view is clicked.
     */
    public void setPosition(@Nullable Integer position) {
        this.position = position;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(107);
        super.requestRebind();
    }

    @Nullable
    public Integer getPosition() {
        return this.position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed. Returning true asks the base class to
        // schedule a pass.
        switch (localFieldId) {
            case 0:
                return onRouteInfoChanged((LushuCommentViewModel) object, fieldId);
            default:
                return false;
        }
    }

    // Maps a changed property of the observed route info to its dirty flag
    private boolean onRouteInfoChanged(LushuCommentViewModel routeInfo, int fieldId) {
        // Field id 0 sets the same bit as a replaced model, so every model-derived view is
        // refreshed. Each other known id sets one bit that is read by one getter. Unknown ids
        // return false, so no pass is scheduled.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 177) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
            return true;
        } else if (fieldId == 93) {
            synchronized (this) {
                dirtyFlags |= 16L;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                dirtyFlags |= 32L;
            }
            return true;
        } else if (fieldId == 38) {
            synchronized (this) {
                dirtyFlags |= 64L;
            }
            return true;
        } else if (fieldId != 28) {
            return false;
        } else {
            synchronized (this) {
                dirtyFlags |= 128L;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Takes and clears the bits in one locked step, so changes arriving mid-pass are kept for
        // the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ProgressListener clickHandler = this.clickHandler;
        LushuCommentViewModel routeInfo = this.routeInfo;
        Integer position = this.position;
        // These defaults stay in place when the model is null, so an item with no model gets null
        // text and colour 0.
        int routeInfoTimeColor = 0;
        String routeInfoUserName = null;
        String routeInfoTimeText = null;
        CharSequence routeInfoContentText = null;
        int routeInfoUserColor = 0;
        // 505 is the union of every model bit and 256; getters run only inside this block and only
        // for a non-null model. Example: a change to property 37 sets bit 32. Since 32 & 289 is
        // nonzero, only getTimeText runs, and only nameView's text is written.
        if ((505 & dirtyFlags) != 0) {
            if ((321 & dirtyFlags) != 0 && routeInfo != null) {
                routeInfoTimeColor = routeInfo.getTimeColor();
            }
            if ((273 & dirtyFlags) != 0 && routeInfo != null) {
                routeInfoUserColor = routeInfo.getUserColor();
            }
            if ((265 & dirtyFlags) != 0 && routeInfo != null) {
                routeInfoUserName = routeInfo.getUserName();
            }
            if ((289 & dirtyFlags) != 0 && routeInfo != null) {
                routeInfoTimeText = routeInfo.getTimeText();
            }
            if ((385 & dirtyFlags) != 0 && routeInfo != null) {
                routeInfoContentText = routeInfo.getContentText();
            }
        }
        // The content text goes to distanceView, the time text and colour go to nameView, and the
        // user name and colour go to timeView.
        if ((385 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.distanceView, routeInfoContentText);
        }
        if ((289 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.nameView, routeInfoTimeText);
        }
        if ((321 & dirtyFlags) != 0) {
            this.nameView.setTextColor(routeInfoTimeColor);
        }
        // Mask 256 holds no other bit, so only a full invalidate attaches the click listener.
        if ((256 & dirtyFlags) != 0) {
            this.moreView.setOnClickListener(this.moreClickListener);
        }
        if ((265 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.timeView, routeInfoUserName);
        }
        if ((273 & dirtyFlags) != 0) {
            this.timeView.setTextColor(routeInfoUserColor);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        Integer position = this.position;
        ProgressListener clickHandler = this.clickHandler;
        boolean callbackBindingNull = clickHandler != null;
        if (callbackBindingNull) {
            clickHandler.onProgress(position);
        }
    }

    @NonNull
    public static RouteInfoAdapterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RouteInfoAdapterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates this binding for the layout. With
        // attachToRoot false, the root only supplies layout params.
        return (RouteInfoAdapterItemBinding) DataBindingUtil.inflate(inflater, R.layout.route_info_adapter_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RouteInfoAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RouteInfoAdapterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the resulting root view directly.
        return bind(inflater.inflate(R.layout.route_info_adapter_item, null, false), bindingComponent);
    }

    @NonNull
    public static RouteInfoAdapterItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RouteInfoAdapterItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root view without this layout's tag, including an untagged one, makes bind throw.
        if ("layout/route_info_adapter_item_0".equals(view.getTag())) {
            return new RouteInfoAdapterItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
