/*
 * Binds the Sprint device screen layout to a FileSyncListModel and forwards taps on its ten
 * clickable views to a SprintActivity.SprintActionListener. Setters and property-change callbacks
 * record what changed as bits in dirtyFlags and request a rebind. executeBindings later snapshots
 * and clears those bits, recomputes only the values whose masks overlap them, and pushes the
 * results to the views. The model's sync flag, unsynced count, select-all flag, multi-mode flag,
 * progress, cancelled flag and file count drive visibilities, the logo drawable, two formatted
 * strings and the progress bar. The listener is read only when a click arrives, so replacing it
 * never touches the views.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.SprintActivity;
import im.xingzhe.databinding.sync.FileSyncListModel;

/**
 * Implements OnClickListener.Listener so that every click callback created in the constructor
 * funnels into _internalCallbackOnClick with its own source id.
 */
public class ActivitySprintDeviceBinding extends ViewDataBinding implements OnClickListener.Listener {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 18 and 19 are filled by looking up these ids. They are the only two views whose tags
    // the constructor leaves untouched.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ct_sprint_action_item_maps_remainder, 18);
    sViewsWithIds.put(R.id.ct_sprint_action_item_settings_remainder, 19);
  }

  @NonNull
  public final LinearLayout actionItemMaps;

  @NonNull
  public final TextView mapsRemainderText;

  @NonNull
  public final LinearLayout actionItemSettings;

  @NonNull
  public final TextView settingsRemainderText;

  @NonNull
  private final FrameLayout mapsRemainderFrame;

  @NonNull
  private final ImageView mapsIcon;

  @NonNull
  private final LinearLayout actionItemLeft;

  @NonNull
  private final LinearLayout statusPanel;

  @NonNull
  private final LinearLayout actionItemSync;

  @NonNull
  private final TextView syncStatusText;

  @NonNull
  private final LinearLayout actionItemRight;

  @NonNull
  private final TextView actionItemRightText;

  @NonNull
  private final TextView connectionText;

  @NonNull
  private final FrameLayout connectionFrame;

  @NonNull
  private final LinearLayout actionItemBottom;

  @NonNull
  private final FrameLayout bottomFrame;

  @NonNull
  private final TextView titleText;

  @NonNull
  private final TextView recordSyncingText;

  @NonNull
  private final TextView unsyncedRecordText;

  @NonNull
  private final ProgressBar syncProgress;

  /**
   * Each callback wraps this binding with a fixed source id. The switch in
   * _internalCallbackOnClick maps that id to a listener method.
   */
  @Nullable
  private final View.OnClickListener callback1;

  @Nullable
  private final View.OnClickListener callback2;

  @Nullable
  private final View.OnClickListener callback3;

  @Nullable
  private final View.OnClickListener callback4;

  @Nullable
  private final View.OnClickListener callback5;

  @Nullable
  private final View.OnClickListener callback6;

  @Nullable
  private final View.OnClickListener callback7;

  @Nullable
  private final View.OnClickListener callback8;

  @Nullable
  private final View.OnClickListener callback9;

  @Nullable
  private final View.OnClickListener callback10;

  /**
   * Bit map: 0x1 device replaced or whole-object change, 0x2 listener, 0x4 to 0x100 individual
   * device properties, 0x200 full invalidation. Bits above 0x200 are only ever set on the local
   * copy inside executeBindings.
   */
  private long dirtyFlags = -1L;

  @Nullable
  private SprintActivity.SprintActionListener listener;

  @Nullable
  private FileSyncListModel device;

  public ActivitySprintDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 1 is the number of observable slots. Only the device uses one, at local field id 0,
    // registered in setDevice.
    super(bindingComponent, root, 1);
    // Collects all 20 view slots of the layout in one pass. The fixed indexes below depend on this
    // layout and must change with it.
    final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
    this.actionItemMaps = (LinearLayout) bindings[11];
    // Clears the view's layout tag once the view has been captured into its field.
    this.actionItemMaps.setTag(null);
    this.mapsRemainderText = (TextView) bindings[18];
    this.actionItemSettings = (LinearLayout) bindings[10];
    this.actionItemSettings.setTag(null);
    this.settingsRemainderText = (TextView) bindings[19];
    this.mapsRemainderFrame = (FrameLayout) bindings[0];
    this.mapsRemainderFrame.setTag(null);
    this.mapsIcon = (ImageView) bindings[1];
    this.mapsIcon.setTag(null);
    this.actionItemLeft = (LinearLayout) bindings[12];
    this.actionItemLeft.setTag(null);
    this.statusPanel = (LinearLayout) bindings[13];
    this.statusPanel.setTag(null);
    this.actionItemSync = (LinearLayout) bindings[14];
    this.actionItemSync.setTag(null);
    this.syncStatusText = (TextView) bindings[15];
    this.syncStatusText.setTag(null);
    this.actionItemRight = (LinearLayout) bindings[16];
    this.actionItemRight.setTag(null);
    this.actionItemRightText = (TextView) bindings[17];
    this.actionItemRightText.setTag(null);
    this.connectionText = (TextView) bindings[2];
    this.connectionText.setTag(null);
    this.connectionFrame = (FrameLayout) bindings[3];
    this.connectionFrame.setTag(null);
    this.actionItemBottom = (LinearLayout) bindings[4];
    this.actionItemBottom.setTag(null);
    this.bottomFrame = (FrameLayout) bindings[5];
    this.bottomFrame.setTag(null);
    this.titleText = (TextView) bindings[6];
    this.titleText.setTag(null);
    this.recordSyncingText = (TextView) bindings[7];
    this.recordSyncingText.setTag(null);
    this.unsyncedRecordText = (TextView) bindings[8];
    this.unsyncedRecordText.setTag(null);
    this.syncProgress = (ProgressBar) bindings[9];
    this.syncProgress.setTag(null);
    setRootTag(root);
    // listeners
    this.callback1 = new OnClickListener(this, 9);
    this.callback2 = new OnClickListener(this, 10);
    this.callback3 = new OnClickListener(this, 3);
    this.callback4 = new OnClickListener(this, 7);
    this.callback5 = new OnClickListener(this, 2);
    this.callback6 = new OnClickListener(this, 8);
    this.callback7 = new OnClickListener(this, 1);
    this.callback8 = new OnClickListener(this, 5);
    this.callback9 = new OnClickListener(this, 6);
    this.callback10 = new OnClickListener(this, 4);
    // Schedules the first full bind, so views show model state and get their click listeners
    // before any setter is called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs. Every mask tested in executeBindings includes 0x200, so this
      // single bit forces every value to be recomputed. It is also the only bit that reattaches
      // click listeners.
      dirtyFlags = 0x200L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from invalidation or any setter until executeBindings clears the flags.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Returns false for unknown ids, so callers can tell the variable does not belong to this
    // layout. The ids match those passed to notifyPropertyChanged in the two setters.
    if (1 == variableId) {
      setListener((SprintActivity.SprintActionListener) variable);
    }
    else if (182 == variableId) {
      setDevice((FileSyncListModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Sets bit 0x2, which no mask in executeBindings contains, so the requested rebind changes no
   * view. Clicks read the field directly instead.
   */
  public void setListener(@Nullable SprintActivity.SprintActionListener listener) {
    this.listener = listener;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Nullable
  public SprintActivity.SprintActionListener getListener() {
    return listener;
  }

  public void setDevice(@Nullable FileSyncListModel device) {
    // Registers before storing, so the previous model stops reporting to slot 0 and the new one
    // starts. Passing null only unregisters; all derived values then fall back to false or 0.
    updateRegistration(0, device);
    this.device = device;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(182);
    super.requestRebind();
  }

  @Nullable
  public FileSyncListModel getDevice() {
    return device;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only registered observable, so any other slot id reports no change.
    switch (localFieldId) {
      case 0 :
        return onDeviceChanged((FileSyncListModel) object, fieldId);
    }
    return false;
  }

  // marks the bindings that depend on the changed device property as dirty
  private boolean onDeviceChanged(FileSyncListModel Device, int fieldId) {
    // Field id 0 is the whole-object change and reuses bit 0x1, which every mask contains. Each
    // other id sets one bit, and that bit selects only the views depending on that property.
    // Unlisted ids return false, and no rebind follows.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 33) {
      synchronized(this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 166) {
      synchronized(this) {
        dirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 171) {
      synchronized(this) {
        dirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 158) {
      synchronized(this) {
        dirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 110) {
      synchronized(this) {
        dirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == 95) {
      synchronized(this) {
        dirtyFlags |= 0x80L;
      }
      return true;
    }
    else if (fieldId == 140) {
      synchronized(this) {
        dirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Reads and clears the flags under the same lock the setters use. A change that arrives while
    // views are being updated sets fresh bits and is bound on the next pass.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    SprintActivity.SprintActionListener listener = this.listener;
    FileSyncListModel device = this.device;
    Drawable logoDrawable;
    String recordSyncingString;
    Boolean deviceSyncing;
    String unsyncedRecordString;
    int statusPanelVisibility;
    boolean noUnsyncedRecords;
    int syncingVisibility;
    int connectionTextVisibility;
    int connectionFrameVisibility;
    boolean hasUnsyncedRecords;
    int syncStatusVisibility;
    boolean deviceConnected;
    int syncProgressValue;

    // 0x3fd is every low bit except the listener bit, so a listener-only change skips all model
    // reads.
    if ((dirtyFlags & 0x3fdL) != 0) {
      // 0x221 covers device, property bit 0x20 and full invalidation. The sync flag read here
      // drives the visibility of recordSyncingText and syncProgress.
      if ((dirtyFlags & 0x221L) != 0) {
        if (device != null) {
          deviceSyncing = device.getSyncEnabled();
        }
        else {
          deviceSyncing = null;
        }
        // A null model or null flag unboxes to false, which leaves both sync views GONE.
        boolean syncing = ViewDataBinding.safeUnbox(deviceSyncing);
        if ((dirtyFlags & 0x221L) != 0) {
          if (syncing) {
            dirtyFlags |= 0x800000L;
          }
          else {
            dirtyFlags |= 0x400000L;
          }
        }
        syncingVisibility = syncing ? View.VISIBLE : View.GONE;
      }
      else {
        deviceSyncing = null;
        syncingVisibility = 0;
      }

      // The count from getFileMapSize feeds the two strings (mask 0x211) and the title and
      // unsynced visibilities (mask 0x231).
      if ((dirtyFlags & 0x231L) != 0) {
        Integer deviceUnsyncedCount;
        if (device != null) {
          deviceUnsyncedCount = device.getFileMapSize();
        }
        else {
          deviceUnsyncedCount = null;
        }
        if ((dirtyFlags & 0x211L) != 0) {
          // The count is passed as the format argument of both string resources. The strings are
          // resolved through each TextView's own resources.
          recordSyncingString = this.recordSyncingText.getResources().getString(R.string.device_sprint_home_record_syncing_fm, deviceUnsyncedCount);
          unsyncedRecordString = this.unsyncedRecordText.getResources().getString(R.string.device_sprint_home_grid_history_unsynced_record, deviceUnsyncedCount);
        }
        else {
          recordSyncingString = null;
          unsyncedRecordString = null;
        }
        int unsyncedCount = ViewDataBinding.safeUnbox(deviceUnsyncedCount);
        // Both booleans are kept because the title and unsynced rules below test them separately.
        // A negative count makes both false.
        hasUnsyncedRecords = unsyncedCount > 0;
        noUnsyncedRecords = unsyncedCount == 0;
        if ((dirtyFlags & 0x231L) != 0) {
          if (hasUnsyncedRecords) {
            dirtyFlags |= 0x800L;
          }
          else {
            dirtyFlags |= 0x400L;
          }
        }
        if ((dirtyFlags & 0x231L) != 0) {
          if (noUnsyncedRecords) {
            dirtyFlags |= 0x200000000L;
          }
          else {
            dirtyFlags |= 0x100000000L;
          }
        }
      }
      else {
        recordSyncingString = null;
        unsyncedRecordString = null;
        noUnsyncedRecords = false;
        hasUnsyncedRecords = false;
      }

      // getSelectAllEnabled controls only syncStatusText. A null model gives GONE.
      if ((dirtyFlags & 0x301L) != 0) {
        Boolean deviceShowSyncStatus = device != null ? device.getSelectAllEnabled() : null;
        boolean showSyncStatus = ViewDataBinding.safeUnbox(deviceShowSyncStatus);
        if ((dirtyFlags & 0x301L) != 0) {
          if (showSyncStatus) {
            dirtyFlags |= 0x2000000L;
          }
          else {
            dirtyFlags |= 0x1000000L;
          }
        }
        syncStatusVisibility = showSyncStatus ? View.VISIBLE : View.GONE;
      }
      else {
        syncStatusVisibility = 0;
      }

      // isMultiMode is read whenever bit 0x4 or 0x8 is dirty. The logo and connection views need
      // only 0x4, while the bottom frame below also reacts to 0x8.
      if ((dirtyFlags & 0x20dL) != 0) {
        Boolean deviceConnectedValue = device != null ? device.isMultiMode() : null;
        deviceConnected = ViewDataBinding.safeUnbox(deviceConnectedValue);
        if ((dirtyFlags & 0x205L) != 0) {
          if (deviceConnected) {
            dirtyFlags = dirtyFlags | 0x8000L | 0x8000000L | 0x80000000L;
          }
          else {
            dirtyFlags = dirtyFlags | 0x4000L | 0x4000000L | 0x40000000L;
          }
        }
        if ((dirtyFlags & 0x20dL) != 0) {
          if (deviceConnected) {
            dirtyFlags |= 0x20000000L;
          }
          else {
            dirtyFlags |= 0x10000000L;
          }
        }
        if ((dirtyFlags & 0x205L) != 0) {
          // The connection views are mutually exclusive. With isMultiMode true, connectionText is
          // GONE, connectionFrame is VISIBLE and the normal logo is shown; with false, the reverse
          // holds and the disconnected logo is shown.
          connectionTextVisibility = deviceConnected ? View.GONE : View.VISIBLE;
          if (deviceConnected) {
            logoDrawable = getDrawableFromResource(this.mapsIcon, R.drawable.ic_sprint_home_logo);
          }
          else {
            logoDrawable = getDrawableFromResource(this.mapsIcon, R.drawable.ic_sprint_home_logo_disconnected);
          }
          connectionFrameVisibility = deviceConnected ? View.VISIBLE : View.GONE;
        }
        else {
          connectionFrameVisibility = 0;
          logoDrawable = null;
          connectionTextVisibility = 0;
        }
      }
      else {
        logoDrawable = null;
        connectionTextVisibility = 0;
        connectionFrameVisibility = 0;
        deviceConnected = false;
      }

      // getProgressPercent is applied to the progress bar as is. A null value becomes 0.
      if ((dirtyFlags & 0x241L) != 0) {
        Integer deviceSyncProgress = device != null ? device.getProgressPercent() : null;
        syncProgressValue = ViewDataBinding.safeUnbox(deviceSyncProgress);
      }
      else {
        syncProgressValue = 0;
      }

      // isCancelled decides whether statusPanel is VISIBLE or GONE.
      if ((dirtyFlags & 0x281L) != 0) {
        Boolean deviceShowStatusPanel;
        if (device != null) {
          deviceShowStatusPanel = device.isCancelled();
        }
        else {
          deviceShowStatusPanel = null;
        }
        boolean showStatusPanel = ViewDataBinding.safeUnbox(deviceShowStatusPanel);
        if ((dirtyFlags & 0x281L) != 0) {
          if (showStatusPanel) {
            dirtyFlags |= 0x80000L;
          }
          else {
            dirtyFlags |= 0x40000L;
          }
        }
        statusPanelVisibility = showStatusPanel ? View.VISIBLE : View.GONE;
      }
      else {
        statusPanelVisibility = 0;
      }
    }
    else {
      // These placeholders are never applied, because each view update below is guarded by the
      // same mask that computed its value.
      logoDrawable = null;
      recordSyncingString = null;
      deviceSyncing = null;
      unsyncedRecordString = null;
      statusPanelVisibility = 0;
      noUnsyncedRecords = false;
      syncingVisibility = 0;
      connectionTextVisibility = 0;
      connectionFrameVisibility = 0;
      hasUnsyncedRecords = false;
      syncStatusVisibility = 0;
      deviceConnected = false;
      syncProgressValue = 0;
    }

    boolean showBottom;
    boolean notSyncing;
    // One of these two bits is always set whenever the unsynced count was evaluated, so notSyncing
    // equals the negated sync flag in that case and false otherwise.
    if ((dirtyFlags & 0x200000800L) != 0) {
      // With a null model this falls back to the earlier unboxed value, which is null, so syncing
      // becomes false.
      boolean syncing = ViewDataBinding.safeUnbox(device != null ? device.getSyncEnabled() : deviceSyncing);
      if ((dirtyFlags & 0x221L) != 0) {
        if (syncing) {
          dirtyFlags |= 0x800000L;
        }
        else {
          dirtyFlags |= 0x400000L;
        }
      }
      showBottom = true;
      notSyncing = !syncing;
    }
    else {
      showBottom = true;
      notSyncing = false;
    }
    // Bit 0x20000000 is set only when the multi-mode flag was true. The bottom frame therefore
    // needs that flag plus a non-null file count, and a null model hides it.
    if ((dirtyFlags & 0x20000000L) == 0 || (device != null ? device.getFileCount() : null) == null) {
      showBottom = false;
    }

    int titleVisibility;
    int unsyncedVisibility;
    if ((dirtyFlags & 0x231L) != 0) {
      boolean showUnsynced;
      // Order matters: showUnsynced takes notSyncing before it is narrowed below. Example: count
      // 3, not syncing gives showUnsynced true, then notSyncing is cleared, so the unsynced text
      // is VISIBLE and the title is GONE.
      if (hasUnsyncedRecords) {
        showUnsynced = notSyncing;
      }
      else {
        showUnsynced = false;
      }
      // The title shows only when the count is exactly 0 and no sync is running. Example: count 0,
      // not syncing keeps notSyncing true and the title VISIBLE.
      if (!noUnsyncedRecords) {
        notSyncing = false;
      }
      if ((dirtyFlags & 0x231L) != 0) {
        if (showUnsynced) {
          dirtyFlags |= 0x200000L;
        }
        else {
          dirtyFlags |= 0x100000L;
        }
      }
      if ((dirtyFlags & 0x231L) != 0) {
        if (notSyncing) {
          dirtyFlags |= 0x20000L;
        }
        else {
          dirtyFlags |= 0x10000L;
        }
      }
      unsyncedVisibility = showUnsynced ? View.VISIBLE : View.GONE;
      titleVisibility = notSyncing ? View.VISIBLE : View.GONE;
    }
    else {
      titleVisibility = 0;
      unsyncedVisibility = 0;
    }

    int bottomVisibility;
    // A false multi-mode flag hides the bottom frame even if the file-count check passed. Example:
    // multi-mode true with file count 5 gives VISIBLE; multi-mode false gives GONE.
    if ((dirtyFlags & 0x20dL) != 0) {
      if (!deviceConnected) {
        showBottom = false;
      }
      if ((dirtyFlags & 0x20dL) != 0) {
        if (showBottom) {
          dirtyFlags |= 0x2000L;
        }
        else {
          dirtyFlags |= 0x1000L;
        }
      }
      bottomVisibility = showBottom ? View.VISIBLE : View.GONE;
    }
    else {
      bottomVisibility = 0;
    }

    // Only full invalidation reattaches listeners. The callbacks are final, so later rebinds have
    // nothing new to set.
    if ((dirtyFlags & 0x200L) != 0) {
      this.actionItemMaps.setOnClickListener(this.callback9);
      this.actionItemSettings.setOnClickListener(this.callback8);
      this.actionItemLeft.setOnClickListener(this.callback4);
      this.actionItemSync.setOnClickListener(this.callback6);
      this.actionItemRight.setOnClickListener(this.callback1);
      this.actionItemRightText.setOnClickListener(this.callback2);
      this.connectionText.setOnClickListener(this.callback7);
      this.connectionFrame.setOnClickListener(this.callback5);
      this.actionItemBottom.setOnClickListener(this.callback3);
      this.unsyncedRecordText.setOnClickListener(this.callback10);
    }
    // The drawable goes through ImageViewBindingAdapter, and both connection views update together
    // from the same flag.
    if (((dirtyFlags & 0x205L) != 0)) {
      android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mapsIcon, logoDrawable);
      this.connectionText.setVisibility(connectionTextVisibility);
      this.connectionFrame.setVisibility(connectionFrameVisibility);
    }
    if (((dirtyFlags & 0x281L) != 0)) {
      this.statusPanel.setVisibility(statusPanelVisibility);
    }
    if (((dirtyFlags & 0x301L) != 0)) {
      this.syncStatusText.setVisibility(syncStatusVisibility);
    }
    if (((dirtyFlags & 0x20dL) != 0)) {
      this.bottomFrame.setVisibility(bottomVisibility);
    }
    // The title and the unsynced text share mask 0x231 because both derive from the count and the
    // sync flag.
    if (((dirtyFlags & 0x231L) != 0)) {
      this.titleText.setVisibility(titleVisibility);
      this.unsyncedRecordText.setVisibility(unsyncedVisibility);
    }
    // Text is set only when the count property or the whole model changed, not on sync-flag
    // changes alone.
    if (((dirtyFlags & 0x211L) != 0)) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.recordSyncingText, recordSyncingString);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.unsyncedRecordText, unsyncedRecordString);
    }
    if (((dirtyFlags & 0x221L) != 0)) {
      // One computed value drives both views, so the syncing label and the progress bar appear and
      // disappear together.
      this.recordSyncingText.setVisibility(syncingVisibility);
      this.syncProgress.setVisibility(syncingVisibility);
    }
    if (((dirtyFlags & 0x241L) != 0)) {
      // Progress is pushed only for bit 0x40 or a whole-model change. A null model resets the bar
      // to 0.
      this.syncProgress.setProgress(syncProgressValue);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    // Each case reads the listener at click time. If no listener is set, the tap is silently
    // dropped.
    boolean listenerNotNull = false;
    switch(sourceId) {
      case 9: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onActionItemRightClick();
        }
        break;
      }
      case 10: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onActionItemRightTextClick();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onActionItemBottomClick();
        }
        break;
      }
      case 7: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onActionItemLeftClick();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onConnectionFrameClick();
        }
        break;
      }
      case 8: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onSyncClick();
        }
        break;
      }
      case 1: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onConnectionTextClick();
        }
        break;
      }
      case 5: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onSettingsClick();
        }
        break;
      }
      case 6: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onMapsClick();
        }
        break;
      }
      case 4: {
        // localize variables for thread safety
        SprintActivity.SprintActionListener listener = this.listener;

        listenerNotNull = (listener != null);
        if (listenerNotNull) {
          listener.onUnsyncedRecordClick();
        }
        break;
      }
    }
  }
  @NonNull
  public static ActivitySprintDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. The four-argument overload lets DataBindingUtil create the
    // binding for this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivitySprintDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return ((ActivitySprintDeviceBinding)DataBindingUtil.inflate(inflater, R.layout.activity_sprint_device, root, attachToRoot, bindingComponent));
  }
  @NonNull
  public static ActivitySprintDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivitySprintDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent, so the root is not attached. bind then verifies the root's layout
    // tag before wrapping it.
    return bind(inflater.inflate(R.layout.activity_sprint_device, null, false), bindingComponent);
  }
  @NonNull
  public static ActivitySprintDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivitySprintDeviceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Accepts only the root view of this layout, identified by its tag, and throws for any other
    // view.
    if (!"layout/activity_sprint_device_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivitySprintDeviceBinding(bindingComponent, view);
  }
}
