/*
 * Holds a device's identity and settings, either as fixed defaults or decoded from a binary
 * record. The byte-array constructor reads every field in one fixed order through a big-endian
 * ByteBuffer. It then shifts colour and mode down by one, forces a zero capacity to 1 and derives
 * displayVersion from miniVersion. The three byte-array fields are exposed as Strings decoded on
 * each call, while the setters store arrays and values directly.
 */
package im.xingzhe.lib.devices.bici.model;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BiciDeviceInfo implements Serializable{

    private byte[] biciUuid;
    private byte[] simNumber;
    private byte[] initialPasscode;
    private int capacity;
    private int available;
    private int biciNumber;
    private short version;
    private byte biciColor;
    private byte biciMode;

    //小版本号
    private int miniVersion;
    //自动断电
    private byte autoPower;
    //宽灯模式
    private byte widthLight;
    //累计轮胎圈数
    private int totalWheels;
    //累计踏板圈数
    private int totalCranks;

    private short reserved;

    private String displayVersion;


    /**
     * Empty arrays make the three string getters return an empty string, and capacity 1 with
     * colour and mode -1 match what parsing yields when those wire fields are zero; displayVersion
     * here is "0", whereas parsing a zero miniVersion gives "0.0.0".
     */
    public BiciDeviceInfo(){
        biciUuid = new byte[0];
        simNumber = new byte[0];
        initialPasscode = new byte[0];
        capacity = 1;
        available = 0;
        biciNumber = 0;
        version = 0;
        biciColor = (byte)-1;
        biciMode = (byte)-1;
        miniVersion = 0;

        autoPower = 0;
        widthLight = 0;
        totalWheels = 0;
        totalCranks = 0;

        displayVersion = "0";
    }

    /**
     * Consumes exactly 72 bytes: 16 uuid, 16 sim, 8 passcode, three 4-byte ints, a 2-byte version,
     * two single bytes, a 4-byte miniVersion, two single bytes, 2 reserved bytes and two 4-byte
     * totals. A shorter array throws BufferUnderflowException partway through, and bytes past
     * offset 72 are ignored.
     */
    public BiciDeviceInfo(final byte[] data){
        ByteBuffer buffer = ByteBuffer.wrap(data);
        biciUuid = new byte[16];
        buffer.get(biciUuid);
        simNumber = new byte[16];
        buffer.get(simNumber);
        initialPasscode = new byte[8];
        buffer.get(initialPasscode);
        capacity = buffer.getInt();
        available = buffer.getInt();
        biciNumber = buffer.getInt();
        version = buffer.getShort();
        biciColor = buffer.get();
        biciMode = buffer.get();
        miniVersion = buffer.getInt();
        autoPower = buffer.get();
        widthLight = buffer.get();
        // 跳过保留的两个字节
        buffer.getShort();
        totalWheels = buffer.getInt();
        totalCranks = buffer.getInt();

        // Wire values are one-based: a stored 1 becomes 0, and a stored 0 becomes -1, the value
        // the default constructor uses.
        biciColor = (byte)(biciColor - 1);
        biciMode = (byte)(biciMode - 1);

        // A parsed capacity is never zero, but negative values are kept as read.
        if(capacity == 0){
            capacity = 1;
        }

        displayVersion = formatVersion(miniVersion);
    }

    /**
     * Splits the int into three unsigned fields: the top 4 bits, bits 12 to 27, and the low 12
     * bits. For example 0x10002003 gives 1, 2 and 3, formatted as "1.2.3"; the unsigned shift
     * keeps the first field in 0 to 15.
     */
    private String formatVersion(int miniVersion) {
        int idh = miniVersion >>> 28;
        int idl = (miniVersion >>> 12) & 0xffff;
        int pich = miniVersion & 0xfff;

        return String.format("%d.%d.%d", idh, idl, pich);
    }

    @Override
    public String toString() {
        String result = "\n biciUUID = " + getBiciUuid() +
                "\n simNumber = " + getSimNumber() +
                "\n initialPasscode = " + getInitialPasscode() +
                "\n capacity = " + capacity +
                "\n available = " + available +
                "\n biciNumber = " + biciNumber +
                "\n version = " + version +
                "\n biciColor = " + biciColor +
                "\n biciMode = " + biciMode +
                "\n miniVersion = " + miniVersion +
                "\n displayVersion = " + displayVersion +
                "\n autoPower = " + autoPower +
                "\n widthLight = " + widthLight +
                "\n totalWheels = " + totalWheels +
                "\n totalCranks = " + totalCranks
                ;

        return result;
    }

    /**
     * Decodes with the platform default charset; any zero padding in the 16-byte field stays in
     * the result as NUL characters.
     */
    public String getBiciUuid() {
        return new String(biciUuid);
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up in getBiciUuid.
     */
    public void setBiciUuid(byte[] biciUuid) {
        this.biciUuid = biciUuid;
    }

    public String getSimNumber() {
        return new String(simNumber);
    }

    public void setSimNumber(byte[] simNumber) {
        this.simNumber = simNumber;
    }

    public String getInitialPasscode() {
        return new String(initialPasscode);
    }

    public void setInitialPasscode(byte[] initialPasscode) {
        this.initialPasscode = initialPasscode;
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

    public int getBiciNumber() {
        return biciNumber;
    }

    public void setBiciNumber(int biciNumber) {
        this.biciNumber = biciNumber;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public byte getBiciColor() {
        return biciColor;
    }

    public void setBiciColor(byte biciColor) {
        this.biciColor = biciColor;
    }

    public byte getBiciMode() {
        return biciMode;
    }

    public void setBiciMode(byte biciMode) {
        this.biciMode = biciMode;
    }

    public int getMiniVersion() {
        return miniVersion;
    }

    /**
     * Only the parsing constructor derives displayVersion; changing miniVersion here leaves
     * displayVersion as it was, so set both when they must agree.
     */
    public void setMiniVersion(int miniVersion) {
        this.miniVersion = miniVersion;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public byte getAutoPower() {
        return autoPower;
    }

    public void setAutoPower(byte autoPower) {
        this.autoPower = autoPower;
    }

    public byte getWidthLight() {
        return widthLight;
    }

    public void setWidthLight(byte widthLight) {
        this.widthLight = widthLight;
    }

    public int getTotalWheels() {
        return totalWheels;
    }

    public void setTotalWheels(int totalWheels) {
        this.totalWheels = totalWheels;
    }

    public int getTotalCranks() {
        return totalCranks;
    }

    public void setTotalCranks(int totalCranks) {
        this.totalCranks = totalCranks;
    }
}
