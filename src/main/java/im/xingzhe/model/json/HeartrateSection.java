/*
 * Computes and stores a heart-rate zone distribution: zone boundaries (sections), sample counts
 * per zone (counts) and integer percentages (percents). init(IWorkout) counts a workout's samples
 * against boundaries from app settings or the user's settings. toJsonString saves only sections
 * and counts, and init(String) restores them and recomputes percents from them. Any init path that
 * stops early leaves the remaining arrays null, so callers must check getter results.
 */
package im.xingzhe.model.json;

import im.xingzhe.App;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.User;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.SectionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartrateSection {

    private static final String KEY_SECTIONS = "sections";
    private static final String KEY_COUNTS = "counts";

    /**
     * Used as the expected number of entries when parsing sections and counts in init(String);
     * init(IWorkout) passes the literal 7.
     */
    public static final int ITEM_COUNT = 7;

    private int[] sections;
    private int[] counts;

    private int[] percents;



    /**
     * The workout's total heart-rate sample count is the divisor for every percentage, so with no
     * samples the method returns before touching any field.
     */
    public void init(IWorkout workout) {

        // 当前运动的心率点数
        int countTotal = (int) workout.getHeartrateCountByWorkout();
        BikeLogger.logVerbose("dev", "[HeartrateSection] init 1, countTotal = " + countTotal);

        if (countTotal <= 0) {
            return;
        }

        this.sections = SectionParser.parseSections(AppSettings.getInstance().getHeartrateSection(), 7);

        // 如果配置中没有数据，则使用用户设置中的数据
        if (sections == null || sections.length <= 0) {
            User currUser = App.getInstance().getCurrentUser();
            if (currUser != null) {
                UserSettings userSettings = currUser.getUserSettings();
                if (userSettings != null) {
                    sections = userSettings.getHeartrateSections();
                }
            }
        }

        if (this.sections != null && this.sections.length > 0) {

            for (int section : sections) {
                BikeLogger.logVerbose("dev", "[HeartrateSection] init 1, section = " + section);
            }

            this.counts = new int[sections.length];

            for (int i = 0; i < counts.length; i++) {
                // Bucket i counts samples between sections[i] and sections[i+1], and the last
                // bucket passes -1 as its upper bound to count samples at or above its boundary.
                if (i < counts.length - 1) {
                    counts[i] = (int) workout.getCountInHeartrateSection(sections[i], sections[i + 1]);
                } else {
                    // 查询>=sections[i]的个数
                    counts[i] = (int) workout.getCountInHeartrateSection(sections[i], -1);
                }
            }

            for (int count : counts) {
                BikeLogger.logVerbose("dev", "[HeartrateSection] init 1, count = " + count);
            }

            // There is one fewer percentage than buckets, because the top bucket is merged into
            // the first percentage.
            percents = new int[counts.length - 1];

            for (int i = 0; i < percents.length; i++) {
                if (i == 0) {
                    // The first percentage adds the top bucket's count, counts[percents.length],
                    // to bucket 0, and integer division truncates. Example: counts
                    // [10,20,30,20,10,5,5] with a total of 100 gives percents [15,20,30,20,10,5].
                    percents[i] = (counts[i] + counts[percents.length]) * 100 / countTotal;
                } else {
                    percents[i] = counts[i] * 100 / countTotal;
                }
            }

            for (int percent : percents) {
                BikeLogger.logVerbose("dev", "[HeartrateSection] init 1, percent = " + percent);
            }
        }
    }

    /**
     * Rebuilds the state from a string made by toJsonString; here the total is the sum of the
     * stored counts rather than a workout query.
     */
    public void init(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray sectionsArray = JsonUtils.getJSONArray(KEY_SECTIONS, jsonObject);
            JSONArray countsArray = JsonUtils.getJSONArray(KEY_COUNTS, jsonObject);

            sections = SectionParser.parseSections(sectionsArray, ITEM_COUNT);
            if (sections == null || sections.length <= 0) {
                return;
            }

            // If counts fail to parse, sections stay set while counts and percents are not.
            counts = SectionParser.parseSections(countsArray, ITEM_COUNT);
            if (counts == null || counts.length <= 0) {
                return;
            }

            int countTotal = 0;
            for (int i = 0; i < counts.length; i++) {
                countTotal += counts[i];
            }

            for (int section : sections) {
                BikeLogger.logVerbose("dev", "[HeartrateSection] init 2, scetion = " + section);
            }

            for (int count : counts) {
                BikeLogger.logVerbose("dev", "[HeartrateSection] init 2, count = " + count);
            }

            BikeLogger.logVerbose("dev", "[HeartrateSection] init 2, totalCount = " + countTotal);

            // Needs equal-length arrays so the top-bucket index is valid, and a positive total so
            // the percentage division cannot divide by zero.
            if (sections != null && counts != null && sections.length > 0 && counts.length > 0 && sections.length == counts.length
                    && countTotal > 0) {
                percents = new int[counts.length - 1];
                for (int i = 0; i < percents.length; i++) {
                    if (i == 0) {
                        percents[i] = (counts[i] + counts[percents.length]) * 100 / countTotal;
                    } else {
                        percents[i] = counts[i] * 100 / countTotal;
                    }
                }
            }

            if (percents != null) {
                for (int percent : percents) {
                    BikeLogger.logVerbose("dev", "[HeartrateSection] init 2, percent = " + percent);
                }
            }

        } catch (JSONException e) {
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
     * Returns null unless both sections and counts exist; percents are not written, since
     * init(String) derives them again.
     */
    public String toJsonString() {
        if (sections == null || counts == null) {
            return null;
        }

        JSONArray sectionsArray = new JSONArray();
        for (int section : sections) {
            sectionsArray.put(section);
        }

        JSONArray countsArray = new JSONArray();
        for (int count : counts) {
            countsArray.put(count);
        }

        String jsonStr = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_SECTIONS, sectionsArray);
            jsonObject.put(KEY_COUNTS, countsArray);

            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BikeLogger.logVerbose("dev", "[HeartrateSection] toJsonString: " + jsonStr);
        return jsonStr;
    }
}
