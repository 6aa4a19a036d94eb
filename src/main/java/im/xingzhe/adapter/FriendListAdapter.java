/*
 * Shows a list of users, each with avatar, pro frame, medals, a name with an optional bracketed
 * second name, city, main team and a follow button styled by relation. The adapter itself listens
 * to every follow button. Each bind stores the row position in the button's tag, and onClick reads
 * it back to pass that row's ServerUser to followListener. Like the event list, it asks the
 * inherited listener to refresh once when an editable list nears its end.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.view.UserAvatarView;

public class FriendListAdapter extends BaseListAdapter<ServerUser> implements View.OnClickListener {

    // Adapter 中用到的 ID
    private long currentUserId = App.getInstance().getCurrentUserId();

    public FriendListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Binding one of the last two rows of an editable list sets loaded and calls refresh. With
        // 30 items, position 28 or 29 fires it. loaded blocks repeat calls until it is cleared.
        if(editable && !loaded && i >= items.size() - 2 && listener != null) {
            loaded = true;
            listener.refresh();
        }

        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follows_fans_layout, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            // The listener is attached only on inflation. Recycled rows keep it, and the position
            // tag rewritten at the end of every bind keeps clicks pointing at the current row.
            viewHolder.followBtn.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServerUser user = getItem(i);
        viewHolder.avatarView.setAvatarMode(3);
        viewHolder.avatarView.setAvatarForUrl(user.getPhotoUrl());
        viewHolder.avatarView.setUserLevelText(user.getLevel());

        boolean hasPro = false;
        // A non-empty pro name sets the title and shows the avatar frame. Otherwise both are
        // cleared, so a recycled row drops the previous user's frame. hasPro also picks the styled
        // medal layout.
        if (user.getProName() != null && !user.getProName().isEmpty()) {
            hasPro = true;
            viewHolder.avatarView.setProTitle(user.getProName());
            viewHolder.avatarView.setFrameVisible(true);
        } else {
            viewHolder.avatarView.setProTitle(null);
            viewHolder.avatarView.setFrameVisible(false);
        }

        MedalUtils.bindPlateAndMedalsStyled(user.getMedalSmall(), viewHolder.medalContainer, user.getPlateNum(), hasPro,
                context, user.getUserAvatarMedals());

        String nickName = user.getSinaName();
        // With a second name, the display name is the user's name followed by that name formatted
        // through the bracket string resource. A null or empty second name leaves only the name.
        if (!TextUtils.isEmpty(nickName)) {
            nickName = context.getString(R.string.brackets_container_comment, nickName);
            nickName = user.getName() + nickName;
        } else {
            nickName = user.getName();
        }


        viewHolder.userName.setText(nickName);
        viewHolder.cityText.setText(user.getCity());
        viewHolder.mainTeam.setText(user.getMainTeamName());

        // currentUserId is read once when the adapter is created. The user's own row hides the
        // follow button.
        if (currentUserId == user.getUserId()) {
            viewHolder.followBtn.setVisibility(View.GONE);
        } else {
            viewHolder.followBtn.setVisibility(View.VISIBLE);
            // Relations -1 and 0 share the "none" style with white text, an add icon and 12 dp
            // side padding. 1 is "already followed" with grey text and 10 dp. 2 is "both" with 5
            // dp. Any other value matches no case, so the button keeps the style of its previous
            // binding.
            switch (user.getRelation()) {
                case -1:
                case 0:
                    viewHolder.followBtn.setBackgroundResource(R.drawable.btn_bg_follow_none);
                    viewHolder.followBtn.setText(R.string.relation_state_none);
                    viewHolder.followBtn.setTextColor(Color.WHITE);
                    viewHolder.followBtn.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_follow_add, 0, 0, 0);
                    viewHolder.followBtn.setPadding(
                            DensityUtil2.dp2px(context, 12),
                            0,
                            DensityUtil2.dp2px(context, 12),
                            0
                    );
                    break;
                case 1:
                    viewHolder.followBtn.setBackgroundResource(R.drawable.btn_bg_follow_already);
                    viewHolder.followBtn.setText(R.string.relation_state_follow_already);
                    viewHolder.followBtn.setTextColor(
                            context.getResources().getColor(R.color.grey_999999));
                    viewHolder.followBtn.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_follow_already, 0, 0, 0);
                    viewHolder.followBtn.setPadding(
                            DensityUtil2.dp2px(context, 10),
                            0,
                            DensityUtil2.dp2px(context, 10),
                            0
                    );
                    break;
                case 2:
                    viewHolder.followBtn.setBackgroundResource(R.drawable.btn_bg_follow_already);
                    viewHolder.followBtn.setText(R.string.relation_state_follow_both);
                    viewHolder.followBtn.setTextColor(
                            context.getResources().getColor(R.color.grey_999999));
                    viewHolder.followBtn.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_follow_both, 0, 0, 0);
                    viewHolder.followBtn.setPadding(
                            DensityUtil2.dp2px(context, 5),
                            0,
                            DensityUtil2.dp2px(context, 5),
                            0
                    );
                    break;
            }
        }
        // Stored as an Integer, which onClick unboxes back to the position.
        viewHolder.followBtn.setTag(i);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(followListener != null) {
            // Reads the position written at this button's latest bind, so the user passed on is
            // the one the row currently shows.
            int i = (int)v.getTag();
            followListener.onFollow(getItem(i));
        }
    }

    class ViewHolder {
        @InjectView(R.id.user_avatar)
        UserAvatarView avatarView;
        @InjectView(R.id.user_name)
        TextView userName;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.city_text)
        TextView cityText;
        @InjectView(R.id.main_team_text)
        TextView mainTeam;
        @InjectView(R.id.friend_follow_btn)
        TextView followBtn;

        public ViewHolder(View contentView) {
            ButterKnife.inject(this, contentView);
        }
    }

    /**
     * Told which user's follow button was tapped. It is optional: taps are ignored while it is
     * null.
     */
    public interface FollowListener {
        void onFollow(ServerUser user);
    }

    private FollowListener followListener;

    public FollowListener getListener() {
        return followListener;
    }

    public void setListener(FollowListener listener) {
        this.followListener = listener;
    }

}
