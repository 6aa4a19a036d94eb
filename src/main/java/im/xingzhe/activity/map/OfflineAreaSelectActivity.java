/*
 * Lets the user pick a rectangular map area, choose a zoom range and save it as an offline map to
 * be downloaded. onCreate builds an OSM map fragment with the tile type passed in the intent, and
 * onPostCreate then draws the user's displayed routes on it. The search box moves the map to a
 * searched place. The done action turns the fixed on-screen selection frame into a geographic
 * bounding box and opens a dialog that names the area, estimates its tile count and size, and
 * rejects oversized requests. An accepted request is saved as OsmOfflineData and handed to
 * OfflineMapDownloadService, and the activity then finishes with RESULT_OK.
 */
package im.xingzhe.activity.map;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.LocationSearchAdapter;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.lib.widget.BothSeekBar;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.GoogleTileSource;
import im.xingzhe.util.map.MapDefaults;
import im.xingzhe.util.map.PolylineOverlay;
import im.xingzhe.util.map.offline.OfflineMapDownloadService;
import im.xingzhe.util.map.offline.OfflineMapManager;
import im.xingzhe.util.map.offline.OsmOfflineData;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OfflineAreaSelectActivity extends BaseActivity
        implements SearchView.OnQueryTextListener,View.OnClickListener {
    private static final String TAG = "OfflineAreaSelect-A";

    /**
     * Upper limit on the estimated download size: 1024 * 1024 * 1000 = 1,048,576,000 bytes. The
     * long suffix keeps the product in long arithmetic.
     */
    private static final long maxDownloadBytes = 1024 * 1024 * 1000l;

    private OsmMapFragment mapFragment;
    private FrameLayout mapContainer;
    private ImageView selectAreaView;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;

    /**
     * The single search waypoint on the map. moveToPoi removes the previous one before adding a
     * new one, so at most one is shown at a time.
     */
    private Marker waypointMarker;
    /**
     * Tile type read from the "map_tile_type" extra, defaulting to 1. The fragment receives
     * tileType - 1, while the saved OsmOfflineData stores the value as given.
     */
    private int tileType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_area_select);
        zoomInButton = (ImageButton) findViewById(R.id.zoomIn);
        zoomOutButton = (ImageButton) findViewById(R.id.zoomOut);
        selectAreaView = (ImageView) findViewById(R.id.map_offline_select_area);
        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        initToolbar(true);
        Intent intent = getIntent();
        // Read before the fragment is built, because newInstance needs it.
        tileType = intent.getIntExtra("map_tile_type", 1);

        LatLng latLng = CoordinateTransform.toGcj02(MapDefaults.getDefaultLocation());
        mapFragment = OsmMapFragment.newInstance(latLng.latitude, latLng.longitude, true,
                15, 1, tileType - 1);
        // The provider ignores any live position and always reports MapDefaults' default location,
        // converted to GCJ-02 and wrapped in a BDLocation. The locationBtn action therefore works
        // against this fixed point.
        mapFragment.setLocationProvider(new BaseMapFragment.LocationProvider() {
            @Override
            public BDLocation getLocation() {
                LatLng defaultLocation = MapDefaults.getDefaultLocation();
                LatLng latLng = CoordinateTransform.toGcj02(defaultLocation);
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(latLng.latitude);
                bdLocation.setLongitude(latLng.longitude);
                return bdLocation;
            }
        });
        mapFragment.setMapEventListener(new BaseMapFragment.MapEventListener<MapView, LatLng, Marker, PolylineOverlay>() {
            // Toggles the zoom buttons only when the zoom crosses a limit. For example, if the
            // zoom-in limit were 18, reaching 18 disables zoom-in, and coming back to 17
            // re-enables it. A button that is already in the right state is left alone.
            @Override
            public void onZoomChanged(float mapZoomLevel) {
                if (zoomInButton.isEnabled()) {
                    if (mapZoomLevel >= mapFragment.getZoomLimit(true)) {
                        zoomInButton.setEnabled(false);
                    }
                } else {
                    if (mapZoomLevel < mapFragment.getZoomLimit(true)) {
                        zoomInButton.setEnabled(true);
                    }
                }

                if (zoomOutButton.isEnabled()) {
                    if (mapZoomLevel <= mapFragment.getZoomLimit(false)) {
                        zoomOutButton.setEnabled(false);
                    }
                } else {
                    if (mapZoomLevel > mapFragment.getZoomLimit(false)) {
                        zoomOutButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onPolylineClick(PolylineOverlay polylineOverlay) {
            }

            @Override
            public void onMarkerClick(Marker itemizedIconOverlay) {
            }

            @Override
            public void onMapStatusChanged(MapView mapView, boolean finish) {
            }

            @Override
            public void onMapLongClick(MapView mapView, LatLng latLng) {
            }

            @Override
            public void onMapClick(MapView mapView, LatLng latLng) {
            }
        });

        // The fragment is added only after its listeners are set, so the first zoom events already
        // reach onZoomChanged.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.map_container, mapFragment)
                .commit();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loads the routes on the io scheduler and waits 200 ms. It then draws them on the main
        // thread, because the map may only be touched from there.
        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<List<Lushu>>>() {
                    @Override
                    public Observable<List<Lushu>> call(Object o) {
                        return Observable.just(Lushu.getDisplaylushus());
                    }
                })
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Lushu>>() {
                    @Override
                    public void call(List<Lushu> lushus) {
                        // Guards the map access, since this callback runs after the delay.
                        if (mapFragment != null) {
                            // Clears overlay layer 1 first, so drawing the routes does not stack
                            // them on copies drawn earlier.
                            mapFragment.clearOverlays(1);
                            String[] colors = getResources().getStringArray(R.array.lushu_colors);
                            for (int i = 0; i < lushus.size(); i++) {
                                Lushu l = lushus.get(i);
                                if (l != null) {
                                    // Colours cycle through the first five entries of
                                    // lushu_colors, so the array needs at least five items. For
                                    // example, route index 5 gets colors[0] and index 7 gets
                                    // colors[2]. A null entry is skipped, but it still uses up its
                                    // index in the cycle.
                                    int color = Color.parseColor(colors[i % 5]);
                                    mapFragment.drawLushu(l, color, false);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_offline_area_select, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.map_offline_select_search).getActionView();
        // Searches start only on submit through onQueryTextSubmit. onQueryTextChange does nothing.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same entry point as the map_offline_select_done case in onClick.
        if (item.getItemId() == R.id.map_offline_select_done) {
            showDownloadDialog();
        }
        // Returns the superclass result, so BaseActivity still sees items such as the toolbar's up
        // button.
        return super.onOptionsItemSelected(item);
    }

    private void showDownloadDialog() {
        BikeLogger.logInfo(TAG, "buildRectToDownload: left = " + selectAreaView.getLeft() +
                " right = " + selectAreaView.getRight() +" top = " + selectAreaView.getTop() +
                " bottom = " + selectAreaView.getBottom());
        BikeLogger.logInfo(TAG, "buildRectToDownload: left = " + mapContainer.getLeft() +
                " right = " + mapContainer.getRight() +" top = " + mapContainer.getTop() +
                " bottom = " + mapContainer.getBottom());
        org.osmdroid.views.Projection projection = (org.osmdroid.views.Projection) mapFragment.getProjection();
        // A null projection means the map cannot convert pixels yet, so the done action does
        // nothing.
        if (projection != null) {
            // Map the selection frame's corners (relative to the map container) to geo points
            org.osmdroid.api.IGeoPoint leftTop = projection.fromPixels(
                    selectAreaView.getLeft() - mapContainer.getLeft(),
                    selectAreaView.getTop() - mapContainer.getTop()
            );
            org.osmdroid.api.IGeoPoint rightBottom = projection.fromPixels(
                    selectAreaView.getRight() - mapContainer.getLeft(),
                    selectAreaView.getBottom() - mapContainer.getTop()
            );

            // Taking the min and max makes the box independent of which corner lies north or east.
            // Despite their names, left and right hold the southern and northern latitudes, and
            // top and bottom hold the western and eastern longitudes, all in E6 units.
            int left = Math.min(leftTop.getLatitudeE6(), rightBottom.getLatitudeE6());
            int top = Math.min(leftTop.getLongitudeE6(), rightBottom.getLongitudeE6());
            int right = Math.max(leftTop.getLatitudeE6(), rightBottom.getLatitudeE6());
            int bottom = Math.max(leftTop.getLongitudeE6(), rightBottom.getLongitudeE6());

            // BoundingBoxE6 takes north, east, south and west in that order, which here are right,
            // bottom, left and top.
            final BoundingBoxE6 boundingBox = new BoundingBoxE6(right, bottom, left, top);

            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
            builder.setTitle(R.string.map_offline_download_title);
            View view = getLayoutInflater().inflate(R.layout.dialog_map_offline_download, null, false);
            final EditText nameInput = (EditText) view.findViewById(R.id.map_offline_download_name);
            final TextView zoomSetView = (TextView) view.findViewById(R.id.map_offline_download_zoom_set);
            final TextView tilesView = (TextView) view.findViewById(R.id.map_offline_download_tiles);
            final BothSeekBar levelBar = (BothSeekBar) view.findViewById(R.id.map_offline_level_set);
            // After the offset of 5 used below, the positions 3 and 12 stand for zoom levels 8 and
            // 17.
            levelBar.setStart(3);
            levelBar.setEnd(12);
            // Fills the labels once before any thumb moves, then again on every start or end
            // change. The tile count and size text always match the current range.
            updateZoomAndTileLabels(levelBar, boundingBox, zoomSetView, tilesView);
            levelBar.setOnProgressChangedListener(new BothSeekBar.OnProgressChangedListener() {
                @Override
                public void onStartChanged(int i) {
                    updateZoomAndTileLabels(levelBar, boundingBox, zoomSetView, tilesView);
                }

                @Override
                public void onEndChanged(int i) {
                    updateZoomAndTileLabels(levelBar, boundingBox, zoomSetView, tilesView);
                }
            });

            builder.setView(view);
            builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String offlineName = nameInput.getText().toString();
                    // An empty name or one longer than 20 characters shows a toast and returns,
                    // without saving or starting a download.
                    if (TextUtils.isEmpty(offlineName)) {
                        App.getInstance().showToastRes(R.string.map_offline_download_toast_input_name);
                        return;
                    } else if (nameInput.length() > 20) {
                        App.getInstance().showToastRes(R.string.map_offline_download_toast_20_char_limit);
                        return;
                    }

                    // Seek bar values are offset by 5 from the zoom level
                    int zoomMin = levelBar.getStart() + 5;
                    int zoomMax = levelBar.getEnd() + 5;
                    // The tile count is computed again here from the final seek bar values. The
                    // size check then uses GoogleTileSource's estimate for that count against
                    // maxDownloadBytes.
                    int tiles = OfflineMapManager.getInstance().getTileCount(boundingBox, zoomMin, zoomMax);
                    if (GoogleTileSource.getDownloadSize(tiles) > maxDownloadBytes) {
                        App.getInstance().showToastRes(R.string.map_offline_download_toast_too_large);
                        return;
                    }

                    OsmOfflineData offlineData = new OsmOfflineData(boundingBox, OfflineAreaSelectActivity.this.tileType,
                            2, 19, offlineName);
                    // The setters store the zoom range the user picked, and the tile type, on the
                    // record before it is saved.
                    offlineData.setZoomMin(zoomMin);
                    offlineData.setZoomMax(zoomMax);
                    offlineData.setTileType(OfflineAreaSelectActivity.this.tileType);
                    // The record is saved before the service starts, and the same object travels
                    // in the intent under "osm_offline_map_data".
                    offlineData.save();

                    Intent intent = new Intent(getApplicationContext(),
                            OfflineMapDownloadService.class);
                    intent.putExtra("osm_offline_map_data", offlineData);
                    startService(intent);
                    dialog.dismiss();
                    // RESULT_OK tells the caller a download was queued, and finish closes the area
                    // picker.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

            builder.setNegativeButton(R.string.dialog_btn_cancel, null);

            AlertDialog dialog = builder.create();
            // Not cancelable by back or an outside tap, so the dialog ends only through its two
            // buttons.
            dialog.setCancelable(false);
            dialog.show();
            // Opens the keyboard straight away on the name field, the one required input.
            KeyboardUtils.showKeyboard(nameInput);
        }
    }

    /**
     * Shared by the initial fill and both seek bar callbacks. It maps bar positions to zoom levels
     * by adding 5, counts the tiles that cover the bounding box for that range, and shows the
     * range along with the count and size text.
     */
    private void updateZoomAndTileLabels(BothSeekBar bar, BoundingBoxE6 bound,
                                         TextView zoomse, TextView tilesv) {
        int zoomMin = bar.getStart() + 5;
        int zoomMax = bar.getEnd() + 5;
        int count = OfflineMapManager.getInstance().getTileCount(bound, zoomMin, zoomMax);
        zoomse.setText(getString(R.string.map_offline_zoom_set, bar.getStart() + 5, bar.getEnd() + 5));
        tilesv.setText(getString(R.string.map_offline_tiles_count,
                count, GoogleTileSource.getDownloadSizeText(count)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomIn:
                if (mapFragment != null) {
                    BikeLogger.logInfo(TAG, "onClick: zoom in " + mapFragment.getZoomLevel());
                    mapFragment.zoomIn();
                }
                break;
            case R.id.zoomOut:
                if (mapFragment != null) {
                    BikeLogger.logInfo(TAG, "onClick: zoom out " + mapFragment.getZoomLevel());
                    mapFragment.zoomOut();
                }
                break;
            case R.id.locationBtn:
                // Unlike the zoom cases, this call does not check mapFragment for null. It moves
                // to the provider's default location at zoom 15.
                mapFragment.moveToLocation(15.0f);
                break;
            case R.id.map_offline_select_done:
                showDownloadDialog();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search runs asynchronously. The loading dialog is shown after the request is issued,
        // and both callbacks dismiss it.
        BaiduMapUtils.searchPoi(query, new BaiduMapUtils.PoiSearchCallback() {
            @Override
            public void onSuccess(final List<PoiInfo> results) {
                dismissDialog();
                // A single hit moves the map directly. Any other count opens a choice list built
                // from the results.
                if (results.size() == 1) {
                    PoiInfo poiInfo = results.get(0);
                    moveToPoi(poiInfo);
                } else {
                    // A custom black title bar with its size taken from dimension resources, used
                    // in place of the builder's default title.
                    TextView titleView = new TextView(OfflineAreaSelectActivity.this);
                    titleView.setBackgroundColor(Color.BLACK);
                    titleView.setText(R.string.map_search_result_choose_title);
                    titleView.setTextColor(Color.WHITE);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_text_size));
                    titleView.setHeight(getResources().
                            getDimensionPixelOffset(R.dimen.custom_dialog_title_bar_height));
                    titleView.setGravity(Gravity.CENTER);
                    final LocationSearchAdapter adapter = new LocationSearchAdapter(
                            OfflineAreaSelectActivity.this, results);
                    new StyledAlertDialogBuilder(OfflineAreaSelectActivity.this)
                            .setCustomTitle(titleView)
                            .setCancelable(true)
                            .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PoiInfo poiInfo = results.get(which);
                                    moveToPoi(poiInfo);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure() {
                dismissDialog();
                App.getInstance().showToastRes(R.string.map_search_none_result);
            }
        });
        showLoadingDialog(R.string.dialog_searching);
        // Returning true marks the submit as handled by this listener.
        return true;
    }

    private void moveToPoi(PoiInfo poiInfo) {
        // Hides the keyboard 100 ms later by posting through a view, which lets the search dialog
        // or list close first. This runs even when poiInfo is null.
        zoomOutButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboardForActivity(OfflineAreaSelectActivity.this);
            }
        }, 100);
        if (poiInfo == null)
            return;
        if (waypointMarker != null)  {
            mapFragment.removeOverlay(waypointMarker, 0);
        }
        // Search results come in BD-09 coordinates and are converted to GCJ-02, the same system
        // used for the default location, before the map moves.
        LatLng latLng = CoordinateTransform.bd09ToGcj02(poiInfo.location);
        mapFragment.moveTo(latLng.latitude, latLng.longitude);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.lushu_edit_map_waypoint, getTheme());
        // The new marker goes on overlay layer 0, the layer used to remove the previous one, and
        // is kept so the next search can replace it.
        waypointMarker = (Marker) mapFragment.addMarker(0,
                latLng, drawable, null, 0.5f, 0.96f);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default behaviour, with no
        // search while typing.
        return false;
    }

}
