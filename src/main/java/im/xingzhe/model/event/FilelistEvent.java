/*
 * Reports the receive state of a file list as one of three codes, together with a file count, and
 * can be serialized.
 */
package im.xingzhe.model.event;

import java.io.Serializable;

public class FilelistEvent implements Serializable {

    /**
     * RECV_STATE_NONE is only the field's starting value, since the constructor always overwrites
     * it.
     */
    public static final int RECV_STATE_NONE = 0; // 初始
    public static final int RECV_STATE_START = 1;   // 接收数据
    public static final int RECV_STATE_STOP = 2;    // 接收结束

    private int recvState = RECV_STATE_NONE;

    /**
     * Stays 0 unless setFileCount is called; the constructor leaves it alone.
     */
    private int fileCount = 0;

    public FilelistEvent(int recvState) {
        this.recvState = recvState;
    }

    @Override
    public String toString() {
        return "FilelistEvent: recvState = " + recvState + ", fileCount = " + fileCount;
    }

    public int getRecvState() {
        return recvState;
    }

    public void setRecvState(int recvState) {
        this.recvState = recvState;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

}
