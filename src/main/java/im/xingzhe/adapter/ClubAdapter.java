/*
 * Lists Club entries with title and member count. The club whose id equals the event id in
 * AppSettings gets a check background, and every other club gets a transparent one. Rows are
 * inflated only when no recycled view is given, and the holder is cached in the view tag.
 */
package im.xingzhe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.json.Club;

import java.util.List;

public class ClubAdapter extends BaseAdapter {

	private LatLng location;
	private List<Club> clubs;
	
	public ClubAdapter(List<Club> clubs) {
		this.clubs = clubs;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.club_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Club club = clubs.get(position);
		holder.nameView.setText(club.getTitle());
		// String.valueOf is needed because setText with a bare int would be taken as a string
		// resource id.
		holder.memberCountView.setText(String.valueOf(club.getMemberCount()));

        // The event id is read from AppSettings on every bind, so a changed id shows once the list
        // redraws.
        if (club.getClubId() == AppSettings.getInstance().getEventId()) {
            holder.isDisplayView.setBackgroundResource(R.drawable.club_check);
        } else {
            // Clearing the background here matters because a recycled row may still carry the
            // check from another club.
            holder.isDisplayView.setBackgroundResource(R.color.transparent);
        }
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return clubs.get(position);
	}

	@Override
	public int getCount() {
		return clubs.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		@InjectView(R.id.nameView)
		TextView nameView;
		
		@InjectView(R.id.memberCountView)
		TextView memberCountView;
		
		@InjectView(R.id.isDisplayView)
		ImageView isDisplayView;
		
	    public View rootView;

	    public ViewHolder(View rootView) {
	        this.rootView = rootView;
			ButterKnife.inject(this, rootView);
	    }
	}
}
