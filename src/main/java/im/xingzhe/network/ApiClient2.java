/*
 * A static HTTP client for the app's REST backend. Each method turns its arguments into an OkHttp
 * request against a base URL chosen from the app's environment setting, then either returns the
 * unstarted Call or enqueues it with the caller's Callback. init builds the one shared
 * OkHttpClient and fills apiBaseUrl and baseHost. The request builders run init(null) when the
 * client is still null, but methods that use httpClient without a builder rely on init having run.
 * Query strings come from buildUrl, JSON bodies from toJson, both fed by String-to-Object maps;
 * uploads use multipart bodies.
 */
package im.xingzhe.network;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.chat.util.CameraSizeUtils;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.model.EquipmentInfo;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.UserCard;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.model.json.club.PostClubNews;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.test.PolylineEncoder;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils2;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.codec.RsaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2 {

    /**
     * Version segment placed between apiBaseUrl and an endpoint path; for example
     * buildRequest(V4_PATH, "get_devices") resolves to apiBaseUrl followed by "v4/get_devices".
     */
    private static final String V4_PATH = "v4/";
    /**
     * All three V3-named constants hold the same "v4/" text as V4_PATH, so requests built with any
     * of them reach the same path prefix; changing one affects only the methods that reference
     * that constant.
     */
    private static final String V3_PATH_LEGACY = "v4/";
    private static final String V3_PATH_EXTRA = "v4/";
    private static final String V3_PATH = "v4/";
    /**
     * Tag passed to BikeLogger for every request logged in this class.
     */
    public static final String LOG_TAG = "HttpClient";
    //全局变量
    static String userAgent = "Android";
    public static final String SESSION_ID = "sessionid";
    /**
     * Prefix for API requests, set by configureBaseUrl: normally baseHost plus "api/", but under
     * the custom environment it is the stored URL exactly as saved.
     */
    public static String apiBaseUrl;
    /**
     * Scheme-and-host root; it ends with a slash for the built-in environments but not for the
     * custom one, where it is built as scheme "://" authority.
     */
    public static String baseHost;
    /**
     * The single client behind every call here; null until init runs, and replaced if init runs
     * again.
     */
    public static OkHttpClient httpClient;
    /**
     * Registered with SharedHolder during init; all state lives in the static fields.
     */
    private static ApiClient2 INSTANCE = new ApiClient2();
    /**
     * Media type of almost every JSON request body in this class.
     */
    public static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Label for the compressed file parts sent by the lushu, workout and igps uploads.
     */
    private static final MediaType MEDIA_GZIP = MediaType.parse("application/x-gzip");
    /**
     * Label for the raw FIT file part in uploadWorkoutFit.
     */
    private static final MediaType MEDIA_OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Values compared with App.getHttpDomain in configureBaseUrl to pick the server; any other
     * value leaves baseHost as it was.
     */
    public static final int ENV_ONLINE = 1;
    public static final int ENV_BACKUP = 2;
    public static final int ENV_POST = 3;
    public static final int ENV_CUSTOM = 4;

    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    
    
    /**
     * Builds the shared client with 30-second connect and read timeouts, cleartext plus modern TLS
     * connection specs, and the cookie jar, then sets the URLs and the hostname verifier. ua
     * replaces the default user agent only when non-empty, so the lazy init(null) calls keep
     * "Android". Calling init again builds a fresh client and replaces httpClient; Calls created
     * earlier stay bound to the old client.
     */
    public static void init(String ua) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS).connectionSpecs(Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS)).readTimeout(30, TimeUnit.SECONDS).cookieJar(new BiciCookieJar());
        String httpCache = FileUtils.buildExternalDirectoryPath("http_cache");
        // The disk cache is optional: when no external directory path can be built, the client
        // runs with no HTTP cache at all.
        if (!TextUtils.isEmpty(httpCache)) {
            // 5 * 1024 * 1024 = 5,242,880 bytes is the cache's size cap; OkHttp evicts older
            // entries once it is exceeded.
            Cache cache = new Cache(new File(httpCache), 5 * 1024 * 1024);
            clientBuilder.cache(cache);
        }
        // Added before the logger, so it is the outer interceptor: the logger records the request
        // as this interceptor passes it on, and the network response before this interceptor sees
        // it.
        clientBuilder.interceptors().add(new OfflineCacheInterceptor());
        if (App.getInstance().isDebugMode()) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Body-level logging prints full request and response bodies, including JSON holding
            // encrypted passwords and personal card data, so it is enabled only in debug mode.
            clientBuilder.interceptors().add(logger);
        }
        httpClient = clientBuilder.build();
        if (!TextUtils.isEmpty(ua)) {
            userAgent = ua;
        }
        // Registers the static INSTANCE with SharedHolder on every init call.
        SharedHolder.getInstance().register(INSTANCE);
        // Runs after httpClient is assigned; the builders skip init once the client exists, so
        // apiBaseUrl must be set within this same init call.
        configureBaseUrl();
        // Changes the process-wide default for HttpsURLConnection, so HTTPS connections opened
        // through that class anywhere in the app use OkHttp's host-name matching too.
        installHostnameVerifier();
    }

    /**
     * Clears every cookie held by BiciCookieJar; httpClient and the base URLs stay as they are, so
     * later requests simply go out without the cleared cookies.
     */
    public static void release() {
        BiciCookieJar.clearAll();
    }

    /**
     * Chooses baseHost from the environment number stored in App, derives apiBaseUrl, then has
     * ApiClient refresh its own URLs so both clients point at the same server. For ENV_BACKUP a
     * stored port other than 80 is spliced into the host name, so port 8080 yields a host name
     * beginning with "backup8080". An unrecognised environment value leaves baseHost unchanged.
     */
    private static void configureBaseUrl(){
        int env = App.getInstance().getHttpDomain();
        switch (env) {
            case ENV_ONLINE:
                baseHost = "http://www.ridehub.example/";
                break;
            case ENV_BACKUP:
                BaseSharedPreference pref = (BaseSharedPreference) AppSettings.getInstance();
                // Defaults to 80 when nothing is stored, which selects the plain backup host.
                int port = pref.getInt("httpDomain_port", 80);
                if (port == 80) {
                    baseHost = "http://backup.ridehub.example/";
                }else {
                    baseHost = "http://backup" + port + ".ridehub.example/";
                }
                break;
            case ENV_POST :
                baseHost = "http://post.ridehub.example/";
                break;
            case ENV_CUSTOM:
                BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
                // The fallback applies when no custom URL was ever saved.
                String url = preference.getString("baseUrl", "http://www.ridehub.example/api/");
                Uri uri = Uri.parse(url);
                // getAuthority keeps any explicit port, so a saved URL with a port keeps it in
                // baseHost; no trailing slash is added.
                baseHost = uri.getScheme() + "://" + uri.getAuthority();
                //apibaseurl直接返回配置值
                apiBaseUrl = uri.toString();
                ApiClient.setBaseUrls(baseHost, apiBaseUrl);
                //直接返回，ApiClient会同步配置
                return;
            default:
                break;
        }
        // For the built-in environments baseHost ends in "/", so this yields that root followed by
        // "api/".
        apiBaseUrl = baseHost + "api/";
        ApiClient.resetBaseUrls();
    }

    /**
     * Installs OkHttp's hostname verifier as the default for every HttpsURLConnection in the
     * process.
     */
    private static void installHostnameVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    // apiBaseUrl + p1 + p2 with JSON headers
    static Request.Builder buildRequest(String p1, String p2) {
        // Lazy start: with no client yet, init runs with no user agent, so the default "Android"
        // is kept, and apiBaseUrl is filled in, which the next line needs.
        if (httpClient == null) {
            init(null);
        }
        // appendEncodedPath adds a slash only when the current path lacks one, so "api/" + "v4/" +
        // "get_devices" gives ".../api/v4/get_devices", and a custom base without a trailing slash
        // still gets one. p2 is taken as already encoded, so a query string from buildUrl such as
        // "get_devices?deviceType=3&time=..." passes through unchanged into the URL text.
        Uri requestUri = Uri.parse(apiBaseUrl).buildUpon().appendEncodedPath(p1).appendEncodedPath(p2).build();
        // header replaces any earlier User-Agent value, while addHeader appends, so a caller
        // adding its own Accept or Content-type gets a second value rather than a replacement.
        return new Request.Builder().url(requestUri.toString()).header("User-Agent", userAgent).addHeader("Accept", "application/json").addHeader("Content-type", "application/json");
    }

    /**
     * Joins root, p1 and p2 by plain concatenation, with no slash handling or encoding, so the
     * caller supplies every separator; headers match buildRequest.
     */
    static Request.Builder buildRawRequest(String root, String p1, String p2) {
        if (httpClient == null) {
            init(null);
        }
        return new Request.Builder().url(root + p1 + p2).header("User-Agent", userAgent).addHeader("Accept", "application/json").addHeader("Content-type", "application/json");
    }

    /**
     * Like buildRawRequest without a root: p1 must be a full URL. getUrl, for example, passes the
     * whole URL as p1 and an empty p2.
     */
    static Request.Builder buildAbsoluteRequest(String p1, String p2) {
        if (httpClient == null) {
            init(null);
        }
        return new Request.Builder().url(p1 + p2).header("User-Agent", userAgent).addHeader("Accept", "application/json").addHeader("Content-type", "application/json");
    }

    // apiBaseUrl + p1 + p2 with only the User-Agent header (multipart uploads)
    static Request.Builder buildBaseRequest(String p1, String p2) {
        // Same lazy start as buildRequest, which fills apiBaseUrl before the concatenation below
        // reads it.
        if (httpClient == null) {
            init(null);
        }
        // Plain concatenation, so apiBaseUrl + "v4/" + "upload_workout" is well-formed only when
        // apiBaseUrl ends in "/". With no Accept or Content-type added, the body's own media type
        // is the content type sent.
        return new Request.Builder().url(apiBaseUrl + p1 + p2).header("User-Agent", userAgent);
    }

    /**
     * Shortcut that prefixes V4_PATH; p may already carry a query string from buildUrl.
     */
    static Request.Builder buildApiRequest(String p) {
        return buildRequest(V4_PATH, p);
    }

    /**
     * Appends each map entry as a query parameter, percent-encoded by Uri.Builder. Values pass
     * through String.valueOf, so a null value is sent as the text "null" and a double keeps its
     * decimal form. HashMap iteration order is unspecified, so parameter order in the URL can
     * vary. A null map returns the path as parsed. Example: "level_desc/" with time=42 gives
     * "level_desc/?time=42".
     */
    public static String buildUrl(String path, @Nullable Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(path).buildUpon();
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    Object v = params.get(key);
                    builder.appendQueryParameter(key, String.valueOf(v));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Copies the map into an org.json object and returns its text. JSONArray values nest as
     * arrays: a lushu_id mapped to a JSONArray of 1 and 2 becomes {"lushu_id":[1,2]}. With
     * Android's JSONObject, a null value removes the key, and a NaN or infinite double throws; the
     * catch then skips that key and, in debug mode, shows a toast. A null map throws before the
     * loop.
     */
    public static String toJson(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> key = params.keySet().iterator();
        while (key.hasNext()) {
            try {
                String k = key.next();
                Object v = params.get(k);
                jsonObject.put(k, v);
            } catch (Exception e) {
                e.printStackTrace();
                if (App.getInstance().isDebugMode()) {
                    App.getInstance().showToast("httpclient build json error ！！！");
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Builds the query string first, then resolves it under V4_PATH; "news" with page=1 and
     * limit=20 becomes apiBaseUrl + "v4/news?page=1&limit=20", with the parameter order possibly
     * swapped.
     */
    static Request.Builder buildGetRequest(String path, HashMap<String, Object> params) {
        String url = buildUrl(path, params);
        return buildApiRequest(url);
    }

    /**
     * Produces an HTTP Basic Authorization value: "user:pass" as bytes in the platform default
     * charset, Base64-encoded without line breaks. For "a" and "b", "a:b" is bytes 0x61 0x3A 0x62,
     * which encode to "YTpi", giving "Basic YTpi".
     */
    public static String basicAuth(String username, String password) {
        String source = username + ":" + password;
        return "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Prefixes openid with a fixed scheme word and a space; only the method name is logged, never
     * the id.
     */
    public static String getQqAuth(String openid) {
        String oauth = "QQ " + openid;
        BikeLogger.logDebug(LOG_TAG, " getQQAuth");
        return oauth;
    }

    /**
     * Returns basicAuth of the signed-in user's email and stored password. It returns an empty
     * string when there is no user or either value is empty, so callers must treat "" as having no
     * credentials.
     */
    public static String getUserAuth() {
        User user = App.getInstance().getCurrentUser();
        String username = "";
        String password = "";
        if (user != null) {
            username = user.getEmail();
            password = user.getPasswrod();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                return basicAuth(username, password);
            }
        }
        return "";
    }

    /**
     * Returns an unstarted Call for the caller to execute or enqueue. The time parameter changes
     * on every call, so the URL never repeats and the disk cache, keyed by URL, cannot answer it.
     */
    public static Call getUserInfo(long userId) {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", userId);
        p.put("time", System.currentTimeMillis());
        String url = buildUrl("account/get_user_info", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, "请求用户个人信息 request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Lists devices of one type with a time parameter; getDevicesCb queries the same endpoint
     * without one and enqueues instead.
     */
    public static Call getDevices(int type) {
        Map<String, Object> p = new HashMap<>();
        p.put("deviceType", type);
        p.put("time", System.currentTimeMillis());
        String url = buildUrl("get_devices", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same endpoint as getUserDeviceCb; that method uses V3_PATH, which holds the same "v4/", so
     * both build the same URL shape.
     */
    public static Call getUserDevices() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());
        String url = buildUrl("get_user_device", p);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * The trailing slash stays before the query, giving "discovery/android/?time=...".
     */
    public static Call getDiscovery() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());
        String url = buildUrl("discovery/android/", p);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * The count argument is sent as start and page as count. Location and city are added only when
     * AppSettings has them, so without a location fix neither key is sent.
     */
    public static Call getRecommendations(int count, int page, long provinceId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());
        p.put("start", count);
        p.put("count", page);
        p.put("province_id", provinceId);
        LatLng loc = AppSettings.getInstance().getCurLocation();
        if (loc != null) {
            p.put("lat", loc.latitude);
            p.put("lng", loc.longitude);
        }
        String curCity = AppSettings.getInstance().getCurCity();
        if (curCity != null) {
            p.put("city", curCity);
        }

        String path = buildUrl("discovery/do_rec", p);
        Request.Builder req = buildRequest(V4_PATH, path);
        Request r = req.build();
        return httpClient.newCall(r);
    }

    /**
     * A timestamp query makes each request URL distinct.
     */
    public static Call getLevelDesc() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());

        String url = buildUrl("level_desc/", p);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same pattern as getLevelDesc, against "level_hp/".
     */
    public static Call getLevelHp() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());

        String url = buildUrl("level_hp/", p);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * The workout id forms part of the path, so 17 gives "workout_to_3d/17/?credits=1&time=...";
     * credits is always 1.
     */
    public static Call getWorkout3d(long workoutId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("credits", 1);
        p.put("time", System.currentTimeMillis());

        String url = buildUrl("workout_to_3d/" + workoutId + "/", p);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts a form-encoded body and enqueues it at once. buildApiRequest adds a JSON Content-type
     * header, but OkHttp sets Content-Type from the body's media type, so the form type is what
     * goes out.
     */
    public static void bindThirdParty(Callback callback, String ltype, String userinfo) {
        FormBody body = new FormBody.Builder().add("account", ltype).add("user_info", userinfo).build();

        Request.Builder req = ApiClient2.buildApiRequest("third_party_bind").post(body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, "account = " + ltype);
        BikeLogger.logDebug(LOG_TAG, "user_info = " + userinfo);
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Form-encoded registration that sends the password as given; the overload taking ltype sends
     * JSON with an RSA-encrypted password to "account/register" instead.
     */
    public static void registerAccount(String username, String email, String password, Callback callback) {
        FormBody body = new FormBody.Builder().add("username", username).add("email", email).add("password", password).build();
        Request.Builder req = ApiClient2.buildApiRequest("register").post(body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The int argument is sent as year, and the current time in milliseconds as timestamp.
     */
    public static Call getWorkoutList(int timestamp, long userId) {
        Map<String, Object> p = new HashMap<>();
        p.put("year", timestamp);
        p.put("user_id", userId);
        p.put("timestamp", System.currentTimeMillis());

        String url = buildUrl("new_workout_list/", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        return httpClient.newCall(r);
    }

    /**
     * No time parameter is added, so repeated calls for one user produce the same URL.
     */
    public static Call getWorkoutSummary(long userId) {
        Map<String, Object> p = new HashMap<>();
        p.put("user_id", userId);

        String url = buildUrl("workout_summary/", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        return httpClient.newCall(r);
    }

    /**
     * Values are turned into strings before entering the map; authInfo goes out as uuid and
     * workoutId as workoutServerId. Paging is start/count, so start 500 with count 500 asks for
     * the second block of 500.
     */
    public static Call downloadTrackPoints(String authInfo, long workoutId, int start, int count) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("start", String.valueOf(start));
        p.put("count", String.valueOf(count));
        p.put("uuid", authInfo);
        p.put("workoutServerId", String.valueOf(workoutId));

        String url = buildUrl("download_trackpoints", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Sends the first point as origin and the last as destination; the points between them become
     * waypoints separated by "|". With four points, indices 1 and 2 give "lat1,lng1|lat2,lng2".
     * Two points send no waypoints, one point sends the same origin and destination, and an empty
     * list throws IndexOutOfBoundsException at get(0).
     */
    public static void getGoogleDirection(Callback callback, List<BiciLatlng> lps) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("sensor", "false");
        p.put("mode", "walking");
        p.put("alternatives", "false");
        p.put("avoid", "highways");
        p.put("language", "zh");
        p.put("units", "metric");

        BiciLatlng startLatlng = lps.get(0);
        BiciLatlng endLatlng = lps.get(lps.size()-1);
        p.put("origin", startLatlng.getLatitude() + "," + startLatlng.getLongitude());
        p.put("destination", endLatlng.getLatitude() + "," + endLatlng.getLongitude());
        if (lps.size() > 2) {
            StringBuilder builder = new StringBuilder();
            for (int i  = 1; i < lps.size() - 1; i++) {
                BiciLatlng latlng = lps.get(i);
                builder.append(latlng.getLatitude() + ","+ latlng.getLongitude() + "|");
            }
            // Each waypoint appended a trailing "|", so the last character is cut; this runs only
            // when more than two points exist, so at least one waypoint is present.
            String waypoints = builder.substring(0, builder.length() - 1);
            p.put("waypoints", waypoints);
        }

        // Goes through buildGetRequest, so the request lands under V4_PATH with the fixed walking,
        // metric and no-highway options above.
        Request.Builder req = ApiClient2.buildGetRequest("google_direction", p);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * GET of "lushu_collect"; collectLushu, setLushuCollect and unCollectLushu POST to the same
     * path.
     */
    public static void getLushuCollect(Callback callback) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());

        String url = buildUrl("lushu_collect", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * All six values are always sent, even when the coordinates or province id are zero.
     */
    public static Call getCollectionList(int type, int page, int count, double latitude, double longitude, long provinceId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());
        p.put("page", page);
        p.put("type", type);
        p.put("lat", latitude);
        p.put("lng", longitude);
        p.put("province_id", provinceId);

        String url = buildUrl("collection_list/", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();

        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Query holds the collection id and a timestamp.
     */
    public static Call getCollectionInfo(long collectionId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("time", System.currentTimeMillis());
        p.put("id", collectionId);

        String url = buildUrl("collection_info/", p);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();

        return httpClient.newCall(r);
    }

    /**
     * Posts the JSON body {"lushu_collection_id": id}.
     */
    public static Call likeCollection(long collectionId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_collection_id", collectionId);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = ApiClient2.buildRequest(V4_PATH, "collection_like/");
        req.post(rBody);
        Request r = req.build();
        return httpClient.newCall(r);
    }

    /**
     * The id list becomes a nested JSON array, so ids 3 and 5 post {"lushu_id":[3,5]}; an empty
     * list posts an empty array.
     */
    public static Call checkLushu(List<Long> lushuIds) {
        HashMap<String, Object> body = new HashMap<>();
        JSONArray jsonArray = new JSONArray(lushuIds);
        body.put("lushu_id", jsonArray);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = ApiClient2.buildRequest(V4_PATH, "lushu_check/");
        req.post(rBody);
        Request r = req.build();
        return httpClient.newCall(r);
    }

    /**
     * Type 3 search around the stored location. getCurLocation is dereferenced with no null check,
     * so a location must be available or this throws NullPointerException. page and limit are sent
     * only when cur >= 0 and limit > 0; cur -1 sends neither.
     */
    public static void searchLushu(Callback callback, int cur, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("type", 3);
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        body.put("lat", latLng.latitude);
        body.put("lng", latLng.longitude);
        if (cur >= 0 && limit > 0) {
            body.put("page", cur);
            body.put("limit", limit);
        }

        String url = buildUrl("lushu_search", body);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same parameters, location requirement and paging rule as searchLushu, against "lushu_hot/".
     */
    public static void getHotLushu(Callback callback, int cur, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("type", 3);
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        body.put("lat", latLng.latitude);
        body.put("lng", latLng.longitude);
        if (cur >= 0 && limit > 0) {
            body.put("page", cur);
            body.put("limit", limit);
        }

        String path = buildUrl("lushu_hot/", body);
        Request.Builder req = buildRequest(V4_PATH, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Fixed pages of 20: offset = cur × 20, so cur 0 asks for items 0 to 19 and cur 2 for items 40
     * to 59.
     */
    public static void getMyLushus(Callback callback, int cur) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("time", System.currentTimeMillis());
        body.put("limit", 20);
        body.put("offset", cur * 20);

        String path = buildUrl("lushus_mine/", body);
        Request.Builder req = buildRequest(V4_PATH, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Concatenates apiBaseUrl with "v4/toggle_delete_lushu" and skips the builders, so no lazy
     * init runs and no User-Agent, Accept or Content-type headers are added; httpClient must
     * already exist. The JSON text is labelled with a text/html media type.
     */
    public static void toggleDeleteLushu(long id, Callback callback){
        HashMap<String, Object> body = new HashMap<>();
        body.put("id", id);
        String json = toJson(body);
        RequestBody rBody = RequestBody.create(MediaType.parse("text/html"), json);
        Request.Builder req = new Request.Builder().url(ApiClient2.apiBaseUrl + "v4/toggle_delete_lushu");
        req.post(rBody);
        Request r = req.build();
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Enqueues the Call from getLushuInfo with the given callback.
     */
    public static void getLushuInfoCb(Callback callback, long lushuId, int type) {
        Call call = ApiClient2.getLushuInfo(lushuId, type);
        call.enqueue(callback);
    }

    /**
     * Fetches one lushu by id and type, with a timestamp that makes each URL distinct.
     */
    public static Call getLushuInfo(long lushuId, int type) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("type", type);
        body.put("time",System.currentTimeMillis());

        String path = buildUrl("lushu_info", body);
        Request.Builder req = buildRequest(V4_PATH, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same endpoint as getLushuInfo, with type fixed at 1 plus offset and limit for paging.
     */
    public static Call getLushuInfoPaged(long lushuId, int offset, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("type", 1);
        body.put("time",System.currentTimeMillis());
        body.put("offset",offset);
        body.put("limit",limit);

        String path = buildUrl("lushu_info", body);
        Request.Builder req = buildRequest(V4_PATH, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts action "add"; unCollectLushu posts "delete" to the same path.
     */
    public static void collectLushu(Callback callback, long lushuId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("action", "add");
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest(V4_PATH, "lushu_collect");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * action 1 maps to "delete" and 0 to "add"; any other value omits the action key, so the body
     * holds only lushu_id.
     */
    public static Call setLushuCollect(long lushuId, int action) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        if (action == 1)
            body.put("action", "delete");
        else if (action == 0)
            body.put("action", "add");
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest(V4_PATH, "lushu_collect");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    public static void unCollectLushu(Callback callback, long lushuId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("action", "delete");
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest(V4_PATH, "lushu_collect");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Sends the same body as likeLushuComment (lushu_id, comment_id taken from parentId, action 1)
     * but enqueues it with callback instead of returning the Call.
     */
    public static void commentLushu(Callback callback, long lushuId, long parentId){
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("comment_id", parentId);
        body.put("action", 1);
        String json = toJson(body);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest("v4/", "lushu_comment");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Returns the Call for the action-1 post on a lushu comment.
     */
    public static Call likeLushuComment(long lushuId, long parentId){
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("comment_id", parentId);
        body.put("action", 1);
        String json = toJson(body);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest("v4/", "lushu_comment");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * type is 0 for text only and 1 when url is non-empty, in which case url also goes out as
     * image. reply_ids is included only when parent > 0, so 0 or a negative parent sends none.
     */
    public static Call postLushuComment(long lushuId, String content, String url, long parent) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_id", lushuId);
        body.put("comment", content);
        body.put("type", TextUtils.isEmpty(url) ? 0 : 1);
        if (!TextUtils.isEmpty(url)) {
            body.put("image", url);
        }

        if (parent > 0) {
            body.put("reply_ids", parent);
        }

        String json = toJson(body);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, json);
        Request.Builder req = buildRequest("v4/", "lushu_comment");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Reads the lushu's waypoints from the database, converts each with
     * CoordinateTransform.toGcj02 and sends them as the point array; the waypoint key always holds
     * an empty array here. When the googleStr file exists, its gzip content is read into
     * google_str; otherwise the key is absent. Type is fixed at 3.
     */
    public static void uploadLushuWeb(Callback callback, Lushu lushu, final String googleStr){
        List<Waypoint> waypoints = Waypoint.getByLushuId(lushu.getId());
        JSONArray placePoints = new JSONArray();
        for (Waypoint w : waypoints) {
            LatLng wLatlng = w.getLatLng();
            LatLng latlng = CoordinateTransform.toGcj02(wLatlng);
            JSONObject json = new JSONObject();
            try {
                json.put("lat", latlng.latitude);
                json.put("lng", latlng.longitude);
                json.put("title", w.getTitle());
                json.put("content", w.getContent());
                json.put("image", w.getImage());
                json.put("type", w.getType());
                placePoints.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> body = new HashMap<>();
        if (FileUtils.fileExists(googleStr)) {
            String googleS = FileUtils.readGzipFile(googleStr);
            body.put("google_str", googleS);
        }
        body.put("waypoint", new JSONArray());
        body.put("distance", lushu.getDistance());
        body.put("title", lushu.getTitle()== null ? "" : lushu.getTitle());
        body.put("desc", lushu.getDescription()== null ? "" : lushu.getDescription());
        body.put("sport", lushu.getSport());
        body.put("point", placePoints);
        body.put("modify_time", lushu.getUpdateTime());
        body.put("type", 3);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        String url = "v4/";
        String path = "lushu_web_upload";
        // buildBaseRequest sets only User-Agent, so the JSON body's media type is the only content
        // type on this request.
        Request.Builder rBuilder = buildBaseRequest(url, path);
        rBuilder.post(rBody);
        Request request = rBuilder.build();
        BikeLogger.logDebug(LOG_TAG, request.toString() + " , " + request.body().toString());
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Sends a multipart form: an info part with the lushu metadata as JSON and, only when both
     * filePath and md5 are non-empty, the compressed track file plus its md5. The type comes from
     * the lushu's source type, unlike uploadLushuWeb's fixed 3.
     */
    public static void uploadLushu(Callback callback, Lushu lushu, String filePath, String md5) {
        List<Waypoint> waypoints = Waypoint.getByLushuId(lushu.getId());
        JSONArray placePoints = new JSONArray();
        for (Waypoint w : waypoints) {
            LatLng wLatlng = w.getLatLng();
            LatLng latlng = CoordinateTransform.toGcj02(wLatlng);
            JSONObject json = new JSONObject();
            try {
                json.put("lat", latlng.latitude);
                json.put("lng", latlng.longitude);
                json.put("title", w.getTitle());
                json.put("content", w.getContent());
                json.put("image", w.getImage());
                json.put("type", w.getType());
                placePoints.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject body = new JSONObject();
        try {
            body.put("title", lushu.getTitle()== null ? "" : lushu.getTitle());
            body.put("uuid", lushu.getUuid());
            body.put("distance", lushu.getDistance());
            body.put("desc", lushu.getDescription()== null ? "" : lushu.getDescription());
            body.put("sport", lushu.getSport());
            body.put("type", lushu.getSourceType());
            body.put("point", placePoints);
            body.put("modify_time", lushu.getUpdateTime());
            JSONArray waypoint = lushu.getNotepointJsonArray();
            // Note points default to an empty array, so the waypoint key is always present in
            // info.
            if (waypoint == null) {
                waypoint = new JSONArray();
            }
            body.put("waypoint", waypoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BikeLogger.logDebug(LOG_TAG, "request : infoObject = " + body + ", md5 = " + md5);
        // The boundary text is fixed rather than generated per request.
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder("bicibike");
        requestBodyBuilder.setType(MultipartBody.FORM).addFormDataPart("info", body.toString());
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(md5)) {
            // The file part is named from the current time in milliseconds followed by ".xz".
            String gZipLushuName = System.currentTimeMillis() + ".xz";
            RequestBody fileBody = RequestBody.create(MEDIA_GZIP, new File(filePath));
            requestBodyBuilder.addFormDataPart("upload_file_name", gZipLushuName, fileBody).addFormDataPart("md5File", md5);
        }
        MultipartBody rBody = requestBodyBuilder.build();

        String url = "v4/";
        String path = "lushu_upload";
        Request.Builder rBuilder = buildBaseRequest(url, path);
        rBuilder.post(rBody);
        Request request = rBuilder.build();
        BikeLogger.logDebug(LOG_TAG, request.toString() + " , " + request.body().toString());
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }



    /**
     * Only types 2 and 7 attach the stored location, which must then exist or the dereference
     * throws; other types send just the query, type and paging.
     */
    public static void searchLushuByQuery(Callback callback, String querys, int type, int cur, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("query", querys);
        body.put("type", type);
        if (type == 2 || type == 7) {
            LatLng latLng = AppSettings.getInstance().getCurLocation();
            body.put("lat", latLng.latitude);
            body.put("lng", latLng.longitude);
        }

        if (cur >= 0 && limit > 0) {
            body.put("page", cur);
            body.put("limit", limit);
        }

        String url = buildUrl("lushu_search", body);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The type decides which coordinates are sent: 4 sends the start point as lat/lng, 5 only the
     * end point as end_lat/end_lng, 6 both, and any other type neither. Paging follows the same
     * rule as searchLushu.
     */
    public static void searchLushuByArea(Callback callback, int type, double startLat, double startLng, double endLat, double endLng, int cur, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("type", type);
        if (type == 4) {
            body.put("lat", startLat);
            body.put("lng", startLng);
        } else if (type == 5){
            body.put("end_lat", endLat);
            body.put("end_lng", endLng);
        } else if (type  == 6){
            body.put("lat", startLat);
            body.put("lng", startLng);
            body.put("end_lat", endLat);
            body.put("end_lng", endLng);
        }

        if (cur >= 0 && limit > 0) {
            body.put("page", cur);
            body.put("limit", limit);
        }

        String url = buildUrl("lushu_search", body);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Enqueues the Call from getLushuDownload.
     */
    public static void downloadLushuCb(Callback callback, int type, long uid){
        Call call = ApiClient2.getLushuDownload(type, uid);
        call.enqueue(callback);
    }


    /**
     * workoutType 1 selects the lushu download path and any other value the workout path, with the
     * id in the path; (1, 88) requests "download_lushu/88/?version=1&credits=1&time=...".
     */
    public static Call getLushuDownload(int workoutType ,long uid){
        String downloadUrl;
        if (workoutType == 1) {
            downloadUrl = "download_lushu/" + uid +"/";
        }else{
            downloadUrl = "download_workout/" + uid +"/";
        }

        HashMap<String, Object> body = new HashMap<>();
        body.put("version", 1);
        body.put("credits", 1);
        body.put("time", System.currentTimeMillis());

        String url = buildUrl(downloadUrl, body);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Enqueues the Call from getLushuDownloadByUuid.
     */
    public static void downloadLushuByUuidCb(Callback callback, int workoutType ,long uid, String uuid) {
        Call call = getLushuDownloadByUuid(workoutType, uid, uuid);
        call.enqueue(callback);
    }

    /**
     * Type 2 falls back to the id-based getLushuDownload, which takes the workout path for that
     * type; every other type looks the item up by uuid at "lushu_download".
     */
    public static Call getLushuDownloadByUuid(int workoutType ,long uid, String uuid){
        if (workoutType == 2) {
            return getLushuDownload(workoutType, uid);
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("lushu_uuid", uuid);
        body.put("version", 1);
        body.put("credits", 1);
        body.put("time", System.currentTimeMillis());

        String url = buildUrl("lushu_download", body);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }


    /**
     * Posts an empty form body; the id is formatted into the path, so 12 gives "team_delete/12/".
     * doNothing has an empty body.
     */
    public static Call deleteTeam(long teamId) {
        FormBody rb = new FormBody.Builder().build();
        Request.Builder rba = buildRequest(V3_PATH, String.format("team_delete/%d/", teamId)).post(rb);
        Request r = rba.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        doNothing();
        return httpClient.newCall(r);
    }

    /**
     * No query at all, so every call builds the same URL.
     */
    public static void getMyTeams(Callback callback) {
        Request.Builder ba = buildRequest(V3_PATH, "my_teams");
        Request r = ba.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Timestamped GET of "team_my".
     */
    public static Call getMyTeam() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis());

        String path = buildUrl("team_my", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Coordinates go out under latitude/longitude here, while searchTeams sends them as lat/lng.
     */
    public static Call recommendTeams(long areaId, double latitude, double longitude) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis());
        map.put("area_id", areaId);
        map.put("latitude", latitude);
        map.put("longitude", longitude);

        String path = buildUrl("team/recommand/", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * limit is fixed at 20 per page.
     */
    public static Call searchTeams(int type, int page, double longitude, double latitude, long cityId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());
        map.put("search_type", type);
        map.put("city_id", cityId);
        map.put("page", page);
        map.put("lat", latitude);
        map.put("lng", longitude);
        map.put("limit", 20);

        String path = buildUrl("team_search/", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts teamId as a form field; quitTeam has the same shape against "quit_team".
     */
    public static Call joinTeam(long teamId) {
        FormBody.Builder bba = new FormBody.Builder().add("teamId", String.valueOf(teamId));
        Request.Builder ba = buildRequest(V3_PATH, "join_team").post(bba.build());
        Request r = ba.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Mirror of joinTeam with the "quit_team" path.
     */
    public static Call quitTeam(long teamId) {
        FormBody.Builder bba = new FormBody.Builder().add("teamId",  String.valueOf(teamId));
        Request.Builder body = buildRequest(V3_PATH, "quit_team").post(bba.build());
        Request r = body.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * version is fixed at 1; page and limit are sent as given.
     */
    public static void getTeamApplyMembers(Callback callback, long teamId, int cur, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("teamId",teamId);
        map.put("page",cur);
        map.put("limit",limit);
        map.put("version", 1);

        String path = buildUrl("get_team_apply_members", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Enqueuing form of getTeamActivities; both build the same request.
     */
    @Deprecated
    public static void getTeamActivitiesCb(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("get_team_activity_lists", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Returns the Call for the timestamped team activity list.
     */
    public static Call getTeamActivities() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("get_team_activity_lists", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Enqueuing form of getMembersLocation with the same query.
     */
    @Deprecated
    public static void getMembersLocationCb(Callback callback, long id, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("type", String.valueOf(type));

        String path = buildUrl("get_members_location", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        doNothing();
    }

    /**
     * id and type are stored as strings, which buildUrl renders the same way as the numbers.
     */
    public static Call getMembersLocation(long id, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("type", String.valueOf(type));

        String path = buildUrl("get_members_location", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        doNothing();
        return call;
    }

    /**
     * Sends timeType, page and limit and enqueues the call.
     */
    public static void getTeamRankCb(Callback callback, int timeType, int cur, int limit) {
        Map<String, Object> body = new HashMap<>();
        body.put("timeType", timeType);
        body.put("page", cur);
        body.put("limit", limit);

        String url = buildUrl("team_rank", body);
        Request.Builder rBuilder = buildRequest(V3_PATH, url);
        Request request = rBuilder.build();
        BikeLogger.logDebug(LOG_TAG, request.toString());
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
        doNothing();
    }

    /**
     * Posts teamId and userId as JSON.
     */
    public static Call deleteTeamUser(long teamId, long userId){
        Map<String, Object> body = new HashMap<>();
        body.put("teamId", teamId);
        body.put("userId", userId);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest(V3_PATH, "delete_team_user");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        doNothing();
        return httpClient.newCall(r);
    }

    /**
     * getServicePoints, searchServicePoints, getServicePointsAround, getServicePointDetail and
     * updateServicePoint all GET "service_point" under V4_PATH and differ only in their query
     * keys; this method and getServicePointsAround build identical requests.
     */
    public static Call getServicePoints(LatLng latLng, int cur, int limit, int action) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        body.put("page", cur);
        body.put("limit", limit);
        body.put("action", action);
        Request.Builder req = buildGetRequest("service_point", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Adds the search text to the coordinate and paging keys that getServicePoints sends.
     */
    public static Call searchServicePoints(String search, LatLng latLng, int cur, int limit, int action) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("search", search);
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        body.put("page", cur);
        body.put("limit", limit);
        body.put("action", action);
        Request.Builder req = buildGetRequest("service_point", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Builds the same request as getServicePoints.
     */
    public static Call getServicePointsAround(LatLng latLng, int cur, int limit, int action) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        body.put("page", cur);
        body.put("limit", limit);
        body.put("action", action);
        Request.Builder req = buildGetRequest("service_point", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Identifies the point by sp_id instead of coordinates.
     */
    public static Call getServicePointDetail(int spId, int cur, int limit, int action) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("sp_id", spId);
        body.put("limit", limit);
        body.put("page", cur);
        body.put("action", action);
        Request.Builder req = buildGetRequest("service_point", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Sent as a GET: newAction goes out as action and originAction as types.
     */
    public static Call updateServicePoint(int spId, int newAction, int originAction) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("sp_id", spId);
        body.put("action", newAction);
        body.put("types", originAction);
        Request.Builder req = buildGetRequest("service_point", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * POSTs JSON to the same path the service_point GETs use. Coordinates are sent as strings
     * through "" + double, so 30.5 becomes "30.5", and imgUrl goes out under desc.
     */
    public static Call addServicePoint(String name, LatLng latLng, String imgUrl, String address, int type) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", type);
        body.put("title", name);
        body.put("addr", address);
        body.put("lat", "" + latLng.latitude);
        body.put("lng", "" + latLng.longitude);
        body.put("desc", imgUrl);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "service_point/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Sends every Place field; coordinates go out as strings through String.valueOf. Getters
     * returning null drop their keys, because toJson removes null entries.
     */
    public static Call submitPlace(int action, Place place, String serviceItemsStr) {

        Map<String, Object> body = new HashMap<>();
        body.put("action", action);
        body.put("sid", place.getSid());
        body.put("title", place.getTitle());
        body.put("pic", place.getPic());
        body.put("images", place.getImages());
        body.put("lat", String.valueOf(place.getLatitude()));
        body.put("lng", String.valueOf(place.getLongitude()));
        body.put("addr", place.getAddress());
        body.put("phone", place.getPhone());
        body.put("service_time", place.getServiceTime());
        body.put("service_items", serviceItemsStr);
        body.put("desc", place.getDescription());

        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "service_point/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * type is sent as action and id as sid.
     */
    public static Call setServicePointAction(int type, int id) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", type);
        body.put("sid", id);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "service_point/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * level is sent as action, the point id as a string sid, and comment_level as the fixed string
     * "0". informed_user_id is always present, including 0.
     */
    public static Call commentServicePoint(int spId, String content, String url, int level, long atId) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", level);
        body.put("sid", String.valueOf(spId));
        body.put("content", content);
        body.put("comment_level", String.valueOf(0));
        body.put("comment_pics",url);
        body.put("informed_user_id",atId);


        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "service_point/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * The first argument goes out as sid and the second as action, the reverse of
     * setServicePointAction's (action, sid) order.
     */
    public static Call servicePointAction(int value, int id) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", id);
        body.put("sid", value);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "service_point/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * news_type is added only when type >= 0, so a negative type leaves the key out.
     */
    public static Call getNews(int type, int page, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        if (type >= 0) {
            body.put("news_type", type);
        }
        body.put("page", page);
        body.put("limit", limit);

        Request.Builder req = buildGetRequest("news", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * nearby is fixed at 0; latlng is dereferenced and must not be null.
     */
    public static void getTopics(Callback callback, int channelId, LatLng latlng, int start, int count) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("latitude", latlng.latitude);
        body.put("longitude", latlng.longitude);
        body.put("channel_id", channelId);
        body.put("start", start);
        body.put("count", count);
        body.put("nearby", 0);

        Request.Builder req = buildGetRequest("new_get_topics", body);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * No parameters; V4 path plus "get_channels".
     */
    public static void getChannels(Callback callback) {
        Request.Builder req = buildApiRequest("get_channels");
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Only two values reach the query: count as page and direction as limit.
     */
    public static void getEssences(Callback callback, LatLng latLng, int start, int count, int direction) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("page", count);
        body.put("limit", direction);
        String url = buildUrl("get_essences", body);
        Request.Builder req = buildRequest(V4_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * page and limit through buildGetRequest, under V4_PATH.
     */
    public static void getMyTopics(Callback callback, int cur, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", cur);
        map.put("limit", limit);
        Request.Builder req = buildGetRequest("my_topics", map);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * cur and limit are sent as start and count, with a timestamp.
     */
    public static void getTopicComments(Callback callback, long topicId, int cur, int limit) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("start", cur);
        body.put("count", limit);
        body.put("time", System.currentTimeMillis());

        String path = buildUrl("new_get_comments", body);
        Request.Builder req = buildRequest("v4/", path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Topic id plus a timestamp.
     */
    public static void getTopicDetail(Callback callback, long topicId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("time", System.currentTimeMillis());

        String path = buildUrl("topic_detail", body);
        Request.Builder req = buildRequest("v4/", path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts the id as a form field; addEncoded sends the text as given without percent-encoding,
     * which leaves a decimal number unchanged.
     */
    public static void deleteMyComment(Callback callback, long commentId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("comment_id", commentId);
        FormBody operation = new FormBody.Builder().addEncoded("comment_id", String.valueOf(commentId)).build();
        Request.Builder req = buildRequest("v4/", "delete_my_comment/");
        Request r = req.post(operation).build();
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * A null url removes pic_url through toJson; latLng is dereferenced and must not be null.
     */
    public static Call addTopic(int channeld, String title, String content, String url, LatLng latLng) {
        Map<String, Object> body = new HashMap<>();
        body.put("channel_id", channeld);
        body.put("title", title);
        body.put("content", content);
        body.put("pic_url", url);
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "new_add_topic/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * page and limit via buildGetRequest.
     */
    public static void getInforms(Callback callback, int page, int limit) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("page", page);
        content.put("limit", limit);
        Request.Builder req = buildGetRequest("inform", content);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * informed_user_id is included only when at > 0; otherwise the body matches addTopicComment,
     * and the call is enqueued.
     */
    public static void addTopicCommentCb(Callback callback ,long topicId, String content, long at, String picUrl, LatLng latLng) {
        Map<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("content", content);
        if (at > 0) {
            body.put("informed_user_id", at);
        }
        body.put("pic_url", picUrl);
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "new_add_comment/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same body as addTopicCommentCb, returned as a Call.
     */
    public static Call addTopicComment(long topicId, String content, long at, String picUrl, LatLng latLng) {
        Map<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("content", content);
        if (at > 0) {
            body.put("informed_user_id", at);
        }
        body.put("pic_url", picUrl);
        body.put("latitude", latLng.latitude);
        body.put("longitude", latLng.longitude);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "new_add_comment/");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts type and report_id as JSON and enqueues at once.
     */
    public static void reportContent(Callback callback, int type, long reportId) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("report_id", reportId);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder req = buildRequest("v4/", "report/");
        req.post(rBody);
        Request r = req.build();
        httpClient.newCall(r).enqueue(callback);
        BikeLogger.logDebug(LOG_TAG, r.toString());
    }

    /**
     * Posts the current position and status; the heading argument goes out under the interval key.
     * The speed, altitude, power, cadence and heart-rate keys are omitted when point is null, and
     * otherwise fall back to zero through its *Or getters; cadence comes from getStepsOr. Workout
     * start, distance and duration are added only when a workout is given.
     */
    public static void syncLocationCb(Callback callback, LatLng latLng, DisplayPoint point,
            Workout workout, int activity, float heading){
        Map<String, Object> content = new HashMap<>();
        content.put("lat", latLng.latitude);
        content.put("lng", latLng.longitude);
        content.put("interval", heading);
        content.put("status", activity);
        if (point != null){
            content.put("speed", point.getSpeedOr(0d));
            content.put("altitude", point.getAltitudeOr(0d));
            content.put("power", point.getPowerOr(0F));
            content.put("cadence", point.getStepsOr(0));
            content.put("heart_rate", point.getHeartrateOr(0));

        }
        if (workout != null) {
            content.put("start_time", workout.getStartTime());
            content.put("distance", workout.getDistance());
            content.put("duration", workout.getDuration());
        }
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));

        Request.Builder requestBuilder = buildRequest("v4/", "sync_new_location/");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Builds the same body as syncLocationCb and returns the Call.
     */
    public static Call syncLocation(LatLng latLng, DisplayPoint point,
            Workout workout, int activity, float heading){
        Map<String, Object> content = new HashMap<>();
        content.put("lat", latLng.latitude);
        content.put("lng", latLng.longitude);
        content.put("interval", heading);
        content.put("status", activity);
        if (point != null){
            content.put("speed", point.getSpeedOr(0d));
            content.put("altitude", point.getAltitudeOr(0d));
            content.put("power", point.getPowerOr(0F));
            content.put("cadence", point.getStepsOr(0));
            content.put("heart_rate", point.getHeartrateOr(0));

        }
        if (workout != null) {
            content.put("start_time", workout.getStartTime());
            content.put("distance", workout.getDistance());
            content.put("duration", workout.getDuration());
        }
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));

        Request.Builder requestBuilder = buildRequest("v4/", "sync_new_location/");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * limitArea is sent as area_id and limitId as area_type.
     */
    public static Call getRankUsersHot(int timeType, int limitArea, int limitId, int sportId, int limit, int page) {
        Map<String, Object> body = new HashMap<>();
        body.put("time_type", timeType);
        body.put("area_id", limitArea);
        body.put("area_type", limitId);
        body.put("sport_type", sportId);
        body.put("limit", limit);
        body.put("page", page);
        String url = buildUrl("rank_users_hot/", body);
        Request.Builder req = buildRequest(V3_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same query as getRankUsersHot against "rank/users_hot/".
     */
    public static Call getRankUsersHotV2(int timeType, int limitArea, int limitId, int sportId, int limit, int page) {
        Map<String, Object> body = new HashMap<>();
        body.put("time_type", timeType);
        body.put("area_id", limitArea);
        body.put("area_type", limitId);
        body.put("sport_type", sportId);
        body.put("limit", limit);
        body.put("page", page);
        String url = buildUrl("rank/users_hot/", body);
        Request.Builder req = buildRequest(V3_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Only sport_type goes into the query.
     */
    public static Call getRankListUser(int sportId) {
        Map<String, Object> body = new HashMap<>();
        body.put("sport_type", sportId);
        String url = buildUrl("rank_list_user/", body);
        Request.Builder req = buildRequest(V3_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * buildUrl with a null map returns the path unchanged, so no query string is added.
     */
    public static Call getRankListTeam(){
        String url = buildUrl("rank_list_team/", null);
        Request.Builder req = buildRequest(V3_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Builds the query by hand; city is added only when cityId > 0, so 5 gives
     * "get_rank_type?city=5".
     */
    public static Call getRankType(int cityId) {
        String path = "get_rank_type";
        if (cityId > 0) {
            path += ("?city=" + cityId);
        }
        Request.Builder req = buildRequest(V3_PATH_LEGACY, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, "cityid = " + cityId + " request : " + r.toString());
        return httpClient.newCall(r);
    }

    public static Call getRankUsers(int limitId, int rankType, int start, int limit) {
        Map<String, Object> body = new HashMap<>();
        body.put("leftid",limitId);
        body.put("rightid", rankType);
        body.put("start", start);
        body.put("count", limit);
        // The endpoint follows login state at call time; limitId goes out as leftid and rankType
        // as rightid.
        String subPath = App.getInstance().isLoggedIn() ? "get_rank_users" : "get_rank_no_users";
        String url = buildUrl(subPath, body);
        Request.Builder req = buildRequest(V3_PATH_LEGACY, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        doNothing();
        return httpClient.newCall(r);
    }

    /**
     * The caller supplies the body, whose media type becomes the Content-Type sent.
     */
    public static void updateUserInfo(Callback callback, RequestBody rBody) {
        Request.Builder req = buildRequest("v4/", "update_user_info");
        req.post(rBody);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Paged by start and count under V4_PATH.
     */
    public static Call getUserWorkouts(long userId, int start, int count) {
        Map<String, Object> body = new HashMap<>();
        body.put("user_id",userId);
        body.put("start", start);
        body.put("count", count);
        String url = buildUrl("get_user_workouts", body);
        Request.Builder req = buildApiRequest(url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Form fields id and hide; hideShowWorkoutCb sends the same fields to "hide_show_workout".
     */
    public static void deleteWorkoutCb(Callback callback, long workoutId, int state) {
        FormBody.Builder body = new FormBody.Builder().add("id", String.valueOf(workoutId)).add("hide",String.valueOf(state));
        Request.Builder req = buildApiRequest("delete_workout").post(body.build());
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same request as deleteWorkoutCb, returned as a Call.
     */
    public static Call deleteWorkout(long workoutId, int state) {
        FormBody.Builder body = new FormBody.Builder().add("id", String.valueOf(workoutId)).add("hide",String.valueOf(state));
        Request.Builder req = buildApiRequest("delete_workout").post(body.build());
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Timestamped paging query for one workout's comments.
     */
    public static Call getWorkoutComments(long workoutId, int cur, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workout_id",workoutId);
        map.put("page",cur);
        map.put("limit",limit);
        map.put("time",System.currentTimeMillis());

        String url = buildUrl("workout_comment_xing/", map);
        Request.Builder req = buildRequest(V3_PATH, url);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * informed_user_id is included only when atUserId > 0; a null image drops the image key.
     */
    public static Call postWorkoutComment(long workoutId, String content, String image,
            long atUserId) {
        Map<String, Object> body = new HashMap<>();
        body.put("workout_id", workoutId);
        body.put("content", content);
        if (atUserId > 0) {
            body.put("informed_user_id", atUserId);
        }
        body.put("image",image);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest(V3_PATH, "workout_comment/");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * date is added only when non-null; t carries the current time.
     */
    public static Call getHeatUser(String date) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("t", System.currentTimeMillis());
        if (date != null) {
            map.put("date", date);
        }
        Request.Builder req = buildGetRequest("heat/user/", map);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * GET with the id in the query; likeWorkoutById POSTs JSON with an explicit action to the same
     * path.
     */
    public static void likeWorkout(Callback callback, long workoutId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workout_id", workoutId);
        map.put("time", System.currentTimeMillis());
        Request.Builder req = buildGetRequest("workout_like/", map);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * lushu_id is added only when lushuId > 0.
     */
    public static Call getSegmentWorkoutLoop(long workoutId, long lushuId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workout_id", workoutId);
        if (lushuId > 0) {
            map.put("lushu_id",lushuId);
        }
        Request.Builder req = buildGetRequest("segment_workout_loop/", map);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Form fields id and hide, enqueued.
     */
    public static void hideShowWorkoutCb(Callback callback, long workoutId, int state) {
        FormBody.Builder body = new FormBody.Builder().add("id", String.valueOf(workoutId)).add("hide",String.valueOf(state));
        Request.Builder req = buildApiRequest("hide_show_workout").post(body.build());
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same request as hideShowWorkoutCb, returned as a Call.
     */
    public static Call hideShowWorkout(long workoutId, int state) {
        FormBody.Builder body = new FormBody.Builder().add("id", String.valueOf(workoutId)).add("hide",String.valueOf(state));
        Request.Builder req = buildApiRequest("hide_show_workout").post(body.build());
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts id and action as JSON.
     */
    public static Call workoutAction(long workout_id, int value){
        Map<String, Object> map = new HashMap<>();
        map.put("id", workout_id);
        map.put("action", value);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder rb = buildRequest("v4/", "workout_action");
        rb.post(body);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG,r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Fire-and-forget: failures are ignored and the response is only logged; tp is fixed at 2.
     */
    public static void registerPushToken(String token){
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("tp", 2);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/","post/device/token");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and closes it, so the response cannot be
                // read again after this.
                BikeLogger.logDebug("response", response.toString()+ " , "+ response.body().string());
            }
        });
    }

    /**
     * On success reads maps_ip from the JSON response and stores it with AppSettings.setGoogleHost
     * when non-empty. A missing key or a non-JSON body throws inside the try and is swallowed,
     * leaving the stored host as it was; network failures are ignored.
     */
    public static void getHosts(){
        Request.Builder rb = buildRequest("v4/", "get_hosts");
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    BikeLogger.logDebug("response", response +" , "+ result);
                    JSONObject jsonObject = new JSONObject(result);
                    String mapsIp = jsonObject.getString("maps_ip");
                    if (!TextUtils.isEmpty(mapsIp)){
                        AppSettings.getInstance().setGoogleHost(mapsIp);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts phone and type as JSON.
     */
    public static void sendPhoneCode(Callback callback, String phone, int type) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("type", type);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/", "send_phone");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts phone and the verification code as JSON.
     */
    public static void bindPhone(Callback callback, String phone, String keycode){
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", keycode);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/", "bind_phone");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * link is sent as bcid.
     */
    public static Call bindBike(String link){
        Map<String, Object> body = new HashMap<>();
        body.put("bcid", link);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/", "bind_bike");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts the code as JSON to "unbind_bike".
     */
    public static void unbindBike(Callback callback, String keycode){
        Map<String, Object> body = new HashMap<>();
        body.put("code", keycode);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/", "unbind_bike");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The password is never sent as typed: the bytes from AppUtils.sha1Bytes are Base64-encoded
     * without line breaks, and code carries the verification code.
     */
    public static void resetBiciPassword(Callback callback, String password, String code) {
        Map<String, Object> body = new HashMap<>();
        byte[] sha1Str = AppUtils.sha1Bytes(password);
        body.put("password", Base64.encodeToString(sha1Str, Base64.NO_WRAP));
        body.put("code", code);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder rb = buildRequest("v4/","reset/bici/password");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The three control methods post to "control/bc" with one key each: protect takes status as
     * given, while lock and set_alarm map true to 1 and false to 0.
     */
    public static void controlBicProtect(Callback callback, int status) {
        Map<String, Object> body = new HashMap<>();
        body.put("protect", status);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder rb = buildRequest("v4/","control/bc");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Sends lock as 1 or 0.
     */
    public static void controlBicLock(Callback callback, boolean status) {
        Map<String, Object> body = new HashMap<>();
        body.put("lock", status?1:0);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder rb = buildRequest("v4/","control/bc");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Sends set_alarm as 1 or 0.
     */
    public static void controlBicAlarm(Callback callback, boolean status) {
        Map<String, Object> body = new HashMap<>();
        body.put("set_alarm", status?1:0);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder rb = buildRequest("v4/","control/bc");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Timestamped query under V3_PATH.
     */
    public static void getBicFirmware(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("bici_firmware", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        doNothing();
    }

    /**
     * Raw GET of any URL with no headers and no lazy init, so httpClient must already exist.
     */
    public static void getUrlCb(Callback callback, String url) {
        Request.Builder rb = new Request.Builder().url(url);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        doNothing();
    }

    /**
     * Same endpoint as getUserDevices, enqueued with a timestamp.
     */
    public static void getUserDeviceCb(Callback callback){
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis());

        String path = buildUrl("get_user_device", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        doNothing();
    }

    /**
     * Builds the form from buildWorkoutParams, then adds the compressed track file and its md5
     * only when the category is not 1 and md5 is non-empty. Category 1 never sends a file. When
     * md5 is set, filePath must name a readable file, since its content is read when the request
     * is sent.
     */
    public static Call uploadWorkout(Workout workout, String filePath, String md5) {
        String gZipLushuName = System.currentTimeMillis() + ".xz";
        MultipartBody.Builder requestBodyBuilder = buildWorkoutParams(workout);

        if (workout.getCategory() != 1) {
            if (!TextUtils.isEmpty(md5)) {
                RequestBody fileBody = RequestBody.create(MEDIA_GZIP, new File(filePath));
                requestBodyBuilder.addFormDataPart("upload_file_name", gZipLushuName, fileBody).addFormDataPart("md5File", md5);
            }
        }

        MultipartBody rBody = requestBodyBuilder.build();
        Request.Builder rBuilder = buildBaseRequest("v4/", "upload_workout");
        rBuilder.post(rBody);
        Request request = rBuilder.build();
        BikeLogger.logDebug(LOG_TAG, request.toString() + " , " + request.body().toString());
        return httpClient.newCall(request);
    }

    /**
     * Signs a map holding the FIT file's md5, the manufacturer, model and serial number from the
     * workout's equipment-info JSON, and a timestamp, using CameraSizeUtils.buildSignContent and
     * RsaUtil.sign. The same timestamp goes into the signed map and the time_unix part, so the two
     * agree.
     */
    public static Call uploadWorkoutFit(Workout workout) {
        File fitFile = new File(workout.getFitPath());
        String md5 = AppUtils.md5OfFile(fitFile);
        long timestamp = System.currentTimeMillis();
        // equipmentInfo is used without a null check, so the workout must carry equipment-info
        // JSON that parses.
        EquipmentInfo equipmentInfo = JsonUtils2.fromJson(workout.getEquipmentInfo(),
                EquipmentInfo.class);
        Map<String, Object> params = new HashMap<>();
        params.put("file_md5", md5);
        params.put("manufacturer", equipmentInfo.getManufacturer());
        params.put("model", equipmentInfo.getModel());
        params.put("sn", equipmentInfo.getSn());
        params.put("time_unix", timestamp);
        String sign = RsaUtil.sign(CameraSizeUtils.buildSignContent(params));
        // A fresh clock read, so the file name can differ from time_unix by a few milliseconds.
        String fileName = System.currentTimeMillis() + ".xzfit";
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder("fit");
        requestBodyBuilder.setType(MultipartBody.FORM);

        RequestBody fileBody = RequestBody.create(MEDIA_OCTET_STREAM, fitFile);
        requestBodyBuilder.addFormDataPart("file", fileName, fileBody);
        requestBodyBuilder.addFormDataPart("time_unix", String.valueOf(timestamp));
        requestBodyBuilder.addFormDataPart("sign", sign);
        requestBodyBuilder.addFormDataPart("name", workout.getTitle());
        requestBodyBuilder.addFormDataPart("equipment_info", workout.getEquipmentInfo());

        MultipartBody rBody = requestBodyBuilder.build();
        // Uses buildRequest, unlike uploadWorkout's buildBaseRequest, so Accept and Content-type
        // headers are added; OkHttp sets Content-Type from the multipart body.
        Request.Builder rBuilder = buildRequest("v4/", "workout/v1/upload/");
        rBuilder.post(rBody);
        Request request = rBuilder.build();
        BikeLogger.logDebug(LOG_TAG, request.toString());
        return httpClient.newCall(request);
    }

    /**
     * Collects every workout field as a text form part under a fixed boundary; callers add any
     * file part and build the body. Distances, elevations, altitudes and power are rounded to
     * whole numbers by roundToString. Nullable strings become "" because OkHttp needs a non-null
     * value for a form-data part. getWorkoutExtraInfo must return an object for this workout, or
     * the altitude parts throw.
     */
    @NonNull
    private static MultipartBody.Builder buildWorkoutParams(Workout workout) {
        WorkoutExtraInfo extraInfo = Workout.getWorkoutExtraInfo(workout.getId());

        return new MultipartBody.Builder("bicibike")
                .setType(MultipartBody.FORM)
                .addFormDataPart("distance", roundToString(workout.getDistance()))
                .addFormDataPart("downDistance", roundToString(workout.getDownDistance()))
                .addFormDataPart("downDuration", String.valueOf(workout.getDownDuration()))
                .addFormDataPart("duration", String.valueOf(workout.getDuration()))
                .addFormDataPart("elevationGain", roundToString(workout.getElevationGain()))
                .addFormDataPart("elevationLoss", roundToString(workout.getElevationLoss()))
                .addFormDataPart("endTime", String.valueOf(workout.getEndTime()))
                .addFormDataPart("flatDistance", roundToString(workout.getFlatDistance()))
                .addFormDataPart("flatDuration", String.valueOf(workout.getFlatDuration()))
                .addFormDataPart("hidden", String.valueOf(workout.getHidden()))
                .addFormDataPart("clientId", String.valueOf(workout.getId()))
                .addFormDataPart("lastUpload", String.valueOf(workout.getLastUpload()))
                .addFormDataPart("maxGrade", String.valueOf(workout.getMaxGrade()))
                .addFormDataPart("minGrade", String.valueOf(workout.getMinGrade()))
                .addFormDataPart("serverId", String.valueOf(workout.getServerId()))
                .addFormDataPart("sport", String.valueOf(workout.getSport()))
                .addFormDataPart("startTime", String.valueOf(workout.getStartTime()))
                .addFormDataPart("title", workout.getTitle() == null ? "" : workout.getTitle())
                .addFormDataPart("desc", workout.getDescription()== null ? "" : workout.getDescription())
                .addFormDataPart("upDistance", roundToString(workout.getUpDistance()))
                .addFormDataPart("upDuration", String.valueOf(workout.getUpDuration()))
                .addFormDataPart("uploadStatus", String.valueOf(workout.getUploadStatus()))
                .addFormDataPart("userId", String.valueOf(workout.getUserId()))
                .addFormDataPart("uuid", workout.getUuid()== null ? "" : workout.getUuid())
                .addFormDataPart("maxCadence", String.valueOf(workout.getMaxCadence()))
                .addFormDataPart("avgCadence", String.valueOf(workout.getAvgCadence()))
                .addFormDataPart("startCadence", String.valueOf(workout.getStartCadence()))
                .addFormDataPart("endCadence", String.valueOf(workout.getEndCadence()))
                .addFormDataPart("maxHeartRate", String.valueOf(workout.getMaxHeartrate()))
                .addFormDataPart("avgHeartRate", String.valueOf(workout.getAvgHeartrate()))
                .addFormDataPart("startWheel", String.valueOf(workout.getStartWheel()))
                .addFormDataPart("endWheel", String.valueOf(workout.getEndWheel()))
                .addFormDataPart("maxWheelRpm", String.valueOf(workout.getMaxWheelRevolution()))
                .addFormDataPart("locSource", String.valueOf(workout.getLocSource()))
                .addFormDataPart("heartSource", String.valueOf(workout.getHeartSource()))
                .addFormDataPart("cadenceSource", String.valueOf(workout.getCadenceSource()))
                .addFormDataPart("segmentIndex", workout.getSegmentIndex() == null ? "" : workout.getSegmentIndex())
                .addFormDataPart("segmentsKm", workout.getSegmentKMSample(350))
                .addFormDataPart("segmentsSport", workout.getSegmentSport() == null ? "" : workout.getSegmentSport())
                .addFormDataPart("segmentsHr", workout.getSegmentHr() == null ? "" : workout.getSegmentHr())
                .addFormDataPart("segmentsCa", workout.getSegmentCa() == null ? "" : workout.getSegmentCa())
                .addFormDataPart("step", String.valueOf(workout.getStep()))
                .addFormDataPart("calories", String.valueOf(workout.getCalorie()))
                .addFormDataPart("maxSpeed", String.valueOf(workout.getMaxSpeed()))
                .addFormDataPart("encodingPoints", workout.getEncodingPoints() == null ? "" : workout.getEncodingPoints())
                .addFormDataPart("maxAltitude", roundToString(extraInfo.getMaxAltitude()))
                .addFormDataPart("avgAltitude", roundToString(extraInfo.getAvgAltitude()))
                .addFormDataPart("powerMax", roundToString(workout.getMaxPower()))
                .addFormDataPart("powerAvg", roundToString(workout.getAvgPower()))
                .addFormDataPart("powerSource", String.valueOf(workout.getPowerSource()))
                .addFormDataPart("powerNP", String.valueOf(workout.getPowerNP()))
                .addFormDataPart("powerIF", String.valueOf(workout.getPowerIF()))
                .addFormDataPart("powerVI", String.valueOf(workout.getPowerVI()))
                .addFormDataPart("powerTSS", String.valueOf(workout.getPowerTSS()))
                .addFormDataPart("powerFTP", String.valueOf(workout.getPowerFTP()))
                .addFormDataPart("category", String.valueOf(workout.getCategory()))
                .addFormDataPart("merge_record", workout.getMergeRecord() == null ? "" : workout.getMergeRecord());
    }

    /**
     * Math.round on a double rounds half up to a long: 1234.5 gives "1235", -2.5 gives "-2", 0.49
     * gives "0".
     */
    private static String roundToString(double value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * Float overload: Math.round returns an int here with the same half-up rule; Java picks it
     * whenever the getter returns a float.
     */
    private static String roundToString(float value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * bike_avaiable and bike_version are sent only when positive, so a 0 value leaves the key out;
     * address and name are always added, and a null value drops its key.
     */
    public static void updateDevice(Callback callback, Device device) {
        Map<String, Object> body = new HashMap<>();
        body.put("ble_addr", device.getAddress());
        body.put("bike_name", device.getName());
        if (device.getAvailable() > 0) body.put("bike_avaiable", device.getAvailable());
        if (device.getDeviceFwVersion() > 0) body.put("bike_version", device.getDeviceFwVersion());
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder rb = buildRequest("v4/", "update_device");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Degrees are scaled by 1,000,000 and truncated toward zero to int: 39.9087654 gives 39908765
     * and -116.1234567 gives -116123456. ±180 degrees is 180,000,000, below int's 2,147,483,647,
     * so every valid coordinate fits.
     */
    public static void uploadDeviceLocation(Callback callback, LatLng latLng) {
        Map<String, Object> body = new HashMap<>();
        body.put("deviceLat", (int)(latLng.latitude * 1000000));
        body.put("deviceLon",(int)(latLng.longitude * 1000000));
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder requestBuilder = buildRequest("v4/", "bc/upload_loc");
        requestBuilder.post(requestBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Timestamped query under V3_PATH.
     */
    public static void getVersion(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());
        String path = buildUrl("get_version", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * outNo is sent as access_token and id as uaid; card fields come from UserCard, with birthday
     * taken from getBirthdayFormat rather than the getBirthday that saveInfoCard sends.
     */
    public static void exchangeInsurance(Callback callback, String outNo,long id, String startDate,
            String endDate, UserCard userCard) {
        Map<String, Object> body = new HashMap<>();
        body.put("access_token", outNo);
        body.put("uaid", id);
        body.put("begindate", startDate);
        body.put("enddate", endDate);
        body.put("name", userCard.getName());
        body.put("cardtype", userCard.getCardType());
        body.put("cardNo", userCard.getCardNo());
        body.put("sextype", userCard.getGender());
        body.put("birthday", userCard.getBirthdayFormat());
        body.put("email", userCard.getEmail());
        body.put("phone", userCard.getPhone());

        RequestBody requestBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder requestBuilder = buildRequest("v4/", "exchange_insurance");
        requestBuilder.post(requestBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * outNo goes out as the OutTradeNo query parameter.
     */
    public static void getInsuranceCallback(Callback callback, String outNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("OutTradeNo", outNo);
        String path = buildUrl("insurance_callback", map);
        Request.Builder rb = buildRequest("v4/", path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * card_id is sent only when positive, so a card without an id is posted without it.
     */
    public static void saveInfoCard(Callback callback, UserCard userCard) {
        Map<String, Object> body = new HashMap<>();
        if (userCard.getCardId() > 0) body.put("card_id", userCard.getCardId());
        body.put("username", userCard.getName());
        body.put("id_card", userCard.getCardNo());
        body.put("sex", userCard.getGender());
        body.put("birthday", userCard.getBirthday());
        body.put("mobile", userCard.getPhone());
        body.put("email", userCard.getEmail());
        body.put("address", userCard.getAddress());
        body.put("urgency_contact", userCard.getContactName());
        body.put("urgency_mobile", userCard.getContactPhone());
        body.put("province", userCard.getProvince());
        body.put("city", userCard.getCity());
        body.put("area", userCard.getArea());
        body.put("address_detail", userCard.getAddressDetail());
        RequestBody requestBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder requestBuilder = buildRequest("v4/", "save_info_card");
        requestBuilder.post(requestBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Timestamped GET of the stored info card.
     */
    public static void getInfoCard(Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("time", System.currentTimeMillis());
        String path = buildUrl("get_info_card", map);
        Request.Builder rb = buildRequest("v4/", path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts the device address, type and name as JSON.
     */
    public static void uploadDevice(Callback callback, Device device) {
        Map<String, Object> body = new HashMap<>();
        body.put("deviceAddr", device.getAddress());
        body.put("deviceType", device.getType());
        body.put("deviceName", device.getName());

        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder rb = buildRequest("v4/", "upload_device");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Fire-and-forget: the BaseCallback's onSuccess is empty, so the outcome is not acted on.
     */
    public static void deleteDevice(int deviceId){
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", deviceId);

        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder rb = buildRequest("v4/", "delete_device");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String content) throws JSONException {

            }
        };
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same endpoint as getDevices but with no time parameter.
     */
    public static void getDevicesCb(Callback callback, int type) {
        Map<String, Object> content = new HashMap<>();
        content.put("deviceType", type);
        String path = buildUrl("get_devices", content);
        Request.Builder req = ApiClient2.buildRequest(V4_PATH, path);
        Request r = req.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * teamId, page and count in the query.
     */
    public static void getTeamRecentWorkouts(Callback callback, long teamId, int page, int count) {
        Map<String, Object> map = new HashMap<>();
        map.put("teamId", teamId);
        map.put("page", page);
        map.put("count", count);
        String path = buildUrl("get_team_recent_workouts", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Enqueuing form of getTeamDetail with the same query.
     */
    public static void getTeamDetailCb(Callback callback, long teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("teamId", teamId);
        String path = buildUrl("team_detail", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The stored location is dereferenced and must exist; longitude goes out under lon, not lng.
     */
    public static void getNearByActivity(Callback callback, int page, int limit) {
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        Map<String, Object> map = new HashMap<>();
        map.put("lat", latLng.latitude);
        map.put("lon", latLng.longitude);
        map.put("page",page);
        map.put("limit", limit);
        String path = buildUrl("get_near_by_activity", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * page and limit only.
     */
    public static void getMyActivity(Callback callback, int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        map.put("page",page);
        map.put("limit", limit);
        String path = buildUrl("get_my_activity", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * cityId is added only when positive.
     */
    public static void getActivities(Callback callback, int cityId, int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        if (cityId > 0) {
            map.put("cityId", cityId);
        }
        map.put("page",page);
        map.put("limit", limit);
        String path = buildUrl("get_activities", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * One activity by id.
     */
    public static void getActivityDetail(Callback callback, long activityId) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        String path = buildUrl("get_activity_detail", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Keyword search with paging.
     */
    public static void searchActivity(Callback callback, String keyword, int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("page",page);
        map.put("limit",limit);
        String path = buildUrl("search_activity", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same body as createActivity plus activityId.
     */
    public static Call editActivity(Event event) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", event.getEventId());
        map.put("activityTitle", event.getTitle());
        map.put("activityType", event.getLevel());
        map.put("activityContent", event.getDescription());
        map.put("activityLat", event.getStartLat());
        map.put("activityLon", event.getStartLng());
        map.put("activityCity", event.getCityId());
        map.put("activityAddress", event.getStartAddr());
        map.put("activityStartTime", event.getStartTime());
        map.put("activityEndTime", event.getEndTime());
        map.put("activityLushuId", event.getLushuId());
        // Distance × 1000 truncated to int, so 12.3456 becomes 12345.
        map.put("activityMiles", (int) (event.getDistance() * 1000.0));
        map.put("activityCost", event.getCost());
        map.put("activityContactMobile", event.getPhoneNumber());
        map.put("activityUserMaxCount", event.getMemberLimit());
        map.put("activityCoverPic", event.getPhotoUrl());

        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "edit_activity");
        rb.post(body);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Builds the event fields into JSON with the same distance scaling as editActivity.
     */
    public static Call createActivity(Event event) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityTitle", event.getTitle());
        map.put("activityType", event.getLevel());
        map.put("activityContent", event.getDescription());
        map.put("activityLat", event.getStartLat());
        map.put("activityLon", event.getStartLng());
        map.put("activityCity", event.getCityId());
        map.put("activityAddress", event.getStartAddr());
        map.put("activityStartTime", event.getStartTime());
        map.put("activityEndTime", event.getEndTime());
        map.put("activityLushuId", event.getLushuId());
        map.put("activityMiles", (int) (event.getDistance() * 1000.0));
        map.put("activityCost", event.getCost());
        map.put("activityContactMobile", event.getPhoneNumber());
        map.put("activityUserMaxCount", event.getMemberLimit());
        map.put("activityCoverPic", event.getPhotoUrl());

        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "create_new_activity");
        rb.post(body);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Posts the activity id and contact phone.
     */
    public static void joinActivity(Callback callback, long activityId, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("userContactPhone", phone);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "join_activity");
        rb.post(body);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts only the activity id.
     */
    public static void quitActivity(Callback callback, long activityId) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "quit_activity");
        rb.post(body);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts only the activity id to "delete_activity".
     */
    public static void deleteActivity(Callback callback, long activityId) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "delete_activity");
        rb.post(body);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Fire-and-forget: failures are ignored and the body is only logged; cookies are cleared
     * separately by release.
     */
    public static void logout() {
        Request.Builder rb = buildRequest(V3_PATH, "logout");
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + result);
            }
        });
    }

    /**
     * Sends the OS name, the current time, the Android release and the app's version name; p_id is
     * added only when partnerId > 0.
     */
    public static void getVersionInfo(Callback callback, long partnerId) {
        Map<String, Object> map = new HashMap<>();
        map.put("os", "android");
        map.put("temp", System.currentTimeMillis());
        map.put("version", Build.VERSION.RELEASE);
        map.put("s_version", App.getInstance().getVersionName());
        if (partnerId > 0) {
            map.put("p_id",partnerId);
        }

        String path = buildUrl("v3_version", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Enqueuing form of getHxPw with the same timestamped query.
     */
    @Deprecated
    public static void getHxPwCb(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("hx_pw", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Returns the Call for the timestamped "hx_pw" query.
     */
    public static Call getHxPw() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("hx_pw", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * uid is built by AppUtils.buildChatUserId from the decimal text of userId.
     */
    public static void getHxUserInfo(Callback callback, long userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid",AppUtils.buildChatUserId(""+userId));
        String path = buildUrl("hx_userinfo", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }


    /**
     * size goes out as limit, cur as page and type as medal_class.
     */
    public static Call getMedals(int size, int cur, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("limit",size);
        map.put("page",cur);
        map.put("medal_class", type);
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("get_medals", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Paged medal list with a timestamp.
     */
    public static void getUserMedals(Callback callback, int size, int cur) {
        Map<String, Object> map = new HashMap<>();
        map.put("limit",size);
        map.put("page",cur);
        map.put("time",System.currentTimeMillis());

        String path = buildUrl("get_user_medals", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * type is sent as offset.
     */
    public static Call setMedalAvatar(long id, int type) {
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("mid", id);
        obj.put("offset", type);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(obj));
        Request.Builder req = ApiClient2.buildRequest(ApiClient2.V4_PATH, "medal_avatar_set");
        Request r = req.post(body).build();
        BikeLogger.logDebug(ApiClient2.LOG_TAG, "request : " + r.toString());
        return ApiClient2.httpClient.newCall(r);
    }

    /**
     * Both values go into the path, so id 4 and type 1 give "medal_detail/4/1".
     */
    public static Call getMedalDetail(long id, int type) {
        Request.Builder req = ApiClient2.buildRequest(ApiClient2.V4_PATH, "medal_detail/" + id + "/" + type);
        Request r = req.build();
        BikeLogger.logDebug(ApiClient2.LOG_TAG, "request : " + r.toString());
        return ApiClient2.httpClient.newCall(r);
    }

    /**
     * igpsInfo is added only when info is non-empty.
     */
    public static void bindIgps(Callback callback, String user, String pass, String id,
            String info) {
        Map<String, Object> content = new HashMap<>();
        content.put("igpsAccount", user);
        content.put("igpsPass", pass);
        content.put("igpsId", id);
        if (!TextUtils.isEmpty(info)) {
            content.put("igpsInfo", info);
        }
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder req = ApiClient2.buildRequest(ApiClient2.V4_PATH, "bind_igps");
        Request r = req.post(body).build();
        BikeLogger.logDebug(ApiClient2.LOG_TAG, "request : " + r.toString());
        Call call = ApiClient2.httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The file name is the original name plus ".fit", so "t1" becomes "t1.fit". The md5 is
     * computed over the whole file before sending, and the content is labelled as gzip.
     */
    public static void uploadIgpsTrail(Callback callback, File igps){
        String fitFileName = igps.getName()+".fit";
        MultipartBody rBody = new MultipartBody.Builder("bicibike")
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload_file_name", fitFileName, RequestBody.create(MEDIA_GZIP, igps))
                .addFormDataPart("md5File", AppUtils.md5OfFile(igps))
                .build();
        Request r = buildBaseRequest(V3_PATH, "upload_igps_trail").post(rBody).build();
        BikeLogger.logDebug(LOG_TAG, r.toString() + " , " + r.body().toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * ltype 0 treats account as a phone number and sends it with keycode; any other ltype sends it
     * as email. The password plus a fixed suffix is RSA-encrypted. An empty result shows a toast
     * and returns without sending, so callback is never called in that case.
     */
    public static void registerAccount(Callback callback, int ltype, String account,
            int keycode, String password) {
        Map<String, Object> content = new HashMap();
        content.put("ltype", ltype);
        if (ltype == 0) {
            content.put("phone", account);
            content.put("keycode", keycode);
        } else {
            content.put("email", account);
        }
        String encrypt = RsaUtil.encrypt(password + ";clin");

        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToast("密码加密失败。");
            return;
        }
        content.put("password", encrypt);
        // Source is brand and model joined by " , ".
        String deviceInfo = Build.BRAND + " , " + Build.MODEL;
        content.put("source", deviceInfo);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/register");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * isvoice goes out as a JSON boolean.
     */
    public static void sendMsg(Callback callback, String phone, int type, boolean isVoice) {
        Map<String, Object> content = new HashMap();
        content.put("account", phone);
        content.put("type", type);
        content.put("isvoice", isVoice);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "send_msg");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The plain message is "phone:...;time:...;type:...;isvoice:...;source:client;" followed by a
     * fixed closing text, encrypted as a whole. Phone P, time T, type 1 and isVoice 0 give
     * "phone:P;time:T;type:1;isvoice:0;source:client;" before the constant.
     */
    public static Call sendSmsOnline(String phone, int type, int isVoice, long time) {
        Map<String, Object> content = new HashMap();
        StringBuilder originMsgBuilder = new StringBuilder();
        originMsgBuilder.append("phone:").append(phone).append(";")
                .append("time:").append(time).append(";")
                .append("type:").append(type).append(";")
                .append("isvoice:").append(isVoice).append(";")
                .append("source:").append("client;")
                .append("HelloRideHub");
        String encrypt = RsaUtil.encrypt(originMsgBuilder.toString());
        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToastRes(R.string.mine_profile_get_auth_code_encode_error);
            // Returns null after the toast when encryption fails, so callers must null-check the
            // Call.
            return null;
        }
        content.put("message", encrypt);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/sms_send/online/");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * buildUrl with a null map leaves "v3_version" bare.
     */
    public static Call getV3Version() {
        String path = buildUrl("v3_version", null);
        Request.Builder request = buildRequest(V3_PATH, path);
        Request r = request.build();
        return httpClient.newCall(r);
    }

    /**
     * Same encryption and source rules as the JSON registerAccount; when encryption fails callback
     * is never called.
     */
    public static void login(Callback callback, String account, String password) {
        Map<String, Object> content = new HashMap();
        content.put("account", account);
        String encrypt = RsaUtil.encrypt(password + ";clin");
        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToast("加密失败。");
            return;
        }
        content.put("password", encrypt);
        String deviceInfo = Build.BRAND + " , " + Build.MODEL;
        content.put("source", deviceInfo);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/login");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Returns null when encryption fails, so callers must check before executing.
     */
    public static Call loginSync(String account, String password) {
        Map<String, Object> content = new HashMap();
        content.put("account", account);
        String encrypt = RsaUtil.encrypt(password + ";clin");
        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToast("加密失败。");
            return null;
        }
        content.put("password", encrypt);
        String deviceInfo = Build.BRAND + " , " + Build.MODEL;
        content.put("source", deviceInfo);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/login");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * keycode is added only when PhoneUtil recognises account as a phone number; the encryption
     * rule matches login.
     */
    public static void bindAccount(Callback callback, String account, int keycode,
            String password) {
        Map<String, Object> content = new HashMap();
        content.put("account", account);
        if (PhoneUtil.isPhoneNumber(account)) {
            content.put("keycode", keycode);
        }
        String encrypt = RsaUtil.encrypt(password + ";clin");
        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToast("密码加密失败。");
            return;
        }
        content.put("password", encrypt);
        String deviceInfo = Build.BRAND + " , " + Build.MODEL;
        content.put("source", deviceInfo);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildApiRequest("account/bind_account");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts the account type to unbind.
     */
    public static void unbindAccount(Callback callback, int type) {
        Map<String, Object> content = new HashMap();
        content.put("account_type", type);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/unbind/");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The caller's JSON text is sent verbatim, and the whole object is written to the debug log.
     */
    public static void thirdPartyLogin(Callback callback, JSONObject jsonObject) {
        RequestBody rBody = RequestBody.create(MEDIA_JSON, jsonObject.toString());
        Request.Builder requestBuilder = buildRequest("v4/", "account/third_party_login");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG,
                "userSigninByThirdParty jsonObject = " + jsonObject.toString());
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same request as thirdPartyLogin, returned as a Call.
     */
    public static Call thirdPartyLoginSync(JSONObject jsonObject) {
        RequestBody rBody = RequestBody.create(MEDIA_JSON, jsonObject.toString());
        Request.Builder requestBuilder = buildRequest("v4/", "account/third_party_login");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG,
                "userSigninByThirdParty jsonObject = " + jsonObject.toString());
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Encrypts the password as login does; on failure it shows a toast and sends nothing.
     */
    public static void setPassword(Callback callback, String password) {
        Map<String, Object> content = new HashMap();
        String encrypt = RsaUtil.encrypt(password + ";clin");
        if (TextUtils.isEmpty(encrypt)) {
            App.getInstance().showToast("密码加密失败。");
            return;
        }
        content.put("password", encrypt);
        String deviceInfo = Build.BRAND + " , " + Build.MODEL;
        content.put("source", deviceInfo);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(content));
        Request.Builder requestBuilder = buildRequest("v4/", "account/set_password");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same endpoint as getUserInfo and getAccountInfoById, with only a timestamp.
     */
    public static void getAccountInfo(Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", System.currentTimeMillis());
        String path = buildUrl("account/get_user_info", map);
        Request.Builder rb = buildRequest("v4/", path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The id key is "userid" here, while getUserInfo sends "userId".
     */
    public static Call getAccountInfoById(long id) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", id);
        map.put("timestamp", System.currentTimeMillis());
        String path = buildUrl("account/get_user_info", map);
        Request.Builder rb = buildRequest("v4/", path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Map values follow toJson's rules, so null values are dropped.
     */
    public static void updateAccountInfo(Callback callback, Map<String, Object> map) {
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest("v4/", "account/update_user_info");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts the settings map as JSON.
     */
    public static void updateUserSettings(Callback callback, Map<String, Object> map) {
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest("v4/", "account/update_user_settings");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * The caller's JSON is posted verbatim and logged.
     */
    public static void bindThirdPartyAccount(Callback callback, JSONObject jsonObject) {
        RequestBody rBody = RequestBody.create(MEDIA_JSON, jsonObject.toString());
        Request.Builder requestBuilder = buildRequest("v4/", "account/third_party_bind");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "bindThirdParty jsonObject = " + jsonObject.toString());
        BikeLogger.logDebug(LOG_TAG, r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Posts ltype as JSON.
     */
    public static void unbindThirdParty(Callback callback, int type) {
        Map<String, Object> body = new HashMap<>();
        body.put("ltype", type);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder requestBuilder = buildRequest("v4/","account/third_party_unbind");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG,r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Wraps the single point in a list and reuses getElevationListCb.
     */
    public static void getElevationCb(Callback callback, LatLng lp) {
        ArrayList<LatLng> arr = new ArrayList<>(1);
        arr.add(lp);
        getElevationListCb(callback, arr);
    }

    /**
     * Wraps the single point in a list and reuses getElevationList.
     */
    public static Call getElevation(LatLng lp) {
        ArrayList<LatLng> arr = new ArrayList<>(1);
        arr.add(lp);
        return getElevationList(arr);
    }

    /**
     * Encodes the whole point list into one polyline string with PolylineEncoder and posts it as
     * encode_str.
     */
    public static void getElevationListCb(Callback callback, List<LatLng> list) {
        HashMap<String, Object> map = new HashMap<>();
        String encodeStr = PolylineEncoder.encodePolyline(list);
        map.put("encode_str", encodeStr);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest("v4/", "elevation/");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG,r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
    }

    /**
     * Same body as getElevationListCb, returned as a Call.
     */
    public static Call getElevationList(List<LatLng> list) {
        HashMap<String, Object> map = new HashMap<>();
        String encodeStr = PolylineEncoder.encodePolyline(list);
        map.put("encode_str", encodeStr);
        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest("v4/", "elevation/");
        rb.post(rBody);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG,r.toString());
        return httpClient.newCall(r);
    }

    /**
     * return_num is added only when positive.
     */
    public static Call getLushuChartData(long lushuId, int returnNum) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lushu_id", lushuId);
        if (returnNum > 0) {
            map.put("return_num",returnNum);
        }

        String path = buildUrl("lushu_chart_data", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same rule as getLushuChartData, against "lushu_profile_data".
     */
    public static Call getLushuProfileData(long lushuId, int returnNum) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lushu_id", lushuId);
        if (returnNum > 0) {
            map.put("return_num",returnNum);
        }

        String path = buildUrl("lushu_profile_data", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * order_id in the query, enqueued at once.
     */
    public static void getWeixinOrder(Callback callback, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id",orderId);
        String path = buildUrl("competition_order_weixin", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        doNothing();
    }
    
    /**
     * Returns the Call for the payment-result query by order id.
     */
    public static Call checkWeixinPayResult(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id",orderId);
        String path = buildUrl("check_weixin_pay_result", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * type is fixed at 1.
     */
    public static void getCompetitionOrder(Callback callback, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id",orderId);
        map.put("type", 1);
        String path = buildUrl("competition_order", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        Call call = httpClient.newCall(r);
        call.enqueue(callback);
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        doNothing();
    }

    /**
     * Posts link as a form field.
     */
    public static void shareLink(Callback callback, String link) {
        FormBody.Builder builder = new FormBody.Builder().add("link", link);
        Request.Builder b = buildRequest(V3_PATH, "link/share/").post(builder.build());
        Request r = b.build();
        httpClient.newCall(r).enqueue(callback);
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
    }

    /**
     * competitionType goes out as recommend_id; every value is always sent.
     */
    public static Call getRecommend(int type, long provinceId, long cityId,
            long competitionType, double latitude, double longitude, int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("city_id", cityId);
        map.put("province_id", provinceId);
        map.put("recommend_id", competitionType);
        map.put("page", page);
        map.put("lat", latitude);
        map.put("lng", longitude);
        String path = buildUrl("recommend", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    public static Call createTeam(ClubV4 club) {
        // Resets the caller's club id to 0, so the passed object is changed too; the body's id is
        // always 0.
        club.setId(0L);
        Map<String, Object> body = new HashMap<>();
        body.put("id", 0);
        body.put("title", club.getTitle());
        body.put("description", club.getDescription());
        body.put("city_id", club.getCityId());
        body.put("latitude", club.getLatitude());
        body.put("longitude", club.getLongitude());
        body.put("pic_url", club.getPicUrl());
        club.getTag();
        body.put("tag", club.getTag());

        RequestBody rBody = RequestBody.create(MEDIA_JSON, toJson(body));
        Request.Builder requestBuilder = buildRequest(V3_PATH, "team_create");
        requestBuilder.post(rBody);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * vtype is a fixed string.
     */
    public static Call getNewTeamInfo(long teamId, int page) {

        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("page", page);
        map.put("vtype", "3.8.5");
        String path = buildUrl("new_team_info", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * team_id with paging.
     */
    public static Call getTeamActivityList(long teamId, int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("page", page);
        map.put("limit", limit);
        String path = buildUrl("new_team_activity_list", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Posts action, team_id and the user as member_id.
     */
    public static Call teamAction(int action, long teamId, long userId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("action", action);
        body.put("team_id", teamId);
        body.put("member_id", userId);
        RequestBody rb = RequestBody.create(MEDIA_JSON, toJson(body));

        Request.Builder request = buildRequest(V3_PATH, "team_action");
        Request r = request.post(rb).build();
        return httpClient.newCall(r);
    }

    /**
     * longitude goes out under log and latitude under lat.
     */
    public static Call searchTeam(String param, int page, int limit, double longitude,
            double latitude, long provinceId, long cityId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("query", param);
        map.put("page", page);
        map.put("litmit", limit);
        map.put("log", longitude);
        map.put("lat", latitude);
        map.put("province_id", provinceId);
        map.put("city_id", cityId);

        String path = buildUrl("team_search/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Returns the Call for team details by teamId.
     */
    public static Call getTeamDetail(long teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("teamId", teamId);
        String path = buildUrl("team_detail", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * One team_id parameter.
     */
    public static Call getTeamHonorsAll(long teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        String path = buildUrl("team_honors_all", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * One team_id parameter.
     */
    public static Call getTeamHonorsHistory(long teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        String path = buildUrl("team_honors_history", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * One team_id parameter.
     */
    public static Call getTeamHonorsMonth(long teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        String path = buildUrl("team_honors_month", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * teamId appears both in the path and as team_id; isMain is sent as 1 or 0.
     */
    public static Call getTeamMemberRank(long teamId, int page, int limit, int order,
            boolean isMain) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("page", page);
        map.put("limit", limit);
        map.put("order_type", order);
        map.put("is_main", isMain ? 1 : 0);

        String path = buildUrl("team/member/rank/" + teamId + "/", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    public static Call createTeamJson(ClubV4 club) {
        // Serializes the whole club with the shared ClubPresenter.gson, so key names follow that
        // Gson instance rather than the hand-built map in createTeam.
        String json = ClubPresenter.gson.toJson(club);
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest(V3_PATH, "team_create");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * flow_id with page.
     */
    public static Call getXingsDetail(long flowId, int page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flow_id",flowId);
        map.put("page",page);
        String path = buildUrl("xings_detail", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * newTeamFlow, updateTeamFlow and deleteTeamFlow send identical requests; only the contents of
     * the PostClubNews differ.
     */
    public static Call newTeamFlow(PostClubNews news) {
        String json = ClubPresenter.gson.toJson(news);
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest(V3_PATH, "new_team_flow");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * Same request shape as newTeamFlow.
     */
    public static Call updateTeamFlow(PostClubNews news) {
        String json = ClubPresenter.gson.toJson(news);
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest(V3_PATH, "new_team_flow");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * Same request shape as newTeamFlow.
     */
    public static Call deleteTeamFlow(PostClubNews news) {
        String json = ClubPresenter.gson.toJson(news);
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder requestBuilder = buildRequest(V3_PATH, "new_team_flow");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * Posts team_id, flow_id and action to "new_team_flow".
     */
    public static Call teamFlowAction(int action, long teamId, long flowId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("flow_id", flowId);
        map.put("action", action);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder requestBuilder = buildRequest(V3_PATH, "new_team_flow");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * Equivalent to teamFlowAction(2, teamId, flowId).
     */
    public static Call likeTeamFlow(long teamId, long flowId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        map.put("flow_id", flowId);
        map.put("action", 2);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder requestBuilder = buildRequest(V3_PATH, "new_team_flow");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * name is added only when param is non-empty.
     */
    public static Call searchTeamMember(long teamId, String param) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        if (!TextUtils.isEmpty(param)) {
            map.put("name", param);
        }
        String path = buildUrl("team_search_member/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * GET of the path that setTeamAdminActivity POSTs to.
     */
    public static Call getTeamAdminActivity() {
        Request.Builder rb = buildRequest(V3_PATH, "team_admin_activity");
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * The varargs become a JSON array, so (9, 1, 2) posts {"team_id":9,"activity_ids":[1,2]}; with
     * no ids the array is empty.
     */
    public static Call setTeamAdminActivity(long teamId, long... ids) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);

        JSONArray arr = new JSONArray();
        for (long temp : ids) {
            arr.put(temp);
        }
        map.put("activity_ids", arr);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder requestBuilder = buildRequest(V3_PATH, "team_admin_activity");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        return httpClient.newCall(r);
    }

    /**
     * Team id in the path, no query.
     */
    public static Call getTeamStatistic(long teamId) {
        Request.Builder rb = buildRequest(V3_PATH, "team/statistic/data/" + teamId + "/");
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    public static Call setMainTeam(long teamId) {
        Request.Builder rb = buildRequest(V3_PATH, "team/" + teamId + "/set_main");
        // MediaType.parse returns null for text without a slash, so this body has no media type of
        // its own and the Content-type header added by buildRequest is the one sent.
        RequestBody body = RequestBody.create(MediaType.parse("JSON"), "{}");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * Plain GET with no parameters.
     */
    public static Call checkMainTeam() {
        Request.Builder rb = buildRequest(V3_PATH, "team/main_check");
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * team_id is added only when teamId > 0; the date argument goes out as area_id.
     */
    public static Call getTeamRanking(long teamId, int type, int date, int cur, int limit) {
        Map<String, Object> map = new HashMap<>();
        if (teamId > 0) {
            map.put("team_id", teamId);
        }
        map.put("rank_type", type);
        map.put("area_id", date);
        map.put("limit", limit);
        map.put("page", cur);
        String path = buildUrl("team_ranking/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * user_id is added only when userId > 0.
     */
    public static Call getSegmentRank(int type, long lushuId, int page, int limit, long userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("type",type);
        map.put("lushu_id",lushuId);
        map.put("limit",limit);
        map.put("page",page);
        if (userId>0) {
            map.put("user_id",userId);
        }
        String path = buildUrl("new_segment_rank/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Timestamped query of lushu and workout ids.
     */
    public static Call getSegmentInfo(long lushuId, long workoutId){
        Map<String, Object> map = new HashMap<>();
        map.put("lushu_id",lushuId);
        map.put("workout_id",workoutId);
        map.put("timestamp",System.currentTimeMillis());

        String path = buildUrl("new_segment_info/", map);

        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }


    /**
     * Workout id in the path with a timestamp query.
     */
    public static Call getWorkoutSlope(long workoutId){
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp",System.currentTimeMillis());

        String path = buildUrl("workout/slope/" + workoutId + "/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * type 0 selects "low" and any other value "high"; (7, 1) gives
     * "workout/slope/points/7/high/?timestamp=...".
     */
    public static Call getWorkoutSlopePoints(long workoutId, int type) {
        String sub = type == 0 ? "low" : "high";

        Map<String, Object> map = new HashMap<>();
        map.put("timestamp",System.currentTimeMillis());

        String path = buildUrl("workout/slope/points/" + workoutId + "/" + sub + "/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Timestamped query by workout id.
     */
    public static Call getSegmentWorkout(long workoutId) {
        Map<String, Object> map = new HashMap<>();
        map.put("workout_id",workoutId);
        map.put("timestamp",System.currentTimeMillis());

        String path = buildUrl("segment_workout/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * No timestamp, so the URL repeats for one workout.
     */
    public static Call getSegmentPoints(long workoutId) {
        Map<String, Object> map = new HashMap<>();
        map.put("workout_id",workoutId);

        String path = buildUrl("segment_points/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * true is sent as 1 and false as 0.
     */
    public static Call likeWorkoutById(long id, boolean action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workout_id", id);
        map.put("action", action?1:0);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder requestBuilder = buildApiRequest("workout_like/");
        requestBuilder.post(body);
        Request r = requestBuilder.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * version is fixed at 1.
     */
    public static Call getSegmentMy(int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        map.put("limit",limit);
        map.put("page",page);
        map.put("version",1);

        String path = buildUrl("segment_my/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * lushuId goes into the path, userId and paging into the query.
     */
    public static Call getSegmentMyList(long userId, long lushuId, int page, int limit) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id",userId);
        map.put("limit", limit);
        map.put("page", page);

        String path = buildUrl("segment_my_list/" + lushuId + "/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * No query parameters.
     */
    public static Call getSegmentMyCount() {
        String path = buildUrl("segment_my_count/", null);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * query goes out as username.
     */
    public static Call searchUser(String query, int page, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", query);
        map.put("page", page);
        map.put("limit",limit);

        String path = buildUrl("search_user/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * user_id, type and paging.
     */
    public static Call getFollowersFans(long userId, int type, int page, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id",userId);
        map.put("type",type);
        map.put("page",page);
        map.put("limit",limit);

        String path = buildUrl("get_followes_fans/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Plain GET with no parameters.
     */
    public static Call importSinaUser() {
        Request.Builder rb = buildRequest(V3_PATH, "import_sina_user/");
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, r.toString());
        return httpClient.newCall(r);
    }

    /**
     * fastjson serializes the List as a JSON array, so two numbers post {"phones":["...","..."]}.
     */
    public static Call importPhoneUser(List<String> phones) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phones", phones);
        RequestBody body = RequestBody.create(MEDIA_JSON, JSON.toJSONString(map));

        Request.Builder ba = buildRequest(V3_PATH, "import_phone_user/");
        Request r = ba.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * The action is inverted: true sends 0 and false sends 1; the user id goes out as a string.
     */
    public static Call followUser(long userId, boolean action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", String.valueOf(userId));
        map.put("action", !action?1:0);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder ba = buildRequest(V3_PATH, buildUrl("follow_xz_user/", null));
        Request r = ba.post(body).build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * page goes out as offset, serialized with fastjson.
     */
    public static Call getNiubier(long userId, int page, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("offset",page);
        map.put("limit",limit);
        RequestBody body = RequestBody.create(MEDIA_JSON, JSON.toJSONString(map));

        Request.Builder ba = buildRequest(V3_PATH, "get_niubier/");
        Request r = ba.post(body).build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * Same body shape as getNiubier, against "get_people_you_know/".
     */
    public static Call getPeopleYouKnow(long userId, int page, int limit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("offset",page);
        map.put("limit",limit);
        RequestBody body = RequestBody.create(MEDIA_JSON, JSON.toJSONString(map));

        Request.Builder ba = buildRequest(V3_PATH, "get_people_you_know/");
        Request r = ba.post(body).build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * The caller's JSON is posted verbatim.
     */
    public static Call uploadPoi(String json) {
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder ba = buildRequest(V3_PATH, "upload_poi/");
        Request r = ba.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * channel is added only when channelId is non-empty.
     */
    public static Call getAzPackageInfo(String channelId){
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel",channelId);
        }
        map.put("time", System.currentTimeMillis());
        String path = buildUrl("az_package_info/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        BikeLogger.logDebug(LOG_TAG, "request : " + r.toString());
        return httpClient.newCall(r);
    }

    /**
     * os is fixed to "android".
     */
    public static Call syncGtCid(long userId, String cid) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("client_id",cid);
        map.put("user_id",userId);
        map.put("os","android");
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));

        Request.Builder rb = buildRequest(V3_PATH, "sync_gt_cid");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * The caller's JSON is posted verbatim.
     */
    public static Call gtSwitch(String json) {
        RequestBody body = RequestBody.create(MEDIA_JSON, json);
        Request.Builder rb = buildRequest(V3_PATH, "gt_switch");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * GET of the same path that gtSwitch posts to.
     */
    public static Call gtSwitchDefault() {
        Request.Builder rb = buildRequest(V3_PATH, "gt_switch");
        Request r = rb.get().build();
        return httpClient.newCall(r);
    }

    /**
     * A fixed static URL outside apiBaseUrl: no lazy init and no headers, so httpClient must
     * already exist.
     */
    public static Call getAreaList(){
        Request r = new Request.Builder().url("https://static.ridehub.example/zs/area/area_zh.json").get().build();
        return httpClient.newCall(r);
    }

    /**
     * news_id in the query.
     */
    public static Call getNewsDetail(long newsId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("news_id", newsId);
        String path = buildUrl("news/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * A GET, even though it records an action.
     */
    public static Call likeNews(long newsId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("news_id", newsId);
        String path = buildUrl("news_like/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * get() is OkHttp's default method, so this is a plain GET under V4_PATH.
     */
    public static Call useLushu(long lushuId, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lushu_id", lushuId);
        map.put("action", type);
        String path = buildUrl("lushu_use", map);
        Request.Builder rb = buildApiRequest(path);
        Request r = rb.get().build();
        return httpClient.newCall(r);
    }

    /**
     * type goes out as map_id; id goes into the path.
     */
    public static Call setMapSetting(long id, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("map_id", type);
        RequestBody body = RequestBody.create(MEDIA_JSON, toJson(map));
        Request.Builder rb = buildRequest(V3_PATH, "workout/v1/action/" + id + "/map_setting/");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * Workout id in the path, no query.
     */
    public static Call finishWorkout(long id){
        Request.Builder rb = buildRequest(V3_PATH, "workout/finish/" + id + "/");
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * The path segments are param, type and id in that order; the body holds only the current time
     * under t.
     */
    public static Call rewardWorkout(String param, long type, long id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("t", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MEDIA_JSON, JSON.toJSONString(map));
        Request.Builder rb = buildRequest(V3_PATH, "workout/reward/" + param + "/" + type + "/" + id + "/");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * Posts the caller's JSON to a fixed external host through buildAbsoluteRequest, outside
     * apiBaseUrl.
     */
    public static Call getAd(String param) {
        RequestBody body = RequestBody.create(MEDIA_JSON, param);
        Request.Builder rb = buildAbsoluteRequest("http://api.adxpand.com", "/adxhomeclient/getad");
        Request r = rb.post(body).build();
        return httpClient.newCall(r);
    }

    /**
     * The whole URL travels as p1 with an empty p2.
     */
    public static Call getUrl(String url) {
        Request.Builder rb = buildAbsoluteRequest(url, "");
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * t carries the current time.
     */
    public static Call getPopWindow() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("t", System.currentTimeMillis());
        String path = buildUrl("pop/window/", map);
        Request.Builder rb = buildRequest(V3_PATH, path);
        Request r = rb.build();
        return httpClient.newCall(r);
    }

    /**
     * Empty body: a call to doNothing has no effect.
     */
    public static void doNothing() {

    }

    /**
     * buildUrl with a null map leaves "server_time" bare.
     */
    public static Call getServerTime() {
        Request r = buildApiRequest(buildUrl("server_time", null)).build();
        return httpClient.newCall(r);
    }

    /** Drops the requests still running or queued (the signed-in user changed). */
    public static void reset() {
        if (httpClient != null) {
            // cancelAll stops every queued and running Call; their callbacks receive onFailure
            // with an IOException.
            httpClient.dispatcher().cancelAll();
        }
    }
}
