/*
 * Splits a stream of back-to-back FIT files into one byte array per file. It then rebuilds the
 * list so that each chunk whose file id equals a second target is prefixed by every chunk matching
 * a first target. The first a produces the chunks that the second a consumes. The second a decodes
 * each chunk only as far as its first file_id message.
 */
package com.garmin.fit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class cc {
    /**
     * The whole stream is buffered before splitting, so a read failure returns the empty
     * collection. Bytes that do not form a complete file with the signature become one final
     * chunk.
     */
    public static Collection<byte[]> a(InputStream in) {
        Collection<byte[]> chunks = new ArrayList<byte[]>();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] readBuf = new byte[4096];
            int n;
            while ((n = in.read(readBuf)) != -1) {
                buffer.write(readBuf, 0, n);
            }
            byte[] fitData = buffer.toByteArray();
            int offset = 0;
            while (offset < fitData.length) {
                // a FIT header needs at least 12 bytes; shorter leftovers are kept as the last chunk
                if (offset + 12 > fitData.length) {
                    break;
                }
                byte headerLength = fitData[offset];
                // Little-endian 32-bit data size; as an int it can come out negative, so it is
                // widened as unsigned below.
                int fileLength =
                    ((fitData[offset+4] & 0xFF)) |
                    ((fitData[offset+5] & 0xFF) << 8) |
                    ((fitData[offset+6] & 0xFF) << 16) |
                    ((fitData[offset+7] & 0xFF) << 24);
                if (fitData[offset+8] == 0x2E && fitData[offset+9] == 0x46 && fitData[offset+10] == 0x49 && fitData[offset+11] == 0x54) {
                    // Header bytes plus data plus two trailing bytes: a header of 14 and a size of
                    // 100 give a 116-byte chunk.
                    long chunkLength = (headerLength & 0xFF) + (fileLength & 0xFFFFFFFFL) + 2;
                    if (chunkLength <= fitData.length - offset) {
                        // The int casts cannot truncate, because chunkLength is already bounded by
                        // the remaining array length.
                        byte[] chunk = Arrays.copyOfRange(fitData, offset, offset + (int) chunkLength);
                        chunks.add(chunk);
                        offset += (int) chunkLength;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Reached after a short tail, a missing signature or a declared length past the end:
            // 116 valid bytes followed by 5 stray bytes yield chunks of 116 and 5.
            if (offset < fitData.length) {
                byte[] chunk = Arrays.copyOfRange(fitData, offset, fitData.length);
                chunks.add(chunk);
            }
        } catch (IOException e) {
        }
        return chunks;
    }

    public static Collection<byte[]> a(Collection<byte[]> chunks, final File fileId1, final File fileId2) {
        Collection<byte[]> fileId1Chunks = new ArrayList<byte[]>();
        Collection<byte[]> fileId2Chunks = new ArrayList<byte[]>();
        Collection<byte[]> mergeChunks = new ArrayList<byte[]>();

        // find fileId1Chunks and fileId2Chunks in all chunks
        for (byte[] chunk : chunks) {
            // A fresh Decode for each chunk keeps decoder state from carrying over into the next
            // chunk.
            final Decode decode = new Decode();
            Decode.RETURN code = Decode.RETURN.CONTINUE;
            ByteArrayInputStream in2 = new ByteArrayInputStream(chunk);
            boolean done = false;
            while (!done) {
                int value = in2.read();
                if (value < 0) {
                    System.out.println("end of stream");
                    break;
                }
                code = decode.a((byte)value);

                switch (code) {
                    case MESG:
                        Mesg mesg = decode.h();
                        if (mesg.aZ.equals("file_id")) {
                            FileIdMesg fm = new FileIdMesg(mesg);
                            // A chunk can match both targets, and it then lands in both lists.
                            if (fm.a().equals(fileId1)) {
                                fileId1Chunks.add(chunk);
                            }
                            if (fm.a().equals(fileId2)) {
                                fileId2Chunks.add(chunk);
                            }
                            // only the first file_id message of a chunk is checked
                            done = true;
                        }
                        break;

                    case END_OF_FILE:
                        done = true;
                        break;

                    default:
                        break;
                }
            }
        }

        for (byte[] chunk : chunks) {
            // List.contains compares arrays by identity, so only the exact arrays collected above
            // match.
            if (fileId2Chunks.contains(chunk)) {
                // copy the chunks before
                int size = chunk.length;
                for (byte[] chunk2 : fileId1Chunks) {
                    size += chunk2.length;
                }
                byte[] newChunk = new byte[size];
                int offset = 0;
                for (byte[] c : fileId1Chunks) {
                    System.arraycopy(c, 0, newChunk, offset, c.length);
                    offset += c.length;
                }
                System.arraycopy(chunk, 0, newChunk, offset, chunk.length);
                mergeChunks.add(newChunk);
            } else {
                // First-target chunks also pass through unchanged, so their bytes appear both on
                // their own and inside each merged chunk.
                mergeChunks.add(chunk);
            }
        }
        return mergeChunks;
    }
}
