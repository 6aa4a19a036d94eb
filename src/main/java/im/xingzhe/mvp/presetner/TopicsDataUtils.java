/*
 * Supplies forum channels cache-first and tracks a new-reply counter. loadTopics delivers the
 * cached TopicPlate entry at once and refreshes the cache in the background when it is stale. With
 * an empty cache, it fetches from ApiClient2, delivers the result, then caches it. The reply
 * counter and its update time live in AppSettings, read and written through its
 * BaseSharedPreference form.
 */
package im.xingzhe.mvp.presetner;

import com.alibaba.fastjson.JSON;

import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.model.json.Channel;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import org.json.JSONException;

public class TopicsDataUtils {

    private static final String TAG = "TopicsDataUtils";

    private static final String KEY_NEW_REPLY_COUNT = "new_topic_post_reply_count";
    private static final String KEY_HAS_NEW_REPLY = "has_new_topic_post_reply";
    public static final String ACTION_NEW_TOPIC_REPLY = "im.xingzhe.action.newTopicReply";
    public static final String KEY_TOPIC_UPDATE_TIME = "Topic_Update_Time";

    public interface TopicsCallback {
        void onFailure(String message);
        void onChannels(List<Channel> channels);
    }

    /**
     * Staleness limit in seconds, compared with currentTimeSeconds minus the entry's update time.
     */
    private static final long minUpdateInterval = 1;

    /**
     * Returns true when the cache was empty and a fetch was started, false when cached data was
     * delivered; callback may be null.
     */
    public static boolean loadTopics(final TopicsCallback callback) {
        List<CacheEntity> cacheEntityList = CacheManager.getInstance().findByType(CacheType.TopicPlate);

        if (cacheEntityList.isEmpty()) {
            // 拉取
            ApiClient2.getChannels(new BaseCallback() {
                @Override
                public void onSuccess(String responseString) throws JSONException {
                    ServerJson serverJson = JSON.parseObject(responseString, ServerJson.class);
                    BikeLogger.logDebug(TAG, "onResponseString: data = " + serverJson.getData());
                    if (callback != null) {
                        // The callback gets the parsed channels before the raw data is written to
                        // the cache.
                        callback.onChannels(serverJson.getData(Channel.class));
                    }
                    CacheManager.getInstance().put(CacheType.TopicPlate, serverJson.getData(), true);
                }

                @Override
                public void showError(String errorMsg) {
                    super.showError(errorMsg);
                    if (callback != null) {
                        // Failures reach the callback only on this path; the background refresh
                        // below adds no failure handling of its own.
                        callback.onFailure(errorMsg);
                    }
                }
            });
            return true;

        } else {

            List<Channel> channels;
            // Only the first cached entry is used.
            CacheEntity entity = cacheEntityList.get(0);
            if (callback != null) {
                channels = JSON.parseArray(entity.getContent(), Channel.class);
                callback.onChannels(channels);
            }

            long since = CacheManager.currentTimeSeconds() - entity.getUpdateTime();
            // For example, an entry written 5 seconds ago gives since = 5 > 1 and triggers a
            // refresh; the fresh data is only cached, so callers see it on their next load.
            if (since > minUpdateInterval) {
                ApiClient2.getChannels(new BaseCallback() {
                    @Override
                    public void onSuccess(String responseString) throws JSONException {
                        ServerJson serverJson = JSON.parseObject(responseString, ServerJson.class);
                        BikeLogger.logDebug(TAG, "onResponseString: data = " + serverJson.getData());
                        CacheManager.getInstance().put(CacheType.TopicPlate, serverJson.getData(), true);
                    }
                });
            }
            return false;
        }
    }

    public static Channel createTopicChannel() {
        Channel channel = new Channel();
        // A fixed channel built locally with server id 4, needing no network.
        channel.setServerId(4); // 有问必答
        channel.setName("有问必答");
        return channel;
    }

    public static boolean hasNewReply() {
        // Any positive stored count counts as a new reply.
        return getNewReplyCount() > 0;
    }

    public static int getNewReplyCount() {
        return ((BaseSharedPreference) AppSettings.getInstance()).getInt(KEY_NEW_REPLY_COUNT, 0);
    }

    public static void setNewReply(boolean newReply) {
        if (newReply) {
            // true adds one and stamps the time in milliseconds (a count of 2 becomes 3); false
            // resets the count to 0 and leaves the time as it was.
            int newReplyCount = ((BaseSharedPreference) AppSettings.getInstance()).getInt(KEY_NEW_REPLY_COUNT, 0);
            ((BaseSharedPreference) AppSettings.getInstance()).putValue(KEY_NEW_REPLY_COUNT, ++newReplyCount);
            ((BaseSharedPreference) AppSettings.getInstance()).putValue(KEY_TOPIC_UPDATE_TIME, System.currentTimeMillis());

        } else {
            ((BaseSharedPreference) AppSettings.getInstance()).putValue(KEY_NEW_REPLY_COUNT, 0);
        }
    }
}
