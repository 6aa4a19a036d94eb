// Stand-in for Alibaba mobile analytics MAN (com.alibaba.sdk.android.man), not served by any registry:
// builds one analytics hit as a map of properties.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {
    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public MANCustomHitBuilder(String eventLabel) {
            if (eventLabel != null) {
                hit.put("_event_label", eventLabel);
            }
        }

        public MANCustomHitBuilder setEventPage(String page) {
            hit.put("_event_page", page);
            return this;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            hit.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
