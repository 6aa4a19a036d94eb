/*
 * Pairs an okhttp request and response with a map of extra values that callers read back by key.
 * The map is never null, but the request and response may be null, as for results that were never
 * sent.
 */
package im.xingzhe.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A response with the params that travelled with its request.
 */
public class ApiResponse {

    private final Request request;
    private final Response response;
    protected final Map<String, Object> params;
    private String body;

    public ApiResponse(Request request, Response response, Map<String, Object> params) {
        this.request = request;
        this.response = response;
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public Object getValue(String key) {
        return params.get(key);
    }

    /**
     * The body is read once and kept.
     */
    public String readBody() throws IOException {
        // An okhttp body can be consumed only once, so the first read is cached for later calls;
        // with no response or no body, the method returns null.
        if (body == null && response != null && response.body() != null) {
            body = response.body().string();
        }
        return body;
    }
}
