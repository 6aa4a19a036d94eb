/*
 * Lists Lushu routes with a circle icon that is checked for the route whose id equals selectedId.
 * getView inflates a row only when no recycled view is given, keeps its ViewHolder in the view
 * tag, and rebinds title and icon on every call. setSelectedId only stores the id and does not
 * refresh the list, so the caller must trigger a redraw.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;

import java.util.List;

public class AltitudeLushuSelectListAdapter extends BaseAdapter {

	private static final int DEFAULT_VIEW_TYPE = 0;
	private static final int ALTERNATE_VIEW_TYPE = 1;
	
	private Context context;
	private List<Lushu> lushus;
	/**
	 * Compared with each Lushu's getId() in getView, and 0 until setSelectedId is called.
	 */
	private long selectedId;
	
	public AltitudeLushuSelectListAdapter(Context context, List<Lushu> lushus) {
		this.context = context;
		this.lushus = lushus;
	}
	
	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.altitude_lushu_select_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Lushu lushu = (Lushu) getItem(position);
		// Example: server id 12 and title "Ride" show as "#12 - Ride", while a server id of 0 or
		// less shows the title alone.
		if (lushu.getServerId() > 0) {
			holder.titleView.setText(String.format("#%d - %s", lushu.getServerId(), lushu.getTitle()));
		} else {
			
			holder.titleView.setText(lushu.getTitle());
		}
		
		// The icon is set on every bind, so a recycled row never keeps the check state of the
		// route it showed before.
		holder.checkView.setImageResource(selectedId == lushu.getId() ? R.drawable.circle_checked : R.drawable.circle_uncheck);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return lushus.get(position);
	}

	@Override
	public int getCount() {
		return lushus.size();
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the Lushu id, so an item's id changes when the list changes.
		return position;
	}

	
	class ViewHolder {
		@InjectView(R.id.title_view)
		TextView titleView;
		
		@InjectView(R.id.check_view)
		ImageView checkView;
		
		
		/**
		 * Runs once per inflated row, and later binds reuse this holder from the view tag.
		 */
		ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
		
	}
}
