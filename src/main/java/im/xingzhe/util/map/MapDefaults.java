/*
 * Holds map defaults for the map code: a fallback centre, zoom limits, the AppSettings keys that
 * MapTileChooser writes when the user switches maps, and a helper that picks the starting centre.
 */
package im.xingzhe.util.map;

import com.baidu.mapapi.model.LatLng;
import android.support.annotation.NonNull;

import im.xingzhe.settings.AppSettings;

public class MapDefaults {
    public static final double DEFAULT_LNG = 116.40115274305667;
    public static final double DEFAULT_LAT = 39.90280765527851;
    public static final int DEFAULT_ZOOM = 19;
    public static final int MIN_ZOOM = 2;
    public static final int MAX_ZOOM = 21;
    
    public static final String KEY_MAP_CHOOSE_TILE = "map_choose_tile";
    public static final String KEY_MAP_CHOOSE_TYPE = "map_choose_type";
    public static final String KEY_MAP_PRO_TILE = "map_pro_tile";
    public static final String KEY_MAP_PRO_LINE_COLOR = "map_pro_line_color";
    
    public static final int MAP_TYPE_BAIDU = 4;

    @NonNull
    public static LatLng getDefaultLocation() {
        // The stored location wins unless it is missing or exactly (0, 0), which counts as unset;
        // the fallback repeats DEFAULT_LAT and DEFAULT_LNG, latitude first as LatLng expects.
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        if(latLng == null || (latLng.latitude == 0 && latLng.longitude == 0)) {
            latLng = new LatLng(39.90280765527851, 116.40115274305667);
        }
        return latLng;
    }
}
