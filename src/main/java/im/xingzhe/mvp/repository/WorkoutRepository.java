/*
 * Loads another user's workout and its track points from the server, caches both in the local
 * database, and delivers the results on the Android main thread to a Subscriber the caller passes
 * in. Parsing, saving and counting all run on the io scheduler before observeOn switches threads.
 * A third method updates the stored comment and like counts of a local workout and ignores the
 * result.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.contract.TrackPointOtherSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.AppUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkoutRepository extends WorkoutSocialRepository
        implements TrackPointOtherSource{

    /**
     * 加载训练{@link WorkoutOther} 从服务器拉取数据
     * @param serverId
     */
    @Override
    public void loadWorkoutOther(final Long localId, final long serverId, Subscriber<WorkoutOther> subscriber) {
        okhttp3.Call request = ApiClient2.getSegmentWorkout(serverId);
        Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<WorkoutOther>>() {
                    @Override
                    public Observable<WorkoutOther> call(String s) {
                        JSONObject object = JSON.parseObject(s);
                        WorkoutOther workoutOther = JSON.parseObject(object.getString("workout"), WorkoutOther.class);
                        // The server record is tied to the caller's local id and to the server id
                        // before save(), so it is stored under that local row.
                        workoutOther.setId(localId);
                        workoutOther.setServerId(serverId);
                        workoutOther.save();
                        // The user is attached only after save() and only when the response has a
                        // user key, so an absent key leaves it unset.
                        if (object.containsKey("user")) {
                            ServerUser user = JSON.parseObject(object.getString("user"), ServerUser.class);
                            workoutOther.setUser(user);
                        }

                        // getCountByWorkout runs after save(), once the record has its ids, and
                        // its result is stored as pointCounts.
                        long counts = workoutOther.getCountByWorkout();
                        workoutOther.setPointCounts(counts);

                        return Observable.just(workoutOther);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 加载训练点{@link TrackPointOther} 从服务器拉取
     * @param serverId
     */
    @Override
    public void loadTrackPointsOther(final Long localId, final long serverId,
                                     Subscriber<List<TrackPointOther>> subscriber) {
        okhttp3.Call request = ApiClient2.getSegmentPoints(serverId);
        Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<TrackPointOther>>>() {
                    @Override
                    public Observable<List<TrackPointOther>> call(String s) {
                        JSONObject object = JSON.parseObject(s);
                        String points = object.getString("points");
                        // server sends locations as an encoded polyline
                        List<LatLng> latLngs = AppUtils.decodePolyline(object.getString("encoding_points"));
                        List<TrackPointOther> points1 = JSON.parseArray(points, TrackPointOther.class);
                        // decode -> sync location data to track point
                        if (points1 != null) {
                            for (int i = 0; i < points1.size(); i++) {
                                TrackPointOther point = points1.get(i);
                                LatLng latLng = latLngs.get(i);
                                point.setWorkoutId(localId);
                                point.setLatitude(latLng.latitude);
                                point.setLongitude(latLng.longitude);
                            }
                            // cache trackPoints
                            TrackPointOther.deleteAll(TrackPointOther.class, "workout_id=?",
                                    String.valueOf(localId));
                            TrackPointOther.savePoints(points1);
                        }

                        return Observable.just(points1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 更新本地训练的评论数和点赞数
     */
    @Override
    public void clearLaps(long workoutId, final int commentCount, final int likeCount) {
        Observable.just(workoutId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<WorkoutOther>>() {
                    @Override
                    public Observable<WorkoutOther> call(Long aLong) {
                        // A missing id leaves the database untouched and emits null; otherwise
                        // both counts are overwritten with the given values and saved.
                        WorkoutOther workoutOther = WorkoutOther.findById(WorkoutOther.class, aLong);
                        if (workoutOther != null) {
                            workoutOther.setCommentCount(commentCount);
                            workoutOther.setLikeCount(likeCount);
                            workoutOther.save();
                        }
                        return Observable.just(workoutOther);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WorkoutOther>() {
                    @Override
                    public void call(WorkoutOther workoutOther) {

                    }
                });
    }
}
