/*
 * Binds the map sync screen's views to four plain variables: a data flag, a hint flag, a title and
 * a click listener. Each setter ORs its own bit into mDirtyFlags and requests a rebind.
 * executeBindings then updates only the views tied to the set bits. The bits are 0x1 hasData, 0x2
 * click listener, 0x4 title, 0x8 showHint and 0x10 full rebind. No field is observed, so changes
 * inside these values never trigger a rebind; only the setters do.
 */
package im.xingzhe.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SprintMapBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The refresh layout and detail text are found by id in slots 6 and 7. The other six views use
     * binding tags in slots 0 to 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 6);
        sViewsWithIds.put(R.id.tv_show_usb_import_detail, 7);
    }
    // views
    @NonNull
    public final LinearLayout layoutConnected;
    @NonNull
    public final LinearLayout layoutSync;
    @NonNull
    private final LinearLayout layoutRoot;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final LinearLayout layoutDisconnected;
    @NonNull
    private final TextView refreshButton;
    @NonNull
    public final PtrFrameLayout refreshLayout;
    @NonNull
    public final TextView detailText;
    // variables
    @Nullable
    private String mTitle;
    @Nullable
    private Boolean mShowHint;
    @Nullable
    private android.view.View.OnClickListener mClickListener;
    @Nullable
    private Boolean mHasData;
    // listeners
    private ClickListenerWrapper mClickListenerWrapper;
    /**
     * -1 marks everything pending until the constructor's invalidateAll narrows it to the
     * full-rebind bit 0x10.
     */
    private long mDirtyFlags = -1L;

    public SprintMapBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // The two id-found views keep their tags because they were not located by binding tag;
        // every tag-found view gets its tag cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.layoutConnected = (LinearLayout) bindings[3];
        this.layoutConnected.setTag(null);
        this.layoutSync = (LinearLayout) bindings[1];
        this.layoutSync.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.layoutDisconnected = (LinearLayout) bindings[4];
        this.layoutDisconnected.setTag(null);
        this.refreshButton = (TextView) bindings[5];
        this.refreshButton.setTag(null);
        this.refreshLayout = (PtrFrameLayout) bindings[6];
        this.detailText = (TextView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 appears in every mask tested in executeBindings, so all four view groups
                // refresh.
                mDirtyFlags = 0x10L;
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
        if (60 == variableId) {
            setHasData((Boolean) variable);
        }
        else if (3 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (114 == variableId) {
            setTitle((String) variable);
        }
        else if (71 == variableId) {
            setShowHint((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHasData(@Nullable Boolean HasData) {
        this.mHasData = HasData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(60);
        super.requestRebind();
    }
    @Nullable
    public Boolean getHasData() {
        return mHasData;
    }
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public android.view.View.OnClickListener getClickListener() {
        return mClickListener;
    }
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(114);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    public void setShowHint(@Nullable Boolean ShowHint) {
        this.mShowHint = ShowHint;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(71);
        super.requestRebind();
    }
    @Nullable
    public Boolean getShowHint() {
        return mShowHint;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and reset under the lock, so a setter called during binding
            // queues another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean hasData = mHasData;
        android.view.View.OnClickListener clickListener = mClickListener;
        java.lang.String title = mTitle;
        java.lang.Boolean showHint = mShowHint;
        int hasDataViewGONEViewVISIBLE = 0;
        int hasDataViewVISIBLEViewGONE = 0;
        ClickListenerWrapper clickListenerWrapperClickListener = null;
        int showHintViewVISIBLEViewINVISIBLE = 0;

        if ((dirtyFlags & 0x11L) != 0) {
            // safeUnbox turns null into false. So with hasData null, the connected layout is GONE
            // and the disconnected layout is VISIBLE; with true, the two swap.
            boolean hasDataValue = ViewDataBinding.safeUnbox(hasData);
            if (hasDataValue) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
            } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
            }
            hasDataViewVISIBLEViewGONE = hasDataValue ? View.VISIBLE : View.GONE;
            hasDataViewGONEViewVISIBLE = hasDataValue ? View.GONE : View.VISIBLE;
        }
        // The wrapper is created once and reused on later rebinds. With a null listener this block
        // is skipped, the local stays null and the refresh button's listener is cleared.
        if ((dirtyFlags & 0x12L) != 0 && clickListener != null) {
                ClickListenerWrapper clickListenerWrapper;
                if (mClickListenerWrapper == null) {
                    clickListenerWrapper = new ClickListenerWrapper();
                    mClickListenerWrapper = clickListenerWrapper;
                } else {
                    clickListenerWrapper = mClickListenerWrapper;
                }
                clickListenerWrapperClickListener = clickListenerWrapper.setListener(clickListener);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // showHint null or false gives INVISIBLE, so the sync layout keeps its space; only
            // true shows it.
            boolean showHintValue = ViewDataBinding.safeUnbox(showHint);
            if (showHintValue) {
                    dirtyFlags |= 0x100L;
            } else {
                    dirtyFlags |= 0x80L;
            }
            showHintViewVISIBLEViewINVISIBLE = showHintValue ? View.VISIBLE : View.INVISIBLE;
        }

        if ((dirtyFlags & 0x11L) != 0) {
            this.layoutConnected.setVisibility(hasDataViewVISIBLEViewGONE);
            this.layoutDisconnected.setVisibility(hasDataViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.layoutSync.setVisibility(showHintViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // A null title clears the text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.refreshButton.setOnClickListener(clickListenerWrapperClickListener);
        }
    }
    // forwards clicks to the bound listener
    public static class ClickListenerWrapper implements android.view.View.OnClickListener{
        /**
         * onClick calls this directly. The binding hands the wrapper to a view only after
         * setListener received a non-null listener.
         */
        private android.view.View.OnClickListener mListener;
        /**
         * Returning null for a null listener lets the caller pass the result straight to
         * setOnClickListener and clear it.
         */
        public ClickListenerWrapper setListener(android.view.View.OnClickListener listener){
        mListener = listener;
        return listener == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            mListener.onClick(view);
        }
    }
    @NonNull
    public static SprintMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflating through DataBindingUtil lets the parent supply layout params and, when
        // attachToRoot is true, attach the view.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sprint_map, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the root tag and binds.
        return bind(inflater.inflate(R.layout.activity_sprint_map, null, false), bindingComponent);
    }
    @NonNull
    public static SprintMapBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only this layout's root carries this tag. A view from any other layout is rejected
        // before slot casting.
        if (!"layout/activity_sprint_map_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintMapBinding(bindingComponent, view);
    }
}
