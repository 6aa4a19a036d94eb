/*
 * Binds the cadence section settings layout. Four title text views show four CharSequence values,
 * and three clickable rows report a section number to a SectionClickListener. Each setter stores
 * its value, sets one bit in dirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the object lock and pushes only the affected values into views. Bit 0x20
 * marks a full rebind, which invalidateAll sets during construction; that pass attaches the three
 * click wrappers and refreshes every title. Clicks arrive through _internalCallbackOnClick, which
 * reads the listener field at click time, and the static inflate and bind methods build instances
 * from the activity_cadence_section_setting layout.
 */
package im.xingzhe.databinding;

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
import im.xingzhe.activity.CadenceSectionSettingActivity;

/**
 * Implements the generated OnClickListener.Listener, so each row's click wrapper, created with its
 * own source id, calls back into _internalCallbackOnClick here.
 */
public class CadenceSectionSettingBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Both are null because this layout has no included layouts and no views found by resource id,
     * so every bound view comes from a binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Holds pending-change bits, one per variable plus 0x20 for a full rebind. The value -1 lasts
     * only until invalidateAll in the constructor overwrites it with 0x20.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final LinearLayout rowOne;
    @NonNull
    private final TextView titleOne;
    @NonNull
    private final LinearLayout rowTwo;
    @NonNull
    private final TextView titleTwo;
    @NonNull
    private final LinearLayout rowThree;
    @NonNull
    private final TextView titleThree;
    @NonNull
    private final TextView titleFour;
    /**
     * Display order differs from the names: firstValue goes into titleTwo, secondValue into
     * titleThree, thirdValue into titleFour and fourthValue into titleOne.
     */
    private CharSequence firstValue;
    private CharSequence secondValue;
    private CharSequence thirdValue;
    /**
     * Read when a click arrives, so a newly set listener takes effect on the next click without
     * waiting for a rebind. While it is null, clicks are ignored.
     */
    private CadenceSectionSettingActivity.SectionClickListener listener;
    private CharSequence fourthValue;
    /**
     * Click wrappers with source ids 2, 3 and 1 for rowTwo, rowThree and rowOne. They are created
     * once in the constructor and attached during the first full rebind.
     */
    @Nullable
    private final View.OnClickListener rowTwoListener;
    @Nullable
    private final View.OnClickListener rowThreeListener;
    @Nullable
    private final View.OnClickListener rowOneListener;

    public CadenceSectionSettingBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree and fills eight slots, indexed by the number in each
        // view's binding tag. The casts below depend on that index order matching the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.container = ((LinearLayout) bindings[0]);
        // Clears the binding tag each view carried once the view has been captured in its field.
        this.container.setTag(null);
        this.rowOne = ((LinearLayout) bindings[1]);
        this.rowOne.setTag(null);
        this.titleOne = ((TextView) bindings[2]);
        this.titleOne.setTag(null);
        this.rowTwo = ((LinearLayout) bindings[3]);
        this.rowTwo.setTag(null);
        this.titleTwo = ((TextView) bindings[4]);
        this.titleTwo.setTag(null);
        this.rowThree = ((LinearLayout) bindings[5]);
        this.rowThree.setTag(null);
        this.titleThree = ((TextView) bindings[6]);
        this.titleThree.setTag(null);
        this.titleFour = ((TextView) bindings[7]);
        this.titleFour.setTag(null);
        // Stores this binding on the root view, so the binding can be looked up from that view
        // later.
        setRootTag(root);
        // listeners
        this.rowTwoListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.rowThreeListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.rowOneListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Must run after every field is assigned, because the rebind it schedules touches all
        // views and listener wrappers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x20 alone is enough because every mask tested in
            // executeBindings includes it; for example, titleOne's mask is 0x30 = 0x10 | 0x20.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until the first executeBindings, and again after any
            // setter until the next rebind runs.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false and change nothing. A known id given a value of the wrong type
        // fails with ClassCastException at the cast.
        boolean variableSet = true;
        if (132 == variableId) {
            setFirstValue((CharSequence) variable);
        } else if (131 == variableId) {
            setSecondValue((CharSequence) variable);
        } else if (130 == variableId) {
            setThirdValue((CharSequence) variable);
        } else if (57 == variableId) {
            setListener((CadenceSectionSettingActivity.SectionClickListener) variable);
        } else if (133 == variableId) {
            setFourthValue((CharSequence) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFirstValue(@Nullable CharSequence FirstValue) {
        // The field is written before its bit is set. A rebind that consumes bit 0x1 therefore
        // reads the new value, and notifyPropertyChanged gets the same id that setVariable
        // matched.
        this.firstValue = FirstValue;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(132);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getFirstValue() {
        return this.firstValue;
    }

    public void setSecondValue(@Nullable CharSequence SecondValue) {
        this.secondValue = SecondValue;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(131);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getSecondValue() {
        return this.secondValue;
    }

    public void setThirdValue(@Nullable CharSequence ThirdValue) {
        this.thirdValue = ThirdValue;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(130);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getThirdValue() {
        return this.thirdValue;
    }

    public void setListener(@Nullable CadenceSectionSettingActivity.SectionClickListener Listener) {
        this.listener = Listener;
        synchronized (this) {
            // executeBindings tests no mask for bit 0x8 alone; the listener takes effect because
            // the click callback reads the field directly.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Nullable
    public CadenceSectionSettingActivity.SectionClickListener getListener() {
        return this.listener;
    }

    public void setFourthValue(@Nullable CharSequence FourthValue) {
        this.fourthValue = FourthValue;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(133);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getFourthValue() {
        return this.fourthValue;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock. A setter that runs while views are being
            // updated sets its bit again, so it causes a fresh rebind instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CharSequence FirstValue = this.firstValue;
        CharSequence SecondValue = this.secondValue;
        CharSequence ThirdValue = this.thirdValue;
        CadenceSectionSettingActivity.SectionClickListener Listener = this.listener;
        CharSequence FourthValue = this.fourthValue;
        // Runs only on a full rebind. The wrappers are final and never change, so attaching them
        // once is enough.
        if ((dirtyFlags & 0x20L) != 0) {
            this.rowOne.setOnClickListener(this.rowOneListener);
            this.rowTwo.setOnClickListener(this.rowTwoListener);
            this.rowThree.setOnClickListener(this.rowThreeListener);
        }
        // Example: setFourthValue sets 0x10, and 0x10 & 0x30 is nonzero while 0x10 & 0x21, 0x22
        // and 0x24 are zero, so only titleOne is refreshed.
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.titleOne, FourthValue);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.titleTwo, FirstValue);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.titleThree, SecondValue);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            TextViewBindingAdapter.setText(this.titleFour, ThirdValue);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        boolean listenerOnRowTwoAndroidViewViewOnClickListener = false;
        // Rows map to section numbers in reverse. Source id 1 (rowOne) sends 3, id 2 (rowTwo)
        // sends 2 and id 3 (rowThree) sends 1.
        switch (sourceId) {
            case 1:
                listenerOnRowTwoAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnRowTwoAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(3);
                }
                break;
            case 2:
                listenerOnRowTwoAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnRowTwoAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(2);
                }
                break;
            case 3:
                listenerOnRowTwoAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnRowTwoAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(1);
                }
                break;
        }
    }

    @NonNull
    public static CadenceSectionSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root,
                                                       boolean attachToRoot) {
        // With a parent given, DataBindingUtil.inflate does the inflation and attachment and
        // returns the binding.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CadenceSectionSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root,
                                                    boolean attachToRoot,
                                                    @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_cadence_section_setting, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CadenceSectionSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CadenceSectionSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then relies on bind to check the root
        // tag.
        return bind(inflater.inflate(R.layout.activity_cadence_section_setting, null, false), bindingComponent);
    }

    @NonNull
    public static CadenceSectionSettingBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CadenceSectionSettingBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view tagged as the first variant of this layout can be bound. Any other tag,
        // including null, throws RuntimeException with the tag in the message.
        if (!"layout/activity_cadence_section_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CadenceSectionSettingBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable fields to super, so there are no field changes to
        // react to.
        return false;
    }

    /* flag mapping
        flag 0 (0x1L): FirstValue
        flag 1 (0x2L): SecondValue
        flag 2 (0x4L): ThirdValue
        flag 3 (0x8L): Listener
        flag 4 (0x10L): FourthValue
        flag 5 (0x20L): null
    flag mapping end*/
}
