/*
 * Announces navigation by speaking text through the shared TTS player singleton. Step events use
 * precomposed tts strings from the caller; start, off-route and arrival use localized resource
 * strings.
 */
package im.xingzhe.nav.voice;

import android.content.Context;
import android.text.TextUtils;

import im.xingzhe.R;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.sound.BaiduTtsPlayer;

/**
 * 依赖Baidu TTS的语音播报实现
 */
public class TtsNavPrompter implements NavPrompter {
    private Context context;

    public TtsNavPrompter(Context context) {
        this.context = context;
        BaiduTtsPlayer.getInstance(); // 初始化。
    }

    @Override
    public void onRouteStart(Route route) {
        String text = context.getString(R.string.nav_start);
        BaiduTtsPlayer.getInstance().stop();
        BaiduTtsPlayer.getInstance().speak(text);
    }

    @Override
    public void onStepAhead(RouteStep step, RouteStep nextStep, String tts, double currentStepDistance, boolean needSliceDistance) {
        // Unlike most of the other events, this one speaks without calling stop, so current speech
        // is not cut off here.
        BaiduTtsPlayer.getInstance().speak(tts);
    }

    @Override
    public void onStepAheadRepeat(RouteStep step, RouteStep nextStep, String tts, boolean useTTS, double currStepDistance, boolean isArrive) {
        if (TextUtils.isEmpty(tts)) {
            return;
        }

        // useTTS decides whether current playback is interrupted; empty text has already returned
        // without touching playback.
        if (useTTS) {
            BaiduTtsPlayer.getInstance().stop();
        }
        BaiduTtsPlayer.getInstance().speak(tts);
    }

    @Override
    public void onOffRoute(RouteStep nextStep) {
        BaiduTtsPlayer.getInstance().stop();
        BaiduTtsPlayer.getInstance().speak(context.getString(R.string.nav_yaw_of_route));
    }

    @Override
    public void onStepVoice(RouteStep step, String tts) {
        BaiduTtsPlayer.getInstance().stop();
        BaiduTtsPlayer.getInstance().speak(tts);
    }

    @Override
    public void onStepReminder(RouteStep step, String distanceInfo) {
        // Speaks the caller's distance text as it is, interrupting current speech; empty-text
        // handling is left to the player.
        BaiduTtsPlayer.getInstance().stop();
        BaiduTtsPlayer.getInstance().speak(distanceInfo);
    }

    @Override
    public void onArrive() {
        // Does not call stop first, unlike onRouteStart and onOffRoute.
        BaiduTtsPlayer.getInstance().speak(context.getString(R.string.nav_end));
    }

    @Override
    public void release() {
        BaiduTtsPlayer.release();
    }

    @Override
    public void stopPlayback() {
        BaiduTtsPlayer.getInstance().stop();
    }
}
