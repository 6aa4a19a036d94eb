/*
 * Loads one page of a club ranking for a club, year, month and rank type, running the request on
 * the io scheduler and delivering the parsed list to the given subscriber on the Android main
 * thread. For rank type 0 the response's "team" entry, when present, is placed ahead of the ranked
 * clubs.
 */
package im.xingzhe.mvp.repository;

import com.google.gson.reflect.TypeToken;

import im.xingzhe.mvp.contract.ClubSource;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ClubRankRepository implements ClubSource {

    /**
     * The most recently requested type; each response callback uses the type of its own call.
     */
    private int rankType = 0;

    @Override
    public void loadClubs(long clubId, int year, int month, int rankType, int page, final Subscriber<List<ClubV4>> subscriber) {
        this.rankType = rankType;
        // The callback reads this final copy, not the field, so an overlapping call with another
        // type cannot change how this response is parsed.
        final int requestRankType = rankType;
        Call call = ApiClient2.getTeamRanking(clubId, year, month, rankType, page);

        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ClubV4>>>() {
                    @Override
                    public Observable<List<ClubV4>> call(String s) {
                        List<ClubV4> clubList;
                        try {
                            JSONObject root = new JSONObject(s);
                            // A missing "rank" key throws JSONException, which reaches the
                            // subscriber through onError.
                            clubList = ClubPresenter.gson.fromJson(root.getJSONArray("rank").toString(), new TypeToken<List<ClubV4>>(){}.getType());
                            if (requestRankType == 0 && root.has("team")) {
                                ClubV4 myClub = ClubPresenter.gson.fromJson(root.getJSONObject("team").toString(), ClubV4.class);
                                // For type 0 the list grows by one: 20 ranked clubs plus a "team"
                                // entry gives 21 items with "team" first.
                                clubList.add(0, myClub);
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(clubList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
