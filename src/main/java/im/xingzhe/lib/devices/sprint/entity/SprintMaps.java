package im.xingzhe.lib.devices.sprint.entity;

import java.util.List;

/**
 * An offline map package for the Sprint, possibly grouping sub maps.
 */
public class SprintMaps {

    private String name;
    private String nameEn;
    private long id;
    private long size;
    private int version;
    private List<SprintMaps> maps;

    public SprintMaps(String name, String nameEn, long id, long size, int version) {
        this.name = name;
        this.nameEn = nameEn;
        this.id = id;
        this.size = size;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public List<SprintMaps> getMaps() {
        return maps;
    }

    public void setMaps(List<SprintMaps> maps) {
        this.maps = maps;
    }
}
