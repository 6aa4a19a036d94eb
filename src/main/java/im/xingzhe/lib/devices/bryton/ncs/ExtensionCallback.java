package im.xingzhe.lib.devices.bryton.ncs;

/**
 * What an extension's binder offers the notification center.
 */
public interface ExtensionCallback {

    void dispatchAction(int action);

    void attach(ExtensionSession session, boolean startService);
}
