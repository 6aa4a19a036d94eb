/*
 * Adds paged follower loading and following a user to the user view.
 */
package im.xingzhe.mvp.presetner.compare;

public interface UserFollowPresenter extends ServerUserView {

    void loadFollowers(long userId, int page, int size);

    void followUser(long userId);

}
