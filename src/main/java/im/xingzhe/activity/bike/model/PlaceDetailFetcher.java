/*
 * Submits a new service point through ApiClient2.addServicePoint and reports the resulting Place.
 * The request is wrapped as an Rx Observable and subscribed on the io scheduler, and the JSON
 * response is parsed in flatMap. The single result goes to the caller's Subscriber on the Android
 * main thread. The Place is built mostly from the caller's own arguments, and only its id comes
 * from the response.
 */
package im.xingzhe.activity.bike.model;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.api.PlaceDetailApi;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.JsonUtils;

import okhttp3.Call;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaceDetailFetcher implements PlaceDetailApi {
    @Override
    public void fetchPlace(final String name, final LatLng latLng, final String desc, final String address,
                           int user_id, Subscriber<Place> subscriber) {


        // user_id is used only for the request and does not appear in the resulting Place.
        Call call = ApiClient2.addServicePoint(name, latLng, desc, address, user_id);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Place>>() {
                    @Override
                    public Observable<Place> call(String s) {
                        Place place = null;
                        try {
                            JSONObject json = new JSONObject(s);
                            int res = json.getInt("res");
                            // A response without res == 1, or one that cannot be parsed, reaches
                            // onNext as a null Place rather than as an error, so subscribers must
                            // check for null.
                            if (res == 1) {
                                place = new Place();
                                JSONObject data = json.getJSONObject("data");
                                // Only the id is read from the response "data" object. Title,
                                // address, coordinates and description echo the method's
                                // arguments.
                                place.setId(JsonUtils.getInt("id", data));
                                place.setTitle(name);
                                place.setAddress(address);
                                // If latLng is null, the NullPointerException is caught below
                                // after the Place has been created. The subscriber then gets a
                                // Place with its id, title and address set but no coordinates.
                                place.setLatitude(latLng.latitude);
                                place.setLongitude(latLng.longitude);
                                place.setDescription(desc);
                            }

                        } catch (Exception e) {
                            // The broad catch also covers a missing "res" or "data" key. In each
                            // of these cases the method logs the stack trace and does not fail.
                            e.printStackTrace();
                        }
                        return Observable.just(place);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
