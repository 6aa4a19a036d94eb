/*
 * Shows a single pre-upgrade warning or status screen chosen from four boolean extras, then acts
 * on its one button. setupContent picks the texts and icon by precedence: app too old, then
 * battery low, then firmware too old, then up to date; with none set, the screen closes.
 * onActionClicked opens the store page, closes the screen, or starts SprintFirmwareUpdateActivity
 * with every extra of this intent forwarded, including the device address it requires.
 */
package im.xingzhe.activity.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;

public class SprintFirmwareUpdateWarningActivity extends BaseActivity {

    /**
     * All four flags default to false when missing.
     */
    public static final String EXTRA_APP_VERSION_TOO_LOW = "extra_app_version_is_too_lower";
    public static final String EXTRA_FIRMWARE_VERSION_TOO_LOW = "extra_firmware_version_is_too_lower";
    public static final String EXTRA_BATTERY_TOO_LOW = "extra_batter_is_too_lower";
    public static final String EXTRA_UP_TO_DATE = "extra_up_to_date";

    private boolean appVersionTooLow;
    private boolean firmwareVersionTooLow;
    private boolean batteryTooLow;
    private boolean upToDate;

    public static void openMarketPage(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToFavoriteIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToFavoriteIntent);
        }
        catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprint_firmware_update_warning);

        Intent intent = getIntent();
        appVersionTooLow = intent.getBooleanExtra(EXTRA_APP_VERSION_TOO_LOW, false);
        firmwareVersionTooLow = intent.getBooleanExtra(EXTRA_FIRMWARE_VERSION_TOO_LOW, false);
        batteryTooLow = intent.getBooleanExtra(EXTRA_BATTERY_TOO_LOW, false);
        upToDate = intent.getBooleanExtra(EXTRA_UP_TO_DATE, false);

        setupContent();
    }

    private void setupContent() {
        initToolbar(true);
        setTitle(R.string.device_sprint_upgrade_version_title);

        int titleRes;
        int detailRes;
        int actionRes;
        // The warning icon is the default; only the up-to-date case switches it to the success
        // icon.
        int iconRes = R.drawable.ic_sprint_upgrade_warning;
        // When several flags are set, the first match wins. For example, battery and firmware
        // flags both true show the battery screen.
        if (appVersionTooLow) {
            titleRes = R.string.device_sprint_upgrade_version_app_version_too_lower;
            detailRes = R.string.device_sprint_upgrade_version_app_version_too_lower_desc;
            actionRes = R.string.device_sprint_upgrade_version_app_version_too_lower_btn_text;
        } else if (batteryTooLow){
            titleRes = R.string.device_sprint_upgrade_version_battery_too_lower;
            detailRes = R.string.device_sprint_upgrade_version_battery_too_lower_desc;
            actionRes = R.string.confirm;
        } else if (firmwareVersionTooLow) {
            titleRes = R.string.device_sprint_upgrade_version_firmware_version_too_lower;
            detailRes =R.string.device_sprint_upgrade_version_firmware_version_too_lower_desc;
            actionRes = R.string.device_sprint_upgrade_version_firmware_version_too_lower_btn_text;
        } else if (upToDate) {
            titleRes = R.string.device_sprint_upgrade_version_firmware_version_up_to_date;
            detailRes =R.string.device_sprint_upgrade_version_firmware_version_up_to_date_desc;
            actionRes = R.string.device_sprint_upgrade_version_firmware_version_up_to_date_btn_text;
            iconRes = R.drawable.ic_sprint_upgrade_success;
        } else {
            // With no flag set there is nothing to show, so the method returns before touching any
            // view.
            finish();
            return;
        }

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView detailView = (TextView) findViewById(R.id.tv_subtitle);
        TextView button = (TextView) findViewById(R.id.btn_action);
        ImageView iconView = (ImageView) findViewById(R.id.iv_icon);

        titleView.setText(titleRes);
        iconView.setImageResource(iconRes);
        detailView.setText(detailRes);
        button.setText(actionRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
    }

    /**
     * The checks mostly mirror setupContent, with one twist. When upToDate and
     * firmwareVersionTooLow are both true, the screen shows the firmware text, and the finish
     * branch is skipped because of !firmwareVersionTooLow, so the upgrade branch runs.
     */
    private void onActionClicked() {
        if (appVersionTooLow) {
            openMarketPage(this, getPackageName());
        } else if (batteryTooLow || (upToDate && !firmwareVersionTooLow)) {
            finish();
        } else if (firmwareVersionTooLow) {
            String address = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
            DeviceVersionStore.getFirmwareVersion(this, address);
            Intent intent = new Intent(this, SprintFirmwareUpdateActivity.class);
            // putExtras copies every extra, so the update screen receives EXTRA_DEVICE_ADDRESS;
            // without it, that screen closes immediately.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Closing this screen means backing out of the upgrade does not return to the warning.
            finish();
        }
    }
}
