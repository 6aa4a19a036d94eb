package im.xingzhe.guide;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.xingzhe.R;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.guide.sport.GuideSportCloseButtonLayout;
import im.xingzhe.guide.sport.GuideSportDashboardLayout;
import im.xingzhe.guide.sport.SportGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SportGuideFragmentTest {

    /**
     * The sport guide shows its pages in order, one per tap, goes away after the last one and is
     * not shown again.
     */
    @Test
    public void pagesThroughAndIsShownOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sport screen's dashboard pager and hide button, which the pages point at.
        LinearLayout screen = new LinearLayout(activity);
        ViewPager dashboard = new ViewPager(activity);
        dashboard.setId(R.id.dashboard_view_pager);
        View hide = new View(activity);
        hide.setId(R.id.sport_home_hide);
        screen.addView(dashboard, 100, 100);
        screen.addView(hide, 20, 20);
        activity.setContentView(screen);
        String tag = GuideUtils.getGuideKey(SportGuideFragment.class);
        GuideUtils.show(activity, SportGuideFragment.class, android.R.id.content);
        // Idling the main looper lets the fragment transaction commit, so the guide root exists
        // when it is looked up below.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.guide_root);
        assertTrue(root.getChildAt(0) instanceof GuideSportCloseButtonLayout);
        // Each ACTION_DOWN on the root advances one page; this first tap replaces the close-button
        // page with the dashboard page.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(root.getChildAt(0) instanceof GuideSportDashboardLayout);
        // A tap on the last page ends the guide; its removal runs through the main looper, hence
        // the idle.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
        assertFalse(GuideUtils.shouldShow(SportGuideFragment.class));
        // Showing the guide again after it has been seen must leave no fragment under the same
        // tag.
        GuideUtils.show(activity, SportGuideFragment.class, android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
