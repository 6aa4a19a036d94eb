/*
 * Wraps workout social requests from ApiClient2: like or unlike, fetching comments and likes,
 * posting a comment, and loading a workout's laps grouped by route book. Each method builds its
 * call at once and runs it through NetSubscribe on the io scheduler. The methods taking a
 * Subscriber map the response, switch to the main thread and subscribe it themselves, while
 * loadLapStats returns its Observable without observeOn so the caller picks the thread and
 * subscribes. Nothing is kept between calls.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.mvp.contract.WorkoutLapSource;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLap;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 运动
 *
 */
public abstract class WorkoutSocialRepository implements WorkoutLapSource {

    @Override
    public void setLapFlag(long workoutId, boolean isLike, Subscriber<Boolean> subscriber) {

        Call call = ApiClient2.likeWorkoutById(workoutId, isLike);

        // The response content is ignored; each response NetSubscribe emits becomes true.
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    @Override
    public Observable<Object[]> loadLapStats(long workoutId, int page, int pageSize) {

        Call call = ApiClient2.getWorkoutComments(workoutId, page, pageSize);

        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Object[]>>() {
                    @Override
                    public Observable<Object[]> call(String s) {
                        // Results go into a four-slot array in fixed order: comments, likes,
                        // comment count, like count; callers index into it, so the order must not
                        // change.
                        JSONObject object = JSON.parseObject(s);
                        List<WorkoutComment> comments = JSON.parseArray(object.getString("comments"), WorkoutComment.class);
                        List<WorkoutLike> likes = JSON.parseArray(object.getString("users_xing"), WorkoutLike.class);
                        Integer commentCount = object.getInteger("comments_count");
                        Integer likeCount = object.getInteger("xing_count");

                        // Missing counts default to 0 and missing comments to an empty list; likes
                        // get no default and are passed on as parsed.
                        if (commentCount == null) {
                            commentCount = 0;
                        }

                        if (likeCount == null) {
                            likeCount = 0;
                        }

                        if (comments == null) {
                            comments = Collections.emptyList();
                        }
                        return Observable.just(new Object[]{comments, likes, commentCount, likeCount});
                    }
                });

    }

    @Override
    public void uploadLapNote(long workoutId, String comment, String at, long commentId, final Subscriber<Boolean> subscriber) {

        // The at and commentId values go straight into the request; the response content is
        // ignored and true is emitted.
        Call call = ApiClient2.postWorkoutComment(workoutId, comment, at, commentId);

        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return Observable.just(true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadLapMap(long workoutId, Subscriber<Map<Long, List<WorkoutLap>>> subscriber) {

        Call call = ApiClient2.getSegmentWorkoutLoop(workoutId, -1L);

        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Map<Long, List<WorkoutLap>>>>() {
                    @Override
                    public Observable<Map<Long, List<WorkoutLap>>> call(String s) {

                        // The laps arrive as a JSON array string in the data field of the
                        // ServerJson envelope.
                        ServerJson json = JSON.parseObject(s, ServerJson.class);
                        JSONArray array = JSON.parseArray(json.getData());

                        Map<Long, List<WorkoutLap>> result = new HashMap<>();
                        for (Object item : array) {

                            JSONObject object = JSON.parseObject(item.toString());
                            JSONObject lushuInfo = object.getJSONObject("lushu_info");
                            // Each element is keyed by the id inside its "lushu_info" object and
                            // mapped to its parsed "segments" list; when two elements share an id,
                            // the later one replaces the earlier.
                            long lushuId = lushuInfo.getLong("id");

                            List<WorkoutLap> lapList = JSON.parseArray(object.getString("segments"), WorkoutLap.class);
                            result.put(lushuId, lapList);
                        }

                        // An empty array yields an empty map.
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
