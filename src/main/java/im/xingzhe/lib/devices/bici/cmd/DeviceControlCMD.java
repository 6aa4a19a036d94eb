/*
 * Decodes and encodes the device control command as a chain of records, each one key byte, a
 * signed big-endian two-byte length and a value. parsePayload stores lock, light, sound or alarm
 * from the first record and recurses on the bytes after it. encodePayload writes the records
 * present in a map after a two-byte header.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;
import im.xingzhe.lib.devices.utils.ByteUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

public class DeviceControlCMD extends BiciCommand implements Serializable {

    public static final byte KEY_LOCK = 0x01;
    public static final byte KEY_LIGHT_VALUE = 0x02;
    public static final byte KEY_SOUND = 0x03;
    public static final byte KEY_ALARM = 0x04;
    public static final byte KEY_SPARE = 0x05;

    public static final byte DEFAULT_VALUE = 2;

    private byte lock;
    private byte[] lightValue;
    private byte sound;
    private byte alarm;

    public DeviceControlCMD() {
        // Same value as the first header byte written by encodePayload.
        deviceId = 0x02;
    }

    public DeviceControlCMD(byte[] data) {
        super(data);
    }

    @Override
    public void parsePayload(byte[] data) {
        if (data.length < 3) {
            return;
        }

        // key 1byte + valueLength(byteArray) 2byte + value nbyte
        ByteBuffer buffer = ByteBuffer.wrap(data);

        byte key = buffer.get();
        short valueLength = buffer.getShort();
        if (valueLength < 0 || valueLength > buffer.remaining()) {
            return;
        }
        byte[] leftData = new byte[data.length - 3 - valueLength];

        // Each case starts at offset 3. One-byte keys read one byte whatever valueLength declares,
        // and unknown keys skip valueLength bytes. No position reset follows, so the tail is taken
        // from wherever the case left the buffer.
        switch (key) {
            case KEY_LOCK:
                if (!buffer.hasRemaining()) {
                    return;
                }
                lock = buffer.get();
                break;

            case KEY_LIGHT_VALUE:
                // Size comes from valueLength, so any length including zero is kept; the earlier
                // check guarantees the bytes exist.
                lightValue = new byte[valueLength];
                buffer.get(lightValue);
                break;

            case KEY_SOUND:
                if (!buffer.hasRemaining()) {
                    return;
                }
                sound = buffer.get();
                break;

            case KEY_ALARM:
                if (!buffer.hasRemaining()) {
                    return;
                }
                alarm = buffer.get();
                break;

            default:
                ((Buffer) buffer).position(buffer.position() + valueLength);
                break;
        }

        // Stops when fewer bytes remain than the tail needs, for example after a one-byte read
        // from a record that declares length 0; otherwise the next leftData.length bytes are
        // parsed in a nested call.
        if (buffer.remaining() < leftData.length) {
            return;
        }
        buffer.get(leftData);
        parsePayload(leftData);
    }

    @Override
    public String toString() {
        return "lock = " + lock + "\n lightValue = " + ByteUtils.toHexString(lightValue)
                + "\n sound = " + sound + "\n alarm = " + alarm;
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> dataMap) {
        int len = 0;
        ByteBuffer buffer = ByteBuffer.allocate(500);
        buffer.put((byte) 0x02);
        buffer.put((byte) 16);
        len += 2;

        if (dataMap.get(KEY_LOCK) != null) {
            buffer.put(KEY_LOCK);
            buffer.putShort((short) 1);
            // The value must be a boxed Byte, as with sound, alarm and spare below.
            buffer.put((byte) dataMap.get(KEY_LOCK));
            len += 4;
        }

        if (dataMap.get(KEY_LIGHT_VALUE) != null) {
            buffer.put(KEY_LIGHT_VALUE);
            byte[] data = (byte[]) dataMap.get(KEY_LIGHT_VALUE);
            buffer.putShort((short) data.length);
            buffer.put(data);
            len += 3;
            len += data.length;
        }

        if (dataMap.get(KEY_SOUND) != null) {
            buffer.put(KEY_SOUND);
            buffer.putShort((short) 1);
            buffer.put((byte) dataMap.get(KEY_SOUND));
            len += 4;
        }

        if (dataMap.get(KEY_ALARM) != null) {
            buffer.put(KEY_ALARM);
            buffer.putShort((short) 1);
            buffer.put((byte) dataMap.get(KEY_ALARM));
            len += 4;
        }

        if (dataMap.get(KEY_SPARE) != null) {
            buffer.put(KEY_SPARE);
            buffer.putShort((short) 1);
            buffer.put((byte) dataMap.get(KEY_SPARE));
            len += 4;
        }

        byte[] result = new byte[len];
        ((Buffer) buffer).flip();

        // flip set the limit at the written size and the position at 0, so this copies the first
        // len bytes.
        buffer.get(result);

        return result;
    }

    public byte getLock() {
        return lock;
    }

    public byte[] getLightValue() {
        return lightValue;
    }

    public byte getSound() {
        return sound;
    }

    public byte getAlarm() {
        return alarm;
    }
}
