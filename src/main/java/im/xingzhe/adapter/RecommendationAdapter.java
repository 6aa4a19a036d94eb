/*
 * Lists RecommendationLushu items in a RecyclerView. Through HeaderFooterManager's factory
 * interface it also builds a header with three action buttons and an empty footer.
 * setRecommendations either replaces the list or appends a page to it. Row clicks and header
 * button clicks go to a RecommendationListener. Each row bind sends a lushu-collection view event,
 * and each handled row click sends a click event. The listener is cleared when a data observer is
 * unregistered.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐路书列表的简单实现 Adapter.
 */
public class RecommendationAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HeaderFooterManager.ExtraViewHolderFactory {

    private List<RecommendationLushu> recommendations;
    private RecommendationListener listener;

    public RecommendationAdapter(RecommendationListener listener) {
        this.listener = listener;
    }

    public void setRecommendations(List<RecommendationLushu> recommendations, boolean refresh) {
        // Null or empty input returns at once. A refresh with no items therefore neither clears
        // the old list nor notifies anything.
        if (null == recommendations || recommendations.isEmpty()) {
            return;
        }

        if (null == this.recommendations) {
            this.recommendations = new ArrayList<>();
        }

        // A refresh replaces the whole list and redraws every row.
        if (refresh) {
            this.recommendations.clear();
            this.recommendations.addAll(recommendations);
            notifyDataSetChanged();

        } else {
            // Example: with 10 items held and 5 appended, notifyItemRangeInserted(10, 5) announces
            // only positions 10 to 14.
            int lastSize = this.recommendations.size();
            this.recommendations.addAll(recommendations);
            notifyItemRangeInserted(lastSize, recommendations.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommendation_lushu, parent, false);

        return new RecommendationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendationHolder recommendationHolder = ((RecommendationHolder) holder);
        Context context = holder.itemView.getContext();
        final RecommendationLushu recommendation = recommendations.get(position);

        recommendationHolder.likeCountView.setText(
                context.getString(R.string.str_lushu_fm_like_num_recommendation_lushu,
                        recommendation.getLikeCount()));
        recommendationHolder.titleView.setText(recommendation.getTitle());
        // The click listener is set on every bind and captures this row's item, so a recycled
        // container reports its current recommendation. The analytics click event is sent only
        // when a listener is present.
        recommendationHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != listener) {
                    listener.onItemClick(recommendation);
                    ModuleTracker.forLushuCollection().clickEvent().itemId(String.valueOf(recommendation.getId())).send();

                }
            }
        });

        // Example: a display 1080 pixels wide gives a cover height of (int)(1080 × 0.432) = 466.
        int coverWidth  = AppSettings.getInstance().getDisplayWidth();
        int coverHeight = (int) (coverWidth * 0.432);

        // Only the height of the existing layout params is changed; the width stays as the layout
        // defines it.
        recommendationHolder.thumbView.getLayoutParams().height = coverHeight;

        if (!TextSpanUtils.isEmptyOrNull(recommendation.getPic())) {
            // pic may hold several entries separated by semicolons; only the first one is
            // displayed.
            String[] picSet = recommendation.getPic().split(";");

            // Guards against a pic made only of separators, such as ";", which split turns into an
            // empty array.
            if (picSet.length > 0) {
                ImageLoader3.getInstance().displayImage(picSet[0],
                        recommendationHolder.thumbView, ImageLoader3.COVER_OPTIONS, 4);
            }
        }
        // A view event goes out every time a row is bound, including rebinds of rows that scroll
        // back into view.
        ModuleTracker.forLushuCollection().viewEvent().itemId(String.valueOf(recommendation.getId())).send();
    }

    @Override
    public int getItemCount() {
        return null != recommendations ? recommendations.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view, int viewType) {
        return new LushuHeaderHolder(view);
    }

    /**
     * The footer holder just wraps the given view, and bindFooterViewHolder does nothing with it.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view, int viewType) {
        return new RecyclerView.ViewHolder(view) {};    // return an empty view holder
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int pos) {

        LushuHeaderHolder lushuHolder = (LushuHeaderHolder) holder;

        // The search button maps to onFirstAction, the segment button to onThirdAction and the
        // nearby button to onSecondAction.
        lushuHolder.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onFirstAction();
            }
        });

        lushuHolder.segmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onThirdAction();
            }
        });

        lushuHolder.nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onSecondAction();
            }
        });

        // The new-segment marker is read from the app setting each time the header is bound.
        lushuHolder.newSegmentFlag.setVisibility( AppSettings.getInstance().hasNewSegment() ?
                View.VISIBLE : View.GONE );

    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);

        // After this, listener is null, so later clicks on rows or header buttons reach no one;
        // the null checks in the click handlers depend on this.
        listener = null;
    }

    /**
     * Callbacks for the three header buttons and for row clicks; bindHeaderViewHolder decides
     * which button maps to which action.
     */
    public interface RecommendationListener {

        void onFirstAction();

        void onSecondAction();

        void onThirdAction();

        void onItemClick(RecommendationLushu recommendationLushu);
    }
}
