package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.PostQueue;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface PostQueueStore {

    /**
     * 查询待发送状态
     *
     * @return
     */
    List<PostQueue> loadPendingPosts();

    /**
     * 按类型查询动态列表
     *
     * @param type
     */
    Observable<List<PostQueue>> loadPosts(int type);

    /**
     * 查询待发送列表
     *
     * @param maxId
     * @param hasImage
     */
    Observable<List<PostQueue>> loadPostPage(int maxId, long deviceId, boolean hasImage);

    /**
     * 查询发送状态
     *
     * @param maxId
     * @param hasImage
     */
    List<PostQueue> getPostPage(int maxId, long deviceId, boolean hasImage);

    /**
     * 从新发送指定的动态
     *
     * @param postQueue 动态数据
     */
    Observable<Boolean> retryPost(PostQueue postQueue);

    /**
     * 删除发送动态对象
     *
     * @param postQueue
     */
    Observable<Boolean> removePost(PostQueue postQueue);

    /**
     * 从队列中移出动态
     *
     * @param postQueue
     * @return
     */
    Observable<Boolean> markPostFailed(PostQueue postQueue);

    /**
     * 从队列中移出动态
     *
     * @param postQueue
     * @return
     */
    Observable<Boolean> markPostSent(PostQueue postQueue);

    /**
     * 删除指定的动态
     *
     * @param postQueue 动态数据
     */
    Observable<Boolean> deletePost(PostQueue postQueue);

    /**
     * 取消发送
     *
     * @param postQueue
     * @return
     */
    Observable<Boolean> cancelPost(PostQueue postQueue);

    /**
     * 开始发送
     *
     * @param postQueue
     * @return
     */
    Observable<Boolean> enqueuePost(PostQueue postQueue);

    /**
     * 查询动态
     *
     * @param postQueue
     * @return
     */
    boolean isPostQueued(PostQueue postQueue);


    /**
     * Returns the payload synchronously. deviceId is a String here, but the page queries take it
     * as a long.
     */
    String buildPostPayload(String deviceId, int isPrivate);

    /**
     * Identifies the post by int id, and returns nothing.
     */
    void updatePostStatus(int id, int statusError);
}
