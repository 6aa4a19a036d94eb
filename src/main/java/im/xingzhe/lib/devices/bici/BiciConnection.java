/*
 * Abstracts a link to one device: connect by address, send raw bytes, report readiness and expose
 * the device.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.SmartDevice;

public interface BiciConnection {

    boolean sendData(final byte[] data);

    boolean connect(String address);

    boolean isReady();

    SmartDevice getDevice();
}
