/*
 * Binds the firmware-upgrade screen's views to an observable info model and a presenter. Setters
 * and model property changes only OR bits into mDirtyFlags and request a rebind. executeBindings
 * later takes those bits, reads only the model getters whose bits are set, and updates just the
 * affected views. The bits are: 0x1 for a new model or a whole-model change, 0x2 for the
 * presenter, 0x4 to 0x80 for single properties, and 0x100 for a full rebind. The two buttons share
 * one click callback, which tells them apart by source id and calls the presenter at click time.
 */
package im.xingzhe.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import im.xingzhe.R;

public class SprintFirmwareUpdateBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the progress view is found by its resource id, in slot 12. The other twelve views fill
     * slots 0 to 11 through their layout binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.donut_progress, 12);
    }
    // views
    @NonNull
    public final DonutProgress donutProgress;
    @NonNull
    private final LinearLayout layoutVersion;
    @NonNull
    private final LinearLayout layoutUpgradeProgress;
    @NonNull
    private final Button primaryButton;
    @NonNull
    private final TextView internalDescription;
    @NonNull
    private final TextView versionText;
    @NonNull
    private final TextView infoText;
    @NonNull
    private final Button secondaryButton;
    @NonNull
    private final LinearLayout layoutHint;
    @NonNull
    private final TextView hintText;
    @NonNull
    private final LinearLayout layoutResult;
    @NonNull
    private final ImageView statusIcon;
    @NonNull
    private final TextView statusText;
    // variables
    @Nullable
    private im.xingzhe.databinding.sync.ExportOptionsModel mInfo;
    /**
     * This is read only when a button is clicked, never in executeBindings, so setting it marks
     * bit 0x2 without changing any view.
     */
    @Nullable
    private im.xingzhe.databinding.sync.LifecycleCallback mPresenter;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Starting at -1 makes hasPendingBindings true before the first bind. The constructor's
     * invalidateAll then narrows it to 0x100.
     */
    private long mDirtyFlags = -1L;

    public SprintFirmwareUpdateBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot; slot 0 holds the info model once setInfo registers
        // it.
        super(bindingComponent, root, 1);
        // mapBindings fills a 13-entry array indexed by the slot numbers that the casts below rely
        // on.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.donutProgress = (DonutProgress) bindings[12];
        this.layoutVersion = (LinearLayout) bindings[0];
        // Clearing the tag removes the binding tag used to locate the view. The progress view
        // keeps its tag because it was found by id.
        this.layoutVersion.setTag(null);
        this.layoutUpgradeProgress = (LinearLayout) bindings[1];
        this.layoutUpgradeProgress.setTag(null);
        this.internalDescription = (TextView) bindings[10];
        this.internalDescription.setTag(null);
        this.primaryButton = (Button) bindings[11];
        this.primaryButton.setTag(null);
        this.versionText = (TextView) bindings[2];
        this.versionText.setTag(null);
        this.infoText = (TextView) bindings[3];
        this.infoText.setTag(null);
        this.secondaryButton = (Button) bindings[4];
        this.secondaryButton.setTag(null);
        this.layoutHint = (LinearLayout) bindings[5];
        this.layoutHint.setTag(null);
        this.hintText = (TextView) bindings[6];
        this.hintText.setTag(null);
        this.layoutResult = (LinearLayout) bindings[7];
        this.layoutResult.setTag(null);
        this.statusIcon = (ImageView) bindings[8];
        this.statusIcon.setTag(null);
        this.statusText = (TextView) bindings[9];
        this.statusText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Note the crossed ids: mCallback1 has source id 2 and goes on the primary button, while
        // mCallback2 has id 1 and goes on the secondary button. _internalCallbackOnClick switches
        // on these ids.
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 is part of every mask tested in executeBindings, so a full rebind
                // refreshes every view and reattaches both click listeners.
                mDirtyFlags = 0x100L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setPresenter((im.xingzhe.databinding.sync.LifecycleCallback) variable);
        }
        else if (182 == variableId) {
            setInfo((im.xingzhe.databinding.sync.ExportOptionsModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable im.xingzhe.databinding.sync.LifecycleCallback Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public im.xingzhe.databinding.sync.LifecycleCallback getPresenter() {
        return mPresenter;
    }
    public void setInfo(@Nullable im.xingzhe.databinding.sync.ExportOptionsModel Info) {
        // This registers the new model in observable slot 0 so its property changes reach
        // onFieldChange; a previously set model is replaced in that slot.
        updateRegistration(0, Info);
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(182);
        super.requestRebind();
    }
    @Nullable
    public im.xingzhe.databinding.sync.ExportOptionsModel getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onInfoChanged((im.xingzhe.databinding.sync.ExportOptionsModel) object, fieldId);
        }
        return false;
    }
    // maps the changed property id of the info model to its dirty flag
    private boolean onInfoChanged(im.xingzhe.databinding.sync.ExportOptionsModel Info, int fieldId) {
        // Property id 0 means the whole model changed, so it sets the same bit as setInfo and
        // refreshes every model-driven view. Each other id maps to one getter's bit: 141 isActive,
        // 180 getTitle, 179 getSubtitle, 174 isLoading, 173 isExpanded, 172 isChecked.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 141) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 180) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 179) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 174) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 172) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // An unlisted property id marks nothing and requests no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // binding sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        im.xingzhe.databinding.sync.LifecycleCallback presenter = mPresenter;
        im.xingzhe.databinding.sync.ExportOptionsModel info = mInfo;
        java.lang.String infoTitleGetResourcesGetStringDeviceSprintUpgradeVersionName = null;
        java.lang.String infoSubtitle = null;
        java.lang.String statusTextString = null;
        Drawable statusIconAndroidDrawableIcSprintUpgradeSuccessStatusIconAndroidDrawableIcSprintUpgradeFail = null;
        java.lang.String internalDescriptionString = null;
        java.lang.String primaryButtonString = null;
        int upgradingVisibility = 0;
        boolean infoExpanded = false;
        int loadingVisibility = 0;

        // 0x1fd covers every bit except the presenter's 0x2, so a presenter-only change skips all
        // model reads.
        if ((dirtyFlags & 0x1fdL) != 0) {
            // Recomputed for a new model, a title change or a full rebind. A null model formats
            // the version string with a null title.
            if ((dirtyFlags & 0x109L) != 0) {
                java.lang.String infoTitle = info != null ? info.getTitle() : null;
                infoTitleGetResourcesGetStringDeviceSprintUpgradeVersionName = versionText.getResources().getString(R.string.device_sprint_upgrade_version_name, infoTitle);
            }
            if ((dirtyFlags & 0x105L) != 0) {
                boolean infoUpgrading = info != null ? info.isActive() : false;
                if (infoUpgrading) {
                        dirtyFlags |= 0x100000L;
                } else {
                        dirtyFlags |= 0x80000L;
                }
                // INVISIBLE rather than GONE keeps the progress area's space in the layout while
                // it is hidden.
                upgradingVisibility = infoUpgrading ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x121L) != 0) {
                boolean infoLoading = info != null ? info.isLoading() : false;
                if (infoLoading) {
                        dirtyFlags |= 0x10000L;
                } else {
                        dirtyFlags |= 0x8000L;
                }
                // Unlike the progress area, the hint area uses GONE and collapses when not
                // loading.
                loadingVisibility = infoLoading ? View.VISIBLE : View.GONE;
            }
            // 0x1c1 includes the checked bit 0x80 because result visibility depends on both
            // expanded and checked. The texts and icon below depend only on expanded, so they use
            // 0x141.
            if ((dirtyFlags & 0x1c1L) != 0) {
                infoExpanded = info != null ? info.isExpanded() : false;
                if ((dirtyFlags & 0x141L) != 0) {
                    if (infoExpanded) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x40000L;
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x1000000L;
                    } else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x800000L;
                    }
                }
                if (infoExpanded) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
                if ((dirtyFlags & 0x141L) != 0) {
                    // Expanded true picks the success text, icon and "finished" strings. False
                    // picks the fail text and icon and the "upgrade again" strings.
                    statusTextString = statusText.getResources().getString(infoExpanded ? R.string.device_sprint_upgrade_version_success : R.string.device_sprint_upgrade_version_fail);
                    statusIconAndroidDrawableIcSprintUpgradeSuccessStatusIconAndroidDrawableIcSprintUpgradeFail = getDrawableFromResource(statusIcon, infoExpanded ? R.drawable.ic_sprint_upgrade_success : R.drawable.ic_sprint_upgrade_fail);
                    internalDescriptionString = internalDescription.getResources().getString(infoExpanded ? R.string.device_sprint_upgrade_version_finished_desc : R.string.device_sprint_upgrade_version_upgrade_again_desc);
                    primaryButtonString = primaryButton.getResources().getString(infoExpanded ? R.string.device_sprint_upgrade_version_finished : R.string.device_sprint_upgrade_version_upgrade_again);
                }
            }
            if ((dirtyFlags & 0x111L) != 0 && info != null) {
                // With a null model, infoSubtitle stays null and both views bound to it are
                // cleared.
                infoSubtitle = info.getSubtitle();
            }
        }
        // 0x2000 is set only when expanded is false, so isChecked is read only then. For example,
        // expanded true gives infoResult false, yet the result layout still shows.
        boolean infoResult = (dirtyFlags & 0x2000L) != 0 && info != null ? info.isChecked() : false;
        int resultVisibility = 0;
        if ((dirtyFlags & 0x1c1L) != 0) {
            // the result layout shows when finished, otherwise when there is a result
            boolean showResult = infoExpanded ? true : infoResult;
            if (showResult) {
                    dirtyFlags |= 0x400L;
            } else {
                    dirtyFlags |= 0x200L;
            }
            // Expanded false and checked false gives GONE. Expanded false and checked true shows
            // the result with the fail icon and "upgrade again" texts.
            resultVisibility = showResult ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x105L) != 0) {
            this.layoutUpgradeProgress.setVisibility(upgradingVisibility);
        }
        if((dirtyFlags & 0x141L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.internalDescription, internalDescriptionString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.primaryButton, primaryButtonString);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.statusIcon, statusIconAndroidDrawableIcSprintUpgradeSuccessStatusIconAndroidDrawableIcSprintUpgradeFail);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, statusTextString);
        }
        // Both listeners are attached only on a full rebind. They read mPresenter when clicked, so
        // a new presenter needs no rebind.
        if ((dirtyFlags & 0x100L) != 0) {
            this.primaryButton.setOnClickListener(mCallback1);
            this.secondaryButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, infoTitleGetResourcesGetStringDeviceSprintUpgradeVersionName);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.infoText, infoSubtitle);
            // The same subtitle fills both the info text and the hint text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, infoSubtitle);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            this.layoutHint.setVisibility(loadingVisibility);
        }
        if ((dirtyFlags & 0x1c1L) != 0) {
            this.layoutResult.setVisibility(resultVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
            // Source id 1 is the secondary button, which always starts when a presenter exists. Id
            // 2 is the primary button, whose action depends on the model.
            switch(sourceId) {
                case 1: {
                        im.xingzhe.databinding.sync.LifecycleCallback pPresenterOnStart = mPresenter;
                        boolean pPresenterOnStartJavaLangObjectNull = (pPresenterOnStart) != (null);
                        if (pPresenterOnStartJavaLangObjectNull) {
                            pPresenterOnStart.onStart();
                        }
                    break;
                }
                case 2: {
                        im.xingzhe.databinding.sync.LifecycleCallback pPresenterOnStart = mPresenter;
                        im.xingzhe.databinding.sync.ExportOptionsModel info = mInfo;
                        boolean pPresenterOnStartJavaLangObjectNull = (pPresenterOnStart) != (null);
                        // Without a model, a primary click does nothing, even if a presenter is
                        // set.
                        if (info != null) {
                            // When expanded, the button shows "finished" and stops. Otherwise it
                            // shows "upgrade again" and starts.
                            if (info.isExpanded()) {
                                if (pPresenterOnStartJavaLangObjectNull) {
                                    pPresenterOnStart.onStop();
                                }
                            } else if (pPresenterOnStartJavaLangObjectNull) {
                                pPresenterOnStart.onStart();
                            }
                        }
                    break;
                }
                }
    }
    @NonNull
    public static SprintFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflating through DataBindingUtil lets the parent supply layout params and, when
        // attachToRoot is true, attach the view.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_sprint_firmware_update, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root view gets no parent layout params, and then
        // validates and binds it.
        return bind(inflater.inflate(R.layout.activity_sprint_firmware_update, null, false), bindingComponent);
    }
    @NonNull
    public static SprintFirmwareUpdateBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintFirmwareUpdateBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other view is rejected with a
        // RuntimeException before the constructor casts slots.
        if (!"layout/activity_sprint_firmware_update_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintFirmwareUpdateBinding(bindingComponent, view);
    }
}
