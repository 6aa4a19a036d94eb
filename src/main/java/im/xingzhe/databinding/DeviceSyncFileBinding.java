/*
 * Binds one device file row to a DeviceFileItemModel, copying its display name, size text, status
 * text, status color and sync progress onto the row's views. The constructor captures the inflated
 * views and marks everything dirty. setItem swaps the observed model, and property changes on that
 * model come back through onFieldChange as bits in mDirtyFlags. executeBindings takes and clears
 * those bits under the lock and rewrites only the views whose mask overlaps them. The static
 * inflate and bind methods build instances.
 */
package im.xingzhe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.DeviceFileItemModel;

public class DeviceSyncFileBinding extends android.databinding.ViewDataBinding
		 {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // tv_delete has no binding expression, so it is found by id and stored in slot 5, the last
        // of the six slots passed to mapBindings.
        sViewsWithIds.put(R.id.tv_delete, 5);
    }
    // views
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout rootLayout;
    @android.support.annotation.NonNull
    private final android.widget.TextView displayNameView;
    @android.support.annotation.NonNull
    private final android.widget.TextView sizeView;
    @android.support.annotation.NonNull
    public final android.widget.TextView deleteView;
    @android.support.annotation.NonNull
    public final android.widget.TextView statusView;
    @android.support.annotation.NonNull
    private final android.widget.ProgressBar progressBar;
    // variables
    @android.support.annotation.Nullable
    private DeviceFileItemModel mItem;

    public DeviceSyncFileBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        // The 1 is the number of observed local fields: slot 0 holds the listener on the current
        // item, registered in setItem.
        super(bindingComponent, root, 1
            );
        // Slots 0 to 4 are filled from views carrying binding tags and slot 5 from sViewsWithIds;
        // the casts below depend on that slot order.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.displayNameView = (android.widget.TextView) bindings[1];
        this.displayNameView.setTag(null);
        this.sizeView = (android.widget.TextView) bindings[2];
        this.sizeView.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        // deleteView was found by id rather than by binding tag, so its tag is not cleared like
        // the others.
        this.deleteView = (android.widget.TextView) bindings[5];
        this.statusView = (android.widget.TextView) bindings[3];
        this.statusView.setTag(null);
        setRootTag(root);
        // Sets the full-pass bit and schedules the first bind, so every view gets a value even
        // before setItem is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-pass bit and every mask in executeBindings includes it, so a
                // full invalidation rewrites all six view properties; it also replaces the
                // all-ones start value of mDirtyFlags.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one from a model property change not yet handled, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // 156: generated id of the item variable
        if (156 == variableId) {
            setItem((DeviceFileItemModel) variable);
        }
        else {
            // Unknown ids return false so callers can tell this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@android.support.annotation.Nullable DeviceFileItemModel Item) {
        // Moves the listener in slot 0 from the previous item to this one, so only the current
        // item's changes reach onFieldChange; a null item just drops the old listener.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in every read mask, so a new item refreshes all views in the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that the item variable changed.
        notifyPropertyChanged(156);
        super.requestRebind();
    }
    @android.support.annotation.Nullable
    public DeviceFileItemModel getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other slot id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((DeviceFileItemModel) object, fieldId);
        }
        return false;
    }
    // field ids are the generated property ids of the item
    private boolean onChangeItem(DeviceFileItemModel Item, int fieldId) {
        // Property id 0 is data binding's all-properties id; it is treated like replacing the
        // item, so all views refresh.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 163) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 144) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 152) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 153) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 142) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits under the lock, so a change arriving while views are written
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int isSyncingViewVISIBLEViewGONE = 0;
        int itemStatusColor = 0;
        java.lang.String itemDisplayName = null;
        boolean isSyncing = false;
        int itemProgressPercent = 0;
        java.lang.String itemSizeText = null;
        DeviceFileItemModel item = mItem;
        java.lang.String itemStatusText = null;

        // 0xff covers bits 0 to 7; with none set there is nothing to read from the item.
        if ((dirtyFlags & 0xffL) != 0) {

            // Each getter runs only when its own bit, the item bit 0x1 or the full bit 0x80 is
            // set, the same mask later used to write the matching view.
            if ((dirtyFlags & 0x83L) != 0) {
                if (item != null) {
                    // read item.displayName
                    itemDisplayName = item.getDisplayName();
                }
            }
            // safeUnbox turns a missing value into 0, so a null item gives statusView the color
            // value 0 instead of throwing on unboxing.
            if ((dirtyFlags & 0x91L) != 0) {
                // read item.statusColor
                itemStatusColor = safeUnbox((item != null) ? item.getStatusColor() : null);
            }
            if ((dirtyFlags & 0x89L) != 0) {
                if (item != null) {
                    // read item.statusText
                    itemStatusText = item.getStatusText();
                }
            }
            if ((dirtyFlags & 0x85L) != 0) {
                if (item != null) {
                    // read item.sizeText
                    itemSizeText = item.getSizeText();
                }
            }
            // With no item, isSyncing stays false and the progress bar is hidden with GONE.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (item != null) {
                    // read item.isSyncing
                    isSyncing = item.isSyncing();
                }
                if((dirtyFlags & 0xc1L) != 0) {
                    if(isSyncing) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

                // read isSyncing ? View.VISIBLE : View.GONE
                isSyncingViewVISIBLEViewGONE = ((isSyncing) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                if (item != null) {
                    // read item.progressPercent
                    itemProgressPercent = item.getProgressPercent();
                }
            }
        }
        // A missing item passes null text through, leaving the view empty.
        if ((dirtyFlags & 0x83L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.displayNameView, itemDisplayName);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, itemSizeText);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            // Progress and visibility use separate bits, so progress is written even while the bar
            // is hidden and is already current when isSyncing turns true.
            this.progressBar.setProgress(itemProgressPercent);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.progressBar.setVisibility(isSyncingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusView, itemStatusText);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            this.statusView.setTextColor(itemStatusColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.displayName
        flag 2 (0x4L): item.sizeText
        flag 3 (0x8L): item.statusText
        flag 4 (0x10L): item.statusColor
        flag 5 (0x20L): item.progressPercent
        flag 6 (0x40L): item.isSyncing
        flag 7 (0x80L): null
        flag 8 (0x100L): isSyncing ? View.VISIBLE : View.GONE
        flag 9 (0x200L): isSyncing ? View.VISIBLE : View.GONE
    flag mapping end*/

    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (DeviceSyncFileBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_device_sync_file, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag check applies.
        return bind(inflater.inflate(R.layout.item_device_sync_file, null, false), bindingComponent);
    }
    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static DeviceSyncFileBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view whose root tag marks it as the root of item_device_sync_file is accepted;
        // any other view throws RuntimeException naming the tag found.
        if (!"layout/item_device_sync_file_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DeviceSyncFileBinding(bindingComponent, view);
    }
}
