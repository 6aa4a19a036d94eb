/*
 * Draws a scrolling row of equal-width title tabs and an underline that slides between them.
 * updateTitles rebuilds one TextView per title inside tabContainer. scrollIndicator records the
 * tab and the fraction it has moved toward the next one, then scrolls and invalidates; onDraw
 * reads those two fields to place the underline. Titles must be set and updateTitles called before
 * scrollIndicator or notifyTabChanged; otherwise their tab lookups find no child and they do
 * nothing.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of title tabs with an underline under the selected one. Subclasses
 * fill titles, call updateTitles, move the underline with scrollIndicator and say what a tapped tab
 * selects (selectTab).
 */
public abstract class BaseScrollTabStrip extends HorizontalScrollView {

    private static final int COLOR_NORMAL = 0xff808080;
    private static final int COLOR_SELECTED = 0xff16aff9;

    protected String[] titles;
    protected int selectedPosition;
    protected float positionOffset;
    protected LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public BaseScrollTabStrip(Context context) {
        this(context, null);
    }

    public BaseScrollTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the strip's width when the tabs are narrower, so the weighted
        // tabs share the full width.
        setFillViewport(true);
        // Lets onDraw run for this container, which is where the underline is painted.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
        // The underline is 2 dp thick, for example 6 px at density 3.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    /**
     * A tab was tapped.
     */
    protected abstract void selectTab(int index);

    /**
     * One tab for each title; the selected one is highlighted.
     */
    public void updateTitles() {
        // Clears the old tabs first, so calling this again does not add a second set; null titles
        // leave the strip empty.
        tabContainer.removeAllViews();
        if (titles == null) {
            return;
        }
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(i == selectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * The highlight moves from tab oldPosition to tab newPosition.
     */
    protected void notifyTabChanged(int oldPosition, int newPosition) {
        View old = tabContainer.getChildAt(oldPosition);
        if (old instanceof TextView) {
            ((TextView) old).setTextColor(COLOR_NORMAL);
        }
        View tab = tabContainer.getChildAt(newPosition);
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(COLOR_SELECTED);
        }
    }

    /**
     * Scrolls so that tab position, moved on by offset pixels, is in view, and redraws the
     * underline there.
     */
    protected void scrollIndicator(int position, int offset) {
        View tab = tabContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        selectedPosition = position;
        // Fraction of the tab's width moved toward the next tab: an offset of 50 on a 200 px tab
        // gives 0.25. It is 0 while the tab is not yet laid out.
        positionOffset = tab.getWidth() > 0 ? (float) offset / tab.getWidth() : 0f;
        // Aims to centre the tab: with tab left 400, tab width 200 and strip width 600, offset 0
        // scrolls to 200, which shows the tab at 200..400.
        smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabContainer.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabContainer.getChildAt(selectedPosition + 1);
        if (next != null && positionOffset > 0) {
            // Moves both edges toward the next tab by the fraction: a tab at 0..200 with the next
            // at 200..400 and fraction 0.25 gives an underline at 50..250.
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
