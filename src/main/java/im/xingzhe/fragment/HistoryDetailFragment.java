/*
 * Shows the summary of one workout on a detail tab: sport, server id, times, distance and
 * calories, plus optional sections for pace, speed, altitude, power, heart rate, cadence,
 * description and merged sub-workouts. onCreateView inflates the layout, binds the widget fields
 * through ButterKnife and installs two hidden five-tap handlers. onViewCreated, setWorkout and
 * updateWorkout all lead into renderWorkout, which stores the workout in a field and fills the
 * views. Pace, speed, altitude and power are loaded on an IO thread with RxJava and written on the
 * main thread, so they can appear after renderWorkout returns. The firstLoad flag decides whether
 * a newly created view pulls its workout from the host activity.
 */
package im.xingzhe.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.common.engin.resave.EnginUtil;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the WorkoutDetailActivity tab contract: the host pushes workouts through setWorkout
 * and updateWorkout, and queries getViews and isReady.
 */
public class HistoryDetailFragment extends BaseFragment implements WorkoutDetailActivity.WorkoutTab {

    /**
     * The widget fields carry no access modifier, so HistoryDetailFragment$$ViewInjector in the
     * same package can assign them. They stay null until onCreateView has run the injection.
     */
    @InjectView(R.id.typeView)
    TextView typeView;
    @InjectView(R.id.serverIDView)
    TextView serverIDView;
    @InjectView(R.id.validTimeView)
    TextView validTimeView;
    @InjectView(R.id.totalTimeView)
    TextView totalTimeView;
    @InjectView(R.id.startTimeView)
    TextView startTimeView;
    @InjectView(R.id.endTimeView)
    TextView endTimeView;
    @InjectView(R.id.distanceView)
    TextView distanceView;
    @InjectView(R.id.calorieView)
    TextView calorieView;
    //pace
    @InjectView(R.id.paceDataLayout)
    LinearLayout paceDataLayout;
    @InjectView(R.id.avgPaceView)
    TextView avgPaceView;
    @InjectView(R.id.minPaceView)
    TextView minPaceView;
    //speed
    @InjectView(R.id.speedLayout)
    LinearLayout speedLayout;
    @InjectView(R.id.validAvgSpeedView)
    TextView validAvgSpeedView;
    @InjectView(R.id.totalAvgSpeedView)
    TextView totalAvgSpeedView;
    @InjectView(R.id.maxSpeedView)
    TextView maxSpeedView;
    //altitude
    @InjectView(R.id.altitudeLayout)
    LinearLayout altitudeLayout;
    @InjectView(R.id.elevationGainView)
    TextView elevationGainView;
    @InjectView(R.id.elevationGossView)
    TextView elevationGossView;
    @InjectView(R.id.altitudeView)
    TextView altitudeView;
    @InjectView(R.id.gradeView)
    TextView gradeView;
    //heartrate
    @InjectView(R.id.heartrate_layout)
    LinearLayout heartrateLayout;
    @InjectView(R.id.maxHeartrateView)
    TextView maxHeartrateView;
    @InjectView(R.id.avgHeartrateView)
    TextView avgHeartrateView;
    //cadence
    @InjectView(R.id.cadence_layout)
    LinearLayout cadenceLayout;
    @InjectView(R.id.maxCadenceView)
    TextView maxCadenceView;
    @InjectView(R.id.avgCadenceView)
    TextView avgCadenceView;

    @InjectView(R.id.cadence_title)
    TextView cadenceTitleView;

    @InjectView(R.id.cadence_max_title)
    TextView maxCadenceTitleView;
    @InjectView(R.id.cadence_avg_title)
    TextView avgCadenceTitleView;

    //power
    @InjectView(R.id.power_layout)
    LinearLayout powerLayout;
    @InjectView(R.id.history_detail_power_tag)
    TextView powerTag;
    @InjectView(R.id.maxPowerView)
    TextView maxPowerView;
    @InjectView(R.id.avgPowerView)
    TextView avgPowerView;
    @InjectView(R.id.FTP_powerView)
    TextView FTPPowerView;
    @InjectView(R.id.NP_powerView)
    TextView NPPowerView;
    @InjectView(R.id.IF_powerView)
    TextView IFPowerView;
    @InjectView(R.id.VI_powerView)
    TextView VIPowerView;
    @InjectView(R.id.TSS_powerView)
    TextView TSSPowerView;
    @InjectView(R.id.descriptionLayout)
    LinearLayout descriptionLayout;
    @InjectView(R.id.descriptionView)
    TextView descriptionView;
    //合并运动
    @InjectView(R.id.mergeWorkoutLayout)
    LinearLayout mergeWorkoutLayout;

    @InjectView(R.id.mergeWorkoutItemLayout)
    LinearLayout mergeWorkoutItemLayout;
    @InjectView(R.id.tv_desc)
    TextView mTvDesc;

    private static final String TAG = "HistoryDetailFragment";

    private View rootView;
    /**
     * These formatters are used only from main-thread code in this class: the Rx subscribers
     * observe on the main thread, and formatDistance is called from renderWorkout.
     */
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    private DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");//保留三位小数
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat integerFormat = new DecimalFormat("0");

    /**
     * Last workout accepted by renderWorkout; the replay dialog reads its server id when OK is
     * pressed.
     */
    private IWorkout workout;

    /**
     * Stays true until updateWorkout renders successfully; while it is true, onViewCreated renders
     * the activity's current workout.
     */
    private boolean firstLoad = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_history_detail, container, false);
        // Injection must come before the listener setup below, which dereferences serverIDView and
        // mTvDesc.
        ButterKnife.inject(this, rootView);

        serverIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //replay
                v.removeCallbacks(resetServerIdClickCount);
                // Each tap cancels the pending reset and posts a new one, so the count only climbs
                // while taps come less than 500 ms apart, and a 500 ms pause sets it back to 0.
                // The count is cleared when the dialog opens, so five more taps are needed for
                // another dialog.
                v.postDelayed(resetServerIdClickCount, 500);
                serverIdClickCount += 1;

                if (serverIdClickCount < 5) {
                    return;
                }
                serverIdClickCount = 0;
                // The dialog asks for confirmation before replaying the workout, and it reads the
                // workout field at click time, so it acts on whatever renderWorkout stored last.
                new AlertDialog.Builder(getActivity())
                        .setMessage("您确定进行轨迹重算吗？")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // showPopupWindow is called right after replayWorkout is started,
                                // and the Runnable handed to replayWorkout is what dismisses the
                                // popup, so the popup stays until that Runnable runs.
                                EnginUtil.replayWorkout(workout.getServerId(), new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissPopupWindow();
                                    }
                                });
                                showPopupWindow("正在计算，请勿退出", false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        mTvDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Uses the same 500 ms tap window as the server id handler, but with its own
                // counter and reset Runnable.
                v.removeCallbacks(resetDescClickCount);
                v.postDelayed(resetDescClickCount, 500);
                descClickCount += 1;

                // This handler does not clear descClickCount when it opens the dialog, so each
                // further tap inside the 500 ms window opens another dialog until a pause resets
                // the count.
                if (descClickCount < 5) {
                    return;
                }

                // The flag is read once when the dialog is built and captured as final, so the OK
                // button writes its inverse (false becomes true, true becomes false). The dialog's
                // wording follows the value read here.
                final boolean showOtherSlope = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_show_other_slope", false);
                new AlertDialog.Builder(getActivity())
                        .setMessage("是否" + (showOtherSlope ? "关闭" : "开启") + "查看他人坡度分析？")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_show_other_slope", !showOtherSlope);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a successful updateWorkout, a recreated view skips this pull and keeps the
        // layout's initial content until the host calls setWorkout or updateWorkout again. The
        // cast requires the host to be a WorkoutDetailActivity; any other host throws
        // ClassCastException.
        if (firstLoad) {
            WorkoutDetailActivity activity = (WorkoutDetailActivity) getActivity();
            IWorkout workout = activity.getCurrentWorkout();
            renderWorkout(workout);
        }
    }

    @Override
    public void setWorkout(IWorkout workout) {
        // Renders without touching firstLoad, so only updateWorkout changes whether onViewCreated
        // pulls from the activity.
        renderWorkout(workout);
    }

    @Override
    public void updateWorkout(IWorkout workout) {
        // firstLoad changes only when renderWorkout returns true; a null workout or a fragment
        // that is not yet added leaves it set.
        if (renderWorkout(workout)) {
            firstLoad = false;
        }
    }

    @Override
    public void setShareMode(boolean shareMode) {

    }

    private boolean renderWorkout(final IWorkout workout) {
        // Returns false before touching any view when there is no workout or no attached host,
        // since getString below needs the fragment attached. Every later path returns true, even
        // though the Rx results arrive afterwards.
        if (workout == null || !isAdded() || isDetached()) {
            return false;
        }

        this.workout = workout;

        typeView.setText(SportTypeResources.getSportNameRes(workout.getSport()));
        String serverID;
        // Ids of 0 or below get the not-uploaded label instead of a # prefix; for example, 12345
        // shows as #12345.
        if (workout.getServerId() > 0) {
            serverID = "#" + workout.getServerId();
        } else {
            serverID = getString(R.string.workout_label_not_upload);
        }
        serverIDView.setText(serverID);
        //设置长按复制id
        if (workout.getServerId() > 0) {
            final String id = String.valueOf(workout.getServerId());
            // The long-click listener is replaced on each render and removed for workouts that are
            // not uploaded, so a stale id from an earlier workout is never copied. Returning
            // success consumes the long press only when the copy worked.
            serverIDView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean success = TextSpanUtils.copyToClipboard(v.getContext(), id);
                    if (success) {
                        App.getInstance().showToastRes(R.string.toast_copy_success);
                    }
                    return success;
                }
            });
        } else {
            serverIDView.setOnLongClickListener(null);
        }

        //设置速度或配速的标题
        if (workout.getSport() == 2 || workout.getSport() == 1) {
            // Sport codes 2 and 1 switch the cadence labels to the foot variants and also start
            // the pace computation; other sports keep the layout's labels.
            cadenceTitleView.setText(R.string.workout_detail_tag_cadence_foot);
            maxCadenceTitleView.setText(R.string.workout_detail_label_max_cadence_foot);
            avgCadenceTitleView.setText(R.string.workout_detail_label_avg_cadence_foot);

            // PaceTracker.loadWorkout runs on an IO thread, and the pace text is set on the main
            // thread. paceDataLayout is only ever made visible here, so when there are no pace
            // points, or the sport is neither code, it keeps the visibility it already had.
            Observable.just(workout)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<IWorkout, PaceTracker>() {
                        @Override
                        public PaceTracker call(IWorkout workout) {
                            PaceTracker paceTracker = new PaceTracker();
                            paceTracker.loadWorkout(workout);
                            return paceTracker;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PaceTracker>() {
                        @Override
                        public void call(PaceTracker paceTracker) {
                            if (paceTracker.hasPacePoints()) {
                                avgPaceView.setText(paceTracker.getAveragePace());
                                minPaceView.setText(paceTracker.getFastestPace());
                                paceDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

        // The extra info is fetched off the main thread and may be null, and both the altitude and
        // power branches check it for null before use.
        Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .map(new Func1<IWorkout, WorkoutExtraInfo>() {
                    @Override
                    public WorkoutExtraInfo call(IWorkout workout) {
                        return workout.getWorkoutExtraInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WorkoutExtraInfo>() {
                    @Override
                    public void call(WorkoutExtraInfo extraInfo) {

                        // The subscriber reads from the final workout parameter rather than the
                        // field, so each subscription uses the workout it was started for.
                        double maxSpeed = workout.getMaxSpeed();
                        //速度
                        if (maxSpeed > 0.0) {
                            // Multiplying by 3.6 turns metres per second into km/h; for example,
                            // 10 becomes 36.00.
                            maxSpeedView.setText(twoDecimalFormat.format(maxSpeed * 3.6));

                            // The moving average is distance in metres over duration in seconds,
                            // or 0 when the duration is 0. With 18000 m and 3600 s this gives 5
                            // m/s, shown as 18.00.
                            double validAvgSpeed = workout.getDuration() > 0 ? workout.getDistance() / workout.getDuration() : 0;
                            // The elapsed average divides by end minus start in milliseconds, then
                            // multiplies by 1000 to get metres per second. For example, 18000 m
                            // over 4000000 ms gives 4.5 m/s, shown as 16.20.
                            double totalAvgSeed = workout.getDistance() / (workout.getEndTime() - workout.getStartTime()) * 1000;
                            validAvgSpeedView.setText(twoDecimalFormat.format(validAvgSpeed * 3.6));
                            totalAvgSpeedView.setText(twoDecimalFormat.format(totalAvgSeed * 3.6));
                            speedLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedLayout.setVisibility(View.GONE);
                        }

                        //海拔
                        boolean showAlt = false;
                        if (extraInfo != null) {
                            // The altitude section is hidden when the extra info is missing or
                            // when the minimum and maximum altitude are equal.
                            showAlt = extraInfo.getMinAltitude() != extraInfo.getMaxAltitude();
                        }
                        if(showAlt){
                            // Casting to int truncates before abs, so a loss of -12.7 shows as 12.
                            // The plain {0} pattern uses the locale's number format, which can
                            // insert grouping separators, as in 1,234.
                            elevationGainView.setText(MessageFormat.format("{0}", Math.abs((int) workout.getElevationGain())));
                            elevationGossView.setText(MessageFormat.format("{0}", Math.abs((int) workout.getElevationLoss())));
                            //Max and Min altitude
                            altitudeView.setText(MessageFormat.format("{0,number,#.#} ~ {1,number,#.#}", extraInfo.getMinAltitude(), extraInfo.getMaxAltitude()));
                            //Max and Min Grade
                            gradeView.setText(MessageFormat.format("{0}% ~ {1}%", workout.getMinGrade(), workout.getMaxGrade()));
                            // The #.# pattern in the altitude range prints at most one decimal and
                            // drops a trailing zero, so 12.0 to 35.46 shows as 12 ~ 35.5.
                            altitudeLayout.setVisibility(View.VISIBLE);
                        }else{
                            altitudeLayout.setVisibility(View.GONE);
                        }

                        //功率
                        if (extraInfo != null && extraInfo.getMaxPower() > 0) {
                            powerLayout.setVisibility(View.VISIBLE);
                            maxPowerView.setText(integerFormat.format(extraInfo.getMaxPower()));
                            avgPowerView.setText(integerFormat.format(extraInfo.getAvgPower()));
                            // A power source of 1 selects the estimated-power tag; any other value
                            // uses the plain power tag.
                            boolean isEstimatedPower = workout.getPowerSource() == 1;
                            powerTag.setText(isEstimatedPower ? R.string.workout_detail_tag_estimate_power : R.string.workout_detail_tag_power);

                            // Each metric has a fixed precision: FTP as an integer, NP and TSS
                            // with one decimal, IF with three and VI with two. Rounding is
                            // half-even, so an IF of 0.8125 shows as 0.812.
                            FTPPowerView.setText(integerFormat.format(workout.getPowerFTP()));
                            NPPowerView.setText(oneDecimalFormat.format(workout.getPowerNP()));
                            IFPowerView.setText(threeDecimalFormat.format(workout.getPowerIF()));
                            VIPowerView.setText(twoDecimalFormat.format(workout.getPowerVI()));
                            TSSPowerView.setText(oneDecimalFormat.format(workout.getPowerTSS()));
                        } else {
                            powerLayout.setVisibility(View.GONE);
                        }
                    }
                });

        // Distance, calories, times, heart rate, cadence and description are set synchronously,
        // before any of the IO results above arrive.
        distanceView.setText(AppUtils.formatDistance(workout.getDistance()));
        // Calorie is divided by 1000 and rounded to the nearest integer; for example, 523600 shows
        // as 524 and 523400 as 523.
        calorieView.setText(String.valueOf(Math.round(workout.getCalorie() * 1f / 1000)));
        // Duration is in seconds and is scaled to milliseconds here, and the 1000L literal makes
        // the product a long. The total time uses end minus start directly, which is already in
        // milliseconds.
        validTimeView.setText(TimeFormatter.format(workout.getDuration() * 1000L, 2));
        totalTimeView.setText(TimeFormatter.format(workout.getEndTime() - workout.getStartTime(), 2));
        startTimeView.setText(TimeFormatter.format(workout.getStartTime(), 6));
        endTimeView.setText(TimeFormatter.format(workout.getEndTime(), 6));

        //心率
        int maxHeartrate = workout.getMaxHeartrate();
        // A maximum of 0 or below hides the section, so the average heart rate is shown only when
        // a positive maximum exists.
        if (maxHeartrate > 0) {
            maxHeartrateView.setText(String.valueOf(maxHeartrate));
            avgHeartrateView.setText(String.valueOf(workout.getAvgHeartrate()));
            heartrateLayout.setVisibility(View.VISIBLE);
        } else {
            heartrateLayout.setVisibility(View.GONE);
        }

        //步频
        int maxCadence = workout.getMaxCadence();
        // Cadence follows the same rule as heart rate: the section shows only for a positive
        // maximum. Its titles were already switched above for the two foot sport codes.
        if (maxCadence > 0) {
            maxCadenceView.setText(String.valueOf(maxCadence));
            avgCadenceView.setText(String.valueOf(workout.getAvgCadence()));
            cadenceLayout.setVisibility(View.VISIBLE);
        } else {
            cadenceLayout.setVisibility(View.GONE);
        }

        String workoutDescription = workout.getDescription();
        // TextUtils.isEmpty treats null and zero-length text alike, so both show the
        // no-description label.
        if (!TextUtils.isEmpty(workoutDescription)) {
            descriptionView.setText(workoutDescription);
        } else {
            descriptionView.setText(R.string.workout_detail_label_no_desc);
        }

        //合并运动数据
        if (workout.getCategory() == 1) {
            ArrayList<WorkoutMergeInfo> list = (ArrayList<WorkoutMergeInfo>) JSON.parseArray(workout.getMergeRecord(), WorkoutMergeInfo.class);

            if (list != null && list.size() > 0) {
                mergeWorkoutLayout.setVisibility(View.VISIBLE);
                // Old rows are removed first, so a repeated render does not append a second copy
                // of the list.
                mergeWorkoutItemLayout.removeAllViews();
                for (int j = 0; j < list.size(); j++) {
                    final WorkoutMergeInfo infoBean = list.get(j);
                    // Inflating against mergeWorkoutLayout without attaching gives the row
                    // LinearLayout layout parameters; the row is then added to
                    // mergeWorkoutItemLayout.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_merge_workout, mergeWorkoutLayout, false);

                    TextView mergeWorkoutTitle = (TextView) view.findViewById(R.id.mergeWorkoutTitle);
                    TextView mergeWorkoutDistance = (TextView) view.findViewById(R.id.mergeWorkoutDistance);
                    TextView mergeWorkoutNum = (TextView) view.findViewById(R.id.mergeWorkoutNum);
                    // Rows are numbered from 1, so the first entry gets j + 1 = 1.
                    mergeWorkoutTitle.setText(getString(R.string.workout_merge_data_show_num, j + 1));
                    mergeWorkoutDistance.setText(formatDistance(infoBean.getDistance()));
                    mergeWorkoutNum.setText(getString(R.string.workout_merge_data_workout_num, String.valueOf(infoBean.getServerId())));
                    mergeWorkoutItemLayout.addView(view);
                }
            } else {
                mergeWorkoutLayout.setVisibility(View.GONE);
            }
        } else {
            mergeWorkoutLayout.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Uses three ranges. Above 10000 m it gives whole kilometres, truncated (12345.6 gives 12km).
     * Above 1000 m up to 10000 it gives two decimals (2500 gives 2.50km, 10000 gives 10.00km).
     * Otherwise it gives whole metres, truncated (1000 gives 1000m, 999.9 gives 999m).
     */
    private String formatDistance(double distance) {
        if (distance > 10000) {
            return (int) (distance / 1000) + "km";
        } else if (distance > 1000) {
            return twoDecimalFormat.format(distance / 1000) + "km";
        }

        return (int) distance + "m";
    }

    @Override
    public List<View> getViews() {
        // Returns null, so this tab hands no view list to callers of WorkoutTab.getViews.
        return null;
    }

    @Override
    public boolean isReady() {
        // Reports ready every time, whether or not a workout has been rendered.
        return true;
    }

    /**
     * Tap counter for the server id handler, zeroed by the Runnable that the handler posts 500 ms
     * after the latest tap. Posted Runnables run on the main thread, the same thread as the
     * clicks, so the counter is read and written from one thread.
     */
    private int serverIdClickCount = 0;
    private Runnable resetServerIdClickCount = new Runnable() {
        @Override
        public void run() {
            serverIdClickCount = 0;
        }
    };
    /**
     * The description handler has its own counter and reset, kept apart from the server id pair so
     * taps on one view never count toward the other.
     */
    private int descClickCount = 0;
    private Runnable resetDescClickCount = new Runnable() {
        @Override
        public void run() {
            descClickCount = 0;
        }
    };
}
