/*
 * Start and finish hooks shared by the callback interfaces that extend this one.
 */
package im.xingzhe.activity.clubHonor.callback;

public interface ClubHonorLoadCallback {

    void onLoadStart();

    void onLoadFinish();

}
