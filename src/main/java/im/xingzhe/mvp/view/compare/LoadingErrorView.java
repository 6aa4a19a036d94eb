/*
 * Message view told when the sport stops and given an int loading-error message.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.MessageView;

public interface LoadingErrorView extends MessageView {
    void onSportStopped();

    void showLoadingError(int message);
}
