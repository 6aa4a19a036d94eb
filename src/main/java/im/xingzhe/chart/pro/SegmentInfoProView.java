/*
 * Shows one track segment's result: elapsed time, average speed, a match percentage, the best
 * workout's time and rank, and the lushu title. initViews inflates the layout from getLayoutId and
 * binds six labels, and bindSegment fills them from a TrackSegment.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.util.TimeFormatter;

import java.text.DecimalFormat;

/**
 * 分段详情。
 */
public class SegmentInfoProView extends LinearLayout {
    protected TextView detailTime;
    protected TextView avgSpeed;
    //匹配度。
    protected TextView similarity;
    protected TextView bestGrade;
    protected TextView bestRank;
    protected TextView lushuName;

    /**
     * Two fixed decimals for the average speed; for example, 25.5 shows as 25.50.
     */
    protected DecimalFormat speedFormat = new DecimalFormat("0.00");

    public SegmentInfoProView(Context context) {
        super(context);
        initViews(context);
    }

    public SegmentInfoProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SegmentInfoProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SegmentInfoProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        setOrientation(LinearLayout.VERTICAL);

        detailTime = (TextView) findViewById(R.id.segment_detail_time);
        avgSpeed = (TextView) findViewById(R.id.segment_detail_avg_speed);
        similarity = (TextView) findViewById(R.id.segment_detail_similarity);
        bestGrade = (TextView) findViewById(R.id.segment_best_grade);
        bestRank = (TextView) findViewById(R.id.segment_best_rank);
        lushuName = (TextView) findViewById(R.id.segment_lushu_name);
    }

    //设置详细信息。
    public void bindSegment(TrackSegment trackSegment) {
        if (trackSegment == null) {
            return;
        }

        String time = TimeFormatter.formatDuration(trackSegment.getDuration(), 2);
        detailTime.setText(time);
        avgSpeed.setText(speedFormat.format(trackSegment.getAvs()));
        //匹配度的计算
        DecimalFormat similarFormat = new DecimalFormat("00%");
        // The rank is divided by the challenge count; values above 1 become 1, values at or below
        // 0 become 0, and positive values under 0.01 become 0.01. The label shows one minus the
        // result in the 00% pattern. Example: rank 3 of 20 gives 0.15 and shows 85%; rank 1 of
        // 1000 gives 0.001, clamps to 0.01 and shows 99%; a rank at or above the count shows 00%.
        float similarity = trackSegment.getRank() * 1.0f / trackSegment.getChallengeCount();
        if (similarity > 1) {
            similarity = 1.0f;
        } else if (similarity <= 0.0f) {
            similarity = 0.0f;
        } else if (similarity < 0.01f) {
            similarity = 0.01f;
        }
        this.similarity.setText(similarFormat.format(1-similarity));

        TrackSegment.BestWorkout bestWorkout = trackSegment.getBestWorkout();
        // Without a best workout, the best time and rank labels keep their previous text.
        if (bestWorkout != null) {
            String gradeText = TimeFormatter.formatDuration(bestWorkout.getDuration(), 2);
            bestGrade.setText(gradeText);
            String rankText = getResources().getString(R.string.segment_rank_placeholder, String.valueOf(bestWorkout.getRank()));
            bestRank.setText(rankText);
        }
        lushuName.setText(trackSegment.getLushuTitle());
    }

    protected int getLayoutId() {
        return R.layout.layout_share_pro_segment_info;
    }
}
