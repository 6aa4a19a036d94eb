/*
 * Declares a posting queue for PostQueue tasks: posting with or without local image paths,
 * retrying all tasks, removing one, clearing the queue and checking whether a task is posting.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.PostQueue;

import java.util.List;

public interface PostQueuePresenter {

    void post(PostQueue task);

    void postWithImages(PostQueue task, List<String> localImgPaths);

    void retryAll();

    void remove(PostQueue task);

    void clearQueue();

    boolean isPosting(PostQueue task);
}
