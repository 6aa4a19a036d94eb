/*
 * Loads one page of a user's friends of a fixed friendType and hands the list to a FollowUserView.
 * The type is set once in the constructor, and each loadUserPage call forwards its user id, page
 * and page size unchanged to the model.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.compare.UserPagePresenter;
import im.xingzhe.mvp.repository.UserModel;
import im.xingzhe.mvp.view.compare.FollowUserView;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Subscriber;

public class FriendListPresenter extends UserFollowPresenter implements UserPagePresenter {

    /**
     * Set once in the constructor and passed to every loadFriends call, so one instance only ever
     * lists one kind of friend.
     */
    private int friendType;

    public FriendListPresenter(FollowUserView view, int friendType) {
        super(view);
        // The super constructor has already stored the view through attachView, so this line
        // stores the same reference again.
        this.view = view;
        followModel = new UserModel();
        this.friendType = friendType;
    }

    @Override
    public void loadUserPage(long userId, int page, int pageSize) {
        // Each result list replaces what the view shows through showUsers, and a failure is only
        // logged, so the view keeps its previous list.
        followModel.loadFriends(userId, friendType, page, pageSize, new Subscriber<List<ServerUser>>() {
            // showLoading (ending the refresh) runs on both completion and error, so the loading state ends either
            // way.
            @Override
            public void onCompleted() {
                ((FollowUserView)view).showLoading();
            }

            @Override
            public void onError(Throwable e) {
                ((FollowUserView)view).showLoading();
                BikeLogger.logException("relation", "load friend error", e);
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                ((FollowUserView)view).showUsers(serverUsers);
            }
        });
    }
}
