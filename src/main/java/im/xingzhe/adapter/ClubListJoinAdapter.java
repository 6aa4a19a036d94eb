/*
 * Lists clubs exactly as its parent adapter does, but records a search click for analytics, with
 * the club id as the item id, each time a row is tapped.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.adapter.holder.ClubListVH;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.club.ClubV4;

public class ClubListJoinAdapter extends ClubListAdapter3 {



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClub((ClubListVH) holder, position);
    }

    @Override
    public void bindClub(ClubListVH holder, int position) {
        super.bindClub(holder, position);
    }

    @Override
    protected void onClubClicked(Context context, ClubV4 club) {
        // The parent's navigation runs first, and the tracking event is sent afterwards.
        super.onClubClicked(context, club);
        ModuleTracker.forTeam().searchClickEvent().itemId(String.valueOf(club.getId())).send();
    }
}
