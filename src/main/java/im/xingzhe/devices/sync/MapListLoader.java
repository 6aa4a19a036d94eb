/*
 * Sprint map sync whose map list comes from a file-based loader with a fixed remote address.
 */
package im.xingzhe.devices.sync;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository;
import im.xingzhe.lib.devices.sprint.base.FileMapListLoader;
import im.xingzhe.lib.devices.sprint.sync.SprintMapSync2;

public class MapListLoader extends SprintMapSync2 {

    public MapListLoader(Context context, String address) {
        super(context, address);
    }

    @Override
    protected SprintMapRepository createDownloadLoader(Context context) {
        return new MapListSource(context);
    }

    /**
     * FileMapListLoader fetches the list from the address returned by getMapListUrl.
     */
    private static class MapListSource extends FileMapListLoader {
        public MapListSource(Context context) {
            super(context);
        }

        @Override
        public String getMapListUrl() {
            return "https://geo.maps.example/maps/v1/map_list.json";
        }
    }

}
