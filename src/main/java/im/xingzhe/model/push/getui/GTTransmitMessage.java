/*
 * A concrete pushed message carrying a type, title, content, extra payload and two optional
 * numeric ids. The constructor fixes type, title, content and extra; id and msgId are set
 * afterwards through setters. In the Parcel form, each nullable Long is written behind a presence
 * byte. The extra comes last, written as a Parcelable, so any extra class must itself be
 * Parcelable with a CREATOR.
 */
package im.xingzhe.model.push.getui;

import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.model.push.TransmitMessageExtra;

public class GTTransmitMessage implements Parcelable, TransmitMessage{

    private Long id;
    private int type;
    private String title;
    private String content;
    private TransmitMessageExtra extra;

    private Long msgId;


    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GTTransmitMessage(int type, String title, String content, TransmitMessageExtra extra){
        super();
        this.type = type;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public TransmitMessageExtra getExtra() {
        return extra;
    }

    protected GTTransmitMessage(Parcel in) {
        // A 0 byte means the id was null; otherwise a long follows. This mirrors writeToParcel,
        // whose field order must match this read order exactly.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        type = in.readInt();
        title = in.readString();
        content = in.readString();
        if (in.readByte() == 0) {
            msgId = null;
        } else {
            msgId = in.readLong();
        }
        // writeParcelable records the concrete class name, and this class loader resolves that
        // name to find the class's CREATOR.
        extra = in.readParcelable(TransmitMessageExtra.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(content);
        if (msgId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(msgId);
        }
        dest.writeParcelable(extra, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GTTransmitMessage> CREATOR = new Creator<GTTransmitMessage>() {
        @Override
        public GTTransmitMessage createFromParcel(Parcel in) {
            return new GTTransmitMessage(in);
        }

        @Override
        public GTTransmitMessage[] newArray(int size) {
            return new GTTransmitMessage[size];
        }
    };

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }
}
