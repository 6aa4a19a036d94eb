/*
 * Writes arrive through onWrite, which sends command-characteristic frames to onFrame and
 * data-characteristic bytes to onData. Writes to any other characteristic are ignored. Frame 5
 * sets up an outgoing FileTransferSource in sending and frame CMD_SEND_FILE sets up a
 * PacketAssembler in receiving. onData then drives whichever of the two is set, checking receiving
 * first. The fields infoSent, packets and eots record how far the current YModem exchange has got,
 * and each transfer start resets them. Frame answers go out on the command characteristic, and
 * YModem bytes go out on the notify characteristic.
 */
package im.xingzhe.lib.devices.sprint;

import android.bluetooth.BluetoothGattCharacteristic;

import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.protocol.FileTransferSource;
import im.xingzhe.lib.devices.sprint.protocol.PacketAssembler;
import im.xingzhe.lib.devices.sprint.protocol.PacketCodec;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * A stand-in Sprint on its UART service: it answers the app's frames on the command
 * characteristic and moves files over YModem on the data (app to device) and notify (device to
 * app) characteristics. A file that the app asks for is sent from the device's folder; a file
 * that the app sends is stored there.
 */
public class StandInSprint extends StandInBle {

    private static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The YModem control bytes; CRC is the 'C' a receiver sends to ask for packets with a CRC-16
     * check.
     */
    private static final byte ACK = 0x06, NAK = 0x15, EOT = 0x04, CRC = 0x43;

    public final File folder;
    /** Its memory in KB, "total/free", as it answers frame 9. */
    public String memory = "0/0";
    /**
     * The command characteristic is writable and notifying, data is write-only for the app's
     * YModem bytes, and notify only notifies for the device's.
     */
    private final BluetoothGattCharacteristic command, data, notify;
    private FileTransferSource sending;
    private boolean infoSent;
    /**
     * packets counts data packets sent in the current outgoing transfer. eots counts EOT steps in
     * either direction, 1 after the first EOT and 2 after the second.
     */
    private int packets, eots;
    private PacketAssembler receiving;

    public StandInSprint(String address, File folder) {
        super(address);
        this.folder = folder;
        folder.mkdirs();
        int notifying = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE;
        command = add(SERVICE, UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E"), writable | notifying, null);
        data = add(SERVICE, UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"), writable, null);
        notify = add(SERVICE, UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"), notifying, null);
    }

    /** Its Setting.json, holding these settings. */
    public File holds(SprintSettings settings) throws IOException {
        // Overwrites any earlier Setting.json with the helper's serialised form of the settings.
        File file = new File(folder, "Setting.json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(SprintSettingsHelper.toString(settings));
        }
        return file;
    }

    private void answer(int status) {
        // A status frame with no data, encoded to the codec's padded 20-byte form.
        notify(command, SprintFrameCodec.encodeFrame(SprintFrameCodec.buildFrame(status, null)));
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        try {
            // Characteristics are matched by identity against the objects created in the
            // constructor.
            if (characteristic == command) {
                // value[0] is the command byte; the text of the data is the file name for frame 5
                // and for delete.
                onFrame(value[0], SprintFrameCodec.dataAsText(value));
            } else if (characteristic == data) {
                onData(value);
            }
        } catch (IOException e) {
            // onWrite cannot throw IOException, so file errors are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private void onFrame(byte cmd, String name) throws IOException {
        // -1 is the byte 0xFF read as a signed byte.
        if (cmd == -1) {
            answer(4); // in Sprint mode
        } else if (cmd == 5) {
            // The route list is regenerated from the folder on each request, so it matches the
            // files held at that moment.
            if (name.equals("routelist.txt")) writeRouteList();
            sending = new FileTransferSource(new File(folder, name));
            infoSent = false;
            // Resetting the counters makes the next 'C' on the data characteristic start the
            // exchange again from the info packet.
            packets = 0;
            eots = 0;
            answer(6); // ready to send
        } else if (cmd == 9) {
            SprintFrame frame = SprintFrameCodec.buildFrame(10, memory.getBytes("UTF-8"));
            // Built by hand from the frame: command first, checksum last, and the data in between.
            byte[] value = new byte[frame.data.length + 2]; // as long as its data, unpadded
            value[0] = frame.command;
            System.arraycopy(frame.data, 0, value, 1, frame.data.length);
            value[value.length - 1] = frame.checksum;
            notify(command, value);
        } else if (cmd == SprintApi.CMD_SEND_FILE) {
            receiving = new PacketAssembler(folder);
            eots = 0;
            answer(8); // ready to receive
            // The 'C' asks the app for its first packet, the info packet carrying the file name.
            notify(notify, new byte[]{CRC});
        } else if (cmd == SprintApi.CMD_DELETE_FILE) {
            // Status 14 is answered when the file existed and was deleted, and 10 otherwise.
            answer(new File(folder, name).delete() ? 14 : 10); // success or error
        }
    }

    /** The device's route list: each route file it holds with its size, a line each. */
    private void writeRouteList() throws IOException {
        try (java.io.FileWriter writer = new java.io.FileWriter(new File(folder, "routelist.txt"))) {
            // Only files ending in ".ro" are listed, each as "name size" on its own line.
            for (File route : folder.listFiles((dir, file) -> file.endsWith(".ro"))) {
                writer.write(route.getName() + " " + route.length() + "\n");
            }
        }
    }

    private void onData(byte[] value) throws IOException {
        if (receiving != null) {
            // On the first EOT the device answers NAK and on the second ACK; the file is then
            // saved under the name from the info packet and receiving is cleared.
            if (value.length == 1 && value[0] == EOT) {
                notify(notify, new byte[]{++eots == 1 ? NAK : ACK});
                if (eots == 2) {
                    receiving.saveTo(new File(folder, receiving.getFileName()).getAbsolutePath());
                    receiving = null;
                }
                return;
            }
            // Writes may be shorter than a packet, so bytes build up until the assembler reports a
            // full buffer.
            receiving.write(value);
            if (receiving.isBufferFull()) {
                // No file name yet means this packet is the info packet. After its ACK, a 'C' asks
                // for the data packets.
                boolean info = receiving.getFileName() == null;
                try {
                    receiving.receivePacket();
                } catch (Exception e) {
                    // A packet that fails to decode gets a NAK and no ACK, and receiving stays
                    // set.
                    notify(notify, new byte[]{NAK});
                    return;
                }
                notify(notify, new byte[]{ACK});
                if (info) notify(notify, new byte[]{CRC});
            }
        } else if (sending != null) {
            byte control = value[0];
            if (control == CRC && !infoSent) {
                infoSent = true;
                notify(notify, PacketCodec.toBytes(sending.createInfoPacket()));
            } else if (control == CRC || control == ACK && packets > 0 && eots == 0) {
                byte[] packet = sending.readRawPacket();
                if (packet != null) {
                    packets++;
                    notify(notify, packet);
                } else {
                    eots = 1;
                    notify(notify, new byte[]{EOT});
                }
            } else if (control == NAK && eots == 1) {
                eots = 2;
                notify(notify, new byte[]{EOT});
            } else if (control == ACK && eots == 2) {
                sending.close();
                sending = null;
            }
        }
    }
}
