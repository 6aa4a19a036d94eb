/*
 * Stores bike-place discount flags and timestamps in the private SharedPreferences file
 * "bike_place_sp", reading and writing through the base class's getBoolean, getLong and putValue.
 * Global values use two fixed keys, per-place values use keys built from the place id plus a
 * suffix, and the per-user shown flag uses the current user id itself as the key. Some setter
 * pairs write the same key, so either name of the pair changes the same stored value.
 */
package im.xingzhe.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import im.xingzhe.App;

public class BikePlaceDiscountPrefs extends BaseSharedPreference implements PreferenceStore {

    private static final String KEY_DISCOUNT_TIME = "bike_place_discount_time";
    private static final String KEY_NEW_DISCOUNT = "new_bike_place_discount";
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static BikePlaceDiscountPrefs instance;

    private BikePlaceDiscountPrefs() {
        super(App.getInstance().getSharedPreferences("bike_place_sp", Context.MODE_PRIVATE));
    }

    /**
     * Double-checked locking: the second null check inside the lock keeps two threads racing past
     * the first check from each creating an instance.
     */
    public static BikePlaceDiscountPrefs getInstance() {
        if (instance == null) {
            synchronized (BikePlaceDiscountPrefs.class) {
                if (instance == null) {
                    instance = new BikePlaceDiscountPrefs();
                }
            }
        }
        return instance;
    }

    public void setHasNewDiscount(boolean hasNew) {
        // Same key as setNewBikePlaceDiscount, so the two setters overwrite each other.
        putValue(KEY_NEW_DISCOUNT, hasNew);
    }

    public void setLastDiscountTime(long time) {
        // Same key as setBikePlaceDiscountTime.
        putValue(KEY_DISCOUNT_TIME, time);
    }

    public boolean isPlaceDiscountEnabled(long placeId) {
        return getBoolean(stateKey(placeId), false);
    }

    public long getPlaceDiscountTime(long placeId) {
        // When no time has been stored for the place, the default is the current time, so an unset
        // place reads as "now" rather than 0.
        return getLong(timeKey(placeId), System.currentTimeMillis());
    }

    public void setPlaceDiscountEnabled(long placeId, boolean enabled) {
        putValue(stateKey(placeId), enabled);
    }

    public void setPlaceDiscountTime(long placeId, long time) {
        putValue(timeKey(placeId), time);
    }

    /**
     * place discount time key.
     */
    @NonNull
    private String timeKey(long placeId) {
        // For example, placeId 42 gives the key "42time".
        return String.valueOf(placeId) + "time";
    }

    /**
     * place discount state key.
     */
    @NonNull
    private String stateKey(long placeId) {
        // For example, placeId 42 gives the key "42state", which stays distinct from "42time".
        return String.valueOf(placeId) + "state";
    }

    /**
     * 以当前用户为key保存的折扣状态
     */
    public boolean isDiscountShownForUser() {
        // The key is the bare user id text, for example user 7 reads key "7", so each user keeps
        // their own flag in this file.
        return getBoolean(String.valueOf(App.getInstance().getUserId()), false);
    }

    public void setDiscountShownForUser(boolean shown) {
        putValue(String.valueOf(App.getInstance().getUserId()), shown);
    }

    public boolean isNewBikePlaceDiscount(){
        return getBoolean(KEY_NEW_DISCOUNT, false);
    }

    public void setNewBikePlaceDiscount(boolean isNew){
        putValue(KEY_NEW_DISCOUNT, isNew);
    }

    public long getBikePlaceDiscountTime(){
        // Returns 0 when no time has ever been stored.
        return getLong(KEY_DISCOUNT_TIME, 0);
    }

    public void setBikePlaceDiscountTime(long time){
        putValue(KEY_DISCOUNT_TIME, time);
    }
}
