/*
 * Converts between a SparseArray of sport type to SportDisplay lists and a JSON array string, so
 * dashboard layouts can be stored as text and rebuilt. toJson writes each index-0 display as its
 * item type codes plus its theme type, and fromJson reverses this into SportDisplayState objects
 * whose items all share the one sportContext. The first item in each rebuilt display becomes a
 * SportMainDigitalItem and the rest become SportDigitalItems. Themes come from ThemeManager in
 * both fromJson and createDashboard.
 */
package im.xingzhe.common.dashboard;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.model.sport.watchface.SportMainDigitalItem;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.view.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard 配置（Json）转换
 */
public class DashboardConfigCodec {

    /**
     * Kinds of item that createItem can build; fromJson chooses MAIN_TYPE only for position 0 of a
     * dashboard.
     */
    private static final int DIGITAL_TYPE = 0;
    private static final int MAIN_TYPE = 1;

    /**
     * Passed to every item that createItem builds.
     */
    private ISportContext sportContext;

    public DashboardConfigCodec(ISportContext sportContext) {
        this.sportContext = sportContext;
    }

    /**
     * Yields MAIN_TYPE for a SportMainDigitalItem and DIGITAL_TYPE for anything else.
     */
    private int typeOf(ISportItem item) {
        int type = DIGITAL_TYPE;
        if (item instanceof SportMainDigitalItem) {
            type = MAIN_TYPE;
        }
        return type;
    }

    /**
     * Any type other than MAIN_TYPE, including unknown values, falls through to a
     * SportDigitalItem.
     */
    private ISportItem createItem(int type, int sportType) {
        switch (type) {
            case MAIN_TYPE:
                return new SportMainDigitalItem(sportContext, sportType);

            case DIGITAL_TYPE:
            default:
                return new SportDigitalItem(sportContext, sportType);
        }
    }


    /**
     * The output has the shape [{"sport":3,"dashboards":[{"sport_types":[5,7],"theme_type":1}]}].
     * A sport with no index-0 displays still gets an entry, with an empty dashboards array.
     */
    public String toJson(SparseArray<List<SportDisplay>> sportConfigMap) {
        JSONArray configArray = new JSONArray();

        for (int i = 0; i < sportConfigMap.size(); i++) {
            int sportType = sportConfigMap.keyAt(i);
            List<SportDisplay> displays = sportConfigMap.get(sportType);
            JSONArray displaysArray = new JSONArray();

            for (int j = 0; j < displays.size(); j++) {
                SportDisplay display = displays.get(j);
                // only dashboards (index 0; the placeholder face is index 1) are written out
                if (display.getIndex() == 0) {
                    SportDisplay dashboard = display;
                    ISportItem[] items = dashboard.getItems();
                    // Item order is kept because fromJson treats the first code as the main item.
                    int[] types = new int[items.length];
                    for (int index = 0; index < items.length; index++) {
                        ISportItem item = items[index];
                        types[index] = item.getType();
                    }

                    JSONObject dashboardJson = new JSONObject();
                    dashboardJson.put("sport_types", types);
                    dashboardJson.put("theme_type", dashboard.getModel().getType());
                    displaysArray.add(dashboardJson);
                }
            }

            JSONObject sportJson = new JSONObject();
            sportJson.put("sport", sportType);
            sportJson.put("dashboards", displaysArray);

            configArray.add(sportJson);
        }

        return configArray.toJSONString();
    }

    /**
     * @param json       source json
     * @param horizontal is in horizontal mode
     */
    public SparseArray<List<SportDisplay>> fromJson(String json, boolean horizontal) {
        JSONArray configArray = JSON.parseArray(json);

        SparseArray<List<SportDisplay>> sportConfigs = new SparseArray<>(configArray.size());

        for (int i = 0; i < configArray.size(); i++) {
            JSONObject sportJson = configArray.getJSONObject(i);
            // getIntValue gives 0 when a key is missing, so a missing theme_type becomes theme 0.
            int sportType = sportJson.getIntValue("sport");
            JSONArray dashboardsArray = sportJson.getJSONArray("dashboards");

            List<SportDisplay> dashboardConfigList = new ArrayList<>(dashboardsArray.size());
            for (int j = 0; j < dashboardsArray.size(); j++) {
                JSONObject dashboardJson = dashboardsArray.getJSONObject(j);
                int themeType = dashboardJson.getIntValue("theme_type");

                // theme 2 falls back to theme 1 once the pro permission has expired
                if (themeType == 2) {
                    ProPerms proPerms = ProPerms.getProPerms();
                    // A null ProPerms keeps theme 2; only an end time already before now
                    // downgrades it.
                    if (proPerms != null && proPerms.getTimeEnd() < System.currentTimeMillis()) {
                        themeType = 1;
                    }
                }

                JSONArray typesArray = dashboardJson.getJSONArray("sport_types");
                ISportItem[] segments = new ISportItem[typesArray.size()];
                for (int k = 0; k < typesArray.size(); k++) {
                    // For example, codes [5,7,9] become main(5), digital(7) and digital(9).
                    int digitalType = k == 0 ? MAIN_TYPE : DIGITAL_TYPE;
                    // The cast requires each element to parse as an Integer.
                    int digitalItemType = (Integer) typesArray.get(k);
                    segments[k] = createItem(digitalType, digitalItemType);
                }

                SportDisplayState display = new SportDisplayState(
                        ThemeManager.getInstance().getOrCreateTheme(
                                themeType,
                                horizontal,
                                true));
                // Index 0 matches the filter in toJson, so rebuilt dashboards are written again on
                // the next save.
                display.setIndex(0);
                display.setItems(segments);

                dashboardConfigList.add(display);
            }

            // If the JSON repeats a sport, put replaces the earlier list, so the last entry wins.
            sportConfigs.put(sportType, dashboardConfigList);
        }

        return sportConfigs;
    }

    /**
     * Builds a theme-1 display with no items and uses sportType as its index. toJson only writes
     * index-0 displays, so a display from this method is saved only when sportType is 0.
     */
    public SportDisplay createDashboard(int sportType, boolean horizontal) {
        SportDisplayState display = new SportDisplayState(
                ThemeManager.getInstance().getOrCreateTheme(
                        1,
                        horizontal,
                        true));
        display.setIndex(sportType);
        return display;
    }

}
