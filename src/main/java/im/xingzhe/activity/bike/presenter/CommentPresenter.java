/*
 * Feeds a PlaceCommentView with a place's comments by merging one fetched page with posts still
 * held in the local post queue, and relays place-detail and collect-status requests.
 * onStateChanged fetches a page and caches it in loadedComments. onTimeTick later rebuilds the
 * list from that cache plus the current queue, so it redraws without refetching. Queued posts are
 * parsed from JSON, given a negative create time, and placed ahead of the remote comments.
 * pageIndex advances only when a full page arrives and resets on pull.
 */
package im.xingzhe.activity.bike.presenter;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.activity.bike.listener.BikeStateListener;
import im.xingzhe.activity.bike.model.PlaceListFetcher;
import im.xingzhe.activity.bike.view.PlaceCommentView;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.mvp.contract.PostQueueStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommentPresenter implements BikeStateListener {

    /**
     * A reply with at least this many items moves pageIndex on to the next page.
     */
    public static final int PAGE_SIZE = 20;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_DELETE = 4;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_REPORT = 6;
    public static final int TYPE_COLLECT = 2;
    public static final int SORT_NEW = 0X01;
    public static final int SORT_HOT = 0X03;
    /**
     * Zero-based page for the next fetch. A short page leaves it unchanged, so the same page is
     * fetched again on the next non-pull call.
     */
    private int pageIndex;
    private PlaceCommentView view;
    private PlaceListFetcher commentApi;
    private PostQueueStore postQueueLoader;
    /**
     * Queued comments currently shown, rebuilt from scratch on every fetch or tick.
     */
    private List<PlaceComment> pendingComments;
    /**
     * The last fetched remote page without queued entries, kept so onTimeTick can re-merge the
     * queue without a network call.
     */
    private List<PlaceComment> loadedComments;

    public CommentPresenter(PlaceCommentView view) {
        pageIndex = 0;
        this.view = view;
        commentApi = new PlaceListFetcher();
        postQueueLoader = new PostQueueModel();
        pendingComments = new LinkedList<>();
        loadedComments = new ArrayList<>();
    }

    /**
     * Fetches the page at pageIndex for placeId, prepends queued comments in buildComments, and
     * shows the merged list on the main thread.
     */
    @Override
    public void onStateChanged(boolean pull, final int placeId, int data) {
        if (pull) {
            pageIndex = 0;
        }
        commentApi.fetchPlaceComments(pageIndex, PAGE_SIZE, placeId, data)
                .flatMap(new Func1() {
                    @Override
                    public Observable<List<PlaceComment>> call(Object comments) {
                        return buildComments((List<PlaceComment>) comments);
                    }

                    public Observable<List<PlaceComment>> buildComments(List<PlaceComment> remoteComments) {
                        if (remoteComments == null) {
                            remoteComments = new ArrayList<PlaceComment>();
                        }

                        // Copied before queued entries are added, because remoteComments itself is
                        // modified below and is the list that gets shown.
                        loadedComments = new ArrayList<>(remoteComments);

                        List<PostQueue> queueComment = postQueueLoader.getPostPage(64, placeId, true);// 查询待提交队列中的评论
                        // Cleared before the refill so entries from an earlier fetch or tick are
                        // not kept twice.
                        pendingComments.clear();
                        if(queueComment != null && !queueComment.isEmpty()){
                            PlaceComment comment = null;
                            for(PostQueue post : queueComment){
                                comment = JSON.parseObject(post.getContent(), PlaceComment.class);
                                // 按队列状态以负值标记本地评论
                                comment.setCreateTime(post.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                // Inserting at index 0 reverses queue order: queue [A, B] over
                                // remote [R] yields [B, A, R], and pendingComments becomes [B, A].
                                remoteComments.add(0, comment);
                                pendingComments.add(0, comment);
                            }
                        }

                        return Observable.just(remoteComments);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PlaceComment>>() {
                    @Override
                    public void onCompleted() {
                        view.hidePlaceLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hidePlaceLoading();
                    }

                    @Override
                    public void onNext(List<PlaceComment> comments) {
                        handleComments(comments);
                    }

                    public void handleComments(List<PlaceComment> comments) {
                        view.hidePlaceLoading();
                        // The count includes prepended queued comments, so 18 remote plus 2 queued
                        // reaches 20 and advances the page. A null list never advances it.
                        if (comments != null && comments.size() >= PAGE_SIZE) {
                            ++pageIndex;
                        }

                        view.showComments(comments);
                    }
                });
    }

    /**
     * Redraws from loadedComments plus the current post queue for placeId, without touching
     * pageIndex.
     */
    @Override
    public void onTimeTick(long placeId) {
        postQueueLoader.loadPostPage(64, placeId, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostQueue>>() {
                    @Override
                    public void call(List<PostQueue> comments) {
                        handleQueuedComments(comments);
                    }

                    public void handleQueuedComments(List<PostQueue> queuedComments) {
                        // Works on a copy so loadedComments keeps only remote comments for the
                        // next tick.
                        List<PlaceComment> comments = new ArrayList<>(loadedComments);

                        pendingComments.clear();
                        if(queuedComments != null && !queuedComments.isEmpty()){
                            PlaceComment comment = null;
                            for(PostQueue post : queuedComments){
                                comment = JSON.parseObject(post.getContent(), PlaceComment.class);
                                comment.setCreateTime(post.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                comments.add(0, comment);
                                pendingComments.add(0, comment);
                            }
                        }
                        view.showComments(comments);
                    }
                });
    }

    /**
     * Requests the place with TYPE_COLLECT and passes it to showPlaceDetail. Errors are only
     * printed, and no loading state is toggled.
     */
    @Override
    public void onProgress(int placeId, int commentId) {
        commentApi.fetchLastPlace(placeId, commentId, TYPE_COLLECT, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                Place place = (Place) o;
                handlePlace(place);
            }

            public void handlePlace(Place place) {
                view.showPlaceDetail(place);
            }
        });
    }

    /**
     * Shows the collecting indicator, then hides it and shows either the Boolean result or, on
     * error, a failure toast.
     */
    @Override
    public void onPositionChanged(int placeId, int commentId) {
        view.showCollecting();
        commentApi.requestStatus(placeId, commentId, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.hideCollecting();
                App.getInstance().showToastRes(R.string.bike_place_collect_failed);
            }

            @Override
            public void onNext(Object o) {
                Boolean collect = (Boolean) o;
                handleCollectResult(collect);
            }

            public void handleCollectResult(Boolean collect) {
                view.hideCollecting();
                // booleanValue throws NullPointerException if the emitted Boolean is null.
                view.showCollectState(collect.booleanValue());
            }
        });
    }
}
