/*
 * Finds a user's unuploaded workouts and uploads selected ones, either as a locally built gzip
 * package of segments and track points or through a fit-based merge call, then records the
 * server's answer in the local database. Each workout gets its own RxJava chain that works on the
 * io scheduler and reports to a ResultCallback on the Android main thread. The subscriptions of
 * the most recent batch sit in one shared list, which cleanupWorkouts unsubscribes; each new batch
 * assigns a fresh list, so only the latest batch can be cancelled that way. When QQ Health sync is
 * on, both upload paths also total today's walking, running and cycling and report them. In debug
 * builds, progress and errors go to a sync log file.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.SugarDatabase;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orm.SugarRecord;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.BuildConfig;
import im.xingzhe.R;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.jsonlocal.JPoint;
import im.xingzhe.model.jsonlocal.JPointPackage;
import im.xingzhe.model.jsonlocal.JSegment;
import im.xingzhe.model.jsonlocal.JSegmentKm;
import im.xingzhe.mvp.contract.ResultCallback;
import im.xingzhe.mvp.contract.WorkoutCleanupContract;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.QQHealthApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.Enums;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.crash.LogWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutSyncPresenter implements WorkoutCleanupContract {

    /** 同步过程中产生的订阅，可通过 cleanupWorkouts 取消 */
    private ArrayList<Subscription> subscriptions;

    /**
     * Created lazily by logSyncError on its first call in a debug build and reused afterwards; in
     * other builds it stays null.
     */
    private LogWriter logger;

    @Override
    public void loadWorkoutsToCleanup(long userId, Subscriber<List<Workout>> subscriber) {

        // The database lookup and filtering run on the io thread, and the subscriber gets exactly
        // one list on the main thread, which may be empty.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<Workout>>>() {
                    @Override
                    public Observable<List<Workout>> call(Long userId) {

                        //1.获取所有未上传的轨迹
                        List<Workout> unUploadWorkouts = Workout.getUnUploadWorkouts(userId);

                        // Removals are gathered first and applied after the loop, because removing
                        // from the list inside the for-each would throw
                        // ConcurrentModificationException.
                        List<Workout> removes = new ArrayList<>();
                        for (Workout workout: unUploadWorkouts) {

                            //排除来源为2且未同步的轨迹，以及没有轨迹点的轨迹
                            if ((workout.getLocSource() == 2
                                    && !workout.isSynchronise())
                                    || Trackpoint.getCountByWorkout(workout.getId()) <= 0) {
                                removes.add(workout);
                            }
                        }

                        if(removes.size() > 0)
                            unUploadWorkouts.removeAll(removes);

                        return Observable.just(unUploadWorkouts);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Returns false only when the external workout directory is unavailable; otherwise it starts
     * one chain per workout and returns true at once, before any upload finishes. Each chain saves
     * segments and points, builds the package file, uploads it, parses the reply, marks the
     * workout and its segments uploaded, and deletes the file. Failures reach callback.onError,
     * and a successful workout reaches callback.onResult.
     */
    @Override
    public boolean cleanupSelected(List<Workout> selectedWorkouts, final ResultCallback<Workout, Workout> callback) {

        //判断是否有存储空间
        final String workoutFileDir = FileUtils.buildExternalDirectoryPath("workout/");
        // An empty path means no external storage: the user sees a toast, the error is logged, and
        // nothing is started.
        if (TextUtils.isEmpty(workoutFileDir)) {
            App.getInstance().showToastRes(R.string.sdcard_null);
            logSyncError("no extra space", null);
            return false;
        }

        // The list is sized to the selection and replaces whatever list an earlier batch left, so
        // cleanupWorkouts afterwards only reaches these subscriptions.
        subscriptions = new ArrayList<>(selectedWorkouts.size());
        for (int i = 0; i < selectedWorkouts.size(); i++) {

            // Each package file is named after the workout's uuid with an .xz suffix inside the
            // workout directory, so different workouts never share a file.
            final Workout workout = selectedWorkouts.get(i);

            //上传文件路径
            final String uploadFilePath = workoutFileDir + workout.getUuid() + ".xz";

            //准备上传
            Subscription subscription = Observable.just(workout)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Workout, Observable<String>>() {
                        // First stage: prepares the file and returns the upload as an Observable
                        // of the server's response string. A caught failure returns an empty
                        // Observable, which ends this workout's chain with onCompleted and not
                        // onError.
                        @Override
                        public Observable<String> call(final Workout workout) {

                            //保存轨迹分段信息和轨迹点信息
                            try {
                                // A failure here goes to the callback and ends the chain for this
                                // workout without building or uploading a package.
                                Workout.saveSegmentAndPoints(workout);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(workout, e);
                                }
                                logSyncError("sync save segment and point failed: ", e);
                                return Observable.<String>empty();
                            }

                            //创建上传文件II（分段，关键点数据）
                            String md5 = null;
                            try {
                                // md5 stays null when there are no unuploaded segments or points.
                                // The upload is still issued with that null. A build failure ends
                                // the chain for this workout.
                                md5 = buildUploadPackage(workout, uploadFilePath);

                            } catch (IOException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(workout, e);
                                }
                                logSyncError("sync create upload package failed: ", e);
                                return Observable.<String>empty();
                            }

                            //按运动类型分别上报上传事件
                            if (workout != null) {
                                // Sport code 3 maps to cycling, 2 to running, 1 to walking, 6 to
                                // skiing, 5 to swimming and 8 to training, and any other code to
                                // other. Each upload counts one event under both the v20 and the
                                // v30 name.
                                switch (workout.getSport()){
                                    case 3:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_cycling",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_cycling",null,1);
                                        break;
                                    case 2:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_running",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_running",null,1);
                                        break;
                                    case 1:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_walking",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_walking",null,1);
                                        break;
                                    case 6:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_skiing",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_skiing",null,1);
                                        break;
                                    case 5:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_swimming",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_swimming",null,1);
                                        break;
                                    case 8:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_training",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_training",null,1);
                                        break;
                                    default:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_other",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_other",null,1);
                                        break;
                                }
                            }

                            BikeLogger.logDebug("bici_bike", "upload workout path = " + uploadFilePath + " md5 = " + md5);

                            //上传包 II
                            okhttp3.Call call = ApiClient2.uploadWorkout(workout, uploadFilePath, md5);
                            // NetSubscribe turns the okhttp call into an Observable, and each
                            // String it emits becomes the result parsed in the next stage.
                            return Observable.create(new NetSubscribe(call));
                        }
                    }).flatMap(new Func1<String, Observable<Workout>>() {
                        // Second stage: turns the server reply into local state. Every exception
                        // here, JSON or database, is reported to the callback, logged, and ends
                        // the chain empty.
                        @Override
                        public Observable<Workout> call(String result) {

                            SQLiteDatabase db = null;

                            try {
                                logSyncError("sync result: " + result, null);
                                JSONObject json = new JSONObject(result);

                                // A reply without serverId or credits counts as a failure. The
                                // IllegalStateException goes to the catch below, so the workout
                                // keeps its previous upload status.
                                if(!json.has("serverId") || !json.has("credits"))
                                    throw new IllegalStateException("sync result error");

                                //更新轨迹状态为"已上传"
                                json.getString("uuid");
                                // Each org.json get call throws JSONException when its key is
                                // absent. The reply must therefore also carry uuid, lastUpload,
                                // uploadCount, credits_dvalue, thumbnail, avg_heat_km_rate and
                                // avg_heat_km, or the catch path runs before any field is set.
                                long serverId = json.getLong("serverId");
                                long lastUpload = json.getLong("lastUpload");
                                json.getInt("uploadCount");
                                double credits = json.getDouble("credits");
                                double creditsDValue = json.getDouble("credits_dvalue");
                                String thumbnail = json.getString("thumbnail");
                                String avg_heat_km_rate = json.getString("avg_heat_km_rate");
                                double avg_heat_km = json.getDouble("avg_heat_km");
                                workout.setServerId(serverId);
                                workout.setLastUpload(lastUpload);
                                workout.setUploadStatus(Enums.UploadStatus.Uploaded); // 设置为已上传
                                // The owner is set to whoever is signed in when the reply arrives,
                                // not to the id the workout was loaded with.
                                workout.setUserId(App.getInstance().getCurrentUserId());
                                workout.setCredits(credits);
                                workout.setCreditsDvalue(creditsDValue);
                                workout.setThumbnail(thumbnail);
                                workout.setUploadTime(System.currentTimeMillis());
                                workout.setAvgHeatKmRate(avg_heat_km_rate);
                                workout.setAvgHeatKm(avg_heat_km);

                                //在事务中保存数据
                                db = SugarDatabase.getSugarDb().getDB();
                                db.beginTransaction();

                                workout.save();

                                //更新分段状态
                                List<Segment> segments = Segment.getByWorkoutId(workout.getId());
                                // Every segment of the workout is marked uploaded, not only the
                                // ones written into this package.
                                for (Segment segment : segments) {
                                    segment.setUpload(true);
                                    segment.save();
                                }

                                db.setTransactionSuccessful();

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(workout, e);
                                }
                                logSyncError("sync failed: " + result, e);
                                return Observable.<Workout>empty();
                            } finally {
                                // db stays null when the failure happened before the database was
                                // obtained, and inTransaction makes sure only a transaction that
                                // was begun gets ended.
                                if (db != null && db.inTransaction()) {
                                    db.endTransaction();
                                }
                                //删除上传文件II
                                File file = new File(uploadFilePath);
                                // The package file is removed on both success and failure of this
                                // stage, so retries always build a fresh file.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            return Observable.just(workout);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Workout>() {
                        @Override
                        public void onCompleted() {
                            BikeLogger.logDebug("SyncTaskService", "on Completed !");
                        }

                        // Only errors not caught inside the stages arrive here, for example a
                        // failed upload from NetSubscribe. The package file may still exist at
                        // that point, so it is removed here as well.
                        @Override
                        public void onError(Throwable e) {

                            logSyncError("sync error: ", e);

                            File file = new File(uploadFilePath);
                            if (file.exists()) {
                                file.delete();
                            }

                            if (null != callback) {
                                callback.onError(workout, e);
                            }
                        }

                        // Receives the workout after its upload fields have been set and saved.
                        @Override
                        public void onNext(Workout workout) {
                            if (null != callback) {
                                callback.onResult(workout);
                            }
                        }
                    });

            subscriptions.add(subscription);
        }

        // Runs synchronously on the calling thread right after the chains are started, not after
        // they finish, so it totals whatever is already stored for today.
        if (AppSettings.getInstance().isSyncQqHealth()) {
            //汇总当天的运动数据并上报
            reportTodaysStatistics();
        }

        return true;
    }

    /**
     * Same per-workout chain pattern as cleanupSelected, but nothing is built locally:
     * uploadWorkoutFit sends the workout, and the reply's workout_id is stored as the server id.
     * It always returns false, even though the uploads have been started.
     */
    @Override
    public boolean mergeWorkouts(final List<Workout> workouts, final ResultCallback<Workout, Workout> callback) {

        // Replaces the list of any earlier batch, as cleanupSelected does.
        subscriptions = new ArrayList<>(workouts.size());
        for(int i=0;i<workouts.size();i++) {

            final Workout workout = workouts.get(i);

            Subscription subscription = Observable.just(workout)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Workout, Observable<String>>() {
                        @Override
                        public Observable<String> call(final Workout workout) {

                            // Same sport-code-to-event mapping as in cleanupSelected.
                            if (workout != null) {
                                switch (workout.getSport()){
                                    case 3:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_cycling",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_cycling",null,1);
                                        break;
                                    case 2:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_running",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_running",null,1);
                                        break;
                                    case 1:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_walking",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_walking",null,1);
                                        break;
                                    case 6:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_skiing",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_skiing",null,1);
                                        break;
                                    case 5:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_swimming",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_swimming",null,1);
                                        break;
                                    case 8:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_training",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_training",null,1);
                                        break;
                                    default:
                                        MobclickAgent.onEventValue(App.getInstance(),"v20_workout_upload_other",null,1);
                                        MobclickAgent.onEventValue(App.getInstance(),"v30_workout_upload_other",null,1);
                                        break;
                                }
                            }

                            assert workout!=null;

                            //上传包 II
                            okhttp3.Call call = ApiClient2.uploadWorkoutFit(workout);
                            return Observable.create(new NetSubscribe(call));
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            BikeLogger.logDebug("SyncTaskService", "on Completed !");
                        }

                        // No file is created on this path, so reporting the error is all that is
                        // left to do.
                        @Override
                        public void onError(Throwable e) {

                            logSyncError("sync error: ", e);

                            if (null != callback) {
                                callback.onError(workout, e);
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            handleResponse(s);
                        }

                        // With no callback, the response is ignored and the server id is not
                        // saved. A non-zero code or a parse error is reported through onError.
                        public void handleResponse(String responseString) {

                            if( callback != null){
                                try {
                                    JSONObject response = new JSONObject(responseString);
                                    int code = JsonUtils.getInt("code", response);
                                    // Only code 0 counts as success. The workout_id from the data
                                    // object becomes the server id, and the workout is saved
                                    // before onResult, so the callback sees the stored state.
                                    if (code == 0) {
                                        JSONObject data = JsonUtils.getJSONObject("data", response);
                                        assert data != null;
                                        long serverId = JsonUtils.getLong("workout_id", data);

                                        workout.setServerId(serverId);
                                        workout.save();

                                        callback.onResult(workout);
                                    } else {
                                        callback.onError(workout, new IllegalStateException("merge result error, code = " + code));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(workout, e);
                                }
                            }
                        }
                    });

            subscriptions.add(subscription);
        }

        // Same timing as in cleanupSelected: the report runs before the merges complete.
        if(AppSettings.getInstance().isSyncQqHealth()){

            //汇总当天的运动数据并上报
            reportTodaysStatistics();
        }


        // Callers cannot tell from this value whether uploads were started; results arrive only
        // through the callback.
        return false;
    }


    /**
     * Unsubscribes every subscription of the latest batch that is still active, then drops the
     * list. A null or empty list does nothing, so repeated calls are harmless.
     */
    @Override
    public void cleanupWorkouts() {
        if (null != subscriptions && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            subscriptions = null;
        }
    }

    /**
     * 创建轨迹上传文件，返回文件的MD5<br/>
     * 未上传点数超过上限时，按固定间隔抽取轨迹点<br/>
     */
    private String buildUploadPackage(Workout workout, String uploadFilePath) throws IOException {

        List<Segment> unuploadSegment = Segment.getUnupload(workout.getId());
        long historyUploaded = Segment.getUploadedCount(workout.getId());
        // At most 200000 points go into one package; above that, queryPointsToUpload samples them.
        // historyUploaded is passed as the position of the first point still to send.
        List<Trackpoint> unUploadPoints = queryPointsToUpload(workout.getId(), 200000, historyUploaded);
        List<PacePoint> pacePoints = WorkoutDatabaseHelper.queryPacePoint(workout.getUuid());

        BikeLogger.logDebug("bici_bike", "unUpload points size = " + unUploadPoints.size()
                + " segment size = " + unuploadSegment.size()
                + " , lastUpload = " + historyUploaded);

        // With nothing new to send, no file is written and null is returned; the caller still
        // uploads, using a null md5.
        if (unuploadSegment.size() == 0 || unUploadPoints.size() == 0) {
            return null;
        }

        // The package holds format version 1, the device info, the pending segments, the selected
        // points and one per-kilometre pace entry per PacePoint.
        JPointPackage jpp = new JPointPackage();
        jpp.setVersion(1);
        jpp.setDevice_info(App.getInstance().getDeviceInfo());

        List<JSegment> jSegments = new ArrayList<>();
        for (Segment segment : unuploadSegment) {
            jSegments.add(JSegment.create(segment));
        }
        jpp.setSegments(jSegments);

        List<JPoint> jPoints = new ArrayList<>();
        for (Trackpoint trackpoint : unUploadPoints) {
            jPoints.add(JPoint.create(trackpoint));
        }
        jpp.setPoints(jPoints);

        List<JSegmentKm> segments_km = new ArrayList<>();
        // Pace points are looked up by the workout's uuid rather than its id, and all of them are
        // included each time.
        for(PacePoint pacePoint: pacePoints){
            segments_km.add(JSegmentKm.create(pacePoint));
        }
        jpp.setSegments_km(segments_km);


        Writer writer = null;
        try {
            // The package is gzip-compressed JSON. An error while closing also fails the build,
            // since the file may then be incomplete.
            writer = FileUtils.openGzipWriter(uploadFilePath);
            JSON.writeJSONString(writer, jpp);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("create JPoint Package failed !", e);
        } finally {
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IOException("create JPoint Package failed !", e);
                }
            }
        }

        // The md5 covers the compressed bytes exactly as written to disk, which is the file the
        // upload sends.
        return AppUtils.md5OfFile(new File(uploadFilePath));
    }

    /**
     * Returns the points still to send for a workout. If at most limitCount remain, it reads
     * uploadCount rows starting at position historyUploaded; otherwise it samples by id. Example:
     * 450000 points with 50000 already sent leave 400000 pending, and with limit 200000 that gives
     * step 2. If the first pending id is 50001, the remainder is 1, so odd ids from 50001 on are
     * kept, plus the last point.
     */
    private List<Trackpoint> queryPointsToUpload(long workoutId, long limitCount, long historyUploaded) {

        long totalCount = WorkoutDatabaseHelper.countTackPoint(workoutId);
        long uploadCount = totalCount - historyUploaded; // 剩余未上传的轨迹点

        // The columns read for each point, used by both the full and the sampled query.
        String[] uploadKeys = new String[]{
                "ACCURACY",
                "ALTITUDE",
                "BEARING",
                "LATITUDE",
                "LONGITUDE",
                "SPEED",
                "TIME",
                "ID",
                "WORKOUT_ID",
                "CADENCE",
                "WHEEL_RPM",
                "HEARTRATE",
                "PRESSURE",
                "TEMPERATURE",
                "POWER",
                "POWER_EXT",
                "DISTANCE_EACH",
                "DURATION_EACH",
                "POINT_TYPE",
                "DISTANCE",
                "DURATION",
                "ELEVATION_GAIN",
                "ELEVATION_LOSS"

        };

        // When the first or last pending point can't be read, an empty list is returned, which
        // makes buildUploadPackage skip the file.
        if(uploadCount > limitCount) {

            //未上传点数超过上限，按间隔抽取
            List<Trackpoint> pointList = WorkoutDatabaseHelper.queryTrackPoint(workoutId, 1, historyUploaded); //第一个待上传点
            // The first pending point is the single row at position historyUploaded, and the last
            // is the row at position totalCount - 1.
            if(pointList != null && !pointList.isEmpty()){

                Trackpoint firstPoint = pointList.get(0);

                List<Trackpoint> lastPointList = WorkoutDatabaseHelper.queryTrackPoint(workoutId, 1, totalCount - 1); //最后一个待上传点
                if(lastPointList != null && !lastPointList.isEmpty()){
                    Trackpoint lastPoint = lastPointList.get(0);
                    logSyncError("uploadCount = " + uploadCount + ", first_id = " + firstPoint.getId() + ", last_id = " + lastPoint.getId(), null);
                    // Float division rounded up: 400000 over 200000 gives 2, while 400001 over
                    // 200000 gives about 2.000005, so the step becomes 3 and keeps the result at
                    // or under the limit.
                    int step = (int) Math.ceil((float)uploadCount/(float)limitCount);
                    // The remainder of the first id modulo step is built into the SQL text, and
                    // the OR keeps the last point even when its id falls off the step, so the
                    // track always ends at its real last point.
                    return WorkoutDatabaseHelper.queryTrackPoint(
                            uploadKeys,
                            "WORKOUT_ID = ? AND ID >= ? AND (ID % ? = " + (int) (firstPoint.getId() % step) + " OR ID = ?)",
                            new String[]{
                                    String.valueOf(workoutId),
                                    String.valueOf(firstPoint.getId()),
                                    String.valueOf(step),
                                    String.valueOf(lastPoint.getId())
                            },
                            null, 0, 0);
                } else {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        } else {
            //小于limitCount要全上传
            return WorkoutDatabaseHelper.queryTrackPoint(workoutId, uploadKeys, uploadCount, historyUploaded);
        }
    }

    /**
     * 记录同步调试日志
     */
    private void logSyncError(String tip, Throwable throwable) {
        // Does nothing outside debug builds. In debug builds it writes to syncDebug.log in the
        // app's debug log directory, as info when throwable is null and as an exception otherwise.
        StringBuilder errorTip = new StringBuilder(tip);
        if ("debug".equals(BuildConfig.BUILD_TYPE)) {
            if (logger == null) {
                String debugLogDir = App.getInstance().getDebugLogDir();
                logger = new LogWriter(debugLogDir + File.separator + "syncDebug.log");
            }
            // For NetSubscribe.ApiException the API code and message are added to the text before
            // it is logged.
            if (throwable != null) {
                if (throwable instanceof NetSubscribe.ApiException) {
                    NetSubscribe.ApiException apiException = ((NetSubscribe.ApiException) throwable);
                    errorTip.append(" Api code: ")
                            .append(apiException.getCode())
                            .append(" detail: ");
                    errorTip.append(apiException.getMessage());
                }
                logger.logException("sync", errorTip.toString(), throwable);
            } else {
                logger.info("sync", errorTip.toString());
            }
        }
    }

    /**
     * Totals today's workouts for the current user by sport: 3 cycling, 2 running and 1 walking.
     * Other sports are left out, and one report is sent per sport whose distance and duration are
     * both positive.
     */
    private void reportTodaysStatistics() {

        List<Workout> workouts = Workout.getTodaysWorkouts(App.getInstance().getCurrentUserId());
        BikeLogger.logBike("getTodaysWorkouts workouts size = " + workouts.size());

        double walkingDistance = 0.0;
        int walkingDuration = 0;
        int walkingCalories = 0;
        double runningDistance = 0.0;
        int runningDuration = 0;
        int runningCalories = 0;
        double cyclingDistance = 0.0;
        int cyclingDuration = 0;
        int cyclingCalories = 0;

        // Each workout's calorie is divided by 1000 and added to an int total, so fractions are
        // dropped.
        for (Workout workout: workouts) {

            switch (workout.getSport()) {
                case 3:
                    cyclingDistance += workout.getDistance();
                    cyclingDuration += workout.getDuration();
                    cyclingCalories += workout.getCalorie() / 1000;
                    break;
                case 2:
                    runningDistance += workout.getDistance();
                    runningDuration += workout.getDuration();
                    runningCalories += workout.getCalorie() / 1000;
                    break;
                case 1:
                    walkingDistance += workout.getDistance();
                    walkingDuration += workout.getDuration();
                    walkingCalories += workout.getCalorie() / 1000;
                    break;
            }
        }

        // The access token and open id are both decoded from the same QQ field of the signed-in
        // user.
        User user = App.getInstance().getCurrentUser();
        String accessToken = AppUtils.decodeThirdPartyAccessToken(user.getQq());
        String openId = AppUtils.decodeThirdPartyOpenId(user.getQq());
        // The callback only logs, so a failed or rejected report changes nothing locally and
        // reaches no ResultCallback.
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);
            }
        };

        // Both checks guard the division by duration. Each sport's speed is the ratio times 3.6,
        // so 3600 over 1200 gives 10.8.
        if (0 < walkingDistance && 0 < walkingDuration)
            QQHealthApi.reportQQHealth(callback, accessToken, openId, 1, walkingDistance,
                    walkingDuration, (walkingDistance / walkingDuration) * 3.6, walkingCalories);

        if (0 < runningDistance && 0 < runningDuration)
            QQHealthApi.reportQQHealth(callback, accessToken, openId, 2, runningDistance,
                    runningDuration, runningDistance / runningDuration * 3.6, runningCalories);

        if (0 < cyclingDistance && 0 < cyclingDuration)
            QQHealthApi.reportQQHealth(callback, accessToken, openId, 3, cyclingDistance,
                    cyclingDuration, cyclingDistance / cyclingDuration * 3.6, cyclingCalories);
    }
}
