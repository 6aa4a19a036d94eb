/*
 * Holds per-user training settings: two raw zone strings, one for heart rate and one for cadence,
 * plus FTP and LTHR values. The section getters parse the stored strings again on every call.
 * Setting FTP also pushes the value into the shared remote preferences, so only the setter updates
 * that shared state; the Parcel constructor assigns the field directly and does not.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.SectionParser;

import java.io.Serializable;

public class UserSettings implements Parcelable, Serializable {

    private String segmentsHr;
    private String segmentsCa;
    private float ftp;
    private float lthr;

    public UserSettings() {}

    public String getSegmentsHr() {
        return segmentsHr;
    }

    public void setSegmentsHr(String segmentsHr) {
        this.segmentsHr = segmentsHr;
    }

    public String getSegmentsCa() {
        return segmentsCa;
    }

    public void setSegmentsCa(String segmentsCa) {
        this.segmentsCa = segmentsCa;
    }

    public float getFtp() {
        return ftp;
    }

    public void setFtp(float ftp) {
        this.ftp = ftp;
        // The cast truncates toward zero, so an FTP of 250.9 reaches the preferences as 250 while
        // the field keeps 250.9.
        RemoteSharedPrefs.getInstance().setPowerMax((int)ftp);
    }

    public float getLthr() {
        return lthr;
    }

    public void setLthr(float lthr) {
        this.lthr = lthr;
    }

    @Nullable
    public int[] getHeartrateSections() {
        // Parses segmentsHr anew on every call with a fixed count of 7. The result may be null, so
        // callers must check it before indexing.
        return SectionParser.parseSections(segmentsHr, 7);
    }

    @Nullable
    public int[] getCadenceSections() {
        // Works like the heart-rate getter above, but on segmentsCa with a count of 4.
        return SectionParser.parseSections(segmentsCa, 4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.segmentsHr);
        dest.writeString(this.segmentsCa);
        dest.writeFloat(this.ftp);
        dest.writeFloat(this.lthr);
    }

    protected UserSettings(Parcel in) {
        this.segmentsHr = in.readString();
        this.segmentsCa = in.readString();
        this.ftp = in.readFloat();
        this.lthr = in.readFloat();
    }

    public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel source) {
            return new UserSettings(source);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
}
