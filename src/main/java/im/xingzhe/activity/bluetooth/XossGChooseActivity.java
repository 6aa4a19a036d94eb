/*
 * Asks which XOSS G variant the user has by offering two mutually exclusive options, then opens
 * the firmware update screen in offline mode for that variant. The selection lives in the data
 * binding's scanning and connected flags, which the layout reflects through the select binding
 * adapter. A successful update result is passed back to this screen's caller and the screen
 * closes.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.databinding.XossGChooseBinding;
import im.xingzhe.mvp.view.activity.BaseViewActivity;

public class XossGChooseActivity extends BaseViewActivity {

    /**
     * Key under which callers pass the device address; it is forwarded to the update screen under
     * EXTRA_DEVICE_ADDRESS instead.
     */
    public static String EXTRA_DEVICE_ADD_KEY = "EXTRA_DEVICE_ADD";

    private String deviceAddress;
    XossGChooseBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(XossGChooseActivity.this, R.layout.activity_xoss_g_choose);
        deviceAddress = getIntent().getStringExtra(EXTRA_DEVICE_ADD_KEY);
        bindListeners(binding);
    }

    private void bindListeners(final XossGChooseBinding binding) {
        initToolbar(true);
        setTitle("");
        binding.scanningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles this option, and turning it on clears the other, so at most one
                // is selected at a time.
                binding.setScanning(!binding.getScanning());
                if(binding.getScanning()) {
                    binding.setConnected(false);
                }
            }
        });
        binding.connectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.setConnected(!binding.getConnected());
                if(binding.getConnected()) {
                    binding.setScanning(false);
                }
            }
        });
        binding.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the scanning option picks the normal type; with the connected option or
                // with nothing selected the plus type is sent.
                if(binding.getScanning()) {
                    startFirmwareUpdate(deviceAddress, true, "is_xoss_g_normal");
                } else {
                    startFirmwareUpdate(deviceAddress, true, "is_xoss_g_plus");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both options are cleared each time the screen shows, including on return from the update
        // screen.
        binding.setScanning(false);
        binding.setConnected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void startFirmwareUpdate(String deviceAddress, boolean isXossG, String xossGType) {
        Intent intent = new Intent(this, SprintFirmwareUpdateActivity.class);
        intent.putExtra("extra_is_offline_mode", true);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("EXTRA_XOSS_G_TYPE", xossGType);
        intent.putExtra("is_xoss_g", isXossG);
        startActivityForResult(intent, 2);
    }

    /**
     * View bindings
     */
    @BindingAdapter("select")
    public static void bindSelected(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }
}
