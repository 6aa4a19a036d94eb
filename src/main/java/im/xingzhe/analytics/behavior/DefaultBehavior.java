/*
 * Collects one user-behavior event as string key/value pairs and hands itself to an optional
 * sender. Each setter writes a fixed key, such as "bhv_type" for the action methods or "bhv_amt"
 * for amount, and returns this so calls chain. send passes the whole object to the BehaviorSender
 * given at construction. Setting a key again overwrites its earlier value.
 */
package im.xingzhe.analytics.behavior;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为
 */
public class DefaultBehavior implements Behavior {

    /**
     * One formatter per instance, used only by datetime. The plain pattern constructor uses the
     * device's default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * getProperties returns this live map rather than a copy, so a reader such as
     * AnalyticsHelper.send sees every put made before it reads.
     */
    private final Map<String, String> properties =  new HashMap<String, String>();

    /**
     * Null when built with the no-argument constructor, in which case send does nothing.
     * Subclasses that report elsewhere, such as ModuleTracker's PrefixedBehavior, override send.
     */
    private BehaviorSender sender;

    public DefaultBehavior() {
    }

    public DefaultBehavior(BehaviorSender sender) {
        this.sender = sender;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public Behavior put(String key, String value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public Behavior type(String type) {
        return put("bhv_type", type);
    }

    @Override
    public Behavior datetime(long timeInMills) {
        // The millisecond time is stored as local date-time text to the second, in the pattern
        // above.
        return put("bhv_datetime", dateFormat.format(timeInMills));
    }

    @Override
    public Behavior amount(double amount) {
        // Numbers are stored through String.valueOf, so amount 0 becomes "0.0" and count 1 becomes
        // "1.0".
        return put("bhv_amt", String.valueOf(amount));
    }

    @Override
    public Behavior position(String position) {
        return put("position", position);
    }

    @Override
    public Behavior posType(String posType) {
        return put("pos_type", posType);
    }

    @Override
    public Behavior count(double count) {
        return put("bhv_cnt", String.valueOf(count));
    }

    @Override
    public Behavior content(String content) {
        return put("content", content);
    }

    @Override
    public Behavior mediaType(String mediaType) {
        return put("media_type", mediaType);
    }

    @Override
    public Behavior itemId(String itemId) {
        return put("item_id", itemId);
    }

    @Override
    public Behavior traceId(@Nullable String traceId) {
        // A null trace id leaves any earlier "trace_id" entry in place instead of storing null.
        if (traceId == null) {
            return this;
        }
        return put("trace_id", traceId);
    }

    @Override
    public Behavior userId(String userId) {
        return put("user_id", userId);
    }

    /*==== 基础参数 End ===*/
    @Override
    public void send() {
        // Without a sender the event is dropped silently.
        if (sender != null) {
            sender.submit(this);
        }
    }

    @Override
    public Behavior view() {
        // The action methods only set "bhv_type", so when two are chained the later one decides
        // the type.
        return type("view");
    }

    @Override
    public Behavior click() {
        return type("click");
    }

    @Override
    public Behavior collect() {
        return type("collect");
    }

    @Override
    public Behavior uncollect() {
        return type("uncollect");
    }

    @Override
    public Behavior searchClick() {
        return type("search_click");
    }

    @Override
    public Behavior comment() {
        return type("comment");
    }

    @Override
    public Behavior share() {
        return type("share");
    }

    @Override
    public Behavior like() {
        return type("like");
    }

    @Override
    public Behavior dislike() {
        return type("dislike");
    }

    @Override
    public Behavior grade() {
        return type("grade");
    }


    @Override
    public Behavior consume() {
        return type("consume");
    }

    @Override
    public Behavior use() {
        return type("use");
    }

    @Override
    public Behavior create() {
        return type("create");
    }

    @Override
    public Behavior download() {
        return type("download");
    }

    @Override
    public Behavior join() {
        return type("join");
    }

    @Override
    public String toString() {
        // Shows only the property map; the sender is left out.
        return "DefaultBehavior{" +
                "properties=" + properties +
                '}';
    }
}
