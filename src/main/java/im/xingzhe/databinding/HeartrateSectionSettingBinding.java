/*
 * Binds the heart-rate section settings layout. Six CharSequence values fill label and value text
 * views, and eight clickable views report to a SectionListener. Setters store a value, set a dirty
 * bit and request a rebind. executeBindings takes and clears the bits under the object lock and
 * updates only the views those bits cover, with 0x100 forcing a full pass that also attaches every
 * click wrapper. Four warning views are located by resource id instead of binding tag and are kept
 * as public fields with no bound expression. Instances come from the static inflate and bind
 * methods for the activity_heartrate_section_setting layout.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.HeartrateSectionSettingActivity;

/**
 * Implements the generated OnClickListener.Listener, so every click wrapper created with a source
 * id calls back into _internalCallbackOnClick.
 */
public class HeartrateSectionSettingBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps four view resource ids to binding slots 15 to 18, after the fifteen tagged views in
     * slots 0 to 14. mapBindings uses these entries to find those views by id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * The value -1 lasts only until invalidateAll in the constructor overwrites it with 0x100.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout rowFirst;
    @NonNull
    private final LinearLayout rowTenth;
    @NonNull
    private final TextView labelTenth;
    @NonNull
    private final LinearLayout rowEleventh;
    @NonNull
    private final TextView labelEleventh;
    @NonNull
    private final TextView labelTwelfth;
    @NonNull
    private final LinearLayout rowSecond;
    @NonNull
    private final TextView valueSecond;
    @NonNull
    private final LinearLayout rowThird;
    @NonNull
    private final TextView valueThird;
    @NonNull
    private final LinearLayout rowFourth;
    @NonNull
    private final TextView valueFourth;
    @NonNull
    private final LinearLayout rowFifth;
    @NonNull
    private final TextView valueFifth;
    /**
     * Views in slots 15 to 18 are found by id only. They are never retagged or updated by
     * executeBindings and are public so the activity can reach them.
     */
    @NonNull
    public final ImageView warningArrow;
    @NonNull
    public final Switch warningSwitch;
    @NonNull
    public final TextView warningUnit;
    @NonNull
    public final RelativeLayout warningContainer;
    @NonNull
    public final TextView warningValue;
    /**
     * Text sources and their views: lastText fills valueFifth, tenthText fills labelTenth,
     * eleventhText fills labelEleventh, thirdText fills valueSecond, fourthText fills valueThird
     * and sixthText fills valueFourth.
     */
    private CharSequence lastText;
    private CharSequence tenthText;
    private CharSequence eleventhText;
    /**
     * Read when a click arrives rather than during a rebind. While it is null, all eight clickable
     * views do nothing.
     */
    private HeartrateSectionSettingActivity.SectionListener listener;
    private CharSequence secondText;
    private CharSequence thirdText;
    private CharSequence fourthText;
    private CharSequence sixthText;
    /**
     * Click wrappers, each built in the constructor with the source id that
     * _internalCallbackOnClick switches on.
     */
    @Nullable
    private final View.OnClickListener rowFifthListener;
    @Nullable
    private final View.OnClickListener labelTwelfthListener;
    @Nullable
    private final View.OnClickListener rowThirdListener;
    @Nullable
    private final View.OnClickListener rowTenthListener;
    @Nullable
    private final View.OnClickListener rowFourthListener;
    @Nullable
    private final View.OnClickListener rowEleventhListener;
    @Nullable
    private final View.OnClickListener rowSecondListener;
    @Nullable
    private final View.OnClickListener warningRowListener;

    static {
        // These slot numbers must not overlap the tagged indexes 0 to 14, and they must stay below
        // the 19 slots requested in the constructor.
        sViewsWithIds.put(R.id.warningSwitch, 15);
        sViewsWithIds.put(R.id.warningValueView, 16);
        sViewsWithIds.put(R.id.warningUnitView, 17);
        sViewsWithIds.put(R.id.warningArrow, 18);
    }

    public HeartrateSectionSettingBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Requests 19 slots: 0 to 14 come from binding tags and 15 to 18 from sViewsWithIds.
        // Indexes are fixed by the layout, so warningContainer sits at slot 1 and the tagged rows
        // follow in pairs from slot 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.rowFirst = ((LinearLayout) bindings[0]);
        this.rowFirst.setTag(null);
        this.rowTenth = ((LinearLayout) bindings[10]);
        this.rowTenth.setTag(null);
        this.labelTenth = ((TextView) bindings[11]);
        this.labelTenth.setTag(null);
        this.rowEleventh = ((LinearLayout) bindings[12]);
        this.rowEleventh.setTag(null);
        this.labelEleventh = ((TextView) bindings[13]);
        this.labelEleventh.setTag(null);
        this.labelTwelfth = ((TextView) bindings[14]);
        this.labelTwelfth.setTag(null);
        this.rowSecond = ((LinearLayout) bindings[2]);
        this.rowSecond.setTag(null);
        this.valueSecond = ((TextView) bindings[3]);
        this.valueSecond.setTag(null);
        this.rowThird = ((LinearLayout) bindings[4]);
        this.rowThird.setTag(null);
        this.valueThird = ((TextView) bindings[5]);
        this.valueThird.setTag(null);
        this.rowFourth = ((LinearLayout) bindings[6]);
        this.rowFourth.setTag(null);
        this.valueFourth = ((TextView) bindings[7]);
        this.valueFourth.setTag(null);
        this.rowFifth = ((LinearLayout) bindings[8]);
        this.rowFifth.setTag(null);
        this.valueFifth = ((TextView) bindings[9]);
        this.valueFifth.setTag(null);
        // The id-only views carried no binding tag, so, unlike the tagged views, they get no
        // setTag(null).
        this.warningArrow = ((ImageView) bindings[18]);
        this.warningSwitch = ((Switch) bindings[15]);
        this.warningUnit = ((TextView) bindings[17]);
        this.warningContainer = ((RelativeLayout) bindings[1]);
        this.warningContainer.setTag(null);
        this.warningValue = ((TextView) bindings[16]);
        setRootTag(root);
        // listeners
        this.rowFifthListener = new android.databinding.generated.callback.OnClickListener(this, 5);
        this.labelTwelfthListener = new android.databinding.generated.callback.OnClickListener(this, 8);
        this.rowThirdListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.rowTenthListener = new android.databinding.generated.callback.OnClickListener(this, 6);
        this.rowFourthListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        this.rowEleventhListener = new android.databinding.generated.callback.OnClickListener(this, 7);
        this.rowSecondListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.warningRowListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Must come last, because the full rebind it schedules uses every view field and every
        // wrapper assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x100 alone. Every mask in executeBindings includes 0x100 (for example 0x102
            // for labelTenth), so one full pass refreshes all six texts and attaches the click
            // wrappers.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until the first executeBindings, and again after any
            // setter that sets a bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids are compared one by one, and the first match calls its setter. Unknown ids return
        // false and change nothing, and a value of the wrong type for a known id throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (132 == variableId) {
            setLastText((CharSequence) variable);
        } else if (131 == variableId) {
            setTenthText((CharSequence) variable);
        } else if (130 == variableId) {
            setEleventhText((CharSequence) variable);
        } else if (57 == variableId) {
            setListener((HeartrateSectionSettingActivity.SectionListener) variable);
        } else if (62 == variableId) {
            setSecondText((CharSequence) variable);
        } else if (135 == variableId) {
            setThirdText((CharSequence) variable);
        } else if (134 == variableId) {
            setFourthText((CharSequence) variable);
        } else if (133 == variableId) {
            setSixthText((CharSequence) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLastText(@Nullable CharSequence LastText) {
        // The field is written before its bit is set, so the rebind that consumes bit 0x1 reads
        // the new value. notifyPropertyChanged gets the same id that setVariable matched.
        this.lastText = LastText;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(132);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getLastText() {
        return this.lastText;
    }

    public void setTenthText(@Nullable CharSequence TenthText) {
        this.tenthText = TenthText;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(131);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getTenthText() {
        return this.tenthText;
    }

    public void setEleventhText(@Nullable CharSequence EleventhText) {
        this.eleventhText = EleventhText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(130);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getEleventhText() {
        return this.eleventhText;
    }

    public void setListener(@Nullable HeartrateSectionSettingActivity.SectionListener Listener) {
        this.listener = Listener;
        synchronized (this) {
            // executeBindings tests no mask for bit 0x8 alone; a new listener takes effect because
            // the click callback reads the field directly.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Nullable
    public HeartrateSectionSettingActivity.SectionListener getListener() {
        return this.listener;
    }

    public void setSecondText(@Nullable CharSequence SecondText) {
        this.secondText = SecondText;
    }

    @Nullable
    public CharSequence getSecondText() {
        return this.secondText;
    }

    public void setThirdText(@Nullable CharSequence ThirdText) {
        this.thirdText = ThirdText;
        synchronized (this) {
            // Bit 0x20 is covered by mask 0x120, so this setter refreshes only valueSecond.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(135);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getThirdText() {
        return this.thirdText;
    }

    public void setFourthText(@Nullable CharSequence FourthText) {
        this.fourthText = FourthText;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(134);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getFourthText() {
        return this.fourthText;
    }

    public void setSixthText(@Nullable CharSequence SixthText) {
        this.sixthText = SixthText;
        synchronized (this) {
            // Bit 0x80 is covered by mask 0x180, so sixthText lands in valueFourth.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(133);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getSixthText() {
        return this.sixthText;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock. A setter that runs while views are being
            // updated sets its bit again, which causes another rebind instead of losing the
            // change.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The fields are read after the lock is released. A value changed from here on still gets
        // its own bit and is applied on the following pass.
        CharSequence LastText = this.lastText;
        CharSequence TenthText = this.tenthText;
        CharSequence EleventhText = this.eleventhText;
        HeartrateSectionSettingActivity.SectionListener Listener = this.listener;
        CharSequence ThirdText = this.thirdText;
        CharSequence FourthText = this.fourthText;
        CharSequence SixthText = this.sixthText;
        // Runs only on a full rebind. The eight wrappers are final, so attaching them once is
        // enough.
        if ((dirtyFlags & 0x100L) != 0) {
            this.rowTenth.setOnClickListener(this.rowTenthListener);
            this.rowEleventh.setOnClickListener(this.rowEleventhListener);
            this.labelTwelfth.setOnClickListener(this.labelTwelfthListener);
            this.rowSecond.setOnClickListener(this.rowSecondListener);
            this.rowThird.setOnClickListener(this.rowThirdListener);
            this.rowFourth.setOnClickListener(this.rowFourthListener);
            this.rowFifth.setOnClickListener(this.rowFifthListener);
            this.warningContainer.setOnClickListener(this.warningRowListener);
        }
        // Example: after setTenthText alone the bits are 0x2. 0x2 & 0x102 is nonzero, while 0x2
        // masked with 0x104, 0x120, 0x140, 0x180 and 0x101 gives zero, so only labelTenth is
        // refreshed.
        if ((dirtyFlags & 0x102L) != 0) {
            TextViewBindingAdapter.setText(this.labelTenth, TenthText);
        }
        if ((dirtyFlags & 0x104L) != 0) {
            TextViewBindingAdapter.setText(this.labelEleventh, EleventhText);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            TextViewBindingAdapter.setText(this.valueSecond, ThirdText);
        }
        if ((dirtyFlags & 0x140L) != 0) {
            TextViewBindingAdapter.setText(this.valueThird, FourthText);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            TextViewBindingAdapter.setText(this.valueFourth, SixthText);
        }
        // Bit 0x1 comes only from setLastText, and it refreshes valueFifth.
        if ((dirtyFlags & 0x101L) != 0) {
            TextViewBindingAdapter.setText(this.valueFifth, LastText);
        }
    }

    /**
     * Routes clicks to the listener. Id 1 calls onRestingClick and id 8 calls onZoneInfoClick. Ids 2
     * to 7 call onSectionClick with 8 minus the id, e.g. 2 gives 6 and 7 gives 1. With a null
     * listener, clicks do nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        boolean listenerOnLabelTwelfthAndroidViewViewOnClickListener = false;
        switch (sourceId) {
            case 1:
                // One boolean is reused in every case. It records only whether a listener is set
                // at the moment of the click.
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onRestingClick();
                }
                break;
            case 2:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(6);
                }
                break;
            case 3:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(5);
                }
                break;
            case 4:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(4);
                }
                break;
            case 5:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(3);
                }
                break;
            case 6:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(2);
                }
                break;
            case 7:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onSectionClick(1);
                }
                break;
            case 8:
                listenerOnLabelTwelfthAndroidViewViewOnClickListener = (listener) != (null);
                if (listenerOnLabelTwelfthAndroidViewViewOnClickListener) {
                    this.listener.onZoneInfoClick();
                }
                break;
        }
    }

    @NonNull
    public static HeartrateSectionSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root,
                                                         boolean attachToRoot) {
        // Forwards to the four-argument version with the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HeartrateSectionSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup root,
                                                      boolean attachToRoot,
                                                      @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent given, DataBindingUtil.inflate does the inflation and optional attachment
        // and returns the binding.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_heartrate_section_setting, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static HeartrateSectionSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HeartrateSectionSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then lets bind check the root tag before
        // constructing.
        return bind(inflater.inflate(R.layout.activity_heartrate_section_setting, null, false), bindingComponent);
    }

    @NonNull
    public static HeartrateSectionSettingBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HeartrateSectionSettingBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view tagged as the first variant of this layout is accepted. Any other tag,
        // including null, throws RuntimeException with the tag in the message.
        if (!"layout/activity_heartrate_section_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeartrateSectionSettingBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observable fields to super, so no field change is ever handled
        // here.
        return false;
    }

    /* flag mapping
        flag 0 (0x1L): LastText
        flag 1 (0x2L): TenthText
        flag 2 (0x4L): EleventhText
        flag 3 (0x8L): Listener
        flag 5 (0x20L): ThirdText
        flag 6 (0x40L): FourthText
        flag 7 (0x80L): SixthText
        flag 8 (0x100L): null
    flag mapping end*/
}
