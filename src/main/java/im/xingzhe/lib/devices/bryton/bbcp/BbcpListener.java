/*
 * Callbacks for link status, acks, transfer progress, decoded file data, packet states, raw data,
 * index and count changes, and errors; BrytonDevice implements it and passes itself to
 * BBDevice.connect.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.util.AbstractMap;

public interface BbcpListener {

	public void onStatus(int stopCode);

	public void onProgress(int fileType, int percent);

	public void onData(int subFileType, int fileId, byte[] payload,
			AbstractMap<String, String> fields);

	public void onEnabled(int type, boolean success);

	public void onPackets(int fieldType, TransferState[] states);

	public void onRawData(byte[] payload);

	public void onLinkChanged(int status);

	public void onAck(int statusCode);

	public void onIndexChanged(int index);

	public void onCountChanged(int count);

	public void onError(int error);
}
