/*
 * Loads lists of places in three ways: nearby, by keyword search, and around a location. Each
 * method builds a Call through ApiClient2, wraps it in NetSubscribe, parses on the io scheduler,
 * and delivers to the caller's Subscriber on the main thread. All three map the response "data"
 * array to Place objects one entry at a time. fetchNearbyPlaces also stores the response's
 * "have_service_point" flag in BikePlaceDiscountPrefs, so calling it updates that shared setting
 * as a side effect.
 */
package im.xingzhe.activity.bike.model;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.api.PlaceSearchApi;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;

import java.util.ArrayList;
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

public class PlaceSearchFetcher implements PlaceSearchApi {

    @Override
    public void fetchNearbyPlaces(LatLng location, boolean hot, int page, int limit, int action,
                                  Subscriber<List<Place>> subscriber) {
        final Call call = ApiClient2.getServicePoints(location, page, limit, action);
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Place>>>() {
                    @Override
                    public Observable<List<Place>> call(String s) {
                        List<Place> places = null;
                        try {
                            // The list is created first inside the try, so it is never null when
                            // emitted. If the entry at index 2 fails to parse, the subscriber
                            // still gets the two Places parsed before it.
                            places = new ArrayList<Place>();
                            JSONObject json = new JSONObject(s);

                            // stores the server's "have_service_point" flag locally
                            BikePlaceDiscountPrefs prefs = BikePlaceDiscountPrefs.getInstance();
                            // The comparison is written as a constant.equals call, so it is
                            // null-safe. Any value other than the exact text "true", including a
                            // missing key, stores false.
                            boolean hasServicePoint = "true".equals(JsonUtils.getString("have_service_point", json));
                            // The flag is written before "data" is parsed and on the io thread. A
                            // response whose list later fails to parse still updates the setting.
                            prefs.setDiscountShownForUser(hasServicePoint);

                            JSONArray jsonArray = JsonUtils.getJSONArray("data", json);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array entry is handed to the Place(JSONObject) constructor,
                                // which does the field mapping.
                                places.add(new Place(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(places);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void searchPlaces(String keyword, LatLng location, int page, int limit, int action, Subscriber<List<Place>> subscriber) {
        final Call call = ApiClient2.searchServicePoints(keyword, location, page, limit, action);
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Place>>>() {
                    @Override
                    public Observable<List<Place>> call(String s) {
                        BikeLogger.logDebug("hh", "车店关键词搜索结果：" + s);
                        List<Place> places = null;
                        try {
                            // As with the nearby query, an error part-way through the array still
                            // emits the Places collected so far.
                            places = new ArrayList<>();
                            JSONObject json = new JSONObject(s);
                            JSONArray jsonArray = JsonUtils.getJSONArray("data", json);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                places.add(new Place(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(places);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void fetchPlacesByLocation(LatLng location, int page, int limit, int action, Subscriber<List<Place>> subscriber) {
        final Call call = ApiClient2.getServicePointsAround(location, page, limit, action);
        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Place>>>() {
                    @Override
                    public Observable<List<Place>> call(String s) {
                        List<Place> places = null;
                        try {
                            places = new ArrayList<Place>();
                            JSONObject json = new JSONObject(s);
                            JSONArray jsonArray = JsonUtils.getJSONArray("data", json);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                places.add(new Place(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On a JSONException the list holds only the entries before the failing
                        // one, and it can be empty.
                        return Observable.just(places);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
