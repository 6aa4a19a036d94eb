/*
 * Binds an observable sync item to a small card: a title, a hint text colored by the item's status
 * code, and a progress bar shown only while the item is enabled. Setting the item registers it in
 * observation slot 0. After that, the item's property notifications reach onFieldChange, mark the
 * item bit dirty and schedule a rebind. executeBindings takes and clears the dirty bits under the
 * lock and reads each item property once. It then pushes all of them to the views whenever either
 * the item bit or the full-rebind bit is set.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.ObservableSyncItem;

public class SprintMapItemBinding extends ViewDataBinding {

    @NonNull
    private final FrameLayout rootFrame;

    @NonNull
    private final TextView nameText;

    @NonNull
    private final TextView distanceText;

    @NonNull
    private final ProgressBar progressBar;

    @Nullable
    private ObservableSyncItem item;

    /**
     * Dirty bits: 0x1 means the item or one of its properties changed, and 0x2 means everything
     * must be rebound. The constructor's invalidateAll call replaces the -1 start value.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public SprintMapItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument reserves one observable slot, which setItem fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        // Slots 0 to 3 are the four views, located through their binding tags; each tag is then
        // cleared with setTag(null).
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.distanceText = (TextView) bindings[2];
        this.distanceText.setTag(null);
        this.progressBar = (ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only the full-rebind bit is set, and executeBindings treats it like an item
                // change because both bits fall inside mask 0x3.
                mDirtyFlags = 2L;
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
        // 182 is the only variable id this binding takes. Any other id returns false so the caller
        // knows the variable was not set. A value that is not an ObservableSyncItem throws
        // ClassCastException.
        if (182 == variableId) {
            setItem((ObservableSyncItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable ObservableSyncItem Item) {
        // Registering first moves observation from the previous item to the new one, or drops it
        // when the new item is null, before the field is replaced.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(182);
        super.requestRebind();
    }

    @Nullable
    public ObservableSyncItem getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((ObservableSyncItem) object, fieldId);
        }
        return false;
    }
    /**
     * Only property id 0 counts as a change here. It sets the item bit and returns true, so the
     * base class schedules a rebind. Any other property id returns false and leaves the views as
     * they are.
     */
    private boolean onItemChanged(ObservableSyncItem Item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits in one locked step means a setter that runs during
            // binding leaves its own bit set for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTitle = null;
        java.lang.Boolean itemEnabled = null;
        java.lang.Integer itemStatusCode = null;
        ObservableSyncItem Item = item;
        boolean itemEnabledBooleanValue = false;
        java.lang.String itemHint = null;
        java.lang.Integer itemProgress = null;
        int itemStatusCodeIntValue = 0;
        int itemProgressIntValue = 0;
        int itemEnabledViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item every property stays null, and safeUnbox turns those nulls into
                // false and 0. The title and hint are then cleared, the text color becomes 0,
                // progress becomes 0 and the bar is hidden.
                if (Item != null) {
                    // read item.enabled
                    itemEnabled = Item.getEnabled();
                    // read item.title
                    itemTitle = Item.getTitle();
                    // read item.statusCode
                    itemStatusCode = Item.getStatusCode();
                    // read item.hint
                    itemHint = Item.getHint();
                    // read item.progress
                    itemProgress = Item.getProgress();
                }


                // read item.enabled.booleanValue()
                itemEnabledBooleanValue = ViewDataBinding.safeUnbox(itemEnabled);
            // These extra bits only record which branch of the enabled test was taken; nothing
            // below reads them.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemEnabledBooleanValue) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read item.statusCode.intValue()
                itemStatusCodeIntValue = ViewDataBinding.safeUnbox(itemStatusCode);
                // read item.progress.intValue()
                itemProgressIntValue = ViewDataBinding.safeUnbox(itemProgress);


                // read item.enabled ? View.VISIBLE : View.GONE
                itemEnabledViewVISIBLEViewGONE = ((itemEnabledBooleanValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.distanceText, itemHint);
            // The unboxed status code is passed straight to setTextColor as the color value.
            this.distanceText.setTextColor(itemStatusCodeIntValue);
            this.progressBar.setProgress(itemProgressIntValue);
            // For example, enabled true gives View.VISIBLE, while false or null gives View.GONE,
            // which takes the bar out of the layout instead of leaving an empty gap.
            this.progressBar.setVisibility(itemEnabledViewVISIBLEViewGONE);
        }
    }
    @NonNull
    public static SprintMapItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; DataBindingUtil.inflate builds the binding from the
        // inflated root.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (SprintMapItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_sprint_map_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintMapItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the root gets no parent layout params;
        // bind then checks the root's tag.
        return bind(inflater.inflate(R.layout.item_sprint_map_item, null, false), bindingComponent);
    }
    @NonNull
    public static SprintMapItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintMapItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag. A view inflated from any other layout, or
        // one whose tag was removed, throws RuntimeException naming the tag found.
        if (!"layout/item_sprint_map_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintMapItemBinding(bindingComponent, view);
    }
}
