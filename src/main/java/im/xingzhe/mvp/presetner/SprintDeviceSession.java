/*
 * Binds a sprint nav-list view to NavListPresenter, with a LushuNavLoader built from the device id
 * as its data source.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.lib.devices.sprint.base2.NavListPresenter;
import im.xingzhe.lib.devices.sprint.view.SprintNavListView;
import im.xingzhe.mvp.repository.LushuNavLoader;

public class SprintDeviceSession extends NavListPresenter {

    public SprintDeviceSession(SprintNavListView view, String deviceId) {
        super(view, new LushuNavLoader(deviceId));
    }

}
