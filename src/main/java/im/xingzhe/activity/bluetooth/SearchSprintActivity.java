/*
 * Lists devices found by a scan run through DeviceConnectPresenter and lets the user pick one
 * without ever connecting to it. The presenter scans from onStart to onStop and is released
 * together with the list helper in onDestroy. Its DeviceView callbacks refresh
 * SprintDeviceAdapter, which reads the same presenter. A tapped device is either returned to the
 * caller as the activity result or, when its name contains "dfu", sent into a firmware flow chosen
 * by the presenter's device type. Any OK result from an activity started here closes this screen
 * as well.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.R;
import im.xingzhe.adapter.SprintDeviceAdapter;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.presetner.DeviceConnectPresenter;
import im.xingzhe.mvp.presetner.compare.DeviceView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.List;

public class SearchSprintActivity extends BaseViewActivity implements DeviceView, RecyclerViewHelper.DragListener {

    private RecyclerViewHelper scanner;
    private DeviceConnectPresenter presenter;
    private SprintDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_for_sprint);

        // The presenter is built before initViews because the adapter is created from it; the 9
        // given here is replaced right after by the intent's EXTRA_DEVICE_TYPE, which itself falls
        // back to 9.
        presenter = new DeviceConnectPresenter(this, 9);
        int deviceType = getIntent().getIntExtra("EXTRA_DEVICE_TYPE", 9);
        List<String> deviceNames = getIntent().getStringArrayListExtra("EXTRA_DEVICE_NAME");

        presenter.setDeviceType(deviceType);
        // Name filters are set only for a non-empty list, so a missing or empty EXTRA_DEVICE_NAME
        // leaves the presenter's filters untouched.
        if (deviceNames != null && deviceNames.size() > 0){
            presenter.setDeviceFilters(deviceNames.toArray(new String[0]));
        }

        initViews();
    }

    private void initViews() {
        initToolbar(true);
        setTitle(R.string.device_sprint_search_devices);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SprintDeviceAdapter(presenter);
        recyclerView.setAdapter(adapter);
        // This activity is passed in as the helper's listener, which is how taps on list rows
        // reach onItemClick.
        scanner = new RecyclerViewHelper(this, null);
        scanner.attachTo(recyclerView);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.startScan();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stopScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.release();
        }
        if (scanner != null) {
            scanner.release();
        }
        // Both fields are cleared after release so the null guards in onStart and onStop skip
        // them.
        scanner = null;
        presenter = null;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
        // The adapter position indexes straight into the presenter's device list; when no device
        // comes back the tap is ignored.
        SmartDevice device = presenter.getDeviceByIndex(viewHolder.getAdapterPosition());
        if (device != null){
            // The match is case-insensitive, so names such as "Sprint_DFU" or "dfu-boot" take the
            // firmware branch. Any other device is handed back in EXTRA_DEVICE with RESULT_OK and
            // the screen closes.
            if (device.getName().toLowerCase().contains("dfu"))
            handleDeviceSelected(device);
            else {
                Intent data = new Intent();
                data.putExtra("EXTRA_DEVICE", device);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        }
    }

    /**
     * 处理设备选择结果
     * @param device 设备
     */
    private void handleDeviceSelected(SmartDevice device) {
        // Only types 9 and 17 are handled; for any other type a tapped "dfu" device does nothing.
        int deviceType = presenter.getDeviceType();
        switch (deviceType){
            case 9:
                // The item order fixes the flag passed to startFirmwareUpdate: item 0 gives isXoss
                // false and item 1 gives true.
                String[] items = new String[]{
                        getString(R.string.device_sprint_upgrade_version_firmware_version_chinese),
                        getString(R.string.device_sprint_upgrade_version_firmware_version_worldwide) };
                new StyledAlertDialogBuilder(this)
                        .setTitle(R.string.device_sprint_upgrade_version_firmware_version_choose_desc )
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        startFirmwareUpdate(device, false);
                                        break;
                                    case 1:
                                        startFirmwareUpdate(device, true);
                                        break;
                                }
                            }
                        }).show();
                break;
            case 17:
                // Started with request code 2; its RESULT_OK reaches onActivityResult, which then
                // closes this screen too.
                Intent intent = new Intent(this, XossGChooseActivity.class);
                intent.putExtra(XossGChooseActivity.EXTRA_DEVICE_ADD_KEY, device.getAddress());
                startActivityForResult(intent, 2);
                break;
        }
    }


    /**
     * Opens the firmware update screen in offline mode for the selected address, passing isXoss as
     * "is_xoss". It finishes this activity so the search list is not left underneath.
     */
    private void startFirmwareUpdate(SmartDevice selected, boolean isXoss) {
        Intent intent = new Intent(SearchSprintActivity.this, SprintFirmwareUpdateActivity.class);
        intent.putExtra("extra_is_offline_mode", true);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", selected.getAddress());
        intent.putExtra("is_xoss", isXoss);
        startActivity(intent);
        finish();
    }

    @Override
    public void showScanning() {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToast(int resId) {
        if (adapter != null){
            adapter.notifyItemChanged(resId);
        }
    }

    @Override
    public void hideScanning() {
        if (adapter != null){
            adapter.notifyItemInserted(presenter.getDeviceCount());
        }
    }

    @Override
    public Context getContext() {
        // Gives the application context, not this activity, to whoever asks through DeviceView.
        return getApplicationContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result, including the one from the request-2
        // screen, finishes this activity; other results keep the list open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onDeviceSelected(SmartDevice device) {
        // 不连接设备
    }

    @Override
    public void showConnecting() {
        // 不连接设备
    }

    @Override
    public void showDisconnected() {
        // 不连接设备
    }
}
