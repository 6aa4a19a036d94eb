/*
 * High-resolution pace chart for track sharing that reuses PaceChatView's behaviour. Through
 * overridden getters it supplies the title, group header and value row layouts, the background,
 * text, highlight and bar colour resources, and the maximum and minimum bar widths.
 * PaceChatProDarkView overrides every one of these getters again for its dark theme.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.util.AttributeSet;

import im.xingzhe.R;
import im.xingzhe.view.PaceChatView;

/**
 * 轨迹分享高分辨率配速图表
 */

public class PaceChatProView extends PaceChatView {
    public PaceChatProView(Context context) {
        super(context);
    }

    public PaceChatProView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaceChatProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.pace_chat_pro_title_item;
    }

    @Override
    protected int getGroupHeaderLayout() {
        return R.layout.pace_chart_group_header_pro;

    }

    @Override
    protected int getValueLayout() {
        return R.layout.pace_chat_value_item_pro;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.white_00;
    }

    @Override
    protected int getTextColor() {
        return R.color.grey_556174;
    }

    @Override
    protected int getHighlightColor() {
        return R.color.color_fd6e22;
    }

    @Override
    protected int getBarColor() {
        return R.color.grey_f7f7f7;
    }

    @Override
    protected int getMaxBarWidth() {
        // The other getters return resource ids, but these two return plain numbers. The minimum
        // of 108 stays below the maximum of 238.
        return 238;
    }

    @Override
    protected int getMinBarWidth() {
        return 108;
    }
}
