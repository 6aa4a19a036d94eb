package im.xingzhe;

import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import backend.BackendServer;
import im.xingzhe.activity.popup.PopAdvertisementActivity;
import im.xingzhe.model.push.getui.PopAdItem;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.GTActionService;

import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
}
