/*
 * Base for one ANT+ sensor connection, parameterised by its plugin pcc class. start posts
 * createConnection onto the main thread, using this object as the token so that release can cancel
 * the task before it runs. The plugin then calls onResultReceived: on SUCCESS the pcc is stored
 * and onPccAttached lets subclasses subscribe to data. Plugin device states are mapped by
 * convertState and dispatched only when they change. release unsubscribes and releases an attached
 * pcc, or closes a still-pending request.
 */
package im.xingzhe.lib.devices.ant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.BaseDevice;

/**
 * @param <PPC> pcc class type
 */
public abstract class AntPlusBaseDevice<PPC extends AntPluginPcc>
        extends BaseDevice
        implements AntPluginPcc.IDeviceStateChangeReceiver, AntPluginPcc.IPluginAccessResultReceiver<PPC> {

    private static final String LOG_TAG = "ANT_PLUS<<-->>";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected Context context;

    protected PPC pcc;

    private PccReleaseHandle<PPC> pendingConnection;

    /**
     * Holds the last dispatched state. It starts at 0, and the base convertState returns only 2 or
     * 4, so the first state reported is always dispatched.
     */
    private int connectionState;

    public AntPlusBaseDevice(Context context, SmartDevice device) {
        super(device);
        this.context = context;
    }

    /**
     * Start connecting to the device
     */
    @Override
    public void start() {
        String deviceNumber = getAddress();

        // For example, "12345" goes on to connect, while "" or "AB12" returns without posting
        // anything.
        if (TextUtils.isEmpty(deviceNumber) || !TextUtils.isDigitsOnly(deviceNumber)) {
            return; // only numeric device numbers can be connected
        }

        logTrace("try to connect to : " + getName());

        // Using this object as the token lets release remove the task if it has not run yet; the
        // current uptime makes it run on the next turn of the main looper.
        MAIN_HANDLER.postAtTime(new Runnable() {
            @Override
            public void run() {
                pendingConnection = createConnection();
            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     *
     * Close the connection
     */
    @Override
    public void stop() {
        release();
    }

    /**
     * Release all resources this attached
     */
    @Override
    public void release() {
        logTrace("close device");
        // Cancels a start task that has not run yet, so a connection is not requested after
        // release.
        MAIN_HANDLER.removeCallbacksAndMessages(this);
        // With an attached pcc, the subscriptions are undone through the hook before access is
        // released; otherwise only the pending request handle exists and is closed.
        if (pcc != null) {
            onPccDetached(pcc);
            pcc.releaseAccess();
        } else if (pendingConnection != null) {
            pendingConnection.close();
        }
        pendingConnection = null;
        pcc = null;
    }

    /**
     * @return true if a pcc is attached and its device is tracking
     */
    @Override
    public boolean isConnected() {
        // Connected only when a pcc is attached and its state converts to 2, that is, tracking.
        return pcc != null && convertState(pcc.getCurrentDeviceState()) == 2;
    }

    /**
     * @return connection state
     */
    @Override
    public int getConnectionState() {
        // Without a pcc the state is 4, the same value convertState gives for any state other than
        // tracking.
        return pcc != null ? convertState(pcc.getCurrentDeviceState()) : 4;
    }

    public int getDeviceNumber() {
        String info = getAddress();
        // For example, "12345" gives 12345, and an empty or non-digit address gives 0.
        return TextUtils.isEmpty(getAddress()) || !TextUtils.isDigitsOnly(info) ?
                0 :
                Integer.parseInt(info);
    }

    /**
     * Create a new {@link PccReleaseHandle}
     * @return {@link PccReleaseHandle}
     */
    protected abstract PccReleaseHandle<PPC> createConnection();

    @Override
    public void onResultReceived(PPC pcc, RequestAccessResult resultCode, DeviceState initialDeviceState) {
        String msgPCC = "PPC:" + pcc;
        String resultMsg = "RequestAccessResult: " + resultCode;
        String statusMsg = "DeviceState: " + initialDeviceState;
        logTrace("onResultReceived: \n" +
                msgPCC + "\n" +
                resultMsg + "\n" +
                statusMsg + "\n");

        switch (resultCode) {
            case SUCCESS:
                // An earlier pcc is released first, which unsubscribes it, releases its access and
                // clears the pending handle, before the new pcc replaces it.
                if (this.pcc != null) {
                    release();
                }
                this.pcc = pcc;
                onPccAttached(pcc);
                break;
            case USER_CANCELLED:
            case CHANNEL_NOT_AVAILABLE:
            case OTHER_FAILURE:
            case DEPENDENCY_NOT_INSTALLED:
            case DEVICE_ALREADY_IN_USE:
            case SEARCH_TIMEOUT:
            case ALREADY_SUBSCRIBED:
            case BAD_PARAMS:
            case ADAPTER_NOT_DETECTED:
            case UNRECOGNIZED:
                // On failure the hook still receives the pcc argument; the subclasses null-check
                // it before unsubscribing.
                onPccDetached(pcc);
                break;
        }

        // The initial state passes through the same change filter whatever the result code was.
        onDeviceStateChange(initialDeviceState);
    }

    @Override
    public void onDeviceStateChange(DeviceState newDeviceState) {
        logTrace("onDeviceStateChange: " + newDeviceState);

        int newState = convertState(newDeviceState);

        // For example, a second TRACKING report after a first TRACKING is dropped here.
        if (connectionState == newState) {
            return; // state not changed, ignore
        }

        connectionState = newState;

        dispatchEvent(newState, 0);
    }

    /**
     * Override this method if user defined device-state must be supported.
     * @param deviceState {@link DeviceState}
     * @return connection state
     */
    protected int convertState(DeviceState deviceState) {
        int state;
        switch (deviceState) {
            case TRACKING:
                state = 2;
                break;
            default:
                state = 4;
                break;
        }
        return state;
    }

    /**
     * Called when pcc attached to {@link AntPlusBaseDevice#pcc}
     * @param pcc attached pcc instance
     */
    protected void onPccAttached(PPC pcc) {}

    /**
     * Called when the {@link AntPlusBaseDevice#pcc} instance will be set null.
     * @param pcc detached pcc instance
     */
    protected void onPccDetached(PPC pcc) {}

    @Override
    protected String getLogTag() {
        return LOG_TAG + '-' + getName();
    }
}
