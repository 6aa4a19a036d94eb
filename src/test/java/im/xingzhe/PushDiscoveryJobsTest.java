/*
 * Runs app-level scenarios against a local backend server: a push message that opens an
 * advertisement pop-up, the Discovery tab's banners, menu and feed, and the paging of that feed by
 * simulated finger drags. Each test keeps the default proxy selector and, in finally, restores it
 * and stops the backend. The screens are read by walking the view tree for visible texts. Drags
 * are real touch sequences sent to the window's root view, so the list's own scrolling and
 * load-more code handles them.
 */
package im.xingzhe;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;

import backend.BackendServer;
import backend.Store;
import im.xingzhe.activity.popup.PopAdvertisementActivity;
import im.xingzhe.adapter.HeaderFooterAdapter;
import im.xingzhe.model.push.getui.PopAdItem;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.GTActionService;

import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push pop-ups and the Discovery tab on a fresh install, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushDiscoveryJobsTest {

    /** An advertisement push (type 6000) that arrives on the home screen opens the advertisement pop-up with its picture. */
    @Test
    public void advertisementPushOpensPopup() throws Exception {
        // Kept so that the finally block can restore it.
        ProxySelector proxies = ProxySelector.getDefault();
        BackendServer backend = StartApp.configure();
        try {
            MainTabActivity main = StartApp.launchToMain(null);
            StartApp.run(500);
            // Drains the start requests already queued, so the next one read can only come from
            // the push.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the screens the home screen started on its own
            }
            // The service is built and created directly, and its message callback is called by
            // hand with a JSON payload encoded as UTF-8 bytes.
            GTActionService service = Robolectric.buildService(GTActionService.class).create().get();
            // The extra carries the event type, the event url and the picture url.
            service.onReceiveMessageData(service, new GTTransmitMessage(("{\"type\":6000,\"title\":\"Spring sale\",\"content\":\"Ride more\","
                    + "\"extra\":{\"event_type\":1,\"event_url\":\"http://127.0.0.1/sale\",\"pic_url\":\"http://127.0.0.1/sale.png\"}}")
                    .getBytes(StandardCharsets.UTF_8)));
            // Gives the push handling time to start the pop-up.
            StartApp.run(200);
            Intent popup = shadowOf(main).getNextStartedActivity();
            assertNotNull(popup);
            assertEquals(PopAdvertisementActivity.class.getName(), popup.getComponent().getClassName());
            // The picture url must survive the trip into the parcelable extra.
            assertEquals("http://127.0.0.1/sale.png", ((PopAdItem) popup.getParcelableExtra("extra_transmit_extra")).getPicUrl());
            // Building the pop-up from the captured intent checks that it stays open and does not
            // finish at once.
            assertFalse(Robolectric.buildActivity(PopAdvertisementActivity.class, popup).setup().get().isFinishing());
        } finally {
            ProxySelector.setDefault(proxies);
            backend.stop();
        }
    }

    /** On a fresh install the Discovery tab shows the stand-in's news as banners, its menu, and news and topics in the feed. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void discoveryShowsBannersMenuAndFeed() throws Exception {
        ProxySelector proxies = ProxySelector.getDefault();
        BackendServer backend = StartApp.configure();
        try {
            // The two news items should become two banners, counted by the indicator dots below.
            backend.addNews("Spring tour", "Three days south", 1);
            backend.addNews("Night ride", "Lights on", 1);
            // The store returns the new user's id, which ties the topic to an author.
            long author = backend.store().users.add(Store.obj("username", "Bob Climber")).getLongValue("userid");
            long now = System.currentTimeMillis();
            backend.store().topics.add(Store.obj("channel_id", 1, "user_id", author, "title", "Gear check", "content", "Which lights?", "created", now, "updated", now));
            MainTabActivity main = StartApp.launchToMain(null);
            main.switchTabAndSelect(1);
            // Gives the tab's requests time to answer before the views are read.
            StartApp.run(3000);
            // The Discovery content is the first child fragment of the fragment in the main
            // container.
            android.support.v4.app.Fragment discovery = main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                    .getChildFragmentManager().getFragments().get(0);
            List<String> shown = new ArrayList<>();
            texts(discovery.getView().findViewById(R.id.recycler_view), shown);
            // The collected texts serve as the failure message, so a failure shows what was on
            // screen.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Events", "Topics", "News", "Gear check", "Spring tour", "Night ride")));
            RadioGroup bannerDots = discovery.getView().findViewById(R.id.indicator_container);
            // One dot per banner.
            assertEquals(2, bannerDots.getChildCount());
        } finally {
            ProxySelector.setDefault(proxies);
            backend.stop();
        }
    }

    /** The Discover feed of 45 routes, dragged by a finger to its end, shows its loading footer and loads the next 20
     *  (start=20); dragged to its end again, the last 5 (start=40): each route once. A drag back up on the way does no harm. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void discoveryFeedLoadsItsNextPagesByFinger() throws Exception {
        ProxySelector proxies = ProxySelector.getDefault();
        BackendServer backend = StartApp.configure();
        try {
            for (int i = 1; i <= 45; i++) {
                // Each route gets its own create_time, from 999 down to 955; 45 routes make pages
                // of 20, 20 and 5.
                backend.store().lushus.add(Store.obj("title", "Route " + i, "user_id", 0, "distance", 5000, "create_time", 1000L - i));
            }
            MainTabActivity main = StartApp.launchToMain(null);
            main.switchTabAndSelect(1);
            StartApp.run(3000);
            View discovery = main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                    .getChildFragmentManager().getFragments().get(0).getView();
            final RecyclerView list = discovery.findViewById(R.id.recycler_view);
            final List<Integer> footers = new ArrayList<>();
            // Records each insert at the footer position, that is, each time the loading footer
            // appears.
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    if (((HeaderFooterAdapter) list.getAdapter()).isFooterPosition(start)) footers.add(start);
                }
            });
            List<String> seen = new ArrayList<>();
            texts(list, seen);
            // One drag forward and then a short drag back before the paging starts.
            drag(list, 500, seen);
            drag(list, -300, seen); // the mistake: back up a little
            for (int page = 1; page <= 2; page++) {
                // Up to 40 drags for each page, stopping once that page's footer has appeared:
                // page 1 needs one footer in all, page 2 needs two.
                for (int round = 0; round < 40 && footers.size() < page; round++) {
                    drag(list, 500, seen);
                }
                assertEquals(page + " footer(s) at " + footers, page, footers.size());
                // Lets the next page's request answer before the drags go on.
                StartApp.run(1000);
            }
            // Drags until the list cannot scroll further down, so that every route row passes the
            // screen.
            for (int round = 0; round < 40 && list.canScrollVertically(1); round++) {
                drag(list, 500, seen);
            }
            for (int start : new int[] {0, 20, 40}) {
                // Exactly one request at each offset: 0 for the first page, then 20 and 40 for the
                // two loads, with no repeats.
                assertEquals("start=" + start, 1, backend.store().callsToday(0, "discovery/do_rec/" + start));
            }
            // A request at 45 may come once, after the short last page, but no more.
            assertTrue(backend.store().callsToday(0, "discovery/do_rec/45") <= 1);
            // 47 items means that no footer is left and that no page was appended twice.
            assertEquals(2 + 45, list.getAdapter().getItemCount()); // banner, menu and each route once
            for (int i = 1; i <= 45; i++) {
                assertTrue("Route " + i, seen.contains("Route " + i));
            }
        } finally {
            ProxySelector.setDefault(proxies);
            backend.stop();
        }
    }

    /** A finger drags the list by dy px through its window (dy > 0: on towards its end), then lets go; the texts then shown go to seen. */
    private static void drag(View list, int dy, List<String> seen) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts below the list's centre by half the distance, so that the finger path is centred
        // on the list; a list 800 px tall at y 0 with dy 500 goes from 650 to 150.
        int x = at[0] + list.getWidth() / 2, y = at[1] + list.getHeight() / 2 + dy / 2;
        View window = list.getRootView();
        long t = SystemClock.uptimeMillis();
        // Events go to the root view and reach the list through normal dispatch, as a real touch
        // would.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 20 px steps, 20 ms apart, upwards for a positive dy; a dy of 500 gives 25
        // moves.
        for (int d = 20; d <= Math.abs(dy); d += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y - Integer.signum(dy) * d, 0));
        }
        // The up event lands at the full distance, 20 ms after the last move step.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(dy) + 20, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Lets the fling and any load settle before the texts are read.
        StartApp.run(500);
        texts(list, seen);
    }

    /** The text of each shown TextView with a height under the view. */
    private static void texts(View v, List<String> out) {
        // A view that is gone or invisible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Text views with zero height, such as ones not yet laid out, are left out.
        if (v instanceof TextView && v.getHeight() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
