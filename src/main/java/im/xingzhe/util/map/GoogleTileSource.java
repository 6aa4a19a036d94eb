package im.xingzhe.util.map;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import java.util.Locale;

/**
 * Google's map tiles: type 0 the road map, 1 satellite, 2 road map with traffic.
 */
public class GoogleTileSource extends OnlineTileSourceBase {

    /** Average bytes of one tile, for estimates of a download's size. */
    private static final long TILE_BYTES = 15 * 1024;

    private static final String[] LAYERS = {"m", "s", "m,traffic"};

    private final String layer;

    public GoogleTileSource(String name, int type) {
        super(name, 1, 20, 256, ".png", new String[]{"http://mt%d.google.cn/vt/lyrs=%s&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d"});
        this.layer = LAYERS[type];
    }

    @Override
    public String getTileURLString(MapTile tile) {
        return String.format(Locale.US, getBaseUrl(), (tile.getX() + tile.getY()) % 4, layer,
                tile.getX(), tile.getY(), tile.getZoomLevel());
    }

    public static long getDownloadSize(int tiles) {
        return tiles * TILE_BYTES;
    }

    /**
     * The estimated size of so many tiles, in MB with one decimal.
     */
    public static String getDownloadSizeText(int tiles) {
        return String.format(Locale.US, "%.1f MB", getDownloadSize(tiles) / 1024f / 1024f);
    }
}
