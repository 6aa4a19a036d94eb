/*
 * Builds a vertical table of pace splits from a PaceTracker: a header with average and fastest
 * pace, then one row per pace point whose bar length grows with the split's duration. Workouts
 * with a non-zero category and a merge record are split into numbered groups, each with its own
 * header and rows computed from a reused tracker. The track-point hooks of the chart base class
 * return neutral values, so only bindWorkout fills the view. Layouts, colors and bar widths come
 * from protected getters that subclasses may override.
 */
package im.xingzhe.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.PacePoint;
import im.xingzhe.model.json.WorkoutMergeInfo;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.shape.ShapeFactory;

import java.util.List;

/**
 * 配速分段图
 */
public class PaceChatView extends BaseChartView {
    private static final String TAG = "PaceChatView";


    protected TextView chartTitle;
    protected TextView avgPace;// 平均配速
    protected TextView minPace;// 最快配速



    public PaceChatView(Context context) {
        this(context, null);
    }

    public PaceChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaceChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ITrackPoint createPointAt(ITrackPoint startPoint, double distance) {
        // do nothing
        return null;
    }

    @Override
    protected double getPointDistance(ITrackPoint trackPoint) {
        // do nothing
        return 0;
    }

    @Override
    public void setPointData(List<ITrackPoint> points, List<Double> distanceList) {
        // no op
    }

    /**
     * Can be called again to rebind. initContext is called before any inflation that reads the
     * inherited context field.
     */
    public void bindWorkout(PaceTracker paceTracker) {
        super.initContext(getContext());

        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(getResources().getColor(getBackgroundColor()));

        View chartHeaderView = LayoutInflater.from(context).inflate(getTitleLayout(), null);
        chartTitle = (TextView) chartHeaderView.findViewById(R.id.sportChartTitle);
        avgPace = (TextView) chartHeaderView.findViewById(R.id.avgPaceView);
        minPace = (TextView) chartHeaderView.findViewById(R.id.minPaceView);

        avgPace.setText(paceTracker.getAveragePace());
        minPace.setText(paceTracker.getFastestPace());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Clearing happens after the header is inflated but before it is added, so a rebind never
        // stacks a second header or old rows.
        removeAllViews();
        addView(chartHeaderView, layoutParams);

        List<PacePoint> pacePoints = paceTracker.getPacePoints();

        IWorkout workout = paceTracker.getWorkout();
        // Category 0 always shows one flat list, whatever merge record it carries; other
        // categories do too when the record is null or empty.
        if (workout.getCategory() == 0) {
            addPaceItems(paceTracker, pacePoints);
        } else {
            String mergeInfoJson = workout.getMergeRecord();

            if (TextUtils.isEmpty(mergeInfoJson)) {
                addPaceItems(paceTracker, pacePoints);
            } else {

                // The record is a JSON array of WorkoutMergeInfo; each element becomes one group,
                // numbered in array order.
                List<WorkoutMergeInfo> mergeInfos = JSON.parseArray(mergeInfoJson, WorkoutMergeInfo.class);

                // One tracker is shared by all groups; it is reloaded with each group's info and
                // points before addPaceItems reads its fastest, slowest and distance values.
                PaceTracker mergePaceTracker = new PaceTracker();
                for (int groupId = 0; groupId < mergeInfos.size(); groupId++) {
                    WorkoutMergeInfo mergeInfo = mergeInfos.get(groupId);

                    addGroupHeader(groupId);

                    // subList takes the half-open range [paceStart, paceEnd) of the full list and
                    // throws IndexOutOfBoundsException unless 0 ≤ paceStart ≤ paceEnd ≤ size; e.g.
                    // start 0 and end 5 take the first five points.
                    List<PacePoint> segPacePoints = pacePoints.subList(mergeInfo.getPaceStart(), mergeInfo.getPaceEnd());
                    mergePaceTracker.loadMerged(mergeInfo, segPacePoints);

                    addPaceItems(mergePaceTracker, segPacePoints);
                }
            }
        }

    }

    /**
     * 添加 header 信息
     *
     * @param groupId 合计组对应的 id 从0开始
     */
    private void addGroupHeader(int groupId) {
        View headerView = LayoutInflater.from(context)
                .inflate(getGroupHeaderLayout(), this, false);

        TextView headerTV = (TextView) headerView
                .findViewById(R.id.pace_group_header_text);

        // Group ids start at 0 but are shown from 1, e.g. the first group reads as number 1.
        int idx = groupId + 1;
        headerTV.setText(context.getString(R.string.workout_merge_data_show_num, idx));

        addView(headerView);
    }

    /**
     * 添加配速节点
     */
    private void addPaceItems(PaceTracker paceTracker, List<PacePoint> pacePoints) {
        // Running elapsed time: each row shows the cumulative duration up to and including its
        // split, with each point's duration multiplied by 1000 before it is added.
        long totalTime = 0L;
        // Set to 1 once a row is highlighted as fastest, so later splits with the same fastest
        // duration stay plain.
        int minTimeFlag = 0;

        for (int i = 0; i < pacePoints.size(); i++) {
            PacePoint point = pacePoints.get(i);
            totalTime += point.getDuration() * 1000L;

            View chatValueView = LayoutInflater.from(context).inflate(getValueLayout(), null);

            TextView kmView = (TextView) chatValueView.findViewById(R.id.kmView);// 统计距离 如 1km
            RelativeLayout paceLayout = (RelativeLayout) chatValueView.findViewById(R.id.paceLayout);// 容器控件
            RelativeLayout paceBgView = (RelativeLayout) chatValueView.findViewById(R.id.paceBgView);// 配速时间背景控件，通过测量宽度展示配速时间长度
            TextView paceView = (TextView) chatValueView.findViewById(R.id.paceView);// 配速时间
            TextView durationView = (TextView) chatValueView.findViewById(R.id.durationView);// 记录时间

            TextView tvFastest = (TextView) chatValueView.findViewById(R.id.tv_fastest);// 最快配速提示：最快配速/半马配速/全马配速
            TextView ftvMarathon = (TextView) chatValueView.findViewById(R.id.ftv_marathon);// 半马/全马配速

            paceLayout.setBackground(ShapeFactory.create(context)
                    .setColor(getBarColor())
                    .setCornerRadius(4.0F)
                    .build());

            // Types 2 and 3 differ only in color and label: the distance label becomes the
            // marathon name, the average tag is shown, the pace moves into ftvMarathon and the
            // normal pace view is hidden.
            if (point.getType() == 2) {// 半马
                paceBgView.setBackground(ShapeFactory.create(context)
                        .setColor(R.color.pace_chart_half_marathon_color)
                        .setCornerRadius(4.0F)
                        .build());

                kmView.setTextColor(context.getResources().getColor(R.color.pace_chart_half_marathon_color));
                kmView.setText(R.string.workout_chart_pace_half_marathon);
                durationView.setTextColor(context.getResources().getColor(R.color.pace_chart_half_marathon_color));
                tvFastest.setVisibility(View.VISIBLE);
                tvFastest.setText(R.string.sport_avg);
                ftvMarathon.setVisibility(View.VISIBLE);
                ftvMarathon.setText(point.getPaceFormat());
                paceView.setVisibility(View.GONE);


            } else if (point.getType() == 3) {// 全马
                paceBgView.setBackground(ShapeFactory.create(context)
                        .setColor(R.color.pace_chart_full_marathon_color)
                        .setCornerRadius(4.0F)
                        .build());

                kmView.setTextColor(context.getResources().getColor(R.color.pace_chart_full_marathon_color));
                kmView.setText(R.string.workout_chart_pace_full_marathon);
                durationView.setTextColor(context.getResources().getColor(R.color.pace_chart_full_marathon_color));
                tvFastest.setVisibility(View.VISIBLE);
                tvFastest.setText(R.string.sport_avg);
                ftvMarathon.setVisibility(View.VISIBLE);
                ftvMarathon.setText(point.getPaceFormat());
                paceView.setVisibility(View.GONE);
            } else {// 普通路程

                paceView.setVisibility(View.VISIBLE);
                kmView.setTextColor(context.getResources().getColor(getTextColor()));

                // A split is drawn in the default blue unless its duration equals the tracker's
                // fastest duration and it is not type 4, so type 4 never gets the fastest
                // highlight.
                if (point.getDuration() != paceTracker.getFastestDuration() || point.getType() == 4) {// 全程配速 或者 普通路程
                    paceBgView.setBackground(ShapeFactory.create(context)
                            .setColor(R.color.blue_11aefa)
                            .setCornerRadius(4.0F)
                            .build());
                } else {
                    if (minTimeFlag == 0) {// 最快配速只显示一个
                        paceBgView.setBackground(ShapeFactory.create(context)
                                .setColor(getHighlightColor())
                                .setCornerRadius(4.0F)
                                .build());
                        tvFastest.setVisibility(View.VISIBLE);
                        tvFastest.setText(R.string.workout_chart_pace_min_duration);

                        minTimeFlag = 1;
                    }
                }

                // Labels use the 1-based index, except type 4, which shows the tracker's formatted
                // total distance.
                int pNumber = point.getIndex() + 1;
                String p;
                if (point.getType() == 4) {// 全程配速
                    p = AppUtils.formatDistance(paceTracker.getDistance());
                } else {
                    p = String.valueOf(pNumber);
                }

                // The suffix depends on pNumber only: index 4 gives pNumber 5 and the label 5k,
                // and index 2 gives just 3.
                if (pNumber % 5 == 0) {// 每个5个路程加singe 千 单位
                    kmView.setText(p + "k");
                } else {
                    kmView.setText(p);
                }
                durationView.setTextColor(getResources().getColor(getTextColor()));
            }
            // Set for every type, though the view is hidden for types 2 and 3.
            paceView.setText(point.getPaceFormat());

            String timeStr = TimeFormatter.formatDuration(totalTime, 2);
            durationView.setText(timeStr);

            float scale;
            // Bar length grows with duration relative to the slowest split, so slower splits draw
            // longer bars; e.g. with widths 120 and 250, duration 300 and slowest 400 give scale
            // 0.75 and 120 + 130 × 0.75 = 217.5 dp. A zero slowest duration uses full width
            // instead of dividing by zero.
            if (paceTracker.getSlowestDuration() == 0L) {
                scale = 1;
            } else {
                scale = point.getDuration() / (float) paceTracker.getSlowestDuration();
            }
            float barWidth = getMinBarWidth() + (getMaxBarWidth() - getMinBarWidth()) * scale;
            // Widths are in dp and converted to pixels; the height fills the row.
            RelativeLayout.LayoutParams bgViewParam = new RelativeLayout.LayoutParams(DensityUtil2.dp2px(barWidth), LayoutParams.MATCH_PARENT);
            paceBgView.setLayoutParams(bgViewParam);

            addView(chatValueView);
            // Inherited flag set once at least one row is added; an empty point list leaves it
            // unchanged.
            dataLoaded = true;
        }
    }

    /**
     * Resource hooks for subclasses: layouts, colors and the bar width range can be swapped
     * without touching the row-building logic.
     */
    protected int getTitleLayout() {
        return R.layout.pace_chat_title_item;
    }

    protected int getGroupHeaderLayout() {
        return R.layout.pace_chart_group_header;
    }

    protected int getValueLayout() {
        return R.layout.pace_chat_value_item;
    }

    protected int getBackgroundColor() {
        return R.color.md_grey_300;
    }

    protected int getTextColor() {
        return R.color.grey_556174;
    }

    protected int getHighlightColor() {
        return R.color.grey_556174;
    }

    protected int getBarColor() {
        return R.color.grey_f7f7f7;
    }

    /**
     * Bar widths are in dp; the slowest split reaches the maximum and a zero-duration split sits
     * at the minimum.
     */
    protected int getMaxBarWidth() {
        return 250;
    }

    protected int getMinBarWidth() {
        return 120;
    }
}
