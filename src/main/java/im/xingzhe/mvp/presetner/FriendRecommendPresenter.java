/*
 * Loads user lists into a fan-list view. followUser requests the given user's fans, and
 * unfollowUser requests their followers, so neither method changes a follow relation. Each shows
 * loading, then hides it either on the result list or after logging an error.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.compare.FollowActionPresenter;
import im.xingzhe.mvp.repository.UserModel;
import im.xingzhe.mvp.view.compare.FanUserView;
import im.xingzhe.mvp.view.compare.UserActionView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;

public class FriendRecommendPresenter extends UserFollowPresenter implements FollowActionPresenter {

    private FanUserView friendView;

    public FriendRecommendPresenter(UserActionView view) {
        super(view);
        // The constructor takes any UserActionView but casts it to FanUserView, so a view of
        // another kind throws ClassCastException here.
        friendView = (FanUserView) view;
        followModel = new UserModel();
    }

    @Override
    public void followUser(long userId, int page, int pageSize) {
        friendView.showLoading();
        // Fans of userId are requested for the given page and pageSize, and each emitted list
        // replaces the view's list.
        followModel.loadFans(userId, page, pageSize, new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("relation", "get possible friend list error", e);
                friendView.hideLoading();
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                friendView.hideLoading();
                friendView.showUsers(serverUsers);
            }
        });
    }

    @Override
    public void unfollowUser(long userId, int page, int pageSize) {
        friendView.showLoading();
        // This uses the same flow as followUser, but loads followers.
        followModel.loadFollowers(userId, page, pageSize, new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("relation", "get local friend list error", e);

                friendView.hideLoading();
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                friendView.hideLoading();
                friendView.showUsers(serverUsers);
            }
        });
    }
}
