/*
 * Lists club members from the presenter in a single flat list. Each row has one button that adds
 * or removes that member, depending on the addMode flag fixed at construction. The ranking and
 * statistic columns of the shared member row layout are hidden. Attaching to a RecyclerView
 * creates a RecyclerViewHelper with this adapter as its listener. In onViewAttached, each attached
 * row's member is passed to presenter.notifyMemberAdded. Detaching releases the helper.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubMember;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.ClubMemberPresenter;
import im.xingzhe.util.RecyclerViewHelper;

public class ClubManageMemberAdapter extends RecyclerView.Adapter implements RecyclerViewHelper.DragListener {

    /**
     * Fixed for the adapter's lifetime; it chooses both the button label and which presenter call
     * the button makes.
     */
    private boolean addMode;
    private ClubMemberPresenter presenter;
    private RecyclerView recyclerView;
    private RecyclerViewHelper stickyHelper;

    public ClubManageMemberAdapter(ClubMemberPresenter presenter, boolean addMode) {
        super();
        this.presenter = presenter;
        this.addMode = addMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberHolder((ClubMember) holder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getMemberCount();
    }

    public ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }

    public void bindMemberHolder(ClubMember clubMember, int position) {
        MemberV4 entry = presenter.getMemberAt(position);
        clubMember.bindMember(entry, position, presenter.getRole());
        // The layout is shared with ranked member lists, so the ranking, rank-in-club and
        // hots/miles views are hidden explicitly on every bind.
        clubMember.userRanking.setVisibility(View.GONE);
        clubMember.rankInClub.setVisibility(View.GONE);
        clubMember.hotsOrMiles.setVisibility(View.GONE);
        clubMember.removeView.setVisibility(View.VISIBLE);
        clubMember.removeView.setText(addMode ? R.string.club_member_list_btn_add : R.string.club_member_list_operate_remove);
        // The listener captures the member bound at this moment. A later bind of the same holder
        // replaces the listener with one for the new member.
        clubMember.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addMode) {
                    presenter.addMember(entry);
                } else {
                    presenter.removeMember(entry);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Passes null where ClubMemberAdapter2 passes itself as the second argument.
        stickyHelper = new RecyclerViewHelper(this, null);
        stickyHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Both references are cleared, so the next attach creates a new helper rather than reusing
        // the old one.
        this.recyclerView = null;
        stickyHelper.detach();
        stickyHelper = null;
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        // Ignores callbacks that arrive while the adapter is not attached.
        if (recyclerView == null || holder == null) {
            return;
        }
        if (presenter != null) {
            // The member is looked up by the holder's current adapter position; if no member is
            // found, nothing is reported.
            MemberV4 member = presenter.getMemberAt(holder.getAdapterPosition());
            if (member != null) {
                presenter.notifyMemberAdded(member);
            }
        }
    }
}
