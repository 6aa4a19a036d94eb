/*
 * Follows or unfollows a user through ContactUserSource while the view shows loading. Following
 * oneself is refused with a toast before any request is made. On success the user's relation is
 * replaced by the returned value, and the view gets the old relation and the updated user. On
 * failure it gets the unchanged relation. Subclasses must set followModel before showUser runs,
 * since the constructor leaves it unset.
 */
package im.xingzhe.mvp.presetner;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.contract.ContactUserSource;
import im.xingzhe.mvp.presetner.compare.ServerUserView;
import im.xingzhe.mvp.view.compare.UserActionView;

import rx.Subscriber;

/**
 * 关注用户时的统一处理入口.
 */

public abstract class UserFollowPresenter implements ServerUserView {

    UserActionView view;
    ContactUserSource followModel;

    public UserFollowPresenter(UserActionView view) {
        this.view = view;
    }

    @Override
    public void showUser(final ServerUser user, final boolean follow) {
        if (App.getInstance().getCurrentUserId() == user.getUserId()) {
            App.getInstance().showToastRes(R.string.relation_can_not_follow_yourself);
            return;
        }

        view.showLoading();

        // The subscriber always hides loading first, on both outcomes.
        followModel.setFollowState(user.getUserId(), follow, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
                view.showUserAction(false, user.getRelation(), user);
            }

            @Override
            public void onNext(Integer relation) {
                view.hideLoading();
                // The old relation is read before setRelation overwrites it, so the view can
                // compare old and new.
                int originRelation = user.getRelation();
                user.setRelation(relation);
                view.showUserAction(true, originRelation, user);
            }
        });

        // The analytics event counts follows only, and is sent right after the request starts, not
        // after it succeeds.
        if (follow) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_follow_someone", null, 1);
        }
    }
}
