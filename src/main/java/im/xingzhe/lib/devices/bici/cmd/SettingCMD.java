/*
 * Decodes and encodes the settings command as a chain of key-length-value records carrying name,
 * light levels, time, alarm, auto lock, phone notification, user profile, phone number and auto
 * power. parsePayload reads the first record into fields and recurses on the rest, resetting the
 * position so that only valueLength decides where the next record starts. parseUserProfile then
 * splits the profile bytes. encodePayload writes the records found in a map in ascending key order
 * after a two-byte header, and BiciTimeCodec converts the time in both directions.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.bici.BiciTimeCodec;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

public class SettingCMD extends BiciCommand implements Serializable {

    public static final byte KEY_NAME = 1;
    public static final byte KEY_LIGHT_HEAD = 2;
    public static final byte KEY_LIGHT_WIDTH = 3;
    public static final byte KEY_TIME = 4;
    public static final byte KEY_ALARM = 5;
    public static final byte KEY_AUTO_LOCK = 6;
    public static final byte KEY_PHONE_NOTIFY = 7;
    public static final byte KEY_USER_PROFILE = 8;            // 性别(第3字节), 身高(第4字节), 体重(第5-6字节), 年龄(第7字节)
    public static final byte KEY_PHONE_NUMBER = 9;
    public static final byte KEY_RESERVED_11 = 11;
    public static final byte KEY_RESERVED_12 = 12;
    public static final byte KEY_RESERVED_13 = 13;
    public static final byte KEY_RESERVED_14 = 14;
    public static final byte KEY_AUTO_POWER = 15;

    /**
     * The minimum profile size parseUserProfile accepts, and the length encodePayload always
     * declares for a profile record.
     */
    public static final short PROFILE_LENGTH = 8;

    public static final byte DEFAULT_VALUE = 7;

    private String name;
    private byte lightHead;
    private byte lightWidth;
    private long time;
    private byte alarm;
    private byte autoLock;
    private byte phoneNotify;
    /**
     * Raw profile bytes; gender, height, weight and age are decoded from them.
     */
    private byte[] userProfile;
    private byte gender;
    private byte height;
    private short weight;
    private byte age;
    private String phoneNumber;
    private byte autoPower;

    public SettingCMD() {
        // Same value as the first header byte written by encodePayload.
        deviceId = 0x07;
    }

    public SettingCMD(byte[] data) {
        super(data);
    }

    @Override
    public void parsePayload(byte[] data) {
        // Fewer than three bytes cannot hold a record header; this also ends the recursion on an
        // empty tail.
        if (data.length < 3) {
            return;
        }

        // key 1byte + valueLength(byteArray) 2byte + value nbyte
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte key = buffer.get();
        short valueLength = buffer.getShort();
        // Signed length reads turn 0x8000 and above negative; such lengths and those past the end
        // stop parsing with no field changed.
        if (valueLength < 0 || valueLength > buffer.remaining()) {
            return;
        }
        // Size of the tail after this record; for example, 12 bytes holding a 7-byte time record
        // leave 5.
        byte[] leftData = new byte[data.length - 3 - valueLength];

        // Each case reads from offset 3. Keys without a case, including the reserved ones, read
        // nothing, and the reset after the switch skips their value.
        switch (key) {
            case KEY_NAME:
                byte[] name = new byte[valueLength];
                buffer.get(name);
                this.name = new String(name);
                break;

            case KEY_LIGHT_HEAD:
                if (!buffer.hasRemaining()) {
                    return;
                }
                lightHead = buffer.get();
                break;

            case KEY_LIGHT_WIDTH:
                if (!buffer.hasRemaining()) {
                    return;
                }
                lightWidth = buffer.get();
                break;

            case KEY_TIME:
                if (buffer.remaining() < 4) {
                    return;
                }
                // The time is a four-byte encoded int that BiciTimeCodec.decodeTime converts to
                // the long kept in time.
                time = BiciTimeCodec.decodeTime(buffer.getInt());
                break;

            case KEY_ALARM:
                if (!buffer.hasRemaining()) {
                    return;
                }
                alarm = buffer.get();
                break;

            case KEY_AUTO_LOCK:
                if (!buffer.hasRemaining()) {
                    return;
                }
                autoLock = buffer.get();
                break;

            case KEY_PHONE_NOTIFY:
                if (!buffer.hasRemaining()) {
                    return;
                }
                phoneNotify = buffer.get();
                break;

            case KEY_USER_PROFILE:
                userProfile = new byte[valueLength];
                // Copies valueLength bytes. parseUserProfile ignores a profile shorter than
                // PROFILE_LENGTH, so earlier decoded gender, height, weight and age stay
                // unchanged.
                buffer.get(userProfile);
                parseUserProfile();
                break;

            case KEY_PHONE_NUMBER:
                byte[] phoneNumber = new byte[valueLength];
                buffer.get(phoneNumber);
                this.phoneNumber = new String(phoneNumber);
                break;

            case KEY_AUTO_POWER:
                if (!buffer.hasRemaining()) {
                    return;
                }
                autoPower = buffer.get();
                break;
        }

        ((Buffer) buffer).position(3 + valueLength);
        if (buffer.remaining() < leftData.length) {
            return;
        }
        // The reset makes remaining equal to leftData.length, so the tail is copied and parsed in
        // a nested call.
        buffer.get(leftData);
        parsePayload(leftData);
    }

    /**
     * Reads by absolute index, leaving bytes 0 to 2 unread: gender at 3, height at 4, weight as a
     * signed big-endian short from 5 and 6, and age at 7. Index 7 is why eight bytes are needed.
     * For example, 00 46 at 5 and 6 give a weight of 70.
     */
    private void parseUserProfile() {
        if (userProfile.length < PROFILE_LENGTH) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(userProfile);
        gender = buffer.get(3);
        height = buffer.get(4);
        weight = buffer.getShort(5);
        age = buffer.get(7);
    }

    @Override
    public String toString() {
        return "name = " + name + "\n lightHead = " + lightHead + "\n lightWidth = " + lightWidth
                + "\n time = " + time + "\n alarm = " + alarm + "\n autoLock = " + autoLock
                + "\n phoneNotify = " + phoneNotify + "\n userProfile = " + ByteUtils.toHexString(userProfile)
                + "\n gender = " + gender + "\n height = " + height + "\n weight = " + weight
                + "\n age = " + age + "\n phoneNumber = " + phoneNumber
                + "\n autoPower = " + autoPower;
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> dataMap) {
        int len = 0;
        ByteBuffer buffer = ByteBuffer.allocate(500);
        buffer.put((byte) 7);
        buffer.put((byte) 16);
        len += 2;

        if (dataMap.get(KEY_NAME) != null) {
            buffer.put(KEY_NAME);
            String name = (String) dataMap.get(KEY_NAME);
            // Length and len count the encoded bytes from getBytes, so a name with multi-byte
            // characters still gets a length field that matches the bytes written.
            buffer.putShort((short) name.getBytes().length);
            buffer.put(name.getBytes());
            len += 3;
            len += name.getBytes().length;
        }

        if (dataMap.get(KEY_LIGHT_HEAD) != null) {
            buffer.put(KEY_LIGHT_HEAD);
            byte lightHead = (byte) dataMap.get(KEY_LIGHT_HEAD);
            buffer.putShort((short) 1);
            buffer.put(lightHead);
            len += 4;
        }

        if (dataMap.get(KEY_LIGHT_WIDTH) != null) {
            buffer.put(KEY_LIGHT_WIDTH);
            byte lightWidth = (byte) dataMap.get(KEY_LIGHT_WIDTH);
            buffer.putShort((short) 1);
            buffer.put(lightWidth);
            len += 4;
        }

        if (dataMap.get(KEY_TIME) != null) {
            buffer.put(KEY_TIME);
            // The value must be a boxed Long. It becomes a four-byte int, so the record is 3 + 4 =
            // 7 bytes.
            long time = (long) dataMap.get(KEY_TIME);
            buffer.putShort((short) 4);
            buffer.putInt(BiciTimeCodec.encodeTime(time));
            len += 7;
        }

        if (dataMap.get(KEY_ALARM) != null) {
            buffer.put(KEY_ALARM);
            byte alarm = (byte) dataMap.get(KEY_ALARM);
            buffer.putShort((short) 1);
            buffer.put(alarm);
            len += 4;
        }

        if (dataMap.get(KEY_AUTO_LOCK) != null) {
            buffer.put(KEY_AUTO_LOCK);
            byte autoLock = (byte) dataMap.get(KEY_AUTO_LOCK);
            buffer.putShort((short) 1);
            buffer.put(autoLock);
            len += 4;
        }

        if (dataMap.get(KEY_PHONE_NOTIFY) != null) {
            buffer.put(KEY_PHONE_NOTIFY);
            byte phoneNotify = (byte) dataMap.get(KEY_PHONE_NOTIFY);
            buffer.putShort((short) 1);
            buffer.put(phoneNotify);
            len += 4;
        }

        if (dataMap.get(KEY_USER_PROFILE) != null) {
            buffer.put(KEY_USER_PROFILE);
            // The length field and len use PROFILE_LENGTH, so the supplied profile must be exactly
            // 8 bytes for the result to match the bytes written.
            byte[] profile = (byte[]) dataMap.get(KEY_USER_PROFILE);
            buffer.putShort(PROFILE_LENGTH);
            buffer.put(profile);
            len += 3;
            len += PROFILE_LENGTH;
        }

        if (dataMap.get(KEY_PHONE_NUMBER) != null) {
            buffer.put(KEY_PHONE_NUMBER);
            String number = (String) dataMap.get(KEY_PHONE_NUMBER);
            // Length and len use the character count, which equals the bytes written only when
            // each character encodes to one byte.
            buffer.putShort((short) number.length());
            buffer.put(number.getBytes());
            len += 3;
            len += number.length();
        }

        if (dataMap.get(KEY_RESERVED_11) != null) {
            buffer.put(KEY_RESERVED_11);
            byte spare = (byte) dataMap.get(KEY_RESERVED_11);
            buffer.putShort((short) 1);
            buffer.put(spare);
            len += 4;
        }

        if (dataMap.get(KEY_RESERVED_12) != null) {
            buffer.put(KEY_RESERVED_12);
            byte spare = (byte) dataMap.get(KEY_RESERVED_12);
            buffer.putShort((short) 1);
            buffer.put(spare);
            len += 4;
        }

        if (dataMap.get(KEY_RESERVED_13) != null) {
            buffer.put(KEY_RESERVED_13);
            // Reserved key 13 takes a boxed Integer and writes four bytes, while keys 11 and 12
            // take single bytes.
            int spare = (int) dataMap.get(KEY_RESERVED_13);
            buffer.putShort((short) 4);
            buffer.putInt(spare);
            len += 7;
        }

        if (dataMap.get(KEY_AUTO_POWER) != null) {
            buffer.put(KEY_AUTO_POWER);
            byte autoPower = (byte) dataMap.get(KEY_AUTO_POWER);
            buffer.putShort((short) 1);
            buffer.put(autoPower);
            len += 4;
        }

        byte[] result = new byte[len];
        ((Buffer) buffer).flip();
        // flip reset the position to 0, so the first len bytes are copied out.
        buffer.get(result);

        return result;
    }

    public String getName() {
        return name;
    }
}
