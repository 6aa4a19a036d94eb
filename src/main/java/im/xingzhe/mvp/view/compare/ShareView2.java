package im.xingzhe.mvp.view.compare;

import im.xingzhe.mvp.listener.DialogView;

/**
 * Used only as a namespace. ShareFullView combines the text and title views, and DialogView is
 * inherited once.
 */
public class ShareView2 {
    public interface ShareTextView extends DialogView {
        void showText(String text);
        void setShareId(Long shareId);
    }

    public interface ShareTitleView extends DialogView {
        void showTitle(String title);
        void clearTitle();
    }

    public interface ShareFullView extends ShareTextView, ShareTitleView {}
}
