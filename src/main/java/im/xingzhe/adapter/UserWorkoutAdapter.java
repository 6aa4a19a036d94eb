/*
 * Shows a user's workouts as list rows. getView inflates or reuses a row and, for new rows only,
 * sizes the static map to the display width. It then fills in the thumbnail, sport icon, avatar,
 * title, distance, credits, comment and like counts, and the source badges. Tapping the avatar
 * opens the author's profile unless profiles are disabled, and tapping the data area opens the
 * workout detail screen. Rows near the end fire the inherited refresh listener once through the
 * loaded flag.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class UserWorkoutAdapter extends BaseListAdapter<Workout> {

    private Context mContext;

    /**
     * Read when the avatar is clicked, not at bind time, so changing it also affects rows already
     * shown.
     */
    private boolean profileDisabled;

    public void setProfileDisabled(boolean profileDisabled) {
        this.profileDisabled = profileDisabled;
    }

    public UserWorkoutAdapter(Context context, List<Workout> workouts) {
        super(context, workouts);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Within the last two items, and only while editable with a listener set, refresh fires
        // once; loaded blocks repeats and is not cleared here.
        if (editable && !loaded) {
            if (position >= items.size() - 2) {
                if (listener != null) {
                    loaded = true;
                    listener.refresh();
                }
            }
        }

        ViewHolder vh;

        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_workout_adapter, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);

            // The map keeps a 640:280 ratio at full display width. For example, width 1080 gives
            // 1080 * 280 / 640 = 472 after integer division. This runs only for new rows, and
            // recycled rows keep these params.
            int width = AppSettings.getInstance().getDisplayWidth();
            int mapHeight = width * 280 / 640;

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, mapHeight);
            vh.ivStaticMap.setLayoutParams(rl);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Workout item = getItem(position);
        // Each workout must carry a server user, which is used for the avatar and the profile
        // click.
        final ServerUser user = item.getServerUser();

        // sport type 8: training
        if (item.getSport() == 8) {
            vh.ivStaticMap.setImageResource(R.drawable.workout_list_thumb_training);
        } else {
            ImageLoader3.getInstance().display(item.getThumbnail(), vh.ivStaticMap, ImageLoader3.THUMB_PLACEHOLDER, 6);
        }
        // Category 1 shows the merge-pro icon in place of the credits block; any other value shows
        // the credits block.
        if (item.getCategory() == 1) {
            vh.mIvMergePro.setVisibility(View.VISIBLE);
            vh.mLlCredits.setVisibility(View.GONE);
        } else {
            vh.mIvMergePro.setVisibility(View.GONE);
            vh.mLlCredits.setVisibility(View.VISIBLE);
        }
        vh.userAvatarView.setAvatarMode(4);
        vh.userAvatarView.setAvatarForUrl(user.getPhotoUrl());
        vh.ivSportType.setImageResource(SportTypeResources.getSportRoundIconRes(item.getSport()));
        vh.tvTitle.setText(item.getTitle());
        vh.tvDistance.setText(AppUtils.formatDistance(item.getDistance()));
        vh.tvCredits.setText(String.valueOf(item.getCreditsInt()));
        vh.tvComment.setText(String.valueOf(item.getCommentCount()));
        vh.tvLike.setText(String.valueOf(item.getLikeCount()));

        // The badge drawable can be null, and the icon view is then hidden.
        Drawable badges = ShareImageHelper.getWorkoutIcons(mContext,
                item.getCadenceSource(),
                item.getHeartSource(),
                item.getLocSource(),
                item.hasMatchedSegment(),
                item.isThreedWorkout());
        vh.ivTypeIcons.setImageDrawable(badges);

        vh.ivTypeIcons.setVisibility(badges == null ? View.GONE : View.VISIBLE);

        // A new listener is set on every bind so it captures this row's user and replaces the one
        // from a previous row.
        vh.userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!profileDisabled) {
                    //打开该用户档案
                    UserImageHelper.getInstance().openUserProfile(mContext, user.getUserId());
                }
            }
        });

        // The listener captures this row's item; WorkoutOther.from converts it only when the row
        // is tapped.
        vh.dataContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入 WorkoutDetailActivity
                WorkoutDetailActivity.start(mContext, WorkoutOther.from(item));
            }
        });

        return convertView;
    }

    static class ViewHolder {

        @InjectView(R.id.dataContainer)
        View dataContainer;

        @InjectView(R.id.ivStaticMap)
        ImageView ivStaticMap;

        @InjectView(R.id.ivSportType)
        ImageView ivSportType;

        @InjectView(R.id.userAvatar)
        UserAvatarView userAvatarView;

        @InjectView(R.id.tvTitle)
        TextView tvTitle;

        @InjectView(R.id.tvDistance)
        TextView tvDistance;

        @InjectView(R.id.tvCredits)
        TextView tvCredits;

        @InjectView(R.id.tvComment)
        TextView tvComment;

        @InjectView(R.id.tvLike)
        TextView tvLike;

        @InjectView(R.id.ivTypeIcons)
        ImageView ivTypeIcons;

        @InjectView(R.id.llValid)
        LinearLayout llValid;

        @InjectView(R.id.iv_merge_pro)
        ImageView mIvMergePro;

        @InjectView(R.id.llCredits)
        LinearLayout mLlCredits;

        /**
         * Field injection happens here, so the holder is ready as soon as it is built.
         */
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


}
