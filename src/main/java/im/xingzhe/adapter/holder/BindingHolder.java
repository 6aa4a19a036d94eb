/*
 * Wraps a RecyclerView row in a DeviceSyncFileBinding, bound once in the constructor, so an
 * adapter can set the row's values through getBinding instead of finding each view.
 */
package im.xingzhe.adapter.holder;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.databinding.DeviceSyncFileBinding;

public class BindingHolder extends RecyclerView.ViewHolder{
    DeviceSyncFileBinding binding;

    public BindingHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    public DeviceSyncFileBinding getBinding() {
        return binding;
    }
}
