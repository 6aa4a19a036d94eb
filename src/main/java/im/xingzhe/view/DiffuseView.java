/*
 * Draws a ripple animation: rings that expand and fade around a filled core circle, with an
 * optional bitmap centered on it. alphas and radii are parallel lists with one entry per ring, and
 * onDraw advances them every frame. start sets the animating flag, and onDraw keeps requesting
 * frames while the flag holds. The overridden invalidate drops requests while the window lacks
 * focus, and regaining focus restarts the loop.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 波纹View
 */

public class DiffuseView extends View {

    /**
     * 默认颜色 colorAccent
     */
    private int color = getResources().getColor(R.color.colorAccent);
    /**
     * 默认中心点颜色 colorPrimary
     */
    private int coreColor=getResources().getColor(R.color.colorPrimary);
    /**
     * 默认内核半径
     */
    private float coreRadius = 150f;
    /**
     * 默认扩散宽度
     */
    private int diffuseWidth=1;
    private Paint paint;

    /**
     * The largest extra radius, in pixels beyond coreRadius, that a ring grows to. Divided by
     * diffuseWidth, it also gives the growth at which the next ring is spawned.
     */
    private Integer maxWidth=255;

    private boolean animating=false;

    /**
     * Parallel to radii: index i holds the alpha and the extra radius of the same ring.
     */
    private List<Integer> alphas=new ArrayList<>();
    private List<Integer> radii = new ArrayList<>();
    private Bitmap coreBitmap;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
        // Attributes are read by position within R.styleable.DiffuseView, so these indices must
        // follow that array's order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DiffuseView, defStyle, 0);
        color = array.getColor(0, color);
        coreColor = array.getColor(1, coreColor);
        coreRadius = array.getFloat(3, coreRadius);
        diffuseWidth = array.getInt(5, diffuseWidth);
        maxWidth = array.getInt(4, maxWidth);
        int resourceId = array.getResourceId(2, -1);
        if (resourceId != -1) {
            coreBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        array.recycle();
    }

    private void initPaint() {
        paint=new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        // Seeds the first ring at alpha 155 with an extra radius of 0.
        alphas.add(155);
        radii.add(0);
    }

    /**
     * Requests are swallowed while the window has no focus, which pauses the frame loop driven
     * from onDraw.
     */
    @Override
    public void invalidate() {
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        for (int i = 0; i < alphas.size(); i++) {
            Integer alpha = alphas.get(i);
            paint.setAlpha(alpha);
            Integer radius = radii.get(i);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, coreRadius + radius, paint);
            // Each frame, every ring fades by 1 alpha (stopping at 0) and grows by 1 px until
            // the radius reaches maxWidth.
            if (radius < maxWidth) {
                alphas.set(i, Math.max(alpha - 1, 0));
                radii.set(i, radius + 1);
            }
        }
        // 可以扩散第二个圈了
        if (radii.get(radii.size()-1) == (maxWidth / diffuseWidth)) {
            alphas.add(155);
            radii.add(0);
        }
        // A third ring pushes out the oldest one, so at most two rings are drawn in any later
        // frame.
        if (radii.size() >= 3) {
            radii.remove(0);
            alphas.remove(0);
        }
        // draw center
        paint.setAlpha(255);
        paint.setColor(coreColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, coreRadius, paint);
        if (coreBitmap != null) {
            canvas.drawBitmap(coreBitmap, getWidth() / 2 - coreBitmap.getWidth() / 2, getHeight() / 2 - coreBitmap.getHeight() / 2, paint);
        }
        // Requests the next frame. stop only clears the flag, so the loop ends after the current
        // frame.
        if (animating) {
            invalidate();
        }
    }

    /**
     * 开始动画
     */
    public void start(){
        animating = true;
        invalidate();
    }

    /**
     * 终止
     */
    public void stop(){
        animating=false;
    }

    public boolean isAnimating(){
        return animating;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreColor(int coreColor) {
        this.coreColor = coreColor;
    }

    public void setCoreImage(int imageResId) {
        coreBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
    }

    public void setCoreRadius(int coreRadius) {
        this.coreRadius = coreRadius;
    }

    public void setDiffuseWidth(int diffuseWidth) {
        this.diffuseWidth = diffuseWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
