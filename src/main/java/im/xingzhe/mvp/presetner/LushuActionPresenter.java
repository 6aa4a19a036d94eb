/*
 * Turns user actions on a route (Lushu) and its comments into repository calls and reports each
 * outcome to a LushuCommentView. Each public method builds one RxJava chain from the comment
 * source or the post-queue store, moves delivery to the Android main thread and registers the
 * resulting Subscription with addSubscription from the base presenter. Results and failures go
 * straight to view callbacks. Most failures are only printed, and some also close the dialog or
 * hide the empty-comment state. The three fields are set once in the constructor and shared by
 * every chain.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.contract.LushuCommentSource;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.repository.LushuCommentRepository;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.mvp.view.compare.LushuCommentView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LushuActionPresenter extends BasePresenter2 implements PresenterContracts.LushuActionContract {

    private LushuCommentView view;

    private PostQueueStore postQueueRepository;

    private LushuCommentSource lushuActionRepository;

    /**
     * Concrete repositories are created here rather than passed in, so each presenter instance
     * works with its own new PostQueueModel and LushuCommentRepository.
     */
    public LushuActionPresenter(LushuCommentView view) {
        this.view = view;
        this.postQueueRepository = new PostQueueModel();
        this.lushuActionRepository = new LushuCommentRepository();
    }

    /**
     * Sends the route through updateLushu and opens the progress dialog only when publish is true.
     * The flag and level never reach the repository; they are captured and handed back with the
     * updated route to showLikeResult.
     */
    @Override
    public void publishWithLevel(final Lushu lushu, final boolean publish, final int level) {
        if (publish) {
            view.showProgressRes(R.string.dialog_downloading, true);
        }

        Subscription subscription = lushuActionRepository.updateLushu(lushu)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only printed, and the view still gets dismissDialog and
                        // hideCommentEmpty. Success hides the empty state but does not call
                        // dismissDialog here.
                        e.printStackTrace();
                        view.dismissDialog();
                        view.hideCommentEmpty();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        handleUpdated(lushu);
                    }

                    protected void handleUpdated(Lushu updated) {
                        view.hideCommentEmpty();
                        view.showLikeResult(updated, publish, level);
                    }
                });

        addSubscription(subscription);
    }

    /**
     * The publish flag is not used. This delegates to moveTo with page 0, so the view receives the
     * first comment page with the first-page flag set to true.
     */
    @Override
    public void publish(Lushu lushu, boolean publish) {
        moveTo(lushu, 0);
    }

    /**
     * Loads one page of comments for the route. The third showComments argument is true only for
     * page 0: moveTo(lushu, 0) passes true and moveTo(lushu, 2) passes false. A failed load is
     * printed and only hides the empty-comment state, and showComments is not called.
     */
    @Override
    public void moveTo(final Lushu lushu, final int page) {
        Subscription subscription = lushuActionRepository.loadLushuCommentPage(lushu, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LushuComment>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.hideCommentEmpty();
                    }

                    @Override
                    public void onNext(List<LushuComment> comments) {
                        handleComments(comments);
                    }

                    protected void handleComments(List<LushuComment> comments) {
                        view.showComments(comments, lushu, page == 0);
                        view.hideCommentEmpty();
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Runs shareLushu on the route. userId and insert never reach the repository; they are only
     * returned to the view with the updated route through showUnlikeResult.
     */
    @Override
    public void insertPoint(Lushu lushu, int userId, boolean insert) {
        Subscription subscription = lushuActionRepository.shareLushu(lushu)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        handleUnliked(lushu);
                    }

                    protected void handleUnliked(Lushu updated) {
                        // The dialog is closed before the result is shown, and on failure it is
                        // closed with no result call at all.
                        view.dismissDialog();
                        view.showUnlikeResult(updated, insert, userId);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Runs publishLushu and reports through the same showLikeResult callback as publishWithLevel.
     * It passes false as the flag and puts position in the slot where publishWithLevel passes
     * level.
     */
    @Override
    public void saveAt(Lushu lushu, int position) {
        Subscription subscription = lushuActionRepository.publishLushu(lushu)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissDialog();
                        view.hideCommentEmpty();
                    }

                    @Override
                    public void onNext(Lushu lushu) {
                        handleUpdated(lushu);
                    }

                    protected void handleUpdated(Lushu updated) {
                        view.hideCommentEmpty();
                        view.showLikeResult(updated, false, position);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Asks the post-queue store for a page with the fixed arguments 32, commentId and true. The
     * emitted list is held for 500 ms before it switches to the main thread, and in RxJava 1 delay
     * waits on the computation scheduler by default.
     */
    @Override
    public void loadById(long commentId) {
        Subscription subscription = postQueueRepository.loadPostPage(32,
                commentId, true)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostQueue>>() {
                    @Override
                    public void call(List<PostQueue> postQueues) {
                        renderPostQueue(postQueues);
                    }

                    // view is checked for null only in this callback; the 500 ms delay widens the
                    // gap between the request and delivery.
                    protected void renderPostQueue(List<PostQueue> postQueues) {
                        if (view != null) {
                            view.showPostQueue(postQueues);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Sends the comment id and user id to deleteComment. The emitted Boolean is passed unchanged
     * to setRefreshing, so a false result reaches the view through the same call as true.
     */
    @Override
    public void loadRange(long commentId, long userId) {
        Subscription subscription = lushuActionRepository.deleteComment(commentId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissDialog();
                        // The toast text is the thrown exception's message, shown through the App
                        // singleton after the dialog is closed.
                        App.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean success) {
                        handleDeleted(success);
                    }

                    protected void handleDeleted(Boolean result) {
                        view.setRefreshing(result);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Sends the route's server id and the position to likeComment, and both outcomes end in
     * showFavoriteResult. Success passes the emitted Boolean, while a failure passes false with
     * the same position and route.
     */
    @Override
    public void removeAt(final Lushu lushu, final int position) {
        Subscription subscription = lushuActionRepository.likeComment(lushu.getServerId(), position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.showFavoriteResult(false, position, lushu);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        handleResult(success);
                    }

                    protected void handleResult(Boolean success) {
                        view.showFavoriteResult(success, position, lushu);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Loads the route's comments with no page argument and marks them with true in showComments,
     * the same flag moveTo uses for page 0. Errors are only printed, with no dialog or empty-state
     * change.
     */
    @Override
    public void save(final Lushu lushu) {
        final Subscription subscription = lushuActionRepository.loadLushuComments(lushu)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LushuComment>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<LushuComment> comments) {
                        handleComments(comments);
                    }

                    protected void handleComments(List<LushuComment> comments) {
                        view.showComments(comments, lushu, true);
                    }
                });
        addSubscription(subscription);
    }
}
