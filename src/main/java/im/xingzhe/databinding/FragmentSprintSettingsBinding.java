/*
 * Binds the fragment_sprint_settings layout, rooted in a PtrFrameLayout, to a
 * SprintSettingsViewModel and a TouchCallbacks presenter. Setters and observed property changes of
 * the view model OR bits into dirtyFlags and request a rebind; executeBindings then snapshots the
 * flags, calls only the view-model getters whose bits are set, and pushes text and visibility into
 * the views. Nine row layouts get click listeners that carry ids 1 to 9 back into
 * _internalCallbackOnClick, which forwards each to a presenter method only when a presenter is
 * set. The static inflate and bind methods are the entry points, and bind validates the root tag
 * before the constructor maps the views.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.databinding.sync.SprintSettingsViewModel;
import im.xingzhe.databinding.sync.TouchCallbacks;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FragmentSprintSettingsBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    // views
    @NonNull
    public final LinearLayout firmwareInfoLayout;
    @NonNull
    public final LinearLayout firmwareUpgradeLayout;
    @NonNull
    private final LinearLayout sprintModeLayout;
    @NonNull
    private final LinearLayout batteryLayout;
    @NonNull
    private final TextView detailText;
    @NonNull
    private final LinearLayout rangeLayout;
    @NonNull
    private final TextView upgradeText;
    @NonNull
    private final LinearLayout modeLayout;
    @NonNull
    private final LinearLayout speedLayout;
    @NonNull
    private final LinearLayout wheelLayout;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final LinearLayout alarmLayout;
    @NonNull
    private final LinearLayout lightLayout;
    @NonNull
    private final TextView valueText;
    /**
     * Index 0 of the mapped bindings; this and the other public views are reachable from callers,
     * while the private ones are only written by executeBindings.
     */
    @NonNull
    public final PtrFrameLayout refreshLayout;
    @NonNull
    public final TextView firmwareText;
    @NonNull
    public final TextView statusText;
    // variables
    @Nullable
    private TouchCallbacks presenter;
    /**
     * Observed through field slot 0 (see setViewModel), so its property changes arrive in
     * onFieldChange with localFieldId 0.
     */
    @Nullable
    private SprintSettingsViewModel viewModel;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener modeLayoutClickListener;
    /**
     * Each listener is created once in the constructor with a fixed id and is attached to its view
     * only in a pass where bit 0x100 is dirty.
     */
    @Nullable
    private final android.view.View.OnClickListener lightLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener alarmLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener batteryLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener speedLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener sprintModeLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener wheelLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener firmwareInfoLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener firmwareUpgradeLayoutClickListener;

    // dirty bits: 0x1 viewModel, 0x2 presenter, 0x4-0x80 viewModel properties, 0x100 click listeners
    private long dirtyFlags = -1L;

    public FragmentSprintSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 passed up reserves one observed field slot, the one setViewModel registers at
        // index 0.
        super(bindingComponent, root, 1);
        // mapBindings fills a 17-element array; each index below is fixed for its view, and each
        // tag is cleared right after the cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, includes, viewsWithIds);
        this.firmwareInfoLayout = (LinearLayout) bindings[12];
        this.firmwareInfoLayout.setTag(null);
        this.firmwareUpgradeLayout = (LinearLayout) bindings[16];
        this.firmwareUpgradeLayout.setTag(null);
        this.sprintModeLayout = (LinearLayout) bindings[1];
        this.sprintModeLayout.setTag(null);
        this.batteryLayout = (LinearLayout) bindings[10];
        this.batteryLayout.setTag(null);
        this.detailText = (TextView) bindings[11];
        this.detailText.setTag(null);
        this.rangeLayout = (LinearLayout) bindings[14];
        this.rangeLayout.setTag(null);
        this.upgradeText = (TextView) bindings[15];
        this.upgradeText.setTag(null);
        this.modeLayout = (LinearLayout) bindings[2];
        this.modeLayout.setTag(null);
        this.speedLayout = (LinearLayout) bindings[3];
        this.speedLayout.setTag(null);
        this.wheelLayout = (LinearLayout) bindings[4];
        this.wheelLayout.setTag(null);
        this.nameText = (TextView) bindings[5];
        this.nameText.setTag(null);
        this.alarmLayout = (LinearLayout) bindings[6];
        this.alarmLayout.setTag(null);
        this.lightLayout = (LinearLayout) bindings[8];
        this.lightLayout.setTag(null);
        this.valueText = (TextView) bindings[9];
        this.valueText.setTag(null);
        this.refreshLayout = (PtrFrameLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.firmwareText = (TextView) bindings[13];
        this.firmwareText.setTag(null);
        this.statusText = (TextView) bindings[7];
        this.statusText.setTag(null);
        setRootTag(root);
        // listeners
        this.modeLayoutClickListener = new OnClickListener(this, 2);
        // The second argument is the id _internalCallbackOnClick switches on: id 6 on lightLayout
        // ends in onEnterView(view), and id 7 on batteryLayout ends in onConfirm().
        this.lightLayoutClickListener = new OnClickListener(this, 6);
        this.alarmLayoutClickListener = new OnClickListener(this, 5);
        this.batteryLayoutClickListener = new OnClickListener(this, 7);
        this.speedLayoutClickListener = new OnClickListener(this, 3);
        this.sprintModeLayoutClickListener = new OnClickListener(this, 1);
        this.wheelLayoutClickListener = new OnClickListener(this, 4);
        this.firmwareInfoLayoutClickListener = new OnClickListener(this, 8);
        this.firmwareUpgradeLayoutClickListener = new OnClickListener(this, 9);
        // Runs only after every final view and listener field is assigned, because the scheduled
        // pass attaches these listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets just 0x100, but that bit is part of every mask executeBindings tests, so one
            // full pass recomputes each text and visibility and reattaches all nine listeners.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 1 and 182 are the values the two setters pass to notifyPropertyChanged; any other id
        // leaves both fields untouched and returns false.
        if (1 == variableId) {
            // A value of the wrong type fails this cast with ClassCastException.
            setPresenter((TouchCallbacks) variable);
        }
        else if (182 == variableId) {
            setViewModel((SprintSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable TouchCallbacks presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Bit 0x2 is outside every mask in executeBindings, so a new presenter changes no
            // view; clicks read this.presenter when they fire, which is where the new value takes
            // effect.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public TouchCallbacks getPresenter() {
        return presenter;
    }

    public void setViewModel(@Nullable SprintSettingsViewModel viewModel) {
        // Switches slot 0 to observe the new model before the field is replaced, so its later
        // property changes reach onViewModelChanged.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x1 is in every view mask, so replacing the model refreshes every text and
            // visibility output but not the listeners, which need 0x100.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(182);
        super.requestRebind();
    }
    @Nullable
    public SprintSettingsViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is in use, so any other localFieldId is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((SprintSettingsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(SprintSettingsViewModel viewModel, int fieldId) {
        // Field id 0 maps to 0x1, which refreshes everything; each other known id sets its own
        // bit, and returning true asks for a rebind, while an unknown id returns false and leaves
        // the flags alone.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
            // Field id 13 sets 0x4, which only mask 0x105 contains, so just nameText is refreshed
            // from getBacklightName().
            case 13: {
                synchronized (this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
            // Field id 76 sets 0x8; among the masks in executeBindings only 0x109 contains 0x8, so
            // the next pass re-reads getLanguageName() into statusText and touches no other view.
            case 76: {
                synchronized (this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
            // Field id 170 sets 0x10, shared only with mask 0x111, so valueText alone is refreshed
            // from getUnitName().
            case 170: {
                synchronized (this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
            // Field id 162 sets 0x20, shared only with mask 0x121, so detailText alone is
            // refreshed from getTimeZoneText().
            case 162: {
                synchronized (this) {
                        dirtyFlags |= 0x20L;
                }
                return true;
            }
            // Field id 49 sets 0x40, which drives mask 0x141: both firmware strings and the
            // visibility of firmwareInfoLayout are recomputed from getLabel().
            case 49: {
                synchronized (this) {
                        dirtyFlags |= 0x40L;
                }
                return true;
            }
            // Field id 95 sets 0x80 for mask 0x181, the isConnected() read that shows or hides
            // rangeLayout.
            case 95: {
                synchronized (this) {
                        dirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means bits set by a setter or onFieldChange after
        // this point stay pending for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // When viewModel is null these defaults survive: nameText, valueText, statusText and
        // detailText are set to null, and firmwareInfoLayout and rangeLayout become GONE.
        java.lang.String viewModelVersion = null;
        boolean viewModelVersionJavaLangObjectNull = false;
        java.lang.Boolean viewModelShowRangeBoxed = null;
        boolean viewModelShowRange = false;
        java.lang.String viewModelRunning = null;
        java.lang.String viewModelValue = null;
        int viewModelShowRangeViewVISIBLEViewGONE = 0x0;
        java.lang.String viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareViewModelVersion = null;
        int viewModelVersionViewVISIBLEViewGONE = 0x0;
        java.lang.String viewModelReminder = null;
        java.lang.String viewModelSprintDataText = null;
        java.lang.String viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareUpgradeViewModelVersion = null;
        // Reading both fields once into locals keeps the whole pass working from one presenter and
        // one model.
        TouchCallbacks presenter = this.presenter;
        SprintSettingsViewModel viewModel = this.viewModel;

        // 0x1fd is every bit except the presenter's 0x2, so a pass triggered only by setPresenter
        // skips all view-model reads.
        if ((dirtyFlags & 0x1fdL) != 0) {

            // Mask 0x105 is the model bit, its field bit 0x4 or the listener bit 0x100; the value
            // read here is written to nameText.
            if ((dirtyFlags & 0x105L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.reminder
                        viewModelReminder = viewModel.getBacklightName();
                    }
            }

            // getLabel() feeds both formatted firmware strings and firmwareInfoLayout, which is
            // VISIBLE only for a non-null label; the getString calls run even when viewModel is
            // null, with null as the format argument.
            if ((dirtyFlags & 0x141L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.version
                        viewModelVersion = viewModel.getLabel();
                    }


                    // @string/device_sprint_home_grid_firmware_upgrade(viewModel.version)
                    viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareUpgradeViewModelVersion = upgradeText.getResources().getString(R.string.device_sprint_home_grid_firmware_upgrade, viewModelVersion);
                    // viewModel.version != null
                    viewModelVersionJavaLangObjectNull = (viewModelVersion) != (null);
                    // @string/device_sprint_home_grid_firmware(viewModel.version)
                    viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareViewModelVersion = firmwareText.getResources().getString(R.string.device_sprint_home_grid_firmware, viewModelVersion);
                if((dirtyFlags & 0x141L) != 0) {
                    if(viewModelVersionJavaLangObjectNull) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // viewModel.version != null ? View.VISIBLE : View.GONE
                    viewModelVersionViewVISIBLEViewGONE = ((viewModelVersionJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
            }

            // isConnected() gives a Boolean that safeUnbox turns into false when null, so
            // rangeLayout is VISIBLE only for Boolean.TRUE.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showRange
                        viewModelShowRangeBoxed = viewModel.isConnected();
                    }


                    viewModelShowRange = safeUnbox(viewModelShowRangeBoxed);
                if((dirtyFlags & 0x181L) != 0) {
                    if(viewModelShowRange) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // viewModel.showRange ? View.VISIBLE : View.GONE
                    viewModelShowRangeViewVISIBLEViewGONE = ((viewModelShowRange) ? (View.VISIBLE) : (View.GONE));
            }

            // Mask 0x109 guards the getLanguageName() read that is written to statusText.
            if ((dirtyFlags & 0x109L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.running
                        viewModelRunning = viewModel.getLanguageName();
                    }
            }

            // Mask 0x121 guards the getTimeZoneText() read that is written to detailText.
            if ((dirtyFlags & 0x121L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.sprintDataText
                        viewModelSprintDataText = viewModel.getTimeZoneText();
                    }
            }

            // Mask 0x111 guards the getUnitName() read that is written to valueText.
            if ((dirtyFlags & 0x111L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.value
                        viewModelValue = viewModel.getUnitName();
                    }
            }
        }
        // In this class only invalidateAll sets 0x100, and the constructor calls it, so the first
        // pass attaches the listeners and later model changes leave them in place.
        if ((dirtyFlags & 0x100L) != 0) {

            this.firmwareInfoLayout.setOnClickListener(firmwareInfoLayoutClickListener);
            this.firmwareUpgradeLayout.setOnClickListener(firmwareUpgradeLayoutClickListener);
            this.sprintModeLayout.setOnClickListener(sprintModeLayoutClickListener);
            this.batteryLayout.setOnClickListener(batteryLayoutClickListener);
            this.modeLayout.setOnClickListener(modeLayoutClickListener);
            this.speedLayout.setOnClickListener(speedLayoutClickListener);
            this.wheelLayout.setOnClickListener(wheelLayoutClickListener);
            this.alarmLayout.setOnClickListener(alarmLayoutClickListener);
            this.lightLayout.setOnClickListener(lightLayoutClickListener);
        }
        // Each write below uses the same mask as the read that produced its value, so a view is
        // only touched when its own field bit, 0x1 or 0x100 is dirty.
        if ((dirtyFlags & 0x141L) != 0) {

            this.firmwareInfoLayout.setVisibility(viewModelVersionViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.upgradeText, viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareUpgradeViewModelVersion);
            TextViewBindingAdapter.setText(this.firmwareText, viewModelVersionAndroidStringDeviceSprintHomeGridFirmwareViewModelVersion);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            TextViewBindingAdapter.setText(this.detailText, viewModelSprintDataText);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.rangeLayout.setVisibility(viewModelShowRangeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, viewModelReminder);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            TextViewBindingAdapter.setText(this.valueText, viewModelValue);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            TextViewBindingAdapter.setText(this.statusText, viewModelRunning);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int id, android.view.View callbackArg) {
        // Each case rereads this.presenter at click time and does nothing when it is null, so
        // clicks before setPresenter are dropped; only cases 4 to 6 pass the clicked view on.
        boolean presenterNotNull = false;
        switch (id) {
            // Id 1 is the sprintModeLayout listener and calls onExit().
            case (1): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onExit();
                }
                break;
            }
            // Id 2 is the modeLayout listener and calls onSelect().
            case (2): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onSelect();
                }
                break;
            }
            // Id 3 is the speedLayout listener and calls onCancel().
            case (3): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onCancel();
                }
                break;
            }
            // Id 4 is the wheelLayout listener and passes the clicked view to onExitView.
            case (4): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onExitView(callbackArg);
                }
                break;
            }
            // Id 5 is the alarmLayout listener and passes the clicked view to onSelectView.
            case (5): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onSelectView(callbackArg);
                }
                break;
            }
            // Id 6 is the lightLayout listener and passes the clicked view to onEnterView.
            case (6): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onEnterView(callbackArg);
                }
                break;
            }
            // Id 7 is the batteryLayout listener and calls onConfirm().
            case (7): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onConfirm();
                }
                break;
            }
            // Id 8 is the firmwareInfoLayout listener and calls onReset().
            case (8): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onReset();
                }
                break;
            }
            // Id 9 is the firmwareUpgradeLayout listener and calls onEnter().
            case (9): {
                TouchCallbacks presenter = this.presenter;
                // presenter != null
                presenterNotNull = (presenter != null) ? true : false;
                if (presenterNotNull) {



                    presenter.onEnter();
                }
                break;
            }
        }
    }

    @NonNull
    public static FragmentSprintSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSprintSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout by id and returns its binding, which is cast to this
        // class.
        return (FragmentSprintSettingsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_sprint_settings, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSprintSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSprintSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent and attachToRoot false the root is returned detached, then validated and
        // wrapped by bind.
        return bind(inflater.inflate(R.layout.fragment_sprint_settings, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSprintSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSprintSettingsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view makes bind throw before the
        // constructor casts the 17 mapped views.
        if (!"layout/fragment_sprint_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSprintSettingsBinding(bindingComponent, view);
    }
}
