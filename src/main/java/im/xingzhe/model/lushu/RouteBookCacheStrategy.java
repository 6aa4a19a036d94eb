/*
 * Contract for storing and fetching route book strings by key, plus a release call.
 */
package im.xingzhe.model.lushu;

/**
 * 路书缓存策略
 */
public interface RouteBookCacheStrategy {

    void put(String key, String book);

    String get(String key);

    void release();
}
