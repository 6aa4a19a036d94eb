/*
 * Push payload display contract, implemented here by PushPopupView. Dialog, sport, segment-match
 * and metal messages each take a TransmitMessage, and startIntents launches a batch of intents.
 */
package im.xingzhe.mvp.view.compare;

import android.content.Intent;

import im.xingzhe.model.push.TransmitMessage;

public interface PushMessageView {
    void showDialogMessage(TransmitMessage message);

    void showSportMessage(TransmitMessage message);

    void startIntents(Intent... intents);

    void showSegmentMatch(TransmitMessage message);

    void showMetalMessage(TransmitMessage message);
}
