/*
 * Builds okhttp calls by prefixing each path with the static apiUrl, using ApiClient2's shared
 * http client and request builder; the caller runs the returned Call. apiUrl has to be set through
 * setBaseUrls or resetBaseUrls before any call.
 */
package im.xingzhe.network;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The client of the newer endpoints (and of the retrofit services); its base urls follow
 * ApiClient2.configureBaseUrl and it shares ApiClient2's http client.
 */
public class ApiClient {

    public static String baseUrl;
    public static String apiUrl;

    public static void setBaseUrls(String host, String api) {
        baseUrl = host;
        apiUrl = api;
    }

    /**
     * Copies ApiClient2's current values once; later changes there are not picked up until this
     * method is called again.
     */
    public static void resetBaseUrls() {
        setBaseUrls(ApiClient2.baseHost, ApiClient2.apiBaseUrl);
    }

    private static void ensureClient() {
        if (ApiClient2.httpClient == null) {
            ApiClient2.init(null);
        }
    }

    public static Call get(String path, Map<String, Object> params) {
        ensureClient();
        Request request = ApiClient2.buildAbsoluteRequest(ApiClient2.buildUrl(apiUrl + path, params), "").build();
        return ApiClient2.httpClient.newCall(request);
    }

    public static Call postForm(String path, Map<String, Object> params) {
        ensureClient();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Every value is turned into text with String.valueOf, so a null value is sent as the
            // text "null".
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        Request request = ApiClient2.buildAbsoluteRequest(apiUrl + path, "").post(form.build()).build();
        return ApiClient2.httpClient.newCall(request);
    }
}
