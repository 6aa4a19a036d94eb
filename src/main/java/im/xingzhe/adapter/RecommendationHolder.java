/*
 * Holds the views of one recommendation row, found once in the constructor. RecommendationAdapter
 * can then set the title, like count, thumbnail and click container without looking them up again.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;

class RecommendationHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView likeCountView;
    ImageView thumbView;
    View container;

    public RecommendationHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_lushu_title);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_lushu_like_num);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_lushu_thumb);
        container = itemView.findViewById(R.id.ct_lushu_container);
    }
}
