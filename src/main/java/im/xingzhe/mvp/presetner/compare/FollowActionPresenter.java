/*
 * Adds follow and unfollow actions, each taking a list position and an int source, to the user
 * view contract.
 */
package im.xingzhe.mvp.presetner.compare;

public interface FollowActionPresenter extends ServerUserView {

    void followUser(long userId, int position, int source);
    
    void unfollowUser(long userId, int position, int source);
    
}
