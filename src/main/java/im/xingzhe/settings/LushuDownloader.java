/*
 * Downloads a route file by server id into the external "lushu" directory as "<serverId>.gpx" and
 * imports it with LushuHelper. It then looks the imported record up by server id, stores the
 * caller's uuid on it and reports the outcome through DownloadCallback. The response path shows a
 * toast, calls the callback once and then sends the "im.xingzhe.com.downLushu" broadcast; the
 * request-failure path shows a network error toast and calls onFailure.
 */
package im.xingzhe.settings;

import android.content.Intent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.LushuHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载路书
 */
public class LushuDownloader {

    /**
     * Created lazily by getInstance and dropped by release, so the next getInstance builds a new
     * one.
     */
    private static LushuDownloader instance;

    public static LushuDownloader getInstance(){
        if(instance == null){
            instance = new LushuDownloader();
        }
        return instance;
    }

    public static void release(){
        if (instance != null) {
            instance = null;
        }
    }

    @Deprecated
    public void downloadLushu(final long serverId, final String uuid, final DownloadCallback callback) {
        String dir = FileUtils.buildExternalDirectoryPath("lushu");
        // With no external directory available, the method fails at once and sends no request.
        if (dir == null) {
            callback.onFailure();
            return;
        }
        String filename = serverId + ".gpx";
        // Each server id always maps to the same path, so downloading a route again overwrites the
        // earlier file.
        final String filepath = dir + File.separatorChar + filename;
        final File file = new File(filepath);
        ApiClient2.downloadLushuCb(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                App.getInstance().showToastRes(R.string.network_err);
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len = 0;
                boolean success = false;
                Lushu lushu = null;
                FileOutputStream os = null;
                try {
                    InputStream is = response.body().byteStream();
                    long contentLength = response.body().contentLength();
                    os = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    os.close();
                    is.close();
                    // A positive id means the import succeeded; the record is then fetched by
                    // server id rather than by the returned id.
                    long lushuId = LushuHelper.importLushuFile(file);
                    // 导入路书并设置路书uuid
                    if (lushuId > 0) {
                        lushu = Lushu.getByServerId(serverId);
                        if (lushu != null) {
                            lushu.setUuid(uuid);
                            lushu.save();
                            App.getInstance().showToast("导入成功。");
                            success = true;
                        } else {
                            App.getInstance().showToast("导入失败。");
                        }
                    } else {
                        App.getInstance().showToast("导入失败。");
                    }
                } catch (Exception e) {
                    App.getInstance().showToast("下载失败。");
                    e.printStackTrace();
                } finally {
                    // Closes the stream again in case an exception skipped the close above.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                    response.close();
                    // The callback runs exactly once per response; success requires both the
                    // import and the uuid save to have completed.
                    if (success) {
                        callback.onSuccess(lushu);
                    } else {
                        callback.onFailure();
                    }

                    // Sent for every response outcome, but not from the onFailure path above.
                    App.getInstance().sendBroadcast(new Intent("im.xingzhe.com.downLushu"));
                }
            }
        }, 1, serverId);
    }

    /**
     * 下载用户路书回调
     */
    public interface DownloadCallback {
        /**
         * 下载失败
         */
        void onFailure();

        /**
         * 下载成功
         * @param lushu
         */
        void onSuccess(Lushu lushu);
    }
}
