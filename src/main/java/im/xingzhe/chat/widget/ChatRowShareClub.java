/*
 * Shows a shared club as a card with avatar, id and title, built by inflating a club item into the
 * bubble of the share layout. A tap opens the club from the local database when the current user
 * has it stored. Otherwise the club detail is fetched, saved and then opened, with the base
 * class's loading dialog covering the request. A club whose team status is 1 opens the simple club
 * screen; any other status opens the detail screen.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.model.json.Club;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部分享消息
 */
public class ChatRowShareClub extends ChatRowShareBase {

    protected ImageView avatarView;
    protected TextView clubIdView;
    protected TextView clubTitleView;
    protected ImageView imageView;

    public ChatRowShareClub(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.chat_row_received_share2 : R.layout.chat_row_sent_share2, this);
    }

    @Override
    protected void onFindViewById() {
        RelativeLayout bubbleLayout = (RelativeLayout) findViewById(R.id.bubble);
        // The club item is inflated on its own and added to the bubble, so its views are found in
        // contentView, not through the row's own lookup.
        View contentView = inflater.inflate(R.layout.chat_share_club_item, null);
        if (contentView != null) {
            avatarView = (ImageView) contentView.findViewById(R.id.club_avatar);
            clubIdView = (TextView) contentView.findViewById(R.id.club_id);
            clubTitleView = (TextView) contentView.findViewById(R.id.club_title);

            bubbleLayout.addView(contentView);
        }
    }

    @Override
    protected void onSetUpView() {
        bindClubInfo();

        // Sending shows a spinner while the message is created or in progress, and the failure
        // icon appears only on FAIL. A received one-to-one message is acked once, and a failed ack
        // is retried on the next bind.
        if (message.direct == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status) {
                case CREATE:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                case SUCCESS: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void bindClubInfo() {
        // Id 1234 shows "#1234", and a missing id shows "#0". A missing or empty title leaves the
        // layout's text, and a null thumbnail shows the team placeholder.
        long clubId = message.getIntAttribute("share_club_id", 0);
        String clubTitle = message.getStringAttribute("share_club_title", null);
        String clubThumb = message.getStringAttribute("share_club_thumb", null);

        clubIdView.setText("#" + clubId);
        if (!TextUtils.isEmpty(clubTitle)) {
            clubTitleView.setText(clubTitle);
        }

        // The avatar is drawn with 24dp rounded corners and is cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_128)
                .showImageForEmptyUri(R.drawable.team_128)
                .showImageOnFail(R.drawable.team_128)
                .displayer(new RoundedBitmapDisplayer(DensityUtil2.dpToPx(24.0F)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader3.getInstance().display(clubThumb, avatarView, options, 10);
    }

    @Override
    protected void onBubbleClick() {
        long clubId = message.getIntAttribute("share_club_id", 0);
        // The lookup is made per current user, so another user's stored copy is not used.
        long currentUserId = App.getInstance().getCurrentUserId();
        Club clubInDb = Club.getByClubId(clubId, currentUserId);
        if (clubInDb != null) {
            openClub(clubInDb);
        } else {
            fetchClub(clubId);
        }
    }

    private void openClub(Club club) {
        Intent intent;
        // Both branches take the club id from the Club object, not from the message.
        boolean isMember = club.getTeamStatus() == 1;
        if (isMember) {
            intent = new Intent(context, ClubSimpleActivity.class);
        } else {
            intent = new Intent(context, ClubDetailActivity.class);
        }
        intent.putExtra("club_id", club.getClubId());
        context.startActivity(intent);
    }

    private void fetchClub(final long clubId) {
        showLoading();
        ApiClient2.getTeamDetailCb(new BaseCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                // The dialog is hidden before parsing, so it closes even if the JSON throws.
                // Saving the club lets the next tap open it without a request.
                hideLoading();

                JSONObject item = new JSONObject(json);
                JSONObject dataObject = item.getJSONObject("data");

                Club club = new Club(dataObject);
                club.save();
                openClub(club);
            }

            @Override
            public void showError(String msg) {
                // The base callback's error handling runs first, and then the dialog is hidden.
                super.showError(msg);
                hideLoading();
            }
        }, clubId);
    }

}
