/*
 * Turns push TransmitMessage payloads into popups started from the stored context. Dialog and
 * sport messages both open PopDialogActivity and differ only in the pop_type extra. For
 * segment-match and metal messages, the raw extra is parsed as JSON with fastjson and the values
 * become launch arguments. Each show method reports the message through
 * AppInitializer.onMessageShown before starting anything.
 */
package im.xingzhe.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.AppLifecycle;
import im.xingzhe.activity.popup.PopDialogActivity;
import im.xingzhe.activity.popup.PopMetalActivity;
import im.xingzhe.activity.popup.PopSegmentActivity;
import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.compare.PushMessageView;
import im.xingzhe.util.AppInitializer;

public class PushPopupView implements PushMessageView {
    private Context context;

    public PushPopupView(Context context) {
        this.context = context;
    }

    @Override
    public void showDialogMessage(TransmitMessage message) {
        Intent intent = new Intent(context, PopDialogActivity.class);
        intent.putExtra("pop_type", 1);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppInitializer.putMessage(intent, message);
        AppInitializer.onMessageShown(context, message);
        context.startActivity(intent);
    }

    @Override
    public void showSegmentMatch(TransmitMessage message) {
        // Precondition: the message carries an extra, and the extra's raw text is a JSON object.
        final String jsonStr = message.getExtra().getRaw();
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        // getLong and getInteger return boxed values, so a missing workout_id, lushu_id, rank,
        // count or best_rank key throws NullPointerException when it is unboxed.
        long workoutId = jsonObject.getLong("workout_id");
        long lushuId = jsonObject.getLong("lushu_id");
        String segmentName = jsonObject.getString("segment_title");
        int rank = jsonObject.getInteger("rank");
        int count = jsonObject.getInteger("count");
        int bestRank = jsonObject.getInteger("best_rank");
        AppInitializer.onMessageShown(context, message);
        // best_rank becomes a boolean: 0 gives false, and any other value, say 2, gives true.
        PopSegmentActivity.launch(context,
                lushuId,
                workoutId,
                segmentName,
                rank,
                count,
                bestRank != 0);

        // After the popup is launched, the untouched JSON string is also broadcast under
        // segment_json with the segment-match action.
        Intent intent = new Intent();
        intent.setAction("im.xingzhe.ACTION.segment.match");
        intent.putExtra("segment_json", jsonStr);
        context.sendBroadcast(intent);
    }

    @Override
    public void showMetalMessage(TransmitMessage message) {
        final String jsonStr = message.getExtra().getRaw();
        final JSONObject jsonObject = JSON.parseObject(jsonStr);
        // getIntValue yields 0 when a key is absent, so a missing event_id, level or medal_class
        // gives 0 here instead of throwing.
        int eventId = jsonObject.getIntValue("event_id");
        String url = jsonObject.getString("pic");
        String title = jsonObject.getString("title");
        int level = jsonObject.getIntValue("level");
        int clazz = jsonObject.getIntValue("medal_class");
        AppInitializer.onMessageShown(context, message);
        PopMetalActivity.launch(context, title, url, eventId, level, clazz);
    }

    @Override
    public void showSportMessage(TransmitMessage message) {
        Intent intent = new Intent(context, PopDialogActivity.class);
        intent.putExtra("pop_type", 3);
        AppInitializer.putMessage(intent, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppInitializer.onMessageShown(context, message);
        context.startActivity(intent);
    }

    @Override
    public void startIntents(Intent... intents) {
        // Proceeds only when a current activity exists and its class is exactly MainTabActivity; a
        // subclass or any other screen makes this a silent no-op.
        Activity activity = AppLifecycle.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        if (activity.getClass() != MainTabActivity.class) {
            return;
        }

        // startActivities starts all the intents together, and the last one ends up on top.
        activity.startActivities(intents);
    }
}
