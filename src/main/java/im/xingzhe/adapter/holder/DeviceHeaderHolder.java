/*
 * A RecyclerView holder for a device list header, holding a progress bar and a title text view
 * that callers reach directly through public fields.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

public class DeviceHeaderHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.pb_search_device)
    public ProgressBar progressBar;

    @InjectView(R.id.tv_header_text)
    public TextView titleView;

    public DeviceHeaderHolder(View itemView) {
        super(itemView);
        // Fills both fields from itemView through DeviceHeaderHolder$$ViewInjector, so they are
        // set once the constructor returns.
        ButterKnife.inject(this, itemView);
    }
}
