/*
 * Callback with one method that binds data onto a given RecyclerView view holder.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;

public interface HolderBinder {
    void bind(RecyclerView.ViewHolder holder);
}
