/*
 * Lists club members in a single section, under one pinned title row, without the user's own rank
 * row. The section exists only while the presenter reports at least one member. Each member item
 * is bound from the presenter by its in-section position, with the current role and edit mode.
 * Attach and detach events for rows are passed to the presenter as member added or removed. A
 * RecyclerViewHelper is created and attached whenever the adapter joins a list, and detached when
 * it leaves.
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
public class ClubMemberHeaderAdapter extends SectionAdapter implements RecyclerViewHelper.DragListener, RecyclerViewHelper.DragStartListener {

    private MemberPresenter presenter;
    private RecyclerView recyclerView;
    private RecyclerViewHelper scrollHelper;


    public ClubMemberHeaderAdapter(MemberPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int section, int viewType) {
        // convertView is ignored, so a new title row is inflated on every call.
        TitleHolder holder = createHeaderHolder(parent, viewType);

        bindHeaderTitle(holder, section);

        View itemView = holder.itemView;

        return itemView;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        return null;
    }

    @Override
    public int getSectionCount() {
        int count = 0;
        // Either 0 or 1 sections, depending only on whether any members exist.
        if (presenter.getMemberCount() > 0) {
            count++;
        }
        return count;
    }

    @Override
    protected int getCountInSection(int section) {
        // The section argument is not consulted, since there is at most one section.
        return presenter.getMemberCount();
    }

    @Override
    protected boolean hasFooter(int section) {
        // No footer is reported, so the null from createFooter and the empty bindFooter go with
        // that.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup group, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int position) {
        bindMember((ClubMember) holder, section, position);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Header rows use the same title layout as getGroupView.
        return createHeaderHolder(parent, viewType);
    }

    protected TitleHolder createHeaderHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TitleHolder(inflater.inflate(R.layout.item_member_header, parent, false));
    }

    protected ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }


    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int section) {
        bindHeaderTitle((TitleHolder) holder, section);
    }

    protected void bindHeaderTitle(TitleHolder titleHolder, int section) {
        // 标题
        titleHolder.setLeftTitleRes(R.string.club_member_list_group_tag_ranking);
        // 成员点数（产量或热力）Title
        boolean clubManageMode = presenter.isEditable();
        titleHolder.setLeftTitleRes(R.string.club_member_list_group_tag_ranking);
        // Only roles 15 and 16 set a right title: the monthly hots title in editable mode, or the
        // monthly produce title otherwise. For any other role the right title is left as it was.
        switch (presenter.getRole()) {
            case 15:
            case 16:
                titleHolder.setRightTitleRes(clubManageMode ? R.string.club_member_list_group_tag_month_hots_with_unit : R.string.club_member_list_group_tag_month_produce_hots_with_unit);
                break;
        }

    }

    protected void bindMember(ClubMember holder, int section, int position) {
        // The member index is the position handed in by the section adapter, unchanged.
        MemberV4 memberV4 = presenter.getMemberAt(position);
        holder.bindMemberStyled(memberV4, position, presenter.getRole(), presenter.isEditable());
    }


    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // The in-section index is used directly as the member index, and a null member from the
        // presenter sends no notification.
        int itemPosition = getPositionInSection(position);
        MemberV4 memberV4 = presenter.getMemberAt(itemPosition);
        if (memberV4 != null) {
            presenter.notifyMemberAdded(memberV4);
        }
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        int itemPosition = getPositionInSection(position);
        MemberV4 memberV4 = presenter.getMemberAt(itemPosition);
        if (memberV4 != null) {
            presenter.notifyMemberRemoved(memberV4);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // This adapter is passed as both drag listeners. The helper is replaced on each attach and
        // detached in onDetachedFromRecyclerView, which needs this call to have run first.
        scrollHelper = new RecyclerViewHelper(this, this);
        scrollHelper.attach(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        scrollHelper.detach();
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int section) {

    }
}
