/*
 * Message view that shows or hides a SportFinishBean and reports an error as an int message.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.SportFinishBean;
import im.xingzhe.mvp.listener.MessageView;

public interface SportFinishView extends MessageView {
    void showSportFinish(SportFinishBean bean);

    void showSportError(int message);

    void hideSportFinish();
}
