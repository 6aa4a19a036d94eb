/*
 * Contract delivering a filtered, paged list of RankUserDetail to an rx Subscriber.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.RankUserDetail;

import java.util.List;

import rx.Subscriber;

public interface RankSource {
    void loadRankUsers(int type, int clubId, int gender, int mode, int page, int limit, Subscriber<List<RankUserDetail>> subscriber);
}
