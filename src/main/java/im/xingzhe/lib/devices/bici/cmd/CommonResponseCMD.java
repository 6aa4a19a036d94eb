/*
 * Represents command 00, a reply with no payload: it encodes an empty payload, ignores incoming
 * payload bytes, and its toString reports the inherited sequence and subCommand, labelling the
 * latter as the error.
 */
package im.xingzhe.lib.devices.bici.cmd;

import im.xingzhe.lib.devices.bici.BiciCommand;

import java.util.Map;

/**
 * 命令号：00
 * 不解析负载
 */
public class CommonResponseCMD extends BiciCommand {

    public CommonResponseCMD() {
        this.deviceId = 0;
    }

    public CommonResponseCMD(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] encodePayload(Map<Byte, Object> param) {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "CommonResponse "
                + "sequence = " + sequence
                + " error = " + subCommand;

    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
