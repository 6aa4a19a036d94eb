/*
 * Presenter logic shared by workout detail screens: exporting a workout as a route (lushu),
 * merging server comments with comments still queued for upload, posting new comments, setting the
 * star flag and attaching laps to track segments. Local workouts are exported on an io thread
 * through LushuHelper; others are downloaded, either under the daily quota or, after a
 * confirmation dialog, for credits, and onLushuExported reports the download result. Queued
 * comments carry time -1 (pending) or -2 (failed) and are placed ahead of the server comments.
 * Background work returns to the main thread before it touches the view.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.LevelHP;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLap;
import im.xingzhe.model.json.level.RuleConsume;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.contract.WorkoutLapSource;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.mvp.view.compare.WorkoutDetailView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shared presenter for the workout detail screen. Shown comments are the last server page plus
 * comments still in the post queue. serverComments keeps only the server part, so the list can be
 * rebuilt without duplicates. model is not set here and must be assigned before updateWorkout,
 * setStarred, loadWorkoutRange or uploadWorkout run.
 */
public abstract class WorkoutPresenter implements im.xingzhe.mvp.presetner.compare.WorkoutPresenter {

    WorkoutDetailView view;
    WorkoutLapSource model;
    /**
     * Local post queue; its pages of type 16 for a workout supply the queued comments.
     */
    private PostQueueStore queueStore;
    /**
     * Copy of the server comments from the last updateWorkout; null before that and then treated
     * as an empty list.
     */
    private List<WorkoutComment> serverComments;
    /**
     * Queued comments currently shown, newest first; rebuilt from the queue on each refresh and
     * extended by saveNote.
     */
    private List<WorkoutComment> pendingComments;

    public WorkoutPresenter(WorkoutDetailView view) {
        this.view = view;
        queueStore = new PostQueueModel();
        pendingComments = new LinkedList<>();
    }

    @Override
    public void shareWorkout(IWorkout workout) {
        if (workout == null) {
            return;
        }

        // 已经导出了
        if (Lushu.getByServerIdAndServerType(
                workout.getServerId(),
                2) != null) {
            App.getInstance().showToastRes(R.string.workout_toast_lushu_exist);
            return;
        }

        // Workout instances go through exportLocal; any other IWorkout is downloaded through
        // exportRemote.
        if (workout instanceof Workout) {
            exportLocal(workout);
        } else {
            exportRemote(workout);
        }
    }

    private void exportLocal(IWorkout workout) {
        // The loading dialog stays up until the subscriber below dismisses it.
        view.showDetailLoading(R.string.dialog_exporting);
        Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(IWorkout workout) {
                        // A positive id means a lushu was created; it then gets the workout's
                        // server id, type 2, title, owner and distance, which lets the duplicate
                        // check in shareWorkout find it later.
                        long lushuId = LushuHelper.exportWorkout(view.getNavActivity(),
                                workout.getId());
                        if (lushuId > 0) {
                            Lushu lushu = Lushu.getById(lushuId);
                            if (lushu != null) {
                                lushu.setServerId(workout.getServerId());
                                lushu.setServerType(2);
                                lushu.setTitle(workout.getTitle());
                                lushu.setUserId(workout.getUserId());

                                User user = App.getInstance().getCurrentUser();
                                if (user != null) {
                                    lushu.setUsername(user.getName());
                                }
                                lushu.setDistance(workout.getDistance());
                                // The uuid is only overwritten when the workout has a non-empty
                                // one.
                                if (!TextUtils.isEmpty(workout.getUuid())) {
                                    lushu.setUuid(workout.getUuid());
                                }
                                lushu.save();
                            }
                        }
                        return Observable.just(lushuId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long lushuId) {
                        // The dialog is dismissed whatever id came back; this path does not call
                        // onLushuExported.
                        view.dismissDialog();
                    }
                });
    }


    private void exportRemote(IWorkout workout) {
        // 自身已经导出或者下载权限不够

        if (workout.isExport() || LevelManager.getInstance().hasPermission(1)) {
            downloadLushu(workout, false);
        } else {
            showCreditDialog(workout);
        }
    }

    /**
     * Builds a lushu from the workout's metadata and requests its route file; the callback stores
     * the final request URL to decide whether the body is GPX or JSON.
     */
    private void downloadLushu(final IWorkout workout, final boolean needCredit) {

        view.showDetailLoading(R.string.dialog_exporting);

        // Built in memory only; onLushuExported treats a null id after the helper call in
        // onSuccess as a failed export.
        final Lushu lushu = new Lushu();
        lushu.setUuid(workout.getUuid());
        lushu.setServerId(workout.getServerId());
        lushu.setServerType(2);
        lushu.setSport(workout.getSport());
        lushu.setCreateTime(System.currentTimeMillis());
        lushu.setSourceType(2);
        lushu.setTitle(workout.getTitle());
        lushu.setUserId(workout.getUserId());
        if (workout instanceof WorkoutOther) {
            ServerUser user = ((WorkoutOther) workout).getUser();
            if (user != null) {
                lushu.setUsername(user.getName());
                lushu.setUserAvatar(user.getPhotoUrl());
            }
        }

        BaseCallback shareCallback = new BaseCallback() {

            String requestUrl = null;

            @Override
            public void handleResponse(okhttp3.Response response) throws IOException {
                // Taken from the response's request, which is the final request after any
                // redirects, so onSuccess sees the URL that served the file.
                requestUrl = response.request().url().toString();
                super.handleResponse(response);
            }

            @Override
            public void showError(String msg) {
                super.showError(msg);
                view.dismissDialog();
            }

            @Override
            public void onSuccess(String content) throws JSONException {
                BikeLogger.logVerbose("zdf", "downloadLushu, requestUrl = " + requestUrl);
                // The expected suffixes depend on the domain: domain 1 uses ".gpx" and ".json",
                // any other uses ".gpxtest" and ".jsontest"; the URL is lower-cased first, so
                // ".JSON" matches, and an unknown suffix is handled as GPX.
                if (requestUrl.toLowerCase().endsWith(App.getInstance().getHttpDomain() == 1 ? ".gpx" : ".gpxtest")) {
                    LushuHelper.saveLushuCache(content, lushu);
                } else if (requestUrl.toLowerCase().endsWith(App.getInstance().getHttpDomain() == 1 ? ".json" : ".jsontest")) {
                    LushuHelper.parseRoute(content, null, lushu, lushu.getSourceType());
                } else {
                    //.gpx
                    LushuHelper.saveLushuCache(content, lushu);
                }
                view.dismissDialog();
                // needCredit tells onLushuExported whether to report credits or the daily count.
                onLushuExported(lushu, needCredit);
            }
        };

        ApiClient2.downloadLushuByUuidCb(shareCallback, lushu.getServerType(),
                lushu.getServerId(), lushu.getUuid());
    }

    public void showCreditDialog(final IWorkout workout) {

        // Confirming repeats the download with needCredit true; cancelling does nothing.
        new StyledAlertDialogBuilder(view.getNavActivity())
                .setMessage("当日免费转路书已超过次数限制，是否花费10积分下载？")
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadLushu(workout, true);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    /**
     * 下载或导出路书完成
     */
    public void onLushuExported(Lushu lushu, boolean creditLimited) {
        // A missing lushu or one without a database id is reported as a failed export.
        if (lushu == null || lushu.getId() == null) {
            App.getInstance().showToastRes(R.string.mine_level_toast_export_to_lushu_failed);
        } else {

            String toast = App.getInstance().getString(R.string.mine_level_toast_export_to_lushu_successful);

            if (creditLimited) {
                // 本次消耗了积分
                RuleConsume ruleConsume = LevelManager.getInstance().getLevelRule().getRuleConsume();
                // Without a consume rule only the base success message is shown.
                if (ruleConsume != null) {
                    toast += App.getInstance().getString(R.string.mine_level_toast_consume_credits,
                            ruleConsume.getWorkoutExport());
                }

            } else {

                // 本次没有消耗积分
                if (!lushu.isExport()) {
                    // 扣减每日权限
                    // 自身已经导出的不重复扣减
                    LevelManager.getInstance().consumePermission(1);
                }

                // 本次消耗了每日次数
                LevelHP levelHP = LevelManager.getInstance().getLevelHP();
                // The value from LevelHP.getWorkoutExport is appended when a LevelHP is available.
                if (levelHP != null) {
                    toast += App.getInstance().getString(R.string.mine_level_toast_consume_count,
                            levelHP.getWorkoutExport());
                }
            }

            App.getInstance().showToast(toast);
        }
    }

    @Override
    public void updateWorkout(final long workoutId, int offsetComments, int offsetLikes) {
        // The emitted array holds the comment list at [0], the likes at [1] and the comment and
        // like offsets at [2] and [3], as read in showComments.
        model.loadLapStats(workoutId, offsetComments, offsetLikes)
                .flatMap(new Func1<Object[], Observable<Object[]>>() {
                    @Override
                    public Observable<Object[]> call(Object[] objects) {
                        List<WorkoutComment> serverCommentList = (List<WorkoutComment>) objects[0];
                        // Copied before queued comments are inserted into the same list, so
                        // serverComments holds only server items.
                        serverComments = new ArrayList<>(serverCommentList);
                        List<PostQueue> postList = queueStore.getPostPage(16,
                                workoutId, true);
                        pendingComments.clear();
                        if (postList != null && !postList.isEmpty()) {
                            for (int i = 0; i < postList.size(); i++) {
                                PostQueue postItem = postList.get(i);
                                WorkoutComment comment = JSON.parseObject(postItem.getContent(), WorkoutComment.class);
                                // Each queued item is inserted at index 0, so the shown order
                                // reverses the queue page, e.g. a page [A, B] puts B, A ahead of
                                // the server comments.
                                comment.setTime(postItem.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                serverCommentList.add(0, comment);
                                pendingComments.add(0, comment);
                            }
                        }

                        return Observable.just(objects);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the view keeps what it showed before.
                        BikeLogger.logException("workout", "onError", e);
                    }

                    @Override
                    public void onNext(Object[] objects) {
                        showComments(objects);
                    }

                    private void showComments(Object[] objects) {
                        List<WorkoutComment> comments = (List<WorkoutComment>) objects[0];
                        List likes = (List) objects[1];
                        // The offsets shown come from the emitted array, not from the method's
                        // arguments.
                        int offsetComments = (int) objects[2];
                        int offsetLikes = (int) objects[3];
                        view.showDetailComments(comments, offsetComments);
                        view.showDetailLikes(likes, offsetLikes);
                    }
                });
    }

    @Override
    public void deleteWorkout(long workoutId) {
        // Re-reads the queued comments after 500 ms and rebuilds the shown list from
        // serverComments plus the queue, without a server request.
        queueStore.loadPostPage(16, workoutId, true)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostQueue>>() {
                    @Override
                    public void call(List<PostQueue> postQueues) {
                        refreshComments(postQueues);
                    }

                    private void refreshComments(List<PostQueue> postQueues) {
                        List<WorkoutComment> totalComments = null;
                        if (serverComments == null) {
                            totalComments = new ArrayList<>();
                        } else {
                            totalComments = new ArrayList<>(serverComments);
                        }

                        pendingComments.clear();
                        if (postQueues != null && !postQueues.isEmpty()) {
                            for (int i = 0; i < postQueues.size(); i++) {
                                PostQueue postItem = postQueues.get(i);
                                WorkoutComment comment = JSON.parseObject(postItem.getContent(), WorkoutComment.class);
                                comment.setTime(postItem.getState() == PostQueue.STATE_FAILED ? -2 : -1);
                                totalComments.add(0, comment);
                                pendingComments.add(0, comment);
                            }
                        }
                        // The offset passed is the total list size, unlike updateWorkout, which
                        // passes the offset from the loaded data.
                        view.showDetailComments(totalComments, totalComments.size());
                    }
                });
    }

    @Override
    public void saveNote(long workoutId, String note, String picturePath, long informUserId) {
        WorkoutComment comment = new WorkoutComment();
        comment.setWorkoutId(workoutId);
        comment.setContent(note);
        comment.setInformedId(informUserId);
        ServerUser currentUser = PostQueue.buildCurrentUser();
        comment.setUserId(currentUser.getUserId());
        comment.setUserName(currentUser.getName());
        comment.setPicUrl(currentUser.getPhotoUrl());
        comment.setLevel(currentUser.getLevel());
        comment.setMedalSmall(currentUser.getMedalSmall());
        comment.setPlateNum(currentUser.getPlateNum());

        // -1 marks the comment as pending, like comments read back from the queue.
        comment.setTime(-1);

        // The comment is queued as a type-16 post for this workout, so later queue reads in
        // updateWorkout or deleteWorkout include it and rebuild pendingComments.
        PostQueue postItem = new PostQueue(workoutId, PostQueue.TYPE_WORKOUT_COMMENT, JSON.toJSONString(comment));
        PostQueueService.enqueue(App.getInstance(), postItem, null);

        List<WorkoutComment> totalComments = null;
        if (serverComments == null) {
            totalComments = new ArrayList<>();
        } else {
            totalComments = new ArrayList<>(serverComments);
        }

        // Resulting order is the new comment, then earlier pending comments, then server comments.
        totalComments.addAll(0, pendingComments);
        totalComments.add(0, comment);
        pendingComments.add(0, comment);

        view.showDetailComments(totalComments, totalComments.size());
    }

    @Override
    public void setStarred(long workoutId, boolean follow) {
        // Non-positive ids make no request.
        if (workoutId > 0) {
            model.setLapFlag(workoutId, follow, new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    // The follow control is re-enabled on completion and disabled on error; the
                    // value passed to onNext is not used.
                    view.setFollowEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    view.setFollowEnabled(false);
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    onResult(aBoolean);
                }

                private void onResult(Boolean success) {

                }
            });
        }
    }

    @Override
    public void loadWorkoutRange(long workoutId, int offsetComments, int offsetLikes) {
        // Delegates to the model with the same workout id and offsets.
        model.clearLaps(workoutId, offsetComments, offsetLikes);
    }

    @Override
    public void uploadWorkout(final IWorkout workout) {
        // The map is keyed by lushu id and matched against each track segment's lushu id.
        model.loadLapMap(workout.getServerId(), new Subscriber<Map<Long, List<WorkoutLap>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("workout", "load workout lap error", e);
            }

            @Override
            public void onNext(Map<Long, List<WorkoutLap>> laps) {
                applyLaps(laps);
            }

            private void applyLaps(Map<Long, List<WorkoutLap>> laps) {
                boolean applied = false;
                List<TrackSegment> segments = workout.getTrackSegments();
                // Segments with no entry or an empty list keep their laps; the view is refreshed
                // only when at least one segment changed.
                for (TrackSegment segment : segments) {
                    List<WorkoutLap> segmentLaps = laps.get(segment.getLushuId());
                    if (segmentLaps != null && !segmentLaps.isEmpty()) {
                        segment.setWorkoutLaps(segmentLaps);
                        applied = true;
                    }
                }

                if(applied) {
                    view.updateWorkout(workout);
                }
            }
        });
    }
}
