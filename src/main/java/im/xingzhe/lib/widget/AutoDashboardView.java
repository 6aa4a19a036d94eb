/*
 * Draws a car-style dial: a 270° arc with tick marks and number labels over 240° of it, a needle
 * pointing at the current value, and the value with its unit stacked near the bottom. Attributes
 * set the range, tick count, colours, text sizes and formats. onLayout places the centre and
 * radius and then fits the value text size to the padded area with a binary search.
 * setCurrentValue clamps the value and either sets it at once or animates the needle with a
 * ValueAnimator. displayValue holds the animated needle value and drops to startValue - 1 whenever
 * no animation is running, which makes the needle follow currentValue. setBoardAlpha fades the
 * dial and needle and slides the text toward the middle as it fades.
 */
package im.xingzhe.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import im.xingzhe.R;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.text.DecimalFormat;

import im.xingzhe.util.DensityUtil2;

public class AutoDashboardView extends View {

    /**
     * Angle covered by the tick marks, centred on 12 o'clock, so each end lies 120° from the top.
     */
    private static final float SWEEP_ANGLE_FULL = 240;

    private static final float MARK_OFFSET = 30;

    // size percent of single scale mark (0.0 ~ 1.0)
    private static final float MINOR_MARK_RATIO = 0.05f;
    private static final float MAJOR_MARK_RATIO = 0.8f;

    // pointer size percent of arc radius (0.0 ~ 1.0)
    private static final float POINTER_LENGTH_RATIO = 0.9f;
    /**
     * Height of a 270° arc as a multiple of its radius, 1 + cos(45°) ≈ 1.707; used to fit the dial
     * into the view height.
     */
    private static final float ARC_SCALE = (float) (1 + Math.cos(Math.PI / 4D));

    // base stroke width in pixels
    private int strokeBase;

    // paints
    private Paint scalePaint;
    private Paint valuePaint;
    private Paint unitPaint;
    private Paint clearPaint;
    private Paint fitPaint;

    // centers
    private PointF center;

    // properties
    private DecimalFormat valueFormat;
    private DecimalFormat scaleFormat;
    private float radius;
    private int scaleCount;    // count of scales
    private float endValue;
    private float startValue;
    private float currentValue;
    /**
     * Equal to or above startValue only while an animation runs; startValue - 1 means "use
     * currentValue" for the needle.
     */
    private float displayValue;
    private int animDuration;
    private int pointerColor;
    private int pointerCircleColor;
    private int scaleColor;
    private String unitText;
    private float unitPadding = 0;
    private float valueTextSize;

    // alpha of scale board
    private float boardAlpha = 1.0f;

    // draw areas
    private RectF arcBounds; // 圆的边界
    private RectF pointerBounds;
    private RectF markBounds; // Text
    private RectF textBounds; // Value + Unit 包围盒
    private RectF textArea; // Value Text 可绘制区域

    // pointer path
    private Path pointerPath;

    // value animator
    private ValueAnimator valueAnimator;

    // 初始字号估计
    private float initialTextSize;

    /**
     * Puts displayValue back to the "not animating" marker when an animation ends, so the needle
     * then follows currentValue.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            displayValue = startValue - 1;
        }
    };

    public AutoDashboardView(Context context) {
        this(context, null);
    }

    public AutoDashboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoDashboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoDashboardView, defStyleAttr, 0);

        // read attributes
        startValue = a.getFloat(R.styleable.AutoDashboardView_startValue, 0);
        endValue = a.getFloat(R.styleable.AutoDashboardView_endValue, 0);
        scaleCount = a.getInteger(R.styleable.AutoDashboardView_scaleCount, 5);
        // With the default of 0, setCurrentValue never animates.
        animDuration = a.getInt(R.styleable.AutoDashboardView_animDuration, 0);
        pointerColor = a.getColor(R.styleable.AutoDashboardView_pointerColor, 0xff000000);
        pointerCircleColor = a.getColor(R.styleable.AutoDashboardView_pointerCircleColor, pointerColor);
        scaleColor = a.getColor(R.styleable.AutoDashboardView_scaleColor, 0xff000000);

        String textScaleFormat = a.getString(R.styleable.AutoDashboardView_textScaleFormat);
        scaleFormat = new DecimalFormat(TextUtils.isEmpty(textScaleFormat) ? "0" : textScaleFormat);

        String textValueFormat = a.getString(R.styleable.AutoDashboardView_textValueFormat);
        valueFormat = new DecimalFormat(TextUtils.isEmpty(textValueFormat) ? "0" : textValueFormat);

        int textSizeScale = a.getDimensionPixelSize(R.styleable.AutoDashboardView_textMarkSize, DensityUtil2.dp2px(context, 10f));
        valueTextSize = a.getDimensionPixelSize(R.styleable.AutoDashboardView_textValueSize, DensityUtil2.dp2px(context, 16f));
        int textColorValue = a.getColor(R.styleable.AutoDashboardView_textValueColor, 0xff000000);
        int textSizeUnit = a.getDimensionPixelSize(R.styleable.AutoDashboardView_textValueUnitSize, DensityUtil2.dp2px(context, 12f));
        int textColorUnit = a.getColor(R.styleable.AutoDashboardView_textValueUnitColor, 0xff000000);
        unitText = a.getString(R.styleable.AutoDashboardView_textValueUnit);
        unitPadding = a.getDimensionPixelSize(R.styleable.AutoDashboardView_textUnitPadding, 0);

        a.recycle();

        strokeBase = DensityUtil2.dp2px(context, 2f);

        center = new PointF();
        arcBounds = new RectF();
        pointerBounds = new RectF();
        markBounds = new RectF();
        textBounds = new RectF();
        textArea = new RectF();

        // init paints
        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setTextSize(textSizeScale);
        scalePaint.setDither(true);
        // boardAlpha is always 1 at this point, so the scale starts fully opaque.
        scalePaint.setAlpha((int) (boardAlpha * 255));

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(textColorValue);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(textSizeUnit);
        unitPaint.setColor(textColorUnit);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xFF000000);

        fitPaint = new Paint(valuePaint);

        // DST_OUT removes whatever is already drawn under the paint; drawPointer uses it to cut a
        // hole into the needle's hub circle.
        PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        clearPaint.setXfermode(clearMode);

        // pointer path
        pointerPath = new Path();

        // set initial value
        displayValue = startValue - 1;

        // value text size to auto fit the rect by binarySearch
        initialTextSize = valueTextSize * 0.3f;
    }

    /**
     * Builds the needle pointing straight up inside pointerBounds, with w = its width: the sides
     * start 0.6w above the bottom, narrow to 0.4w wide 2w below the top, meet in a curved tip at
     * the top and close with a curve through the bottom centre.
     */
    private void buildPointerPath() {
        pointerPath.reset();

        float hat_length = pointerBounds.width() * 2;
        float wing_width = pointerBounds.width() * 0.4f;
        float wing_height = pointerBounds.width() * 0.6f;
        float body_width = pointerBounds.width();

        // start
        pointerPath.moveTo(pointerBounds.centerX() - body_width / 2, pointerBounds.bottom - wing_height);
        pointerPath.lineTo(pointerBounds.centerX() - wing_width / 2, pointerBounds.top + hat_length);

        // hat
        pointerPath.quadTo(pointerBounds.centerX(), pointerBounds.top, pointerBounds.centerX() + wing_width / 2, pointerBounds.top + hat_length);

        pointerPath.lineTo(pointerBounds.centerX() + body_width / 2, pointerBounds.bottom - wing_height);
        pointerPath.quadTo(pointerBounds.centerX(), pointerBounds.bottom, pointerBounds.centerX() - body_width / 2, pointerBounds.bottom - wing_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw main scale
        drawScale(canvas);

        // draw pointer
        drawPointer(canvas);

        // draw value Text
        drawValueText(canvas);
    }

    private void drawScale(Canvas canvas) {
        if (boardAlpha <= 0) {
            return;
        }
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(strokeBase * 1.6f);
        scalePaint.setColor(scaleColor);
        scalePaint.setAlpha((int) (boardAlpha * 255));

        // draw arc
        canvas.drawArc(arcBounds, 135f, 270f, false, scalePaint);

        scalePaint.setStyle(Paint.Style.FILL);

        canvas.save();
        // first angle
        canvas.rotate(-120f, center.x, center.y);
        float currentSweepAngle = 0f;
        final float MAX_SWEEP_ANGLE = SWEEP_ANGLE_FULL;
        // Each gap between labelled values is split into 5 steps. Example: the default scaleCount
        // 5 gives 20 steps of 12°, 21 ticks and 5 labels.
        int count = (scaleCount - 1) * 5;
        float sweep = MAX_SWEEP_ANGLE / count;

        float width;
        float height;
        float offset = strokeBase * 2;
        for (int i = 0; i <= count; i++) {
            if (i % 5 == 0) { // 每五个显示刻度线
                width = strokeBase;
                height = radius * 0.07f;
                // Example: startValue 0 and endValue 200 label the major ticks 0, 50, 100, 150 and
                // 200.
                float val = angleToValue(currentSweepAngle);
                String str = scaleFormat.format(val);
                float textWidth = scalePaint.measureText(str);
                float textHeight = scalePaint.getTextSize();
                float startY = center.y - radius + height * 2 + offset;
                markBounds.set(center.x - textWidth / 2, startY, center.x + textWidth / 2, startY + textHeight);
                canvas.save();
                // The canvas is now turned by currentSweepAngle - 120°; this turns it back by the
                // same amount around the label's centre so the text stays upright.
                canvas.rotate(120 - currentSweepAngle, markBounds.centerX(), markBounds.centerY());
                canvas.drawText(str, markBounds.left, markBounds.bottom, scalePaint);
                canvas.restore();
            } else {
                width = strokeBase * 0.8f;
                height = radius * MINOR_MARK_RATIO;
            }
            // Major ticks are strokeBase wide and 0.07 radius long, minor ticks 0.8 strokeBase and
            // 0.05 radius, all set 2 strokeBase inside the arc.
            markBounds.set(center.x - width / 2, center.y - radius + offset, center.x + width / 2, center.y - radius + height + offset);
            canvas.drawRoundRect(markBounds, width / 2, width / 2, scalePaint);
            currentSweepAngle += sweep;
            // The rotation builds up over the loop and is undone by the restore below.
            canvas.rotate(sweep, center.x, center.y);
        }
        canvas.restore();
    }

    private void drawPointer(Canvas canvas) {

        if (boardAlpha <= 0) {
            return;
        }

        // save layer
        int sc;

        // Draws into an offscreen layer so the DST_OUT hole removes only the needle's hub, not the
        // scale already on the canvas. The layer is composited with scalePaint, whose alpha
        // drawScale has just set from boardAlpha.
        if (Build.VERSION.SDK_INT < 21) {
            sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), scalePaint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    android.graphics.Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    android.graphics.Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    android.graphics.Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        } else {
            sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), scalePaint);
        }

        // The needle is built pointing up, so the value's angle along the scale is shifted by
        // -120° to start from the scale's first tick.
        canvas.rotate(valueToAngle(displayValue >= startValue ? displayValue : currentValue) - 120f, center.x, center.y);

        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setColor(pointerColor);

        float arrowHeight = radius * POINTER_LENGTH_RATIO;
        float arrowWidth = radius * MINOR_MARK_RATIO;
        float circleRadius = arrowWidth * 1.8f;

        pointerBounds.left = center.x - arrowWidth / 2;
        pointerBounds.right = center.x + arrowWidth / 2;
        // The needle reaches 0.72 radius above the centre and 0.18 radius below it; the hub has
        // radius 0.09 and its hole 0.0675.
        pointerBounds.top = center.y - arrowHeight * MAJOR_MARK_RATIO;
        pointerBounds.bottom = pointerBounds.top + arrowHeight;

        buildPointerPath();
        canvas.drawPath(pointerPath, scalePaint);  // 绘制指针

        scalePaint.setColor(pointerCircleColor);
        canvas.drawCircle(center.x, center.y, circleRadius, scalePaint); // 绘制外圆

        canvas.drawCircle(center.x, center.y, circleRadius * 0.75f, clearPaint); // 绘制内挖圆

        // restore
        canvas.restoreToCount(sc);
    }

    private void drawValueText(Canvas canvas) {
        // Value and unit are stacked and centred on one axis; the block is as wide as the wider of
        // the two.
        float unitWidth = unitPaint.measureText(unitText);
        String valueString = valueFormat.format(currentValue);
        float valueWidth = valuePaint.measureText(valueString);

        // text
        float textWidth = Math.max(unitWidth, valueWidth);
        textBounds.left = textArea.centerX() - textWidth / 2;
        textBounds.right = textArea.centerX() + textWidth / 2;
        textBounds.bottom = getHeight() - getPaddingBottom();
        float delta = valuePaint.getFontSpacing() * 0.2f; // 留白
        // The block rises from the bottom padding by the value's line spacing less 40% (delta is
        // cut at top and bottom), plus the unit's spacing and unitPadding.
        textBounds.top = textBounds.bottom - (valuePaint.getFontSpacing() - delta * 2) - unitPaint.getFontSpacing() - unitPadding;

        // 根据透度向值原点靠近
        float centerY = textBounds.centerY() * boardAlpha + textArea.centerY() * (1 - boardAlpha);
        textBounds.offset(0f, centerY - textBounds.centerY());

        // unit
        float unitTextX = textBounds.centerX() - unitWidth / 2;
        float unitTextY = textBounds.bottom - unitPaint.descent();
        canvas.drawText(unitText, unitTextX, unitTextY, unitPaint);

        // value
        float valueTextX = textBounds.centerX() - valueWidth / 2;
        float valueTextY = textBounds.top - valuePaint.ascent() - delta; // 留一点空隙微调显示效果
        canvas.drawText(valueString, valueTextX, valueTextY, valuePaint);
    }

    private float angleToValue(float angle) {
        // Linear map from scale angle to value. Example: start 0, end 200, angle 120 gives 100.
        return angle * (endValue - startValue) / SWEEP_ANGLE_FULL + startValue;
    }

    private float valueToAngle(float value) {
        // Inverse of angleToValue, measured from the first tick: value 50 on 0..200 gives 60°.
        return (value - startValue) * SWEEP_ANGLE_FULL / (endValue - startValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int parentWidth = getPaddingLeft() + getPaddingRight();
        int parentHeight = getPaddingTop() + getPaddingBottom();

        // Both AT_MOST branches below use this: the smaller of the two spec sizes plus the
        // horizontal padding, so both sides get the same cap.
        int defaultSize = Math.min(widthSize, heightSize);
        int desiredWidth = defaultSize + parentWidth;


        if (widthMode == MeasureSpec.EXACTLY) { // 定宽
            widthSize = resolveSizeAndState(Math.max(widthSize + parentWidth, getSuggestedMinimumWidth()), widthMeasureSpec, 0);
        } else if (widthMode == MeasureSpec.AT_MOST) { // 最大
            widthSize = Math.min(desiredWidth, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) { // 定高
            heightSize = resolveSizeAndState(Math.max(heightSize + parentHeight, getSuggestedMinimumHeight()), heightMeasureSpec, 0);
        } else if (heightMode == MeasureSpec.AT_MOST) { // 最大
            heightSize = Math.min(desiredWidth, heightSize);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            final float w = right - left;
            final float h = bottom - top;
            // wh is the largest radius the height allows, since the arc is ARC_SCALE radii tall.
            final float wh = h / ARC_SCALE;
            // 计算坐标中心点和半径大小
            if (wh * 2 > w) { // 宽度受限
                radius = (w - getPaddingLeft() - getPaddingRight()) / 2f;
                center.x = (w + getPaddingLeft() - getPaddingRight()) / 2f;
                // Moves the centre down so the arc's total height is centred vertically.
                center.y = (h + getPaddingTop() - getPaddingBottom()) / 2f + radius * (2 - ARC_SCALE) / 2;
                radius -= strokeBase;     // 计算Arc半径
            } else {                    // 高度受限
                center.x = (w + getPaddingLeft() - getPaddingRight()) / 2f;
                center.y = wh;
                radius = wh - strokeBase; // 计算Arc半径
            }

            arcBounds.set(
                    center.x - radius,
                    center.y - radius,
                    center.x + radius,
                    center.y + radius);

            updateLayout();
        }
    }

    /**
     * The text is refitted whenever currentValue, the font or the sizes change, because the
     * formatted value's width decides the size.
     */
    private void updateLayout() {
        // The search tries sizes from 0.3 × the value size read in initAttributes up to the
        // current valueTextSize, so setTextValueSize moves only the upper bound.
        int fitWidth = (int) valueTextSize;
        int w = getWidth() - getPaddingRight();
        float h = (getHeight() - getPaddingBottom());

        // 拟合可绘制区域
        textArea.set(getPaddingLeft(), getPaddingTop(), w, h);

        // 重新计算Value的缩放
        fitValueTextSize(fitWidth);
    }

    private void fitValueTextSize(int toFitWidth) {
        int min = (int) initialTextSize;
        int max = toFitWidth;
        final int textSizeIndex = binarySearchTextSize(min, max, textSizeFitter, textArea);
        valuePaint.setTextSize(textSizeIndex);
    }

    /**
     * Compares the formatted currentValue at a trial size, taken as its width by the text size,
     * with fitRect. It returns -1 if the text fits with more than 1px to spare both ways (size can
     * grow), 0 if it fits closely, and 1 if it overflows (size must shrink).
     */
    private RectLocator textSizeFitter = new RectLocator() {
        final RectF tempBounds = new RectF();

        @Override
        public int getIndexInRect(int textSize, RectF fitRect) {
            fitPaint.setTextSize(textSize);
            String fmtValue = valueFormat.format(currentValue);
            tempBounds.set(0, 0, fitPaint.measureText(fmtValue), fitPaint.getTextSize());
            tempBounds.offsetTo(fitRect.left, fitRect.top);
            if (fitRect.contains(tempBounds)) {
                if ((fitRect.height() - tempBounds.height()) > 1 && (fitRect.width() - tempBounds.width()) > 1) {
                    return -1;
                } else {
                    return 0;
                }
            }
            return 1;
        }
    };

    /**
     * Looks for the largest size that fits. Example, range 4..16 where every size fits loosely:
     * mids 10, 13, 15 and 16 all answer -1, and the result is 16. If no size fits, the mids go 10,
     * 6, 4 and the loop returns 3.
     */
    private int binarySearchTextSize(int start, int end, RectLocator location, RectF fitRect) {
        int subStart = start;
        int subEnd = end;
        int middleIndex = start;
        while (subStart <= subEnd) {
            middleIndex = (subStart + subEnd) >>> 1;
            final int compareResult = location.getIndexInRect(middleIndex, fitRect);
            if (compareResult < 0) {
                // result falls back to the previous range start
                int nextStart = middleIndex + 1;
                // After a "can grow" answer, middleIndex is kept at the range's low end so that
                // the last state left still holds a size known to fit.
                middleIndex = subStart;
                subStart = nextStart;
            } else if (compareResult > 0) {
                subEnd = middleIndex - 1;
                middleIndex = subEnd;
            } else {
                return middleIndex;
            }
        }
        return middleIndex;
    }

    // public API

    public void setBoardAlpha(float boardAlpha) {
        this.boardAlpha = boardAlpha;
        // Alpha is boardAlpha × 255; at 0 or below, drawScale and drawPointer draw nothing and
        // only the text remains.
        scalePaint.setAlpha((int) (boardAlpha * 255));
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        valuePaint.setTypeface(typeface);
        fitPaint.setTypeface(typeface);
        updateLayout();
        invalidate();
    }

    public void setTextValueSize(float textValueSize) {
        this.valueTextSize = textValueSize;
        updateLayout();
        invalidate();
    }

    public void setTextUnit(String textUnit) {
        this.unitText = textUnit;
        updateLayout();
        invalidate();
    }

    public void setTextUnitSize(float textUnitSize) {
        unitPaint.setTextSize(textUnitSize);
        updateLayout();
        invalidate();
    }

    public void setTextUnitPadding(float padding) {
        this.unitPadding = padding;
        updateLayout();
        invalidate();
    }

    public void setStartValue(float startValue) {
        // Keeps displayValue's meaning under the new start: a needle resting at the old start
        // moves to the new start, and the marker below the old start becomes new start - 1.
        if (displayValue == this.startValue) {
            displayValue = startValue;
        } else if (displayValue < this.startValue) {
            displayValue = startValue - 1;
        }
        this.startValue = startValue;
        invalidate();
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
        invalidate();
    }

    /**
     * The value as the dashboard items give it, as text; text that is no number (such as "--")
     * shows the start value.
     */
    public void setCurrentValue(String value) {
        float currentValue;
        try {
            currentValue = Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            // A null string is caught too and also falls back to startValue.
            currentValue = startValue;
        }
        setCurrentValue(currentValue);
    }

    public void setCurrentValue(float currentValue) {

        // Values are clamped to [startValue, endValue] before the equality check, so repeated
        // out-of-range values cause no redraw.
        if (currentValue < startValue) {
            currentValue = startValue;
        } else if (currentValue > endValue) {
            currentValue = endValue;
        }

        if (currentValue == this.currentValue) {
            return;
        }
        if (animDuration > 0) {
            // 取消动画
            if (valueAnimator != null && valueAnimator.isRunning()) {
                // cancel makes the animator report its end, so animatorListener resets
                // displayValue, and the next lines then set it again.
                valueAnimator.cancel();
                valueAnimator = null;
            }
            valueAnimator = ValueAnimator.ofFloat(this.currentValue, currentValue);
            valueAnimator.setDuration(animDuration);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    displayValue = (Float) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
            valueAnimator.addListener(animatorListener);
            // update
            displayValue = this.currentValue;
            this.currentValue = currentValue;
            updateLayout();
            valueAnimator.start();
        } else {
            setValueInstant(currentValue);
        }
    }

    private void setValueInstant(float currentValue) {
        this.currentValue = currentValue;

        updateLayout();

        invalidate();
    }
}
