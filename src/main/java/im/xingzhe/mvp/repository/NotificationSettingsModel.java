/*
 * Keeps per-category notification switches in sync between a server, a private SharedPreferences
 * file and a static in-memory map. The constructor pairs each numeric server type with a
 * preference key read from string resources, and those pairs translate between the server's
 * "gt_type" numbers and local keys in both directions. Loading from the server parses the
 * response, writes each recognised pair through cacheSetting into both the map and the
 * preferences, and emits the list. Saving one switch writes it locally on subscription and sends
 * it as JSON, while reads go through loadSetting, which prefers the map and falls back to the
 * preferences.
 */
package im.xingzhe.mvp.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.mvp.contract.NotificationSettingsSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NotificationSettingsModel implements NotificationSettingsSource {

    /**
     * Static, so every instance shares it and a reset from any instance clears it for all; each
     * access is wrapped in synchronized(cache) because it is reached from io-scheduler callbacks
     * as well as from callers.
     */
    private static final Map<String, Integer> cache = new ArrayMap<>();

    private SharedPreferences prefs;

    /**
     * Lookups walk this list in insertion order and stop at the first match, so a duplicated type
     * or key resolves to the earliest entry.
     */
    private final List<NotificationItem> items = new ArrayList<>();

    public NotificationSettingsModel(Context context) {

        prefs = context.getSharedPreferences("notification_settings", Context.MODE_PRIVATE);

        // Each entry ties a server type number to a preference key; for example a response item
        // with gt_type 14 is stored under the workout key, and saving that key sends gt_type 14
        // back.
        items.add(new NotificationItem(14, context.getString(R.string.notification_settings_workout_key)));
        items.add(new NotificationItem(10, context.getString(R.string.notification_settings_club_key)));
        items.add(new NotificationItem(22, context.getString(R.string.notification_settings_route_book_key)));
        items.add(new NotificationItem(17, context.getString(R.string.notification_settings_follower_key)));
        items.add(new NotificationItem(13, context.getString(R.string.notification_settings_forum_key)));
        items.add(new NotificationItem(19, context.getString(R.string.notification_settings_shop_key)));
    }

    @Override
    public Observable<List<Pair<String, Integer>>> loadNotificationSettings() {

        // A logged-out user gets an observable that completes without emitting, so no request is
        // made and the cache is untouched.
        if (!App.getInstance().isLoggedIn()) {
            return Observable.empty();
        }

        return Observable.create(new NetSubscribe(ApiClient2.gtSwitchDefault()))
                .flatMap(new Func1<String, Observable<List<Pair<String, Integer>>>>() {
                    @Override
                    public Observable<List<Pair<String, Integer>>> call(String s) {
                        try {
                            // Items whose type matches no entry get a null key; they are still
                            // emitted in the list but skipped when caching.
                            List<Pair<String, Integer>> settings = parseSettings(s);
                            if (settings != null) {
                                for (Pair<String, Integer> pair : settings) {
                                    if (pair.first != null) {
                                        cacheSetting(pair.first, pair.second);
                                    }
                                }
                            }
                            return Observable.just(settings);
                        } catch (JSONException e) {
                            // A malformed body, or one without a "data" array, reaches the
                            // subscriber as an error instead of a list.
                            return Observable.error(e);
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Boolean> loadMasterSwitch() {

        try {

            // Sends every numeric value found in the preferences file in one request; the JSON is
            // built before any subscription, so a JSONException comes back as an error observable
            // straight away.
            final String params = buildSettingsJson(loadLocalSettings());

            return Observable.create(new NetSubscribe(ApiClient2.gtSwitch(params)))
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            // The response body is ignored; any string the request yields becomes
                            // true.
                            return true;
                        }
                    }).subscribeOn(Schedulers.io());
        } catch (JSONException exception) {
            return Observable.error(exception);
        }
    }

    @Override
    public Observable<Boolean> saveNotificationSetting(final String key, final int setting) {

        try {

            List<Pair<String, Integer>> list = new ArrayList<>();
            // Wraps the single change in a one-item list so the same builder as the bulk sync can
            // encode it, e.g. the club key with 1 becomes {"data":[{"gt_type":10,"switch":1}]}.
            list.add(new Pair<>(key, setting));
            String params = buildSettingsJson(list);

            return Observable.create(new NetSubscribe(ApiClient2.gtSwitch(params)))
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return true;
                        }
                    })
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs on subscription, ahead of the response, so the map and
                            // preferences hold the new value whatever the server later replies.
                            cacheSetting(key, setting);
                        }
                    }).subscribeOn(Schedulers.io());
        } catch (JSONException exception) {
            return Observable.error(exception);
        }
    }

    @Override
    public int indexOfSetting(String key) {
        // Returns the stored switch value itself, with 0 when nothing has been saved for the key.
        return loadSetting(key);
    }

    private List<Pair<String, Integer>> parseSettings(String data) throws JSONException {
        List<Pair<String, Integer>> pairList = new ArrayList<>();
        // Expects an object whose "data" member is an array of objects with "gt_type" and
        // "switch"; a missing member or a non-integer field throws JSONException.
        JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Pair<String, Integer> pair = new Pair<>(findKeyByType(jsonObject.getInt("gt_type")), jsonObject.getInt("switch"));
            pairList.add(pair);
        }
        return pairList;
    }

    private String buildSettingsJson(List<Pair<String, Integer>> settings) throws JSONException {
        if (settings != null) {
            JSONArray array = new JSONArray();
            for (Pair<String, Integer> setting : settings) {
                JSONObject jsonObject = new JSONObject();
                // A key with no matching entry is sent as gt_type 0.
                jsonObject.put("gt_type", findTypeByKey(setting.first));
                jsonObject.put("switch", setting.second);
                array.put(jsonObject);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", array);

            return jsonObject.toString();
        } else {
            // A null list yields an empty JSON object rather than a "data" array.
            return "{}";
        }
    }

    private List<Pair<String, Integer>> loadLocalSettings() {
        // Switches are stored as strings, so each value goes through String.valueOf and
        // Integer.valueOf: "1" becomes 1, while a value that does not parse is dropped. Keys
        // without a matching entry are kept and later go out as type 0.
        final Map<String, ?> settings = prefs.getAll();
        List<Pair<String, Integer>> list = new ArrayList<>();
        if (settings != null) {
            for (Map.Entry<String, ?> entry : settings.entrySet()) {
                try {
                    int value = Integer.valueOf(String.valueOf(entry.getValue()));
                    list.add(new Pair<>(entry.getKey(), value));
                } catch (NumberFormatException e) {
                }
            }
        }

        return list;
    }

    private String findKeyByType(int type) {
        String key = null;
        for (NotificationItem item : items) {
            if (item.type == type) {
                key = item.key;
                break;
            }
        }
        return key;
    }

    private int findTypeByKey(String key) {
        for (NotificationItem item : items) {
            if (item.key.equals(key)) {
                return item.type;
            }
        }
        return 0;
    }

    private void cacheSetting(String key, int setting) {
        synchronized (cache) {
            cache.put(key, setting);
        }
        // Stored as a string, which is why loadLocalSettings and loadSetting parse values back;
        // apply() writes the file asynchronously.
        prefs.edit().putString(key, String.valueOf(setting)).apply();
    }

    private int loadSetting(String key) {
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            } else {
                // A missing key falls back to "0", so an unseen setting reads as 0 and is then
                // cached; a stored value that is not an integer throws NumberFormatException here.
                int setting = Integer.valueOf(prefs.getString(key, String.valueOf(0)));
                cache.put(key, setting);
                return setting;
            }
        }
    }

    @Override
    public void resetNotificationSettings() {

        synchronized (cache) {
            cache.clear();
        }

        prefs = null;

        items.clear();
    }

    private static class NotificationItem {
        private final int type;
        private final String key;

        public NotificationItem(int type, String key) {
            this.type = type;
            this.key = key;
        }
    }
}
