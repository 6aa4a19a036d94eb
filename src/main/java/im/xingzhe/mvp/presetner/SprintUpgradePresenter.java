/*
 * Runs a firmware upgrade in three stages. Construction asks SprintFirmwareLoader for version
 * information; handleVersionInfo then finds the firmware as a local file or downloads it through
 * DownloadService; finally loadFile hands the path to a DfuUpgrader. DFU and download callbacks
 * report to the SprintView, each one guarded against the view being cleared by finish.
 * firmwareName, firmwareVersion and firmwarePath carry the version step's result into the download
 * receiver and loadFile, so loadFile does nothing until that step has set a path.
 */
package im.xingzhe.mvp.presetner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import im.xingzhe.R;
import im.xingzhe.lib.devices.ble.dfu.DfuCallback;
import im.xingzhe.lib.devices.ble.dfu.DfuUpgrader;
import im.xingzhe.lib.devices.sprint.callbacks.FileSyncListener;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.mvp.repository.SprintFirmwareLoader;
import im.xingzhe.mvp.view.compare.SprintViews.SprintView;
import im.xingzhe.service.DownloadService;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscriber;

public class SprintUpgradePresenter implements DfuCallback, FileSyncListener {

    private SprintView view;

    private DfuUpgrader upgrader;
    private FirmwareDownloadReceiver receiver;
    private String firmwareVersion;
    private String firmwareName;
    private String firmwarePath;
    private Uri firmwareUri;
    private FirmwareInfoSource fetcher;

    @Inject
    public SprintUpgradePresenter(SprintView view) {
        this.view = view;
        fetcher = new SprintFirmwareLoader();
        requestVersion(fetcher);
    }

    /**
     * 请求固件版本信息
     */
    protected void requestVersion(FirmwareInfoSource source) {
        source.fetchFirmwareInfo(new Subscriber<Map<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The error goes to standard output, and the user sees a fetch-failed toast.
                System.out.println(e.getMessage());
                if (view != null) {
                    view.showToastRes(R.string.device_sprint_upgrade_version_fetch_fail);
                    view.dismissDialog();
                }
            }

            @Override
            public void onNext(Map<String, String> versionMap) {
                handleVersionMap(versionMap);
            }

            public void handleVersionMap(Map<String, String> versionMap) {
                // A non-null map only signals success; the values are then read from the source,
                // not from the map.
                if(versionMap != null) {
                    handleVersionInfo(source);
                } else if(view != null) {
                    view.showToastRes(R.string.device_sprint_upgrade_version_fetch_fail);
                }
            }
        });
    }

    /**
     * 注册固件下载完成事件
     */
    protected void registerDownloadReceiver() {
        // The receiver is created and registered once, while the progress message is shown on
        // every call.
        if (receiver == null) {
            receiver = new FirmwareDownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("im.xingzhe.download_completed");
            filter.addAction("im.xingzhe.download_fail");
            view.getNavActivity().registerReceiver(receiver, filter);
        }
        view.showMessageRes(R.string.device_sprint_upgrade_version_fetch, null);
    }

    @Override
    public void clear() {
        registerDownloadReceiver();
        // The loader is given the application context rather than the activity.
        fetcher.init(view.getNavActivity().getApplicationContext());
    }

    public SprintView getView() {
        return view;
    }

    private void handleVersionInfo(FirmwareInfoSource source) {
        if (view == null) {
            return;
        }
        // firmwareName comes from getVersion and firmwareVersion from getDescription; the view
        // receives them in that order.
        firmwareName = source.getVersion();
        firmwareVersion = source.getDescription();
        firmwareUri = source.getFirmwareUri();
        Activity activity = view.getNavActivity();

        // 固件本地文件路径或下载后的保存路径
        String downloadUrl = null;
        String storagePath = source.getFirmwareUrl();
        // A file URI is resolved to a local path; any other scheme is downloaded into the storage
        // directory. For example, storage "/sdcard/fw" and version "2.1" give
        // "/sdcard/fw/2.1.zip".
        if ("file".equals(firmwareUri.getScheme())) { // 本地文件
            firmwarePath = FileUtils.getFilePathFromUri(activity, firmwareUri);

        } else { // 网络Url
            downloadUrl = firmwareUri.toString();
            firmwarePath = new File(storagePath, firmwareName + ".zip").getAbsolutePath();
        }

        // 判断固件是否存在
        if (firmwarePath != null) {
            File firmwareFile = new File(firmwarePath);
            // An existing file skips the download; a missing local file with no download URL
            // leaves the view unchanged.
            if (firmwareFile.exists()) {
                view.setVersionInfo(firmwareName, firmwareVersion);
                view.dismissDialog();

            } else if (downloadUrl != null) { //固件不存在
                view.showToastRes(R.string.dialog_downloading);
                DownloadService.startDownload(activity, downloadUrl, firmwarePath, true);
            }
        } else {
            // If the local path cannot be resolved, the version info is still shown, and
            // firmwarePath stays null so loadFile returns early.
            view.dismissDialog();
            view.setVersionInfo(firmwareName, firmwareVersion);
        }
    }

    @Override
    public void loadFile(String address, boolean isXoss, boolean convertAddress) {
        Context context = view.getNavActivity().getApplicationContext();
        // Without a firmware path no upgrade starts.
        if (firmwarePath == null) {
            return;
        }
        // The upgrader is built on the first call only; later calls reuse its address, device type
        // and file, and just restart the upgrade.
        if (upgrader == null) {
            upgrader = new DfuUpgrader(context.getApplicationContext(), address,
                    context.getString(isXoss ? R.string.device_xoss_g_title : R.string.device_sprint_title),
                    isXoss ? 17 : 9,
                    firmwarePath, convertAddress, this);
            // convertAddress carries offline mode (already in DFU); only a device still to be
            // switched into DFU mode is reached at the converted address.
            upgrader.setConvertAddress(!convertAddress);
        }
        upgrader.startUpgrade();
    }

    @Override
    public void cancel() {
        if (upgrader != null) {
            upgrader.abort();
        }
    }

    @Override
    public void finish() {
        // The upgrade is aborted before release, and the view is cleared last because
        // unregistering the receiver needs its activity.
        cancel();
        if (upgrader != null) {
            upgrader.release();
        }

        if (receiver != null) {
            view.getNavActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        view = null;
    }

    @Override
    public void showMessage(String message) {
        if (view != null) {
            view.showProgress(message);
        }
    }

    @Override
    public void onDfuStarted() {
        if (view != null) {
            view.onUpgradeStarted();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (view != null) {
            view.onUpgradeProgress(progress);
        }
    }

    @Override
    public void onCompleted() {
        if (view != null) {
            view.onUpgradeCompleted();
        }
    }

    @Override
    public void onFailed(String address) {
        if (view != null) {
            view.showError(address);
        }
    }

    @Override
    public void onError(int errorCode, int errorType, String message) {
        if (view != null) {
            // Codes 520 and 522 go to onVersionMismatch instead of showing the message.
            if(errorCode != 520 && errorCode != 522) {
                view.showError(message);
            } else {
                view.onVersionMismatch();
            }
        }
    }

    @Override
    public boolean isBusy() {
        // Always reports idle.
        return false;
    }


    /**
     * 固件下载完成事件
     */
    private class FirmwareDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent result) {
            String action = result.getAction();
            // Any broadcast with these actions is handled; on success the version found earlier is
            // shown.
            if ("im.xingzhe.download_completed".equals(action)) {
                // 固件下载完成
                if (view != null) {
                    view.setVersionInfo(firmwareName, firmwareVersion);
                    view.dismissDialog();
                }

            } else if ("im.xingzhe.download_fail".equals(action)) {
                result.getStringExtra("im.xingzhe.output_path");
                if (view != null) {
                    view.showToastRes(R.string.str_sync_device_download_fail);
                    view.dismissDialog();
                }
            }
        }
    }
}
