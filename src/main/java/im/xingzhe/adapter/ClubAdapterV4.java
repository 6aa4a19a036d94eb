/*
 * Shows ClubV4 clubs in a grouped list. A section header appears where hasGroupTitle is true, and
 * its text comes from groupTitles, chosen by the club's level. setClubs replaces the items with
 * the order from ClubPresenter.sortClubs and redraws, while appendClubs and updateClubs add clubs
 * to the end. getItemView fills each row with avatar, partner frame, name, number, distance in km,
 * member count and city.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class ClubAdapterV4 extends GroupAdapter<ClubV4> {
    // group titles indexed by club level
    private String[] groupTitles = {
            App.getInstance().getString(R.string.club_list_group_my_create),
            App.getInstance().getString(R.string.club_list_group_my_join),
            App.getInstance().getString(R.string.club_list_group_my_join),
    };

    /**
     * Delegates to getGroupTitle, so the club at this position must have a level from 0 to 2.
     */
    public CharSequence getHeaderTitle(int position) {
        return getGroupTitle(position);
    }

    public ClubAdapterV4(Context context) {
        super(context);
    }

    /**
     * hasGroupTitle starts a second header only where a level 0 club is followed by a non-zero
     * one, so the order sortClubs returns decides where headers fall.
     */
    public void setClubs(List<ClubV4> clubs) {
        items = ClubPresenter.sortClubs(clubs);
        notifyDataSetChanged();
    }

    /**
     * Unlike updateClubs, this does not create the list when items is null, and the appended clubs
     * are not sorted.
     */
    public void appendClubs(List<ClubV4> clubs) {
        items.addAll(clubs);
        notifyDataSetChanged();
    }

    /**
     * Creates the list if needed, optionally clears it, then appends. It does not call
     * notifyDataSetChanged, so the caller must.
     */
    public void updateClubs(List<ClubV4> clubs, boolean clear) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (clear) {
            items.clear();
        }
        items.addAll(clubs);
    }

    @Override
    public long getItemId(int position) {
        // Uses the club's own id, so an item keeps its id when positions shift.
        return getItem(position).getId();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(position), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClubV4 club = getItem(position);
		ImageLoader3.getInstance().displayImage(club.getPicUrl(), holder.avatarView, ImageLoader3.defaultDisplayOptions, 10);
        // Visibility is set in both branches because a recycled row may still show the frame of a
        // partner club.
        if (club.getIsPartner() == 1) {
            holder.mIvAuthFrame.setVisibility(View.VISIBLE);
        } else {
            holder.mIvAuthFrame.setVisibility(View.GONE);
        }

		holder.nameView.setText(club.getTitle());
		holder.numberView.setText("#"+ club.getId());
		// Example: a getTotalMiles of 12500 is divided by 1000.0 and passed as 12.5 to
		// formatMeters, then "km" is appended.
		holder.distanceView.setText(AppUtils.formatMeters(club.getTotalMiles()/1000.0) + "km");
		holder.memberCountView.setText(App.getInstance().getString(R.string.club_list_item_member_num, club.getMemberCount()));
		String city =  TextSpanUtils.isEmptyOrNull(club.getCityName()) ? "" : club.getCityName();
        holder.cityView.setText(city);
        // The arrow is hidden on every bind, whatever the club.
        holder.arrowView.setVisibility(View.GONE);
		return convertView;
    }

	@Override
	public boolean hasGroupTitle(int position) {
		ClubV4 club = getItem(position);
		// Short-circuiting keeps position-1 from being read at position 0. Example: levels
		// [0,0,1,2] give headers at positions 0 and 2 only, because a non-zero level after another
		// non-zero level starts no header.
		return position == 0 || (getItem(position-1).getLevel() == 0 && club.getLevel() != 0);
	}

	public String getGroupTitle(int position) {
		ClubV4 club = getItem(position);
		return groupTitles[club.getLevel()];
	}

	@LayoutRes
	public int getItemLayout(int position) {
		return R.layout.item_club_v4;
	}

	class ViewHolder {
		@InjectView(R.id.iv_club_avatar)
		ImageView avatarView;
		@InjectView(R.id.tv_club_name)
		TextView nameView;
		@InjectView(R.id.tv_distance)
		TextView distanceView;
		@InjectView(R.id.tv_member_count)
		TextView memberCountView;
		@InjectView(R.id.tv_club_id)
		TextView numberView;
		@InjectView(R.id.tv_city)
		TextView cityView;
		@InjectView(R.id.iv_arrow_right)
		View arrowView;
        @InjectView(R.id.iv_auth_frame)
        ImageView mIvAuthFrame;
		
		ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
	}
}
