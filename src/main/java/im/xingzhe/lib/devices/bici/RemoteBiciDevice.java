/*
 * Runs BiciDevice2 over a remote controller and keeps one ListenerStub registered with the remote
 * side only while local listeners exist.
 */
package im.xingzhe.lib.devices.bici;

import android.os.RemoteException;

public class RemoteBiciDevice extends BiciDevice2 {

    private IRemoteBiciController remote;
    private RemoteBiciListener listener = null;

    public RemoteBiciDevice(IRemoteBiciController remote) {
        super(new RemoteBiciAdapter(remote));
        this.remote = remote;
    }

    @Override
    public void addListener(Listener l) {
        // The stub is created and registered on the first addListener and reused afterwards, so
        // the remote side holds one callback however many local listeners there are.
        if (listener == null) {
            listener = new ListenerStub(this);
            try {
                remote.registerCallback(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.addListener(l);
    }

    @Override
    public void removeListener(Listener l) {
        super.removeListener(l);
        // Once the last local listener is removed, the stub is unregistered and dropped, so the
        // next addListener registers a fresh one.
        if (!hasListeners()) {
            try {
                remote.unregisterCallback(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            listener = null;
        }
    }
}
