/*
 * Holds share callbacks: creation reports a Long id or a failure message, title update reports
 * success or a message, and ShareFullView combines both.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.DialogView;

public class ShareView2 {
    public interface ShareTextView extends DialogView {
        void onCreateFailure(String message);
        void onCreateSuccess(Long id);
    }

    public interface ShareTitleView extends DialogView {
        void onUpdateFailure(String message);
        void onUpdateSuccess();
    }

    public interface ShareFullView extends ShareTextView, ShareTitleView {}
}
