/*
 * Shows one topic with its comments. The topic comes from the Intent or is fetched by id, and its
 * author, text and up to nine photos are bound into a fixed list header. Comments load page by
 * page through pull-to-refresh. New comments are not posted directly: onSubmit serialises them
 * into a post queue and shows them at once in the list, and a broadcast receiver refreshes on
 * success or offers retry or give-up on failure. Each load appends the entries still queued for
 * this topic, and pendingComments records which adapter rows came from the queue so they can be
 * swapped out. After a send, scrollToNewComment makes the next load fetch all comments and jump to
 * the newest, or to a target comment.
 */
package im.xingzhe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.CommentAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.CommentActions;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.CommentBar;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 单个帖子详情
 */
public class TopicDetailActivity extends BaseActivity
        implements View.OnClickListener , CommentBar.OnCommentActionListener{

    /**
     * Intent extra holding a comment's server id. When it is above zero, the first load fetches
     * every comment and scrolls to that one.
     */
    static public final String SCROLL_TARGET_ID_KEY = "scroll_target_id";
    static public Object LOCK = new Object();

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    /**
     * Server id of the shown topic. initViews takes it from the parcelable Topic or from the
     * topic_id extra, and it keys comment queries and filters post-queue broadcasts.
     */
    private long topicId;
    private Topic topic;
    /**
     * Zero-based page for the next comment fetch, so the request offset is pageIndex * pageSize.
     * It resets to 0 on refresh and advances only after a full page; for example, the third page
     * starts at offset 40.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private CommentAdapter commentAdapter;
    /**
     * List handed to CommentAdapter at construction. The reply action reads comments.get(position)
     * with the adapter position it receives.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private View topicHeaderView;
    private PostQueueStore presenter;
    /**
     * Created during activity construction on the main thread, so it runs posted work there. It is
     * used to move adapter changes out of network callbacks, and posts run in order.
     */
    private Handler uiHandler = new Handler();

    /**
     * photosLoaded, hasPhotos and loadMorePending together decide when the refresh spinner stops.
     * With header photos, it stops only after the comments have arrived and every photo has either
     * loaded or failed.
     */
    private boolean photosLoaded = false; // 判断照片加载完成标识
    private boolean hasPhotos = false; // 判断照片存在标识
    private boolean loadMorePending = false;
    /**
     * Counts header photo loads that finished or failed. Reaching min(URL count, 9) sets
     * photosLoaded.
     */
    private int loadedPhotoCount = 0;


    /**
     * Number of comments sent from this screen. It is returned to the caller through setResult.
     */
    private int changedCommentCount; //新评论的数量
    /**
     * Comment being answered. Its author's user id becomes the informed user of the next comment.
     * It is cleared after sending or when the comment bar reports the reply was cleared.
     */
    private Comment replyTo;

    private ShareDialog sharePopup;
    private CommentBar commentInput;
    /**
     * Set only for the duration of shareTopic, so a selection arriving during that call is
     * ignored.
     */
    private boolean sharing = false;
    /**
     * Kept as floats so the height-to-width ratio in the image callback is not an integer
     * division.
     */
    private float bitmapHeight = 0;
    private float bitmapWidth = 0;
    private int screenWidth;

    /**
     * When true, the next load asks for offset 0 with a limit of 100000 and replaces the list. It
     * then scrolls to scrollTargetId, or to the last comment if there is no target.
     */
    private boolean scrollToNewComment = false;
    private int scrollTargetId = -1;

    // 保存未发送完的投稿
    private List<Comment> pendingComments = new LinkedList<>();

    // 投稿队列广播接收器
    private BroadcastReceiver postQueueReceiver = new BroadcastReceiver() {
        // Reacts only to topic-comment entries whose subId equals this topicId. Broadcasts for
        // other topics or other entry types return early.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("im.xingzhe.PostQueue-succeed".equals(action)) {
                PostQueue postQueue =
                        intent.getParcelableExtra("PostQueue-data");
                if (null == postQueue || postQueue.getType() != PostQueue.TYPE_TOPIC_COMMENT
                        || topicId != postQueue.getSubId()) {
                    return;
                }

                // A successful send reloads from the first page. loadComments then drops the old
                // queued rows and re-adds whatever is still queued.
                autoRefresh();
            } else if ("im.xingzhe.PostQueue-failed".equals(action)) {
                PostQueue postQueue =
                        intent.getParcelableExtra("PostQueue-data");
                if (null == postQueue || postQueue.getType() != PostQueue.TYPE_TOPIC_COMMENT
                        || topicId != postQueue.getSubId()) {
                    return;
                }
                // A failed send for this topic opens the retry or give-up dialog over this screen.
                showPostFailedDialog(postQueue);
            }
        }
    };

    /**
     * 弹出投稿发送失败对话框，提供重试或放弃选项。
     */
    private void showPostFailedDialog(final PostQueue postQueue) {
        // The queued content is the JSON of a Comment built in onSubmit. It is parsed back so its
        // text can be shown, truncated by TextSpanUtils, in the dialog message.
        Comment comment = JSON.parseObject(postQueue.getContent(), Comment.class);
        // Not cancelable, so the dialog closes only through retry or give-up.
        new AlertDialog.Builder(this)
                .setTitle(R.string.post_queue_send_failed)
                .setMessage(getString(
                        R.string.post_queue_send_failed_comment,
                        TextSpanUtils.truncate(comment.getContent(), 5)))
                .setCancelable(false)
                .setPositiveButton(
                        R.string.post_queue_send_failed_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry cancels the entry's notification when the entry has a
                                // database id. It then enqueues the same entry again with no file
                                // list.
                                if (postQueue.getId() != null) {
                                    PostQueueService.cancelNotification(
                                            getApplicationContext(),
                                            postQueue.getId().intValue());
                                }

                                // 重试
                                PostQueueService.enqueue(
                                        getApplicationContext(), postQueue, null);
                            }
                        })
                .setNegativeButton(
                        R.string.post_queue_send_failed_give_up,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Give up cancels the notification, asks the service to delete the
                                // entry and deletes the local record, but only when the entry has
                                // an id. The queued rows in the list are rebuilt either way.
                                if (postQueue.getId() != null) {
                                    PostQueueService.cancelNotification(
                                            getApplicationContext(),
                                            postQueue.getId().intValue());
                                    PostQueueService.requestDelete(getApplicationContext(), postQueue);
                                    postQueue.delete();
                                }

                                // 放弃
                                reloadPendingPosts();
                            }
                        })
                .show();
    }

    /**
     * Views are injected before initViews, which uses listView and refreshView. The receiver is
     * registered before the first refresh, so send results from that point on reach this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);

        // The returned view is routed to onClick, whose toolbar case scrolls the list back to the
        // top.
        View headerView = initToolbar( true);
        headerView.setOnClickListener(this);
        ButterKnife.inject(this);

        MobclickAgent.onEventValue(this, "v20_topic_browse", null, 1);


        initViews();

        // Defaults to -1 when the extra is absent. Only a positive id turns on scroll-to-comment
        // mode for the first load.
        this.scrollTargetId = getIntent().getIntExtra(SCROLL_TARGET_ID_KEY, scrollTargetId);
        this.scrollToNewComment = this.scrollTargetId > 0;
        this.presenter = new PostQueueModel();

        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.PostQueue-succeed");
        filter.addAction("im.xingzhe.PostQueue-failed");
        // Registered here and unregistered in onDestroy, so post-queue results are handled for the
        // whole life of the activity.
        registerReceiver(postQueueReceiver, filter);

        // Starts pull-to-refresh in code, which reaches loadComments(true) through the PtrHandler.
        autoRefresh();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        boolean postFailed = getIntent()
                .getBooleanExtra("PostQueue-failed", false);
        if (postFailed) {
            // 显示投稿失败对话框。
            PostQueue postQueue = getIntent().getParcelableExtra(
                    "PostQueue-data"
            );
            if (null != postQueue) {
                showPostFailedDialog(postQueue);
            }
        } else {
            // 发送队列中待发送的投稿
            PostQueueService.sendPending(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the comment bar's temporary files. commentInput stays null if initViews returned
        // early for a missing topic.
        super.onDestroy();
        unregisterReceiver(postQueueReceiver);

        if (null != commentInput) {
            commentInput.deleteTempFiles();
        }
    }

    /**
     * Holds the views of the topic header layout. It is created once in bindHeader and filled by
     * ButterKnife from the inflated header.
     */
    public class HeaderView {
        @InjectView(R.id.photoView) UserAvatarView photoView;
        @InjectView(R.id.nameView) TextView nameView;
        @InjectView(R.id.user_plate_number) FontTextView userPlateNumber;
        @InjectView(R.id.medal_container_layout) LinearLayout medalContainerLayout;
        @InjectView(R.id.createTimeView) TextView createTimeView;
        @InjectView(R.id.userProfileView) LinearLayout userProfileView;
        @InjectView(R.id.titleView) TextView titleView;
        @InjectView(R.id.contentView) TextView contentView;

        @InjectView(R.id.listphoto1) ImageView listphoto1;
        @InjectView(R.id.listphoto2) ImageView listphoto2;
        @InjectView(R.id.listphoto3) ImageView listphoto3;
        @InjectView(R.id.listphoto4) ImageView listphoto4;
        @InjectView(R.id.listphoto5) ImageView listphoto5;
        @InjectView(R.id.listphoto6) ImageView listphoto6;
        @InjectView(R.id.listphoto7) ImageView listphoto7;
        @InjectView(R.id.listphoto8) ImageView listphoto8;
        @InjectView(R.id.listphoto9) ImageView listphoto9;

        HeaderView(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Created on the first bindHeader call and reused by later binds, for example when loadTopic
     * binds the fetched topic.
     */
    HeaderView header = null;

    /**
     * Resolves the topic from the parcelable extra, or else fetches it by topic_id. If neither is
     * present it shows a toast, finishes and returns before the adapter and refresh view are set
     * up. It then wires the share dialog, the adapter callbacks, the long-press menu and
     * pull-to-refresh.
     */
    public void initViews() {
        screenWidth = DensityUtil2.getDisplayMetrics(this).widthPixels;
        // topic header
        topicHeaderView = LayoutInflater.from(this).inflate(R.layout.topic_view, listView, false);
        // false makes the header row unselectable. It still occupies list position 0, so
        // showCommentMenu and updateComments offset adapter indexes by getHeaderViewsCount().
        this.listView.addHeaderView(topicHeaderView, null, false);
        // Pauses image loading while the list is scrolled by touch, but not during a fling.
        this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, false));

        this.topic = getIntent().getParcelableExtra("topic");
        if(this.topic == null) {
            this.topicId = getIntent().getLongExtra("topic_id", 0);
            if(this.topicId == 0) {
                App.getInstance().showToastRes(R.string.topic_toast_no_topic);
                finish();
                return;
            }
            // The header stays empty until the fetched topic is bound on the UI thread.
            loadTopic(this.topicId);
        } else {
            this.topicId = this.topic.getServerId();
            bindHeader(this.topicHeaderView, this.topic);
        }

        sharePopup = new ShareDialog(this);
        ShareView shareView = new ShareView(this);
        shareView.setShareItemClickListener(shareItemClickListener);
        sharePopup.createDialog(shareView);

        commentAdapter = new CommentAdapter(this, comments);
        // The adapter's Refreshable callback loads the next page with isRefresh false, so results
        // are appended.
        commentAdapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadComments(false);
            }
        });
        // Reply actions get an adapter position and answer the comment at that index.
        commentAdapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onItemAction(int position) {
                replyToComment(comments.get(position));
            }
        });
        this.listView.setAdapter(commentAdapter);
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showCommentMenu(position);
            }
        });

        BikeHeader header = new BikeHeader(this);
        this.refreshView.setHeaderView(header);
        this.refreshView.addPtrUIHandler(header);
        // Pulling down and autoRefresh both reload from the first page.
        this.refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout ptrFrameLayout) {
                loadComments(true);
            }
        });

        // The activity is both context and listener, so submissions arrive in onSubmit and cleared
        // replies in onReplyCleared.
        commentInput = new CommentBar(this, this, true);
    }

    /**
     * Turns a list position into an adapter index by subtracting the header count; with one
     * header, list position 3 is comment index 2. It returns false for invalid or out-of-range
     * positions so the long-press is not consumed. A comment whose server id is 0 consumes the
     * press without showing a menu.
     */
    private boolean showCommentMenu(int position) {
        if (position == AdapterView.INVALID_POSITION) return false;
        position -= this.listView.getHeaderViewsCount();
        if (position < 0 || position >= commentAdapter.getCount()) return false;

        final Comment comment = commentAdapter.getItem(position);
        final long commentId = comment.getServerId();
        if (commentId == 0) return true;

        Long topicUserId = null;
        if (this.topic != null && this.topic.getServerUser() != null) {
            topicUserId = this.topic.getServerUser().getId();
        }
        // Delete is offered only to the topic's author or the comment's author. Everyone else sees
        // report alone.
        boolean topicOwner = topicUserId != null && topicUserId == App.getInstance().getCurrentUserId();
        boolean commentOwner = comment.getServerUser() != null
                && comment.getServerUser().getUserId() == App.getInstance().getCurrentUserId();

        String[] items;
        if (topicOwner || commentOwner)
            items = new String[] { getString(R.string.comment_report), getString(R.string.comment_delete) };
        else
            items = new String[] { getString(R.string.comment_report) };

        new StyledAlertDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the item order: 0 is report and 1 is delete. With a one-item
                // menu, only 0 can occur.
                switch (which) {
                    case 0:
                        CommentActions.report(TopicDetailActivity.this, 2, commentId);
                        break;
                    case 1:
                        deleteComment(commentId);
                        break;
                }
            }
        }).show();
        return true;
    }

    /**
     * Builds the comment locally and queues it instead of calling the API, then shows it in the
     * list at once. Empty text only shows a toast. A user who is not logged in is redirected to
     * login before anything is queued.
     */
    @Override
    public void onSubmit(CharSequence text, List<String> filePaths) {
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.topic_create_toast_content_empty);
            return;
        }
        String content = text.toString().trim();
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        LatLng latLng = AppSettings.getInstance().getCurLocation();
        // 封装成未发送的投稿数据
        Comment comment = new Comment();
        // A reply informs the target comment's author. 0 means no one is informed.
        comment.setInformedUserId(replyTo == null ? 0 : replyTo.getServerUser().getUserId());
        comment.setTopic(topicId);
        comment.setContent(content);
        comment.setLatitude(latLng.latitude);
        comment.setLongitude(latLng.longitude);
        comment.setServerUser(PostQueue.buildCurrentUser());
        // Uses -1, the same create time loadComments gives queued entries whose state is not 2.
        comment.setCreateTime(-1);

        // convert the file path to url.
        if (null != filePaths && !filePaths.isEmpty()) {
            StringBuilder photoUrlBuilder = new StringBuilder("");
            for (String path : filePaths) {
                photoUrlBuilder.append("file://").append(path).append(';');
            }
            String photoUrl = photoUrlBuilder.toString();
            comment.setPhotoUrl(photoUrl.substring(0, photoUrl.length() - 1));
        }

        // 将评论加入到队列
        PostQueueService.enqueue(
                this,
                new PostQueue(topicId, PostQueue.TYPE_TOPIC_COMMENT,
                        JSON.toJSONString(comment)),
                null == filePaths ? null : new ArrayList<String>(filePaths)
        );

        // The object is added to both the adapter and pendingComments. The next load or reload can
        // then delete this row before adding the entries still queued.
        commentAdapter.addItem(comment);
        pendingComments.add(comment);

        MobclickAgent.onEventValue(this, "v20_topic_comment", null, 1);

        // Clears the reply target, turns on scroll-to-new for the next load and reports the
        // updated count to the caller.
        onCommentSent();
        // 无论是否评论成功都会记录
        ModuleTracker.forTopic().commentEvent().content(content)
                .traceId(ModuleTracker.getTraceId(getIntent()))
                .itemId(String.valueOf(topicId))
                .send();
    }

    @Override
    public void onReplyCleared() {
        replyTo = null;
    }

    /**
     * Shows the author's name in the comment bar and keeps the comment, so onSubmit and sendReply
     * address its author.
     */
    private void replyToComment(Comment comment) {
        commentInput.setReplyTarget(comment.getServerUser().getName());
        this.replyTo = comment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sharing needs a logged-in user. Otherwise the user is sent to login and the item is
     * consumed. The share dialog opens only if it is not already showing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            if (App.getInstance().getCurrentUser() == null) {
                App.getInstance().redirectToLogin();
                return true;
            }
            if (!sharePopup.isShowing()) {
                sharePopup.show(true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header from a Topic, reading every author field from its server user. It also sets
     * hasPhotos, which loadComments uses to decide whether ending the refresh must wait for
     * photos.
     */
    private void bindHeader(View headerView, final Topic topic) {
        if(this.header == null)
            this.header = new HeaderView(headerView);

        // The listeners capture this topic, so a later bind replaces them with ones for the new
        // topic.
        this.header.userProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfileWithUser(
                        TopicDetailActivity.this,
                        topic.getServerUser().getUserId(),
                        topic.getServerUser()
                );
            }
        });

        // A long-press anywhere on the header opens the action menu for this topic's server id.
        headerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommentActions.showActions(TopicDetailActivity.this, 1, topic.getServerId());
                return true;
            }
        });
        this.header.photoView.setAvatarMode(3);
        this.header.photoView.setAvatarForUrl(topic.getServerUser().getPhotoUrl());
        this.header.photoView.setUserLevelText(topic.getServerUser().getLevel());
        // A non-empty pro name shows the avatar frame, and tells the medal binder that the plate
        // card is displayed.
        boolean isPlateNumCardDisplaying = false;
        if (topic.getServerUser().getProName() != null &&
                !topic.getServerUser().getProName().isEmpty()) {
            this.header.photoView.setProTitle(topic.getServerUser().getProName());
            this.header.photoView.setFrameVisible(true);
            isPlateNumCardDisplaying = true;
        } else {
            this.header.photoView.setProTitle(null);
            this.header.photoView.setFrameVisible(false);
        }

        MedalUtils.bindPlateAndMedalsStyled(topic.getServerUser().getMedalSmall(),
                header.medalContainerLayout, topic.getServerUser().getPlateNum(),
                isPlateNumCardDisplaying, this,
                topic.getServerUser().getUserAvatarMedals());

        this.header.nameView.setText(topic.getServerUser().getName());
        this.header.createTimeView.setText(TimeFormatter.format(topic.getCreateTime(), 13));

        // The title row is hidden when the title is null or empty.
        boolean titleDisplayed = !TextUtils.isEmpty(topic.getTitle());
        this.header.titleView.setVisibility(titleDisplayed ? View.VISIBLE : View.GONE);
        if (titleDisplayed) {
            this.header.titleView.setText(topic.getTitle());
        }

        this.header.contentView.setText(topic.getContent());

        String photoUrl = topic.getPhotoUrl();

        // Photos are shown only when the URL string is non-empty and starts with http. Otherwise
        // all nine slots are hidden and hasPhotos is false, so a comment load ends the refresh at
        // once.
        if(!TextUtils.isEmpty(photoUrl) && photoUrl.startsWith("http")){

            hasPhotos = true;

            // Slot n is visible when there are at least n URLs; three URLs show slots 1 to 3 and
            // hide 4 to 9.
            final String[] photoUrls = photoUrl.split(";");
            this.header.listphoto1.setVisibility(photoUrls.length >= 1 ? View.VISIBLE : View.GONE);
            this.header.listphoto2.setVisibility(photoUrls.length >= 2 ? View.VISIBLE : View.GONE);
            this.header.listphoto3.setVisibility(photoUrls.length >= 3 ? View.VISIBLE : View.GONE);
            this.header.listphoto4.setVisibility(photoUrls.length >= 4 ? View.VISIBLE : View.GONE);
            this.header.listphoto5.setVisibility(photoUrls.length >= 5 ? View.VISIBLE : View.GONE);
            this.header.listphoto6.setVisibility(photoUrls.length >= 6 ? View.VISIBLE : View.GONE);
            this.header.listphoto7.setVisibility(photoUrls.length >= 7 ? View.VISIBLE : View.GONE);
            this.header.listphoto8.setVisibility(photoUrls.length >= 8 ? View.VISIBLE : View.GONE);
            this.header.listphoto9.setVisibility(photoUrls.length >= 9 ? View.VISIBLE : View.GONE);

            ImageView imageView = null;
            // Index i selects slot i + 1. The i <= 8 check skips any URL past the ninth.
            for(int i = 0; i < photoUrls.length; i++){
                if(i == 0){
                    imageView = this.header.listphoto1;
                }else if(i == 1){
                    imageView = this.header.listphoto2;
                }else if(i == 2){
                    imageView = this.header.listphoto3;
                }else if(i == 3){
                    imageView = this.header.listphoto4;
                }else if(i == 4){
                    imageView = this.header.listphoto5;
                }else if(i == 5){
                    imageView = this.header.listphoto6;
                }else if(i == 6){
                    imageView = this.header.listphoto7;
                }else if(i == 7){
                    imageView = this.header.listphoto8;
                }else if(i == 8){
                    imageView = this.header.listphoto9;
                }

                if(i <= 8){
                    final ImageView finalImageView = imageView;
                    // A fixed suffix is appended to each URL before loading. The bitmap is placed
                    // into the view by hand in the callback.
                    ImageLoader.getInstance().loadImage(photoUrls[i] + "!bangAvatar",
                            ImageLoader3.displayOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, final Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    bitmapHeight = loadedImage.getHeight();
                                    bitmapWidth = loadedImage.getWidth();

                                    LinearLayout.LayoutParams
                                            layoutParams =
                                            (LinearLayout.LayoutParams)finalImageView.getLayoutParams();
                                    // The width is the screen width minus 40dp, and the height
                                    // keeps the bitmap's aspect ratio. On a 1080px screen at
                                    // density 3 the width is 960px, and an 800x600 bitmap gets a
                                    // height of 720px.
                                    layoutParams.width = screenWidth - DensityUtil2.dpToPx(40);
                                    layoutParams.height = (int) ((screenWidth - DensityUtil2.dpToPx(40))
                                            * (bitmapHeight / bitmapWidth));

                                    finalImageView.setLayoutParams(layoutParams);
                                    finalImageView.setImageBitmap(loadedImage);

                                    // When finished loads reach min(URL count, 9), the photos
                                    // count as ready. If comments arrived earlier, loadMorePending
                                    // is set and this callback ends the refresh.
                                    loadedPhotoCount++;
                                    if (loadedPhotoCount == Math.min(photoUrls.length, 9)) {
                                        loadedPhotoCount = 0;
                                        photosLoaded = true;
                                        if (loadMorePending) {
                                            loadMorePending = false;
                                            finishLoading();
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    LinearLayout.LayoutParams layoutParams =
                                            (LinearLayout.LayoutParams)finalImageView.getLayoutParams();
                                    layoutParams.width = screenWidth - DensityUtil2.dpToPx(40);
                                    // A failed image gets a placeholder whose height is the width
                                    // divided by 2.25; a width of 960px gives a height of 426px.
                                    // It still counts toward the loaded total, so the refresh can
                                    // end.
                                    layoutParams.height = (int) ((screenWidth - DensityUtil2.dpToPx(40)) / 2.25);
                                    finalImageView.setLayoutParams(layoutParams);
                                    finalImageView.setImageResource(R.drawable.event_thumb_default);

                                    loadedPhotoCount++;
                                    if (loadedPhotoCount == Math.min(photoUrls.length, 9)) {
                                        photosLoaded = true;
                                        if (loadMorePending) {
                                            loadMorePending = false;
                                            finishLoading();
                                        }
                                    }
                                }
                            });
                    // Tapping a slot opens the photo viewer at that index over all of the topic's
                    // URLs.
                    final int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            ActivityLaunchUtil.startPhotoViewer(TopicDetailActivity.this,
                                    v, finalI, photoUrls
                                    );
                        }
                    });
                }
            }
        }else{
            hasPhotos = false;

            this.header.listphoto1.setVisibility(View.GONE);
            this.header.listphoto2.setVisibility(View.GONE);
            this.header.listphoto3.setVisibility(View.GONE);
            this.header.listphoto4.setVisibility(View.GONE);
            this.header.listphoto5.setVisibility(View.GONE);
            this.header.listphoto6.setVisibility(View.GONE);
            this.header.listphoto7.setVisibility(View.GONE);
            this.header.listphoto8.setVisibility(View.GONE);
            this.header.listphoto9.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the pull-to-refresh 100 ms later through the view's message queue. Nothing happens if
     * the view is null.
     */
    public void autoRefresh() {
        if (this.refreshView != null) {
            this.refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);

        }
    }

    /**
     * Resets the adapter's loaded state and ends the refresh animation. refreshComplete is posted
     * to the UI thread so this can be called from network callbacks.
     */
    private void finishLoading() {
        if(this.commentAdapter != null){
            this.commentAdapter.resetLoaded();
        }
        if(this.refreshView != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView.refreshComplete();
                }
            });
        }
    }


    /**
     * Builds a Topic from the response's data object and binds the header on the UI thread.
     * isDestroyed exists only from API 17, so older devices bind without that check.
     */
    public void loadTopic(long topicId) {
        ApiClient2.getTopicDetail(new BaseCallback() {
            @Override
            public void onSuccess(String content) throws JSONException {
                JSONObject jo = new JSONObject(content);
                JSONObject data = jo.getJSONObject("data");
                TopicDetailActivity.this.topic = new Topic(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())
                            bindHeader(topicHeaderView, topic);
                    }
                });
            }
        }, topicId);
    }

    /**
     * On success, updates the list, shows a toast and reloads from the server. Errors are shown
     * only when the message is non-empty.
     */
    public void deleteComment(long commentId) {
        ApiClient2.deleteMyComment(new BaseCallback() {
            @Override
            public void onSuccess(String content) throws JSONException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(commentAdapter != null){
                            commentAdapter.notifyDataSetChanged();
                        }
                        showToastRes(R.string.toast_comment_delete_on_successful);
                        autoRefresh();
                    }
                });
            }

            @Override
            public void showError(final String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errorMessage);
                        }
                    });
                }
            }
        }, commentId);
    }

    /**
     * Fetches one page, or every comment in scroll mode, and appends this topic's queued entries
     * after the server comments. isRefresh resets the page to 0 and makes updateComments clear the
     * adapter first.
     */
    private void loadComments(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
        }
        BaseCallback callback = new BaseCallback() {
            @Override
            public void handleFailure(Request arg0, IOException arg1) {
                super.handleFailure(arg0, arg1);
                finishLoading();
            }

            @Override
            public void showError(final String errorMessage) {
                super.showError(errorMessage);
                finishLoading();
            }

            @Override
            public void onSuccess(String content) throws JSONException {
                // Without photos the refresh ends now. With photos it ends now only if they have
                // all finished; otherwise the flag set next lets the last photo callback end it.
                if (photosLoaded && hasPhotos) {
                    finishLoading();
                } else if (!hasPhotos) {
                    finishLoading();
                }
                loadMorePending = true;
                JSONArray ja = new JSONArray(content);
                // A short page or a fetch-all load passes false to setEditable and leaves
                // pageIndex alone; 12 results against a pageSize of 20 is short. A full page
                // increments pageIndex and passes true.
                if (scrollToNewComment || ja.length() < pageSize) {
                    commentAdapter.setEditable(false);
                } else {
                    pageIndex++;
                    commentAdapter.setEditable(true);
                }
                List<Comment> data = new ArrayList<Comment>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    data.add(new Comment(jo));
                }

                // 加载同步中的投稿。
                List<PostQueue> postQueues =
                        presenter.getPostPage(2, topicId, true);
                // Queued entries get create time -2 when their state is 2 and -1 otherwise. They
                // are appended after the server comments.
                final List<Comment> loadedPending = new ArrayList<Comment>();
                if (null != postQueues && !postQueues.isEmpty()) {
                    for (int idx = 0; idx < postQueues.size(); idx++) {
                        // 反序列化成投稿
                        PostQueue pq = postQueues.get(idx);
                        Comment comment = JSON.parseObject(pq.getContent(), Comment.class);
                        comment.setCreateTime(
                                pq.getState() == 2 ? -2L : -1L);
                        data.add(comment);
                        loadedPending.add(comment);
                    }
                }
                // Posted before updateComments posts its own work on the same handler, so the old
                // queued rows are deleted and the new ones recorded before the data is appended.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Comment comment : pendingComments) {
                            commentAdapter.delete(comment);
                        }
                        pendingComments.clear();
                        pendingComments.addAll(loadedPending);
                    }
                });

                // A fetch-all load also replaces the list, even when it was triggered for paging.
                updateComments(data, scrollToNewComment || isRefresh);
            }
        };
        // For the third page of 20 this requests offset 40 with limit 20. Scroll mode requests
        // offset 0 with limit 100000.
        ApiClient2.getTopicComments(callback, topicId, scrollToNewComment? 0: pageIndex * pageSize,
                scrollToNewComment? 100000: pageSize);
    }

    /**
     * Used after give-up. After 500 ms it reads the queued entries on the main thread, deletes the
     * previous queued rows, and appends those still queued to the end of the list.
     */
    private void reloadPendingPosts() {
        presenter.loadPostPage(2, topicId, true)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PostQueue>>() {
                    @Override
                    public void call(List<PostQueue> postQueues) {
                        // 移除原来的未发送投稿。
                        for (Comment comment : pendingComments) {
                            commentAdapter.delete(comment);
                        }

                        // 将新的未发送投稿加入评论列表。
                        pendingComments.clear();
                        if (null != postQueues && !postQueues.isEmpty()) {
                            for (int idx = 0; idx < postQueues.size(); idx++) {
                                // 反序列化成投稿
                                PostQueue pq = postQueues.get(idx);
                                Comment comment =
                                        JSON.parseObject(pq.getContent(), Comment.class);
                                comment.setCreateTime(
                                        pq.getState() == 2 ? -2L : -1L);
                                pendingComments.add(comment);
                            }
                            commentAdapter.appendItems(pendingComments);
                        }
                    }
                });

    }

    /**
     * Applies the data on the UI handler. In scroll mode it scrolls to the row of scrollTargetId,
     * or to the last row when there is no target; with 30 comments and one header the last row is
     * position 30. A target id that is not found leaves position 0, the header.
     */
    private synchronized void updateComments(final List<Comment> data,
                                             final boolean isRefresh) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (commentAdapter != null) {
                    if (isRefresh) {
                        commentAdapter.clearComments();
                    }
                    commentAdapter.appendItems(data);

                    if (scrollToNewComment) {

                        int position = 0;
                        if (scrollTargetId > 0) {
                            for (int i = 0; i < commentAdapter.getCount(); i++) {
                                if (scrollTargetId ==
                                        commentAdapter.getItem(i).getServerId()) {
                                    position = i + listView.getHeaderViewsCount();
                                    break;
                                }
                            }
                            // The target is used once, so later sends scroll to the newest comment
                            // instead.
                            scrollTargetId = -1;
                        } else {
                            position = commentAdapter.getCount() - 1 + listView.getHeaderViewsCount();
                        }

                        final int target = position;
                        // The selection is applied 300 ms later. Clearing scrollToNewComment lets
                        // later loads page normally.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(target);
                            }
                        }, 300);
                        scrollToNewComment = false;

                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the share SDK and to the comment bar, which may be waiting on a
        // picker result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        commentInput.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only the toolbar id, which smooth-scrolls back to the first row over 300 ms.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
                listView.smoothScrollToPositionFromTop(0, 0, 300);
                break;
        }
    }

    /**
     * Posts a comment straight through the API rather than through the queue. replyTo is read for
     * the informed user before onCommentSent clears it, and onCommentSent runs as soon as the
     * request is issued, not when it succeeds.
     */
    public void sendReply(String content, String photoUrl) {
        BaseCallback callback = new BaseCallback(this) {
            @Override
            public void handleFailure(Request arg0, IOException arg1) {
                super.handleFailure(arg0, arg1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().showToastRes(R.string.toast_publish_failed);
                    }
                });
            }

            @Override
            public void showError(final String errorMessage) {
                super.showError(errorMessage);
            }

            @Override
            public void onSuccess(String content) throws JSONException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        App.getInstance().showToastRes(R.string.toast_reply_successful);
                        autoRefresh();
                    }
                });
            }
        };

        long informeduserId = replyTo == null ? 0 : replyTo.getServerUser().getUserId();
        ApiClient2.addTopicCommentCb(callback, topicId, content, informeduserId, photoUrl, AppSettings.getInstance().getCurLocation());
        onCommentSent();
    }

    /**
     * Each call adds one to the local topic's count and to changedCommentCount. It then sets
     * RESULT_OK with topicId and the running total, so two sends report a changedCommentCount of
     * 2.
     */
    public void onCommentSent() {
        // 发送后清除回复对象，并在刷新后滚动到新评论
        replyTo = null;
        scrollToNewComment = true;
        if (topic != null) {
            topic.setCommentCount(topic.getCommentCount() + 1);
        }
        changedCommentCount++;

        if(changedCommentCount != 0){
            Intent data = new Intent();
            data.putExtra("topicId", topicId);
            data.putExtra("changedCommentCount", changedCommentCount);
            this.setResult(RESULT_OK, data);
        }
    }

    /**
     * The sharing flag covers only the shareTopic call. The dialog is dismissed after every
     * selection that gets past the guard.
     */
    ShareView.OnShareItemClickListener shareItemClickListener = new ShareView.OnShareItemClickListener() {
        @Override
        public void onItemSelected(int itemId) {
            if(sharing){
                return;
            }
            sharing = true;
            ShareUtils.shareTopic(TopicDetailActivity.this, topic, itemId);
            MobclickAgent.onEventValue(TopicDetailActivity.this, "v20_share_topic_detail", null, 1);
            sharing = false;
            sharePopup.dismiss();
        }
    };
}
