/*
 * Shows Bluetooth devices as rows with name and address, reading directly from the list handed to
 * the constructor. getView inflates ble_device_item only when no recycled view is given, caches
 * the holder in the view tag and rebinds it on every call.
 */
package im.xingzhe.adapter;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;

import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

	private List<BluetoothDevice> devices;
	
	public BleDeviceAdapter(List<BluetoothDevice> devices) {
		this.devices = devices;
	}
	
	public class ViewHolder {
		@InjectView(R.id.imageView)
		ImageView imageView;
		
		@InjectView(R.id.nameView)
		TextView nameView;
		
		@InjectView(R.id.addressView)
		TextView addressView;
		
	    /**
	     * Row root stored by the constructor, while the injected fields are filled from the same
	     * view.
	     */
	    public View rootView;

	    public ViewHolder(View rootView) {
	        this.rootView = rootView;
			ButterKnife.inject(this, rootView);
	    }
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ble_device_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BluetoothDevice device = devices.get(position);
		// A null or empty device name is shown as empty text.
		holder.nameView.setText(TextUtils.isEmpty(device.getName()) ? "" : device.getName());
		holder.addressView.setText(device.getAddress());
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, so ids are not tied to a particular device.
		return position;
	}
}
