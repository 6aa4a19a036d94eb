/*
 * Maps watchface grid positions to string keys and keeps one process-wide list of selectable data
 * fields. Each field is a 1-based index with a title from a string array resource. load fills the
 * shared list once and destroy empties it. titleOfIndex, indexOfTitle, getTitles and getSize read
 * the list, so until load has run they give null, INVALID_INDEX, an empty array or 0. getItemType
 * classifies an index with a fixed table that does not use the list.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.content.Context;
import android.content.res.Resources;

import im.xingzhe.R;

import java.util.ArrayList;
import java.util.List;

public class Watchface {

    public static final String GRID_1 = "1th";

    public static final String GRID_2 = "2th";

    public static final String GRID_3 = "3th";

    public static final String GRID_4 = "4th";

    public static final String GRID_5 = "5th";

    public static final String GRID_6 = "6th";

    public static final String GRID_7 = "7th";

    public static final String GRID_8 = "8th";

    public static final String GRID_9 = "9th";

    public @interface WatchfaceIndexKey {}

    @WatchfaceIndexKey
    public static String keyOf(int index) {
        String key = "";
        switch (index) {
            case 0:
                key = GRID_1;
                break;
            case 1:
                key = GRID_2;
                break;
            case 2:
                key = GRID_3;
                break;
            case 3:
                key = GRID_4;
                break;
            case 4:
                key = GRID_5;
                break;
            case 5:
                key = GRID_6;
                break;
            case 6:
                key = GRID_7;
                break;
            case 7:
                key = GRID_8;
                break;
            case 8:
                key = GRID_9;
                break;
        }
        return key;
    }

    /**
     * Shared sentinel: returned for unknown titles and missing watchface entries, and reused as
     * ITEM_TYPE_INVALID.
     */
    public static final int INVALID_INDEX = -1;

    public static final int ITEM_TYPE_INVALID = INVALID_INDEX;

    public static final int ITEM_TYPE_DISTANCE = 1;

    public static final int ITEM_TYPE_SPEED = 2;

    public static final int ITEM_TYPE_TIEM = 3;

    public static final int ITEM_TYPE_LATITUDE = 4;

    public static final int ITEM_TYPE_HEARTRATE = 5;

    public static final int ITEM_TYPE_CANDENCE = 6;

    public static final int ITEM_TYPE_POWER = 7;

    public static final int ITEM_TYPE_CALORIES = 8;

    public static final int ITEM_TYPE_TEMPERATURE = 9;

    public static final int ITEM_TYPE_OTHER = 10;

    public @interface WatchfaceItemType {}

    /**
     * Static list shared by every caller in the process, kept in the order of the resource array.
     */
    private static final List<DataField> items = new ArrayList<>();

    public static void load(Context context) {

        // Repeated calls return at once while the list is non-empty, so destroy must run first for
        // a reload to reread the resources.
        if (!items.isEmpty()) {
            return;
        }

        Resources resources = context.getResources();
        String[] res = resources.getStringArray(R.array.sprint_watchface_item_title);
        // item indices start at 1; indices 36 and 37 are not offered as items
        int index = 1;
        // Skipped positions still advance index, so each item keeps its array position plus one.
        // With 40 titles the list holds 38 items, with indices 1 to 35 and 38 to 40.
        for (int i = 0; i < res.length; i++) {
            switch (index) {
                case 36:
                case 37:
                    break;
                default:
                    items.add(new DataField(index, res[i]));
                    break;
            }
            index++;
        }
    }

    public static void destroy() {
        items.clear();
    }

    public static String titleOfIndex(int index) {
        // The negative check already covers INVALID_INDEX; an unknown index or an unloaded list
        // gives null.
        if (index < 0 || index == INVALID_INDEX || items.isEmpty()) {
            return null;
        }

        for (DataField item: items) {
            if (index == item.getIndex()) {
                return item.getTitle();
            }
        }

        return null;
    }

    public static int indexOfTitle(String title) {
        for (DataField item: items) {
            // A null title throws NullPointerException here, and the first item with a matching
            // title wins.
            if (title.equals(item.getTitle())) {
                return item.getIndex();
            }
        }

        return INVALID_INDEX;
    }

    public static String[] getTitles() {
        // Array positions differ from item indices after the skipped entries: titles[35] belongs
        // to index 38. Convert through indexOfTitle rather than adding one.
        String[] titles = new String[items.size()];
        int i = 0;
        for (DataField item: items) {
            titles[i] = item.getTitle();
            i++;
        }
        return titles;
    }

    public static int getSize() {
        return items.size();
    }

    @WatchfaceItemType
    public static int getItemType(int index) {

        // Indices 36 and 37, which load never adds, fall to ITEM_TYPE_INVALID, as does anything
        // outside 1 to 46. New entries in the resource array need a case here.
        int type = ITEM_TYPE_INVALID;

        // index is the 1-based position of the item in the watchface item title array
        switch (index) {

            case 1:
            case 2:
            case 3:
            case 45:
                type = ITEM_TYPE_SPEED;
                break;

            case 4:
            case 5:
            case 6:
            case 46:
                type = ITEM_TYPE_TIEM;
                break;

            case 7:
                type = ITEM_TYPE_DISTANCE;
                break;

            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                type = ITEM_TYPE_LATITUDE;
                break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                type = ITEM_TYPE_HEARTRATE;
                break;

            case 23:
            case 24:
            case 25:
                type = ITEM_TYPE_CANDENCE;
                break;

            case 26:
            case 27:
            case 28:
                type = ITEM_TYPE_TEMPERATURE;
                break;

            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
            case 40:
            case 41:
            case 42:
                type = ITEM_TYPE_POWER;
                break;

            case 38:
                type = ITEM_TYPE_CALORIES;
                break;

            case 43:
            case 44:
                type = ITEM_TYPE_OTHER;
                break;

            default:
                type = ITEM_TYPE_INVALID;
        }
        return type;
    }
}
