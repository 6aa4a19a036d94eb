/*
 * Binds a payment screen's views to seven settable values and sends a tap on one view to an
 * exchange callback. Each setter stores its value, sets that value's bit in mDirtyFlags under the
 * object lock, notifies observers with a matching id and asks the base class to rebind.
 * executeBindings later takes and clears the flags and pushes only the changed values into their
 * TextViews. The full-invalidation bit that invalidateAll sets refreshes every text and is the
 * only case that attaches the click listener. Instances come from the static inflate and bind
 * methods, which require the root view to carry this layout's tag.
 */
package im.xingzhe.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import im.xingzhe.R;

public class PaymentActivityBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the goods image's view id at slot 7 of the array mapBindings returns, so that view is
     * found by id and not by a binding tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.payment_goods_img, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Shows goodsName; refreshed when bit 0x1 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView nameView;
    /**
     * Shows creditsLabel; refreshed when bit 0x40 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView creditsLabelView;
    /**
     * Shows priceText, which is kept as a CharSequence rather than converted to String before it
     * reaches the view.
     */
    @NonNull
    private final android.widget.TextView priceView;
    /**
     * Shows credits after formatting through the payment_my_credits string resource, not the raw
     * int.
     */
    @NonNull
    private final android.widget.TextView creditsView;
    /**
     * Shows goodsDescription; refreshed when bit 0x2 or the full-invalidation bit is set.
     */
    @NonNull
    public final android.widget.TextView descriptionView;
    /**
     * Carries the single click listener; a tap calls onExchange on whatever handler is set at that
     * moment.
     */
    @NonNull
    public final android.widget.TextView goodsTitleView;
    /**
     * Found by id and never written by executeBindings, so callers set its image themselves.
     */
    @NonNull
    public final android.widget.ImageView goodsImageView;
    // variables
    @Nullable
    private String goodsName;
    @Nullable
    private String goodsDescription;
    @Nullable
    private CharSequence priceText;
    @Nullable
    private im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener clickHandler;
    @Nullable
    private String subtitle;
    @Nullable
    private int credits;
    @Nullable
    private String creditsLabel;
    /**
     * One bit per value, as in the flag mapping at the end; starting with every bit set makes
     * hasPendingBindings report true before the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public PaymentActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Gathers the layout's 8 views into slots 0 to 7: slots 0 to 6 are found by binding tags
        // and slot 7 by the id map above. Each cast below depends on this slot order.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.goodsTitleView = (android.widget.TextView) bindings[6];
        // Clears the binding tag once the view has been found; goodsImageView is not cleared
        // because it was located by id.
        this.goodsTitleView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        this.creditsLabelView = (android.widget.TextView) bindings[3];
        this.creditsLabelView.setTag(null);
        this.priceView = (android.widget.TextView) bindings[4];
        this.priceView.setTag(null);
        this.creditsView = (android.widget.TextView) bindings[5];
        this.creditsView.setTag(null);
        this.goodsImageView = (android.widget.ImageView) bindings[7];
        this.descriptionView = (android.widget.TextView) bindings[1];
        this.descriptionView.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Sets only the full-invalidation bit and requests a rebind, so the first executeBindings
        // applies every text and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs: bit 0x80 alone already satisfies every mask in
                // executeBindings, for example 0x80 & 0x84 is non-zero, so priceView refreshes.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-invalidation bit, means a bind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches on variable id; each id equals the one its setter passes to
        // notifyPropertyChanged. An unknown id returns false and changes nothing. A value of the
        // wrong type throws ClassCastException at the cast, and a null for credits throws
        // NullPointerException when unboxed to int.
        if (52 == variableId) {
            setGoodsName((String) variable);
        }
        else if (55 == variableId) {
            setGoodsDescription((String) variable);
        }
        else if (145 == variableId) {
            setPriceText((CharSequence) variable);
        }
        else if (57 == variableId) {
            setClickHandler((im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener) variable);
        }
        else if (53 == variableId) {
            setSubtitle((String) variable);
        }
        else if (92 == variableId) {
            setCredits((int) variable);
        }
        else if (146 == variableId) {
            setCreditsLabel((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGoodsName(@Nullable String goodsName) {
        this.goodsName = goodsName;
        synchronized(this) {
            // Bit 0x1 only matches the 0x81 mask in executeBindings, so this change refreshes
            // nameView alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(52);
        // The view update is deferred; setter calls made before the next pass accumulate bits and
        // are applied together by one executeBindings.
        super.requestRebind();
    }
    @Nullable
    public String getGoodsName() {
        return goodsName;
    }
    public void setGoodsDescription(@Nullable String goodsDescription) {
        this.goodsDescription = goodsDescription;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    @Nullable
    public String getGoodsDescription() {
        return goodsDescription;
    }
    public void setPriceText(@Nullable CharSequence priceText) {
        this.priceText = priceText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(145);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getPriceText() {
        return priceText;
    }
    public void setClickHandler(@Nullable im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized(this) {
            // Bit 0x8 is in none of the executeBindings masks, so a new handler updates no view;
            // the click callback reads the field directly.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }
    @Nullable
    public im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener getClickHandler() {
        return clickHandler;
    }
    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }
    @Nullable
    public String getSubtitle() {
        return subtitle;
    }
    public void setCredits(int credits) {
        this.credits = credits;
        synchronized(this) {
            // Bit 0x20 feeds the 0xa0 mask, which both reformats the credits string and writes it
            // to creditsView.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(92);
        super.requestRebind();
    }
    public int getCredits() {
        return credits;
    }
    public void setCreditsLabel(@Nullable String creditsLabel) {
        this.creditsLabel = creditsLabel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(146);
        super.requestRebind();
    }
    @Nullable
    public String getCreditsLabel() {
        return creditsLabel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a setter that runs during this
            // pass sets a fresh bit and causes another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals once, so every view in this pass sees the same set of
        // values.
        java.lang.String goodsName = this.goodsName;
        java.lang.String goodsDescription = this.goodsDescription;
        java.lang.String creditsViewCredits = null;
        int creditsViewCreditsInt = this.credits;
        java.lang.CharSequence priceText = this.priceText;
        java.lang.String creditsLabel = this.creditsLabel;
        im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener clickHandler = this.clickHandler;

        // Each mask pairs one value's bit with the full-invalidation bit 0x80. Example: after only
        // setCredits, dirtyFlags is 0x20; 0x20 & 0xa0 = 0x20, so creditsView updates, while 0x20 &
        // 0x81 = 0 leaves nameView untouched.
        long dirtyFlag1 = dirtyFlags & 0x81L;
        long dirtyFlag2 = dirtyFlags & 0x82L;
        long dirtyFlag3 = dirtyFlags & 0xa0L;
        long dirtyFlag4 = dirtyFlags & 0xc0L;
        long dirtyFlag5 = dirtyFlags & 0x84L;

        // The listener object never changes, so it is attached only on a full invalidation and not
        // on each value change.
        if ((dirtyFlags & 0x80L) != 0) {
            this.goodsTitleView.setOnClickListener(clickListener);
        }
        if ((dirtyFlag3) != 0) {
            // Formats the credits int into the resource string; this runs only when the string is
            // about to be written to creditsView below.
            creditsViewCredits = creditsView.getResources().getString(R.string.payment_my_credits, creditsViewCreditsInt);
        }


        if ((dirtyFlag1) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, goodsName);
        }
        if ((dirtyFlag4) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.creditsLabelView, creditsLabel);
        }
        if ((dirtyFlag5) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceView, priceText);
        }
        if ((dirtyFlag3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.creditsView, creditsViewCredits);
        }
        if ((dirtyFlag2) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionView, goodsDescription);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // clickHandler
        im.xingzhe.activity.payment.GoodsPaymentActivity.ExchangeListener clickHandler = this.clickHandler;
        boolean clickHandlerJavaLangObjectNull = false;



        // With no handler set, the tap is ignored rather than throwing.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {
            clickHandler.onExchange();
        }
    }
    @NonNull
    public static PaymentActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PaymentActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which adds the inflated root to the given parent only when
        // attachToRoot is true.
        return (PaymentActivityBinding)android.databinding.DataBindingUtil
            .inflate(inflater, R.layout.activity_payment, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PaymentActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PaymentActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag check still runs
        // on the new root.
        return bind(inflater.inflate(R.layout.activity_payment, null, false), bindingComponent);
    }
    @NonNull
    public static PaymentActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PaymentActivityBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root not inflated from activity_payment; the tag must match exactly, and a
        // view with a null tag also fails.
        if (!"layout/activity_payment_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.PaymentActivityBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field-change callbacks never trigger a rebind.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): goodsName
        flag 1 (0x2L): goodsDescription
        flag 2 (0x4L): priceText
        flag 3 (0x8L): clickHandler
        flag 4 (0x10L): subtitle
        flag 5 (0x20L): credits
        flag 6 (0x40L): creditsLabel
        flag 7 (0x80L): null
    flag mapping end*/
}
