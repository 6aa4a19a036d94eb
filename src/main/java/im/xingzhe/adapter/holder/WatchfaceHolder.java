/*
 * Holds one watch face list item, caching its image button, title text and flag image at creation
 * so the adapter can set and wire them on each bind.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;

public class WatchfaceHolder extends RecyclerView.ViewHolder {

    public ImageButton button;
    public TextView title;
    public ImageView flag;

    public WatchfaceHolder(View itemView) {
        super(itemView);
        button = (ImageButton) itemView.findViewById(R.id.tv_sprint_watchface_item_btn);
        title = (TextView) itemView.findViewById(R.id.tv_sprint_watchface_item_title);
        flag = (ImageView) itemView.findViewById(R.id.flag);
    }
}
