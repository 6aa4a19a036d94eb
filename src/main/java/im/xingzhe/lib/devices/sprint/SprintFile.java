package im.xingzhe.lib.devices.sprint;

/**
 * One record of a Sprint file list: name, local path and size.
 */
public class SprintFile {

    private String name;
    private String path;
    private long size;

    public SprintFile(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
