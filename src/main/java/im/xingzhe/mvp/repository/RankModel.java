/*
 * Fetches one page of a ranking filtered by rank type, sport type, age group, gender and period,
 * and hands the parsed users to the given subscriber. The request runs on the io scheduler, the
 * response is parsed into RankUserDetail objects, and results are delivered on the Android main
 * thread.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.json.RankUserDetail;
import im.xingzhe.mvp.contract.RankSource;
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

public class RankModel implements RankSource {

    @Override
    public void loadRankUsers(
            int ranktype,
            int sporttype,
            int agegroup,
            int gender,
            int period,
            final int page,
            Subscriber<List<RankUserDetail>> subscriber) {

        /*
        多类型的排行榜
        */
        okhttp3.Call req = ApiClient2.getRankUsersHot(ranktype, sporttype, agegroup, gender, period, page);

        // Subscribing at the end starts the request at once; the method returns nothing, so the
        // result or error reaches the caller only through the subscriber.
        Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<List<RankUserDetail>>>() {
            @Override
            public Observable<List<RankUserDetail>> call(String jsonStr) {
                BikeLogger.logDebug("hh", "peopleRank : " + jsonStr);
                List<RankUserDetail> rankDetailList = new ArrayList<>();

                try {
                    JSONObject jsonObjectOut = new JSONObject(jsonStr);
                    JSONObject userJson = jsonObjectOut.getJSONObject("user");
                    RankUserDetail rankUserDetail = new RankUserDetail(userJson);
                    // The response must hold a "user" object and a "rank" array; if either is
                    // missing, parsing throws and the error path is taken.
                    JSONArray jsonArray = jsonObjectOut.getJSONArray("rank");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        rankDetailList.add(new RankUserDetail(jsonObject));
                    }

                    // On the first page the current user's entry goes in at index 0 ahead of the
                    // ranked users, so page 0 with 20 ranked entries yields 21 items; later pages
                    // hold only ranked entries.
                    if (page == 0 && rankUserDetail != null) {
                        rankDetailList.add(0, rankUserDetail);
                    }

                } catch (JSONException e) {
                    // Parse errors are passed to the subscriber as an error instead of a list.
                    e.printStackTrace();
                    return Observable.<List<RankUserDetail>>error(e);
                }

                return Observable.just(rankDetailList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
