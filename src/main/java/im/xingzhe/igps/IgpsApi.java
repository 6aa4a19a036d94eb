/*
 * Builds request URLs from parameter maps and sends the account login call asynchronously on one
 * shared OkHttp client with a 30-second connect timeout. login puts the operation code and the
 * credentials in a map, turns it into a GET URL, logs the URL without its query and enqueues the
 * call. The caller's Callback then receives the response on an OkHttp worker thread.
 */
package im.xingzhe.igps;

import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.BikeLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class IgpsApi {
    public static String BASE_URL = "http://www.igpsport.com/";
    public static String BACKUP_URL = "http://backup-server.example:81/";
    public static final String LOG_TAG = "HttpClient";
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * Appends "?" and then key=value& for each entry, in HashMap order. Values are URL-encoded as
     * UTF-8, except "mcode", which is appended raw. For {a=1} the result is url + "?a=1&", keeping
     * the trailing ampersand. An exception for one entry is printed and the loop continues with
     * the next key.
     */
    public static String buildUrl(String url, HashMap<String, Object> params) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(url);
        if (null != params) {
            Iterator<String> it = params.keySet().iterator();
            if (it.hasNext()) {
                strBuilder.append("?");
            }
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    Object value = params.get(key);
                    strBuilder.append(key).append("=");
                    if("mcode".equals(key)){
                        strBuilder.append(value.toString());
                    }else{
                        strBuilder.append(URLEncoder.encode(value.toString(), "utf-8"));
                    }
                    strBuilder.append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return strBuilder.toString();
    }


    public static void login(Callback callback, String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("operate", "2");
        params.put("membername", account);
        params.put("password", password);

        Request request = new Request.Builder()
                .url(ApiClient2.buildUrl(BASE_URL + "MoblieService/LoginService.aspx", params))
                .build();

        // Clearing the query keeps the account name and password out of the debug log.
        BikeLogger.logDebug(LOG_TAG, request.method() + " " + request.url().newBuilder().query(null).build());
        CLIENT.newCall(request).enqueue(callback);
    }
}
