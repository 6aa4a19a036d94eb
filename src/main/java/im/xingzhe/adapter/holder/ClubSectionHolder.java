/*
 * Holds the views of a club list section header, the title text, a see-more label and an arrow
 * image, looked up once so the adapter can set them on each bind.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;

public class ClubSectionHolder extends RecyclerView.ViewHolder {

    public TextView sectionTitle;
    public TextView seeMore;
    public ImageView arrow;

    public ClubSectionHolder(View itemView) {
        super(itemView);
        sectionTitle = (TextView) itemView.findViewById(R.id.tv_club_section_title);
        seeMore = (TextView) itemView.findViewById(R.id.tv_club_see_more);
        arrow = (ImageView) itemView.findViewById(R.id.iv_club_section_arrow);
    }

}
