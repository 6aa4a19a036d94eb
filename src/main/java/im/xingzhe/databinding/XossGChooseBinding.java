/*
 * Binds the activity_xoss_g_choose layout. It turns two nullable Booleans, scanning and connected,
 * into the selected state of two layout-and-icon pairs and the enabled state of the action text.
 * The setters (ids 23 and 24) store a value, set flag 0x1 or 0x2 and request a rebind.
 * executeBindings unboxes null as false and records in extra local flags 0x8 and 0x10 which side
 * of the enabled ternary applies. It writes only the views whose inputs changed, setting selection
 * through XossGChooseActivity.bindSelected and enabling the action view directly.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.XossGChooseActivity;

public class XossGChooseBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the status text is found by id, in slot 6, so the constructor leaves its tag in
        // place.
        sViewsWithIds.put(R.id.tv_search_status, 6);
    }
    // views
    @NonNull
    public final LinearLayout scanningLayout;
    @NonNull
    public final LinearLayout connectedLayout;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView scanningIcon;
    @NonNull
    private final ImageView connectedIcon;
    @NonNull
    public final TextView actionView;
    @NonNull
    public final TextView statusView;
    // variables
    @Nullable
    private Boolean scanning;
    @Nullable
    private Boolean connected;
    /**
     * Bits: 0x1 scanning, 0x2 connected, 0x4 full refresh. 0x8 and 0x10 are set only on the local
     * copy inside executeBindings.
     */
    private long dirtyFlags = -1L;

    public XossGChooseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 slots: 0 for the root, 1 to 5 for the tagged views, and 6 for the status text.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.scanningLayout = (LinearLayout) bindings[1];
        this.scanningLayout.setTag(null);
        this.connectedLayout = (LinearLayout) bindings[3];
        this.connectedLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.scanningIcon = (ImageView) bindings[2];
        this.scanningIcon.setTag(null);
        this.connectedIcon = (ImageView) bindings[4];
        this.connectedIcon.setTag(null);
        this.actionView = (TextView) bindings[5];
        this.actionView.setTag(null);
        this.statusView = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 passes every mask tested in executeBindings (0x5, 0x6, 0x7), so all views
                // are rewritten.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 23 selects scanning and 24 selects connected. A non-Boolean value throws at the cast,
        // and other ids return false.
        if (23 == variableId) {
            setScanning((Boolean) variable);
        }
        else if (24 == variableId) {
            setConnected((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setScanning(@Nullable Boolean Scanning) {
        this.scanning = Scanning;
        synchronized(this) {
            // ORing keeps a pending connected change or full refresh.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Nullable
    public Boolean getScanning() {
        return scanning;
    }

    public void setConnected(@Nullable Boolean Connected) {
        this.connected = Connected;
        synchronized(this) {
            // ORing keeps a pending scanning change or full refresh.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Nullable
    public Boolean getConnected() {
        return connected;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Boolean scanning = this.scanning;
        java.lang.Boolean connected = this.connected;
        // Both start as false, which is also what a null Boolean unboxes to.
        boolean scanningJavaLangObjectNullScanning = false;
        boolean connectedJavaLangObjectNullConnected = false;
        boolean actionEnabled = false;

        // Runs on any input change. safeUnbox maps null to false. Then 0x10 records that scanning
        // makes the result true, and 0x8 that connected decides it.
        if ((dirtyFlags & 0x7L) != 0) {
            // read scanning != null ? scanning : false
            scanningJavaLangObjectNullScanning = safeUnbox(scanning);
            if (scanningJavaLangObjectNullScanning) {
                dirtyFlags |= 0x10L;
            } else {
                dirtyFlags |= 0x8L;
            }
        }
        // Unboxes connected when it changed or on a full refresh.
        if ((dirtyFlags & 0x6L) != 0) {
            // read connected != null ? connected : false
            connectedJavaLangObjectNullConnected = safeUnbox(connected);
        }
        // When not scanning, connected decides the result, so it is read even if only scanning
        // changed. Example: setScanning(false) alone gives local flags 0x1 | 0x8. The 0x6 test
        // fails, and this branch supplies connected.
        if ((dirtyFlags & 0x8L) != 0) {
            // connected decides the action state while not scanning
            connectedJavaLangObjectNullConnected = safeUnbox(connected);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Enabled while scanning, otherwise equal to connected. Scanning true gives true;
            // scanning null with connected null gives false.
            actionEnabled = scanningJavaLangObjectNullScanning ? true : connectedJavaLangObjectNullConnected;
        }
        // 0x5 means scanning changed or a full refresh. setConnected alone (0x2) skips this,
        // leaving the scanning pair as it was.
        if ((dirtyFlags & 0x5L) != 0) {
            XossGChooseActivity.bindSelected(this.scanningLayout, scanningJavaLangObjectNullScanning);
            XossGChooseActivity.bindSelected(this.scanningIcon, scanningJavaLangObjectNullScanning);
        }
        // Example: with scanning null, connected true and flags 0x2, the test 0x2 & 0x6 is
        // non-zero, so both connected views are selected. The 0x7 branch then enables actionView.
        if ((dirtyFlags & 0x6L) != 0) {
            XossGChooseActivity.bindSelected(this.connectedLayout, connectedJavaLangObjectNullConnected);
            XossGChooseActivity.bindSelected(this.connectedIcon, connectedJavaLangObjectNullConnected);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs whenever either input changed, because enabled depends on both.
            this.actionView.setEnabled(actionEnabled);
        }
    }
    @NonNull
    public static XossGChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static XossGChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_xoss_g_choose and builds this class for it.
        return (XossGChooseBinding) DataBindingUtil.inflate(inflater, R.layout.activity_xoss_g_choose, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static XossGChooseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static XossGChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates through bind.
        return bind(inflater.inflate(R.layout.activity_xoss_g_choose, null, false), bindingComponent);
    }
    @NonNull
    public static XossGChooseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static XossGChooseBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_xoss_g_choose_0 is accepted. Any other view, or an
        // already bound root whose tag is now null, throws.
        if (!"layout/activity_xoss_g_choose_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new XossGChooseBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): scanning
        flag 1 (0x2L): connected
        flag 2 (0x4L): null
        flag 3 (0x8L): scanning ? true : connected == false
        flag 4 (0x10L): scanning ? true : connected == true
    flag mapping end*/
}
