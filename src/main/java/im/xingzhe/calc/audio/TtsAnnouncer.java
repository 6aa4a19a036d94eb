/*
 * Speaks workout progress and GPS status through the shared TtsSpeaker, in Chinese or English.
 * configure sets which alerts are on and the distance and duration intervals. initTts then creates
 * or releases the speaker and picks the language from the app locale. onDistanceUpdate and
 * onDurationUpdate each keep their own last-announced baseline. Once the value has moved a whole
 * interval past that baseline, they speak a summary of distance, time and average speed. When GPS
 * alerts are on, onGpsFound and onGpsLost vibrate and speak a fixed message.
 */
package im.xingzhe.calc.audio;

import android.content.res.Configuration;
import android.content.res.Resources;

import im.xingzhe.App;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.NumberUtil;
import im.xingzhe.util.crash.LogWriter;
import im.xingzhe.util.sound.TtsSpeaker;

import java.io.File;
import java.util.Locale;

public class TtsAnnouncer {

    private boolean gpsAlert;
    private boolean distanceAlert;
    private boolean chinese;// 是否是中文，目前只支持中英 true -> chinese, false -> english
    private LogWriter fileLogger;

    private double lastAnnouncedDistance;   // 已播报的总距离
    private long lastAnnouncedDuration; // 已播报的总时长

    /**
     * Intervals are in metres and seconds. 0 turns that kind of announcement off.
     */
    private int distanceInterval = 0;
    private int durationInterval = 0;

    public TtsAnnouncer() {
        chinese = false;
        // With every flag still false, initTts releases the speaker here rather than creating it.
        initTts();
    }

    private void initTts() {
        try {
            if (isAnnouncing()) {
                Resources resources = App.getInstance().getResources();
                Configuration configuration = resources.getConfiguration();
                Locale locale = configuration.locale;
                log("locale = " + locale.toString());
                // Only the language is compared, so any zh locale, whatever its country, selects
                // Chinese.
                chinese = Locale.CHINA.getLanguage().equals(locale.getLanguage());
                TtsSpeaker.getInstance();
            } else {
                TtsSpeaker.release();
            }
        } catch (Exception e)

{
    // Errors are printed and swallowed, leaving the language flag at its previous value.
    e.printStackTrace();
}
    }

    private boolean isAnnouncing() {
        // Duration announcements also depend on distanceAlert, so a duration interval alone does
        // not keep the speaker alive.
        return (distanceAlert && (distanceInterval > 0 || durationInterval > 0)) || gpsAlert;
    }

    public void stop() {
        TtsSpeaker.release();
        // The logger exists only if log has created it.
        if (fileLogger != null) {
            fileLogger.close();
        }
    }

    public void configure(boolean distanceAlert, boolean gpsAlert, int distanceInterval, int durationInterval) {
        this.distanceAlert = distanceAlert;
        this.gpsAlert = gpsAlert;
        this.distanceInterval = distanceInterval;
        this.durationInterval = durationInterval;

        initTts();
    }

    public void onDistanceUpdate(Workout workout) {
        // distanceAlert gates both distance and duration summaries. A zero distance is skipped, so
        // no summary is spoken before any movement.
        if (!distanceAlert || workout == null || distanceInterval == 0) {
            return;
        }
        try {
            // 语音提示
            if (workout.getDistance() > 0 && this.isDistanceStep(workout, distanceInterval)) {
                this.speakSummary(workout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDistanceStep(Workout workout, int intervalMeters) {
        double distance = workout.getDistance();
        int distanceInt = (int) distance;
        int lastDistanceInt = (int) lastAnnouncedDistance;
        // Both values are truncated to whole metres first. Example with a 1000 m interval and
        // baseline 1000.0: 1999.9 gives (1999 - 1000) / 1000 = 0. 2050.4 gives 1 and moves the
        // baseline to 2050.4, so the next summary needs 3050.
        int step = (distanceInt - lastDistanceInt) / intervalMeters;
        if (step >= 1) {
            lastAnnouncedDistance = distance;
            return true;
        } else {
            return false;
        }
    }

    public void onDurationUpdate(Workout workout) {
        if (!distanceAlert || workout == null || durationInterval == 0) {
            return;
        }
        long duration = workout.getDuration();
        if (duration <= 0) {
            return;
        }
        try {
            if (this.isDurationStep(duration, durationInterval)) {
                this.speakSummary(workout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGpsFound() {
        if (!gpsAlert) {
            return;
        }

        // 震动提示
        Vibration.vibrate(App.getInstance(), Vibration.GPS_FOUND_PATTERN);

        String gpsFoundMessage = chinese ? "已获得GPS信号" : "Received GPS signal";
        try {
            TtsSpeaker.getInstance().speak(gpsFoundMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGpsLost() {
        if (!gpsAlert) {
            return;
        }

        // 震动提示
        Vibration.vibrate(App.getInstance(), Vibration.GPS_LOST_PATTERN);

        String gpsLostMessage = chinese ? "GPS信号丢失" : "GPS signal is lost";
        try {
            TtsSpeaker.getInstance().speak(gpsLostMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDurationStep(long duration, int intervalSeconds) {
        // Same rule in seconds. With interval 300 and baseline 0, the step fires at 300 or later.
        // If the first update past that is 320, the baseline becomes 320 and the next step needs
        // 620.
        long step = (duration - lastAnnouncedDuration) / intervalSeconds;
        if (step >= 1) {
            lastAnnouncedDuration = duration;
            return true;
        } else {
            return false;
        }
    }

    private void speakSummary(Workout workout) {
        if (workout == null) {
            if(chinese) {
                TtsSpeaker.getInstance().speak("尚未开始记录");
            }else {
                TtsSpeaker.getInstance().speak("Workout not started");
            }
            return;
        } else {
            double distance = workout.getDistance();
            // Zero duration gets its own message, so the average speed below never divides by
            // zero.
            if (workout.getDuration() == 0) {

                log("tts speak duration = 0");
                if(chinese) {
                    TtsSpeaker.getInstance()
                            .speak(String.format(Locale.CHINA, "运动距离 %.1f公里，时间 0分钟",
                                NumberUtil.round(distance / 1000, 1)));
                }else {
                    TtsSpeaker.getInstance()
                            .speak(String.format(Locale.ENGLISH, "Distance %.1f kilometers, take 0 minutes",
                                    NumberUtil.round(distance / 1000, 1)));
                }
                return;
            }
            long dur = workout.getDuration();
            // Splits total seconds into parts: 3725 s gives seconds 5, minutes 62 % 60 = 2 and
            // hours 1.
            dur = dur<60?dur:dur%60;
            long min = workout.getDuration() / 60;
            min = min<60?min:min%60;
            long hour = workout.getDuration() / 60 / 60; // 转换成小时
            String timeSpeak;
            String timeSpeakStr;
            if(chinese) {
                // Seconds are spoken only for sport 2 and only when non-zero. Otherwise 3725 s is
                // read as 1 hour 2 minutes.
                if (workout.getSport() == 2 && dur > 0) {
                    if (hour != 0) {
                        timeSpeakStr = "%d小时%d分%s秒";
                        timeSpeak = String.format(Locale.CHINA, timeSpeakStr, hour, min, dur);
                    } else {
                        if (min != 0) {
                            timeSpeakStr = "%d分%d秒";
                            timeSpeak = String.format(Locale.CHINA, timeSpeakStr, min, dur);
                        } else {
                            timeSpeakStr = "%d秒";
                            timeSpeak = String.format(Locale.CHINA, timeSpeakStr, dur);
                        }
                    }
                } else {
                    if (hour != 0) {
                        timeSpeakStr = "%d小时%d分钟";
                        timeSpeak = String.format(Locale.CHINA, timeSpeakStr, hour, min);
                    } else {
                        // Under an hour only minutes are spoken, so 45 s reads as 0 minutes.
                        timeSpeakStr = "%d分钟";
                        timeSpeak = String.format(Locale.CHINA, timeSpeakStr, min);
                    }
                }
                // Distance in metres is spoken as kilometres to one decimal. Average speed is
                // metres per second times 3.6, which gives km/h, also rounded to one decimal.
                TtsSpeaker.getInstance().speak(
                        String.format(Locale.CHINA, "距离 %.1f公里，时间 %s，均速 %.1f公里每小时",
                        NumberUtil.round(distance / 1000, 1),
                        timeSpeak,
                        NumberUtil.round(distance / workout.getDuration() * 3.6, 1))
                );
            }else {
                if (workout.getSport() == 2 && dur > 0) {
                    if (hour != 0) {
                        timeSpeakStr = "%d hour %d minutes %d second";
                        timeSpeak = String.format(Locale.CHINA, timeSpeakStr, hour, min, dur);
                    } else {
                        if (min != 0) {
                            timeSpeakStr = "%d minutes %d second";
                            timeSpeak = String.format(Locale.CHINA, timeSpeakStr, min, dur);
                        } else {
                            timeSpeakStr = "%d second";
                            timeSpeak = String.format(Locale.CHINA, timeSpeakStr, dur);
                        }
                    }
                } else {
                    if (hour != 0) {
                        timeSpeakStr = "%d hour %d minutes";
                        timeSpeak = String.format(Locale.ENGLISH, timeSpeakStr, hour, min);
                    } else {
                        timeSpeakStr = "%d minutes";
                        timeSpeak = String.format(Locale.ENGLISH, timeSpeakStr, min);
                    }
                }
                TtsSpeaker.getInstance().speak(
                        String.format(Locale.ENGLISH, "Distance %.1f kilometers, take %s, average speed %.1f",
                        NumberUtil.round(distance / 1000, 1),
                        timeSpeak,
                        NumberUtil.round(distance / workout.getDuration() * 3.6, 1))
                );
            }
            log("tts speak: duration = " + timeSpeak + ", distance = " + distance);
        }

    }

    private void log(String msg) {
        if ("debug".equals("release")) {
            if (fileLogger == null) {
                String debugLogDir = App.getInstance().getDebugLogDir();
                fileLogger = new LogWriter(debugLogDir + File.separator + "ttsDebug.log");
            }
            fileLogger.info("tts", msg);
        }
    }
}
