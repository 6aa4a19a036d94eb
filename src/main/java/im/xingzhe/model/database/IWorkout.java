/*
 * Contract for one recorded workout that can be parcelled and saved. It exposes summary figures
 * such as distance, duration, speeds, heart rate, cadence, power scores and climb statistics, plus
 * counts of its track points overall or inside a value range. It also offers several ways to load
 * those points as ITrackPoint lists for charts, maps, watermarks or a sampled time window. Apart
 * from the getters, save and checkPacePoint, the only mutators are setters for likes, comment
 * count, segment strings, map id, maximum speed, cadence and the threed workout string.
 */
package im.xingzhe.model.database;

import android.os.Parcelable;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.util.Enums;

import java.util.List;

public interface IWorkout extends Parcelable {

    int CATEGORY_NORMAL = 0;
    int CATEGORY_MERGE = 1;

    String getMergeRecord();
    long getPointCounts();
    /**
     * Its signature matches SugarRecord.save(), which returns the row id as a long, so a
     * SugarRecord subclass satisfies it without extra code.
     */
    long save();
    boolean isValid();
    List<ITrackPoint> getTrackPointsForChart();
    List<ITrackPoint> getTrackPointsForChartAbove0Speed();
    List<ITrackPoint> getTrackPointsForChartAbove30Heartrate();

    List<ITrackPoint> getByWorkout();
    List<ITrackPoint> getByWorkoutForWatermark();
    List<ITrackPoint> getByWorkoutForStartEndTimeSample(long startTime, long endTime, int pointCount, int sampleRate);

    /**
     * 地图上显示的轨迹点
     */
    List<ITrackPoint> getByWorkoutForMap();
    List<ITrackPoint> getByWorkoutForMap(int accurancy);

    /**
     * 获取最大的转速
     */
    int getMaxWheelRevolution();

    /**
     * 获取某个心率区间内轨迹点的数量
     */
    long getCountInHeartrateSection(int lowerBond, int upperBond);

    long getCadenceCountByWorkout();
    long getCadenceSumByWorkout();

    long getPowerCountByWorkout();
    long getCountInPowerSection(int lowerBond, int upperBond);
    long getCountInCadenceSection(int lowerBond, int upperBond);

    long getCountByWorkout();
    long getHeartrateCountByWorkout();

    int getStartCadence();
    int getEndCadence();
    int getStartWheel();
    int getEndWheel();
    int getHeartrate();

    double getPowerFTP();
    double getPowerNP();
    int getCommentCount();

    WorkoutExtraInfo getWorkoutExtraInfo();

    /**
     * Declared as a boxed Long, the type SugarRecord.getId() returns, so a Sugar-backed
     * implementation reports null before its first save.
     */
    Long getId();

    double getPowerIF();

    double getPowerVI();

    double getPowerTSS();

    String getUuid();

    long getServerId();

    long getUserId();

    int getSport();

    double getMaxSpeed();

    long getStartTime();

    long getEndTime();

    int getCalorie();

    String getPoi();

    String getDescription();

    boolean isLike();

    int getLikeCount();

    int getMapHidden();

    String getTitle();

    String getEncodingPoints();

    boolean isExport();

    int getAvgHeartrate();

    int getMaxHeartrate();

    int getCreditsInt();

    Enums.UploadStatus getUploadStatus();

    int getHeartSource();

    int getLocSource();

    double getAvgSpeed();

    boolean hasMatchedSegment();

    boolean isThreedWorkout();

    String getThreedWorkout();

    void setThreedWorkout(String threedWorkout);

    int getMaxCadence();

    int getAvgCadence();

    int getStep();

    void setLikeCount(int likeCount);

    void setIsLike(boolean isLike);

    String getSegmentSport();

    String getSegmentIndex();

    String getSegmentKM();

    String getSegmentCa();

    String getSegmentHr();

    void setSegmentCa(String segmentCa);

    void setSegmentHr(String segmentHr);

    int getMapId();

    void setMapId(int mapId);

    List<TrackSegment> getTrackSegments();

    int getMaxGrade();

    float getElevationGain();

    float getElevationLoss();

    double getUpDistance();

    double getDownDistance();

    double getFlatDistance();

    long getUpDuration();

    long getDownDuration();

    long getFlatDuration();

    void setMaxSpeed(double maxSpeed);

    void checkPacePoint();

    int getMinGrade();

    int getCadence();

    void setCadence(int cadence);

    int getCadenceSource();

    int getCategory();

    double getDistance();

    long getDuration();

    int getPowerSource();

    void setCommentCount(int commentCount);
}
