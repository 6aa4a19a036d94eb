package im.xingzhe.lib.devices.core.connector.callback;

/**
 * Receives what a {@link im.xingzhe.lib.devices.core.connector.DeviceConnector} finds.
 */
public interface ConnectorCallback<DEVICE> {

    void onScanStarted();

    void onDeviceFound(DEVICE device);

    void onScanStopped();
}
