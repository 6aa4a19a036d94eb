/*
 * Binds a LushuStatusViewModel, a Lushu and a LushuListener to a row of two texts, each showing an
 * icon and a count text from the view model. Only the view model is observed; the Lushu and the
 * listener are plain fields that are read when they are needed. Setters set dirty bits and request
 * a rebind, and executeBindings copies view-model values into the texts. The two click listeners
 * created in the constructor route through _internalCallbackOnClick, which calls the listener with
 * the current Lushu.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.viewmodel.lushu.LushuListener;
import im.xingzhe.viewmodel.lushu.LushuStatusViewModel;
import im.xingzhe.model.database.Lushu;

public class LayoutCommentCollapsedRouteInfoBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits under synchronized(this): 0x1 is the view model, 0x2 the Lushu, 0x4 the listener, 0x8
     * to 0x40 the view-model properties, and 0x80 a full refresh.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView startText;

    @NonNull
    public final TextView endText;

    @Nullable
    private LushuStatusViewModel routeInfo;

    @Nullable
    private Lushu lushu;

    @Nullable
    private LushuListener clickListener;

    @Nullable
    private final View.OnClickListener startClickListener;

    @Nullable
    private final View.OnClickListener endClickListener;

    public LayoutCommentCollapsedRouteInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Three slots: slot 0 is the root, slot 2 the start text and slot 1 the end text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.startText = (TextView) bindings[2];
        this.startText.setTag(null);
        this.endText = (TextView) bindings[1];
        this.endText.setTag(null);
        setRootTag(root);
        // The ids 2 and 1 passed here are the sourceId values that _internalCallbackOnClick
        // switches on: 2 for the start text, 1 for the end text.
        this.startClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.endClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 128 is 0x80, which also gates the click-listener hookup in executeBindings.
                mDirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 83, 56 and 91 map to the three setters. Any other id returns false.
        if (83 == variableId) {
            setLushu((Lushu) variable);
        }
        else if (56 == variableId) {
            setClickListener((LushuListener) variable);
        }
        else if (91 == variableId) {
            setRouteInfo((LushuStatusViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLushu(@Nullable Lushu Lushu) {
        // The Lushu is stored without updateRegistration, so it is not observed. No mask in
        // executeBindings tests 0x2; the new value matters only to later clicks.
        this.lushu = Lushu;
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

    public void setClickListener(@Nullable LushuListener ClickListener) {
        // The listener is read at click time, so a new one takes effect without re-attaching the
        // view listeners. Bit 0x4 is tested by no mask below.
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Nullable
    public LushuListener getClickListener() {
        return clickListener;
    }

    public void setRouteInfo(@Nullable LushuStatusViewModel RouteInfo) {
        // Registers the view model in local slot 0 so that its property changes reach
        // onChangeRouteInfo.
        updateRegistration(0, RouteInfo);
        this.routeInfo = RouteInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(91);
        super.requestRebind();
    }
    @Nullable
    public LushuStatusViewModel getRouteInfo() {
        return routeInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRouteInfo((LushuStatusViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRouteInfo(LushuStatusViewModel RouteInfo, int fieldId) {
        // fieldId 0 sets the same bit as a new view model, which re-reads all four values. Ids
        // 119, 120, 27 and 26 each set one bit; unknown ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 119) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 120) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable routeInfoStartDrawable = null;
        Drawable routeInfoEndDrawable = null;
        java.lang.String routeInfoInLushuCountText = null;
        java.lang.String routeInfoInCollectionText = null;



        Lushu Lushu = this.lushu;
        LushuListener clickListener = this.clickListener;
        LushuStatusViewModel routeInfo = this.routeInfo;

        // 0xf9 is every view-model bit plus 0x80. Bits 0x2 and 0x4 are left out, so a change to
        // only the Lushu or the listener reads nothing.
        if ((dirtyFlags & 0xf9L) != 0) {


                // For example, 0x91 is 0x80 | 0x10 | 0x1: a full refresh, a new view model, or
                // property bit 0x10 re-reads the count text.
                if ((dirtyFlags & 0x91L) != 0) {

                        if (routeInfo != null) {
                                routeInfoInLushuCountText = routeInfo.getCountText();
                        }
                }
                if ((dirtyFlags & 0x89L) != 0) {

                        if (routeInfo != null) {
                                routeInfoEndDrawable = routeInfo.getIcon();
                        }
                }
                if ((dirtyFlags & 0xc1L) != 0) {

                        if (routeInfo != null) {
                                routeInfoInCollectionText = routeInfo.getCollectCountText();
                        }
                }
                if ((dirtyFlags & 0xa1L) != 0) {

                        if (routeInfo != null) {
                                routeInfoStartDrawable = routeInfo.getCollectIcon();
                        }
                }
        }
        if ((dirtyFlags & 0xa1L) != 0) {
                // With a null view model the local stays null, so the start icon is cleared.
                TextViewBindingAdapter.setDrawableLeft(this.startText, routeInfoStartDrawable);
                TextViewBindingAdapter.setDrawableStart(this.startText, routeInfoStartDrawable);
        }
        // Only a full refresh (0x80) attaches the click listeners, so this happens after
        // construction and again only when invalidateAll runs.
        if ((dirtyFlags & 0x80L) != 0) {
                this.startText.setOnClickListener(this.startClickListener);
                this.endText.setOnClickListener(this.endClickListener);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
                TextViewBindingAdapter.setText(this.startText, routeInfoInCollectionText);
        }
        if ((dirtyFlags & 0x89L) != 0) {
                TextViewBindingAdapter.setDrawableLeft(this.endText, routeInfoEndDrawable);
                TextViewBindingAdapter.setDrawableStart(this.endText, routeInfoEndDrawable);
        }
        if ((dirtyFlags & 0x91L) != 0) {
                TextViewBindingAdapter.setText(this.endText, routeInfoInLushuCountText);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1 :
            {
                // clickListener
                LushuListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;
                // lushu
                Lushu lushu = this.lushu;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    // A click on the end text (id 1) reports an addition.
                    clickListener.onLushuAdded(lushu);
                }
                break;
            }
            case 2 :
            {
                // clickListener
                LushuListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;
                // lushu
                Lushu lushu = this.lushu;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    // A click on the start text (id 2) reports a removal.
                    clickListener.onLushuRemoved(lushu);
                }
                break;
            }
        }
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutCommentCollapsedRouteInfoBinding)DataBindingUtil.inflate(inflater, R.layout.layout_comment_collapsed_route_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_comment_collapsed_route_info, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCommentCollapsedRouteInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's generated tag is accepted; anything else throws a
        // RuntimeException.
        if (!"layout/layout_comment_collapsed_route_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutCommentCollapsedRouteInfoBinding(bindingComponent, view);
    }

}
