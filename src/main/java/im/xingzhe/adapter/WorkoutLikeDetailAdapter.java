/*
 * Lists the users who liked a workout, one row per WorkoutLike, with name, main team, city, avatar
 * with level, and medals. Each row is inflated once and keeps its ViewHolder in its tag. Every
 * getView call rebinds the row from the inherited items list.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class WorkoutLikeDetailAdapter extends BaseListAdapter<WorkoutLike> {

    public WorkoutLikeDetailAdapter(Context context, List<WorkoutLike> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or empty list yields no view.
        if (items == null || items.size() <= 0) {
            return null;
        }

        // Only a newly inflated row gets a new holder; in both cases the holder is then read back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.workout_like_detail_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        WorkoutLike workoutLike = items.get(position);

        viewHolder.nameView.setText(workoutLike.getUserName());
        // The team line is hidden when the main team is null or empty. Its text is set either way,
        // so a recycled row shows the current value.
        viewHolder.teamView.setVisibility(TextUtils.isEmpty(workoutLike.getMainTeam())? View.GONE: View.VISIBLE);
        viewHolder.teamView.setText(workoutLike.getMainTeam());
        viewHolder.cityName.setText(workoutLike.getCityName());
        // Avatar mode 3 is the same mode the comment rows use.
        viewHolder.photoView.setAvatarMode(3);
        viewHolder.photoView.setAvatarForUrl(workoutLike.getPicUrl());
        viewHolder.photoView.setUserLevelText(workoutLike.getLevel());
        // Unlike the comment rows, this uses bindPlateAndMedals, which takes no pro-title flag.
        MedalUtils.bindPlateAndMedals(workoutLike.getMedalSmall(), viewHolder.medalContainerLayout, workoutLike.getPlateNum(), context, workoutLike.getUserAvatarMedals());

        return convertView;
    }

    /**
     * ButterKnife fills the annotated fields from rootView in the constructor.
     */
    public class ViewHolder {

        public View rootView;

        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.workout_like_main_team)
        TextView teamView;
        @InjectView(R.id.workout_like_city)
        TextView cityName;
        @InjectView(R.id.photoView)
        UserAvatarView photoView;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainerLayout;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.inject(this, this.rootView);
        }
    }
}
