package im.xingzhe.lib.widget;

import android.graphics.RectF;

/**
 * Locates a position in a RectF.
 */
public interface RectLocator {

    /**
     * @param position the receiver's position.
     * @param rectF the rectangle to locate the position.
     */
    int getIndexInRect(int position, RectF rectF);
}
