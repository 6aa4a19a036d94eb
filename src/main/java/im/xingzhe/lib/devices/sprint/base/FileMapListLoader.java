/*
 * Map repository whose cache-load step fetches the map list remotely on every call, stores it
 * through setMapList and returns it.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.content.Context;

import im.xingzhe.lib.devices.sprint.entity.SprintMaps;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class FileMapListLoader extends MapRepositoryBase {

    public FileMapListLoader(Context context) {
        super(context);
    }

    @Override
    public List<SprintMaps> loadMapsFromCache() {
        List<SprintMaps> mapsList = null;
        try {
            mapsList = fetchMapListRemote();
            setMapList(mapsList);
        } catch (IOException | JSONException e) {
            // On an I/O or JSON failure setMapList is skipped, so the stored list stays as it was
            // and the caller gets an unchecked exception.
            throw new RuntimeException(e);
        }
        return mapsList;
    }
}
