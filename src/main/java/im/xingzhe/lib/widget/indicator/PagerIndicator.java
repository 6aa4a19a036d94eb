/*
 * Draws one dot per page of the attached ViewPager's adapter, in a row centred across the view and
 * centred vertically, and paints the dot at the selected position in a second colour. setViewPager
 * records the pager's current item and adds a page-change listener that updates current and
 * redraws. onDraw reads the adapter count on every draw, so it draws nothing until a pager with an
 * adapter has been set.
 */
package im.xingzhe.lib.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page, the current page's dot filled.
 */
public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three dp in pixels, fixed at construction; at density 2 it is 6 px.
     */
    private final float radius;
    private ViewPager viewPager;
    private int current;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height needed for one row: the diameter rounded up plus vertical padding; with radius 6
        // and padding 4 top and bottom this is 12 + 8 = 20.
        int dots = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(dots, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // Centre of the first dot, set so the whole row sits in the middle; with width 200, radius
        // 6 (step 24) and 3 pages, x = (200 - 48) / 2 = 76, giving centres 76, 100 and 124.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        // With a count of 0 the loop draws nothing.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xff16aff9 : 0xffcccccc);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
