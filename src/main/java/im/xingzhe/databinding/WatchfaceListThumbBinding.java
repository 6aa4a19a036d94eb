/*
 * Binds four values, name, subtitle, selected and enabled, to a watch-face thumbnail cell. The
 * selected flag shows or hides a cover view and a border. The enabled flag decides whether the top
 * line or the frame can appear at all, each paired with selected. Setters store their value, set
 * one dirty bit and request a rebind. executeBindings reads the bits once and updates only the
 * views whose inputs changed, and the thumb image is exposed for callers but never set here.
 */
package im.xingzhe.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class WatchfaceListThumbBinding extends ViewDataBinding {

    /**
     * Public so callers can use it; here its visibility follows selected.
     */
    @NonNull
    public final View coverView;

    @NonNull
    public final ImageView thumbImage;

    @NonNull
    private final RelativeLayout thumbLayout;

    @NonNull
    private final View topLine;

    @NonNull
    private final FrameLayout frame;

    @NonNull
    private final ImageView thumbBorder;

    @NonNull
    private final TextView nameText;

    /**
     * Public, and it receives the subtitle value as its text.
     */
    @NonNull
    public final TextView sizeText;

    /**
     * Dirty bits: name 0x1, selected 0x2, subtitle 0x4, enabled 0x8, full rebind 0x10. Higher bits
     * are set only in the local copy during executeBindings.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The thumb image is the one view located by id, in slot 7; the other seven slots come
        // from binding tags.
        sViewsWithIds.put(R.id.iv_watchface_thumb, 7);
    }
    public WatchfaceListThumbBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 8 slots: the tagged views at 0 to 6 and the id-mapped image at 7. That is why the image
        // is the only view without a setTag(null) call.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.coverView = (View) bindings[1];
        this.coverView.setTag(null);
        this.thumbImage = (ImageView) bindings[7];
        this.thumbLayout = (RelativeLayout) bindings[0];
        this.thumbLayout.setTag(null);
        this.topLine = (View) bindings[2];
        this.topLine.setTag(null);
        this.frame = (FrameLayout) bindings[4];
        this.frame.setTag(null);
        this.thumbBorder = (ImageView) bindings[5];
        this.thumbBorder.setTag(null);
        this.nameText = (TextView) bindings[6];
        this.nameText.setTag(null);
        this.sizeText = (TextView) bindings[3];
        this.sizeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // The full-rebind bit falls inside every mask in executeBindings, so the
                // constructor's first pass sets every bound view.
                mDirtyFlags = 0x10L;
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
        // Each recognized id routes to its setter, and other ids return false. The boolean ids
        // unbox their value, so null throws NullPointerException, and a wrong type throws
        // ClassCastException.
        if (63 == variableId) {
            setName((String) variable);
        }
        else if (72 == variableId) {
            setSelected((boolean) variable);
        }
        else if (163 == variableId) {
            setSubtitle((String) variable);
        }
        else if (74 == variableId) {
            setEnabled((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Nullable
    private String name;

    public void setName(@Nullable String name) {
        this.name = name;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Nullable
    public String getName() {
        return name;
    }

    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public boolean isSelected() {
        return selected;
    }

    @Nullable
    private String subtitle;

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(163);
        super.requestRebind();
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(74);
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
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps any bit set by a setter during the pass for the next
            // pass.
            mDirtyFlags = 0;
        }
        // Locals are used because valueSelected is overwritten below when enabled is false, while
        // the field must keep its value.
        java.lang.String valueName = name;
        boolean valueSelected = selected;
        java.lang.String valueSubtitle = subtitle;
        boolean valueEnabled = enabled;
        int valueBooleanValueViewGONEViewVISIBLE = 0;

        // Mask 0x12 is selected or full rebind. For example, selected true gives View.VISIBLE for
        // the cover and border, and false gives View.GONE.
        if ((dirtyFlags & 0x12L) != 0) {
                if(valueSelected) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
                // read value.selected ? View.VISIBLE : View.GONE
                valueBooleanValueViewGONEViewVISIBLE = ((valueSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0x1a is selected, enabled or full rebind. The bits set here record the enabled
        // branch, and 0x100 (enabled true) gates the !selected step below.
        if ((dirtyFlags & 0x1aL) != 0) {
                if(valueEnabled) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                }
        }
        boolean enabledAndNotSelected = false;
        // Entered when 0x100 or 0x4000 is set, both meaning enabled is true; the inner selected
        // test only repeats the branch bits from above.
        if ((dirtyFlags & 0x4100L) != 0) {
                if((dirtyFlags & 0x12L) != 0) {
                    if(valueSelected) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // !selected is computed only when enabled is true; otherwise the value stays
                // false.
                if((dirtyFlags & 0x100L) != 0) {
                    // read !value.selected
                    enabledAndNotSelected = !valueSelected;
                }
        }
        int valueEnabledViewGONEValueBooleanValueViewVISIBLEViewGONE1 = 0;
        int valueEnabledViewVISIBLEViewGONE1 = 0;
        // Enabled true with selected false gives topLine VISIBLE and frame GONE. Enabled true with
        // selected true gives topLine GONE and frame VISIBLE. Enabled false hides both.
        if ((dirtyFlags & 0x1aL) != 0) {
            // read value.enabled ? !value.selected : false
            if(!valueEnabled) {
                    enabledAndNotSelected = false;
            }
            // read value.enabled ? value.selected : false
            if(!valueEnabled) {
                    // Only the local copy changes; the selected field and isSelected keep the
                    // stored value.
                    valueSelected = false;
            }
            if(enabledAndNotSelected) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
            if((dirtyFlags & 0x1aL) != 0) {
                if(valueSelected) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            valueEnabledViewGONEValueBooleanValueViewVISIBLEViewGONE1 = ((enabledAndNotSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            valueEnabledViewVISIBLEViewGONE1 = ((valueSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // The cover and the border refresh only when selected changed or on a full rebind.
        if ((dirtyFlags & 0x12L) != 0) {

            this.coverView.setVisibility(valueBooleanValueViewGONEViewVISIBLE);
            this.thumbBorder.setVisibility(valueBooleanValueViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.topLine.setVisibility(valueEnabledViewGONEValueBooleanValueViewVISIBLEViewGONE1);
            this.frame.setVisibility(valueEnabledViewVISIBLEViewGONE1);
        }
        // The name text refreshes on 0x11 and the subtitle text on 0x14, so changing one string
        // leaves the other view alone.
        if ((dirtyFlags & 0x11L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, valueName);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, valueSubtitle);
        }
    }
    @NonNull
    public static WatchfaceListThumbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WatchfaceListThumbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (WatchfaceListThumbBinding)android.databinding.DataBindingUtil.inflate(inflater, im.xingzhe.R.layout.item_watchface_list_thumb, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WatchfaceListThumbBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WatchfaceListThumbBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, so bind checks the bare root's tag before the binding is
        // built.
        return bind(inflater.inflate(im.xingzhe.R.layout.item_watchface_list_thumb, null, false), bindingComponent);
    }
    @NonNull
    public static WatchfaceListThumbBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WatchfaceListThumbBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws RuntimeException naming the tag found.
        if (!"layout/item_watchface_list_thumb_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WatchfaceListThumbBinding(bindingComponent, view);
    }
}
