/*
 * Shows a club home page as one list: a header row at position 0 built from the club info, then
 * one row for each entry of that info's news flow. The flow list is stored inside clubInfo, so
 * every flow index is the adapter position minus 1. View types come from each news item's own
 * type, and each type builds its own holder with the shared listener. addNews and insertNews
 * change data without notifying, while moveNewsToTop and removeNews notify themselves. The
 * updateHeader methods change the visible header holder directly, and only while the adapter is
 * attached.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.BaseClubNews;
import im.xingzhe.adapter.holder.ClubAnnouncement;
import im.xingzhe.adapter.holder.ClubEventNews;
import im.xingzhe.adapter.holder.ClubNewsHeader;
import im.xingzhe.adapter.holder.ClubNewsMedal;
import im.xingzhe.adapter.holder.ClubNewsMonthly;
import im.xingzhe.adapter.holder.ClubNewsSegment;
import im.xingzhe.adapter.holder.JoinActivityNews;
import im.xingzhe.adapter.holder.JoinWebNews;
import im.xingzhe.adapter.holder.MatchNews;
import im.xingzhe.adapter.holder.WeeklyNews;
import im.xingzhe.model.json.club.ClubInfoV4;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.util.ui.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Club 动态列表适配器
 *
 */
public class ClubNewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header type is 15; news rows use the raw type value of each news item.
     */
    private final int TYPE_HEADER = 15;
    private final int TYPE_ANNOUNCEMENT = 1;
    private final int TYPE_NONE = 0;

    /**
     * Holds both the header data and the flow list. While it is null the adapter shows nothing.
     */
    protected ClubInfoV4 clubInfo;
    protected RecyclerView recyclerView;
    protected ClubNewsListener listener;

    public void setListener(ClubNewsListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that is not listed leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        Context mContext = parent.getContext();
        // Type 1 builds ClubEventNews and type 0 builds ClubAnnouncement, whatever the constant
        // names suggest.
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_club_home_header, parent, false);
            holder = new ClubNewsHeader(headerView,listener);
        } else if ( viewType == TYPE_ANNOUNCEMENT) {
            holder = new ClubEventNews(mContext, parent, listener);
        }
        else if (viewType == TYPE_NONE) {
            holder = new ClubAnnouncement(mContext, parent, listener);
        }
        else if (viewType == 5) {
            holder = new MatchNews(mContext, parent, listener);
        }
        else if (viewType == 2) {
            holder = new JoinActivityNews(mContext, parent, listener);
        }
        else if (viewType == 4) {
            holder = new ClubNewsSegment(mContext, parent, listener);
        }
        else if (viewType == 7) {
            holder = new ClubNewsMonthly(mContext, parent, listener);
        }
        else if (viewType == 6) {
            holder = new WeeklyNews(mContext, parent, listener);
        }
        else if (viewType == 3) {
            holder = new ClubNewsMedal(mContext, parent, listener);
        } else if (viewType == 9) {
            holder = new JoinWebNews(mContext, parent, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are bound from clubInfo. Other rows are bound only when their holder is a
        // BaseClubNews, with the news item and the club level.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((ClubNewsHeader) holder).bindClub(clubInfo);
        } else if (holder instanceof BaseClubNews) {
            ClubNews clubNews = getNewsAt(position);
            ((BaseClubNews) holder).bind(clubNews, getLevel());
        }
    }

    @Override
    public int getItemCount() {
        return getFlowCount();
    }

    private int getFlowCount() {
        // For example, a flow of 5 gives 6 rows, a null flow gives 1 (the header alone), and a
        // null clubInfo gives 0.
        if (clubInfo != null) {
            // Header
            int count = 1;
            if (clubInfo.getFlow() != null) {
                count += clubInfo.getFlow().size();
            }
            return count;
        }
        return 0;
    }

    public ClubNews getNewsAt(int position) {
        ClubNews clubNews;
        // Position 0 gives null. Position n reads flow index n - 1, which needs clubInfo and its
        // flow to be non-null.
        if (position == 0 ) {   // Header
            clubNews = null;
        }
        else {
            clubNews = clubInfo.getFlow().get(position - 1);
        }
        return clubNews;
    }

    /**
     * Requires clubInfo to be set. When clear is true the list is replaced, and a null flow
     * becomes a copy of the given page. There is no notify call here.
     */
    public void addNews(List<ClubNews> flow, boolean clear) {
        List<ClubNews> mNewsFlow = clubInfo.getFlow();
        if (mNewsFlow != null) {
            if (clear) {
                mNewsFlow.clear();
            }
            mNewsFlow.addAll(flow);
        } else {
            clubInfo.setFlow(new ArrayList<>(flow));
        }
    }

    /**
     * position is a flow index with no header offset. If there is no flow yet, it is ignored and
     * the news starts a new list. There is no notify call here.
     */
    public void insertNews(int position, ClubNews news) {
        List<ClubNews> mNewsFlow = clubInfo.getFlow();
        if (mNewsFlow != null) {
            mNewsFlow.add(position, news);
        } else {
            mNewsFlow = new ArrayList<>();
            mNewsFlow.add(news);
            clubInfo.setFlow(mNewsFlow);
        }
    }

    /**
     * position is an adapter position. For example, 4 removes flow index 3 and inserts it at flow
     * index 0, which is adapter row 1. The row is marked as pinned to the top, then
     * notifyItemChanged(1) redraws it.
     */
    public void moveNewsToTop(int position) {
        List<ClubNews> mNewsFlow = getFlow();
        ClubNews news = mNewsFlow.remove(position - 1);
        news.setTop(true);
        mNewsFlow.add(0, news);
        notifyItemMoved(position, 1);
        notifyItemChanged(1);
    }

    public void removeNews(int position) {
        // The header offset is removed first: adapter position 3 is flow index 2. The bounds check
        // guards only the list removal.
        int storedListPosition = position - 1;
        List<ClubNews> flow = getFlow();
        if (flow != null && storedListPosition >= 0 && flow.size() > storedListPosition) {
            flow.remove(storedListPosition);
        }
        notifyItemRemoved(position);
    }

    public ClubInfoV4 getClubInfo() {
        return clubInfo;
    }

    public void setClubInfo(ClubInfoV4 clubInfo) {
        this.clubInfo = clubInfo;
    }

    public int getLevel() {
        // Falls back to level 2 while no club info is set.
        return clubInfo != null ? clubInfo.getLevel() : 2;
    }

    public List<ClubNews> getFlow() {
        List<ClubNews> flow = null;
        if (clubInfo != null) {
            flow = clubInfo.getFlow();
        }
        return flow;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = TYPE_HEADER;
        }
        else {
            // The view type comes from the news item's own type, so a flow must exist for every
            // position past 0.
            viewType = getNewsAt(position).getType();
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the updateHeader methods can find the header holder.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void updateHeaderTop(int imgResId) {
        if (this.recyclerView == null) {
            return;
        }
        // The header is always at adapter position 0. If it is not laid out, the lookup returns
        // null and the update is skipped.
        ClubNewsHeader holder = (ClubNewsHeader) this.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.setGroupChatDotVisible(imgResId);
        }
    }

    public void updateHeaderFlag(int count) {
        if (this.recyclerView == null) {
            return;
        }
        ClubNewsHeader holder = (ClubNewsHeader) this.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.setNotificationCount(count);
        }
    }

    public void updateHeaderLevel(int level) {
        if (this.recyclerView == null) {
            return;
        }
        ClubNewsHeader holder = (ClubNewsHeader) this.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            // The given value is passed to setEventCount.
            holder.setEventCount(level);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Passed to the header and to every news holder, which call back into it for navigation and
     * actions.
     */
    public interface ClubNewsListener extends UpdateCallback {
        void onItemClick(int position);

        void showChatNotSupported();

        void openTeamMembers();

        void openClubApply();

        void openClubManage();

        void openClubActivity(long teamId, int role);

        void openTeamMemberLocation();

        //用户主页
        void openClubDetail(long userId);

        void openClubPage(long newsId, int likerCount);

        /**
         * Takes a news position as held by the holders.
         */
        void confirmDeleteNews(int newsPosition);

        /**
         * 点赞; false when the like could not be sent.
         */
        boolean likeNews(int position);

        void replyToComment(int position, NewsComment targetComment);

        void openPhotoViewer(int index, String... photoUrls);

        void openEventDetail(long eventId);

        void openCompetitionWeb(String title, String link);

        void openSegmentDetail(long workoutId, long segmentId);

        void openCupMonth(long clubId);

        void openRankList(long clubId);

        void shareNews(View shotContainer);

        void openClubChat(String link, int originId);

        void confirmBringToTop(int newsPosition, ClubNews item);

        void confirmCancelTop(int newsPosition, ClubNews item);
    }
}
