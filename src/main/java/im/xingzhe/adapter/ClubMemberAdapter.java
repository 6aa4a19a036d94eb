/*
 * Shows club members in a RecyclerView without keeping a list of its own. The count, each member
 * and the viewer's role all come from MemberPresenter. While the adapter is attached, a
 * RecyclerViewHelper reports rows scrolling into and out of view. The adapter passes each visible
 * member to the presenter as added and each hidden member as removed. The shown and hidden
 * callbacks can only arrive between onAttachedToRecyclerView and onDetachedFromRecyclerView.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubMember;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.MemberPresenter;
import im.xingzhe.util.RecyclerViewHelper;

public class ClubMemberAdapter extends RecyclerView.Adapter
        implements RecyclerViewHelper.OnItemShownListener, RecyclerViewHelper.OnItemHiddenListener {

    private MemberPresenter presenter;
    private RecyclerView recyclerView;
    private RecyclerViewHelper scrollHelper;

    public ClubMemberAdapter(MemberPresenter presenter) {
        this.presenter = presenter;
    }

    public ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }

    public void bindMember(ClubMember holder, int index) {
        // Gives the holder the member, its row index and the presenter's current role.
        holder.bindMember(presenter.getMemberAt(index), index, presenter.getRole());
    }

    @Override
    public void onItemShown(RecyclerView.ViewHolder vh) {
        // Uses the holder's current adapter position, which can differ from the position it was
        // bound at after the data changes. When no member is found, nothing is reported.
        MemberV4 memberV4 = presenter.getMemberAt(vh.getAdapterPosition());
        if (null !=  memberV4) {
            presenter.notifyMemberAdded(memberV4);
        }
    }

    @Override
    public void onItemHidden(RecyclerView.ViewHolder vh) {
        // Mirrors onItemShown: a member that can be resolved is reported to the presenter as
        // removed.
        MemberV4 memberV4 = presenter.getMemberAt(vh.getAdapterPosition());
        if (null !=  memberV4) {
            presenter.notifyMemberRemoved(memberV4);
        }
    }

    @Override
    public int getItemCount() {
        return presenter.getMemberCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // A new helper is built on each attach, with this adapter acting as both the shown
        // listener and the hidden listener.
        scrollHelper = new RecyclerViewHelper(this,this);
        scrollHelper.attach(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        // Expects an earlier attach to have created scrollHelper; otherwise this call throws.
        scrollHelper.detach();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((ClubMember) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }
}
