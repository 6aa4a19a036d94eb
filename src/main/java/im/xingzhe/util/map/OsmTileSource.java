package im.xingzhe.util.map;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

import java.util.Locale;

/**
 * Tiles from a user's own URL template: "%d" stand for zoom, x and y in that order, with one more
 * "%d" in front of them for the server number when the template has four.
 */
public class OsmTileSource extends OnlineTileSourceBase {

    public OsmTileSource(String name, String[] urls) {
        super(name, 1, 20, 256, ".png", urls);
    }

    @Override
    public String getTileURLString(MapTile tile) {
        String url = getBaseUrl();
        int slots = url.split("%d", -1).length - 1;
        if (slots >= 4) {
            return String.format(Locale.US, url, (tile.getX() + tile.getY()) % 3, tile.getZoomLevel(), tile.getX(), tile.getY());
        }
        return String.format(Locale.US, url, tile.getZoomLevel(), tile.getX(), tile.getY());
    }
}
