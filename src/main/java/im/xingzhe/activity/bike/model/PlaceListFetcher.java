/*
 * Implements the place-detail calls: loading comments, loading the updated place after an action
 * change, and reporting whether an action succeeded. Each method builds an OkHttp Call through
 * ApiClient2, wraps it in NetSubscribe, runs it on the io scheduler, and parses the JSON string in
 * flatMap. fetchPlaceComments returns its Observable without observeOn, so the caller subscribes
 * and picks the delivery thread. The other two methods subscribe the given Subscriber themselves
 * and deliver on the main thread.
 */
package im.xingzhe.activity.bike.model;

import com.alibaba.fastjson.JSON;

import im.xingzhe.activity.bike.api.PlaceListApi;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaceListFetcher implements PlaceListApi{

    @Override
    public Observable<List<PlaceComment>> fetchPlaceComments(int page, int limit, int spId, int action) {
        // The Observable is cold: nothing is sent until the caller subscribes to the return value.
        final Call call = ApiClient2.getServicePointDetail(spId, page, limit, action);
        return Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<PlaceComment>>>() {
                    @Override
                    public Observable<List<PlaceComment>> call(String s) {
                        List<PlaceComment> placeComments = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Android's org.json getString returns a non-string value such as an
                            // array as its JSON text. That text is then handed to fastjson to map
                            // into PlaceComment objects.
                            String placeCommentStr = jsonObject.getString("data");
                            BikeLogger.logDebug("hh", "place list detail comment string:" + placeCommentStr);
                            // Only org.json's JSONException is caught here. A failure thrown by
                            // fastjson is a different exception type, so it leaves flatMap and
                            // reaches the subscriber's onError.
                            placeComments = JSON.parseArray(placeCommentStr, PlaceComment.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "data" is missing, the list stays null and is emitted as null.
                        return Observable.just(placeComments);
                    }
                });
    }

    /**
     * Sends the new and the original action for the place with updateServicePoint, then emits one
     * Place built from the response.
     */
    @Override
    public void fetchLastPlace(int spId, int newAction, int originAction,  Subscriber<Place> subscriber) {
        final Call call = ApiClient2.updateServicePoint(spId, newAction, originAction);
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Place>>() {
                    @Override
                    public Observable<Place> call(String s) {
                        Place place = null;
                        try {
                            JSONObject json = new JSONObject(s);
                            JSONArray places = json.getJSONArray("data");
                            // the last entry of "data" wins
                            for (int i = 0; i < places.length(); i++) {
                                // Each pass replaces the previous Place. With three entries, only
                                // index 2 is kept, and an empty array leaves place as null.
                                place = new Place(places.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(place);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * The result is true only when the response has "res" equal to 1. Any other value, a missing
     * key or an unparsable body produces false, never an error.
     */
    @Override
    public void requestStatus(int spId, int action, Subscriber<Boolean> subscriber) {
        final Call call = ApiClient2.servicePointAction(spId, action);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        boolean success = false;
                        try {
                            JSONObject json = new JSONObject(s);
                            int res = json.getInt("res");
                            if (res == 1) {
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(success);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
