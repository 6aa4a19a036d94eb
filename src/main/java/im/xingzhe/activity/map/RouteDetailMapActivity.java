/*
 * Loads one stored route through LushuDetailPresenter and shows it on a map with its altitude
 * chart and slope table. showLushu sets the title, places a Baidu or OSM map fragment centred on
 * the route's first point, and hands the route back to the presenter. The presenter then delivers
 * the chart data through showDetailPoints and showDetailSlopes.
 */
package im.xingzhe.activity.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.route.RouteChartHelper;
import im.xingzhe.activity.route.SlopeTableAdapter;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.mvp.presetner.LushuDetailPresenter;
import im.xingzhe.mvp.view.compare.LushuDetailView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapDefaults;

import java.util.List;

/**
 * A local route (lushu_id) drawn on the map type chosen in the settings, with its altitude chart
 * and slopes.
 */
public class RouteDetailMapActivity extends BaseActivity implements LushuDetailView {

    private LushuDetailPresenter presenter;
    private LineChart chart;
    private RouteChartHelper chartHelper;
    private RecyclerView slopeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail_map);
        initToolbar(true);
        chart = (LineChart) findViewById(R.id.route_altitude_chart_view);
        chartHelper = new RouteChartHelper(chart, true, 6);
        slopeList = (RecyclerView) findViewById(R.id.route_level_list_view);
        slopeList.setLayoutManager(new LinearLayoutManager(this));
        presenter = new LushuDetailPresenter(this);
        // A missing id reads as 0.
        presenter.loadLushu(getIntent().getLongExtra("lushu_id", 0));
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void clearDetail() {
        chart.clear();
        slopeList.setAdapter(null);
    }

    @Override
    public void showLushu(final Lushu lushu) {
        setTitle(lushu.getTitle());
        List<LushuPoint> points = LushuPoint.getByLushuId(lushu.getId());
        // A route with no points is centred on the default map location, so get(0) is never called
        // on an empty list.
        LatLng start = points.isEmpty() ? MapDefaults.getDefaultLocation() : points.get(0).getLatLng();
        // As on the other map screens: type 1 is Baidu on GPS coordinates, others OSM on GCJ-02.
        int mapTile = AppSettings.getInstance().getInt("map_choose_tile", 0);
        BaseMapFragment mapFragment;
        // Map type 1, which is also the default, picks Baidu; any other value picks OSM.
        if (AppSettings.getInstance().getInt("map_choose_type", 1) == 1) {
            LatLng point = CoordinateTransform.toGpsCoordinate(start);
            // Both branches use zoom 14 and the same flags, so the two maps open alike and only
            // the coordinate conversion differs.
            mapFragment = BaiduMapFragment.newInstance(point.latitude, point.longitude, false, 14f, 1, mapTile);
        } else {
            LatLng point = CoordinateTransform.toGcj02(start);
            mapFragment = OsmMapFragment.newInstance(point.latitude, point.longitude, false, 14, 1, mapTile);
        }
        // The route is drawn from the ready callback, after the fragment's map exists.
        mapFragment.setMapListener(new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                // Uses the first entry of lushu_colors, a colour string that Color.parseColor
                // reads.
                fragment.drawLushu(lushu, Color.parseColor(getResources().getStringArray(R.array.lushu_colors)[0]), false);
            }
        });
        // Added, not replaced: each call of showLushu puts another map fragment into the
        // container.
        getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, mapFragment).commit();
        // Its profile points, then its slopes.
        presenter.saveLushu(lushu);
    }

    @Override
    public void showDetailSlopes(List<RouteSlope> slopes) {
        // A new adapter on each call, so the table shows only the latest slopes; the chart marks
        // the same list.
        slopeList.setAdapter(new SlopeTableAdapter(slopes));
        chartHelper.setSlopes(slopes);
    }

    @Override
    public void showDetailPoints(List<LushuPoint> points, List<Float> distances) {
        chartHelper.setData(points, distances);
    }

    /**
     * Comes when there is no such route.
     */
    @Override
    public void finishLoading() {
        // The loading dialog is dismissed before finishing, so it does not outlive the screen.
        dismissDialog();
        finish();
    }
}
