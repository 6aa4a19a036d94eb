/*
 * One callback carries a followOrBlack flag, an int result and the ServerUser; two more show and
 * hide loading.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.listener.LegacyView;

/**
 * 给用户发送动作（关注和取消关注、拉黑和取消拉黑）
 * 的 View。
 */
public interface UserActionView extends LegacyView {
    void showUserAction(boolean followOrBlack, int result, ServerUser serverUser);

    void showLoading();

    void hideLoading();
}
