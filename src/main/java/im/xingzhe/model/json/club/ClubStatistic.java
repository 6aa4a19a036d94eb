/*
 * Gson holder for a club statistics response. It holds a DataOverview of single numbers and nine
 * ClubChartData series, each read from its own data_ key. Each series keeps a title, a time_type
 * string, a list of values and a list of time labels. Values and labels are two separate lists,
 * and this class neither pairs them nor checks their lengths. Getters and setters pass fields
 * through unchanged.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubStatistic {

    /**
     * Compare these with getTimeType using equals, not ==, because parsed strings are separate
     * instances.
     */
    public static final String CHART_TIME_TYPE_DAY = "day";
    public static final String CHART_TIME_TYPE_MONTH = "month";

    /**
     * Unlike the fields below, this series and data_active carry no doc comment, so only their
     * keys say what they hold.
     */
    @SerializedName("data_contribute")
    private ClubChartData contributioner;

    @SerializedName("data_active")
    private ClubChartData activePeoples;

    /**
     * 数据概览字段
     */
    @SerializedName("data_overview")
    private DataOverview overview;

    /**
     * 每个月平均Hots数
     */
    @SerializedName("data_month_hots_avg")
    private ClubChartData avgHotsPerMonth;

    /**
     * 俱乐部每月Hots数
     */
    @SerializedName("data_month_hots")
    private ClubChartData hotsPerMonth;

    /**
     * 每月全国排名
     */
    @SerializedName("data_month_nationwide_rank")
    private ClubChartData nationwideRank;

    /**
     * 俱乐部成员总数
     */
    @SerializedName("data_member_count")
    private ClubChartData memberTotalCount;

    /**
     * 每月拿到奖杯的数量
     */
    @SerializedName("data_month_cup_count")
    private ClubChartData cupsRecord;

    /**
     * 加入该俱乐部为主俱乐部数量
     */
    @SerializedName("data_member_main_count")
    private ClubChartData mainClubCount;

    /**
     * 每月本地排名
     */
    @SerializedName("data_month_local_rank")
    private ClubChartData localRank;

    public ClubChartData getContributioner() {
        return contributioner;
    }

    public DataOverview getOverview() {
        return overview;
    }

    public ClubChartData getAvgHotsPerMonth() {
        return avgHotsPerMonth;
    }

    public ClubChartData getHotsPerMonth() {
        return hotsPerMonth;
    }

    public ClubChartData getNationwideRank() {
        return nationwideRank;
    }

    public ClubChartData getMemberTotalCount() {
        return memberTotalCount;
    }

    public ClubChartData getCupsRecord() {
        return cupsRecord;
    }

    public ClubChartData getMainClubCount() {
        return mainClubCount;
    }

    public ClubChartData getActivePeoples() {
        return activePeoples;
    }

    public ClubChartData getLocalRank() {
        return localRank;
    }

    public void setContributioner(ClubChartData contributioner) {
        this.contributioner = contributioner;
    }

    public void setActivePeoples(ClubChartData activePeoples) {
        this.activePeoples = activePeoples;
    }

    public void setOverview(DataOverview overview) {
        this.overview = overview;
    }

    public void setAvgHotsPerMonth(ClubChartData avgHotsPerMonth) {
        this.avgHotsPerMonth = avgHotsPerMonth;
    }

    public void setHotsPerMonth(ClubChartData hotsPerMonth) {
        this.hotsPerMonth = hotsPerMonth;
    }

    public void setNationwideRank(ClubChartData nationwideRank) {
        this.nationwideRank = nationwideRank;
    }

    public void setMemberTotalCount(ClubChartData memberTotalCount) {
        this.memberTotalCount = memberTotalCount;
    }

    public void setCupsRecord(ClubChartData cupsRecord) {
        this.cupsRecord = cupsRecord;
    }

    public void setMainClubCount(ClubChartData mainClubCount) {
        this.mainClubCount = mainClubCount;
    }

    public void setLocalRank(ClubChartData localRank) {
        this.localRank = localRank;
    }

    /**
     * Counters and ranks read from data_overview. It has getters only, so its values cannot be
     * changed through this class after parsing, and absent keys read as 0.
     */
    public static class DataOverview {

        @SerializedName("hot_month")
        private int hotMonth;

        @SerializedName("hot_today")
        private int hotToday;

        @SerializedName("active_today")
        private int activeToday;

        /**
         * A rank of 0 means the key was either absent or sent as 0; Gson treats the two cases the
         * same.
         */
        @SerializedName("rank_month_local")
        private int rankMonthLocal;

        @SerializedName("rank_month_nationwide")
        private int rankMonthNationwide;

        @SerializedName("hot_contribute_count")
        private int hotContributeCount;

        public int getRankMonthLocal() {
            return rankMonthLocal;
        }

        public int getActiveToday() {
            return activeToday;
        }

        public int getRankMonthNationwide() {
            return rankMonthNationwide;
        }

        public int getHotContributeCount() {
            return hotContributeCount;
        }

        public int getHotMonth() {
            return hotMonth;
        }

        public int getHotToday() {
            return hotToday;
        }
    }

    /**
     * 俱乐部图表数据结构
     */
    public static class ClubChartData {
        /**
         * title's key matches the field name, so the annotation changes nothing; value and time
         * have no annotation and use their field names as keys.
         */
        @SerializedName("title")
        private String title;


        @SerializedName("time_type")
        private String timeType;

        /**
         * A list of boxed Floats. Gson turns a JSON null entry into a null element, so unboxing
         * items can throw a NullPointerException.
         */
        private List<Float> value;

        /**
         * Time labels are kept as raw strings and are not parsed into dates here.
         */
        private List<String> time;

        public String getTitle() {
            return title;
        }

        public String getTimeType() {
            return timeType;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller's edits change this object.
         */
        public List<Float> getValue() {
            return value;
        }

        public List<String> getTime() {
            return time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        public void setValue(List<Float> value) {
            this.value = value;
        }

        public void setTime(List<String> time) {
            this.time = time;
        }
    }
}
