// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): maps chart values to view
// pixels and back (value matrix, then the touch matrix for zoom/pan, then the content offset).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class Transformer {

    protected Matrix mMatrixValueToPx = new Matrix();
    protected Matrix mMatrixOffset = new Matrix();
    protected ViewPortHandler mViewPortHandler;
    private final Matrix mAll = new Matrix();
    private final Matrix mInverse = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    /** Value (xChartMin, yChartMin) goes to (0, 0); the ranges fill the content width and height, y upwards. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX == 0f ? 0f : mViewPortHandler.contentWidth() / deltaX;
        float scaleY = deltaY == 0f ? 0f : mViewPortHandler.contentHeight() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    /** Places the origin at the content's bottom left, or at its top left with y downwards when inverted. */
    public void prepareMatrixOffset(boolean inverted) {
        mMatrixOffset.reset();
        if (!inverted) {
            mMatrixOffset.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        } else {
            mMatrixOffset.setTranslate(mViewPortHandler.contentLeft(), -mViewPortHandler.contentTop());
            mMatrixOffset.postScale(1f, -1f);
        }
    }

    public Matrix getValueToPixelMatrix() {
        mAll.set(mMatrixValueToPx);
        mAll.postConcat(mViewPortHandler.getMatrixTouch());
        mAll.postConcat(mMatrixOffset);
        return mAll;
    }

    public void pointValuesToPixel(float[] pts) { getValueToPixelMatrix().mapPoints(pts); }
    public void pathValueToPixel(Path path) { path.transform(getValueToPixelMatrix()); }
    public void rectValueToPixel(RectF r) { getValueToPixelMatrix().mapRect(r); }

    public void pixelsToValue(float[] pixels) {
        if (getValueToPixelMatrix().invert(mInverse)) {
            mInverse.mapPoints(pixels);
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return MPPointD.getInstance(pts[0], pts[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        float[] pts = {x, y};
        pixelsToValue(pts);
        return MPPointD.getInstance(pts[0], pts[1]);
    }
}
