package im.xingzhe.util.map;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Lays a light veil of one colour over the map tiles, under the overlays added after it.
 */
public class ColorBackgroundOverlay extends Overlay {

    private static final int COLOR = 0x22000000;

    public ColorBackgroundOverlay(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            canvas.drawColor(COLOR);
        }
    }
}
