/*
 * Declares sharing one Lushu and deleting several given an array of ids and a selected count.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Lushu;

public interface LushuSharePresenter extends BasePresenter {

    void share(Lushu lushu);

    void deleteLushus(Long selectedCount, Long[] ids);
}
