package im.xingzhe.adapter;

import android.widget.BaseAdapter;

/**
 * Holds a refresh listener plus dirty and editable flags for subclasses to act on.
 */
public abstract class CheckableBaseAdapter extends BaseAdapter {

	protected Refreshable listener;
	protected boolean dirty = false;
	protected boolean editable = false;

	public void setListener(Refreshable listener) {
		this.listener = listener;
	}

	public void clearDirty() {
		dirty = false;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** The screens' names for the load-more calls: the listener asked for the next page. */
	public void setRefreshable(Refreshable listener) {
		setListener(listener);
	}

	public void setLoadMoreListener(Refreshable listener) {
		setListener(listener);
	}

	/** Whether the rows at the end ask the listener for more. */
	public void setHasMore(boolean hasMore) {
		setEditable(hasMore);
	}

	/** A page has arrived (or failed): the end rows may ask again. */
	public void finishLoading() {
		clearDirty();
	}

	public void loadComplete() {
		clearDirty();
	}

}
