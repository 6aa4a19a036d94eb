package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

/**
 * 用户的排名
 */
public interface RankingUserView extends LegacyView, MessageView, UserActionView {
    /**
     * 显示用户列表
     * @param serverUserList 用户列表
     */
    void showUsers(List<ServerUser> serverUserList);
}
