// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): the chart's content area
// (the view less its offsets) and the touch matrix that holds the current zoom and pan.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    /** Scale and translation applied to value pixels relative to the content's left/bottom corner. */
    protected final Matrix mMatrixTouch = new Matrix();
    protected RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    private final float mMinScaleX = 1f, mMaxScaleX = Float.MAX_VALUE, mMinScaleY = 1f, mMaxScaleY = Float.MAX_VALUE;
    private float mScaleX = 1f, mScaleY = 1f, mTransX, mTransY;
    private final float[] mValues = new float[9];

    public void setChartDimens(float width, float height) {
        float left = offsetLeft(), top = offsetTop(), right = offsetRight(), bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public boolean hasChartDimens() { return mChartWidth > 0 && mChartHeight > 0; }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() { return mContentRect.left; }
    public float offsetRight() { return mChartWidth - mContentRect.right; }
    public float offsetTop() { return mContentRect.top; }
    public float offsetBottom() { return mChartHeight - mContentRect.bottom; }
    public float contentLeft() { return mContentRect.left; }
    public float contentRight() { return mContentRect.right; }
    public float contentTop() { return mContentRect.top; }
    public float contentBottom() { return mContentRect.bottom; }
    public float contentWidth() { return mContentRect.width(); }
    public float contentHeight() { return mContentRect.height(); }
    public RectF getContentRect() { return mContentRect; }
    public float getChartWidth() { return mChartWidth; }
    public float getChartHeight() { return mChartHeight; }
    public Matrix getMatrixTouch() { return mMatrixTouch; }

    /** Writes into out the touch matrix scaled by the given factors around the view point (x, y). */
    public void zoom(float scaleX, float scaleY, float x, float y, Matrix out) {
        out.set(mMatrixTouch);
        out.postScale(scaleX, scaleY, x - contentLeft(), y - contentBottom());
    }

    /** Writes into out the touch matrix moved by the given pixels. */
    public void translate(float dx, float dy, Matrix out) {
        out.set(mMatrixTouch);
        out.postTranslate(dx, dy);
    }

    /** Takes newMatrix as the touch matrix, kept within the scale limits and the data bounds. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        mMatrixTouch.getValues(mValues);
        mScaleX = Math.min(Math.max(mMinScaleX, mValues[Matrix.MSCALE_X]), mMaxScaleX);
        mScaleY = Math.min(Math.max(mMinScaleY, mValues[Matrix.MSCALE_Y]), mMaxScaleY);
        mTransX = Math.min(Math.max(mValues[Matrix.MTRANS_X], -contentWidth() * (mScaleX - 1f)), 0f);
        mTransY = Math.max(Math.min(mValues[Matrix.MTRANS_Y], contentHeight() * (mScaleY - 1f)), 0f);
        mValues[Matrix.MSCALE_X] = mScaleX;
        mValues[Matrix.MSCALE_Y] = mScaleY;
        mValues[Matrix.MTRANS_X] = mTransX;
        mValues[Matrix.MTRANS_Y] = mTransY;
        mMatrixTouch.setValues(mValues);
        newMatrix.set(mMatrixTouch);
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        return newMatrix;
    }

    public float getScaleX() { return mScaleX; }
    public float getScaleY() { return mScaleY; }
    public float getMinScaleX() { return mMinScaleX; }
    public float getMaxScaleX() { return mMaxScaleX; }

    public boolean isInBoundsLeft(float x) { return mContentRect.left <= x + 1f; }
    public boolean isInBoundsRight(float x) { return mContentRect.right >= x - 1f; }
    public boolean isInBoundsTop(float y) { return mContentRect.top <= y + 1f; }
    public boolean isInBoundsBottom(float y) { return mContentRect.bottom >= y - 1f; }
    public boolean isInBoundsX(float x) { return isInBoundsLeft(x) && isInBoundsRight(x); }
}
