/*
 * Wraps two server requests as Observables that subscribe on the IO thread. Callers choose the
 * thread for results; nothing is cached.
 */
package im.xingzhe.mvp.repository;

import com.alibaba.fastjson.JSON;

import im.xingzhe.model.json.News;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.mvp.contract.NewsSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * News detail and news like, from the server.
 */
public class NewsRepository implements NewsSource {

    @Override
    public Observable<News> loadNews(long newsId) {
        return Observable.create(new NetSubscribe(ApiClient2.getNewsDetail(newsId)))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, News>() {
                    @Override
                    public News call(String json) {
                        // Parses the response twice: first into the ServerJson wrapper, then its
                        // data field into News.
                        return JSON.parseObject(JSON.parseObject(json, ServerJson.class).getData(), News.class);
                    }
                });
    }

    /**
     * Likes the news; emits true once the server has taken the like (a failed request errors).
     */
    @Override
    public Observable<Boolean> isNewsFavorite(long newsId) {
        // Only success or failure matters: the response body is ignored, and a successful response
        // always maps to TRUE.
        return Observable.create(new NetSubscribe(ApiClient2.likeNews(newsId)))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String json) {
                        return Boolean.TRUE;
                    }
                });
    }
}
