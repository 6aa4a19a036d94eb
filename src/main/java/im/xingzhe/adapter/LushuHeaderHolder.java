/*
 * Holds the lushu header's search, nearby and segment buttons and new-segment flag, found once per
 * holder.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;

class LushuHeaderHolder extends RecyclerView.ViewHolder{

    ViewGroup searchButton;
    View nearbyButton;
    View segmentButton;
    View newSegmentFlag;

    public LushuHeaderHolder(View itemView) {
        super(itemView);

        // Cast to ViewGroup, so btn_lushu_search in the layout must be one.
        searchButton = (ViewGroup) itemView.findViewById(R.id.btn_lushu_search);
        nearbyButton = itemView.findViewById(R.id.btn_lushu_nearby);
        segmentButton = itemView.findViewById(R.id.btn_lushu_segment);
        newSegmentFlag = itemView.findViewById(R.id.flagNewSegment);
    }
}
