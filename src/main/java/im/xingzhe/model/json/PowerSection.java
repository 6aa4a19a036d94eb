/*
 * Splits a ride's power readings into zones and works out how many readings, and what whole-number
 * percentage, fall in each zone. One init fills the three arrays from a workout. It derives zone
 * bounds from the workout's FTP, or from a stored maximum power when that FTP is 0, and queries
 * the workout for each zone's count. The other init rebuilds the arrays from the JSON that
 * toJsonString produces, recomputing percentages from the stored counts. Until an init runs the
 * getters return null, and afterwards they return the internal arrays themselves.
 */
package im.xingzhe.model.json;

import im.xingzhe.model.database.IWorkout;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.SectionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行记录功率区间及区间时长
 * 
 */
public class PowerSection {
    private static final String TAG = "PowerSection";

    /**
     * Passed to SectionParser.parse as 8 when reading stored JSON and as 7 (ITEM_COUNT-1) for the
     * bounds built from a workout.
     */
    public static final int ITEM_COUNT = 8;

    private static final String KEY_SECTIONS = "sections";
    private static final String KEY_COUNTS = "counts";

    /**
     * Lower power bound of each zone, in the order produced by savePowerSection.
     */
    private int[] mSections;
    private int[] mCounts;
    /**
     * Integer shares of the total, truncated by integer division, so they can add up to less than
     * 100.
     */
    private int[] mPercents;

    public void init(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray sectionsArray = JsonUtils.getJSONArray(KEY_SECTIONS, jsonObj);
            JSONArray countsArray = JsonUtils.getJSONArray(KEY_COUNTS, jsonObj);

            mSections = SectionParser.parse(sectionsArray, ITEM_COUNT);
            if (mSections == null || mSections.length <= 0) {
                return;
            }
            mCounts = SectionParser.parse(countsArray, ITEM_COUNT);
            if (mCounts == null || mCounts.length <= 0) {
                return;
            }

            // The percentages below are shares of the sum of all stored counts, not of a
            // separately stored total.
            int countTotal = 0;
            for (int i = 0; i < mCounts.length; i++) {
                countTotal += mCounts[i];
            }

            for (int section : mSections) {
                BikeLogger.logVerbose("zdf", "[PowerSection] init 2, scetion = " + section);
            }
            for (int count : mCounts) {
                BikeLogger.logVerbose("zdf", "[PowerSection] init 2, count = " + count);
            }
            BikeLogger.logVerbose("zdf", "[PowerSection] init 2, totalCount = " + countTotal);

            if (mSections != null && mCounts != null && mSections.length > 0 && mCounts.length > 0
                    && mSections.length == mCounts.length) {
                // One fewer share than counts, because the last stored count is added into the
                // first share. Example: counts {5,10,15,20,20,10,10,10} with total 100 give
                // {15,10,15,20,20,10,10}.
                mPercents = new int[mCounts.length - 1];
                for (int i = 0; i < mPercents.length; i++) {
                    if (i == 0) {
                        mPercents[i] = (mCounts[i] + mCounts[mPercents.length]) * 100 / countTotal;
                    } else {
                        mPercents[i] = mCounts[i] * 100 / countTotal;
                    }
                }
            }

            for (int percent : mPercents) {
                BikeLogger.logVerbose("zdf", "[PowerSection] init 2, percent = " + percent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(IWorkout workout) {
        // Total number of power readings; with none, the method returns before touching any array,
        // so earlier values stay in place.
        int countTotal = (int)workout.getPowerCountByWorkout();
        BikeLogger.logVerbose("zdf", "[PowerSection] init 1, countTotal = " + countTotal);

        if (countTotal <= 0) return;
        // When the workout's FTP is 0, the maximum power from RemoteSharedPrefs serves as the base
        // instead.
        double ftp = workout.getPowerFTP();
        if(0 == workout.getPowerFTP()){
            RemoteSharedPrefs remoteSharedPrefs = RemoteSharedPrefs.getInstance();
            ftp=remoteSharedPrefs.getPowerMax();
        }
        String sectionString = savePowerSection((float) ftp);

        mSections = SectionParser.parse(sectionString, ITEM_COUNT-1);

        if (mSections == null || mSections.length <= 0) return;

        for (int section : mSections) {
            BikeLogger.logVerbose("zdf", "[PowerSection] init 1, section = " + section);
        }

        mCounts = new int[mSections.length];
        for (int i = 0; i < mCounts.length; i++) {
            // Each zone counts readings from its own bound up to the next zone's bound, and the
            // last zone passes -1 as its upper bound.
            if (i < mCounts.length - 1) {
                mCounts[i] = (int)workout.getCountInPowerSection(mSections[i], mSections[i + 1]);
            } else {
                mCounts[i] = (int) workout.getCountInPowerSection(mSections[i], -1);
            }
        }

        for (int count : mCounts) {
            BikeLogger.logVerbose("zdf", "[PowerSection] init 1, count = " + count);
        }

        // One share per zone, as PowerIntervalView shows all seven. E.g. counts {10,20,30,40}
        // with total 100 give {10,20,30,40}.
        mPercents = new int[mCounts.length];
        for (int i = 0; i < mPercents.length; i++) {
            mPercents[i] = mCounts[i] * 100 / countTotal;
        }

        for (int percent : mPercents) {
            BikeLogger.logVerbose("zdf", "[PowerSection] init 1, percent = " + percent);
        }
    }

    /**
     * Turns FTP into seven zone bounds joined by ";". Index 0 and index 1 both come out as 0, and
     * only indexes 1 to 7 are written, using the factors 0, 0.56, 0.75, 0.91, 1.06, 1.21 and 1.5
     * in turn. Example: ftp 200 gives "0;112;150;182;212;242;300".
     */
    private String savePowerSection(float ftp) {
        int[] sections =  {0, 0, 0, 0, 0, 0, 0, 0};
        double[] temp = {0.0, 0.56, 0.75, 0.91, 1.06, 1.21, 1.5};
        for (int i = 0; i < sections.length ; i++) {
            if (i == 0) {
                sections[i] = (int)(ftp * temp[i]);
            } else {
                sections[i] = (int)(ftp * temp[i - 1]);
            }
        }
        String str = "";
        for(int i = 1; i < sections.length; i++) {
            str += sections[i];
            if(i < (sections.length-1))
                str += ";";
        }
        return str;
    }

    public int[] getSections() {
        return mSections;
    }

    public int[] getCounts() {
        return mCounts;
    }

    public int[] getPercents() {
        return mPercents;
    }

    public String toJsonString() {
        // Returns null until an init has set both arrays; percentages are not saved because
        // init(String) recomputes them from the counts.
        if (mSections == null || mCounts == null) return null;

        JSONArray sectionArray = new JSONArray();
        for (int section : mSections) {
            sectionArray.put(section);
        }

        JSONArray countArray = new JSONArray();
        for (int count : mCounts) {
            countArray.put(count);
        }

        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // These keys match the ones init(String) reads, so this output can be fed straight
            // back to it.
            jsonObject.put(KEY_SECTIONS, sectionArray);
            jsonObject.put(KEY_COUNTS, countArray);
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BikeLogger.logVerbose("zdf", "[PowerSection] toJsonString: " + jsonString);

        return jsonString;
    }
}
