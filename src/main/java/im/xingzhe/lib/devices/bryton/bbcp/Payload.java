/*
 * Source of outgoing payload bytes, with lifecycle controls, a status byte and a CRC-16.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

interface Payload {

    void start();

    void stop();

    void reset();

    byte[] getData() throws BbcpValidationException;

    byte getStatus();

    short getCrc16();

}
