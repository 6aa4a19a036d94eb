/*
 * Base overlay that fills the host canvas with a background color, but only while both its target
 * and its host are available. Subclasses change the drawing by overriding drawContent.
 */
package im.xingzhe.guide;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.lang.ref.WeakReference;

public class HighlightOverlay implements GuideOverlay {

    private GuideTarget target;
    /**
     * Weak because the host view also holds this overlay; a strong reference here would keep the
     * host alive.
     */
    private WeakReference<GuideHost> host;

    public HighlightOverlay(GuideTarget target, GuideHost host) {
        this.target = target;
        this.host = new WeakReference<>(host);
    }

    @Override
    public final void draw(Canvas canvas) {
        final GuideHost guideHost = host != null ? host.get() : null;
        if (target == null || guideHost== null) return;
        drawContent(canvas, target, guideHost);
    }

    public void drawContent(Canvas canvas, GuideTarget target, GuideHost host) {
        canvas.drawColor(getBackgroundColor());
    }

    protected GuideHost getHost() {
        return host != null ? host.get() : null;
    }

    @ColorInt
    protected int getBackgroundColor() {
        return Color.parseColor("");
    }
}
