package im.xingzhe.settings;

import im.xingzhe.App;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class FirmwareManager {

    private static FirmwareManager instance = new FirmwareManager();

    private boolean downloading = false;

    private FirmwareManager() {

    }

    public static FirmwareManager getInstance() {
        return instance;
    }

    public void checkFirmware() {
        boolean isNetworkConnected = NetworkUtils.isOnline();

        BikeLogger.logDebug("FirmwareManager", "checkFirmware, isNetworkConnected: " + isNetworkConnected +
                ", mIsDownloading = " + downloading);

        if (!isNetworkConnected) {
            return;
        }

        if (!App.getInstance().isLoggedIn()) {
            return; //用户注销了
        }

        if (downloading) {
            return;
        }

        Device device = Device.getByType(1);
        BikeLogger.logDebug("FirmwareManager", "checkFirmware, device = " + device);
        if (device != null) {
            downloading = true;

            final int oldServerFwVersion = device.getServerFwVersion();

            ApiClient2.getBicFirmware(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    downloading = false;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseString = response.body().string();
                        BikeLogger.logDebug("response", " response : " + response + " body : " + responseString);
                        JSONObject result = new JSONObject(responseString);

                        int serverFwVersion = result.getInt("version");
                        String fileUrl = result.getString("file_url");
                        String updateLog = result.getString("update_log");

                        int index = fileUrl.lastIndexOf(File.separatorChar);
                        String fileName = fileUrl.substring(index + 1);
                        String dir = FileUtils.buildExternalDirectoryPath("bici/firmware/");
                        String filePath = dir + fileName;

                        BikeLogger.logDebug("FirmwareManager", "checkFirmware, onResponseString, serverFwVersion " + serverFwVersion + ", oldServerFwVersion = " + oldServerFwVersion);

                        if (serverFwVersion > oldServerFwVersion) {
                            device.setServerFwVersion(serverFwVersion);
                            device.setServerFwUpdateLog(updateLog);
                            device.setServerFwUrl(fileUrl);
                            device.setLocalFwFileName(fileName);
                            device.setLocalFwFilePath(filePath);
                            device.save();

                            FileUtils.clearDirectory(dir);

                            downloadFirmware(fileUrl, filePath);
                        } else {
                            downloading = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        downloading = false;
                    }
                }
            });
        }
    }

    public void onFirmwareInfo(JSONObject result) {
        Device device = Device.getByType(1);
        if (device == null) {
            return;
        }

        if (downloading) {
            return;
        }

        downloading = true;

        try {
            int serverFwVersion = result.getInt("bici_version");
            int oldServerFwVersion = device.getServerFwVersion();

            BikeLogger.logDebug("FirmwareManager", "checkFirmware, serverFwVersion " + serverFwVersion + ", oldServerFwVersion = " + oldServerFwVersion);

            if (serverFwVersion > oldServerFwVersion) {
                String fileUrl = result.getString("bici_file_url");
                String updateLog = result.getString("bici_update_log");

                int index = fileUrl.lastIndexOf(File.separatorChar);
                String fileName = fileUrl.substring(index + 1);
                String dir = FileUtils.buildExternalDirectoryPath("bici/firmware/");
                String filePath = dir + fileName;

                String fwDisplayVersion = fileName.substring(0, fileName.lastIndexOf("."));

                device.setServerFwVersion(serverFwVersion);
                device.setServerFwDisplayVersion(fwDisplayVersion);
                device.setServerFwUpdateLog(updateLog);
                device.setServerFwUrl(fileUrl);
                device.setLocalFwFileName(fileName);
                device.setLocalFwFilePath(filePath);
                device.save();

                FileUtils.clearDirectory(dir);

                downloadFirmware(fileUrl, filePath);

            } else {
                downloading = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            downloading = false;
        }
    }


    public void downloadFirmware(String fileUrl, String filePath) {

        BikeLogger.logDebug("FirmwareManager", "downloadFirmware, url = " + fileUrl + ", localPath = " + filePath);

        if (fileUrl == null || filePath == null) {
            downloading = false;
            return;
        }

        final File file = new File(filePath);

        ApiClient2.getUrlCb(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("firmware download failed: " + response.code());
                    }
                    InputStream is = response.body().byteStream();

                    long fileLength = response.body().contentLength();

                    BikeLogger.logDebug("FirmwareManager", "downloadFirmware, onResponse, fileLength = " + fileLength);

                    byte[] bytes = new byte[1024];
                    int len;

                    OutputStream os = new FileOutputStream(file);
                    while ((len = is.read(bytes)) != -1) {
                        os.write(bytes, 0, len);
                    }
                    os.flush();
                    os.close();
                    is.close();

                    BikeLogger.logInfo("FirmwareManager", "downloadFirmware, onResponse, download finished!");

                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }

                downloading = false;

            }
        }, fileUrl);


    }

}
