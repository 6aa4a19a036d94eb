/*
 * Declares a layer that draws itself onto a host view's canvas.
 */
package im.xingzhe.guide;

import android.graphics.Canvas;

public interface GuideOverlay {
    void draw(Canvas canvas);
}
