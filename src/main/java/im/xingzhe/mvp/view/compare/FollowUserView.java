package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.LoadingView2;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

/**
 * 我的关注
 */
public interface FollowUserView extends LoadingView2, LegacyView, MessageView, UserActionView {
    /**
     * 显示用户列表
     * @param serverUserList 用户列表
     */
    void showUsers(List<ServerUser> serverUserList);
}
