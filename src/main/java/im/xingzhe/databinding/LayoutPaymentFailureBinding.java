/*
 * Fills a layout's title and message texts from two String variables. setTitle and setMessage
 * store their value, set one dirty bit and request a rebind. executeBindings later writes only the
 * text whose bit is set. Nothing is observed, so onFieldChange always returns false, and the ok
 * button is exposed as a field but bound to nothing here.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class LayoutPaymentFailureBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_i_known, 3);
    }

    /**
     * Bits under synchronized(this): 0x1 is the title, 0x2 the message, 0x4 a full refresh.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final TextView titleText;

    @NonNull
    private final TextView messageText;

    @NonNull
    public final TextView okButton;

    @Nullable
    private String messageValue;

    @Nullable
    private String titleValue;

    public LayoutPaymentFailureBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so no registration slots exist.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludedLayouts, sViewsWithIds);
        // Unlike the tagged views, the ok button's tag is not cleared, since it was located
        // through sViewsWithIds.
        this.okButton = (TextView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.messageText = (TextView) bindings[2];
        this.messageText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x4 is in both masks, so the first pass writes both texts, as null when they are
                // unset.
                mDirtyFlags = 0x4L;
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
        // 116 selects the title and 115 the message. Other ids return false.
        if (116 == variableId) {
            setTitle((String) variable);
        }
        else if (115 == variableId) {
            setMessage((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.titleValue = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(116);
        super.requestRebind();
    }
    @Nullable
    public String getTitle() {
        return titleValue;
    }

    public void setMessage(@Nullable String Message) {
        this.messageValue = Message;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(115);
        super.requestRebind();
    }
    @Nullable
    public String getMessage() {
        return messageValue;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No variable here is observable, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing under the lock lets a setter that runs during this pass queue another pass.
            mDirtyFlags = 0;
        }
        java.lang.String title = titleValue;
        java.lang.String message = messageValue;

        // 0x5 means a full refresh or the title bit. After setTitle alone, for example, the flags
        // are 0x1, so only the title is written and the message keeps its current text.
        if ((dirtyFlags & 0x5L) != 0) {
                TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                TextViewBindingAdapter.setText(this.messageText, message);
        }
    }
    @NonNull
    public static LayoutPaymentFailureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutPaymentFailureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutPaymentFailureBinding)DataBindingUtil.inflate(inflater, R.layout.layout_payment_failure, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutPaymentFailureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutPaymentFailureBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then lets bind check the root's tag.
        return bind(inflater.inflate(R.layout.layout_payment_failure, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutPaymentFailureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutPaymentFailureBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's generated tag is accepted; anything else throws a
        // RuntimeException.
        if (!"layout/layout_payment_failure_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutPaymentFailureBinding(bindingComponent, view);
    }

}
