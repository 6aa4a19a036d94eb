/*
 * Holds a device's settings: version, personal profile, bike profiles, a watchface map from grid
 * key to item index, and display profiles. Gson reads and writes it through the SerializedName
 * keys, and Android carries it in a Parcel. The parcel writer and the parcel constructor must keep
 * the same field order. equals and hashCode both cover all five fields.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SprintSettings implements Parcelable {

    /**
     * 设备版本号
     */
    @SerializedName("version")
    private String version;

    /**
     * 个人基本设置
     */
    @SerializedName("user_profile")
    private PersonalSettings personalSettings;

    /**
     * 单车设置
     */
    @SerializedName("bike_profile")
    private List<BikeSettings> bickSettings;

    /**
     * 设置Watchface
     */
    @SerializedName("display_profile")
    private ArrayMap<String, Integer> watchfaceSettings;

    /**
     * 设置DisplayProfile
     */
    @SerializedName("display_profiles")
    private List<DisplayProfile> displayProfiles;

    /**
     * Copies element by element: each bike and display profile is rebuilt through its own copy
     * constructor and the watchface map goes into a new ArrayMap. Adding or removing entries in
     * this copy's lists or map does not touch other. Collections that are null in other stay null
     * here.
     */
    public SprintSettings(SprintSettings other) {
        this.version = other.version;
        // Unlike the collections below, personal settings reach the copy constructor without a
        // null check.
        this.personalSettings = new PersonalSettings(other.getPersonalSettings());
        if (other.displayProfiles != null) {
            this.displayProfiles = new ArrayList<>();
            for (DisplayProfile profile : other.displayProfiles) {
                displayProfiles.add(new DisplayProfile(profile));
            }
        }
        if (other.bickSettings != null) {
            this.bickSettings = new ArrayList<>();
            for (BikeSettings bikeSettings : other.bickSettings) {
                this.bickSettings.add(new BikeSettings(bikeSettings));
            }
        }
        if (other.watchfaceSettings != null) {
            this.watchfaceSettings = new ArrayMap<>(other.watchfaceSettings);
        }
    }

    public SprintSettings() {

    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public PersonalSettings getPersonalSettings() {
        return personalSettings;
    }

    public void setPersonalSettings(PersonalSettings personalSettings) {
        this.personalSettings = personalSettings;
    }

    public List<BikeSettings> getBickSettings() {
        return bickSettings;
    }

    public void setBickSettings(List<BikeSettings> bickSettings) {
        this.bickSettings = bickSettings;
    }

    /**
     * Creates the map on first write; putting a key that is already present replaces its index.
     */
    public void setWathfaceItem(@Watchface.WatchfaceIndexKey String key, int val) {
        if (watchfaceSettings == null) {
            watchfaceSettings = new ArrayMap<>();
        }
        watchfaceSettings.put(key, val);
    }

    /**
     * Returns Watchface.INVALID_INDEX (-1) both when no map exists and when the key is absent, so
     * callers cannot tell the two apart.
     */
    public int getWathfaceItem(@Watchface.WatchfaceIndexKey String key) {
        if (watchfaceSettings != null && watchfaceSettings.containsKey(key)) {
            return watchfaceSettings.get(key);
        } else {
            return Watchface.INVALID_INDEX;
        }
    }

    public List<DisplayProfile> getDisplayProfiles() {
        return displayProfiles;
    }

    public void setDisplayProfiles(List<DisplayProfile> displayProfiles) {
        this.displayProfiles = displayProfiles;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this object.
     */
    public ArrayMap<String, Integer> getWatchfaceSettings() {
        return watchfaceSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them: version, personal
        // settings, bike list, watchface count, key/value pairs, display profiles. Changing one
        // side alone misreads every later field.
        dest.writeString(this.version);
        dest.writeParcelable(this.personalSettings, flags);
        dest.writeTypedList(this.bickSettings);

        // A null map is written as a count of 0, so after a parcel round trip it comes back as an
        // empty map rather than null.
        int wathfaceItemNumber = 0;
        if (this.watchfaceSettings != null) {
            wathfaceItemNumber = this.watchfaceSettings.size();
        }
        dest.writeInt(wathfaceItemNumber);

        if (this.watchfaceSettings != null) {
            for (Map.Entry<String, Integer> entry : this.watchfaceSettings.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeValue(entry.getValue());
            }
        }

        dest.writeTypedList(this.displayProfiles);
    }

    protected SprintSettings(Parcel in) {
        this.version = in.readString();
        this.personalSettings = in.readParcelable(PersonalSettings.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given a null list, so null
        // lists survive the round trip.
        this.bickSettings = in.createTypedArrayList(BikeSettings.CREATOR);

        int wathfaceItemNumber = in.readInt();

        this.watchfaceSettings = new ArrayMap<>(wathfaceItemNumber);
        for (int i = 0; i < wathfaceItemNumber; i++) {
            String key = in.readString();
            Integer val = (Integer) in.readValue(Integer.class.getClassLoader());
            watchfaceSettings.put(key, val);
        }

        this.displayProfiles = in.createTypedArrayList(DisplayProfile.CREATOR);
    }

    public static final Creator<SprintSettings> CREATOR = new Creator<SprintSettings>() {
        @Override
        public SprintSettings createFromParcel(Parcel source) {
            return new SprintSettings(source);
        }

        @Override
        public SprintSettings[] newArray(int size) {
            return new SprintSettings[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SprintSettings that = (SprintSettings) o;

        // Each field is compared null-safely: two nulls match, a null and a non-null do not. So a
        // null watchface map and an empty one compare unequal.
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (personalSettings != null ? !personalSettings.equals(that.personalSettings) : that.personalSettings != null)
            return false;
        if (watchfaceSettings != null ? !watchfaceSettings.equals(that.watchfaceSettings) : that.watchfaceSettings != null)
            return false;
        if (bickSettings != null ? !bickSettings.equals(that.bickSettings) : that.bickSettings != null)
            return false;
        return displayProfiles != null ? displayProfiles.equals(that.displayProfiles) : that.displayProfiles == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the 31-multiplier pattern, so equal objects
        // share a hash; a null field adds 0.
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (personalSettings != null ? personalSettings.hashCode() : 0);
        result = 31 * result + (watchfaceSettings != null ? watchfaceSettings.hashCode() : 0);
        result = 31 * result + (bickSettings != null ? bickSettings.hashCode() : 0);
        result = 31 * result + (displayProfiles != null ? displayProfiles.hashCode() : 0);
        return result;
    }
}
