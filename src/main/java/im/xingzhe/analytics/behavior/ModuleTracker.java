/*
 * Creates behavior events tagged with a module name, such as "lushu" or "news". While a user is
 * logged in, each event method builds a fresh PrefixedBehavior with the current position or city,
 * an amount of 0 and a count of 1, then sets the action; its send goes straight to
 * AnalyticsHelper.send. While nobody is logged in, one shared NoOpBehavior is returned instead, so
 * callers can chain and send without checks. logShareWithTrace maps a share platform number to a
 * media type and sends a share event.
 */
package im.xingzhe.analytics.behavior;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.analytics.AnalyticsHelper;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.text.TextSpanUtils;

public class ModuleTracker {

    // 模块名
    private String module;

    /**
     * Static, so one no-op instance is shared by all trackers while logged out. It is cleared on
     * the next logged-in call and built again when needed.
     */
    private static Behavior cachedBehavior;

    /**
     * Package-private, so code outside the package gets a tracker only through the static for*
     * factories.
     */
    ModuleTracker(String module) {
        this.module = module;
    }

    public static ModuleTracker forLushu() {
        return new ModuleTracker("lushu");
    }

    public static ModuleTracker forTopic() {
        return new ModuleTracker("topic");
    }

    public static ModuleTracker forLushuCollection() {
        return new ModuleTracker("lushu_collection");
    }

    public static ModuleTracker forAcoupon() {
        return new ModuleTracker("acoupon");
    }

    public static ModuleTracker forTeam() {
        return new ModuleTracker("team");
    }

    public static ModuleTracker forNews() {
        return new ModuleTracker("news");
    }

    public static ModuleTracker forCompetition() {
        return new ModuleTracker("competition");
    }

    public static ModuleTracker forActivity() {
        return new ModuleTracker("activity");
    }

    private Behavior createBehavior() {
        if (!App.getInstance().isLoggedIn()) {
            if (cachedBehavior == null) {
                cachedBehavior = new NoOpBehavior();
            }
            return cachedBehavior;
        } else {
            cachedBehavior = null;
        }

        Behavior behavior = new PrefixedBehavior(module);
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        // A latitude or longitude of exactly 0 counts as unknown, and the city is used instead.
        // Example: LatLng(30.5, 104.0) is stored as pos_type "ll" and position "104.0:30.5",
        // longitude first.
        if (latLng != null
                && latLng.latitude != 0
                && latLng.longitude != 0) {
            behavior.posType("ll");
            behavior.position(latLng.longitude + ":" + latLng.latitude);
        } else {
            // With neither a usable location nor a city, no position key is set at all.
            String city = AppSettings.getInstance().getCurCity();
            if (city != null) {
                behavior.put("city", city);
            }
        }
        // Set on every event, and stored as "0.0" and "1.0" by DefaultBehavior.
        behavior.amount(0);
        behavior.count(1);
        return behavior;
    }

    public Behavior viewEvent() {
        return createBehavior().view();
    }

    public Behavior clickEvent() {
        return createBehavior().click();
    }

    public Behavior searchClickEvent() {
        return createBehavior().searchClick();
    }

    public Behavior collectEvent() { return createBehavior().collect();}

    public Behavior uncollectEvent() { return createBehavior().uncollect();}

    public Behavior commentEvent() { return createBehavior().comment();}

    public Behavior downloadEvent() { return createBehavior().download();}

    public Behavior createEvent() { return createBehavior().create();}

    public Behavior shareEvent() { return createBehavior().share(); }

    public Behavior useEvent() { return createBehavior().use(); }

    public Behavior joinEvent() { return createBehavior().join(); }

    public Behavior consumeEvent() { return createBehavior().consume(); }

    /**
     * Prefixes item ids with the module name, and reports through AnalyticsHelper instead of a
     * BehaviorSender.
     */
    private static class PrefixedBehavior extends DefaultBehavior {
        private String prefix;

        public PrefixedBehavior(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Behavior itemId(String itemId) {
            // Example: in the "news" module, itemId("12") stores "news-12". An id for which
            // TextSpanUtils.isEmptyOrNull holds stores just "news".
            itemId = this.prefix + (TextSpanUtils.isEmptyOrNull(itemId) ? "" : "-" + itemId);
            return super.itemId(itemId);
        }

        @Override
        public void send() {
            AnalyticsHelper.send(this);
        }
    }


    /**
     * A null intent gives a null trace id, which logShareWithTrace then skips.
     */
    public static final String getTraceId(Intent data) {
        return data != null ? data.getStringExtra("trace_id") : null;
    }

    /**
     * 分享
     */
    public static final void logShare(int platform, ModuleTracker tracker, String itemId) {
        logShareWithTrace(platform, tracker, null, itemId);
    }

    public static final void logShareWithTrace(int platform, ModuleTracker tracker, String traceId, String itemId) {
        String mediaType = null;
        // Only platforms 0 to 4 and 7 are mapped. Any other number leaves mediaType null, and
        // nothing is sent. Example: platform 3 on the topic tracker sends a share event with
        // media_type "wechat_circle" and item_id "topic-" plus the id.
        switch (platform) {
            case 0:
                // qq好友
                mediaType = Behavior.QQ;
                break;
            case 1:
                // qq空间
                mediaType = Behavior.QQ_ZONE;
                break;
            case 2:
                // 微信好友
                mediaType = Behavior.WECHAT;
                break;
            case 3:
                mediaType = Behavior.WECHAT_CIRCLE;
                break;
            case 4:
                mediaType = Behavior.SINA_WB;
                break;
            case 7:
                // 其他
                mediaType = "others";
                break;
        }
        if (mediaType != null) {
            Behavior behavior = tracker.shareEvent().itemId(itemId).mediaType(mediaType);
            if (traceId != null) {
                behavior.traceId(traceId);
            }
            behavior.send();
        }
    }

}
