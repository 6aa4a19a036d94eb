/*
 * Supplies a route book's comments and related actions as RxJava Observables. Each network method
 * builds an okhttp call through ApiClient2 when invoked, wraps it in NetSubscribe and subscribes
 * on the io scheduler. It then turns the response string into the result inside flatMap or map.
 * Both comment sources, cached CacheManager entries and paged server responses, go through
 * parseComments. That method also writes the comment and download counts onto the given Lushu and
 * puts locally queued comments in front.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.contract.LushuCommentSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuCommentRepository implements LushuCommentSource {

    @Override
    public Observable<List<LushuComment>> loadLushuComments(final Lushu lushu) {
        // The server id only starts the chain on the io scheduler; the lookup reads it from the
        // Lushu again. Each cache entry's content is parsed on its own, a JSONException drops just
        // that entry, and no entries give an empty list.
        return Observable.just(lushu.getServerId())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<LushuComment>>>() {
                    @Override
                    public Observable<List<LushuComment>> call(Long lushuId) {
                        List<LushuComment> lushuCommentList = new ArrayList<>();

                        // load from cache
                        List<CacheEntity> cacheEntities = CacheManager.getInstance()
                                .findBySubType(CacheType.LushuComment, lushu.getServerId());
                        for (int i = 0; cacheEntities != null && i < cacheEntities.size(); i++) {
                            CacheEntity cacheEntity = cacheEntities.get(i);
                            try {
                                lushuCommentList.addAll(parseComments( cacheEntity.getContent(), lushu));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return Observable.just(lushuCommentList);
                    }
                });
    }

    @Override
    public Observable<List<LushuComment>> loadHotComments(Lushu lushu) {
        // Hot comments are the first page, index 0, of the paged request.
        return loadLushuCommentPage(lushu, 0);
    }

    @Override
    public Observable<List<LushuComment>> loadLushuCommentPage(final Lushu lushu, int index) {
        // Pages hold 20 comments and the index is sent as given; the call is created here, when
        // the method runs, not at subscription.
        okhttp3.Call call = ApiClient2.getLushuInfoPaged(lushu.getServerId(), index, 20);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<LushuComment>>>() {
                    @Override
                    public Observable<List<LushuComment>> call(String json) {
                        try {
                            return Observable.just(parseComments(json, lushu));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed page ends the stream with the JSONException instead of
                            // emitting a list.
                            return Observable.error(e);
                        }
                    }
                });
    }

    @Override
    public Observable<Lushu> publishLushu(final Lushu lushu) {
        // A null Lushu emits a single null value.
        if (null == lushu) {
            return Observable.just(null);
        }
        // Looks up the stored Lushu with Lushu.getByServerId on the io scheduler; this method
        // builds no okhttp call.
        return Observable.just(lushu.getServerId()).subscribeOn(Schedulers.io())
                .map(new Func1<Long, Lushu>() {
                    @Override
                    public Lushu call(Long aLong) {
                        return Lushu.getByServerId(aLong);
                    }
                });
    }

    @Override
    public Observable<Lushu> updateLushu(final Lushu lushu) {
        okhttp3.Call call = ApiClient2.getLushuInfo(lushu.getServerId(), 4);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(String json) {
                        try {
                            return Observable.just(Lushu.parseLushuByServer(new JSONObject(json), true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    @Override
    public Observable<Boolean> deleteComment(long lushuId, long commentId) {
        okhttp3.Call call = ApiClient2.likeLushuComment(lushuId, commentId);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Emits true only when the response's result field is 0; any other
                            // value emits false.
                            if (jsonObject.getInt("result") == 0) {
                                return Observable.just(true);
                            } else {
                                return Observable.just(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    @Override
    public Observable<Boolean> likeComment(long lushuId, int action) {
        okhttp3.Call call = ApiClient2.setLushuCollect(lushuId, action);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String response) {
                        // Emits true for every response that arrives; the body is not read.
                        return Observable.just(true);
                    }
                });
    }

    @Override
    public Observable<Lushu> shareLushu(final Lushu lushu) {
        okhttp3.Call call = ApiClient2.getLushuDownloadByUuid(
                lushu.getServerType(), lushu.getServerId(), lushu.getUuid());
        // Kept in a variable so the flatMap can read the final request URL from the response after
        // the body arrives.
        final NetSubscribe subscribe = new NetSubscribe(call);
        return Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Lushu>>() {
                    @Override
                    public Observable<Lushu> call(String json) {
                        try {
                            if (subscribe.getResponse() != null) {
                                String url = subscribe.getResponse().request().url().toString();
                                // The URL is lowercased and its suffix checked: ".json" when
                                // getHttpDomain() is 1, otherwise ".jsontest". With domain 1, a
                                // URL ending "/route.JSON" matches and is parsed into the given
                                // Lushu with its source type; any other URL is saved as a cached
                                // offline package.
                                if (url.toLowerCase().endsWith(
                                        App.getInstance().getHttpDomain() == 1 ? ".json" : ".jsontest")) {
                                    // 新json文件，需要解析。
                                    LushuHelper.parseRoute(json, null, lushu, lushu.getSourceType());
                                } else {
                                    // 旧离线数据，需要缓存离线包
                                    LushuHelper.saveLushuCache(json, lushu);
                                }
                                // Only a Lushu already saved locally, one with an id, has
                                // needUpdate cleared and is saved again.
                                if (lushu.getId() != null) {
                                    lushu.setNeedUpdate(false);
                                    lushu.save();
                                }
                                return Observable.just(lushu);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        // Reached when NetSubscribe holds no response, ending the stream with an
                        // IllegalStateException.
                        return Observable.error(new IllegalStateException("No response"));
                    }
                });
    }

    /**
     * Mutates the given Lushu: it sets the comment and download counts from comment_num and
     * download_time before building comments from the comment array.
     */
    private List<LushuComment> parseComments(String json, Lushu lushu) throws JSONException {
        JSONObject data = new JSONObject(json);
        lushu.setCommentCount(JsonUtils.getInt("comment_num", data));
        lushu.setDownloadCount(JsonUtils.getInt("download_time", data));

        JSONArray array = JsonUtils.getJSONArray("comment", data);
        List<LushuComment> lushuCommentList = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject comment = array.getJSONObject(i);
                LushuComment lushuComment = new LushuComment(comment);
                lushuCommentList.add(lushuComment);
            }
        }

        // 等待发送失败的评论也显示,置于第一行
        List<PostQueue> list = new PostQueueModel().getPostPage(32,
                lushu.getServerId(), true);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PostQueue pq = list.get(i);
                LushuComment lc = JSON.parseObject(pq.getContent(), LushuComment.class);
                // Queued comments get a time of -2 when their state is 2 and -1 otherwise, in
                // place of a real timestamp.
                lc.setTime(pq.getState() == 2 ? -2L : -1L);
                // Inserting at index 0 reverses queue order: queued p1, p2 ahead of server comment
                // s1 give [p2, p1, s1].
                lushuCommentList.add(0, lc);
            }
        }

        return lushuCommentList;
    }
}
