/*
 * Handles push payloads that arrive as JSON text through onInput. Gson with
 * TransmitMessageDeserializer turns the text into a GTTransmitMessage. dispatchMessage maps the
 * message type to a notification setting by the type's leading digits: one setting drops the
 * message, and another posts a system notification. Along the way the message may be stored,
 * routed to the view for a few types, and always passed to PushMessageHub. The Context and Gson
 * instance are shared by all these steps until release clears them.
 */
package im.xingzhe.mvp.presetner;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.TopicMyPostActivity;
import im.xingzhe.activity.popup.PopAdvertisementActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.DemoModel;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.chat.ui.NotificationActivity;
import im.xingzhe.model.event.UnreadChatMessageEvent;
import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.model.push.getui.GTTransmitMessage;
import im.xingzhe.mvp.presetner.compare.TextInputListener;
import im.xingzhe.mvp.repository.NotificationSettingsModel;
import im.xingzhe.mvp.repository.PushModel;
import im.xingzhe.mvp.contract.NotificationSettingsSource;
import im.xingzhe.mvp.view.PushPopupView;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.PushMessageHub;
import im.xingzhe.util.SharedHolder;

import java.lang.reflect.Type;
import java.util.List;

import rx.Subscriber;

public class PushMessagePresenter extends BasePushPresenter implements TextInputListener {

    /**
     * This Gson instance uses the custom deserializer for GTTransmitMessage, so onInput reads
     * type, title, content and extra by key rather than by reflection.
     */
    private Gson gson;
    private PushPopupView view;
    private Context context;
    /**
     * The setting index returned for a category key decides what dispatchMessage does with a
     * message of that category.
     */
    private NotificationSettingsSource notificationSettings;
    private PushModel messageStore;
    private DemoModel chatModel;

    public PushMessagePresenter(Context context, PushPopupView view) {
        this.context = context;
        this.view = view;
        this.gson = new GsonBuilder()
                .registerTypeAdapter(GTTransmitMessage.class, new TransmitMessageDeserializer())
                .create();
        messageStore = new PushModel();
        notificationSettings = new NotificationSettingsModel(context);
        chatModel = new DemoModel(context.getApplicationContext());

        // The settings load is started once from the constructor. Its result handler is empty, and
        // errors are ignored.
        notificationSettings.loadNotificationSettings()
                .subscribe(new Subscriber<List<Pair<String, Integer>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Pair<String, Integer>> pairs) {
                        onSettingsLoaded(pairs);
                    }

                    private void onSettingsLoaded(List<Pair<String, Integer>> pairs) {
                    }
                });
    }

    /**
     * Passes the client id straight to the message store's registerClientId.
     */
    public void bindAlias(String clientId) {
        messageStore.registerClientId(clientId);
    }

    public void unbindAlias(String clientId) {
        messageStore.onClientIdReceived(clientId);
    }

    @Override
    public void onInput(String inputText) {
        // The input text must be one JSON object. The deserializer calls getAsJsonObject on it,
        // which throws for any other JSON.
        dispatchMessage(gson.fromJson(inputText, GTTransmitMessage.class));
    }

    private void dispatchMessage(GTTransmitMessage message) {
        int type = message.getType();
        // The message type is mapped to a setting index. Index 2 returns at once, so the message
        // is not stored or shown, not routed to the view and not passed to the hub.
        int settingId = getNotificationSettingId(type);

        if (settingId == 2) {
            return;
        }

        // When handlePushMessage accepts the message, it is saved and given the stored id before
        // any later step sees it.
        if (handlePushMessage(context, message)) {
            long id = messageStore.saveTransmitMessage(message);
            message.setId(id);
        }

        switch (type) {
            case 1016:
                TransmitMessageExtra extra = message.getExtra();
                if (extra != null) {
                    // For 1016 messages, club listeners are notified with the event id from the
                    // extra. Without an extra, nothing is sent.
                    ClubPresenter.notifyListeners(18, extra.getEventId(), null);
                }
                break;
            case 6000:
                // A 6000 message opens the popup activity only when isDisconnected returns false
                // and no sport session is running. In every case it still goes through the
                // notification and hub steps below.
                if (isDisconnected() || RemoteServiceManager.getInstance().isSporting()) {
                    // not show popup advertisement
                    break;
                }
                showPopAdvertisement(message);
                break;
            case 1402:
                view.showSportMessage(message);
                break;
            case 1600:
                view.showMetalMessage(message);
                break;
            case 2000:
                view.showSegmentMatch(message);
                break;
            default:
                break;
        }

        // A system notification is posted when shouldSkipMessage returns true, which happens only
        // for setting index 0. That index is also the default for any unmatched type, such as 6000
        // or 7000.
        if(shouldSkipMessage(message)) {
            showNotification(message);
        }

        // Every message not dropped by setting index 2 reaches the hub, whether or not it was
        // shown.
        PushMessageHub.getInstance().onMessage(message);

        // handlePushMessage is evaluated a second time here. When it accepts, an event carrying
        // the merged unread chat count is posted.
        if (handlePushMessage(context, message)) {
            SharedHolder.getInstance().post(new UnreadChatMessageEvent(ChatMessage.getUnreadMergedMessageCount()));
        }
    }


    @Override
    protected boolean shouldSkipMessage(TransmitMessage message) {
        int type = message.getType();
        int settingId = getNotificationSettingId(type);
        switch (settingId) {
            case 0:
                return true;
        }
        return false;
    }

    /**
     * The decision uses the decimal prefix of the type. For example, 1016 becomes "1016", which
     * starts with "10" and gives the club setting's index. A type like 2000 matches no prefix and
     * falls through to 0. Prefixes are checked in the order written.
     */
    private int getNotificationSettingId(int type) {
        String typeString = String.valueOf(type);

        if (typeString.startsWith("10")) {
            // 俱乐部
            return notificationSettings.indexOfSetting("notification_settings_club");
        } else if (typeString.startsWith("14")) {
            // 骑行课
            return notificationSettings.indexOfSetting("notification_settings_workout");
        } else if (typeString.startsWith("22")) {
            // 路书
            return notificationSettings.indexOfSetting("notification_settings_route_book");
        } else if (typeString.startsWith("17")) {
            // 粉丝
            return notificationSettings.indexOfSetting("notification_settings_follower");
        } else if (typeString.startsWith("13")) {
            // 话题
            return notificationSettings.indexOfSetting("notification_settings_forum");
        } else if (typeString.startsWith("19")) {
            // 商城
            return notificationSettings.indexOfSetting("notification_settings_shop");
        }
        return 0;
    }

    private void showNotification(GTTransmitMessage message) {
        // buildIntent already puts the message extras on a non-null intent, and this line puts
        // them again on the same intent.
        Intent intent = buildIntent(message);
        if (intent != null) {
            AppInitializer.putMessageExtras(intent, message);
        }

        postNotification(message, intent);
    }

    /**
     * Public so that it can be called with any intent. A null intent falls back to
     * NotificationActivity with FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from
     * a non-activity context.
     */
    public void postNotification(GTTransmitMessage message, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The request code is the message type, so FLAG_CANCEL_CURRENT only cancels an earlier
        // PendingIntent of the same type, whose notification is replaced anyway (extras are not
        // compared).
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, message.getType(), intent, PendingIntent.FLAG_CANCEL_CURRENT);


        // A null channel id is passed, and the title doubles as the ticker. The notification
        // cancels itself when tapped and uses the default sound, vibration and lights.
        Notification notification = new NotificationCompat.Builder(context, null)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.notification_48)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setTicker(message.getTitle())
                .setContentIntent(pendingIntent)
                .build();
        // The message type is also the notification id. For example, two 1016 messages leave only
        // the later one on screen.
        NotificationManagerCompat.from(context).notify(message.getType(), notification);
    }

    /**
     * Every branch assigns an intent, so the result is non-null. 6000 and 7000 become ACTION_VIEW
     * intents on fixed app URIs, 1300 and 1301 open TopicMyPostActivity, and any other type opens
     * NotificationActivity.
     */
    private Intent buildIntent(GTTransmitMessage message) {
        int type = message.getType();
        Intent intent = null;
        switch (type) {
            case 6000:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(AppInitializer.POP_ADVERTISEMENT_URI);
                break;
            case 7000:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(AppInitializer.TARGET_URI);
                break;
            case 1300:
            case 1301:
                // The analytics event is counted when the intent is built, not when the user taps
                // the notification.
                MobclickAgent.onEventValue(context, "v20_notification_topic_detail", null, 1);
                intent = new Intent(context, TopicMyPostActivity.class);
                break;
            default:
                intent = new Intent(context, NotificationActivity.class);
                break;
        }

        if (intent != null) {
            AppInitializer.putMessageExtras(intent, message);
        }

        return intent;
    }

    /**
     * Registered on the Gson above for GTTransmitMessage. Fields are read by key, so their order
     * in the JSON does not matter.
     */
    public static class TransmitMessageDeserializer implements JsonDeserializer<GTTransmitMessage> {

        @Override
        public GTTransmitMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseTransmitMessage(json, typeOfT, context);
        }

        public GTTransmitMessage parseTransmitMessage(JsonElement json, Type typeOfT,
                                                      JsonDeserializationContext context) throws JsonParseException {
            JsonObject transmitObject = json.getAsJsonObject();

            // Missing keys keep these defaults: type 0, and null title, content and extra.
            int type = 0;
            String title = null;
            String content = null;
            TransmitMessageExtra extra = null;

            if (transmitObject.has("type")) {
                type = transmitObject.get("type").getAsInt();
            }
            if (transmitObject.has("title")) {
                title = transmitObject.get("title").getAsString();
            }
            if (transmitObject.has("content")) {
                content = transmitObject.get("content").getAsString();
            }
            // The extra object is turned back into a string and parsed according to the type. An
            // absent extra stays null.
            JsonObject extraObject = transmitObject.has("extra") ? transmitObject.getAsJsonObject("extra") : null;
            if (extraObject != null) {
                extra = AppInitializer.parseExtra(type, extraObject.toString());
            }

            return new GTTransmitMessage(type, title, content, extra);
        }
    }

    /**
     * Only type 6000 maps to an activity, and any other type does nothing. The intent is started
     * through the view, not through the context.
     */
    public void showPopAdvertisement(GTTransmitMessage message) {
        Intent intent = null;
        switch (message.getType()) {
            case 6000:
                intent = new Intent(context, PopAdvertisementActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            AppInitializer.putMessageExtras(intent, message);
            view.startIntents(intent);
        }
    }

    /**
     * After release, onInput and postNotification dereference the nulled gson or context, so
     * neither may be called again.
     */
    public void release() {
        gson = null;
        context = null;
    }
}
