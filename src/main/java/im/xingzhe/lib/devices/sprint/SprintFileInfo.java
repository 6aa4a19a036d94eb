/*
 * A mutable holder for a file's id, URL, timestamp, version and status.
 */
package im.xingzhe.lib.devices.sprint;

public class SprintFileInfo {

    private long id;
    private String url;
    private long timestamp;
    /**
     * version is set only through the constructor and has no getter or setter here.
     */
    private int version;
    /**
     * The constructor does not set status, so it stays 0 until setStatus is called.
     */
    private int status;

    public SprintFileInfo(long id, String url, long timestamp, int version) {
        this.id = id;
        this.url = url;
        this.timestamp = timestamp;
        this.version = version;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
