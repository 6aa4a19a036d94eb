/*
 * Switches push delivery on or off through the push SDK's PushManager; the chat logout for
 * disabled push is a separate call.
 */
package im.xingzhe.util;

import com.igexin.sdk.PushManager;

import im.xingzhe.App;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.service.GTPushService;

public class PushUtils {

    public static void setPushEnabled(boolean enabled) {
        if (enabled) {
            // 注册个推
            PushManager.getInstance().initialize(App.getInstance(), GTPushService.class);
            PushManager.getInstance().turnOnPush(App.getInstance());
        } else {
            PushManager.getInstance().turnOffPush(App.getInstance());
            // On disable, push is turned off first, then the SDK service is stopped.
            PushManager.getInstance().stopService(App.getInstance());
        }
    }

    public static void handlePushSwitchChat(boolean enabled) {
        // Acts only when push is being disabled and the chat client is logged in; enabling push
        // does nothing here.
        if (!enabled && ChatClient.getInstance().isLoggedIn()) {
            ChatClient.getInstance().logout(true, null);
        }
    }
}
