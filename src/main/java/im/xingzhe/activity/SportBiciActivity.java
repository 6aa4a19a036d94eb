/*
 * Shows live ride figures for a connected Bici device and lets the user end the sport from the
 * device. onStart registers the activity as a controller listener and onStop unregisters it, so
 * device callbacks arrive only while the screen is visible. Figures come in through
 * onDisplayPoint, which falls back to an empty point whenever the device is not ready.
 * onDataReceived and onConnectionStateChanged toggle the stop button and reset the figures.
 * RemoteServiceManager's alternate source is switched on in onStart and off in onDestroy or on
 * back.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.activity.bluetooth.BiciStatusActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.cmd.CyclingCMD;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;

public class SportBiciActivity extends BaseDisplayActivity implements BiciController.Listener {

    @InjectView(R.id.speedView)
    TextView speedView;

    @InjectView(R.id.distanceView)
    TextView distanceView;

    @InjectView(R.id.durationView)
    TextView durationView;

    @InjectView(R.id.avgSpeedView)
    TextView avgSpeedView;

    @InjectView(R.id.maxSpeedView)
    TextView maxSpeedView;

    @InjectView(R.id.calorieView)
    TextView calorieView;

    @InjectView(R.id.altitudeView)
    TextView altitudeView;

    @InjectView(R.id.elevationGainView)
    TextView elevationGainView;

    @InjectView(R.id.gradeView)
    TextView gradeView;

    @InjectView(R.id.cadence_view)
    TextView cadenceView;

    @InjectView(R.id.tv_stop_sport)
    TextView stopBtn;

    /**
     * May be null if DeviceConfig returns no manager. Each use below checks for that before
     * calling it.
     */
    BiciController biciDevice;

    /**
     * Never written in this class. It is passed to onDisplayPoint whenever the figures must be
     * shown as an empty point.
     */
    private final DisplayPoint displayPoint = new DisplayPoint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_bici);

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
        biciDevice = DeviceConfig.getBiciManager();

        initToolbar(false);
        setTitle(R.string.mine_device_subtitle_bici);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bici_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bici_settings) {
            Intent intent = new Intent(this, BiciStatusActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (biciDevice != null) {
            biciDevice.addListener(this);
            // The stop button is enabled only while the device reports ready. Later changes arrive
            // through onDataReceived and onConnectionStateChanged.
            stopBtn.setEnabled(biciDevice.isReady());
        }

        // Runs even when there is no controller. It is balanced by disableAltSource in onDestroy
        // and onBackPressed.
        RemoteServiceManager.getInstance().enableAltSource();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (biciDevice != null) {
            // Pairs with addListener in onStart, so controller callbacks stop while the screen is
            // hidden.
            biciDevice.removeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RemoteServiceManager.getInstance().disableAltSource();
    }

    @OnClick(R.id.tv_stop_sport)
    public void stopSport() {
        if (biciDevice == null) {
            return;
        }

        // When the device is not ready, nothing happens and no message is shown. Otherwise the
        // loading dialog stays up until onDataReceived sees typed value 2 and dismisses it.
        if (biciDevice.isReady()) {
            showLoadingDialog(R.string.device_bici_sport_message_stop_sport);

            biciDevice.calibrate();
        }
    }

    @Override
    protected void onDisplayPoint(DisplayPoint point) {
        // A null controller keeps the incoming point. Only a controller that is present but not
        // ready swaps in the empty one.
        if (biciDevice != null && !biciDevice.isReady()) {
            point = displayPoint;
        }
        BikeLogger.logVerbose("zdf", "[SportBiciActivity] onRefreshUI, displayPoint = " + point);

        speedView.setText(String.format("%.2f", point.getSpeedOr(0.0)));
        // Distance is divided by 1000 before formatting, e.g. 12500 becomes 12.5.
        distanceView.setText(AppUtils.formatMeters(point.getDistanceOr(0.0) / 1000.0));
        // Duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
        durationView.setText(TimeFormatter.formatDuration(point.getDurationOr(0L) * 1000, 2));
        avgSpeedView.setText(String.format("%.2f", point.getAvgSpeedOr(0.0)));
        maxSpeedView.setText(String.format("%.2f", point.getMaxSpeedOr(0.0)));
        // Integer division drops the remainder, e.g. 2500 shows as "2" and 999 as "0".
        calorieView.setText(String.valueOf(point.getCalorieOr(0) / 1000));
        altitudeView.setText(String.format("%.1f", point.getAltitudeOr(0.0)));
        elevationGainView.setText(String.format("%.1f", point.getElevationGainOr(0f)));
        // The doubled percent sign prints a literal %, e.g. 4.0 shows as "4.0%".
        gradeView.setText(String.format("%.1f%%", point.getGradeOr(0f)));
        cadenceView.setText(point.getStepsOr(0) + "");
    }

    @Override
    public void onStateChanged(int state, int result) {

    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int type, int result) {
        // Only connection type 4 is handled: it blanks the figures and disables stop. Other types
        // are ignored.
        if (type == 4) {
            onDisplayPoint(displayPoint);
            stopBtn.setEnabled(false);
        }
    }

    @Override
    public void onDataReceived(int dataId, byte[] data) {
        // Only data id 5 is inspected. The first typed value decides the button state, and values
        // other than 0 to 3 leave it unchanged.
        if (dataId == 5) {
            switch (CyclingCMD.findTypedValue(data, 0)) {
                case 0:
                case 1:
                case 3:
                    stopBtn.setEnabled(true);
                    break;
                // Value 2 also closes the loading dialog that stopSport opened and clears the
                // figures.
                case 2:
                    stopBtn.setEnabled(false);
                    dismissDialog();
                    onDisplayPoint(displayPoint);
                    break;
            }
        }
    }

    @Override
    public void onProgress(int progress, int total) {

    }

    @Override
    public void onFileReady(String localFile) {

    }

    @Override
    public void onBackPressed() {
        // disableAltSource also runs in onDestroy, so leaving by back calls it twice.
        RemoteServiceManager.getInstance().disableAltSource();
        super.onBackPressed();
    }
}
