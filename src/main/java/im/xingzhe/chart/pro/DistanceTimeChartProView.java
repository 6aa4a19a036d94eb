/*
 * Builds the high-resolution summary panel for a shared track. Construction inflates the layout
 * chosen by getLayoutId and caches its text and icon views. bindWorkout then fills those views
 * from an IWorkout, so it needs a fully constructed view. The sport code decides which metrics
 * fill the middle slots and which icons show. Upload status and the isFitWorkout flag decide how
 * the hot value and the per-km panel appear.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;

import java.text.DecimalFormat;

/**
 * 轨迹分享高分辨率:距离图表+速度+时间
 */

public class DistanceTimeChartProView extends LinearLayout {
    /**
     * Kept by initViews so that bindWorkout can read string resources.
     */
    Context context;
    protected TextView distanceText;
    protected TextView avgSpeedText;
    protected TextView elevationGainText;
    protected TextView durationText;
    protected TextView hotText;
    /* km消耗 */
    protected TextView kmHotText;
    protected TextView kmHotLabel;
    protected TextView avgSpeedLabel;
    protected TextView elevationGainLabel;
    protected ImageView avgSpeedIcon;
    protected ImageView calorieIcon;
    protected ImageView elevationGainIcon;
    protected ImageView paceIcon;
    //公里消耗布局
    private RelativeLayout kmHotLayout;

    /**
     * Always prints at least one integer digit and exactly two decimals, so 0 becomes "0.00".
     * Rounding uses DecimalFormat's default HALF_EVEN mode.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public DistanceTimeChartProView(Context context) {
        super(context);
        initViews(context);
    }

    public DistanceTimeChartProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DistanceTimeChartProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DistanceTimeChartProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor calls this. An override of getLayoutId therefore runs before the
     * subclass's own field initialisers and must not rely on them. Passing this as the root
     * attaches the inflated views to this LinearLayout.
     */
    protected void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        this.setOrientation(LinearLayout.VERTICAL);
        distanceText = (TextView) findViewById(R.id.workout_detail_distance);
        avgSpeedText = (TextView) findViewById(R.id.workout_detail_avg_speed);
        elevationGainText = (TextView) findViewById(R.id.workout_detail_elevation_gain);
        durationText = (TextView) findViewById(R.id.workout_detail_duration);
        hotText = (TextView) findViewById(R.id.workout_hot_text);
        avgSpeedLabel = (TextView) findViewById(R.id.workout_detail_avg_speed_label);
        elevationGainLabel = (TextView) findViewById(R.id.workout_detail_elevation_gain_label);
        avgSpeedIcon = (ImageView) findViewById(R.id.workout_detail_avg_speed_img);
        calorieIcon = (ImageView) findViewById(R.id.workout_detail_avg_calorie_img);
        elevationGainIcon = (ImageView) findViewById(R.id.workout_detail_elevation_gain_img);
        paceIcon = (ImageView) findViewById(R.id.workout_detail_pace_img);
        kmHotLayout = (RelativeLayout) findViewById(R.id.rl_km_hot);
        kmHotText = (TextView) findViewById(R.id.ftv_km_hot);
        kmHotLabel = (TextView) findViewById(R.id.tv_km_hot_label);
    }

    public void bindWorkout(IWorkout workout, boolean isFitWorkout) {
        // Zero or negative duration gives "0.00". Example: 7200 over 720 gives 10, times 3.6 is
        // 36, shown as "36.00". Sports that show calories overwrite this string later.
        String avgSpeedStr = decimalFormat.format(workout.getDuration() > 0 ? (workout.getDistance() / workout.getDuration()) * 3.6 : 0);//保留两位小数
        String elevationGain = String.valueOf((int) workout.getElevationGain());
        // Divides by 1000 as a float and rounds: 2345 gives 2.345, then 2; 2500 gives 2.5, which
        // rounds up to 3.
        String calorieGain = String.valueOf(Math.round(workout.getCalorie() * 1.0f / 1000));
        // Multiplying by the long 1000L keeps the product in long arithmetic, so large durations
        // do not overflow int.
        String duration = TimeFormatter.formatDuration(workout.getDuration() * 1000L, 2);
        String hot = String.valueOf((int) (float) workout.getCreditsInt());

        String avgSpeed;
        String elevationGainOrPace;
        // Each branch sets both labels and all four icons, so rebinding the view with another
        // sport resets them. Codes 3, 8 and any unlisted code get the speed and elevation gain
        // layout.
        switch (workout.getSport()) {
            // Code 2 puts calories in the speed slot and replaces the elevation value with the
            // average pace from a PaceTracker loaded with this workout.
            case 2:
                PaceTracker paceTracker = new PaceTracker();
                paceTracker.loadWorkout(workout);
                elevationGain = paceTracker.getAveragePace();
                avgSpeed = getResources().getString(R.string.workout_share_pro_label_calorie);
                elevationGainOrPace = getResources().getString(R.string.pace);
                avgSpeedStr = calorieGain;
                avgSpeedIcon.setVisibility(View.GONE);
                calorieIcon.setVisibility(View.VISIBLE);
                elevationGainIcon.setVisibility(View.GONE);
                paceIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                avgSpeed = getResources().getString(R.string.workout_share_pro_label_speed);
                elevationGainOrPace = getResources().getString(R.string.workout_share_pro_label_elevation_gain);
                avgSpeedIcon.setVisibility(View.VISIBLE);
                calorieIcon.setVisibility(View.GONE);
                elevationGainIcon.setVisibility(View.VISIBLE);
                paceIcon.setVisibility(View.GONE);
                break;
            // Code 1 shows calories instead of speed but keeps elevation gain.
            case 1:
                avgSpeed = getResources().getString(R.string.workout_share_pro_label_calorie);
                elevationGainOrPace = getResources().getString(R.string.workout_share_pro_label_elevation_gain);
                avgSpeedStr = calorieGain;
                avgSpeedIcon.setVisibility(View.GONE);
                calorieIcon.setVisibility(View.VISIBLE);
                elevationGainIcon.setVisibility(View.VISIBLE);
                paceIcon.setVisibility(View.GONE);
                break;
            case 8:
            default:
                avgSpeed = getResources().getString(R.string.workout_share_pro_label_speed);
                elevationGainOrPace = getResources().getString(R.string.workout_share_pro_label_elevation_gain);
                avgSpeedIcon.setVisibility(View.VISIBLE);
                calorieIcon.setVisibility(View.GONE);
                elevationGainIcon.setVisibility(View.VISIBLE);
                paceIcon.setVisibility(View.GONE);
                break;
        }

        // avgSpeed and elevationGainOrPace hold label text; avgSpeedStr and elevationGain hold the
        // values for whichever metrics the switch chose.
        distanceText.setText(AppUtils.formatDistance(workout.getDistance()));
        avgSpeedText.setText(avgSpeedStr);
        elevationGainText.setText(elevationGain);
        avgSpeedLabel.setText(avgSpeed);

        elevationGainLabel.setText(elevationGainOrPace);

        durationText.setText(duration);
        // Only Workout instances check upload status. Other IWorkout types show the integer hot
        // value and leave the text colour and the per-km panel unchanged.
        if(workout instanceof Workout) {
            if (workout.getUploadStatus() == Enums.UploadStatus.Uploaded) {
                hotText.setTextColor(getResources().getColor(R.color.theme_classic_heart_rate));
                if (isFitWorkout) {
                    // FIT workouts show the fractional credits to two decimals instead of the
                    // integer value; for example, 3.456 shows as "3.46".
                    DecimalFormat df = new DecimalFormat("0.00");
                    hotText.setText(df.format(((Workout) workout).getCredits()));
                    // kmHotLayout is shown only here when a per-km value exists and set invisible
                    // when it does not or in the not-uploaded branch; otherwise it keeps the
                    // visibility it has from the layout.
                    if (((Workout) workout).getAvgHeatKm() > 0.0) {
                        kmHotLayout.setVisibility(VISIBLE);
                        //有公里消耗,则显示
                        kmHotText.setText("" + ((Workout) workout).getAvgHeatKm());
                    } else {
                        kmHotLayout.setVisibility(INVISIBLE);
                    }
                } else {
                    hotText.setText(hot);
                }
            } else {
                hotText.setTextColor(getResources().getColor(R.color.grey_999999));
                // Not uploaded: the hot slot shows a grey notice. Range 0 to 3 of the text gets a
                // 16 dp size span, converted to pixels with the application instance.
                String text = context.getString(R.string.hot_not_upload);
                hotText.setText(TextSpanUtils.setSizeSpan(text, DensityUtil2.dp2px(
                        App.getInstance(), 16f), 0, 3));
                // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
                kmHotLayout.setVisibility(INVISIBLE);
            }
        }else{
            hotText.setText(hot);
        }

    }

    protected int getLayoutId() {
        // Light layout; DistanceTimeChartProDarkView returns its dark counterpart.
        return R.layout.layout_share_pro_distance_speed_time;
    }

}
