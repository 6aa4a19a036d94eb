/*
 * Draws a ring-shaped progress gauge: a faint 270° track with a gradient arc over it whose length
 * follows currentValue / maxValue, and optionally the formatted value in the middle. The
 * constructor reads colours, sizes and the number format from XML attributes. onLayout works out
 * the centre, the radius, the arc bounds and the sweep-gradient shader. The setters recompute the
 * clamped progress and invalidate, and onDraw paints the track, the progress arc and then the
 * text. The progress arc only appears once a layout pass with a changed size has built the shader.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import im.xingzhe.R;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

import im.xingzhe.util.DensityUtil2;

public class ArcProgressBar extends View {

    /**
     * Also serves as the "no value" marker for currentValue: while currentValue equals -1 (its
     * initial value), the centre text shows "--" instead of a number.
     */
    public static final int NO_COLOR = -1;

    // paints
    private Paint arcPaint;
    /**
     * Created in updateShader during layout and null before it, so until then drawRing paints only
     * the track.
     */
    private Shader gradientShader;
    private Paint textPaint;

    //draw properties
    private DecimalFormat valueFormat;
    /**
     * The defaults for ringWidth and valueTextSize are in dp and go through dp2px when the
     * attribute is absent; after initAttributes both hold pixels.
     */
    private int ringWidth = 10; // ring width
    private int valueTextSize = 32; // text size
    private int ringColor = 0x0A666666;
    private int startColor = 0x33FFFFFF;
    private int endColor = 0xD3FFFFFF;

    private boolean showText;

    // centers
    private PointF center;

    // proportion and value
    private float progress = 0; // percent unit 0.0 ~ 1.0
    private float maxValue = 100;
    private float currentValue = -1;

    //draw areas
    private RectF arcBounds;

    //draw const value
    private static final float SWEEP_ANGLE = 270;
    /**
     * Height of the 270° arc as a multiple of its radius: one radius above the centre plus radius
     * * cos(45°) below it down to the arc's ends, about 1.707.
     */
    private static final float ARC_SCALE = (float) (1 + Math.cos(Math.PI / 4));
    private float arcRadius;
    private Matrix arcMatrix;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr){

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        center = new PointF();
        arcBounds = new RectF();
        arcMatrix = new Matrix();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar, defStyleAttr, 0);

        // read attributes
        ringColor = a.getColor(R.styleable.ArcProgressBar_progressCircleColor, ringColor);
        startColor = a.getColor(R.styleable.ArcProgressBar_progressStartColor, startColor);
        endColor = a.getColor(R.styleable.ArcProgressBar_progressEndColor, endColor);

        ringWidth = a.getDimensionPixelOffset(R.styleable.ArcProgressBar_progressRingWidth, DensityUtil2.dp2px(context, ringWidth));
        valueTextSize = a.getDimensionPixelOffset(R.styleable.ArcProgressBar_progressValueSize, DensityUtil2.dp2px(context, valueTextSize));
        int valueTextColor = a.getColor(R.styleable.ArcProgressBar_progressValueColor, startColor);
        showText = a.getBoolean(R.styleable.ArcProgressBar_progressShowText, false);

        String valueFormat = a.getString(R.styleable.ArcProgressBar_progressFormat);
        // With no pattern, "0" prints whole numbers only, e.g. 42.6 is shown as "43".
        this.valueFormat = new DecimalFormat(TextUtils.isEmpty(valueFormat) ? "0": valueFormat);

        textPaint.setTextSize(valueTextSize);
        textPaint.setColor(valueTextColor);

        a.recycle();
    }

    private void drawRing(Canvas canvas) {
        arcPaint.reset();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setColor(ringColor);
        // Android angles start at 3 o'clock and run clockwise, so the arc starts at the lower left
        // (135°) and 270° later ends at the lower right, leaving the gap at the bottom.
        canvas.drawArc(arcBounds, 135, SWEEP_ANGLE, false, arcPaint);

        if (gradientShader != null) {
            arcPaint.reset();
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeWidth(ringWidth);

            // Example: currentValue 50 and maxValue 200 give progress 0.25, so the arc covers
            // 67.5°.
            float arcAngle = progress * SWEEP_ANGLE;
            if (arcAngle < 0) {
                arcAngle = 0;
            }
            arcPaint.setShader(gradientShader);
            canvas.drawArc(arcBounds, 135, arcAngle, false, arcPaint);
        }
    }

    private void drawCenterText(String text, Canvas canvas) {
        float textW = textPaint.measureText(text);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // until the glyph box is centred on center.y.
        canvas.drawText(text,
                center.x - textW / 2f,
                center.y - (textPaint.descent() + textPaint.ascent()) / 2,
                textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        if (showText) {
            drawCenterText(currentValue == NO_COLOR ? "--" : valueFormat.format(currentValue), canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry and shader are rebuilt only when the size or position changed.
        if (changed){
            //计算坐标中心点和半径大小
            final float w = right - left;
            final float h = bottom - top;
            // wh is the largest radius the height allows, since the arc is ARC_SCALE radii tall.
            final float wh = h / ARC_SCALE;

            // Example without padding: w = 200, h = 200 gives wh ≈ 117.2; 234 > 200, so the width
            // sets the radius at 100 and center.y = 100 + 100 * 0.293 / 2 ≈ 114.6, which centres
            // the arc's height.
            if (wh * 2 > w) { // 宽度受限
                arcRadius = (w - getPaddingLeft() - getPaddingRight()) / 2f;
                center.x = (w + getPaddingLeft() - getPaddingRight()) / 2f;
                center.y = (h + getPaddingTop() - getPaddingBottom()) / 2f + arcRadius * (2 - ARC_SCALE) / 2;
                // The stroke is drawn centred on the radius, so the radius shrinks by ringWidth to
                // keep the stroke inside the view.
                arcRadius -= ringWidth;     // 计算Arc半径
            } else {                    // 高度受限
                center.x = (w + getPaddingLeft() - getPaddingRight()) / 2f;
                center.y = wh;
                arcRadius = wh - ringWidth; // 计算Arc半径
            }

            updateShader();
        }
    }


    private void updateShader(){
        arcBounds.set(
                center.x - arcRadius,
                center.y - arcRadius,
                center.x + arcRadius,
                center.y + arcRadius);

        arcMatrix.reset();
        // SweepGradient starts its colours at 3 o'clock; rotating by 90° moves that seam to 6
        // o'clock, inside the ring's bottom gap, so the colours run from startColor to endColor
        // clockwise along the visible arc.
        arcMatrix.setRotate(90, center.x, center.y);

        gradientShader = new SweepGradient(center.x, center.y, startColor, endColor);
        gradientShader.setLocalMatrix(arcMatrix);
    }

    private void updateProgress(){
        // Clamped to 0..1, so values above maxValue draw a full arc and negative values draw none.
        progress = currentValue / maxValue;
        if(progress > 1f){
            progress = 1f;
        }else if(progress < 0){
            progress = 0;
        }
        invalidate();
    }

    // public API
    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        updateProgress();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        updateProgress();
    }

    public void setTypeface(Typeface typeface){
        textPaint.setTypeface(typeface);
    }


    public void setTextColor(@ColorInt int color){
        textPaint.setColor(color);
        invalidate();
    }
}
