/*
 * Lists the cache categories. Each constant carries a fixed integer that CacheManager writes to
 * the type column and matches in queries and deletes, so renumbering a constant leaves its
 * existing rows unreachable. other maps to 0.
 */
package im.xingzhe.common.cache;

/**
 * 缓存类型, 用来区分缓存的对象
 */
public enum CacheType {

    /**
     * 话题版块
     */
    TopicPlate(1),

    /**
     * 消息/头条类型
     */
    NewsTypes(2),

    /**
     * 话题内容
     */
    TopicContent(3),

    /**
     * 头条消息内容
     */
    NewsContent(4),

    /**
     * 优惠券列表
     */
    Coupons(5),

    /**
     * 历史年份
     */
    HistoryYears(6),

    /**
     * 俱乐部
     */
    Club(7),

    /**
     * 路书评论
     */
    LushuComment(8),

    /**
     * 其它
     */
    other(0);

    private final int value;

    private CacheType(int value) {
        this.value = value;
    }

    /**
     * 存入数据库type字段的编号, 查询和删除时据此定位记录
     */
    public int getValue() {
        return value;
    }
}
