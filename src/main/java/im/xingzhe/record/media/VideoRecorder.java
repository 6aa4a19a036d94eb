/*
 * Thin front end that builds a time-stamped MP4 path, configures a MediaRecordEncoder at 30 fps
 * for the given size, and forwards camera frames to it. startRecording must come before feedFrame
 * and stopRecording, since both use the encoder created there. On stop, the finished file's path
 * is passed to AppUtils.scanMediaFile and shown to the user in a toast.
 */
package im.xingzhe.record.media;

import im.xingzhe.App;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoRecorder {
    private int width;
    private int height;
    private MediaRecordEncoder encoder;
    /**
     * Down-to-the-second pattern for the file name, so two recordings started in the same second
     * get the same path.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private String outputPath;

    public void startRecording(int width, int height) {
        this.width = width;
        this.height = height;

        // The directory comes from FileUtils.buildSystemCameraDirectoryPath, and the formatted
        // time fills the %s in the file name.
        outputPath = String.format(FileUtils.buildSystemCameraDirectoryPath("xingzhe_video") +
                "/xingzhe_%s.mp4", dateFormat.format(new Date()));
        encoder = new MediaRecordEncoder();
        encoder.setSize(width, height);
        encoder.setFrameRate(30);
        encoder.setOutputPath(outputPath);
        // prepare opens the output file and the codecs; start then begins the video thread, so
        // frames fed before this call would hit a null pool.
        encoder.prepare();
        encoder.start();

        App.getInstance().showToast("开始录制");
    }

    public void stopRecording() {
        // stop blocks until all encoder threads finish and the muxer is closed, so the file is
        // complete before it is handed on.
        encoder.stop();
        AppUtils.scanMediaFile(App.getInstance(), outputPath, null);

        App.getInstance().showToast(String.format("结束录制，视频已保存至 \"%s\"", outputPath));
    }

    /**
     * Frames are copied by the encoder, and any frame that arrives while its pool is exhausted is
     * dropped.
     */
    public void feedFrame(byte[] data) {
        encoder.pushVideoFrame(data);
    }
}
