/*
 * Payload whose bytes are loaded lazily from a file. It passes null data to the superclass and
 * fills the inherited data field on the first getData call, reading the file and then appending
 * extra. Later calls reuse the loaded array. Open or read errors surface as
 * BbcpValidationException carrying the I/O message.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FilePayload extends
		FragmentedPacketSource implements Payload {

	private String path;
	private byte[] extra;

	public FilePayload(String path, BbcpCommand command, byte[] extra) {
		super(null, command);
		this.path = path;
		this.extra = extra;
	}

	@Override
	public byte[] getData() throws BbcpValidationException {
		if (data == null) {
			loadFile();
		}
		return super.getData();
	}

	private void loadFile() throws BbcpValidationException {
		try (InputStream inputStream = new FileInputStream(path)) {
			int len = inputStream.available();
			// The buffer holds the length reported by available() plus extra; for example, 100
			// file bytes and 2 extra bytes give 102.
			int totalLen = extra != null ? len + extra.length : len;
			data = new byte[totalLen];
			inputStream.read(data, 0, len);

			if (extra != null) {
				System.arraycopy(extra, 0, data, len, extra.length);
			}
		} catch (FileNotFoundException e) {
			throw new BbcpValidationException(e.getMessage());
		} catch (IOException e) {
			throw new BbcpValidationException(e.getMessage());
		}
	}

}
