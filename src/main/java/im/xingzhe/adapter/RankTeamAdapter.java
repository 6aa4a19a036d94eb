/*
 * Lists team rankings, one row per team, with a rank badge, name, distance, member count, rounded
 * avatar and city. The rank shown is the row position plus one, so the list must already be in
 * rank order. getView asks the inherited listener for more data when one of the last two rows is
 * drawn, gated by the editable and dirty flags. setDistanceType picks the distance icon for rows
 * bound after it.
 */
package im.xingzhe.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.R;
import im.xingzhe.model.json.RankTeam;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

import java.util.List;

public class RankTeamAdapter extends CheckableBaseAdapter {

    private List<RankTeam> teams;
    private int distanceType;
    private DisplayImageOptions displayOptions;

    public RankTeamAdapter(List<RankTeam> teams) {
        this.teams = teams;
        // Avatars with no URL or a failed load show team_128. Images are cached in memory and on
        // disk, and drawn with corners rounded by 24dp converted to pixels.
        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageForEmptyUri(R.drawable.team_128)
                .showImageOnFail(R.drawable.team_128)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtil2.dp2px(24.0F))).build();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setDistanceType(int distanceType) {
        this.distanceType = distanceType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BikeLogger.logBike("position = " + position + " size = " + teams.size() + " , " + dirty + ", " + editable);
        // With 30 teams, positions 28 and 29 trigger refresh(). dirty is set first, so later rows
        // skip this block while it stays true.
        if (editable && !dirty) {
            if (position >= teams.size() - 2) {
                if (listener != null) {
                    dirty = true;
                    listener.refresh();
                }
            }
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_team_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (teams.size() > 0) {
            RankTeam team = teams.get(position);
            viewHolder.nameView.setText(team.getTeamTitle());
            // The cast requires rankingView's parent in this layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rankingView.getLayoutParams();
            // 排名位数越多，排名图形越大
            if (position <= 98) {
                // Positions 0 to 98 (ranks 1 to 99) get 25dp, positions 99 to 998 (ranks 100 to
                // 999) get 30dp, and 999 upward gets 35dp. Every position hits one branch, so
                // recycled rows are always resized.
                layoutParams.width = DensityUtil2.dp2px(25.0F);
                layoutParams.height = DensityUtil2.dp2px(25.0F);
                viewHolder.rankingView.setLayoutParams(layoutParams);
            } else if (position < 999 && position >=99) {
                layoutParams.width = DensityUtil2.dp2px(30.0F);
                layoutParams.height = DensityUtil2.dp2px(30.0F);
                viewHolder.rankingView.setLayoutParams(layoutParams);
            } else if (position >= 999) {
                layoutParams.width = DensityUtil2.dp2px(35.0F);
                layoutParams.height = DensityUtil2.dp2px(35.0F);
                viewHolder.rankingView.setLayoutParams(layoutParams);
            }
            // The first three positions get medal backgrounds and empty text. From position 3 on,
            // the circle shows the rank, so position 3 shows "4".
            switch (position) {
                case 0:
                    viewHolder.rankingView.setBackgroundResource(R.drawable.rank_first);
                    break;
                case 1:
                    viewHolder.rankingView.setBackgroundResource(R.drawable.rank_second);
                    break;
                case 2:
                    viewHolder.rankingView.setBackgroundResource(R.drawable.rank_third);
                    break;
                default:
                    viewHolder.rankingView.setBackgroundResource(R.drawable.rank_circle);
                    break;
            }
            if (position > 2) {
                viewHolder.rankingView.setText("" + (position + 1));
            } else {
                viewHolder.rankingView.setText("");
            }
            // Team miles are divided by 1000 before formatting, so 12345 becomes 12.345, and "km"
            // is appended.
            viewHolder.distanceView.setText(AppUtils.formatMeters(team.getTeamMiles() / 1000d) + "km");
            // Type 1 shows the monthly icon and 0 the green one; any other value leaves whatever
            // icon the recycled row had. The field starts at 0.
            if (distanceType == 1) {
                viewHolder.distanceIcon.setImageResource(R.drawable.distance_month);
            } else if (distanceType == 0) {
                viewHolder.distanceIcon.setImageResource(R.drawable.distance_green);
            }
            viewHolder.memberCountView.setText("" + team.getTeamUserCounts());

            ImageLoader3.getInstance().displayImage(team.getTeamAvatar(), viewHolder.photoView, displayOptions, 10);

            // With no city name the city icon is hidden and the text cleared, so a recycled row
            // shows no old city.
            if (TextUtils.isEmpty(team.getTeamCityName())) {
                viewHolder.cityImage.setVisibility(View.GONE);
                viewHolder.cityView.setText("");
            } else {
                viewHolder.cityImage.setVisibility(View.VISIBLE);
                viewHolder.cityView.setText(team.getTeamCityName());
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    public class ViewHolder {
        public View itemView;

        @InjectView(R.id.photoView)
        ImageView photoView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.rankingView)
        TextView rankingView;
        @InjectView(R.id.distanceIcon)
        ImageView distanceIcon;
        @InjectView(R.id.distanceView)
        TextView distanceView;
        @InjectView(R.id.memberCountView)
        TextView memberCountView;
        @InjectView(R.id.cityImage)
        ImageView cityImage;
        @InjectView(R.id.cityView)
        TextView cityView;

        public ViewHolder(View view) {
            itemView = view;
            ButterKnife.inject(this, itemView);
        }
    }
}
