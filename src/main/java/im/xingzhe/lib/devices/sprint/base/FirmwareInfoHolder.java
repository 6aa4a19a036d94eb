/*
 * Firmware repository that republishes each set of firmware details as a string map on a replaying
 * subject, delivered to subscribers on the Android main thread.
 */
package im.xingzhe.lib.devices.sprint.base;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public abstract class FirmwareInfoHolder extends FirmwareRepositoryBase {

    /**
     * Holds only the latest map, so a subscriber added after setFirmwareInfo still receives the
     * last details at once.
     */
    private BehaviorSubject<Map<String, String>> firmwareSubject = BehaviorSubject.create();

    @Override
    public void fetchFirmwareInfo(Subscriber<Map<String, String>> subscriber) {
        firmwareSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    protected void setFirmwareInfo(String title, String desc, String url) {
        super.setFirmwareInfo(title, desc, url);

        // A new map is built per call, so a map already handed to subscribers is not altered by
        // the next update.
        Map<String, String> firmwareInfo = new HashMap<>();
        firmwareInfo.put("key_firmware_version", title);
        firmwareInfo.put("key_firmware_desc", desc);
        firmwareInfo.put("key_firmware_url", url);
        firmwareSubject.onNext(firmwareInfo);
    }
}
