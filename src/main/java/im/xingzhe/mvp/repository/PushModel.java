/*
 * Stores incoming push messages as unread local chat messages, and registers the device's push
 * client id with the app's server for the logged-in user. Each saved message takes its type,
 * title, content, event id and raw extra from the push payload, and message type 1900 also sets
 * the bike-place discount flag and time in preferences. Registration first clears the cached
 * client id and user id, then uploads, and writes both back to AppSettings only if the upload
 * succeeds.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.App;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.mvp.contract.TransmitMessageSource;
import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.model.push.getui.GTTransmitMessage;
import im.xingzhe.model.push.getui.GTTransmitMessageExtra;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.text.TextSpanUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PushModel implements TransmitMessageSource {

    @Override
    public long saveTransmitMessage(TransmitMessage message) {
        // Only GTTransmitMessage instances are stored. Anything else returns -1 and saves nothing.
        GTTransmitMessage gtMessage = message instanceof GTTransmitMessage ? ((GTTransmitMessage) message) : null;
        if (gtMessage == null) {
            return -1;
        }

        long timestamp = System.currentTimeMillis();
        TransmitMessageExtra extraObject = gtMessage.getExtra();

        int type = message.getType();
        String content = gtMessage.getContent();
        String title = gtMessage.getTitle();
        String icon = extraObject instanceof GTTransmitMessageExtra ? ((GTTransmitMessageExtra) extraObject).getIcon() : null;
        String extraRaw =  extraObject.getRaw();
        long eventId = extraObject.getEventId();

        BikeLogger.logDebug("hh", "receive the event : type = " + type +
                ", title = " + title + ", icon = " + icon + ", eventId = " + eventId + ", extra = " + extraRaw);

        ChatMessage chatMsg = new ChatMessage();
        chatMsg.setUserId(App.getInstance().getCurrentUserId());

        chatMsg.setType(type);

        // 类型为 1900 的消息: 记录有新的车位优惠及收到的时间
        if (type == 1900) {

            BikePlaceDiscountPrefs.getInstance().setNewBikePlaceDiscount(true);
            BikePlaceDiscountPrefs.getInstance().setBikePlaceDiscountTime(System.currentTimeMillis());
        }

        chatMsg.setTitle(title);
        chatMsg.setContent(content);
        chatMsg.setEventId((int)eventId);
        // Each stored message starts unread and is stamped with the local receive time, not a time
        // taken from the push.
        chatMsg.setUnread(true);
        chatMsg.setUpdateTime(timestamp);
        chatMsg.setExtra(extraRaw);

        // Returns whatever ChatMessage.save reports for the new row.
        return chatMsg.save();
    }

    /**
     * Returns null for every id, so nothing can be looked up through this source.
     */
    @Override
    public TransmitMessage findTransmitMessage(int pushMessageId) {
        return null;
    }

    public void onClientIdReceived(String clientId) {
        if (TextSpanUtils.isEmptyOrNull(clientId)) {
            return;
        }
        registerClientId(clientId);
    }

    /**
     * Nothing happens for a logged-out user. call.execute blocks on the network, so this must not
     * run on the main thread. The cache is cleared first, so a failed upload or an IOException
     * leaves it empty instead of naming a stale id.
     */
    public void registerClientId(String gtClientId) {
        if (!App.getInstance().isLoggedIn()) {
            return;
        }
        clearRegisterCache();
        try {
            if (uploadClientId(gtClientId)) {
                saveRegisterCache(gtClientId);  // 上传成功则更新缓存.
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response is closed in finally, and only its success status is used.
     */
    private boolean uploadClientId(String gtClientId) throws IOException {
        Call call = ApiClient2.syncGtCid(App.getInstance().getCurrentUserId(), gtClientId);
        Response response = call.execute();
        try {
            return response.isSuccessful();
        } finally {
            response.close();
        }
    }

    private void clearRegisterCache() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("gt_client_id", "");
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("gt_user_id", -1L);
    }

    private void saveRegisterCache(String gtClientId) {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("gt_client_id", (Object) gtClientId);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("gt_user_id", Long.valueOf(App.getInstance().getCurrentUserId()));
    }
}
