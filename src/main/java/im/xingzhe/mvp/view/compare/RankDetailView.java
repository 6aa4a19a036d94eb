/*
 * Shows a page of RankUserDetail entries and signals the end of a refresh.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.RankUserDetail;

import java.util.List;

public interface RankDetailView {
    void showRankList(List<RankUserDetail> users, int page);

    void finishRefresh();
}
