/*
 * Holds the views of one liker row: avatar, user name, city and a medal container. The fields are
 * public and injected in the constructor, so whoever binds the row writes to them directly; the
 * holder has no binding logic of its own.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

/**
 * 点赞
 */
public class ClubNewsLiker extends RecyclerView.ViewHolder {

    @InjectView(R.id.iv_avatar)
    public UserAvatarView avatorView;

    @InjectView(R.id.tv_club_news_user_name)
    public TextView userName;

    @InjectView(R.id.tv_club_news_city)
    public TextView cityName;

    @InjectView(R.id.medal_container_layout)
    public LinearLayout medalContainer;

    public ClubNewsLiker(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

}
