/*
 * Pages through a club's activity news and keeps the loaded items for an adapter. requestNews
 * fetches 20 items on an io thread and parses the response's data array with a Gson set up for
 * ClubNews. On the main thread, addNews then either replaces the list for page 0 or appends and
 * reports the inserted range. page holds the last page that brought items, so loadNews asks for
 * the next one; after release the callbacks see a null view and do nothing.
 */
package im.xingzhe.mvp.presetner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.ClubNewsDeserializer;
import im.xingzhe.mvp.view.compare.HolderViews;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.text.TextSpanUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ClubNewsPresenter {

    private HolderViews.HolderHelperView2 view;
    private Gson gson;
    private List<ClubNews> news;

    /**
     * Last page that added items; unchanged when a page comes back empty.
     */
    private int page;
    
    public ClubNewsPresenter(HolderViews.HolderHelperView2 view) {
        this.view = view;
    }

    public int getCount() {

        return news != null ? news.size() : 0;
    }

    public ClubNews getNews(int index) {
        
        return news != null ? news.get(index) : null;
    }

    public List<ClubNews> getNewsList() {

        return news != null ? news : null;
    }

    public void removeNews(int index) {

        // Out-of-range indexes are ignored; removing the last item shows the empty state.
        if (news == null || index >= news.size()) return;

        news.remove(index);
        view.notifyNewsRemoved(index);
        if (news.isEmpty()) {
            view.showEmpty();
        }
    }

    private void addNews(List<ClubNews> news, int page) {

        // Returns before page is updated, so loadNews keeps asking for the same next page after an
        // empty one.
        if (news == null || news.isEmpty()) return;

        if (this.news == null) {
            this.news = new LinkedList<>();
        }

        if (page == 0) {
            this.news.clear();
            this.news.addAll(news);
            view.notifyNewsChanged();
        } else {
            // With 20 items held, a page of 20 more reports an insert at 20 with count 20.
            int start = this.news.size();
            this.news.addAll(news);
            view.notifyNewsInserted(start, news.size());
        }

        this.page = page;
    }

    public void loadNews(long clubId) {

        // Requests page 1 when nothing has loaded, since page starts at 0.
        requestNews(clubId, page + 1);
    }

    public void requestNews(final long team, final int page) {

        if (view == null) return;

        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .registerTypeAdapter(ClubNews.class, new ClubNewsDeserializer())
                    .create();
        }

        okhttp3.Call request = ApiClient2.getTeamActivityList(team, page, 20);

        Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<? extends List<ClubNews>>>() {
                    @Override
                    public Observable<? extends List<ClubNews>> call(Object res) {

                        // A body that is not JSON or lacks a data array becomes an error for
                        // onError below.
                        try {
                            JSONObject json = new JSONObject((String) res);
                            JSONArray arr = json.getJSONArray("data");
                            Type newsType = new TypeToken<List<ClubNews>>(){}.getType();
                            List<ClubNews> news = gson.fromJson(arr.toString(), newsType);
                            return Observable.just(news);

                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ClubNews>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                        if (view == null) return;

                        view.showLoading();
                        view.showError();
                        
                        String error = e.getMessage();
                        // The server's text is shown only for an ApiException with a non-empty
                        // message; other failures get the generic toast.
                        if (e instanceof NetSubscribe.ApiException && !TextSpanUtils.isEmptyOrNull(error)) {
                            view.showMessage(error);
                        }else {
                            view.showToastRes(R.string.club_toast_request_data_failed);
                        }
                    }

                    @Override
                    public void onNext(List<ClubNews> news) {

                        if (view == null) return;

                        view.showLoading();
                        view.showError();

                        // An empty later page is passed to addNews, which ignores it.
                        if (news == null || (news.isEmpty() && page == 0)) {
                            view.showEmpty();
                        } else {
                            addNews(news, page);
                        }
                    }
                });
    }
    
    public void release() {

        // Dismissed before view is cleared, since the callbacks only check view for null.
        view.dismissDialog();

        gson = null;
        view = null;
    }
}
