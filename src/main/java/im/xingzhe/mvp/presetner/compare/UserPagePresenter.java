/*
 * Adds paged loading of a user's page to the user view.
 */
package im.xingzhe.mvp.presetner.compare;

public interface UserPagePresenter extends ServerUserView {

    void loadUserPage(long userId, int page, int size);

}
