/*
 * The extra payload of a pushed message, exposing its event id and raw text.
 */
package im.xingzhe.model.push;

import android.os.Parcelable;

public interface TransmitMessageExtra extends Parcelable {

    long getEventId();

    String getRaw();
}
