/*
 * Supplies a flat catalogue of string event keys, each a public static final constant built by
 * joining one of two version prefixes with a short suffix. There are no methods, no instance
 * fields and no shared mutable state, so there is no call order to respect: callers simply
 * reference the constants. Under the Java language rules each value is a constant expression, so
 * the compiler copies the final text into any code that uses it. Editing a prefix or suffix
 * therefore takes effect in dependents only after they are recompiled. The banner comments group
 * keys by screen or feature and have no runtime meaning.
 */
package im.xingzhe.common.image;

/**
 * Holds key constants only. It declares no constructor, so Java supplies a public no-argument one,
 * but an instance would carry no state and every member is reachable through the class name. Keys
 * are case-sensitive text: values such as "v20_P_rank_local_year" and "v20_check_others_From_IM"
 * keep their capital letters, so String.equals would not match a lowercased spelling. Apart from
 * the two prefixes, only DISCOVERY_BANNER and TOPIC_PLATE have values ending in an underscore, so
 * any text joined after them lands directly behind that separator.
 */
public class AnalyticsEvents {
    /**
     * Prefix for the first key family. It already ends in the underscore, so suffixes are written
     * without a leading separator. For example, PREFIX_V20 + "tab_sport" folds to "v20_tab_sport"
     * at compile time. Editing this text renames every v20 key at once. Because the joined values
     * are compile-time constants, any already-compiled caller keeps the old spelling until it is
     * rebuilt. Strings produced earlier under the old text would then no longer equal the new
     * keys.
     */
    public static final String PREFIX_V20 = "v20_";

    /**
     * Prefix for the second key family, joined the same way: PREFIX_V30 + "sport_tab" yields
     * "v30_sport_tab". Several suffixes occur under both prefixes. For example, "gps_located_time"
     * gives GPS_LOCATED_TIME = "v20_gps_located_time" and V30_GPS_LOCATED_TIME =
     * "v30_gps_located_time". These two strings differ only in the prefix, so they are distinct
     * keys, and the Java fields need the V30_ marker to avoid a duplicate identifier. Not every
     * v30 constant carries that marker, so the prefix inside the value, not the field name, shows
     * which family a key belongs to.
     */
    public static final String PREFIX_V30 = "v30_";

    /******************底部Tab相关********************/

    /**
     * 运动Tab
     */
    public static final String TAB_SPORT = PREFIX_V20 + "tab_sport";

    /**
     * 我的Tab
     */
    public static final String TAB_MY = PREFIX_V20 + "tab_my";

    /**
     * 发现Tab
     */
    public static final String TAB_DISCOVERY = PREFIX_V20 + "tab_discovery";

    /**
     * 路书Tab
     */
    public static final String TAB_LUSHU = PREFIX_V20 + "tab_lushu";

    /**
     * 俱乐部Tab
     */
    public static final String TAB_CLUB = PREFIX_V20 + "tab_club";

    /**
     * 商品Tab
     */
    public static final String TAB_GOODS = PREFIX_V20 + "tab_goods";

    /******************账号人相关********************/

    /**
     * 注册
     */
    public static final String ACCOUNT_REGISTER = PREFIX_V20 + "account_register";

    /**
     * 点击电话注册
     */
    public static final String ACCOUNT_REGISTER_PHONE_IN = PREFIX_V20 + "account_register_phone_in";

    /**
     * 点击邮箱注册
     */
    public static final String ACCOUNT_REGISTER_EMAIL_IN = PREFIX_V20 + "account_register_email_in";

    /**
     * 电话注册成功
     */
    public static final String ACCOUNT_REGISTER_PHONE_SUC = PREFIX_V20 + "account_register_phone_suc";

    /**
     * 邮箱注册成功
     */
    public static final String ACCOUNT_REGISTER_EMAIL_SUC = PREFIX_V20 + "account_register_email_suc";

    /**
     * 找回密码
     */
    public static final String ACCOUNT_FIND_PASSWORD = PREFIX_V20 + "account_find_password";

    /******************Discovery相关********************/

    /**
     * Discovery Banner
     */
    public static final String DISCOVERY_BANNER = PREFIX_V20 + "discovery_banner_";

    /**
     * Discovery 挑战赛
     */
    public static final String DISCOVERY_ITEM_CHALLENGE = PREFIX_V20 + "discovery_item_challenge";

    /**
     * Discovery 活动赛
     */
    public static final String DISCOVERY_ITEM_EVENT = PREFIX_V20 + "discovery_item_event";

    /**
     * Discovery 话题
     */
    public static final String DISCOVERY_ITEM_TOPIC = PREFIX_V20 + "discovery_item_topic";

    /**
     * Discovery 优惠券
     */
    public static final String DISCOVERY_ITEM_COUPONS = PREFIX_V20 + "discovery_item_coupons";

    /**
     * Discovery 骑行排行
     */
    public static final String DISCOVERY_ITEM_RANKING = PREFIX_V20 + "discovery_item_ranking";

    /**
     * Discovery 车店
     */
    public static final String DISCOVERY_ITEM_BIKE_SHOP = PREFIX_V20 + "discovery_item_bike_shop";

    /**
     * Discovery 比赛
     */
    public static final String DISCOVERY_ITEM_COMPETITION = PREFIX_V20 + "discovery_item_competition";

    /**
     * Discovery 资讯
     */
    public static final String DISCOVERY_ITEM_NEWS = PREFIX_V20 + "discovery_item_news";

    /**
     * Discovery 网页
     */
    public static final String DISCOVERY_ITEM_OTHER_WEB = PREFIX_V20 + "discovery_item_other_web";

    /******************Activity Upload Workout相关********************/

    /**
     * 骑行记录上传按钮
     */
    public static final String WORKOUT_UPLOAD_BUTTON_CLICK = PREFIX_V20 + "workout_upload_button_click";

    /**
     * 骑行
     */
    public static final String WORKOUT_UPLOAD_CYCLING = PREFIX_V20 + "workout_upload_cycling";

    /**
     * 跑步
     */
    public static final String WORKOUT_UPLOAD_RUNNING = PREFIX_V20 + "workout_upload_running";

    /**
     * 走路
     */
    public static final String WORKOUT_UPLOAD_WALKING = PREFIX_V20 + "workout_upload_walking";

    /**
     * 滑雪
     */
    public static final String WORKOUT_UPLOAD_SKIING = PREFIX_V20 + "workout_upload_skiing";

    /**
     * 游泳
     */
    public static final String WORKOUT_UPLOAD_SWIMMING = PREFIX_V20 + "workout_upload_swimming";

    /**
     * 训练
     */
    public static final String WORKOUT_UPLOAD_TRAINING = PREFIX_V20 + "workout_upload_training";

    /**
     * 其他
     */
    public static final String WORKOUT_UPLOAD_OTHER = PREFIX_V20 + "workout_upload_other";

    /******************LushuTab相关********************/

    /**
     * 下载
     */
    public static final String LUSHU_DOWNLOAD = PREFIX_V20 + "lushu_download";

    /**
     * 收藏
     */
    public static final String LUSHU_COLLECTION = PREFIX_V20 + "lushu_collection";

    /**
     * 评论
     */
    public static final String LUSHU_COMMENT = PREFIX_V20 + "lushu_comment";

    /**
     * 制作路书
     */
    public static final String LUSHU_MAKE = PREFIX_V20 + "lushu_make";

    /**
     * 上传路书
     */
    public static final String LUSHU_UPLOAD = PREFIX_V20 + "lushu_upload";

    /**
     * 附近
     */
    public static final String LUSHU_NEARBY = PREFIX_V20 + "lushu_nearby";

    /**
     * 搜索
     */
    public static final String LUSHU_SEARCH = PREFIX_V20 + "lushu_search";

    /**
     * 搜索起点终点
     */
    public static final String LUSHU_SEARCH_START_END = PREFIX_V20 + "lushu_search_start_end";

    /**
     * 路段详情
     */
    public static final String LUSHU_SEGMENT_DETAIL = PREFIX_V20 + "lushu_segment_detail";

    /**
     * 我的路段
     */
    public static final String LUSHU_SEGMENT_MINE = PREFIX_V20 + "lushu_segment_mine";

    /**
     * 精彩集结
     */
    public static final String LUSHU_GATHER = PREFIX_V20 + "lushu_gather";

    /**
     * 路书详情
     */
    public static final String LUSHU_DETAIL = PREFIX_V20 + "lushu_detail";

    /**
     * 路段排行
     */
    public static final String LUSHU_RANK = PREFIX_V20 + "lushu_rank";

    /**
     * 我的路书
     */
    public static final String LUSHU_MINE = PREFIX_V20 + "lushu_mine";

    /**
     * 路书Loading界面
     */
    public static final String LUSHU_LOADING = PREFIX_V20 + "lushu_loading";


    /******************Topic(Club中动弹Discovery中话题)相关********************/

    /**
     * 发布
     */
    public static final String TOPIC_POST = PREFIX_V20 + "topic_post";

    /**
     * 话题板块
     */
    public static final String TOPIC_PLATE = PREFIX_V20 + "topic_plate_";

    /**
     * 查看更多动弹
     */
    public static final String TOPIC_BROWSE = PREFIX_V20 + "topic_browse";

    /**
     * 评论动弹
     */
    public static final String TOPIC_COMMENT = PREFIX_V20 + "topic_comment";

    /******************Map相关********************/

    /**
     * 百度地图普通
     */
    public static final String MAP_TILE_BD_N = PREFIX_V20 + "map_tile_bd_n";

    /**
     * 百度卫星地图
     */
    public static final String MAP_TILE_BD_S = PREFIX_V20 + "map_tile_bd_s";

    /**
     * 谷歌普通
     */
    public static final String MAP_TILE_G_N = PREFIX_V20 + "map_tile_g_n";

    /**
     * 谷歌卫星地图
     */
    public static final String MAP_TILE_G_S = PREFIX_V20 + "map_tile_g_s";

    /**
     * 谷歌地形图
     */
    public static final String MAP_TILE_G_T = PREFIX_V20 + "map_tile_g_t";


    /******************Mine相关********************/

    /**
     * 足迹
     */
    public static final String MINE_HISTORY = PREFIX_V20 + "mine_history";

    /**
     * 勋章
     */
    public static final String MINE_MEDAL = PREFIX_V20 + "mine_medal";

    /**
     * 智能设备
     */
    public static final String MINE_SMART_DEVICE = PREFIX_V20 + "mine_smart_device";

    /**
     * 消息中心
     */
    public static final String MINE_MESSAGE_CENTER = PREFIX_V20 + "mine_message_center";

    /**
     * 我的信息
     */
    public static final String MINE_INFO = PREFIX_V20 + "mine_info";

    /**
     * v30我的14天统计图
     */
    public static final String MY_14DAY = PREFIX_V30 + "my_14day";

    /**
     * v30我的GoPro
     */
    public static final String MINE_GOPRO = PREFIX_V30 + "mine_gopro";

    /**
     * 点击地图导航图标
     */
    public static final String MAP_PRO_MAP_CLICK = PREFIX_V30 + "map_promapclick";


    /**
     * 我的资料
     */
    public static final String MINE_INFO_PROFILE = PREFIX_V20 + "mine_info_profile";

    /**
     * 我的名片分享
     */
    public static final String MINE_INFO_CARD_ENTRY = PREFIX_V20 + "mine_info_card_entry";

    /**
     * 我的名片保存
     */
    public static final String MINE_INFO_CARD_SAVE = PREFIX_V20 + "mine_info_card_save";

    /**
     * 心率（我的信息-设备配置项）
     */
    public static final String MINE_INFO_HR_SECTION = PREFIX_V20 + "mine_info_hr_section";

    /**
     * 踏频（我的信息-设备配置项）
     */
    public static final String MINE_INFO_CA_SECTION = PREFIX_V20 + "mine_info_ca_section";

    /**
     * 功率（我的信息-设备配置项）
     */
    public static final String MINE_INFO_POWER_SECTION = PREFIX_V20 + "mine_info_power_section";

    /**
     * 轮周长（我的信息-）
     */
    public static final String MINE_INFO_WHEEL_PERIMETER = PREFIX_V20 + "mine_info_wheel_perimeter";

    /**
     * 绑定手机号（我的信息-）
     */
    public static final String MINE_INFO_BIND_PHONE = PREFIX_V20 + "mine_info_bind_phone";

    /**
     * 绑定邮箱（我的信息-）
     */
    public static final String MINE_INFO_BIND_EMAIL = PREFIX_V20 + "mine_info_bind_email";

    /**
     * 修改密码（我的信息-）
     */
    public static final String MINE_INFO_MODIFY_PASSWORD = PREFIX_V20 + "mine_info_modify_password";

    /**
     * 绑定QQ（我的信息-）
     */
    public static final String MINE_INFO_BIND_QQ = PREFIX_V20 + "mine_info_bind_qq";

    /**
     * 绑定微信（我的信息-）
     */
    public static final String MINE_INFO_BIND_WECHAT = PREFIX_V20 + "mine_info_bind_wechat";

    /**
     * 绑定微博（我的信息-）
     */
    public static final String MINE_INFO_BIND_WEIBO = PREFIX_V20 + "mine_info_bind_weibo";

    /**
     * 踏频连接（我的-智能设备）
     */
    public static final String MINE_SD_CA_CONNECTED = PREFIX_V20 + "mine_sd_ca_connected";

    /**
     * 心率连接（我的-智能设备）
     */
    public static final String MINE_SD_HR_CONNECTED = PREFIX_V20 + "mine_sd_hr_connected";

    /**
     * 蓝牙车锁连接（我的-智能设备）
     */
    public static final String MINE_SD_BC_CONNECTED = PREFIX_V20 + "mine_sd_bc_connected";

    /**
     * 功率连接（我的-智能设备）
     */
    public static final String MINE_SD_X1_CONNECTED = PREFIX_V20 + "mine_sd_x1_connected";

    /**
     * Qi连接（我的-智能设备）
     */
    public static final String MINE_SD_QI_CONNECTED = PREFIX_V20 + "mine_sd_qi_connected";

    /**
     * 消息-话题详情
     */
    public static final String NOTIFICATION_TOPIC_DETAIL = PREFIX_V20 + "notification_topic_detail";

    /******************其他********************/

    /**
     * 骑行电池统计
     */
    public static final String BATTERY_STATISTICS = PREFIX_V20 + "battery_statistics";

    /**
     * 从其他人的轨迹页中的点击个人信息按钮进入个人信息页
     */
    public static final String CHECK_OTHERS_FROM_IM = PREFIX_V20 + "check_others_From_IM";

    /**
     * 从排行榜点击进入个人信息页
     */
    public static final String CHECK_OTHERS_FROM_RANK = PREFIX_V20 + "check_others_From_RANK";

    /**
     * 点击查看其他人
     */
    public static final String CHECK_OTHERS = PREFIX_V20 + "check_others";

    /**
     * 动弹点击进入轨迹
     */
    public static final String CHECK_OTHERS_TRACK = PREFIX_V20 + "check_others_track";

    /**
     * 从个人信息页进入位置共享
     */
    public static final String PARTNER_LOCATION_SHARE_ENTRY = PREFIX_V20 + "zte_location_share_entry";

    /**
     * 创建新俱乐部
     */
    public static final String PARTNER_CLUB_CREATE = PREFIX_V20 + "zte_club_create";


    /**
     * 申请加入俱乐部
     */
    public static final String PARTNER_CLUB_JOIN = PREFIX_V20 + "zte_club_join";

    /******************分享********************/

    /**
     * 分享水印
     */
    public static final String SHARE_WATER_PHOTO = PREFIX_V20 + "share_water_photo";

    /**
     * 分享已获得勋章
     */
    public static final String SHARE_ALREADY_GET_MEDAL = PREFIX_V20 + "share_already_get_medal";

    /**
     * 分享他人的路段
     */
    public static final String SHARE_OTHER_SEGMENT_INFO = PREFIX_V20 + "share_other_segment_info";

    /**
     * 分享自己的路段
     */
    public static final String SHARE_SELF_SEGMENT_INFO = PREFIX_V20 + "share_self_segment_info";

    /**
     * 分享其他人运动记录
     */
    public static final String SHARE_OTHER_WORKOUT_INFO = PREFIX_V20 + "share_other_workout_info";

    /**
     * 分享自己的运动记录
     */
    public static final String SHARE_SELF_WORKOUT_INFO = PREFIX_V20 + "share_self_workout_info";

    /**
     * 分享轨迹
     */
    public static final String TRACK_SHARE = PREFIX_V20 + "track_share";

    /**
     * 分享运动列表中的地图
     */
    public static final String SHARE_SPORT_MAP = PREFIX_V20 + "share_sport_map";

    /**
     * 分享资讯
     */
    public static final String SHARE_NEWS = PREFIX_V20 + "share_xingzhe_news";

    /**
     * 分享活动详情
     */
    public static final String SHARE_EVENT_DETAIL = PREFIX_V20 + "share_event_detail";

    /**
     * 分享话题详情
     */
    public static final String SHARE_TOPIC_DETAIL = PREFIX_V20 + "share_topic_detail";

    /**
     * 分享赛事列表
     */
    public static final String SHARE_COMPETITION_LIST = PREFIX_V20 + "share_competition_list";

    /**
     * 分享赛事详情
     */
    public static final String SHARE_COMPETITION_DETAIL = PREFIX_V20 + "share_competition_detail";

    /**
     * 分享路书详情
     */
    public static final String LUSHU_SHARE = PREFIX_V20 + "lushu_share";

    /******************评论人********************/

    /**
     * 评论轨迹
     */
    public static final String TRACK_COMMENT = PREFIX_V20 + "track_comment";

    /**
     * 评论路段
     */
    public static final String SEGMENT_COMMENT = PREFIX_V20 + "segement_comment";

    /**
     * xing轨迹
     */
    public static final String TRACK_XING = PREFIX_V20 + "track_xing";

    /**
     * xing路段
     */
    public static final String SEGMENT_XING = PREFIX_V20 + "segement_xing";

    /******************俱乐部********************/

    /**
     * 俱乐部搜索俱乐部
     */
    public static final String CLUB_SEARCH = PREFIX_V20 + "club_search";

    /**
     * 点击二维码进入俱乐部
     */
    public static final String CLUB_INFORMATION = PREFIX_V20 + "club_information";

    /**
     * 点击二维码退出俱乐部
     */
    public static final String CLUB_INFORMATION_QUIT = PREFIX_V20 + "club_information_quit";

    /**
     * 已加入俱乐部：列表
     */
    public static final String CLUB_LIST = PREFIX_V20 + "club_list";

    /**
     * 创建新俱乐部
     */
    public static final String CLUB_LIST_CREATE = PREFIX_V20 + "club_list_creat";

    /**
     * 设置：未加入俱乐部、申请禁止操作
     */
    public static final String CLUB_LIST_SET = PREFIX_V20 + "club_list_set";

    /**
     * 申请禁止操作：退出、更改
     */
    public static final String CLUB_LIST_SET_CHANGE = PREFIX_V20 + "club_list_set_change";

    /**
     * 分享：未加入俱乐部：申请禁止操作
     */
    public static final String CLUB_SHARE = PREFIX_V20 + "club_share";

    /**
     * 周月：未加入俱乐部：申请禁止操作
     */
    public static final String CLUB_CUP = PREFIX_V20 + "club_cup";

    /**
     * 周月：周月杯
     */
    public static final String CLUB_CUP_MONTH = PREFIX_V20 + "club_cup_month";

    /**
     * 周月：周月杯历史进入历史
     */
    public static final String CLUB_CUP_HISTORY = PREFIX_V20 + "club_cup_history";

    /**
     * 动弹：未加入俱乐部：申请禁止操作
     */
    public static final String CLUB_CHAT = PREFIX_V20 + "club_chat";

    /**
     * 队员：未加入俱乐部：申请禁止操作
     */
    public static final String CLUB_TEAMMEMBER = PREFIX_V20 + "club_teammember";

    /**
     * 已加入：活动列表
     */
    public static final String CLUB_ACTIVITY = PREFIX_V20 + "club_activity";

    /**
     * 发布活动（模板发布）
     */
    public static final String CLUB_ACTIVITY_RELEASE = PREFIX_V20 + "club_activity_release";

    /**
     * 我的活动
     */
    public static final String CLUB_ACTIVITY_MY = PREFIX_V20 + "club_activity_my";

    /**
     * 我创建的活动
     */
    public static final String CLUB_ACTIVITY_MY_CREATE = PREFIX_V20 + "club_activity_my_creat";

    /**
     * 我发布的活动
     */
    public static final String CLUB_ACTIVITY_MY_RELEASE = PREFIX_V20 + "club_activity_my_release";

    /**
     * 动弹：发表话题
     */
    public static final String CLUB_TRACK = PREFIX_V20 + "club_track";

    /**
     * 本地排行
     */
    public static final String CLUB_RANK_LOCAL = PREFIX_V20 + "club_rank_local";

    /**
     * 管理
     */
    public static final String CLUB_MANAGE = PREFIX_V20 + "club_manage";

    /**
     * 管理：俱乐部信息（编辑）
     */
    public static final String CLUB_MANAGE_DETAIL = PREFIX_V20 + "club_manage_detail";

    /**
     * 管理：发布公告
     */
    public static final String CLUB_MANAGE_NOTICE = PREFIX_V20 + "club_manage_notice";

    /**
     * 发布公告（模板发布）
     */
    public static final String CLUB_MANAGE_NOTICE_RELEASE = PREFIX_V20 + "club_manage_notice_release";

    /**
     * 创建活动（模板创建）
     */
    public static final String CLUB_MANAGE_ACTIVITY = PREFIX_V20 + "club_manage_activity";

    /**
     * 管理：队员列表
     */
    public static final String CLUB_MANAGE_TEAMMEMBER = PREFIX_V20 + "club_manage_teammember";

    /**
     * 管理：设为副管理
     */
    public static final String CLUB_MANAGE_VICE = PREFIX_V20 + "club_manage_vice";

    /**
     * 管理：数据统计
     */
    public static final String CLUB_MANAGE_DATA = PREFIX_V20 + "club_manage_data";

    /**
     * 管理：解散俱乐部
     */
    public static final String CLUB_MANAGE_DELETE = PREFIX_V20 + "club_manage_delete";

    /**
     * 管理：转移管理员
     */
    public static final String CLUB_MANAGE_TRANSFER = PREFIX_V20 + "club_manage_transfer";

    /**
     * 我要申请
     */
    public static final String CLUB_APPLY = PREFIX_V20 + "club_apply";

    /**
     * 俱乐部-俱乐部动态-置顶
     */
    public static final String CLUB_FEED_TOP = PREFIX_V20 + "club_feed_top";

    /**
     * 俱乐部-俱乐部动态-删除
     */
    public static final String CLUB_FEED_DELETE = PREFIX_V20 + "club_feed_delete";

    /**
     * 俱乐部-俱乐部动态-点赞
     */
    public static final String CLUB_FEED_XING = PREFIX_V20 + "club_feed_xing";

    /**
     * 俱乐部-俱乐部动态-评论
     */
    public static final String CLUB_FEED_COMMENT = PREFIX_V20 + "club_feed_comment";

    /**
     * 俱乐部-俱乐部动态-路段挑战
     */
    public static final String CLUB_FEED_SEGMENT = PREFIX_V20 + "club_feed_segement";

    /**
     * 俱乐部-我的俱乐部-队员位置
     */
    public static final String CLUB_TEAMMEMBER_LOCATION = PREFIX_V20 + "club_teammember_location";

    /**
     * 俱乐部-月度统计-分享
     */
    public static final String CLUB_FEED_MONTHLY_SHARE = PREFIX_V20 + "club_feed_monthly_share";

    /**
     * 我的设备分享
     */
    public static final String MY_DEVICE_ARTICLE = PREFIX_V20 + "my_device_article";

    /**
     * 我的设备购买
     */
    public static final String MY_DEVICE_TAOBAO = PREFIX_V20 + "my_device_taobao";

    /**
     * 开屏广告点击
     */
    public static final String START_AD_CLICK = PREFIX_V20 + "start_ad_click";

    /**
     * 开屏广告关闭
     */
    public static final String START_AD_CLOSE = PREFIX_V20 + "start_ad_close";

    /**
     * 新功能弹出框点击
     */
    public static final String POPVIEW_CLICK = PREFIX_V20 + "popview_click";

    /**
     * 新功能弹出框关闭
     */
    public static final String POPVIEW_CLOSE = PREFIX_V20 + "popview_close";

    /**
     * 我的广告点击
     */
    public static final String MY_AD_CLICK = PREFIX_V20 + "my_ad_click";

    /**
     * 我的广告关闭
     */
    public static final String MY_AD_CLOSE = PREFIX_V20 + "my_ad_close";


    /**
     * 我的广告1点击
     */
    public static final String MY_AD1_CLICK = PREFIX_V30 + "my_ad1_click";

    /******************排行********************/

    /**
     * P排行-本地-年度
     */
    public static final String P_RANK_LOCAL_YEAR = PREFIX_V20 + "P_rank_local_year";

    /**
     * P排行-本地-月度
     */
    public static final String P_RANK_LOCAL_MONTH = PREFIX_V20 + "P_rank_local_month";

    /**
     * P排行-全国-年度
     */
    public static final String P_RANK_NATION_YEAR = PREFIX_V20 + "P_rank_nation_year";

    /**
     * P排行-全国-月度
     */
    public static final String P_RANK_NATION_MONTH = PREFIX_V20 + "P_rank_nation_month";

    /**
     * C排行-本地-年度
     */
    public static final String C_RANK_LOCAL_YEAR = PREFIX_V20 + "C_rank_local_year";

    /**
     * C排行-本地-月度
     */
    public static final String C_RANK_LOCAL_MONTH = PREFIX_V20 + "C_rank_local_month";

    /**
     * C排行-全国-年度
     */
    public static final String C_RANK_NATION_YEAR = PREFIX_V20 + "C_rank_nation_year";

    /**
     * C排行-全国-月度
     */
    public static final String C_RANK_NATION_MONTH = PREFIX_V20 + "C_rank_nation_month";

    /******************关注********************/

    /**
     * 我的关注
     */
    public static final String MINE_FOLLOWS = PREFIX_V20 + "mine_follows";

    /**
     * 我的粉丝
     */
    public static final String MINE_FANS = PREFIX_V20 + "mine_fans";

    /**
     * 他人的关注
     */
    public static final String OTHERS_FOLLOWS = PREFIX_V20 + "others_follows";

    /**
     * 他人的粉丝
     */
    public static final String OTHERS_FANS = PREFIX_V20 + "others_fans";

    /**
     * 关注某人
     */
    public static final String FOLLOW_SOMEONE = PREFIX_V20 + "follow_someone";

    /**
     * 等级介绍
     */
    public static final String LEVEL_INTRODUCE = PREFIX_V20 + "level_introduce";

    /**
     * 等级礼包
     */
    public static final String LEVEL_GIFT = PREFIX_V20 + "level_gift";

    /**
     * 进入工程模式
     */
    public static final String ENGINE_MODE_ENTER = PREFIX_V20 + "engine_mode_enter";

    /**
     * GPS定位时间
     */
    public static final String GPS_LOCATED_TIME = PREFIX_V20 + "gps_located_time";

    /******************车店********************/

    /**
     * 地图车店
     */
    public static final String MAP_POI_SHOP = PREFIX_V20 + "Map_poi_shop";

    /**
     * 地图车店导航
     */
    public static final String MAP_POI_SHOP_NAVIGATION = PREFIX_V20 + "Map_poi_shop_navigation";

    /**
     * 车店导航
     */
    public static final String SHOP_NAVIGATION = PREFIX_V20 + "shop_navigation";

    /**
     * 车店收藏
     */
    public static final String SHOP_COLLECTION = PREFIX_V20 + "shop_collection";

    /**
     * 我收藏的车店
     */
    public static final String SHOP_COLLECTION_MINE = PREFIX_V20 + "shop_collection_mine";

    /**
     * 创建车店
     */
    public static final String SHOP_CREATION = PREFIX_V20 + "shop_creation";

    /**
     * 车店评论
     */
    public static final String SHOP_COMMENT = PREFIX_V20 + "shop_comment";

    /**
     * 车店电话
     */
    public static final String SHOP_CALL = PREFIX_V20 + "shop_call";

    /**
     * 地图车店信息
     */
    public static final String MAP_SHOP_INFORMATION = PREFIX_V20 + "Map_shop_information";

    /**
     * 车店信息
     */
    public static final String SHOP_INFORMATION = PREFIX_V20 + "shop_information";

    /**
     * 拍摄照片
     */
    public static final String TAKE_PHOTO = PREFIX_V20 + "take_photo";

    /**
     * 上传照片
     */
    public static final String UPLOAD_PHOTO = PREFIX_V20 + "upload_photo";

    /******************运动地图********************/

    /**
     * 运动地图
     */
    public static final String SPORTMAP = PREFIX_V20 + "sportmap";

    /**
     * 运动地图-路书
     */
    public static final String SPORTMAP_ROADBOOK = PREFIX_V20 + "sportmap_roadbook";

    /**
     * 运动地图-路书快速导航
     */
    public static final String SPORTMAP_ROADBOOK_FAST_NAVIGATION = PREFIX_V20 + "sportmap_roadbook_fastnavigation";

    /**
     * 运动地图-路书加载
     */
    public static final String SPORTMAP_ROADBOOK_LOADING = PREFIX_V20 + "sportmap_roadbook_loading";

    /**
     * 运动地图-地图
     */
    public static final String SPORTMAP_MAP = PREFIX_V20 + "sportmap_map";

    /**
     * 运动地图-工具
     */
    public static final String SPORTMAP_TOOL = PREFIX_V20 + "sportmap_tool";

    /**
     * 运动地图-工具-距离
     */
    public static final String SPORTMAP_TOOL_DISTANCE = PREFIX_V20 + "sportmap_tool_distance";

    /**
     * 运动地图-工具-海拔
     */
    public static final String SPORTMAP_TOOL_ALTITUDE = PREFIX_V20 + "sportmap_tool_altitude";

    /**
     * 运动地图-工具-SOS
     */
    public static final String SPORTMAP_TOOL_SOS = PREFIX_V20 + "sportmap_tool_sos";

    /**
     * 运动地图-队员位置
     */
    public static final String SPORTMAP_TEAMMATE = PREFIX_V20 + "sportmap_teammate";

    /**
     * 运动地图-导航
     */
    public static final String SPORTMAP_NAVIGATION = PREFIX_V20 + "sportmap_navigation";

    /**
     * 运动记录失败
     */
    public static final String WORKOUT_FAILED = PREFIX_V20 + "workout_failed";

    /******************发现更多********************/
    /**
     * 新鲜-最新时间
     */
    public static final String DISCOVER_NEW_TIME = PREFIX_V20 + "discover_new_time";

    /**
     * 新鲜-最热时间
     */
    public static final String DISCOVER_OLD_TIME = PREFIX_V20 + "discover_old_time";

    /**
     * 新鲜-页面加载
     */
    public static final String DISCOVER_LOADING = PREFIX_V20 + "discover_loading";

    /**
     * 路书-全部路书
     */
    public static final String DISCOVER_ROUTEBOOK_TIME = PREFIX_V20 + "discover_routebook_time";

    /**
     * 路书-俱乐部
     */
    public static final String DISCOVER_CLUB_TIME = PREFIX_V20 + "discover_club_time";

    /**
     * 路书-优惠券
     */
    public static final String DISCOVER_COUPON_TIME = PREFIX_V20 + "discover_coupon_time";

    /**
     * 路书-赚币
     */
    public static final String DISCOVER_XZB_TIME = PREFIX_V20 + "discover_xzb_time";

    /**
     * 路书-活动赛
     */
    public static final String DISCOVER_ACTIVITY_TIME = PREFIX_V20 + "discover_activity_time";

    /**
     * 路书-挑战赛
     */
    public static final String DISCOVER_EVENT_TIME = PREFIX_V20 + "discover_event_time";

    /**
     * 路书-新鲜资讯
     */
    public static final String DISCOVER_NEWS_TIME = PREFIX_V20 + "discover_news_time";

    /**
     * 路书-收藏路书
     */
    public static final String DISCOVER_ROUTEBOOK_COLLECTION_TIME = PREFIX_V20 + "discover_routebook_collection_time";

    /**
     * 路书-广告1
     */
    public static final String DISCOVER_AD1_TIME = PREFIX_V20 + "discover_ad1_time";

    /**
     * 路书-广告2
     */
    public static final String DISCOVER_AD2_TIME = PREFIX_V20 + "discover_ad2_time";

    /**
     * 路书-广告3
     */
    public static final String DISCOVER_AD3_TIME = PREFIX_V20 + "discover_ad3_time";

    /**
     * 路书-广告10
     */
    public static final String DISCOVER_AD10_TIME = PREFIX_V20 + "discover_ad10_time";

    /**
     * 路书-广告20
     */
    public static final String DISCOVER_AD20_TIME = PREFIX_V20 + "discover_ad20_time";

    /**
     * tags-全部路书
     */
    public static final String DISCOVER_ROUTEBOOK_TAG_TIME = PREFIX_V20 + "discover_routebook_tag_time";

    /**
     * tags-俱乐部
     */
    public static final String DISCOVER_CLUB_TAG_TIME = PREFIX_V20 + "discover_club_tag_time";

    /**
     * tags-优惠券
     */
    public static final String DISCOVER_COUPON_TAG_TIME = PREFIX_V20 + "discover_coupon_tag_time";

    /**
     * tags-赚币
     */
    public static final String DISCOVER_XZB_TAG_TIME = PREFIX_V20 + "discover_xzb_tag_time";

    /**
     * tags-活动赛
     */
    public static final String DISCOVER_ACTIVITY_TAG_TIME = PREFIX_V20 + "discover_activity_tag_time";

    /**
     * tags-挑战赛
     */
    public static final String DISCOVER_EVENT_TAG_TIME = PREFIX_V20 + "discover_event_tag_time";

    /**
     * tags-新鲜资讯
     */
    public static final String DISCOVER_NEWS_TAG_TIME = PREFIX_V20 + "discover_news_tag_time";

    /**
     * tags-收藏路书
     */
    public static final String DISCOVER_ROUTEBOOK_COLLECTION_TAG_TIME = PREFIX_V20 + "discover_routebook_collection_tag_time";


    /******************运动********************/

    /**
     * 底部导航sport
     */
    public static final String SPORT_TAB = PREFIX_V30 + "sport_tab";

    /**
     * 开始/暂停/继续
     */
    public static final String START_STOP = PREFIX_V30 + "start_stop";

    /**
     * 停止滑动按钮
     */
    public static final String STOP_SLIP = PREFIX_V30 + "stop_slip";

    /**
     * 更多
     */
    public static final String SPORT_MENU = PREFIX_V30 + "sport_menu";

    /**
     * 停止-继续
     */
    public static final String GO_ON = PREFIX_V30 + "go_on";

    /**
     * 停止-舍弃
     */
    public static final String SPORT_HIDE = PREFIX_V30 + "sport_hide";

    /**
     * GPS定位时间
     */
    public static final String V30_GPS_LOCATED_TIME = PREFIX_V30 + "gps_located_time";

    /**
     * 上传照片
     */
    public static final String V30_UPLOAD_PHOTO = PREFIX_V30 + "upload_photo";

    /**
     * 拍摄照片
     */
    public static final String V30_TAKE_PHOTO = PREFIX_V30 + "take_photo";
    /**
     * 相册选取照片
     */
    public static final String SELECT_PHOTO = PREFIX_V30 + "select_photo";
    /**
     * 点击地图
     */
    public static final String CLICK_MAP = PREFIX_V30 + "click_map";
    /**
     * 点击表盘切换
     */
    public static final String CLICK_DIAL = PREFIX_V30 + "click_dial";
    /**
     * 向左或向右滑动表盘切换
     */
    public static final String SLIP_DIAL = PREFIX_V30 + "slip_dial";

    /******************地图导航********************/

    /**
     * 导航
     */
    public static final String MAP_NAVIGATION = PREFIX_V30 + "map_navigation";

    /**
     * 目的地
     */
    public static final String MAP_NAVIGATION_DESTINATION = PREFIX_V30 + "map_navigation_destination";

    /**
     * 开始导航
     */
    public static final String MAP_NAVIGATION_CLICK = PREFIX_V30 + "map_navigation_click";

    /**
     * 谷歌地形图
     */
    public static final String V30_MAP_TILE_G_T = PREFIX_V30 + "map_tile_g_t";

    /**
     * 谷歌卫星图
     */
    public static final String V30_MAP_TILE_G_S = PREFIX_V30 + "map_tile_g_s";

    /**
     * 谷歌普通
     */
    public static final String V30_MAP_TILE_G_N = PREFIX_V30 + "map_tile_g_n";

    /**
     * 百度卫星图
     */
    public static final String V30_MAP_TILE_BD_S = PREFIX_V30 + "map_tile_bd_s";

    /**
     * 百度普通图
     */
    public static final String V30_MAP_TILE_BD_N = PREFIX_V30 + "map_tile_bd_n";

    /**
     * 离线地图
     */
    public static final String MAP_OFFLINE = PREFIX_V30 + "map_offline";

    /**
     * 工具-SOS
     */
    public static final String MAP_TOOL_SOS = PREFIX_V30 + "map_tool_sos";

    /**
     * 工具-海拔
     */
    public static final String MAP_TOOL_ALTITUDE = PREFIX_V30 + "map_tool_altitude";

    /**
     * 工具-距离
     */
    public static final String MAP_TOOL_DISTANCE = PREFIX_V30 + "map_tool_distance";

    /**
     * 队员位置
     */
    public static final String MAP_TEAMMATE = PREFIX_V30 + "map_teammate";

    /******************运动设置********************/

    /**
     * 语音播报
     */
    public static final String SETTING_VOICE = PREFIX_V30 + "setting_voice";

    /**
     * 语音播报开关
     */
    public static final String SETTING_VOICE_OPEN = PREFIX_V30 + "setting_voice_open";

    /**
     * 心率
     */
    public static final String SETTING_BPM_OPEN = PREFIX_V30 + "setting_bpm_open";

    /**
     * 速度
     */
    public static final String SETTING_SPEED_OPEN = PREFIX_V30 + "setting_speed_open";

    /**
     * 设备导航
     */
    public static final String SETTING_GPS_LOCATION_GPS = PREFIX_V30 + "setting_gps_location_gps";

    /**
     * 地图自动旋转开
     */
    public static final String SETTING_LOCATION_OPEN = PREFIX_V30 + "setting_location_open";

    /**
     * 地图自动旋转关
     */
    public static final String SETTING_LOCATION_CLOSE = PREFIX_V30 + "setting_location_close";

    /**
     * 离线地图包
     */
    public static final String SETTING_MAP_OFFLINE = PREFIX_V30 + "setting_map_offline";

    /**
     * 配置传感器-踏频帮助
     */
    public static final String SETTING_RPM_HELP = PREFIX_V30 + "setting_rpm_help";

    /**
     * 智能设备
     */
    public static final String SETTING_SMART_DEVICE = PREFIX_V30 + "setting_smartdevice";

    /**
     * 夜间模式-开
     */
    public static final String SETTING_NIGHT_OPEN = PREFIX_V30 + "setting_night_open";

    /**
     * 夜间模式-关
     */
    public static final String SETTING_NIGHT_CLOSE = PREFIX_V30 + "setting_night_close";


    /**
     * 省电模式-开
     */
    public static final String SETTING_POWER_SAVING_OPEN = PREFIX_V30 + "setting_powersaving_open";

    /**
     * 省电模式-关
     */
    public static final String SETTING_POWER_SAVING_CLOSE = PREFIX_V30 + "setting_powersaving_close";

    /**
     * 在之前基础上更多
     */
    public static final String SETTING_MORE = PREFIX_V30 + "setting_more";


    /******************表盘相关********************/

    /**
     * 表盘编辑
     */
    public static final String DIAL_EDIT = PREFIX_V30 + "dial_edit";

    /**
     * 运动-经典表盘大
     */
    public static final String DIAL_EDIT_CLASSIC = PREFIX_V30 + "dial_edit_classic";

    /**
     * 运动-跑步动态大
     */
    public static final String DIAL_EDIT_RUN = PREFIX_V30 + "dial_edit_run";

    /**
     * 运动-经典登山大
     */
    public static final String DIAL_EDIT_HIKING = PREFIX_V30 + "dial_edit_hiking";

    /**
     * 运动-PRO表盘大
     */
    public static final String DIAL_EDIT_PRO = PREFIX_V30 + "dial_edit_pro";

    /**
     * 运动-编辑+
     */
    public static final String DIAL_EDIT_ADD = PREFIX_V30 + "dial_edit_add";

    /**
     * 表盘PRO选择数据
     */
    public static final String DIAL_PRO_SELECT_DATA = PREFIX_V30 + "dial_pro_select_data";

    /**
     * 表盘保存成功
     */
    public static final String DIAL_SAVE = PREFIX_V30 + "dial_save";

    /**
     * 心率设备
     */
    public static final String DIAL_ADD_BPM_DEVICE = PREFIX_V30 + "dial_add_bpm_device";

    /**
     * 踏频设备
     */
    public static final String DIAL_ADD_RPM_DEVICE = PREFIX_V30 + "dial_add_rpm_device";

    /**
     * 更多添加表盘
     */
    public static final String ADD_DIAL = PREFIX_V30 + "add_dial";

    /******************地图商家********************/
    /**
     * 底部商家按钮
     */
    public static final String MAP_SHOP = PREFIX_V30 + "map_shop";

    /**
     * 地图商家详情
     */
    public static final String MAP_SHOP_DETAILS = PREFIX_V30 + "map_shop_deails";

    /**
     * 地图商家导航
     */
    public static final String MAP_SHOP_NAVIGATION = PREFIX_V30 + "map_shop_navigation";

    /******************地图红包********************/
    /**
     * 地图红包按钮
     */
    public static final String MAP_RED_PACKET = PREFIX_V30 + "map_redpacket";

    /**
     * 地图获取红包
     */
    public static final String MAP_RED_PACKET_GET = PREFIX_V30 + "map_redpacket_get";

    /**
     * 地图红包导航
     */
    public static final String MAP_RED_PACKET_NAVIGATION = PREFIX_V30 + "map_redpacket_navigation";

    /******************分享轨迹********************/
    /**
     * 其他按钮
     */
    public static final String V30_WORKOUT_UPLOAD_OTHER = PREFIX_V30 + "workout_upload_other";

    /**
     * 走路
     */
    public static final String V30_WORKOUT_UPLOAD_WALKING = PREFIX_V30 + "workout_upload_walking";

    /**
     * 跑步
     */
    public static final String V30_WORKOUT_UPLOAD_RUNNING = PREFIX_V30 + "workout_upload_running";

    /**
     * 骑行
     */
    public static final String V30_WORKOUT_UPLOAD_CYCLING = PREFIX_V30 + "workout_upload_cycling";

    /**
     * 训练
     */
    public static final String V30_WORKOUT_UPLOAD_TRAINING = PREFIX_V30 + "workout_upload_training";

    /**
     * 游泳
     */
    public static final String V30_WORKOUT_UPLOAD_SWIMMING = PREFIX_V30 + "workout_upload_swimming";

    /**
     * 滑雪
     */
    public static final String V30_WORKOUT_UPLOAD_SKIING = PREFIX_V30 + "workout_upload_skiing";

    /******************个人中心********************/
    /**
     * 我的点击
     */
    public static final String MINE_G = PREFIX_V30 + "mine_G";

    /**
     * 英雄之路
     */
    public static final String MINE_DEVICE_G = PREFIX_V30 + "mine_device_G";

    /**
     * 存储
     */
    public static final String G_STORAGE = PREFIX_V30 + "G_storage";

    /**
     * 关于
     */
    public static final String G_SETTING = PREFIX_V30 + "G_setting";

    /**
     * 更新固件
     */
    public static final String G_SETTING_FIRMWARE = PREFIX_V30 + "G_setting_Firmware";

    /**
     * 轨迹分享-保存
     */
    public static final String TRACK_SHARE_SAVE = PREFIX_V30 + "track_share_save";

    /**
     * 轨迹分享-网页
     */
    public static final String TRACK_SHARE_WEB = PREFIX_V30 + "track_share_web";

    /**
     * 轨迹分享-微博
     */
    public static final String TRACK_SHARE_WEIBO = PREFIX_V30 + "track_share_weibo";

    /**
     * 轨迹分享-QQ
     */
    public static final String TRACK_SHARE_QQ = PREFIX_V30 + "track_share_qq";

    /**
     * 轨迹分享-QQ空间
     */
    public static final String TRACK_SHARE_QZONE = PREFIX_V30 + "track_share_qzone";

    /**
     * 轨迹分享-微信朋友圈
     */
    public static final String TRACK_SHARE_WECHAT_MOMENTS = PREFIX_V30 + "track_share_wechat_moments";

    /**
     * 轨迹分享-微信
     */
    public static final String TRACK_SHARE_WECHAT = PREFIX_V30 + "track_share_wechat";

    /**
     * 路书分享-微博
     */
    public static final String LUSHU_SHARE_WEIBO = PREFIX_V30 + "lushu_share_weibo";

    /**
     * 路书分享-QQ
     */
    public static final String LUSHU_SHARE_QQ = PREFIX_V30 + "lushu_share_qq";

    /**
     * 路书分享-QQ空间
     */
    public static final String LUSHU_SHARE_QZONE = PREFIX_V30 + "lushu_share_qzone";

    /**
     * 路书分享-微信朋友圈
     */
    public static final String LUSHU_SHARE_WECHAT_MOMENTS = PREFIX_V30 + "lushu_share_wechat_moments";

    /**
     * 路书分享-微信
     */
    public static final String LUSHU_SHARE_WECHAT = PREFIX_V30 + "lushu_share_wechat";

    /**
     * 路书分享-保存
     */
    public static final String LUSHU_SHARE_SAVE = PREFIX_V30 + "lushu_share_save";

    /**
     * 路书分享-其他
     */
    public static final String LUSHU_SHARE_OTHER = PREFIX_V30 + "lushu_share_other";

    /******************智能设备********************/
    /**
     * 心率设备
     */
    public static final String LEARN_HEART = PREFIX_V30 + "learn_heart";
    /**
     * 功率设备
     */
    public static final String LEARN_POWER = PREFIX_V30 + "learn_power";
    /**
     * 踏频设备
     */
    public static final String LEARN_CADENCE = PREFIX_V30 + "learn_candence";

    /******************心率加速********************/
    /**
     * 我的热力轨迹心率加速
     */
    public static final String MY_HEAT_CLICK = PREFIX_V30 + "my_heat_click";
    /**
     * 轨迹详情热力轨迹心率加速
     */
    public static final String TRACE_HEAT_CLICK = PREFIX_V30 + "trace_heat_click";

    /******************300版轨迹相关********************/
    //合并文件与非合并文件
    public static final String TRACKLIST_TRACKMERGE = PREFIX_V30 + "tracklist_trackmerge";
    //GoPro轨迹文件合并与分离
    public static final String TRACKLIST_TRACKMERGE_GOPRO = PREFIX_V30 + "tracklist_trackmerge_gopro";
    //隐藏地图
    public static final String TRACK_HIDDEN_MAP = PREFIX_V30 + "track_hiddenmap";
    //跳入设置表盘
    public static final String SPORTS_DIAL_SETUP = PREFIX_V30 + "sports_dialsetup";
    //点击定制表盘
    public static final String SPORTS_PRO_DIAL = PREFIX_V30 + "sports_prodial";
    //轨迹详情中的3D模式
    public static final String TRACK_3D = PREFIX_V30 + "track_3d";
    //安卓手表
    public static final String ANDROID_WATCH_MAIBU = PREFIX_V30 + "android_watch_maibu";
    /**
     * Like its neighbours, this value is the text of ANDROID_WATCH followed by an underscore and
     * one more segment. It has no Javadoc, so the line comment above ANDROID_WATCH_MAIBU is the
     * only description of this group. Each of these values is computed independently from
     * PREFIX_V30, so removing or reordering one of them leaves the others' text unchanged.
     */
    public static final String ANDROID_WATCH_TENCENT = PREFIX_V30 + "android_watch_tencent";
    /**
     * The value is "v30_android_watch_android", so the word android appears twice: once in the
     * stem and once as the trailing segment. A search for that segment alone also matches the stem
     * inside every other watch key. Compare whole strings when telling these keys apart.
     */
    public static final String ANDROID_WATCH_ANDROID = PREFIX_V30 + "android_watch_android";
    /**
     * Follows the same stem-plus-segment pattern. The four segmented watch keys all share the
     * 18-character text "v30_android_watch_", made of the 4-character prefix, "android_" (8) and
     * "watch_" (6), and they differ only after it.
     */
    public static final String ANDROID_WATCH_PEBBLE = PREFIX_V30 + "android_watch_pebble";
    /**
     * The bare stem "v30_android_watch", with no trailing segment. Every other watch value in this
     * group begins with this exact text, so String.startsWith(ANDROID_WATCH) is true for all five
     * watch keys, while equals matches only this one. A check that must single out the bare key
     * has to use equals, or test the segmented keys first.
     */
    public static final String ANDROID_WATCH = PREFIX_V30 + "android_watch";

}
