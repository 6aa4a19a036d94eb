/*
 * Contract each feed delegate meets: create its holder, bind an item to it, and say whether it
 * accepts a given item.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

interface FeedViewType {
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
    void bindViewHolder(RecyclerView.ViewHolder holder, Object object);
    boolean accepts(Object object);
}
