/*
 * Declares loading a Lushu by id and saving one, plus destroy.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Lushu;

public interface LushuPresenter extends BasePresenter{

    void loadLushu(long id);

    void saveLushu(Lushu lushu);

}
