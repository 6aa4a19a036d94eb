/*
 * Splits club members into up to three sections in a fixed order: the captain (top admin), vice
 * captains (admins) and ordinary members. Empty groups are skipped, so a group's section index
 * shifts with what is present. isCaptainRow, isViceCaptainRow and getRawEntry map a section index
 * to its group. Counting, header binding, row binding and the attach/detach callbacks all go
 * through them so they stay consistent. On attach, a RecyclerViewHelper is created with this
 * adapter as both listeners; onViewAttached and onViewDetached then report the member of each row
 * as it enters or leaves to the presenter.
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

public class ClubMemberAdapter2 extends SectionAdapter implements RecyclerViewHelper.DragListener, RecyclerViewHelper.DragStartListener {

    private MemberPresenter presenter;
    private RecyclerView recyclerView;
    private RecyclerViewHelper stickyHelper;

    public ClubMemberAdapter2(MemberPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int groupPosition, int position) {
        // Builds and binds a new header holder for the group and returns its root view; position
        // is passed where a view type is expected.
        TitleHolder holder = createHeaderHolder(parent, position);
        bindHeaderHolder(holder, groupPosition);
        return holder.itemView;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        bindHeaderHolder((TitleHolder) viewHolder, section);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    public int getSectionCount() {
        // 会长、副会长、普通成员
        int count = 0;
        // The additions are not in section order, but only the total matters; which index holds
        // which group is decided by the three predicates.
        count += presenter.getTopAdmin() != null ? 1 : 0; // 会长
        count += presenter.getMemberCount() > 0 ? 1 : 0; // 普通成员
        count += presenter.getAdminCount() > 0 ? 1 : 0; // 副会长
        return count;
    }

    @Override
    protected int getCountInSection(int section) {
        // Example: a captain, no admins and five members give section 0 with one row and section 1
        // with five. isViceCaptainRow(1) is false because there are no admins, and getRawEntry(1)
        // is true.
        if (isCaptainRow(section)) {
            return presenter.getTopAdmin() != null ? 1 : 0;
        } else if (isViceCaptainRow(section)) {
            return presenter.getAdminCount();
        } else if (getRawEntry(section)) {
            return presenter.getMemberCount();
        } else {
            return 0;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int section, int num) {
        bindMemberHolder((ClubMember) viewHolder, section, num);
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder viewHolder, int section) {

    }

    protected TitleHolder createHeaderHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TitleHolder(inflater.inflate(R.layout.item_member_header, parent, false));
    }

    protected ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }

    protected void bindHeaderHolder(TitleHolder headerHolder, int section) {
        if (isCaptainRow(section)) {
            headerHolder.setLeftTitleRes(R.string.club_member_list_group_tag_captain);
            // Clearing the right title undoes the column label that a recycled holder may still
            // carry from section 0.
            headerHolder.setRightTitle(null);
        } else if (isViceCaptainRow(section)) {
            headerHolder.setLeftTitleRes(R.string.club_member_list_group_tag_vice_captain);
            headerHolder.setRightTitle(null);
        } else if (getRawEntry(section)) {
            headerHolder.setLeftTitleRes(R.string.club_member_list_group_tag_member);
            headerHolder.setRightTitle(null);
        }

        // Whichever group comes first gets the column label; the text depends on whether the list
        // is editable.
        if (section == 0) {
            if (presenter.isEditable()) {
                headerHolder.setRightTitleRes(R.string.club_member_list_group_tag_month_hots_with_unit);
            } else {
                headerHolder.setRightTitleRes(R.string.club_member_list_group_tag_month_produce_hots_with_unit);
            }
        }
    }

    /**
     * Resolves the member with the same group predicates as getCountInSection; a missing member
     * leaves the holder unbound.
     */
    protected void bindMemberHolder(ClubMember memberHolder, int section, int itemIndex) {
        MemberV4 member = null;
        if (isCaptainRow(section)) {
            member = presenter.getTopAdmin();
        } else if (isViceCaptainRow(section)) {
            member = presenter.getAdminAt(itemIndex);
        } else if (getRawEntry(section)) {
            member = presenter.getMemberAt(itemIndex);
        }
        if (member == null) {
            return;
        }
        memberHolder.bindMemberStyled(member, 0, presenter.getRole(), presenter.isEditable());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        stickyHelper = new RecyclerViewHelper(this, this);
        stickyHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        stickyHelper.detach();
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        // isHeaderType resolves the member shown at this adapter position; a null result sends
        // nothing to the presenter.
        MemberV4 member = isHeaderType(holder.getAdapterPosition());
        if(member != null) {
            presenter.notifyMemberAdded(member);
        }
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        MemberV4 member = isHeaderType(holder.getAdapterPosition());
        if(member != null) {
            presenter.notifyMemberRemoved(member);
        }
    }

    /**
     * Converts the flat position into a section and an offset with the SectionAdapter helpers,
     * then fetches the member from that section's group. The result is null when there is no
     * presenter or no group matches.
     */
    private MemberV4 isHeaderType(int position) {
        if (presenter != null) {
            int section = getSectionForPosition(position);
            int offset = getPositionInSection(position);
            if (isCaptainRow(section)) {
                return presenter.getTopAdmin();
            }
            if (isViceCaptainRow(section)) {
                return presenter.getAdminAt(offset);
            }
            if (getRawEntry(section)) {
                return presenter.getMemberAt(offset);
            }
        }
        return null;
    }

    public boolean isCaptainRow(int section) {
        // Only section 0 can be the captain's, and only while a top admin exists.
        return section == 0 && presenter.getTopAdmin() != null;
    }

    public boolean isViceCaptainRow(int section) {
        // Vice captains move up to section 0 when there is no captain, and have no section at all
        // without admins.
        return (presenter.getTopAdmin() == null ? section == 0 : section == 1)
                && presenter.getAdminCount() > 0;
    }

    public boolean getRawEntry(int section) {
        // The members' index equals the number of earlier groups present: 0 with neither, 2 with
        // both, otherwise 1. A captain with two admins puts members at section 2.
        if (presenter.getTopAdmin() == null && presenter.getAdminCount() <= 0) {
            return section == 0;
        } else if (presenter.getTopAdmin() != null && presenter.getAdminCount() > 0) {
            return section == 2;
        } else {
            return section == 1;
        }
    }

}
