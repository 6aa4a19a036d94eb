/*
 * Keeps a tab strip in step with a ViewPager: titles come from the page titles of the pager's
 * adapter, selecting a tab smooth-scrolls the pager, and pager scrolling moves the indicator.
 * setViewPager must be called before updateTitles, because the title refresh reads viewPager
 * without a null check. The selectedPosition, positionOffset, titles and tabContainer fields come
 * from the base strip. onPageScrolled writes them on each scroll callback, and the adapter's data
 * set observer rebuilds the titles whenever the adapter reports a change.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScrollTabStrip extends BaseScrollTabStrip {

    private static final String TAG = "ScrollTabStrip";

    private ViewPager viewPager;
    private final PageChangeListener pageListener = new PageChangeListener();

    /**
     * Registered on the adapter in setViewPager, so calling notifyDataSetChanged on the pager
     * adapter refreshes the tab titles.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateTitles();
        }
    };

    public ScrollTabStrip(Context context) {
        super(context);
    }

    public ScrollTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void selectTab(int index) {
        // Does nothing until a pager is attached.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and its adapter, so their scrolls and data changes stop
        // updating this strip.
        if (this.viewPager != null) {
            this.viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
            this.viewPager.removeOnPageChangeListener(this.pageListener);
        }
        this.viewPager = viewPager;
        selectedPosition = viewPager.getCurrentItem();
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager not set PagerAdapter yet !");
        }
        final int count = adapter.getCount();
        titles = new String[count];
        for (int i = 0; i < count; i++) {
            // Every page title must be non-null, or toString throws.
            titles[i] = adapter.getPageTitle(i).toString();
        }
        updateTitles();
        adapter.registerDataSetObserver(dataSetObserver);
        this.viewPager.addOnPageChangeListener(this.pageListener);
    }

    @Override
    public void updateTitles() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            final int count = adapter.getCount();
            titles = new String[count];
            for (int i = 0; i < count; i++) {
                titles[i] = adapter.getPageTitle(i).toString();
            }
        }
        super.updateTitles();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Captures selectedPosition when the listener is created. That happens while the strip
         * itself is constructed, not when a pager is attached.
         */
        private int lastPosition = selectedPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rounds to the page that covers most of the screen. Position 2 with offset 0.6 gives
            // 3, so the tab change fires once, as the drag crosses halfway.
            final int _newPosition = position + Math.round(positionOffset);
            if (lastPosition != _newPosition) {
                notifyTabChanged(lastPosition, _newPosition);
                lastPosition = _newPosition;
            }
            // Keeps the left page of the pair, not the rounded one, so the indicator is drawn from
            // this tab plus the fractional offset.
            selectedPosition = position;
            ScrollTabStrip.this.positionOffset = positionOffset;
            // The pixel offset is that fraction of the current tab's width: 0.6 of a 200px tab
            // gives 120.
            scrollIndicator(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
