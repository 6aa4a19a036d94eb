/*
 * Supplies base version 0 to SprintDeviceInfo, handing the Android context straight to its
 * constructor.
 */
package im.xingzhe.mvp.repository;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.base.SprintDeviceInfo;

public class SprintProtocolV0Device extends SprintDeviceInfo {

    public SprintProtocolV0Device(Context context) {
        super(context);
    }

    @Override
    protected int baseVersion() {
        return 0;
    }
}
