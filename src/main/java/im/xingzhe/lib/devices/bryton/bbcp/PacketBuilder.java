/*
 * Serializes a type byte, the first two ASCII bytes of an address and a name capped at 16 UTF-8
 * bytes into one outgoing packet.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.io.UnsupportedEncodingException;

public class PacketBuilder implements Packet {

    private byte type = 0;

    private String address;
    private String name;

    public PacketBuilder(byte type, String address, String name) {
        this.type = type;
        this.address = address;
        this.name = name;
    }

    @Override
    public byte[] toBytes() throws BbcpValidationException {
        byte[] addressBytes;
        byte[] nameBytes = null;
        int nameLength = 0;
        try {
            addressBytes = address.getBytes("US-ASCII");
            // An empty name leaves nameLength at 0, giving a 4-byte packet of type, two address
            // bytes and a zero; name must not be null.
            if (!name.isEmpty()) {
                nameBytes = name.getBytes("UTF-8");
                // The cap counts bytes, not characters: a 20-byte name keeps its first 16 bytes,
                // giving a 20-byte packet, while "abc" gives 7 bytes.
                if (nameBytes.length > 16) {
                    nameLength = 16;
                } else {
                    nameLength = nameBytes.length;
                }
            }

            // type byte, two address bytes, name (max 16 bytes), terminating zero
            byte[] output = new byte[nameLength + 4];

            output[0] = type;
            // The address must encode to at least two bytes, or the copy throws
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(addressBytes, 0, output, 1, 2);
            if (nameBytes != null) {
                System.arraycopy(nameBytes, 0, output, 3, nameLength);
            }
            output[output.length - 1] = 0x00;

            return output;
        } catch (UnsupportedEncodingException e) {
            throw new BbcpValidationException(e.getMessage());
        }
    }

    @Override
    public void fromBytes(byte[] data) throws BbcpValidationException {

    }
}
