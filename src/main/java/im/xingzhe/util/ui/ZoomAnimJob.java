package im.xingzhe.util.ui;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart viewport job that animates the zoom from the current scale to (scaleX, scaleY) and moves
 * the view so that it ends centred on (centerX, centerY) in values; the top-left of the view starts
 * at the values (originX, originY).
 */
public class ZoomAnimJob implements Runnable, ValueAnimator.AnimatorUpdateListener {

    private final ViewPortHandler handler;
    private final View view;
    private final Transformer transformer;
    private final YAxis yAxis;
    private final float xAxisRange;
    private final float scaleX, scaleY, startScaleX, startScaleY;
    private final float centerX, centerY, originX, originY;
    private final long duration;
    private final Matrix matrix = new Matrix();
    private final float[] pts = new float[2];

    public ZoomAnimJob(ViewPortHandler handler, View view, Transformer transformer, YAxis yAxis, float xAxisRange,
                       float scaleX, float scaleY, float startScaleX, float startScaleY,
                       float centerX, float centerY, float originX, float originY, long duration) {
        this.handler = handler;
        this.view = view;
        this.transformer = transformer;
        this.yAxis = yAxis;
        this.xAxisRange = xAxisRange;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.originX = originX;
        this.originY = originY;
        this.duration = duration;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float phase = (float) animation.getAnimatedValue();
        float sx = startScaleX + (scaleX - startScaleX) * phase;
        float sy = startScaleY + (scaleY - startScaleY) * phase;
        matrix.reset();
        matrix.setScale(sx, sy);
        handler.refresh(matrix, view, false);

        // the values at the top-left of the view move from the origin to the target
        float left = originX + ((centerX - xAxisRange / handler.getScaleX() / 2f) - originX) * phase;
        float top = originY + ((centerY + yAxis.mAxisRange / handler.getScaleY() / 2f) - originY) * phase;
        pts[0] = left;
        pts[1] = top;
        transformer.pointValuesToPixel(pts);
        handler.translate(handler.contentLeft() - pts[0], handler.contentTop() - pts[1], matrix);
        handler.refresh(matrix, view, true);
    }
}
