/*
 * Adds, to the load start and finish hooks, a method that receives the loaded list.
 */
package im.xingzhe.activity.clubHonor.callback;

import im.xingzhe.activity.clubHonor.bean.ClubHonorHistoryBean;

import java.util.List;

public interface ClubHonorHistoryCallback extends ClubHonorLoadCallback {

    void showHistory(List<ClubHonorHistoryBean> list);

}
