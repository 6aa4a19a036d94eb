/*
 * Map repository whose cache-load step reads the map list from local storage through
 * loadMapListLocal, stores it with setMapList and returns it.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.entity.SprintMaps;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class JsonMapListLoader extends MapRepositoryBase {

    public JsonMapListLoader(Context context) {
        super(context);
    }

    @Override
    public List<SprintMaps> loadMapsFromCache() {
        List<SprintMaps> mapList = null;
        try {
            mapList = loadMapListLocal();
            setMapList(mapList);
        } catch (IOException | JSONException e) {
            // On an I/O or JSON failure the stored list is left unchanged and the caller gets an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        return mapList;
    }
}
