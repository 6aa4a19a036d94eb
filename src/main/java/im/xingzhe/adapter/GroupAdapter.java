/*
 * Wraps each row that a subclass builds in a GroupItemWrap, which adds an optional section title
 * above the row. getView is final. Subclasses supply row content through getItemView and decide
 * titles through hasGroupTitle and getGroupTitle. A recycled wrap keeps its content view unless
 * the subclass returns a different one, in which case the content is swapped.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.view.GroupItemWrap;

import java.util.List;

public abstract class GroupAdapter<T> extends BaseListAdapter<T> {

    public GroupAdapter(Context context) {
        super(context);
    }

    public GroupAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    /**
     * Subclasses build or rebind the row content here. convertView is the content view held by a
     * recycled wrap, or null when the wrap is new.
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public CharSequence getGroupTitle(int position) {
        return null;
    }

    /**
     * By default no row has a title, so getGroupTitle is consulted only when a subclass overrides
     * this.
     */
    public boolean hasGroupTitle(int position) {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GroupItemWrap groupItemWrap;
        if (convertView != null) {
            groupItemWrap = (GroupItemWrap) convertView;
            final View contentView = getItemView(position, groupItemWrap.contentView, parent);
            // If the subclass inflated a new view instead of reusing the old one, the container is
            // emptied first so the wrap never holds two content views.
            if (contentView != groupItemWrap.contentView) {
                groupItemWrap.container.removeAllViews();
                groupItemWrap.container.addView(contentView);
                groupItemWrap.contentView = contentView;
            }
        } else {
            // The wrap itself is passed as parent to getItemView, and the returned content is then
            // placed in the wrap's container.
            groupItemWrap = GroupItemWrap.createWrap(0, parent, false);
            groupItemWrap.contentView = getItemView(position, null, groupItemWrap);
            groupItemWrap.container.addView(groupItemWrap.contentView);
        }

        if (hasGroupTitle(position)) {
            CharSequence title = getGroupTitle(position);
            groupItemWrap.titleView.setVisibility(View.VISIBLE);
            groupItemWrap.titleView.setText(title);
        } else {
            // The text is cleared as well as hidden so a recycled wrap does not keep a title from
            // an earlier row.
            groupItemWrap.titleView.setText(null);
            groupItemWrap.titleView.setVisibility(View.GONE);
        }

        return groupItemWrap;
    }
}
