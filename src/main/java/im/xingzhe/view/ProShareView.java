/*
 * Shows share targets and a horizontal list of map styles, and switches the map shown behind a
 * workout share. The list holds five classic entries and then any pro maps from ProPerms. setup
 * must run after construction to load the list, mark the current style and attach the chooser.
 * Picking a style calls changeMap. It either swaps tiles on the current map fragment or builds a
 * new OSM or Baidu fragment, saves the choice in AppSettings and reports it through
 * mapChangeListener. tileIndex and mapFragment hold the current state and change with each switch.
 */
package im.xingzhe.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.model.database.MapItem;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.map.MapTileChooser;

import java.util.ArrayList;
import java.util.List;

public class ProShareView extends LinearLayout {

    /**
     * Tag for the BikeLogger lines in changeMap.
     */
    public static String TAG = "WorkoutShareView";

    protected RecyclerView mapRecyclerView;
    protected ShareViewHorizontal shareTypeView;
    protected ShareViewMapChooseAdapter mapAdapter;
    protected MapTileChooser.TileChangeListener mapChangeListener;
    protected ShareViewHorizontal.ShareItemClickListener shareItemListener;
    protected BaseMapFragment mapFragment;
    /**
     * Current tile. Classic maps use small indexes, and a pro map stores its item id here, which
     * the code treats as pro when above 999.
     */
    protected int tileIndex;
    /**
     * When true, map picks are refused with a toast.
     */
    protected boolean mapHidden;

    protected boolean enabled = true;


    /**
     * List position marked as selected when setup runs.
     */
    private int selectedMapIndex = 0;
    /**
     * Parallel to mapIcons. Positions 0–2 are shown with OSM tiles 0–2, and positions 3–4 with
     * Baidu tiles 0–1.
     */
    private String[] mapNames;
    private int[] mapIcons;

    public ProShareView(Context context) {
        super(context);

        // The name and icon arrays must exist before setup calls createClassicMaps.
        initData();
        initView(context);
    }

    public ProShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initData();
        initView(context);


    }

    public ProShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initData();
        initView(context);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initData();
        initView(context);
    }

    private void initData() {
        mapNames = new String[]{
                "谷歌标准", "谷歌卫星", "谷歌地形", "百度标准", "百度卫星"};

        mapIcons = new int[]{
                R.drawable.google_normal_tile, R.drawable.google_satellite_tile, R.drawable.google_terrain_tile,
                R.drawable.baidu_normal_tile, R.drawable.baidu_satellite_tile,};
    }

    /**
     * Only inflates the layout and finds the two lists. Adapters and listeners are attached in
     * setup.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.share_view_workout_layout, this);
        this.setOrientation(LinearLayout.VERTICAL);

        mapRecyclerView = (RecyclerView) findViewById(R.id.rv_map_style);
        shareTypeView = (ShareViewHorizontal) findViewById(R.id.svh_share_type);
    }

    /**
     * Stores the map state and callbacks, fills the chooser and marks the current style. Picks
     * made before this call have no listener.
     */
    public void setup(final Context context, int mapTile, boolean mapHidden, BaseMapFragment mapFragment,
                      MapTileChooser.TileChangeListener mapChangeListener,
                      ShareViewHorizontal.ShareItemClickListener shareItemListener) {
        this.tileIndex = mapTile;
        this.mapHidden = mapHidden;
        this.mapFragment = mapFragment;
        this.mapChangeListener = mapChangeListener;
        this.shareItemListener = shareItemListener;

        // Share item ids handed to ShareViewHorizontal, which interprets them.
        shareTypeView.loadItems(new int[]{2, 3, 6, 0, 1, 4, 8});
        shareTypeView.setShareItemClickListener(shareItemListener);

        // 经典地图
        final List<MapItem> items = new ArrayList<>();
        // Classic maps come first, so positions 0–4 are classic and pro maps start at position 5.
        items.addAll(createClassicMaps());

        // pro 地图
        ProPerms config = ProPerms.getProPerms();
        // Without ProPerms, only the classic maps are listed.
        if (config != null) {
            List<MapItem> proMaps = config.getMaps().getPro();
            if (proMaps != null && proMaps.size() > 0) {
                items.addAll(proMaps);
            }
        }

        mapAdapter = new ShareViewMapChooseAdapter(context, items);
        mapRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mapRecyclerView.setAdapter(mapAdapter);

        // 选中地图样式
        if (config == null || this.tileIndex <= 999) {
            int mapIndex = getMapTileIndex(this.tileIndex);
            selectedMapIndex = mapIndex;
            items.get(mapIndex).setSelected(true);
            mapAdapter.notifyDataSetChanged();
            mapRecyclerView.scrollToPosition(selectedMapIndex);
        } else if (config.getTimeEnd() > System.currentTimeMillis()) {
            selectedMapIndex = mapAdapter.getSavedMapPosition();
            // The saved position may point past the list, for example when fewer pro maps load
            // this time, so it is checked first.
            if (selectedMapIndex < items.size()) {
                items.get(selectedMapIndex).setSelected(true);
                mapAdapter.notifyDataSetChanged();
                mapRecyclerView.scrollToPosition(selectedMapIndex);
            }
        }

        mapAdapter.setMapChooseListener(new ShareViewMapChooseAdapter.OnMapChooseListener() {
            @Override
            public void onMapChosen(int position) {
                if (ProShareView.this.mapHidden) {
                    App.getInstance().showToastRes(R.string.share_view_workout_map_is_hide_tips);
                    return;
                }

                MapItem mapItem = mapAdapter.getMapItem(position);
                String mapType = mapItem.getMapType();
                // Only the first selected item is cleared before the new one is marked, which
                // keeps at most one selection as long as only this code sets it.
                if (mapType != null && mapType.equals("classic")) {
                    for (MapItem item : items) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                            break;
                        }
                    }
                    items.get(position).setSelected(true);
                    mapAdapter.notifyDataSetChanged();

                    boolean osmMode;
                    int index;
                    // Classic positions split by fragment type. For example, position 1 gives OSM
                    // tile 1, and position 4 gives Baidu tile 1.
                    if (position < 3) {
                        osmMode = true;
                        index = position;
                    } else {
                        osmMode = false;
                        index = position - 3;
                    }
                    changeMap(osmMode, index, null, null);
                } else {
                    for (MapItem item : items) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                            break;
                        }
                    }
                    items.get(position).setSelected(true);
                    mapAdapter.notifyDataSetChanged();

                    // Pro maps always use the OSM fragment. The item id serves as the tile index,
                    // and the item's tile URL and track colour go with it.
                    boolean osmMode = true;
                    MapItem item = items.get(position);
                    changeMap(osmMode, item.getMapItemId(), item.getTileLinkv1(), item.getTrackColor());

                    // The item id is appended to the analytics event name, so each pro map gets
                    // its own event.
                    MobclickAgent.onEventValue(context, "v30_map_promapclick" + item.getMapItemId(), null, 1);
                }
            }
        });
    }

    /**
     * Turns a saved tile into a classic list position, depending on the current fragment type. Any
     * tile outside the known cases falls back to position 0.
     */
    private int getMapTileIndex(int tileIndex) {
        int result = 0;

        if (mapFragment instanceof BaiduMapFragment) {
            if (tileIndex == 0) {
                result = 3;
            } else if (tileIndex == 1) {
                result = 4;
            }
        } else {
            if (tileIndex == 0) {
                result = 0;
            } else if (tileIndex == 1) {
                result = 1;
            } else if (tileIndex == 2) {
                result = 2;
            }
        }

        return result;
    }

    private List<MapItem> createClassicMaps() {
        List<MapItem> items = new ArrayList<>();
        // mapIcons must be at least as long as mapNames, since both are read at index i.
        for (int i = 0; i < mapNames.length; i++) {
            MapItem item = new MapItem();
            item.setName(mapNames[i]);
            item.setMapImage(mapIcons[i]);
            item.setMapType("classic");
            items.add(item);
        }
        return items;
    }

    private void changeMap(boolean useOsmTile, int tileIndex, String tileUrl, String color) {
        // Centre, zoom and mode are read from the current fragment before any replacement, so the
        // new fragment opens at the same spot.
        LatLng latLng = mapFragment.getCenter();
        BikeLogger.logInfo(TAG, "changeMap: ordinary " + latLng.toString());
        float zoom = mapFragment.getZoomLevel();
        int mapMode = mapFragment.getMapMode();
        int zoomLevel = (int) mapFragment.getZoomLevel();
        BaseMapFragment newFrag = null;
        if (useOsmTile) {
            // The fragment is already OSM and neither the current nor the requested tile is pro,
            // so only the tile source changes. Choosing the same tile again does nothing.
            if (mapFragment instanceof OsmMapFragment && isNonProMap(tileIndex)) {
                // same fragment type, only the tile changes
                if (this.tileIndex != tileIndex) {
                    mapFragment.setTileSource(tileIndex, tileUrl);
                    this.tileIndex = tileIndex;
                    if (mapChangeListener != null) {
                        mapChangeListener.onFragmentReplaced(mapFragment, tileIndex);
                    }
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", Integer.valueOf(tileIndex));
                }
                return;
            }
            // The centre is converted with bd09ToGcj02 before building the OSM fragment. Zoom
            // drops by 2 here, while the Baidu path adds 2. zoomLevel keeps the unadjusted value.
            latLng = CoordinateTransform.bd09ToGcj02(latLng);
            BikeLogger.logInfo(TAG, "changeMap: osm " + latLng.toString());
            zoom = zoom - 2.0f;

            // Map type 2 is saved for OSM. Pro tiles also save their URL and track colour for
            // later use.
            this.tileIndex = tileIndex;
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", Integer.valueOf(tileIndex));
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", Integer.valueOf(2));
            if (tileIndex > 999) {
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_pro_tile", (Object) tileUrl);
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_pro_line_color", (Object) color);
            }
            newFrag = OsmMapFragment.newInstance(latLng.latitude, latLng.longitude,
                    false, (int) zoom, mapMode, tileIndex, zoomLevel);

        } else {
            // The fragment is already Baidu, so only the tile type changes, and only when it
            // differs.
            if (mapFragment instanceof BaiduMapFragment) {
                // same fragment type, only the tile changes
                if (this.tileIndex != tileIndex) {
                    mapFragment.setTileType(tileIndex);
                    this.tileIndex = tileIndex;
                    if (mapChangeListener != null) {
                        mapChangeListener.onFragmentReplaced(mapFragment, tileIndex);
                    }
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", Integer.valueOf(tileIndex));
                }
                return;
            }
            // Map type 1 is saved for Baidu after the centre is converted with toCoordinateType.
            latLng = CoordinateTransform.toCoordinateType(latLng);
            BikeLogger.logInfo(TAG, "changeMap: baidu " + latLng.toString());

            this.tileIndex = tileIndex;
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", Integer.valueOf(tileIndex));
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", Integer.valueOf(1));
            newFrag = BaiduMapFragment.newInstance(latLng.latitude, latLng.longitude,
                    false, zoom + 2.0F, mapMode, tileIndex, zoomLevel);
        }

        // This class records newFrag but never adds it to a layout. Showing it depends on the
        // listener, and with no listener the new fragment stays unattached.
        this.mapFragment = newFrag;
        if (mapChangeListener != null) {
            mapChangeListener.onFragmentReplaced(newFrag, tileIndex);
        }
    }

    /**
     * True only when both the current tile and the requested one are below 999. For example,
     * current 1002 and requested 1 give false, which forces a full rebuild.
     */
    private boolean isNonProMap(int index) {
        return tileIndex < 999 && index < 999;
    }


}
