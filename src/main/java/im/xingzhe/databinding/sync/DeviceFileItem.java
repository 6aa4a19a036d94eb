/*
 * Adapts a synced device file to a list row by building a display name from its name and size, and
 * by turning its numeric sync status into a label and a color. The status int from the model is
 * mapped through DeviceFileStatus.fromValue, and any status not handled explicitly falls back to a
 * default text and color. Strings, colors and the size formatter all draw on the App singleton
 * rather than on a context passed in.
 */
package im.xingzhe.databinding.sync;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;

/**
 * 设备文件条目
 */
public class DeviceFileItem extends DeviceFileItemModel {

    @Override
    public String getDisplayName() {
        // Joins the file name and the localized size with a hyphen, so a file named route gives
        // route- followed by Formatter's text for whatever getSize reports.
        return getSyncFile().getName() + "-"
                + Formatter.formatFileSize(App.getInstance(), getSyncFile().getSize());
    }

    @Override
    public boolean isSyncing() {
        // A pending file is not counted as syncing; only downloading and an import in progress
        // return true.
        return getSyncStatus() == DeviceFileStatus.STATUS_DOWNLOADING.getValue()
                || getSyncStatus() == DeviceFileStatus.STATUS_SYNCING.getValue();
    }

    @Override
    public String getSizeText() {
        // No separate size text is produced, because the size is already part of the display name.
        return null;
    }

    @Override
    public String getStatusText() {
        DeviceFileStatus type = DeviceFileStatus.fromValue(getSyncStatus());
        DeviceFile deviceFile = getSyncFile();
        // An unknown status code, where fromValue gives null, or a missing file yields no text.
        if (type == null || deviceFile == null) {
            return null;
        }

        if (deviceFile instanceof SprintMaps && TextUtils.isEmpty(((SprintMaps) deviceFile).getUrl())) {
            // 没有下载地址，不显示文案
            return null;
        }

        String text;
        Context context = App.getInstance();
        switch (type) {
            // Java checks every case label before it uses default, so any status not matched below
            // shows the add label even though default is written first.
            default: {
                text = context.getString(R.string.str_sync_device_maps_add);

                break;
            }
            case STATUS_SYNC_PENDING: {
                text = context.getString(R.string.str_sync_pending);
                break;
            }
            case STATUS_DOWNLOADING: {
                // getProgress fills the string's format argument; the import case below does the
                // same.
                text = context.getString(R.string.str_sync_device_downloading, getProgress());
                break;
            }
            case STATUS_DOWNLOAD_FAIL: {
                text = context.getString(R.string.str_sync_device_download_fail);
                break;
            }
            case STATUS_SYNCING: {
                text = context.getString(R.string.str_sync_import_data_with_percent, getProgress());
                break;
            }
            case STATUS_SYNCED: {
                text = context.getString(R.string.str_sync_already_exists);
                break;
            }
            case STATUS_SYNC_FAIL: {
                text = context.getString(R.string.str_sync_import_map_sync_again);
                break;
            }
        }

        return text;
    }

    @Override
    public Integer getStatusColor() {
        DeviceFileStatus type = DeviceFileStatus.fromValue(getSyncStatus());
        // Unlike getStatusText, only an unknown status returns null; the file itself is not
        // checked here.
        if (type == null) {
            return null;
        }

        Integer color;
        App app = App.getInstance();
        switch (type) {
            default: {
                color = ContextCompat.getColor(app, R.color.grey_333333);
                break;
            }
            // Every in-progress state shares the blue color, pending included, even though
            // isSyncing leaves pending out.
            case STATUS_DOWNLOADING:
            case STATUS_SYNC_PENDING:
            case STATUS_SYNCING: {
                color = ContextCompat.getColor(app, R.color.common_blue);
                break;
            }
            case STATUS_DOWNLOAD_FAIL:
            case STATUS_SYNC_FAIL: {
                color = ContextCompat.getColor(app, R.color.common_red);
                break;
            }
            case STATUS_SYNCED: {
                color = ContextCompat.getColor(app, R.color.grey_999999);
                break;
            }
        }
        return color;
    }
}
