/*
 * Binds the activity_sprint_navigation layout to three variables: loading and active decide which
 * panels are visible, and callback receives clicks from the retry and cancel buttons. Setters
 * record a dirty bit under the object lock and request a rebind. executeBindings takes and clears
 * the bits and updates only the views whose masks match. Null Boolean values are treated as false.
 * The static inflate and bind methods create instances after checking the root view's tag.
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
import im.xingzhe.databinding.sync.Dismissible;

/**
 * activity_sprint_navigation 布局的视图绑定类
 */
public class SprintNavigationBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    /**
     * refresh_layout and sprint_nav_list are found by id into slots 6 and 7, not by binding tag.
     * That is why the constructor does not clear tags on refreshLayout and sprintList.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.refresh_layout, 6);
        sViewsWithIds.put(R.id.sprint_nav_list, 7);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.FrameLayout activeFrame;
    @NonNull
    private final android.widget.LinearLayout loadingLayout;
    @NonNull
    private final android.widget.TextView retryButton;
    @NonNull
    private final android.widget.LinearLayout emptyLayout;
    @NonNull
    private final android.widget.TextView cancelButton;
    /**
     * Public so the host can configure pull-to-refresh and the list adapter. No binding expression
     * ever changes these two views.
     */
    public final in.srain.cube.views.ptr.PtrFrameLayout refreshLayout;
    public final android.support.v7.widget.RecyclerView sprintList;
    // variables
    @Nullable
    private Boolean loading;
    @Nullable
    private Dismissible callback;
    @Nullable
    private Boolean active;
    /**
     * Pending-change bits: 0x1 loading, 0x2 callback, 0x4 active, 0x8 full refresh. It starts at
     * -1, and the constructor's invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;

    /**
     * Source ids 1 and 2, given in the constructor, tell _internalCallbackOnClick which button
     * fired.
     */
    @Nullable
    private final android.view.View.OnClickListener retryClickListener;
    @Nullable
    private final android.view.View.OnClickListener cancelClickListener;

    public SprintNavigationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots: tagged views fill 0 to 5 and the id-mapped views fill 6 and 7. Each cast
        // below must match its slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.activeFrame = (android.widget.FrameLayout) bindings[1];
        this.activeFrame.setTag(null);
        this.loadingLayout = (android.widget.LinearLayout) bindings[2];
        this.loadingLayout.setTag(null);
        this.retryButton = (android.widget.TextView) bindings[3];
        this.retryButton.setTag(null);
        this.emptyLayout = (android.widget.LinearLayout) bindings[4];
        this.emptyLayout.setTag(null);
        this.cancelButton = (android.widget.TextView) bindings[5];
        this.cancelButton.setTag(null);
        this.refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) bindings[6];
        this.sprintList = (android.support.v7.widget.RecyclerView) bindings[7];
        setRootTag(root);
        // listeners
        this.retryClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.cancelClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Forces a full first pass, so the panels get their visibility and both buttons get
        // listeners before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is inside every mask in executeBindings (0x9, 0xc, 0x8), so a full pass sets all
            // visibilities and attaches both listeners.
            mDirtyFlags = 0x8L;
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
        // An unknown id returns false. The casts target Boolean and Dismissible, so null is
        // accepted here, but a value of another type throws ClassCastException.
        if (58 == variableId) {
            setLoading(((Boolean) (variable)));
        } else if (1 == variableId) {
            setCallback(((im.xingzhe.databinding.sync.Dismissible) (variable)));
        } else if (71 == variableId) {
            setActive(((Boolean) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 feeds mask 0x9, which sets loadingLayout and emptyLayout. null is stored as is and
     * later unboxes to false.
     */
    public void setLoading(@Nullable Boolean loading) {
        this.loading = loading;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Nullable
    public Boolean getLoading() {
        return loading;
    }

    /**
     * Bit 0x2 is in no mask in executeBindings. The callback matters only at click time, when the
     * click handler reads the field.
     */
    public void setCallback(@Nullable Dismissible callback) {
        this.callback = callback;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public Dismissible getCallback() {
        return callback;
    }

    /**
     * Example: setActive(true) leaves the flags at 0x4. 0x4 & 0xc is non-zero, so activeFrame
     * becomes VISIBLE. 0x4 & 0x9 and 0x4 & 0x8 are zero, so the loading and empty panels and the
     * listeners are left as they were.
     */
    public void setActive(@Nullable Boolean active) {
        this.active = active;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(71);
        super.requestRebind();
    }

    @Nullable
    public Boolean getActive() {
        return active;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step keeps bits set by concurrent setters
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean loading = this.loading;
        boolean loadingViewGONEViewGONE = false;
        im.xingzhe.databinding.sync.Dismissible callback = this.callback;
        java.lang.Boolean active = this.active;
        boolean activeViewGONEViewVISIBLE = false;
        int activeFrameViewGONEViewVISIBLE = 0;
        int loadingLayoutViewVISIBLEViewGONE = 0;
        int emptyLayoutViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x9L) != 0) {
            // safeUnbox turns null into false, so a loading value that was never set hides
            // loadingLayout and shows emptyLayout.
            loadingViewGONEViewGONE = ViewDataBinding.safeUnbox(loading);
            if ((dirtyFlags & 0x9L) != 0) {
                if (loadingViewGONEViewGONE) {
                    dirtyFlags |= 0x20L; // 给dirtyFlag  加上 0x20
                } else {
                    dirtyFlags |= 0x10L; // 给dirtyFlag  加上 0x10
                }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if (!loadingViewGONEViewGONE) {
                    dirtyFlags |= 0x80L; // 给dirtyFlag  加上 0x80
                } else {
                    dirtyFlags |= 0x40L; // 给dirtyFlag  加上 0x40
                }
            }

            // 判断值的三目运算

            if (loadingViewGONEViewGONE) {
                // loadingLayout and emptyLayout always get opposite visibility. loading true shows
                // the loading panel and hides the empty one; false or null does the reverse.
                loadingLayoutViewVISIBLEViewGONE = android.view.View.VISIBLE;
            } else {
                loadingLayoutViewVISIBLEViewGONE = android.view.View.GONE;
            }
            if (!loadingViewGONEViewGONE) {
                emptyLayoutViewVISIBLEViewGONE = android.view.View.VISIBLE;
            } else {
                emptyLayoutViewVISIBLEViewGONE = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Only active == true shows activeFrame. false or null hides it with GONE, so it takes
            // no layout space.
            activeViewGONEViewVISIBLE = ViewDataBinding.safeUnbox(active);
            if ((dirtyFlags & 0xcL) != 0) {
                if (activeViewGONEViewVISIBLE) {
                    dirtyFlags |= 0x200L; // 给dirtyFlag  加上 0x200
                } else {
                    dirtyFlags |= 0x100L; // 给dirtyFlag  加上 0x100
                }
            }

            // 判断值的三目运算

            if (activeViewGONEViewVISIBLE) {
                activeFrameViewGONEViewVISIBLE = android.view.View.VISIBLE;
            } else {
                activeFrameViewGONEViewVISIBLE = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.activeFrame.setVisibility(activeFrameViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.loadingLayout.setVisibility(loadingLayoutViewVISIBLEViewGONE);
            this.emptyLayout.setVisibility(emptyLayoutViewVISIBLEViewGONE);
        }
        // Listeners are attached only on a full refresh, since both are final and never change.
        if ((dirtyFlags & 0x8L) != 0) {
            this.retryButton.setOnClickListener(this.retryClickListener);
            this.cancelButton.setOnClickListener(this.cancelClickListener);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        final im.xingzhe.databinding.sync.Dismissible callback = this.callback;


        // callback != null
        boolean callbackDisJavaLangObjectNull = false;


        // Source 1 is retryButton and source 2 is cancelButton, as wired in the constructor. Each
        // branch calls dismiss on the current callback, and a null callback makes the click do
        // nothing.
        switch (sourceId) {
            case 1: {
                callbackDisJavaLangObjectNull = (callback != null);
                if (callbackDisJavaLangObjectNull) {


                    callback.dismiss();
                }
                break;
            }
            case 2: {
                callbackDisJavaLangObjectNull = (callback != null);
                if (callbackDisJavaLangObjectNull) {


                    callback.dismiss();
                }
                break;
            }
        }
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component and lets DataBindingUtil decide attachment to root from
        // attachToRoot.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (im.xingzhe.databinding.SprintNavigationBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sprint_navigation, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the view is never attached, then routes through bind for
        // the tag check.
        return bind(inflater.inflate(R.layout.activity_sprint_navigation, null, false), bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavigationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's marker, including an untagged view, with
        // RuntimeException.
        if (!"layout/activity_sprint_navigation_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.SprintNavigationBinding(bindingComponent, view);
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (0 passed to super), so this never reports a change.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
