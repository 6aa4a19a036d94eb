/*
 * Builds and sends HTTP requests through one shared OkHttp client. It has a query-string builder,
 * an asynchronous client-credentials token request, and a weather request that is returned as an
 * unstarted Call. The static block replaces the client before any method can run, so every request
 * here uses a 20-second connect timeout.
 */
package im.xingzhe.network;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.util.BikeLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpApi {
    public static OkHttpClient httpClient = new OkHttpClient();

    static {
        // Class initialization runs the field initializer first and then this block, so the plain
        // default client is discarded and readers of the public field only ever see the configured
        // one.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Appends the map as key=value pairs after '?', with '&' after each pair: url "u" with {a: "x
     * y"} gives "u?a=x+y&". A null or empty map returns url unchanged. Pair order follows HashMap
     * iteration and is not fixed.
     */
    public static String buildUrlWithParams(String url, HashMap<String, Object> paramsMap) {
        StringBuilder paramsStr = new StringBuilder();
        paramsStr.append(url);
        if (paramsMap != null) {
            Iterator<String> iterator = paramsMap.keySet().iterator();
            if (iterator.hasNext())
                paramsStr.append("?");
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    Object value = paramsMap.get(key);

                    paramsStr.append(key);
                    paramsStr.append("=");
                    // mcode 不做URL编码
                    if ("mcode".equals(key)) {
                        paramsStr.append(value.toString());
                    } else {
                        paramsStr.append(URLEncoder.encode(value.toString(), "utf-8"));
                    }
                    paramsStr.append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return paramsStr.toString();
    }

    /**
     * 请求访问令牌
     */
    public static void requestAccessToken(Callback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("grant_type", "client_credentials");
        formBody.add("appid", "YOUR_APP_ID");
        formBody.add("secret", "YOUR_APP_SECRET");
        //构建请求
        final Request request = new Request.Builder()
                .url("https://oauth.ewangbao.cn/oauth2.0/token")
                .post(formBody.build()).build();
        BikeLogger.logDebug("HttpClient", request.toString());
        // enqueue returns at once, and callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Returns the Call without starting it, so the caller chooses whether to execute or enqueue
     * it. The coordinates are boxed doubles written with Double.toString.
     */
    public static Call getWeatherCall(LatLng latLng) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_OPENWEATHERMAP_APP_ID");
        params.put("lat", latLng.latitude);
        params.put("lon", latLng.longitude);
        params.put("units", "metric");
        params.put("lang", "zh_cn");
        final Request request = new Request.Builder()
                .header("Accept", "application/json")
                .url(buildUrlWithParams("http://api.openweathermap.org/data/2.5/weather", params))
                .build();
        // 日志中不输出带 appid 的查询参数
        BikeLogger.logDebug("HttpClient", request.method() + " " + request.url().newBuilder().query(null).build());
        return httpClient.newCall(request);
    }
}
