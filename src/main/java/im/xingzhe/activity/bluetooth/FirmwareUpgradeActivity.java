/*
 * Shows a running firmware upload in a layout built in code: the battery level, a progress bar and
 * a status line. A DFU progress listener is registered in onCreate and unregistered in onDestroy,
 * and it writes to the progress bar and status view fields. Those views must exist before
 * registration because the callbacks use them directly.
 */
package im.xingzhe.activity.bluetooth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.R;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Shows a running firmware upload (the DFU service's notification opens it) and the battery
 * level the caller passes in "bici_battery".
 */
public class FirmwareUpgradeActivity extends AppCompatActivity {

    private TextView statusView;
    private ProgressBar progressBar;

    /**
     * The percent reported by the DFU service is on a 0 to 100 scale, matching the bar's maximum.
     * It also fills the formatted status text.
     */
    private final DfuProgressListenerAdapter progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
            progressBar.setProgress(percent);
            statusView.setText(getString(R.string.message_upgrade_fw_in_progress, percent));
        }

        @Override
        public void onDfuCompleted(String address) {
            // Sets the bar to full on completion, whatever percent was last reported.
            progressBar.setProgress(100);
            statusView.setText(R.string.message_upgrade_fw_on_success);
        }

        @Override
        public void onError(String address, int error, int errorType, String message) {
            // On error only the text changes, and the bar stays at its last percent.
            statusView.setText(R.string.message_upgrade_fw_fail);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_bici_status_label_fw_upgrade);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView batteryView = new TextView(this);
        // The battery value is 0 when the extra is absent, so the screen shows "0%".
        batteryView.setText(getIntent().getIntExtra("bici_battery", 0) + "%");
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusView = new TextView(this);
        content.addView(batteryView);
        content.addView(progressBar);
        content.addView(statusView);
        setContentView(content);
        // Registered only after the views exist, because the callbacks write to them.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the callbacks stop reaching this screen's views.
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
        super.onDestroy();
    }
}
