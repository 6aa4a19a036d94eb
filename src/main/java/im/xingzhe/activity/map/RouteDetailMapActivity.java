package im.xingzhe.activity.map;

import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapDefaults;

import java.util.List;

/**
 * A local route (lushu_id) drawn on the map type chosen in the settings.
 */
public class RouteDetailMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Lushu lushu = Lushu.getById(getIntent().getLongExtra("lushu_id", 0));
        if (lushu == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_event);
        initToolbar(true);
        setTitle(lushu.getTitle());
        List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
        LatLng start = points.isEmpty() ? MapDefaults.getDefaultLocation() : points.get(0).getLatLng();
        // As on the other map screens: type 1 is Baidu on GPS coordinates, others OSM on GCJ-02.
        int mapTile = AppSettings.getInstance().getInt("map_choose_tile", 0);
        BaseMapFragment mapFragment;
        if (AppSettings.getInstance().getInt("map_choose_type", 1) == 1) {
            LatLng point = CoordinateTransform.toGpsCoordinate(start);
            mapFragment = BaiduMapFragment.newInstance(point.latitude, point.longitude, false, 14f, 1, mapTile);
        } else {
            LatLng point = CoordinateTransform.toGcj02(start);
            mapFragment = OsmMapFragment.newInstance(point.latitude, point.longitude, false, 14, 1, mapTile);
        }
        mapFragment.setMapListener(new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                fragment.drawLushu(lushu, Color.parseColor(getResources().getStringArray(R.array.lushu_colors)[0]), false);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, mapFragment).commit();
    }
}
