/*
 * A pushed pass-through message with an id, a type code and an extra payload.
 */
package im.xingzhe.model.push;

import android.os.Parcelable;

/**
 * 透传消息
 */
public interface TransmitMessage extends Parcelable {

    Long getId();

    int getType();

    TransmitMessageExtra getExtra();

}
