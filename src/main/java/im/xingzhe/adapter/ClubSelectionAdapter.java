/*
 * Reuses the club list adapter to show clubs for picking. It uses one fixed layout and no group
 * titles, and it hides the club id view. A marker is shown only on the club whose id equals
 * selectedClubId.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;

public class ClubSelectionAdapter extends ClubAdapterV4 {

    /**
     * Stays 0 until it is set, so before then only a club with id 0 would be marked.
     */
    private long selectedClubId;

    public ClubSelectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View converView, ViewGroup parent) {
        ClubV4 club = getItem(position);
        View itemView = super.getItemView(position, converView, parent);
        itemView.findViewById(R.id.tv_club_id).setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the marker's space reserved in rows that are not selected.
        itemView.findViewById(R.id.tv_current_club).setVisibility(
                club.getId() == selectedClubId ? View.VISIBLE : View.INVISIBLE);
        return itemView;
    }

    public void setSelectedClubId(long selectedClubId) {
        this.selectedClubId = selectedClubId;
        // Redraws every row, because both the old and the new selection change how they look.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasGroupTitle(int position) {
        return false;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_selection_club;
    }

}
