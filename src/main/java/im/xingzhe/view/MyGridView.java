/*
 * A GridView that reports the full height of all its rows instead of a scrolling window.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public MyGridView( Context context ) {
        super(context);
    }

    public MyGridView( Context context,
                       AttributeSet attrs,
                       int defStyle ) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

        // Shifting right by two keeps the size within the bits a MeasureSpec leaves for size; with
        // AT_MOST and that huge limit, GridView measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
