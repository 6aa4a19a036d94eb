/*
 * Lets the user pick a route start or end point on a Baidu map and returns the address and
 * coordinates as the activity result. The user either pans the map under a fixed center icon or
 * types a place name. Typed text is forward-geocoded, then searched for nearby POIs, and a picked
 * POI moves the map. Map moves and POI picks both end in MSG_SELECT_LOCATION on messageHandler,
 * which stores the point in PositionState and starts a reverse geocode. Its answer returns as
 * MSG_REFRESH_ADDRESS, which redraws the icon and address.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.LocationSearchAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class LushuPositionChooseActivity extends BaseActivity {

    @InjectView(R.id.mapView)
    MapView mapView;

    @InjectView(R.id.addressView)
    TextView addressView;

    @InjectView(R.id.searchText)
    EditText searchText;

    @InjectView(R.id.centerLocationIcon)
    ImageView centerLocationIcon;

    /**
     * 1 means a start point and 2 an end point; any other value only changes the wording shown.
     */
    private int pointStyle;

    /**
     * Copied from positionState by updateAddressView and returned by onClickConfirmBtn. It stays
     * null until the first reverse lookup has been shown.
     */
    private String address;

    private PositionState positionState;

    /**
     * Shared by poiListener, the result dialog's adapter and geocodeAddress, which takes the city
     * of the first entry to scope the next search.
     */
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
    private LatLng selectedLocation = null;

    /**
     * Recreated by initSearchers on every search and destroyed by releaseSearchers; null before
     * the first search.
     */
    private PoiSearch poiSearch;

    private GeoCoder geoCoder;

    private BaiduMap baiduMap;

    /**
     * 选择位置
     */
    private static final int MSG_SELECT_LOCATION = 0x001;

    /**
     * 刷新地址
     */
    private static final int MSG_REFRESH_ADDRESS = 0x002;


    /**
     * Handles the forward geocode of the typed text. A failure ends the search with a toast; a
     * success hands the found point to the nearby POI search.
     */
    private  OnGetGeoCoderResultListener geoCoderListener =  new OnGetGeoCoderResultListener(){
        public void onGetGeoCodeResult(GeoCodeResult result){
            if (result.error != SearchResult.ERRORNO.NO_ERROR){
                dismissDialog();
                App.getInstance().showToastRes(R.string.toast_find_no_result);
            } else {
                result.getAddress();
                final LatLng gps = result.getLocation();

                // Posted to messageHandler, so the nearby search (which reads searchText) runs on the
                // looper thread messageHandler was created on.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchNearbyPoi(gps);
                    }
                });

            }
        }

        // This geocoder is only asked for forward geocodes; reverse lookups go through
        // PositionState's own geocoder.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        }
    };

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        // Ends the search started in onSearchClick, so the loading dialog is dismissed here
        // whether or not the search succeeded.
        public void onGetPoiResult(final PoiResult result){
            dismissDialog();
            if (result.error != SearchResult.ERRORNO.NO_ERROR){
                App.getInstance().showToastRes(R.string.toast_find_no_result);
            } else {	// 正常返回结果的时候，此处可以获得很多相关信息
                List<PoiInfo> list = result.getAllPoi();
                // A null list leaves the previous results in poiList, and the dialog below still
                // opens with them.
                if (list != null){
                    poiList.clear();
                    poiList.addAll(list);
                }
                showPoiDialog();
            }
        }
        public void onGetPoiDetailResult(PoiDetailResult result){}
        public void onGetPoiIndoorResult(PoiIndoorResult result) {
        }
    };

    /**
     * Runs map picks and address refreshes on the looper of the thread that constructed the
     * activity. MSG_SELECT_LOCATION carries a LatLng in msg.obj; MSG_REFRESH_ADDRESS carries
     * nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELECT_LOCATION: {
                    LatLng location = (LatLng) msg.obj;

                    // Both senders convert with CoordinateTransform.bd09ToWgs84 before sending, so
                    // location is already in that converted form.
                    onLocationChosen(location);
                    break;
                }

                case MSG_REFRESH_ADDRESS: {
                    // Sent by PositionState's reverse-geocode listener after it has updated the
                    // state and the address.
                    updateCenterIcon();
                    updateAddressView();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_start_position_choose);
        ButterKnife.inject(this);

        initToolbar(true);

        // A missing extra reads as 0, which falls into the error toast branch below; the screen
        // still opens with the generic wording.
        pointStyle = getIntent().getIntExtra("style", 0);

        if (pointStyle == 1) {
            setTitle(R.string.lushu_point_select_title_start);
            searchText.setHint(R.string.lushu_point_select_hint_start);
        } else if (pointStyle == 2) {
            setTitle(R.string.lushu_point_select_title_stop);
            searchText.setHint(R.string.lushu_point_select_hint_stop);
        } else {
            showToastRes(R.string.lushu_point_select_toast_error);
        }

        // Assigns baiduMap and installs the status listener before the first animation. The
        // listener reads positionState, which is created on the next line, before any animation
        // starts.
        initMap();

        // Starts from the current location stored in AppSettings. If its latitude or longitude is
        // 0, reverseGeocode below does nothing, and no address appears until the map reports a
        // move.
        positionState = new PositionState(AppSettings.getInstance().getCurLocation());
        positionState.setZoomLevel(PositionState.ZOOM_COUNTRY);

        // The camera opens at zoom 16 on that point, converted with toGpsCoordinate, regardless of
        // the zoom level recorded in positionState.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                CoordinateTransform.toGpsCoordinate(positionState.toLatLng()), 16.0f);

        BaiduMapUtils.animateMapStatus(baiduMap, mapStatusUpdate);
        // Moves the fresh state from NONE to START, so the map listener begins reacting to moves.
        initPosition();

        positionState.reverseGeocode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down the map and both sets of geocoders. Pending handler messages are removed
        // last, so no queued pick or refresh reaches the destroyed views.
        mapView.onDestroy();

        releaseSearchers();
        positionState.release();
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_SELECT_LOCATION);
            messageHandler.removeMessages(MSG_REFRESH_ADDRESS);
        }
    }

    @OnClick(R.id.searchBtn)
    void onSearchClick() {
        KeyboardUtils.hideKeyboard(searchText);
        String text = searchText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            App.getInstance().showToastRes(R.string.lushu_toast_input_search);
            return;
        }

        initSearchers();
        geocodeAddress(text);
    }

    private void initSearchers() {
        // Destroys the previous pair first, so repeated searches do not pile up instances.
        releaseSearchers();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    private void releaseSearchers() {
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }

        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    /**
     * Searches within radius 1000 of the geocoded point for the keyword in searchText, read again
     * at this moment, and asks for the first page of up to 50 results. It depends on poiSearch,
     * which initSearchers creates before geocodeAddress starts the chain.
     */
    public void searchNearbyPoi(LatLng location) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(location);
        option.keyword(searchText.getText().toString());
        option.radius(1000);
        option.pageCapacity(50);
        option.pageNum(0);

        poiSearch.searchNearby(option);
    }

    private void geocodeAddress(String addr) {
        // Without a geocoder the search quietly does nothing, and no loading dialog appears.
        if (geoCoder == null) {
            return;
        }

        // Dismissed by geoCoderListener on a failed geocode, or by poiListener when the POI search
        // answers.
        showLoadingDialog(R.string.dialog_searching);

        // The city scopes the geocode. It is taken first from the first result of the previous
        // search, then from the stored current city, then from the fixed default. So a second
        // search runs in the city of the earlier results even if the user has since moved.
        String curCity = "";
        if (poiList.size() > 0) {
            curCity = poiList.get(0).city;
        }

        if (TextUtils.isEmpty(curCity)) {
            curCity = AppSettings.getInstance().getCurCity();
        }

        if (TextUtils.isEmpty(curCity)) {
            // 默认上海
            curCity = "上海";
        }

        GeoCodeOption option = new GeoCodeOption().address(addr).city(curCity);
        try {
            geoCoder.geocode(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示地址搜索结果对话框
     */
    private void showPoiDialog() {
        // Builds a black, centered title bar whose text follows pointStyle and whose size comes
        // from the dialog dimension resources.
        TextView titleView = new TextView(this);
        titleView.setBackgroundColor(Color.BLACK);
        if (pointStyle == 1) {
            titleView.setText(R.string.lushu_point_select_dialog_title_select_start);
        } else if (pointStyle == 2) {
            titleView.setText(R.string.lushu_point_select_dialog_title_select_stop);
        } else {
            titleView.setText(R.string.lushu_point_select_dialog_title_please_select);
        }
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_text_size));
        titleView.setHeight(
                getResources().getDimensionPixelOffset(R.dimen.custom_dialog_title_bar_height));
        titleView.setGravity(Gravity.CENTER);

        // The adapter wraps poiList itself, and the click handler indexes that same list by
        // position.
        LocationSearchAdapter arrayAdpater = new LocationSearchAdapter(this, poiList);

        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
        // Checked index -1 opens the list with nothing selected. Cancelling the dialog leaves the
        // map and the state untouched.
        builder.setCustomTitle(titleView).setCancelable(true)
                .setSingleChoiceItems(arrayAdpater, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A pick counts as an edit, so the raised icon shows until the
                                // reverse geocode settles the state.
                                if (positionState.getState() != PositionState.STATE_EDITING) {
                                    positionState.setState(PositionState.STATE_EDITING);
                                    updateCenterIcon();
                                }

                                PoiInfo poi = poiList.get(which);

                                // The map first animates to the POI point, as returned by the
                                // search, at zoom 17.
                                moveMapTo(poi.location);

                                // The stored pick is the converted point. The posted runnable then
                                // animates to it again through centerMapOn, which converts it with
                                // toGpsCoordinate and skips non-positive coordinates.
                                selectedLocation = CoordinateTransform.bd09ToWgs84(poi.location);
                                if (messageHandler != null) {
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            centerMapOn(selectedLocation);
                                        }
                                    });
                                    Message message = messageHandler.obtainMessage(MSG_SELECT_LOCATION,
                                            selectedLocation);
                                    // Dropping pending picks makes this POI the only queued
                                    // selection. The animations still end in
                                    // onMapStatusChangeFinish, which queues a pick of the final
                                    // map center 50 ms later.
                                    messageHandler.removeMessages(MSG_SELECT_LOCATION);
                                    messageHandler.sendMessage(message);
                                }

                                // positionState still holds the previous address here; the new one
                                // appears when MSG_REFRESH_ADDRESS arrives.
                                updateAddressView();
                                dialog.dismiss();
                            }
                        })
                .show();

    }

    /**
     * 在地图上移动到某个点
     */
    public void moveMapTo(LatLng location) {
        // Zoom 17, with the point handed to the map unchanged, unlike centerMapOn, which converts
        // it first.
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(location, 17.0f);
        BaiduMapUtils.animateMapStatus(baiduMap, status);
    }

    @OnClick(R.id.confirmBtn)
    void onClickConfirmBtn() {

        // Returns the address last shown by updateAddressView, which may be null. It also returns
        // the coordinates last stored by onLocationChosen, or the initial location if nothing was
        // stored.
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("lat", positionState.getLatitude());
        intent.putExtra("lng", positionState.getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化地图转态显示
     */
    public void initMap(){
        mapView.showScaleControl(true);
        mapView.setClickable(true);
        mapView.showZoomControls(false);

        baiduMap = mapView.getMap();

        // Panning drives the selection: a move start raises the icon, and a move end settles it
        // and queues a pick of the new center.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (messageHandler != null) {
                    // 去掉上一次地图选点事件
                    messageHandler.removeMessages(MSG_SELECT_LOCATION);
                }

                // Moves are ignored in NONE, apart from clearing the pending pick above.
                if (positionState.getState() == PositionState.STATE_NONE) {
                    return;
                }

                if (positionState.getState() != PositionState.STATE_EDITING) {
                    positionState.setState(PositionState.STATE_EDITING);
                    updateCenterIcon();
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (positionState.getState() == PositionState.STATE_NONE) {
                    return;
                }

                // Only an edit in progress is settled here. START, as left by initPosition, keeps
                // its state but still queues a pick below. The label keeps the old address until
                // the reverse lookup answers.
                if (positionState.getState() == PositionState.STATE_EDITING) {
                    positionState.setState(PositionState.STATE_FINISHED);
                    updateCenterIcon();
                    updateAddressView();
                }

                if (messageHandler != null) {
                    // The 50 ms delay, together with removing the earlier message, collapses a
                    // burst of move ends into one pick. If another move starts within that time,
                    // onMapStatusChangeStart removes the pick before it runs.
                    LatLng center = CoordinateTransform.bd09ToWgs84(mapStatus.target);
                    Message edit = messageHandler.obtainMessage(MSG_SELECT_LOCATION, center);

                    // 先去掉上一个消息
                    messageHandler.removeMessages(MSG_SELECT_LOCATION);
                    messageHandler.sendMessageDelayed(edit, 50);
                }
            }
        });
    }

    /**
     * FINISHED shows the resting waypoint drawable with 39 dp of bottom padding. Every other state
     * shows the raised variant with 52 dp, lifting the image while the map moves.
     */
    private void updateCenterIcon() {
        centerLocationIcon.setImageResource(
                positionState.getState() == PositionState.STATE_FINISHED
                        ? R.drawable.lushu_edit_map_waypoint
                        : R.drawable.lushu_edit_map_waypoint_up);

        centerLocationIcon.setPadding(
                0, 0, 0,
                DensityUtil2.dpToPx(
                        positionState.getState() == PositionState.STATE_FINISHED ? 39.0f : 52.0f));
    }

    /**
     * Copies the address into the field that confirm returns, and hides the label when the address
     * is null or empty.
     */
    private void updateAddressView() {
        address = positionState.getAddress();

        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
    }
    /**
     * Flips NONE to START and any other state to NONE. Its one caller, onCreate, passes a fresh
     * NONE state, so there it yields START and centers the map on the initial point.
     */
    private void initPosition() {
        positionState.setState(positionState.getState() == PositionState.STATE_NONE
                ? PositionState.STATE_START
                : PositionState.STATE_NONE);

        if (positionState.getState() == PositionState.STATE_START) {
            LatLng location = positionState.toLatLng();
            centerMapOn(location);
        }
        updateCenterIcon();
    }

    /**
     * Moves only when both coordinates are strictly positive; latitude 31.2 with longitude -0.1,
     * for example, leaves the map where it is. The point is converted with toGpsCoordinate and the
     * current zoom is kept.
     */
    private void centerMapOn(LatLng gcj02) {
        if (gcj02.latitude > 0 && gcj02.longitude > 0) {
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(
                    CoordinateTransform.toGpsCoordinate(gcj02));
            BaiduMapUtils.animateMapStatus(baiduMap, status);
        }
    }

    /**
     * Last step of every pick: store the point, then reverse-geocode it. The answer arrives later
     * through PositionState's listener and MSG_REFRESH_ADDRESS.
     */
    private void onLocationChosen(final LatLng location) {
        setPositionConverted(location);
        positionState.setLocation(location);
        positionState.reverseGeocode();
    }

    /**
     * Moves positionState's marker, if one is set, to the point converted with toGpsCoordinate;
     * with no marker this does nothing.
     */
    private void setPositionConverted(LatLng location) {
        LatLng gps = CoordinateTransform.toGpsCoordinate(location);
        positionState.setMarkerPosition(gps);
    }

    /**
     * Holds the chosen point, its addresses and the selection state. It owns a GeoCoder used only
     * for reverse lookups, separate from the activity's search geocoder, so release must be called
     * to destroy it.
     */
    private class PositionState {
        public static final int ZOOM_COUNTRY = 1;
        public static final int ZOOM_CITY = 3;

        /**
         * NONE ignores map moves. START is the initial centered point. EDITING means the map is
         * moving or a POI was just picked. FINISHED means the point has settled.
         */
        public static final int STATE_NONE = 0;
        public static final int STATE_START = 1;
        public static final int STATE_EDITING = 2;
        public static final int STATE_FINISHED = 3;

        private boolean initialized = false;

        private GeoCoder geoCoder;

        private Marker marker;

        private int zoomLevel = ZOOM_CITY;

        private int state = STATE_NONE;

        private double latitude;
        private double longitude;
        private String address;
        private String label;
        private String initialAddress;
        private String alias;

        /**
         * The reverse geocoder is created at construction, so every PositionState needs a matching
         * release.
         */
        public PositionState(LatLng gcj02) {
            this.latitude = gcj02.latitude;
            this.longitude = gcj02.longitude;

            initReverseGeocoder();
        }

        private void initReverseGeocoder() {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // Any returned address settles the state, except NONE.
                    if (state != STATE_NONE) {
                        state = STATE_FINISHED;
                    }
                    address = result.getAddress();
                    // An empty address is replaced by fixed placeholder text, so the label stays
                    // visible. The first non-empty address is kept as initialAddress and is not
                    // overwritten here.
                    if (TextUtils.isEmpty(address)) {
                        address = "已设置";
                    } else if (TextUtils.isEmpty(initialAddress)) {
                        initialAddress = address;
                    }

                    // Views are refreshed through messageHandler rather than directly inside the
                    // callback.
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS);
                    }
                }
            });
        }

        /**
         * 编码地址
         */
        public void reverseGeocode() {
            // Skips the lookup unless both coordinates are non-zero, and converts the stored point
            // with toGpsCoordinate before querying.
            if (!hasLocation()) {
                return;
            }
            LatLng location = CoordinateTransform.toGpsCoordinate(toLatLng());
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(location);
            geoCoder.reverseGeoCode(option);
        }

        /**
         * Removes the marker and destroys the geocoder; onDestroy calls it.
         */
        public void release() {
            removeMarker();
            if (geoCoder != null) {
                geoCoder.destroy();
                geoCoder = null;
            }
        }

        /**
         * Zero in either coordinate counts as no location, so (0, 121.5) has none.
         */
        public boolean hasLocation() {
            return latitude != 0 && longitude != 0;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public LatLng toLatLng() {
            return new LatLng(latitude, longitude);
        }

        public void setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void setLocation(LatLng location) {
            this.latitude = location.latitude;
            this.longitude = location.longitude;
        }

        public String getAddress() {

            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getInitialAddress() {
            return initialAddress;
        }

        public void setInitialAddress(String initialAddress) {
            this.initialAddress = initialAddress;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        /**
         * A missing marker makes this a no-op, and exceptions from the map are printed rather than
         * thrown.
         */
        public void setMarkerPosition(LatLng position) {
            try {
                if (marker != null) {
                    marker.setPosition(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same handling as setMarkerPosition: no marker means no action, and errors are printed.
         */
        public void removeMarker() {
            try {
                if (marker != null) {
                    marker.remove();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        public int getZoomLevel() {
            return zoomLevel;
        }

        public void setZoomLevel(int zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

}
