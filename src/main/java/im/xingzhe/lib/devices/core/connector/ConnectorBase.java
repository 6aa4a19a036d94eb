package im.xingzhe.lib.devices.core.connector;

/**
 * Looks for a device to connect until stopped.
 */
public abstract class ConnectorBase {

    public abstract void startConnect();

    public abstract void stopConnect();

    public abstract void release();
}
