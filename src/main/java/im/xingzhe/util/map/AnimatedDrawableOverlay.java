/*
 * Animates a map marker by cycling its icon through frames on wall-clock time: each draw shows a
 * frame, picks the next from elapsed time and posts a delayed invalidate so the map keeps
 * redrawing. setDrawables must supply a non-empty list before the first draw.
 */
package im.xingzhe.util.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class AnimatedDrawableOverlay extends Marker {

    private List<Drawable> drawables;
    private int frameIndex;
    private long startTime;

    public AnimatedDrawableOverlay(MapView mapView) {
        super(mapView);
        frameIndex = 0;
        startTime = -1;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);

        long now = System.currentTimeMillis();
        if (startTime < 0) {
            startTime = now;
        }

        // This shows the frame picked on the previous draw; the next index is computed only
        // afterwards.
        Drawable drawable = drawables.get(frameIndex);
        setIcon(drawable);

        // Each frame lasts 80 ms from the first draw: with 5 frames and 250 ms elapsed, 250 / 80 =
        // 3 and 3 % 5 = 3.
        frameIndex = (int) ((now - startTime) / 80 % drawables.size());

        if (invalidateTask == null) {
            invalidateTask = new InvalidateTask();
        }

        invalidateTask.setView(mapView);
        Handler handler = mapView.getHandler();
        if (handler != null) {
            // Removing before posting keeps at most one pending redraw, 50 ms out, for the one
            // static task every instance shares.
            handler.removeCallbacks(invalidateTask);
            handler.postDelayed(invalidateTask, 50);
        }
    }

    public List<Drawable> getDrawables() {
        return drawables;
    }

    public void setDrawables(List<Drawable> drawables) {
        this.drawables = drawables;
        frameIndex = 0;
        if (drawables != null && !drawables.isEmpty()){
            setIcon(drawables.get(0));
        }
    }


    private static InvalidateTask invalidateTask;
    private static class InvalidateTask implements Runnable {

        private WeakReference<MapView> view;

        private void setView(MapView view) {
            this.view = new WeakReference<MapView>(view);
        }

        @Override
        public void run() {
            MapView v = view != null ? view.get() : null;
            if (v != null) {
                v.invalidate();
            }
        }

    }

}
