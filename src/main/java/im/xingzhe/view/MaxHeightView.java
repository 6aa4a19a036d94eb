/*
 * A RelativeLayout whose height is capped at maxHeightPx, worked out once in the constructor from
 * two optional attributes: a fraction of the screen height and a fixed dimension. When both are
 * set the smaller cap wins, and when neither is set the cap is 0.6 of the screen height.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import im.xingzhe.R;

/**
 * Custom max height of view.
 *
 */
public class MaxHeightView extends RelativeLayout {

    /**
     * Both zero constants stand for an unset value, so any attribute at or below 0 counts as not
     * given.
     */
    private static final float DEFAULT_MAX_DIMEN = 0;
    private static final float DEFAULT_MIN_DIMEN = 0;
    private static final float DEFAULT_HEIGHT_RATIO = 0.6f;

    private float heightRatio = DEFAULT_MAX_DIMEN;
    private float maxHeightDimen = DEFAULT_MIN_DIMEN;
    private float maxHeightPx = DEFAULT_MAX_DIMEN;

    public MaxHeightView( Context context ) {
        // No attributes are read here, so the cap is always 0.6 of the screen height.
        super(context);
        computeMaxHeight();
    }

    public MaxHeightView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    public MaxHeightView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        computeMaxHeight();
    }

    private void readAttributes( Context context, AttributeSet attrs ) {
        TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        // getIndexCount covers only attributes actually present, so unset ones keep their 0
        // defaults.
        int count = attrArr.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = attrArr.getIndex(i);
            // styleable index 1: height ratio, index 0: max height dimension
            if (attr == 1) {
                heightRatio = attrArr.getFloat(attr, DEFAULT_MAX_DIMEN);
            } else if (attr == 0) {
                maxHeightDimen = attrArr.getDimension(attr, DEFAULT_MAX_DIMEN);
            }
        }
        attrArr.recycle();
    }

    /**
     * With a 2000 px screen, ratio 0.5 alone gives 1000, dimension 800 alone gives 800, both give
     * min(800, 1000) = 800, and neither gives 1200.
     */
    private void computeMaxHeight() {
        if (maxHeightDimen <= DEFAULT_MAX_DIMEN && heightRatio <= DEFAULT_MAX_DIMEN) {
            maxHeightPx = getScreenHeight(getContext()) * DEFAULT_HEIGHT_RATIO;
        } else if (maxHeightDimen <= DEFAULT_MAX_DIMEN && heightRatio > DEFAULT_MIN_DIMEN) {
            maxHeightPx = heightRatio * getScreenHeight(getContext());
        } else if (maxHeightDimen > DEFAULT_MAX_DIMEN && heightRatio <= DEFAULT_MIN_DIMEN) {
            maxHeightPx = maxHeightDimen;
        } else {
            maxHeightPx = Math.min(maxHeightDimen, heightRatio * getScreenHeight(getContext()));
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // In each mode a size above the cap is cut to it and the mode is kept, so AT_MOST 1500
        // with a 1200 cap becomes AT_MOST 1200; the cast drops any fraction of the cap.
        if (mode == MeasureSpec.EXACTLY && !(height <= maxHeightPx)) {
            height = (int) maxHeightPx;
        }

        if (mode == MeasureSpec.UNSPECIFIED && !(height <= maxHeightPx)) {
            height = (int) maxHeightPx;
        }

        if (mode == MeasureSpec.AT_MOST && !(height <= maxHeightPx)) {
            height = (int) maxHeightPx;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }

    /**
     * Height in pixels of the default display.
     */
    private int getScreenHeight( Context context ) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
