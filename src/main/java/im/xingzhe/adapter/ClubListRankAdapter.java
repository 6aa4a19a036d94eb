/*
 * Shows a ranked list of clubs. The rank shown is position plus one, and the heat value is the
 * yearly one when rankType is 3, otherwise the monthly one. getView also drives paging through
 * editable, dirty and listener from CheckableBaseAdapter. updateClubs edits the shared list in
 * place and does not notify the list.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;

import java.util.ArrayList;
import java.util.List;

public class ClubListRankAdapter extends CheckableBaseAdapter {

	private List<ClubV4> clubs;
	private Context context;
	private int rankType;
	
	public ClubListRankAdapter(Context context, List<ClubV4> clubs, int rankType) {
		this.clubs = clubs;
		this.context = context;
		this.rankType = rankType;
	}
	
	/**
	 * clubs is the list given to the constructor, so the caller's list changes too, and the caller
	 * must call notifyDataSetChanged.
	 */
	public void updateClubs(boolean clear, List<ClubV4> items) {
		if (clear) {
			clubs.clear();
		}
		
		clubs.addAll(items);
	}
	
	@Override
	public int getCount() {
		return clubs.size();
	}

	@Override
	public Object getItem(int position) {
		return clubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not a club id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 加载数据
		if (editable && !dirty && position >= clubs.size() -2 && listener != null) {
			// dirty is set before refresh so that later rows do not fire again until something
			// clears it. Example: with 20 clubs, showing position 18 or 19 calls refresh once.
			dirty = true;
			listener.refresh();
		}
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.club_list_rank_adapter, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder  = (ViewHolder) convertView.getTag();
		}

		if (clubs.size() == 0) {
			return null;
		}
		
		ClubV4 club = clubs.get(position);
		holder.bind(club, position);
		
		return convertView;
	}

	class ViewHolder {
		@InjectView(R.id.tv_club_ranking)
		TextView tvClubRanking;
		
		@InjectView(R.id.hotValue)
		TextView hotValue;
		
		@InjectView(R.id.tv_city)
		TextView tvCity;
		
		@InjectView(R.id.tv_member_count)
		TextView tvMemberCount;
		
		@InjectView(R.id.tv_club_name)
		TextView tvClubName;
		
		@InjectView(R.id.iv_club_avatar)
		ImageView ivClubAvatar;
		
		@InjectView(R.id.iv_auth_frame)
		ImageView mIvAuthFrame;
		
		@InjectView(R.id.club_medal_container)
		ViewGroup medals;
		
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
		
		public void bind(ClubV4 club, int position) {
			// Rank is 1-based from the adapter position, so position 0 shows "1" and the list
			// order is the rank order.
			tvClubRanking.setText("" + (position+1));
			
			if (ClubListRankAdapter.this.rankType == 3) {
				// Math.round turns the heat into a whole number, so 152.6 shows as 153.
				hotValue.setText(String.valueOf(Math.round(club.getYearHotValue())));
			} else {
				hotValue.setText(String.valueOf(Math.round(club.getMonthHotValue())));
			}
			
			tvCity.setText(club.getCityName());
			// The member count is followed by the "人" suffix, for example "35人".
			tvMemberCount.setText(club.getMemberCount() + "人");
			tvClubName.setText(club.getTitle());
			
			ImageLoader3.getInstance().displayImage(club.getPicUrl(), ivClubAvatar, ImageLoader3.defaultDisplayOptions, 10);
			
			// Both branches set visibility because recycled rows may keep the frame from an
			// earlier partner club.
			if (club.getIsPartner() == 1) {
				mIvAuthFrame.setVisibility(View.VISIBLE);
			} else {
				mIvAuthFrame.setVisibility(View.GONE);
			}
			
			List userMedals = club.getMedals();
			if (userMedals != null) {
				// Medals are copied into a new ArrayList before display, and a null medal list
				// skips the call.
				MedalUtils.showUserMedals(medals, new ArrayList(userMedals));
			}
		}
		
	}
}
