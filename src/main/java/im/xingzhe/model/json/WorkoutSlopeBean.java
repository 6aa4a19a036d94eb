/*
 * Holds the climb analysis of one workout as Android Parcelable beans: a pair of thumbnail
 * strings, a list of detailed climb segments, a list of category-tagged end coordinates and a list
 * of per-category counts. The outer WorkoutSlopeBean owns these four parts. When it is written to
 * a Parcel, it writes the thumbnail as a Parcelable that records its own class, then writes each
 * list through its element type's CREATOR. Each nested bean writes its fields in a fixed order,
 * and its Parcel constructor reads them back in exactly that order, so in every class the write
 * and read sequences must change together. No value is computed or checked here; everything is
 * stored and returned as given.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Top-level container; all four parts start as null and stay null until a setter or the Parcel
 * constructor assigns them.
 */
public class WorkoutSlopeBean implements Parcelable {

    /**
     * 记录视图展示所需的相关信息
     */
    private SlopeThumbnailsBean slope_thumbnails;

    /**
     * 记录爬坡点信息
     */
    private List<SlopesBean> slopes;
    /**
     * 记录海拔指示点信息
     */
    private List<SlopeCoordinatesBean> slope_coordinates;
    /**
     * 记录各类别爬坡点统计信息
     */
    private List<SlopeOverviewBean> slope_overview;

    /**
     * Lets the bean be built empty and filled through setters; on such an instance every getter
     * returns null until its part is set.
     */
    public WorkoutSlopeBean() {
    }

    /**
     * Reads the four parts in the order writeToParcel wrote them: thumbnail, slopes, coordinates,
     * overview. Swapping any two reads would make each one consume bytes meant for another part.
     */
    protected WorkoutSlopeBean(Parcel in) {
        // readParcelable first reads the class name that writeParcelable stored, then resolves it
        // through this class loader; a null thumbnail was written as a null marker and comes back
        // as null.
        slope_thumbnails = in.readParcelable(SlopeThumbnailsBean.class.getClassLoader());
        // createTypedArrayList applies the given CREATOR to every element instead of reading class
        // names, so the reader fixes the element type. A list written as null comes back null and
        // an empty list comes back as an empty list, so null and empty stay distinct.
        slopes = in.createTypedArrayList(SlopesBean.CREATOR);
        slope_coordinates = in.createTypedArrayList(SlopeCoordinatesBean.CREATOR);
        slope_overview = in.createTypedArrayList(SlopeOverviewBean.CREATOR);
    }

    /**
     * Returns the stored object itself, not a copy, so changes made through it are seen by this
     * bean.
     */
    public SlopeThumbnailsBean getSlope_thumbnails() {
        return slope_thumbnails;
    }

    public void setSlope_thumbnails(SlopeThumbnailsBean slope_thumbnails) {
        this.slope_thumbnails = slope_thumbnails;
    }

    /**
     * Returns the live list reference, which may be null; a caller that adds or removes climbs
     * changes this bean's data directly.
     */
    public List<SlopesBean> getSlopes() {
        return slopes;
    }

    /**
     * Stores the caller's list without copying; later changes to that list show up here and in the
     * next writeToParcel.
     */
    public void setSlopes(List<SlopesBean> slopes) {
        this.slopes = slopes;
    }

    public List<SlopeCoordinatesBean> getSlope_coordinates() {
        return slope_coordinates;
    }

    public void setSlope_coordinates(List<SlopeCoordinatesBean> slope_coordinates) {
        this.slope_coordinates = slope_coordinates;
    }

    public List<SlopeOverviewBean> getSlope_overview() {
        return slope_overview;
    }

    public void setSlope_overview(List<SlopeOverviewBean> slope_overview) {
        this.slope_overview = slope_overview;
    }


    /**
     * Zero tells the framework that no part of this bean carries file descriptors; the nested
     * beans return zero for the same reason.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the Parcel constructor reads the thumbnail first; flags are passed
        // on to the nested bean.
        dest.writeParcelable(this.slope_thumbnails, flags);
        // Each typed list is written as a count, then each element with a null or non-null marker
        // ahead of its fields; a null list writes a negative count. Example: two climbs write
        // count 2, then a marker and 35 fields for each climb.
        dest.writeTypedList(this.slopes);
        // Coordinates and then overview follow in the same list format; this order must match the
        // three createTypedArrayList calls in the Parcel constructor.
        dest.writeTypedList(this.slope_coordinates);
        dest.writeTypedList(this.slope_overview);
    }

    /**
     * The framework and readParcelable look up this static CREATOR to rebuild the bean; it only
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WorkoutSlopeBean> CREATOR = new Parcelable.Creator<WorkoutSlopeBean>() {
        @Override
        public WorkoutSlopeBean createFromParcel(Parcel source) {
            // Called with the Parcel already positioned at this bean's data, so the constructor's
            // first read is the thumbnail.
            return new WorkoutSlopeBean(source);
        }

        @Override
        public WorkoutSlopeBean[] newArray(int size) {
            // Returns an array of nulls for the framework to fill; no beans are created here.
            return new WorkoutSlopeBean[size];
        }
    };

    /**
     * Two thumbnail strings, one plain and one marked by category; either may be null, and
     * writeString and readString carry the null through.
     */
    public static class SlopeThumbnailsBean implements Parcelable {
        /**
         * 爬坡缩略图
         */
        private String slope_thumbnail;
        /**
         * 带类别标记的爬坡缩略图
         */
        private String slope_thumbnail_with_category;

        public SlopeThumbnailsBean() {
        }

        /**
         * Reads the plain thumbnail first and the category-marked one second, matching
         * writeToParcel.
         */
        protected SlopeThumbnailsBean(Parcel in) {
            slope_thumbnail = in.readString();
            slope_thumbnail_with_category = in.readString();
        }

        public String getSlope_thumbnail() {
            return slope_thumbnail;
        }

        public void setSlope_thumbnail(String slope_thumbnail) {
            this.slope_thumbnail = slope_thumbnail;
        }

        public String getSlope_thumbnail_with_category() {
            return slope_thumbnail_with_category;
        }

        public void setSlope_thumbnail_with_category(String slope_thumbnail_with_category) {
            this.slope_thumbnail_with_category = slope_thumbnail_with_category;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must mirror the Parcel constructor; both fields are strings, so a swap would
            // raise no error and would silently exchange the two values.
            dest.writeString(this.slope_thumbnail);
            dest.writeString(this.slope_thumbnail_with_category);
        }

        /**
         * The outer bean's readParcelable reaches this CREATOR through the class name that
         * writeParcelable stored.
         */
        public static final Parcelable.Creator<SlopeThumbnailsBean> CREATOR = new Parcelable.Creator<SlopeThumbnailsBean>() {
            @Override
            public SlopeThumbnailsBean createFromParcel(Parcel source) {
                return new SlopeThumbnailsBean(source);
            }

            @Override
            public SlopeThumbnailsBean[] newArray(int size) {
                return new SlopeThumbnailsBean[size];
            }
        };
    }

    /**
     * One detected climb with its position, timing, altitude, effort and category, held in 35
     * fields: 16 doubles, 16 ints, 2 longs and 1 string.
     */
    public static class SlopesBean implements Parcelable {

        /**
         * 记录坡点距离起始点距离
         */
        private double end_dis;
        /**
         * 爬坡点最大踏频
         */
        private int max_cadence;
        /**
         * 爬坡点平均功率
         */
        private int avg_power;
        /**
         * 坡点平均踏频
         */
        private int avg_cadence;
        /**
         * 爬坡点最大坡度
         */
        private double max_grade;
        /**
         * 记录结束点纬度
         */
        private double end_latitude;
        /**
         * 爬坡点最大功率
         */
        private int max_power;
        /**
         * 爬坡时间
         */
        private int duration;
        /**
         * 爬坡点类别
         */
        private String category;
        /**
         * 记录的index
         */
        private int index;
        /**
         * 垂直爬升
         */
        private double vam;
        /**
         * 坡点相对于所有坐标系的开始索引值
         */
        private int sample_start_index;
        /**
         * 爬坡点起始海拔
         */
        private double start_altitude;
        /**
         * 爬坡点结束索引
         */
        private int end_index;
        /**
         * 爬坡点距离起始点距离
         */
        private double start_dis;
        /**
         * 记录开始点经度
         */
        private double start_longitude;
        /**
         * 记录总的三维距离
         */
        private int distance_3d;
        /**
         * 标记爬坡点分数
         */
        private double score;
        /**
         * 爬坡点结束海拔
         */
        private double end_altitude;
        /**
         * 标记爬坡点结束时间戳
         */
        private long end_time;
        /**
         * 记录结束点经度
         */
        private double end_longitude;
        /**
         * 标记爬坡点爬升距离
         */
        private double elevation_gain;
        /**
         * 标记爬坡点开始时间戳
         */
        private long start_time;
        /**
         * 爬坡点估计时间
         */
        private int estimate_time;
        /**
         * 爬坡点平均心率
         */
        private int avg_heartrate;
        /**
         * 爬坡点最大速度
         */
        private double max_speed;
        /**
         * 标记运动类型
         */
        private int sport_type;
        /**
         * 爬坡点最大心率
         */
        private int max_heartrate;
        /**
         * 坡点相对于所有坐标系的结束索引值
         */
        private int sample_end_index;
        /**
         * 爬坡点开始索引
         */
        private int start_index;
        /**
         * 记录该区间距离，结束点距离-起始点距离
         */
        private double distance;
        /**
         * 标记爬坡点级别
         */
        private int level;
        /**
         * 爬坡点平均坡度
         */
        private double avg_grade;
        /**
         * 爬坡点平均速度
         */
        private double avg_speed;
        /**
         * 记录开始点纬度
         */
        private double start_latitude;

        public SlopesBean() {
        }

        /**
         * Field order here is exactly the order of writeToParcel. Types matter too: a double takes
         * 8 bytes and an int 4, so reading one in place of the other shifts every later field and
         * corrupts the rest of this climb and the elements after it in the list.
         */
        protected SlopesBean(Parcel in) {
            end_dis = in.readDouble();
            max_cadence = in.readInt();
            avg_power = in.readInt();
            avg_cadence = in.readInt();
            max_grade = in.readDouble();
            end_latitude = in.readDouble();
            max_power = in.readInt();
            duration = in.readInt();
            // category is the only reference field; it may be null and is read back as null.
            category = in.readString();
            index = in.readInt();
            vam = in.readDouble();
            sample_start_index = in.readInt();
            start_altitude = in.readDouble();
            end_index = in.readInt();
            start_dis = in.readDouble();
            start_longitude = in.readDouble();
            distance_3d = in.readInt();
            score = in.readDouble();
            end_altitude = in.readDouble();
            // end_time and start_time are the only long fields; they are written with writeLong
            // and must be read with readLong, since readInt would take only half the value.
            end_time = in.readLong();
            end_longitude = in.readDouble();
            elevation_gain = in.readDouble();
            start_time = in.readLong();
            estimate_time = in.readInt();
            avg_heartrate = in.readInt();
            max_speed = in.readDouble();
            sport_type = in.readInt();
            max_heartrate = in.readInt();
            sample_end_index = in.readInt();
            start_index = in.readInt();
            // distance is read as stored; nothing here derives it from start_dis and end_dis, so
            // it need not equal their difference.
            distance = in.readDouble();
            level = in.readInt();
            avg_grade = in.readDouble();
            avg_speed = in.readDouble();
            start_latitude = in.readDouble();
        }

        public double getEnd_dis() {
            return end_dis;
        }

        public void setEnd_dis(double end_dis) {
            this.end_dis = end_dis;
        }

        public int getMax_cadence() {
            return max_cadence;
        }

        public void setMax_cadence(int max_cadence) {
            this.max_cadence = max_cadence;
        }

        public int getAvg_power() {
            return avg_power;
        }

        public void setAvg_power(int avg_power) {
            this.avg_power = avg_power;
        }

        public int getAvg_cadence() {
            return avg_cadence;
        }

        public void setAvg_cadence(int avg_cadence) {
            this.avg_cadence = avg_cadence;
        }

        public double getMax_grade() {
            return max_grade;
        }

        public void setMax_grade(double max_grade) {
            this.max_grade = max_grade;
        }

        public double getEnd_latitude() {
            return end_latitude;
        }

        public void setEnd_latitude(double end_latitude) {
            this.end_latitude = end_latitude;
        }

        public int getMax_power() {
            return max_power;
        }

        public void setMax_power(int max_power) {
            this.max_power = max_power;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public double getVam() {
            return vam;
        }

        public void setVam(double vam) {
            this.vam = vam;
        }

        public int getSample_start_index() {
            return sample_start_index;
        }

        public void setSample_start_index(int sample_start_index) {
            this.sample_start_index = sample_start_index;
        }

        public double getStart_altitude() {
            return start_altitude;
        }

        public void setStart_altitude(double start_altitude) {
            this.start_altitude = start_altitude;
        }

        /**
         * start_index/end_index and sample_start_index/sample_end_index are separate pairs; this
         * class sets none from another and does not check that an end is at least its start.
         */
        public int getEnd_index() {
            return end_index;
        }

        public void setEnd_index(int end_index) {
            this.end_index = end_index;
        }

        public double getStart_dis() {
            return start_dis;
        }

        public void setStart_dis(double start_dis) {
            this.start_dis = start_dis;
        }

        public double getStart_longitude() {
            return start_longitude;
        }

        public void setStart_longitude(double start_longitude) {
            this.start_longitude = start_longitude;
        }

        /**
         * distance_3d is an int, unlike the double distance fields, so this setter accepts only
         * whole numbers and any fraction must be dropped before the call.
         */
        public int getDistance_3d() {
            return distance_3d;
        }

        public void setDistance_3d(int distance_3d) {
            this.distance_3d = distance_3d;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getEnd_altitude() {
            return end_altitude;
        }

        public void setEnd_altitude(double end_altitude) {
            this.end_altitude = end_altitude;
        }

        /**
         * Returns the stored long as is; this class does not check that it is later than
         * start_time.
         */
        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public double getEnd_longitude() {
            return end_longitude;
        }

        public void setEnd_longitude(double end_longitude) {
            this.end_longitude = end_longitude;
        }

        public double getElevation_gain() {
            return elevation_gain;
        }

        public void setElevation_gain(double elevation_gain) {
            this.elevation_gain = elevation_gain;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public int getEstimate_time() {
            return estimate_time;
        }

        public void setEstimate_time(int estimate_time) {
            this.estimate_time = estimate_time;
        }

        public int getAvg_heartrate() {
            return avg_heartrate;
        }

        public void setAvg_heartrate(int avg_heartrate) {
            this.avg_heartrate = avg_heartrate;
        }

        public double getMax_speed() {
            return max_speed;
        }

        public void setMax_speed(double max_speed) {
            this.max_speed = max_speed;
        }

        public int getSport_type() {
            return sport_type;
        }

        public void setSport_type(int sport_type) {
            this.sport_type = sport_type;
        }

        public int getMax_heartrate() {
            return max_heartrate;
        }

        public void setMax_heartrate(int max_heartrate) {
            this.max_heartrate = max_heartrate;
        }

        public int getSample_end_index() {
            return sample_end_index;
        }

        public void setSample_end_index(int sample_end_index) {
            this.sample_end_index = sample_end_index;
        }

        public int getStart_index() {
            return start_index;
        }

        public void setStart_index(int start_index) {
            this.start_index = start_index;
        }

        /**
         * Returns the stored value; it is not recomputed when start_dis or end_dis change through
         * their setters.
         */
        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public double getAvg_grade() {
            return avg_grade;
        }

        public void setAvg_grade(double avg_grade) {
            this.avg_grade = avg_grade;
        }

        public double getAvg_speed() {
            return avg_speed;
        }

        public void setAvg_speed(double avg_speed) {
            this.avg_speed = avg_speed;
        }

        public double getStart_latitude() {
            return start_latitude;
        }

        public void setStart_latitude(double start_latitude) {
            this.start_latitude = start_latitude;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 35 fields in the constructor's order: 16 doubles at 8 bytes, 16 ints at 4 and
         * 2 longs at 8 make 208 bytes, plus the length-prefixed category string. A new field must
         * be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.end_dis);
            dest.writeInt(this.max_cadence);
            dest.writeInt(this.avg_power);
            dest.writeInt(this.avg_cadence);
            dest.writeDouble(this.max_grade);
            dest.writeDouble(this.end_latitude);
            dest.writeInt(this.max_power);
            dest.writeInt(this.duration);
            // writeString accepts null and marks it, so the reader returns null rather than an
            // empty string.
            dest.writeString(this.category);
            dest.writeInt(this.index);
            dest.writeDouble(this.vam);
            dest.writeInt(this.sample_start_index);
            dest.writeDouble(this.start_altitude);
            dest.writeInt(this.end_index);
            dest.writeDouble(this.start_dis);
            dest.writeDouble(this.start_longitude);
            dest.writeInt(this.distance_3d);
            dest.writeDouble(this.score);
            dest.writeDouble(this.end_altitude);
            dest.writeLong(this.end_time);
            dest.writeDouble(this.end_longitude);
            dest.writeDouble(this.elevation_gain);
            dest.writeLong(this.start_time);
            dest.writeInt(this.estimate_time);
            dest.writeInt(this.avg_heartrate);
            dest.writeDouble(this.max_speed);
            dest.writeInt(this.sport_type);
            dest.writeInt(this.max_heartrate);
            dest.writeInt(this.sample_end_index);
            dest.writeInt(this.start_index);
            dest.writeDouble(this.distance);
            dest.writeInt(this.level);
            dest.writeDouble(this.avg_grade);
            dest.writeDouble(this.avg_speed);
            dest.writeDouble(this.start_latitude);
        }

        /**
         * The outer bean's createTypedArrayList uses this CREATOR to rebuild every climb in the
         * slopes list.
         */
        public static final Parcelable.Creator<SlopesBean> CREATOR = new Parcelable.Creator<SlopesBean>() {
            @Override
            public SlopesBean createFromParcel(Parcel source) {
                return new SlopesBean(source);
            }

            @Override
            public SlopesBean[] newArray(int size) {
                return new SlopesBean[size];
            }
        };
    }

    /**
     * One end point of an altitude indicator: a coordinate pair with a climb category; this class
     * holds no reference to any SlopesBean.
     */
    public static class SlopeCoordinatesBean implements Parcelable {

        /**
         * 标记海拔指示点的结束经度信息
         */
        private double end_longitude;
        /**
         * 标记海拔指示点的结束纬度信息
         */
        private double end_latitude;
        /**
         * 爬坡点类别
         */
        private String category;

        public SlopeCoordinatesBean() {
        }

        /**
         * Reads longitude before latitude, as they were written; both are doubles, so a swap would
         * go unnoticed and exchange the axes of the point.
         */
        protected SlopeCoordinatesBean(Parcel in) {
            end_longitude = in.readDouble();
            end_latitude = in.readDouble();
            category = in.readString();
        }

        public double getEnd_longitude() {
            return end_longitude;
        }

        public void setEnd_longitude(double end_longitude) {
            this.end_longitude = end_longitude;
        }

        public double getEnd_latitude() {
            return end_latitude;
        }

        public void setEnd_latitude(double end_latitude) {
            this.end_latitude = end_latitude;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay longitude, latitude, category to match the Parcel constructor.
            dest.writeDouble(this.end_longitude);
            dest.writeDouble(this.end_latitude);
            dest.writeString(this.category);
        }

        /**
         * Used by the outer bean's createTypedArrayList to rebuild each coordinate entry.
         */
        public static final Parcelable.Creator<SlopeCoordinatesBean> CREATOR = new Parcelable.Creator<SlopeCoordinatesBean>() {
            @Override
            public SlopeCoordinatesBean createFromParcel(Parcel source) {
                return new SlopeCoordinatesBean(source);
            }

            @Override
            public SlopeCoordinatesBean[] newArray(int size) {
                return new SlopeCoordinatesBean[size];
            }
        };
    }

    /**
     * Count of climbs in one category, with a name and a category string; the count is stored as
     * given and is not recomputed from the slopes list.
     */
    public static class SlopeOverviewBean implements Parcelable {

        /**
         * 该类别的爬坡点个数
         */
        private int count;
        /**
         * 爬坡点类型
         */
        private String name;
        /**
         * 爬坡点类型
         */
        private String category;

        public SlopeOverviewBean() {
        }

        /**
         * Reads count, then name, then category, matching writeToParcel; name and category are
         * both strings, so exchanging them would swap the values without any error.
         */
        protected SlopeOverviewBean(Parcel in) {
            count = in.readInt();
            name = in.readString();
            category = in.readString();
        }

        public int getCount() {
            return count;
        }

        /**
         * Stores the count unchecked; a negative value is accepted and written as is.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Mirrors the Parcel constructor order: the int first, then the two strings.
            dest.writeInt(this.count);
            dest.writeString(this.name);
            dest.writeString(this.category);
        }

        /**
         * Used by the outer bean's createTypedArrayList to rebuild each overview entry.
         */
        public static final Parcelable.Creator<SlopeOverviewBean> CREATOR = new Parcelable.Creator<SlopeOverviewBean>() {
            @Override
            public SlopeOverviewBean createFromParcel(Parcel source) {
                return new SlopeOverviewBean(source);
            }

            @Override
            public SlopeOverviewBean[] newArray(int size) {
                return new SlopeOverviewBean[size];
            }
        };
    }
}
