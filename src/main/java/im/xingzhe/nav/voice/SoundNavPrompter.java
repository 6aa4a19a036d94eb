/*
 * Announces navigation with prerecorded sound clips instead of synthesized speech. Step
 * announcements build a list of raw resource ids and hand it to the shared WorkoutSoundPlayer
 * singleton: a spoken distance wrapped in separator clips, then a maneuver clip. The other events
 * go through playTones. Every recognized maneuver maps to one clip, R.raw.gps_gone, which is also
 * used as the separator.
 */
package im.xingzhe.nav.voice;

import android.content.Context;

import im.xingzhe.R;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.sound.WorkoutSoundPlayer;

import java.util.ArrayList;

/**
 * 用预置提示音作语音播报的实现，可能存在语义不明确的问题。
 */
public class SoundNavPrompter implements NavPrompter {

    private Context context;

    public SoundNavPrompter(Context context) {
        this.context = context;
    }

    @Override
    public void onRouteStart(Route route) {
        playTones();
    }

    @Override
    public void onStepAhead(RouteStep step, RouteStep nextStep, String tts, double currStepDistance, boolean isArrive) {

        RouteStep essentialStep = isArrive ? nextStep : step;
        ArrayList<Integer> toneIds = buildDistanceTones(currStepDistance);
        if (toneIds == null) {
            toneIds = new ArrayList<>();
            toneIds.add(R.raw.gps_gone);
        } else {
            // 添加分割符。
            toneIds.add(0, R.raw.gps_gone);
            toneIds.add(R.raw.gps_gone);
            toneIds.add(-1);
        }
        int maneuverTone = maneuverTone(essentialStep);

        if (maneuverTone != -1) {
            toneIds.add(maneuverTone);
            WorkoutSoundPlayer.getInstance().playIds(toneIds);
        }
    }

    @Override
    public void onStepAheadRepeat(RouteStep step, RouteStep nextStep, String tts, boolean useTTS, double currStepDistance, boolean isArrive) {
        RouteStep essentialStep = isArrive ? nextStep : step;
        ArrayList<Integer> toneIds = buildDistanceTones(currStepDistance);
        if (toneIds == null) {
            toneIds = new ArrayList<>();
            toneIds.add(R.raw.gps_gone);
        } else {
            // 添加分割符。
            toneIds.add(0, R.raw.gps_gone);
            toneIds.add(R.raw.gps_gone);
            toneIds.add(-1);
        }
        int maneuverTone = maneuverTone(essentialStep);

        if (maneuverTone != -1) {
            toneIds.add(maneuverTone);
            WorkoutSoundPlayer.getInstance().playIds(toneIds);
        }
    }

    @Override
    public void onStepReminder(RouteStep step, String distanceInfo) {

    }

    @Override
    public void onOffRoute(RouteStep nextStep) {
        playTones();
    }

    @Override
    public void onStepVoice(RouteStep step, String tts) {
        playTones();
    }

    @Override
    public void onArrive() {
        playTones();
    }

    @Override
    public void release() {
        WorkoutSoundPlayer.destroy();
    }

    @Override
    public void stopPlayback() {
        WorkoutSoundPlayer.getInstance().stop();
    }

    /**
     * Copies the varargs into a list for playIds; a call with no ids returns without playing
     * anything.
     */
    private void playTones(int... toneIds) {
        if (toneIds == null || toneIds.length == 0) {
            return;
        }
        ArrayList<Integer> idList = new ArrayList<>(toneIds.length);
        for (int id : toneIds) {
            idList.add(id);
        }
        WorkoutSoundPlayer.getInstance().playIds(idList);
    }

    /**
     * Rounds the distance down and voices it in kilometres, with a kilometre clip after the
     * digits. Under 100 m it rounds to whole tens (57.8 → 50 → "0.05"), and under 1000 m to whole
     * hundreds (345 → 300 → "0.3"). From 1000 m it keeps one decimal place (1234.5 → 1234/100 = 12
     * → "1.2"). Below 10 m, including negative input, it returns null, so callers skip the
     * distance.
     */
    private ArrayList<Integer> buildDistanceTones(double distance) {
        ArrayList<Integer> distanceTones = new ArrayList<>();
        if (distance < 1000) {
            if (distance < 10) {
                return null;
            }
            int decimal = (int) distance;
            if (distance < 100) {
                decimal = (decimal / 10) * 10;
            } else {
                decimal = (decimal / 100) * 100;
            }
            WorkoutSoundPlayer.appendDecimal(distanceTones, String.valueOf(decimal / 1000d));
            distanceTones.add(R.raw.venu_kilometer);
        } else {
            String decimal = String.valueOf((int) distance / 100 / 10d);
            WorkoutSoundPlayer.appendDecimal(distanceTones, decimal);
            distanceTones.add(R.raw.venu_kilometer);
        }
        return distanceTones;
    }

    /**
     * Returns -1 for null (treated as an empty string) or any maneuver outside the listed strings,
     * and callers use -1 to skip playback.
     */
    private int maneuverTone(RouteStep step) {
        String maneuver = step.getManeuver();
        if (maneuver == null)
            maneuver = "";
        switch (maneuver) {
            case "turn-left":
                return R.raw.gps_gone;
            case "turn-right":
                return R.raw.gps_gone;
            case "straight":
                return R.raw.gps_gone;
            case "turn-slight-left":
                return R.raw.gps_gone;
            case "turn-slight-right":
                return R.raw.gps_gone;
            case "turn-sharp-left":
                return R.raw.gps_gone;
            case "turn-sharp-right":
                return R.raw.gps_gone;
            case "merge":
                return R.raw.gps_gone;
            case "ramp-right":
                return R.raw.gps_gone;
            case "ramp-left":
                return R.raw.gps_gone;
            case "uturn-left":
                return R.raw.gps_gone;
            case "uturn-right":
                return R.raw.gps_gone;
            case "roundabout-left":
                return R.raw.gps_gone;
            case "roundabout-right":
                return R.raw.gps_gone;
            case "fork-left":
                return R.raw.gps_gone;
            case "fork-right":
                return R.raw.gps_gone;

        }
        return -1;
    }
}
