/*
 * Callbacks a navigation session fires to announce route start, upcoming and repeated step
 * instructions, reminders, leaving the route and arrival; the implementations here are a tone
 * player and a speech player.
 */
package im.xingzhe.nav.voice;

import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;

/**
 * 语音播报处理接口。
 */
public interface NavPrompter {
    void onRouteStart(Route route);

    void onStepAhead(RouteStep step, RouteStep nextStep, String tts, double currentStepDistance, boolean needSliceDistance);

    void onStepAheadRepeat(RouteStep step, RouteStep nextStep, String tts, boolean useTTS, double currStepDistance, boolean isArrive);

    void onStepReminder(RouteStep step, String distanceInfo);

    void onOffRoute(RouteStep nextStep);

    void onStepVoice(RouteStep step, String text);

    void onArrive();

    void release();

    void stopPlayback();
}
