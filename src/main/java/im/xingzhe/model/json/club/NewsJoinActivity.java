package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

/**
 * Content of feed type 2, which ClubNewsDeserializer reads from "feed_info". There are only
 * getters; Gson sets the fields.
 */
public class NewsJoinActivity implements NewsContent {

    // 使用 Json Serialized Name
    @SerializedName("event_id")
    private long eventId;
    // 使用 Json Serialized Name
    @SerializedName("event_pic")
    private String eventPic;
    // 使用 Json Serialized Name
    @SerializedName("event_title")
    private String eventTitle;

    public long getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventPic() {
        return eventPic;
    }
}
