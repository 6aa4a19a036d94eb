/*
 * Binds a power section settings screen's rows to eight text values and turns taps on eight views
 * into calls on one section action handler. A setter stores its value, sets that value's bit in
 * mDirtyFlags, notifies observers and requests a rebind. executeBindings then swaps the flags out
 * under the lock and refreshes only the TextViews whose masks share a set bit. The
 * full-invalidation bit 0x200 from invalidateAll is the only case that attaches the click
 * listeners. Each listener carries a source id, and _internalCallbackOnClick turns that id into a
 * section number or an about action on the handler current at tap time.
 */
package im.xingzhe.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import im.xingzhe.R;

public class PowerSectionSettingActivityBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 16 to 19 are found by view id; slots 0 to 15 are found by binding tags.
        sViewsWithIds.put(R.id.warningValueLayout, 16);
        sViewsWithIds.put(R.id.warningValueView, 17);
        sViewsWithIds.put(R.id.warningUnitView, 18);
        sViewsWithIds.put(R.id.warningArrow, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout warningRowLayout;
    /**
     * A tap here sends source id 1, which reports section 7.
     */
    @NonNull
    private final android.widget.LinearLayout titleRowLayout;
    /**
     * Shows titleText; refreshed when bit 0x1 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView titleView;
    /**
     * A tap here sends source id 6, which reports section 2.
     */
    @NonNull
    private final android.widget.LinearLayout subtitleRowLayout;
    /**
     * Shows subtitleText; refreshed when bit 0x2 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView subtitleView;
    /**
     * A tap here sends source id 7, which reports section 1.
     */
    @NonNull
    private final android.widget.LinearLayout valueRowLayout;
    /**
     * Shows valueText; refreshed when bit 0x4 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView valueView;
    /**
     * The only text view with a listener; a tap sends source id 8, which calls onAboutClick.
     */
    @NonNull
    private final android.widget.TextView valueUnitView;
    /**
     * Shows warningTitleText; refreshed when bit 0x10 or the full-invalidation bit is set.
     */
    @NonNull
    private final android.widget.TextView warningTitleView;
    /**
     * A tap here sends source id 2, which reports section 6.
     */
    @NonNull
    private final android.widget.LinearLayout warningRowLayout1;
    @NonNull
    private final android.widget.TextView warningSubtitleView;
    /**
     * A tap here sends source id 3, which reports section 5.
     */
    @NonNull
    private final android.widget.LinearLayout warningValueRowLayout;
    @NonNull
    private final android.widget.TextView warningValueView;
    /**
     * A tap here sends source id 4, which reports section 4.
     */
    @NonNull
    private final android.widget.LinearLayout warningUnitRowLayout;
    @NonNull
    private final android.widget.TextView warningUnitView;
    /**
     * A tap here sends source id 5, which reports section 3.
     */
    @NonNull
    private final android.widget.LinearLayout warningArrowRowLayout;
    /**
     * Found by id and never written by executeBindings; callers manage it themselves.
     */
    @NonNull
    public final android.widget.ImageView warningArrowView;
    @NonNull
    public final android.widget.TextView warningUnitTextView;
    /**
     * Found by id; it gets no listener and no text from this binding.
     */
    @NonNull
    public final android.widget.RelativeLayout warningValueLayout;
    @NonNull
    public final android.widget.TextView warningValueTextView;
    // variables
    @Nullable
    private CharSequence titleText;
    @Nullable
    private CharSequence subtitleText;
    @Nullable
    private CharSequence valueText;
    @Nullable
    private im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener clickHandler;
    @Nullable
    private CharSequence warningTitleText;
    @Nullable
    private CharSequence warningSubtitleText;
    @Nullable
    private CharSequence warningValueText;
    @Nullable
    private CharSequence warningUnitText;
    @Nullable
    private CharSequence warningArrowText;
    /**
     * One bit per value, as in the flag mapping at the end; starting with every bit set makes
     * hasPendingBindings report true before the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener1;
    @Nullable
    private final android.view.View.OnClickListener clickListener2;
    @Nullable
    private final android.view.View.OnClickListener clickListener3;
    @Nullable
    private final android.view.View.OnClickListener clickListener4;
    @Nullable
    private final android.view.View.OnClickListener clickListener5;
    @Nullable
    private final android.view.View.OnClickListener clickListener6;
    @Nullable
    private final android.view.View.OnClickListener clickListener7;
    @Nullable
    private final android.view.View.OnClickListener clickListener8;

    public PowerSectionSettingActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Gathers the layout's 20 views into slots 0 to 19; each cast below depends on this slot
        // order.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.warningRowLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag once the view is found; the four views from the id map are not
        // cleared because they were located by id.
        this.warningRowLayout.setTag(null);
        this.titleRowLayout = (android.widget.LinearLayout) bindings[1];
        this.titleRowLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[10];
        this.titleView.setTag(null);
        this.subtitleRowLayout = (android.widget.LinearLayout) bindings[11];
        this.subtitleRowLayout.setTag(null);
        this.subtitleView = (android.widget.TextView) bindings[12];
        this.subtitleView.setTag(null);
        this.valueRowLayout = (android.widget.LinearLayout) bindings[13];
        this.valueRowLayout.setTag(null);
        this.valueView = (android.widget.TextView) bindings[14];
        this.valueView.setTag(null);
        this.valueUnitView = (android.widget.TextView) bindings[15];
        this.valueUnitView.setTag(null);
        this.warningTitleView = (android.widget.TextView) bindings[2];
        this.warningTitleView.setTag(null);
        this.warningRowLayout1 = (android.widget.LinearLayout) bindings[3];
        this.warningRowLayout1.setTag(null);
        this.warningSubtitleView = (android.widget.TextView) bindings[4];
        this.warningSubtitleView.setTag(null);
        this.warningValueRowLayout = (android.widget.LinearLayout) bindings[5];
        this.warningValueRowLayout.setTag(null);
        this.warningValueView = (android.widget.TextView) bindings[6];
        this.warningValueView.setTag(null);
        this.warningUnitRowLayout = (android.widget.LinearLayout) bindings[7];
        this.warningUnitRowLayout.setTag(null);
        this.warningUnitView = (android.widget.TextView) bindings[8];
        this.warningUnitView.setTag(null);
        this.warningArrowRowLayout = (android.widget.LinearLayout) bindings[9];
        this.warningArrowRowLayout.setTag(null);
        this.warningArrowView = (android.widget.ImageView) bindings[19];
        this.warningUnitTextView = (android.widget.TextView) bindings[18];
        this.warningValueLayout = (android.widget.RelativeLayout) bindings[16];
        this.warningValueTextView = (android.widget.TextView) bindings[17];
        setRootTag(root);
        // listeners
        clickListener1 = new android.databinding.generated.callback.OnClickListener(this, 8);
            // The second argument is the source id later passed to _internalCallbackOnClick. The
            // field number does not match the id (clickListener1 carries id 8), and
            // executeBindings decides which view gets which listener.
            clickListener2 = new android.databinding.generated.callback.OnClickListener(this, 3);
            clickListener3 = new android.databinding.generated.callback.OnClickListener(this, 6);
            clickListener4 = new android.databinding.generated.callback.OnClickListener(this, 7);
            clickListener5 = new android.databinding.generated.callback.OnClickListener(this, 1);
            clickListener6 = new android.databinding.generated.callback.OnClickListener(this, 4);
            clickListener7 = new android.databinding.generated.callback.OnClickListener(this, 2);
            clickListener8 = new android.databinding.generated.callback.OnClickListener(this, 5);
        // Sets only the full-invalidation bit and requests a rebind, so the first pass writes all
        // texts and attaches all eight listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs: bit 0x200 alone satisfies every mask in
                // executeBindings, for example 0x200 & 0x201 is non-zero, so titleView refreshes.
                mDirtyFlags = 0x200L;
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
        // notifyPropertyChanged, and id 57 is shared with the payment binding's click handler. An
        // unknown id returns false and changes nothing. A value of the wrong type throws
        // ClassCastException at the cast.
        if (132 == variableId) {
            setTitleText((CharSequence) variable);
        }
        else if (131 == variableId) {
            setSubtitleText((CharSequence) variable);
        }
        else if (130 == variableId) {
            setValueText((CharSequence) variable);
        }
        else if (57 == variableId) {
            setClickHandler((im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener) variable);
        }
        else if (136 == variableId) {
            setWarningTitleText((CharSequence) variable);
        }
        else if (62 == variableId) {
            setWarningSubtitleText((CharSequence) variable);
        }
        else if (135 == variableId) {
            setWarningValueText((CharSequence) variable);
        }
        else if (134 == variableId) {
            setWarningUnitText((CharSequence) variable);
        }
        else if (133 == variableId) {
            setWarningArrowText((CharSequence) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitleText(@Nullable CharSequence titleText) {
        this.titleText = titleText;
        synchronized(this) {
            // Bit 0x1 only matches the 0x201 mask in executeBindings, so this change refreshes
            // titleView alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(132);
        // The view update is deferred; setter calls made before the next pass accumulate bits and
        // are applied together by one executeBindings.
        super.requestRebind();
    }
    @Nullable
    public CharSequence getTitleText() {
        return titleText;
    }
    public void setSubtitleText(@Nullable CharSequence subtitleText) {
        this.subtitleText = subtitleText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(131);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getSubtitleText() {
        return subtitleText;
    }
    public void setValueText(@Nullable CharSequence valueText) {
        this.valueText = valueText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(130);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getValueText() {
        return valueText;
    }
    public void setClickHandler(@Nullable im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener clickHandler) {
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
    public im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener getClickHandler() {
        return clickHandler;
    }
    public void setWarningTitleText(@Nullable CharSequence warningTitleText) {
        this.warningTitleText = warningTitleText;
        synchronized(this) {
            // Bit 0x10 only matches the 0x210 mask, so this change refreshes warningTitleView
            // alone.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(136);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getWarningTitleText() {
        return warningTitleText;
    }
    public void setWarningSubtitleText(@Nullable CharSequence warningSubtitleText) {
        this.warningSubtitleText = warningSubtitleText;
    }
    @Nullable
    public CharSequence getWarningSubtitleText() {
        return warningSubtitleText;
    }
    public void setWarningValueText(@Nullable CharSequence warningValueText) {
        this.warningValueText = warningValueText;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(135);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getWarningValueText() {
        return warningValueText;
    }
    public void setWarningUnitText(@Nullable CharSequence warningUnitText) {
        this.warningUnitText = warningUnitText;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(134);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getWarningUnitText() {
        return warningUnitText;
    }
    public void setWarningArrowText(@Nullable CharSequence warningArrowText) {
        this.warningArrowText = warningArrowText;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(133);
        super.requestRebind();
    }
    @Nullable
    public CharSequence getWarningArrowText() {
        return warningArrowText;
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
        java.lang.CharSequence titleText = this.titleText;
        java.lang.CharSequence subtitleText = this.subtitleText;
        java.lang.CharSequence valueText = this.valueText;
        java.lang.CharSequence warningValueText = this.warningValueText;
        java.lang.CharSequence warningArrowText = this.warningArrowText;
        im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener clickHandler = this.clickHandler;
        java.lang.CharSequence warningTitleText = this.warningTitleText;
        java.lang.CharSequence warningUnitText = this.warningUnitText;

        // Each mask pairs one value's bit with the full-invalidation bit 0x200. Example:
        // setTitleText then setValueText before a pass gives 0x5; 0x5 & 0x201 = 0x1 and 0x5 &
        // 0x204 = 0x4, so titleView and valueView refresh, while 0x5 & 0x202 = 0 leaves
        // subtitleView untouched.
        long dirtyFlag1 = dirtyFlags & 0x201L;
        long dirtyFlag2 = dirtyFlags & 0x202L;
        long dirtyFlag3 = dirtyFlags & 0x204L;
        long dirtyFlag4 = dirtyFlags & 0x210L;
        long dirtyFlag5 = dirtyFlags & 0x240L;
        long dirtyFlag6 = dirtyFlags & 0x280L;
        long dirtyFlag7 = dirtyFlags & 0x300L;
        // The listener objects never change, so they are attached only on a full invalidation.
        // Example: titleRowLayout gets clickListener5, whose source id 1 becomes section 7 in
        // _internalCallbackOnClick.
        if ((dirtyFlags & 0x200L) != 0) {
            this.titleRowLayout.setOnClickListener(clickListener5);
            this.subtitleRowLayout.setOnClickListener(clickListener3);
            this.valueRowLayout.setOnClickListener(clickListener4);
            this.valueUnitView.setOnClickListener(clickListener1);
            this.warningRowLayout1.setOnClickListener(clickListener7);
            this.warningValueRowLayout.setOnClickListener(clickListener2);
            this.warningUnitRowLayout.setOnClickListener(clickListener6);
            this.warningArrowRowLayout.setOnClickListener(clickListener8);
        }



        if ((dirtyFlag1) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        if ((dirtyFlag2) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
        }
        if ((dirtyFlag3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueView, valueText);
        }
        if ((dirtyFlag4) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.warningTitleView, warningTitleText);
        }
        if ((dirtyFlag5) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.warningSubtitleView, warningValueText);
        }
        if ((dirtyFlag6) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.warningValueView, warningUnitText);
        }
        if ((dirtyFlag7) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.warningUnitView, warningArrowText);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // clickHandler
        im.xingzhe.activity.PowerSectionSettingActivity.SectionActionListener clickHandler = this.clickHandler;
        boolean clickHandlerJavaLangObjectNull = false;




        // Source ids 1 to 7 report sections 7 down to 1, so section = 8 - id; for example id 3
        // reports section 5. Id 8 is the about action, and any other id does nothing.
        switch(sourceId) {
            case 1: {

                // Each case checks the handler on its own, so a tap with no handler set is ignored
                // rather than throwing.
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(7);
                }
                break;
            }
            case 2: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(6);
                }
                break;
            }
            case 3: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(5);
                }
                break;
            }
            case 4: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(4);
                }
                break;
            }
            case 5: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(3);
                }
                break;
            }
            case 6: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(2);
                }
                break;
            }
            case 7: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.onSectionChanged(1);
                }
                break;
            }
            case 8: {

                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    // Unlike the other cases, this one takes no section number.
                    clickHandler.onAboutClick();
                }
                break;
            }
        }
    }
    @NonNull
    public static PowerSectionSettingActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PowerSectionSettingActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which adds the inflated root to the given parent only when
        // attachToRoot is true.
        return (PowerSectionSettingActivityBinding)android.databinding.DataBindingUtil
            .inflate(inflater, R.layout.activity_power_section_setting, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PowerSectionSettingActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PowerSectionSettingActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout tag check still runs
        // on the new root.
        return bind(inflater.inflate(R.layout.activity_power_section_setting, null, false), bindingComponent);
    }
    @NonNull
    public static PowerSectionSettingActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PowerSectionSettingActivityBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root not inflated from activity_power_section_setting; the tag must match
        // exactly, and a view with a null tag also fails.
        if (!"layout/activity_power_section_setting_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new im.xingzhe.databinding.PowerSectionSettingActivityBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field-change callbacks never trigger a rebind.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): subtitleText
        flag 2 (0x4L): valueText
        flag 3 (0x8L): clickHandler
        flag 4 (0x10L): warningTitleText
        flag 5 (0x20L): warningSubtitleText
        flag 6 (0x40L): warningValueText
        flag 7 (0x80L): warningUnitText
        flag 8 (0x100L): warningArrowText
        flag 9 (0x200L): null
    flag mapping end*/
}
