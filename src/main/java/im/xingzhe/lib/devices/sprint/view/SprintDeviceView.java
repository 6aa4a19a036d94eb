/*
 * Screen callbacks for a Sprint device page. Besides sync start and stop, it receives sync
 * progress, device status changes and segment progress with a mileage. It shows title, status,
 * file name, warning, error code, info and hint text, and can enable or disable its button.
 */
package im.xingzhe.lib.devices.sprint.view;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.sprint.SprintFrame;

public interface SprintDeviceView extends SyncCallback {
    
    /**
     * The total comes first and the current progress second.
     */
    void setSyncProgress(int max, int progress);
    
    void onDeviceStatus(SmartDevice device, int action, int status);
    void onSegmentProgress(SprintFrame segment, float mileage);
    
    void showTitle(String text);
    void showSubtitle(String text);
    
    void setButtonEnabled(boolean enable);
    void showStatusText(String text);
    void showFileName(String text);
    void showWarning(String text);
    void showErrorCode(int errorCode);
    void showInfo(String text);
    void showHint(String text);
    
    Context getDeviceContext();
    
}
