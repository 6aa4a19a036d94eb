package im.xingzhe.lib.devices.sprint.entity;

/**
 * A watchface data field: its index on the device and its title.
 */
public class DataField {

    private int index;
    private String title;

    public DataField(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
