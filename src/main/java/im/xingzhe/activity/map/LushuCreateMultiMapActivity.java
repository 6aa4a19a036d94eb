/*
 * Builds a route from way points that the user adds in two ways: a tap on a hit of a name search,
 * whose hits arrive through showWayPoints, or a point picked on a map screen and returned through
 * onActivityResult. Both ways go through addPoint. finishWayPoints rebuilds the shown list from
 * presenter.getPoints() after each add or removal. showMapPoints refreshes the total distance, and
 * showLushuWayPoints closes the screen with RESULT_OK once the presenter reports the saved route.
 */
package im.xingzhe.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.WayPointSearchAdapter;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.presetner.WayPointPresenter;
import im.xingzhe.mvp.view.compare.LushuWayPointView;
import im.xingzhe.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a route from way points searched by name or picked on the map; the route follows the
 * directions between them. The points, their addresses and the route are WayPointPresenter's.
 */
public class LushuCreateMultiMapActivity extends BaseActivity implements LushuWayPointView {

    /**
     * Request code for the map point picker; onActivityResult takes results only under it.
     */
    private static final int REQUEST_POINT = 1;

    private WayPointPresenter presenter;
    /**
     * Backs searchAdapter: showWayPoints replaces its contents, and taps on the search list read
     * from it by position.
     */
    private final List<WayPoint> found = new ArrayList<>();
    private WayPointSearchAdapter searchAdapter;
    private ArrayAdapter<String> adapter;
    private TextView distanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_create);
        initToolbar(true);
        // Points are handled as the Baidu route type.
        presenter = new WayPointPresenter(Lushu.TYPE_BAIDU, this);
        distanceView = (TextView) findViewById(R.id.distanceView);
        final EditText searchText = (EditText) findViewById(R.id.searchText);
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading or trailing spaces do not change the search; the hits come
                // back through showWayPoints.
                presenter.setName(searchText.getText().toString().trim());
            }
        });
        searchAdapter = new WayPointSearchAdapter(this, found);
        ListView searchList = (ListView) findViewById(R.id.poi_result_list);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hit is added and then the search list is emptied, so the same hit cannot be
                // tapped again from the old results.
                addPoint(found.get(position));
                showWayPoints(new ArrayList<WayPoint>());
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView pointList = (ListView) findViewById(R.id.listView);
        pointList.setAdapter(adapter);
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.getPointAt(position); // removes the point
                // The shown list is rebuilt from the presenter right away, so positions stay in
                // step with presenter.getPoints().
                finishWayPoints();
            }
        });
        findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<BiciLatlng> points = new ArrayList<>();
                // Every point is converted to earth coordinates, so the picker gets them all in
                // one system whatever type each point was built with.
                for (WayPoint p : presenter.getPoints()) {
                    IGeoPoint earth = p.toEarth(true);
                    BiciLatlng point = new BiciLatlng(earth.getLatitude(), earth.getLongitude());
                    // The title is used first and the address is the fallback; if both are null
                    // the point stays unnamed.
                    point.setName(p.getTitle() != null ? p.getTitle() : p.getAddress());
                    points.add(point);
                }
                Intent intent = new Intent(LushuCreateMultiMapActivity.this, MultiMapPointSelectActivity.class)
                        .putExtra("index", points.size()).putParcelableArrayListExtra("latlng_list", points);
                // Only when there is at least one point is the last one sent as latitude and
                // longitude; an empty route sends neither.
                if (!points.isEmpty()) {
                    BiciLatlng last = points.get(points.size() - 1);
                    intent.putExtra("latitude", last.getLatitude()).putExtra("longitude", last.getLongitude());
                }
                startActivityForResult(intent, REQUEST_POINT);
            }
        });
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes when the presenter reports the saved route through
                // showLushuWayPoints.
                presenter.savePoints();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result intent adds nothing.
        if (requestCode == REQUEST_POINT && resultCode == RESULT_OK && data != null) {
            // The picked values are built as earth coordinates; a missing extra reads as 0.
            addPoint(presenter.getBuilder().type(IGeoPoint.TYPE_EARTH)
                    .lat(data.getDoubleExtra("latitude", 0)).lng(data.getDoubleExtra("longitude", 0)).build());
        }
    }

    /** Adds the point; its address comes by reverse geocoding, then the legs are routed. */
    private void addPoint(WayPoint point) {
        presenter.addPoints(point);
        presenter.removePoint(point); // reverse-geocodes the point
        // Redraws the added points at once; a point whose address comes later shows as its
        // coordinates until the next redraw.
        finishWayPoints();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void showLushuWayPoints(Lushu lushu) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showWayPoint(WayPoint wayPoint) {
    }

    @Override
    public void showWayPoints(List<WayPoint> wayPoints) {
        // Replaces rather than appends, so each search shows only its own hits; an empty list
        // clears the results.
        found.clear();
        found.addAll(wayPoints);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMapPoints(List<IGeoPoint> points, boolean cyclic) {
        // The label uses the presenter's total distance, formatted in kilometres.
        distanceView.setText(getString(R.string.str_fm_unit_km_with_space, AppUtils.formatDistance(presenter.getTotalDistance())));
    }

    @Override
    public void finishWayPoints() {
        adapter.clear();
        for (WayPoint p : presenter.getPoints()) {
            // Shows the address when it is known, otherwise "lat, lng" from the raw values, for
            // example "31.2, 121.5".
            adapter.add(p.getAddress() != null ? p.getAddress() : p.getLatitude() + ", " + p.getLongitude());
        }
    }
}
