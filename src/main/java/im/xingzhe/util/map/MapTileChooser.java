/*
 * Shows a popup beside a map screen's anchor view where the user picks a map style, then switches
 * the map to it. createPopupView fills two horizontal lists: five built-in tiles, whose positions
 * 0–2 lead to the OSM fragment and 3–4 to the Baidu fragment, and, when ProPerms exists, pro maps
 * identified by ids. A pick dismisses the popup and calls changeMap, which either swaps tiles on
 * the current fragment or builds a new one at the same centre, zoom and mode. changeMap then saves
 * the choice to AppSettings, may report it to the server and tells the TileChangeListener.
 * currentTileType, selectedIndex, selectedProIndex and proSelected carry the selection between
 * picks and popups.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.map.OfflineMapManageActivity;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.data.ResponseData;
import im.xingzhe.model.database.MapItem;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.mvp.repository.ServerResponseRepository;
import im.xingzhe.mvp.view.adapter.MapTileChooseAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MapTileChooser {
    /**
     * Callbacks to the map screen; changeMap calls onFragmentReplaced and onMapIdTileChanged after
     * each switch.
     */
    public interface TileChangeListener {
        boolean isTileSelectable();

        /**
         * Receives the fragment now in use, which is a new instance when changeMap had to rebuild
         * the map, together with the chosen tile type or pro id.
         */
        void onFragmentReplaced(BaseMapFragment fragment, int type);

        void onMapIdTileChanged(long mapId,int tile);
    }

    
    /**
     * Tile types above this value are pro map ids; isOrdinaryTile needs both types below it, so
     * 999 itself counts as neither pro nor ordinary.
     */
    public static final int PRO_TILE_ID_START = 999;
    private static final String TAG = "MapTileChooser";

    /** Shared by the three map-change reports: a failed report is only logged. */
    private static final Action1<Throwable> REPORT_FAILED = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            BikeLogger.logInfo(TAG, "changeMap: report failed " + throwable);
        }
    };

    public static final String TILE_URL_DARK = "http://map.tiles.example/styles/dark-matter/{z}/{x}/{y}.png";

    /**
     * Map being viewed; changeMap takes its cloud branch only when this is above 0 and
     * cloudEnabled is set.
     */
    private long mapId = 0;
    /**
     * Current tile: a built-in type or a pro id; changeMap updates it and getCurrentType returns
     * it.
     */
    private int currentTileType;
    private TileChangeListener listener;
    boolean tileChangePending;
    private String[] v20TileKeys = new String[]{
            "v20_map_tile_g_n",
            "v20_map_tile_g_s",
            "v20_map_tile_g_t",
            "v20_map_tile_bd_n",
            "v20_map_tile_bd_s"
    };

    private String[] v30TileKeys = new String[]{
            "v30_map_tile_g_n",
            "v30_map_tile_g_s",
            "v30_map_tile_g_t",
            "v30_map_tile_bd_n",
            "v30_map_tile_bd_s"
    };

    /**
     * Display labels for the built-in tiles, read by buildMapItems together with tileImages at the
     * same index; their order must match getTileIndex and the split after index 2 in the tile
     * listener.
     */
    private String[] tileLabels = new String[]{
            "谷歌标准",
            "谷歌卫星",
            "谷歌地形",
            "百度标准",
            "百度卫星"
    };

    private int[] tileImages = new int[]{
            R.drawable.google_normal_tile,
            R.drawable.google_satellite_tile,
            R.drawable.google_terrain_tile,
            R.drawable.baidu_normal_tile,
            R.drawable.baidu_satellite_tile
    };

    private View anchorView;
    private ViewGroup parentView;
    private View overlayView;
    private BaseMapFragment mapFragment;
    private PopupWindow popupWindow;
    private MapTileChooseAdapter proAdapter;
    private List<MapItem> proItems;
    private ProPerms proPerms;
    /**
     * Position of the current pro item; set only when a pro tile is current and the membership has
     * not expired.
     */
    private int selectedProIndex = 0;
    /**
     * Position of the current built-in item, or -1 while a pro tile is current, so no built-in tap
     * matches it.
     */
    private int selectedIndex = 0;
    /**
     * True while the current selection came from the pro list; both click listeners use it to
     * ignore a tap on the item already in use.
     */
    private boolean proSelected = false;
    private boolean cloudEnabled = false;
    private boolean reportEnabled = false;

    /**
     * Plain constructor: no map id and both cloud and server reports off, so changeMap always
     * saves choices locally and sends nothing.
     */
    public MapTileChooser(View anchorView, ViewGroup parentView, BaseMapFragment mapFragment, int tile, TileChangeListener l) {
        this(anchorView,parentView,mapFragment,tile,l, 0, false, false);
    }

    public MapTileChooser(View anchorView, ViewGroup parentView, BaseMapFragment mapFragment, int tile, TileChangeListener l, long mapId, boolean cloudEnabled, boolean reportEnabled) {
        this.anchorView = anchorView;
        this.mapFragment = mapFragment;
        this.parentView = parentView;
        this.currentTileType = tile;
        this.listener = l;
        this.mapId = mapId;
        this.cloudEnabled = cloudEnabled;
        this.reportEnabled = reportEnabled;
    }

    /**
     * Each call logs an analytics event, reuses a popup that is still showing or builds a new one,
     * adds a dimming overlay to parentView if none is visible, fades it in and drops the popup
     * over the anchor.
     */
    public void showPopup() {
        final Context context = this.mapFragment.getActivity();
        MobclickAgent.onEventValue(context, "map_type", null, 1);
        // 330 dp in pixels; the same width also sets the horizontal offset when the popup is
        // shown.
        int width = DensityUtil2.dpToPx(context, 330f);
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = new PopupWindow(createPopupView(context), width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.map_tile_type_popup_anim);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // On dismiss the popup is forgotten so the next showPopup builds a fresh one, and the
            // overlay is hidden, faded out and removed from parentView when the fade ends.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
                    alphaAnimation.setDuration(200);
                    if (overlayView != null) {
                        overlayView.setVisibility(View.INVISIBLE);
                    }

                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (overlayView != null) {
                                overlayView.setVisibility(View.INVISIBLE);
                                parentView.removeView(overlayView);
                                overlayView = null;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (null != overlayView) {
                        overlayView.startAnimation(alphaAnimation);
                    }
                }
            });
        }

        // A new overlay is added only when none exists or the last one is not visible; 0x80000000
        // is half-transparent black in ARGB.
        if (overlayView == null || overlayView.getVisibility() != View.VISIBLE) {

            overlayView = new View(context);

            overlayView.setBackgroundColor(0x80000000);

            parentView.addView(overlayView);
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(200);
        // Stays invisible until the fade-in starts, when the listener below makes it visible.
        overlayView.setVisibility(View.INVISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        overlayView.startAnimation(alphaAnimation);
        // The offsets put the popup's right edge at the anchor's right edge and its top at the
        // anchor's top; for example, a 990 px popup on a 120 px wide anchor is shifted by −870 px
        // horizontally.
        popupWindow.showAsDropDown(anchorView, -width + anchorView.getWidth(), -anchorView.getHeight());
    }


    /**
     * Inflates the popup layout, wires the offline-maps link, fills the built-in and pro lists,
     * marks the current selection and installs the click listeners that call changeMap.
     */
    private View createPopupView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.multi_map_choose_utils, parentView, false);
        final RecyclerView secTileRecyclerView = (RecyclerView) view.findViewById(R.id.rv_map_pro);
        final RecyclerView tileRecyclerView = (RecyclerView) view.findViewById(R.id.rv_map);
        final TextView offlineTextView = (TextView) view.findViewById(R.id.map_tile_offline_data);
        TextView textTitle = (TextView) view.findViewById(R.id. tv_title_map_pro);


        offlineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                MobclickAgent.onEventValue(context, "v30_map_offline", null, 1);
                MobclickAgent.onEventValue(context, "more_map", null, 1);
                Intent intent = new Intent(context, OfflineMapManageActivity.class);
                context.startActivity(intent);
            }
        });

        // Fresh MapItems on each build, so selection flags from earlier popups do not carry over.
        final List<MapItem> tileItems = buildMapItems();
        final MapTileChooseAdapter adapter = new MapTileChooseAdapter(context, tileItems, false);
        tileRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tileRecyclerView.setAdapter(adapter);
        // With no pro permissions the pro list and its title are hidden, and proAdapter stays null
        // unless an earlier popup created it.
        proPerms =ProPerms.getProPerms();
        if(proPerms!=null){
            secTileRecyclerView.setVisibility(View.VISIBLE);
            textTitle.setVisibility(View.VISIBLE);
            proItems = proPerms.getMaps().getPro();
            proAdapter = new MapTileChooseAdapter(context, proItems, true);
            secTileRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            secTileRecyclerView.setAdapter(proAdapter);
        }else{
            secTileRecyclerView.setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);
        }



        // A pro id is current, so nothing in the built-in list is marked. The pro position comes
        // from the id when cloudEnabled is set, otherwise from the adapter's own selected
        // position, and only its upper bound is checked before it is marked.
        if(proPerms != null && currentTileType > PRO_TILE_ID_START && proAdapter != null){
            selectedIndex = -1;
            // Pro selection is only shown while the pro membership is still valid
            if(proPerms.getTimeEnd() > System.currentTimeMillis()){
                if(this.cloudEnabled){
                    selectedProIndex = proAdapter.getPositionById(currentTileType);
                }
                else{
                    selectedProIndex = proAdapter.getSelectedPosition();
                }
                proSelected = true;
                if(selectedProIndex < proItems.size()){
                    proItems.get(selectedProIndex).setSelected(true);
                    proAdapter.notifyDataSetChanged();
                    secTileRecyclerView.scrollToPosition(selectedProIndex);
                }
            }
        }else{
            // Built-in type: getTileIndex maps it to a list position (type 1 on a Baidu fragment
            // is position 4), and the list scrolls there.
            proSelected = false;
            selectedIndex = getTileIndex(currentTileType);
            tileItems.get(selectedIndex).setSelected(true);
            adapter.notifyDataSetChanged();
            tileRecyclerView.scrollToPosition(getTileIndex(currentTileType));
        }

        adapter.setListener(new MapTileChooseAdapter.OnTileChooseListener() {
            @Override
            public void onTileChosen(int index) {
                // A tap on the built-in item already marked does nothing, unless a pro map is
                // current.
                if(proSelected == false && selectedIndex == index){
                    return;
                }

                if(proAdapter != null && currentTileType > PRO_TILE_ID_START){
                    for(MapItem item : proItems){
                        item.setSelected(false);
                    }
                    proAdapter.notifyDataSetChanged();
                }
                else{
                    int old = getTileIndex(currentTileType);
                    tileItems.get(old).setSelected(false);

                    for(MapItem item : tileItems){
                        item.setSelected(false);
                    }

                    tileItems.get(index).setSelected(true);

                    adapter.notifyDataSetChanged();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The first three entries are OSM tiles, the rest are Baidu tiles
                boolean isBaidu = index > 2;
                // Positions 0–2 go to the OSM path with the position as the type; 3 and 4 go to
                // the Baidu path as types 0 and 1, so position 4 calls changeMap(false, 1, null,
                // null).
                changeMap(!isBaidu, !isBaidu ? index : index - 3, null, null);
                proSelected = false;
            }
        });

        if(proAdapter != null){
            proAdapter.setListener(new MapTileChooseAdapter.OnTileChooseListener() {
                @Override
                public void onTileChosen(final int index) {
                    // A tap on the pro item already in use is ignored.
                    if(proSelected && selectedProIndex == index){
                        return;
                    }
                    if(currentTileType > PRO_TILE_ID_START){
                        for(MapItem item : proItems){
                            item.setSelected(false);
                        }
                        proItems.get(index).setSelected(true);
                        proAdapter.notifyDataSetChanged();
                    }
                    else{
                        for(MapItem item : tileItems){
                            item.setSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    MapItem selected = proItems.get(index);
                    // The item's id is passed as the tile type, with its tile link and track
                    // colour; changeMap treats it as pro only when it is above PRO_TILE_ID_START.
                    changeMap(true, selected.getMapItemId(), selected.getTileLinkv1(), selected.getTrackColor());
                    // The event name carries the map id, so id 1003 gives v30_map_promapclick1003.
                    MobclickAgent.onEventValue(context, "v30_map_promapclick" + selected.getMapItemId(), null, 1);
                    proSelected = true;
                }
            });
        }

        return view;
    }

    /**
     * Maps a tile type to its position in the built-in list, depending on the fragment kind; any
     * type without a mapping, such as 2 on a Baidu fragment or a pro id, falls back to position 0.
     */
    private int getTileIndex(int tile){
        if(mapFragment instanceof BaiduMapFragment){
            if(tile == 0)
                return 3;
            else if(tile == 1){
                return 4;
            }
        }
        else{
            if(tile == 0){
                return 0;
            }
            else if(tile == 1){
                return 1;
            }
            else if(tile == 2){
                return 2;
            }
        }
        return 0;
    }

    /**
     * One classic MapItem per label, with the image at the same index, so tileImages must be at
     * least as long as tileLabels.
     */
    private List<MapItem> buildMapItems(){
        List<MapItem> items = new ArrayList<>();

        for(int i=0; i< tileLabels.length;i++){
            MapItem item = new MapItem();
            item.setName(tileLabels[i]);
            item.setMapImage(tileImages[i]);
            item.setMapType("classic");
            items.add(item);
        }

        return items;
    }

    private void updateTileItemStyle(final Context context, View itemView, boolean selected){
        if(itemView == null){
            return;
        }
        TextView textView = (TextView)itemView.findViewById(R.id.map_tile_label);
        textView.setTextColor(context.getResources().getColor(selected ? R.color.global_blue_color : R.color.grey_999999));
        ImageView tileImgContainer = (ImageView) itemView.findViewById(R.id.map_tile_img);
        tileImgContainer.setBackgroundResource(selected ? R.drawable.map_tile_item_selected_bg : R.drawable.map_tile_item_bg);
        int padding = DensityUtil2.dpToPx(context,  selected? 1 : 0.5f);
        tileImgContainer.setPadding(padding,padding,padding,padding);
    }

    /**
     * isAmap true takes the OSM path, where type is a classic index or a pro id; false takes the
     * Baidu path. Either path may replace mapFragment with a new instance, keeping location,
     * mode and zoom.
     */
    private void changeMap(boolean isAmap, int type, String tileUrl, String trackColor) {
        // Centre, mode and zoom are read from the current fragment before it may be replaced; the
        // zoom is truncated, so 15.8 becomes 15.
        LatLng p0 = this.mapFragment.getCenter();
        BikeLogger.logInfo(TAG, "changeMap: ordinary " + p0.toString());
        int mode = this.mapFragment.getMapMode();
        int zoom = (int) this.mapFragment.getZoomLevel();
        if (isAmap) {
            // Switching between ordinary tiles on an OSM map only swaps the tile source
            if(this.mapFragment instanceof OsmMapFragment && isOrdinaryTile(type)) {
                // Picking the tile already shown does nothing: no listener call and nothing saved.
                if(currentTileType == type) {
                    return;
                }
                this.mapFragment.setTileSource(type, tileUrl);
                this.currentTileType = type;
                if(this.listener != null) {
                    this.listener.onFragmentReplaced(this.mapFragment, type);
                    this.listener.onMapIdTileChanged(mapId, type);
                }

                // Only the tile key is saved here; the map-type key keeps its previous value.
                AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TILE, type);
                return;
            }
            // The centre is converted before a new OSM fragment is built from it.
            LatLng gcjLatLng = CoordinateTransform.bd09ToGcj02(p0);
            BikeLogger.logInfo(TAG, "changeMap: osm " + gcjLatLng.toString());
            OsmMapFragment fragment;
            this.currentTileType = type;
            if(this.listener != null) {
                this.listener.onMapIdTileChanged(mapId, type);
            }
            // With a cloud map id, a pro pick is only reported (if reportEnabled) and nothing is
            // saved, while a built-in pick is reported only for type 0 and is saved with map type
            // 2. Without one, the pick is saved with map type 2, plus the pro tile link and track
            // colour for pro ids.
            if(mapId >0 && cloudEnabled) {
                if(type > PRO_TILE_ID_START) {
                    if (this.reportEnabled) {
                        ServerResponseRepository reportRepository = new ServerResponseRepository();
                        // The report result is observed on the main thread; a response only has
                        // its code read, and errors go to REPORT_FAILED.
                        reportRepository.loadResponse(mapId, type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData>() {

                            @Override
                            public void call(ResponseData responseData) {
                                handleResponse(responseData);
                            }

                            public void handleResponse(ResponseData<Object> responseData) {
                                if (responseData != null) {
                                    responseData.getCode();
                                }
                            }
                        }, REPORT_FAILED);
                    }
                }
                else {
                    if(type == 0 && this.reportEnabled) {
                        ServerResponseRepository reportRepository = new ServerResponseRepository();
                        reportRepository.loadResponse(mapId, type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData>() {

                            @Override
                            public void call(ResponseData responseData) {
                                handleResponse(responseData);
                            }

                            public void handleResponse(ResponseData<Object> responseData) {
                                if (responseData != null) {
                                    responseData.getCode();
                                }
                            }
                        }, REPORT_FAILED);
                    }
                    AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TILE, type);
                    AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TYPE, 2);
                }
            }
            else {
                AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TILE, type);
                AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TYPE, 2);
                if(type > PRO_TILE_ID_START) {
                    AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_PRO_TILE, (Object) tileUrl);
                    AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_PRO_LINE_COLOR, (Object) trackColor);
                }
            }

            // The new fragment is not attached here; it is handed to the listener through
            // onFragmentReplaced at the end of this method.
            fragment = OsmMapFragment.newInstance(gcjLatLng.latitude,
                    gcjLatLng.longitude,
                    false, zoom, mode, type);
            this.mapFragment = fragment;
        } else {
            if(this.mapFragment instanceof BaiduMapFragment) {
                if(currentTileType == type) {
                    return;
                }
                // Already on Baidu: switch the tile type on the same fragment, notify, save the
                // tile key and return, as in the OSM case above.
                this.mapFragment.setTileType(type);
                this.currentTileType = type;
                if(this.listener != null) {
                    this.listener.onFragmentReplaced(this.mapFragment, type);
                    this.listener.onMapIdTileChanged(mapId,type);
                }
                AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TILE, type);
                return;
            }

            // Baidu
            // A pro skin's map stands in WGS-84 (OsmMapFragment starts it with toWgs84), a classic one in GCJ-02.
            LatLng bdLatLng = currentTileType > PRO_TILE_ID_START ? CoordinateTransform.toGpsCoordinate(p0) : CoordinateTransform.toCoordinateType(p0);
            BikeLogger.logInfo(TAG, "changeMap: baidu " + bdLatLng.toString());
            BaiduMapFragment fragment;
            this.currentTileType = type;
            // Unlike the OSM path, this report does not depend on mapId or cloudEnabled, so it is
            // also sent when mapId is 0.
            if (this.reportEnabled) {
                ServerResponseRepository reportRepository = new ServerResponseRepository();
                reportRepository.loadResponse(mapId, type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData>() {

                    @Override
                    public void call(ResponseData responseData) {
                        handleResponse(responseData);
                    }

                    public void handleResponse(ResponseData<Object> responseData) {
                        if (responseData != null) {
                            responseData.getCode();
                        }
                    }
                }, REPORT_FAILED);
            }
            AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TILE, type);
            // Map type 1 is written for the Baidu path, against 2 on the OSM path.
            AppSettings.getInstance().putValue(MapDefaults.KEY_MAP_CHOOSE_TYPE, 1);
            fragment = BaiduMapFragment.newInstance(bdLatLng.latitude, bdLatLng.longitude,
                    false, zoom, mode, type);
            this.mapFragment = fragment;
        }

        // Reached only when a new fragment was built, because the in-place swaps return earlier
        // after their own notification.
        if(this.listener != null) {
            this.listener.onFragmentReplaced(mapFragment, type);
            this.listener.onMapIdTileChanged(mapId,type);
        }

    }

    /**
     * True only when both the current and the requested type are below PRO_TILE_ID_START; current
     * 1003 with requested 0 gives false, so leaving a pro map rebuilds the fragment.
     */
    private boolean isOrdinaryTile(int type) {
        return this.currentTileType < PRO_TILE_ID_START && type < PRO_TILE_ID_START;
    }


    /**
     * Reflects the last changeMap, including pro ids and the in-place swaps.
     */
    public int getCurrentType() {
        return currentTileType;
    }

    public void setTileChangePending(boolean tileChangePending) {
        this.tileChangePending = tileChangePending;
    }
}
