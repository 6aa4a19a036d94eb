package im.xingzhe.lib.devices.core.sync;

import android.os.Parcelable;

/**
 * A file kept on a device that can be listed and synced.
 */
public interface DeviceFile extends Parcelable {

    long getId();

    String getName();

    long getSize();

    String getPath();
}
