/*
 * Declares exporting and deleting a record by its item id.
 */
package im.xingzhe.mvp.presetner.compare;

public interface RecordPresenter extends BasePresenter {

    void exportRecord(long itemId);

    void deleteRecord(long itemId);

}
