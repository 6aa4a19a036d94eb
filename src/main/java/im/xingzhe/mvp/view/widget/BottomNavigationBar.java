/*
 * Builds a horizontal bottom tab bar from TabView items, each showing an icon above a title plus
 * an optional red-dot, count or text badge. addTab appends a tab through createTab, which tags the
 * view with its insertion index and sends clicks to selectTab. selectTab switches the selected
 * state from the old tab to the new one and reports the change to the listener. The index-based
 * setters find tabs through getTab, which subclasses can override, and do nothing when no tab
 * exists at that index. setTabTextColor only affects tabs created after it is called.
 */
package im.xingzhe.mvp.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

/**
 * 自定义底部 Tab 导航栏
 */
public class BottomNavigationBar extends LinearLayout {

    private static final String TAG = "BottomNavigationBar";

    public interface OnTabSelectedListener{
        void onTabSelected(int position);
        void onTabReselected(int position);
    }

    /**
     * Optional; when null, selection still updates the views but nobody is notified.
     */
    private OnTabSelectedListener tabSelectedListener;

    /**
     * Index of the current tab, -1 until the first selection; a negative value means no tab is
     * selected.
     */
    private int selectedIndex = -1;

    /**
     * Color-state-list resource id; 0 means unset and leaves the title color from the item layout.
     */
    int tabTextColor = 0;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Children sit side by side and share a bottom edge even when their heights differ.
     */
    private void init(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    /**
     * The new tab's index is the current child count, so it goes after every existing child,
     * including any non-tab view a subclass inserted.
     */
    public void addTab(@DrawableRes int iconId, @StringRes int tileId){
        Log.d(TAG, "addTab: " + getChildCount());
        createTab(getChildCount(), ContextCompat.getDrawable(getContext(), iconId), tileId);
    }

    public void setTabTextColor(@ColorRes int colorId) {
        tabTextColor = colorId;
    }

    /**
     * tabIndex is both the insertion position and the tag read back on click, so the two must
     * agree; a width of 0 with weight 1 splits the bar width evenly among weighted children.
     */
    protected TabView createTab(int tabIndex, Drawable icon, @StringRes int titleId){
        TabView tabView = new TabView(getContext());
        tabView.setIconDrawable(icon);
        tabView.setTag(tabIndex);
        tabView.setTitleRes(titleId);
        if (tabTextColor != 0) {
            tabView.setTextColor(ContextCompat.getColorStateList(getContext(), tabTextColor));
        }
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the index given at creation; it is not updated if children are later
                // inserted before this tab.
                int index = (int)v.getTag();
                selectTab(index);
            }
        });
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.gravity = Gravity.BOTTOM;
        addView(tabView, tabIndex, lp);
        return tabView;
    }

    /**
     * Returns null for an out-of-range index, and every caller treats that as a no-op.
     */
    protected TabView getTab(int index){
        return (TabView) getChildAt(index);
    }

    /**
     * Example: with tab 0 selected, selectTab(2) selects tab 2, clears tab 0, calls
     * onTabSelected(2) and stores 2; a second selectTab(2) only calls onTabReselected(2). A
     * negative index skips both branches and just stores the value, leaving the views and the
     * listener untouched.
     */
    public void selectTab(int index){
        if (index >= 0 && selectedIndex != index) {
            TabView tabView = getTab(index);
            // Returning here keeps selectedIndex unchanged when no tab exists at index.
            if (tabView == null) {
                return;
            }
            // The new tab is marked before the old one is cleared, and the listener runs only
            // after both views show the new state.
            tabView.setSelected(true);
            if (selectedIndex >= 0) {
                TabView lastSelectedView = getTab(selectedIndex);
                if (lastSelectedView != null) {
                    lastSelectedView.setSelected(false);
                }
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(index);
            }
        } else if (index >= 0 && selectedIndex == index) {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabReselected(index);
            }
        }
        selectedIndex = index;
    }

    public void setIcon(int index, @DrawableRes int iconId){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.setIconRes(iconId);
        }
    }

    public void setTitle(int index, @StringRes int title){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.setTitleRes(title);
        }
    }

    public void showRedDot(int index){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.showRedDot();
        }
    }

    public void hideRedDot(int index){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.hideRedDot();
        }
    }

    public void setBadgeCount(int index, int cnt){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.showBadgeCount(cnt);
        }
    }

    public void clearBadgeCount(int index){
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.hideBadgeCount();
        }
    }

    public void setBadgeText(int index, String s) {
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.showBadgeText(s);
        }
    }

    public void clearBadgeText(int index) {
        TabView tabView = getTab(index);
        if (tabView != null) {
            tabView.hideBadgeText();
        }
    }

    public void setTabSelectedListener(OnTabSelectedListener listener){
        tabSelectedListener = listener;
    }

    /**
     * Inflates item_tab into itself; the icon is the title TextView's top compound drawable, and
     * the badge views are toggled so that a newer badge hides the ones it would overlap.
     */
    class TabView extends FrameLayout {

        private TextView titleView;
        private TextView badgeCountView;
        private TextView badgeTextView;

        private View redDotView;

        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public TabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initViews();
        }

        private void initViews(){
            LayoutInflater.from(getContext()).inflate(R.layout.item_tab, this);
            titleView = (TextView) findViewById(R.id.tv_tab_title);
            badgeCountView = (TextView) findViewById(R.id.tv_tab_badge);
            badgeTextView = (TextView) findViewById(R.id.tv_text_tab_badge);
            redDotView = findViewById(R.id.tv_tab_red_dot);
        }

        public void setTextColor(ColorStateList colorStateList) {
            if (titleView != null) {
                titleView.setTextColor(colorStateList);
            }
        }

        /**
         * Index 1 of getCompoundDrawables is the top slot that setIconRes and setIconDrawable
         * fill; setCompoundDrawables reuses the wrapped drawable's existing bounds, so the icon
         * size is not recomputed.
         */
        public void setIconTint(ColorStateList colorStateList) {
            final Drawable[] drawables = titleView != null ? titleView.getCompoundDrawables() : null;
            if (drawables != null && drawables[1] != null) {
                Drawable compatDrawable = DrawableCompat.wrap(drawables[1]);
                DrawableCompat.setTintList(compatDrawable, colorStateList);
                titleView.setCompoundDrawables(null, compatDrawable, null, null);
            }
        }

        /**
         * Passing 0 for the other positions clears the left, right and bottom drawables.
         */
        private void setIconRes(@DrawableRes int iconId){
            if (titleView != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            }
        }

        public void setIconDrawable(Drawable icon) {
            if (titleView != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
        }

        private void setTitleRes(@StringRes int titleId){
            if (titleView != null) {
                titleView.setText(titleId);
            }
        }

        /**
         * Shows the count and hides the red dot, but leaves a visible text badge in place. Unlike
         * the title setters, the badge methods do not null-check their views, so item_tab must
         * contain all the badge ids.
         */
        private void showBadgeCount(int cnt){
            redDotView.setVisibility(GONE);
            badgeCountView.setText(String.valueOf(cnt));
            badgeCountView.setVisibility(VISIBLE);
        }

        /**
         * Only the count view is hidden; a red dot that showBadgeCount hid is not restored.
         */
        private void hideBadgeCount(){
            badgeCountView.setText(null);
            badgeCountView.setVisibility(GONE);
        }

        /**
         * The text badge takes precedence over both the red dot and the count.
         */
        private void showBadgeText(String s){
            redDotView.setVisibility(GONE);
            badgeCountView.setVisibility(GONE);
            badgeTextView.setText(s);
            badgeTextView.setVisibility(VISIBLE);
        }

        private void hideBadgeText(){
            badgeTextView.setText(null);
            badgeTextView.setVisibility(GONE);
        }

        /**
         * The red dot replaces the count but leaves a text badge as it is.
         */
        private void showRedDot(){
            redDotView.setVisibility(VISIBLE);
            badgeCountView.setText(null);
            badgeCountView.setVisibility(GONE);
        }

        private void hideRedDot(){
            redDotView.setVisibility(GONE);
        }

    }

}
