/*
 * Contract for the discovery grid view: it attaches to and clears a RecyclerView, forwards scroll
 * deltas, shows a loading state, refreshes, and takes a DiscoveryFeedView presenter.
 */
package im.xingzhe.mvp.view.discovery;

import android.support.v7.widget.RecyclerView;

import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.presetner.compare.DiscoveryFeedView;

public interface DiscoveryGridView extends MessageView {

    void refresh();

    void setRecyclerView(RecyclerView recyclerView);

    void setLoading(boolean isLoading);

    void setPresenter(DiscoveryFeedView feedPresenter);

    void onScrolled(int dx, int dy);

    void clearRecyclerView(RecyclerView recyclerView);
}
