/*
 * Shows one point, read from the Intent's latitude and longitude extras, on a map fragment chosen
 * from the saved map type and tile settings, with zoom buttons and a map-switch control.
 * MapTileChooser can replace the fragment; the new one gets the same listeners and resets
 * mapReady, which blocks tile selection until that map reports ready. Each ready callback turns
 * the zoom buttons back on as the limits allow and adds the user marker again, so the point is
 * still shown after a map switch. Zoom changes keep each button enabled only while the level is
 * inside the fragment's limits.
 */
package im.xingzhe.activity.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapTileChooser;

/**
 * 单点或多点展示页面
 */
public class MultiMapPointDisplayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MultiMapPointDisplayActivity";

    /**
     * ButterKnife.inject fills these in onCreate; they are package-private so the injector class
     * can assign them.
     */
    @InjectView(R.id.map_container)
    FrameLayout mapContent;
    @InjectView(R.id.mapChangeBtn)
    ImageButton mapChangeBtn;
    @InjectView(R.id.zoomIn)
    ImageButton zoomIn;
    @InjectView(R.id.zoomOut)
    ImageButton zoomOut;

    /**
     * False from creation, and again after each fragment replacement, until the current map fires
     * onMapReady; the tile chooser reads it through isTileSelectable.
     */
    private boolean mapReady;
    /**
     * Swapped by the tile chooser. The listeners read this field when they run, not the fragment
     * they were first bound to.
     */
    BaseMapFragment mapFragment;
    private MapTileChooser mapSwitcher;

    private BaseMapFragment.MapReadyListener mapReadyListener;

    private LatLng userPoint;
    /**
     * Passed unchanged to whichever fragment factory is used.
     */
    private int mapMode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_map_point_dispaly);
        ButterKnife.inject(this);
        initToolbar(true);

        mapChangeBtn.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);

        // Missing extras default to 0, so without coordinates the point lands at latitude 0,
        // longitude 0.
        double latitude = getIntent().getDoubleExtra("latitude" ,0);
        double longitude = getIntent().getDoubleExtra("longitude" ,0);

        userPoint = new LatLng(latitude , longitude);

        // Type 1, the default, picks the Baidu fragment at zoom 17, with the point converted by
        // toGpsCoordinate. Any other type picks the OSM fragment at zoom 15, with the point
        // converted by toGcj02.
        int mapType = AppSettings.getInstance().getInt("map_choose_type", 1);
        int mapTile = AppSettings.getInstance().getInt("map_choose_tile", 0);
        if (mapType == 1) {
            LatLng point = CoordinateTransform.toGpsCoordinate(userPoint);
            mapFragment = BaiduMapFragment.newInstance(point.latitude ,point.longitude, false, 17f, mapMode, mapTile);
        } else {
            LatLng point = CoordinateTransform.toGcj02(userPoint);
            mapFragment = OsmMapFragment.newInstance(point.latitude, point.longitude, false, 15, mapMode, mapTile);
        }
        mapSwitcher = new MapTileChooser(mapChangeBtn, mapContent, mapFragment, mapTile, new MapTileChooser.TileChangeListener() {
            @Override
            public void onFragmentReplaced(BaseMapFragment baseMapFragment, int tileId) {
                // Ignores a null fragment and the one already shown. Listeners are bound to the
                // new fragment before the replace transaction is committed, so they are in place
                // when the new map starts up.
                if (baseMapFragment != null && !baseMapFragment.equals(MultiMapPointDisplayActivity.this.mapFragment)) {
                    MultiMapPointDisplayActivity.this.mapFragment = baseMapFragment;
                    bindMapListeners();
                    mapReady = false;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.map_container, mapFragment)
                            .commit();
                }
            }

            @Override
            public void onMapIdTileChanged(long mapId, int tileId) {
                // single or multi point don't care mapId and tileId
            }

            @Override
            public boolean isTileSelectable() {
                return mapReady;
            }
        });

        mapReadyListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment mapFragment) {
                mapReady = true;

                // Reads the activity's current fragment rather than the callback argument. Buttons
                // are only switched on here; switching them off is left to onZoomChanged.
                if (!zoomIn.isEnabled() && MultiMapPointDisplayActivity.this.mapFragment.getZoomLevel() < MultiMapPointDisplayActivity.this.mapFragment.getZoomLimit(true)) {
                    zoomIn.setEnabled(true);
                }
                if (!zoomOut.isEnabled() && MultiMapPointDisplayActivity.this.mapFragment.getZoomLevel() > MultiMapPointDisplayActivity.this.mapFragment.getZoomLimit(false)) {
                    zoomOut.setEnabled(true);
                }

                // Adds the marker on every ready callback, which also covers a fragment swapped in
                // by the tile chooser.
                showUserPoint(userPoint);
            }
        };

        bindMapListeners();

        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
    }

    /**
     * Converts the raw Intent point to suit the current fragment type, with toGpsCoordinate for
     * Baidu and toGcj02 otherwise, then adds the user marker with anchor values 0.50 and 0.94.
     */
    void showUserPoint(LatLng p) {
        LatLng point = p;
        if (mapFragment instanceof BaiduMapFragment) {
            point = CoordinateTransform.toGpsCoordinate(p);
        } else {
            point = CoordinateTransform.toGcj02(p);
        }
        Drawable markerIcon = getResources().getDrawable(R.drawable.user_in_map);
        mapFragment.addMarker(0, point, markerIcon, null, 0.50f, 0.94f);
    }

    /**
     * Must run whenever mapFragment changes, because the listeners belong to the fragment
     * instance; it is called in onCreate and after each replacement.
     */
    private void bindMapListeners() {
        mapFragment.setMapListener(mapReadyListener);

        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object, Object, Object, Object>() {
            @Override
            public void onZoomChanged(float zoomLevel) {
                // A button changes state only when the level crosses its limit. For example, with
                // an upper limit of 19, zoomIn turns off once the level reaches 19 and turns back
                // on as soon as it drops below 19.
                if (zoomIn.isEnabled()) {
                    if (zoomLevel >= mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(false);
                    }
                } else {
                    if (zoomLevel < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                }

                // The lower limit works the same way in reverse: zoomOut is disabled at or below
                // it and enabled again above it.
                if (zoomOut.isEnabled()) {
                    if (zoomLevel <= mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(false);
                    }
                } else {
                    if (zoomLevel > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }
            }

            @Override
            public void onMapClick(Object map, Object point) {

            }

            @Override
            public void onMarkerClick(Object marker) {

            }

            @Override
            public void onMapStatusChanged(Object map, boolean finished) {

            }

            @Override
            public void onMapLongClick(Object map, Object point) {

            }

            @Override
            public void onPolylineClick(Object polyline) {

            }
        });

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomIn:
                if (mapFragment != null) {
                    // Logs the level before zooming; taps are ignored while no fragment exists.
                    BikeLogger.logInfo(TAG, "onClick: zoom in "+mapFragment.getZoomLevel());
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    BikeLogger.logInfo(TAG, "onClick: zoom out "+mapFragment.getZoomLevel());
                    mapFragment.zoomOut();
                }
                break;
            case R.id.mapChangeBtn:
                mapSwitcher.showPopup();
                break;
        }
    }
}
