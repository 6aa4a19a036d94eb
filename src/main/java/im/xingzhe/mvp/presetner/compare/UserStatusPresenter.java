/*
 * Adds refreshing and clearing a status to the user view.
 */
package im.xingzhe.mvp.presetner.compare;

public interface UserStatusPresenter extends ServerUserView {

    void refreshStatus();

    void clearStatus();
}
