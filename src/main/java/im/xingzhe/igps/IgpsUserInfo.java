/*
 * Keeps the account login JSON in app preferences under one key and exposes it both through static
 * helpers and as a parsed object. saveInfo stores the raw string, isLoggedIn checks that it is
 * non-empty, and clearInfo overwrites it with an empty string. Each new instance reads and parses
 * the stored string once, so existing instances do not see later saves.
 */
package im.xingzhe.igps;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.text.TextSpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IgpsUserInfo {

    private int memberId;
    private String nickName;
    private String sex;
    private int age;
    private int weight;
    private int height;
    private String token;
    private String expires;

    private static final String KEY_INFO = "key_igps_infomation";

    public static void saveInfo(String json) {
        BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
        preference.putValue(KEY_INFO, json);
    }

    {
        // The instance initializer runs before the constructor body, so every construction loads
        // from preferences.
        load();
    }

    private void load() {
        BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
        String json = preference.getString(KEY_INFO, null);
        // An absent key leaves all fields at 0 or null. After clearInfo the stored value is an
        // empty string, not null, so parsing throws and is caught, with the same result.
        if (null == json) return;
        // Fields are read in order, so a missing or mistyped key stops parsing there: earlier
        // fields keep their values and later ones stay at their defaults.
        try {
            JSONObject jo = new JSONObject(json);
            memberId = jo.getInt("MemberID");
            nickName = jo.getString("NickName");
            sex = jo.getString("Sex");
            age = jo.getInt("Age");
            weight = jo.getInt("Weight");
            height = jo.getInt("Height");
            token = jo.getString("Token");
            expires = jo.getString("Expires");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public IgpsUserInfo() {
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public String getToken() {
        return token;
    }

    public String getExpires() {
        return expires;
    }

    public static boolean isLoggedIn() {
        BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
        String json = preference.getString(KEY_INFO, null);
        return ! TextSpanUtils.isEmptyOrNull(json);
    }

    public static void clearInfo() {
        BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
        preference.putValue(KEY_INFO, "");
    }
}
