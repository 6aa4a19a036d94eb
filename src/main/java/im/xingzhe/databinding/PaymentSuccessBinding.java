/*
 * Binds eight string properties to the text views of a payment-success layout, and six of them
 * reach a view. Each of those six setters stores its value, sets its own bit in dirtyFlags under
 * the object lock, notifies listeners and asks for a rebind. executeBindings later takes and
 * clears the bits and updates only the views whose mask matches. The static inflate and bind
 * methods create an instance, whose constructor maps the views and calls invalidateAll so the
 * first pass writes every view. The finish button is exposed as a field, but no binding writes to
 * it.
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

public class PaymentSuccessBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots in the bindings array for views that are found by id rather than by
     * binding tag. It is filled once, in the static block below.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView finishButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView statusView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView timeView;
    @NonNull
    private final TextView amountView;
    @NonNull
    private final TextView priceView;
    @NonNull
    private final TextView distanceView;
    @Nullable
    private String titleText;
    @Nullable
    private String priceText;
    @Nullable
    private String timeText;
    @Nullable
    private String distanceText;
    @Nullable
    private String remarkText;
    @Nullable
    private String statusText;
    @Nullable
    private String amountText;
    @Nullable
    private String noteText;
    /**
     * Bitmask of pending view updates: 1 title, 2 price, 4 time, 8 distance, 32 status, 64 amount,
     * 256 every view. It starts at -1 and is replaced with 256 by the constructor's invalidateAll.
     * Every read and write holds this object's lock.
     */
    private long dirtyFlags = -1L;

    static {
        // The finish button has no binding expression, so it is placed in slot 7 by its id. Slots
        // 0 to 6 come from the layout's binding tags.
        viewsWithIds.put(R.id.btn_finish, 7);
    }

    public PaymentSuccessBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills an array of 8 slots with the layout's views, using binding tags for slots 0 to 6
        // and viewsWithIds for slot 7.
        Object[] bindings = mapBindings(bindingComponent, root, 8, includes, viewsWithIds);
        this.finishButton = (TextView) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        // Each view captured from a binding tag has that tag cleared here; the finish button,
        // found by id, is left untouched.
        this.rootLayout.setTag(null);
        this.statusView = (TextView) bindings[1];
        this.statusView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.timeView = (TextView) bindings[3];
        this.timeView.setTag(null);
        this.amountView = (TextView) bindings[4];
        this.amountView.setTag(null);
        this.priceView = (TextView) bindings[5];
        this.priceView.setTag(null);
        this.distanceView = (TextView) bindings[6];
        this.distanceView.setTag(null);
        // Links the root view to this binding, so later lookups of that root return this instance.
        setRootTag(root);
        // Marks every view dirty and schedules the first executeBindings pass.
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
            // Any nonzero bit, including the full-invalidate bit set at construction, means a pass
            // is still owed.
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatches a generic variable id to its typed setter. A non-String value throws
        // ClassCastException, while null passes the cast and clears the property. Unknown ids
        // return false, so the caller knows nothing was set.
        if (54 == variableId) {
            setTitleText((String) variable);
        } else if (102 == variableId) {
            setPriceText((String) variable);
        } else if (178 == variableId) {
            setTimeText((String) variable);
        } else if (167 == variableId) {
            setDistanceText((String) variable);
        } else if (105 == variableId) {
            setRemarkText((String) variable);
        } else if (116 == variableId) {
            setStatusText((String) variable);
        } else if (103 == variableId) {
            setAmountText((String) variable);
        } else if (115 != variableId) {
            return false;
        } else {
            setNoteText((String) variable);
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so no field change can arrive here and
        // none needs a rebind.
        return false;
    }

    /**
     * Sets bit 1 under the lock so a concurrent executeBindings cannot lose it, then notifies
     * listeners and schedules a pass. Several calls before that pass collapse into one update that
     * uses the last value.
     */
    public void setTitleText(@Nullable String titleText) {
        this.titleText = titleText;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Nullable
    public String getTitleText() {
        return this.titleText;
    }

    /**
     * Same pattern as setTitleText with bit 2, which only priceView's mask 258 picks up.
     */
    public void setPriceText(@Nullable String priceText) {
        this.priceText = priceText;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(102);
        super.requestRebind();
    }

    @Nullable
    public String getPriceText() {
        return this.priceText;
    }

    public void setTimeText(@Nullable String timeText) {
        this.timeText = timeText;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(178);
        super.requestRebind();
    }

    @Nullable
    public String getTimeText() {
        return this.timeText;
    }

    public void setDistanceText(@Nullable String distanceText) {
        this.distanceText = distanceText;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }

    @Nullable
    public String getDistanceText() {
        return this.distanceText;
    }

    /**
     * Stores the value only: no dirty bit, no notification and no rebind. executeBindings never
     * reads it, so the value is visible only through getRemarkText.
     */
    public void setRemarkText(@Nullable String remarkText) {
        this.remarkText = remarkText;
    }

    @Nullable
    public String getRemarkText() {
        return this.remarkText;
    }

    /**
     * Bit 32 combines with 256 into mask 288, so only statusView is redrawn.
     */
    public void setStatusText(@Nullable String statusText) {
        this.statusText = statusText;
        synchronized (this) {
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(116);
        super.requestRebind();
    }

    @Nullable
    public String getStatusText() {
        return this.statusText;
    }

    public void setAmountText(@Nullable String amountText) {
        this.amountText = amountText;
        synchronized (this) {
            dirtyFlags |= 64L;
        }
        notifyPropertyChanged(103);
        super.requestRebind();
    }

    @Nullable
    public String getAmountText() {
        return this.amountText;
    }

    /**
     * Like setRemarkText, this only stores the value for getNoteText.
     */
    public void setNoteText(@Nullable String noteText) {
        this.noteText = noteText;
    }

    @Nullable
    public String getNoteText() {
        return this.noteText;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Takes and clears the pending bits in one locked step. A setter that runs during this
        // pass therefore sets a fresh bit and gets another pass, instead of having its bit wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Fields are read after the lock is released. Each view updates only when its mask (its
        // own bit plus 256) meets the taken bits. Example: after setPriceText alone the bits are
        // 2, so 2 & 258 = 2 writes priceView, and 2 & 288 = 0 skips statusView.
        String titleText = this.titleText;
        String priceText = this.priceText;
        String timeText = this.timeText;
        String distanceText = this.distanceText;
        String statusText = this.statusText;
        String amountText = this.amountText;
        long dirtyFlagsForTitleView = dirtyFlags & 257;
        long dirtyFlagsForPriceView = dirtyFlags & 258;
        long dirtyFlagsForTimeView = dirtyFlags & 260;
        long dirtyFlagsForDistanceView = dirtyFlags & 264;
        long dirtyFlagsForAmountView = dirtyFlags & 320;
        if ((288 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.statusView, statusText);
        }
        if (dirtyFlagsForTitleView != 0) {
            TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        if (dirtyFlagsForTimeView != 0) {
            TextViewBindingAdapter.setText(this.timeView, timeText);
        }
        if (dirtyFlagsForAmountView != 0) {
            TextViewBindingAdapter.setText(this.amountView, amountText);
        }
        if (dirtyFlagsForPriceView != 0) {
            TextViewBindingAdapter.setText(this.priceView, priceText);
        }
        if (dirtyFlagsForDistanceView != 0) {
            TextViewBindingAdapter.setText(this.distanceView, distanceText);
        }
    }

    @NonNull
    public static PaymentSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component when none is given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PaymentSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates this binding for the layout. With
        // attachToRoot false, the root only supplies layout params.
        return (PaymentSuccessBinding) DataBindingUtil.inflate(inflater, R.layout.layout_payment_success, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PaymentSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PaymentSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the resulting root view directly.
        return bind(inflater.inflate(R.layout.layout_payment_success, null, false), bindingComponent);
    }

    @NonNull
    public static PaymentSuccessBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PaymentSuccessBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag is accepted. Any other view, including one
        // with no tag, throws.
        if ("layout/layout_payment_success_0".equals(view.getTag())) {
            return new PaymentSuccessBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
