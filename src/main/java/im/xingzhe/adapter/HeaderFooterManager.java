package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter contract for extra header and footer views around the normal items. Every add or remove
 * rebinds all items.
 */
public interface HeaderFooterManager {

    /**
     * Get header items count
     */
    public int getHeaderCount();

    /**
     * Add header, will cause rebind full items
     */
    public void addHeader(View header);

    /**
     * Get footer items count
     */
    public int getFooterCount();

    /**
     * Add footer, will cause rebind full items
     */
    public void addFooter(View footer);

    /**
     * Remove a header, will cause rebind full items
     */
    public void removeHeaderAt(int index);

    /**
     * Remove a header, will cause rebind full items
     */
    public void removeHeader(View header);
    /**
     * Remove a footer, will cause rebind full items
     */
    public void removeFooterAt(int index);

    /**
     * Remove a footer, will cause rebind full items
     */
    public void removeFooter(View footer);


    /**
     * Builds and binds view holders for the extra header and footer views, keyed by view type and
     * position.
     */
    interface ExtraViewHolderFactory {
        public RecyclerView.ViewHolder createHeaderViewHolder(View view, int viewType);
        public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position);
        public RecyclerView.ViewHolder createFooterViewHolder(View view, int viewType);
        public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position);
    }

}
