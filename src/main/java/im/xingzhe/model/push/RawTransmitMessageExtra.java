/*
 * Holds the extra payload of a pushed message as raw JSON text and reads keys from it on demand.
 * The text is parsed into a JSONObject on the first key lookup and then cached. Only the raw
 * string crosses a Parcel, so the parsed object is rebuilt after unparcelling.
 */
package im.xingzhe.model.push;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RawTransmitMessageExtra implements Parcelable, TransmitMessageExtra {

    private String raw;
    /**
     * Marking the parsed cache transient keeps it out of Java serialization and Gson output, so
     * only raw is stored.
     */
    private transient JSONObject extraObj;

    protected RawTransmitMessageExtra(Parcel in) {
        raw = in.readString();
    }

    public RawTransmitMessageExtra() {
    }

    @Override
    public long getEventId() {
        // Returns -1 when the payload has no event_id or cannot be parsed.
        return hasKey("event_id") ? JsonUtils.getLong("event_id", this.extraObj): -1L;
    }

    public String getString(String key) {
        return hasKey(key) ? JsonUtils.getString(key, this.extraObj) : null;
    }
    /**
     * The boxed getters return null for a missing key or an unparseable payload, which lets
     * callers tell absence apart from zero.
     */
    public Long getLong(String key) {
        return hasKey(key) ? Long.valueOf(JsonUtils.getLong(key, this.extraObj)) : null;
    }
    public Integer getInteger(String key) {
        return hasKey(key) ? Integer.valueOf(JsonUtils.getInt(key, this.extraObj)) : null;
    }

    public boolean hasKey(String key) {
        return ensureEntity() && this.extraObj.has(key);
    }

    public RawTransmitMessageExtra(String raw) {
        this.raw = raw;
    }

    /**
     * 按需将 raw 解析为 JSONObject，解析成功时返回 true
     */
    private boolean ensureEntity() {
        if (this.extraObj == null && this.raw != null) {
            try {
                this.extraObj = new JSONObject(this.raw);
            } catch (JSONException e) {
                // A parse failure leaves the cache null, so later calls parse again and keep
                // reporting no keys.
                e.printStackTrace();
            }
        }
        return this.extraObj != null;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.raw);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawTransmitMessageExtra> CREATOR = new Creator<RawTransmitMessageExtra>() {
        @Override
        public RawTransmitMessageExtra createFromParcel(Parcel in) {
            return new RawTransmitMessageExtra(in);
        }

        @Override
        public RawTransmitMessageExtra[] newArray(int size) {
            return new RawTransmitMessageExtra[size];
        }
    };

    public void setRaw(String raw) {
        this.raw = raw;
    }

    @Override
    public String getRaw() {
        return this.raw;
    }
}
