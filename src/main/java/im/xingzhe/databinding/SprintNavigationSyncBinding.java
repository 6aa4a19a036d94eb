/*
 * Binds the activity_sprint_navigation_sync layout to five variables. title sets the text of
 * titleView, count enables or disables it, expanded switches between loadingLayout and
 * emptyLayout, and showEmpty shows or hides emptyFrame. A click on titleView calls load on the
 * callback. Setters record a bit in mDirtyFlags under the object lock and request a rebind;
 * executeBindings takes and clears the bits and updates only the views whose masks overlap. Null
 * Boolean values count as false.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.Loadable;

/**
 * activity_sprint_navigation_sync 布局的视图绑定类
 * <p>
 * field: {@link #count} 当前项内数据数量，会影响同步按钮的可用状态，<=0 就会禁用按钮，否则启用按钮
 */
public class SprintNavigationSyncBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    /**
     * refresh_layout and rv_list are found by id into slots 5 and 6, so their tags are not cleared
     * in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.refresh_layout, 5);
        sViewsWithIds.put(R.id.rv_list, 6);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.FrameLayout emptyFrame;
    @NonNull
    private final android.widget.LinearLayout loadingLayout;
    @NonNull
    private final android.widget.TextView titleView;
    @NonNull
    private final android.widget.LinearLayout emptyLayout;
    /**
     * Public for the host to set up refreshing and the adapter. No binding expression touches
     * these two views.
     */
    public final in.srain.cube.views.ptr.PtrFrameLayout refreshLayout;
    public final android.support.v7.widget.RecyclerView list;
    // variables
    @Nullable
    private String title;
    @Nullable
    private Boolean expanded;
    @Nullable
    private im.xingzhe.databinding.sync.Loadable callback;
    @Nullable
    private int count;
    @Nullable
    private Boolean showEmpty;
    /**
     * Pending-change bits: 0x1 title, 0x2 expanded, 0x4 callback, 0x8 count, 0x10 showEmpty, 0x20
     * full refresh. It starts at -1, and invalidateAll narrows it to 0x20.
     */
    private long mDirtyFlags = -1L;

    /**
     * The single click source, id 1. It lands in _internalCallbackOnClick, which calls load on
     * whatever callback is set at that moment.
     */
    @Nullable
    private final android.view.View.OnClickListener actionClickListener;

    public SprintNavigationSyncBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: tagged views in 0 to 4 and the id-mapped views in 5 and 6. The casts below
        // must follow that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyFrame = (android.widget.FrameLayout) bindings[1];
        this.emptyFrame.setTag(null);
        this.loadingLayout = (android.widget.LinearLayout) bindings[2];
        this.loadingLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[3];
        this.titleView.setTag(null);
        this.emptyLayout = (android.widget.LinearLayout) bindings[4];
        this.emptyLayout.setTag(null);
        this.refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) bindings[5];
        this.list = (android.support.v7.widget.RecyclerView) bindings[6];
        setRootTag(root);
        // listeners
        this.actionClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 appears in every mask in executeBindings (0x22, 0x28, 0x30, 0x21, 0x20), so a
            // full pass sets the text, enabled state, every visibility and the listener.
            mDirtyFlags = 0x20L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids return false. Id 87 unboxes to int, so a null count throws
        // NullPointerException, while the String and Boolean ids accept null.
        if (66 == variableId) {
            setTitle(((String) (variable)));
        } else if (59 == variableId) {
            setExpanded(((Boolean) (variable)));
        } else if (1 == variableId) {
            setCallback(((im.xingzhe.databinding.sync.Loadable) (variable)));
        } else if (87 == variableId) {
            setCount(((int) (variable)));
        } else if (71 == variableId) {
            setShowEmpty(((Boolean) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 feeds only mask 0x21, so a new title updates the text and nothing else.
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(66);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * Bit 0x2 feeds mask 0x22, which sets loadingLayout and emptyLayout visibility together.
     */
    public void setExpanded(@Nullable Boolean expanded) {
        this.expanded = expanded;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Nullable
    public Boolean getExpanded() {
        return expanded;
    }

    /**
     * Bit 0x4 is in no mask. The callback is read only when titleView is clicked.
     */
    public void setCallback(@Nullable Loadable callback) {
        this.callback = callback;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public Loadable getCallback() {
        return callback;
    }

    /**
     * Example: setCount(0) sets bit 0x8, and 0x8 & 0x28 is non-zero, so countInt0 becomes 0 > 0 =
     * false and titleView is disabled. A later setCount(5) gives true and enables it again. A
     * negative count disables it too.
     */
    public void setCount(int count) {
        this.count = count;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    public int getCount() {
        return count;
    }

    /**
     * Bit 0x10 feeds mask 0x30. null is kept and unboxes to false during the pass.
     */
    public void setShowEmpty(@Nullable Boolean showEmpty) {
        this.showEmpty = showEmpty;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(71);
        super.requestRebind();
    }

    @Nullable
    public Boolean getShowEmpty() {
        return showEmpty;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step keeps changes made during this pass for
        // the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleAndroidDatabindingCollectionsDynamicUtil = title;
        java.lang.Boolean expanded = this.expanded;
        boolean expandedViewGONEViewVISIBLE = false;
        int loadingLayoutViewVISIBLEViewGONEViewVISIBLEViewGONE = 0;
        int emptyLayoutExpandedViewVISIBLEViewGONEViewVISIBLEViewGONE = 0;
        im.xingzhe.databinding.sync.Loadable callback = this.callback;
        int count = this.count;
        boolean countInt0 = false;
        java.lang.Boolean showEmpty = this.showEmpty;
        boolean showEmptyViewGONEViewVISIBLE = false;
        int emptyFrameViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x22L) != 0) {
            // safeUnbox maps null to false, so an unset expanded behaves like false.
            expandedViewGONEViewVISIBLE = ViewDataBinding.safeUnbox(expanded);
            if ((dirtyFlags & 0x22L) != 0) {
                if (expandedViewGONEViewVISIBLE) {
                    dirtyFlags |= 0x80L; // 给dirtyFlag  加上 0x80
                    dirtyFlags |= 0x200L; // 给dirtyFlag  加上 0x200
                } else {
                    dirtyFlags |= 0x40L; // 给dirtyFlag  加上 0x40
                    dirtyFlags |= 0x100L; // 给dirtyFlag  加上 0x100
                }
            }

            // 判断值的三目运算

            if (expandedViewGONEViewVISIBLE) {
                // expanded true shows loadingLayout and hides emptyLayout; false or null does the
                // reverse. After any pass covering 0x22, exactly one of the two is visible.
                loadingLayoutViewVISIBLEViewGONEViewVISIBLEViewGONE = android.view.View.VISIBLE;
            } else {
                loadingLayoutViewVISIBLEViewGONEViewVISIBLEViewGONE = android.view.View.GONE;
            }
            if (expandedViewGONEViewVISIBLE) {
                emptyLayoutExpandedViewVISIBLEViewGONEViewVISIBLEViewGONE = android.view.View.GONE;
            } else {
                emptyLayoutExpandedViewVISIBLEViewGONEViewVISIBLEViewGONE = android.view.View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x28L) != 0) {
            countInt0 = (count) > (0);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Only showEmpty == true shows emptyFrame. false or null hides it with GONE.
            showEmptyViewGONEViewVISIBLE = ViewDataBinding.safeUnbox(showEmpty);
            if ((dirtyFlags & 0x30L) != 0) {
                if (showEmptyViewGONEViewVISIBLE) {
                    dirtyFlags |= 0x800L; // 给dirtyFlag  加上 0x800
                } else {
                    dirtyFlags |= 0x400L; // 给dirtyFlag  加上 0x400
                }
            }

            // 判断值的三目运算

            if (showEmptyViewGONEViewVISIBLE) {
                emptyFrameViewGONEViewVISIBLE = android.view.View.VISIBLE;
            } else {
                emptyFrameViewGONEViewVISIBLE = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.emptyFrame.setVisibility(emptyFrameViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.loadingLayout.setVisibility(loadingLayoutViewVISIBLEViewGONEViewVISIBLEViewGONE);
            this.emptyLayout.setVisibility(emptyLayoutExpandedViewVISIBLEViewGONEViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // TextViewBindingAdapter.setText leaves titleView alone when the new text matches the
            // current text, so an unchanged title does not reset it.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleAndroidDatabindingCollectionsDynamicUtil);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Attached once per full refresh, because the listener field is final.
            this.titleView.setOnClickListener(this.actionClickListener);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // While titleView is disabled, Android does not call its click listener, so load
            // cannot be triggered from a click when count <= 0.
            this.titleView.setEnabled(countInt0);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        final im.xingzhe.databinding.sync.Loadable callback = this.callback;


        // callback != null
        boolean callbackActionJavaLangObjectNull = false;


        // Only source id 1 exists, so sourceId is not checked. A null callback makes the click do
        // nothing.
        callbackActionJavaLangObjectNull = (callback != null);
        if (callbackActionJavaLangObjectNull) {


            callback.load();
        }
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Default component, with attachment to root controlled by attachToRoot through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (im.xingzhe.databinding.SprintNavigationSyncBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sprint_navigation_sync, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates unattached, with no parent, and then applies the same tag check as bind.
        return bind(inflater.inflate(R.layout.activity_sprint_navigation_sync, null, false), bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationSyncBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Anything else, including no tag, throws
        // RuntimeException.
        if (!"layout/activity_sprint_navigation_sync_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.SprintNavigationSyncBinding(bindingComponent, view);
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 observable fields registered in the constructor, no change is ever reported here.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
