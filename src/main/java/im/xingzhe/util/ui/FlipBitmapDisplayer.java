/*
 * Acts as a Universal Image Loader BitmapDisplayer that either sets the loaded bitmap directly or
 * plays a horizontal flip that swaps in the new image halfway through. display hands the bitmap to
 * animateOrSet, and flipEnabled decides which path runs. FlipAnimation rotates the wrapped view
 * 180 degrees about its vertical centre line. When interpolated time passes 0.5 it sets the bitmap
 * once and mirrors the rest of the turn, so the new image does not show reversed.
 */
package im.xingzhe.util.ui;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 为ImageLoader添加一个旋转动画，图片加载完后先做半次翻转，显示新图片，
 * 再做半次翻转，从而实现一个水平翻转的动画
 */

public class FlipBitmapDisplayer implements BitmapDisplayer {
    
    private static final String TAG = "FlipBitmapDisplayer";
    
    /**
     * Flip length in milliseconds, fixed at construction.
     */
    private final int duration;
    
    /**
     * Defaults to false, so the bitmap is set without animation until enabled.
     */
    private boolean flipEnabled;
    
    public FlipBitmapDisplayer(int durationMillis) {
        this.duration = durationMillis;
    }
    
    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
    }

    @Override
    public void display(Bitmap bm, ImageAware t, LoadedFrom loadedFrom) {
        animateOrSet(t, bm, duration);
    }
    
    private void animateOrSet(ImageAware imageAware, Bitmap bitmap, int animationDuration) {
        if (flipEnabled) {
            // Cancels any flip still running on a reused view before starting a new one.
            imageAware.getWrappedView().clearAnimation();
            FlipAnimation flipAnim = new FlipAnimation(bitmap, imageAware);
            flipAnim.setDuration(animationDuration);
            // Linear timing makes the rotation angle grow evenly with time, so the swap falls
            // exactly at the halfway point.
            flipAnim.setInterpolator(new LinearInterpolator());
            
            imageAware.getWrappedView().startAnimation(flipAnim);
            return;
        }
        
        imageAware.setImageBitmap(bitmap);
    }
    
    /**
     * 绕Y轴的3D翻转动画，转过一半时换上新图片
     */
    private class FlipAnimation extends Animation {
        private Camera camera; //3D 相机
        private float centerX; //中心点X坐标
        private float centerY; //中心点Y坐标
        private boolean flipped; //是否翻转
        
        private Bitmap bitmap;
        private ImageAware aware;
    
        private FlipAnimation(Bitmap bitmap, ImageAware aware) {
            this.bitmap = bitmap;
            this.aware = aware;
        }
        
        /**
         * Resets per run: the pivot comes from the view's current size, and flipped is cleared so
         * the swap can happen again.
         */
        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            this.centerX = width / 2;
            this.centerY = height / 2;
            flipped = false;
        }
        
        /**
         * 转换
         * @param interpolatedTime
         * @param t
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Angle grows from 0 to 180 degrees over the animation. Example: interpolated time 0.6
            // gives 108 degrees and counts as the upper half.
            final float rY = 180f * interpolatedTime;
            final Matrix matrix = t.getMatrix();
            boolean upperHalf = interpolatedTime > 0.5f;
            // The flipped flag makes the bitmap swap happen once, on the first frame past the
            // halfway point, instead of on every later frame.
            if (upperHalf && !flipped) {
                aware.setImageBitmap(bitmap);
                aware.getWrappedView().invalidate();
                flipped = true;
            }
            camera.save();
            camera.rotateY(rY);
            camera.getMatrix(matrix);
            camera.restore();
            if (upperHalf) {
                // Past 90 degrees the view shows its back, so a horizontal mirror keeps the new
                // image readable.
                matrix.preScale(-1.0f, 1.0f);
            }
            // Shifting to the centre before the rotation and back after it makes the turn pivot on
            // the view's middle instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);

        }
    }
}
