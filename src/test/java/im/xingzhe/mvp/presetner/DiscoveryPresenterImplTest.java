/*
 * Seeds two news items on BackendApp.server, builds a DiscoveryPresenterImpl over banner, menu and
 * feed fragments attached to a Robolectric activity, then checks a full reload and a following
 * page load. The callback's visibility flag and the presenter's counters are the only signals the
 * test reads. BackendApp.await polls them, because the presenter's loads finish asynchronously
 * after reload() and loadMoreFeed() return.
 */
package im.xingzhe.mvp.presetner;

import android.support.v7.app.AppCompatActivity;

import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.discovery.DiscoverBannerFragment;
import im.xingzhe.mvp.view.discovery.DiscoveryCallback;
import im.xingzhe.mvp.view.discovery.DiscoveryFeedFragment;
import im.xingzhe.mvp.view.discovery.DiscoveryMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DiscoveryPresenterImplTest {

    /**
     * Written from the callback and read by the await poll, so it is a field rather than a local
     * that the anonymous class would need to be final.
     */
    private boolean refreshEnded;

    /**
     * A pull to refresh loads the banners, the menu and the first feed page from the server into
     * the discovery views; the next page, empty, adds nothing.
     */
    @Test
    public void refreshLoadsBannersMenuAndFeedPage() throws Exception {
        BackendApp.server.addNews("Lake loop", "Around the lake", 1);
        BackendApp.server.addNews("Hill climb", "Up the hill", 1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DiscoverBannerFragment banners = new DiscoverBannerFragment();
        DiscoveryMenuFragment menu = new DiscoveryMenuFragment();
        DiscoveryFeedFragment feed = new DiscoveryFeedFragment();
        final DiscoveryPresenterImpl presenter = new DiscoveryPresenterImpl(new DiscoveryCallback() {
            @Override
            public void onItemSelected(int menuId) {
            }

            @Override
            public void onVisibilityChanged(boolean isShow) {
                // A hide (isShow false) marks the end of the refresh; a later show would set the
                // flag back to false.
                refreshEnded = !isShow;
            }
        }, banners, menu, feed);
        // commitNow attaches the three fragments synchronously, so they are in place before
        // reload() runs.
        activity.getSupportFragmentManager().beginTransaction().add(banners, "b").add(menu, "m")
                .add(feed, "f").commitNow();

        presenter.reload();
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are polled because the refresh indicator can hide before or
                // after the feed list fills.
                return refreshEnded && presenter.getFeedCount() == 2;
            }
        });
        assertTrue(refreshEnded);
        assertEquals(2, presenter.getFeedCount());
        // The test adds only news items, so the 2 banners and 5 grid entries come from the
        // server's own data.
        assertEquals(2, presenter.getBannerCount());
        assertEquals(5, presenter.getGridCount());

        presenter.loadMoreFeed();
        BackendApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends early only if the feed count changes, so the assertion below passes only
                // when the empty next page leaves it at 2.
                return presenter.getFeedCount() != 2;
            }
        });
        assertEquals(2, presenter.getFeedCount());
    }
}
