/*
 * Pulls activity records from an iGPSPORT device over its listener callbacks and posts each saved
 * FIT file to the iGPSPORT web service. The constructor looks up the device controller and
 * registers this object as its SyncListener. onActivityList turns device records into
 * FitDeviceFile entries and publishes them. startFileSync asks the device for one activity, onData
 * streams its bytes into sendData, and onStatus reports progress for the current file. canResume
 * performs the HTTP upload of the saved file. release unregisters and drops every reference.
 */
package im.xingzhe.devices.sync;

import android.text.TextUtils;

import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.igps.IgpsUserInfo;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.igpsport.IgpsportDevice;
import im.xingzhe.util.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传 FIT 文件到 iGPSPORT 服务器
 */
public class IgpsportFitUploader extends BaseSyncTask implements IgpsportDevice.SyncListener {

    /**
     * Null when the hub has no matching controller. Every method checks for null, so the task then
     * does nothing.
     */
    private IgpsportDevice igpsDevice;
    private IgpsUserInfo userInfo;

    private OkHttpClient httpClient;

    public IgpsportFitUploader() {
        // The address lookup may return null when no address is stored. The controller lookup
        // below uses the same code 11.
        super(new WorkoutRecorder(1),
                DeviceServiceLocator.getAddressOrNull(11, null));
        // The cast expects the returned controller to be an IgpsportDevice. A null result leaves
        // the uploader inactive.
        this.igpsDevice = (IgpsportDevice) DeviceConfig.getDeviceManager()
                .getDeviceController(1, 11);
        if (igpsDevice != null) {
            // Registering here routes onActivityList, onData and onStatus to this object. release
            // removes the registration.
            igpsDevice.addListener(this);
        }
    }

    @Override
    void startSync() {
        if (igpsDevice != null) {
            igpsDevice.notifyWaiters();
        }
    }

    @Override
    boolean startFileSync(DeviceFile file) {
        // Returns false while services are not yet discovered. The file id passed here is the
        // record time assigned in onActivityList, not activityId.
        if (igpsDevice != null && igpsDevice.isServicesDiscovered()) {
            igpsDevice.fetchActivity(file.getId());
            return true;
        }
        return false;
    }

    @Override
    public boolean detachManager(DeviceFile file) {
        return attachManager(file);
    }

    @Override
    protected boolean canResume(DeviceFile deviceFile) {
        // Created on the first call and reused until release.
        if (userInfo == null) {
            userInfo = new IgpsUserInfo();
        }
        String filePath = getFilePath(deviceFile.getId());
        // The upload is attempted only when both a token and a local path exist. Otherwise this
        // returns false without any network call.
        if (!TextUtils.isEmpty(userInfo.getToken()) &&
                !TextUtils.isEmpty(filePath)) {

            // One client is built and reused for every upload.
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .build();
            }
            File file = new File(filePath);
            // 上传
            Request req = new Request.Builder()
                    .url("https://my.igpsport.com/Partner/UplodFit")
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"),
                                            file))
                            .addFormDataPart("memberid", String.valueOf(userInfo.getMemberId()))
                            .addFormDataPart("appid", "YOUR_APP_ID")
                            .addFormDataPart("token", userInfo.getToken())
                            .build())
                    .build();
            // execute is synchronous and blocks the calling thread until the response or an I/O
            // failure.
            Call operResp = httpClient.newCall(req);
            try {
                Response resp = operResp.execute();
                try {
                    // Returns true only for a 2xx status. The finally block still closes the body
                    // after this value is chosen.
                    return resp.isSuccessful();
                } finally {
                    resp.body().close();
                }
            } catch (IOException e) {
                // A network or file-read failure is logged and turns into a false result below.
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityList(List<IgpsportDevice.ActivityRecord> list) {
        if (list != null) {
            List<DeviceFile> fileList = new ArrayList<>();
            for (IgpsportDevice.ActivityRecord activityRecord : list) {
                // Records under 1000 bytes are skipped. For example, a size of 800 never reaches
                // the list.
                if (activityRecord.size < 1000) {
                    // 文件大小太小
                    continue;
                }
                FitDeviceFile fitFile = new FitDeviceFile();
                // The record time fills id, createTime, crc and startTime. activityId goes into
                // offset, and size is copied into both size and duration.
                fitFile.id = activityRecord.time;
                fitFile.createTime = activityRecord.time;
                fitFile.crc = activityRecord.time;
                fitFile.offset = activityRecord.activityId;
                fitFile.size = (long) activityRecord.size;
                fitFile.startTime = activityRecord.time;
                fitFile.duration = (long) activityRecord.size;
                fitFile.name = TimeFormatter.DATE_FORMAT.format(activityRecord.time);
                fitFile.path = getFilePath(activityRecord.time);
                fileList.add(fitFile);
            }

            publishFileList(fileList);
        } else {
            // A null device list is forwarded as null, not as an empty list.
            publishFileList((List<DeviceFile>) null);
        }
    }

    @Override
    public void release() {
        if (httpClient != null) {
            // Only the reference is dropped. Nothing is shut down explicitly.
            httpClient = null;
        }
        userInfo = null;
        if (igpsDevice != null) {
            igpsDevice.removeListener(this);
        }
        // After this, startSync and startFileSync become no-ops.
        igpsDevice = null;
        super.release();
    }

    @Override
    public void onData(int actId, int seq, byte[] data) {
        // A null chunk is passed on with the end flag set to true.
        sendData(data, data == null);
    }

    @Override
    public void onStatus(int status) {
        // Status updates arriving when no file is current are dropped.
        DeviceFile file = getCurrentFile();
        if (file != null) {
            updateProgress(file.getId(), status);
        }
    }

    @Override
    protected boolean isUploadEnabled() {
        return true;
    }

}
