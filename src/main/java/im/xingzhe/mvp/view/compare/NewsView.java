/*
 * Message view that shows a News item and toggles its refreshing state.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.News;
import im.xingzhe.mvp.listener.MessageView;

public interface NewsView extends MessageView {
    void showNews(News news);

    void setNewsRefreshing(boolean refreshing);
}
