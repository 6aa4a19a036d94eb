/*
 * Stores one device's descriptive strings as a Sugar ORM row in device_info and passes them
 * between Android components as a Parcelable. Every setter writes its field at once through
 * saveOrUpdate. If address is set and a row with that address exists, only that one column is
 * updated in place; otherwise the whole record goes through save(). Setting the address early
 * therefore lets later setters update the existing row instead of saving the full object each
 * time. The parcel carries the ten strings in one fixed order.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import java.util.List;

/**
 * This table name is repeated as a literal in the raw update inside saveOrUpdate, so renaming one
 * requires renaming the other.
 */
@Table(name = "device_info")
public class DeviceInfo extends SugarRecord implements Parcelable {

    private String address;
    private String manufacturer;
    private String model;
    private String serial;
    private String hardwareVersion;
    private String firmwareVersion;
    private String softwareVersion;
    private String totalMemory;
    private String remainingMemory;
    private String remainingKm;



    public DeviceInfo() {
    }


    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * shifts values into the wrong fields. The Sugar record id is not part of the parcel.
     */
    protected DeviceInfo(Parcel in) {
        address = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        serial = in.readString();
        hardwareVersion = in.readString();
        firmwareVersion = in.readString();
        softwareVersion = in.readString();
        totalMemory = in.readString();
        remainingMemory = in.readString();
        remainingKm = in.readString();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * property is used directly as a column name, so it must match the column Sugar derives from
     * the field, e.g. hardware_version for hardwareVersion. Example: with address "A" already
     * stored, setModel("X") runs an update that sets model to "X" on every row whose address is
     * "A" and leaves the other columns untouched.
     */
    public void saveOrUpdate(String property, String value) {
        // Each call runs a select on address before writing, so every setter costs one query plus
        // either an update or a save.
        if (address != null && getDeviceInfoToAddress(address) != null) {
            SQLiteDatabase database = SugarDatabase.getSugarDb().getDB();
            ContentValues cv = new ContentValues();
            cv.put(property, value);
            database.update("device_info", cv, "address = ?", new String[] {address});
        } else {
            save();
        }
    }


    /**
     * Returns the first row whose address matches, or null when the list is empty. If several rows
     * share the address, only the first one returned by the query is used.
     */
    public static DeviceInfo getDeviceInfoToAddress(String address) {
        List<DeviceInfo> infoList = Select.from(DeviceInfo.class).where("address = ?", new String[] {address}).list();
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        // The new address is assigned before the lookup, so a value not yet stored makes
        // saveOrUpdate fall through to save().
        saveOrUpdate("address", address);
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        saveOrUpdate("manufacturer", manufacturer);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
        saveOrUpdate("model", model);
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
        saveOrUpdate("serial", serial);
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
        saveOrUpdate("hardware_version", hardwareVersion);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        saveOrUpdate("firmware_version", firmwareVersion);
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        saveOrUpdate("software_version", softwareVersion);
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
        saveOrUpdate("total_memory", totalMemory);
    }

    public String getRemainingMemory() {
        return remainingMemory;
    }

    public void setRemainingMemory(String remainingMemory) {
        this.remainingMemory = remainingMemory;
        saveOrUpdate("remaining_memory", remainingMemory);
    }

    public String getRemainingKm() {
        return remainingKm;
    }

    public void setRemainingKm(String remainingKm) {
        this.remainingKm = remainingKm;
        saveOrUpdate("remaining_km", remainingKm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor.
        dest.writeString(address);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(serial);
        dest.writeString(hardwareVersion);
        dest.writeString(firmwareVersion);
        dest.writeString(softwareVersion);
        dest.writeString(totalMemory);
        dest.writeString(remainingMemory);
        dest.writeString(remainingKm);
    }
}
