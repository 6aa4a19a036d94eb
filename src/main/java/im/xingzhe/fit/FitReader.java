/*
 * Decodes a FIT file with the Garmin FIT SDK and posts selected messages to the SharedHolder bus
 * for subscribers to handle. The file-id message decides what happens to an activity file. The
 * file is copied into the activity directory under its creation timestamp. Then a SyncOptions
 * request is posted if no Workout has that timestamp as its id, or decoding is paused if one does.
 * Record, activity and session messages are posted as they arrive, event messages are only logged,
 * and a decode failure is reported with another SyncOptions post.
 */
package im.xingzhe.fit;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Decode;
import com.garmin.fit.EventMesg;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import im.xingzhe.igps.SyncOptions;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 辅助类, 把FIT文件解析过程中读取的数据, 通过消息总线发出去.
 * 同时该类也负责把解析过的FIT文件拷贝到项目目录
 */
public class FitReader {



    /**
     * Folder for copied activity files, built once in the constructor.
     */
    private String activityDir;

    public FitReader() {
        SharedHolder.getInstance().register(this);
        activityDir = FileUtils.buildExternalDirectoryPath("igps/activity/");
    }

    public void readPath(String path) {
        File file = new File(path);
        readFile(file);
    }

    /**
     * 读取FIT文件,并将数据通过消息总线发出去.
     * @param file 要解析的FIT文件
     */
    public void readFile(File file) {
        BikeLogger.logDebug("igpsTag", "FitReader file name " + file.getPath() + ", " + file.length());
        final Decode decode = new Decode();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            decode.read(inputStream, new MesgListener() {
                @Override
                public void onMesg(Mesg mesg) {
                    BikeLogger.logDebug("igpsTag", "Decode mesg name = " + mesg.getName() + " Num = " + mesg.getNum());

                    //0 : FILE ID
                    if (mesg.getNum() == 0) {
                        FileIdMesg fileIdMesg = new FileIdMesg(mesg);
                        BikeLogger.logDebug("igpsTag", "fileIdMesg type : " + fileIdMesg.getType() + " TimeCreated = " + fileIdMesg.getTimeCreated());
                        // Only activity files are copied and checked; other file types go on to
                        // the remaining checks with nothing done here.
                        if (fileIdMesg.getType() == com.garmin.fit.File.ACTIVITY) {
                            //时间戳
                            long timestamp = fileIdMesg.getTimeCreated().getTimestamp();
                            //COPY FIT文件到项目目录
                            FileUtils.copyFile(file, new File(activityDir), timestamp + "");
                            //查询 DB
                            if (Workout.getById(timestamp) == null) {
                                //同步Workout
                                SyncOptions options = new SyncOptions(3);
                                // The sync request carries the new activity's timestamp.
                                options.setTimestamp(timestamp);
                                SharedHolder.getInstance().post(options);
                            } else {
                                // Pausing stops the decode, so the record, activity and session
                                // messages of a workout already stored are not posted.
                                decode.pause();
                            }

                        }
                    }

                    // 21 : EVENT
                    if (mesg.getNum() == 21) {
                        EventMesg eventMesg = new EventMesg(mesg);
                        BikeLogger.logDebug("igpsTag", "eventMesg type : " + eventMesg.getTimestamp().getTimestamp() + " , " + eventMesg.getData() + " , " + eventMesg.getTimerTrigger());
                    }

                    // 20 : RECORD
                    if (mesg.getNum() == 20) {
                        RecordMesg recordMesg = new RecordMesg(mesg);
                        // Each record is posted on its own, in file order.
                        SharedHolder.getInstance().post(recordMesg);
                    }
                    // 34 : ACTIVITY
                    if (mesg.getNum() == 34) {
                        ActivityMesg activityMesg = new ActivityMesg(mesg);
                        SharedHolder.getInstance().post(activityMesg);
                        BikeLogger.logDebug("igpsTag", "onActivityMesg : " + activityMesg.getName() + ", " +activityMesg.getTimestamp().getTimestamp() + ", " + activityMesg.getLocalTimestamp() + ", " + TimeFormatter.formatTime(activityMesg.getTimestamp().getDate()));
                    }

                    // 18 : SESSION
                    if (mesg.getNum() == 18) {
                        SessionMesg sessionMesg = new SessionMesg(mesg);
                        SharedHolder.getInstance().post(sessionMesg);
                    }

                }
            });

        } catch (FitRuntimeException e) {
            // Decode errors post SyncOptions(10); messages posted before the error have already
            // gone out.
            SharedHolder.getInstance().post(new SyncOptions(10));
            BikeLogger.logDebug("igpsTag", "fit file decode error : " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            // I/O failures, such as a missing file, are only printed, and nothing is posted.
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, and a failure while closing is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
