/*
 * Parses discovery feed JSON with a Gson instance whose custom deserializer picks the concrete
 * content class of each feed item from its numeric type. It also sends feed click and position
 * events to Umeng analytics. parseFeed is the entry point, and the deserializer runs for every
 * DiscoveryFeedItem that Gson meets while building the DiscoveryFeed.
 */
package im.xingzhe.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.model.json.discovery.DiscoveryFeed;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

import java.lang.reflect.Type;

/**
 * The discovery feed: its parsing (an item's "item" is read as the content class of its "type")
 * and the actions on its items.
 */
public class FeedActions {

    /**
     * Types without a case here, such as 1, 5 or anything above 10, are read as the plain
     * DefaultFeedItemContent, so only fields of that base class are filled.
     */
    private static Class<? extends DiscoveryFeedItem.DefaultFeedItemContent> contentClass(int type) {
        switch (type) {
            case 0: return DiscoveryFeedItem.Topic.class;
            case 2: return DiscoveryFeedItem.Route.class;
            case 3: return DiscoveryFeedItem.News.class;
            case 4: return DiscoveryFeedItem.Advertisement.class;
            case 6: return DiscoveryFeedItem.Competition.class;
            case 7: return DiscoveryFeedItem.Club.class;
            case 8: return DiscoveryFeedItem.Activity.class;
            case 9: return DiscoveryFeedItem.Coupon.class;
            case 10: return DiscoveryFeedItem.RouteSet.class;
            default: return DiscoveryFeedItem.DefaultFeedItemContent.class;
        }
    }

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DiscoveryFeedItem.class, new JsonDeserializer<DiscoveryFeedItem>() {
                @Override
                public DiscoveryFeedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    JsonObject o = json.getAsJsonObject();
                    // A missing type counts as 0 and so is read as a Topic.
                    int type = o.has("type") ? o.get("type").getAsInt() : 0;
                    // id and trace_id become null when absent or JSON null; any other value is
                    // read as a string.
                    String id = o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsString() : null;
                    String traceId = o.has("trace_id") && !o.get("trace_id").isJsonNull() ? o.get("trace_id").getAsString() : null;
                    DiscoveryFeedItem.User user = context.deserialize(o.get("user"), DiscoveryFeedItem.User.class);
                    // The item is built as the subclass chosen by type, so the runtime class of
                    // the content matches getType and can be cast accordingly.
                    DiscoveryFeedItem.DefaultFeedItemContent item = context.deserialize(o.get("item"), contentClass(type));
                    return new DiscoveryFeedItem(id, traceId, type, user, item);
                }
            })
            .create();

    public static DiscoveryFeed parseFeed(String content) {
        return GSON.fromJson(content, DiscoveryFeed.class);
    }

    /** The tag of an item opens the list of its kind through its own adapter's onTagClicked, which runs next; nothing more opens here. */
    public static void openFeedTag(Context context, DiscoveryFeedItem item) {
    }

    public static void reportFeedClick(Context context, DiscoveryFeedItem item) {
        // The item's type is sent as the event label, as a string.
        MobclickAgent.onEvent(context, "discovery_feed_click", String.valueOf(item.getType()));
    }

    public static void reportFeedPosition(Context context, int position, DiscoveryFeedItem item) {
        // Here the list position is the label.
        MobclickAgent.onEvent(context, "discovery_feed_position", String.valueOf(position));
    }
}
