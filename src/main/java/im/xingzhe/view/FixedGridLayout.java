package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * A grid whose cells all have the same size: the width split evenly by the columns, each cell as
 * high as it is wide.
 */
public class FixedGridLayout extends GridLayout {

    public FixedGridLayout(Context context) {
        this(context, null);
    }

    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int cell = getColumnCount() > 0 ? width / getColumnCount() : width;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = cell;
            params.height = cell;
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
