/*
 * Builds one ClubNews from a JSON object by hand instead of through Gson's reflective mapping.
 * Scalar fields go through the generic get helper, which returns the given default when a key is
 * absent. The medal, liker and comment lists are handed back to the Gson context. The content
 * element is chosen by the news type and then decoded into the matching NewsContent class, so the
 * type has to be read before the content.
 */
package im.xingzhe.model.json.club;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.model.json.UserAvatarMedal;

import java.lang.reflect.Type;
import java.util.List;

public class ClubNewsDeserializer implements JsonDeserializer<ClubNews> {

    @Override
    public ClubNews deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
        // Throws if the element is not a JSON object, for example a JSON array.
        JsonObject jsonObject = json.getAsJsonObject();
        int liker;
        int level;
        boolean isTop;

        ClubNews clubNews = new ClubNews();
        clubNews.userId = get(jsonObject, "user_id", 0L);
        clubNews.eventId = get(jsonObject, "event_id", 0L);
        clubNews.userName = get(jsonObject, "user_name", "");
        clubNews.userPicUrl = get(jsonObject, "user_pic_url", "");
        clubNews.picUrl = get(jsonObject, "pic_url", "");
        clubNews.teamId = get(jsonObject, "team_id", 0L);
        clubNews.eventName = get(jsonObject, "event_title", "");
        clubNews.eventPic = get(jsonObject, "event_pic", "");
        clubNews.time = get(jsonObject, "time", 0L);
        clubNews.type = get(jsonObject, "type", 0);
        clubNews.id = get(jsonObject, "id", 0L);
        clubNews.likerCount = get(jsonObject, "xing_count", 0);
        // is_xing and top arrive as numbers. Any nonzero value, such as 1 or 2, counts as true,
        // and a missing key gives false.
        liker = get(jsonObject, "is_xing", 0);
        clubNews.isLiked = liker != 0;
        isTop = 0 != get(jsonObject, "top",0);
        clubNews.top = isTop;
        // Defaults to 2 when feed_level is absent, while most counts here default to 0 and ulevel
        // defaults to 1.
        level = get(jsonObject, "feed_level", 2);
        clubNews.feedLevel = level;
        // If medal_small is missing, getAsJsonArray returns null and the context returns null, so
        // this list can be null rather than empty; the same applies to xings and comment.
        List<UserAvatarMedal> userAvatarMedals = context.deserialize(jsonObject.getAsJsonArray("medal_small"), new TypeToken<List<UserAvatarMedal>>() {
        }.getType());
        clubNews.userAvatarMedals = userAvatarMedals;
        clubNews.plateNum = get(jsonObject, "license_number","");
        clubNews.proName = get(jsonObject, "pro_name","");
        clubNews.userLevel = get(jsonObject, "ulevel",1);
        //点赞列表
        Type likerType = new TypeToken<List<NewsLiker>>() {}.getType();
        List<NewsLiker> likerList = context.deserialize(jsonObject.getAsJsonArray("xings"), likerType);
        clubNews.likerList = likerList;

        //评论列表
        Type commentType = new TypeToken<List<NewsComment>>() {}.getType();
        List<NewsComment> comments = context.deserialize(jsonObject.getAsJsonArray("comment"), commentType);
        clubNews.comment = comments;

        //Content: text types (0, 1) use "content", the others "feed_info"
        JsonElement clubContent = jsonObject.get(clubNews.type == 0 ||
                clubNews.type == 1 ? "content" : "feed_info");

        NewsContent newsContent = null;
        // If the chosen key is absent, decodeContent is skipped and content stays null.
        if (clubContent != null) {
            newsContent = decodeContent(clubNews.type, clubContent, context);
        }
        clubNews.content = newsContent;
        return clubNews;
    }

    /**
     * Chooses the conversion from the runtime class of def, so the default sets both the return
     * type and the parse. For example, get(obj, "type", 0) boxes 0 as an Integer and reads
     * getAsInt, while a default of 0L reads getAsLong. def must not be null, because its class is
     * queried. For any other default class, def is returned even when the key exists. A key that
     * is present with a JSON null is not treated as absent, and the getAs call then throws.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(JsonObject json, String key, T def) {

        JsonElement element = json.get(key);

        if (element != null) {

            Class<?> clz = def.getClass();

            if ( clz == Integer.TYPE || clz == Integer.class) {
                return (T) Integer.valueOf(element.getAsInt());
            } else if (clz == Long.TYPE || clz == Long.class) {
                return (T) Long.valueOf(element.getAsLong());
            } else if (clz == String.class) {
                return (T) element.getAsString();
            }

        }

        return def;
    }

    /**
     * Maps type codes to content classes. Types 0 and 1 wrap the string in NewsText; 2 gives
     * NewsJoinActivity, 9 NewsJoinWebActivity, 5 NewsMatch, 3 NewsMedal, 4 NewsSeg and 7
     * NewsMonthly. Any other code, such as 6 or 8, returns null.
     */
    private NewsContent decodeContent(int type, JsonElement content, JsonDeserializationContext context) {

        NewsContent newsContent = null;

        if (type == 0
                || type == 1) {
            // getAsString needs a primitive here; a text-type news item whose content is an object
            // or an array throws.
            newsContent = new NewsText(content.getAsString());
        } else {
            switch (type) {
                case 2:
                    newsContent = context.deserialize(content, NewsJoinActivity.class);
                    break;

                case 9:
                    newsContent = context.deserialize(content, NewsJoinWebActivity.class);
                    break;

                case 5:
                    newsContent = context.deserialize(content, NewsMatch.class);
                    break;

                case 3:
                    newsContent = context.deserialize(content, NewsMedal.class);
                    break;

                case 4:
                    newsContent = context.deserialize(content, NewsSeg.class);
                    break;
                case 7:
                    newsContent = context.deserialize(content, NewsMonthly.class);
                    break;

                default:
                    break;
            }
        }

        return newsContent;
    }
}
