/*
 * Stores string content as CacheEntity records through SugarRecord. Each record carries a
 * CacheType number, an optional sub type, an update time and an absolute expiry in seconds. Every
 * lookup keeps only rows whose expire is later than now, so stale rows are hidden even before they
 * are deleted. Each getInstance call also runs a purge check: the last purge time is read from
 * AppSettings once, and when more than a day has passed, expired rows are deleted and the new time
 * is saved. put with overwrite deletes the matching rows before saving the new one.
 */
package im.xingzhe.common.cache;

import com.orm.SugarRecord;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.util.List;

public class CacheManager {

    /**
     * 默认30天过期
     */
    public static final long DEFAULT_EXPIRE_SECONDS = 60 * 60 * 24 * 30;

    /**
     * 记录清除缓存的时间, 每24小时清除一次过期缓存
     */
    public static final String CLEAR_TIME_KEY = "cache_clear_time";

    /**
     * Lazily created singleton; creation is not synchronized.
     */
    private static CacheManager instance;

    /**
     * 上次清除缓存的时间
     */
    private long lastClearTime = -1;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        // Runs on every call, not only at creation, so any access can trigger a purge.
        instance.clearExpiredIfDue();
        return instance;
    }

    /**
     * After release the next getInstance builds a fresh instance with lastClearTime -1, so the
     * stored purge time is read again.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    private CacheManager() { }

    /**
     * 根据类型寻找缓存
     *
     * @param type 缓存类型
     * @return 所有符合类型的缓存结果列表，按照更新时间倒排序，即新的在前面；当找不到结果时，返回空集合
     */
    public List<CacheEntity> findByType(CacheType type) {
        // The current time is passed as a string argument, and expire>? is strict, so a row whose
        // expire equals the current second is already excluded; rows come back newest first.
        return SugarRecord.find(CacheEntity.class, "type=? and expire>?",
                new String[]{String.valueOf(type.getValue()), Long.valueOf(currentTimeSeconds()).toString()},
                null,
                "update_time DESC",
                null);
    }

    /**
     * 根据类型和子类型寻找缓存
     *
     * @param type 缓存类型
     * @param subType 缓存子类型
     * @return 所有符合类型的缓存结果列表，按照更新时间倒排序，即新的在前面；当找不到结果时，返回空集合
     */
    public List<CacheEntity> findBySubType(CacheType type, long subType) {
        // Same filter as findByType, plus an exact match on sub_type.
        return SugarRecord.find(CacheEntity.class, "type=? and sub_type=? and expire>?",
                new String[]{String.valueOf(type.getValue()), String.valueOf(subType), Long.valueOf(currentTimeSeconds()).toString()},
                null,
                "update_time DESC",
                null);
    }

    /**
     * 根据缓存id寻找缓存
     *
     * @param cacheId 缓存id
     * @return 缓存记录或null
     */
    public CacheEntity findById(long cacheId) {
        // An expired row yields null here even while it is still in the table.
        List<CacheEntity> result = SugarRecord.find(CacheEntity.class, "id=? and expire>?",
                String.valueOf(cacheId),
                Long.valueOf(currentTimeSeconds()).toString());

        return result.isEmpty() ? null : result.get(0);
    }

    public CacheEntity put(CacheType type, String content, boolean overwrite) {
        return put(type, content, DEFAULT_EXPIRE_SECONDS, overwrite);
    }

    public CacheEntity put(CacheType type, String content, long expireSeconds, boolean overwrite) {
        // Sub type 0 means no sub type; with overwrite it clears the whole type.
        return put(type, 0L, content, expireSeconds, overwrite);
    }

    public CacheEntity put(CacheType type, long subType, String content, boolean overwrite) {
        return put(type, subType, content, DEFAULT_EXPIRE_SECONDS, overwrite);
    }

    /**
     * 缓存内容
     *
     * @param type 类型
     * @param subType 子项编号. 大于0时有效.
     * @param content 原始内容(比如JSON)
     * @param expireSeconds 过期秒数
     * @param overwrite 是否覆盖同一类型的数据(包括子项 )
     * @return 保存的缓存记录
     */
    public CacheEntity put(CacheType type, long subType, String content, long expireSeconds, boolean overwrite) {
        // With subType 0 or less, delete(type) removes every row of the type, including rows that
        // have sub types; a positive subType removes only that sub type's rows.
        if (overwrite) {
            if (subType > 0) {
                delete(type, subType);
            } else {
                delete(type);
            }
        }

        CacheEntity entity = new CacheEntity();
        entity.setType(type.getValue());
        // The sub type is set only when positive, so 0 or a negative value leaves the entity's
        // default.
        if (subType > 0) {
            entity.setSubType(subType);
        }
        entity.setContent(content);
        long now = currentTimeSeconds();
        entity.setUpdateTime(now);
        // Example: now=1000 with the default expiry gives expire=2,593,000; finds return the row
        // while now is below that value.
        entity.setExpire(now + expireSeconds);
        entity.save();
        return entity;
    }

    /**
     * 删除类型下的所有缓存
     *
     * @param type 类型
     */
    public void delete(CacheType type) {
        SugarRecord.deleteAll(CacheEntity.class, "type=?", String.valueOf(type.getValue()));
    }


    /**
     * 删除子类型下的所有缓存
     *
     * @param type 类型
     * @param subType 子类型
     */
    public void delete(CacheType type, long subType) {
        SugarRecord.deleteAll(CacheEntity.class, "type=? and sub_type=?", String.valueOf(type.getValue()), String.valueOf(subType));
    }

    /**
     * 删除指定的缓存项
     *
     * @param id 数据表记录编号
     */
    public void delete(long id) {
        SugarRecord.deleteAll(CacheEntity.class, "id=?", String.valueOf(id));
    }

    /**
     * 如果距上次清除已超过24小时，则清除过期缓存
     */
    @SuppressWarnings("ConstantConditions")
    private void clearExpiredIfDue() {
        // The stored time is read only once per instance; a value of 0 means no purge has been
        // recorded.
        if (lastClearTime < 0) {
            lastClearTime = ((BaseSharedPreference) AppSettings.getInstance()).getLong(CLEAR_TIME_KEY, 0);
        }
        long now = currentTimeSeconds();
        // Strictly more than 86,400 seconds. With a stored 0, the first check always purges.
        if (now - lastClearTime > 60 * 60 * 24) {
            // Set before purgeExpired, because purgeExpired saves lastClearTime to settings.
            lastClearTime = now;
            purgeExpired();
        }
    }

    /**
     * 清除过期缓存
     */
    public void purgeExpired() {
        // expire<? is strict, so a row with expire equal to now survives the purge but is already
        // hidden by the find queries. The saved time is whatever lastClearTime holds, which
        // clearExpiredIfDue sets just before calling this.
        SugarRecord.deleteAll(CacheEntity.class, "expire<?", Long.valueOf(currentTimeSeconds()).toString());
        ((BaseSharedPreference) AppSettings.getInstance()).putValue(CLEAR_TIME_KEY, Long.valueOf(lastClearTime));
    }

    /**
     * 当前时间(秒)
     */
    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, e.g. 1,700,000,999 ms gives 1,700,000 s.
        return System.currentTimeMillis() / 1000;
    }

}
