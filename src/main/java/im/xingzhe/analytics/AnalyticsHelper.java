/*
 * Wraps the MAN analytics service. init sets it up for the application with automatic page
 * tracking off, and the getters return its analytics object and default tracker. send turns a
 * Behavior's property map into one custom hit on that tracker. Every method fetches the service
 * from MANServiceProvider on each call instead of keeping it.
 */
package im.xingzhe.analytics;

import android.app.Application;

import com.alibaba.sdk.android.man.MANAnalytics;
import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.man.MANTracker;

import im.xingzhe.analytics.behavior.Behavior;

import java.text.SimpleDateFormat;
import java.util.Map;

public class AnalyticsHelper {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 初始化MAN，并关闭MAN的页面自动埋点
     */
    public static void init(Application application) {
        // Set up MAN with the Application. Page auto-tracking is turned off right after, so pages
        // are recorded only from events sent through send.
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(application, application.getApplicationContext());
        // turn off MAN auto page track
        manService.getMANAnalytics().turnOffAutoPageTrack();

    }

    /**
     * Returns the same default tracker that send uses.
     */
    public static MANTracker getTracker() {
        MANService manService = MANServiceProvider.getService();
        return manService.getMANAnalytics().getDefaultTracker();
    }

    public static MANAnalytics getAnalytics() {
        MANService manService = MANServiceProvider.getService();
        return manService.getMANAnalytics();
    }

    public static void send(Behavior behavior) {
        // The hit is built with a null event label. Properties are copied only when the map is
        // non-null, and its "bhv_type" value becomes the event page. Example: the map
        // {bhv_type=click, item_id=news-12} is sent with page "click" and both entries.
        MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(null);
        Map<String, String> props = behavior.getProperties();
        if (props != null) {
            builder.setProperties(props);
        }
        if (props != null && props.containsKey("bhv_type")) {
            builder.setEventPage(behavior.getProperties().get("bhv_type"));
        }

        getAnalytics().getDefaultTracker().send(builder.build());
    }

}
