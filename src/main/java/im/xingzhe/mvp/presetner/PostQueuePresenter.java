/*
 * Sends queued user posts in the background, one post at a time for each post type, uploading
 * images before the text post and retrying failures automatically. pendingQueues holds the waiting
 * posts for each type, and runningTypes holds one bit for each type that is currently sending.
 * dispatch either parks a post behind a running post of its type, or marks it as sending, uploads
 * its cached images and then subscribes to the model observable chosen by the type. Each result
 * reaches onUploadSuccess or onUploadFailed, which retry or finish the post and then start the
 * next waiting post of that type or clear the type's bit.
 */
package im.xingzhe.mvp.presetner;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import im.xingzhe.App;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.view.PostQueueView;
import im.xingzhe.util.Enums;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PostQueuePresenter implements im.xingzhe.mvp.presetner.compare.PostQueuePresenter {

    private PostQueueView view;

    private PostQueueStore model;

    /**
     * Keyed by post type; each list holds posts not yet dispatched, and remove drops a key once
     * its list is empty.
     */
    private SparseArray<List<PostQueue>> pendingQueues;

    /**
     * A type's bit is set in dispatch when sending begins. It is cleared in onUploadSuccess or
     * onUploadFailed only when nothing of that type is waiting.
     */
    private int runningTypes;

    public PostQueuePresenter(PostQueueView view) {
        this.view = view;
        model = new PostQueueModel();
        pendingQueues = new SparseArray<>();
        runningTypes = 0;
    }

    @Override
    public void clearQueue() {
        // Delegates to the model with fixed status arguments; pendingQueues and runningTypes are
        // left untouched.
        model.updatePostStatus(1, 2);
    }

    @Override
    public void retryAll() {
        // addToQueue skips posts already present, so calling retryAll again does not add duplicate
        // entries for the same stored posts.
        for (PostQueue queue : model.loadPendingPosts()) {
            addToQueue(queue);
        }

        for(int i = 0; i < pendingQueues.size(); i++) {
            int type = pendingQueues.keyAt(i);
            List<PostQueue> queueList = pendingQueues.get(type);
            // Running types are skipped, since their waiting posts are sent one by one from
            // onUploadSuccess or onUploadFailed.
            if (queueList == null || queueList.isEmpty() || (type & runningTypes) != 0) {
                continue;
            }

            if (App.networkState == Enums.NetworkState.wifi) {
                // On wifi only the first waiting post is started; because dispatch then marks the
                // type running, the rest follow one by one through the result callbacks.
                post(queueList.remove(0));
            } else if (App.networkState == Enums.NetworkState.mobile) {
                // On a mobile network nothing is sent: each post stays queued, is shown as failed,
                // and gets a retry count of 2, so one more failure in onUploadFailed marks it
                // failed with no further automatic retry. On any other network state nothing
                // happens.
                for (PostQueue queue : queueList) {
                    queue.setRetryTimes(2);
                    view.showFailedPost(queue);
                }
            }
        }
    }

    private void addToQueue(PostQueue queue) {
        List<PostQueue> queueList = pendingQueues.get(queue.getType());
        if (queueList == null) {
            queueList = new LinkedList<>();
            pendingQueues.put(queue.getType(), queueList);
        }

        // Duplicate detection depends on PostQueue.equals.
        if (!queueList.contains(queue)) {
            queueList.add(queue);
        }
    }

    @Override
    public void post(PostQueue queue) {
        // A fresh attempt: images are uploaded first, and the post is parked if another post of
        // the same type is running.
        dispatch(queue, true, true);
    }

    @Override
    public void remove(final PostQueue queue) {
        // getQueueDir creates the directory when it is missing, so remove may create an empty
        // directory and then delete it.
        File queueDir = getQueueDir(queue);
        if (queueDir != null) {
            for (File file : queueDir.listFiles()) {
                if (file.exists()) {
                    file.delete();
                }
            }

            if (queueDir.exists()) {
                queueDir.delete();
            }
        }

        // Only a post that was saved, and therefore has an id, is deleted from the database.
        if (queue.getId() != null) {
            queue.delete();
        }

        List<PostQueue> queueList = pendingQueues.get(queue.getType());
        if (queueList != null) {
            queueList.remove(queue);
            if (queueList.size() == 0) {
                pendingQueues.remove(queue.getType());
            }
        }
    }

    /**
     * dispatch the post queue
     * @param queue post queue
     * @param beginning whether to mark the queue as sending and upload its images first
     * @param enqueue whether to add the queue to the pending list while a post of the same type is running
     */
    private void dispatch(PostQueue queue, boolean beginning, boolean enqueue) {
        // The type's bit is ANDed with runningTypes, e.g. a topic comment (2) while runningTypes
        // is 3 gives 2, so it waits. The result callbacks pass enqueue false because they already
        // hold the type's bit.
        if (enqueue && (queue.getType() & runningTypes) != 0) {
            addToQueue(queue);
            return;
        }

        if (beginning) {
            queue.setState(PostQueue.STATE_SENDING);
            queue.save();
            // The bit is set before the images upload, so another post of the same type that
            // arrives during the upload is parked.
            runningTypes |= queue.getType();

            if (uploadImages(queue)) {
                // When images exist the upload continues asynchronously and calls dispatch again
                // with beginning false, which skips re-marking the post and uploading again.
                return;
            }
        }
        // type bits: 1 topic, 2 topic comment, 4 club notice, 8 club comment,
        // 16 workout comment, 32 lushu comment, 64 shop comment
        switch (queue.getType()) {
            // Each type subscribes to one model observable with a QueueSubscriber; a type that
            // matches no case sends nothing and gets no callback.
            case PostQueue.TYPE_TOPIC:
                Observable<Boolean> observable = model.enqueuePost(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_TOPIC_COMMENT:
                observable = model.retryPost(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_WORKOUT_COMMENT:
                observable = model.markPostSent(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_LUSHU_COMMENT:
                observable = model.markPostFailed(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_CLUB_NOTICE:
                observable = model.cancelPost(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_CLUB_COMMENT:
                observable = model.deletePost(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
            case PostQueue.TYPE_SHOP_COMMENT:
                observable = model.removePost(queue);
                observable.subscribe(new QueueSubscriber(queue));
                break;
        }
    }

    /**
     * 上传队列中待发送的图片
     * @param queue POST队列消息
     * @return `true` 存在待发送的图片 `false` 否则
     */
    private boolean uploadImages(final PostQueue queue) {
        final File queueDir = getQueueDir(queue);
        if (queueDir == null) {
            // A post without an id or of an unknown type has no image directory and goes straight
            // to the text post.
            return false;
        }

        File[] queueFiles = queueDir.listFiles();
        if (queueFiles == null || queueFiles.length == 0) {
            return false;
        }

        List<File> files = Arrays.asList(queueFiles);
        // Sorting by the numeric prefix keeps the order in which postWithImages wrote the files,
        // e.g. "2_cache" comes before "10_cache", whereas string order would reverse them.
        Collections.sort(files, fileNameComparator);

        Observable.from(files)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<String>>() {
                    @Override
                    public Observable<String> call(File file) {
                        // Runs on the io scheduler; a file is deleted only once a non-empty id
                        // comes back, so a file that failed stays on disk for the next attempt.
                        String imgId = model.buildPostPayload(file.getAbsolutePath(), queue.getType());
                        if (!TextUtils.isEmpty(imgId)) {
                            file.delete();
                        }
                        return Observable.just(imgId);
                    }
                })
                .subscribe(new Subscriber<String>() {
                    boolean failed = false;
                    @Override
                    public void onCompleted() {
                        if (failed) {
                            return;
                        }

                        // After every image has succeeded, the leftover files and the directory
                        // are removed before the text post is sent with beginning and enqueue both
                        // false.
                        File[] files = queueDir.listFiles();
                        for (File file : files) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        if (queueDir.exists()) {
                            queueDir.delete();
                        }

                        dispatch(queue, false, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed = true;
                        onUploadFailed(queue);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String imgId) {
                        appendImage(imgId);
                    }

                    public void appendImage(String imgId) {
                        if (imgId == null) {
                            // RxJava's subscribe wraps this subscriber so that an exception thrown
                            // in onNext reaches onError, which routes the missing id into
                            // onUploadFailed.
                            throw new IllegalStateException("image upload failed !");
                        }

                        String images = queue.getImages();
                        if (!TextUtils.isEmpty(images)) {
                            // Ids are joined with ';', e.g. an existing "a" plus "b" gives "a;b";
                            // saving after each id keeps progress if a later image fails.
                            images += ";" + imgId;
                        } else {
                            images = imgId;
                        }

                        queue.setImages(images);
                        queue.save();
                    }
                });

        return true;
    }

    /**
     * Uses the raw Subscriber type, so onNext casts its value to Boolean; a null value makes the
     * unboxing in onResult throw, which is routed to onError.
     */
    private class QueueSubscriber extends Subscriber {

        private PostQueue queue;

        private QueueSubscriber(PostQueue queue) {
            this.queue = queue;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            onUploadFailed(queue);
            e.printStackTrace();
        }

        @Override
        public void onNext(Object o) {
            onResult((Boolean) o);
        }

        public void onResult(Boolean success) {
            if (success) {
                onUploadSuccess(queue);
            } else {
                onUploadFailed(queue);
            }
        }
    }

    private void onUploadSuccess(PostQueue queue) {
        // The database record is removed before the view is told, and the in-memory object is
        // still passed to the view.
        queue.delete();

        // delay moves the view call onto RxJava's computation scheduler 500 ms later, off the
        // calling thread.
        Observable.just(queue).delay(500, TimeUnit.MILLISECONDS).subscribe(new Action1<PostQueue>() {
            @Override
            public void call(PostQueue postQueue) {
                showQueued(postQueue);
            }

            public void showQueued(PostQueue result) {
                view.showQueuedPost(result);
            }
        });

        List<PostQueue> queueList = pendingQueues.get(queue.getType());
        if (queueList != null && !queueList.isEmpty()) {
            // The next waiting post starts with beginning true and enqueue false, and the type's
            // bit stays set.
            dispatch(queueList.remove(0), true, false);
        } else {
            runningTypes &= ~queue.getType(); // stop the type
        }
    }

    private void onUploadFailed(PostQueue queue) {
        // The count increases on each failure: a first failure moves 0 to 1 and redispatches, a
        // second moves 1 to 2 and redispatches, and a third marks the post failed, so a post gets
        // three attempts. Each redispatch re-uploads any images still in its directory.
        if (queue.getRetryTimes() < 2) {
            queue.setRetryTimes(queue.getRetryTimes() + 1);
            queue.save();
            dispatch(queue, true, false);
        } else {
            queue.setState(PostQueue.STATE_FAILED);
            // Resetting the count gives a later manual retry the full three attempts again.
            queue.setRetryTimes(0);
            queue.save();

            List<PostQueue> queueList = pendingQueues.get(queue.getType());
            if (queueList != null && !queueList.isEmpty()) {
                dispatch(queueList.remove(0), true, false);
            } else {
                runningTypes &= ~queue.getType(); // stop the type
            }

            Observable.just(queue).delay(500, TimeUnit.MILLISECONDS).subscribe(new Action1<PostQueue>() {
                @Override
                public void call(PostQueue queue) {
                    showFailed(queue);
                }

                public void showFailed(PostQueue queue) {
                    view.showFailedPost(queue);
                }
            });
        }
    }

    @Override
    public void postWithImages(PostQueue queue, List<String> sourceImages) {
        // The post must already be saved, because the directory name uses its id; for an unsaved
        // post nothing is copied.
        File queueDir = getQueueDir(queue);
        if (queueDir == null) {
            return;
        }

        File tempImageDir = ImageUtils.getTempImageDir();

        for(int i = 0; i < sourceImages.size(); i++) {
            File imageFile = new File(sourceImages.get(i));
            if (imageFile.exists()) {
                // The source index names the cache file, so the order matches fileNameComparator;
                // a missing source still uses up its index, which leaves a gap in the names.
                String cacheImage = i + "_cache";
                switch (queue.getType()) {
                    case PostQueue.TYPE_WORKOUT_COMMENT:
                    case PostQueue.TYPE_LUSHU_COMMENT:
                    case PostQueue.TYPE_CLUB_COMMENT:
                    case PostQueue.TYPE_CLUB_NOTICE:
                    case PostQueue.TYPE_SHOP_COMMENT:
                    case PostQueue.TYPE_TOPIC:
                    case PostQueue.TYPE_TOPIC_COMMENT:
                        // These types store the decoded bitmap with rotation applied, re-encoded
                        // at quality 80, instead of a raw copy.
                        Bitmap bitmap = ImageUtils.decodeBitmapWithRotation(imageFile.getPath(), true);
                        String saveFile = queueDir.getAbsolutePath() + File.separator + cacheImage;
                        ImageUtils.saveBitmap(bitmap, saveFile, 80);
                        break;
                     default:
                         FileUtils.copyFile(imageFile, queueDir, cacheImage);

                }
                // A source image is deleted only when it sits directly in the temp image
                // directory, so images from elsewhere are kept.
                if (tempImageDir != null && tempImageDir.equals(imageFile.getParentFile())) {
                    imageFile.delete();
                }
            }
        }
    }

    @Override
    public boolean isPosting(PostQueue queue) {
        return model.isPostQueued(queue);
    }

    /**
     * The directory is the external cache dir plus a folder for the type plus the post id, e.g.
     * topic post 7 maps to "topic/7". It is created on demand; null is returned for a missing id,
     * an unknown type or a failed mkdirs.
     */
    private File getQueueDir(PostQueue queue) {
        if (queue.getId() == null) {
            return null;
        }

        String dirName;
        File cacheDir = App.getInstance().getExternalCacheDir();

        switch (queue.getType()) {
            case PostQueue.TYPE_CLUB_COMMENT:
                dirName = "club_comment";
                break;
            case PostQueue.TYPE_CLUB_NOTICE:
                dirName = "club_notice";
                break;
            case PostQueue.TYPE_LUSHU_COMMENT:
                dirName = "lushu_comment";
                break;
            case PostQueue.TYPE_WORKOUT_COMMENT:
                dirName = "workout_comment";
                break;
            case PostQueue.TYPE_TOPIC_COMMENT:
                dirName = "topic_comment";
                break;
            case PostQueue.TYPE_TOPIC:
                dirName = "topic";
                break;
            case PostQueue.TYPE_SHOP_COMMENT:
                dirName = "shop_comment";
                break;
            default:
                return null;
        }

        File queueDir = new File(cacheDir, dirName + File.separator + queue.getId());
        if (!queueDir.exists()) {
            if (!queueDir.mkdirs()) {
                return null;
            }
        }

        return queueDir;
    }

    private Comparator<File> fileNameComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return compareNumeric(lhs, rhs);
        }

        public int compareNumeric(File lhs, File rhs) {
            String name1 = lhs.getName().replace("_cache", "");
            String name2 = rhs.getName().replace("_cache", "");

            int flag = 0;
            String regEx = "[0-9]*";
            // The pattern must match the whole name, so only names made entirely of digits are
            // compared by number; any other pair compares as equal and keeps its listing order in
            // the stable sort.
            Pattern pattern = Pattern.compile(regEx);

            Matcher matcher1 = pattern.matcher(name1);
            Matcher matcher2 = pattern.matcher(name2);

            if (matcher1.matches() && matcher2.matches()) {
                int num1 = Integer.valueOf(name1);
                int num2 = Integer.valueOf(name2);

                if (num1 > num2) {
                    flag = 1;
                } else if (num1 < num2) {
                    flag = -1;
                }
            }
            return flag;
        }
    };
}
