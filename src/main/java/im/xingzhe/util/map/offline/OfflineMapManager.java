/*
 * Counts and downloads the tiles that cover a bounding box across a zoom range, using the standard
 * Web Mercator tile grid. Jobs run on one background thread, one area after another, and a shared
 * counter of queued plus running jobs answers isIdle. Each job reports start, per-tile progress,
 * and then completion or an error to its listener on that thread. Missing tiles are stored in
 * osmdroid's SQLite tile cache before the area's counts are saved.
 */
package im.xingzhe.util.map.offline;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.BoundingBoxE6;

import im.xingzhe.util.map.GoogleTileSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the map tiles of an area over a range of zoom levels into the map's tile cache, one
 * area after the other, so that the map shows them offline.
 */
public class OfflineMapManager {

    /**
     * This is the only error code, used both for an unsupported tile type and for any failure
     * while fetching.
     */
    public static final int ERROR_DOWNLOAD = 1;

    public interface DownloadListener2 {
        void onStart(int total);

        void onProgressUpdate(int total, int size);

        void onTaskComplete(int total, long elapsed);

        void onError(int error);
    }

    private static OfflineMapManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The counter is incremented before a job is queued and decremented when the job ends, even by
     * exception.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public static synchronized OfflineMapManager getInstance() {
        if (instance == null) {
            instance = new OfflineMapManager();
        }
        return instance;
    }

    public boolean isIdle() {
        return pending.get() == 0;
    }

    /**
     * Sums the tile rectangle of every zoom level; for example, a box spanning latitude 0 and
     * longitude 0 at zoom 1 covers {0,0,1,1}, which is 2 * 2 = 4 tiles.
     */
    public int getTileCount(BoundingBoxE6 box, int zoomMin, int zoomMax) {
        int count = 0;
        for (int zoom = zoomMin; zoom <= zoomMax; zoom++) {
            int[] range = tileRange(box, zoom);
            count += (range[2] - range[0] + 1) * (range[3] - range[1] + 1);
        }
        return count;
    }

    /**
     * Tiles x west to east and y north to south: {xMin, yMin, xMax, yMax}.
     */
    private static int[] tileRange(BoundingBoxE6 box, int zoom) {
        return new int[]{tileX(box.getLonWestE6() / 1e6, zoom), tileY(box.getLatNorthE6() / 1e6, zoom),
                tileX(box.getLonEastE6() / 1e6, zoom), tileY(box.getLatSouthE6() / 1e6, zoom)};
    }

    private static int tileX(double lon, int zoom) {
        int n = 1 << zoom;
        // Longitude maps linearly onto n columns: at zoom 1, longitude 0 gives floor(180 / 360 *
        // 2) = 1, and longitude 180 gives 2, which is clamped to the last column, 1.
        return Math.max(0, Math.min(n - 1, (int) Math.floor((lon + 180) / 360 * n)));
    }

    private static int tileY(double lat, int zoom) {
        int n = 1 << zoom;
        double rad = Math.toRadians(lat);
        // At latitude 0 the log term is log(1) = 0, so y = n / 2, which is row 1 at zoom 1;
        // clamping keeps latitudes beyond the grid inside it.
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
        return Math.max(0, Math.min(n - 1, (int) Math.floor(y)));
    }

    public void download(final OsmOfflineData data, final DownloadListener2 listener) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(data, listener);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private void fetch(OsmOfflineData data, DownloadListener2 listener) {
        long start = System.currentTimeMillis();
        BoundingBoxE6 box = data.getBoundingBoxE6();
        int total = getTileCount(box, data.getZoomMin(), data.getZoomMax());
        data.setTotalSize(total);
        // onStart fires before the type check, so a listener can see onStart followed directly by
        // onError.
        listener.onStart(total);
        if (data.getTileType() < 1 || data.getTileType() > 3) {
            // only the Google map types (1 to 3) have a known tile address
            listener.onError(ERROR_DOWNLOAD);
            return;
        }
        // Tile types 1 to 3 become GoogleTileSource types 0 to 2.
        OnlineTileSourceBase source = new GoogleTileSource("MAP_GOOGLE_" + data.getTileType(), data.getTileType() - 1);
        SqlTileWriter writer = new SqlTileWriter();
        int done = 0;
        try {
            for (int zoom = data.getZoomMin(); zoom <= data.getZoomMax(); zoom++) {
                int[] range = tileRange(box, zoom);
                for (int x = range[0]; x <= range[2]; x++) {
                    for (int y = range[1]; y <= range[3]; y++) {
                        MapTile tile = new MapTile(zoom, x, y);
                        // Tiles already cached are not fetched again but still count towards
                        // progress.
                        if (!writer.exists(source, tile)) {
                            HttpURLConnection connection = (HttpURLConnection) new URL(source.getTileURLString(tile)).openConnection();
                            try (InputStream in = connection.getInputStream()) {
                                writer.saveFile(source, tile, in);
                            } finally {
                                connection.disconnect();
                            }
                        }
                        data.setLoadedSize(++done);
                        listener.onProgressUpdate(total, done);
                    }
                }
            }
        } catch (Exception e) {
            // The first failing tile aborts the whole area, so the counts are not saved, though
            // tiles stored so far stay in the cache.
            listener.onError(ERROR_DOWNLOAD);
            return;
        } finally {
            // This runs on both success and failure, before the early return.
            writer.onDetach();
        }
        // data is the service's copy of the stored area: its counts are saved to the record
        data.save();
        listener.onTaskComplete(total, System.currentTimeMillis() - start);
    }
}
