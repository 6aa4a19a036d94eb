/*
 * Lays out club members in up to two sections, each with a pinned row. When rankings are enabled
 * and the presenter has the user's own rank, section 0 is only a pinned row with that rank. A
 * second section follows, with a pinned title row and one item for each member. Despite their
 * names, isFooterType marks that ranking slot and isHeaderType marks everything else, and both
 * decide counts and pinned view types. Row attach and detach events are passed on to the
 * presenter. A RecyclerViewHelper lives only while the adapter is attached to a list.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubMember;
import im.xingzhe.adapter.holder.TitleHolder;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.MemberPresenter;
import im.xingzhe.util.RecyclerViewHelper;

/**
 * Club 成员列表
 *
 * <ul>
 *     <li>位置(Pin) Header: 排名</li>
 *     <li>列表(Body) Item: 成员</li>
 * </ul>
 */
public class ClubMemberAdapter3 extends SectionAdapter implements RecyclerViewHelper.DragListener, RecyclerViewHelper.DragStartListener {

    /**
     * The pinned ranking row uses TYPE_MEMBER and the pinned title row uses TYPE_HEADER2.
     * isSectionViewType treats both as section types.
     */
    private static final int TYPE_MEMBER = 2;
    private static final int TYPE_HEADER2 = 3;
    private MemberPresenter presenter;
    /**
     * When false, the ranking section is never counted, even if the presenter has a rank.
     */
    private boolean showRanking;
    private RecyclerView recyclerView;
    private RecyclerViewHelper scrollHelper;

    /**
     * Rankings are shown by default.
     */
    public ClubMemberAdapter3(MemberPresenter presenter) {
        this(presenter, true);
    }

    public ClubMemberAdapter3(MemberPresenter presenter, boolean showRanking) {
        this.presenter = presenter;
        this.showRanking = showRanking;
    }

    @Override
    protected boolean isSectionViewType(int viewType) {
        return viewType == TYPE_MEMBER || viewType == TYPE_HEADER2;
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int section, int viewType) {
        // Only the two pinned types are handled. A convertView is wrapped in a new holder of the
        // matching class instead of being inflated again, and is then rebound.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_MEMBER:
                if(convertView != null){
                    holder = new ClubMember(convertView);
                }else {
                    holder = createHeaderViewHolder(parent, viewType);
                }
                break;
            case TYPE_HEADER2:
                if (convertView != null) {
                    holder = new TitleHolder(convertView);

                } else {
                    holder = createHeaderViewHolder(parent, viewType);
                }
                break;
        }

        bindHeader(holder, section);

        View itemView = holder.itemView;

        return itemView;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    public int getSectionCount() {
        // For example, rankings on, a rank present and 30 members gives 2. No rank gives 1. A rank
        // with 0 members also gives 1.
        boolean hasRanking = false;
        if (showRanking) {
            hasRanking = presenter.getMyRank() != null;
        }
        int count = 0;
        if (hasRanking) {
            count++;
        }
        if (presenter.getMemberCount() > 0) {
            count++;
        }
        return count;
    }

    @Override
    protected int getCountInSection(int section) {
        // Here the section index goes through isHeaderType. With a ranking, section 0 gets 0 items
        // and section 1 gets every member. Without one, section 0 holds every member.
        if (isHeaderType(section)) {
            return presenter.getMemberCount();
        } else if (isFooterType(section)) {
        }
        return 0;
    }

    @Override
    protected boolean hasFooter(int section) {
        // No section reports a footer.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup group, int viewType) {
        // createMemberHolder returns null in this class.
        return createMemberHolder(group, viewType);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int section) {
        bindMemberHolder((ClubMember) holder, section);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Body rows use the same ranking layout as the pinned rank row.
        return createRankingMemberHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int position) {
        bindMemberItem((ClubMember) holder, section, position);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than the two pinned ones gives null.
        if (viewType == TYPE_MEMBER) {
            return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
        } else if (viewType == TYPE_HEADER2) {
            return new TitleHolder(inflater.inflate(R.layout.item_member_header, parent, false));
        }
        return null;
    }

    protected ClubMember createRankingMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int section) {
        // A ranking holder shows the user's own rank with their role. A title holder gets a fixed
        // left title and a right title chosen by role.
        if (holder instanceof ClubMember) {
            ((ClubMember) holder).bindRanking(presenter.getMyRank(), presenter.getRole());
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.setLeftTitleRes(R.string.club_member_list_group_tag_ranking);
            // Editable mode picks the "hots" strings; otherwise the "produce hots" strings are
            // used.
            boolean clubManageMode = presenter.isEditable();
            // Roles 0, 3, 4, 9 and 10 use yearly titles; 5, 6, 11 and 12 use totals; 1, 2, 7, 8,
            // 18 and 19 use monthly titles. For example, role 7 in editable mode shows the monthly
            // hots title with unit.
            switch (presenter.getRole()) {
                case 0:
                case 3:
                case 4:
                case 9:
                case 10:
                    titleHolder.setRightTitleRes(clubManageMode ? R.string.club_member_list_group_tag_year_hots_with_unit : R.string.club_member_list_group_tag_year_produce_hots_with_unit);
                    break;
                case 5:
                case 6:
                case 11:
                case 12:
                    titleHolder.setRightTitleRes(clubManageMode ? R.string.club_member_list_group_tag_total_hots_with_unit : R.string.club_member_list_group_tag_total_produce_hots_with_unit);
                    break;
                case 1:
                case 2:
                case 7:
                case 8:
                case 18:
                case 19:
                    titleHolder.setRightTitleRes(clubManageMode ? R.string.club_member_list_group_tag_month_hots_with_unit : R.string.club_member_list_group_tag_month_produce_hots_with_unit);
                    break;
                default:
                    // Other roles clear the right title so that a reused title row does not keep
                    // the old one.
                    titleHolder.setRightTitle(null);
                    break;
            }
        }
    }

    /**
     * Empty hook, used only through bindFooter.
     */
    protected void bindMemberHolder(ClubMember holder, int section) {

    }

    protected ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindMemberItem(ClubMember holder, int section, int position) {
        // The position given by the section adapter goes to the presenter unchanged.
        MemberV4 memberV4 = presenter.getMemberAt(position);
        holder.bindMemberStyled(memberV4, position, presenter.getRole(), presenter.isEditable());
    }

    @Override
    public int getPinnedHeaderViewType(int adapterPosition) {
        // Position 0 with a ranking gives the rank row type. Every other position gives the title
        // type, except negative positions when a ranking exists, which fall through to super.
        if (isFooterType(adapterPosition)) {
            return TYPE_MEMBER;
        } else if (isHeaderType(adapterPosition)) {
            return TYPE_HEADER2;
        }
        return super.getPinnedHeaderViewType(adapterPosition);
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        MemberV4 memberV4 = getRawEntry(position);
        if (memberV4 != null) {
            // The presenter is told about each member row as it appears, and in onViewDetached as
            // it leaves.
            presenter.notifyMemberAdded(memberV4);
        }
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        MemberV4 memberV4 = getRawEntry(position);
        if (memberV4 != null) {
            presenter.notifyMemberRemoved(memberV4);
        }
    }

    /**
     * Rows that are not pinned map through their in-section index to a member. The pinned row of
     * the ranking section gives the user's own rank. A pinned title row gives null, so no
     * notification is sent for it.
     */
    private MemberV4 getRawEntry(int position) {
        if (presenter == null) {
            return null;
        }
        int section = getSectionForPosition(position);
        int itemPosition = getPositionInSection(position);

        boolean isPinnedHeader = isPinnedHeader(position);
        if (!isPinnedHeader) {
            return presenter.getMemberAt(itemPosition);
        } else if (isFooterType(section)) {
            return presenter.getMyRank();
        }

        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // This adapter acts as both drag listener and drag start listener, and a new helper is
        // built on each attach.
        scrollHelper = new RecyclerViewHelper(this, this);
        scrollHelper.attach(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        // This relies on onAttachedToRecyclerView having run first, since scrollHelper is set
        // there.
        scrollHelper.detach();
    }

    /**
     * Returns true for every index when no ranking is shown; otherwise only for indexes above 0.
     */
    private boolean isHeaderType(int adapterPosition) {
        if (!showRanking || presenter.getMyRank() == null) {
            return true;
        } else if (adapterPosition > 0) {
            return true;
        }
        return false;
    }

    private boolean isFooterType(int adapterPosition) {
        // True only for index 0 while a ranking is shown.
        return showRanking && presenter.getMyRank() != null && adapterPosition == 0;
    }
}
