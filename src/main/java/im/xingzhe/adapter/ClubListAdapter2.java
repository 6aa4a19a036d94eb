/*
 * Adds analytics to the club list adapter. After the parent binds a club row, a team view event is
 * sent, and after the parent handles a club click, a team click event is sent. Both events are
 * keyed by the club id.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.adapter.holder.ClubListVH;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.club.ClubV4;

public class ClubListAdapter2 extends ClubListAdapter3 {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClub((ClubListVH) holder, position);
    }

    @Override
    public void bindClub(ClubListVH holder, int index) {
        super.bindClub(holder, index);
        // The club is looked up by the holder's current adapter position, not by the index
        // argument. When no club is found, the view event is skipped.
        ClubV4 clubV4 = getClubAt(holder.getAdapterPosition());
        if (null != clubV4){
            ModuleTracker.forTeam().viewEvent().itemId(String.valueOf(clubV4.getId())).send();
        }
    }


    @Override
    protected void onClubClicked(Context context, ClubV4 club) {
        super.onClubClicked(context, club);
        // The click event goes out after the parent's click handling. It reads club.getId()
        // without a null check.
        ModuleTracker.forTeam().clickEvent().itemId(String.valueOf(club.getId())).send();
    }

}
