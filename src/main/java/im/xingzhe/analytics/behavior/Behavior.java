package im.xingzhe.analytics.behavior;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * 用户行为
 */
public interface Behavior {
    /**
     * Values for mediaType() on share events.
     */
    public static final String QQ = "qq";
    public static final String QQ_ZONE = "qq_zone";
    public static final String SINA_WB = "sina_wb";
    public static final String EMAIL = "email";
    public static final String SMS = "sms";
    public static final String WECHAT_CIRCLE = "wechat_circle";
    public static final String WECHAT = "wechat";

    /*====  基础参数 Start ===*/
    public Behavior type(String type);
    public Behavior datetime(long timeInMills);
    public Behavior amount(double amount);
    public Behavior count(double count);
    public Behavior position(String position);
    public Behavior posType(String posType);

    public Behavior content(String content);
    public Behavior mediaType(String mediaType);
    public Behavior itemId(String itemId);
    public Behavior traceId(@Nullable String traceId);

    public Behavior userId(String userId);

    public Behavior put(String key, String value);

    /*==== 基础参数 End ===*/

    public Behavior view();

    public Behavior click();

    // 收藏
    public Behavior collect();

    // 取消收藏
    public Behavior uncollect();

    // 搜索结果点击
    public Behavior searchClick();

    // 评论
    public Behavior comment();

    // 分享
    public Behavior share();

    // 点赞
    public Behavior like();

    public Behavior dislike();

    // 打分
    public Behavior grade();

    // 购买
    public Behavior consume();

    // 使用
    public Behavior use();

    // 创建
    public Behavior create();

    // 下载
    public Behavior download();

    // 参加
    public Behavior join();

    /**
     * AnalyticsHelper.send reads this map, and uses its "bhv_type" value as the event page.
     */
    public Map<String, String> getProperties();

    public void send();

    // The item id and the sending under the names the screens call them by.

    default Behavior label(String label) {
        return put("label", label);
    }

    default Behavior withLabel(String label) {
        return put("label", label);
    }

}
