/*
 * Connects a NewsView to a NewsRepository. onSelect loads one news item by id behind a loading
 * dialog, and onDeselect asks whether the item is a favorite and passes the answer to
 * setNewsRefreshing. Results from both are delivered on the main thread, and their subscriptions
 * are kept through addSubscription.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.R;
import im.xingzhe.model.json.News;
import im.xingzhe.mvp.presetner.compare.SelectionPresenter;
import im.xingzhe.mvp.repository.NewsRepository;
import im.xingzhe.mvp.contract.NewsSource;
import im.xingzhe.mvp.view.compare.NewsView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NewsPresenter extends BasePresenter2 implements SelectionPresenter {

    private NewsSource newsModel;

    private NewsView view;

    public NewsPresenter(NewsView mView) {
        this.view = mView;
        this.newsModel = new NewsRepository();
    }

    @Override
    public void onSelect(long itemId) {
        // Subscribes first, then shows the loading dialog. The dialog is closed in onNews on
        // success or in onError on failure.
        Subscription subscribe = newsModel
                .loadNews(itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<News>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes and the error is only printed; the user
                        // gets no message.
                        view.dismissDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(News news) {
                        onNews(news);
                    }

                    public void onNews(News news) {
                        view.dismissDialog();
                        // The dialog is dismissed before the item is shown.
                        view.showNews(news);
                    }
                });

        view.showProgressRes(R.string.dialog_loading, true);
        addSubscription(subscribe);
    }

    @Override
    public void onDeselect(long itemId) {
        // Unlike onSelect, no dialog is shown, and errors are only printed.
        Subscription subscribe = newsModel.isNewsFavorite(itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean isFavorite) {
                        onFavorite(isFavorite);
                    }

                    public void onFavorite(Boolean isFavoriteDB) {
                        // The favorite flag is passed to setNewsRefreshing as is.
                        view.setNewsRefreshing(isFavoriteDB);
                    }
                });

        addSubscription(subscribe);
    }

}
