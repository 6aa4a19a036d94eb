/*
 * Base for device commands: each subclass reports its CommandType and encodes itself to bytes,
 * sharing the packet size and event constants declared here.
 */
package im.xingzhe.lib.devices.igpsport;

public abstract class BaseCommand {

    protected static final int PACKET_SIZE = 20;
    protected static final int EVENT_SOURCE = 0x20;
    protected static final int HISTORY_STEP = 5;
    protected static final int ACTIVITY_STEP = 6;

    private static final String COMMAND_BASE_CLASS = "com.igpsport.fitwrapper.command.CommandBase";

    private byte[] copyRange(byte[] src, int start, int count) {
        byte[] output = new byte[count];
        for (int i = start, j = 0; i < start + count; i++, j++) {
            output[j] = src[i];
        }
        return output;
    }

    public abstract CommandType getCommandType();

    /**
     * Subclasses return the complete request bytes, or null when encoding fails.
     */
    public abstract byte[] encode();

}
