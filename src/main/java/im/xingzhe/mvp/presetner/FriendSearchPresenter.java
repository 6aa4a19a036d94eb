/*
 * Serves a user search screen. loadUserDetail starts two independent previews, fans and followers,
 * on page 0 with a fixed size, and each feeds its own section of the view. searchUsers runs a
 * paged text search and drives the loading indicator around it. Preview failures are only logged,
 * and search failures only hide loading.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.compare.UserSearchPresenter;
import im.xingzhe.mvp.repository.UserModel;
import im.xingzhe.mvp.view.compare.BlacklistUserView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;

public class FriendSearchPresenter extends UserFollowPresenter implements UserSearchPresenter {

    /**
     * Caps each preview in loadUserDetail at 4 users. It applies only to page 0, because
     * loadUserDetail never requests a later page.
     */
    private static final int PAGE_SIZE = 4;

    private BlacklistUserView friendView;

    public FriendSearchPresenter(BlacklistUserView view) {
        super(view);
        this.friendView = view;
        followModel = new UserModel();
    }

    @Override
    public void loadUserDetail(long userId) {
        // Fans are shown as possible friends. This request and the followers request below run
        // independently, so either section can fill first, and one failing does not stop the
        // other.
        followModel.loadFans(userId, 0, PAGE_SIZE, new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("relation", "get possible friend error", e);

            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                friendView.showPossibleFriends(serverUsers);
            }
        });
        // Followers are shown as local friends, using the same page 0 and PAGE_SIZE as the fans
        // preview.
        followModel.loadFollowers(userId, 0, PAGE_SIZE, new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("relation", "get local friend error", e);
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                friendView.showLocalFriends(serverUsers);
            }
        });
    }

    @Override
    public void searchUsers(String searchValue, int page, int pageSize) {
        // Results go to the main list and then loading is hidden. Errors hide loading without
        // logging or any message.
        followModel.searchUsers(searchValue, page, pageSize, new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                friendView.hideLoading();
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                friendView.showUsers(serverUsers);
                friendView.hideLoading();
            }
        });
        friendView.showLoading();
    }
}
