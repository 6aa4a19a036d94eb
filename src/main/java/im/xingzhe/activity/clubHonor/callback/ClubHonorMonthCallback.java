/*
 * Load hooks plus a method that receives one loaded month bean.
 */
package im.xingzhe.activity.clubHonor.callback;

import im.xingzhe.activity.clubHonor.bean.ClubHonorMonthBean;

public interface ClubHonorMonthCallback extends ClubHonorLoadCallback{

    void showMonth(ClubHonorMonthBean bean);

}
