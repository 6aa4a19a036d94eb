/*
 * Gives the SyncService a provider that builds sync tasks by reflection from a class name. Each
 * task gets the device address and an output directory, taken from the "dir" argument or, by
 * default, the external "fit" directory.
 */
package im.xingzhe.service;

import android.content.Context;
import android.os.Bundle;

import im.xingzhe.lib.devices.core.sync.SyncProvider;
import im.xingzhe.lib.devices.core.sync.SyncService;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.util.FileUtils;

import java.lang.reflect.Constructor;

/**
 * 应用内的设备同步服务：taskName 是同步任务的类名，groupKey 是设备地址。
 * The task is built with the first of its constructors that fits: (Context, address),
 * (address, directory), (address) or ().
 */
public class AppSyncService extends SyncService {

    @Override
    protected SyncProvider createSessionFactory() {
        return new SyncProvider() {
            @Override
            public SyncTask openSession(String taskName, String groupKey, Bundle args) {
                String dir = args != null && args.getString("dir") != null
                        ? args.getString("dir") : FileUtils.buildExternalDirectoryPath("fit");
                try {
                    Class<?> clazz = Class.forName(taskName);
                    // getConstructors returns no set order, so with several matching constructors
                    // the one met first wins; only the first parameter type is checked, and
                    // Context must match exactly.
                    for (Constructor<?> c : clazz.getConstructors()) {
                        Class<?>[] types = c.getParameterTypes();
                        if (types.length == 2 && types[0] == Context.class) {
                            return (SyncTask) c.newInstance(getApplicationContext(), groupKey);
                        } else if (types.length == 2 && types[0] == String.class) {
                            return (SyncTask) c.newInstance(groupKey, dir);
                        } else if (types.length == 1 && types[0] == String.class) {
                            return (SyncTask) c.newInstance(groupKey);
                        }
                    }
                    // Reached when no public constructor has one of the three shapes; it needs a
                    // public no-argument constructor.
                    return (SyncTask) clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }
}
