/*
 * Describes the highlighted item: its bounds, location and size, which overlays measure before
 * drawing.
 */
package im.xingzhe.guide;

import android.graphics.Point;
import android.graphics.Rect;

public interface GuideTarget {

    void measure(Rect bounds, Point offset);

    int[] getLocation();

    int getWidth();

    int getHeight();
}
