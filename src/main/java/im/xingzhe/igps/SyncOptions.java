/*
 * Mutable holder for a sync request's type, flags and timestamp. The one-argument constructor
 * leaves flags at 0, and timestamp stays 0 until it is set. The MODE constants are plain ints, and
 * nothing ties them to the type field.
 */
package im.xingzhe.igps;

public class SyncOptions {

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_TEN = 10;


    private long timestamp;
    private int type;
    private int flags;

    public SyncOptions(int type) {
        this.type = type;
    }

    public SyncOptions(int type, int flags) {
        this.type = type;
        this.flags = flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
