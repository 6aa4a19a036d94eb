/*
 * Message view that shows a User and a HashMap of String-keyed data.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.User;
import im.xingzhe.mvp.listener.MessageView;

import java.util.HashMap;

public interface UserDataView extends MessageView {
    void showUserData(HashMap<String, Object> data);

    void showUser(User user);
}
