/*
 * Contract for loading a news item by id and checking whether it is a favorite.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.News;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p>
 */
public interface NewsSource {

    Observable<News> loadNews(long newsId);

    Observable<Boolean> isNewsFavorite(long newsId);

}
