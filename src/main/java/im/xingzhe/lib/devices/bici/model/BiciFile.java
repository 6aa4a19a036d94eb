/*
 * Describes one file entry decoded from a 13-byte big-endian record: a 2-byte index, a 1-byte
 * type, a 4-byte size, a 2-byte package count and a 4-byte filename number. Identity rests only on
 * the filename number, which both equals and hashCode use.
 */
package im.xingzhe.lib.devices.bici.model;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BiciFile implements Serializable {

    public static final int ENTRY_SIZE_SHORT = 72;
    public static final int ENTRY_SIZE_LONG = 76;


    private int index;
    private int type;
    private int size;
    private int packageCount;
    private int filename;


    public BiciFile(){

    }

    public BiciFile(final byte[] value){
        ByteBuffer buffer = ByteBuffer.wrap(value);
        // get and getShort are signed, so an index above 32767 or a type byte above 127 is stored
        // as a negative int; a type byte of 0xFF becomes -1.
        index = buffer.getShort();
        type = buffer.get();
        size = buffer.getInt();
        packageCount = buffer.getShort();
        filename = buffer.getInt();
    }

    @Override
    public String toString() {
        return "index = " + index +
                ", type = " + type +
                ", size = " + size +
                ", packageCount = " + packageCount +
                ", filename = " + filename;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same filename are equal even when index, size or type differ;
        // hashCode returns filename to match.
        if(o instanceof BiciFile){
            return ((BiciFile) o).getFilename() == filename;
        }else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return filename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public int getFilename() {
        return filename;
    }

    public void setFilename(int filename) {
        this.filename = filename;
    }
}
