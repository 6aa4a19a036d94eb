/*
 * Persists paired smart devices as rows of the device table through Sugar ORM and carries them
 * between Android components as Parcelables. Static finders select rows by type, address or owner;
 * most are scoped to App's current user id, and getByUserId and needAutoConnect also accept rows
 * with user_id 0. Every save goes through storeDevice, which derives the protocol from the
 * address, reuses the id of any row with the same address, stamps the current user and then
 * writes. readFromParcel and writeToParcel must keep one field order. Firmware names and files
 * from DeviceConfig feed isNeedUpgrade.
 */
package im.xingzhe.model.database;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;

import java.io.File;
import java.util.List;

/**
 * 目前已绑定的设备
 */
@Table(name = "device")
public class Device extends SugarRecord implements Parcelable, SmartDevice {

    /**
     * Key for deduplication in storeDevice and the only value compared by equals; an all-digit
     * value is saved with protocol 2, any other with protocol 1.
     */
    private String address;
    private String name;
    private int type;
    private int rssi; // 信号强度
    private int protocol;   //蓝牙协议 1:BLE, 2:ANT
    private int flags;

    @Ignore
    private byte[] scanRecord;  //广播内容

    /**
     * Owner of the row; storeDevice overwrites it with the current user on every save, and 0 marks
     * a row that getByUserId and needAutoConnect accept for any user.
     */
    private long userId;

    // 设备相关param
    private String deviceUUID;
    private int deviceNumber;
    private String simNumber;
    private String initialPasscode;
    private String bikeId;
    private int capacity;
    private int available;
    private int deviceColor;
    private int deviceMode;
    private int deviceAutoPower;
    private int deviceWidthLight;
    private int deviceTotalWheels;
    private int deviceTotalCranks;
    private int deviceFwVersion;
    private String deviceFwDisplayVersion;
    // 服务器上相关param
    private int serverFwVersion;
    private String serverFwDisplayVersion;
    private String serverFwName;
    private String serverFwDate;
    private String serverFwDesc;
    private String serverFwUpdateLog;
    private String serverFwUrl;
    // 本地相关param
    private String localFwFileName;
    private String localFwFilePath;
    private String deviceFwName;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean isInfoUpload;

    public Device() {
    }

    /**
     * The parcel carries no record id, so a later save() on this object finds its row by address
     * through storeDevice.
     */
    public Device(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public  void readFromParcel(Parcel in) {
        name = in.readString();
        address = in.readString();
        type = in.readInt();
        rssi = in.readInt();
        userId = in.readLong();

        deviceUUID = in.readString();
        deviceNumber = in.readInt();
        simNumber = in.readString();
        initialPasscode = in.readString();
        bikeId = in.readString();
        capacity = in.readInt();
        available = in.readInt();

        deviceColor = in.readInt();
        deviceMode = in.readInt();
        deviceAutoPower = in.readInt();
        deviceWidthLight = in.readInt();
        deviceTotalWheels = in.readInt();
        deviceTotalCranks = in.readInt();
        deviceFwVersion = in.readInt();
        deviceFwDisplayVersion = in.readString();

        serverFwVersion = in.readInt();
        serverFwDisplayVersion = in.readString();
        serverFwName = in.readString();
        serverFwDate = in.readString();
        serverFwDesc = in.readString();
        serverFwUpdateLog = in.readString();
        serverFwUrl = in.readString();

        localFwFileName = in.readString();
        localFwFilePath = in.readString();
        // Any non-zero byte reads as true.
        isInfoUpload = in.readByte() !=0  ;
        deviceFwName = in.readString();
        flags = in.readInt();
        protocol = in.readInt();
    }

    /**
     * Returns the given user's rows together with rows whose user_id is 0.
     */
    public static List<Device> getByUserId(long userId) {
        return Select.from(Device.class)
                .where(" user_id = ? or user_id = 0 ", new String[]{String.valueOf(userId)})
                .list();
    }

    /**
     * A null device gives false; otherwise true when at least one row with this address belongs to
     * the user or to user 0.
     */
    public static boolean needAutoConnect(BluetoothDevice bluetoothDevice, long userId) {
        if (bluetoothDevice == null) return false;

        return Select.from(Device.class)
                .where(" (user_id = ? or user_id = 0) and address = ? ", new String[]{String.valueOf(userId), bluetoothDevice.getAddress()})
                .count() > 0;
    }

    /**
     * Same filter as getByType, but it returns the first row whose address DeviceConfig supports,
     * so unsupported rows of the type are passed over; null when none qualifies.
     */
    public static Device getConnectedDevice(int type) {
        List<Device> devices = Select.from(Device.class)
                .where(" type = ? and user_id = ?", new String[]{String.valueOf(type), String.valueOf(App.getInstance().getCurrentUserId())})
                .list();
        if (!devices.isEmpty()) {
            for (Device device : devices) {
                if (DeviceConfig.isAddressSupported(device.getAddress())) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Not scoped to any user; a null or empty address gives null, and when several rows share the
     * address the first one returned wins.
     */
    public static Device getByAddress(String address) {
        if (TextUtils.isEmpty(address)) return null;

        List<Device> list = Select.from(Device.class).where(" address = ?", new String[]{address}).list();
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Returns the first row of this type for the current user, with no address check, unlike
     * getConnectedDevice; null when there is none.
     */
    public static Device getByType(int type) {
        List<Device> list = Select.from(Device.class)
                .where(" type = ? and user_id = ?", new String[]{String.valueOf(type), String.valueOf(App.getInstance().getCurrentUserId())})
                .list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Only the current user's rows; unlike getByUserId, rows with user_id 0 are not included.
     */
    public static List<Device> getNeedAutoConnectDevices() {
        return Select.from(Device.class)
                .where("user_id = ? and (type < 11 or type = 17)", new String[]{String.valueOf(App.getInstance().getCurrentUserId())})
                .list();
    }

    /**
     * Synchronized on the class, so the address lookup and the save for one address cannot
     * interleave between threads and insert two rows.
     */
    public static synchronized Device storeDevice(Device device) {
        // A null device, or one with an empty address, is returned untouched and unsaved, so its
        // id stays as it was.
        if (device == null || TextUtils.isEmpty(device.getAddress()))
            return device;
        String address = device.getAddress();
        // Example: "123456" is digits only and gets protocol 2, while "AA:BB:CC:DD:EE:FF" gets
        // protocol 1.
        if (TextUtils.isDigitsOnly(address)) {
            device.setProtocol(2);
        } else {
            device.setProtocol(1);
        }
        Device existed = Device.getByAddress(address);
        // Taking the existing row's id makes the save update that row instead of inserting a new
        // one, and the user stamp below then moves the row to the current user.
        if (existed != null) {
            device.setId(existed.getId());
        }
        device.setUserId(App.getInstance().getCurrentUserId());
        // Must call saveRecord rather than save, because save() calls storeDevice and would
        // recurse without end.
        device.saveRecord();

        return device;
    }

    /**
     * Every save goes through storeDevice, so protocol, dedupe and owner are always applied. saveRecord
     * is the only path to the plain SugarRecord save.
     */
    @Override
    public long save() {
        Device device = storeDevice(this);
        Long id = device.getId();
        // -1 comes back when storeDevice skipped the save because the address is empty and no id
        // was ever assigned.
        return id != null ? id : -1;
    }

    private void saveRecord() {
        super.save();
    }

    /**
     * Checks only the current user's rows, because getByType filters by the current user.
     */
    public static boolean isDeviceBound(int type) {
        return getByType(type) != null;
    }

    /**
     * Scans the current user's auto-connect rows for any of the listed types; for example, rows of
     * types 4 then 5 give true at the second row.
     */
    public static boolean hasBoundedDevices() {
        boolean has = false;
        List<Device> devices = getNeedAutoConnectDevices();

        for (Device device : devices) {
            switch (device.getType()) {
                case 1:
                case 3:
                case 16:
                case 2:
                case 5:
                case 6:
                case 17:
                    has = true;
                    break;
            }

            // The break inside the switch only leaves the switch, so this second break is what
            // stops the loop at the first match.
            if (has) {
                break;
            }
        }

        return has;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BluetoothDevice) {
            String otherAddress = ((BluetoothDevice) o).getAddress();
            return address.equals(((BluetoothDevice) o).getAddress());
        }
        if (o instanceof Device) {
            return address.equals(((Device) o).getAddress());
        }
        return false;
    }

    /**
     * Picks a fixed label from protocol, then type; a type not listed under its protocol gets the
     * generic fallback label.
     */
    public String getDescription() {
        // Protocol 0 shares the protocol 1 labels, and any protocol outside 0 to 2 returns an
        // empty string.
        switch (getProtocol()) {
            case 0:
            case 1: {
                switch (type) {
                    case 1:
                        return "云帆智能自行车";
                    case 2:
                        return "标准蓝牙踏频器";
                    case 3:
                        return "标准蓝牙心率带";
                    case 4:
                        return "手表";
                    case 6:
                        return "智能骑行辅助";
                    case 16:
                        return "Veloz蓝牙心率臂带";
                    default:
                        return "其他";
                }
            }
            case 2: {
                switch (type) {
                    case 2:
                        return "ANT+踏频器";
                    case 3:
                        return "ANT+心率带";
                    default:
                        return "其他";
                }
            }
        }

        return "";
    }

    public boolean isInfoUpload() {
        return isInfoUpload;
    }

    public void setIsInfoUpload(boolean isInfoUpload) {
        this.isInfoUpload = isInfoUpload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getInitialPasscode() {
        return initialPasscode;
    }

    public void setInitialPasscode(String initialPasscode) {
        this.initialPasscode = initialPasscode;
    }

    public String getBikeId() {
        return bikeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getDeviceColor() {
        return deviceColor;
    }

    public void setDeviceColor(int deviceColor) {
        this.deviceColor = deviceColor;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public int getDeviceFwVersion() {
        return deviceFwVersion;
    }

    public void setDeviceFwVersion(int deviceFwVersion) {
        this.deviceFwVersion = deviceFwVersion;
    }

    public int getServerFwVersion() {
        return serverFwVersion;
    }

    public void setServerFwVersion(int serverFwVersion) {
        this.serverFwVersion = serverFwVersion;
    }

    public String getServerFwDisplayVersion() {
        return serverFwDisplayVersion;
    }

    public void setServerFwDisplayVersion(String serverFwDisplayVersion) {
        this.serverFwDisplayVersion = serverFwDisplayVersion;
    }

    public String getServerFwName() {
        return serverFwName;
    }

    public void setServerFwName(String serverFwName) {
        this.serverFwName = serverFwName;
    }

    public String getServerFwDate() {
        return serverFwDate;
    }

    public void setServerFwDate(String serverFwDate) {
        this.serverFwDate = serverFwDate;
    }

    public String getServerFwDesc() {
        return serverFwDesc;
    }

    public void setServerFwDesc(String serverFwDesc) {
        this.serverFwDesc = serverFwDesc;
    }

    public String getServerFwUpdateLog() {
        return serverFwUpdateLog;
    }

    public void setServerFwUpdateLog(String serverFwUpdateLog) {
        this.serverFwUpdateLog = serverFwUpdateLog;
    }

    public String getServerFwUrl() {
        return serverFwUrl;
    }

    public void setServerFwUrl(String serverFwUrl) {
        this.serverFwUrl = serverFwUrl;
    }

    public String getLocalFwFileName() {
        return localFwFileName;
    }

    public void setLocalFwFileName(String localFwFileName) {
        this.localFwFileName = localFwFileName;
    }

    /**
     * The returned path is derived from type through DeviceConfig; the value set by
     * setLocalFwFilePath is only stored and parcelled.
     */
    public String getLocalFwFilePath() {

        return DeviceConfig.getQiFirmwarePath(type);
    }

    public void setLocalFwFilePath(String localFwFilePath) {
        this.localFwFilePath = localFwFilePath;
    }

    public String getDeviceFwDisplayVersion() {
        return deviceFwDisplayVersion;
    }

    public void setDeviceFwDisplayVersion(String deviceFwDisplayVersion) {
        this.deviceFwDisplayVersion = deviceFwDisplayVersion;
    }

    public int getDeviceAutoPower() {
        return deviceAutoPower;
    }

    public void setDeviceAutoPower(int deviceAutoPower) {
        this.deviceAutoPower = deviceAutoPower;
    }

    public int getDeviceWidthLight() {
        return deviceWidthLight;
    }

    public void setDeviceWidthLight(int deviceWidthLight) {
        this.deviceWidthLight = deviceWidthLight;
    }

    public int getDeviceTotalWheels() {
        return deviceTotalWheels;
    }

    public void setDeviceTotalWheels(int deviceTotalWheels) {
        this.deviceTotalWheels = deviceTotalWheels;
    }

    public int getDeviceTotalCranks() {
        return deviceTotalCranks;
    }

    public void setDeviceTotalCranks(int deviceTotalCranks) {
        this.deviceTotalCranks = deviceTotalCranks;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getProtocol() {
        return protocol;
    }

    @Override
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    /**
     * A forced upgrade in DeviceManager2 wins outright; otherwise the stored firmware name must
     * differ from DeviceConfig's name for this type, and the firmware file must exist.
     */
    public boolean isNeedUpgrade() {
        if (DeviceManager2.getInstance().isUpgradeForced()) {
            return true;
        }
        // A device whose row is absent from the table returns false, unless an upgrade is forced.
        Device device = findById(Device.class, getId());
        if (device == null) {
            return false;
        }
        String name = DeviceConfig.getQiVersion(type);
        String path = DeviceConfig.getQiFirmwarePath(type);
        // A null deviceFwName counts as unchanged, so no upgrade is reported.
        boolean nameChanged = deviceFwName != null && !deviceFwName.equals(name);
        File f = null;
        if(path != null){
            f = new File(path);
        }
        // Example: stored name "A", config name "B" and an existing file give true; the same
        // names, or a missing file, give false.
        return nameChanged && f!=null && f.exists();
    }

    public String getDeviceFwName() {
        return deviceFwName;
    }

    public void setDeviceFwName(String deviceFwName) {
        this.deviceFwName = deviceFwName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(type);
        dest.writeInt(rssi);
        dest.writeLong(userId);

        dest.writeString(deviceUUID);
        dest.writeInt(deviceNumber);
        dest.writeString(simNumber);
        dest.writeString(initialPasscode);
        dest.writeString(bikeId);
        dest.writeInt(capacity);
        dest.writeInt(available);

        dest.writeInt(deviceColor);
        dest.writeInt(deviceMode);
        dest.writeInt(deviceAutoPower);
        dest.writeInt(deviceWidthLight);
        dest.writeInt(deviceTotalWheels);
        dest.writeInt(deviceTotalCranks);
        dest.writeInt(deviceFwVersion);
        dest.writeString(deviceFwDisplayVersion);

        dest.writeInt(serverFwVersion);
        dest.writeString(serverFwDisplayVersion);
        dest.writeString(serverFwName);
        dest.writeString(serverFwDate);
        dest.writeString(serverFwDesc);
        dest.writeString(serverFwUpdateLog);
        dest.writeString(serverFwUrl);

        dest.writeString(localFwFileName);
        dest.writeString(localFwFilePath);
        dest.writeByte((byte) (isInfoUpload?1:0));
        dest.writeString(deviceFwName);
        // this.flags is needed because the parameter named flags hides the field; writing the
        // parameter would store the parcel flags instead.
        dest.writeInt(this.flags);
        dest.writeInt(protocol);
    }
}
