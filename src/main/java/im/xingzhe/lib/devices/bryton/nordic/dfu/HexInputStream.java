package im.xingzhe.lib.devices.bryton.nordic.dfu;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HexInputStream is a utility class that allows to read the Intel Hex files.
 */
public class HexInputStream extends FilterInputStream {
    /** The packet size. */
    private final int		packetSize = 16;
    /** A buffer used to hold the data bytes of the current record. */
    private	final	byte[]		buffer = new byte[16];
    /** Current buffer position.*/
    private		int 		bufferPos = buffer.length;
    /** Buffer length. */
    private		int			bufferLen = buffer.length;

    /** Number of bytes in an update */
    private		int			totalSize;
    /** Number of bytes read. */
    private		int			totalRead;
    private 	int			position;

    /**
     * Constructs an HexInputStream from the given InputStream.
     *
     * @param stream an input stream with HEX file.
     */
    public HexInputStream(final InputStream stream) throws HexFileValidationException, IOException {
        // Wrapped in a BufferedInputStream because countDataBytes needs mark and reset.
        super(new BufferedInputStream(stream));

        // Read the data size in advance
        totalSize = countDataBytes();
    }

    /**
     * Sums the lengths of data records (type 00) up to the first end record (type 01), then
     * rewinds so reading starts at the top.
     */
    private int countDataBytes() throws IOException {
        final InputStream in = this.in;
        int total = 0;
        int recordLen;
        int recordType;

        in.mark(in.available()); // save current position
        try {
            int lastLineEnding = in.read();

            do {
                checkStartCode(lastLineEnding);

                recordLen = readHexByte(in);
                // A record is :LLAAAATT, e.g. ":10010000" is a data record with 0x10 = 16 bytes.
                in.skip(4); // skipping the address field
                recordType = readHexByte(in);

                switch (recordType) {
                    case 0x00: {
                        // we add the real data size only
                        total += recordLen;
                        break;
                    }
                    case 0x01: {
                        // The file should end with ":00000001FF", however we can ignore the last 9 characters
                        return total;
                    }
                }

                // Each byte is two hex characters, plus a two-character checksum. 16 data bytes
                // skip 34 characters.
                in.skip(recordLen * 2 + 2); // <data> + checksum
                // skip all line ending characters before the next line
                do {
                    // Skips CR and LF. The first other character must be the next ':' start code.
                    lastLineEnding = in.read();
                } while (lastLineEnding == 0x0A || lastLineEnding == 0x0D);

            }
            while (true);
        } finally {
            in.reset(); // return to the previous position
        }
    }

    @Override
    public int available() throws IOException {
        // Counts remaining data bytes, not file characters.
        return totalSize - totalRead;
    }

    /**
     * Fills the whole array from successive data records and returns fewer bytes only at the end
     * of the file. For example, a 20-byte array takes 16 bytes from one record and 4 from the
     * next, leaving 12 buffered.
     */
    public int readPacket(byte[] bufferBytes) throws HexFileValidationException, IOException {
        int pos = 0;
        while (pos < bufferBytes.length) {
            if (this.bufferPos < bufferLen) {
                bufferBytes[pos] = buffer[this.bufferPos++];
                pos++;
            } else {
                // readNextRecord sets bufferPos to 0. A length of 0 ends the loop.
                bufferLen = readNextRecord(); // will set bufferPos back to 0
                totalRead += bufferLen;
                if (bufferLen == 0) {
                    // End of file
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public int read() throws IOException {
        // Single-byte and offset reads are not supported. read(byte[]) goes through readPacket.
        throw new UnsupportedOperationException("Please, use readPacket() method instead");
    }

    @Override
    public int read(byte[] bufferBytes) throws IOException {
        return readPacket(bufferBytes);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        throw new UnsupportedOperationException("Please, use readPacket() method instead");
    }

    public int getDataSize() throws IOException {
        return totalSize;
    }

    public int getPacketCount(int packetSize) throws IOException {
        final int size = getDataSize();
        // Rounds up: 100 bytes in 16-byte packets give 7 packets.
        return size / packetSize + (size % packetSize > 0 ? 1 : 0);
    }

    private final int readNextRecord() throws IOException {
        // position is set to -1 once the end record has been seen, so later calls keep returning
        // 0.
        if (position == -1)
            return 0;
        final InputStream in = this.in;

        int recordLen = 0;
        // any value other than 0x00 keeps the loop going until a data record is found
        int recordType = -1;
        do {
            int c = in.read();
            position++;

            // Line endings between records are skipped before the start code check.
            if (c == 0x0D || c == 0x0A)
                continue;

            checkStartCode(c);

            recordLen = readHexByte(in);
            position += 2;

            // skipping the address field
            position += in.skip(4);

            recordType = readHexByte(in);
            position += 2;

            switch (recordType) {
                case 0x00: {
                    break;
                }
                case 0x01: {
                    // The file should end with ":00000001FF", however we can ignore the last 9 characters
                    position = -1;
                    return 0;
                }
                // Records other than data and end, such as extended address records, are skipped
                // whole.
                default: {
                    position += in.skip(recordLen * 2 + 2); // <data> + checksum
                }
            }
        } while (recordType != 0x00);

        // fill the buffer and return the number of bytes that the buffer contains
        for (int j = 0; j < buffer.length && j < recordLen; ++j) {
            int data = readHexByte(in); // Read the data bytes, if the line is still to be read
            position += 2;
            buffer[j] = (byte) data;
        }
        // skip the checksum
        position += in.skip(2);
        bufferPos = 0;
        return recordLen;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        position = 0;
        totalRead = 0;
        bufferPos = 0;
        bufferLen = 0;
    }

    private void checkStartCode(int reply) throws HexFileValidationException {
        // 0x3A is ':', the start code of every Intel HEX record.
        if (reply != 0x3A)
            throw new HexFileValidationException("Not a HEX file");
    }

    private int readHexByte(final InputStream in) throws IOException {
        // Two hex characters form one byte, high digit first. '1','F' give 0x1F = 31.
        int value = hexDigitValue(in.read()) << 4;
        return value | hexDigitValue(in.read());
    }

    /**
     * Maps '0'-'9' and uppercase 'A'-'F': 'A' (65) gives 10, '7' (55) gives 7.
     */
    private int hexDigitValue(int digit) {
        // A-F -> 10-15
        if (digit >= 65)
            return digit - 55;
        // 0-9 -> 0-9
        if (digit >= 48)
            return digit - 48;
        return -1; // not a hex digit
    }
}
