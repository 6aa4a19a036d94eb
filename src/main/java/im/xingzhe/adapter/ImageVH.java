/*
 * RecyclerView holder for an image cell with a photo and a delete button. Injection runs in the
 * constructor before del is used, and every new holder starts with del hidden.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

class ImageVH extends RecyclerView.ViewHolder {

    @InjectView(R.id.iv_photo)
    ImageView photo;
    @InjectView(R.id.ib_del)
    ImageButton del;

    public ImageVH(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        del.setVisibility(View.GONE);
    }
}
