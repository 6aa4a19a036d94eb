/*
 * Live sport display contract: clear, recording on and off, pause, resume and stop calls, setters
 * for elapsed time, int distance, heart rate, float speed and cadence, and a DisplayPoint push.
 */
package im.xingzhe.mvp.view.compare;

import android.app.Activity;
import android.support.annotation.StringRes;

import im.xingzhe.calc.data.DisplayPoint;

public interface SportDisplayView {
    void clearDisplay();

    void showRecording();

    void hideRecording();

    void pauseDisplay();

    void resumeDisplay();

    void stopDisplay();

    void setElapsedTime(long elapsedRealTime);

    void setDistance(int distance);

    void setHeartRate(int heartRate);

    void setSpeed(float speed);

    void setCadence(int cadence);

    void showPoint(DisplayPoint point);

    Activity getDisplayActivity();

    void showMessageRes(@StringRes int message);
}
