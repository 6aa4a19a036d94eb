/*
 * Wraps server calls from ApiClient2 in RxJava 1 Observables. Each method builds a Call, hands it
 * to NetSubscribe to get a stream of response strings, moves the subscription to the io scheduler,
 * and maps each string to models with org.json and the shared Gson instance. Parse failures become
 * onError, while several methods emit null or false for an empty or negative answer, so
 * subscribers must handle those values. getRankTypes builds on getRankTypeData. getRankTypes and
 * downloadLushuFile both make further blocking requests inside flatMap.
 */
package im.xingzhe.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.LushuModifyTime;
import im.xingzhe.model.json.RankType;
import im.xingzhe.model.json.RankTypeData;
import im.xingzhe.model.json.RankUser;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.text.TextSpanUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class XingzheApi {

    /**
     * Every Gson parse here uses this instance, so Date fields must follow the pattern
     * year-month-day, a literal T, then hour:minute:second, with no zone or fraction.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private static void logError(Throwable throwable) {
    }


    /**
     * 获取推荐路书
     *
     * @param pageIndex   第几面
     * @param pageSize    每面大小
     * @param latPosition 定位到的当前用户纬度
     * @param lonPosition 定位到的当前用户经度
     */
    public static Observable<List<RecommendationLushu>> getRecommendedLushus(int sportType,
                                                                             int pageIndex,
                                                                             int pageSize,
                                                                             double latPosition,
                                                                             double lonPosition,
                                                                             long timestamp) {
        // Only the Call is built here. NetSubscribe gets it, and its work starts when the returned
        // Observable is subscribed, on an io thread.
        Call call = ApiClient2.getCollectionList(sportType, pageIndex, pageSize, latPosition, lonPosition, timestamp);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                })
                .flatMap(new Func1<String, Observable<List<RecommendationLushu>>>() {
                    @Override
                    public Observable<List<RecommendationLushu>> call(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Only the lushu_collection array is kept. If that key is missing or
                            // is not an array, getJSONArray throws and the stream ends with that
                            // error.
                            String json = jObj.getJSONArray("lushu_collection").toString();
                            // The anonymous TypeToken keeps the List element type at runtime, so
                            // Gson builds RecommendationLushu items instead of generic maps.
                            return Observable.just((List<RecommendationLushu>) gson.fromJson(json, new TypeToken<List<RecommendationLushu>>() {
                            }.getType()));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }


    /**
     * @param collectionServerId 推荐路书集合的id
     */
    public static Observable<RecommendationLushu> getLushuDetail(long collectionServerId) {
        Call call = ApiClient2.getCollectionInfo(collectionServerId);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                })
                .flatMap(new Func1<String, Observable<RecommendationLushu>>() {
                    @Override
                    public Observable<RecommendationLushu> call(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Gson fills the collection's own fields from the whole object. The
                            // nested route list is then rebuilt separately from the collection
                            // array.
                            RecommendationLushu lushu = gson.fromJson(jObj.toString(), RecommendationLushu.class);

                            JSONArray lushuArray = jObj.getJSONArray("collection");
                            List<Lushu> runsList = new ArrayList<>();

                            for (int i = 0; null != lushuArray && i < lushuArray.length(); i++) {
                                JSONObject lushuObject = lushuArray.getJSONObject(i);
                                // Each element is parsed with the flag true, the same value
                                // downloadLushuFile passes to this parser.
                                Lushu run = Lushu.parseLushuByServer(lushuObject, true);
                                runsList.add(run);
                            }
                            if (runsList.isEmpty()) {
                                // An empty collection is stored as null, so callers must test for
                                // null rather than for an empty list.
                                runsList = null;
                            }
                            lushu.setLushuList(runsList);
                            return Observable.just(lushu);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * 发送指令给服务器
     *
     * @param recommendedId
     */
    public static Observable<Boolean> sendLushuCommand(long recommendedId) {
        Call call = ApiClient2.likeCollection(recommendedId);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                })
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String response) {
                        // Any response string maps to true without being read. A failed request
                        // arrives as an error instead.
                        return Observable.just(true);
                    }
                });
    }

    /**
     * 获取路书的更新时间
     *
     * @param lushuList 路书
     */
    public static Observable<List<LushuModifyTime>> getLushuModifyTimes(List<Lushu> lushuList) {
        if (null == lushuList || lushuList.isEmpty()) {
            // A null or empty list skips the network and emits a single null at once on the
            // subscribing thread, because this Observable has no subscribeOn.
            return Observable.just(null);
        }

        List<Long> longList = new ArrayList<>();
        for (Lushu lushu : lushuList) {
            // Only routes with a positive server id are sent: for ids 12, 0 and -3 the request
            // carries just 12. If none pass, an empty id list is still sent.
            if (lushu.getServerId() > 0) {
                longList.add(lushu.getServerId());
            }
        }

        Call call = ApiClient2.checkLushu(longList);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                })
                .flatMap(new Func1<String, Observable<List<LushuModifyTime>>>() {
                    @Override
                    public Observable<List<LushuModifyTime>> call(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String json = jsonObj.getJSONArray("lushu").toString();
                            return Observable.just((List<LushuModifyTime>) gson.fromJson(json, new TypeToken<List<LushuModifyTime>>() {
                            }.getType()));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }


    public static Observable<RankTypeData> getRankTypeData() {
        String cityName = AppSettings.getInstance().getCurCity();
        // Sends 0 when no current city is stored; otherwise the id comes from the lookup by city
        // name.
        int cid = 0;
        if (!TextSpanUtils.isEmptyOrNull(cityName)) {
            cid = City.getCityIdByName(cityName);
        }

        Call call = ApiClient2.getRankType(cid);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<RankTypeData>>() {
                    @Override
                    public Observable<RankTypeData> call(String response) {
                        // Gson returns null for an empty body. Both branches then emit a value, so
                        // a null RankTypeData reaches the subscriber as an item, not as an error.
                        RankTypeData rankTypeData = gson.fromJson(response, RankTypeData.class);
                        if (null != rankTypeData) {
                            return Observable.just(rankTypeData);
                        }
                        return Observable.just(null);
                    }
                });
    }


    public static Observable<List<TrackSegment>> getMockTrackSegments() {
        return Observable.create(new Observable.OnSubscribe<List<TrackSegment>>() {
            @Override
            public void call(Subscriber<? super List<TrackSegment>> subscriber) {
                List<TrackSegment> segments = new ArrayList<>();
                // Emits synchronously on subscribe: one list of ten identical segments, followed
                // by onCompleted.
                for (int i = 0; i < 10; i++) {
                    TrackSegment segment = new TrackSegment();
                    segment.setRank(100);
                    segment.setLushuTitle("啦啦摔跟头");
                    segment.setDuration(10000);
                    segment.setDistance(100000);
                    segments.add(segment);
                }
                subscriber.onNext(segments);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 获取排行榜类型及各类型下的排名
     */
    public static Observable<List<RankType>> getRankTypes(final int rankType) {
        return getRankTypeData()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<RankTypeData, Observable<List<RankType>>>() {
                    @Override
                    public Observable<List<RankType>> call(RankTypeData rankTypeData) {
                        // The list from the right field is changed in place and emitted as the
                        // result.
                        final List<RankType> result = rankTypeData.right;
                        for (RankType type : result) {
                            // -1 marks a type whose rank could not be fetched. It stays when the
                            // request fails, returns a non-success status, or has no usable user
                            // object.
                            type.setRank(-1);
                            try {
                                // Passes the caller's rankType and this type's id, with 0 and 1 as
                                // given. Only the user object of the answer is read.
                                Call call = ApiClient2.getRankUsers(rankType, type.getId(), 0, 1);
                                // execute blocks, and the requests run one after another on the
                                // thread that delivered the rank type data. N types therefore cost
                                // N round trips before anything is emitted.
                                Response response = call.execute();
                                if (response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    JSONObject jsonObject = new JSONObject(body.string());
                                    JSONObject userObject = jsonObject.getJSONObject("user");
                                    RankUser user = gson.fromJson(userObject.toString(), RankUser.class);
                                    type.setRank(user.getRank());
                                    body.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Emitted once every type has been tried, even when every rank is still
                        // -1.
                        return Observable.just(result);
                    }
                });
    }


    /**
     * 更新活动主题开放状态
     * @param tid
     */
    public static Observable<Boolean> updateLushuStatus(long tid) {
        Call call = ApiClient2.setMainTeam(tid);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only res equal to 1 counts as success and any other number emits
                            // false. A missing res or bad JSON ends the stream with an error.
                            int res = object.getInt("res");
                            if (res == 1) {
                                return Observable.just(true);
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        return Observable.just(false);
                    }
                });
    }


    /**
     * 获取活动主题对应的俱乐部信息
     */
    public static Observable<ClubV4> getClubInfo() {
        Call call = ApiClient2.checkMainTeam();
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ClubV4>>() {
                    @Override
                    public Observable<ClubV4> call(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject dataObj = object.getJSONObject("data");
                            // Without tid, null is emitted. With tid, a missing pic or title makes
                            // getString throw, which becomes an error.
                            if (dataObj.has("tid")) {
                                ClubV4 club = new ClubV4();
                                club.setTeamId(dataObj.getInt("tid"));
                                club.setPicUrl(dataObj.getString("pic"));
                                club.setTitle(dataObj.getString("title"));
                                return Observable.just(club);
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        return Observable.just(null);
                    }
                });
    }


    public static Observable<Boolean> downloadLushuFile(final Lushu lushu) {
        // The first request fetches route info with argument 4. Its response is parsed into a new
        // Lushu that shadows the parameter, and that object's type, id and uuid drive the
        // download.
        Call call = ApiClient2.getLushuInfo(lushu.getServerId(), 4);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            final Lushu lushu = Lushu.parseLushuByServer(object, true);
                            Call call = ApiClient2.getLushuDownloadByUuid(lushu.getServerType(), lushu.getServerId(), lushu.getUuid());
                            // A second, blocking request, made inside flatMap on the thread that
                            // delivered the first response.
                            Response resp = call.execute();
                            if (resp.isSuccessful()) {
                                // resp.request() is the last request OkHttp sent, so after
                                // redirects the suffix of the final URL picks the handler.
                                // Lowercasing lets ".GPX" match as well.
                                String url = resp.request().url().toString().toLowerCase();
                                String body = resp.body().string();
                                if (url.endsWith(".gpx") || url.endsWith(".gpxtest")) {
                                    LushuHelper.saveLushuCache(body, lushu);
                                } else if (url.endsWith(".json") || url.endsWith(".jsontest")) {
                                    // JSON routes are parsed with a null second argument and the
                                    // route's own source type. GPX and unknown suffixes are cached
                                    // as raw text.
                                    LushuHelper.parseRoute(body, null, lushu, lushu.getSourceType());
                                } else {
                                    LushuHelper.saveLushuCache(body, lushu);
                                }
                                return Observable.just(true);
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        } catch (IOException e) {
                            return Observable.error(e);
                        }

                        // A non-success status on the download emits false rather than an error.
                        return Observable.just(false);
                    }
                });
    }


}
