/*
 * Shows a popup of map tile choices anchored to a view, with a dimming view added to a container
 * behind it, and applies the user's pick to the current map fragment. Items 0 to 2 pick a tile
 * type for OsmMapFragment and items 3 to 4 pick one for BaiduMapFragment. A pick within the
 * current fragment's family only changes its tile type, while a pick in the other family builds a
 * new fragment centered on the converted map center. Each result is stored in app settings and
 * reported through MapTypeListener, which can also veto the change; the offline item instead opens
 * the offline map screen.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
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
import im.xingzhe.lib.widget.util.DensityUtil;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;

public class MapTileChooser2 {

    private static final String TAG = "MapTileChooser";

    /**
     * Read only while the popup content is built, so a change applies from the next popup that
     * show() creates.
     */
    boolean hideBaiduTypes;

    private MapTypeListener listener;

    /**
     * Analytics event names indexed by item tag 0 to 4, parallel to v30EventNames; the offline
     * item, tag 5, never reaches them.
     */
    private String[] v20EventNames = new String[]{
            "v20_map_tile_g_n",
            "v20_map_tile_g_s",
            "v20_map_tile_g_t",
            "v20_map_tile_bd_n",
            "v20_map_tile_bd_s"
    };

    private String[] v30EventNames = new String[]{
            "v30_map_tile_g_n",
            "v30_map_tile_g_s",
            "v30_map_tile_g_t",
            "v30_map_tile_bd_n",
            "v30_map_tile_bd_s"
    };

    private View anchorView;
    private ViewGroup container;
    private BaseMapFragment mapFragment;
    /**
     * Tile type within the current fragment's family; together with the fragment class it picks
     * the highlighted item, and changeMap updates it.
     */
    private int mapType;
    private PopupWindow popupWindow;
    private View dimView;

    public MapTileChooser2(View anchorView, ViewGroup container, BaseMapFragment mapFragment, int mapType, MapTypeListener listener) {
        this.anchorView = anchorView;
        this.mapFragment = mapFragment;
        this.container = container;
        this.mapType = mapType;
        this.listener = listener;
    }


    /**
     * 展示地图选择
     */
    public void show() {
        FragmentActivity activity = mapFragment.getActivity();
        MobclickAgent.onEventValue(activity, "map_type", null, 1);
        int width = DensityUtil2.dipToPx(activity, 330);
        // A new popup is built only when none is showing; onDismiss nulls the field, so the next
        // show starts fresh.
        if(popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = new PopupWindow(createContentView(activity), width, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.map_tile_type_popup_anim);
            popupWindow.setFocusable(true);
            // A non-null background lets the focusable popup be dismissed by touches outside it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    // Keeps the view that was dimmed at dismissal, so if show() adds a new dim
                    // view before this fade ends, only the old one is removed and dimView is
                    // cleared only while it still points at it.
                    final View fadingView = dimView;
                    AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                    animation.setDuration(200);
                    if (dimView != null) {
                        dimView.setVisibility(View.INVISIBLE);
                    }
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (fadingView != null) {
                                fadingView.setVisibility(View.INVISIBLE);
                                container.removeView(fadingView);
                                if (dimView == fadingView) {
                                    dimView = null;
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (dimView != null) {
                        dimView.startAnimation(animation);
                    }
                }
            });
        }
        // A still-visible dim view is reused; otherwise a new dim layer is added to the container.
        if(dimView == null || dimView.getVisibility() != View.VISIBLE) {
            dimView = new View(activity);
            dimView.setBackgroundColor(0x80000000);
            container.addView(dimView);
        }
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1);
        animation.setDuration(200);
        // Stays hidden until the fade-in starts, when onAnimationStart makes it visible.
        dimView.setVisibility(View.INVISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (dimView != null) {
                    dimView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dimView.startAnimation(animation);
        // Right-aligns the popup with the anchor and puts its top at the anchor's top; with a 660
        // px popup and a 100 px anchor, the x offset is -560.
        popupWindow.showAsDropDown(anchorView, -width + anchorView.getWidth(), - anchorView.getHeight());
    }

    private View createContentView(final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.multi_map_map_choose, container, false);

        // Order matters: each index becomes the item's tag for analytics and changeMap, with 0 to
        // 2 and 3 to 4 being the two tile families and 5 the offline entry.
        final View[] items = new View[] {
            rootView.findViewById(R.id.map_tile_item_google_normal),
            rootView.findViewById(R.id.map_tile_item_google_satellite),
            rootView.findViewById(R.id.map_tile_item_google_terrain),
            rootView.findViewById(R.id.map_tile_item_bd_normal),
            rootView.findViewById(R.id.map_tile_item_bd_satellite),
            rootView.findViewById(R.id.map_tile_offline_data)
        };

        if (hideBaiduTypes) {
            items[3].setVisibility(View.GONE);
            items[4].setVisibility(View.GONE);
        } else {
            items[3].setVisibility(View.VISIBLE);
            items[4].setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The offline entry closes the popup and opens the offline map screen without
                // touching the selection.
                if(id == R.id.map_tile_offline_data) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    MobclickAgent.onEventValue(context, "v30_map_offline", null, 1);
                    MobclickAgent.onEventValue(context, "more_map", null, 1);
                    context.startActivity(new Intent(context, OfflineMapManageActivity.class));
                    return;
                }
                // If the listener vetoes, neither the selection nor the map changes.
                if(MapTileChooser2.this.listener != null) {
                    if(!MapTileChooser2.this.listener.canChangeMapType())
                        return;
                }
                // Resource id of the currently selected item, or 0 when mapType has no item in
                // this family; the lookup then finds nothing and setItemSelected ignores the null.
                int selected;
                if(mapFragment instanceof BaiduMapFragment) {
                    if(mapType == 0) {
                        selected = R.id.map_tile_item_bd_normal;
                    } else if(mapType == 1) {
                        selected = R.id.map_tile_item_bd_satellite;
                    } else {
                        selected = 0;
                    }
                } else {
                    if(mapType == 0) {
                        selected = R.id.map_tile_item_google_normal;
                    } else if(mapType == 1) {
                        selected = R.id.map_tile_item_google_satellite;
                    } else if(mapType == 2) {
                        selected = R.id.map_tile_item_google_terrain;
                    } else {
                        selected = 0;
                    }
                }
                // Tapping the already selected item does nothing and leaves the popup open.
                if(id != selected && popupWindow != null) {
                    View selectedView = popupWindow.getContentView().findViewById(selected);
                    setItemSelected(context, selectedView, false);
                    setItemSelected(context, v, true);
                    int i = (int) v.getTag();
                    MobclickAgent.onEventValue(context, v20EventNames[i], null, 1);
                    MobclickAgent.onEventValue(context, v30EventNames[i], null, 1);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // Tags 0 to 2 stay types 0 to 2 for the OSM family, while tags 3 to 4 become
                    // types 0 to 1 for Baidu; for example, tag 4 gives changeMap(false, 1).
                    changeMap(i < 3, i >= 3 ? i - 3 : i);
                }
            }
        };
        for(int i = 0; i < items.length; i++) {
            items[i].setOnClickListener(listener);
            items[i].setTag(i); // 记录对应的菜单序号，用于友盟统计
        }
        // Initial highlight: for Baidu fragments mapType is offset by 3 to reach items 3 to 4.
        setItemSelected(context, items[mapFragment instanceof BaiduMapFragment ? mapType + 3 : mapType], true);
        return rootView;
    }

    private void setItemSelected(Context context, View view, boolean selected) {
        // A null view covers the case where the selected id is 0.
        if(view == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.map_tile_label);
        textView.setTextColor(context.getResources().getColor(selected ? R.color.global_blue_color : R.color.grey_999999));
        ImageView imageView = (ImageView) view.findViewById(R.id.map_tile_img);
        imageView.setBackgroundResource(selected ? R.drawable.map_tile_item_selected_bg : R.drawable.map_tile_item_bg);
        // Selected items get 1 dp of padding inside the highlighted background, others 0.5 dp.
        int padding = DensityUtil.dipToPx(context, selected ? 1 : 0.5f);
        imageView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Center, zoom and map mode are read from the current fragment before it may be replaced.
     * Within the same family, a differing type is applied, stored under map_choose_tile and
     * reported, and the method returns. Across families, the center is converted to the target's
     * coordinates, the tile and family are stored, and a new fragment is built with the zoom
     * shifted by two levels.
     */
    private void changeMap(boolean isOsmFragment, int type) {
        LatLng mapCenter = mapFragment.getCenter();
        BikeLogger.logInfo(TAG, "changeMap: ordinary " + mapCenter.toString());
        float mapScale = mapFragment.getZoomLevel();
        int trackTrackValue = mapFragment.getMapMode();
        int mapTrackValue = (int) mapFragment.getZoomLevel();
        if (isOsmFragment) {
            if (mapFragment instanceof OsmMapFragment) {
                if (mapType != type) {
                    mapFragment.setTileType(type);
                    mapType = type;
                    if (listener != null) {
                        listener.onMapTypeChanged(mapFragment, type);
                    }
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", type);

                }
                return;
            } else {
                // Moving to OSM lowers the zoom by 2 and truncates it, so a Baidu zoom of 15.6
                // becomes 13.
                LatLng latLng = CoordinateTransform.bd09ToGcj02(mapCenter);
                BikeLogger.logInfo(TAG, "changeMap: osm " + latLng.toString());
                mapType = type;

                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", type);
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", 2);

                mapFragment = OsmMapFragment.newInstance(latLng.latitude, latLng.longitude,
                        false, (int) (mapScale - 2), trackTrackValue, type, mapTrackValue);
            }
        } else {
            if (mapFragment instanceof BaiduMapFragment) {
                if (mapType != type) {
                    mapFragment.setTileType(type);
                    mapType = type;
                    if (listener != null) {
                        listener.onMapTypeChanged(mapFragment, type);
                    }
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", type);
                }
                return;
            } else {
                // Moving to Baidu raises the zoom by 2, so 13 becomes 15.
                LatLng latLng = CoordinateTransform.toCoordinateType(mapCenter);
                BikeLogger.logInfo(TAG, "changeMap: baidu " + latLng.toString());
                mapType = type;

                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_tile", type);
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", 1);

                mapFragment = BaiduMapFragment.newInstance(latLng.latitude, latLng.longitude,
                        false, mapScale + 2, trackTrackValue, type, mapTrackValue);
            }
        }

        // The new fragment is only handed to the listener here; nothing in this class attaches it.
        if (listener != null) {
            listener.onMapTypeChanged(mapFragment, type);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setHideBaiduTypes(boolean hide) {
        this.hideBaiduTypes = hide;
    }

    /**
     * canChangeMapType is checked before every tile pick; onMapTypeChanged receives the fragment
     * to use, which is a new instance when the family changed.
     */
    public interface MapTypeListener {

        boolean canChangeMapType();

        void onMapTypeChanged(BaseMapFragment newMapFragment, int mapType);
    }
}
