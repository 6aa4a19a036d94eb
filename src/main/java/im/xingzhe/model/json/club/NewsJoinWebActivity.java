/*
 * Holds an event's title, link, and start and end times, read by Gson from snake_case keys; with
 * no setters, the values come only from the json.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class NewsJoinWebActivity {

    @SerializedName("end_time")
    private long endTime;
    @SerializedName("event_link")
    private String eventLink;
    @SerializedName("event_title")
    private String eventTitle;
    @SerializedName("start_time")
    private long startTime;

    public long getEndTime() {
        return endTime;
    }

    public String getEventLink() {
        return eventLink;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public long getStartTime() {
        return startTime;
    }
}
