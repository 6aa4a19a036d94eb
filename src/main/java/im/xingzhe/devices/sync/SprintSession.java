/*
 * Sprint navigation sync that supplies Lushu loaders: a general one and one bound to the device
 * address.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.lib.devices.sprint.listener.SprintNavRepository;
import im.xingzhe.lib.devices.sprint.sync.SprintNavSync;
import im.xingzhe.mvp.repository.LushuNavLoader;
import im.xingzhe.mvp.repository.LushuSyncTask;

public class SprintSession extends SprintNavSync {

    public SprintSession(String address) {
        super(address);
    }

    @Override
    protected SprintNavRepository createLoader() {
        return new LushuSyncTask();
    }

    @Override
    protected SprintNavRepository createNavLoader(String address) {
        return new LushuNavLoader(address);
    }
}
