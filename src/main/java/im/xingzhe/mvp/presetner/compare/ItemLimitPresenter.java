/*
 * Declares a settable item limit, with a default maximum of 50.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ItemLimitPresenter {

    int MAX_COUNT = 50;
    
    void setLimit(int maxCount);

}
