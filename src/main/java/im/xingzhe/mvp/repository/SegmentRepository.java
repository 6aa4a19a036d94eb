/*
 * Fetches track segment data: leaderboard windows, single segment details, the user's segment
 * lists, laps of a workout on a segment, and segment points. Each network method wraps an
 * ApiClient2 call in a NetSubscribe, turns the emitted response string into model objects with
 * fastjson on the io scheduler, and hands the result to the caller's Subscriber on the Android
 * main thread. loadSegmentPoints uses the same thread split but reads points from the segment
 * instead of the network. No method returns a value; parse exceptions thrown inside map or flatMap
 * reach the Subscriber's onError.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutLap;
import im.xingzhe.mvp.contract.TrackSegmentSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SegmentRepository implements TrackSegmentSource {

    @Override
    public void loadSegmentsWindow(
            int targetType, long longId, int sportType, int count, long userId, Subscriber<List<Object>> segmentsWithMyRank) {
        okhttp3.Call request = ApiClient2.getSegmentRank(targetType, longId, sportType, count, userId);
        NetSubscribe subscribe = new NetSubscribe(request);
        // subscribeOn puts the request and the parsing in flatMap on an io thread, while observeOn
        // makes the subscriber's callbacks run on the Android main thread.
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends ArrayList<Object>>>() {

                    @Override
                    public Observable<ArrayList<Object>> call(String s) {
                        // Result layout: count, my_rank, then every entry of rank
                        ArrayList<Object> segments = new ArrayList<>();
                        JSONObject json = JSON.parseObject(s);
                        Integer count = json.getInteger("count");
                        // A missing count is stored as 0, so index 0 always holds an Integer.
                        segments.add(count == null ? 0 : count);
                        TrackSegment myBestEffort = JSON.parseObject(json.getString("my_rank"), TrackSegment.class);
                        segments.add(myBestEffort);
                        List<TrackSegment> segmentList = JSON.parseArray(json.getString("rank"), TrackSegment.class);
                        // Example: count 25, a my_rank object and three rank entries give [25,
                        // myRank, r1, r2, r3], so rank entries start at index 2 and the list size
                        // is the rank size plus two.
                        segments.addAll(segmentList);

                        return Observable.just(segments);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(segmentsWithMyRank);
    }

    @Override
    public void loadSegmentPoints(final TrackSegment segment, Subscriber<List<ITrackPoint>> callback) {
        Observable.create(new Observable.OnSubscribe<List<ITrackPoint>>() {
            @Override
            public void call(Subscriber<? super List<ITrackPoint>> subscriber) {
                try {
                    // The segment's own point query runs on the io thread chosen by subscribeOn
                    // below, and any exception it throws is routed to onError.
                    List<ITrackPoint> emitPoints = segment.querySegmentPoint();

                    // The points are dropped if the caller has already unsubscribed, but
                    // onCompleted is still called.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(emitPoints);
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
    }

    @Override
    public void loadSegment(long segmentId, long userId, Subscriber<TrackSegment> subscriber) {
        okhttp3.Call request = ApiClient2.getSegmentInfo(segmentId, userId);
        NetSubscribe subscribe = new NetSubscribe(request);

        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, TrackSegment>() {
                    @Override
                    public TrackSegment call(String s) {
                        JSONObject json = JSON.parseObject(s);
                        // The response carries the segment, the user's best result and the route
                        // info as separate fields, which are merged into one TrackSegment here.
                        TrackSegment segment = JSON.parseObject(json.getString("segment"), TrackSegment.class);
                        TrackSegment.BestWorkout best = JSON.parseObject(json.getString("best_rank"), TrackSegment.BestWorkout.class);
                        try {
                            // lushu_info is parsed again with org.json because the route parser
                            // takes an org.json object; if that parse fails, the segment is still
                            // returned without a route.
                            segment.setLushu(Lushu.parseLushuByServer(new org.json.JSONObject(json.getString("lushu_info")), false));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        segment.setBestWorkout(best);
                        return segment;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadSegments(int page, int pageSize, Subscriber<List<TrackSegment>> subscriber) {
        okhttp3.Call request = ApiClient2.getSegmentMy(page, pageSize);
        NetSubscribe subscribe = new NetSubscribe(request);
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<TrackSegment>>() {
                    @Override
                    public List<TrackSegment> call(String s) {
                        // The raw response is logged before parsing, and only its segments array
                        // is passed on.
                        BikeLogger.logInfo("segment", "segment mine call: " + s);
                        JSONObject json = JSON.parseObject(s);
                        return JSON.parseArray(json.getString("segments"), TrackSegment.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadSegmentsRange(long minLushuId, long maxLushuId, final int sportType, final int count, Subscriber<List<TrackSegment>> subscriber) {
        // Parsing matches loadSegments, but the request is bounded by a lushu id range, a sport
        // type and a count instead of a page.
        okhttp3.Call request = ApiClient2.getSegmentMyList(minLushuId, maxLushuId, sportType, count);
        NetSubscribe subscribe = new NetSubscribe(request);
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<TrackSegment>>() {
                    @Override
                    public List<TrackSegment> call(String s) {
                        BikeLogger.logInfo("segment", "segment mine call: " + s);
                        JSONObject json = JSON.parseObject(s);
                        return JSON.parseArray(json.getString("segments"), TrackSegment.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadSegmentLaps(Long segmentId, Long workoutId, Subscriber<List<WorkoutLap>> subscriber) {
        // Both ids are unboxed here, so neither may be null.
        okhttp3.Call request = ApiClient2.getSegmentWorkoutLoop(segmentId.longValue(), workoutId.longValue());
        NetSubscribe subscribe = new NetSubscribe(request);
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<WorkoutLap>>>() {
                    @Override
                    public Observable<List<WorkoutLap>> call(String serverDataStr) {
                        ServerJson serverDataJson = JSON.parseObject(serverDataStr, ServerJson.class);
                        // The data field of the ServerJson wrapper is itself parsed as a JSON
                        // array.
                        JSONArray data = JSON.parseArray(serverDataJson.getData());
                        if (data.isEmpty()) {
                            // An empty array makes the subscriber receive a single null item
                            // instead of an empty list.
                            return Observable.just(null);
                        }
                        // Only the first element is read; its segments array holds the laps.
                        List<WorkoutLap> laps = JSON.parseArray(data.getJSONObject(0).getString("segments"), WorkoutLap.class);
                        return Observable.just(laps);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
