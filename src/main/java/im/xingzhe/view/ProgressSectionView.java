/*
 * Draws one rounded bar from the left edge, as tall as the view and as wide as progress converted
 * from dp to pixels. setProgress redraws at once. setColor and setRadius only store values, which
 * show on the next draw.
 */
package im.xingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.util.DensityUtil2;

public class ProgressSectionView extends View {

    /**
     * Bar width in dp. A value of 210 draws a bar 210 dp wide.
     */
    float progress = 0f;
    float radius = 4f;
    int color = Color.BLACK;
    Context context;
    private Paint paint;
    
    

    public ProgressSectionView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public ProgressSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public ProgressSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    @SuppressLint({"NewApi", "DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // The rectangle is allocated on every draw, and its right edge comes from dp2px(progress).
        RectF rectF = new RectF(0f, 0f, DensityUtil2.dp2px(progress), getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /**
     * The value is used directly as the paint colour, and nothing is redrawn until the next
     * invalidate.
     */
    public void setColor(@ColorRes int color) {
        this.color = color;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
