/*
 * Binds one DeviceFileItemModel to a list row that has an icon, a title, a subtitle, a status line
 * and a progress bar. The setter and the model's property-change callbacks only set bits in
 * mDirtyFlags and ask for a rebind. Later, executeBindings takes and clears those bits under the
 * lock, calls only the getters whose bits are set, and pushes the results to the views. Each model
 * property owns one bit from 0x2 to 0x100, while 0x1 means a new model and 0x200 a full refresh.
 * The static inflate and bind methods create instances for the layout.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.adapter.FitDeviceFileAdapter;
import im.xingzhe.databinding.sync.DeviceFileItemModel;

public class ItemWorkoutXossBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Pending-change bits, guarded by synchronized(this). The value -1 marks every bit dirty until
     * the constructor's invalidateAll narrows it to 0x200.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    public final ImageView imageView;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView statusText;

    @Nullable
    private DeviceFileItemModel workout;

    public ItemWorkoutXossBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // mapBindings fills six slots from the inflated tree, with slot 0 as the root. The slot
        // index, not the field order, decides which view each cast below receives.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludedLayouts, sViewsWithIds);
        this.imageView = (ImageView) bindings[3];
        // Each bound view's tag is cleared once the view has been captured into its field.
        this.imageView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[5];
        this.progressBar.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.statusText = (TextView) bindings[4];
        this.statusText.setTag(null);
        setRootTag(root);
        // Schedules the first full binding. The views then show the model, or the empty defaults
        // if no model has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 512 is 0x200, a bit included in every mask in executeBindings, so the next pass
                // recomputes every view.
                mDirtyFlags = 512;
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
        // Only variable id 156 is accepted. Any other id leaves the binding untouched and returns
        // false.
        if (156 == variableId) {
            setWorkout((DeviceFileItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWorkout(@Nullable DeviceFileItemModel Workout) {
        // updateRegistration(0, ...) moves the listener in local slot 0 onto the new model, so
        // later property changes arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Workout);
        this.workout = Workout;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so replacing the model refreshes every view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(156);
        super.requestRebind();
    }
    @Nullable
    public DeviceFileItemModel getWorkout() {
        return workout;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, matching the single observable count passed to the superclass
        // constructor.
        switch (localFieldId) {
            case 0 :
                return onChangeWorkout((DeviceFileItemModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWorkout(DeviceFileItemModel Workout, int fieldId) {
        // fieldId 0 sets the same bit as setWorkout, and each other id sets one bit of its own.
        // Returning true reports that a rebind is needed; unknown ids return false and leave the
        // flags unchanged.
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
        else if (fieldId == 151) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 150) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 152) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 153) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 142) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock. A change that lands during this pass
            // therefore sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String workoutDisplayName = null;
        java.lang.String workoutSizeText = null;
        java.lang.String workoutStatusText = null;
        java.lang.Integer workoutStatusColor = null;
        int safeUnboxWorkoutStatusColor = 0;
        boolean workoutSyncing = false;
        int workoutSyncingViewVISIBLEViewINVISIBLE = 0;
        int workoutStatusIcon = 0;
        int workoutProgressPercent = 0;
        int workoutSyncStatus = 0;
        boolean workoutSyncStatusEquals1 = false;
        boolean workoutSyncStatusEquals3 = false;
        boolean workoutSyncStatusEquals4 = false;
        boolean workoutSyncStatusEquals1Or4 = false;
        boolean workoutSyncStatusEquals1Or4Or3 = false;
        int imageViewVisibility = 0;
        Drawable workoutSyncStatusEquals1ArrowShapeTransparent = null;

        DeviceFileItemModel Workout = workout;

        // 0x3ff is every model bit plus 0x200. When none of them is set, no getter is called.
        if ((dirtyFlags & 0x3ffL) != 0) {

                // Each mask is 0x200 | 0x1 | the property's own bit. For example, 0x203 re-reads
                // the display name on a full refresh, a new model, or bit 0x2.
                if ((dirtyFlags & 0x203L) != 0) {
                        if (Workout != null) {
                                workoutDisplayName = Workout.getDisplayName();
                        }
                }
                if ((dirtyFlags & 0x241L) != 0) {
                        if (Workout != null) {
                                workoutStatusColor = Workout.getStatusColor();
                        }
                        // safeUnbox turns a null colour, as from a null model, into 0.
                        safeUnboxWorkoutStatusColor = ViewDataBinding.safeUnbox(workoutStatusColor);
                }
                if ((dirtyFlags & 0x221L) != 0) {
                        if (Workout != null) {
                                workoutStatusText = Workout.getStatusText();
                        }
                }
                if ((dirtyFlags & 0x205L) != 0) {
                        if (Workout != null) {
                                workoutSizeText = Workout.getSizeText();
                        }
                }
                if ((dirtyFlags & 0x281L) != 0) {
                        if (Workout != null) {
                                workoutSyncing = Workout.isSyncing();
                        }
                    if((dirtyFlags & 0x281L) != 0) {
                        if(workoutSyncing) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                        // A non-syncing item hides the bar with INVISIBLE, so the bar still keeps
                        // its layout space.
                        workoutSyncingViewVISIBLEViewINVISIBLE = ((workoutSyncing) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                }
                if ((dirtyFlags & 0x209L) != 0) {
                        if (Workout != null) {
                                workoutStatusIcon = Workout.getStatusIcon();
                        }
                }
                if ((dirtyFlags & 0x301L) != 0) {
                        if (Workout != null) {
                                workoutProgressPercent = Workout.getProgressPercent();
                        }
                }
                if ((dirtyFlags & 0x211L) != 0) {
                        if (Workout != null) {
                                workoutSyncStatus = Workout.getSyncStatus();
                        }
                        // A null model leaves the status at 0, so it falls into the hidden-icon,
                        // no-arrow case.
                        workoutSyncStatusEquals4 = (workoutSyncStatus) == (4);
                        workoutSyncStatusEquals1 = (workoutSyncStatus) == (1);
                    if((dirtyFlags & 0x211L) != 0) {
                        if(workoutSyncStatusEquals1) {
                                dirtyFlags |= 0x800L | 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x400L | 0x40000L;
                        }
                    }
                        // Status 1 puts the arrow at the right of the status text. Every other
                        // status sets the transparent shape, which replaces any arrow shown
                        // before.
                        workoutSyncStatusEquals1ArrowShapeTransparent = ((workoutSyncStatusEquals1) ? (getDrawableFromResource(this.statusText, R.drawable.arrow)) : (getDrawableFromResource(this.statusText, R.drawable.shape_transparent)));
                }
        }
        // This runs outside the 0x3ff block but under the same 0x211 mask, so the status and its
        // two equality flags are already filled when it is reached.
        if ((dirtyFlags & 0x211L) != 0) {
                workoutSyncStatusEquals1Or4 = ((workoutSyncStatusEquals1) ? (true) : (workoutSyncStatusEquals4));
            if((dirtyFlags & 0x211L) != 0) {
                if(workoutSyncStatusEquals1Or4) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        // Bit 0x4000 is set just above only when the status is neither 1 nor 4. Status 3, for
        // example, sets 0x4000, so equals3 becomes true and the icon shows. Status 1 skips this
        // step and is made visible by the first operand below.
        if ((dirtyFlags & 0x4000L) != 0) {
                workoutSyncStatusEquals3 = (workoutSyncStatus) == (3);
        }
        if ((dirtyFlags & 0x211L) != 0) {
                // the icon is shown while the sync status is 1, 4 or 3
                workoutSyncStatusEquals1Or4Or3 = ((workoutSyncStatusEquals1Or4) ? (true) : (workoutSyncStatusEquals3));
            if((dirtyFlags & 0x211L) != 0) {
                if(workoutSyncStatusEquals1Or4Or3) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
                // INVISIBLE hides the icon but keeps its space in the row.
                imageViewVisibility = ((workoutSyncStatusEquals1Or4Or3) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        if ((dirtyFlags & 0x209L) != 0) {
                // The icon resource is applied even when the icon ends up hidden. With no model
                // the resource id is 0.
                FitDeviceFileAdapter.setImageResource(this.imageView, workoutStatusIcon);
        }
        if ((dirtyFlags & 0x211L) != 0) {
                this.imageView.setVisibility(imageViewVisibility);
                // The animation is switched on only for status 4 and is turned off for every other
                // status.
                FitDeviceFileAdapter.setAnimating(this.imageView, workoutSyncStatusEquals4);
                TextViewBindingAdapter.setDrawableRight(this.statusText, workoutSyncStatusEquals1ArrowShapeTransparent);
        }
        if ((dirtyFlags & 0x281L) != 0) {
                // Each view update repeats the mask of the value it uses, so a single property
                // change touches only its own view, while 0x1 or 0x200 updates all of them.
                this.progressBar.setVisibility(workoutSyncingViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x301L) != 0) {
                this.progressBar.setProgress(workoutProgressPercent);
        }
        if ((dirtyFlags & 0x203L) != 0) {
                TextViewBindingAdapter.setText(this.titleText, workoutDisplayName);
        }
        if ((dirtyFlags & 0x205L) != 0) {
                TextViewBindingAdapter.setText(this.subtitleText, workoutSizeText);
        }
        if ((dirtyFlags & 0x221L) != 0) {
                TextViewBindingAdapter.setText(this.statusText, workoutStatusText);
        }
        if ((dirtyFlags & 0x241L) != 0) {
                this.statusText.setTextColor(safeUnboxWorkoutStatusColor);
        }
    }
    @NonNull
    public static ItemWorkoutXossBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The four-argument form inflates through
        // DataBindingUtil with this layout id.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWorkoutXossBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemWorkoutXossBinding)DataBindingUtil.inflate(inflater, R.layout.item_workout_xoss_g, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemWorkoutXossBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWorkoutXossBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then lets bind check the root's tag before wrapping it.
        return bind(inflater.inflate(R.layout.item_workout_xoss_g, null, false), bindingComponent);
    }
    @NonNull
    public static ItemWorkoutXossBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemWorkoutXossBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's generated tag is accepted. Any other tag, or no tag,
        // throws a RuntimeException.
        if (!"layout/item_workout_xoss_g_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemWorkoutXossBinding(bindingComponent, view);
    }

}
