/*
 * Shows one track segment across a tabbed pager of map, circle, chart and detail pages, and lets
 * the user share it as an image, report it, and like or comment on its workout. The presenter is
 * started with the lushu and workout ids from the intent and calls back into the show methods.
 * Those methods store the segment and pass it to whichever page fragments exist. The circle page
 * appears only once the full segment arrives, so the adapter shifts positions until then. Comment
 * send results arrive as broadcasts from the post queue service and either reload comments or
 * offer a retry dialog.
 */
package im.xingzhe.activity.segment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.SegmentChartFragment;
import im.xingzhe.fragment.SegmentCircleFragment;
import im.xingzhe.fragment.SegmentDetailFragment;
import im.xingzhe.fragment.SegmentMapFragment;
import im.xingzhe.lib.widget.ScrollTabStrip;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.mvp.presetner.WorkoutSegmentPresenter;
import im.xingzhe.mvp.presetner.compare.TrackSegmentPresenter;
import im.xingzhe.mvp.view.compare.WorkoutSocialView;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.CommentActions;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.ShareView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SegmentDetailActivity extends BaseActivity implements WorkoutSocialView {

    private static final String TAG = "SegmentDetailActivity";
    /**
     * Tab titles loaded from resources in initPager; getPageTitle indexes them by the shifted page
     * position.
     */
    private static String[] workoutTags;

    @InjectView(R.id.segment_detail_scrollTab)
    ScrollTabStrip scrollTabStrip;
    @InjectView(R.id.segment_detail_pager)
    ViewPager viewPager;

    private TrackSegmentPresenter presenter;
    private SegmentMapFragment mapFragment;
    /**
     * Page fragments other than the map page, set by the pager adapter when it creates them; null
     * until then, and replaced whenever the adapter recreates a page.
     */
    private SegmentDetailListener circleFragment;
    private SegmentDetailListener chartFragment;
    private SegmentDetailListener detailFragment;

    /**
     * Latest segment from the presenter, used for ids, the share card and comment filtering; null
     * until showSegmentDetail or showSegmentRank runs.
     */
    private TrackSegment segment;
    /**
     * Full segment delivered by showSegmentMap; detailLoaded turns true at the same moment, which
     * adds the circle page.
     */
    private TrackSegment fullSegment;
    private boolean detailLoaded = false;
    private ShareDialog shareController;

    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Blocks a second share from starting while one is still rendering; cleared when the share
     * image subscriber finishes or fails.
     */
    private boolean sharing;
    /**
     * Runs when a share target is picked: it waits for map and chart data, renders the map layer
     * to a bitmap, composes a share image from it and hands the result to the chosen target.
     */
    private ShareView.OnShareItemClickListener shareItemListener = new ShareView.OnShareItemClickListener() {
        @Override
        public void onItemSelected(final int position) {

            // Both the map and chart pages must have their data; otherwise a loading toast is
            // shown and nothing else happens.
            if (!mapFragment.isDataReady() || !chartFragment.isDataReady()) {
                showToastRes(R.string.dialog_loading);
                return;
            }

            if (sharing) {
                return;
            }
            sharing = true;
            App.getInstance().showToast(R.string.dialog_content_processing);

            // Everything after this runs in the bitmap callback, so the share image is built only
            // once the map snapshot exists.
            mapFragment.setMapLayer(new BaseMapFragment.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (segment == null) {
                        App.getInstance().showToast(R.string.toast_share_failed);
                        return;
                    }
                    final IWorkout workout = segment.getWorkout();

                    // Collects the page views used by the plain share image; the circle page
                    // contributes only after it has been created.
                    ArrayList<View> viewList = new ArrayList<>();
                    viewList.addAll(mapFragment.getViews());
                    viewList.addAll(chartFragment.getViews());
                    if (circleFragment != null) viewList.addAll(circleFragment.getViews());
                    View[] views = viewList.toArray(new View[viewList.size()]);

                    // A throwaway user object carries the segment owner's name, avatar, medals,
                    // level, pro name and segment title into the image builder.
                    User user = new User();
                    user.setName(segment.getUserName());
                    user.setUserAvatarMedals(segment.getUserAvatarMedals());
                    user.setLevel(segment.getLevel());
                    user.setPhotoUrl(segment == null ? "" : segment.getUserAvatar());
                    user.setShareSegmentName(segment.getLushuTitle());
                    user.setProName(segment.getProName());
                    // Members with an unexpired pro subscription get the pro layout, which also
                    // takes the full segment, whether it has loaded, and the saved map tile
                    // choice; everyone else gets the plain image built from the collected views.
                    if (isProValid()) {
                        BaseSharedPreference sp = (BaseSharedPreference) AppSettings.getInstance();
                        int tile = sp.getInt("map_choose_tile", 1004);

                        ShareImageHelper.createProShareImage(SegmentDetailActivity.this, bitmap, 2,
                                user, workout, segment, fullSegment, detailLoaded, tile)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    // On failure the map and circle pages leave share mode and the
                                    // dialog closes, as on success, so the screen is usable again.
                                    @Override
                                    public void onError(Throwable e) {
                                        sharing = false;
                                        e.printStackTrace();
                                        App.getInstance().showToast(R.string.toast_share_failed);
                                        mapFragment.setShareMode(false);
                                        if (circleFragment != null) circleFragment.setShareMode(false);
                                        shareController.dismiss();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        saveAndShare((Bitmap) o);
                                    }

                                    public void saveAndShare(Bitmap shareBitmap) {
                                        // The picked item position is passed on so the share goes
                                        // to the chosen target.
                                        ShareUtils.shareWorkoutImage(SegmentDetailActivity.this, shareBitmap, workout, "segment", position);
                                        mapFragment.setShareMode(false);
                                        if (circleFragment != null) circleFragment.setShareMode(false);
                                        sharing = false;
                                        shareController.dismiss();
                                    }

                                });
                    } else {
                        // Plain layout: built from the map bitmap plus the collected page views.
                        ShareImageHelper.createShareImage(SegmentDetailActivity.this, bitmap, 2,
                                user, workout, views)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        sharing = false;
                                        e.printStackTrace();
                                        App.getInstance().showToast(R.string.toast_share_failed);
                                        mapFragment.setShareMode(false);
                                        if (circleFragment != null) circleFragment.setShareMode(false);
                                        shareController.dismiss();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        saveAndShare((Bitmap) o);
                                    }

                                    public void saveAndShare(Bitmap shareBitmap) {
                                        ShareUtils.shareWorkoutImage(SegmentDetailActivity.this, shareBitmap, workout, "segment", position);
                                        mapFragment.setShareMode(false);
                                        if (circleFragment != null) circleFragment.setShareMode(false);
                                        sharing = false;
                                        shareController.dismiss();
                                    }

                                });
                    }

                    // Logs a separate analytics event for sharing one's own segment versus someone
                    // else's, compared by user id. This runs as soon as the image build starts,
                    // not when it finishes.
                    if (segment.getUserId() == AppSettings.getInstance().getUserId()) {
                        MobclickAgent.onEventValue(SegmentDetailActivity.this, "v20_share_self_segment_info", null, 1);
                    } else {
                        MobclickAgent.onEventValue(SegmentDetailActivity.this, "v20_share_other_segment_info", null, 1);
                    }

                }
            });
        }
    };

    /**
     * True only when pro permissions exist and their end time, in epoch milliseconds, is still in
     * the future; no record means not pro.
     */
    private boolean isProValid() {
        ProPerms proPerms = ProPerms.getProPerms();
        if (proPerms == null)
            return false;
        return proPerms.getTimeEnd() > System.currentTimeMillis();
    }

    /**
     * Handles post queue results. Only workout comments for this segment's workout pass the
     * filters; a success then reloads comments on the map page and a failure offers the retry
     * dialog. If the segment has not loaded yet, the workout id check is skipped.
     */
    private BroadcastReceiver postQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("im.xingzhe.PostQueue-succeed".equals(action)) {
                PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
                if (postQueue == null) return;
                if (postQueue.getType() != PostQueue.TYPE_WORKOUT_COMMENT) return;
                // A different workout server id means the comment belongs to another workout, so
                // it is ignored here.
                if (segment != null && segment.getWorkout().getServerId() != postQueue.getSubId()) return;
                if (mapFragment != null) mapFragment.reloadComments();
            } else if ("im.xingzhe.PostQueue-failed".equals(action)) {
                PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
                if (postQueue == null) return;
                if (postQueue.getType() != PostQueue.TYPE_WORKOUT_COMMENT) return;
                if (segment != null && segment.getWorkout().getServerId() != postQueue.getSubId()) return;
                showSendFailedDialog(postQueue);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segment_detail);
        ButterKnife.inject(this);
        initToolbar(true);

        MobclickAgent.onEventValue(this, "v20_lushu_segment_detail", null, 1);

        // Registered here and unregistered in onDestroy, so results arrive only while the activity
        // exists.
        IntentFilter postQueueIntent = new IntentFilter();
        postQueueIntent.addAction("im.xingzhe.PostQueue-succeed");
        postQueueIntent.addAction("im.xingzhe.PostQueue-failed");
        registerReceiver(postQueueReceiver, postQueueIntent);

        // The pager is set up before the presenter starts loading, because the show callbacks pass
        // data to the fragments the adapter creates.
        initPager();
        initPresenter();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the activity is opened with the failed flag, the dialog for that queue entry is
        // shown; otherwise the service is asked to send pending posts.
        boolean sendFailed = getIntent().getBooleanExtra("PostQueue-failed", false);
        if (sendFailed) {
            PostQueue postQueue = getIntent().getParcelableExtra("PostQueue-data");
            if (postQueue != null) {
                showSendFailedDialog(postQueue);
            }
        } else {
            PostQueueService.sendPending(SegmentDetailActivity.this, true);
        }
    }

    /**
     * Parses the queued comment's JSON to quote its start in the message. The dialog cannot be
     * cancelled, so the user must retry or give up.
     */
    private void showSendFailedDialog(final PostQueue queue) {
        Comment workoutComment = JSON.parseObject(queue.getContent(), Comment.class);

        new AlertDialog.Builder(this)
                .setTitle(R.string.post_queue_send_failed)
                .setMessage(getString(R.string.post_queue_send_failed_comment, TextSpanUtils.truncate(workoutComment.getContent(), 5)))
                .setCancelable(false)
                .setPositiveButton(R.string.post_queue_send_failed_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification id is the queue row's id as an int; an entry without an
                        // id has no notification to cancel.
                        if (queue.getId() != null) {
                            PostQueueService.cancelNotification(getApplicationContext(), queue.getId().intValue());
                        }
                        // Re-enqueues the same entry; its outcome comes back through
                        // postQueueReceiver.
                        PostQueueService.enqueue(getApplicationContext(), queue, null);
                    }
                })
                .setNegativeButton(R.string.post_queue_send_failed_give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up asks the service to delete the entry and deletes the local
                        // row, but only when the entry has an id.
                        if (queue.getId() != null) {
                            PostQueueService.cancelNotification(getApplicationContext(), queue.getId().intValue());
                            PostQueueService.requestDelete(getApplicationContext(), queue);
                            queue.delete();
                        }
                        // Then the comment list restarts from its first page and the presenter
                        // reloads this workout by server id.
                        if (null != mapFragment && null != segment) {
                            mapFragment.resetCommentPage();
                            presenter.onSegmentSelected(segment.getWorkout().getServerId());
                        }
                    }
                })
                .show();
    }

    private void initPager() {
        workoutTags = getResources().getStringArray(R.array.workout_tags);

        pagerAdapter = new SegmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // With at most four pages, a limit of 3 keeps every page alive while it is off screen, so
        // the fragment fields set by the adapter keep pointing at live pages.
        viewPager.setOffscreenPageLimit(3);
        scrollTabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.segment_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.segment_detail_share:
                // Opens the share dialog only if it is not already up, so repeated taps do not
                // stack it.
                if (!shareController.isShowing()) {
                    shareController.show(true);
                }
                break;
            case R.id.reportBtn:
                showReportDialog(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(postQueueReceiver);
    }

    /**
     *  显示举报对话框
     */
    public void showReportDialog(Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.dialog_message_report_segment));
        builder.setTitle(getString(R.string.dialog_title_report));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the report for this segment's id; if the segment has not loaded, the
                // dialog just closes.
                if (segment != null)
                    CommentActions.report(SegmentDetailActivity.this, 4, segment.getId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_sync_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Builds the presenter and the share dialog, then works out which segment to load: a parcelled
     * segment from the intent, or one assembled from the lushu_id and workout_id extras.
     */
    private void initPresenter() {
        presenter = new WorkoutSegmentPresenter(this);

        shareController = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        shareView.setItems(new int[]{0, 1, 2, 3, 4, 6, 8});
        shareView.setShareItemClickListener(shareItemListener);
        shareController.createDialog(shareView);

        // This local shadows the field; the field is filled only later by the presenter's
        // callbacks.
        TrackSegment segment = getIntent().getParcelableExtra("segment");
        if (segment == null) {
            long lushuId = getIntent().getLongExtra("lushu_id", 0);
            long workoutId = getIntent().getLongExtra("workout_id", 0);
            // Both ids are required and must be positive. A missing extra reads as 0, so the
            // activity shows an error and closes before loading.
            if (lushuId <= 0 || workoutId <= 0) {
                App.getInstance().showMessage("参数错误");
                finish();
                return;
            }
            segment = new TrackSegment();
            segment.setLushuId(lushuId);
            segment.setWorkoutId(workoutId);
        }
        // Starts loading; results come back through showSegmentDetail, showSegmentRank and
        // showSegmentMap.
        presenter.mergeSegments(segment.getLushuId(), segment.getWorkoutId());
    }

    /**
     * Stores the segment and passes it to each existing page through setSegment; pages not created
     * yet are skipped.
     */
    @Override
    public void showSegmentDetail(TrackSegment segment) {
        if (segment == null) return;
        this.segment = segment;
        if (mapFragment != null)
            mapFragment.setSegment(segment);
        if (chartFragment != null)
            chartFragment.setSegment(segment);
        if (detailFragment != null)
            detailFragment.setSegment(segment);
    }

    /**
     * Same fan-out as showSegmentDetail, but each page gets updateSegment instead of setSegment.
     */
    @Override
    public void showSegmentRank(TrackSegment segment) {
        if (segment == null) return;
        this.segment = segment;
        if (mapFragment != null)
            mapFragment.updateSegment(segment);
        if (chartFragment != null)
            chartFragment.updateSegment(segment);
        if (detailFragment != null)
            detailFragment.updateSegment(segment);
    }

    /**
     * Adds the circle page once the full segment arrives. Example: the user is on the chart at
     * index 1 while three pages exist. After the adapter change, the circle page takes index 1 and
     * the chart moves to 2, so the pager moves to pageIndex + 1 to stay on the chart. The map at
     * index 0 is unaffected.
     */
    @Override
    public void showSegmentMap(TrackSegment segment) {
        if (segment == null) return;
        fullSegment = segment;

        int pageIndex = viewPager.getCurrentItem();
        // Set before notifyDataSetChanged, so the adapter sees a count of 4 and stops shifting
        // positions when it rebuilds the pages.
        detailLoaded = true;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (pageIndex > 0)
            viewPager.setCurrentItem(pageIndex + 1);

        // The circle page gets the full segment rather than the latest ranked one.
        if (circleFragment != null)
            circleFragment.setSegment(fullSegment);
    }

    /**
     * Asks the presenter for one page of comments on the segment's workout, passing page and limit
     * through unchanged; ignored until the segment has loaded.
     */
    public void loadComments(int page, int limit) {
        if (segment != null) {
            presenter.updateSegmentRange(segment.getWorkoutId(), page, limit);
        }
    }

    /**
     * Posts a comment on the segment's workout, optionally as a reply to the given name and id;
     * ignored before the segment loads.
     */
    public void sendComment(String content, String replayName, long replayId) {
        if (segment != null)
            presenter.createSegment(segment.getWorkoutId(), content, replayName, replayId);
    }

    /**
     * Sets or clears the like on the segment's workout through the presenter; ignored before the
     * segment loads.
     */
    public void likeWorkout(boolean like) {
        if (segment != null)
            presenter.setSegmentVisible(segment.getWorkoutId(), like);
    }

    public TrackSegment getSegment() {
        return segment;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * These WorkoutSocialView callbacks all forward to the map page, which shows likes and
     * comments, and are dropped if that page does not exist.
     */
    @Override
    public void setLikeEnabled(boolean enable) {
        if (mapFragment != null)
            mapFragment.onLikeResult(enable);
    }

    @Override
    public void showWorkoutComments(List<WorkoutComment> comments, int page) {
        if (mapFragment != null)
            mapFragment.onCommentsLoaded(comments, page);
    }

    @Override
    public void showWorkoutLikes(List<WorkoutLike> likes, int page) {
        if (mapFragment != null)
            mapFragment.onLikesLoaded(likes, page);
    }

    @Override
    public void setCommentEnabled(boolean enable) {
        if (mapFragment != null)
            mapFragment.onCommentResult(enable);
    }

    /**
     * The map page handles back first: if it collapses a full-screen view, the press is consumed;
     * otherwise the activity handles it normally.
     */
    @Override
    public void onBackPressed() {
        if (mapFragment == null || !mapFragment.collapseFullScreen())
            super.onBackPressed();
    }

    /**
     * Presenter hooks: onStopView shows the loading dialog and onPauseView dismisses it.
     */
    @Override
    public void onStopView() {
        showLoadingDialog();
    }

    @Override
    public void onPauseView() {
        dismissDialog();
    }

    /**
     * Contract the circle, chart and detail pages implement, so the activity can push segments
     * into them, check readiness before sharing, toggle share mode and collect views for the share
     * image.
     */
    public interface SegmentDetailListener {
        void setSegment(TrackSegment segment);

        void updateSegment(TrackSegment segment);

        boolean isDataReady();

        void setShareMode(boolean in);

        List<View> getViews();
    }

    /**
     * Maps pager positions to page fragments. Before the full segment loads there are three pages,
     * and every position from 1 up is shifted by one so the circle page is skipped: positions 0, 1
     * and 2 give map, chart and detail. Afterwards, positions 0 to 3 give map, circle, chart and
     * detail.
     */
    class SegmentPagerAdapter extends FragmentStatePagerAdapter {


        SegmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // the circle page only exists once the full segment has loaded
            if (!detailLoaded) {
                if (position >= 1) {
                    position++;
                }
            }
            switch (position) {
                case 0:
                    // Each call creates a new fragment and overwrites the matching field, so the
                    // field tracks the most recent instance.
                    mapFragment = new SegmentMapFragment();
                    return mapFragment;
                case 1:
                    circleFragment = new SegmentCircleFragment();
                    return (Fragment) circleFragment;
                case 2:
                    chartFragment = new SegmentChartFragment();
                    return (Fragment) chartFragment;
                case 3:
                    detailFragment = new SegmentDetailFragment();
                    return (Fragment) detailFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same shift as getItem so titles line up with pages; the modulo keeps the
            // index within the title array.
            if (!detailLoaded) {
                if (position >= 1) {
                    position++;
                }
            }
            return workoutTags[position % workoutTags.length];
        }

        /**
         * Returning POSITION_NONE for every page except the map makes notifyDataSetChanged discard
         * and recreate them through getItem. That is how the circle page gets inserted and the
         * later pages move to their new positions, while the map page at index 0 stays.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object != null && object.equals(mapFragment)) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return detailLoaded ? 4 : 3;
        }
    }
}
