/*
 * Holds one medal list row, with the image, title and new-medal label filled by ButterKnife.inject
 * in the constructor, so the fields are set as soon as the holder exists.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class MedalListVH extends RecyclerView.ViewHolder {

    @InjectView(R.id.imageView)
    public ImageView imageView;
    @InjectView(R.id.titleView)
    public TextView titleView;
    @InjectView(R.id.newMedal)
    public TextView newMedal;

    public MedalListVH(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }
}
