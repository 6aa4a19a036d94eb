/*
 * Builds shareable PNG-style bitmaps of a workout or segment summary by inflating a share layout
 * off-screen, filling its header, charts and icon rows, and snapshotting it. The two public
 * builders each return an RxJava Observable that hops between threads: io for blocking image
 * loads, the main thread for view updates, computation for icon assembly, and io again for the
 * final capture and down-scaling to at most SHARE_IMG_WIDTH pixels. The helpers below them merge
 * icon resources into one horizontal Drawable row, render an event card to a file, and map sport
 * codes to icon resources. Nothing runs until a caller subscribes to a returned Observable.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.CircleCountingProAdapter;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.pro.CadenceChartProView;
import im.xingzhe.chart.pro.DistanceTimeChartProView;
import im.xingzhe.chart.pro.HeartRateChartProView;
import im.xingzhe.chart.pro.PaceChatProView;
import im.xingzhe.chart.pro.PowerChartProView;
import im.xingzhe.chart.pro.RoadTypeSectionProView;
import im.xingzhe.chart.pro.SegmentInfoProView;
import im.xingzhe.chart.pro.SpeedAltitudeChartProView;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.repository.WorkoutAnalysisPresenter;
import im.xingzhe.mvp.view.adapter.SegmentMatchAdapter;
import im.xingzhe.util.shape.ShapeFactory;
import im.xingzhe.util.ui.MedalUtil;
import im.xingzhe.view.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * 分享图像
 */

public class ShareImageHelper {

    /**
     * Share mode selector passed as shareType; the builders only compare against
     * SHARE_TYPE_SEGMENT, so any other value, including this one, takes the workout path.
     */
    public static final int SHARE_TYPE_WORKOUT = 1;
    public static final int SHARE_TYPE_SEGMENT = 2;


    /**
     * Upper bound in pixels for the width of the final share bitmap; wider captures are scaled
     * down to it, narrower ones are left at their size.
     */
    private static final int SHARE_IMG_WIDTH    = 720;

    /**
     * Pro-style share image builder whose layout and colours come from templateStyle via
     * inflateProTemplate. Views are looked up once and captured as finals so every later Rx stage
     * writes into the same layout instance, which the last stage snapshots. Returns null, not an
     * Observable, when workout or user is null, so callers must check before subscribing. In
     * segment mode the workout must be a WorkoutOther, since a later stage casts it to that type.
     * The showCadence parameter is not read anywhere in the method.
     */
    public static Observable<Bitmap> createProShareImage(final Activity activity, final Bitmap mapImage,
                                                         final int shareType, final User user, final IWorkout workout, final TrackSegment segment, final TrackSegment teamSegment, boolean showCadence, int templateStyle) {
        if (workout == null || user == null) {
            return null;
        }
        // Index 0 holds the inflated ViewGroup and index 1 a Boolean that is true for light
        // templates; the casts here depend on that order.
        Object[] templateAndTheme = inflateProTemplate(activity, templateStyle);
        final ViewGroup share_layout = (ViewGroup) templateAndTheme[0];
        boolean isLightTheme = (boolean)templateAndTheme[1];
        final RelativeLayout rl_maxview = share_layout.findViewById(R.id.rl_maxview);
        final ImageView iv_sport_type_icon= share_layout.findViewById(R.id.share_sport_type_icon);
        final TextView segment_lushu_title= share_layout.findViewById(R.id.segment_lushu_title);
        final UserAvatarView share_user_avatar = share_layout.findViewById(R.id.userAvatar);
        final TextView share_user_name = share_layout.findViewById(R.id.share_user_name);
        final TextView share_user_date= share_layout.findViewById(R.id.share_user_date);
        final ImageView share_workout_sport_type = share_layout.findViewById(R.id.workout_sport_type);
        final TextView share_user_movement_summary= share_layout.findViewById(R.id.share_user_movement_summary);
        final ImageView share_user_medal = share_layout.findViewById(R.id.share_user_medal);
        final ImageView share_source_types = share_layout.findViewById(R.id.iv_source_types);
        final DistanceTimeChartProView distanceTimeTrendChart =  share_layout.findViewById(R.id.distanceTimeChartProView);
        final SegmentInfoProView mSegmentInfoProView  =  share_layout.findViewById(R.id.segmentInfoProView);
        final SpeedAltitudeChartProView speedAltitudeChart = share_layout.findViewById(R.id.speedAltitudeView);
        final RoadTypeSectionProView roadTypeSection = share_layout.findViewById(R.id.roadTypeSectionProView);
        final PaceChatProView paceChart = share_layout.findViewById(R.id.paceChartView);
        final HeartRateChartProView heartRateChart = share_layout.findViewById(R.id.heartrateChartView);
        final CadenceChartProView cadenceChart = share_layout.findViewById(R.id.cadenceChartView);
        final PowerChartProView powerChartProView = share_layout.findViewById(R.id.powerChartView);
        final LinearLayout ll_circle_counting_title = share_layout.findViewById(R.id.ll_circle_counting_title);
        final TextView tv_share_title = share_layout.findViewById(R.id.tv_share_title);
        final PinnedHeaderRecyclerView circle_counting_list = share_layout.findViewById(R.id.circle_counting_list);
        final ImageView share_map = share_layout.findViewById(R.id.share_map);
        final TextView share_workout_id = share_layout.findViewById(R.id.share_workout_id);
        final TextView tvp = share_layout.findViewById(R.id.versionView);
        final RecyclerView rv_segment = share_layout.findViewById(R.id.rv_segment);

        // Segment mode reveals the sport icon and route title; workout mode reveals the
        // distance/time chart instead. The next block repeats the branch for the summary label and
        // the segment info view.
        if (shareType == SHARE_TYPE_SEGMENT) {
            iv_sport_type_icon.setVisibility(View.VISIBLE);
            segment_lushu_title.setVisibility(View.VISIBLE);
        } else {
            distanceTimeTrendChart.setVisibility(View.VISIBLE);
        }

        if(shareType == SHARE_TYPE_SEGMENT){
            mSegmentInfoProView.setVisibility(View.VISIBLE);
            share_user_movement_summary.setText(activity.getResources().getString(R.string.share_pro_segment_analysis));
        }else{
            distanceTimeTrendChart.setVisibility(View.VISIBLE);
            share_source_types.setVisibility(View.VISIBLE);
            share_user_movement_summary.setText(activity.getResources().getString(R.string.workout_share_pro_movement_summary));
        }

        // In segment mode a null segment leaves the title and segment info view unbound although
        // they were made visible above.
        if(shareType == SHARE_TYPE_SEGMENT){
            if(segment != null){
                segment_lushu_title.setText(segment.getLushuTitle());
                mSegmentInfoProView.bindSegment(segment);
            }
        }else {
            //单次轨迹分享 距离/时间
            distanceTimeTrendChart.bindWorkout(workout,false);
        }
        // The light/dark flag from the template picks between the two icon sets; see
        // getSportIconForTheme for which flag value returns which suffix.
        share_workout_sport_type.setImageResource(getSportIconForTheme(workout.getSport(), isLightTheme));
        // Version label is prefixed with "v", giving for example "v" followed by whatever
        // getVersionName returns.
        tvp.setText("v" + App.getInstance().getVersionName());


        // A map taller than 260dp gets a fixed 260dp-high ImageView; for example at density 3 the
        // limit is 780px, so a 900px-tall capture is shown in a 780px box. Shorter maps keep the
        // layout's own sizing.
        if (mapImage != null) {
            //截图高度不小于260dp时限制为260dp
            if(mapImage.getHeight() >= DensityUtil2.dp2px(260)){
                // These params are freshly created, so any RelativeLayout rules declared for
                // share_map in XML are not carried over once they are applied.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.height=DensityUtil2.dp2px(260);
                share_map.setLayoutParams(layoutParams);
            }
            share_map.setImageBitmap(mapImage);
        }
        share_user_avatar.setUserLevelText(user.getLevel());
        share_user_name.setText(user.getName());
        // If formatting the title throws, the exception is printed and the date label keeps
        // whatever text the layout inflated with, so the image is still produced.
        try{
            share_user_date.setText(SportTextFormatter.formatWorkoutTitle(activity, workout));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each flatMap hands one item to the next stage; stages that only mutate views emit the
        // workout or a null item purely to keep the chain moving, and the final stage captures the
        // whole layout.
        Observable<Bitmap> observable = Observable
                .just(user)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<User, Observable<Bitmap[]>>() {
                    @Override
                    public Observable<Bitmap[]> call(User user) {
                        // loadImageSync blocks until the download or cache read finishes, which is
                        // why this stage is subscribed on the io scheduler; it may return null,
                        // which the next stage tolerates.
                        Bitmap avatar = ImageLoader.getInstance().loadImageSync(user.getPhotoUrl());

                        List<UserAvatarMedal> medals = user.getUserAvatarMedals();
                        // Without structured medals, the user's medalSmall string is split on ";"
                        // and each piece becomes one medal URL; for example "a;b" yields two
                        // UserAvatarMedal entries in that order.
                        if (medals == null && !TextUtils.isEmpty(user.getMedalSmall())) {
                            String[] medalUrls = user.getMedalSmall().split(";");
                            if (medalUrls.length > 0) {
                                medals = new ArrayList<>(medalUrls.length);
                                for (String url : medalUrls) {
                                    UserAvatarMedal medal = new UserAvatarMedal();
                                    medal.setUrl(url);
                                    medals.add(medal);
                                }
                            }
                        }

                        // Medal strip height is 28dp here, versus 20dp in createShareImage.
                        Bitmap medalImage = MedalUtil.combineMedalBitmaps(medals, DensityUtil2.dp2px(activity, 28));

                        return Observable.just(new Bitmap[]{avatar, medalImage});
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Bitmap[], Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(Bitmap[] bitmaps) {
                        // apply user header
                        Bitmap avatar = bitmaps[0];
                        Bitmap medalImage = bitmaps[1];
                        if (avatar != null) {
                            // The avatar is wrapped as a RoundedDrawable with a 24dp corner
                            // radius; the pro frame and title are shown only when the user has a
                            // non-empty pro name, and both are left untouched when no avatar
                            // loaded.
                            share_user_avatar.setAvatarMode(2);
                            share_user_avatar.setAvatarForDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmaps[0], DensityUtil2.dp2px(24), 0));
                            if(user.getProName() != null && !user.getProName().isEmpty()){
                                share_user_avatar.setProTitle(user.getProName());
                                share_user_avatar.setFrameVisible(true);
                            }else{
                                share_user_avatar.setProTitle(null);
                                share_user_avatar.setFrameVisible(false);
                            }
                        }
                        if (medalImage != null) {
                            share_user_medal.setImageBitmap(medalImage);
                        }
                        // apply workout header
                        if (workout != null) {
                            String workoutIdText = "";
                            if (workout.getServerId() > 0) {
                                workoutIdText = "#" + workout.getServerId();
                            }
                            share_workout_id.setText(workoutIdText);
                        }
                        return Observable.just(workout);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<IWorkout, Observable<Drawable>>() {
                    @Override
                    public Observable<Drawable> call(IWorkout workout) {
                        // Segment shares skip source icons entirely by emitting a null Drawable,
                        // which the next stage ignores for that mode.
                        if (workout == null || shareType == SHARE_TYPE_SEGMENT) {
                            return Observable.just(null);
                        }
                        int cadenceSource = workout.getCadenceSource();
                        int heartSource = workout.getHeartSource();
                        int locSource = workout.getLocSource();
                        // Uses the 20dp icon size; the order and choice of icons follow
                        // buildWorkoutIcons.
                        Drawable drawable = ShareImageHelper.getWorkoutIconsLarge(activity.getApplicationContext(), cadenceSource, heartSource, locSource,
                                workout.hasMatchedSegment(), workout.isThreedWorkout());

                        return Observable.just(drawable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Drawable, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Drawable drawable) {


                        // When the drawable is null, share_source_types keeps the VISIBLE state
                        // set during setup but receives no image.
                        if(shareType != SHARE_TYPE_SEGMENT) {
                            if (drawable != null) {
                                share_source_types.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
                                share_source_types.setImageDrawable(drawable);
                            }
                        }

                        // 1: 按距离, 2: 按时间
                        final int distanceMode = workout.getDistance() != 0 ? 1 : 2;
                        // Mode 1 charts against distance, mode 2 against duration; a workout with
                        // distance 0 uses mode 2 and its duration as the x-axis span.
                        double mDistanceOrDuration = distanceMode == 1 ? workout
                                .getDistance() : workout.getDuration();

                        // A new presenter supplies three independent loads for this share only;
                        // the segment and its point list may be null, in which case the whole
                        // workout is loaded.
                        WorkoutAnalysisPresenter presenter = new WorkoutAnalysisPresenter();
                        Observable<WorkoutExtraInfo> extraInfoObservable = presenter.loadSegmentExtra(workout, segment);
                        //加载折线图数据
                        List<ITrackPoint> mAnalysisPointList = segment != null ? segment.getPointList() : null;
                        Observable<SeriesData<ITrackPoint>> loadChartDataObservable = presenter.loadChartData(workout,mDistanceOrDuration, mAnalysisPointList);
                        //配速
                        Observable<PaceTracker> loadWorkoutCalc = presenter.loadWorkoutCalc(workout);
                        // zip waits for one item from each of the three sources and combines them;
                        // if any source completes without emitting, no bitmap is produced.
                        return Observable
                                .zip(extraInfoObservable, loadChartDataObservable, loadWorkoutCalc, new Func3<WorkoutExtraInfo, SeriesData<ITrackPoint>, PaceTracker, Object[]>() {
                                    @Override
                                    public Object[] call(WorkoutExtraInfo workoutExtraInfo, SeriesData<ITrackPoint> iTrackPointSeriesData, PaceTracker paceCalculator) {
                                        // The array order (extra info, series data, pace tracker)
                                        // must match the casts in the next stage.
                                        return new Object[]{workoutExtraInfo,iTrackPointSeriesData,paceCalculator};
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Func1<Object[], Observable<Bitmap>>() {
                                    @Override
                                    public Observable<Bitmap> call(Object[] objects) {
                                        //海拔 平均速度 最高速度画图
                                        WorkoutExtraInfo workoutExtraInfo = (WorkoutExtraInfo) objects[0];
                                        // Unchecked cast of the zipped series; points and
                                        // distances from it are passed straight to the charts and
                                        // may be null.
                                        SeriesData<ITrackPoint> seriesData = (SeriesData<ITrackPoint>) objects[1];
                                        PaceTracker paceTracker = (PaceTracker) objects[2];
                                        List<ITrackPoint> points = seriesData.getPoints();
                                        List<Double> distances = seriesData.getDistances();
                                        List<ITrackPoint> mTrackPoints = null;
                                        if(segment != null){
                                            mTrackPoints = segment.getPointList();
                                        }


                                        // Workout mode decides speed/altitude visibility from the
                                        // extra info; segment mode decides it from whether the
                                        // segment has any points.
                                        if(shareType != SHARE_TYPE_SEGMENT) {
                                            // Backfills a missing maximum speed on the workout
                                            // object itself, so the caller's workout is modified
                                            // as a side effect.
                                            if(workout.getMaxSpeed() <= 0) {
                                                workout.setMaxSpeed(workoutExtraInfo.getMaxSpeed());
                                            }

                                            // The chart appears only when the workout has points
                                            // and there is either a positive max speed or an
                                            // altitude spread; for example a flat ride with max
                                            // speed 0 and min altitude equal to max altitude hides
                                            // it.
                                            if(workout.getPointCounts() > 0
                                                    && (workoutExtraInfo.getMaxSpeed() > 0 || workoutExtraInfo.getMinAltitude() != workoutExtraInfo.getMaxAltitude())){
                                                speedAltitudeChart.setVisibility(View.VISIBLE);
                                            }else{
                                                speedAltitudeChart.setVisibility(View.GONE);
                                            }
                                        }else{
                                            ((WorkoutOther)workout).setMaxSpeed(workoutExtraInfo.getMaxSpeed());
                                            ((WorkoutOther)workout).setMaxAltitude(workoutExtraInfo.getMaxAltitude());
                                            // In segment mode the workout's max speed and altitude
                                            // were overwritten just above with segment-derived
                                            // values before this check.
                                            if(mTrackPoints == null || mTrackPoints.size() <= 0){
                                                speedAltitudeChart.setVisibility(View.GONE);
                                            }else{
                                                speedAltitudeChart.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        // Recomputed from the same workout fields as in the outer
                                        // stage, so it always equals the earlier mode and span.
                                        final int distanceMode = workout.getDistance() != 0 ? 1 : 2;
                                        double mDistanceOrDuration = distanceMode == 1 ? workout
                                                .getDistance() : workout.getDuration();


                                        //绘制速度/海拔
                                        if(speedAltitudeChart.getVisibility() == View.VISIBLE){
                                            // Workout mode plots against the larger of the stored
                                            // and computed maximum speeds, with average speed
                                            // taken as distance divided by duration.
                                            if(shareType != SHARE_TYPE_SEGMENT) {
                                                double maxSpeed = workout.getMaxSpeed() > workoutExtraInfo.getMaxSpeed() ? workout.getMaxSpeed() : workoutExtraInfo.getMaxSpeed();
                                                double avgSpeed = workout.getDistance() / workout.getDuration();
                                                speedAltitudeChart.setPointData(workoutExtraInfo.getMaxAltitude(), workoutExtraInfo.getMinAltitude(),
                                                        maxSpeed, avgSpeed, mDistanceOrDuration, distanceMode, points, distances);
                                            }else{
                                                // Segment mode prefers the workout's stored average
                                                // speed and falls back to the segment's distance
                                                // over duration only when that is zero or negative;
                                                // that fallback needs a non-null segment.
                                                double workoutAvgSpeed = workout.getAvgSpeed();
                                                double avgSpeed = workoutAvgSpeed <= 0 ? segment.getDistance() / segment.getDuration() : workoutAvgSpeed;
                                                speedAltitudeChart.setPointData(workoutExtraInfo.getMaxAltitude(), workoutExtraInfo == null ? 0 : workoutExtraInfo.getMinAltitude(),
                                                        workout.getMaxSpeed(), avgSpeed, mDistanceOrDuration, distanceMode, points, distances);
                                            }
                                        }

                                        //绘制心率
                                        if (workout.getMaxHeartrate() > 0) {
                                            // Visibility depends only on a positive max heart
                                            // rate; when points or distances are null the chart is
                                            // shown without data.
                                            heartRateChart.setVisibility(View.VISIBLE);
                                            if(points != null && distances != null){
                                                heartRateChart.setPointData(workout, mDistanceOrDuration, distanceMode, points, distances);
                                            }
                                        } else {
                                            heartRateChart.setVisibility(View.GONE);
                                        }
                                        //踏频
                                        if (workout.getMaxCadence() > 0) {
                                            // Same rule as heart rate, keyed on a positive max
                                            // cadence.
                                            cadenceChart.setVisibility(View.VISIBLE);
                                            if(points != null && distances != null){
                                                cadenceChart.setPointData(workout, mDistanceOrDuration, distanceMode, points, distances);
                                            }
                                        } else {
                                            cadenceChart.setVisibility(View.GONE);
                                        }
                                        //功率
                                        final int distanceMode1 = workout.getDistance() != 0 ? 1 : 2;
                                        double mDistanceOrDuration1 = distanceMode1 == 1 ? workout
                                                .getDistance() : workout.getDuration();
                                        // Power is shown only for a positive average power from
                                        // the extra info, plotted with that info's max and average
                                        // values.
                                        if (workoutExtraInfo != null && workoutExtraInfo.getAvgPower() > 0.0) {
                                            powerChartProView.setVisibility(View.VISIBLE);
                                            if(points != null && distances != null){
                                                powerChartProView.setPointData(workout, workoutExtraInfo.getMaxPower(), workoutExtraInfo.getAvgPower(), mDistanceOrDuration1, distanceMode1, points, distances);
                                            }
                                        } else {
                                            powerChartProView.setVisibility(View.GONE);
                                        }
                                        // 绘制   路面类型
                                        if (workout.getSport() != 2 && workout.getSport() != 8
                                                && (workout.getUpDistance() > 0 || workout.getFlatDistance() > 0 || workout.getDownDistance() > 0)) {

                                            // Road type breakdown appears for sport codes other
                                            // than 2 and 8 when any of up, flat or down distance
                                            // is positive.
                                            roadTypeSection.setVisibility(View.VISIBLE);
                                            roadTypeSection.bindWorkout(workout);
                                        } else {
                                            roadTypeSection.setVisibility(View.GONE);
                                        }
                                        //配速
                                        if(workout.getSport() == 2 || workout.getSport() == 1){
                                            // Pace applies only to sport codes 1 and 2; for other
                                            // sports the pace chart's visibility is not changed
                                            // here and stays as the layout inflated it. In segment
                                            // mode a pace tracker with points still leaves the
                                            // chart unchanged if the workout has no uuid.
                                            if(paceTracker != null && paceTracker.hasPacePoints()){
                                                if(shareType != SHARE_TYPE_SEGMENT) {
                                                    paceChart.bindWorkout(paceTracker);
                                                    paceChart.setVisibility(View.VISIBLE);
                                                }else{
                                                    // 分段分享时仅在有 uuid 时显示配速
                                                    if(workout.getUuid() != null) {
                                                        paceChart.bindWorkout(paceTracker);
                                                        paceChart.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }else{
                                                // Hidden when there is no tracker or it has no pace
                                                // points, in either mode.
                                                paceChart.setVisibility(View.GONE);
                                            }
                                        }
                                        // 绘制   分段
                                        if(shareType != SHARE_TYPE_SEGMENT) {
                                            // Workout mode lists matched segments whenever the
                                            // list is non-null, even if it is empty; an empty list
                                            // still reveals the title row.
                                            final List<TrackSegment> segments = workout.getTrackSegments();
                                            if (segments != null) {
                                                ll_circle_counting_title.setVisibility(View.VISIBLE);
                                                SegmentMatchAdapter mAdapter = new SegmentMatchAdapter();
                                                rv_segment.setLayoutManager(new LinearLayoutManager(activity));
                                                rv_segment.setNestedScrollingEnabled(false);
                                                mAdapter.setSegments(segments);
                                                // Adapter theme 0 is used for light templates and 1
                                                // for dark ones.
                                                if(isLightTheme){
                                                    mAdapter.setTheme(0);
                                                }else{
                                                    mAdapter.setTheme(1);
                                                }
                                                rv_segment.setAdapter(mAdapter);
                                                rv_segment.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            // teamSegment only acts as the switch; the single row
                                            // added to the list is the segment argument, not
                                            // teamSegment.
                                            if(teamSegment != null) {

                                                List trackSections = new ArrayList<>();
                                                trackSections.add(segment);   // 添加分段到列表
                                                circle_counting_list.setVisibility(View.VISIBLE);
                                                ll_circle_counting_title.setVisibility(View.VISIBLE);
                                                // Pinned headers are turned off and nested scrolling
                                                // disabled so the list behaves as a plain block
                                                // inside the share layout.
                                                circle_counting_list.setPinnable(false);
                                                circle_counting_list.setHasFixedSize(true);
                                                circle_counting_list.setNestedScrollingEnabled(false);
                                                circle_counting_list.setLayoutManager(new LinearLayoutManager(activity));

                                                CircleCountingProAdapter adapter;
                                                // STYLE_PRO is chosen for light templates and
                                                // STYLE_DARK for dark ones.
                                                if(isLightTheme){
                                                    adapter = new CircleCountingProAdapter(CircleCountingProAdapter.STYLE_PRO);
                                                }else{
                                                    adapter = new CircleCountingProAdapter(CircleCountingProAdapter.STYLE_DARK);
                                                }
                                                circle_counting_list.setAdapter(adapter);
                                                adapter.setSegments(trackSections);
                                            }
                                        }
                                        // Emits a null placeholder; the capture stage ignores its
                                        // argument and only needs the signal that all views are
                                        // populated.
                                        return Observable.just(null);
                                    }
                                });

                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Bitmap o) {
                        // The layout is snapshotted with BitmapUtils.captureView and copied
                        // through Bitmap.createBitmap before scaling, on the io scheduler.
                        Bitmap shareImg = Bitmap.createBitmap(BitmapUtils.captureView(share_layout));
                        // 宽度处理
                        float ratio = (float) SHARE_IMG_WIDTH / shareImg.getWidth();
                        if (ratio > 1) {
                            ratio = 1;
                        }
                        shareImg = BitmapUtils.scaleByRatio(shareImg, ratio);
                        return Observable.just(shareImg);
                    }
                });

        return observable;
    }


    /**
     * @methodName inflateProTemplate
     * @description 填充 Pro 分享模版
     * @param   context 上下文对象
     * @param   theme 主题
     * @return    模版视图, 以及是否为浅色模版
     */
    private  static Object[] inflateProTemplate(Context context,int theme){
        // Picks a palette by numeric template code, inflates the light or dark layout accordingly,
        // paints its body, head and tail gradients and the rounded footer, and returns them as an
        // Object pair. Unknown codes fall through to the light layout with its white-based
        // defaults.
        LayoutInflater mInflate = LayoutInflater.from(context);
        ViewGroup share_template_layout;
        // 浅色模版
        boolean isLightTheme = true;
        // This one is a resource id handed later to setColorRes, unlike the other colour
        // variables, which are already resolved ARGB values.
        int commonTailBgColor = R.color.grey_f7f7f7;
        int headBgStartColorValue  =  context.getResources().getColor(R.color.white);
        int tailBgStartColorValue   =  context.getResources().getColor(R.color.bg_share_pro_map_head_bg_end_color_light);
        int headBgEndColorValue    =  context.getResources().getColor(R.color.bg_share_pro_map_head_bg_end_color_light);
        int tailBgEndColorValue    =  context.getResources().getColor(R.color.white);
        int mainBodyBgColorValue   =  context.getResources().getColor(R.color.white);
        // Codes 1002, 1006, 1009 and 1013 switch to dark palettes and set isLightTheme false; the
        // other listed codes keep the light layout and change only the head gradient.
        switch (theme){
            // Dark palettes replace all five colours; in each of them the tail end colour and the
            // body colour come from the same resource, so the tail blends into the body.
            case 1002:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ff323230);
                tailBgStartColorValue   =  context.getResources().getColor(R.color.color_00343332);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00343332);
                tailBgEndColorValue    =  context.getResources().getColor(R.color.color_ff343332);
                mainBodyBgColorValue   =  context.getResources().getColor(R.color.color_ff343332);
                isLightTheme = false;
                break;
            // Light variants override only head start and end colours; tail gradient and body stay
            // at the white defaults.
            case 1003:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ffe1dec8);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00e1dec8);
                break;
            case 1004:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_fff2f3f0);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00f2f3f0);
                break;
            case 1005:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_fffef0f5);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00fef2f6);
                break;
            case 1006:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ff060000);
                tailBgStartColorValue   =  context.getResources().getColor(R.color.color_00000000);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00000000);
                tailBgEndColorValue    =  context.getResources().getColor(R.color.color_ff000000);
                mainBodyBgColorValue   =  context.getResources().getColor(R.color.color_ff000000);
                isLightTheme = false;
                break;
            case 1008:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ffdddbd8);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00dddbd8);
                break;
            case 1009:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ff02374f);
                tailBgStartColorValue   =  context.getResources().getColor(R.color.color_00043748);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_0000384e);
                tailBgEndColorValue    =  context.getResources().getColor(R.color.color_ff043748);
                mainBodyBgColorValue   =  context.getResources().getColor(R.color.color_ff043748);
                isLightTheme = false;
                break;
            case 1010:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_fff0e9d8);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00f0e9d8);
                break;
            case 1012:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ffd3bd94);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_00d0bb8e);
                break;
            case 1013:
                headBgStartColorValue  =  context.getResources().getColor(R.color.color_ff38435c);
                tailBgStartColorValue   =  context.getResources().getColor(R.color.color_0038435c);
                headBgEndColorValue    =  context.getResources().getColor(R.color.color_0038435c);
                tailBgEndColorValue    =  context.getResources().getColor(R.color.color_ff38435c);
                mainBodyBgColorValue   =  context.getResources().getColor(R.color.color_ff38435c);
                isLightTheme = false;
                break;
            // Any code not listed, including the default style value callers pass, keeps the white
            // defaults and the light layout.
            default:
                break;
        }
        // Dark templates also swap the footer colour resource; light ones keep grey_f7f7f7.
        if(!isLightTheme){
            share_template_layout = (ViewGroup) mInflate.inflate(R.layout.layout_xingzhe_share_pro_dark_template,null);
            commonTailBgColor = R.color.color_07ffffff; // 底部区域背景色
        }else {
            share_template_layout = (ViewGroup) mInflate.inflate(R.layout.layout_xingzhe_share_pro_template,null);
        }

        // Body colour is painted on the template root so areas not covered by child backgrounds
        // show the palette.
        share_template_layout.setBackgroundColor(mainBodyBgColorValue);  // 设置主体背景

        // 设置 头部 尾部 底部
        final LinearLayout ll_share_pro_map_head_gradient = share_template_layout.findViewById(R.id.ll_share_pro_map_head_gradient);
        final LinearLayout ll_share_pro_map_tail_gradient = share_template_layout.findViewById(R.id.ll_share_pro_map_tail_gradient);
        final LinearLayout ll_share_pro_common_tail = share_template_layout.findViewById(R.id.ll_share_pro_common_tail);
        // 设置头部及尾部背景
        ll_share_pro_map_head_gradient.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,new int[]{headBgStartColorValue,headBgEndColorValue}
        ));
        // Both gradients run top to bottom from start to end colour; across all palettes the
        // tail's end colour matches the body colour.
        ll_share_pro_map_tail_gradient.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,new int[]{tailBgStartColorValue,tailBgEndColorValue}
        ));
        // 底部区域
        ShapeFactory.create(context)
                .setColorRes(commonTailBgColor)
                .setCornerRadius((float) DensityUtil2.dp2px(4f))
                .apply(ll_share_pro_common_tail);

        // Boxed Boolean in slot 1; createProShareImage unboxes it with a cast.
        return new Object[]{share_template_layout,isLightTheme};
    }

    /**
     * 生成分享图片
     */
    public static Observable<Bitmap> createShareImage(final Activity activity, final Bitmap mapImage,
                                                      final int shareType, final User user, final IWorkout workout, final View... views) {

        // Standard (non-pro) share builder with a single fixed layout. Besides header data it
        // composes the optional views into one bitmap placed in share_info. User is dereferenced
        // immediately, and in workout mode so is the workout, so both must be non-null. Unlike the
        // pro builder, source icons are built in both modes and the final capture uses the same
        // 720px width cap.
        LayoutInflater mInflate = LayoutInflater.from(activity);
        final ViewGroup share_layout = (ViewGroup) mInflate.inflate(R.layout.layout_xingzhe_share_template, null);
        share_layout.findViewById(R.id.share_layout_title_container);
        UserAvatarView share_user_avatar = share_layout.findViewById(R.id.userAvatar);
        final TextView share_workout_id = share_layout.findViewById(R.id.share_workout_id);
        final ImageView share_user_medal = share_layout.findViewById(R.id.share_user_medal);
        final ImageView share_source_types = share_layout.findViewById(R.id.iv_source_types);
        final TextView titleTextView = share_layout.findViewById(R.id.share_workout_title);
        final TextView nameTextView = share_layout.findViewById(R.id.share_user_name);
        final TextView dateTextView = share_layout.findViewById(R.id.share_user_date);
        final ImageView iv_sport_type_icon = share_layout.findViewById(R.id.share_sport_type_icon);
        final ImageView share_map = share_layout.findViewById(R.id.share_map);
        final ImageView share_info = share_layout.findViewById(R.id.share_info);
        final TextView tvp =  share_layout.findViewById(R.id.versionView);
        tvp.setText("v" + App.getInstance().getVersionName());
        // Segment mode titles the image with the user's share segment name; workout mode titles it
        // with the distance formatted in kilometres.
        if (shareType == SHARE_TYPE_SEGMENT) {
            iv_sport_type_icon.setImageResource(R.drawable.ic_share_segment);
            titleTextView.setText(user.getShareSegmentName());
            // TextView.setTextAppearance(int) exists only from API 23, so older devices set size,
            // colour and bold flag by hand to approximate the style.
            if (Build.VERSION.SDK_INT >= 23) {
                titleTextView.setTextAppearance(R.style.share_segment_title_text_style);
            } else {
                titleTextView.setTextSize(16F);
                titleTextView.setTextColor(activity.getResources().getColor(R.color.white));
                TextPaint tp = titleTextView.getPaint();
                tp.setFakeBoldText(false);
            }
        } else {
            iv_sport_type_icon.setImageResource(getSportIcon(workout.getSport()));
            titleTextView.setText(activity.getString(R.string.str_fm_unit_km_with_space, AppUtils.formatDistance(workout.getDistance())));
            if (Build.VERSION.SDK_INT >= 23) {
                titleTextView.setTextAppearance(R.style.share_title_text_style);
            } else {
                titleTextView.setTextSize(30F);
                titleTextView.setTextColor(activity.getResources().getColor(R.color.white));
                TextPaint tp = titleTextView.getPaint();
                tp.setFakeBoldText(true);
            }
        }
        if (mapImage != null) {
            share_map.setImageBitmap(mapImage);
        }
        // Header text is set synchronously; only avatar, medal, id and icons are filled in by the
        // Rx chain.
        share_user_avatar.setUserLevelText(user.getLevel());
        nameTextView.setText(user.getName());
        try{
            dateTextView.setText(SportTextFormatter.formatWorkoutTitle(activity, workout));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same thread-hopping chain as the pro builder, differing in medal size, icon size, source
        // icon handling and the view-composition step before capture.
        Observable<Bitmap> observable = Observable
                .just(user)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<User, Observable<Bitmap[]>>() {
                    @Override
                    public Observable<Bitmap[]> call(User user) {
                        Bitmap avatar = ImageLoader.getInstance().loadImageSync(user.getPhotoUrl());

                        List<UserAvatarMedal> medals = user.getUserAvatarMedals();
                        if (medals == null && !TextUtils.isEmpty(user.getMedalSmall())) {
                            String[] medalUrls = user.getMedalSmall().split(";");
                            if (medalUrls.length > 0) {
                                medals = new ArrayList<>(medalUrls.length);
                                for (String url : medalUrls) {
                                    UserAvatarMedal medal = new UserAvatarMedal();
                                    medal.setUrl(url);
                                    medals.add(medal);
                                }
                            }
                        }

                        // Medal strip height is 20dp in this layout.
                        Bitmap medalImage = MedalUtil.combineMedalBitmaps(medals, DensityUtil2.dp2px(activity, 20));

                        return Observable.just(new Bitmap[]{avatar, medalImage});
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Bitmap[], Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(Bitmap[] bitmaps) {
                        // apply user header
                        Bitmap avatar = bitmaps[0];
                        Bitmap medalImage = bitmaps[1];
                        if (avatar != null) {
                            share_user_avatar.setAvatarMode(2);
                            share_user_avatar.setAvatarForDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmaps[0], DensityUtil2.dp2px(24), 0));
                            if(user.getProName() != null && !user.getProName().isEmpty()){
                                share_user_avatar.setProTitle(user.getProName());
                                share_user_avatar.setFrameVisible(true);
                            }else{
                                share_user_avatar.setProTitle(null);
                                share_user_avatar.setFrameVisible(false);
                            }
                        }
                        if (medalImage != null) {
                            share_user_medal.setImageBitmap(medalImage);
                        }
                        // apply workout header
                        if (workout != null) {
                            String workoutIdText = "";
                            if (workout.getServerId() > 0) {
                                workoutIdText = "#" + workout.getServerId();
                            }
                            share_workout_id.setText(workoutIdText);
                        }
                        return Observable.just(workout);
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<IWorkout, Observable<Drawable>>() {
                    @Override
                    public Observable<Drawable> call(IWorkout workout) {
                        // Only a null workout skips icons here; segment shares still get source
                        // icons.
                        if (workout == null) {
                            return Observable.just(null);
                        }
                        int cadenceSource = workout.getCadenceSource();
                        int heartSource = workout.getHeartSource();
                        int locSource = workout.getLocSource();
                        // Uses the 16dp icon size from getWorkoutIcons.
                        Drawable drawable = ShareImageHelper.getWorkoutIcons(activity.getApplicationContext(), cadenceSource, heartSource, locSource,
                                workout.hasMatchedSegment(), workout.isThreedWorkout());

                        return Observable.just(drawable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Drawable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Drawable drawable) {
                        // Visibility tracks the drawable: GONE when no source icons apply, VISIBLE
                        // otherwise.
                        share_source_types.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
                        share_source_types.setImageDrawable(drawable);
                        //绘制信息
                        if (views != null && views.length > 0) {
                            // views[0] must be non-null because its width seeds the running
                            // maximum, and it counts toward the width even if it turns out not to
                            // be visible.
                            int width = views[0].getWidth();
                            int margin = DensityUtil2.dp2px(activity, 5);
                            // Example: views A (visible, 200px), null, B (visible, 120px) at
                            // density 2 give height 200 + 10 + 120 = 330px.
                            int height = 0;
                            for (View view : views) {
                                if (view == null) {
                                    // 添加间距
                                    height += margin;
                                } else {
                                    if (view.getVisibility() == View.VISIBLE) {
                                        height += view.getHeight();
                                        if (view.getWidth() > width) {
                                            width = view.getWidth();
                                        }
                                    }
                                }
                            }
                            // Bitmap.createBitmap rejects a zero width or height, so at least one
                            // view or spacer must contribute size.
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // Second pass mirrors the first so each capture lands at the offset
                            // the height sum reserved for it.
                            int layoutTop = 0;
                            for (View view : views) {
                                if (view == null) {
                                    // 添加间距
                                    layoutTop += margin;
                                } else {
                                    if (view.getVisibility() == View.VISIBLE) {
                                        // A null capture is skipped without advancing layoutTop,
                                        // so the next view draws where this one would have and the
                                        // bottom of the bitmap stays empty.
                                        Bitmap bit = BitmapUtils.captureView(view);
                                        if (bit != null) {
                                            canvas.drawBitmap(bit, 0, layoutTop, null);
                                            layoutTop += view.getHeight();
                                        }

                                    }
                                }
                            }
                            // The composed bitmap is shown in share_info so the final layout
                            // capture includes it.
                            share_info.setImageBitmap(bitmap);
                        }
                        return Observable.just(null);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Object o) {
                        // Same capture and width-limiting as the pro builder: copy the layout
                        // snapshot, then scale by min(720 / width, 1).
                        Bitmap shareImg = Bitmap.createBitmap(BitmapUtils.captureView(share_layout));
                        // 宽度处理
                        float ratio = (float) SHARE_IMG_WIDTH / shareImg.getWidth();
                        if (ratio > 1) {
                            ratio = 1;
                        }
                        shareImg = BitmapUtils.scaleByRatio(shareImg, ratio);
                        return Observable.just(shareImg);
                    }
                });

        return observable;
    }

    /**
     * 保存 Event 缩略图
     *
     * @param context 上下文对象
     * @param event   Event
     * @return 返回生成的图片的本地路径
     */
    public static String generateEventThumbnail(Context context, Event event) {
        // Renders an event card off-screen and saves it to the external chat cache directory,
        // blocking on the cover image download, so callers should not run it on the main thread.
        // The file name is derived from the event id, so a later call for the same event writes to
        // the same path.
        BikeLogger.logBike("generateEventThumbnail <<<<");
        Bitmap captureBitmap;
        // For example an event id of 42 gives the file name "img_event_42" under the chat/cache/
        // directory.
        String fileName = "img_event_" + event.getEventId();
        String saveFilePath = FileUtils.buildExternalDirectoryPath(new String[]{"chat/cache/"}) + fileName;
        // 填充视图
        LayoutInflater mInflate = LayoutInflater.from(context);
        ViewGroup view = (ViewGroup) mInflate.inflate(R.layout.chat_share_event_item, null);
        //封面
        ImageView iv_cover_img = view.findViewById(R.id.event_cover);
        //名称
        TextView tv_title = view.findViewById(R.id.event_title);
        //id
        TextView tv_id = view.findViewById(R.id.event_id);
        // With no cover URL, or a failed load, the cover ImageView keeps the layout's own image.
        Bitmap coverSyncBitmap = null;
        String url = event.getCoverUrl();
        // load image
        if (url != null) {
            // 使用同步加载显示图片
            coverSyncBitmap = ImageLoader.getInstance().loadImageSync(url);
            if (coverSyncBitmap != null) {
                iv_cover_img.setImageBitmap(coverSyncBitmap);
            }
        }
        tv_title.setText(event.getTitle());
        // Id label is "#" followed by the event id.
        tv_id.setText("#" + event.getEventId());
        // capture view
        captureBitmap = BitmapUtils.captureView(view);
        // save file
        BitmapUtils.saveBitmapToFile(captureBitmap, saveFilePath);
        // recycle bitmap
        BitmapUtils.recycleBitmap(coverSyncBitmap);
        // Both bitmaps are released once the file is written; the cover may be null, which is
        // passed to recycleBitmap as is.
        BitmapUtils.recycleBitmap(captureBitmap);
        BikeLogger.logBike("generateEventThumbnail >>>>");
        // The path is returned as built, independent of the outcome of saveBitmapToFile.
        return saveFilePath;
    }

    /**
     * 根据数据合并为单个 Drawable
     *
     * @param context        上下文对象
     * @param targetSizeDp   Drawable 在 Drawable容器中的大小
     * @param drawables      数组信息
     * @return 单个 Drawable 如果 drawables  一个都没有，则返回null.
     */
    public static Drawable mergeDrawablesHorizontally(
            Context context, int targetSizeDp, Drawable... drawables) {
        // Lays the drawables out left to right in one bitmap, each drawn into a square of
        // targetSizeDp with 5dp gaps between them. An empty or null array returns null, and every
        // element must be non-null because each is drawn.
        if (null == drawables || drawables.length == 0) {
            return null;
        }
        // The icon edge is converted to pixels once and used as both the width and height of each
        // slot.
        int targetMaxWidth = DensityUtil2.dp2px(targetSizeDp);
        int padding = DensityUtil2.dp2px(context, 5);
        int totalWidth = 0;
        // Each drawable adds one slot plus one gap; the drawable itself is not inspected.
        for (Drawable drawable : drawables) {
            totalWidth += (targetMaxWidth + padding);
        }
        // 裁剪掉最后一个 padding的影响。
        totalWidth = totalWidth - padding;
        // Width is n slots plus n−1 gaps; for example 3 icons at 16dp on a density-2 screen give 3
        // × (32 + 10) − 10 = 116px wide and 32px tall.
        Bitmap bitmap = Bitmap.createBitmap(totalWidth,
                targetMaxWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = 0;
        for (Drawable drawable : drawables) {
            // Slot height equals bitmap height, so top is always 0 and every icon fills the full
            // height of its square, stretched to fit regardless of its intrinsic aspect.
            int top = (targetMaxWidth - targetMaxWidth) / 2;
            drawable.setBounds(left, top,
                    left + targetMaxWidth, top + targetMaxWidth);
            drawable.draw(canvas);
            // 为下一个操作准备
            left = left + targetMaxWidth + padding;
        }
        // 生成 BitmapDrawable 对象
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * 将图标资源合并为一行 Drawable
     * @param context 上下文对象
     * @param icons 图标资源 id
     * @param sizeDP 图标边长
     */
    public static Drawable createDrawableRow(Context context, List<Integer> icons, int sizeDP){
        // Turns a list of drawable resource ids into a single row Drawable; null or empty lists
        // give null.
        if(icons == null || icons.isEmpty() ){
            return null;
        }

        // A single icon is scaled to sizeDP square directly, skipping the merge and its padding.
        if(icons.size() == 1){
            // 仅仅一个 Drawable
            int drawableSize = DensityUtil2.dp2px(sizeDP);
            return BitmapUtils.scaleDrawable(ContextCompat.getDrawable(context,icons.get(0)),drawableSize,drawableSize);

        } else {
            // With two or more ids every resource is loaded in list order and merged with 5dp gaps
            // at sizeDP per icon.
            Drawable [] drawables = new Drawable[icons.size()];
            for(int i=0; i<icons.size(); i++){
                drawables[i] = ContextCompat.getDrawable(context, icons.get(i));
            }
            return mergeDrawablesHorizontally(context, sizeDP, drawables);
        }
    }

    /**
     * 获取详情页用的 图标信息 图标边长约为 16DP
     */
    public static Drawable getWorkoutIcons(Context context,int mSensors,int mHeartRates,int mLoc,boolean mIsShowSegment,boolean mIsShowThreeD){
        // Small variant used by createShareImage; icons are 16dp.
        return buildWorkoutIcons(context,mSensors,mHeartRates,mLoc,mIsShowSegment,mIsShowThreeD,16);
    }

    /**
     * 获取分享页用的 图标信息 图标边长约为 20DP
     */
    public static Drawable getWorkoutIconsLarge(Context context,int mSensors,int mHeartRates,int mLoc,boolean mIsShowSegment,boolean mIsShowThreeD){
        // Large variant used by createProShareImage; icons are 20dp.
        return buildWorkoutIcons(context,mSensors,mHeartRates,mLoc,mIsShowSegment,mIsShowThreeD,20);
    }

    /**
     * 生成Icon
     */
    public static Drawable buildWorkoutIcons(Context context,int mSensors,int mHeartRates,int mLoc,boolean mIsShowSegment,boolean mIsShowThreeD,int size){
        //踏频
        List<Integer> icons = new ArrayList<>();
        // Icons are added in a fixed order: cadence sensor, heart rate, location source, segment,
        // 3D. mSensors 1 and 4 map to dedicated icons and any other non-zero value to the generic
        // cadence icon; 0 adds nothing. Returns null when no icon applies.
        if(mSensors == 1){
            icons.add(R.drawable.ic_workout_list_bici);
        }else if(mSensors == 4){
            icons.add(R.drawable.ic_workout_list_qi);
        }else if(mSensors != 0){
            icons.add(R.drawable.ic_workout_list_cadence);
        }
        //心率
        if(mHeartRates == 2 || mHeartRates == 1){
            // Every non-zero heart rate source adds the same heart icon; only 0 adds none.
            icons.add(R.drawable.ic_workout_list_hr);
        }else if(mHeartRates != 0){
            icons.add(R.drawable.ic_workout_list_hr);
        }
        //定位来源
        if(mLoc == 3){
            // Location codes 3 to 14 each map to a source icon, with 8 and 9 sharing the watch
            // icon; any other value adds nothing. Example: sensors 1, heart 2, loc 6 and segment
            // true give four icons: bici, hr, garmin, segment.
            icons.add(R.drawable.ic_workout_list_igps);
        }else if(mLoc == 4){
            icons.add(R.drawable.ic_workout_list_bryton);
        }else if(mLoc == 5){
            icons.add(R.drawable.ic_workout_list_magene);
        }else if(mLoc == 6){
            icons.add(R.drawable.ic_workout_list_garmin);
        }else if (mLoc == 7){
            icons.add(R.drawable.source_thinkrider);
        }else if (mLoc == 8
                || mLoc == 9) {
            icons.add(R.drawable.ic_workout_list_watch);
        } else if (mLoc == 10) {
            icons.add(R.drawable.ic_workout_list_sprint);
        } else if (mLoc == 11) {
            icons.add(R.drawable.source_discovery);
        } else if (mLoc == 12) {
            icons.add(R.drawable.source_xplova);
        } else if (mLoc == 13) {
            icons.add(R.drawable.source_suunto);
        } else if (mLoc == 14)  {
            icons.add(R.drawable.source_xoss_g);
        }
        // 添加分段,3D 数据
        if(mIsShowSegment){
            // Segment and 3D flags append their icons after the source icons, so they always sit
            // at the right end of the row.
            icons.add(R.drawable.ic_workout_list_segment);
        }
        if(mIsShowThreeD){
            icons.add(R.drawable.ic_workout_list_3d);
        }
        // Nothing matched yields null, which callers treat as "hide the icon view".
        if(icons.isEmpty()){
            return null;
        }else {
            return createDrawableRow(context, icons,size);
        }
    }

    /**
     * 路书用的 角标
     */

    public static Drawable getLushuBadges(Context context,boolean is3d,boolean isShowSegment,boolean isRecommended,boolean isShowLuShu,
                                          boolean isShowRoadBook,int athleticState){
        // Builds the badge row for a route at 16dp, in order: athletic rank, road book, collected,
        // activity-based route, segment, 3D. With no flags set and athleticState 0 the list is
        // empty and the result is null.
        List<Drawable> badgeDrawables = new ArrayList<>();

        /*
        竞技 或 PK的 图标
         */
        Drawable athleticDrawable = null;
        // States 1 to 5 each pick one ranked icon; other non-zero values add no athletic badge.
        if (athleticState != 0) {
            switch (athleticState) {
                case 1:
                    athleticDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ca_ctf_hc);
                    break;
                case 2:
                    athleticDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ca_ctf_1);
                    break;
                case 3:
                    athleticDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ca_ctf_2);
                    break;
                case 4:
                    athleticDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ca_ctf_3);
                    break;
                case 5:
                    athleticDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ca_ctf_4);
                    break;
                default:
                    break;
            }
            if (athleticDrawable != null) {
                badgeDrawables.add(athleticDrawable);
            }
        }
        // Remaining badges are appended strictly in this order, which fixes their left-to-right
        // positions.
        if (isShowRoadBook) {
            badgeDrawables.add(ContextCompat.getDrawable(context, R.drawable.temp_road_book));
        }
        // 用户收藏的
        if (isRecommended) {
            badgeDrawables.add(ContextCompat.getDrawable(context, R.drawable.ic_collected_lushu));
        }
        // 基于真实活动上传的路线
        if (isShowLuShu) {
            badgeDrawables.add(ContextCompat.getDrawable(context, R.drawable.ic_workout_lushu));
        }

        if(isShowSegment){
            badgeDrawables.add(ContextCompat.getDrawable(context, R.drawable.ic_workout_segment));
        }

        // 3D路线
        if(is3d){
            badgeDrawables.add(ContextCompat.getDrawable(context, R.drawable.ic_threed_lushu));
        }

        // The list is copied into an array sized to match so mergeDrawablesHorizontally sees
        // exactly the collected badges.
        return mergeDrawablesHorizontally(
                context, 16, badgeDrawables.toArray(new Drawable[badgeDrawables.size()]));
    }

    /**
     * @param view 需要截图的实例
     * @return 视图截图
     * @methodName captureView
     * @description 将视图绘制为 Bitmap
     */
    public static Bitmap captureView(View view) {
        // Draws the view at its current size into a new ARGB_8888 bitmap; the view must already be
        // laid out with non-zero width and height, since createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Maps sport codes 0, 1, 2, 5, 6 and 8 to their share icons; every other code, including
     * unknown ones, gets the cycling icon.
     */
    private static int getSportIcon(int sport) {
        switch (sport) {
            case 2:
                return R.drawable.share_running_icon;
            case 1:
                return R.drawable.share_walking_icon;
            case 0:
                return R.drawable.share_other_icon;
            case 5:
                return R.drawable.share_swimming_icon;
            case 6:
                return R.drawable.share_skiing_icon;
            case 8:
                return R.drawable.share_training_icon;
            default:
                return R.drawable.share_cycling_icon;
        }
    }

    /**
     * Same code mapping as getSportIcon; a true flag returns the resources ending in _dark and
     * false those ending in _light, with cycling as the fallback in both sets.
     */
    private static int getSportIconForTheme(int sport, boolean useDarkIcons) {
        if(useDarkIcons){
            switch (sport) {
                case 2:
                    return R.drawable.share_running_icon_dark;
                case 1:
                    return R.drawable.share_walking_icon_dark;
                case 0:
                    return R.drawable.share_other_icon_dark;
                case 5:
                    return R.drawable.share_swimming_icon_dark;
                case 6:
                    return R.drawable.share_skiing_icon_dark;
                case 8:
                    return R.drawable.share_training_icon_dark;
                default:
                    return R.drawable.share_cycling_icon_dark;
            }
        }else {
            switch (sport) {
                case 2:
                    return R.drawable.share_running_icon_light;
                case 1:
                    return R.drawable.share_walking_icon_light;
                case 0:
                    return R.drawable.share_other_icon_light;
                case 5:
                    return R.drawable.share_swimming_icon_light;
                case 6:
                    return R.drawable.share_skiing_icon_light;
                case 8:
                    return R.drawable.share_training_icon_light;
                default:
                    return R.drawable.share_cycling_icon_light;
            }
        }
    }

}
