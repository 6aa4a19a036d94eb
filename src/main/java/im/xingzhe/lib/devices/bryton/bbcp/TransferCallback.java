/*
 * Reports sent byte counts, each packet with its id and CRC bytes, and error status.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public interface TransferCallback {

    void onProgress(int sentBytes);

    void onPacket(int packetId, byte[] data, byte[] crc16);

    void onError(int status);

}
