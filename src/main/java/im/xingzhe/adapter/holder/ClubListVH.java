/*
 * Holds the views of one club list row; the fields are public and are filled by code outside this
 * class, since the holder itself has no bind method.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class ClubListVH extends RecyclerView.ViewHolder {

    @InjectView(R.id.iv_club_avatar) public ImageView avatarView;
    @InjectView(R.id.iv_auth_frame)
    public ImageView mIvAuthFrame;
    @InjectView(R.id.tv_club_name) public TextView nameView;
    @InjectView(R.id.tv_club_hots) public TextView hotsView;
    @InjectView(R.id.tv_member_count) public TextView memberCountView;
    @InjectView(R.id.tv_city) public TextView cityView;
    @InjectView(R.id.club_medal_container) public ViewGroup medals;
    @InjectView(R.id.tv_cups) public TextView cups;




    public ClubListVH(View itemView) {
        super(itemView);
        // After this call every annotated field points at its child of itemView; before it they
        // are all null.
        ButterKnife.inject(this, itemView);
    }
}
