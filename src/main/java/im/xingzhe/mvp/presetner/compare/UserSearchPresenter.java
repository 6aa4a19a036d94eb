/*
 * Adds paged user search by query and loading one user's detail.
 */
package im.xingzhe.mvp.presetner.compare;

public interface UserSearchPresenter extends ServerUserView {

    void searchUsers(String query, int position, int size);

    void loadUserDetail(long userId);

}
