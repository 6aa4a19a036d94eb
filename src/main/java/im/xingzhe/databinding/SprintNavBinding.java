/*
 * Binds the activity_sprint_nav layout to seven variables and updates three of its four views from
 * them. Each tracked setter stores its value, sets a bit in mDirtyFlags under the object lock and
 * requests a rebind. executeBindings later takes and clears those bits and touches only the views
 * whose masks overlap them. The running flag chooses whether sprintList or navContainer is shown,
 * progress and total fill the importing text, and a click on that text goes through
 * _internalCallbackOnClick to the handler. Instances come from the static inflate and bind
 * methods, which check the root view's tag first.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.xingzhe.R;

/**
 * activity_sprint_nav 布局的视图绑定类
 */
public class SprintNavBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    /**
     * There are no included layouts and no views looked up by id, so every bound view is found
     * through its binding tag. That is why the constructor clears each tag after taking the view.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.TextView importingText;
    /**
     * Public so the host can set up pull-to-refresh. Nothing in this binding changes it after
     * construction.
     */
    @NonNull
    public final in.srain.cube.views.ptr.PtrFrameLayout refreshLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView sprintList;
    @NonNull
    private final FrameLayout navContainer;
    // variables
    @Nullable
    private boolean enabled;
    @Nullable
    private int total;
    @Nullable
    private boolean paused;
    @Nullable
    private int progress;
    @Nullable
    private im.xingzhe.databinding.sync.SyncCallback handler;
    @Nullable
    private boolean running;
    @Nullable
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Bit set of pending changes: 0x1 enabled, 0x2 total, 0x8 progress, 0x10 handler, 0x20
     * running, 0x80 full refresh. It starts at -1 (all bits), and the constructor's invalidateAll
     * narrows it to 0x80. Every read and write happens under synchronized(this).
     */
    private long mDirtyFlags = -1L;

    /**
     * One shared listener for source id 1. It forwards clicks to _internalCallbackOnClick, which
     * reads the handler at click time, so a new handler applies to the next click without
     * reattaching anything.
     */
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public SprintNavBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills slots 0 to 3 from the layout's binding tags. The casts below must match those slot
        // numbers: 0 refreshLayout, 1 sprintList, 2 importingText, 3 navContainer.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.importingText = (android.widget.TextView) bindings[2];
        this.importingText.setTag(null);
        this.navContainer = (android.widget.FrameLayout) bindings[3];
        this.navContainer.setTag(null);
        this.refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.sprintList = (android.support.v7.widget.RecyclerView) bindings[1];
        this.sprintList.setTag(null);
        // Stores this binding on the root view, so later lookups of the binding from that view
        // find this instance.
        setRootTag(root);
        // listeners
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings pass sets the text, enabled state,
        // listener and visibilities even though no setter has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is the full-refresh bit, and every mask in executeBindings (0x8a, 0xa0, 0x81,
            // 0x80) contains it, so a full pass updates every bound view property.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero bit, including the full-refresh bit, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids are matched one by one, and an unknown id returns false so the caller can tell the
        // variable is not part of this layout. The casts unbox, so a null value for a boolean or
        // int id throws NullPointerException, and a value of the wrong type throws
        // ClassCastException.
        if (22 == variableId) {
            setEnabled(((boolean) (variable)));
        } else if (165 == variableId) {
            setTotal(((int) (variable)));
        } else if (113 == variableId) {
            setPaused(((boolean) (variable)));
        } else if (67 == variableId) {
            setProgress(((int) (variable)));
        } else if (1 == variableId) {
            setHandler(((im.xingzhe.databinding.sync.SyncCallback) (variable)));
        } else if (61 == variableId) {
            setRunning(((boolean) (variable)));
        } else if (101 == variableId) {
            setRefreshListener(((SwipeRefreshLayout.OnRefreshListener) (variable)));
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Tracked setters all follow the same order: store the value, set their bit under the lock,
     * notify property id 22, then schedule a rebind. Several setter calls before the scheduled
     * pass merge into one executeBindings run.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Bit 0x2 only feeds mask 0x8a, so changing total alone reformats the importing text and
     * leaves visibility alone.
     */
    public void setTotal(int total) {
        this.total = total;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(165);
        super.requestRebind();
    }

    public int getTotal() {
        return total;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getPaused() {
        return paused;
    }

    /**
     * Example: after setProgress(3) the flags are 0x8. 0x8 & 0x8a is non-zero, so the text is
     * reformatted with progress 3 and the stored total. 0x8 & 0xa0 is zero, so sprintList and
     * navContainer keep their visibility.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Bit 0x10 is in none of the masks in executeBindings. The new handler matters only to the
     * click callback, which reads this field directly.
     */
    public void setHandler(@Nullable im.xingzhe.databinding.sync.SyncCallback handler) {
        this.handler = handler;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public im.xingzhe.databinding.sync.SyncCallback getHandler() {
        return handler;
    }

    /**
     * Bit 0x20 feeds mask 0xa0, which swaps the visibility of sprintList and navContainer.
     */
    public void setRunning(boolean running) {
        this.running = running;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public boolean getRunning() {
        return running;
    }

    public void setRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Nullable
    public SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step. A setter that runs during this pass
        // then sets bits for the next pass instead of having them wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, so the whole pass works from one snapshot of the
        // variables.
        boolean enabled = this.enabled;
        int total = this.total;
        int progress = this.progress;
        im.xingzhe.databinding.sync.SyncCallback handler = this.handler;
        boolean running = this.running;
        java.lang.String importingTextJavaLangStringActivityBindingActivityImportingProgresstotal = null;
        boolean rootLayoutJavaLangObjectNullNavContainerViewGONE = false;
        int sprintListViewVISIBLESprintListViewGONE = 0;
        int navContainerViewVISIBLENavContainerViewGONE = 0;

        if ((dirtyFlags & 0x8aL) != 0) {
            // The resource string is formatted with progress as the first argument and total as
            // the second. It is recomputed when either one changes or on a full refresh, since
            // mask 0x8a = 0x80 | 0x8 | 0x2.
            importingTextJavaLangStringActivityBindingActivityImportingProgresstotal = importingText.getResources().getString(R.string.device_sprint_nav_importing, progress, total);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            if (running) {
                dirtyFlags |= 0x200L; // 给dirtyFlag  加上 0x200
                dirtyFlags |= 0x800L; // 给dirtyFlag  加上 0x800
            } else {
                dirtyFlags |= 0x100L; // 给dirtyFlag  加上 0x100
                dirtyFlags |= 0x400L; // 给dirtyFlag  加上 0x400
            }

            // This flag is the negation of running and decides navContainer, so the two views
            // swap. running true gives sprintList VISIBLE and navContainer GONE; running false
            // gives the reverse. After any pass covering 0xa0, exactly one of them is visible.
            if (running) {
                rootLayoutJavaLangObjectNullNavContainerViewGONE = false;
            } else {
                rootLayoutJavaLangObjectNullNavContainerViewGONE = true;
            }
            if (running) {
                sprintListViewVISIBLESprintListViewGONE = android.view.View.VISIBLE;
            } else {
                sprintListViewVISIBLESprintListViewGONE = android.view.View.GONE;
            }
            if (rootLayoutJavaLangObjectNullNavContainerViewGONE) {
                navContainerViewVISIBLENavContainerViewGONE = android.view.View.VISIBLE;
            } else {
                navContainerViewVISIBLENavContainerViewGONE = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0x8aL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.importingText, importingTextJavaLangStringActivityBindingActivityImportingProgresstotal);
        }
        // Mask 0x81 covers changes to enabled and full refreshes. Only importingText's enabled
        // state follows this variable.
        if ((dirtyFlags & 0x81L) != 0) {
            this.importingText.setEnabled(enabled);
        }
        // The listener is attached only on a full refresh, because the field is final and never
        // needs reattaching.
        if ((dirtyFlags & 0x80L) != 0) {
            this.importingText.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            this.navContainer.setVisibility(navContainerViewVISIBLENavContainerViewGONE);
            this.sprintList.setVisibility(sprintListViewVISIBLESprintListViewGONE);
        }
    }

    // Listener Stub Implementations

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // The handler is read once into a local, so the null check and the call use the same
        // reference even if setHandler runs in between.
        final im.xingzhe.databinding.sync.SyncCallback handler = this.handler;

        boolean callbackJavaLangObjectNull = false;

        // sourceId is not checked because only one listener, id 1, exists. With no handler set,
        // the click does nothing.
        callbackJavaLangObjectNull = (handler != null);
        if (callbackJavaLangObjectNull) {


            handler.onSyncStart();
        }
    }


    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (im.xingzhe.databinding.SprintNavBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sprint_nav, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the result is never attached. bind then checks the root tag
        // before wrapping the view.
        return bind(inflater.inflate(R.layout.activity_sprint_nav, null, false), bindingComponent);
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static im.xingzhe.databinding.SprintNavBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view from another layout, or one with no tag,
        // throws RuntimeException rather than being cast into the wrong fields.
        if (!"layout/activity_sprint_nav_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.SprintNavBinding(bindingComponent, view);
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable fields to super, so no field id matches and this
        // always returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }
}
