/*
 * Mutable record of one transfer's byte totals, packet index, attempt count, status and
 * completion; only this package can construct it.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public class TransferState {

    public long totalBytes;

    public long bytesSent;

    public int packetIndex;

    public boolean done = false;

    public int attempts = 0;

    public byte status;

    TransferState() {
    }

}
