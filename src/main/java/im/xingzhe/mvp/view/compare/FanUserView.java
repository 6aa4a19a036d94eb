/*
 * Shows a ServerUser list on a view that also takes user actions, messages and the legacy view
 * calls.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

/**
 * 粉丝
 */
public interface FanUserView extends LegacyView, MessageView, UserActionView {
    void showUsers(List<ServerUser> users);
}
