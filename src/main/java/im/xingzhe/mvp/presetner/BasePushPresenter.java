/*
 * Base handling for pushed TransmitMessage objects. handlePushMessage claims every type except
 * 1011, and for types 1300 and 1301 marks a new topic reply and broadcasts an intent.
 * shouldSkipMessage and isDisconnected are overridable defaults.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.AppLifecycle;
import im.xingzhe.model.push.TransmitMessage;

/**
 * 处理推送过来的 TransmitMessage.
 */

public abstract class BasePushPresenter implements im.xingzhe.mvp.presetner.compare.TextInputListener {

    protected boolean handlePushMessage(Context context, TransmitMessage message) {
        int type = message.getType();

        // 1011 类型的消息不在这里处理
        if (type != 1011) {
            switch (type) {
                case 1300:
                case 1301:
                    // 通知有新的话题回复。
                    TopicsDataUtils.setNewReply(true);
                    context.sendBroadcast(new Intent("im.xingzhe.action.newTopicReply"));
                    break;
                default:
                    break;
            }
            // Any claimed type returns true, even one with no action, such as 1200; only 1011
            // returns false.
            return true;
        }
        return false;
    }

    protected boolean shouldSkipMessage(TransmitMessage message) {
        return false;
    }

    /**
     * Counts as disconnected whenever the app lifecycle is not resumed.
     */
    protected boolean isDisconnected() {
        boolean isActive = AppLifecycle.getInstance().isResumed();
        return !isActive;
    }

}
