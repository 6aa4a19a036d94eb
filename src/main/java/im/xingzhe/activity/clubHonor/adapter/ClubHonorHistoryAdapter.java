/*
 * Shows club honor history as a sectioned RecyclerView list, with one section per month group and
 * that month's honors as its rows. setGroups swaps in the data and triggers a redraw. The section
 * counts, header binding and item binding all read that same groups list by section index and
 * offset. A header reads "本月" for the current month and the year and month otherwise. A row shows
 * the date, title and cup gain, plus a divider that is hidden on the section's last entry.
 * Footers, section names and pinned headers are not provided.
 */
package im.xingzhe.activity.clubHonor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryBean;
import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryGroupBean;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClubHonorHistoryAdapter extends SectionAdapter {

    /**
     * Month groups in display order. The list starts empty so the count methods work before
     * setGroups is first called.
     */
    private List<ClubHonorHistoryGroupBean> groups = null;

    public ClubHonorHistoryAdapter() {
        groups = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current groups stay. Otherwise the caller's list object
     * itself is kept, so later edits to it show up after the next notify.
     */
    public void setGroups(List<ClubHonorHistoryGroupBean> groups) {
        if (groups == null || groups.size() < 0) {
            return;
        }
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    protected int getCountInSection(int section) {
        // Indexes outside the groups list give 0. A group whose honors list is null counts as an
        // empty section instead of throwing.
        if (section >= 0 && groups.size() > section) {
            List<ClubHonorHistoryBean> beans = groups.get(section).getHonors();
            return beans != null ? beans.size() : 0;
        }
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected boolean hasFooter(int section) {
        // No section declares a footer, which is why createFooter can return null and bindFooter
        // can stay empty.
        return false;
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        // Casts and passes on to the HeaderViewHolder overload below, not to itself. The cast
        // relies on headers being built by createHeaderViewHolder.
        bindHeader((HeaderViewHolder) viewHolder, section);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder viewHolder, int section) {

    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int section, int offset) {
        // Same hand-off for rows, relying on createItemViewHolder to build them.
        bindItem((ItemViewHolder) viewHolder, section, offset);
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    public View getPinnedHeaderView(ViewGroup parent, View convertView, int section, int offset) {
        return null;
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets RecyclerView attach the view itself, while
        // still giving it layout params from parent. bindHeader later casts those params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.club_honor_history_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.club_honor_history_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    protected void bindHeader(HeaderViewHolder holder, int section) {
        ClubHonorHistoryGroupBean clubHonorGroupBean = groups.get(section);
        // Read in the device's default time zone at bind time, to get the current year and month
        // for the title check.
        Calendar c = Calendar.getInstance();
        //除第一个分组外，其余分组加上顶部外边距
        if (section != 0) {
            // The cast needs the group view's layout params to be RecyclerView.LayoutParams. The
            // margin is set in both branches because holders are recycled: a holder bound to
            // section 2 with a 10dp top margin, then reused for section 0, would keep that gap
            // unless the else branch reset it to 0.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.clubHonorHistoryGroup.getLayoutParams();
            layoutParams.setMargins(0, DensityUtil2.dip2px(10.0F), 0, 0);
            holder.clubHonorHistoryGroup.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.clubHonorHistoryGroup.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.clubHonorHistoryGroup.setLayoutParams(layoutParams);
        }

        // Calendar.MONTH is zero-based, so one is added before comparing as text. In March the
        // index 2 becomes "3", which matches a group month of "3" but not "03". The year is also
        // compared as a string.
        if (String.valueOf(c.get(Calendar.MONTH) + 1).equals(clubHonorGroupBean.getMonth())
                && String.valueOf(c.get(Calendar.YEAR)).equals(String.valueOf(clubHonorGroupBean.getYear()))) {
            holder.clubHonorHistoryGroupTitle.setText("本月");
        } else {
            // Other months show the group's own year and month strings, joined with 年 and 月
            // exactly as stored.
            holder.clubHonorHistoryGroupTitle.setText(clubHonorGroupBean.getYear() + "年" + clubHonorGroupBean.getMonth() + "月");
        }
    }

    protected void bindItem(ItemViewHolder holder, int section, int offset) {
        // A null honors list binds nothing here; getCountInSection gives such a section zero rows.
        List<ClubHonorHistoryBean> clubHonorHistoryBeanList = groups.get(section).getHonors();
        if (clubHonorHistoryBeanList != null) {
            ClubHonorHistoryBean clubHonorHistoryBean = clubHonorHistoryBeanList.get(offset);
            holder.tvDate.setText(TimeFormatter.formatTime(clubHonorHistoryBean.getCreateTime(), 16));
            holder.tvHonorDesc.setText(clubHonorHistoryBean.getTitle());
            // Shows the gain with a leading plus, so a cup number of 5 displays as "+5".
            holder.addCupCount.setText("+" + String.valueOf(clubHonorHistoryBean.getCupNum()));
            // The divider is hidden only on the section's last entry. With three honors, offset 2
            // hides it and offsets 0 and 1 show it. The else branch is needed because a recycled
            // holder may still have it hidden.
            if (clubHonorHistoryBeanList.size() - 1 == offset) {
                holder.itemLine.setVisibility(View.GONE);
            } else {
                holder.itemLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row holder for one honor. Its fields are filled by ButterKnife.inject in the constructor,
     * before any bindItem call.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.tvDate)
        TextView tvDate;
        @InjectView(R.id.tvHonorDesc)
        TextView tvHonorDesc;
        @InjectView(R.id.addCupCount)
        TextView addCupCount;
        @InjectView(R.id.itemLine)
        TextView itemLine;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Header holder for one month group. clubHonorHistoryGroup is the view whose top margin
     * bindHeader adjusts.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.clubHonorHistoryGroupTitle)
        TextView clubHonorHistoryGroupTitle;
        @InjectView(R.id.clubHonorHistoryGroup)
        LinearLayout clubHonorHistoryGroup;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
