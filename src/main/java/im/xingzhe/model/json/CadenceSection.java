/*
 * Computes and holds a cadence distribution: boundary values splitting cadence into up to
 * ITEM_COUNT ranges, the sample count in each range, and each range's integer percentage. It is
 * filled either live from a workout, with boundaries taken from app settings or else from the
 * current user's settings, or from a JSON string with "sections" and "counts" arrays in the shape
 * that toJsonString writes. Only sections and counts go into that JSON, so percents are recomputed
 * on every JSON load. The arrays stay null until an init call gets far enough, so callers must
 * null-check the getters.
 */
package im.xingzhe.model.json;

import im.xingzhe.App;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.User;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.SectionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadenceSection {
    /**
     * Range boundaries, in the order they were parsed.
     */
    private int[] sections;
    private int[] counts;
    /**
     * Whole-number percentages, truncated by integer division, so their sum can fall below 100.
     */
    private int[] percents;

    /**
     * Upper limit on the number of ranges handed to SectionParser.
     */
    public static final int ITEM_COUNT = 4;
    private static final String KEY_SECTIONS = "sections";
    private static final String KEY_COUNTS = "counts";

    public CadenceSection() {

    }

    /**
     * 从workout中初始化踏频分段数据
     */
    public void init(IWorkout workout) {
        // A total of zero or less returns before any field is set, which also keeps the later
        // division by countTotal from dividing by zero.
        int countTotal = (int) workout.getCadenceCountByWorkout();

        BikeLogger.logVerbose("zdf", "[CadenceSection] init 1, countTotal = " + countTotal);

        if (countTotal <= 0) {
            return;
        }

        // 先从设置中获取分组间隔
        this.sections = SectionParser.parseSections(AppSettings.getInstance().getCadenceSection(), ITEM_COUNT);


        // App settings take priority; the user's own settings are read only when they yield no
        // boundaries.
        if (null == sections || sections.length <= 0) { // 设置中分组间隔为空
            // 从用户设置中读取分组间隔
            User user = App.getInstance().getCurrentUser();
            if(null != user) {
                UserSettings settings = user.getUserSettings();
                if(null != settings) {
                    this.sections = settings.getCadenceSections();
                }
            }
        }

        if (null == sections || sections.length <= 0) {
            return;
        }

        // ---------------------- debug log
        for (int section : sections) {
            BikeLogger.logVerbose("zdf", "[CadenceSection] init 1, section = " + section);
        }
        // --------------------- log end

        // 将每段的间隔转换为分组
        this.counts = new int[sections.length]; // 实际段数
        for (int i = 0; i < counts.length; i++) {
            // The first range always starts at 0, so sections[0] is never used as a bound, and the
            // last range is open-ended. For example, sections {0, 60, 80, 100} gives the ranges
            // 0–60, 60–80, 80–100 and 100 up to Integer.MAX_VALUE.
            int countStart = i == 0 ? 0 : sections[i];
            int countEnd = i == counts.length - 1 ? Integer.MAX_VALUE : sections[i + 1];
            this.counts[i] = (int) workout.getCountInCadenceSection(countStart, countEnd);
        }

        // ---------------------- debug log
        for (int count : counts) {
            BikeLogger.logVerbose("zdf", "[CadenceSection] init 1, count = " + count);
        }
        // --------------------- log end


        this.percents = new int[counts.length];
        for (int i = 0; i < percents.length; i++) {
            // Shares are rotated by one slot: slot 0 holds the last range and slot i holds range
            // i-1. Counts {10, 20, 30, 40} with countTotal 100 give percents {40, 10, 20, 30}. The
            // divisor is the workout total, not the sum of counts.
            if (i == 0){
                percents[i] = counts[percents.length - 1] * 100 / countTotal;
            } else {
                percents[i] = counts[i - 1] * 100 / countTotal;
            }
        }

        // ---------------------- debug log
        for (int percent : percents) {
            BikeLogger.logVerbose("zdf", "[CadenceSection] init 1, percent = " + percent);
        }
        // --------------------- log end
    }

    /**
     * 从JSON中初始化踏频分段数据
     */
    public void init(String jsonStr) {
        try {
            // An early return below leaves the fields that were already assigned in place, for
            // example sections set while counts stay null.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonSections = JsonUtils.getJSONArray(KEY_SECTIONS, jsonObject);
            JSONArray jsonCounts = JsonUtils.getJSONArray(KEY_COUNTS, jsonObject);

            this.sections = SectionParser.fromJsonArray(jsonSections, ITEM_COUNT);
            if (null == sections || sections.length <= 0) {
                return;
            }

            this.counts = SectionParser.fromJsonArray(jsonCounts, ITEM_COUNT);
            if (null == counts || counts.length <= 0) {
                return;
            }

            // Here the divisor is the sum of the stored counts, because the JSON carries no
            // separate total.
            int totalCount = 0;
            for (int i = 0; i < counts.length; i++) {
                totalCount += counts[i];
            }

            // ---------------------- debug log
            for (int section : sections) {
                BikeLogger.logVerbose("zdf", "[CadenceSection] init 2, scetion = " + section);
            }
            for (int count : counts) {
                BikeLogger.logVerbose("zdf", "[CadenceSection] init 2, count = " + count);
            }
            BikeLogger.logVerbose("zdf", "[CadenceSection] init 2, totalCount = " + totalCount);
            // --------------------- log end

            if (null != sections && null != counts && sections.length > 0
                    && counts.length > 0 && sections.length == counts.length && totalCount != 0) {
                this.percents = new int[counts.length];
                for (int i = 0; i < percents.length; i++) {
                    percents[i] = counts[i] * 100 / totalCount;
                }
            }

            // ---------------------- debug log
            if (null != percents) {
                for (int percent : percents) {
                    BikeLogger.logVerbose("zdf", "[CadenceSection] init 2, percent = " + percent);
                }
            }
            // --------------------- log end
        } catch (JSONException e) {
            // A malformed string is printed and swallowed, leaving whatever fields were set before
            // the failure.
            e.printStackTrace();
        }
    }

    public int[] getSections() {
        return sections;
    }

    public int[] getCounts() {
        return counts;
    }

    public int[] getPercents() {
        return percents;
    }

    /**
     * 转换成json字符串
     * @return json字符串
     */
    public String toJsonString(){
        // Returns null unless both arrays exist; percents is never written because init(String)
        // derives it again.
        if (sections == null || counts == null) {
            return null;
        }

        // These locals shadow the fields, which is why the loops read this.sections and
        // this.counts.
        JSONArray sections = new JSONArray();
        for (int i : this.sections) {
            sections.put(i);
        }
        JSONArray counts = new JSONArray();
        for (int i : this.counts) {
            counts.put(i);
        }

        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_SECTIONS, sections);
            jsonObject.put(KEY_COUNTS, counts);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged value is null when building the JSON object failed.
        BikeLogger.logVerbose("zdf", "[CadenceSection] toJsonString: " + jsonStr);
        return jsonStr;
    }
}
