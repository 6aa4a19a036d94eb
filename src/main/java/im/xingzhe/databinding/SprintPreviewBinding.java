/*
 * Binds the activity_sprint_preview layout: it shows a title string and wires two image buttons to
 * pause and resume on a Pausable handler. Title and handler are set through their setters or
 * setVariable (ids 77 and 1); each ORs its own dirty bit and requests a rebind. executeBindings
 * writes the title and, on a full refresh, attaches two fixed click listeners. Each click comes
 * back through _internalCallbackOnClick with its listener's id. That method reads the current
 * handler at click time, so a new handler receives clicks without the listeners being reattached.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.Pausable;

public class SprintPreviewBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the grid container is found by id, in slot 4. Slots 0 to 3 are tagged views whose
        // tags the constructor clears.
        sViewsWithIds.put(R.id.ct_grid_layout_container, 4);
    }
    @NonNull
    public final ImageButton primaryButton;
    @NonNull
    private final LinearLayout buttonContainer;
    @NonNull
    private final ImageButton secondaryButton;
    @NonNull
    public final FrameLayout gridLayoutContainer;
    @NonNull
    public final TextView titleView;
    // variables
    @Nullable
    private String title;
    @Nullable
    private Pausable handler;
    /**
     * Bits: 0x1 title, 0x2 handler, 0x4 full refresh.
     */
    private long dirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;

    public SprintPreviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 5 slots, numbered 0 to 4, matching the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.gridLayoutContainer = (FrameLayout) bindings[4];
        this.primaryButton = (ImageButton) bindings[3];
        this.primaryButton.setTag(null);
        this.buttonContainer = (LinearLayout) bindings[0];
        this.buttonContainer.setTag(null);
        this.secondaryButton = (ImageButton) bindings[1];
        this.secondaryButton.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        setRootTag(root);
        // Created after the views are resolved and before invalidateAll, so both exist when the
        // first pass attaches them.
        this.firstClickListener = new OnClickListener(this, 1);
        this.secondClickListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x4 alone. executeBindings tests 0x4 for the listeners and 0x5 for the
                // title, so this one bit redoes both.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 selects title and 1 selects handler. A value of the wrong type throws
        // ClassCastException at the cast, and other ids return false.
        if (77 == variableId) {
            setTitle((String) variable);
        }
        else if (1 == variableId) {
            setHandler((Pausable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.title = Title;
        synchronized(this) {
            // ORing keeps any other pending bits, such as a queued full refresh.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return title;
    }

    public void setHandler(@Nullable Pausable Handler) {
        this.handler = Handler;
        synchronized(this) {
            // Marks the handler as changed. Clicks reach the new handler because the callback
            // reads the field itself, not a copy bound to the views.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public Pausable getHandler() {
        return handler;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String title = this.title;
        Pausable handler = this.handler;
        // Example: the first pass after construction has flags 0x4, so the listeners are attached,
        // and 0x4 & 0x5 is non-zero, so the title is set even while it is still null.
        if ((dirtyFlags & 0x4L) != 0) {

            // primaryButton gets id 2, which reaches resume, and secondaryButton
            // gets id 1. The listener objects never change, so they are attached only on full
            // invalidation.
            this.primaryButton.setOnClickListener(this.secondClickListener);
            this.secondaryButton.setOnClickListener(this.firstClickListener);
        }
        // 0x5 means the title changed or a full refresh. After setHandler alone the flags are 0x2,
        // 0x2 & 0x5 = 0, and the title is not rewritten.
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // handler
        Pausable handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;

        // sourceId is the id each OnClickListener was built with: 1 calls pause and 2 calls
        // resume. A null handler turns the click into a no-op, and any other id falls through the
        // switch untouched.
        switch(sourceId) {
            case 1: {
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull) {
                    handler.pause();
                }
                break;
            }
            case 2: {
                // handler != null
                boolean handlerJavaLangObjectNull_1 = false;
                // handler != null
                handlerJavaLangObjectNull_1 = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull_1) {
                    handler.resume();
                }
                break;
            }
        }
    }
    @NonNull
    public static SprintPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_sprint_preview and builds this class for it.
        return (SprintPreviewBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sprint_preview, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates through bind.
        return bind(inflater.inflate(R.layout.activity_sprint_preview, null, false), bindingComponent);
    }
    @NonNull
    public static SprintPreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintPreviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_sprint_preview_0 is accepted. Any other view,
        // including an already bound root whose tag is now null, throws.
        if (!"layout/activity_sprint_preview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintPreviewBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): handler
        flag 2 (0x4L): null
    flag mapping end*/
}
