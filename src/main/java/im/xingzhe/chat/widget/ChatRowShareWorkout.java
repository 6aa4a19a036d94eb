/*
 * Reuses the event row's card for a shared workout, with title and id from the workout attributes
 * and no cover image. A tap opens the detail screen with a new workout object that carries only
 * the server id, so no local record is needed.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.WorkoutOther;

/**
 * 轨迹分享消息: the workout's title and id; a tap opens the workout.
 */
public class ChatRowShareWorkout extends ChatRowShareEvent {

    public ChatRowShareWorkout(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void bindInfo() {
        titleView.setText(message.getStringAttribute("share_workout_title", ""));
        idView.setText("#" + message.getIntAttribute("share_workout_id", 0));
    }

    @Override
    protected void onBubbleClick() {
        WorkoutOther workout = new WorkoutOther();
        // A missing id attribute gives server id 0.
        workout.setServerId(message.getIntAttribute("share_workout_id", 0));
        WorkoutDetailActivity.start(context, workout);
    }
}
