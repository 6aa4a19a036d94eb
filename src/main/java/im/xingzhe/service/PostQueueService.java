/*
 * Sends queued user posts, such as topics and comments, from a background IntentService. Intents
 * from the static helpers are handled one at a time. A request without queue data retries
 * everything pending, optionally clearing the queue first. A request with the delete flag removes
 * the item, and any other request saves the item with a fresh create time and posts it with its
 * images. The presenter reports results through the PostQueueView methods. On success the item's
 * failure notification is cancelled; on failure a notification is posted that opens the matching
 * screen. Both paths broadcast the item.
 */
package im.xingzhe.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;

import im.xingzhe.R;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.activity.TopicListActivity;
import im.xingzhe.activity.bike.BikePlaceDetailActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.model.json.Topic;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.mvp.presetner.PostQueuePresenter;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.PostQueueView;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;

public class PostQueueService extends IntentService implements PostQueueView {

    /**
     * Broadcast actions sent after each attempt, carrying the item under EXTRA_DATA. EXTRA_FAILED
     * marks activities opened from a failure notification.
     */
    public static final String ACTION_SUCCEED = "im.xingzhe.PostQueue-succeed";
    public static final String ACTION_FAILED = "im.xingzhe.PostQueue-failed";
    public static final String EXTRA_DATA = "PostQueue-data";
    public static final String EXTRA_DELETE = "PostQueue-delete";
    public static final String EXTRA_FAILED = "PostQueue-failed";
    public static final String NOTIFICATION_TAG = "PostQueue-notification";

    private im.xingzhe.mvp.presetner.compare.PostQueuePresenter presenter;

    /**
     * The file paths travel under the "image_paths" extra and are read back only when an item is
     * being posted.
     */
    public static void enqueue(Context context, PostQueue data, ArrayList<String> fileKeys) {
        Intent service = new Intent(context, PostQueueService.class);
        service.putExtra(EXTRA_DATA, data);
        service.putStringArrayListExtra("image_paths", fileKeys);
        context.startService(service);
    }

    public static void requestDelete(Context context, PostQueue data) {
        Intent service = new Intent(context, PostQueueService.class);
        service.putExtra(EXTRA_DATA, data);
        service.putExtra(EXTRA_DELETE, true);
        context.startService(service);
    }

    /**
     * Its flag is forwarded as the ignore-sporting argument, and reset is always false, so the
     * queue is never cleared from here.
     */
    public static void sendPending(Context context, boolean reset) {
        PostQueueService.sendPendingWithReset(context, reset, false);
    }

    /**
     * 发送草稿
     */
    public static void sendPendingWithReset(Context context, boolean ignoreSportingProgress, boolean reset) {

        // 运动状态不发送
        if (!ignoreSportingProgress
                && RemoteServiceManager.getInstance().isSporting()) {
            return;
        }

        // No EXTRA_DATA is set, so onHandleIntent takes the retry-all branch.
        Intent service = new Intent(context, PostQueueService.class);
        service.putExtra("reset", reset);
        context.startService(service);
    }


    public PostQueueService() {
        super("post-queue");
        presenter = new PostQueuePresenter(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null){
            return;
        }

        PostQueue queue = intent.getParcelableExtra(EXTRA_DATA);
        if (queue == null) {
            // With reset true the queue is cleared before retryAll runs.
            boolean reset = intent.getBooleanExtra("reset", false);
            if (reset) {
                presenter.clearQueue();
            }
            presenter.retryAll();
        } else if (intent.getBooleanExtra(EXTRA_DELETE, false)) {
            presenter.remove(queue);
        } else if (presenter.isPosting(queue)) {
            // This branch runs only when presenter.isPosting reports true for the item; otherwise
            // the intent is dropped.
            ArrayList<String> imagePaths = intent.getStringArrayListExtra("image_paths");
            // The item is stamped and saved before posting, so it stays in the queue if the send
            // fails.
            queue.setCreateTime(System.currentTimeMillis());
            queue.save();
            // postWithImages only copies the images into the item's folder; post sends the item
            // and uploads them from there.
            if (imagePaths != null && !imagePaths.isEmpty()) {
                presenter.postWithImages(queue, imagePaths);
            }
            presenter.post(queue);
        }
    }

    @Override
    public void showQueuedPost(PostQueue queue) {
        // The notification id is the item's id, so a success removes any earlier failure notice
        // for the same item.
        cancelNotification(this, queue.getId().intValue());
        sendBroadcast(new Intent(ACTION_SUCCEED).putExtra(EXTRA_DATA, queue));
    }

    @Override
    public void showFailedPost(PostQueue queue) {
        // The failure is broadcast before the notification is built, so listeners hear about it
        // even for types with no notification.
        sendBroadcast(new Intent(ACTION_FAILED).putExtra(EXTRA_DATA, queue));
        String title = getString(R.string.post_queue_send_failed);
        String content = null;
        Intent intent = null;
        switch (queue.getType()) {
            case PostQueue.TYPE_TOPIC:
                Topic topic = JSON.parseObject(queue.getContent(), Topic.class);
                // Each type parses the stored JSON into its model, puts a short excerpt of the
                // text into the notification (truncated with a limit of 5), and points the intent
                // at the screen where the post belongs.
                content = getString(R.string.post_queue_send_failed_notification_topic, TextSpanUtils.truncate(topic.getTitle(), 5));
                intent = new Intent(getApplicationContext(), TopicListActivity.class);
                break;
            case PostQueue.TYPE_TOPIC_COMMENT:
                Comment comment = JSON.parseObject(queue.getContent(), Comment.class);
                content = getString(R.string.post_queue_send_failed_notification_comment, TextSpanUtils.truncate(comment.getContent(), 5));
                intent = new Intent(getApplicationContext(), TopicDetailActivity.class);
                intent.putExtra("topic_id", queue.getSubId());
                break;
            case PostQueue.TYPE_LUSHU_COMMENT:
                LushuComment lushuComment = JSON.parseObject(queue.getContent(), LushuComment.class);
                content = getString(R.string.post_queue_send_failed_notification_comment, TextSpanUtils.truncate(lushuComment.getContent(), 5));
                intent = new Intent(getApplicationContext(), RouteInfoActivity.class);
                intent.putExtra("lushu_server_id", queue.getSubId());
                break;
            case PostQueue.TYPE_WORKOUT_COMMENT:
                WorkoutComment workoutComment = JSON.parseObject(queue.getContent(), WorkoutComment.class);
                content = getString(R.string.post_queue_send_failed_notification_comment, TextSpanUtils.truncate(workoutComment.getContent(), 5));
                intent = new Intent(getApplicationContext(), WorkoutDetailActivity.class);
                Workout workout = new Workout();
                workout.setServerId(queue.getSubId());
                intent.putExtra("workout", (Parcelable) workout);
                break;
            case PostQueue.TYPE_CLUB_NOTICE:
                ClubNews clubNews = ClubPresenter.getInstance().parseClubNews(queue.getContent());
                content = getString(R.string.post_queue_send_failed_notification_club, TextSpanUtils.truncate(clubNews.getContent().toString(), 5));
                // A notice for the user's main club opens the main tab screen at tab index 4; any
                // other club opens its own club page.
                if (ClubPresenter.getMainTeamId() == clubNews.getTeamId()) {
                    intent = new Intent(getApplicationContext(), MainTabActivity.class);
                    intent.putExtra("extra_switch_tab", 4);
                } else {
                    intent = new Intent(getApplicationContext(), ClubSimpleActivity.class);
                    intent.putExtra("club_id", clubNews.getTeamId());
                }
                break;
            case PostQueue.TYPE_CLUB_COMMENT: {
                NewsComment newsComment = JSON.parseObject(queue.getContent(), NewsComment.class);
                content = getString(R.string.post_queue_send_failed_notification_comment, TextSpanUtils.truncate(newsComment.getContent(), 5));
                if (ClubPresenter.getMainTeamId() == newsComment.getTeamId()) {
                    intent = new Intent(getApplicationContext(), MainTabActivity.class);
                    intent.putExtra("extra_switch_tab", 4);
                } else {
                    intent = new Intent(getApplicationContext(), ClubSimpleActivity.class);
                    intent.putExtra("club_id", newsComment.getTeamId());
                }
                break;
            }
            case PostQueue.TYPE_SHOP_COMMENT: {
                PlaceComment placeComment = JSON.parseObject(queue.getContent(), PlaceComment.class);
                content = getString(R.string.post_queue_send_failed_notification_comment, TextSpanUtils.truncate(placeComment.getContent(), 5));
                intent = new Intent(getApplicationContext(), BikePlaceDetailActivity.class);
                Place place = new Place();
                place.setId((int) queue.getSubId());
                intent.putExtra("place", (Parcelable) place);
                break;
            }
            // Unknown types leave the intent null, so no notification is shown.
            default:
                // do nothing
                break;
        }

        if (intent != null) {
            intent.putExtra(EXTRA_DATA, queue);
            intent.putExtra(EXTRA_FAILED, true);
            // 发送通知
            PendingIntent pending = PendingIntent.getActivity(this, queue.getId() != null ? queue.getId().intValue() : 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            // The item's id is the request code, so each item gets its own PendingIntent.
            // FLAG_ONE_SHOT lets that PendingIntent be sent only once. A null id falls back to 0.
            showFailureNotification(pending, title, content, queue.getId() != null ? queue.getId().intValue() : 0);
        }
    }

    private void showFailureNotification(PendingIntent pending, CharSequence title,
                                         CharSequence content, int id) {

        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pending);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The tag plus id pair is what cancelNotification uses to remove this notice later.
            manager.notify(NOTIFICATION_TAG, id, builder.build());
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_TAG, id);
        }
    }

}
