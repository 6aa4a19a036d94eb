/*
 * Bare holder wrapping a header or footer view when no factory supplies one.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 为没有专门ViewHolder的Header和Footer创建一个空的ViewHolder
 */
class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
