/*
 * Draws a badge shape behind the TextView's text: a white shape with a coloured copy inset by
 * strokeWidth on top, which leaves a white rim. badgeStyle chooses the shape, a circle for the dot
 * and circle styles and a rounded rectangle for the rect style, and the superclass draws the text
 * over it afterwards. The setRectBadge and setCircleBadge helpers set style, text size and text in
 * one call, and reset returns the view to a dot with zero text size.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import im.xingzhe.util.DensityUtil2;

public class SimpleBadgeView extends AppCompatTextView {

    private Paint borderPaint;
    private Paint fillPaint;
    private int badgeStyle;

    public static final int STYLE_DOT = 1;
    public static final int STYLE_CIRCLE = 2;
    public static final int STYLE_RECT = 3;

    private int strokeWidth;
    private RectF bounds;
    @ColorInt
    private int badgeColor;

    public SimpleBadgeView(Context context) {
        this(context, null);
    }

    public SimpleBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The rect style and red colour set here are defaults, but reset at the end switches the style
     * to dot, so a new view starts as a textless red dot.
     */
    private void initPaints() {
        Context context = getContext();
        bounds = new RectF();
        badgeColor = 0xFFFF0000;
        badgeStyle = STYLE_RECT;
        strokeWidth = DensityUtil2.dp2px(context, 1.0f);

        // 填充画笔
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // 描边画笔
        borderPaint = new Paint();
        // Filled rather than stroked: the border is the part of this white shape left uncovered by
        // the smaller fill shape.
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setAntiAlias(true);

        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        canvas.save();

        fillPaint.setColor(badgeColor);
        borderPaint.setStrokeWidth(strokeWidth);

        switch (badgeStyle) {
            case STYLE_DOT:
            case STYLE_CIRCLE:
                // For a 20 by 16 px view the radius is 8, and with a 2 px stroke the coloured
                // circle has radius 6, centred in the view.
                float radius = Math.min(width, height) / 2f;
                canvas.drawCircle(width / 2f, height / 2f, radius, borderPaint);
                canvas.drawCircle(width / 2f, height / 2f, radius - strokeWidth, fillPaint);
                break;

            case STYLE_RECT:
                // Half the shorter side rounds the short ends fully, giving a pill shape for wide
                // text.
                float rectRadius = Math.min(width, height) / 2f;

                bounds.set(0, 0, width, height);
                canvas.drawRoundRect(bounds, rectRadius, rectRadius, borderPaint);

                bounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
                canvas.drawRoundRect(bounds, rectRadius, rectRadius, fillPaint);
                break;

            default:
                break;
        }

        canvas.restore();

        // Called last so the text sits on top of the badge.
        super.onDraw(canvas);
    }

    /**
     * 设置徽标样式
     *
     * @param style 样式
     */
    public void setBadgeStyle(int style) {
        this.badgeStyle = style;
    }

    public void setBadgeColor(int color) {
        this.badgeColor = color;
    }

    public void setRectBadge(int unit, float textSize, CharSequence text) {
        setBadgeStyle(STYLE_RECT);
        setTextSize(unit, textSize);
        setText(text);
    }

    public void setCircleBadge(int unit, float textSize, CharSequence text) {
        setBadgeStyle(STYLE_CIRCLE);
        setTextSize(unit, textSize);
        setText(text);
    }

    public void setRectBadge(float sp, CharSequence text) {
        setRectBadge(TypedValue.COMPLEX_UNIT_SP, sp, text);
    }

    public void setCircleBadge(float sp, CharSequence text) {
        setCircleBadge(TypedValue.COMPLEX_UNIT_SP, sp, text);
    }

    /**
     * 重置为默认样式
     */
    public void reset() {
        setTextSize(0);
        setBadgeStyle(STYLE_DOT);
    }
}
