/*
 * Shows clubs as list rows and opens the chosen club when a row is tapped. Pages arrive through
 * setClubs, which either replaces the stored list or appends to it, and then redraws the whole
 * list. Each bind fills one recycled holder from the club at that position: avatar, partner frame,
 * name, cup count, member count, city, hot value in red, and medals. A tap goes through
 * onClubClicked, which subclasses may override to add their own handling.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubListVH;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Club列表适配器
 */
public class ClubListAdapter3 extends RecyclerView.Adapter {

    /**
     * Stays null until the first setClubs call, so every reader checks for null or goes through
     * getItemCount.
     */
    private List<ClubV4> clubs;

    /**
     * A start of 0 clears what is stored before adding, so it reloads. Any other start appends,
     * for example 20 stored clubs plus a page of 20 with start 20 gives 40. Both cases redraw
     * everything with notifyDataSetChanged.
     */
    public void setClubs(List<ClubV4> newClubs, int start) {
        if (clubs == null) {
            clubs = new ArrayList<>();
        }
        if (start == 0) {
            clubs.clear();
        }
        clubs.addAll(newClubs);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClubHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClub((ClubListVH) holder, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before any data arrives, so nothing is bound while clubs is null.
        return clubs != null ? clubs.size() : 0;
    }

    public ClubListVH createClubHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_list, parent, false);
        return new ClubListVH(view);
    }


    public void bindClub(ClubListVH holder, int position) {
        // Unlike getClubAt, there is no range check here, so position must come from this
        // adapter's own binding.
        final ClubV4 club = clubs.get(position);
        Context context = holder.itemView.getContext();
        // avatar
        ImageLoader3.getInstance().displayImage(club.getPicUrl(), holder.avatarView, ImageLoader3.DEFAULT_OPTIONS,10);
        // A partner value of 1 shows the frame. Both branches set visibility because holders are
        // reused for other clubs.
        if (club.getIsPartner() == 1) {
            holder.mIvAuthFrame.setVisibility(View.VISIBLE);
        } else {
            holder.mIvAuthFrame.setVisibility(View.GONE);
        }
        // 名字
        holder.nameView.setText(club.getTitle());
        // 获赛杯
        holder.cups.setText(String.valueOf("x" + club.getCupCount()));
        // 成员数
        holder.memberCountView.setText(context.getString(R.string.club_list_item_member_num, club.getMemberCount()));
        // 城市
        CharSequence cityName = TextSpanUtils.isEmptyOrNull(club.getCityName()) ? "" : club.getCityName();
        holder.cityView.setText(cityName);
        // 热力
        CharSequence hotValue = context.getString(R.string.str_fm_unit_c_with_space, String.valueOf(club.getHots()));
        SpannableStringBuilder builder = new SpannableStringBuilder(hotValue);
        // The red span covers the whole formatted text, from 0 to its length, unit included.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.club_common_red)), 0, hotValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.hotsView.setText(builder);
        // The listener is replaced on every bind and captures this club, so a recycled row opens
        // the club it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClubClicked(v.getContext(), club);
            }
        });
        List medals = club.getMedals();
        // Medals are shown only when the list is non-null, and they are passed on as a new
        // ArrayList copy.
        if (medals != null) {
            MedalUtils.showUserMedals(holder.medals, new ArrayList(medals));
        }
    }

    /**
     * Returns an entry only for positions from 0 up to size - 1, and null otherwise.
     */
    protected ClubV4 getClubAt(int position) {
        if (clubs != null && position >= 0 && position < clubs.size()) {
            return clubs.get(position);
        }
        return null;
    }

    /**
     * A status of 1 opens the simple club page; any other status opens the full detail page.
     */
    protected void onClubClicked(Context context, ClubV4 club) {
        if(club.getStatus() == 1){
            ClubNavigator.openClubSimple(context, club.getId());
        }else {
            ClubNavigator.openClubDetail(context, club.getId());
        }

    }
}
