/*
 * Declares showing a server user together with an enable flag; five presenters here extend it.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.ServerUser;

public interface ServerUserView {

    /**
     * 显示用户信息
     */
    void showUser(ServerUser user , boolean enable);

}
