/*
 * Fetches three kinds of club-honor data for a club id: the wall, the history list and the monthly
 * record. Each method follows the same pipeline. It builds an okhttp call and wraps it in
 * NetSubscribe as an Observable of the response string. It runs the call and the parsing on the io
 * scheduler, maps the JSON "data" field into beans with the shared Gson, and delivers the result
 * to the caller's Subscriber on the Android main thread. Callers share one instance through
 * getInstance.
 */
package im.xingzhe.activity.clubHonor.api;

import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorWallBean;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ClubHonorApi {

    private static ClubHonorApi instance;


    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static ClubHonorApi getInstance(){
        if(instance==null){
            synchronized (ClubHonorApi.class){
                if(instance==null){
                    instance = new ClubHonorApi();
                }
            }
        }
        return instance;
    }


    public void fetchClubHonorWall(long clubId, Subscriber subscriber) {
        okhttp3.Call call = ApiClient2.getTeamHonorsAll(clubId);
        // subscribeOn moves the network call and the flatMap parsing off the calling thread.
        // observeOn then hands results to the subscriber on the main thread, so it can update
        // views directly.
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ClubHonorWallBean>>() {
                    @Override
                    public Observable<ClubHonorWallBean> call(String s) {
                        return parseWall(s);
                    }

                    public Observable<ClubHonorWallBean> parseWall(String s) {
                        BikeLogger.logDebug("hh", "俱乐部荣誉墙：" + s);
                        // If the body is not valid JSON or "data" is missing or not an object, the
                        // JSONException is caught. wallBean stays null and the subscriber receives
                        // null through onNext rather than an error. For example, {"data":[]} gives
                        // null. Gson failures are not JSONExceptions and are not caught here.
                        ClubHonorWallBean wallBean = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            wallBean = ClubPresenter.gson.fromJson(dataObject.toString(), ClubHonorWallBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(wallBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);


    }

    public void fetchClubHonorHistory(long clubId, Subscriber<List< ClubHonorHistoryBean>> subscriber){
        okhttp3.Call call = ApiClient2.getTeamHonorsHistory(clubId);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List< ClubHonorHistoryBean> >>() {
                    @Override
                    public Observable<List< ClubHonorHistoryBean> > call(String s) {
                        return parseHistory(s);
                    }

                    public Observable<List< ClubHonorHistoryBean> > parseHistory(String s) {
                        BikeLogger.logDebug("hh", "俱乐部荣誉历史记录：" + s);
                        // Starting from an empty list means a body without a "data" array gives
                        // the subscriber an empty list, never null.
                        List< ClubHonorHistoryBean> historyBeanList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for(int i=0; i<dataArray.length(); ++i){
                                // Each array element is turned back into a JSON string with
                                // toString so Gson can map it to a bean, which keeps the beans in
                                // server order.
                                historyBeanList.add(ClubPresenter.gson.fromJson(dataArray.get(i).toString(), ClubHonorHistoryBean.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(historyBeanList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    public void fetchClubHonorMonth(long clubId, Subscriber<ClubHonorMonthBean > subscriber){
        okhttp3.Call call = ApiClient2.getTeamHonorsMonth(clubId);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ClubHonorMonthBean>>() {
                    @Override
                    public Observable<ClubHonorMonthBean> call(String s) {
                        return parseMonth(s);
                    }

                    public Observable<ClubHonorMonthBean> parseMonth(String s) {
                        BikeLogger.logDebug("hh", "俱乐部月度荣誉记录：" + s);
                        // Same as the wall: any JSONException leaves monthBean null, and that null
                        // is what the subscriber receives.
                        ClubHonorMonthBean monthBean = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            monthBean = ClubPresenter.gson.fromJson(dataObject.toString(), ClubHonorMonthBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(monthBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




}
