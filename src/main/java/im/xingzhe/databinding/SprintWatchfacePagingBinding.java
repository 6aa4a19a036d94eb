/*
 * Drives one row of a paging list: a title, and buttons whose visibility follows two flags,
 * enabled and selected. Each setter stores its value, sets its own dirty bit and requests a
 * rebind. executeBindings later turns those bits into visibility changes, title text and the
 * wiring of the click listeners. The left and right buttons share one callback entry,
 * _internalCallbackOnClick, which reads the current listener and holder at click time and calls
 * onClose or onOpen. So listener and holder changes update no view; they only change what the next
 * click does.
 */
package im.xingzhe.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.adapter.ProfilePagingAdapter;

public class SprintWatchfacePagingBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Public so callers can reach it directly; it is shown only while enabled is true.
     */
    @NonNull
    public final ImageButton deleteButton;

    @NonNull
    private final LinearLayout container;

    @NonNull
    private final ImageButton leftButton;

    @NonNull
    private final ImageButton rightButton;

    @NonNull
    private final TextView titleText;

    @NonNull
    private final TextView subtitleText;

    private boolean selected;

    /**
     * Both listeners wrap this binding, with source ids 1 and 2, which _internalCallbackOnClick
     * uses to tell the left button from the right.
     */
    @Nullable
    private final View.OnClickListener leftClickListener;

    @Nullable
    private final View.OnClickListener rightClickListener;

    @NonNull
    private final ImageButton moreButton;

    /**
     * Dirty bits: selected 0x1, listener 0x2, title 0x4, holder 0x8, enabled 0x10, full rebind
     * 0x20. Higher bits exist only in the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public SprintWatchfacePagingBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable slots, because all inputs are plain fields set through the setters.
        super(bindingComponent, root, 0);
        // Slots 0 to 6 are the seven views, each located by its binding tag and then cleared with
        // setTag(null).
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.deleteButton = (ImageButton) bindings[5];
        this.deleteButton.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.leftButton = (ImageButton) bindings[1];
        this.leftButton.setTag(null);
        this.rightButton = (ImageButton) bindings[2];
        this.rightButton.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.subtitleText.setTag(null);
        this.moreButton = (ImageButton) bindings[6];
        this.moreButton.setTag(null);
        setRootTag(root);
        // listeners
        this.leftClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.rightClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only the check on 0x20 attaches the click listeners, so they are wired only on a
                // full rebind such as the constructor's.
                mDirtyFlags = 32L;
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
        // Each recognized id routes to its setter, and any other id returns false. The boolean ids
        // unbox their value, so null for selected or enabled throws NullPointerException. A value
        // of the wrong type throws ClassCastException.
        if (73 == variableId) {
            setSelected((boolean) variable);
        }
        else if (57 == variableId) {
            setListener((im.xingzhe.adapter.ProfilePagingAdapter.ItemActionListener) variable);
        }
        else if (104 == variableId) {
            setTitle((String) variable);
        }
        else if (181 == variableId) {
            setHolder((RecyclerView.ViewHolder) variable);
        }
        else if (70 == variableId) {
            setEnabled((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that the selected variable changed, then schedules
        // the rebind that applies the new bit.
        notifyPropertyChanged(73);
        super.requestRebind();
    }

    public boolean isSelected() {
        return selected;
    }

    @Nullable
    private ProfilePagingAdapter.ItemActionListener listener;

    public void setListener(@Nullable im.xingzhe.adapter.ProfilePagingAdapter.ItemActionListener listener) {
        this.listener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Nullable
    public im.xingzhe.adapter.ProfilePagingAdapter.ItemActionListener getListener() {
        return listener;
    }

    @Nullable
    private String title;

    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(104);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    private RecyclerView.ViewHolder holder;

    /**
     * The holder is only handed to the listener on a click; it never affects the views.
     */
    public void setHolder(@Nullable RecyclerView.ViewHolder holder) {
        this.holder = holder;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(181);
        super.requestRebind();
    }

    @Nullable
    public RecyclerView.ViewHolder getHolder() {
        return holder;
    }

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock lets a setter called during binding set its bit
            // again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Inputs are copied to locals because the code below overwrites viewSelected when enabled
        // is false, and the stored field must keep its value.
        boolean viewSelected = selected;
        im.xingzhe.adapter.ProfilePagingAdapter.ItemActionListener valueListener = listener;
        java.lang.String value = title;
        RecyclerView.ViewHolder valueHolder = holder;
        boolean valueEnabled = enabled;
        int valueEnabledViewVISIBLEViewGONE = 0;
        int valueEnabledViewGONEViewVISIBLE = 0;

        // Mask 0x31 covers selected, enabled and full rebind, the inputs of the left and right
        // button visibility. The bits set inside record the branch taken, and only 0x80 (enabled
        // true) is read again below.
        if ((dirtyFlags & 0x31L) != 0) {
                if(valueEnabled) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                }
            // Mask 0x30 narrows to enabled and full rebind, the only inputs for the delete,
            // subtitle and more button visibility.
            if((dirtyFlags & 0x30L) != 0) {
                if(valueEnabled) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            // The delete button follows enabled, while the subtitle and the more button follow its
            // negation, so exactly one of the two groups is visible.
            if((dirtyFlags & 0x30L) != 0) {
                // read value.enabled ? View.VISIBLE : View.GONE
                valueEnabledViewVISIBLEViewGONE = ((valueEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read !value.enabled
                boolean valueNotEnabled = !valueEnabled;
                if(valueNotEnabled) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
                // read !value.enabled ? View.VISIBLE : View.GONE
                valueEnabledViewGONEViewVISIBLE = ((valueNotEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        boolean value2EnabledViewSelectedSelected = false;
        // !selected is computed only when the enabled-true bit 0x80 was just set; otherwise the
        // value stays false.
        if ((dirtyFlags & 0x2080L) != 0 && (dirtyFlags & 0x80L) != 0) {
                // read !value.selected
                value2EnabledViewSelectedSelected = !viewSelected;
        }
        int selectedViewVISIBLEViewGONE = 0;
        int notSelectedViewVISIBLEViewGONE = 0;
        // Both side buttons collapse when enabled is false. Enabled true with selected false gives
        // left GONE and right VISIBLE. Enabled true with selected true gives left VISIBLE and
        // right GONE. Enabled false hides both whatever selected is.
        if ((dirtyFlags & 0x31L) != 0) {
            // read value.enabled ? !value.selected : false
            if(!valueEnabled) {
                    value2EnabledViewSelectedSelected = false;
            }
            // read value.enabled ? value.selected : false
            if(!valueEnabled) {
                    // This overwrites only the local copy; the selected field keeps its value for
                    // isSelected and later passes.
                    viewSelected = false;
            }
            if(value2EnabledViewSelectedSelected) {
                    dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x10000L;
            }
            if((dirtyFlags & 0x31L) != 0) {
                if(viewSelected) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            notSelectedViewVISIBLEViewGONE = ((value2EnabledViewSelectedSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            selectedViewVISIBLEViewGONE = ((viewSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x30L) != 0) {

            // For example, enabled true shows the delete button and hides the subtitle and the
            // more button, and enabled false does the reverse.
            this.deleteButton.setVisibility(valueEnabledViewVISIBLEViewGONE);
            this.subtitleText.setVisibility(valueEnabledViewGONEViewVISIBLE);
            this.moreButton.setVisibility(valueEnabledViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.leftButton.setVisibility(selectedViewVISIBLEViewGONE);
            this.rightButton.setVisibility(notSelectedViewVISIBLEViewGONE);
        }
        // The listener fields are final, so each full rebind sets the same two instances again.
        if ((dirtyFlags & 0x20L) != 0) {

            this.leftButton.setOnClickListener(leftClickListener);
            this.rightButton.setOnClickListener(rightClickListener);
        }
        // The title text updates on a title change or a full rebind, and a null title leaves the
        // view showing no text.
        if ((dirtyFlags & 0x24L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, value);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg0) {
        // The listener and holder are read at click time, so setListener and setHolder take effect
        // on the next click without a rebind. A null listener makes the click do nothing, and a
        // null holder is passed on as is.
        switch(sourceId) {
            case 1: {
                ProfilePagingAdapter.ItemActionListener listener = this.listener;
                boolean javaLangObjectNull = false;
                RecyclerView.ViewHolder holder = this.holder;


                javaLangObjectNull = (listener) != (null);
                if (javaLangObjectNull) {


                    // The left button, source id 1, reports onClose.
                    listener.onClose(holder);
                }
                break;
            }
            case 2: {
                ProfilePagingAdapter.ItemActionListener listener = this.listener;
                boolean javaLangObjectNull = false;
                RecyclerView.ViewHolder holder = this.holder;


                javaLangObjectNull = (listener) != (null);
                if (javaLangObjectNull) {


                    // The right button, source id 2, reports onOpen.
                    listener.onOpen(holder);
                }
                break;
            }
        }
    }
    @NonNull
    public static SprintWatchfacePagingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintWatchfacePagingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate builds the binding from the inflated root, which is then cast to
        // this type.
        return (SprintWatchfacePagingBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_sprint_watchface_paging, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintWatchfacePagingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintWatchfacePagingBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent and no attach, so bind receives the bare root and checks its tag.
        return bind(inflater.inflate(R.layout.item_sprint_watchface_paging, null, false), bindingComponent);
    }
    @NonNull
    public static SprintWatchfacePagingBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintWatchfacePagingBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws RuntimeException with the tag found when the view was not inflated from this
        // layout.
        if (!"layout/item_sprint_watchface_paging_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintWatchfacePagingBinding(bindingComponent, view);
    }
}
