package im.xingzhe.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.model.push.RawTransmitMessageExtra;
import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.model.push.getui.GTTransmitMessage;
import im.xingzhe.model.push.getui.PopAdItem;
import im.xingzhe.model.push.getui.PushBanner;
import im.xingzhe.model.push.getui.PushClubMedal;
import im.xingzhe.activity.popup.PopClubMetalActivity;
import im.xingzhe.settings.AppSettings;

/**
 * Push messages and their intents: the extras are carried as "extra_transmit" and
 * "extra_transmit_extra" (the message's typed extra), with "extra_message_type" and
 * "extra_message_id"; the notification of a message has the message type as its id.
 */
public class AppInitializer {

    public static final Uri TARGET_URI = Uri.parse("xingzhe://im.xingzhe/push/target");
    public static final Uri POP_ADVERTISEMENT_URI = Uri.parse("xingzhe://im.xingzhe/push/pop_advertisement");

    private static final String KEY_LAST_SHOWN = "key_push_last_shown_type";

    /** After a login, once the user is stored: starts what the signed-in app runs. */
    public static void init(App app) {
        app.startApp();
    }

    /** From the launch screen: drops the notifications shown before this start. */
    public static void initialize(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** The club's news is being shown: its club-medal notification is cleared, and a club-medal push that opened it shows its popup once. */
    public static void initClub(Context context, long clubId) {
        NotificationManagerCompat.from(context).cancel(ChatMessage.TYPE_POP_CLUB_MEDAL);
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        if (intent != null && intent.getIntExtra("extra_message_type", 0) == ChatMessage.TYPE_POP_CLUB_MEDAL
                && intent.getParcelableExtra("extra_transmit_extra") instanceof PushClubMedal) {
            context.startActivity(new Intent(context, PopClubMetalActivity.class).putExtras(intent));
            intent.removeExtra("extra_message_type");
        }
    }

    /** The typed extra of a message type: PopAdItem (6000), PushClubMedal (1016), PushBanner (7000), else raw. */
    public static TransmitMessageExtra parseExtra(int type, String json) {
        switch (type) {
            case 6000:
                return withRaw(new Gson().fromJson(json, PopAdItem.class), json);
            case 1016:
                return withRaw(new Gson().fromJson(json, PushClubMedal.class), json); // its fields are named for Gson
            case 7000:
                return withRaw(JSON.parseObject(json, PushBanner.class), json);
            default:
                return new RawTransmitMessageExtra(json);
        }
    }

    private static TransmitMessageExtra withRaw(RawTransmitMessageExtra extra, String json) {
        if (extra == null) {
            return new RawTransmitMessageExtra(json);
        }
        extra.setRaw(json);
        return extra;
    }

    public static <T> T parseJsonExtra(String json, Class<T> clazz) {
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    public static TransmitMessageExtra parseTransmitExtra(ChatMessage chatMessage) {
        return chatMessage.getExtra() == null ? null : parseExtra(chatMessage.getType(), chatMessage.getExtra());
    }

    public static void putMessage(Intent intent, TransmitMessage message) {
        intent.putExtra("extra_transmit", message.getExtra());
        intent.putExtra("extra_transmit_extra", message.getExtra());
        intent.putExtra("extra_message_type", message.getType());
        if (message.getId() != null) {
            intent.putExtra("extra_message_id", message.getId().longValue());
        }
    }

    public static void putMessageExtras(Intent intent, GTTransmitMessage message) {
        putMessage(intent, message);
    }

    public static void attachMessageInfo(Intent intent, ChatMessage chatMessage) {
        intent.putExtra("extra_transmit", parseTransmitExtra(chatMessage));
        intent.putExtra("extra_transmit_extra", parseTransmitExtra(chatMessage));
        intent.putExtra("extra_message_type", chatMessage.getType());
        intent.putExtra("extra_message_id", chatMessage.getId());
    }

    /** Remembers the type of the last popup shown and drops its notification. */
    public static void onMessageShown(Context context, TransmitMessage message) {
        AppSettings.getInstance().putValue(KEY_LAST_SHOWN, message.getType());
        NotificationManagerCompat.from(context).cancel(message.getType());
    }

    /** A popup opened from a push: its notification is cleared and the open counted. */
    public static void handleIntent(Context context, Intent intent) {
        int type = intent.getIntExtra("extra_message_type", 0);
        if (type != 0) {
            NotificationManagerCompat.from(context).cancel(type);
            MobclickAgent.onEvent(context, "push_opened_" + type);
        }
    }

    public static void reportPushOpened(Activity activity, Intent intent) {
        handleIntent(activity.getApplicationContext(), intent);
    }

    /** Page statistics of every activity. */
    public static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MobclickAgent.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MobclickAgent.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
