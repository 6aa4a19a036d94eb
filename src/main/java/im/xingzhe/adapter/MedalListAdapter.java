/*
 * List adapter that shows medals as image-and-title rows from the inherited items list. Child
 * views are looked up through a per-row cache kept in each row view's tag. When an editable list
 * scrolls near its end, a single refresh is requested from the listener.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.database.Medal;
import im.xingzhe.util.image.ImageHelper;

import java.util.List;

public class MedalListAdapter extends BaseListAdapter {

	public MedalListAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Medal getMedal(int location) {
		return (Medal) items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getMedal(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The load-more trigger fires when the view is within the last two items; for example,
		// with 10 items, position 8 or 9 triggers it. Setting loaded first stops it from firing
		// again.
		if (editable && !loaded && position >= items.size() - 2
				&& listener != null) {
			loaded = true;

			listener.refresh();
		}

		// With no items, no view is built and null is returned.
		if (items.size() <= 0) {
			return null;
		}
		View view = null;
		ImageView imageView;
		TextView textView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.medal_item,
					parent, false);

			imageView = (ImageView) findChildView(view, R.id.imageView);
			textView = (TextView) findChildView(view, R.id.titleView);
		} else {
			view = convertView;
			imageView = (ImageView) findChildView(view, R.id.imageView);
			textView = (TextView) findChildView(view, R.id.titleView);
		}

		// The bottom divider is made visible on every bind, new or recycled.
		findChildView(view, R.id.bottomLine).setVisibility(View.VISIBLE);

		Medal mm = (Medal) items.get(position);
		// A medal with a null title shows a blank row with a transparent image, so a recycled row
		// does not keep the previous medal.
		if (mm.getTitle() != null) {
			textView.setText(mm.getTitle());
			ImageHelper.load(context, mm.getPic(), imageView, 0);
		} else {
			textView.setText("");
			imageView.setImageResource(R.color.transparent);
		}

		return view;
	}

	/**
	 * Caches child lookups in a SparseArray stored as the parent's tag, so findViewById runs only
	 * once per id per row view. The tag must be unset or already hold this SparseArray, because it
	 * is cast without a check.
	 */
	public static View findChildView(View parent, int id) {
		SparseArray<View> viewPool = (SparseArray<View>) parent.getTag();
		if (viewPool == null) {
			viewPool = new SparseArray<View>();
			parent.setTag(viewPool);
		}

		View view = viewPool.get(id);
		if (view == null) {
			view = parent.findViewById(id);
			viewPool.put(id, view);
		}

		return view;
	}

}
