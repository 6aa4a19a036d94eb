/*
 * Produces the packet sequence for sending one command's data, one packet per getData call: an
 * extended header with the packet count and last-fragment length, then data packets of up to 18
 * bytes numbered from 1, then a checksum packet numbered packetCount + 1, then null. Every packet
 * built is cached; stop() rewinds the cache so later calls replay the same bytes, and start()
 * clears it.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class FragmentedPacketSource implements Payload {

	private BbcpCommand command;

	private byte remainder;
	private short packetCount;

	protected byte[] data;
	private int offset;

	private ArrayList<ByteBuffer> buffers;
	private int index;

	public FragmentedPacketSource(byte[] data, BbcpCommand command) {
		this.data = data;
		this.offset = -1;
		this.command = command;
		this.index = -1;

		this.buffers = new ArrayList<ByteBuffer>();
	}

	@Override
	public byte[] getData() throws BbcpValidationException {
		byte[] result = null;

		// replay already built packets
		if (index != -1 && index < buffers.size()) {
			result = buffers.get(index).array();
			index++;

			if (result == null && offset < data.length) {
				throw new BbcpValidationException("read package filed");
			}

			return result;
		}

		if (offset == -1) {
			// e.g. 40 bytes give packetCount 3 and remainder 4, while 36 bytes give 2 and 18,
			// because an exact fit reports a full last fragment.
			packetCount = (short) (data.length / BbcpPacket.FRAGMENT_SIZE);
			remainder = (byte) (data.length % BbcpPacket.FRAGMENT_SIZE);

			if (remainder != 0) {
				packetCount++;
			} else {
				remainder = (byte) BbcpPacket.FRAGMENT_SIZE;
			}

			offset = 0;

			BbcpPacket head = BbcpPacket.createExtended(packetCount, remainder,
					command.getId(), command.getSubtype());
			result = head.toBytes();
		} else if (offset == data.length) {

			BbcpPacket tail = BbcpPacket
					.createChecksummed((short) (packetCount + 1), data);
			result = tail.toBytes();

			// Moving offset past data.length makes every later call match no branch and return
			// null.
			offset++;
		} else if (offset < data.length) {

			// read data
			int length = data.length - offset < BbcpPacket.FRAGMENT_SIZE ? (data.length - offset)
					: BbcpPacket.FRAGMENT_SIZE;
			byte[] buffer = new byte[length];
			System.arraycopy(data, offset, buffer, 0, length);
			offset += length;

			// The sequence is the fragment number counted from 1: offset 18 gives 1, offset 40
			// gives 3.
			short sequence = (short) (offset / BbcpPacket.FRAGMENT_SIZE);
			if (offset % BbcpPacket.FRAGMENT_SIZE != 0) {
				sequence++;
			}

			BbcpPacket packet = BbcpPacket.createDataPacket(sequence, buffer);
			result = packet.toBytes();
		}

		if (result != null) {
			buffers.add(ByteBuffer.wrap(result));
		}

		if (result == null && offset < data.length) {
			throw new BbcpValidationException("read package filed");
		}

		return result;
	}

	@Override
	public short getCrc16() {
		return packetCount;
	}

	@Override
	public byte getStatus() {
		return remainder;
	}

	@Override
	public void start() {
		buffers.clear();
		index = -1;
	}

	@Override
	public void stop() {
		index = 0;
	}

	@Override
	public void reset() {
		data = null;
		buffers.clear();
		buffers = null;
	}
}
