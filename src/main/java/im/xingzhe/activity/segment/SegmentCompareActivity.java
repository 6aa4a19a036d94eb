/*
 * Shows several recorded efforts over one lushu side by side: a map with the route line and one
 * named marker per effort, a line chart, five chart indicators, and a seek bar that replays the
 * efforts on a shared time axis. On a fresh start, onPostCreate reads the lushu id and workout ids
 * from the intent and hands them to the presenter. Results come back through showTrackLushu,
 * showTrackPoints and showTrackSegments, which fill the shared fields and push them into the
 * ChartSyncManager, the indicators and the map. Moving the seek bar, by hand or by the auto-play
 * timer, turns progress into elapsed time, asks each indicator for its point at that time and
 * moves the markers. The fields are saved to the bundle and rebuilt in onRestoreInstanceState;
 * after a map fragment swap, onMapReady redraws the route and markers.
 */
package im.xingzhe.activity.segment;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.mvp.presetner.SegmentComparePresenter;
import im.xingzhe.mvp.presetner.compare.LushuSharePresenter;
import im.xingzhe.mvp.view.compare.LushuTrackView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.ui.ChartIndicator;
import im.xingzhe.util.ui.ChartSyncManager;
import im.xingzhe.util.ui.FilledLineChartRenderer;
import im.xingzhe.util.ui.ViewTints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SegmentCompareActivity extends BaseActivity implements OnClickListener, LushuTrackView {

    private static final String MAP_FRAGMENT_TAG = "map_tag";
    private static final String LOG_TAG = "SegmentCompare";

    @InjectView(R.id.compare_progress)
    SeekBar seekBar;

    /***
     * 开始/停止播放。
     */
    @InjectView(R.id.compare_auto_play)
    ImageView autoPlay;
    
    @InjectView(R.id.compare_current_time)
    TextView currentTimeView;

    @InjectView(R.id.compare_total_time)
    TextView totalTimeView;

    @InjectView(R.id.map_container)
    FrameLayout mapContainer;

    @InjectView(R.id.mapChangeBtn)
    ImageButton mapChangeBtn;

    @InjectView(R.id.zoomIn)
    ImageButton zoomIn;

    @InjectView(R.id.zoomOut)
    ImageButton zoomOut;

    /***
     * 显示当前的数据类型
     */
    @InjectView(R.id.section_type_more_info)
    TextView sectionInfo;

    /***
     * 图表View
     */
    @InjectView(R.id.compareChart)
    LineChart lineChart;

    @InjectView(R.id.chart_indicator_0)
    ViewGroup chartIndicator0;

    @InjectView(R.id.chart_indicator_1)
    ViewGroup chartIndicator1;

    @InjectView(R.id.chart_indicator_2)
    ViewGroup chartIndicator2;

    @InjectView(R.id.chart_indicator_3)
    ViewGroup chartIndicator3;

    @InjectView(R.id.chart_indicator_4)
    ViewGroup chartIndicator4;


    /**
     * The current map fragment, replaced whenever the tile chooser supplies a different one. The
     * listeners live on the fragment, so bindMapListeners must run again after each swap.
     */
    private BaseMapFragment mapFragment;
    private MapTileChooser mapSwitcher;
    private BaseMapFragment.MapReadyListener mapListener;

    private Lushu lushu;

    private LushuSharePresenter comparePresenter;

    private ChartSyncManager chartSync;

    /**
     * Five fixed slots, one per indicator view. Segment groups are matched to them by position, so
     * group 0 drives chartIndicators[0], group 1 drives chartIndicators[1], and so on.
     */
    private ChartIndicator[] chartIndicators;

    /**
     * Read from the "self_compare" extra. When true, each effort is labelled with its formatted
     * start time instead of a user name.
     */
    private boolean selfCompare;
    /**
     * The longest effort span, last point time minus first point time, over all groups. It scales
     * seek bar progress into elapsed time and is shown as the total time.
     */
    private long maxDuration;

    /**
     * Colour passed to drawLushu for the route line on every redraw.
     */
    private int lineColor = -1434771550;
    /**
     * True from a fragment's onMapReady until the next fragment swap; tile switching is refused
     * while it is false.
     */
    private boolean mapReady = false;
    /**
     * Non-null exactly while auto-play runs; onClick uses it as the play/pause state.
     */
    private Timer playTimer = null;
    private Long[] workoutIds;
    /**
     * One array of track points per kept effort, in descending rank order, each cut to the
     * effort's start and end indices.
     */
    private List<ITrackPoint[]> pointGroups;
    private LushuPoint[] lushuPoints;
    /**
     * For each group in pointGroups, the cumulative distance from its first point; these are sent
     * to the chart with the groups.
     */
    private List<double[]> xValueGroups;
    /**
     * Despite the name, this holds cumulative distance along lushuPoints, as computed in
     * showTrackPoints.
     */
    private double[] altitudes;
    /**
     * One label per kept effort, in the same order as pointGroups; createMarkers reads it by
     * marker index.
     */
    private ArrayList<String> userNames;
    /**
     * The point each marker stands on. At load this is the first point of every effort; afterwards
     * it is the indicators' points at the seek time.
     */
    private ArrayList<ITrackPoint> currentMarkerPoints;
    /**
     * Marker handles returned by addMarker, in the same order as the points, so
     * updateMarkerPositions can move marker i to point i.
     */
    private List<Object> markers;

    /**
     * Builds the views, chart helpers and map fragment before any data arrives. The data itself is
     * requested later, in onPostCreate or onRestoreInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BikeLogger.logInfo(LOG_TAG, "onCreate: " + savedInstanceState);
        setContentView(R.layout.activity_segment_compare);
        ButterKnife.inject(this);
        initToolbar(true);
        lineChart.setExtraBottomOffset(10f);
        lineChart.setExtraLeftOffset(6f);
        lineChart.setExtraRightOffset(6f);
        ViewTints.setImageTint(autoPlay, getResources().getColor(R.color.global_blue_color));
        comparePresenter = new SegmentComparePresenter(this);

        chartSync = new ChartSyncManager();
        chartSync.bindChart(lineChart);

        // Each indicator is tied to its own layout view, the shared chart, and its index from 0 to
        // 4.
        chartIndicators = new ChartIndicator[5];
        chartIndicators[0] = new ChartIndicator(chartIndicator0, lineChart, 0);
        chartIndicators[1] = new ChartIndicator(chartIndicator1, lineChart, 1);
        chartIndicators[2] = new ChartIndicator(chartIndicator2, lineChart, 2);
        chartIndicators[3] = new ChartIndicator(chartIndicator3, lineChart, 3);
        chartIndicators[4] = new ChartIndicator(chartIndicator4, lineChart, 4);


        // A zoom of -1 marks "nothing saved". When the activity is being recreated, both values
        // come from the map state written in onSaveInstanceState.
        LatLng mapCenter = null;
        float mapZoom = -1;
        if (savedInstanceState != null) {
            mapCenter = savedInstanceState.getParcelable("map_center");
            mapZoom = savedInstanceState.getFloat("map_zoom", -1);
        }

        // Type 1, the default, selects the Baidu fragment; any other value selects OSM. The saved
        // tile index is passed to either one.
        int tileIndex = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        int mapType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);
        if (mapType == 1) {
            // 百度地图
            if (mapCenter == null) {
                // With no saved center, the default location is converted by a different
                // CoordinateTransform function for each map type: toGpsCoordinate here and toGcj02
                // for OSM.
                mapCenter = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            }
            if (mapZoom < 0) {
                // Default zooms differ by map: 17 for Baidu and 15 for OSM. The OSM factory takes
                // an int, so a saved zoom of 15.7 becomes 15.
                mapZoom = 17.0f;
            }
            mapFragment = BaiduMapFragment.newInstance(mapCenter.latitude , mapCenter.longitude, false, mapZoom, 1, tileIndex);
        } else {
            // OSM 地图
            if (mapCenter == null) {
                mapCenter = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            }
            if (mapZoom < 0) {
                mapZoom = 15;
            }
            mapFragment = OsmMapFragment.newInstance(mapCenter.latitude, mapCenter.longitude, false, (int) mapZoom, 1, tileIndex);
        }

        mapSwitcher = new MapTileChooser(mapChangeBtn, mapContainer, mapFragment, tileIndex,
                new MapTileChooser.TileChangeListener() {
                    // A switch is allowed only once the map is ready. The route and marker layers
                    // are cleared first, and onMapReady on the new map draws them again.
                    @Override
                    public boolean isTileSelectable() {
                        if (mapReady) {
                            resetMapState();
                        }
                        return mapReady;
                    }

                    @Override
                    public void onFragmentReplaced(BaseMapFragment newFragment, int newTileIndex) {

                        // A replacement with the same fragment is ignored. For a new one,
                        // listeners are attached before the transaction commits, and mapReady
                        // stays false until the new map reports ready.
                        if (newFragment != null && !newFragment.equals(mapFragment)) {
                            mapFragment = newFragment;
                            bindMapListeners();
                            mapReady = false;
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG)
                                    .commit();
                        }
                    }

                    @Override
                    public void onMapIdTileChanged(long newMapId, int newTileIndex) {

                    }
                });


        // Runs each time a map fragment finishes loading, including after a tile swap. It marks
        // the map ready and re-enables any zoom button that is off while the level is still inside
        // the limits. It then redraws the route and rebuilds markers if earlier ones existed.
        mapListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment baseMapFragment) {
                SegmentCompareActivity.this.mapReady = true;
                if (!zoomIn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    zoomIn.setEnabled(true);
                }
                if (!zoomOut.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    zoomOut.setEnabled(true);
                }
                if (lushu != null) {
                    mapFragment.clearOverlays(1);
                    mapFragment.drawLushu(lushu, lineColor, true);
                }
                // markers is non-null only after createMarkers has built it once, so a map that
                // loads before the segment data arrives draws no markers here.
                if (markers != null) {
                    createMarkers(currentMarkerPoints);
                }
            }
        };

        bindMapListeners();



        // After recreation, the fragment manager may already hold a map under MAP_FRAGMENT_TAG. It
        // is then replaced by the new instance rather than having a second one added.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG) == null) {
            transaction.add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG);
        } else {
            transaction.replace(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG);
        }

        transaction.commit();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress onto the longest effort's duration, multiplying before dividing so
                // the long result keeps its precision. For example, maxDuration 600000, max 1000
                // and progress 250 give 600000 * 250 / 1000 = 150000.
                long currentPointTime = maxDuration * progress / seekBar.getMax();
                String currentTimeStr = TimeFormatter.format(currentPointTime, 2);
                currentTimeView.setText(currentTimeStr);
                // This also runs for the timer's setProgress calls, so auto-play moves the markers
                // too. The list is reused after clearing, and an indicator with no point at that
                // time adds nothing.
                if (currentMarkerPoints == null) {
                    currentMarkerPoints = new ArrayList<>();
                } else {
                    currentMarkerPoints.clear();
                }
                for (ChartIndicator chartIndicator : chartIndicators) {
                    ITrackPoint point = chartIndicator.getPointAtTime(currentPointTime);
                    if (point != null) {
                        currentMarkerPoints.add(point);
                    }
                }
                updateMarkerPositions(currentMarkerPoints);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        lineChart.setOnChartGestureListener(new OnChartGestureListener() {

            // Posts the indicator refresh onto the main thread's queue.
            private Handler handler = new Handler(Looper.getMainLooper());

            // After the chart's view moves or zooms, asks each indicator for its point at the seek
            // bar's current time. The returned points are not used here.
            private Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    long currentPointTime = maxDuration * seekBar.getProgress() / seekBar.getMax();
                    for (ChartIndicator chartIndicator : chartIndicators) {
                        chartIndicator.getPointAtTime(currentPointTime);
                    }
                }
            };

            // The dX of the last translate that triggered a refresh; it is reset to 0 when a new
            // gesture starts.
            float lastX = 0f;

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                lastX = 0f;
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                scheduleUpdate();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                BikeLogger.logInfo(LOG_TAG, "onChartScale: scaleX = " + scaleX + ", scaleY = " + scaleY);
                // A scaleX of exactly 1 leaves the x range unchanged, so no refresh is scheduled.
                if (scaleX != 1f) {
                    scheduleUpdate();
                }
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                BikeLogger.logInfo(LOG_TAG, "onChartTranslate: x = " + dX + ", y = " + dY);
                // A translate whose dX is within 0.01 of the last handled one is skipped. For
                // example, 5.000 followed by 5.008 refreshes only once.
                if (Math.abs(lastX - dX) > 0.01) {
                    scheduleUpdate();
                    lastX = dX;
                }
            }

            // Removing the runnable before posting keeps at most one refresh pending, so a burst
            // of gesture events runs the update once.
            private void scheduleUpdate() {
                handler.removeCallbacks(updateRunnable);
                handler.post(updateRunnable);
            }
        });

        lineChart.setRenderer(new FilledLineChartRenderer(lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler()));
    }

    /**
     * Attaches the ready listener and the event listener to whichever fragment mapFragment
     * currently holds. Does nothing when there is no fragment.
     */
    private void bindMapListeners() {
        if (mapFragment == null) return;
        mapFragment.setMapListener(mapListener);
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object, Object, Object, Object>() {
            @Override
            public void onMapClick(Object map, Object point) {

            }

            @Override
            public void onMapLongClick(Object map, Object point) {

            }

            @Override
            public void onMarkerClick(Object marker) {

            }

            @Override
            public void onPolylineClick(Object polyline) {

            }

            @Override
            public void onMapStatusChanged(Object map, boolean finished) {

            }

            // Keeps the zoom buttons in step with the limits: getZoomLimit(true) is the upper
            // bound and false the lower. With limits 3 and 19, zoom 19 disables zoom-in and 18.5
            // enables it again, while zoom 3 disables zoom-out.
            @Override
            public void onZoomChanged(float zoom) {
                if (zoomIn.isEnabled()) {
                    if (zoom >= mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(false);
                    }
                } else {
                    if (zoom < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                }

                if (zoomOut.isEnabled()) {
                    if (zoom <= mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(false);
                    }
                } else {
                    if (zoom > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Called from isTileSelectable before a tile switch. onMapReady and createMarkers later draw
     * both layers again.
     */
    private void resetMapState() {
        // 1: 路书线, 8: 标记
        mapFragment.clearOverlays(1);
        mapFragment.clearOverlays(8);
    }

    /**
     * Loads data only on a fresh start. A recreated activity loads it in onRestoreInstanceState,
     * which runs before this method.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BikeLogger.logInfo(LOG_TAG, "onPostCreate: " + savedInstanceState);
        if (savedInstanceState == null) {
            selfCompare = getIntent().getBooleanExtra("self_compare", false);
            long lushuId = getIntent().getLongExtra("lushu_id", 0L);
            long[] workoutIdArray = getIntent().getLongArrayExtra("workout_id_array");
            // The long[] extra is boxed into Long[] for the presenter; the "lushu_id" extra
            // defaults to 0.
            workoutIds = new Long[workoutIdArray.length];
            for (int i = 0; i < workoutIdArray.length; i++) {
                workoutIds[i] = workoutIdArray[i];
            }
            comparePresenter.deleteLushus(lushuId, workoutIds);
        }
    }

    /**
     * Landscape gives the chart 100 of extra top offset and portrait gives 0;
     * onRestoreInstanceState applies the same rule.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lineChart.setExtraTopOffset(0f);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lineChart.setExtraTopOffset(100f);
        }
    }

    /***
     * 保存重建Activity时需要恢复的参数。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Group data is stored only when both lists exist, as one bundle entry per group keyed by
        // index. Two groups give point_array_0, point_array_1, x_value_array_0, x_value_array_1
        // and group_count 2.
        super.onSaveInstanceState(outState);
        outState.putParcelable("lushu", lushu);
        if (pointGroups != null && xValueGroups != null) {
            int groupCount = pointGroups.size();
            outState.putInt("group_count", groupCount);
            outState.putLong("max_duration", maxDuration);
            for (int i = 0; i < groupCount; i++) {
                outState.putParcelableArray("point_array_" + i, pointGroups.get(i));
            }
            int xValueGroupCount = xValueGroups.size();
            for (int i = 0; i < xValueGroupCount; i++) {
                outState.putDoubleArray("x_value_array_" + i, xValueGroups.get(i));
            }
        }
        // The lushu points and their distance array are saved only as a pair, matching the pair
        // check on restore.
        if (lushuPoints != null && altitudes != null) {
            outState.putParcelableArray("lushu_point_list", lushuPoints);
            outState.putDoubleArray("altitude_array", altitudes);
        }
        if (userNames != null) {
            outState.putStringArrayList("user_name_array", userNames);
        }
        if (currentMarkerPoints != null) {
            outState.putParcelableArrayList("current_maker_point", currentMarkerPoints);
        }
        // 地图状态
        if (this.mapFragment != null) {
            // onCreate reads these back to build the replacement map fragment at the same view.
            outState.putFloat("map_zoom", mapFragment.getZoomLevel());
            outState.putParcelable("map_center", mapFragment.getCenter());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.lushu = savedInstanceState.getParcelable("lushu");
        // A value of -1 marks a bundle without group data, and the rebuild loop below is then
        // skipped.
        int pointGroupCount = savedInstanceState.getInt("group_count", -1);
        maxDuration = savedInstanceState.getLong("max_duration");
        lushuPoints = (LushuPoint[]) savedInstanceState.getParcelableArray("lushu_point_list");
        altitudes = savedInstanceState.getDoubleArray("altitude_array");
        userNames = savedInstanceState.getStringArrayList("user_name_array");
        currentMarkerPoints = savedInstanceState.getParcelableArrayList("current_maker_point");
        int currentOrientation = getResources().getConfiguration().orientation;
        lineChart.setExtraTopOffset(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 100f : 0f);

        if (pointGroupCount > 0) {
            pointGroups = new ArrayList<>(pointGroupCount);
            xValueGroups = new ArrayList<>(pointGroupCount);
            for (int i = 0; i < pointGroupCount; i++) {
                ITrackPoint[] pointGroupArray = (ITrackPoint[]) savedInstanceState.getParcelableArray("point_array_" + i);
                double[] xValueArray = savedInstanceState.getDoubleArray("x_value_array_" + i);
                pointGroups.add(pointGroupArray);
                xValueGroups.add(xValueArray);
            }
        }

        // Without saved lushu points, the lushu data is requested again. The intent ids are used
        // when lushu is also missing; otherwise the saved lushu is passed to share.
        if (lushuPoints == null || altitudes == null) {
            if (lushu == null) {
                long lushuId = getIntent().getLongExtra("lushu_id", 0L);
                long[] workoutIdArray = getIntent().getLongArrayExtra("workout_id_array");
                workoutIds = new Long[workoutIdArray.length];
                for (int i = 0; i < workoutIdArray.length; i++) {
                    workoutIds[i] = workoutIdArray[i];
                }
                comparePresenter.deleteLushus(lushuId, workoutIds);
            } else {
                comparePresenter.share(lushu);
            }
        }

        // If any core piece is still missing, the whole load is requested again from the intent
        // extras and the rest of the restore is skipped. The view callbacks then fill the fields.
        if (lushu == null || pointGroups == null ||
                xValueGroups == null || lushuPoints == null) {
            long lushuId = getIntent().getLongExtra("lushu_id", 0L);
            long[] workoutIdArray = getIntent().getLongArrayExtra("workout_id_array");
            workoutIds = new Long[workoutIdArray.length];
            for (int i = 0; i < workoutIdArray.length; i++) {
                workoutIds[i] = workoutIdArray[i];
            }
            comparePresenter.deleteLushus(lushuId, workoutIds);
            return;
        }
        // Everything was saved, so the map, chart, total time and indicators are rebuilt directly
        // without a new request.
        if (mapFragment != null) {
            mapFragment.clearOverlays(1);
            mapFragment.drawLushu(lushu, lineColor, false);
        }
        chartSync.setTrackData(lushu.getDistance(), pointGroups, xValueGroups);
        chartSync.setLushuData(lushu.getDistance(), lushuPoints, altitudes);
        String totalDuration = TimeFormatter.format(maxDuration, 2);
        totalTimeView.setText(totalDuration);
        // Group i feeds indicator i, so at most five groups fit the indicator array.
        for (int i = 0; i < pointGroups.size(); i++) {
            chartIndicators[i].setPoints(pointGroups.get(i));
        }

        /***** 恢复各指示器中点的索引 *****/
        lineChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later on the chart's queue and reads whatever progress the seek bar
                // holds at that moment.
                long currentPointTime = maxDuration * seekBar.getProgress() / seekBar.getMax();
                for (ChartIndicator chartIndicator : chartIndicators) {
                    chartIndicator.getPointAtTime(currentPointTime);
                }
            }
        }, 100);

        // Puts the markers back on the saved points. This also sets markers, so a later onMapReady
        // rebuilds them again.
        createMarkers(currentMarkerPoints);
    }

    /**
     * The timer is stopped before teardown so its ticks no longer touch the seek bar; the
     * presenter is released last.
     */
    @Override
    protected void onDestroy() {
        stopAutoPlay();
        super.onDestroy();
        comparePresenter.destroy();
    }

    /**
     * Draws the route when a map fragment exists. The lushu is kept for onMapReady, saving, and
     * the chart calls that read its distance.
     */
    @Override
    public void showTrackLushu(Lushu lushu) {

        if (mapFragment != null) {
            mapFragment.clearOverlays(1);
            mapFragment.drawLushu(lushu, lineColor, true);
        }
        this.lushu = lushu;
    }

    @Override
    public void showTrackPoints(List<LushuPoint> points) {
        // A null list is ignored and leaves any earlier points in place.
        if (points == null) return;
        // Kept as an array for the chart and for saving, filled before the distances are computed.
        lushuPoints = new LushuPoint[points.size()];
        points.toArray(lushuPoints);
        Observable.just(points)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<List<LushuPoint>, Observable<double[]>>() {
                    @Override
                    public Observable<double[]> call(List<LushuPoint> lushuPoints) {
                        // Cumulative distance along the points, starting at 0: steps of 100 and 50
                        // give 0, 100, 150. The work runs on the computation scheduler and the
                        // result is delivered on the main thread.
                        double[] altitudes = new double[lushuPoints.size()];
                        altitudes[0] = 0d;
                        double distance = 0;
                        for (int i = 1; i < lushuPoints.size(); i++) {
                            LushuPoint prevPoint = lushuPoints.get(i - 1);
                            LushuPoint currentPoint = lushuPoints.get(i);
                            distance += GeoUtils.distance(prevPoint.getLatitude(), prevPoint.getLongitude(),
                                    currentPoint.getLatitude(), currentPoint.getLongitude());
                            altitudes[i] = distance;
                        }
                        return Observable.just(altitudes);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<double[]>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already stored the array, so the chart receives the points
                        // and their distances together with the lushu's total distance.
                        chartSync.setLushuData(lushu.getDistance(), lushuPoints, altitudes);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(double[] doubles) {
                        storeAltitudes(doubles);
                    }

                    private void storeAltitudes(double[] doubles) {
                        altitudes = doubles;
                    }
                });
    }

    @Override
    public void showTrackSegments(List<TrackSegment> segments) {
        // Null or empty input leaves the existing data untouched; otherwise all four lists are
        // rebuilt from scratch.
        if (segments == null || segments.isEmpty()) return;
        pointGroups = new ArrayList<>(segments.size());
        xValueGroups = new ArrayList<>(segments.size());
        currentMarkerPoints = new ArrayList<>(segments.size());
        userNames = new ArrayList<>(segments.size());

        // Sorts higher rank first: when lhs has the greater rank the comparator returns -1, so
        // ranks 1, 3, 2 become 3, 2, 1. Names, groups, marker order and indicator slots all follow
        // this order.
        Collections.sort(segments, new Comparator<TrackSegment>() {
            @Override
            public int compare(TrackSegment lhs, TrackSegment rhs) {
                if (lhs.getRank() > rhs.getRank()) {
                    return -1;
                } else if (lhs.getRank() < rhs.getRank()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (TrackSegment segment: segments) {
            List<ITrackPoint> points = segment.getPointList();
            // A segment is dropped if its point list is missing, empty, or too short for its end
            // index, so it gets no name, group or marker. For example, an end of 50 needs at least
            // 51 points.
            if (points == null || points.isEmpty() || points.size() <= segment.getEnd()) continue;
            // For self comparison, the label is the effort's start time in TimeFormatter style 1.
            if (selfCompare) {
                long startTime = segment.getStartTime();
                userNames.add(TimeFormatter.format(segment.getStartTime(), 1));
            } else {
                userNames.add(segment.getUserName());
            }
            // getEnd() is the index of the effort's last point, so the subList ends one past it.
            // Start 10 and end 50 give 41 points, at indices 10 to 50, and each marker starts on
            // the first of them.
            List<ITrackPoint> subList = points.subList(segment.getStart(), segment.getEnd() + 1);
            // Sized to the sublist, so toArray fills this array rather than allocating another.
            ITrackPoint[] trackPoints = new ITrackPoint[subList.size()];
            pointGroups.add(subList.toArray(trackPoints));
            currentMarkerPoints.add(subList.get(0));
        }

        // Each group becomes its cumulative-distance array on the computation scheduler.
        // maxDuration rises to the longest span seen: a group running from time 1000 to 61000
        // gives 60000.
        Observable.from(pointGroups)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Func1<ITrackPoint[], Observable<double[]>>() {
                    @Override
                    public Observable<double[]> call(ITrackPoint[] iTrackPoints) {
                        double[] xValues = new double[iTrackPoints.length];
                        xValues[0] = 0d;
                        double distance = 0;
                        for (int i = 1; i < iTrackPoints.length; i++) {
                            ITrackPoint prevPoint = iTrackPoints[i - 1];
                            ITrackPoint currentPoint = iTrackPoints[i];
                            distance += GeoUtils.distance(prevPoint.getLatitude(), prevPoint.getLongitude(),
                                    currentPoint.getLatitude(), currentPoint.getLongitude());
                            xValues[i] = distance;
                        }
                        long pointDuration = iTrackPoints[iTrackPoints.length - 1].getTime() -
                                iTrackPoints[0].getTime();
                        if (pointDuration > maxDuration) {
                            maxDuration = pointDuration;
                        }
                        return Observable.just(xValues);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<double[]>() {
                    // Runs on the main thread after every group has been emitted. It hides the
                    // wait popup, shows the total time, and sends the data to the chart,
                    // indicators and markers.
                    @Override
                    public void onCompleted() {
                        dismissPopup();
                        totalTimeView.setText(TimeFormatter.format(maxDuration, 2));
                        chartSync.setTrackData(lushu.getDistance(), pointGroups, xValueGroups);
                        for (int index = 0; index < pointGroups.size(); index++) {
                            chartIndicators[index].setPoints(pointGroups.get(index));
                        }
                        createMarkers(currentMarkerPoints);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissPopup();
                    }

                    @Override
                    public void onNext(double[] doubles) {
                        addXValues(doubles);
                    }

                    private void addXValues(double[] doubles) {
                        xValueGroups.add(doubles);
                    }
                });

        // The wait popup shows while the computation runs; both onCompleted and onError dismiss
        // it.
        showEmptyPopup();
    }

    /**
     * Clearing the track closes the screen.
     */
    @Override
    public void clearTrack() {
        finish();
    }

    /**
     * Clears the marker layer first, so a repeat call replaces markers instead of adding more. One
     * inflated view is reused: its name text is set before each drawable snapshot, so each marker
     * carries its own label. The anchor 0.5, 0.842 places the point at the image's horizontal
     * middle, near its bottom.
     */
    private void createMarkers(List<ITrackPoint> currentMarkerPoints) {
        if (mapFragment == null) return;
        mapFragment.clearOverlays(8);
        if (currentMarkerPoints == null || currentMarkerPoints.isEmpty()) return;
        markers = new ArrayList<>(currentMarkerPoints.size());
        View popView = LayoutInflater.from(this).inflate(R.layout.map_marker_team_info, null);
        TextView nameTv = (TextView) popView.findViewById(R.id.marker_name_view);
        for (int index = 0; index < currentMarkerPoints.size(); index++) {
            nameTv.setText(userNames.get(index));
            ITrackPoint point = currentMarkerPoints.get(index);
            Drawable drawable = BaiduMapUtils.toDrawable(popView);
            Object marker = mapFragment.addMarker(8,
                    GeoPoint.fromEarth(point.getLatitude(), point.getLongitude()),
                    drawable, null, 0.5f, 0.842f);
            markers.add(marker);
        }
    }

    /**
     * Moves existing markers in place rather than rebuilding them, and does nothing until
     * createMarkers has built the list.
     */
    public void updateMarkerPositions(List<ITrackPoint> currentMarkerPoints) {
        if (mapFragment == null || markers == null || markers.isEmpty()) return;
        for (int index = 0; index < currentMarkerPoints.size(); index++) {
            ITrackPoint point = currentMarkerPoints.get(index);
            mapFragment.updateMarkerPosition(markers.get(index), GeoPoint.fromEarth(point.getLatitude(),
                    point.getLongitude()));
        }
    }

    /***
     * 自动播放
     */
    private void startAutoPlay() {
        // A second start is ignored while a timer exists. If playback had reached the end,
        // progress goes back to 0 so it restarts from the beginning.
        if (playTimer != null) return;
        playTimer = new Timer();
        if (seekBar.getMax() == seekBar.getProgress()) {
            seekBar.setProgress(0);
        }
        // Every 30 ms, on the Timer's thread, adds 3 to the progress, capped at max. With a max of
        // 1000, one pass takes about 334 ticks, roughly 10 s. On reaching max, play is stopped on
        // the UI thread.
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int progress = seekBar.getProgress();
                if (progress >= seekBar.getMax()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopAutoPlay();
                        }
                    });
                } else {
                    progress += 3;
                    progress = progress > seekBar.getMax() ? seekBar.getMax() : progress;
                    seekBar.setProgress(progress);
                }
            }
        }, 0, 30);
        // Swaps the icon to pause and applies the tint again to the new image.
        autoPlay.setImageResource(R.drawable.ic_pause_svg);
        ViewTints.setImageTint(autoPlay, getResources().getColor(R.color.global_blue_color));
    }

    /***
     * 停止自动播放
     */
    private void stopAutoPlay() {
        // Does nothing when no timer exists, so onDestroy and onClick can call it without
        // checking.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            autoPlay.setImageResource(R.drawable.ic_play_svg);
            ViewTints.setImageTint(autoPlay, getResources().getColor(R.color.global_blue_color));
        }
    }

    /**
     * Opens the data-type menu next to the anchor; a choice switches the chart type and the label,
     * then closes the popup.
     */
    private void showSectionPopup(View anchor) {
        Configuration curConfig = getResources().getConfiguration();
        int orientation = curConfig.orientation;
        boolean isHorizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.segment_compare_popup_layout, null, false);
        // The background differs by orientation, to match the popup's position below or above the
        // anchor.
        view.setBackgroundResource(isHorizontal
                ? R.drawable.popup_window_sport_type_right_bg
                : R.drawable.popup_window_sport_option_bg
        );
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.popup_segment_item_speed:
                        setSectionType(0);
                        sectionInfo.setText(R.string.workout_chart_axis_speed);
                        break;
                    case R.id.popup_segment_item_heartrate:
                        setSectionType(2);
                        sectionInfo.setText(R.string.workout_chart_axis_heartrate);
                        break;
                    case R.id.popup_segment_item_cadence:
                        setSectionType(1);
                        sectionInfo.setText(R.string.workout_chart_axis_cadence);
                        break;
                    case R.id.popup_segment_item_power:
                        setSectionType(3);
                        sectionInfo.setText(R.string.workout_chart_axis_power);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };
        view.findViewById(R.id.popup_segment_item_speed).setOnClickListener(clickListener);
        view.findViewById(R.id.popup_segment_item_heartrate).setOnClickListener(clickListener);
        view.findViewById(R.id.popup_segment_item_cadence).setOnClickListener(clickListener);
        view.findViewById(R.id.popup_segment_item_power).setOnClickListener(clickListener);

        // 设置位置
        int offsets = DensityUtil2.dpToPx(5f);
        int yOffset = DensityUtil2.dpToPx(6f);
        // Measured with unspecified size first, so its width and height are known before it is
        // placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The x offset puts the popup's right edge 5 dp inside the anchor's right edge. In
        // landscape, y drops it 6 dp below the anchor; in portrait, y lifts it by its own height,
        // the anchor's height and 6 dp, so it sits just above the anchor.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - offsets - view.getMeasuredWidth(),
                isHorizontal ? yOffset : -yOffset - view.getMeasuredHeight() - anchor.getHeight());
    }

    /**
     * Type codes as used by the popup: 0 speed, 1 cadence, 2 heart rate, 3 power. The chart and
     * all five indicators switch together.
     */
    private void setSectionType(int type) {
        chartSync.setDataType(type);
        for (ChartIndicator chartIndicator : chartIndicators) {
            chartIndicator.setDataType(type);
        }
    }

    /**
     * The auto-play button toggles according to playTimer, and the zoom buttons act only when a
     * map fragment exists.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.compare_auto_play:
                if (playTimer == null) {
                    startAutoPlay();
                } else {
                    stopAutoPlay();
                }
                break;
            case R.id.mapChangeBtn:
                mapSwitcher.showPopup();
                break;
            case R.id.zoomIn:
                if (mapFragment != null) {
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    mapFragment.zoomOut();
                }
                break;
            case R.id.section_type_more:
                showSectionPopup(view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isPortraitOnly() {
        return false;
    }
}
