/*
 * Abstract base adapter that stores a refresh listener and editable and dirty flags for
 * subclasses; the methods only set or reset these fields.
 */
package im.xingzhe.adapter;

import android.widget.BaseAdapter;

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

}
