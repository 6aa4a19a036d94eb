/*
 * Declares edit, delete and share actions on an item id, plus adding a new item.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ItemActionPresenter {

    void onEdit(long itemId);

    void onDelete(long itemId);

    void onShare(long itemId);

    void onAdd();

}
