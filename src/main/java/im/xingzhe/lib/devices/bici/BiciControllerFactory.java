/*
 * Device hub that also returns the BiciController for a given device address.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.DeviceHub;

public interface BiciControllerFactory extends DeviceHub {

    public BiciController getController(String address);

}
