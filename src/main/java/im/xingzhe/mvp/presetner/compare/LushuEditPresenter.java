/*
 * Declares editing of a Lushu: loading by id or by a counted range, saving, and publishing with or
 * without a level. It also saves, moves or removes at an index, and inserts a point at an index
 * with a swipe flag.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.database.Lushu;

public interface LushuEditPresenter extends BasePresenter {

    void loadById(long id);

    void loadRange(long id, long count);

    void save(Lushu lushu);

    void publish(Lushu lushu, boolean isPublic);
    
    void publishWithLevel(Lushu lushu, boolean isPublic, int level);

    void saveAt(Lushu lushu, int index);

    void insertPoint(Lushu lushu, int index, boolean swipe);

    void moveTo(Lushu lushu, int index);

    void removeAt(Lushu lushu, int index);

}
