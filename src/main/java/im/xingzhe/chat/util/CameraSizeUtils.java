package im.xingzhe.chat.util;

import java.util.Map;
import java.util.TreeMap;

public class CameraSizeUtils {

    /** The text that a request signature covers: key=value pairs sorted by key, joined by '&'. */
    public static String buildSignContent(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
