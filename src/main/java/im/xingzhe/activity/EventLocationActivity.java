/*
 * Shows one event location on a Baidu map, together with an info window holding the passed address
 * and a reverse-geocoded one. onCreate reads the coordinates, sets up the GeoCoder listener first
 * and then the map. showLocation converts the point, moves the map, drops a marker, opens the
 * window and starts the reverse lookup. When the lookup returns, the window is refilled on the UI
 * thread, so the geocoded line appears only after the result arrives.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.view.MapZoomView;

public class EventLocationActivity extends BaseActivity {

    @InjectView(R.id.mapView) MapView mapView;
    @InjectView(R.id.zoomView) MapZoomView zoomView;

    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    private LatLng location;

    private RelativeLayout popView;
    private TextView poiAddressView;
    private String poiAddress;
    private TextView geoAddressView;
    private String geoAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_location);
        ButterKnife.inject(this);
        initToolbar(true);

        // The current location is the fallback for each missing coordinate extra separately.
        LatLng cur = AppSettings.getInstance().getCurLocation();
        poiAddress = getIntent().getStringExtra("addr");
        double lat = getIntent().getDoubleExtra("lat", cur.latitude);
        double lng = getIntent().getDoubleExtra("lng", cur.longitude);
        location = new LatLng(lat, lng);

        // The GeoCoder must exist before initMap, because showLocation requests the reverse lookup
        // straight away.
        initGeoCoder();
        initMap();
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

    /**
     * Releases the geocoder, turns off the location layer, then destroys the map view and drops
     * the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        geoCoder.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    private void initMap() {
        baiduMap = mapView.getMap();

        // The built-in zoom buttons are hidden because zoomView drives the same BaiduMap.
        mapView.showZoomControls(false);
        zoomView.setBaiduMap(baiduMap);

        showLocation(location);
    }

    private void showLocation(LatLng latLng) {
        // The converted point is used for the camera, the marker, the info window and the reverse
        // lookup alike.
        latLng = CoordinateTransform.toGpsCoordinate(latLng);
        //移动到该位置, 并放大到合适级别
        BaiduMapUtils.animateMapStatus(baiduMap, MapStatusUpdateFactory.newLatLngZoom(latLng, 17));

        //显示位置标注Pin
        BaiduMapUtils.addIconMarker(baiduMap, latLng, R.drawable.user_in_map);

        showInfoWindow(latLng);
        requestReverseGeoCode(latLng);
    }

    private void createPopView() {
        popView = (RelativeLayout) View.inflate(EventLocationActivity.this, R.layout.event_location_pop_view, null);
        poiAddressView = (TextView) popView.findViewById(R.id.poi_address);
        poiAddressView.setText(poiAddress);
        geoAddressView = (TextView) popView.findViewById(R.id.geo_address);
    }

    /**
     * The pop view is inflated once and reused; on the first call geoAddress is still null, so
     * only the passed address has a value.
     */
    private void showInfoWindow(LatLng latLng) {
        if (popView == null) {
            createPopView();
        }

        if (geoAddressView != null) {
            geoAddressView.setText(geoAddress);
        }

        //显示InfoWindow
        InfoWindow infoWindow = new InfoWindow(popView, latLng, 0);
        baiduMap.showInfoWindow(infoWindow);
    }

    private void initGeoCoder() {
        // 初始化 GeoCoder
        geoCoder = GeoCoder.newInstance();

        //初始化搜索结果监听
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            // 地址 -> 经纬度
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            // 经纬度 -> 地址
            public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult rg) {
                BikeLogger.logDebug("dev", "ReverseGeoCodeResult : " + rg.getAddress() + " , " +
                        rg.getAddressDetail() + " , " + rg.toString());

                // The result is applied through runOnUiThread because it updates a view and the
                // map's info window.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        geoAddress = rg.getAddress();
                        // The point is recomputed from the stored location with the same
                        // conversion, so the refreshed window sits where the first one did.
                        LatLng latLng = CoordinateTransform.toGpsCoordinate(location);
                        showInfoWindow(latLng);
                    }
                });
            }
        });
    }

    private void requestReverseGeoCode(LatLng latLng) {
        // Skips the lookup if the geocoder has not been created.
        if (geoCoder != null) {
            ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng);
            geoCoder.reverseGeoCode(option);
        }
    }
}
