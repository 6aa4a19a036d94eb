/*
 * Lets the user pick an event's starting point on a Baidu map and returns it as a BiciLatlng
 * result. The map opens on the passed-in point or on the current location. Whenever the map stops
 * moving, its center is reverse geocoded and the returned POIs fill the list; a typed address is
 * geocoded first and then reverse geocoded the same way. poiList is shared by the geocode
 * callbacks, the POI search callback, the list adapter and the final confirmation, while
 * biciLatlng gathers address, city, province and coordinates along the way. Done or back turns the
 * selected row into the result, asking for a name when the POI has none.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.PoiAdapter;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.MapZoomView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class EventStartPointSelectActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener {

    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    /**
     * Result being built: taken from the intent or created empty, updated by reverse geocoding and
     * map moves, and sent back as the bici_latlng extra.
     */
    private BiciLatlng biciLatlng;
    private PoiSearch poiSearch;
    /**
     * Nearby search settings: 1000 m radius, up to 50 POIs, first page; location and keyword are
     * filled in on each call.
     */
    private PoiNearbySearchOption nearbyOption;
    private PoiAdapter poiAdapter;

    @InjectView(R.id.mapView)
    MapView mapView;

    @InjectView(R.id.searchText)
    EditText searchEdit;

    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.zoomView)
    MapZoomView zoomView;

    /**
     * Rows shown in the list; cleared when a reverse geocode is sent and refilled from its result
     * or from a POI search.
     */
    private List<PoiInfo> poiList = new ArrayList<>();
    /**
     * Time of the last map movement callback, used to wait until the map has been still for a
     * second.
     */
    private long lastMapChangeTime = 0;
    private Handler handler = new Handler();
    /**
     * Set when a list row is tapped, so the map move that follows does not replace the list with a
     * new reverse geocode.
     */
    private boolean skipReverseGeocode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_point_select);

        ButterKnife.inject(this);
        initToolbar(true);

        setupViews();
    }

    public void setupViews() {

        poiAdapter = new PoiAdapter(this);
        listView.setAdapter(poiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is highlighted first; the map then animates to it, and onMapSettled
                // consumes the skip flag once the move settles.
                poiAdapter.setSelectedPosition(position);
                poiAdapter.notifyDataSetChanged();

                if (poiList != null) {
                    skipReverseGeocode = true;
                    moveMapTo(poiList.get(position).location);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions fall through to the
                // default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    onSearchClick();
                    return true;
                }

                return false;
            }
        });

        baiduMap = mapView.getMap();
        // The map's built-in zoom buttons are hidden, and zoomView drives baiduMap instead.
        mapView.showZoomControls(false);
        zoomView.setBaiduMap(baiduMap);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        nearbyOption = new PoiNearbySearchOption();
        nearbyOption.radius(1000);
        nearbyOption.pageCapacity(50);
        nearbyOption.pageNum(0);

        biciLatlng = getIntent().getParcelableExtra("bici_latlng");
        LatLng latLng;
        if (biciLatlng == null) {
            // 没有传入坐标，使用当前位置
            biciLatlng = new BiciLatlng();
            // A fresh BiciLatlng has no name or city yet; those come later from reverse geocoding
            // and from the chosen POI.
            latLng = AppSettings.getInstance().getCurLocation();
        } else {
            // 有传入位置，使用其经纬度
            latLng = new LatLng(biciLatlng.getLatitude(), biciLatlng.getLongitude());
        }

        BikeLogger.logBike("biciLatlng = " + biciLatlng.getName() + " , " + latLng);

        // The starting point is converted with toGpsCoordinate, and the map is then centered and
        // reverse geocoded on the converted point.
        LatLng gpsLatlng = CoordinateTransform.toGpsCoordinate(latLng);
        moveMapTo(gpsLatlng);

        // The status listener is attached after the first move, and the first reverse geocode is
        // requested directly here rather than waiting for a settle callback.
        baiduMap.setOnMapStatusChangeListener(this);
        reverseGeocode(gpsLatlng);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // geoCoder, poiSearch and the map are set up together in setupViews, so this one null
        // check guards all three.
        if (geoCoder != null) {
            geoCoder.destroy();
            mapView.onDestroy();
            poiSearch.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_start_point, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done confirms with stricter rules than back: an empty list shows a toast, and the name
        // dialog gets a single button.
        if (item.getItemId() == R.id.action_done) {
            confirmSelection(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.searchBtn)
    void onSearchClick() {
        // An empty query only shows a toast; otherwise the text is geocoded as an address, not
        // searched as a POI keyword.
        KeyboardUtils.hideKeyboard(searchEdit);
        String searchStr = searchEdit.getText().toString();
        if (TextUtils.isEmpty(searchStr)) {
            App.getInstance().showToastRes(R.string.input_search);
        } else {
            geocodeAddress(searchStr);
        }
    }

    public void moveMapTo(LatLng location) {
        // Every move animates to zoom level 17 around the given point.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(location, 17f);
        BaiduMapUtils.animateMapStatus(baiduMap, mapStatusUpdate);
    }

    /**
     * 坐标反查地址
     * @param latLng 坐标
     */
    private void reverseGeocode(LatLng latLng) {
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        try {
            // The result arrives later through geoCodeListener, which appends to poiList, so the
            // list is emptied once the request has been sent; if sending throws, the old rows
            // stay.
            geoCoder.reverseGeoCode(option);

            // reset search list
            poiList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 地址查找坐标
     * @param addr 地址
     */
    private void geocodeAddress(String addr) {
        if (geoCoder == null) {
            return;
        }
        // geoCodeListener closes this loading dialog on either outcome.
        showLoadingDialog(R.string.dialog_searching);

        // City for the lookup: the first POI's city, else the current city from settings, else a
        // fixed default, so the request always carries a non-empty city.
        String city = "";
        if (poiList.size() > 0) {
            city = poiList.get(0).city;
        }
        if (TextUtils.isEmpty(city)) {
            city = AppSettings.getInstance().getCurCity();
        }
        if (TextUtils.isEmpty(city)) {
            city = "上海";
        }

        BikeLogger.logBike("geoCodeSearch city = "  + city);

        GeoCodeOption option = (new GeoCodeOption()).address(addr).city(city);
        try {
            geoCoder.geocode(option);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {

        // True between a successful address geocode and the reverse geocode it triggers, so that
        // reply moves the map to its first POI. Replies caused by map moves keep it false, which
        // leaves the map where the user put it.
        boolean fromGeocode; // 是从地址搜索结果还是坐标反查的结果

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            // 搜索地址结果
            if (geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                geoCodeResult.getAddress();
                final LatLng location = geoCodeResult.getLocation();

                fromGeocode = true;

                // The reverse geocode is posted to the handler instead of being called inside this
                // callback; the loading dialog stays up until its result comes back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reverseGeocode(location);
                    }
                });

            } else {
                dismissDialog();
                App.getInstance().showToastRes(R.string.toast_find_no_result);
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // 坐标反查结果
            if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                String address = reverseGeoCodeResult.getAddress();
                List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                String city = "";
                String province = "";
                // City and province stay empty strings when the result has no address detail.
                if (reverseGeoCodeResult.getAddressDetail() != null) {
                    city = reverseGeoCodeResult.getAddressDetail().city;
                    province = reverseGeoCodeResult.getAddressDetail().province;
                }

                BikeLogger.logDebug("hh", "onGetReverseGeoCodeResult city = " + city);

                biciLatlng.setAddress(address);
                biciLatlng.setCity(city);
                biciLatlng.setProvince(province);

                // Rows are appended to the list that reverseGeocode emptied.
                if (poiInfos != null) {
                    poiList.addAll(poiInfos);
                }
                showPoiList(fromGeocode);
                dismissDialog();

                // Cleared on both outcomes, so only the one reply that follows an address search
                // moves the map.
                fromGeocode = false;
            } else {
                dismissDialog();
                fromGeocode = false;
            }
        }
    };

    private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            dismissDialog();
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> results = poiResult.getAllPoi();
                List<PoiInfo> remove = new ArrayList<>();
                // Bus line and subway line entries are dropped, so only POIs of other types reach
                // the list.
                for (PoiInfo info : results) {
                    if (info.type == PoiInfo.POITYPE.BUS_LINE || info.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                        remove.add(info);
                    }
                }
                results.removeAll(remove);

                // A POI search replaces the list outright and moves the map to its first hit.
                poiList.clear();
                poiList.addAll(results);

                showPoiList(true);
            } else {
                App.getInstance().showToastRes(R.string.toast_find_no_result);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Runs on the UI thread because it is called from search callbacks; the map moves only when
     * asked to and the list has rows.
     */
    private void showPoiList(final boolean moveToFirst) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moveToFirst && poiList != null && !poiList.isEmpty()) {
                    moveMapTo(poiList.get(0).location);
                }

                poiAdapter.reloadItems(poiList, true);
            }
        });
    }

    /**
     * Centers the nearby search on the given point and uses the search box text as its keyword.
     */
    private void searchNearbyPoi(LatLng latLng) {
        nearbyOption.location(latLng);
        nearbyOption.keyword(searchEdit.getText().toString());
        poiSearch.searchNearby(nearbyOption);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; confirmSelection decides whether to return a result or just
        // finish.
        confirmSelection(false);
    }

    private void confirmSelection(boolean fromDone) {
        int selected = poiAdapter.getSelectedPosition();
        // Example: with 5 rows and position 2 selected, row 2 becomes the result. With an empty
        // list, Done shows a toast, while back finishes without setting a result.
        if (poiList.size() > selected) {
            PoiInfo poi = poiList.get(selected);
            // The city from reverse geocoding is kept; the POI's city is used only when none was
            // found.
            if (TextUtils.isEmpty(biciLatlng.getCity())) {
                biciLatlng.setCity(poi.city); // 设置选中的地址的城市名
            }
            // The chosen POI's coordinates replace the ones that onMapSettled stored.
            biciLatlng.setLatitude(poi.location.latitude);
            biciLatlng.setLongitude(poi.location.longitude);
            biciLatlng.setAddress(poi.address);
            if (TextUtils.isEmpty(poi.name)) {
                // 没有地点名称，显示输入对话框
                showNameDialog(fromDone);

            } else {
                biciLatlng.setName(poi.name);

                Intent data = new Intent();
                data.putExtra("bici_latlng", biciLatlng);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

        } else {
            if (fromDone) {
                App.getInstance().showToastRes(R.string.event_create_verify_input_address);
            } else {
                finish();
            }
        }
    }

    /**
     * Asks for a place name when the chosen POI has none. From Done only the confirm button shows;
     * from back, a cancel button is also shown, and it finishes without a result.
     */
    private void showNameDialog(boolean singleBtn) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_view, null);
        final EditText addressEdit = (EditText)dialogView.findViewById(R.id.editText);
        Button nagativeBtn = (Button)dialogView.findViewById(R.id.nagativeBtn);
        Button positiveBtn = (Button)dialogView.findViewById(R.id.positiveBtn);
        addressEdit.setHint(R.string.event_create_location_dialog_input_address_name);
        final AlertDialog dialog = new StyledAlertDialogBuilder(this)
                .setView(dialogView)
                .show();

        nagativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(addressEdit);
                dialog.cancel();
                finish();
            }
        });
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open and shows a toast; otherwise the name is
                // stored and the result returned.
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    App.getInstance().showToastRes(R.string.event_create_verify_address_name_null);
                } else {
                    KeyboardUtils.hideKeyboard(addressEdit);
                    biciLatlng.setName(addressEdit.getText().toString());
                    Intent data = new Intent();
                    data.putExtra("bici_latlng", biciLatlng);
                    setResult(Activity.RESULT_OK, data);
                    dialog.cancel();
                    finish();
                }
            }
        });

        if (singleBtn) nagativeBtn.setVisibility(View.GONE);

        KeyboardUtils.showKeyboard(addressEdit);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // no-op
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        // no-op
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        lastMapChangeTime = System.currentTimeMillis();
    }

    /**
     * Waits one second and acts only if no movement was reported during that time. Example: a
     * finish at 0 ms and another change at 300 ms leave 700 ms at the check, so this run is
     * skipped and the next finish callback handles the final position.
     */
    @Override
    public void onMapStatusChangeFinish(final MapStatus mapStatus) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastMapChangeTime > 1000) {
                    // 判断时间距离上次回调已经过了1000毫秒，避免连续回调
                    onMapSettled(mapStatus.target);
                }
            }
        }, 1000);
    }

    private void onMapSettled(LatLng latLng) {
        // After a row tap, one reverse geocode is skipped so the list the user chose from stays;
        // the flag is then cleared so later drags refresh the list again.
        if (!skipReverseGeocode) reverseGeocode(latLng);

        // The settled center is converted with bd09ToWgs84 before it is stored on biciLatlng.
        LatLng gps = CoordinateTransform.bd09ToWgs84(latLng);

        biciLatlng.setLatitude(gps.latitude);
        biciLatlng.setLongitude(gps.longitude);

        skipReverseGeocode = false;
    }

}
