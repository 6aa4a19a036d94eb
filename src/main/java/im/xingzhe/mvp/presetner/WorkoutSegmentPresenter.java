/*
 * Drives the screen for one track segment. It loads the segment with its workout, points, laps and
 * rank, toggles its visibility, and lists comments and likes, merging comments still queued
 * locally with those from the server. mergeSegments loads the segment, ties its workout to a local
 * record, then shows laps on the map and points with the rank. createSegment queues a comment for
 * upload through PostQueueService and shows it at once at the top of the list. updateSegmentRange
 * and onSegmentSelected rebuild the pending list from the queue store, while the segment field and
 * both comment lists are state shared by these calls.
 */
package im.xingzhe.mvp.presetner;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLap;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.contract.TrackPointOtherSource;
import im.xingzhe.mvp.contract.TrackSegmentSource;
import im.xingzhe.mvp.presetner.compare.TrackSegmentPresenter;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.mvp.repository.SegmentRepository;
import im.xingzhe.mvp.repository.WorkoutRepository;
import im.xingzhe.mvp.view.compare.WorkoutSocialView;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WorkoutSegmentPresenter implements TrackSegmentPresenter {
    private WorkoutSocialView view;
    /**
     * Set when mergeSegments delivers a segment; requestPoints reads it when the points arrive, so
     * a segment must be loaded first.
     */
    private TrackSegment segment;
    private TrackPointOtherSource pointRepository;
    private TrackSegmentSource segmentRepository;
    private PostQueueStore commentRepository;
    // 缓存本地和服务器的记录
    private List<WorkoutComment> pendingComments;
    /**
     * Null until updateSegmentRange has delivered; until then createSegment and onSegmentSelected
     * start from an empty list.
     */
    private List<WorkoutComment> serverComments;

    public WorkoutSegmentPresenter(WorkoutSocialView view) {
        this.view = view;
        this.segmentRepository = new SegmentRepository();
        this.pointRepository = new WorkoutRepository();
        this.commentRepository = new PostQueueModel();
        // A LinkedList, because each new pending comment is inserted at index 0.
        this.pendingComments = new LinkedList<>();
    }

    @Override
    public void mergeSegments(final long workoutId, final long workoutServerId) {
        // The busy state starts here; onPauseView in either terminal callback ends it.
        view.onStopView();
        segmentRepository.loadSegment(workoutId, workoutServerId, new Subscriber<TrackSegment>() {
            @Override
            public void onCompleted() {
                view.onPauseView();
            }

            @Override
            public void onError(Throwable e) {
                view.onPauseView();
                BikeLogger.logException("segment", "load Data onError", e);
            }

            @Override
            public void onNext(TrackSegment trackSegment) {
                onSegmentLoaded(trackSegment);
            }

            public void onSegmentLoaded(TrackSegment segment) {
                // A null segment leaves both the field and the view untouched.
                if (segment == null) {
                    return;
                }
                // The qualified name is needed because the parameter named segment shadows the
                // field.
                WorkoutSegmentPresenter.this.segment = segment;
                WorkoutOther workoutOther = WorkoutOther.getByServerId(workoutServerId);
                WorkoutOther segmentWorkout = segment.getWorkout();
                if (workoutOther != null) {
                    // 已存在完整轨迹记录
                    segmentWorkout.setId(workoutOther.getId());
                } else {
                    // With no full local record, a copy of the segment's workout is saved with
                    // start, end, speed, distance and duration set to zero. This gives the
                    // segment's workout a local id that requestPoints can use.
                    WorkoutOther subOther = segmentWorkout.clone();
                    subOther.setStartTime(0L);
                    subOther.setEndTime(0L);
                    subOther.setAvgSpeed(0);
                    subOther.setDistance(0);
                    subOther.setDuration(0L);
                    subOther.save();
                    // 保存后ID是已存的
                    segmentWorkout.setId(subOther.getId());
                }
                view.showSegmentDetail(segment);
                // Laps are fetched for the map only when the segment has more than one lap.
                if (segment.getLapCount() > 1) {
                    saveSegment(segment);
                }
                // Points stored locally are read from the database. Otherwise the whole workout's
                // points are requested, and requestPoints cuts out the segment's slice.
                if (segmentWorkout.getPointCounts() > 0) {
                    loadTrackPoints(segment);
                } else {
                    requestPoints(segmentWorkout.getId(), workoutServerId);
                }
            }

        });

    }

    /**
     * 加载数据库中的子轨迹的轨迹点，然后显示排名
     * @param segment 子轨迹
     */
    private void loadTrackPoints(final TrackSegment segment) {
        segmentRepository.loadSegmentPoints(segment, new Subscriber<List<ITrackPoint>>() {
            @Override
            public void onCompleted() {
                // The rank is shown on completion, after onNext has attached the point list.
                view.showSegmentRank(segment);
            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("segment", "load local point onError", e);
            }

            @Override
            public void onNext(List<ITrackPoint> iTrackPoints) {
                onPointsLoaded(iTrackPoints);
            }

            private void onPointsLoaded(List<ITrackPoint> pointList) {
                segment.setPointList(pointList);
            }
        });
    }

    /**
     * 从服务器请求子轨迹的轨迹点，然后显示排名
     * @param workoutId 原始数据的ID
     * @param workoutServerId  原始数据的server ID
     */
    private void requestPoints(Long workoutId, long workoutServerId) {
        pointRepository.loadTrackPointsOther(workoutId, workoutServerId, new Subscriber<List<TrackPointOther>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("segment", "request Point onError", e);
            }

            @Override
            public void onNext(List<TrackPointOther> points) {
                onTrackPointsLoaded(points);
            }

            private void onTrackPointsLoaded(List<TrackPointOther> points) {
                // Start and end are inclusive indexes into the workout's point list. For example,
                // start 10 and end 14 over 12 points keeps indexes 10 and 11, because the range
                // check drops any index outside the list.
                List<ITrackPoint> pointList = new ArrayList<>(segment.getEnd() - segment.getStart() + 1);
                for (int i = segment.getStart(); i <= segment.getEnd(); i++) {
                    if (i >= 0 && i < points.size()) {
                        pointList.add(points.get(i));
                    }
                }
                segment.setPointList(pointList);
                view.showSegmentRank(segment);
            }
        });
    }

    @Override
    public void setSegmentVisible(long serverId, boolean visible) {
        // The like controls stay enabled only when the server call completes; an error disables
        // them.
        pointRepository.setLapFlag(serverId, visible, new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                view.setLikeEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                view.setLikeEnabled(false);
            }

            @Override
            public void onNext(Boolean success) {
                onVisibleSet(success);
            }

            private void onVisibleSet(Boolean success) {

            }
        });
    }

    @Override
    public void createSegment(final long workoutId, String content, String audioPath, long replyId) {
        // 评论预处理
        WorkoutComment comment = new WorkoutComment();
        // The comment is filled in from the current user so it can be shown right away, before the
        // server has it.
        comment.setWorkoutId(workoutId);
        comment.setContent(content);
        comment.setInformedId(replyId);
        ServerUser user = PostQueue.buildCurrentUser();
        comment.setUserId(user.getUserId());
        comment.setUserName(user.getName());
        comment.setPicUrl(user.getPhotoUrl());
        comment.setLevel(user.getLevel());
        comment.setMedalSmall(user.getMedalSmall());
        comment.setPlateNum(user.getPlateNum());
        // A time of -1 marks a comment still waiting in the queue; updateSegmentRange and
        // onSegmentSelected use -2 for one whose upload failed.
        comment.setTime(-1);
        // 加入请求队列
        PostQueue postQueue = new PostQueue(workoutId, PostQueue.TYPE_WORKOUT_COMMENT, JSON.toJSONString(comment));
        // The comment is stored in the queue entry as JSON, the form the queue readers below parse
        // back into WorkoutComment.
        PostQueueService.enqueue(App.getInstance(), postQueue, null);
        // 设置列表显示
        List<WorkoutComment> commentList;
        // Server comments are copied so the cached list itself is not changed.
        if (serverComments == null) {
            commentList = new ArrayList<>();
        } else {
            commentList = new ArrayList<>(serverComments);
        }
        pendingComments.add(0, comment);
        // Pending comments go before server comments, newest first. For example, with pending [b]
        // and server [x, y], posting c shows [c, b, x, y] with a count of 4.
        commentList.addAll(0, pendingComments);
        view.showWorkoutComments(commentList, commentList.size());
    }

    @Override
    public void updateSegmentRange(long segmentId, int start, int end) {
        // loadLapStats yields an array of comments, likes, comment count and like count, in that
        // order. The flatMap merges in queued comments before the result reaches the main thread.
        pointRepository.loadLapStats(segmentId, start, end)
                .flatMap(new Func1<Object, Observable<Object[]>>() {
                    @Override
                    public Observable<Object[]> call(Object r) {
                        Object[] result = (Object[]) r;
                        List<WorkoutComment> comments =(List<WorkoutComment>) result[0];
                        // The server comments are copied before queued ones are added to the same
                        // list, so serverComments never holds pending entries.
                        serverComments = new ArrayList<>(comments);
                        // The queue is read inside the flatMap, on whatever thread loadLapStats
                        // emits on.
                        List<PostQueue> postList = commentRepository.getPostPage(16, segmentId, true);
                        pendingComments.clear();
                        if (postList != null && !postList.isEmpty()) {
                            for (int i = 0; i < postList.size(); i++) {
                                PostQueue post = postList.get(i);
                                WorkoutComment pending = JSON.parseObject(post.getContent(), WorkoutComment.class);
                                pending.setTime(post.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                // Here queued comments are appended after the server comments,
                                // whereas onSegmentSelected puts them first.
                                comments.add(pending);
                                pendingComments.add(0, pending); // 待上传的安倒序放置
                            }
                        }
                        return Observable.just(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object[] result) {
                        showMerged(result);
                    }

                    private void showMerged(Object[] result) {
                        List<WorkoutComment> comments =(List<WorkoutComment>) result[0];
                        List likes = (List) result[1];
                        // The count shown is the server count from result[2]; it does not include
                        // the appended pending entries.
                        int commentCounts = (int) result[2];
                        int thumbCounts = (int) result[3];
                        view.showWorkoutComments(comments, commentCounts);
                        view.showWorkoutLikes(likes, thumbCounts);
                    }

                });

    }

    @Override
    public void onSegmentSelected(long segmentId) {
        // Rereads only the queue, after a 500 ms delay, and rebuilds the comment list from the
        // cached server comments without a new server request.
        commentRepository.loadPostPage(16, segmentId, true)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostQueue>>() {
                    @Override
                    public void call(List<PostQueue> postList) {
                        onPostsLoaded(postList);
                    }

                    private void onPostsLoaded(List<PostQueue> postList) {
                        List<WorkoutComment> comments;
                        if (serverComments == null) {
                            comments = new ArrayList<>();
                        } else {
                            comments = new ArrayList<>(serverComments);
                        }
                        pendingComments.clear();
                        if (postList != null && !postList.isEmpty()) {
                            for (int i = 0; i < postList.size(); i++) {
                                PostQueue post = postList.get(i);
                                WorkoutComment pending = JSON.parseObject(post.getContent(), WorkoutComment.class);
                                pending.setTime(post.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                // Each queued entry is inserted at index 0, so queue order is
                                // reversed above the server comments. For example, queue [p1, p2]
                                // and server [x] give [p2, p1, x].
                                comments.add(0, pending); // 待上传的安倒序放置
                                pendingComments.add(0, pending); // 待上传的安倒序放置
                            }

                        }
                        // The count is the list size, so it includes pending entries.
                        view.showWorkoutComments(comments, comments.size());
                    }
                });
    }

    /**
     * Loads laps by the segment's workout id and lushu id and draws them on the map. The callback
     * writes to the segment passed in, not to the field.
     */
    @Override
    public void saveSegment(final TrackSegment segment) {
        // 加载赛段对应的分段，然后显示在地图上
        segmentRepository.loadSegmentLaps(segment.getWorkoutId(), segment.getLushuId(), new Subscriber<List<WorkoutLap>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<WorkoutLap> laps) {
                handleLaps(laps);
            }

            public void handleLaps(List<WorkoutLap> laps) {
                // A null or empty lap list leaves both the segment and the map unchanged.
                if (laps == null || laps.isEmpty()) {
                    return;
                }
                segment.setWorkoutLaps(laps);
                view.showSegmentMap(segment);
            }

        });
    }
}
