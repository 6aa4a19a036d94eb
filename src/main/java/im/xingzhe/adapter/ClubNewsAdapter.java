/*
 * Backs the ClubNewsAdapter2 rendering with a ClubNewsPresenter: item lookup, count, view type,
 * the full list and removal are all delegated to it. addNews does nothing here. Every bind also
 * sends a view tracking event carrying the news item's event id. moveNewsToTop edits the list
 * returned by getFlow in place, so it changes the presenter's list directly.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;

import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.mvp.presetner.ClubNewsPresenter;

import java.util.List;

public class ClubNewsAdapter extends ClubNewsAdapter2  {

    private int viewTypeCount;
    private ClubNewsPresenter presenter;

    public ClubNewsAdapter(ClubNewsPresenter presenter, int viewTypeCount) {
        super();
        this.presenter = presenter;
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public ClubNews getNewsAt(int position) {
        return presenter.getNews(position);
    }

    @Override
    public int getLevel() {
        // Returns the view type count given at construction.
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        ClubNews item = getNewsAt(position);
        // The news item's own type is used as the view type; a missing item maps to 0.
        return item != null ? item.getType() : 0;
    }

    @Override
    public List<ClubNews> getFlow() {
        return presenter.getNewsList();
    }

    @Override
    public void addNews(List<ClubNews> newsList, boolean fromHeader) {

    }

    @Override
    public void removeNews(int position) {
        presenter.removeNews(position);
    }

    @Override
    public void moveNewsToTop(int position) {
        List<ClubNews> contents = getFlow();
        // Removes the item, marks it as top and inserts it at index 0. Notifying the move and then
        // the change makes row 0 both animate and rebind with its new top state.
        ClubNews news = contents.remove(position);
        news.setTop(true);
        contents.add(0, news);
        notifyItemMoved(position, 0);
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ClubNews news = getNewsAt(position);
        if (news != null) {
            // Sent on every bind, so a row scrolled back into view or rebound sends the event
            // again.
            ModuleTracker.forActivity().viewEvent()
                    .itemId(String.valueOf(news.getEventId()))
                    .send();
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero until a presenter is set, so nothing is bound without one.
        return presenter != null ? presenter.getCount() : 0;
    }
}
