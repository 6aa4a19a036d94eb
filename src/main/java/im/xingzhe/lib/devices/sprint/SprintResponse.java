/*
 * Reads a response frame's status as the unsigned low byte of command.
 */
package im.xingzhe.lib.devices.sprint;

/**
 * Sprint响应帧
 */
public class SprintResponse extends SprintFrame {

    public int getStatus() {
        return command & 0x000000FF;
    }

}
