/*
 * Load hooks plus a method that receives the loaded wall bean.
 */
package im.xingzhe.activity.clubHonor.callback;

import im.xingzhe.activity.clubHonor.bean.ClubHonorWallBean;

public interface ClubHonorWallCallback extends ClubHonorLoadCallback {

    void showWall(ClubHonorWallBean bean);

}
