/*
 * Callbacks a recording screen receives for state changes, location updates and save results.
 */
package im.xingzhe.record.b;

import im.xingzhe.mvp.presetner.CameraPresenter;

public interface RecordView {

    void onStateChanged(int state);

    void onLocationUpdate(CameraPresenter point);

    void onSaveResult(boolean success, String absolutePath);

}
