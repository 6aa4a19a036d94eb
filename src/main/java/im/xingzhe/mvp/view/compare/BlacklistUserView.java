/*
 * Combines legacy, message and user-action views with five callbacks. Each callback hands over a
 * ServerUser list, separately for refreshed users, more users, plain display, possible friends and
 * local friends.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

/**
 * 显示黑名单用户。
 */
public interface BlacklistUserView extends LegacyView, MessageView, UserActionView {
    void showRefreshedUsers(List<ServerUser> users);

    void showMoreUsers(List<ServerUser> users);

    void showUsers(List<ServerUser> users);

    void showPossibleFriends(List<ServerUser> users);

    void showLocalFriends(List<ServerUser> users);
}
