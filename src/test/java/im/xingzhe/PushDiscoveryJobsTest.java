package im.xingzhe;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;

import backend.BackendServer;
import backend.Store;
import im.xingzhe.activity.popup.PopAdvertisementActivity;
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
        ProxySelector proxies = ProxySelector.getDefault();
        BackendServer backend = StartApp.configure();
        try {
            MainTabActivity main = StartApp.launchToMain(null);
            StartApp.run(500);
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the screens the home screen started on its own
            }
            GTActionService service = Robolectric.buildService(GTActionService.class).create().get();
            service.onReceiveMessageData(service, new GTTransmitMessage(("{\"type\":6000,\"title\":\"Spring sale\",\"content\":\"Ride more\","
                    + "\"extra\":{\"event_type\":1,\"event_url\":\"http://127.0.0.1/sale\",\"pic_url\":\"http://127.0.0.1/sale.png\"}}")
                    .getBytes(StandardCharsets.UTF_8)));
            StartApp.run(200);
            Intent popup = shadowOf(main).getNextStartedActivity();
            assertNotNull(popup);
            assertEquals(PopAdvertisementActivity.class.getName(), popup.getComponent().getClassName());
            assertEquals("http://127.0.0.1/sale.png", ((PopAdItem) popup.getParcelableExtra("extra_transmit_extra")).getPicUrl());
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
            backend.addNews("Spring tour", "Three days south", 1);
            backend.addNews("Night ride", "Lights on", 1);
            long author = backend.store().users.add(Store.obj("username", "Bob Climber")).getLongValue("userid");
            long now = System.currentTimeMillis();
            backend.store().topics.add(Store.obj("channel_id", 1, "user_id", author, "title", "Gear check", "content", "Which lights?", "created", now, "updated", now));
            MainTabActivity main = StartApp.launchToMain(null);
            main.switchTabAndSelect(1);
            StartApp.run(3000);
            android.support.v4.app.Fragment discovery = main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                    .getChildFragmentManager().getFragments().get(0);
            List<String> shown = new ArrayList<>();
            texts(discovery.getView().findViewById(R.id.recycler_view), shown);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Events", "Topics", "News", "Gear check", "Spring tour", "Night ride")));
            RadioGroup bannerDots = discovery.getView().findViewById(R.id.indicator_container);
            assertEquals(2, bannerDots.getChildCount());
        } finally {
            ProxySelector.setDefault(proxies);
            backend.stop();
        }
    }

    /** The text of each shown TextView with a height under the view. */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getHeight() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
