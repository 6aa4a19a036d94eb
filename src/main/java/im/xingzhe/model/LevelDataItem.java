/*
 * Getter contract for a node with id, title, parent id, level and child nodes.
 */
package im.xingzhe.model;

import java.util.List;

/**
 * 不同级别的元数据
 */
public interface LevelDataItem {

    Long getId();

    String getTitle();

    Long getParentId();

    Long getLevel();

    List<LevelDataItem> getChildren();
}
