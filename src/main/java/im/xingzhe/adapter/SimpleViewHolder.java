/*
 * A package-private RecyclerView ViewHolder that only wraps its item view and adds no fields of
 * its own.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

}
