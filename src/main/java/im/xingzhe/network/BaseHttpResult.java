package im.xingzhe.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Results that were not fetched over http but pass through the same chain as an {@link ApiResponse}.
 */
public class BaseHttpResult {

    public static class UnsentResult extends ApiResponse {
        UnsentResult(Map<String, Object> params) {
            super(null, null, params);
        }
    }

    public static class ResultBuilder {
        private final Map<String, Object> params = new HashMap<>();

        public ResultBuilder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public UnsentResult buildUnsent() {
            return new UnsentResult(params);
        }
    }
}
