/*
 * Routes the app's navigation requests to the right screen: launch intents from other apps,
 * notifications, shortcuts and data URIs, chat messages, banners, discovery grid items, shortcuts
 * and plain web pages. Each entry point maps a numeric type or a string type to either a prepared
 * Intent or a direct call into a helper that navigates on its own. Some targets are opened at
 * once, while the club, route and bike place helpers first fetch data from the server, show a
 * loading dialog when the context is a BaseActivity, and start the screen from the callback.
 * Several branches check the login state first and send the user to login instead of the target.
 */
package im.xingzhe.chat.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.AddUserMedalPendantActivity;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.ClubNotifyActivity;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.activity.CompetitionWebActivity;
import im.xingzhe.activity.CycleNewsActivity;
import im.xingzhe.activity.CycleNewsWebActivity;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.activity.LushuListActivity;
import im.xingzhe.activity.NewEventActivity;
import im.xingzhe.activity.NewMedalActivity;
import im.xingzhe.activity.ProfileEditActivity;
import im.xingzhe.activity.RankListActivity;
import im.xingzhe.activity.RecommendationLushuDetailActivity;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.activity.TopicListActivity;
import im.xingzhe.activity.TopicMyPostActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.bike.BikePlaceDetailActivity;
import im.xingzhe.activity.bike.NewBikePlaceListActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.model.PlaceListFetcher;
import im.xingzhe.activity.more.NewMoreActivity;
import im.xingzhe.activity.popup.PopAdvertisementActivity;
import im.xingzhe.activity.relation.FriendActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.activity.segment.SegmentMineActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.chat.ui.NotificationActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.BannerModel;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.model.push.RawTransmitMessageExtra;
import im.xingzhe.model.push.TransmitMessageExtra;
import im.xingzhe.model.push.getui.PushBanner;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.activity.LushuActivity;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ClubNavigator;

import org.json.JSONException;

import rx.Subscriber;

/**
 * App内界面跳转辅助类。
 * <p>
 * 按照跳转的类型来组织的，如：打开xx页面，都放到这里来。
 */
public class IntentJumper {

    /**
     * Action that handleLaunchIntent checks before any other launch case; an intent carrying it
     * opens the sport screen.
     */
    public static final String ACTION_LOCATION_SHARE = "im.xingzhe.action.LOCATION_SHARE";

    /**
     * 处理从三方应用打开时携带Intent。
     */
    public static void handleLaunchIntent(Activity activity) {
        // The launch cases are checked in a fixed order: location share, then notification, then
        // a shortcut, then QQ extras, then the data URI. Each matched case returns, so at most one of them acts.
        if (ACTION_LOCATION_SHARE.equals(activity.getIntent().getAction())) {
            // The setting flag is stored before the sport screen starts, so that screen can
            // already read it.
            AppSettings.getInstance().setZteDevice(true);
            activity.startActivity(new Intent(activity, SportActivity.class));
            return;
        }

        // A launch from a notification is checked only when the location share action did not
        // match.
        if (activity.getIntent().getBooleanExtra("launch_from_notification", false)) {
            // 通知栏消息打开。
            Intent intent = new Intent(activity, NotificationActivity.class);
            // The extras and data URI are copied only when present, so NotificationActivity
            // receives the same payload the launching intent carried.
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            Uri notificationData = activity.getIntent().getData();
            if (notificationData != null) {
                intent.setData(notificationData);
            }
            activity.startActivity(intent);
            return;
        }

        // A launcher shortcut (res/xml/shortcuts.xml) carries its id.
        int shortcutId = activity.getIntent().getIntExtra("shortcut_id", 0);
        // The default of 0 means no shortcut id, so only positive ids reach openShortcut; unknown
        // positive ids do nothing there.
        if (shortcutId > 0) {
            openShortcut(activity, shortcutId);
            return;
        }

        // Extras are also present on many ordinary launches; this branch acts and returns only
        // when both openid and accesstoken are non-empty, otherwise control falls through to the
        // data URI handling.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            // QQ操作引导。
            String openid = bundle.getString("openid");
            String accessToken = bundle.getString("accesstoken");
            // Only whether the access token is present is logged, not its value.
            BikeLogger.logBike("IntentUtils qq health openid = " + openid + ", accesstoken present = " + !TextUtils.isEmpty(accessToken));
            // Whether or not the user is logged in, this branch ends with the return below, so the
            // URI handling never runs for a QQ launch.
            if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(accessToken)) {
                bundle.getInt("fling_action_key");
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    final User user = App.getInstance().getCurrentUser();
                    // OpenID
                    String thirdPartyOpenID = AppUtils.decodeThirdPartyOpenId(user.getQq());
                    // AccessToken
                    String thirdPartyAccessToken = AppUtils.decodeThirdPartyAccessToken(user.getQq());
                    // The checks run in order: no bound QQ account, a different account, a
                    // mismatched token, QQ sync switched off; only when all pass does the final
                    // hint toast show.
                    if (TextUtils.isEmpty(thirdPartyOpenID)) {
                        App.getInstance().showToast("请先绑定QQ账号。");
                        openProfileEdit(activity);
                    } else if (!thirdPartyOpenID.equals(openid)) {
                        App.getInstance().showToast("您当前登录的QQ账号与骑途绑定的账号不一致。");
                        openProfileEdit(activity);
                    } else if (!accessToken.equals(thirdPartyAccessToken)) {
                        App.getInstance().showToast("您登录的QQ账号已过期，请重新使用QQ登录。");
                        openAccountLogin(activity);
                    } else if (!AppSettings.getInstance().isSyncQqHealth()) {
                        App.getInstance().showToast("请打开QQ同步。");
                        activity.startActivity(new Intent(activity, NewMoreActivity.class));
                    } else {
                        App.getInstance().showToast("您在历史记录页面上传轨迹可以同步到QQ健康。");
                    }
                }
                // Returning here ends handling even when the user was only redirected to login.
                return;
            }
        }

        // The data URI is read only after the earlier cases did not match; a URI without a known
        // type parameter does nothing.
        if (activity.getIntent().getData() != null) {
            Uri uri = activity.getIntent().getData();
            // The type query parameter selects the target; for example a URI with type=topic and
            // topicid=42 opens TopicDetailActivity with topic_id 42.
            String skip_method = uri.getQueryParameter("type");
            if ("discover".equals(skip_method)) {
                // 发现。
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).switchTabAndSelect(1);
                }
            } else if ("myactivity".equals(skip_method)) {
                // 我的活动。
                Intent intent = new Intent(activity, NewEventActivity.class);
                // The same screen is reached with intent_type 1 here; the value is passed through
                // unchanged to NewEventActivity.
                intent.putExtra("intent_type", 1);
                activity.startActivity(intent);
            } else if ("activity".equals(skip_method)) {
                // 活动详情
                long event_id = parseId(uri.getQueryParameter("activityid"));
                // An id that is missing or not a number comes back from parseId as -1 and is
                // skipped, as is 0, so nothing opens.
                if (event_id > 0) {
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    intent.putExtra("event_id", event_id);
                    activity.startActivity(intent);
                }
            } else if ("topic".equals(skip_method)) {
                // 话题详情
                long topic_id = parseId(uri.getQueryParameter("topicid"));
                if (topic_id > 0) {
                    Intent intent = new Intent(activity, TopicDetailActivity.class);
                    intent.putExtra("topic_id", topic_id);
                    activity.startActivity(intent);
                }
            } else if ("mytopic".equals(skip_method)) {
                // 我的话题
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    // Reached only when logged in; mytopic and mycomment open the same screen and
                    // differ only in intent_type, 1 here and 2 below.
                    Intent intent = new Intent(activity, TopicMyPostActivity.class);
                    intent.putExtra("intent_type", 1);
                    activity.startActivity(intent);
                }
            } else if ("mycomment".equals(skip_method)) {
                // 话题回复
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    Intent intent = new Intent(activity, TopicMyPostActivity.class);
                    intent.putExtra("intent_type", 2);
                    activity.startActivity(intent);
                }
            } else if ("ranking".equals(skip_method)) {
                // 骑行排行榜
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    activity.startActivity(new Intent(activity, RankListActivity.class));
                }
            } else if ("challenge".equals(skip_method)) {
                // 我要挑战
                Intent intent = new Intent(activity, WebActivity.class);
                // Opens the fixed challenges page in the app's WebActivity with a localized title.
                intent.putExtra("web_url", "http://www.ridetracker.example/challenges/");
                intent.putExtra("title", activity.getString(R.string.entry_challenge));
                activity.startActivity(intent);
            } else if ("packet".equals(skip_method)) {
                // 优惠包
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    // The coupon pages go through openWebPage, which starts WebActivity with an
                    // empty title and sharing off.
                    openWebPage(activity, "http://www.ridetracker.example/xsport/coupon/#/", "");
                }
            } else if ("mypacket".equals(skip_method)) {
                // 我的优惠包
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    openWebPage(activity, "http://www.ridetracker.example/xsport/coupon/#//MyCoupon", "");
                }
            } else if ("packetdetail".equals(skip_method)) {
                // 优惠包详情
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    openWebPage(activity, "http://www.ridetracker.example/xsport/coupon/#/", "");
                }
            } else if ("mylushu".equals(skip_method)) {
                // 我的路书
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    Intent intent = new Intent(activity, LushuActivity.class);
                    // The extra is set to true so LushuActivity is opened with it; its effect lies
                    // in that activity.
                    intent.putExtra("extra_selection_lushu", true);
                    activity.startActivity(intent);
                }
            } else if ("lushulist".equals(skip_method)) {
                // 路书集详情
                long lushulistid = parseId(uri.getQueryParameter("lushulistid"));
                // Unlike activity and topic ids, 0 is accepted here: lushulistid=0 gives 0 and
                // opens the screen, while a missing or non-numeric value gives -1 and does not.
                if (lushulistid >= 0) {
                    Intent intent = new Intent(activity, RecommendationLushuDetailActivity.class);
                    intent.putExtra("extra_lushu_collection_id", lushulistid);
                    activity.startActivity(intent);
                }
            } else if ("lushu".equals(skip_method)) {
                // 路书详情
                long lushuid = parseId(uri.getQueryParameter("lushuid"));
                if (lushuid >= 0) {
                    Intent intent = new Intent(activity, RouteInfoActivity.class);
                    intent.putExtra("lushu_server_id", lushuid);
                    activity.startActivity(intent);
                }
            } else if ("segment".equals(skip_method)) {
                // 挑战赛
                Intent intent = new Intent(activity, LushuListActivity.class);
                // The list screen is opened in its fragment_type 5 mode with the segment title.
                intent.putExtra("fragment_type", 5);
                intent.putExtra("extra_title", activity.getString(R.string.str_lushu_title_segment));
                activity.startActivity(intent);
            } else if ("mysegment".equals(skip_method)) {
                // 我的挑战
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    activity.startActivity(new Intent(activity, SegmentMineActivity.class));
                }
            } else if ("segmentdetail".equals(skip_method)) {
                // 挑战赛详情
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    // The ids take the full long range. The
                    // route id may be zero, but the workout id must be positive.
                    long lushuid = parseId(uri.getQueryParameter("lushuid"));
                    long workoutid = parseId(uri.getQueryParameter("workoutid"));
                    // For example lushuid=0 and workoutid=7 open the detail screen, while
                    // workoutid=0 or a missing workoutid yields no screen.
                    if (lushuid >= 0 && workoutid > 0) {
                        Intent intent = new Intent(activity, SegmentDetailActivity.class);
                        intent.putExtra("lushu_id", lushuid);
                        intent.putExtra("workout_id", workoutid);
                        activity.startActivity(intent);
                    }
                }
            } else if ("popview_ad".equals(skip_method)) {
                // 弹出广告
                Intent intent = new Intent(activity, PopAdvertisementActivity.class);
                // All extras of the launching intent are forwarded so the advertisement screen
                // gets the same payload.
                Intent i = activity.getIntent();
                if (i.getExtras() != null) {
                    intent.putExtras(i.getExtras());
                }
                activity.startActivity(intent);
            } else if ("banner_push".equals(skip_method)) {
                // Banner通知。
                Intent intent = activity.getIntent();
                // openBanner is called only when the extra holds a PushBanner, because it reads its
                // banner type at once. The push is reported as opened after the jump has been started.
                PushBanner pushBanner = (PushBanner) intent.getParcelableExtra("extra_transmit_extra");
                // A null banner is skipped, but reportPushOpened still runs below.
                if (pushBanner != null) {
                    IntentJumper.openBanner(activity, pushBanner);
                }
                // The push is reported as opened whether or not a banner was present in the
                // extras.
                AppInitializer.reportPushOpened(activity, intent);
            }
        }
    }

    public static void openAccountLogin(Activity activity) {
        // Starts the account login screen with mode 0.
        AccountNumLoginActivity.start(activity, 0);
    }

    public static void openProfileEdit(Activity activity) {
        // Used by the QQ checks when no account is bound or the bound account differs.
        activity.startActivity(new Intent(activity, ProfileEditActivity.class));
    }

    /**
     * Returns -1 when the value is missing or not a number.
     */
    private static long parseId(String value) {
        // Long.parseLong also throws NumberFormatException for null, so a missing query parameter
        // lands in the catch; negative numbers such as "-5" are returned as they are, and callers
        // filter them with > 0 or >= 0.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 处理消息跳转。
     */
    public static boolean jumpByMessage(Context context, ChatMessage chatMessage) {
        // The message type selects the target and eventId carries the matching id, such as a club,
        // event, topic or workout id.
        int type = chatMessage.getType();
        long eventId = chatMessage.getEventId();
        BikeLogger.logBike("jumpIntent, type = " + type + ", eventId = " + eventId);
        // intent stays null for cases that navigate through a helper or have no target; only a
        // non-null intent is started at the end.
        Intent intent = null;
        switch (type) {
            // Club notification: eventId is passed as club_id to the notification screen.
            case 1000:
                intent = new Intent(context, ClubNotifyActivity.class);
                intent.putExtra("club_id", eventId);
                break;
            case 1001:
                // 跳转俱乐部成员列表界面。
                ClubNavigator.openMemberListOrdered(context, eventId, 0);
                break;
            case 1002:
                // 跳转到俱乐部主页。
                ClubNavigator.openClubSimple(context, eventId);
                break;
            case 1003:
            case 1004:
                // Types 1003 and 1004 open the club detail through ClubNavigator.
                ClubNavigator.openClubDetail(context, eventId);
                break;
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
                // 跳转俱乐部主页。
                ClubNavigator.openClubSimple(context, chatMessage.getEventId());
                break;
            case 1015:
                ClubNavigator.openClubSimple(context, eventId);
                break;
            case 1016:
                {
                    // Unlike the other club cases, an intent is built here so the message details
                    // can be attached to it before it starts.
                    intent = new Intent(context, ClubSimpleActivity.class);
                    intent.putExtra("club_id", chatMessage.getEventId());
                    AppInitializer.attachMessageInfo(intent, chatMessage);
                }
                break;

            // 站内活动，跳转活动详情界面。
            case 1100:
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;
            case 1101:
                // 跳转活动详情界面。
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;
            case 1102:
                // 跳转活动详情界面。
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;
            case 1103:
                // Type 1103 has no target, so the method returns false for it.
                break;
            case 1104:
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;
            case 1105:
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;

            // 版本更新
            case 1200:
                // 跳转下载页面。
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                // Types 1200 and 1201 differ only in the download URL.
                viewIntent.setData(Uri.parse("http://www.ridetracker.example/download"));
                // Wrapping the VIEW intent in a chooser lets the user pick which app opens the
                // URL; a null title gives the chooser its default title.
                intent = Intent.createChooser(viewIntent, null);
                break;
            case 1201:
                // 跳转下载页面。
                viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse("http://www.pgyer.com/ridetracker"));
                intent = Intent.createChooser(viewIntent, null);
                break;

            // 话题相关
            case 1300:
            case 1301:
                // 跳转话题详情界面。
                intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("topic_id", eventId);
                break;

            // 打开运动记录详情界面。
            case 1400:
            case 1401:
            case 1403:
                intent = new Intent(context, WorkoutDetailActivity.class);
                // A WorkoutOther carrying only the server id is passed, so the detail screen
                // receives the id and nothing else.
                WorkoutOther workout = new WorkoutOther();
                workout.setServerId(eventId);
                intent.putExtra("workout", workout);
                break;
            case 1402:
                // 进入挑战赛详情界面。
                JSONObject json = JSON.parseObject(chatMessage.getExtra());
                // When the message extra parses to a JSON object, the segment detail opens from
                // its ids; otherwise eventId is treated as a workout server id.
                if (json != null) {
                    long lushuId = json.getLong("lushu_id");
                    long workoutId = json.getLong("workout_id");
                    // Both ids must be positive; for example lushu_id 0 leaves intent null and
                    // nothing opens, and the workout fallback is not tried.
                    if (lushuId > 0 && workoutId > 0) {
                        intent =
                                new Intent(context, SegmentDetailActivity.class)
                                        .putExtra("workout_id", workoutId)
                                        .putExtra("lushu_id", lushuId);
                    }
                } else {
                    // Without extra JSON, a non-positive eventId opens nothing.
                    if (eventId > 0) {
                        intent = new Intent(context, WorkoutDetailActivity.class);
                        WorkoutOther temp = new WorkoutOther();
                        temp.setServerId(eventId);
                        intent.putExtra("workout", temp);
                    }
                }
                break;
            case 1800:
                // 打开优惠券列表界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    // The coupon list opens directly through openWebPage, so intent stays null for
                    // this case.
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/MyCoupon", "");
                }
                break;
            case 1801:
            case 1802:
                // 打开优惠券详情界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    // eventId is appended as the acouponid query value of the coupon detail page.
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/coupondetails?acouponid=" + eventId, "");
                }
                break;

            // 单车位置消息
            case 1900:
                // 打开单车详情
                openBikePlace(context, (int) eventId, true);
                break;
            // eventId is narrowed to int for openBikePlace, and featured false selects place type
            // 2 in that method.
            case 1901:
            case 1902:
            case 1903:
                openBikePlace(context, (int) eventId, false);
                // Returns true right away because openBikePlace opens the screen asynchronously
                // and no intent is built here.
                return true;
            // 挑战赛通知
            case 2100:
            case 2101:
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", "http://www.ridetracker.example/challenges/");
                intent.putExtra("title", context.getString(R.string.entry_challenge));
                break;
            case 2200:
            case 2201:
                // A route already stored locally under this server id is passed whole; otherwise
                // openLushuDetail fetches it from the server and opens the screen from its
                // callback.
                Lushu lushu = Lushu.getByServerId(eventId);
                if (lushu != null) {
                    intent = new Intent(context, RouteInfoActivity.class);
                    intent.putExtra("lushu", (Parcelable) lushu);
                } else {
                    openLushuDetail(context, eventId);
                }
                break;

            case 1500: {
                // 透传默认推送。
                TransmitMessageExtra transmitExtra = AppInitializer.parseTransmitExtra(chatMessage);
                // Only a raw transmit extra carries the url read below; other extras leave intent
                // null.
                if (transmitExtra != null && transmitExtra instanceof RawTransmitMessageExtra) {
                    intent = new Intent(context, WebActivity.class);
                    // The page opens with only the url extra and no title.
                    intent.putExtra("web_url", ((RawTransmitMessageExtra) transmitExtra).getString("url"));
                }
            }
            break;

            case 2000: {
                TransmitMessageExtra temp = AppInitializer.parseTransmitExtra(chatMessage);
                // The medal screen opens only when the parsed extra is raw and holds both an event
                // id and a medal_class; a missing value in either leaves intent null.
                if (temp instanceof RawTransmitMessageExtra) {
                    RawTransmitMessageExtra transmitMessageExtra = ((RawTransmitMessageExtra) temp);
                    Long mid = transmitMessageExtra.getEventId();
                    Integer medalClass = transmitMessageExtra.getInteger("medal_class");
                    if (mid != null && medalClass != null) {
                        intent = new Intent(context, NewMedalActivity.class);
                        intent.putExtra("mid", mid);
                        intent.putExtra("medal_class", medalClass);
                    }
                }
            }
            break;

            case 1701:
                intent = new Intent(context, FriendActivity.class);
                intent.putExtra("type", 1);
                break;

            // Types 6000 and 7000 reuse the banner logic: the extra is parsed into a PushBanner
            // and createBannerIntent decides the target, which may be null.
            case 6000:
            case 7000: {
                // Banner push。
                intent = createBannerIntent(context, AppInitializer.parseJsonExtra(chatMessage.getExtra(), PushBanner.class));
            }
            break;

            default:
                break;
        }

        boolean success;
        // The result is true only when this method started an intent itself, or for types 1901 to
        // 1903 above; cases that navigate through ClubNavigator, openWebPage, openBikePlace or
        // openLushuDetail leave intent null and so report false.
        if (intent != null) {
            context.startActivity(intent);
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    /**
     * createBannerIntent may already have navigated or redirected to login and returned null, so
     * only a non-null intent is started here.
     */
    public static void openBanner(Context context, BannerModel banner) {
        Intent intent = createBannerIntent(context, banner);
        // A null intent means the banner type was unknown, the user was sent to login, or a helper
        // is handling the navigation itself.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Same as the two-argument form, but supportShare lets an H5 banner page offer sharing.
     */
    public static void openBanner(Context context, BannerModel banner, boolean supportShare) {
        Intent intent = createBannerIntent(context, banner, supportShare);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static Intent createBannerIntent(Context context, BannerModel banner) {
        // Sharing is off by default.
        return createBannerIntent(context, banner, false);
    }

    /**
     * Returns an intent for the caller to start, or null; several cases navigate directly or
     * redirect to login as a side effect and then return null, so callers must not treat null as
     * an error.
     */
    public static Intent createBannerIntent(Context context, BannerModel banner, boolean supportShare) {
        Intent intent = null;
        // The banner type selects the target and eventId carries the related id; unknown types
        // fall to default and yield null.
        int bannerType = banner.getBannerType();
        long eventId = banner.getEventId();
        switch (bannerType) {
            case 1000:
                // 打开挑战页面。
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", "http://www.ridetracker.example/challenges/");
                intent.putExtra("title", context.getString(R.string.entry_challenge));
                break;

            case 1100:
                // 跳转到活动列表界面。
                intent = new Intent(context, NewEventActivity.class);
                break;

            case 1101:
                // 跳转活动详情界面。
                intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("event_id", eventId);
                break;

            case 1200:
                // 跳转到话题列表界面。
                intent = new Intent(context, TopicListActivity.class);
                break;

            case 1201:
                // 跳转话题详情界面。
                intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("topic_id", eventId);
                break;

            case 1300:
                // 跳转到优惠券列表界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    // For 1300 and 1301 the coupon pages start directly and the method returns
                    // null.
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/", "");
                }
                break;

            case 1301:
                // 跳转到优惠券详情界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/coupondetails?acouponid=" + eventId, "");
                }
                break;

            case 1400:
                // 跳转到骑行排行榜界面。
                if (!App.getInstance().isLoggedIn()) {
                    // A logged-out user is sent to login and null is returned so no ranking screen
                    // opens.
                    App.getInstance().redirectToLogin();
                    // 未登录跳转到登录页面
                    return null;
                } else {
                    intent = new Intent(context, RankListActivity.class);
                }
                break;

            case 1500:
                // 跳转到单车站列表界面。
                intent = new Intent(context, NewBikePlaceListActivity.class);
                break;

            case 1501:
                // 跳转单车站详情界面。
                openBikePlace(context, (int) eventId, false);
                break;

            case 1600:
                // 跳转到消息列表界面。
                intent = new Intent(context, CycleNewsActivity.class);
                intent.putExtra("title", "");
                break;

            case 1601:
                // 跳转消息详情界面。
                intent = new Intent(context, CycleNewsWebActivity.class);
                intent.putExtra("web_url", banner.getBannerUrl());
                intent.putExtra("title", "");
                // The event id is narrowed to int for the news_id extra.
                intent.putExtra("news_id", (int) banner.getEventId());
                break;

            case 1700:
                // 打开赛事界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    // 未登录跳转到登录页面
                    return null;
                } else {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("web_url", "http://www.ridetracker.example/competitions/#/");
                    intent.putExtra("title", context.getString(R.string.entry_competition));
                }
                break;

            case 1800:
                // 打开H5页面。
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", banner.getBannerUrl());
                intent.putExtra("title", banner.getName());
                // can_share is only set when requested, so without supportShare the extra is
                // absent from the intent.
                if (supportShare) {
                    intent.putExtra("can_share", true);
                }
                break;

            case 1900:
                // 打开路书库界面。
                intent = new Intent(context, LushuActivity.class);
                break;
            case 1901:
                // 打开路书详情。
                Lushu lushu = Lushu.getByServerId(eventId);
                // As in jumpByMessage, a locally stored route is passed directly; otherwise the
                // server fetch opens the screen later and null is returned.
                if (lushu != null) {
                    intent = new Intent(context, RouteInfoActivity.class);
                    intent.putExtra("lushu", (Parcelable) lushu);
                } else {
                    openLushuDetail(context, eventId);
                }
                break;
            default:
                break;
        }

        // Null here means no screen was prepared for the caller to start.
        return intent;
    }

    /**
     * host decides how the intent is started: a Context starts it directly, a Fragment starts it
     * itself; context is used to build the intent and log the analytics event.
     */
    public static void openDiscoveryItem(final Object host, final Context context, DiscoveryGridItem item) {
        Intent intent = null;
        switch (item.getDisplayType()) {
            case 1200:
                MobclickAgent.onEventValue(context, "v20_discovery_item_topic", null, 1);
                intent = new Intent(context, TopicListActivity.class);
                break;

            case 1100:
                MobclickAgent.onEventValue(context, "v20_discovery_item_event", null, 1);
                intent = new Intent(context, NewEventActivity.class);
                break;

            case 1400:
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    // 未登录跳转到登录页面
                    return;
                } else {
                    MobclickAgent.onEventValue(context, "v20_discovery_item_ranking", null, 1);
                    intent = new Intent(context, RankListActivity.class);
                    Uri uri = Uri.parse("http://www.ssss.com");
                    intent.setData(uri);
                }
                break;

            case 1700:
                // 打开赛事界面。
                MobclickAgent.onEventValue(context, "v20_discovery_item_competition", null, 1);
                intent = new Intent(context, CompetitionWebActivity.class);
                // An empty item url falls back to the default competitions page.
                intent.putExtra("web_url", TextUtils.isEmpty(item.getUrl()) ? "http://www.ridetracker.example/competitions/#/" : item.getUrl());
                intent.putExtra("title", context.getString(R.string.entry_competition));
                break;

            case 1300:
                MobclickAgent.onEventValue(context, "v20_discovery_item_coupons", null, 1);
                if (!App.getInstance().isLoggedIn()) {
                    // 未登录跳转到登录页面
                    App.getInstance().redirectToLogin();
                } else {
                    // 打开优惠券页面。
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/", "");
                }
                break;

            case 1600:
                // 跳转到消息列表界面。
                MobclickAgent.onEventValue(context, "v20_discovery_item_news", null, 1);
                intent = new Intent(context, CycleNewsActivity.class);
                intent.putExtra("title", item.getDisplayName());
                break;

            case 1500:
                // 打开单车点列表界面。
                MobclickAgent.onEventValue(context, "v20_discovery_item_bike_shop", null, 1);
                intent = new Intent(context, NewBikePlaceListActivity.class);
                break;

            case 1000:
                //带H5的显示
                MobclickAgent.onEventValue(App.getInstance(), "v20_discovery_item_challenge", null, 1);
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", "http://www.ridetracker.example/challenges/");
                intent.putExtra("title", context.getString(R.string.entry_challenge));
                break;
            case 1800:
                // An H5 item without a url does nothing and logs no analytics event.
                if (TextUtils.isEmpty(item.getUrl())) {
                    return;
                }
                MobclickAgent.onEventValue(context, "v20_discovery_item_other_web", null, 1);
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", item.getUrl());
                intent.putExtra("title", item.getDisplayName());
                intent.putExtra("homeBackable", true);
                break;

            default:
                break;
        }

        if (intent != null) {
            // A host that is neither a Context nor a Fragment starts nothing.
            if (host instanceof Context) {
                ((Context) host).startActivity(intent);
            } else if (host instanceof Fragment) {
                // Only the topic list item is started for a result, with request code 0x50 (80),
                // so the hosting fragment can react when the topic list closes.
                if (item.getDisplayType() == 1200) {
                    ((Fragment) host).startActivityForResult(intent, 0x50);
                } else {
                    ((Fragment) host).startActivity(intent);
                }
            }
        }
    }

    /**
     * Loads the club from the server, saves it, and opens the simple or the detail club screen
     * depending on its status.
     */
    private static void openClubDetail(final Context context, final long clubId) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        ApiClient2.getTeamDetailCb(new BaseCallback() {
            @Override
            public void onSuccess(String content) throws JSONException {
                // The dialog is dismissed before parsing, so it closes even if the response cannot
                // be parsed.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                // The club fields are read from the response's data object.
                org.json.JSONObject object = new org.json.JSONObject(content).getJSONObject("data");
                Club club = new Club(object);
                club.save();
                // Team status 1 opens ClubSimpleActivity; any other status opens
                // ClubDetailActivity, both with the requested club id.
                Intent intent = new Intent(context, club.getTeamStatus() == 1 ? ClubSimpleActivity.class : ClubDetailActivity.class);
                intent.putExtra("club_id", clubId);
                context.startActivity(intent);
            }

            @Override
            public void showError(String error) {
                super.showError(error);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }
        }, clubId);
    }

    /**
     * Fetches a route by server id, with the extra argument 4 passed to the request, and opens the
     * route info screen from the callback.
     */
    private static void openLushuDetail(final Context context, final long lushuId) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        ApiClient2.getLushuInfoCb(new BaseCallback() {
            @Override
            public void onSuccess(String content) throws JSONException {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                // Unlike the club request, the whole response is handed to the route parser rather
                // than a data object.
                org.json.JSONObject object = new org.json.JSONObject(content);
                Lushu lushu = Lushu.parseLushuByServer(object, true);
                Intent intent = new Intent(context, RouteInfoActivity.class);
                intent.putExtra("lushu", (Parcelable) lushu);
                // A failure to start the screen is logged and swallowed, so the callback does not
                // throw.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    BikeLogger.logDebug("hh", "e:" + e.getMessage());
                }
            }

            @Override
            public void showError(String error) {
                super.showError(error);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }
        }, lushuId, 4);
    }

    /**
     * 打开App Shortcut
     */
    public static void openShortcut(Context context, int shortcutId) {
        // Ids 5001 and 5005 navigate through helpers and leave i null; ids 5002 to 5004 build an
        // intent; any other id does nothing.
        Intent i = null;
        switch (shortcutId) {
            case 5001:
                ClubNavigator.openMyClub(context);
                break;

            case 5002:
                i = new Intent(context, LushuActivity.class);
                break;

            case 5003:
                i = new Intent(context, HistoryListActivity.class);
                break;

            case 5004:
                i = new Intent(context, AddUserMedalPendantActivity.class);
                break;
            case 5005:
                // 打开优惠券列表界面。
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                } else {
                    openWebPage(context, "http://www.ridetracker.example/xsport/coupon/#/", "");
                }
                break;
        }

        // Only the intent-building shortcuts reach this start.
        if (i != null)
            context.startActivity(i);
    }

    /**
     * 打开普通Web页面。
     */
    public static void openWebPage(@NonNull Context context, @NonNull String url, @Nullable String title) {
        // Sharing is off for this form.
        openWebPage(context, url, title, false);
    }

    /**
     * 打开普通Web页面。
     */
    public static void openWebPage(@NonNull Context context, @NonNull String url, @Nullable String title, boolean canShare) {
        // A null title is stored as is in the title extra.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        intent.putExtra("can_share", canShare);
        context.startActivity(intent);
    }

    /**
     * Adds a pro_source extra on top of the url, title and sharing extras.
     */
    public static void openWebPage(@NonNull Context context, @NonNull String url, @Nullable String title, boolean canShare, String proSource) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        intent.putExtra("can_share", canShare);
        intent.putExtra("pro_source", proSource);
        context.startActivity(intent);
    }
    /**
     * Adds a homeBackable extra for WebActivity on top of the url, title and sharing extras.
     */
    public static void openWebPage(@NonNull Context context, @NonNull String url, @Nullable String title, boolean canShare, boolean homeBackable) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("title", title);
        intent.putExtra("can_share", canShare);
        intent.putExtra("homeBackable", homeBackable);
        context.startActivity(intent);
    }

    /**
     * Fetches a bike place by id and opens its detail screen when the result arrives; the loading
     * dialog is shown only for a BaseActivity.
     */
    public static void openBikePlace(final Context context, final int eventId, final Boolean featured) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        // featured true selects place type 3, false selects 2.
        int placeType = featured ? 3 : 2;
        PlaceListFetcher placeFetcher = new PlaceListFetcher();
        // The subscriber closes the dialog on completion, on error, and again when a place is
        // delivered, so it is not left open on any of these outcomes.
        placeFetcher.fetchLastPlace(eventId, 3, placeType, new Subscriber() {
            @Override
            public void onNext(Object object) {
                Place detailPlace = (Place) object;
                openPlace(detailPlace);
            }

            @Override
            public void onCompleted() {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }

            // Each delivered place is cast to Place and passed to BikePlaceDetailActivity as a
            // Parcelable.
            public void openPlace(Place place) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                Intent i = new Intent(context, BikePlaceDetailActivity.class);
                i.putExtra("place", (Parcelable) place);
                context.startActivity(i);
            }
        });
    }

    /**
     * Opens the system settings page that shows this app's details.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI names this app, so the settings screen opens on the app's own page.
        intent.setData(Uri.fromParts("package", App.getInstance().getPackageName(), null));
        // The new task flag allows this to start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
