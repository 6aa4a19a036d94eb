/*
 * Loads a club's statistics from the server and tells a holder view when they arrive.
 * loadStatistic makes sure a Gson configured with the server date format and the ClubNews
 * deserializer exists, then fetchStatistic runs the request on an io thread, takes the "data"
 * object and parses it into ClubStatistic, caching it for getStatistic and getOverview. Results
 * and errors are delivered on the main thread; after detach the callbacks skip all view calls.
 */
package im.xingzhe.mvp.presetner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.xingzhe.mvp.view.compare.HolderViews;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.ClubNewsDeserializer;
import im.xingzhe.model.json.club.ClubStatistic;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.text.TextSpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 俱乐部统计
 */
public class ClubStatisticPresenter{

    /**
     * Created lazily on the first load and reused for later loads.
     */
    private Gson gson;
    /**
     * Last parsed result, assigned on the io thread inside parseStatistic; null until the first
     * successful load.
     */
    private ClubStatistic statistic;

    private HolderViews.HolderPrimaryView view;

    public ClubStatisticPresenter(HolderViews.HolderPrimaryView view) {
        this.view = view;
    }

    public int getItemCount() {
        return 0;
    }

    public ClubStatistic.DataOverview getOverview() {
        // Null until a statistic has been loaded.
        return statistic != null ? statistic.getOverview() : null;
    }

    public ClubStatistic getStatistic() {
        return statistic;
    }

    public void loadStatistic(long teamId) {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .registerTypeAdapter(ClubNews.class, new ClubNewsDeserializer())
                    .create();
        }
        fetchStatistic(teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClubStatistic>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view may have been detached while the request was running.
                        if(view == null) {
                            return;
                        }

                        String errorMsg = e.getMessage();
                        // Only ApiException messages with non-empty text are shown; every error
                        // still ends the refresh indicator.
                        if (e instanceof NetSubscribe.ApiException && !TextSpanUtils.isEmptyOrNull(errorMsg)) {
                            view.showToast(errorMsg);
                        }
                        view.onRefreshComplete();
                    }

                    @Override
                    public void onNext(ClubStatistic statistic) {
                        onStatisticLoaded(statistic);
                    }

                    private void onStatisticLoaded(ClubStatistic statistic) {
                        // The data is not passed along; the view reads it through getStatistic,
                        // which parseStatistic assigned before this runs.
                        if(view != null) {
                            view.onRefreshComplete();
                            view.notifyDataChanged();
                        }
                    }
                });
    }

    private Observable<ClubStatistic> fetchStatistic(long teamId) {
       if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .registerTypeAdapter(ClubNews.class, new ClubNewsDeserializer())
                    .create();
        }
        okhttp3.Call call = ApiClient2.getTeamStatistic(teamId);
        // NetSubscribe turns the okhttp call into an observable that emits the response body as a
        // String on the io scheduler.
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ClubStatistic>>() {
                    @Override
                    public Observable<ClubStatistic> call(String response) {
                        return parseStatistic(response);
                    }

                    private Observable<ClubStatistic> parseStatistic(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only the "data" member is parsed; a body without it throws
                            // JSONException, which becomes an error sent to onError.
                            String json = jsonObject.getJSONObject("data").toString();
                            statistic = gson.fromJson(json, ClubStatistic.class);

                            return Observable.just(statistic);
                        } catch (JSONException e) {

                            return Observable.error(e);
                        }


                    }
                });
    }

    /**
     * Drops the view reference; later callbacks see null and return without updating anything.
     */
    public void detach() {
        this.view = null;
    }
}
