/*
 * Contract for server-side firmware info. init starts loading, the getters return the version,
 * description and URL once they are known, fetchFirmwareInfo delivers the info as a string map,
 * and cancel stops loading.
 */
package im.xingzhe.lib.devices.sprint.listener;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import rx.Subscriber;

/**
 * 固件信息(从服务端获取)
 */

public interface FirmwareInfoSource {

    String KEY_FIRMWARE_VERSION = "key_firmware_version";
    String KEY_FIRMWARE_DESC = "key_firmware_desc";
    String KEY_FIRMWARE_URL = "key_firmware_url";
    String FIRMWARE_SUFFIX = ".zip";

    void init(Context context);

    void fetchFirmwareInfo(Subscriber<Map<String, String>> subscriber);

    String getDescription();

    /**
     * 获取在线固件版本信息
     */
    String getVersion();

    /**
     * Get firmware uri.
     */
    Uri getFirmwareUri();

    String getFirmwareUrl();

    void cancel();

}
