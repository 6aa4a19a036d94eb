/*
 * Reuses all of CircleCountingAdapter's binding and only swaps the header and row layouts for a
 * pro or a dark variant, chosen by the style value.
 */
package im.xingzhe.adapter;

import im.xingzhe.R;
import im.xingzhe.model.json.TrackSegment;

import java.util.List;

public class CircleCountingProAdapter extends CircleCountingAdapter {

    /**
     * These are public static fields, not constants; style is compared against the current value
     * of STYLE_PRO.
     */
    public static int STYLE_PRO = 1;
    public static int STYLE_DARK = 2;
    protected int style = STYLE_PRO;

    public CircleCountingProAdapter() {
        super();
    }

    public CircleCountingProAdapter(List<TrackSegment> segments) {
        super(segments);
    }

    /**
     * Starts with no segments, so setSegments is needed before anything shows.
     */
    public CircleCountingProAdapter(int style) {
        super();
        this.style = style;
    }

    protected boolean isProStyle() {
        return style == STYLE_PRO;
    }

    @Override
    protected int getHeaderLayoutRes() {
        // Any style other than STYLE_PRO, not only STYLE_DARK, selects the dark layouts.
        if (isProStyle()) {
            return R.layout.header_circle_counting_pro;
        } else {
            return R.layout.header_circle_counting_pro_dark;
        }
    }

    @Override
    protected int getItemLayoutRes() {
        if (isProStyle()) {
            return R.layout.item_circle_counting_pro;
        } else {
            return R.layout.item_circle_counting_pro_dark;
        }
    }

}
