/*
 * Supplies base version 2 to SprintDeviceInfo, handing the Android context straight to its
 * constructor.
 */
package im.xingzhe.mvp.repository;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.base.SprintDeviceInfo;

public class SprintProtocolV2Device extends SprintDeviceInfo {

    public SprintProtocolV2Device(Context context) {
        super(context);
    }

    @Override
    protected int baseVersion() {
        return 2;
    }
}
