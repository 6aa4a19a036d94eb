/*
 * Header packet that opens a fragmented transfer: sequence 0, then five payload bytes holding the
 * big-endian packet count, the last-fragment length, the command id and the subtype shifted left
 * by 2. The second constructor parses received bytes; the getters read those same five slots under
 * their own names, getFlags undoing the shift.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public class BbcpExtendedPacket extends BbcpPacket {

	BbcpExtendedPacket(short packetCount, byte remainderLength, byte id, byte type) {
		super((byte) 0);
		this.sequence = (short) 0;
		this.payload = new byte[5];
		writeShort(packetCount, this.payload, 0);
		this.payload[2] = remainderLength;
		this.payload[3] = id;
		this.payload[4] = (byte) (type << 2);
	}
		
	public BbcpExtendedPacket(byte[] buffer) {
		super((byte) 0);
		this.sequence = BbcpPacket.readShort(buffer, 0);
		this.payload = new byte[buffer.length - HEADER_LENGTH];
		System.arraycopy(buffer, HEADER_LENGTH, this.payload, 0, this.payload.length);
	}
	
	public short getLength() {
		return readShort(this.payload, 0);
	}
	
	public byte getGroup() {
		return this.payload[2];
	}
	
	public byte getSubgroup() {
		return this.payload[3];
	}
	
	public byte getFlags() {
		return (byte) ((this.payload[4] & 0x1C) >> 2);
	}
	
	public byte[] getExtraPayload() {
		byte[] extra = null;
		
		if (payload.length > 5) {
			extra = new byte[this.payload.length - 5];
			System.arraycopy(payload, 5, extra, 0, extra.length);
		}
		
		return extra;
	}
}
