/*
 * Non-scrolling GridView for a place's supported services. It measures itself tall enough to show
 * every row, so a scrolling parent does the scrolling.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 类的描述:  指车站/店服务支持项不可滚动的GridView
 */

public class BikePlaceServiceNoScrollGridView extends GridView{
    public BikePlaceServiceNoScrollGridView(Context context) {
        super(context);
    }

    public BikePlaceServiceNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BikePlaceServiceNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BikePlaceServiceNoScrollGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is passed through unchanged. The height spec uses the largest size a MeasureSpec
        // can hold, with AT_MOST.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
