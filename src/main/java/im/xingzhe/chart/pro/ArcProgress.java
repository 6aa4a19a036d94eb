package im.xingzhe.chart.pro;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The arc progress of a road section, whose stroke colours can be changed without a redraw (the
 * new colours show from the next invalidate on).
 */
public class ArcProgress extends com.github.lzyzsd.circleprogress.ArcProgress {

    private boolean holdRedraw;

    public ArcProgress(Context context) {
        super(context);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A progress with a fraction is rounded to a whole value.
     */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setFinishedStrokeColorNotInvalidate(int color) {
        holdRedraw = true;
        setFinishedStrokeColor(color);
        holdRedraw = false;
    }

    public void setUnfinishedStrokeColorNotInvalidate(int color) {
        holdRedraw = true;
        setUnfinishedStrokeColor(color);
        holdRedraw = false;
    }

    @Override
    public void invalidate() {
        if (!holdRedraw) {
            super.invalidate();
        }
    }
}
