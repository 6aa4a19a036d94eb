/*
 * Image view whose height is always its width plus 2 dp, whatever image it shows.
 */
package im.xingzhe.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.util.DensityUtil2;

/**
 * 绘制名片图片
 */

public class DashboardThemeCardImageView extends AppCompatImageView {

    public DashboardThemeCardImageView(Context context) {
        this(context, null);
    }

    public DashboardThemeCardImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardThemeCardImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width is the raw spec size in any spec mode, so at 2x density a width of 300 px gives a
     * height of 304 px. super.onMeasure still runs first, but its result is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = measuredWidth + DensityUtil2.dp2px(2f);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
