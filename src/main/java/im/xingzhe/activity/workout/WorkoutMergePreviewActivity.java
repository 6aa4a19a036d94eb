/*
 * Draws the workouts picked for a merge as coloured tracks on a map, then starts the merge on
 * request. onPostCreate passes the intent's ids to a WorkoutMergePresenter. The loaded list
 * arrives in showWorkouts, where it is stored and drawn. It is drawn again each time a map
 * fragment reports ready, because a tile switch replaces the fragment after clearing the tracks.
 * The confirm button hands the stored list to the presenter. The WorkoutListView callbacks then
 * show progress, and addWorkout starts a sync, opens the merged workout and returns RESULT_OK.
 * While merging, back and home go through a discard dialog.
 */
package im.xingzhe.activity.workout;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.map.GeoBounds;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.presetner.WorkoutMergePresenter;
import im.xingzhe.mvp.presetner.compare.WorkoutBatchPresenter;
import im.xingzhe.mvp.view.WorkoutListView;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.MapTileChooser;
import im.xingzhe.util.ui.ViewTints;

import java.util.ArrayList;
import java.util.List;

public class WorkoutMergePreviewActivity extends BaseActivity implements View.OnClickListener, WorkoutListView {

    private static final String TAG = "MergePreviewActivity";
    private static final String MAP_FRAGMENT_TAG = "map_tag";

    /**
     * ARGB track and marker colours with alpha 0xAA, chosen by the workout's position in the list.
     * Positions past the last entry reuse that last entry.
     */
    protected static final int[] MARKER_COLORS = {
            0xAA7B1FA2,    // Index 0
            0xAAE51C23,    // Index 1
            0xAA3B50CE,    // Index 2
            0xAA00796B,    // Index 3
            0xAAE64A19     // Index 4
    };

    @InjectView(R.id.map_container)         FrameLayout mapContainer;
    @InjectView(R.id.mapChangeBtn)          ImageButton mapChangeBtn;
    @InjectView(R.id.zoomIn)                ImageButton zoomIn;
    @InjectView(R.id.zoomOut)               ImageButton zoomOut;
    @InjectView(R.id.workout_merge_confirm) TextView    mergeConfirm;

    private MapTileChooser mapSwitcher;
    private BaseMapFragment mapFragment;
    /**
     * Set by the ready listener and cleared on each fragment swap. Tile changes are refused while
     * it is false.
     */
    private boolean mapReady = false;
    /**
     * True from showEmpty until the discard dialog is confirmed.
     */
    private boolean merging = false;
    private BaseMapFragment.MapReadyListener mapLoadedListener;
    private WorkoutBatchPresenter presenter;
    /**
     * The last list from showWorkouts, kept so the tracks can be redrawn on a new map.
     */
    private List<Workout> workouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_merge_preview);
        ButterKnife.inject(this);
        initToolbar(true);

        presenter = new WorkoutMergePresenter(this);

        // 地图切换配置信息
        int lastSelectTile = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
        // The saved tile defaults to 0 and the map type to 1. Type 1 builds a Baidu fragment at
        // zoom 17, and any other value builds an OSM fragment at zoom 15. Each is centred on the
        // default location, converted with CoordinateTransform.
        int mapType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1);

        // create map fragment
        if (mapType == 1) {
            LatLng defaultLocation = CoordinateTransform.toGpsCoordinate(MapDefaults.getDefaultLocation());
            mapFragment = BaiduMapFragment.newInstance(defaultLocation.latitude, defaultLocation.longitude, false,
                    17.0F, 1, lastSelectTile);
        } else {
            LatLng defaultLocation = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
            mapFragment = OsmMapFragment.newInstance(defaultLocation.latitude, defaultLocation.longitude, false,
                    15, 1, lastSelectTile);
        }

        // Map TileChooser 地图切换配置初始化
        mapSwitcher = new MapTileChooser(mapChangeBtn, mapContainer, mapFragment, lastSelectTile,
                new MapTileChooser.TileChangeListener() {
                    @Override
                    public void onFragmentReplaced(BaseMapFragment fragment, int mapType) {
                        // A null fragment, or the current one, is ignored. A new fragment gets the
                        // listeners before it is committed, and mapReady stays false until it
                        // reports ready.
                        if (fragment != null && !fragment.equals(mapFragment)) {
                            mapFragment = fragment;
                            registerMapListeners();
                            mapReady = false;
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
                        }
                    }

                    @Override
                    public void onMapIdTileChanged(long mapId, int tileCode) {

                    }

                    @Override
                    public boolean isTileSelectable() {
                        // Returning false blocks the switch. When the switch is allowed, the
                        // current tracks are cleared first, and onMapReady of the new map draws
                        // them again.
                        if (mapReady) {
                            clearOverlays();
                        }
                        return mapReady;
                    }
                });

        mapLoadedListener = new BaseMapFragment.MapReadyListener() {
            @Override
            public void onMapReady(BaseMapFragment fragment) {
                mapReady = true;
                // The zoom buttons are only switched on here, each when the level is still inside
                // its limit. Switching them off is left to onZoomChanged.
                if (!zoomIn.isEnabled() && mapFragment.getZoomLevel() < mapFragment.getZoomLimit(true)) {
                    zoomIn.setEnabled(true);
                }
                if (!zoomOut.isEnabled() && mapFragment.getZoomLevel() > mapFragment.getZoomLimit(false)) {
                    zoomOut.setEnabled(true);
                }

                // The map and the workouts load independently. If the list is still null here,
                // showWorkouts draws it when it arrives.
                if (workouts != null) {
                    drawWorkoutTracks(workouts);
                }
            }
        };
        registerMapListeners();

        getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
    }

    private void registerMapListeners() {
        if (mapFragment == null) {
            return;
        }

        //地图Loaded事件回调
        mapFragment.setMapListener(mapLoadedListener);

        //地图Event事件回调
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<Object, Object, Object, Object>() {
            @Override
            public void onMarkerClick(Object marker) {
                //标点被单击
            }

            @Override
            public void onMapClick(Object map, Object point) {
            }

            @Override
            public void onMapLongClick(Object map, Object point) {
            }

            @Override
            public void onMapStatusChanged(Object map, boolean finish) {
            }

            @Override
            public void onPolylineClick(Object polyline) {
            }

            @Override
            public void onZoomChanged(float currentZoom) {
                //放大比例
                if (zoomIn.isEnabled()) {
                    if (currentZoom >= mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(false);
                    }
                } else {
                    if (currentZoom < mapFragment.getZoomLimit(true)) {
                        zoomIn.setEnabled(true);
                    }
                }

                if (zoomOut.isEnabled()) {
                    if (currentZoom <= mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(false);
                    }
                } else {
                    if (currentZoom > mapFragment.getZoomLimit(false)) {
                        zoomOut.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        long[] idArrays = getIntent().getLongArrayExtra("workout_id_arrays");
        // The primitive ids are boxed one by one because the presenter takes a Long array.
        Long[] ids = new Long[idArrays.length];
        for (int i = 0; i < idArrays.length; i++) {
            ids[i] = idArrays[i];
        }

        presenter.deleteByIds(ids);

        // If the presenter holds no workouts after that call, the confirm button is disabled and
        // shows the no-permission text.
        if (!presenter.hasWorkouts()) {
            mergeConfirm.setText(R.string.workout_merge_no_permission);
            mergeConfirm.setEnabled(false);
        }
    }

    @Override
    public void showWorkouts(List<Workout> workouts) {
        // A null or empty list is ignored, so the confirm text stays as it was.
        if (workouts == null || workouts.isEmpty()) {
            return;
        }

        //成功加载数据，保存数据并在map中绘制
        this.workouts = workouts;
        double totalDistance = 0;
        for (Workout workout : workouts) {
            totalDistance += workout.getDistance();
        }
        // The cast applies before the division, so the sum is truncated to an int and then
        // integer-divided by 1000. For example, 12,345.6 becomes 12345, then "12km".
        mergeConfirm.setText(getString(R.string.workout_merge_btn, ((int) totalDistance/1000) + "km"));

        drawWorkoutTracks(workouts);
    }

    @Override
    public void showEmpty() {
        // Marks the merge as running and disables the button, so it cannot be started twice.
        merging = true;
        mergeConfirm.setEnabled(false);
        showToastRes(R.string.workout_merge_started);
    }

    @Override
    public void updateRange(final int index, final int count) {
        // Posted to the UI thread so it can be called from any thread. The index is zero-based, so
        // index 0 of a count of 3 is shown as 1 and 3.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mergeConfirm.setText(getString(R.string.workout_merge_progressing, index + 1, count));
            }
        });
    }

    @Override
    public void addWorkout(Workout workout) {
        showToastRes(R.string.workout_merge_succeed);

        // Queues the merged workout for sync task 1. The sync is Wi-Fi only when the auto-upload
        // mode is 2.
        Intent intent = new Intent(this, SyncTaskService.class);
        intent.putExtra("sync_task_id", 1);
        intent.putExtra("workout_id", workout.getId());
        intent.putExtra("sync_only_wifi", AppSettings.getInstance().getAutoUploadMode() == 2);
        startService(intent);

        Intent data = new Intent(this, WorkoutDetailActivity.class);
        data.putExtra("workout", (Parcelable) workout);
        startActivity(data);

        // The result carries the merged workout. The list screen also finishes when it gets
        // RESULT_OK.
        Intent result = new Intent();
        result.putExtra("workout", (Parcelable) workout);
        setResult(RESULT_OK, result);
        finish();
    }

    private void drawWorkoutTracks(List<Workout> workouts) {
        // One marker view is inflated and reused. Its number, title and tint are rewritten before
        // each conversion to a drawable.
        View markerView = LayoutInflater.from(this).inflate(R.layout.map_marker_merge_workout_info, null);
        TextView markerText = (TextView) markerView.findViewById(R.id.merge_workout_index);
        TextView markerTitle = (TextView) markerView.findViewById(R.id.merge_workout_title);
        GeoBounds.Builder boundsBuilder = new GeoBounds.Builder();
        for (int i = 0; i < workouts.size(); i++) {
            Workout workout = workouts.get(i);
            List<Trackpoint> trackpoints = workout.getTrackPoints();
            List<IGeoPoint> drawPoints = new ArrayList<>(trackpoints.size());
            for (Trackpoint trackpoint : trackpoints) {
                GeoPoint point = new GeoPoint(0, trackpoint.getLatitude(),
                        trackpoint.getLongitude());
                drawPoints.add(point);
                // Every point of every workout widens the bounds, so the final zoom frames all the
                // tracks together.
                boundsBuilder.include(trackpoint.getLatitude(), trackpoint.getLongitude());
            }
            // A workout with no points gets no line and no marker, but it still uses up its colour
            // index.
            if (!drawPoints.isEmpty()) {
                // For example, the seventh workout (i = 6) is past the five colours and takes
                // index 4.
                int colorIndex = i >= MARKER_COLORS.length ? MARKER_COLORS.length - 1 : i;
                int color = MARKER_COLORS[colorIndex];
                drawTrack(color, drawPoints);

                markerText.setText(String.valueOf(i + 1));
                markerTitle.setText(workout.getTitle());

                ViewTints.setTint(markerView, color);
                ViewTints.setTint(markerText, color);

                Drawable markerDrawable = BaiduMapUtils.toDrawable(markerView);
                // The value is half the drawable's height divided by its width, e.g. 40 tall and
                // 100 wide gives 0.2. It is passed with a fixed 0.94 as the start marker's anchor.
                float centerY = markerDrawable.getIntrinsicHeight() / 2f;
                float centerX = markerDrawable.getIntrinsicWidth();
                float anchorY = centerY / centerX;

                IGeoPoint firstPoint = drawPoints.get(0);
                mapFragment.addMarker(3,
                        GeoPoint.fromEarth(firstPoint.getLatitude(),
                                firstPoint.getLongitude()), markerDrawable, null, anchorY, 0.94f);

                // Only the final point of the last workout gets the stop marker, and only when
                // that workout has points.
                if (i == workouts.size() - 1) {
                    IGeoPoint point = drawPoints.get(drawPoints.size() - 1);
                    markerDrawable = getResources().getDrawable(R.drawable.location_stop);
                    mapFragment.addMarker(3,
                            GeoPoint.fromEarth(point.getLatitude(),
                                    point.getLongitude()), markerDrawable, null, 0.5f, 0.5f);
                }
            }
        }

        mapFragment.zoomToBounds(boundsBuilder.build(0));

    }

    private void drawTrack(int color, List<IGeoPoint> points) {
        if (mapFragment == null) {
            return ;
        }

        // Lines and markers all go to layer 3, the same layer that clearOverlays empties.
        mapFragment.drawGeoPointLine(3, points, color, false);
    }

    private void clearOverlays() {
        mapFragment.clearOverlays(3);
    }

    /**
     * 合并Workout
     */
    private void startMerge() {
        // Nothing happens until showWorkouts has stored a list.
        if (workouts != null) {
            presenter.deleteWorkouts(workouts);
        }
    }

    @Override
    public void onBackPressed() {
        // While merging, the dialog is shown and the back press is consumed. Otherwise the default
        // back handling runs.
        if (!confirmDiscardMerge()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldFinishOnHome() {
        return confirmDiscardMerge();
    }

    private boolean confirmDiscardMerge() {
        // Confirming calls presenter.clearAll and ends the merging state, but the screen stays
        // open. Returns true only when the dialog was shown.
        if (merging) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.workout_merge_cancel_title)
                    .setMessage(R.string.workout_merge_cancel_msg)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            presenter.clearAll();
                            merging = false;
                        }
                    })
                    .show();
            return true;
        }

        return false;
    }

    @Override
    public void hideEmpty() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapChangeBtn:
                mapSwitcher.showPopup();
                break;
            case R.id.workout_merge_confirm:
                startMerge();
                break;
            case R.id.zoomIn:
                // Both zoom actions are skipped when there is no map fragment.
                if (mapFragment != null) {
                  mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    mapFragment.zoomOut();
                }
                break;
        }
    }
}
