package im.xingzhe.mvp.contract;

import android.util.Pair;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface NotificationSettingsSource {

    /**
     * Three setting types, numbered 0, 1 and 2 in declaration order.
     */
    int TYPE_FIRST = 0;
    int TYPE_SECOND = 1;
    int TYPE_THIRD = 2;


    /**
     * key of personal chat notification settings
     */
    String PERSONAL_CHAT_KEY = "notification_settings_personal_chat";

    /**
     * key of personal group chat notification settings
     */
    String GROUP_CHAT_KEY = "notification_settings_group_chat";
    /**
     * key of club apply notification settings
     */
    String CLUB_KEY = "notification_settings_club";

    /**
     * key of activity notification settings.
     * contains :
     * 1. 运动挑战
     * 2. 我关注的人参与的活动
     * 3. 我关注的人参与的俱乐部
     */
    String ACTIVITY_KEY = "notification_settings_activity";

    /**
     * key of my workout notification settings
     */
    String WORKOUT_KEY = "notification_settings_workout";

    /**
     * key of route book interaction notification settings
     */
    String ROUTE_BOOK_KEY = "notification_settings_route_book";
    /**
     * key of new kudos and follow notification settings
     */
    String FOLLOWER_KEY = "notification_settings_follower";

    /**
     * key of bbs operation and comment notification settings
     */
    String FORUM_KEY = "notification_settings_forum";

    /**
     * key of event on sale, pre sale notification settings
     */
    String SHOP_KEY = "notification_settings_shop";

    /**
     * 加载通知设置列表
     */
    Observable<List<Pair<String, Integer>>> loadNotificationSettings();

    /**
     * 重置所有提醒设置
     */
    void resetNotificationSettings();

    /**
     * The per-key settings pair a String key with an int value. The master switch is a single
     * Boolean instead, and it is read on its own.
     */
    Observable<Boolean> loadMasterSwitch();


    /**
     * 保存通知设置
     */
    Observable<Boolean> saveNotificationSetting(String key, int value);

    /**
     * 指定key所在位置
     */
    int indexOfSetting(String key);

}
