/*
 * A typed form of a pushed message's extra payload, with fields mapped from snake_case JSON keys.
 * Unlike the parent, getEventId returns the mapped field instead of looking the key up in the raw
 * text. The parcel layout is eventId, eventUrl, eventType. Subclasses append their own fields
 * after calling super.writeToParcel and super(in).
 */
package im.xingzhe.model.push.getui;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.push.RawTransmitMessageExtra;
import im.xingzhe.model.push.TransmitMessageExtra;

public class GTTransmitMessageExtra extends RawTransmitMessageExtra implements Parcelable, TransmitMessageExtra {


    /**
     * Each field carries both a fastjson name and a Gson name, so either library maps the same
     * JSON key.
     */
    @JSONField(name = "notification_type")
    @SerializedName("notification_type")
    private int notificationType;

    @JSONField(name = "event_id")
    @SerializedName("event_id")
    private long eventId;

    @JSONField(name = "event_url")
    @SerializedName("event_url")
    private String eventUrl;

    @JSONField(name = "event_type")
    @SerializedName("event_type")
    private int eventType;

    private String icon;

    public GTTransmitMessageExtra() {
    }

    public int getNotificationType() {
        return this.notificationType;
    }

    @Override
    public long getEventId() {
        return this.eventId;
    }

    public String getEventUrl() {
        return this.eventUrl;
    }

    public int getEventType() {
        return this.eventType;
    }

    public String getIcon() {
        return this.icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclass parcel data begins right after these three values, so their order and count
        // must stay in step with the Parcel constructor.
        dest.writeLong(this.eventId);
        dest.writeString(this.eventUrl);
        dest.writeInt(this.eventType);
    }

    protected GTTransmitMessageExtra(Parcel in) {
        this.eventId = in.readLong();
        this.eventUrl = in.readString();
        this.eventType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GTTransmitMessageExtra> CREATOR = new Creator<GTTransmitMessageExtra>() {
        @Override
        public GTTransmitMessageExtra createFromParcel(Parcel in) {
            return new GTTransmitMessageExtra(in);
        }

        @Override
        public GTTransmitMessageExtra[] newArray(int size) {
            return new GTTransmitMessageExtra[size];
        }
    };
}
