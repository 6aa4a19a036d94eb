/*
 * Sectioned, pinned-header grid of medals, filled from a SparseArray that maps each section index
 * to its list of medals. Section headers are static layouts for available or expired medals, and
 * the header type depends on how many groups exist. Each medal cell shows a "new" badge when it
 * matches the chosen id, and picks its image from the medal flag and its start time. Clicks report
 * the section and position to an optional listener.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.MedalListVH;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.model.database.Medal;
import im.xingzhe.util.image.ImageHelper;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.List;

public class MedalSectionAdapter extends SectionAdapter {

    /**
     * Header view types: 0 selects the available-medals layout, while 1 or any other header type
     * selects the expired layout.
     */
    public static final int TYPE_AVAILABLE = 0;
    public static final int TYPE_EXPIRED = 1;

    public interface MedalClickListener {
        void onMedalClick(int section, int pos);
    }

    private MedalClickListener clickListener;
    private long newMedalId;

    private boolean showAvailable = false;
    private boolean showExpired = false;

    /**
     * Keyed by section index; getSectionCount uses the array size, and getCountInSection uses
     * get(section), so keys are expected to be 0..size-1.
     */
    private SparseArray<List<Medal>> medalsByGroup = new SparseArray<>();

    private Context context;

    public MedalSectionAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(MedalClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNewMedalId(long newMedalId) {
        this.newMedalId = newMedalId;
    }

    public boolean isShowAvailable() {
        return showAvailable;
    }

    public void setShowAvailable(boolean showAvailable) {
        this.showAvailable = showAvailable;
    }

    public void setShowExpired(boolean showExpired) {
        this.showExpired = showExpired;
    }

    public boolean isShowExpired() {
        return showExpired;
    }

    /**
     * Replaces the whole data set and redraws everything; null is allowed and gives zero sections.
     */
    public void setMedals(SparseArray<List<Medal>> medalsByGroup) {
        this.medalsByGroup = medalsByGroup;
        notifyDataSetChanged();
    }

    @Override
    public View getPinnedHeaderView(ViewGroup parent, View convertView, int position, int viewType) {
        if (convertView == null) {
            convertView = createHeaderViewHolder(parent, viewType).itemView;
        }
        // Only TYPE_AVAILABLE gets the available wrapper; every other type is wrapped as expired.
        bindHeader(viewType != TYPE_AVAILABLE ? new ExpiredHeaderVH(convertView) : new AvailableHeaderVH(convertView), position);
        return convertView;
    }

    @Override
    public int getSectionCount() {
        return medalsByGroup != null ? medalsByGroup.size() : 0;
    }

    @Override
    protected int getCountInSection(int section) {
        // A section with no entry in the array counts as empty rather than failing.
        return medalsByGroup.get(section) != null ? medalsByGroup.get(section).size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 is sent to header creation even when isSectionViewType does not report it;
        // any type that is neither a header nor a footer becomes a medal cell.
        if (isSectionViewType(viewType) || viewType == TYPE_AVAILABLE) {
            holder = createHeaderViewHolder(parent, viewType);
        } else if(isFooterViewType(viewType)) {
            holder = createFooter(parent, viewType);
        } else {
            holder = createMedalViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_AVAILABLE:
                viewHolder =  new AvailableHeaderVH(inflater.inflate(R.layout.header_medal_available_section,
                        parent, false));
                break;
            case TYPE_EXPIRED:
            default:
                viewHolder = new ExpiredHeaderVH(inflater.inflate(R.layout.header_medal_expried_section,
                        parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {}

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected boolean hasFooter(int position) {
        return false;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    protected MedalListVH createMedalViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.medal_item, parent, false);
        return new MedalListVH(v);
    }

    protected void bindMedalHolder(MedalListVH medalHolder, int section, int pos) {
        // Assumes the section has a list, which holds when the position came from
        // getCountInSection.
        final Medal medal = medalsByGroup.get(section).get(pos);
        // -1 turns the badge off; the field stays 0 until setNewMedalId is called.
        if (newMedalId != -1 && medal.getMid() == newMedalId) {
            medalHolder.newMedal.setVisibility(View.VISIBLE);
        } else {
            medalHolder.newMedal.setVisibility(View.GONE);
        }

        if (!TextSpanUtils.isEmptyOrNull(medal.getTitle())) {
            medalHolder.titleView.setText(medal.getTitle());

            // When ismm is 0, the medal shows the unactivated picture while its start time is
            // still ahead and the expired picture once it has passed. When ismm is 1, it shows the
            // normal picture. Any other value leaves whatever image the recycled view already had.
            if (medal.getIsmm() == 0) {
                // 以startTime为分界取图
                if (medal.getStartTime() > System.currentTimeMillis()) {
                    // 未到签发时间
                    ImageHelper.load(context, medal.getUnactivedPic(), medalHolder.imageView, 0);
                } else {
                    ImageHelper.load(context, medal.getExpiredPic(), medalHolder.imageView, 0);
                }
            } else if (medal.getIsmm() == 1) {
                ImageHelper.load(context, medal.getPic(), medalHolder.imageView, 0);
            }
        } else {
            medalHolder.titleView.setText("");
            medalHolder.imageView.setImageResource(R.color.transparent);
        }

        if (clickListener != null) {
            medalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the section and position captured at bind time, not recomputed at
                    // click time.
                    clickListener.onMedalClick(section, pos);
                }
            });
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int pos) {
        bindMedalHolder((MedalListVH) holder, section, pos);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMedalViewHolder(parent, viewType);
    }

    @Override
    public int getPinnedHeaderViewType(int position) {
        int type;
        // With fewer than two groups, a group at key 0 gives the available header; otherwise the
        // superclass type is used. With two or more groups, position 0 is available and every
        // other position uses the superclass type. For example, groups {0,1} give position 0
        // available and position 1 from the superclass.
        if (medalsByGroup == null || medalsByGroup.size() < 2) {
            if (medalsByGroup != null && medalsByGroup.get(0) != null) {
                type = TYPE_AVAILABLE;
            } else {
                type = super.getPinnedHeaderViewType(position);
            }
        } else {
            switch (position) {
                case 0:
                    type = TYPE_AVAILABLE;
                    break;
                case 1:
                default:
                    type = super.getPinnedHeaderViewType(position);
                    break;
            }
        }

        return type;
    }

    /**
     * Empty holder class, used only so the expired header can be told apart by its type.
     */
    class ExpiredHeaderVH extends RecyclerView.ViewHolder {

        public ExpiredHeaderVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty holder class, used only so the available header can be told apart by its type.
     */
    class AvailableHeaderVH extends RecyclerView.ViewHolder {

        public AvailableHeaderVH(View itemView) {
            super(itemView);
        }
    }

}
