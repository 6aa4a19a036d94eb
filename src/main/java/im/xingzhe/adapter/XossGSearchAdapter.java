/*
 * Lists scanned devices tracked by a DeviceConnectPresenter, showing each one's name and signal
 * icon with a bind button. The adapter keeps no list of its own: both the count and the items come
 * from the presenter, with each item fetched by passing 1 and the position. Pressing bind on a
 * device whose name contains "dfu" opens XossGChooseActivity and finishes the current screen; for
 * any other device it asks the presenter to connect.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.XossGChooseActivity;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;

public class XossGSearchAdapter extends RecyclerView.Adapter {
    /**
     * The only data source. It must be non-null, because the count and the binding call it
     * directly.
     */
    private DeviceConnectPresenter presenter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_name)
        TextView mTvName;
        @InjectView(R.id.tv_signal)
        TextView mTvSignal;
        @InjectView(R.id.btn_bind)
        Button mBtnBind;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public XossGSearchAdapter (DeviceConnectPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_xoss_g, parent, false));
    }

    public void bindHolder(@NonNull ViewHolder holder, int position) {
        // If the presenter has no device at this position, the row keeps whatever it showed
        // before.
        final SmartDevice device = presenter.getDeviceAt(1, position);
        if (device == null) {
            return;
        }
        holder.mTvName.setText(device.getName());
        // The presenter maps the RSSI to a drawable resource. Bounds must be set because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing without
        // them.
        Drawable drawable = holder.itemView.getContext().getResources().getDrawable(presenter.getSignalIcon(device.getRssi()));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.mTvSignal.setCompoundDrawables(null, null, drawable, null);
        holder.mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowercasing the name first makes the match ignore case.
                if (device.getName().toLowerCase().contains("dfu")) {
                    Intent intent = new Intent(view.getContext(), XossGChooseActivity.class);
                    // Passes the device address under EXTRA_DEVICE_ADD_KEY.
                    intent.putExtra(XossGChooseActivity.EXTRA_DEVICE_ADD_KEY, device.getAddress());
                    view.getContext().startActivity(intent);
                    // The current screen is finished after the new one starts, so Back does not
                    // return to the search list. The code tries the AppCompatActivity cast first
                    // and then a plain Activity cast; if both fail, it only prints a stack trace.
                    if (view.getContext() instanceof AppCompatActivity) {
                        try {
                            ((AppCompatActivity) view.getContext()).finish();
                        } catch (Exception e) {
                            try {
                                ((Activity) view.getContext()).finish();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    presenter.connect(device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the presenter directly, so the adapter must be notified whenever
        // the presenter's devices change.
        return presenter.getDeviceCount();
    }
}
