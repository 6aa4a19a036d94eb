/*
 * Shows one recorded workout in a tabbed pager (map, an optional circle tab, chart and detail
 * tabs) and lets the user edit, hide, merge and share it. onCreate picks WorkoutMinePresenter for
 * a local Workout or WorkoutOtherPresenter for anything else. The presenter answers through the
 * WorkoutDetailView callbacks, which store the workout and push it into whichever tab fragments
 * exist. WorkoutPagerAdapter writes each fragment it creates into the activity's fields, so those
 * fields can be null until the pager builds that page. A broadcast receiver refreshes the workout
 * after a sync and reacts to queued comment uploads, and finish reports a modified workout's id
 * and list position back to the caller.
 */
package im.xingzhe.activity.workout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.SportEditActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.HistoryChartTabFragment;
import im.xingzhe.fragment.HistoryCircleFragment;
import im.xingzhe.fragment.HistoryDetailFragment;
import im.xingzhe.fragment.HistoryMultiMapFragment;
import im.xingzhe.lib.widget.ScrollTabStrip;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.presetner.WorkoutMinePresenter;
import im.xingzhe.mvp.presetner.WorkoutOtherPresenter;
import im.xingzhe.mvp.presetner.compare.WorkoutPresenter;
import im.xingzhe.mvp.view.compare.WorkoutDetailView;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.ProShareView;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.ShareViewHorizontal;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.GoProDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WorkoutDetailActivity extends BaseActivity implements WorkoutDetailView {

    private static final String TAG = "WorkoutDetailActivity";
    /**
     * Tab titles are loaded from resources in initViews. The array is static, so all instances
     * share it, and it is only filled once some instance has run initViews.
     */
    private static String[] workoutTags;

    @InjectView(R.id.workout_pager)
    ViewPager pager;
    @InjectView(R.id.workout_scrollTabStrip)
    ScrollTabStrip scrollTabStrip;
    PagerAdapter pagerAdapter;
    /**
     * Chosen in onCreate from the workout's type. It stays null when onCreate returns early
     * because the workout extra is missing.
     */
    private WorkoutPresenter presenter;
    /**
     * Kept in a field so a second share tap is ignored while the dialog is showing, and so the
     * snapshot callback can dismiss it.
     */
    private ShareDialog shareDialog;

    private MenuItem editMenuItem;
    private MenuItem hideMenuItem;
    private MenuItem mergeMenuItem;
    private MenuItem moreMenuItem;

    /**
     * The workout currently shown. It is set by showWorkout, hideWorkout, the sync broadcast and
     * the edit result, not by onCreate, which only uses a local variable.
     */
    private IWorkout workout;
    // 请求列表中的位置
    private int listPos;

    /**
     * The slope overview and slope point data are cached from presenter callbacks, so tabs created
     * later can read them through the getters.
     */
    private WorkoutSlopeBean slopeBean;
    private WorkoutSlopePointBean slopePointBean;

    /**
     * Blocks a second share while an image is being composed. It is cleared by onShareDone or by
     * the composer subscriber's onError.
     */
    private boolean sharing = false;
    /**
     * Set when the workout changed on this screen; finish then returns its id to the caller.
     */
    private boolean hasModified = false;
    // 是否显示爬坡标签
    private boolean slopeTabShown = false;

    // 新版分享
    private boolean proShare = false;
    /**
     * The signed-in user, read when the share item is picked. shareBitmap uses it as the owner of
     * the user's own workouts.
     */
    private User user;

    /**
     * Assigned by WorkoutPagerAdapter.getItem when a page is built. Each one is replaced whenever
     * its page is rebuilt after notifyDataSetChanged.
     */
    private HistoryMultiMapFragment mapFragment;
    private WorkoutTab chartFragment;
    private WorkoutTab circleFragment;
    private WorkoutTab detailFragment;

    /**
     * Handles sync results and comment upload outcomes for the shown workout. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver workoutReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "im.xingzhe.ACTION.sync.workout":
                    // A start-of-sync broadcast carries no results, so only the finished broadcast
                    // is processed.
                    boolean start = intent.getBooleanExtra("start", false);
                    if (start) {
                        break;
                    }
                    ArrayList<Workout> workouts = intent.getParcelableArrayListExtra("extra_update");
                    // Matching needs the shown workout's uuid, so the receiver waits until a
                    // workout is loaded and ignores empty result lists.
                    if (null == workouts || workouts.isEmpty() || workout == null) {
                        break;
                    }
                    Workout target = null;
                    for(Workout workout : workouts) {
                        // The loop variable shadows the field, so the shown workout must be
                        // reached through the qualified WorkoutDetailActivity.this.
                        if (WorkoutDetailActivity.this.workout.getUuid().equals(workout.getUuid())) {
                            target = workout;
                            break;
                        }
                    }
                    if (target != null) {
                        // Once the loop has ended, the unqualified workout below is the field
                        // again, so both tabs receive this synced copy.
                        WorkoutDetailActivity.this.workout = target;
                        if (mapFragment != null) {
                            mapFragment.setWorkout(workout);
                        }
                        if (detailFragment != null) {
                            detailFragment.setWorkout(workout);
                        }
                    }
                    break;
                case "im.xingzhe.PostQueue-succeed": {
                    PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
                    // Only workout comment uploads matter. When a workout is loaded, the queue
                    // item's subId must equal its server id. With no workout loaded, the id check
                    // is skipped.
                    if (postQueue == null || postQueue.getType() != PostQueue.TYPE_WORKOUT_COMMENT) {
                        break;
                    }
                    if (WorkoutDetailActivity.this.workout != null && WorkoutDetailActivity.this.workout.getServerId() != postQueue.getSubId()) {
                        break;
                    }
                    if (mapFragment != null) {
                        mapFragment.reloadComments();
                    }
                    break;
                }
                case "im.xingzhe.PostQueue-failed": {
                    PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
                    if (postQueue == null || postQueue.getType() != PostQueue.TYPE_WORKOUT_COMMENT) {
                        break;
                    }
                    // Same filter as the success case; a matching failure opens the retry or
                    // give-up dialog.
                    if (WorkoutDetailActivity.this.workout != null && WorkoutDetailActivity.this.workout.getServerId() != postQueue.getSubId()) {
                        break;
                    }
                    showSendFailedDialog(postQueue);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts the screen with no list position and no result request.
     */
    public static void start(Context context, IWorkout workout) {
        start(context, workout, -1, -1, false);
    }

    public static void start(Context context, IWorkout workout, boolean newTask) {
        start(context, workout, -1, -1, newTask);
    }

    /**
     * listPos is echoed back in the result so the caller can locate the row. A result is only
     * requested when requestCode is above 0, and then context must be an Activity for the cast.
     * Otherwise this is a plain start.
     */
    public static void start(Context context, IWorkout workout, int listPos, int requestCode, boolean newTask) {
        Intent intent = new Intent(context, WorkoutDetailActivity.class);
        intent.putExtra("workout", workout);
        intent.putExtra("list_pos", listPos);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Chooses a presenter by workout type and sends the first load request. A null workout, or one
     * with no usable id, shows a params error and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_detail_layout);
        // The generated injector must fill pager and scrollTabStrip before initViews uses them.
        ButterKnife.inject(this);
        initToolbar(true, 0, true);
        IWorkout workout;
        // After the activity is recreated, the workout saved in onSaveInstanceState is used
        // instead of the launch extra.
        if (savedInstanceState == null) {
            workout = getIntent().getParcelableExtra("workout");
        } else {
            workout = savedInstanceState.getParcelable("workout");
        }
        if (workout == null) {
            showToastRes(R.string.params_error);
            finish();
            return;
        }

        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.PostQueue-succeed");
        filter.addAction("im.xingzhe.PostQueue-failed");
        // Only the user's own workouts listen for sync broadcasts. Both branches register the
        // receiver after setting the presenter, and onDestroy unregisters when a presenter exists.
        if (workout instanceof Workout) {
            presenter = new WorkoutMinePresenter(this);
            // listPos is read only for own workouts, the only kind that finish and the delete path
            // report back.
            listPos = getIntent().getIntExtra("list_pos", -1);
            filter.addAction("im.xingzhe.ACTION.sync.workout");
            registerReceiver(workoutReceiver, filter);
            // A server id takes priority and is passed to presenter.cancelUpload. An unsynced
            // record is loaded by its database id. With neither id, the screen closes.
            if (workout.getServerId() > 0) {
                presenter.cancelUpload(workout.getServerId());
            } else if (workout.getId() > 0) {
                presenter.loadWorkout(workout.getId());
            } else {
                showToastRes(R.string.params_error);
                finish();
            }
        } else {
            presenter = new WorkoutOtherPresenter(this);
            registerReceiver(workoutReceiver, filter);
            // Other users' workouts can only be addressed by server id, so a missing server id
            // closes the screen.
            if (workout.getServerId() > 0) {
                presenter.cancelUpload(workout.getServerId());
            } else {
                showToastRes(R.string.params_error);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shown workout so onCreate can restore it. It is null until the presenter has
        // delivered one.
        outState.putParcelable("workout", workout);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the activity is launched for a failed comment upload, that item's dialog shows
        // right away. Otherwise the pending queue is flushed.
        boolean pqFailed = intent.getBooleanExtra("PostQueue-failed", false);
        if (pqFailed) {
            PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
            if (postQueue != null) {
                showSendFailedDialog(postQueue);
            }
        } else {
            PostQueueService.sendPending(this, true);
        }
    }

    private void initViews() {
        workoutTags = getResources().getStringArray(R.array.workout_tags);
        pagerAdapter = new WorkoutPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page alive from any position, with at most 4 pages. This keeps
        // the fragment fields set so they receive updates.
        pager.setOffscreenPageLimit(3);
        scrollTabStrip.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workout_detail, menu);
        // The items are cached for showWorkout and setEditEnabled. A non-null moreMenuItem tells
        // showWorkout that the menu exists.
        moreMenuItem = menu.findItem(R.id.workout_detail_more);
        editMenuItem = menu.findItem(R.id.workout_edit);
        hideMenuItem = menu.findItem(R.id.workout_hide);
        mergeMenuItem = menu.findItem(R.id.workout_merge);
        // A hidden flag above 0 chooses the 'hide' icon and a 'show' title, otherwise the reverse.
        // Other users' workouts get no edit, hide or merge items.
        if (workout != null && workout instanceof Workout) {
            hideMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(),
                    ((Workout) workout).getHidden() > 0 ? R.drawable.workout_hide : R.drawable.workout_show,
                    getTheme()));
            hideMenuItem.setTitle(((Workout) workout).getHidden() > 0 ? R.string.workout_menu_show : R.string.workout_menu_hide);
            editMenuItem.setVisible(true);
            hideMenuItem.setVisible(true);
            // The merge title is recoloured by a span covering its full length.
            SpannableString styledSpan = new SpannableString(mergeMenuItem.getTitle());
            styledSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fca502)), 0, styledSpan.length(),
                    0);
            mergeMenuItem.setTitle(styledSpan);
            mergeMenuItem.setVisible(true);
        } else {
            editMenuItem.setVisible(false);
            hideMenuItem.setVisible(false);
            mergeMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.workout_edit: {
                startEditActivity();
                break;
            }
            case R.id.workout_export: {
                presenter.shareWorkout(workout);
                break;
            }
            case R.id.workout_hide: {
                // This item is only visible for own workouts, so the cast holds. A hidden flag
                // above 0 turns the dialog into a 'show' confirmation.
                boolean show = ((Workout)workout).getHidden() > 0;
                new StyledAlertDialogBuilder(this)
                        .setTitle(show ? R.string.workout_dialog_show_title : R.string.workout_dialog_hide_title)
                        .setMessage(show ? R.string.workout_dialog_show_content : R.string.workout_dialog_hide_content)
                        .setPositiveButton(show ? R.string.workout_dialog_show_confirm : R.string.workout_dialog_hide_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        presenter.archiveWorkout(workout);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            }
            case R.id.workout_merge:
                // Merging needs a login, an own workout and a workoutMerge perm of 1. Without that
                // perm a pro dialog is shown, and if no perms are loaded nothing happens.
                if (App.getInstance().isLoggedIn()) {
                    if(workout instanceof Workout) {
                        ProPerms proPerms = ProPerms.getProPerms();
                        if(null != proPerms) {
                            if (proPerms.getPerms().getWorkoutMerge() == 1) {
                                new StyledAlertDialogBuilder(this)
                                        .setTitle(R.string.workout_merge_tips_title)
                                        .setMessage(R.string.workout_merge_tips_msg)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(getApplicationContext(), HistoryListActivity.class)
                                                        .putExtra("choose_mode", 2));
                                            }
                                        })
                                        .show();
                            } else {
                                new GoProDialog(this, "http://www.pro-app.example/pro/#/?source=trackgopro", "track_gopro")
                                        .setImage(R.drawable.ic_pro_workout_merge)
                                        .show();
                            }
                        }
                    }

                } else {
                    App.getInstance().redirectToLogin();
                }
                break;

            case R.id.workout_share:

                // Stored in the field because shareBitmap later uses it as the owner of an own
                // workout.
                user = App.getInstance().getCurrentUser();
                if (user == null) {
                    App.getInstance().redirectToLogin();
                    break;
                }

                if (shareDialog != null && shareDialog.isShowing()) {
                    break;
                }

                // The pro share page (its map skins) is a perm of the pro membership.
                proShare = ProPerms.getProPerms() != null && ProPerms.getProPerms().getPerms().getSharePage() == 1;
                // The pro share view needs the map tab's inner map and its listener. If either is
                // missing, the plain share view is used instead. With no map tab at all, no dialog
                // opens.
                if (proShare) {
                    if (mapFragment != null) {
                        if (mapFragment.getMapFragment() != null && mapFragment.getMapListener() != null) {
                            shareDialog = new ShareDialog(this);

                            int mapChoose = ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_tile", 0);
                            ProShareView proShareView = new ProShareView(this);
                            proShareView.setup(this, mapChoose,
                                    mapFragment.getMapFragment().isScaleBarEnabled(),
                                    mapFragment.getMapFragment(), mapFragment.getMapListener(), shareItemListener);
                            shareDialog.createDialog(proShareView);
                            shareDialog.show(true);
                        } else {
                            shareDialog = new ShareDialog(this);
                            ShareView shareView = new ShareView(this);
                            // These codes are the share targets passed to onItemSelected.
                            // trackShareEvent has one event for each of them.
                            shareView.setItems(new int[] {0, 1, 2, 3, 4, 6, 8});
                            shareView.setShareItemClickListener(shareItemListener);
                            shareDialog.createDialog(shareView);
                            shareDialog.show(true);
                        }
                    }
                } else {
                    if (mapFragment != null) {
                        shareDialog = new ShareDialog(this);
                        ShareView shareView = new ShareView(this);
                        shareView.setItems(new int[] {0, 1, 2, 3, 4, 6, 8});
                        shareView.setShareItemClickListener(shareItemListener);
                        shareDialog.createDialog(shareView);
                        shareDialog.show(true);
                    }
                }
                break;
        }
        // Every item, whether handled above or not, is also passed to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands every result to the share SDK so any share flow started through it gets its
        // result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // 76 is the request code that startEditActivity uses.
        if (resultCode == RESULT_OK && requestCode == 76 && data != null) {
            hasModified = data.getBooleanExtra("has_modify", false);
            // A deleted workout closes this screen with its id. super.finish bypasses the
            // override, which would otherwise replace this result with modify_workout_id when
            // hasModified is set.
            long deleteId = data.getLongExtra("delete_workout_id", -1);
            if (deleteId > 0) {
                Intent intent = new Intent();
                intent.putExtra("delete_workout_id", deleteId);
                intent.putExtra("list_pos", listPos);
                setResult(RESULT_OK, intent);
                super.finish();
            } else if (hasModified) {
                // reload workout
                workout = Workout.getById(workout.getId());
            }
            // The returned title is applied to the map tab, even on the delete path, as long as
            // both the title and the map tab exist.
            String title = data.getStringExtra("workout_title");
            if (null != title && null != mapFragment) {
                mapFragment.setTitle(title);
            }
        }
    }

    /**
     * Lets a tab flag a change so finish reports this workout to the caller.
     */
    public void markModified() {
        hasModified = true;
    }

    @Override
    public void onBackPressed() {
        // The map tab gets the first chance to consume back. The activity only handles back when
        // the tab declines or does not exist yet.
        if (mapFragment == null || !mapFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            unregisterReceiver(workoutReceiver);
        }
    }

    /**
     * The result comes back in onActivityResult under request code 76.
     */
    private void startEditActivity() {
        Intent intent = new Intent(this, SportEditActivity.class);
        intent.putExtra("workout_id", workout.getId());
        startActivityForResult(intent, 76);
    }

    @Override
    public void showDetailLoading(@StringRes int messageRes) {
        this.showLoadingDialog(messageRes);
    }

    /**
     * Receives the presenter's loaded workout. A null workout closes the screen, and an equal
     * workout is ignored, so repeated deliveries of the same data do nothing.
     */
    @Override
    public void showWorkout(IWorkout data) {
        if (data == null) {
            finish();
            return;
        }
        if (data.equals(workout)) {
            return;
        }
        workout = data;
        // For own workouts that have an end time, the formatted end date is passed to the
        // presenter's onNameChanged.
        if (presenter instanceof WorkoutMinePresenter
                && workout.getEndTime() > 0) {
            ((WorkoutMinePresenter) presenter).onNameChanged(TimeFormatter.formatDate(workout.getEndTime(), 1));
        }
        // The menu items exist only after onCreateOptionsMenu, which otherwise sets them up from
        // the stored workout itself.
        if (moreMenuItem != null) {
            if (data instanceof Workout) {
                hideMenuItem.setIcon(
                        ResourcesCompat.getDrawable(getResources(),
                                ((Workout) data).getHidden() > 0 ? R.drawable.workout_hide : R.drawable.workout_show,
                                getTheme()));
                hideMenuItem.setTitle(((Workout)data).getHidden() > 0 ? R.string.workout_menu_show : R.string.workout_menu_hide);
                editMenuItem.setVisible(true);
                hideMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(false);
                hideMenuItem.setVisible(false);
            }
        }
        if (mapFragment != null) {
            mapFragment.setWorkout(data);
        }
        if (chartFragment != null) {
            chartFragment.setWorkout(data);
        }
        if (detailFragment != null) {
            detailFragment.setWorkout(data);
        }
        // Track segments show the circle tab even before any slope data arrives, and the circle
        // tab is fed only in that case.
        List<TrackSegment> segments = data.getTrackSegments();
        if (segments != null && segments.size() > 0) {
            showSlopeTab();
            if (circleFragment != null) {
                circleFragment.setWorkout(data);
            }
        }
        // Own synced workouts always call restoreWorkout. Other users' workouts do so only when
        // the key_show_other_slope preference is on.
        if(data instanceof Workout) {
            if (data.getServerId() > 0) {
                presenter.restoreWorkout(data.getServerId());
            }
        } else {
            if (data.getServerId() > 0){
                boolean show = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_show_other_slope", false);
                if (show) {
                    presenter.restoreWorkout(data.getServerId());
                }
            }
        }
    }

    /**
     * Inserts the circle tab at index 1, which shifts every later page one to the right. A current
     * page above 0 is moved with it: for example, the chart at 1 in the three-tab layout becomes
     * 2. No move happens when the pager already has four child views.
     */
    private void showSlopeTab() {
        int pos = pager.getCurrentItem();
        slopeTabShown = true;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (pos > 0 && pager.getChildCount() != 4) {
            pager.setCurrentItem(pos + 1);
        }
    }

    /**
     * Stores the changed workout and refreshes the map, chart and detail tabs through
     * updateWorkout rather than setWorkout. The circle tab is not told.
     */
    @Override
    public void hideWorkout(IWorkout data) {
        workout = data;
        if (mapFragment != null) {
            mapFragment.updateWorkout(data);
        }
        if (chartFragment != null) {
            chartFragment.updateWorkout(data);
        }
        if (detailFragment != null) {
            detailFragment.updateWorkout(data);
        }
    }

    /**
     * Stores the new comment total and passes it to loadWorkoutRange with the stored like count.
     * Nothing happens until the map tab exists.
     */
    @Override
    public void showDetailComments(List<WorkoutComment> comments, int total) {
        if (mapFragment != null) {
            if (workout != null) {
                workout.setCommentCount(total);
                presenter.loadWorkoutRange(workout.getId(), total, workout.getLikeCount());
            }
            mapFragment.onCommentsLoaded(comments, total);
        }
    }

    /**
     * Mirrors showDetailComments: the like total is stored and the stored comment count is kept.
     */
    @Override
    public void showDetailLikes(List<WorkoutLike> likes, int total) {
        if (mapFragment != null) {
            if (workout != null) {
                workout.setLikeCount(total);
                presenter.loadWorkoutRange(workout.getId(), workout.getCommentCount(), total);
            }
            mapFragment.onLikesLoaded(likes, total);
        }
    }

    @Override
    public void setFollowEnabled(boolean enable) {
        if (mapFragment != null) {
            mapFragment.onLikeResult(enable);
        }
    }

    /**
     * hideLine true means the workout is now hidden, so the item offers 'show'. The menu must have
     * been created, because hideMenuItem is used directly.
     */
    @Override
    public void setEditEnabled(boolean hideLine) {
        if (hideLine) {
            hideMenuItem.setTitle(R.string.workout_menu_show);
            hideMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.workout_hide,
                    getTheme()));
        } else {
            hideMenuItem.setTitle(R.string.workout_menu_hide);
            hideMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.workout_show,
                    getTheme()));
        }
        // Marks the change so finish returns modify_workout_id.
        hasModified = true;
        showToastRes(R.string.toast_operate_successful);
    }

    @Override
    public void setShareEnabled(boolean enable) {
        if (mapFragment != null) {
            mapFragment.onCommentPosted(enable);
        }
    }

    @Override
    public void setDeleteEnabled(boolean enable) {
        if (mapFragment != null) {
            mapFragment.setMapHidden(enable);
        }
    }

    /**
     * Comments are addressed by server id. With no workout loaded, the request is dropped.
     */
    public void postComment(String comment, String pics, long atUid) {
        if (workout != null) {
            presenter.saveNote(workout.getServerId(), comment, pics, atUid);
        }
    }

    public void loadComments(int page, int num) {
        if (workout != null) {
            presenter.updateWorkout(workout.getServerId(), page, num);
        }
    }

    /**
     * Only synced workouts can change this; a local-only workout shows a toast asking the user to
     * upload first.
     */
    public void toggleHidden(boolean hide) {
        if (workout != null) {
            if (workout.getServerId() > 0) {
                presenter.setStarred(workout.getServerId(), hide);
            } else {
                showToastRes(R.string.mine_history_toast_upload_first);
            }
        }
    }

    @Override
    public IWorkout getCurrentWorkout() {
        return workout;
    }

    @Override
    public void showServerCode(ServerCodeJson s) {
        if (mapFragment != null) {
            mapFragment.onHeatLoaded(s);
        }
    }

    /**
     * Null beans and empty slope overviews are ignored. The tab appears only when benefitCan is 1,
     * but the bean is still cached and sent to any existing tabs.
     */
    @Override
    public void showSlope(WorkoutSlopeBean slopeBean) {
        if (slopeBean == null) {
            return;
        }
        if (slopeBean.getSlope_overview().size() == 0) {
            return;
        }
        this.slopeBean = slopeBean;

        ProPerms proPerms = ProPerms.getProPerms();
        if(null != proPerms && proPerms.getBenefitCan() == 1) {
            showSlopeTab();
        }

        if (this.circleFragment != null) {
            ((HistoryCircleFragment) circleFragment).onSlopeLoaded(slopeBean);
        }
        if (this.mapFragment != null) {
            mapFragment.onSlopeLoaded(slopeBean);
        }
    }

    @Override
    public void showSlopePoint(WorkoutSlopePointBean slopePointBean) {
        // Combines the point data with the overview cached by showSlope, and keys it by the
        // workout's server id.
        if (slopePointBean == null) {
            return;
        }
        this.slopePointBean = slopePointBean;

        if (this.circleFragment != null) {
            ((HistoryCircleFragment) this.circleFragment).showSlopeData(workout.getServerId(), slopeBean, slopePointBean);
        }
        if (this.mapFragment != null) {
            mapFragment.onSlopeDataLoaded(workout.getServerId(), slopeBean, slopePointBean);
        }
    }

    public WorkoutSlopeBean getSlopeBean() {
        return slopeBean;
    }

    public WorkoutSlopePointBean getSlopePointBean() {
        return slopePointBean;
    }

    /**
     * Only own workouts pass this to setFavorite; for other users' workouts the call does nothing.
     */
    public void updateSlopeDisplay(boolean display) {
        if (presenter instanceof WorkoutMinePresenter) {
            ((WorkoutMinePresenter) presenter).setFavorite(workout.getServerId(), display);
        }
    }

    public ViewPager getPager() {
        return pager;
    }

    /**
     * Both the back and toolbar close paths pass through here. An own, modified workout returns
     * RESULT_OK with its id and list position.
     */
    @Override
    public void finish() {
        if (hasModified && workout instanceof Workout) {
            Intent intent = new Intent();
            intent.putExtra("modify_workout_id", workout.getId());
            intent.putExtra("list_pos", listPos);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onStopView() {
        showPopup(null, false);
    }

    /**
     * Closes popups and dialogs when the presenter reports a pause.
     */
    @Override
    public void onPauseView() {
        dismissPopup();
        dismissDialog();
    }

    @Override
    public void updateWorkout(IWorkout workout) {
    }

    @Override
    public Activity getNavActivity() {
        return this;
    }

    /**
     * Maps pager positions to tabs according to slopeTabShown, and records each fragment it
     * creates in the activity's fields.
     */
    private class WorkoutPagerAdapter extends FragmentStatePagerAdapter {

        WorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Without the circle tab, positions from 1 skip it. Three pages map to map, chart and
            // detail; four pages map to map, circle, chart and detail.
            if (!slopeTabShown && position >= 1) {
                position++;
            }
            Fragment fragment = null;
            if (position == 0) {
                mapFragment = new HistoryMultiMapFragment();
                fragment = mapFragment;
            } else if (position == 1) {
                circleFragment = new HistoryCircleFragment();
                fragment = (Fragment) circleFragment;
            } else if (position == 2) {
                chartFragment = new HistoryChartTabFragment();
                fragment = (Fragment) chartFragment;
            } else if (position == 3){
                detailFragment = new HistoryDetailFragment();
                fragment = (Fragment) detailFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (!slopeTabShown && position >= 1) {
                position++;
            }
            // Uses the same remapping as getItem so titles match their pages. The modulo keeps the
            // index inside the title array.
            return workoutTags[position % workoutTags.length];
        }

        // 使FragmentStatePagerAdapter支持notifyDataSetChanged更新显示
        @Override
        public int getItemPosition(Object object) {
            // The map page keeps its fragment. Every other page is rebuilt, which lets those pages
            // move one position right when the circle tab appears.
            if (object != null && object.equals(mapFragment)) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Depends only on slopeTabShown, which changes only from false to true, so the pager
            // can grow but never shrink.
            return slopeTabShown ? 4 : 3;
        }
    }

    /**
     * The contract that the chart, circle and detail tabs meet so the activity can push workouts
     * into them, toggle share mode and collect their views for the share image.
     */
    public interface WorkoutTab {
        void setWorkout(IWorkout workout);
        boolean isReady();
        void setShareMode(boolean shareMode);
        void updateWorkout(IWorkout workout);
        List<View> getViews();
    }

    /**
     * Parses the queued comment JSON so the dialog can show a shortened text. The dialog cannot be
     * cancelled, so the user must either retry or give up.
     */
    private void showSendFailedDialog(final PostQueue postQueue) {
        Comment comment = JSON.parseObject(postQueue.getContent(), Comment.class);
        new AlertDialog.Builder(this)
                .setTitle(R.string.post_queue_send_failed)
                .setMessage(getString(R.string.post_queue_send_failed_comment,
                        TextSpanUtils.truncate(comment.getContent(), 5)))
                .setCancelable(false)
                .setPositiveButton(R.string.post_queue_send_failed_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry cancels the notification tied to the queue row id, if there is
                        // one, and enqueues the same item again.
                        if (postQueue.getId() != null) {
                            PostQueueService.cancelNotification(getApplicationContext(), postQueue.getId().intValue());
                        }
                        PostQueueService.enqueue(getApplicationContext(), postQueue, null);
                    }
                })
                .setNegativeButton(R.string.post_queue_send_failed_give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up removes the item's notification, pending upload and database
                        // row only when it has an id. The map tab's comment page is reset either
                        // way, as long as the map tab and a workout exist.
                        if (postQueue.getId() != null) {
                            // dismiss notification
                            PostQueueService.cancelNotification(getApplicationContext(), postQueue.getId().intValue());
                            // remove from uploading
                            PostQueueService.requestDelete(getApplicationContext(), postQueue);
                            // remove from queue
                            postQueue.delete();
                        }

                        // remove comment from local list
                        if (mapFragment != null && workout != null) {
                            mapFragment.resetCommentPage();
                            presenter.deleteWorkout(workout.getServerId());
                        }
                    }
                })
                .show();
    }

    /**
     * Runs when a share target is picked. It waits until the map and chart tabs are ready, then
     * asks the map tab for a snapshot and composes the share image from it.
     */
    private ShareViewHorizontal.ShareItemClickListener shareItemListener = new ShareViewHorizontal.ShareItemClickListener() {
        @Override
        public void onItemSelected(final int shareTarget) {

            if (!mapFragment.isReady() || !chartFragment.isReady()) {
                showToastRes(R.string.dialog_loading);
                return;
            }
            // Repeated taps are ignored while an image is being composed.
            if (sharing) {
                return;
            }
            sharing = true;
            App.getInstance().showToastRes(R.string.dialog_content_processing);

            if (mapFragment != null) {
                // The snapshot arrives later through this callback. The dialog is dismissed once
                // composition has been started.
                mapFragment.setMapCallback(new BaseMapFragment.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        shareBitmap(bitmap, shareTarget);
                        shareDialog.dismiss();
                    }
                });
            }

        }
    };

    private void shareBitmap(final Bitmap bitmap, final int shareTarget) {

        if (workout == null) {
            return;
        }

        User workoutUser;
        // Own workouts use the user stored at the share tap. For other users' workouts, a User is
        // built from the workout's ServerUser and left empty if that is null.
        if (workout instanceof Workout) {
            workoutUser = user;
        } else {
            workoutUser = new User();
            ServerUser serverUser = ((WorkoutOther) workout).getUser();
            if (serverUser != null) {
                workoutUser.setUid((int) serverUser.getUserId());
                workoutUser.setPhotoUrl(serverUser.getPhotoUrl());
                workoutUser.setName(serverUser.getName());
                workoutUser.setLevel(serverUser.getLevel());
                workoutUser.setUserAvatarMedals(serverUser.getUserAvatarMedals());
                workoutUser.setMainTeam(serverUser.getMainTeam());
                workoutUser.setProName(serverUser.getProName());
            }
        }

        String title = SportTextFormatter.formatWorkoutTitle(getNavActivity(), workout);
        Log.d(TAG, "shareWorkoutBitmap: " + title);
        // The standard composer receives views from the map and chart tabs, plus the circle tab if
        // it exists. The pro composer gets slopeTabShown and the map id instead.
        final List<View> viewList = new ArrayList<>();
        viewList.addAll(mapFragment.getViews());
        viewList.addAll(chartFragment.getViews());
        if (circleFragment != null) {
            viewList.addAll(circleFragment.getViews());
        }
        View[] views = new View[viewList.size()];
        viewList.toArray(views);

        // Pro status here means a membership end time in the future. This is a different test from
        // the share-page perm that chose which dialog to show.
        if (isProUser()) {
            int mapId = 1004;
            if (mapFragment != null) {
                mapId = mapFragment.getMapId();
            }
            ShareImageHelper.createProShareImage(this,
                    bitmap, //map snapshot
                    1,
                    workoutUser,
                    workout,
                    null,
                    null,
                    slopeTabShown,
                    mapId)
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new Subscriber() {

                       @Override
                       public void onCompleted() {
                       }

                       @Override
                       public void onError(Throwable e) {
                           // An error clears the flag so the user can share again.
                           sharing = false;
                           e.printStackTrace();
                       }

                       @Override
                       public void onNext(Object obj) {
                           handleBitmap((Bitmap) obj);
                       }

                       public void handleBitmap(Bitmap composed) {
                           onShareDone(composed, shareTarget);
                       }
                   });
        } else {
            ShareImageHelper.createShareImage(this,
                    bitmap, //map snapshot
                    1,
                    workoutUser,
                    workout,
                    views)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            sharing = false;
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object obj) {
                            handleBitmap((Bitmap) obj);
                        }

                        public void handleBitmap(Bitmap composed) {
                            onShareDone(composed, shareTarget);
                        }
                    });
        }

        // Both counters are recorded once per composition started, whatever the target.
        MobclickAgent.onEventValue(getNavActivity(), "v20_share_self_workout_info", null, 1);
        MobclickAgent.onEventValue(getNavActivity(), "v20_track_share", null, 1);

    }

    /**
     * Sends the composed image to the chosen target, then turns off share mode on the map and
     * circle tabs and records the target.
     */
    private void onShareDone(Bitmap bitmap, int shareTarget) {
        ShareUtils.shareWorkoutImage(WorkoutDetailActivity.this, bitmap, workout, "other_workout", shareTarget);
        mapFragment.setShareMode(false);
        if (circleFragment != null) {
            circleFragment.setShareMode(false);
        }

        sharing = false;
        trackShareEvent(shareTarget);
    }


    /**
     * Requires loaded perms whose end time, in epoch milliseconds, is after the current time.
     */
    private boolean isProUser() {
        ProPerms proPerms = ProPerms.getProPerms();
        return proPerms != null && proPerms.getTimeEnd() > System.currentTimeMillis();
    }


    /**
     * Each of the seven codes the share view offers has its own event. Any other code, for example
     * 5, records nothing.
     */
    private void trackShareEvent(int shareTarget) {
        String eventId = "";
        switch (shareTarget) {
            case 2:
                eventId = "v30_track_share_wechat";
                break;
            case 3:
                eventId = "v30_track_share_wechat_moments";
                break;
            case 4:
                eventId = "v30_track_share_weibo";
                break;
            case 0:
                eventId = "v30_track_share_qq";
                break;
            case 1:
                eventId = "v30_track_share_qzone";
                break;
            case 8:
                eventId = "v30_track_share_web";
                break;
            case 6:
                eventId = "v30_track_share_save";
                break;
            default:
                break;
        }
        if (TextSpanUtils.isEmptyOrNull(eventId)) {
            return;
        }
        MobclickAgent.onEventValue(getApplicationContext(), eventId, null, 1);
    }
}
