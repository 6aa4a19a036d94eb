package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.RankUserDetail;

import java.util.List;

public interface RankDetailView {
    /**
     * firstPage is an int passed along with each list.
     */
    void showRankDetails(List<RankUserDetail> users, int firstPage);

    void clearRankDetails();
}
