/*
 * Sends place edits and action requests to the server through ApiClient2 calls wrapped in
 * NetSubscribe. Work runs on the io scheduler, and results reach the caller's Subscriber on the
 * main thread. updatePlace never reads the response body and passes the same Place object it was
 * given. requestStatus turns the response's "res" value into a success flag.
 */
package im.xingzhe.activity.bike.model;

import im.xingzhe.activity.bike.contract.PlaceUploadApi;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaceUpdater implements PlaceUploadApi {


    @Override
    public void updatePlace(int info_key, final Place place, String type, Subscriber<Place> subscriber) {

        // info_key and type are forwarded unchanged to submitPlace, which builds the request from
        // the given place.
        final Call call = ApiClient2.submitPlace(info_key, place, type);
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Place>>() {
                    @Override
                    public Observable<Place> call(String s) {
                        // the response body is ignored; the submitted place is passed on
                        return Observable.just(place);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * This follows the same pattern as PlaceListFetcher.requestStatus, but calls
     * setServicePointAction with a user id instead of a place id.
     */
    @Override
    public void requestStatus(int mUser_id, int type, Subscriber<Boolean> subscriber) {
        final Call call = ApiClient2.setServicePointAction(mUser_id, type);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        boolean success = false;
                        try {
                            JSONObject json = new JSONObject(s);
                            int res = json.getInt("res");
                            // Only res == 1 counts as success. Another value, a missing "res" or a
                            // body that is not JSON makes the subscriber receive false.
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
