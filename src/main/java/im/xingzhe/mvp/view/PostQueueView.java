/*
 * Reports a PostQueue entry to the screen, with separate calls for queued and failed posts.
 */
package im.xingzhe.mvp.view;

import im.xingzhe.model.database.PostQueue;

public interface PostQueueView {

    void showQueuedPost(PostQueue postQueue);


    void showFailedPost(PostQueue postQueue);
}
