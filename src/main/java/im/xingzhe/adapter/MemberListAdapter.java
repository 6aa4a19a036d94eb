/*
 * Holds a paged list of club members for a RecyclerView. Page 0 replaces the list, later pages are
 * appended, and every change redraws the whole list. Rows use the member ranking layout with the
 * hotsOrMiles view hidden.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubMember;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.util.club.MemberConsumer;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter {

    /**
     * Null until the first addMembers call; getItemCount and getMember treat null as an empty
     * list.
     */
    private List<MemberV4> members;

    private MemberConsumer listener;

    private RecyclerView recyclerView;

    public void setListener(MemberConsumer listener) {
        this.listener = listener;
    }

    public ClubMember createMemberHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubMember(inflater.inflate(R.layout.item_member_with_ranking, parent, false));
    }

    public void bindMember(ClubMember holder, int index) {
        // The third argument, which ClubMemberAdapter takes from the presenter's role, is the
        // fixed value 15 here.
        holder.bindMember(members.get(index), index, 15);
        // Runs after bindMember, so the holder's own visibility setting for hotsOrMiles is
        // overridden.
        holder.hotsOrMiles.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return null != members ? members.size() : 0;
    }

    public void addMembers(List<MemberV4> data, int page) {
        if (members == null) {
            members = new ArrayList<>();
        }

        // Example: page 0 with 20 members leaves 20 entries, and page 1 with 20 more then gives
        // 40. Sending page 0 again drops back to the new 20.
        if (page == 0) {
            members.clear();
        }

        // data must not be null, because ArrayList.addAll throws on null.
        members.addAll(data);

        notifyDataSetChanged();
    }

    public MemberV4 getMember(int index) {
        // Returns null when the list is unset or the index is at or beyond its size.
        return null != members && index < members.size() ? members.get(index) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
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
