/*
 * Message view that shows a list of LevelDataItem entries.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.LevelDataItem;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface LevelDataView extends MessageView {
    void showLevels(List<LevelDataItem> levelDataItemList);
}
