/*
 * Lets the user pick a location by panning a Baidu or OSM map under a pin fixed at the map's
 * center. It returns the picked coordinate, a reverse-geocoded address and the incoming index as
 * the activity result. onCreate reads the start center and a list of points from the intent,
 * builds the map fragment for the stored map type and binds listeners. Each map status change
 * recomputes `center` and queries the address again, and a text search moves the map through a
 * geocoding HTTP request. `center`, `mapFragment` and `resultIntent` are shared by these
 * callbacks, and bindMapFragment must run whenever `mapFragment` is replaced.
 */
package im.xingzhe.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.network.BaiduMapApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.ui.KeyboardUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MultiMapPointSelectActivity extends BaseActivity implements View.OnClickListener{

    private static final String logTag = "MultiMapPointSelectActivity";

    @InjectView(R.id.map_container) FrameLayout mapContent;
    @InjectView(R.id.mapChangeBtn)
    ImageButton mapChangeBtn;

    @InjectView(R.id.zoomIn) ImageButton zoomIn;
    @InjectView(R.id.zoomOut) ImageButton zoomOut;

    @InjectView(R.id.searchBtn) Button searchBtn;
    @InjectView(R.id.searchText) EditText searchText;

    @InjectView(R.id.pointMarker) LinearLayout pointMarker;
    @InjectView(R.id.markerInfoView) TextView markerInfoView;

    /**
     * Passed to both fragment factories and never reassigned in this class.
     */
    private int mapType = 1;
    private MapTileChooser mapTypeSwitcher;

    private GeoCoder geoCoder;
    /**
     * The location returned on confirm; map moves and searches store it after converting with
     * bd09ToWgs84 or toWgs84.
     */
    private LatLng center;

    /**
     * Set true by onMapReady and false when a fragment is swapped in; the tile chooser reads it
     * through isTileSelectable, so switching again waits until the new map reports ready.
     */
    private boolean mapMoved;

    private ArrayList<BiciLatlng> points;
    /**
     * The point at this index is not drawn as a marker, and its name is shown in markerInfoView
     * instead; the index is echoed back unchanged on confirm.
     */
    private int selectedIndex;

    /**
     * Collects "address" from each reverse-geocode reply, each one overwriting the last, then gets
     * index, latitude and longitude on confirm.
     */
    private Intent resultIntent = new Intent();

    BaseMapFragment mapFragment;
    private BaseMapFragment.MapReadyListener mapStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_point_select);
        ButterKnife.inject(this);

        mapChangeBtn.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 处理事件
                searchAddress(searchText.getText().toString());
                return true;
            } else {
                return false;
            }
            }
        });

        initToolbar(true);

        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);

        // A zero in either coordinate counts as missing: latitude 0 with longitude 116 still falls
        // back to the default location.
        if (latitude == 0 || longitude == 0) {
                center = MapDefaults.getDefaultLocation();
        } else {
            center = new LatLng(latitude, longitude);
        }

        selectedIndex = getIntent().getIntExtra("index", 0);
        // May be null when the extra is absent; onMapReady checks for that before drawing markers.
        points = getIntent().getParcelableArrayListExtra("latlng_list");
        //默认map类型
        int defaultMapType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);
        int defaultTileType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        // A stored type of 1 builds a Baidu fragment at zoom 17 with the center passed through
        // toGpsCoordinate; any other value builds an OSM fragment at zoom 15 with toGcj02.
        if (defaultMapType == 1) {
            LatLng gpsHere = CoordinateTransform.toGpsCoordinate(center);
            mapFragment = BaiduMapFragment.newInstance(gpsHere.latitude, gpsHere.longitude,
                    false, 17.0f, mapType, defaultTileType);

        } else {
            LatLng gcjHere = CoordinateTransform.toGcj02(center);
            mapFragment = OsmMapFragment.newInstance(gcjHere.latitude, gcjHere.longitude,
                    false, 15, mapType, defaultTileType);
        }

        mapTypeSwitcher = new MapTileChooser(mapChangeBtn, mapContent, mapFragment,
                defaultTileType, new MapTileChooser.TileChangeListener() {
                    @Override
                    public void onFragmentReplaced(BaseMapFragment fragment, int tileType) {
                        // Null or same-fragment callbacks are ignored. Otherwise the new
                        // fragment's listeners are bound before it replaces the old view.
                        if ( (fragment != null) && !fragment.equals(mapFragment)) {
                            //地图类型改变
                            mapFragment = fragment;
                            bindMapFragment();
                            mapMoved = false;
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.map_container, mapFragment).commit();
                        }
                    }

                    @Override
                    public void onMapIdTileChanged(long mapId, int tileType) {

                    }

                    @Override
                    public boolean isTileSelectable() {
                        return mapMoved;
                    }
                });

        mapStatusListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                // Re-enables a zoom button only while the level is strictly inside that limit,
                // since onZoomChanged may have disabled it on an earlier fragment.
                mapMoved = true;

                if (!zoomIn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    zoomIn.setEnabled(true);
                }
                if (!zoomOut.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    zoomOut.setEnabled(true);
                }

                // Every point except the selected one becomes an overlay, so a list of three with
                // index 1 adds markers for points 0 and 2.
                if (points != null) {
                    for (int i = 0; i < points.size(); i++) {
                        BiciLatlng point = points.get(i);
                        if (selectedIndex == i) {
                            markerInfoView.setVisibility(View.VISIBLE);
                            markerInfoView.setText(point.getName());
                        } else {
                            addMarker(point);
                        }
                    }
                }
            }
        };


        // Listeners are set before the fragment is committed to the container.
        bindMapFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();

        //map添加到布局后移动marker位置
        mapContent.post(new Runnable() {
            @Override
            public void run() {
                pointMarker.post(new Runnable() {

                    @Override
                    public void run() {
                        float markerTargetY = mapContent.getY() + mapContent.getHeight()/2 - pointMarker.getHeight() * 0.94f;
                        pointMarker.setY(markerTargetY);
                    }
                });
            }
        });

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Only reverse lookups matter here; forward geocoding goes through BaiduMapApi in
                // searchAddress.
                resultIntent.putExtra("address", result.getAddress());
            }
        });

        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        // Looks up the address of the starting center so a result exists even if the map is never
        // moved.
        option.location(CoordinateTransform.toGpsCoordinate(center));
        geoCoder.reverseGeoCode(option);
    }

    /**
     * Attaches the ready listener and an event listener to the current fragment; of the events,
     * only status changes and zoom changes do anything.
     */
    void bindMapFragment() {
        mapFragment.setMapListener(mapStatusListener);
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object,Object,Object,Object>() {
            @Override
            public void onMapClick(Object map, Object latLng) {

            }

            @Override
            public void onMapLongClick(Object map, Object latLng) {

            }

            @Override
            public void onMapStatusChanged(Object map, boolean finished) {
                if(mapFragment == null) {
                    return;
                }
                LatLng mapCenter = mapFragment.getCenter();
                //反编码查询地址
                if(mapFragment instanceof BaiduMapFragment) {
                    //百度地图
                    center = CoordinateTransform.bd09ToWgs84( mapCenter);
                } else {
                    center = CoordinateTransform.toWgs84(mapCenter);
                    mapCenter = CoordinateTransform.toCoordinateType(mapCenter);
                }
                ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                option.location(mapCenter);
                geoCoder.reverseGeoCode(option);
            }
            @Override
            public void onPolylineClick(Object polyline) {

            }
            @Override
            public void onMarkerClick(Object marker) {
            }
            @Override
            public void onZoomChanged(float currentZoomLevel) {
                // Each button flips state only when the level crosses its limit. With an upper
                // limit of 19, reaching 19 disables zoomIn and dropping to 18.5 enables it again;
                // zoomOut works the same way against getZoomLimit(false).
                if (zoomIn.isEnabled()) {
                    if (currentZoomLevel >= mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(false);
                    }
                } else {
                    if (currentZoomLevel < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                }
                if (zoomOut.isEnabled()) {
                    if (currentZoomLevel <= mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(false);
                    }
                } else {
                    if (currentZoomLevel > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Builds a labelled marker view and converts the point with the same function onCreate uses
     * for the current map type. It is anchored at its horizontal middle and 94% down. Nothing is
     * added when mapFragment is null.
     */
    public void addMarker(BiciLatlng location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        View markerWithText = getLayoutInflater().inflate(R.layout.map_marker_with_text, mapContent, false);
        TextView nameText = (TextView) markerWithText.findViewById(R.id.nameView);
        nameText.setText(location.getName());
        nameText.setBackgroundResource(R.drawable.ring_2dip_no_side_gray800);


        if (mapFragment != null) {
            LatLng pos = mapFragment instanceof BaiduMapFragment? CoordinateTransform.toGpsCoordinate(position) : CoordinateTransform.toGcj02(position);
            mapFragment.addViewOverlay(0, pos, markerWithText, 0.5f, 0.94f);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_point_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Confirm returns the index, the current center and whatever address reply arrived last.
        // Every other item falls through to the superclass.
        if (id == R.id.point_select_confirm) {

            resultIntent.putExtra("index", selectedIndex);
            resultIntent.putExtra("latitude", center.latitude);
            resultIntent.putExtra("longitude", center.longitude);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapChangeBtn:
                // A tile choice arrives back through onFragmentReplaced or onMapIdTileChanged.
                mapTypeSwitcher.showPopup();
                break;

            case R.id.zoomIn:
                if (mapFragment != null) {
                    BikeLogger.logInfo(logTag, "onClick: zoom in " + mapFragment.getZoomLevel());
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    BikeLogger.logInfo(logTag, "onClick: zoom out " + mapFragment.getZoomLevel());
                    mapFragment.zoomOut();
                }
                break;
            case R.id.searchBtn:
                searchAddress(searchText.getText().toString());
                break;

        }
    }

    /**
     * Hides the keyboard, shows a loading dialog and sends the text, which may be empty, to
     * BaiduMapApi.geocode. Both callback paths dismiss the dialog before handling the outcome.
     */
    void searchAddress(String address) {
        KeyboardUtils.hideKeyboard(searchText);

        Callback geoCodeCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissDialog();
                App.getInstance().showToastRes(R.string.network_err);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissDialog();

                String body = response.body().string();

                BikeLogger.logDebug("response", " response : " + response + " body : " + body);

                try {
                    JSONObject bodyJson = new JSONObject(body);
                    // A non-zero status means the search failed. Missing keys or malformed JSON
                    // throw and reach the catch below, which shows the same toast.
                    int status = bodyJson.getInt("status");
                    if (status != 0) {
                        App.getInstance().showToastRes(R.string.search_address_failed);
                    } else {
                        JSONObject locationJson = bodyJson.getJSONObject("result").getJSONObject("location");
                        double lat = locationJson.getDouble("lat");
                        double lng = locationJson.getDouble("lng");

                        LatLng latLng = new LatLng(lat, lng);
                        // The returned location is treated as BD-09: bd09ToWgs84 gives the stored
                        // center, and the raw value is used for the reverse-geocode query.
                        center = CoordinateTransform.bd09ToWgs84(latLng);

                        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                        option.location(latLng);
                        geoCoder.reverseGeoCode(option);

                        // A Baidu map takes the returned coordinate as is, while OSM gets it
                        // converted with bd09ToGcj02.
                        if (mapFragment instanceof BaiduMapFragment) {
                            //百度地图
                            mapFragment.setCenter(latLng.latitude, latLng.longitude);

                        } else {
                            //osm地图
                            latLng = CoordinateTransform.bd09ToGcj02(latLng);
                            mapFragment.setCenter(latLng.latitude, latLng.longitude);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    App.getInstance().showToastRes(R.string.search_address_failed);
                }
            }
        };

        showLoadingDialog(R.string.searching);
        BaiduMapApi.geocode(geoCodeCallback, address);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the geocoder created in onCreate once the activity is destroyed.
        if(geoCoder != null) {
            geoCoder.destroy();
        }
    }
}
