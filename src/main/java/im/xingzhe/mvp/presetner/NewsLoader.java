/*
 * Fetches news categories and news lists from the server. The response is a wrapper JSON whose
 * data field holds a nested JSON object, and the parsed payloads are written into the cache
 * manager. loadNewsTypes reads the cache first: with a cached entry it hands that entry to the
 * callback at once and starts a network refresh. loadNews returns a cold observable, so the
 * request, parse and cache write happen only when the caller subscribes, and they run on an io
 * thread.
 */
package im.xingzhe.mvp.presetner;

import com.alibaba.fastjson.JSON;

import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.model.json.News;
import im.xingzhe.model.json.NewsType;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsLoader {
    /**
     * Returns true when nothing was cached and the callback will fire later on the main thread;
     * returns false when the cached list has already been handed to the callback synchronously.
     */
    public static boolean  loadNewsTypes(final NewsLoader.NewsTypeCallback callback) {
        List<CacheEntity> entities = CacheManager.getInstance().findByType(CacheType.NewsTypes);
        final Call call  = ApiClient2.getNews( -1, 0, 0);
        Observable<List<NewsType>> observable =  Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<NewsType>>>() {
                    @Override
                    public Observable<List<NewsType>> call(String json) {
                        // serverJson.getData() must hold a JSON object string; if parsing throws a
                        // JSONException, the exception is printed and the emitted list stays null.
                        ServerJson serverJson = JSON.parseObject(json, ServerJson.class);

                        JSONObject jsonObject = null;
                        List<NewsType> newsTypes = null;
                        try {
                            jsonObject = new JSONObject(serverJson.getData());
                            // When the data object lacks "news_type", null is emitted and the
                            // cache is left as it was, so onNewsTypes can receive null.
                            if (jsonObject.has("news_type")) {
                                String newsTypeJson  = jsonObject.getString("news_type");
                                BikeLogger.logDebug("hh", "newsTypeJson:" + newsTypeJson);
                                newsTypes = JSON.parseArray(newsTypeJson, NewsType.class);
                                // 冲洗保存数据到数据库中
                                String content =  JSON.toJSONString(newsTypes);
                                CacheManager.getInstance().put(CacheType.NewsTypes, content, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(newsTypes);
                    }
                });
        // With no cache, the network result goes to the main thread and errors reach onError.
        // With a cache, the refresh's result and errors are dropped, and only its cache write has
        // an effect.
        if (entities.isEmpty()) {
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<NewsType>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null)
                                callback.onError(e.getMessage());
                        }

                        @Override
                        public void onNext(List<NewsType> newsTypes) {
                            onNewsTypesLoaded(newsTypes);
                        }

                        private void onNewsTypesLoaded(List<NewsType> newsTypes) {
                            if (callback != null)
                                callback.onNewsTypes(newsTypes);
                        }
                    });
            return true;
        } else {
            // Only the first cached entry is used, and it is parsed on the calling thread before
            // the refresh is subscribed.
            CacheEntity entity = entities.get(0);
            if (callback != null)
                callback.onNewsTypes(JSON.parseArray(entity.getContent(), NewsType.class));

            // No observeOn is applied here, so this subscriber runs on the io thread.
            observable.subscribe(new Subscriber<List<NewsType>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<NewsType> newsTypes) {
                    onNewsTypesLoaded(newsTypes);
                }
                private void onNewsTypesLoaded(List<NewsType> newsTypes) {

                }
            });
        }
        return false;
    }

    /**
     * typeId selects the category on the server and also keys the cache entry; page and pageSize
     * are passed through unchanged.
     */
    public static Observable<List<News>> loadNews(final int typeId, final int page, final int pageSize){
        Call call  = ApiClient2.getNews(typeId, page, pageSize);
        Observable<List<News>> observable =  Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<News>>>() {
                    @Override
                    public Observable<List<News>> call(String json) {
                        ServerJson serverJson = JSON.parseObject(json, ServerJson.class);

                        JSONObject jsonObject = null;
                        List<News> newsList = null;
                        try {
                            jsonObject = new JSONObject(serverJson.getData());
                            if (jsonObject.has("display_type")) {
                                String newsTypeJson  = jsonObject.getString("display_type");
                                // Unlike loadNewsTypes, the raw "display_type" string is cached as
                                // received rather than re-serialised from the parsed list.
                                newsList = JSON.parseArray(newsTypeJson, News.class);
                                // 冲洗保存数据到数据库中
                                CacheManager.getInstance().put(CacheType.NewsContent, typeId, newsTypeJson, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(newsList);
                    }


                });
        // Nothing is requested until a subscriber attaches; no observeOn is applied, so the caller
        // chooses the thread that receives the results.
        return observable;
    }



    /**
     * onError is called only on the first-load path, when nothing was cached.
     */
    public interface NewsTypeCallback{
        /**
         * Receives either the cached list on the calling thread or the network list on the main
         * thread; the network list may be null when the response lacked the expected key.
         */
        public void onNewsTypes(List<NewsType> newsTypes);

        public void onError(String msg);
    }
}
