/*
 * Launches the app against a local backend server and switches through the four main tabs,
 * checking which fragment each one shows and that the previous fragment is removed. It then asks
 * for a tab that does not exist and checks that the shown fragment stays. Finally it checks that
 * back returns to the first tab without closing the activity. The default proxy selector is put
 * back and the backend stopped whatever the outcome.
 */
package im.xingzhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import backend.BackendServer;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.fragment.DiscoveryContainerFragment;
import im.xingzhe.mvp.view.fragment.LushuFragment;
import im.xingzhe.mvp.view.fragment.MineFragment;

import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchToMainTabTest {

    @Test
    public void launchOpensMainTabsAndBackReturnsToFirstTab() throws Exception {
        // Kept so that the finally block can put it back.
        ProxySelector proxies = ProxySelector.getDefault();
        BackendServer backend = StartApp.configure();
        try {
            MainTabActivity main = StartApp.launchToMain(null);
            assertTrue(App.getInstance().isAppStarted());
            // The fourth tab is checked only as the exact class Fragment.
            Class<?>[] tabs = {MineFragment.class, DiscoveryContainerFragment.class, LushuFragment.class, Fragment.class};
            Fragment previous = null;
            for (int tab = 0; tab < 4; tab++) {
                main.switchTabAndSelect(tab);
                StartApp.run(500);
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
                assertEquals(tabs[tab], shown.getClass());
                // Each switch must show a new fragment instance, and the one before it must no
                // longer be added.
                assertTrue(previous == null || previous != shown && !previous.isAdded());
                previous = shown;
            }
            // A failed club post's notification asks for tab 4 (extra_switch_tab); there is none, so the tab shown stays.
            main.switchTabAndSelect(4);
            StartApp.run(500);
            assertTrue(previous == main.getSupportFragmentManager().findFragmentById(R.id.main_container));
            // Back from another tab goes to the first tab rather than closing, so the activity
            // must not be finishing.
            main.onBackPressed();
            StartApp.run(500);
            assertEquals(MineFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
            assertFalse(main.isFinishing());
        } finally {
            ProxySelector.setDefault(proxies);
            backend.stop();
        }
    }
}
