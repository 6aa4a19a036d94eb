/*
 * Shows the users who liked a news post, one row each, with avatar, level, pro title, name, city,
 * plate and medals. Tapping a row opens that user's profile. Pages arrive through addLikers, which
 * either replaces the list and redraws everything, or appends and notifies only the inserted
 * range.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubNewsLiker;
import im.xingzhe.model.json.club.NewsLiker;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态点赞列表
 */
public class ClubNewsLikerAdapter extends RecyclerView.Adapter {

    /**
     * Used only for medal and plate binding, whereas the click handler uses the view's own
     * context.
     */
    private Context context;

    public ClubNewsLikerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null until the first non-empty page arrives through addLikers.
     */
    private List<NewsLiker> newsLikers;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLikerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLiker((ClubNewsLiker) holder, position);
    }

    @Override
    public int getItemCount() {
        return newsLikers != null ? newsLikers.size() : 0;
    }


    public ClubNewsLiker createLikerHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ClubNewsLiker(inflater.inflate(R.layout.item_club_news_liker, parent, false));
    }

    public void bindLiker(ClubNewsLiker holder, int position) {
        final NewsLiker newsLiker = newsLikers.get(position);
        // Becomes true only when the liker has a non-empty pro name, and then decides the medal
        // styling.
        boolean isPro = false;
        holder.avatorView.setAvatarMode(2);
        holder.avatorView.setAvatarForUrl(newsLiker.getUserPic());
        holder.avatorView.setUserLevelText(newsLiker.getUlevel());
        holder.avatorView.setUserId(newsLiker.getUserId());
        // Both branches set the pro title and its visibility, because a reused holder may have
        // shown a pro user before.
        if (newsLiker.getProName() != null && !newsLiker.getProName().isEmpty()) {
            isPro = true;
            holder.avatorView.setProTitle(newsLiker.getProName());
            holder.avatorView.setProVisible(true);
        } else {
            holder.avatorView.setProTitle(null);
            holder.avatorView.setProVisible(false);
        }
        holder.userName.setText(newsLiker.getUsername());
        holder.cityName.setText(newsLiker.getCityName());
        MedalUtils.bindPlateAndMedalsStyled(newsLiker.getMedalSmall(), holder.medalContainer, newsLiker.getPlateNum(), isPro, context,newsLiker.getMedalList());
        // The listener is set again on each bind, capturing this row's liker.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfile(v.getContext(), newsLiker.getUserId());
            }
        });
    }

    public void addLikers(List<NewsLiker> likers, boolean reload) {
        // A null or empty page changes nothing, so even with reload true the old likers stay.
        if (likers == null || likers.isEmpty()) {
            return;
        }
        if (newsLikers == null) {
            newsLikers = new ArrayList<>();
        }
        if (reload) {
            newsLikers.clear();
            newsLikers.addAll(likers);
            notifyDataSetChanged();
        } else {
            // For example, with 20 likers stored and a page of 10, start is 20 and rows 20 to 29
            // are inserted.
            int start = getItemCount();
            newsLikers.addAll(likers);
            notifyItemRangeInserted(start, likers.size());
        }
    }
}
