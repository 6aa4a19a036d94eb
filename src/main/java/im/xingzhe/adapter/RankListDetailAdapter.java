/*
 * Lists ranked users, showing name, rank, hot count, city, main team, avatar and a plate-and-medal
 * strip. Besides binding rows, getView asks the listener for more data when drawing reaches the
 * end of the list. The inherited editable and dirty flags gate that request: it fires only while
 * editable is true and dirty is false, and sets dirty so no second request follows. The list is
 * held by reference, so items added to it appear once the rows are drawn again.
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
import im.xingzhe.model.json.RankUserDetail;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class RankListDetailAdapter extends CheckableBaseAdapter {

    private List<RankUserDetail> users;
    private Context context;

    public RankListDetailAdapter(List<RankUserDetail> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BikeLogger.logBike("position = " + position + " size = " + users.size() + " , " + dirty + ", " + editable);
        // Fires when one of the last two rows is drawn; with 20 users, positions 18 and 19
        // qualify. dirty is set before refresh() so rows drawn while loading skip this block while
        // dirty stays true.
        if (editable && !dirty) {
            if (position >= users.size() - 2) {
                if (listener != null) {
                    dirty = true;
                    listener.refresh();
                }
            }
        }
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_list_detail_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // With an empty list the row is returned unbound, just as inflated or recycled.
        if (!(users.size() > 0)) {
            return view;
        }
        RankUserDetail rankUserDetail = users.get(position);
        viewHolder.nameView.setText(rankUserDetail.getUserName());
        viewHolder.rankingView.setText(String.valueOf(rankUserDetail.getRank()));
        viewHolder.hotView.setText(String.valueOf(rankUserDetail.getHots()));
        viewHolder.cityName.setText(rankUserDetail.getCityName());
        if (TextUtils.isEmpty(rankUserDetail.getMainTeam())) {
            viewHolder.mainTeam.setVisibility(View.GONE);
        } else {
            viewHolder.mainTeam.setVisibility(View.VISIBLE);
            // The part before the first colon is shown only when there are at least two parts:
            // "Riders:123" shows "Riders", while a value without a colon leaves an empty but
            // visible label.
            String[] team = rankUserDetail.getMainTeam().split(":");
            String teamName = ((team != null && team.length >= 2) ? team[0] : "");
            viewHolder.mainTeam.setText(teamName);
        }
        viewHolder.photoView.setAvatarMode(2);
        viewHolder.photoView.setAvatarForUrl(rankUserDetail.getAvator());
        viewHolder.photoView.setUserLevelText(rankUserDetail.getLevel());
        // hasPro records whether a pro name exists and is passed on to the medal binding. The else
        // branch resets the frame and title so a recycled row never keeps another user's pro
        // title.
        boolean hasPro = false;
        if (rankUserDetail.getProName() != null && !rankUserDetail.getProName().isEmpty()) {
            hasPro = true;
            viewHolder.photoView.setFrameVisible(true);
            viewHolder.photoView.setProTitle(rankUserDetail.getProName());
        } else {
            viewHolder.photoView.setFrameVisible(false);
            viewHolder.photoView.setProTitle(null);
        }

        // 绑定车牌和徽章
        MedalUtils.bindPlateAndMedalsStyled(rankUserDetail.getMedalSmall(), viewHolder.medalContainer, rankUserDetail.getPlateNum(), hasPro, context, rankUserDetail.getUserAvatarMedals());

        return view;
    }

    public class ViewHolder {
        public View itemView;

        @InjectView(R.id.photoView)
        UserAvatarView photoView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.rankingView)
        TextView rankingView;
        @InjectView(R.id.hotView)
        FontTextView hotView;
        @InjectView(R.id.mainTeam)
        TextView mainTeam;
        @InjectView(R.id.cityName)
        TextView cityName;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;

        public ViewHolder(View view) {
            itemView = view;
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Count and items come straight from the held list, so row positions match its indices.
     */
    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }


}
