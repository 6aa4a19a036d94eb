/*
 * Turns a finished workout into a spoken summary made of short raw audio clips, in Chinese word
 * order, and plays them in sequence through one shared SoundPool. buildWorkoutSounds turns sport,
 * distance, time and average speed into a list of raw resource IDs. appendNumber and appendDecimal
 * spell numbers out with ten, hundred, thousand and wan units. playIds then loads up to ten of
 * those clips and queues their sample IDs. Playback starts only when SoundPool reports a finished
 * load. playNext then plays the queue head, schedules itself on the main-thread handler, and loads
 * further IDs as the queue drains.
 */
package im.xingzhe.util.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A lazily created singleton that also serves as its own pool's load listener, so a finished load
 * can start playback.
 */
public class WorkoutSoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * Marks a pause in an ID list. playNext plays no clip for it and waits 300 ms instead, and it
     * treats any negative ID the same way.
     */
    public static final int NO_SOURCE = -1;

    /**
     * GPS_GONE_1 to GPS_GONE_23 all name the same raw resource.
     */
    public static final int GPS_GONE_1 = R.raw.gps_gone;
    public static final int GPS_GONE_2 = R.raw.gps_gone;
    public static final int GPS_GONE_3 = R.raw.gps_gone;
    public static final int GPS_GONE_4 = R.raw.gps_gone;
    public static final int GPS_GONE_5 = R.raw.gps_gone;
    public static final int GPS_GONE_6 = R.raw.gps_gone;
    public static final int GPS_GONE_7 = R.raw.gps_gone;
    public static final int GPS_GONE_8 = R.raw.gps_gone;
    public static final int GPS_GONE_9 = R.raw.gps_gone;
    public static final int GPS_GONE_10 = R.raw.gps_gone;

    public static final int GPS_GONE_11 = R.raw.gps_gone;
    public static final int GPS_GONE_12 = R.raw.gps_gone;
    public static final int GPS_GONE_13 = R.raw.gps_gone;
    public static final int GPS_GONE_14 = R.raw.gps_gone;
    public static final int GPS_GONE_15 = R.raw.gps_gone;
    public static final int GPS_GONE_16 = R.raw.gps_gone;
    public static final int GPS_GONE_17 = R.raw.gps_gone;
    public static final int GPS_GONE_18 = R.raw.gps_gone;
    public static final int GPS_GONE_19 = R.raw.gps_gone;
    public static final int GPS_GONE_20 = R.raw.gps_gone;

    public static final int GPS_GONE_21 = R.raw.gps_gone;
    public static final int GPS_GONE_22 = R.raw.gps_gone;
    public static final int GPS_GONE_23 = R.raw.gps_gone;

    public static final int HOUR = R.raw.venu_hour;
    public static final int MINUTE = R.raw.venu_minute;
    public static final int KILOMETER = R.raw.venu_kilometer;
    /**
     * Same clip as KILOMETER.
     */
    public static final int KILOMETERS = R.raw.venu_kilometer;
    public static final int AVERAGE_SPEED = R.raw.venu_averagespeed;
    public static final int AVERAGE_SPEED_UNIT = R.raw.venu_averagespeed_unit;
    public static final int YOU_HAVE_ALREADY = R.raw.venu_you_have_already;
    public static final int WALK = R.raw.venu_walk;
    public static final int RUN = R.raw.venu_run;
    public static final int CYCLE = R.raw.venu_cycle;
    public static final int SPORTS = R.raw.venu_sports;

    /**
     * Indexed by digit value, so DIGIT_IDS[7] is the clip for seven. Callers index it with single
     * parsed characters.
     */
    public static final int[] DIGIT_IDS = {
            R.raw.venu_zero,
            R.raw.venu_one,
            R.raw.venu_two,
            R.raw.venu_three,
            R.raw.venu_four,
            R.raw.venu_five,
            R.raw.venu_six,
            R.raw.venu_seven,
            R.raw.venu_eight,
            R.raw.venu_nine
    };
    private static final int DOT = R.raw.venu_dot;

    private static final int TEN = R.raw.venu_ten;
    private static final int HUNDRED = R.raw.venu_hundred;
    private static final int THOUSAND = R.raw.venu_thousand;
    /**
     * Unit of ten thousand; appendNumber places it between the upper digits and the last four.
     */
    private static final int WAN = R.raw.venu_wan;

    public static final int NO_PRIORITY = 0;
    public static final int NO_LOOP = 0;

    /**
     * Caps the pool's simultaneous streams and the number of IDs playIds loads up front. playNext
     * loads another only while fewer than 5 are queued.
     */
    private static final int MAX_PENDING_SOURCES = 10;

    private static WorkoutSoundPlayer instance;

    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Sample IDs, or NO_SOURCE, waiting to play in order. The head is played next and is removed
     * only once it is played or skipped.
     */
    private LinkedList<Integer> queue;
    /**
     * Sample IDs that SoundPool reported as loaded successfully; playNext plays a head only if it
     * is marked here.
     */
    private SparseBooleanArray loadedSources;
    /**
     * Raw resource IDs from the latest playIds call; playIndex points at the next one to load.
     */
    private ArrayList<Integer> pendingIds;
    /**
     * Clip length in milliseconds, keyed by sample ID, used to time the next step.
     */
    private SparseArray<Long> durations;
    /**
     * Stream returned by the last play call, so that stop can halt it.
     */
    private int currentStreamId;
    private Handler handler;
    private int playIndex;
    /**
     * True while a playNext chain is running. It keeps onLoadComplete from starting a second
     * chain.
     */
    private boolean playing;

    /**
     * Locale.US keeps '.' as the separator that appendDecimal splits on; "#.##" drops trailing
     * zeros, so 12.0 formats as "12" and 3.5 as "3.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

    private WorkoutSoundPlayer() {

        // Both branches route output as music or media with up to ten streams; before Lollipop
        // only the constructor form is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(MAX_PENDING_SOURCES, AudioManager.STREAM_MUSIC, 10);
        } else {
            AudioAttributes audioAttributes;
            audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_PENDING_SOURCES)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }

        // Registered before any load so that each completion reaches onLoadComplete.
        soundPool.setOnLoadCompleteListener(this);

        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);

        queue = new LinkedList<>();

        loadedSources = new SparseBooleanArray();

        durations = new SparseArray<>();

        // Delayed playback steps run on the main thread whatever thread started them.
        handler = new Handler(Looper.getMainLooper());

    }

    public static WorkoutSoundPlayer getInstance() {
        if (instance == null) {
            instance = new WorkoutSoundPlayer();
        }
        return instance;
    }

    /**
     * Releases the pool and drops the instance, so the next getInstance builds a fresh SoundPool.
     */
    public static void destroy() {
        if (instance != null) {
            instance.releasePool();
            instance = null;
        }
    }

    public void stop() {
        // Cancels scheduled playNext and unload runnables so a stopped sequence cannot resume.
        handler.removeCallbacksAndMessages(null);
        soundPool.stop(currentStreamId);

        for (Integer queued : queue) {
            // NO_SOURCE entries have no sample behind them, so they are not unloaded.
            if (queued >= 0) {
                soundPool.unload(queued);
            }
        }
        queue.clear();
        if (pendingIds != null) {
            pendingIds.clear();
        }
        durations.clear();
    }

    private void releasePool() {
        queue.clear();
        if (pendingIds != null) {
            pendingIds.clear();
        }
        // Setting the pool to null afterwards makes any still-scheduled unload runnable do
        // nothing.
        soundPool.release();
        soundPool = null;
    }

    /**
     * 如果play方法添加的id过多则内部分次加载，所以需要回调下一次播放，直至播放完毕
     */
    private void playNext() {
        // Tops up the queue by at most one clip per step. For example, with 14 IDs, playIds loads
        // 10, and IDs 11 to 14 load here one at a time once 4 or fewer remain queued.
        if (playIndex < pendingIds.size() && queue.size() < MAX_PENDING_SOURCES / 2) {
            int id = pendingIds.get(playIndex++);
            if (id < 0) {
                queue.add(NO_SOURCE);
            } else {
                int sourceId = soundPool.load(App.getInstance(), id, 1);
                queue.add(sourceId);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                AssetFileDescriptor afd = App.getInstance().getResources().openRawResourceFd(id);
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                try { afd.close(); } catch (java.io.IOException ignored) { }
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata is a millisecond string from the clip file itself.
                durations.put(sourceId, Long.valueOf(duration));
                try { retriever.release(); } catch (java.io.IOException ignored) { }
                BikeLogger.logInfo("vp", "playInternal: add sourceId = " + sourceId);
            }
        }
        // The queue is empty only after every pending ID has been loaded and played, which ends
        // the sequence.
        if (queue.isEmpty()) {
            playing = false;
            BikeLogger.logInfo("vp", "playInternal: is empty !!!");
            return;
        }
        // Only peeked, so a head whose clip is still loading stays first. Clearing earlier
        // callbacks leaves a single scheduled step.
        final Integer sourceId = queue.peek();
        //消除回调
        handler.removeCallbacksAndMessages(null);

        // A pause consumes no clip; the chain resumes 300 ms later.
        if (sourceId < 0) {//NO_SOURCE
            queue.remove();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            }, 300);
            return;
        }

        if (loadedSources.get(sourceId)) {
            // Follows the music stream's current level as a 0–1 ratio: volume 6 of max 15 gives
            // 0.4 for both channels.
            final float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            BikeLogger.logInfo("vp", "playInternal: play sourceId = " + sourceId);

            int soundId = queue.remove();
            currentStreamId = soundPool.play(
                    /*soundId*/soundId,
                    /*leftVolume*/volume,
                    /*rightVolume*/volume,
                    /*priority*/1,
                    /*loop*/0,
                    /*rate*/1.0f);

            // Clips with no recorded length advance after the 300 ms default, scaled below.
            Long duration = durations.get(sourceId);
            if (duration == null) {
                duration = 300L;
            }

            // Moves on at 90% of the clip's length, so an 800 ms clip triggers the next step at
            // 720 ms. The played sample is unloaded then to free the pool.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (soundPool != null) {
                        soundPool.unload(sourceId);
                        playNext();
                    }
                }
            }, (long) (duration * 0.9f));

        } else {
            // Head not loaded yet: the chain stops, and the next successful onLoadComplete
            // restarts it because playing is false.
            playing = false;
        }
    }

    public void playWorkout(Workout workout) {
        ArrayList<Integer> venuIds = buildWorkoutSounds(workout);
        playIds(venuIds);
    }

    /**
     * 一些内部逻辑
     * 顺序添加每个id到队列，在此同时加载对应资源。
     * 队列应该视作资源栈，每次播放结束后需要清楚内存
     */
    public void playIds(List<Integer> ids) {
        // Clears the previous sequence first, including its queued samples and scheduled steps.
        stop();
        pendingIds = new ArrayList<>(ids);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Loads at most the first ten IDs. playIndex is left at the count consumed, and playNext
        // continues from there.
        for (playIndex = 0; playIndex < pendingIds.size() && playIndex < MAX_PENDING_SOURCES; playIndex++) {
            int id = pendingIds.get(playIndex);
            if (id < 0) {// NO_SOURCE
                queue.add(NO_SOURCE);
                continue;
            }
            int sourceId = soundPool.load(App.getInstance(), id, 1);
            BikeLogger.logInfo("vp", "play: add sourceId = " + sourceId);
            queue.add(sourceId);
            AssetFileDescriptor afd = App.getInstance().getResources().openRawResourceFd(id);
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            try { afd.close(); } catch (java.io.IOException ignored) { }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durations.put(sourceId, Long.valueOf(duration));
        }
        try { retriever.release(); } catch (java.io.IOException ignored) { }
        // Nothing plays here. The first successful load completion sees playing false and starts
        // playNext.
        playing = false;
    }

    /**
     * A null workout yields an empty list. Distance is taken as metres and duration as seconds, as
     * the divisions by 1000 and 60 and the 3.6 factor imply.
     */
    private ArrayList<Integer> buildWorkoutSounds(Workout workout) {

        ArrayList<Integer> venuIds = new ArrayList<>();

        if (workout == null) {
            return venuIds;
        }

        // 您已完成
        venuIds.add(YOU_HAVE_ALREADY);
        // 停顿
        venuIds.add(NO_SOURCE);

        // 运动类型
        switch (workout.getSport()) {
            // Sport codes 3, 1 and 2 select the cycle, walk and run clips; any other code gets the
            // generic sports clip.
            case 3:
                venuIds.add(R.raw.venu_cycle);
                break;
            case 1:
                venuIds.add(R.raw.venu_walk);
                break;
            case 2:
                venuIds.add(R.raw.venu_run);
                break;
            default:
                venuIds.add(R.raw.venu_sports);
        }

        // 总里程
        double distance = workout.getDistance();
        // E.g. 12345 m becomes 12.3 km, which is spoken as ten two dot three.
        double distKm = AppUtils.roundTo(distance / 1000d, 1);
        appendDecimal(venuIds, decimalFormat.format(distKm));
        // 公里
        venuIds.add(R.raw.venu_kilometer);
        // 停顿
        venuIds.add(NO_SOURCE);


        // 运动时间
        long duration = workout.getDuration();
        // A zero duration is spoken as zero minutes, and average speed is skipped, avoiding a
        // division by zero.
        if (duration == 0) {
            venuIds.add(DIGIT_IDS[0]);
            venuIds.add(MINUTE);
        } else {
            // E.g. 3725 s gives second 5, temp 62, minute 2, hour 1, spoken as one hour two
            // minutes.
            long second = duration < 60 ? duration : duration % 60;
            long temp = duration / 60;
            long minute = temp < 60 ? temp : temp % 60;
            long hour = temp / 60;
            if (hour > 0) {
                appendNumber(venuIds, decimalFormat.format(hour));
                venuIds.add(HOUR);
            }

            // 小时为0时必播放分钟，小时大于0时，分钟不为0时播放分钟
            if (hour == 0 || minute > 0) {
                // Only reached with hour 0, so a workout under a minute, such as 45 s, is spoken
                // as one minute.
                if (minute == 0 && second > 0) {
                    minute = 1;
                }
                appendNumber(venuIds, decimalFormat.format(minute));
                venuIds.add(MINUTE);
            }

            // 停顿
            venuIds.add(NO_SOURCE);

            // 平均速度
            venuIds.add(AVERAGE_SPEED);
            // Metres per second times 3.6 is km/h: 5000 m in 1200 s gives 15.0, spoken as ten
            // five.
            double speed = distance / workout.getDuration() * 3.6;
            speed = AppUtils.roundTo(speed, 1);
            appendDecimal(venuIds, decimalFormat.format(speed));
            venuIds.add(AVERAGE_SPEED_UNIT);
        }

        return venuIds;
    }

    /**
     * 添加小数点，例如'1.00'正常播放
     */
    public static void appendDecimal(ArrayList<Integer> ids, String double2String) {
        // Reads the integer part as a whole number and the fraction digit by digit: "12.5" becomes
        // ten two, dot, five.
        int dotIndex = double2String.indexOf(".");
        if (dotIndex < 0) {
            appendNumber(ids, double2String);
        } else{
            appendNumber(ids, double2String.substring(0, dotIndex));
            ids.add(DOT);
            String right = double2String.substring(dotIndex + 1);
            for (int i = 0; i < right.length(); i++) {
                ids.add(DIGIT_IDS[Integer.valueOf(right.substring(i, i + 1))]);
            }
        }
    }

    public static void appendNumber(ArrayList<Integer> ids, String number) {
        // "0" alone is spoken as zero. The later checks see that entry as part of the starting
        // size and add nothing more.
        if ("0".equals(number)) {
            ids.add(DIGIT_IDS[0]);
        }
        // Splits at ten thousand: "123456" becomes "12", wan, "3456".
        if (number.length() > 4) {// 大于一万
            appendNumber(ids, number.substring(0, number.length() - 4));
            ids.add(WAN);
            appendNumber(ids, number.substring(number.length() - 4));
        } else {
            // digits[0] holds units and digits[3] thousands; positions beyond the number's length
            // stay null.
            String digits[] = new String[4];
            for (int i = 0; i < 4; i++) {
                int index = number.length() - 1 - i;
                if (index >= 0) {
                    digits[i] = number.substring(index, index + 1);
                }
            }

            // Marks where this call's output starts, so the checks below can tell whether this
            // call has spoken a digit yet.
            int size = ids.size();

            if (digits[3] != null) { // 千位
                if ("0".equals(digits[3])) {
                    // A zero thousands digit only arises for the lower part after wan. "100015"
                    // yields ten, wan, zero, one, ten, five.
                    if (!ids.isEmpty() && DIGIT_IDS[0] != ids.get(ids.size() - 1)) {
                        ids.add(DIGIT_IDS[0]);
                    }
                } else {
                    ids.add(DIGIT_IDS[Integer.valueOf(digits[3])]);
                    ids.add(THOUSAND);
                }
            }

            if (digits[2] != null) { // 百位
                if ("0".equals(digits[2])) {
                    // Adds one zero for a gap after spoken digits and collapses runs of zeros:
                    // "1005" becomes one thousand, zero, five.
                    if (ids.size() > size && DIGIT_IDS[0] != ids.get(ids.size() - 1)) {
                        ids.add(DIGIT_IDS[0]);
                    }
                } else {
                    ids.add(DIGIT_IDS[Integer.valueOf(digits[2])]);
                    ids.add(HUNDRED);
                }
            }

            if (digits[1] != null) { // 十位
                if ("0".equals(digits[1])) {
                    if (ids.size() > size && DIGIT_IDS[0] != ids.get(ids.size() - 1)) {
                        ids.add(DIGIT_IDS[0]);
                    }
                } else {
                    // 十位为首位且为1时省略"一"
                    int digitPosition = Integer.valueOf(digits[1]);
                    // A leading tens digit of 1 speaks only "ten", e.g. "15" is ten, five.
                    if (digitPosition != 1 || ids.size() > size) {
                        ids.add(DIGIT_IDS[digitPosition]);
                    }
                    ids.add(TEN);
                }
            }

            if (digits[0] != null) { // 个位
                // A units zero is silent: "1050" ends with five, ten.
                if ("0".equals(digits[0])) {
                    // intend to do nothing
                } else {
                    ids.add(DIGIT_IDS[Integer.valueOf(digits[0])]);
                }
            }

            // 去掉末尾多余的0
            if (ids.size() > size + 1 && DIGIT_IDS[0] == ids.get(ids.size() - 1)) {
                // "1000" produces one thousand and then zero from the hundreds place; that
                // trailing zero is removed here, leaving one thousand.
                ids.remove(ids.size() - 1);
            }

        }
    }

    /**
     * Only status 0 counts as a successful load. Such a load starts a playNext chain if none is
     * running, and a running chain later checks loadedSources for its head.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        BikeLogger.logInfo("vp", "onLoadComplete: sourceId = " + sampleId + " status = " + status);
        if (status == 0) {
            loadedSources.put(sampleId, true);
            if (!playing) {
                playing = true;
                playNext();
            }
        }
    }
}
