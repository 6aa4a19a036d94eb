/*
 * Mirrors PushMessageView's five methods for GTTransmitMessage payloads. It adds a
 * showDialogMessage overload that takes an Intent along with the message.
 */
package im.xingzhe.mvp.view.compare;

import android.content.Intent;

import im.xingzhe.model.push.getui.GTTransmitMessage;

public interface GeTuiMessageView {
    void showDialogMessage(GTTransmitMessage message);

    void showSportMessage(GTTransmitMessage message);

    void startIntents(Intent... intents);

    void showSegmentMatch(GTTransmitMessage message);

    void showMetalMessage(GTTransmitMessage message);

    void showDialogMessage(GTTransmitMessage message, Intent intent);
}
