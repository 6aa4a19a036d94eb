/*
 * Handles the click callbacks of a club news-feed adapter and turns feed and header actions into
 * screen launches, dialogs and server requests. Navigation goes through Intents or ClubNavigator,
 * usually after an analytics event is logged. Likes, comments, pinning and deletion change the
 * adapter's ClubNews items and send ClubPresenter requests whose results are observed on the main
 * thread and reported through the DialogView. The reply popup is built lazily and carries the
 * pending comment as bound data from replyToComment to sendComment. After release() nulls the UI
 * references, callbacks that arrive later find view or adapter null and return early.
 */
package im.xingzhe.util.club;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.activity.RankListActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.segment.SegmentDetailActivity;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.chat.ui.MessageCenterActivity;
import im.xingzhe.mvp.listener.DialogView;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.club.ClubInfoV4;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.model.json.club.NewsLiker;
import im.xingzhe.model.json.club.PostClubNews;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ClubShareUtil;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.InputPopupWindow;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ClubNewsPresenter implements ClubNewsAdapter2.ClubNewsListener {

    /**
     * Gate that allows only one like request at a time: likeNews clears it before sending, and
     * both the success and the error callback set it back to true.
     */
    boolean likeEnabled = true;
    /**
     * Club whose feed is shown; used for navigation extras, unread bookkeeping, the share log and
     * the team id of new comments.
     */
    private long clubId;
    private Activity activity;
    /**
     * Source of the ClubNews items. Positions passed to the callbacks index into it, and it is
     * nulled by release().
     */
    private ClubNewsAdapter2 adapter;
    /**
     * Resolved lazily from the activity's content view the first time a reply popup is anchored,
     * then reused.
     */
    private View rootView;
    private ClubPresenter presenter;
    /**
     * Created on first use by ensureReplyPopup and reused for every reply until release().
     */
    private InputPopupWindow replyPopup;
    private DialogView view;

    /**
     * Takes the shared ClubPresenter singleton, so every request from this class goes through that
     * one instance.
     */
    public ClubNewsPresenter(long clubId, Activity activity, DialogView view, ClubNewsAdapter2 adapter) {
        this.clubId = clubId;
        this.view = view;
        this.activity = activity;
        this.adapter = adapter;
        this.presenter = ClubPresenter.getInstance();
    }

    /**
     * Uses the activity both as the Activity and as the DialogView, so BaseViewActivity has to
     * implement DialogView for this call to compile.
     */
    public ClubNewsPresenter(long clubId, BaseViewActivity activity, ClubNewsAdapter2 adapter) {
        this(clubId, activity, activity, adapter);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onItemClick(int position) {

    }

    private void openMessageCenter() {
        Intent intent = new Intent(activity, MessageCenterActivity.class);
        intent.putExtra("club_groups_only", true);
        intent.putExtra("club_id", clubId);
        activity.startActivity(intent);
    }

    @Override
    public void showChatNotSupported() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.st_tip);
        builder.setMessage(R.string.st_tips_not_support_chat);
        builder.setPositiveButton(R.string.st_king_know,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void openTeamMembers() {

        MobclickAgent.onEventValue(this.activity, "v20_club_teammember", null, 1);

        // Opens the member list with an ordering argument of 0.
        ClubNavigator.openMemberListOrdered(this.activity, clubId, 0);
    }

    @Override
    public void openClubApply() {

        MobclickAgent.onEventValue(this.activity, "v20_club_apply", null, 1);
        ClubNavigator.openClubNotify(this.activity, clubId);
        // Turns off the club's unread notification as soon as the apply screen is opened.
        ClubUnreadHelper.disableNotification(clubId);
    }

    @Override
    public void openClubManage() {

        MobclickAgent.onEventValue(this.activity, "v20_club_manage", null, 1);

        // Club info can still be null if the header has not loaded; in that case the tap does
        // nothing.
        ClubInfoV4 clubInfo = adapter.getClubInfo();
        if (clubInfo != null) {
            ClubNavigator.openClubManager(this.activity, clubInfo);
        }
    }

    @Override
    public void openClubActivity(long teamId, int role) {
        MobclickAgent.onEventValue(this.activity, "v20_club_activity", null, 1);
        ClubNavigator.openClubEventList(this.activity, teamId, role);

        //当俱乐部内活动角标显示时，进入了活动列表，则直接清除俱乐部内活动未读消息
        if (this.activity instanceof BaseTabFragment.TabInteractionListener) {
            // Clears the unread marker for key 1015 only when the host activity implements the tab
            // interaction listener, because that listener is what refreshes the badge.
            ClubUnreadHelper.markReadAndRefreshBadge((BaseTabFragment.TabInteractionListener) this.activity, clubId, 1015);
        }
        // Runs whether or not the marker was cleared, so the header shows whatever unread count
        // remains for key 1015.
        adapter.updateHeaderLevel(ClubUnreadHelper.countUnreadEventMessages(1015L));
    }

    @Override
    public void openTeamMemberLocation() {
        ClubNavigator.openTeamLocation(this.activity, clubId);
        MobclickAgent.onEventValue(this.activity, "v20_club_teammember_location", null, 1);
    }

    @Override
    public void openClubDetail(long clubId) {
        UserImageHelper.getInstance().openUserProfile(activity, clubId);
    }

    @Override
    public void openClubPage(long feedId, int position) {
        ClubNavigator.openClubLikerList(activity, feedId, position);
    }

    @Override
    public void confirmDeleteNews(final int newsPosition) {
        // Copied into a local and checked because release() nulls the field; a tap that arrives
        // after release shows no dialog.
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        new StyledAlertDialogBuilder(activity)
                .setTitle(R.string.club_dialog_delete_title)
                .setMessage(R.string.club_dialog_delete_content_feed)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only from the positive button; cancel just closes the
                        // dialog.
                        deleteNews(newsPosition);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null).show();
    }

    @Override
    public boolean likeNews(final int position) {
        // Logged before any check, so rejected taps are counted as well.
        MobclickAgent.onEventValue(this.activity, "v20_club_feed_xing", null, 1);
        // Returns false without a request when another like is in flight or the adapter has been
        // released.
        if (likeEnabled && adapter != null) {
            final ClubNews news = adapter.getNewsAt(position);
            if (news == null) {
                return false;
            }
            // Decided from the liker list by user id, not from the liked flag, so a news item only
            // marked optimistically still counts as not liked here.
            if (hasLiked(news)) {
                view.showToastRes(R.string.toast_already_liked);
                return false;
            } else {
                // Closed before the request is built, so a second tap before the response returns
                // false at the check above.
                likeEnabled = false;
            }

            // Action code 3 is sent together with the news item's team id and id as flow id.
            PostClubNews action = new PostClubNews();
            action.setAction(3);
            action.setTeamId(news.getTeamId());
            action.setFlowId(news.getId());

            // Optimistic update: the row shows liked at once, and the error callback undoes it.
            news.setLiked(true); //乐观更新UI，同时避免重复请求
            adapter.notifyItemChanged(position);

            presenter.editNews(action)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 出错后恢复状态
                            news.setLiked(false);
                            // Reopened before the null check so the gate recovers even if
                            // release() has already run.
                            likeEnabled = true;
                            if (view == null || adapter == null) {
                                return;
                            }
                            view.showToastRes(R.string.club_simple_toast_like_on_failure);
                            adapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onNext(String o) {
                            likeEnabled = true;
                            // Adds the current user to the liker list and raises the count. This
                            // happens before the null check, so the model is updated even after
                            // release.
                            addLike(news);
                            if (view == null || adapter == null) {
                                return;
                            }
                            adapter.notifyItemChanged(position);
                            view.showToastRes(R.string.club_simple_toast_like_on_success);
                        }
                    });
            // True means a request was sent, not that it succeeded.
            return true;
        }
        return false;
    }

    @Override
    public void replyToComment(int position, NewsComment targetComment) {
        MobclickAgent.onEventValue(this.activity, "v20_club_feed_comment", null, 1);
        if (adapter == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (view == null) {
            return;
        }

        // Tapping your own comment opens no input box; a null target means a reply to the post
        // itself.
        if (targetComment != null && targetComment.getUserId()
                == App.getInstance().getCurrentUserId()) {
            //当前用户点击自己的评论，不弹出输入框
            return;
        }

        int color = activity.getResources().getColor(R.color.global_blue_second_color);

        // Reuses one popup and clears text left over from an earlier reply.
        ensureReplyPopup();
        replyPopup.resetInput();

        // The reply is addressed to the post author unless a target comment is given, in which
        // case it goes to that comment's author.
        ClubNews news = adapter.getNewsAt(position);
        NewsComment myComment = new NewsComment();
        String name = news.getUserName();
        if (targetComment != null) {
            myComment.setInformedUserId(targetComment.getUserId());
            myComment.setInformedUserName(targetComment.getUserName());
            name = targetComment.getUserName();
        }
        // The id field holds the adapter position; addCommentToNews reads it back from the bound
        // comment to find the row.
        myComment.setId(position);
        myComment.setFlowId(news.getId());
        myComment.setTeamId(clubId);
        myComment.setUserName(App.getInstance().getCurrentUser().getName());
        myComment.setUserId(App.getInstance().getCurrentUserId());

        SpannableStringBuilder hintBuilder = new SpannableStringBuilder(activity.getString(R.string.club_simple_label_reply));
        // The name is coloured from the end of the label. For example, with a 3-character label
        // and the name "Ann", the span covers offsets 3 to 6.
        int start = hintBuilder.length();
        hintBuilder.append(name);
        hintBuilder.setSpan(new ForegroundColorSpan(color), start, name.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Looked up only once; if the content view cannot be found the popup is never shown.
        if (rootView == null) {
            rootView = activity.findViewById(android.R.id.content);
        }
        if (rootView == null) {
            return;
        }

        // Binds the draft comment to the popup so the send click can fetch it without extra state
        // in this class.
        replyPopup.setBoundData(myComment);
        replyPopup.getEditText().setHint(hintBuilder);
        replyPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        replyPopup.showWithAnimation();
    }

    @Override
    public void openPhotoViewer(int index, String... photoUrls) {
        // With more than one URL the index and the whole array are passed; with exactly one, only
        // that URL is sent and the index is ignored.
        if (photoUrls != null) {
            Intent viewerIntent = new Intent(activity, PhotoViewerActivity.class);
            if (photoUrls.length > 1) {
                viewerIntent.putExtra("cur_index", index);
                viewerIntent.putExtra("photo_url_array", photoUrls);
            } else {
                viewerIntent.putExtra("photo_url", photoUrls[0]);
            }

            activity.startActivity(viewerIntent);
        }
    }

    @Override
    public void openEventDetail(long eventId) {
        Intent eventDetailIntent = new Intent(activity, EventDetailActivity.class);
        eventDetailIntent.putExtra("event_id", eventId);
        activity.startActivity(eventDetailIntent);
    }

    @Override
    public void openCompetitionWeb(String title, String link) {
        // Logged-out users are sent to login and the web page is not opened.
        if (App.getInstance().isLoggedIn()) {
            Context context = activity;

            MobclickAgent.onEventValue(context, "v20_discovery_item_competition", null, 1);

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", link);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } else {
            App.getInstance().redirectToLogin();
        }
    }

    @Override
    public void openSegmentDetail(long workoutId, long segmentId) {
        MobclickAgent.onEventValue(this.activity, "v20_club_feed_segement", null, 1);
        Intent intent = new Intent(activity, SegmentDetailActivity.class);
        intent.putExtra("workout_id", workoutId);
        intent.putExtra("lushu_id", segmentId);
        activity.startActivity(intent);
    }

    @Override
    public void openCupMonth(long clubId) {

        MobclickAgent.onEventValue(this.activity, "v20_club_cup_month", null, 1);
        ClubNavigator.openClubHonorMonth(activity, clubId);
    }

    @Override
    public void openRankList(long clubId) {
        MobclickAgent.onEventValue(this.activity, "v20_club_rank_local", null, 1);
        Intent intent = new Intent(activity, RankListActivity.class);
        intent.putExtra("club_id", clubId);
        activity.startActivity(intent);
    }

    private boolean sharing;

    @Override
    public void shareNews(final View shotContainer) {
        // Re-entry is blocked only while this flag is set; it is cleared after a share target is
        // handled.
        if (sharing) {
            return;
        }
        if (activity == null) {
            return;
        }
        MobclickAgent.onEventValue(activity, "v20_club_teammember_location", null, 1);
        final ShareDialog dialog = new ShareDialog(activity);
        ShareView shareView = new ShareView(activity);
        // Offers share targets 0 through 4 to the share view.
        shareView.setItems(new int[]{0, 1, 2, 3, 4});
        shareView.setShareItemClickListener(new ShareView.OnShareItemClickListener() {
            @Override
            public void onItemSelected(int shareTo) {
                view.showToastRes(R.string.dialog_content_processing);

                ClubShareUtil shareUtil = ClubShareUtil.getInstance();
                // The image is built from the club info and the given container view at the moment
                // a target is picked. If it comes back null, nothing is shared or logged, but the
                // dialog still closes.
                Bitmap shareBitmap = shareUtil.createShareBitmap(activity, adapter.getClubInfo(), shotContainer);
                if (shareBitmap != null) {
                    ShareUtils.shareBitmap(ClubNewsPresenter.this.activity, shareBitmap, shareTo);
                    ModuleTracker.logShare(shareTo, ModuleTracker.forTeam(), String.valueOf(clubId));
                }

                sharing = false;
                dialog.dismiss();
            }
        });
        dialog.createDialog(shareView);
        dialog.show(true);
    }

    @Override
    public void openClubChat(String phone, int originId) {
        // Origin 1 opens the phone argument as a web page; any other origin only shows an
        // informational dialog.
        if (originId == 1) {
            IntentJumper.openWebPage(activity, phone, "", true);
        }else {
            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity);
            builder.setMessage(R.string.club_banner_dialog)
                    .setPositiveButton(R.string.club_banner_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Pins the item with club action 4. On success the adapter moves the row to the top.
     */
    public void bringToTop(final int newsPosition, final ClubNews item) {
        view.showProgress("", true, null);
        // Uses ClubPresenter.getInstance() directly instead of the presenter field.
        ClubPresenter.getInstance().sendClubAction(4, item.getTeamId(), item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String result) {
                        if (view == null || adapter == null) {
                            return;
                        }
                        view.dismissDialog();
                        view.showToastRes(R.string.club_home_bring_to_top_successful);
                        // The row moves only after the server confirms; nothing changes locally
                        // before that.
                        adapter.moveNewsToTop(newsPosition);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (view == null) {
                            return;
                        }
                        view.dismissDialog();
                        String message = throwable.getMessage();
                        // A server ApiException with a non-empty message shows that message; any
                        // other failure, or an empty message, shows the generic failure toast.
                        if (throwable instanceof NetSubscribe.ApiException && !TextSpanUtils.isEmptyOrNull(message)) {
                            view.showMessage(message);
                        } else {
                            view.showToastRes(R.string.club_home_failed_to_bring_to_top);
                        }
                    }
                });
    }

    @Override
    public void confirmBringToTop(final int newsPosition, final ClubNews item) {
        MobclickAgent.onEventValue(this.activity, "v20_club_feed_top", null, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.club_home_message_bring_to_top)
                .setPositiveButton(R.string.club_home_bring_to_top, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bringToTop(newsPosition, item);
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void confirmCancelTop(final int newsPosition, final ClubNews item) {
        MobclickAgent.onEventValue(this.activity, "v20_club_feed_delete", null, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.club_home_message_cance_top)
                .setPositiveButton(R.string.club_home_cancel_top, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelTop(newsPosition, item);
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Unpins the item with club action 5; on success only the item's top flag is cleared, and the
     * row stays where it is.
     */
    public void cancelTop(final int newsPosition, final ClubNews item) {
        view.showProgress("", true, null);
        ClubPresenter.getInstance().sendClubAction(5, item.getTeamId(), item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String result) {
                        if (view == null || adapter == null) {
                            return;
                        }
                        view.dismissDialog();
                        view.showToastRes(R.string.club_home_cancel_top_successful);
                        // The row is redrawn in place at its old position after the flag change.
                        item.setTop(false);
                        adapter.notifyItemChanged(newsPosition);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (view == null) {
                            return;
                        }
                        view.dismissDialog();
                        String message = throwable.getMessage();
                        if (throwable instanceof NetSubscribe.ApiException && !TextSpanUtils.isEmptyOrNull(message)) {
                            view.showMessage(message);
                        } else {
                            view.showToastRes(R.string.club_home_failed_to_cancel_top);
                        }
                    }
                });
    }

    private void ensureReplyPopup() {
        if (replyPopup != null) {
            return;
        }
        // Fills the window so the input bar can sit at the bottom, and limits input to 100
        // characters.
        replyPopup = new InputPopupWindow(activity, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        replyPopup.setMaxLength(100);
        // The send action hangs on the input view's click. Text that is empty, or only whitespace
        // such as "   " which trims to "", shows a toast and sends nothing.
        replyPopup.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO 检查评论的合法性
                CharSequence text = replyPopup.getInputText();
                //检查数据是否为空
                if (TextSpanUtils.isEmptyOrNull(text) || TextSpanUtils.isEmptyOrNull(text.toString().trim())) {
                    view.showToastRes(R.string.club_simple_toast_empty);
                    return;
                }
                sendComment(text);
            }
        });
    }

    /**
     * Runs only after a non-blank check. Without a bound comment, for example after a send has
     * already cleared it, it does nothing.
     */
    private void sendComment(CharSequence text) {
        NewsComment myComment = (NewsComment) replyPopup.getBoundData();
        if (myComment == null) {
            return;
        }
        myComment.setContent(text.toString());
        // The comment is shown in the feed before it is posted; a failed post does not remove it
        // here.
        addCommentToNews(myComment.getId(), myComment);
        // Unbinds the draft so a repeated click cannot send the same comment twice.
        replyPopup.setBoundData(null);
        replyPopup.resetInput();
        replyPopup.dismiss();

        // Called after the popup closes, with the same comment object that was inserted into the
        // feed.
        presenter.postComment(activity, myComment);
    }

    /**
     * Appends the comment to the news item at the given position, creating the list when the item
     * has none, then redraws that row.
     */
    private void addCommentToNews(int position, NewsComment comment) {
        ClubNews news = adapter.getNewsAt(position);
        if (news == null) {
            return;
        }
        if (news.getComment() == null) {
            List<NewsComment> comments = new ArrayList<>();
            comments.add(comment);
            news.setComment(comments);
        } else {
            news.getComment().add(comment);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Runs after a successful like. The hasLiked guard keeps the same user from being added twice.
     */
    private void addLike(ClubNews news) {
        if (hasLiked(news)) {
            return;
        }

        User currentUser = App.getInstance().getCurrentUser();
        NewsLiker newLiker = new NewsLiker();
        newLiker.setUsername(currentUser.getName());
        newLiker.setFlowId(news.getId());
        newLiker.setUserId(App.getInstance().getCurrentUserId());
        news.setLiked(true);
        // Count and list change together. For example, a count of 4 becomes 5 and the new liker
        // goes in at index 0, so the current user is shown first.
        news.setLikerCount(news.getLikerCount() + 1);
        List<NewsLiker> likers = news.getLikerList();
        if (likers == null) {
            likers = new ArrayList<>();
            news.setLikerList(likers);
        }
        likers.add(0, newLiker);
    }

    /**
     * Scans the liker list for the current user's id; a null or empty list means not liked.
     */
    private boolean hasLiked(ClubNews news) {
        List<NewsLiker> likers = news.getLikerList();
        if (likers == null || likers.isEmpty()) {
            return false;
        }

        long currentUserId = App.getInstance().getCurrentUserId();
        for (NewsLiker liker : likers) {
            if (liker.getUserId() == currentUserId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the delete request so the progress dialog's cancel listener can unsubscribe it.
     */
    private Subscription deleteSubscription;

    /**
     * Deletes the news item at the position only after the server confirms; a user cancel stops
     * the callbacks without touching the list.
     */
    private void deleteNews(final int position) {
        if (view == null || adapter == null) {
            return;
        }

        final ClubNews news = adapter.getNewsAt(position);
        if (news == null) {
            return;
        }

        // Cancelling the processing dialog unsubscribes the delete request, so neither callback
        // runs and the row stays.
        view.showMessageRes(R.string.dialog_content_processing, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
                    deleteSubscription.unsubscribe();
                }
            }
        });
        // Sends the news item's team id and id as the flow to delete.
        deleteSubscription = presenter.deleteClubFlow(news.getTeamId(), news.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // Failure text goes through ClubPresenter.handleError with a generic
                        // message, and then the dialog is closed.
                        ClubPresenter.handleError(e, activity.getString(R.string.toast_operate_failed));
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(String o) {
                        if (view == null || adapter == null) {
                            return;
                        }
                        // Removes by the position captured when the dialog was confirmed, not by
                        // item id.
                        adapter.removeNews(position);
                        view.dismissDialog();
                        view.showToastRes(R.string.toast_delete_successful);
                    }
                });
    }

    /**
     * 隐藏回复输入框
     */
    public void dismissReplyPopup() {
        if (replyPopup != null && replyPopup.isShowing()) {
            replyPopup.dismiss();
        }
    }

    /**
     * 注销Presenter，释放与UI有关的引用
     */
    public void release() {
        // Closes the popup before its reference is dropped, so no window is left attached to the
        // activity.
        if (replyPopup != null) {
            replyPopup.dismiss();
        }
        // Detaches this listener from the adapter before nulling it; adapter must still be
        // non-null here.
        adapter.setListener(null);
        adapter = null;
        activity = null;
        view = null;
        rootView = null;
        replyPopup = null;
        presenter = null;
    }
}
