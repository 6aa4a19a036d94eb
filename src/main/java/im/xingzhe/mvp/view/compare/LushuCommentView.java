package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

/**
 * Lushu comment contract: comments arrive with their Lushu and a hasMore flag. Like, unlike and
 * favorite results each carry a success flag and an int code, and queued posts arrive as PostQueue
 * entries.
 */
public interface LushuCommentView extends MessageView {


    void showComments(List<LushuComment> comments, Lushu lushu, boolean hasMore);

    void setRefreshing(boolean refreshing);

    void showCommentEmpty();

    void hideCommentEmpty();

    void showLikeResult(Lushu lushu, boolean success, int code);

    void showUnlikeResult(Lushu lushu, boolean success, int code);

    /**
     * Unlike the like and unlike callbacks, this one takes the Lushu as its last parameter, not
     * its first.
     */
    void showFavoriteResult(boolean success, int code, Lushu lushu);

    void showPostQueue(List<PostQueue> postQueues);
}
