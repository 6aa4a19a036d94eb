/*
 * Keeps route book strings in an in-process ArrayMap keyed by string: put replaces any earlier
 * value for the same key, get returns null for an unknown key, and release empties the map.
 */
package im.xingzhe.model.lushu;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class InMemoryRouteBookCacheStrategy implements RouteBookCacheStrategy {

    private final Map<String, String> cache = new ArrayMap<>();

    @Override
    public void put(String key, String book) {
        cache.put(key, book);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void release() {
        cache.clear();
    }
}
