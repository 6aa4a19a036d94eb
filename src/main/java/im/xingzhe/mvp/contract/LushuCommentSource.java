package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.LushuComment;

import java.util.List;

import rx.Observable;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface LushuCommentSource {

    /**
     * 加载路书评论信息
     *
     * @param lushu
     * @return
     */
    Observable<List<LushuComment>> loadLushuComments(Lushu lushu);

    /**
     * 加载路书评论信息
     * @param lushu
     * @return
     */
    Observable<List<LushuComment>> loadLushuCommentPage(Lushu lushu, int size);

    /**
     * Takes only the route book. Unlike loadLushuCommentPage, there is no size argument.
     */
    Observable<List<LushuComment>> loadHotComments(Lushu lushu);

    /**
     * 发布路书
     *
     * @param lushu
     * @return
     */
    Observable<Lushu> publishLushu(Lushu lushu);

    /**
     * 更新路书信息
     *
     * @param lushu
     * @return
     */
    Observable<Lushu> updateLushu(Lushu lushu);

    /**
     * Like publish and update, share takes and emits a Lushu.
     */
    Observable<Lushu> shareLushu(Lushu lushu);

    /**
     * 喜欢/取消喜欢 评论
     */
    Observable<Boolean> likeComment(long serverId, int objectId);

    /**
     * 删除自己的评论
     * @param commentId
     * @param lushuId
     * @return true 删除成功，false 删除失败
     */
    Observable<Boolean> deleteComment(long commentId, long lushuId);

}
