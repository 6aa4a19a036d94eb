/*
 * Pushes the personal values of a SprintSettingsViewModel into the layout's edit fields and wires
 * three click callbacks to a ViewBinder. A dirty mask, shared under the object's lock, records
 * what changed: setViewModel and observed view-model property changes set bits, and
 * executeBindings takes and clears the mask. It then recomputes only the groups whose masks
 * overlap it. Bit 0x20, set by invalidateAll, falls inside every group and is the only bit that
 * attaches the click listeners. Clicks go through _internalCallbackOnClick, which reads the
 * current ViewBinder at click time.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.SprintSettingsViewModel;
import im.xingzhe.databinding.sync.ViewBinder;

/**
 * Binding for fragment_sprint_settings_personal. It shows the personal values of the
 * SprintSettingsViewModel in the edit fields, hides the heart-rate and speed alert fields while
 * smart or fast mode is on, and routes clicks on the gender text and the two alert rows to the
 * ViewBinder.
 */
public class FragmentSprintSettingsPersonalBinding extends ViewDataBinding implements OnClickListener.Listener {

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final EditText stature;
    @NonNull
    public final EditText weight;
    @NonNull
    public final TextView genderText;
    @NonNull
    public final EditText age;
    @NonNull
    public final EditText mhr;
    @NonNull
    public final LinearLayout alaHrLayout;
    @NonNull
    public final EditText alaHr;
    @NonNull
    public final EditText lthr;
    @NonNull
    public final EditText ftp;
    @NonNull
    public final LinearLayout alaSpeedLayout;
    @NonNull
    public final EditText alaSpeed;
    /**
     * Replaced through setViewModel and may be null; when it is null, the text fields are set to
     * null and both alert fields stay visible.
     */
    @Nullable
    private SprintSettingsViewModel mViewModel;
    /**
     * Set without marking anything dirty, since it is only read when a click arrives.
     */
    @Nullable
    private ViewBinder mViewBinder;
    /**
     * Each callback carries its source id (1 to 3), which _internalCallbackOnClick switches on.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    public FragmentSprintSettingsPersonalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable local field is registered: slot 0, the view model.
        super(bindingComponent, root, 1);
        // Twelve views are looked up; indexes 0 to 11 match the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, null, null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.stature = (EditText) bindings[1];
        this.stature.setTag(null);
        this.weight = (EditText) bindings[2];
        this.weight.setTag(null);
        this.genderText = (TextView) bindings[3];
        this.genderText.setTag(null);
        this.age = (EditText) bindings[4];
        this.age.setTag(null);
        this.mhr = (EditText) bindings[5];
        this.mhr.setTag(null);
        this.alaHrLayout = (LinearLayout) bindings[6];
        this.alaHrLayout.setTag(null);
        this.alaHr = (EditText) bindings[7];
        this.alaHr.setTag(null);
        this.lthr = (EditText) bindings[8];
        this.lthr.setTag(null);
        this.ftp = (EditText) bindings[9];
        this.ftp.setTag(null);
        this.alaSpeedLayout = (LinearLayout) bindings[10];
        this.alaSpeedLayout.setTag(null);
        this.alaSpeed = (EditText) bindings[11];
        this.alaSpeed.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        // Requests the first full bind, which covers every value group and the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 lies inside each mask tested in executeBindings (0x21, 0x25, 0x29, 0x31 and
            // 0x20), so a full invalidate recomputes everything.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 182 is the only variable id this binding takes; any other id leaves state unchanged and
        // returns false.
        if (182 == variableId) {
            setViewModel((SprintSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable SprintSettingsViewModel ViewModel) {
        // Moves observation slot 0 to the new model, so its property changes arrive in
        // onFieldChange with localFieldId 0 and the old model's changes no longer do.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every value mask but not in the 0x20-only listener block, so a new
            // model refreshes all text and visibility without re-attaching listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(182);
        super.requestRebind();
    }
    @Nullable
    public SprintSettingsViewModel getViewModel() {
        return mViewModel;
    }
    public void setViewBinder(@Nullable ViewBinder ViewBinder) {
        this.mViewBinder = ViewBinder;
    }
    @Nullable
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other slot id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((SprintSettingsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(SprintSettingsViewModel ViewModel, int fieldId) {
        // Field id 0 means the whole model changed and marks 0x1. Ids 51, 45 and 44 each set the
        // single bit that gates, in turn, the gender text, the speed alert visibility and the
        // heart-rate alert visibility. Returning true asks for a rebind; unknown ids return false
        // and change nothing.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so changes made during this bind set
            // fresh bits and are kept for the next bind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SprintSettingsViewModel viewModel = mViewModel;
        String viewModelStatureText = null;
        String viewModelWeightText = null;
        String viewModelAge = null;
        String viewModelMhr = null;
        String viewModelAlaHr = null;
        String viewModelLthr = null;
        String viewModelFtp = null;
        String viewModelAlaSpeedText = null;
        String viewModelGenderText = null;
        int viewModelSmartModeViewGONEViewVISIBLE = 0;
        int viewModelFastModeViewGONEViewVISIBLE = 0;

        // Example: a change with field id 45 leaves only 0x8 set. 0x8 overlaps 0x29 alone, so just
        // the speed alert visibility is recomputed and the eight text fields are left as they are.
        if ((dirtyFlags & 0x21L) != 0) {
            if (viewModel != null) {
                viewModelStatureText = viewModel.getStatureText();
                viewModelWeightText = viewModel.getWeightText();
                viewModelAge = String.valueOf(viewModel.getAge());
                viewModelMhr = String.valueOf(viewModel.getMhr());
                viewModelAlaHr = String.valueOf(viewModel.getAlaHr());
                viewModelLthr = String.valueOf(viewModel.getLthr());
                viewModelFtp = String.valueOf(viewModel.getFtp());
                viewModelAlaSpeedText = viewModel.getAlaSpeedText();
            }
        }
        if ((dirtyFlags & 0x25L) != 0) {
            if (viewModel != null) {
                // safeUnbox turns a null gender into 0, so only a value of 1 selects the female
                // string; anything else shows male.
                viewModelGenderText = genderText.getResources().getString(safeUnbox(viewModel.getGender()) == 1
                        ? R.string.mine_profile_female : R.string.mine_profile_male);
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // Both alert fields fall back to VISIBLE when the model is null or the mode is off.
            viewModelFastModeViewGONEViewVISIBLE = viewModel != null && viewModel.isFastMode() ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x31L) != 0) {
            viewModelSmartModeViewGONEViewVISIBLE = viewModel != null && viewModel.isSmartMode() ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.stature, viewModelStatureText);
            TextViewBindingAdapter.setText(this.weight, viewModelWeightText);
            TextViewBindingAdapter.setText(this.age, viewModelAge);
            TextViewBindingAdapter.setText(this.mhr, viewModelMhr);
            TextViewBindingAdapter.setText(this.alaHr, viewModelAlaHr);
            TextViewBindingAdapter.setText(this.lthr, viewModelLthr);
            TextViewBindingAdapter.setText(this.ftp, viewModelFtp);
            TextViewBindingAdapter.setText(this.alaSpeed, viewModelAlaSpeedText);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.genderText, viewModelGenderText);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.alaSpeed.setVisibility(viewModelFastModeViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.alaHr.setVisibility(viewModelSmartModeViewGONEViewVISIBLE);
        }
        // Listeners depend on nothing in the model, so they are attached only on a full
        // invalidate.
        if ((dirtyFlags & 0x20L) != 0) {
            this.genderText.setOnClickListener(mCallback1);
            this.alaHrLayout.setOnClickListener(mCallback2);
            this.alaSpeedLayout.setOnClickListener(mCallback3);
        }
    }

    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The binder is read at click time; with none set, clicks do nothing.
        ViewBinder viewBinder = mViewBinder;
        if (viewBinder == null) {
            return;
        }
        // Source 1 is the gender text, 2 the heart-rate alert row and 3 the speed alert row,
        // matching the listeners attached in executeBindings.
        switch (sourceId) {
            case 1:
                viewBinder.unbindView(callbackArg_0);
                break;
            case 2:
                viewBinder.unbind();
                break;
            case 3:
                viewBinder.bind();
                break;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewBinder
        flag 2 (0x4L): viewModel.gender
        flag 3 (0x8L): viewModel.fastMode
        flag 4 (0x10L): viewModel.smartMode
        flag 5 (0x20L): null
    flag mapping end*/
}
