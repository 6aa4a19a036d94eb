/*
 * Handles route (lushu) actions for an ActivityView. It likes a route through the network API,
 * guarded by a once-only flag kept locally. It opens the user-profile and route-detail screens
 * with explicit component intents, and it fetches a recommended route. The like flag lives in the
 * app's shared preferences under a key built from a fixed prefix and the route id. canLike reads
 * that flag and saveLikeState clears it once a like result arrives. Network callbacks are
 * delivered on the main thread and recheck the inherited view, which may be null by the time a
 * result lands.
 */
package im.xingzhe.mvp.presetner;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import im.xingzhe.R;
import im.xingzhe.activity.UserProfileActivity;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.mvp.view.ActivityView;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.network.XingzheApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.RouteBookThemeUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LushuPresenter extends BasePresenter<ActivityView> {

    /**
     * Joined with the route id to form one preference key per route, e.g. route 42 gives
     * "key_can_like_42".
     */
    private final String keyPrefix = "key_can_like_";

    public LushuPresenter(ActivityView view) {
        super(view);
    }

    /**
     * Returns true only when a request was started, and false when there is no view or the route
     * was already liked locally; the server's answer arrives later through setFlag.
     */
    public boolean like(final long lushuId) {
        if (null == view) {
            return false;
        }

        // The local flag is checked before any network call, so a repeated like never reaches the
        // server.
        boolean canLike = canLike(lushuId);
        if (!canLike) {
            view.showMessage("不能重复点赞");
            return false;
        }

        view.showLoading();

        // No subscribeOn is applied, so the request runs on whatever scheduler the API observable
        // uses; only the callbacks move to the main thread.
        XingzheApi.sendLushuCommand(lushuId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if (null != view) {
                            view.hideLoading();
                            view.showToastRes(R.string.str_lushu_like_successful);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != view) {
                            view.showToastRes(R.string.str_lushu_like_fail);
                            // On error the view gets null through setFlag, unlike the Boolean it
                            // gets on a result.
                            view.setFlag(null);
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(Boolean liked) {
                        onLikeResult(liked);
                    }

                    public void onLikeResult(Boolean isLiked) {
                        if (null != view ) {
                            // The like state is saved for any result, including false, so after
                            // one answer from the server canLike returns false for this route.
                            saveLikeState(lushuId);
                            view.setFlag(isLiked);
                        }
                    }
                });

        return true;
    }

    public void openUserProfile(long userId) {
        if (null == view) {
            return;
        }

        Intent intent = new Intent();
        String packageName = view.getPackageName();
        String className = UserProfileActivity.class.getName();
        // An explicit ComponentName in the view's own package targets UserProfileActivity
        // directly; the id travels under the extra key "user_id".
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra("user_id", userId);

        view.startActivity(intent);
    }

    public void openRoute(Lushu lushu) {
        if (null == view) {
            return;
        }

        Intent intent = new Intent();
        String packageName = view.getPackageName();
        String className = RouteInfoActivity.class.getName();
        intent.setComponent(new ComponentName(packageName, className));
        // The route is cast to Parcelable for the extra, so a Lushu that is not Parcelable throws
        // ClassCastException here; lushu must also be non-null because getStyle is called on it
        // next.
        intent.putExtra("lushu", (Parcelable) lushu);

        // The route's style is applied to the intent after the extras are set and before the
        // activity starts.
        RouteBookThemeUtils.applyIntentStyle(intent, lushu.getStyle());

        view.startActivity(intent);
    }

    public void loadRecommendation(long id) {
        if (null == view) {
            return;
        }

        // The request runs on the io scheduler and the results come back on the main thread.
        XingzheApi.getLushuDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendationLushu>() {
                    @Override
                    public void onCompleted() {
                        if (null != view) {
                            view.showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != view) {
                            view.showToastRes(R.string.str_lushu_request_fail);
                            view.showLoading();
                        }
                    }

                    @Override
                    public void onNext(RecommendationLushu lushu) {
                        onRecommendation(lushu);
                    }

                    public void onRecommendation(RecommendationLushu lushu) {
                        if (null != view) {
                            view.showRecommendedLushu(lushu);
                        }
                    }
                });
    }

    /**
     * Defaults to true, so a route with no stored key counts as likeable; only saveLikeState
     * writes false.
     */
    public boolean canLike(long lushuId) {
        BaseSharedPreference spf = (BaseSharedPreference) AppSettings.getInstance();
        String key = keyPrefix + lushuId;
        return spf.getBoolean(key, true);
    }

    private void saveLikeState(long lushuId) {
        BaseSharedPreference spf = (BaseSharedPreference) AppSettings.getInstance();
        String key = keyPrefix + lushuId;
        spf.putValue(key, false);
    }

}
