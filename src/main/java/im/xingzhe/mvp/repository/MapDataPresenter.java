/*
 * Implements the map data source. Each public method wraps an HTTP call in an Observable that
 * subscribes on the io scheduler and parses the JSON reply in a flatMap; some methods also switch
 * delivery to the Android main thread. Nearby and updated POIs are mirrored into the local
 * database, event and club lists are built with marker entries, and route creation stores a new
 * Lushu. createBiciLushu also starts a follow-up reverse-geocoding pass that fills in the route's
 * start and end addresses. That pass works through shared instance fields, and while the lushu
 * field is set no other route can start one.
 */
package im.xingzhe.mvp.repository;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.orm.SugarTransactionHelper;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.EventAndClubData;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.contract.MapPoiSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.BaiduMapApi;
import im.xingzhe.network.GoogleMapsApi;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ObservableRequests;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Instances keep mutable geocoding state in their fields; the other public methods use only local
 * variables.
 */
public class MapDataPresenter implements MapPoiSource {

    @Override
    public Observable<List<MapPOI>> loadNearbyPois(IGeoPoint center) {
        IGeoPoint p = center.toEarth();
        okhttp3.Call call = ApiClient2.getServicePoints(
                new LatLng(p.getLatitude(), p.getLongitude()),
                0,
                100,
                5);
        // NetSubscribe delivers the body as a String. Parsing and the database writes below
        // therefore run on the io thread, and only the finished list is delivered on the main
        // thread.
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends List<MapPOI>>>() {
                    @Override
                    public Observable<? extends List<MapPOI>> call(String json) {
                        return parsePois(json);
                    }

                    private Observable<? extends List<MapPOI>> parsePois(String json) {
                        final List<MapPOI> pois = new ArrayList<>();
                        try {
                            JSONObject root = new JSONObject(json);
                            JSONArray data = JsonUtils.getJSONArray("data", root);
                            // A missing "data" array fails the stream and leaves the cached POIs
                            // untouched.
                            if (data == null) {
                                return Observable.error(new IllegalStateException("map pot data not found !"));
                            }
                            // Cached POIs of types 1 and 2 are indexed by POI id so that a fresh
                            // entry reuses the existing row id. For example, server POI 42 already
                            // cached as row 7 is rebuilt with id 7. If two cached rows share a POI
                            // id, the later one in the list wins.
                            Map<Long, MapPOI> cachePois = new HashMap<>();

                            ArrayList<MapPOI> cachePoiList = new ArrayList<>();
                            cachePoiList.addAll( MapPOI.queryByType(1) );
                            cachePoiList.addAll(MapPOI.queryByType(2) );

                            for (MapPOI poi : cachePoiList) {
                                cachePois.put(poi.getPoiID(), poi);
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject poiJson = data.getJSONObject(i);
                                Place place = new Place(poiJson);

                                MapPOI localPOI = new MapPOI();
                                // Checked places become type 2 and the rest type 1; the level is
                                // then derived from that type through MapPOI.getPOILevel.
                                localPOI.setType(place.isChecked() ? 2 : 1);
                                localPOI.setLatitude(place.getLatitude());
                                localPOI.setLongitude(place.getLongitude());
                                localPOI.setPoiID(place.getId());
                                // The whole JSON entry is kept as ext, so fields not copied into
                                // MapPOI remain available.
                                localPOI.setExt(poiJson.toString());
                                localPOI.setLevel(MapPOI.getPOILevel(localPOI.getType()));

                                MapPOI cachePOI = cachePois.get(localPOI.getPoiID());
                                if (cachePOI != null) {
                                    localPOI.setId(cachePOI.getId());
                                }
                                pois.add(localPOI);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                        // The POI table is cleared and rewritten in one transaction, so POIs
                        // missing from the new response are dropped, whatever their type. The
                        // transaction is reached only when parsing finished without a
                        // JSONException.
                        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                            @Override
                            public void manipulateInTransaction() {
                                MapPOI.deleteAll(MapPOI.class);
                                for (MapPOI localPOI : pois) {
                                    localPOI.save();
                                }
                            }
                        });
                        return Observable.just(pois);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<EventAndClubData>> loadEventClubs() {
        okhttp3.Call call = ApiClient2.getTeamActivities();
        // This chain has no observeOn, so subscribers receive the list on the io thread unless
        // they switch threads themselves.
        return Observable.create(new ObservableRequests.CallBuilder(call).buildJsonObservable())
                //将Api响应，解析成活动、俱乐部列表
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<? extends List<EventAndClubData>>>() {
                    @Override
                    public Observable<? extends List<EventAndClubData>> call(ApiResponse response) {
                        return toClubs(response);
                    }

                    private Observable<? extends List<EventAndClubData>> toClubs(ApiResponse response) {
                        try {
                            String json = response.readBody();
                            JSONObject jsonData = new JSONObject(json);
                            JSONObject data = JsonUtils.getJSONObject("data", jsonData);
                            JSONArray activityArray = JsonUtils.getJSONArray("activity", data);

                            List<EventAndClubData> eventsAndClubs = new ArrayList<>();
                            // Each non-empty section gets a header entry (2 for the activity
                            // array, 1 for the team array) followed by its items. Items already
                            // contained according to EventAndClubData.equals are skipped.
                            if (activityArray != null && activityArray.length() > 0) {
                                eventsAndClubs.add(new EventAndClubData(2, true));
                                for (int i = 0; i < activityArray.length(); i++) {
                                    JSONObject item = activityArray.getJSONObject(i);
                                    EventAndClubData wrapper = new EventAndClubData(item, 2);
                                    if (!eventsAndClubs.contains(wrapper)) {
                                        eventsAndClubs.add(wrapper);
                                    }
                                }
                            }
                            JSONArray team = JsonUtils.getJSONArray("team", data);
                            if (team != null && team.length() > 0) {
                                eventsAndClubs.add(new EventAndClubData(1, true));
                                for (int i = 0; i < team.length(); i++) {
                                    JSONObject item = team.getJSONObject(i);
                                    EventAndClubData wrapper = new EventAndClubData(item, 1);
                                    if (!eventsAndClubs.contains(wrapper)) {
                                        eventsAndClubs.add(wrapper);
                                    }
                                }
                            }
                            //只在俱乐部与活动总个数大于0时显示
                            if( !eventsAndClubs.isEmpty() ) {
                                // The type-3 entry goes in front only when at least one section
                                // was added. For example, 2 activities and 1 team give [3, header
                                // 2, a1, a2, header 1, t1], plus a trailing type-4 entry when the
                                // footer setting is on. With no items the list is empty or holds
                                // only that footer.
                                eventsAndClubs.add(0, new EventAndClubData(3, false));
                            }
                            if(AppSettings.getInstance().isEventFooterEnabled()) {
                                eventsAndClubs.add(new EventAndClubData(4,false,true));
                            }
                            return Observable.just(eventsAndClubs);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
    }

    @Override
    public Observable<Double> getDistanceToPoi(IGeoPoint position) {
        // The request is an elevation lookup, and the emitted Double is the elevation parsed from
        // the reply. There is no observeOn, so results arrive on the io thread.
        IGeoPoint p = position.toEarth();
        okhttp3.Call call = ApiClient2.getElevation(new LatLng(p.getLatitude(), p.getLongitude()));
        return Observable.create(new ObservableRequests.CallBuilder(call).buildJsonObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<Double>>() {
                    @Override
                    public Observable<Double> call(ApiResponse response) {
                        return toElevation(response);
                    }

                    private Observable<Double> toElevation(ApiResponse response) {
                        try {
                            String json = response.readBody();
                            JSONObject jsonData = new JSONObject(json);
                            // Any status other than "OK" (case-insensitive) fails the stream. A
                            // missing "status" key throws JSONException, which also ends in
                            // onError.
                            if ("OK".equalsIgnoreCase(jsonData.getString("status"))) {
                                double elevation = parseElevation(jsonData);
                                return Observable.just(elevation);
                            } else {
                                return Observable.error(new IllegalStateException(""));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Returns 0 when "results" is absent. It also returns 0 when the array is empty or its first
     * item lacks "elevation", because the JSONException is caught here. Only the first result is
     * read.
     */
    private static double parseElevation(JSONObject jsonData) {

        double elevation = 0;
        try {
            if( jsonData.has("results")){
                JSONArray tmpResult = jsonData.getJSONArray("results");
                JSONObject firstResult = tmpResult.getJSONObject(0);
                elevation = firstResult.getDouble("elevation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return elevation;
    }

    @Override
    public Observable<Lushu> createBiciLushuSmoothed(final List<BiciLatlng> data, boolean sphericalEnable) {
        // The directions call goes through GoogleMapsApi. parseRoute is given 0 here and 3 in
        // createBiciLushu, and its return value is used as the local id for Lushu.getById.
        okhttp3.Call call = GoogleMapsApi.getDirectionsCall(data, sphericalEnable, true);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends Lushu>>() {
                    @Override
                    public Observable<? extends Lushu> call(String json) {
                        return parseLushu(json);
                    }

                    private Observable<? extends Lushu> parseLushu(String json) {
                        try {
                            Lushu lushu = Lushu.getById(LushuHelper.parseRoute(json, data, null, 0));
                            // The title fills the placeholder string resource with the stored
                            // start and end addresses. The route is shown, not upload-enabled, and
                            // gets the current user's avatar when someone is logged in.
                            String title = App.getInstance().getString(R.string.lushu_title_placeholder, lushu.getStartAddress(), lushu.getEndAddress());
                            lushu.setTitle(title);
                            lushu.setDisplay(true);
                            lushu.setUploadEnable(false);
                            if (App.getInstance().isLoggedIn()) {
                                lushu.setUserAvatar(App.getInstance().getCurrentUser().getPhotoUrl());
                            }
                            lushu.save();
                            return Observable.just(lushu);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSONException is not forwarded as an error; the stream emits null
                        // instead.
                        return Observable.just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Lushu> createBiciLushu(final List<BiciLatlng> data) {
        // The directions call goes through BaiduMapApi. The result is saved with the default
        // title, and the address-based title can only replace it later through geocoding.
        okhttp3.Call call = BaiduMapApi.directionCall(data);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends Lushu>>() {
                    @Override
                    public Observable<? extends Lushu> call(String json) {
                        return parseLushu(json);
                    }

                    private Observable<? extends Lushu> parseLushu(String json) {
                        try {
                            Lushu lushu = Lushu.getById(LushuHelper.parseRoute(json, data, null, 3));
                            if (lushu != null) {
                                String title = App.getInstance().getString(R.string.lushu_title_default);
                                lushu.setTitle(title);
                                lushu.setDisplay(true);
                                lushu.setUploadEnable(false);
                                if (App.getInstance().isLoggedIn()) {
                                    lushu.setUserAvatar(App.getInstance().getCurrentUser().getPhotoUrl());
                                }
                                // After this save, a fire-and-forget chain looks up the route's
                                // points on io and, back on the main thread, starts reverse
                                // geocoding. Its subscription is not kept, so nothing here cancels
                                // it.
                                lushu.save();
                                //异步请求地址信息
                                Observable.just(lushu).subscribeOn(Schedulers.io())
                                        .flatMap(new Func1<Lushu, Observable<Boolean>>() {
                                            @Override
                                            public Observable<Boolean> call(Lushu lushu) {
                                                return checkLushuPoints(lushu);
                                            }

                                            private Observable<Boolean> checkLushuPoints(Lushu lushu) {
                                                // Routes without stored points skip geocoding and
                                                // keep the default title. The synchronized claim
                                                // lets one route own the geocoding pass at a time.
                                                // If another route still holds the lushu field, this
                                                // one emits false and is never geocoded.
                                                List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
                                                if (points != null && !points.isEmpty()) {
                                                    //借用 lushu 字段作为异步锁
                                                    synchronized (MapDataPresenter.this) {
                                                        if (MapDataPresenter.this.lushu != null) {
                                                            return Observable.just(false);
                                                        }

                                                        MapDataPresenter.this.lushu = lushu;
                                                    }

                                                    // The first and last points become the start and end
                                                    // lookup targets. A one-point route uses the same
                                                    // point for both, and the lookup is still made
                                                    // twice.
                                                    startLatLng = points.get(0).getLatLng();
                                                    endLatLng = points.get(points.size() - 1).getLatLng();
                                                    return Observable.just(true);
                                                } else {
                                                    return Observable.just(false);
                                                }
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean s) {
                                                onChecked(s);
                                            }

                                            private void onChecked(Boolean checked) {
                                                // Only a successful claim creates the geocoder and
                                                // sends the start lookup. The end lookup is sent
                                                // from the listener once the start result arrives,
                                                // so the two requests never overlap.
                                                if (checked) {
                                                    initGeoCoder();
                                                    reverseGeocode(startLatLng);
                                                }
                                            }
                                        });
                                // Returned at once; the address lookup goes on asynchronously and
                                // later changes and saves this same Lushu object.
                                return Observable.just(lushu);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pending start point. A non-null value makes the listener treat the next result as the start.
     */
    private LatLng startLatLng;

    /**
     * Pending end point. It is cleared once its result is handled, which then triggers title
     * building and the release of the geocoder.
     */
    private LatLng endLatLng;

    /**
     * Start address parts, kept so that the end address can leave out the city when both points
     * are in the same city.
     */
    private ReverseGeoCodeResult.AddressComponent startAddressComponent;

    /**
     * The route being geocoded. It doubles as the claim flag that is checked and set under
     * synchronized(this).
     */
    private Lushu lushu;

    /**
     * Created lazily by initGeoCoder and destroyed when the pass ends, so each pass gets a new
     * instance.
     */
    private GeoCoder geoCoder;

    private void initGeoCoder() {
        if (geoCoder != null) {
            return;
        }
        // One listener handles both lookups in order. A result is taken as the start while
        // startLatLng is set, and as the end afterwards. Forward geocode results are ignored.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                BikeLogger.logDebug("dev", "onGetReverseGeoCodeResult, address = " + reverseGeoCodeResult.getAddress());
                if (lushu != null && startLatLng != null) {
                    //起始点逆解析地址
                    startAddressComponent = reverseGeoCodeResult.getAddressDetail();
                    if (startAddressComponent != null) {
                        // The start address joins city, street and street number with no
                        // separators. For example, city "A", street "B" and number "5" give "AB5".
                        lushu.setStartAddress(startAddressComponent.city
                                + startAddressComponent.street
                                + startAddressComponent.streetNumber);
                    }
                    // Clearing startLatLng makes the next result count as the end. If endLatLng is
                    // already null, the block below finishes the pass right away.
                    startLatLng = null;
                    if (endLatLng != null) {
                        reverseGeocode(endLatLng);
                    }
                } else if (lushu != null && endLatLng != null) {
                    ReverseGeoCodeResult.AddressComponent endAddressComponent = reverseGeoCodeResult.getAddressDetail();
                    if (endAddressComponent != null) {
                        // The end address leaves out the city unless it differs from the start
                        // city. For example, a start in X and an end in Y give "Y" + street +
                        // number; both in X give street + number.
                        String endAddress = endAddressComponent.street + endAddressComponent.streetNumber;
                        if (startAddressComponent != null && startAddressComponent.city != null
                                && !startAddressComponent.city.equals(endAddressComponent.city)) {
                            //如果城市不同，加在前面
                            endAddress = endAddressComponent.city + endAddress;
                        }
                        lushu.setEndAddress(endAddress);
                    }
                    endLatLng = null;
                    startAddressComponent = null;
                }
                // The geocoder is released once the end result has arrived, and the title is built
                // only when both addresses are non-empty. Until then the lushu field stays set,
                // and checkLushuPoints will not start a lookup for any other route.
                if (lushu != null && endLatLng == null) {
                    if (!TextUtils.isEmpty(lushu.getStartAddress()) && !TextUtils.isEmpty(lushu.getEndAddress())) {
                        // Uses the same placeholder format as createBiciLushuSmoothed and saves
                        // the route. If an address is still empty, the default title and the
                        // partial addresses stay only in memory.
                        String title = App.getInstance().getString(R.string.lushu_title_placeholder, lushu.getStartAddress(), lushu.getEndAddress());
                        lushu.setTitle(title);
                        lushu.save();
                    }
                    // Clearing the field under the same lock that checkLushuPoints uses lets a
                    // later route claim the next geocoding pass.
                    synchronized (MapDataPresenter.this) {
                        lushu = null;
                    }
                    releaseGeoCoder();
                }
            }
        });
    }

    private boolean isSameLatLng(LatLng start, LatLng end) {
        return start != null && end != null && start.latitude == end.latitude && start.longitude == end.longitude;
    }

    private void reverseGeocode(LatLng temp) {
        if (geoCoder != null && temp != null) {
            // The point is converted with CoordinateTransform.toGpsCoordinate before the request.
            // Nothing is sent if the geocoder has been released or the point is null.
            LatLng gpsLatlng = CoordinateTransform.toGpsCoordinate(temp);
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
            reverseGeoCodeOption.location(gpsLatlng);
            geoCoder.reverseGeoCode(reverseGeoCodeOption);
        }
    }

    private void releaseGeoCoder() {
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    public Observable<List<LatestLocation>> loadLatestLocations(long clubId, int sportType) {
        okhttp3.Call call = ApiClient2.getMembersLocation(clubId, sportType);
        // There is no observeOn, so the location list is delivered on the io thread.
        return Observable.create(new ObservableRequests.CallBuilder(call).buildJsonObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<List<LatestLocation>>>() {
                    @Override
                    public Observable<List<LatestLocation>> call(ApiResponse response) {
                        return toLocations(response);
                    }

                    private Observable<List<LatestLocation>> toLocations(ApiResponse response) {
                        try {
                            // A 400 from the response's code() is turned into an ApiException before
                            // the body is read.
                            if (response.getResponse().code() == 400) {
                                return Observable.error(NetSubscribe.ApiException.fromBody(400, "wait for approve"));
                            }
                            String json = response.readBody();
                            // The body must be a top-level JSON array. Any other shape throws
                            // JSONException, which fails the stream; this method does not print
                            // it.
                            JSONArray locationsArray = new JSONArray(json);
                            List<LatestLocation> locations = new ArrayList<LatestLocation>();
                            // Entries whose server user id equals the signed-in user's id are
                            // dropped, so only other members' locations are emitted.
                            long userId = AppSettings.getInstance().getUserId();
                            for (int i = 0; i < locationsArray.length(); i++) {
                                JSONObject locationJson = locationsArray.getJSONObject(i);
                                LatestLocation location = new LatestLocation(locationJson);
                                if (location.getServerUser().getUserId() != userId) {
                                    locations.add(location);
                                }
                            }
                            return Observable.just(locations);
                        } catch (IOException | JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    @Override
    public Observable<MapPOI> saveMapPoi(final MapPOI poi) {
        // The request is built from poi's own id. The response then updates that same poi
        // instance, and that instance is what the stream emits.
        okhttp3.Call call = ApiClient2.updateServicePoint((int) poi.getPoiID(), 3, 1);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<? extends MapPOI>>() {
                    @Override
                    public Observable<? extends MapPOI> call(String json) {
                        return savePoi(json);
                    }

                    // place holds the last entry of "data", and the POI is saved only when that
                    // array had at least one entry. Ext stores that last entry. The POI is
                    // emitted even when nothing was saved, including on
                    // JSONException.
                    private Observable<? extends MapPOI> savePoi(String json) {
                        Place place = null;
                        String placeExt = null;
                        try {
                            JSONObject root = new JSONObject(json);
                            JSONArray array = root.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject placeJson = array.getJSONObject(i);
                                place = new Place(placeJson);
                                placeExt = placeJson.toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (place != null) {
                            poi.setExt(placeExt);
                            poi.save();
                        }
                        return Observable.just(poi);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
