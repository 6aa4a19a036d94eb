/*
 * Dark variant of the high-resolution pace chart for track sharing. It keeps the same background
 * and highlight colours and bar width limits as PaceChatProView. It returns dark layouts for the
 * title, group header and value rows, and its own text and bar colours.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.util.AttributeSet;

import im.xingzhe.R;

/**
 * 轨迹分享高分辨率配速图表
 */

public class PaceChatProDarkView extends PaceChatProView {
    public PaceChatProDarkView(Context context) {
        super(context);
    }

    public PaceChatProDarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaceChatProDarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.pace_chat_pro_title_item_dark;
    }

    @Override
    protected int getGroupHeaderLayout() {
        return R.layout.pace_chart_group_header_pro_dark;
    }

    @Override
    protected int getValueLayout() {
        return R.layout.pace_chat_value_item_pro_dark;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.white_00;
    }

    @Override
    protected int getTextColor() {
        return R.color.color_white_50;
    }

    @Override
    protected int getHighlightColor() {
        return R.color.color_fd6e22;
    }

    @Override
    protected int getBarColor() {
        return R.color.white_1a;
    }

    @Override
    protected int getMaxBarWidth() {
        // Repeats PaceChatProView's limits of 238 and 108, so both themes size their bars the same
        // way.
        return 238;
    }

    @Override
    protected int getMinBarWidth() {
        return 108;
    }
}
