/*
 * Fetches one page of medals of a given type and turns the JSON "data" array into Medal objects,
 * as an RxJava stream run on the io scheduler.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.database.Medal;
import im.xingzhe.mvp.contract.MedalSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MedalRepository implements MedalSource {

    @Override
    public Observable<List<Medal>> loadMedals(int type, int page, int pageSize) {

        Call call = ApiClient2.getMedals(type, page, pageSize);
        // The request is sent only on subscription, and NetSubscribe hands the body on as a
        // String.
        return Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<List<Medal>>>() {
                    @Override
                    public Observable<List<Medal>> call(Object o) {
                        return parseMedals((String) o);
                    }

                    private Observable<List<Medal>> parseMedals(String result) {
                        List<Medal> medals = new ArrayList<>();
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONArray data = obj.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                // Entries whose "mid" is not positive are dropped, so the list can
                                // be shorter than pageSize. An empty "data" array gives an empty
                                // list rather than an error.
                                if (JsonUtils.getLong("mid", json) > 0) {
                                    medals.add(new Medal(json));
                                }
                            }
                            return Observable.just(medals);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
    }
}
