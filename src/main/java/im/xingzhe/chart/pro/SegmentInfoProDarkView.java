/*
 * Dark variant of the segment summary that changes only the inflated layout; the view ids, binding
 * and formatting all come from SegmentInfoProView.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;

public class SegmentInfoProDarkView extends SegmentInfoProView {
    public SegmentInfoProDarkView(Context context) {
        super(context);
    }

    public SegmentInfoProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentInfoProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SegmentInfoProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read by the parent's initViews during construction; the dark layout must define every id the
     * parent looks up, or bindSegment throws on the missing label.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_share_pro_segment_info_dark;
    }
}
